/*
 * Static helpers for time text, mobile number checks, splitting and joining strings, timestamp
 * file names and fixed-decimal numbers. Every call builds a new SimpleDateFormat or DecimalFormat.
 * Those classes are not thread-safe, so nothing is shared between calls.
 */
package com.mimefen.yumibangbang.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 常用工具方法：时间、手机号校验、数字格式化、分隔字符串、临时文件名
 */
public class Tools {

	/** 服务器返回的时间格式（create_time 等） */
	private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 下拉刷新的“最后更新”时间
	 */
	public static String getTime() {
		// Month, day, hours and minutes of the current moment, after a fixed label.
		return "最后更新：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/**
	 * 服务器时间转为 "yyyy-MM-dd HH:mm"，无法解析时原样返回
	 */
	public static String getTimeStr(String time) {
		return formatServerTime(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 服务器时间转为 "yyyy-MM-dd"，无法解析时原样返回
	 */
	public static String getDateStr(String time) {
		return formatServerTime(time, "yyyy-MM-dd");
	}

	private static String formatServerTime(String time, String pattern) {
		// null gives an empty string. Text that does not parse comes back unchanged, so callers
		// always get something to show.
		if (time == null) {
			return "";
		}
		try {
			// parse reads from the start and ignores anything after a complete match, so extra
			// text after the seconds is still accepted. The output pattern then drops the seconds,
			// or the whole time of day.
			Date date = new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.CHINA).parse(time.trim());
			return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
		} catch (ParseException e) {
			return time;
		}
	}

	/**
	 * 按分隔符（按字面，不是正则）拆分字符串，如 "a.jpg|b.jpg" 按 "|" 拆成两项；空项去掉
	 */
	public static String[] stringAnalytical(String str, String split) {
		if (str == null || str.length() == 0) {
			return new String[0];
		}
		// Pattern.quote makes "|" or "." literal. For example, "a.jpg||b.jpg" split on "|" gives
		// "a.jpg", "" and "b.jpg"; the empty part is skipped and the result holds two items.
		String[] parts = str.split(Pattern.quote(split));
		int count = 0;
		for (String part : parts) {
			if (part.length() > 0) {
				count++;
			}
		}
		String[] result = new String[count];
		int i = 0;
		for (String part : parts) {
			if (part.length() > 0) {
				result[i++] = part;
			}
		}
		return result;
	}

	/**
	 * 手机号校验：1 开头，第二位 3-9，共 11 位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		if (mobiles == null) {
			return false;
		}
		// matches needs the whole string to fit, so surrounding spaces or a leading "+" fail.
		// "12345678901" also fails, because its second digit is 2.
		return mobiles.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 列表用分隔符连成一个字符串，如 [a, b] 用 ',' 连成 "a,b"
	 */
	public static String listToString(List<String> list, char separator) {
		StringBuilder sb = new StringBuilder();
		// An empty list gives an empty string, and the separator only goes between items.
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/**
	 * 拍照/裁剪临时文件名（不含扩展名），按当前时间到毫秒生成
	 */
	public static String GetcutnameString() {
		// Two calls within the same millisecond return the same name.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}

	/**
	 * 金额保留两位小数，如 0.0 -> "0.00"
	 */
	public static String formatDouble(double d) {
		// Locale.US symbols make the decimal mark always '.', whatever the device locale; the
		// pattern keeps one integer digit, so 0.5 gives "0.50".
		return new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(d);
	}

	/**
	 * 万元数保留一位小数，如 2.5 -> "2.5"，12.345 -> "12.3"
	 */
	public static String formatDouble1(double d) {
		return new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(d);
	}
}
