/*
 * Thin wrapper over JsonUtils for parsing and serialising, returning null when parsing fails.
 */
package com.obvatia.app.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Json转换工具类，使用JsonUtils(同一Gson配置)。解析失败返回null。
 */
public final class JsonUtil {

	public static <T> T parse(String json, Class<T> cls) {
		return JsonUtils.strToData(json, cls);
	}

	public static String format(Object data) {
		return JsonUtils.dataToStr(data);
	}

	public static <T> ArrayList<T> parseList(String json, Class<T[]> cls) {
		T[] array = JsonUtils.strToData(json, cls);
		// Arrays.asList is fixed-size, so it is copied into an ArrayList that callers may add to
		// or remove from.
		return array == null ? null : new ArrayList<T>(Arrays.asList(array));
	}
}
