/*
 * Checks whether the default zone's raw offset equals GMT+8, and shifts a Date between two zones.
 */
package com.obvatia.app.util;

import java.util.Date;
import java.util.TimeZone;

/**
 * 时区工具类
 */
public class TimeZoneUtil {

	/**
	 * 默认时区是否为东八区
	 */
	public static boolean isInEasternEightZones() {
		return TimeZone.getDefault().getRawOffset() == TimeZone.getTimeZone("GMT+08").getRawOffset();
	}

	/**
	 * 将from时区的时间转换为to时区的时间
	 */
	public static Date transformTime(Date date, TimeZone from, TimeZone to) {
		if (date == null) {
			return null;
		}
		long time = date.getTime();
		// Both offsets are taken at the same instant and include daylight saving; converting from
		// GMT+8 to UTC subtracts 8 hours.
		return new Date(time - from.getOffset(time) + to.getOffset(time));
	}
}
