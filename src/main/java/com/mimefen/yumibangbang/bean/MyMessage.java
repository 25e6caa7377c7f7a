/*
 * Holds one notice or message. TongZhiListAdapter shows its title, its introduction and its
 * create_time after formatting; id, type and user_id are carried along but not read by that
 * adapter.
 */
package com.mimefen.yumibangbang.bean;

/**
 * 消息公告
 */
public class MyMessage {
    private int id;// 编号
    private String title;// 标题
    private String introduction;// 内容
    /**
     * Kept raw; TongZhiListAdapter passes it to Tools.getTimeStr for display.
     */
    private String create_time;// 时间
    /**
     * A String, not an int code.
     */
    private String type;// 类型
    private String user_id;// 用户编号

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

}
