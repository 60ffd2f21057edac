/*
 * Formats and parses dates using one SimpleDateFormat per thread, held in ThreadLocal fields, so
 * concurrent callers never share a mutable formatter. The getters hand out the calling thread's
 * instance, and the parse helpers turn a ParseException into null. The display helpers turn a null
 * Date into an empty string. friendlyTime builds relative Chinese labels from the gap between now
 * and a given time; its String overload first shifts a GMT+08 timestamp into the device's zone.
 */
package com.obvatia.app.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期格式化工具类，每个线程使用各自的SimpleDateFormat实例。
 * 
 */
public class DateFormatUtil {

	@SuppressLint("SimpleDateFormat")
	private static final ThreadLocal<SimpleDateFormat> showLongDateFormater = new ThreadLocal<SimpleDateFormat>(){
		 // initialValue runs on a thread's first get(), so each thread lazily builds its own
		 // formatter with this pattern.
		 protected SimpleDateFormat initialValue()
	    {  
	        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	    } 
	};
	
	@SuppressLint("SimpleDateFormat")
	private static final ThreadLocal<SimpleDateFormat> showShortDateFormater = new ThreadLocal<SimpleDateFormat>(){
		 protected SimpleDateFormat initialValue()
	    {  
	        return new SimpleDateFormat("yyyy-MM-dd");  
	    } 
	};
	
	@SuppressLint("SimpleDateFormat")
	private static final ThreadLocal<SimpleDateFormat> shortDateFormater = new ThreadLocal<SimpleDateFormat>(){
		 protected SimpleDateFormat initialValue()
	    {  
	        return new SimpleDateFormat("yyyyMMdd");  
	    } 
	};
	
	@SuppressLint("SimpleDateFormat")
	private static final ThreadLocal<SimpleDateFormat> showTimeFormater = new ThreadLocal<SimpleDateFormat>(){
		 protected SimpleDateFormat initialValue()
	    {  
	        return new SimpleDateFormat("HH:mm");  
	    } 
	};
	
	@SuppressLint("SimpleDateFormat")
	private static final ThreadLocal<SimpleDateFormat> timeFormater = new ThreadLocal<SimpleDateFormat>(){
		 protected SimpleDateFormat initialValue()
	    {  
	        return new SimpleDateFormat("HHmm");  
	    } 
	};
	
	
	

	
	/**
	 * Returns the calling thread's own instance; handing it to another thread would let two
	 * threads share one formatter.
	 */
	public static SimpleDateFormat getShowTImeFormater() {
		return showTimeFormater.get();
	}
	public static SimpleDateFormat getTimeFormater() {
		return timeFormater.get();
	}
	
	
	
	public static SimpleDateFormat getShowShortDateFormater() {
		return showShortDateFormater.get();
	}


	public static SimpleDateFormat getShortDateFormater() {
		return shortDateFormater.get();
	}

	
	
	/**
	 * 字符串转时间
	 * 
	 * @param source
	 * @return
	 */
	public static Date toDate(String source) {
		// Only ParseException is caught and mapped to null; other exceptions from parse still
		// propagate.
		try {
			return showLongDateFormater.get().parse(source);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 字符串转时间
	 * 
	 * @param source
	 * @return
	 */
	public static Date toShortDate(String source) {
		try {
			return shortDateFormater.get().parse(source);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 按指定格式解析时间
	 * 
	 * @param source
	 * @param formater
	 * @return
	 */
	public static Date parseDate(String source, SimpleDateFormat formater) {
		try {
			return formater.parse(source);
		} catch (ParseException e) {
			return null;
		}
	}


	/**
	 * 将时间转化为显示的字符串
	 * 
	 * @param source
	 * @param fromFormater
	 * @param toFormater
	 * @return
	 */
	public static String toShowDate(String source, SimpleDateFormat fromFormater, SimpleDateFormat toFormater) {
		try {
			// Parses with fromFormater, then re-renders with toFormater, for example from the
			// yyyyMMdd pattern to the yyyy-MM-dd pattern.
			return toFormater.format(fromFormater.parse(source));
		} catch (ParseException e) {
			return null;
		}
	}
	/**
	 * 将显示的时间字符串转回原格式的字符串
	 * 
	 * @param source
	 * @param fromFormater
	 * @param toFormater
	 * @return
	 */
	public static String toDate(String source, SimpleDateFormat fromFormater, SimpleDateFormat toFormater) {
		try {
			// The inverse of toShowDate: given the same formatter pair, it parses with toFormater
			// and formats back with fromFormater.
			return fromFormater.format(toFormater.parse(source));
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 显示长时间格式
	 * 
	 * @param time
	 * @return
	 */
	public static String longTime(Date time) {
		return time == null ? "" : showLongDateFormater.get().format(time);
	}

	/**
	 * 显示日期（年-月-日）
	 * 
	 * @param time
	 * @return
	 */
	public static String time(Date time) {
		return time == null ? "" : showShortDateFormater.get().format(time);
	}

	/**
	 * 显示日期（年-月-日）
	 * 
	 * @param time
	 * @return
	 */
	public static String shortTime(Date time) {
		return time == null ? "" : showShortDateFormater.get().format(time);
	}


	/**
	 * 友好时间显示（输入为东八区时间）
	 * 
	 * @param timeString
	 * @return
	 */
	public static String friendlyTime(String timeString) {
		Date date;
		// When the device is already in UTC+8, the parsed time is used as is; otherwise it is
		// converted from GMT+08 to the default zone.
		if (TimeZoneUtil.isInEasternEightZones())
			date = toDate(timeString);
		else
			date = TimeZoneUtil.transformTime(toDate(timeString), TimeZone.getTimeZone("GMT+08"), TimeZone.getDefault());
		return friendlyTime(date);
	}
	
	/**
	 * 友好时间显示
	 * 
	 * @param time
	 * @return
	 */
	public static String friendlyTime(Date time) {
		int ct = 0;
		String ftime = "";
		if (time == null) {
			return "Unknown";
		}

		Calendar cal = Calendar.getInstance();
		String curDate = showShortDateFormater.get().format(cal.getTime());
		String paramDate = showShortDateFormater.get().format(time);

		// Same local day, compared by yyyy-MM-dd strings. Hours are truncated: a 90-minute gap
		// gives 1 → "1小时前", while a 30-second gap gives 0 minutes, which is raised to 1 → "1分钟前".
		if (curDate.equals(paramDate)) {
			int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);

			if (hour == 0) {
				ftime = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + "分钟前";

			} else {
				ftime = hour + "小时前";
			}

			return ftime;
		}

		// Day numbers come from epoch millis divided by 86400000, so they count UTC days and can
		// differ from the local-date comparison above. A ct of 5 gives "5天前", a ct of 11 gives
		// yyyy-MM-dd, and a negative ct matches no branch and returns "".
		long lt = time.getTime() / 86400000;
		long ct2 = cal.getTimeInMillis() / 86400000;
		ct = (int) (ct2 - lt);

		if (ct == 0) {
			int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);

			if (hour == 0) {
				ftime = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + "分钟前";
			} else {
				ftime = hour + "小时前";
			}
		}

		else if (ct == 1) {
			ftime = "昨天";
		}

		else if (ct == 2) {
			ftime = "前天";
		}

		else if (ct > 2 && ct <= 10) {
			ftime = ct + "天前";
		}

		else if (ct > 10) {
			ftime = showShortDateFormater.get().format(time);
		}

		return ftime;
	}

	
}
