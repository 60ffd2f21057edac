/*
 * Checks input formats with precompiled patterns; a null value never matches.
 */
package com.obvatia.app.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class Validator {

	private static final Pattern MOBILE_PHONE = Pattern.compile("^1\\d{10}$");
	/**
	 * Requires a local part, a domain of one or more labels, and a final letters-only suffix of at
	 * least two characters.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean isMobilePhone(String value) {
		return value != null && MOBILE_PHONE.matcher(value).matches();
	}

	/**
	 * 电子邮箱
	 */
	public static boolean isEmail(String value) {
		return value != null && EMAIL.matcher(value).matches();
	}
}
