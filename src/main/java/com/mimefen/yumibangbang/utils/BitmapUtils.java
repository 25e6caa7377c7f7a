/*
 * Converts images both ways. A content Uri is decoded into a Bitmap, downsampled by powers of two
 * until its longer side is at most 800 px. A Bitmap is encoded as single-line Base64 JPEG text.
 */
package com.mimefen.yumibangbang.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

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
		// Quality 100 keeps the most detail, which also gives the largest Base64 string.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// NO_WRAP leaves out line breaks, so the result is one continuous line.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 读取图片，边长缩到 800 像素以内；读不出时返回 null
	 */
	public static Bitmap decodeUri(Context context, Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size and allocates no pixels.
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// For example, a 3000x2000 image gives size 3000. 3000/1 and 3000/2 are both above
			// 800, and 3000/4 = 750 is not, so inSampleSize becomes 4 and the result is about
			// 750x500. When the size cannot be read, outWidth stays negative and the sample size
			// stays 1.
			int size = Math.max(options.outWidth, options.outHeight);
			options.inSampleSize = 1;
			while (size / options.inSampleSize > 800) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
