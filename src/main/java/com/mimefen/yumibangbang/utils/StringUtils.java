package com.mimefen.yumibangbang.utils;

/**
 * 字符串判空。服务器的 JSON null 经 getString 后是文本 "null"，这里也算空。
 */
public class StringUtils {

	/**
	 * null、只有空白的文本以及 "null" 都算空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || str.trim().equals("null");
	}

	public static boolean isNoEmpty(String str) {
		return !isEmpty(str);
	}
}
