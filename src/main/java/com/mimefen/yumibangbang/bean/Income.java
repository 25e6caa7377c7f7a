/*
 * Holds one row of income and expense details. The amount, balance and time are all strings, so
 * none of them carries a numeric or date type here.
 */
package com.mimefen.yumibangbang.bean;

/**
 * 收支明细
 */
public class Income {
    private String typeName;// 类型名
    /**
     * A String, so its sign and decimal places are exactly as received.
     */
    private String moneys;// 金额
    /**
     * Stored as received, with no check that it matches any running total.
     */
    private String balance;// 余额
    private String create_time;// 时间

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getMoneys() {
        return moneys;
    }

    public void setMoneys(String moneys) {
        this.moneys = moneys;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

}
