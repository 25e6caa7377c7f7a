/*
 * Holds one evaluation. The evaluated user and the evaluator are linked by int ids, and the bean
 * carries the grade, text, time, and the avatar and nickname shown with it.
 * PublishEvaluateListAdapter receives a list of these and passes it to its parent adapter
 * unchanged.
 */
package com.mimefen.yumibangbang.bean;

/**
 * 我的评价
 */
public class MyEvaluate {
    private int id;// 编号
    private int user_id;// 被评价者编号
    private int eval_user_id;// 评价者编号
    /**
     * Any value outside 1 to 3, including the default 0, matches none of the listed grades.
     */
    private int grade;// 等级：1好评 2中评 3差评
    private String eval_content;// 评价内容
    /**
     * A raw string with no formatting applied here.
     */
    private String eval_time;// 评价时间
    /**
     * Kept as a path string, with no base URL included.
     */
    private String icon;// 头像路径
    private String nickname;// 昵称

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getEval_user_id() {
        return eval_user_id;
    }

    public void setEval_user_id(int eval_user_id) {
        this.eval_user_id = eval_user_id;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getEval_content() {
        return eval_content;
    }

    public void setEval_content(String eval_content) {
        this.eval_content = eval_content;
    }

    public String getEval_time() {
        return eval_time;
    }

    public void setEval_time(String eval_time) {
        this.eval_time = eval_time;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

}
