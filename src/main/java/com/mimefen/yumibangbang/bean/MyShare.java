/*
 * Holds one invited user as a nickname and an avatar path; ShareGridViewAdapter appends the path
 * to the image base URL to load it.
 */
package com.mimefen.yumibangbang.bean;

/**
 * 我的分享
 */
public class MyShare {
    private String nickname;// 昵称
    private String icon;// 头像路径

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

}
