/*
 * Gson serializer that writes every Date as a string in the shared short date format from
 * DateFormatUtil, dropping any time of day.
 */
package com.obvatia.app.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.obvatia.app.util.DateFormatUtil;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 日期序列化为服务端的日期格式 yyyyMMdd。
 */
public class DateSerializer implements JsonSerializer<Date> {

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(DateFormatUtil.getShortDateFormater().format(src));
	}
}
