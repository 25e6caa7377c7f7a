/*
 * Holds one demand category node. First-level and second-level categories share this class and are
 * linked through parent_id.
 */
package com.mimefen.yumibangbang.bean;

/**
 * 需求分类（一级、二级）
 */
public class DemandFirstList {
    private int id;// 分类编号
    /**
     * An int, so a category whose parent was never set reads as 0.
     */
    private int parent_id;// 上级分类编号
    private String title;// 分类名
    /**
     * Kept as a path string; it is not read by TypeListAdapter, which binds only the title.
     */
    private String icon;// 图标路径（images）

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

}
