package com.mimefen.yumibangbang.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片转换
 */
public class BitmapUtils {

	/**
	 * Bitmap 压成 JPEG 后转 Base64 文本（上传图片 upload_images 的 images 参数）
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
