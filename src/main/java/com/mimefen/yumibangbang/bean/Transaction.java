/*
 * Holds one grab on my demand as TransactionListAdapter shows it. id is sent as the grab id when
 * confirming or finishing, status selects the row's label and button, and nickname, user_title,
 * moneys and icon fill the row. user_id, ide and applyId are carried along but not read by that
 * adapter.
 */
package com.mimefen.yumibangbang.bean;

/**
 * 交易进度（发布者看到的抢单人）
 */
public class Transaction {
    /**
     * Sent as the id parameter in the confirm_rob and finish_rob requests.
     */
    private int id;// 编号
    private int user_id;// 抢单人编号
    private String user_title;// 抢单人的技能标题
    private String nickname;// 昵称
    private String icon;// 头像路径
    /**
     * An int count here, whereas NearbyApplyfor keeps its identity count as a string.
     */
    private int ide;// 认证数
    /**
     * Shown as received inside 出价:…元.
     */
    private String moneys;// 报价
    private String applyId;// 申请单编号
    /**
     * The adapter maps 0 or 1 to waiting, 2 to confirmed, 3 or 4 to finished, and anything else to
     * closed; a click confirms below 2 and finishes at 2.
     */
    private int status;// 抢单状态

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

    public String getUser_title() {
        return user_title;
    }

    public void setUser_title(String user_title) {
        this.user_title = user_title;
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

    public int getIde() {
        return ide;
    }

    public void setIde(int ide) {
        this.ide = ide;
    }

    public String getMoneys() {
        return moneys;
    }

    public void setMoneys(String moneys) {
        this.moneys = moneys;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
