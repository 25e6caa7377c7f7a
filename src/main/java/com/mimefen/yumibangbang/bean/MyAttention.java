/*
 * Holds one followed user: a record id, the followed user's id, nickname and avatar path, an
 * application id, and the follow time. Only the two ids are ints; everything else is text.
 */
package com.mimefen.yumibangbang.bean;

/**
 * 我的关注
 */
public class MyAttention {
    private int id;// 编号
    private String nickname;// 昵称
    private String icon;// 头像路径
    private int fid;// 被关注者编号
    /**
     * A String, while id and fid are ints.
     */
    private String applyId;// 申请单编号
    /**
     * Kept as the raw time string, with no formatting applied here.
     */
    private String create_time;// 关注时间

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

}
