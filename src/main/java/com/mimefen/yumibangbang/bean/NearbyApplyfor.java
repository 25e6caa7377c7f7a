/*
 * Holds one nearby application entry: the applicant's id, title, phone, position and distance,
 * identity list, avatar, rating and counts, and address parts. It also carries an ad image path
 * and a link. Coordinates, distance and counts all arrive as strings, and the only collection is
 * ide.
 */
package com.mimefen.yumibangbang.bean;

import java.util.List;

/**
 * 附近的申请单
 */
public class NearbyApplyfor {
    /**
     * A String id, while user_id is an int, so the two ids need different handling.
     */
    private String id;// 申请单编号
    private int user_id;// 申请者编号
    private String title;// 标题
    private String tel;// 电话
    /**
     * Coordinates are kept as text, so any distance calculation must parse them first.
     */
    private String longitude;// 经度
    private String latitude;// 纬度
    private String create_time;// 发布时间
    private String meter;// 距离（公里）
    /**
     * Code that reads this must check for null before iterating, because there is no list when the
     * applicant has no verification.
     */
    private List<Integer> ide;// 认证的身份类型，没有认证时为 null
    private String icon;// 头像路径
    /**
     * A String, so it is displayed as received, with no numeric rating type.
     */
    private String eval;// 评价
    private String deal;// 成交数
    /**
     * A separate string count, not derived from the size of the ide list here.
     */
    private String ide_count;// 认证数
    private String sex;// 性别
    private String area;// 区域
    private String road;// 街道
    private String image;// 广告图片路径
    private String address;// 广告链接

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getMeter() {
        return meter;
    }

    public void setMeter(String meter) {
        this.meter = meter;
    }

    /**
     * Returns the stored list itself, so any change made through it changes this bean.
     */
    public List<Integer> getIde() {
        return ide;
    }

    /**
     * Stores the given reference without copying it.
     */
    public void setIde(List<Integer> ide) {
        this.ide = ide;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getEval() {
        return eval;
    }

    public void setEval(String eval) {
        this.eval = eval;
    }

    public String getDeal() {
        return deal;
    }

    public void setDeal(String deal) {
        this.deal = deal;
    }

    public String getIde_count() {
        return ide_count;
    }

    public void setIde_count(String ide_count) {
        this.ide_count = ide_count;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
