package com.mimefen.yumibangbang.bean;

/**
 * 我的发布
 */
public class MyPublish {
    private int id;// 需求编号
    /**
     * An int code; an unset value reads as 0.
     */
    private int status;// 状态
    private String title;// 标题
    /**
     * Spelled createtime here, while other beans use create_time or createTime.
     */
    private String createtime;// 发布时间
    private String price;// 价格
    private String ordernum;// 订单号
    private String apply_user;// 合作者
    /**
     * A double, the same type as the despoit argument that TransactionListAdapter takes and prints
     * in its confirm dialog, e.g. 50.0.
     */
    private double despoit;// 预付款

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public String getApply_user() {
        return apply_user;
    }

    public void setApply_user(String apply_user) {
        this.apply_user = apply_user;
    }

    public double getDespoit() {
        return despoit;
    }

    public void setDespoit(double despoit) {
        this.despoit = despoit;
    }

}
