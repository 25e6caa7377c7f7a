package com.mimefen.yumibangbang;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
