/*
 * Plain data holder for one employer review: nickname, review text, time and avatar link, all kept
 * as strings exactly as set, with a getter and setter per field and no checks.
 */
package com.mimefen.yumibangbang.bean;

/**
 * 雇主评价
 */
public class ApplyforComment {
    private String nickname;// 雇主昵称
    private String eval_content;//雇主评价内容
    /**
     * The time is a plain string, so no date format is parsed or enforced here.
     */
    private String eval_time;//评价时间
    private String icon;//头像链接

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

}
