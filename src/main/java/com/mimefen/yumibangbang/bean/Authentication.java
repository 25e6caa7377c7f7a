/*
 * Holds one identity verification record: its id, document type, review status and image path, as
 * plain fields with getters and setters.
 */
package com.mimefen.yumibangbang.bean;

/**
 * 认证资料
 */
public class Authentication {
    private int id;// 编号
    private int ide_type;// 证件类型
    /**
     * An unset status reads as 0, which counts as under review.
     */
    private int status;// 0 审核中 1 通过 2 未通过
    /**
     * A single string, not a list, even when the name is plural.
     */
    private String images;// 图片路径

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIde_type() {
        return ide_type;
    }

    public void setIde_type(int ide_type) {
        this.ide_type = ide_type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

}
