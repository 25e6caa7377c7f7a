/*
 * Holds one help entry as an int id and a title string.
 */
package com.mimefen.yumibangbang.bean;

/**
 * 帮助
 */
public class MyHelp {
    private int id;// 编号
    private String title;// 标题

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

}
