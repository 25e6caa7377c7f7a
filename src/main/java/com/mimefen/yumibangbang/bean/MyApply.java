/*
 * Holds one of my grab applications: the demand's id, title, time, price and advance, plus my
 * quote, the grab id and the order number. The demand id is an int, while robId and user_id are
 * strings, so the ids need conversion before they can be compared across types.
 */
package com.mimefen.yumibangbang.bean;

/**
 * 我的申请（抢单）
 */
public class MyApply {
    /**
     * The id belongs to the demand; the grab itself is identified by robId.
     */
    private int id;// 需求编号
    private String title;// 标题
    private String createTime;// 时间
    private String price;// 价格
    private String advance;// 已付预付款
    /**
     * An int code; an unset value reads as 0.
     */
    private int status;// 状态
    private String user_id;// 发布者编号
    private String order_num;// 订单号
    /**
     * My own quote, kept separate from price, which is the demand's price.
     */
    private String moneys;// 报价
    /**
     * A String here, whereas Transaction.id, which TransactionListAdapter sends as the grab id, is
     * an int.
     */
    private String robId;// 抢单编号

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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAdvance() {
        return advance;
    }

    public void setAdvance(String advance) {
        this.advance = advance;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getMoneys() {
        return moneys;
    }

    public void setMoneys(String moneys) {
        this.moneys = moneys;
    }

    public String getRobId() {
        return robId;
    }

    public void setRobId(String robId) {
        this.robId = robId;
    }

}
