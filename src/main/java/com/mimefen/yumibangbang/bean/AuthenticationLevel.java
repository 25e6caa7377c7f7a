/*
 * Holds one integer certification type code with a plain getter and setter.
 */
package com.mimefen.yumibangbang.bean;

public class AuthenticationLevel {
    private int ide_type;

    public int getIde_type() {
        return ide_type;
    }

    public void setIde_type(int ide_type) {
        this.ide_type = ide_type;
    }
}
