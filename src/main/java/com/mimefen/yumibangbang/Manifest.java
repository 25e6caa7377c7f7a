/*
 * Holds this app's custom permission name as a string constant.
 */
package com.mimefen.yumibangbang;

public final class Manifest {
  public static final class permission {
    public static final String yumibangbang="getui.permission.GetuiService.com.mimefen.yumibangbang";
  }
}
