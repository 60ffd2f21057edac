/*
 * String helpers for checking emptiness and for rounding a double to text.
 */
package com.obvatia.app.util;

import java.math.BigDecimal;

/**
 * 字符串工具类
 */
public class StringUtils {
	
	/**
	 * 判断字符串为NULL还是EMPTY字符串
	 * @param value 变量
	 * @return true:如果value为NULL或者为Empty字符串 false:如果value不为NULL值而且不为Empty字符串
	 */
	public static boolean isEmpty(Object value) {
		// Works on any object through toString(), so whitespace-only text also counts as empty.
		return value == null || value.toString().trim().length() == 0;
	}
	
	/**
	 * 格式化Double类型
	 * @param value 数值
	 * @param tag 格式化标志 0:不格式化,1:去掉.0，如3.0格式化为3，2:去掉尾部为0的数字，如3.00格式化为3；3.20格式化为3.2
	 * @return 返回格式化完毕的字符串
	 */
	public static String formatDouble(double value, int tag) {
		// tag is also the rounding scale. With tag 1, 3.14 rounds to 3.1, and 3.04 rounds to 3.0,
		// which the suffix check then prints as "3". With tag 0 the value rounds to a whole number
		// but keeps the ".0" from String.valueOf, e.g. "3.0".
		double dealValue = new BigDecimal(value).setScale(tag, BigDecimal.ROUND_HALF_UP).doubleValue();
		String dis = String.valueOf(dealValue);
		if (tag == 1) {
			if (dis.endsWith(".0")) {
				dis = dis.substring(0, dis.indexOf(".0"));
			}
		} else if (tag == 2) {
			if (dis.endsWith(".0")) {
				dis = dis.substring(0, dis.indexOf(".0"));
			} else if (dis.endsWith(".00")) {
				dis = dis.substring(0, dis.indexOf(".00"));
			} else if (dis.contains(".")) {
				if (dis.equals("0")) {
					dis = dis.substring(0, dis.lastIndexOf("0"));
				}
			}
		}
		return dis;
	}
}
