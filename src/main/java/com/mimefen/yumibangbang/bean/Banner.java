/*
 * Holds one home carousel item, with its id, title, image path and click link all kept as strings.
 */
package com.mimefen.yumibangbang.bean;

/**
 * 首页轮播
 */
public class Banner {
    /**
     * A String, where most beans here use an int id.
     */
    private String id;// 编号
    private String title;// 标题
    private String images;// 图片路径
    /**
     * Kept as raw text and not validated here.
     */
    private String address;// 点击后打开的链接

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
