/*
 * Keeps picked photo bitmaps in one static list shared across screens for the life of the process.
 */
package com.mimefen.yumibangbang.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图的共享状态：已选中的图片
 */
public class Bimp {

	public static List<Bitmap> tempSelectBitmap = new ArrayList<Bitmap>();
}
