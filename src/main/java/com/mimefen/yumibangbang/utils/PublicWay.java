/*
 * Holds process-wide static state: a number num that starts at 3 and a shared list of Activity
 * objects that other code adds to and reads.
 */
package com.mimefen.yumibangbang.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	public static int num = 3;// 规格

	public static List<Activity> activityList = new ArrayList<Activity>();// 存放相关activity对象的集合。

	public PublicWay() {
	}

}
