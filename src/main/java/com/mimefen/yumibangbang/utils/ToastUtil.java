/*
 * Shows text as a short toast; callers such as ChatActivity run it on the UI thread.
 */
package com.mimefen.yumibangbang.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 吐司提示
 */
public class ToastUtil {

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
