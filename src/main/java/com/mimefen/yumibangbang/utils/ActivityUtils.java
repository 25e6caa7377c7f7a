/*
 * Starts an activity of the given class from a context with an intent that has no extras.
 */
package com.mimefen.yumibangbang.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 界面跳转（不带参数）
 */
public class ActivityUtils {

	public static void startAty(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		context.startActivity(intent);
	}
}
