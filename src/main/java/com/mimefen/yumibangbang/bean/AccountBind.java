/*
 * Carries one account binding entry as two int fields, the account kind and the binding state.
 */
package com.mimefen.yumibangbang.bean;

/**
 * 账号绑定
 */
public class AccountBind {
    private int type;// 类型：1 QQ 2 微信 3 手机
    /**
     * An unset int reads as 0, which is not the bound value 1.
     */
    private int status;// 1 已绑定

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
