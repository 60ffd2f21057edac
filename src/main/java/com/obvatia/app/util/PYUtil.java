/*
 * Converts Chinese characters to Hanyu Pinyin with pinyin4j. Every method walks the string one
 * char at a time and sends chars above 128 to PinyinHelper with the shared outputFormat. When a
 * character has several readings, the first one is used; all other chars are copied unchanged.
 */
package com.obvatia.app.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class PYUtil {

	/**
	 * Configured once in the static block: tones dropped, ü written as V, and upper case, so 女
	 * gives NV.
	 */
	private static HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
	static {
		outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		outputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
	}

	/**
	 * Produces whole syllables, e.g. "中国a" gives "ZHONGGUOa". A null string throws
	 * NullPointerException.
	 */
	public static String getFullPY(String chs) {
		char[] arr = chs.toCharArray();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < arr.length; i++) {
			if (arr[i] > 128) {
				try {
					String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(arr[i],
							outputFormat);
					// Non-Chinese characters have no pinyin and are kept as they are
					if (pinyin != null && pinyin.length > 0) {
						sb.append(pinyin[0]);
					} else {
						sb.append(arr[i]);
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					sb.append(arr[i]);
				}
			} else {
				sb.append(arr[i]);
			}
		}

		return sb.toString();
	}

	/**
	 * Keeps only the first letter of each syllable, e.g. "中国" gives "ZG"; other chars pass through
	 * whole.
	 */
	public static String getFullFirstPY(String chs) {
		char[] arr = chs.toCharArray();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < arr.length; i++) {
			if (arr[i] > 128) {
				try {
					String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(arr[i],
							outputFormat);
					if (pinyin != null && pinyin.length > 0) {
						sb.append(pinyin[0].charAt(0));
					} else {
						sb.append(arr[i]);
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					sb.append(arr[i]);
				}
			} else {
				sb.append(arr[i]);
			}
		}

		return sb.toString();
	}

	/**
	 * Looks at the first char only, because both break statements end the loop after one pass. So
	 * "中国" gives "Z", "abc" gives "a", and an empty string gives an empty string.
	 */
	public static String getFirstPY(String chs) {
		char[] arr = chs.toCharArray();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < arr.length; i++) {
			if (arr[i] > 128) {
				try {
					String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(arr[i],
							outputFormat);
					if (pinyin != null && pinyin.length > 0) {
						sb.append(pinyin[0].charAt(0));
					} else {
						sb.append(arr[i]);
					}
					break;
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					sb.append(arr[i]);
				}
			} else {
				sb.append(arr[i]);
			}
			break;
		}

		return sb.toString();
	}
}
