/*
 * Converts date strings between the compact eight-digit form, the dash-separated form and the
 * year/month/day display form. Every converter goes through parse, which accepts any of these
 * inputs and builds a midnight Date. format then renders that Date with a new SimpleDateFormat,
 * and passes unparseable text back unchanged. compare_date uses the same parse, so ordering does
 * not depend on which form each side is in.
 */
package com.obvatia.app.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期字符串工具类。
 * 服务端格式 yyyyMMdd，带分隔符格式 yyyy-MM-dd，显示格式 yyyy年MM月dd日；
 * 输入可为其中任一格式(月、日可不补零)。
 */
public class DateUtil {

	/**
	 * 解析日期字符串，无法解析时返回null
	 */
	private static Date parse(String str) {
		if (str == null) {
			return null;
		}
		String s = str.trim();
		int y, m, d;
		// Exactly eight digits are read by position as year, month and day; any other text goes to
		// the split path.
		if (s.matches("\\d{8}")) {
			y = Integer.parseInt(s.substring(0, 4));
			m = Integer.parseInt(s.substring(4, 6));
			d = Integer.parseInt(s.substring(6, 8));
		} else {
			// Splitting on runs of non-digits handles dashes and the 年月日 markers alike. A leading
			// non-digit makes parts[0] empty, so parsing fails. Extra trailing parts, such as a
			// time, are ignored.
			String[] parts = s.split("\\D+");
			if (parts.length < 3 || !parts[0].matches("\\d{4}") || !parts[1].matches("\\d{1,2}")
					|| !parts[2].matches("\\d{1,2}")) {
				return null;
			}
			y = Integer.parseInt(parts[0]);
			m = Integer.parseInt(parts[1]);
			d = Integer.parseInt(parts[2]);
		}
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so two values from the same day compare equal. Calendar
		// is lenient by default, so an out-of-range day or month rolls over into the next month or
		// year.
		c.clear();
		c.set(y, m - 1, d);
		return c.getTime();
	}

	/**
	 * 转换格式，无法解析时原样返回(null返回空串)
	 */
	@SuppressLint("SimpleDateFormat")
	private static String format(String str, String pattern) {
		Date date = parse(str);
		if (date == null) {
			return str == null ? "" : str;
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 比较日期：a早于b返回1，相同返回0，a晚于b返回-1(无法解析返回0)
	 */
	public static int compare_date(String a, String b) {
		Date da = parse(a);
		Date db = parse(b);
		if (da == null || db == null) {
			return 0;
		}
		return db.compareTo(da) > 0 ? 1 : (db.compareTo(da) < 0 ? -1 : 0);
	}

	/**
	 * 转为 yyyy-MM-dd
	 */
	public static String formatDateWithTag(String str) {
		return format(str, "yyyy-MM-dd");
	}

	/**
	 * 转为显示格式 yyyy年MM月dd日
	 */
	public static String formatDateWithTag2(String str) {
		return format(str, "yyyy年MM月dd日");
	}

	/**
	 * 转为服务端格式 yyyyMMdd
	 */
	public static String getDataAPIStr(String str) {
		return format(str, "yyyyMMdd");
	}

	/**
	 * 转为 yyyy-MM-dd
	 */
	public static String getDataAPIStr2(String str) {
		return format(str, "yyyy-MM-dd");
	}

	/**
	 * 今天，yyyy-MM-dd
	 */
	public static String getCurDateStr() {
		return DateFormatUtil.getShowShortDateFormater().format(new Date());
	}

	public static String getCurDateStr(Context context) {
		return getCurDateStr();
	}

	/**
	 * 今天，按指定格式
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurDateStr(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
