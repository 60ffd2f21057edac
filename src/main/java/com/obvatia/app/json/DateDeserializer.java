/*
 * Gson deserializer that turns a date string into a Date by trying formats in turn and rejecting a
 * string that no format accepts.
 */
package com.obvatia.app.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.obvatia.app.util.DateFormatUtil;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 日期反序列化：接受 yyyyMMdd、yyyy-MM-dd HH:mm:ss 和毫秒数。
 */
public class DateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		String s = json.getAsString().trim();
		if (s.length() == 0) {
			// A blank value yields a null date rather than an error.
			return null;
		}
		// Exactly eight characters selects the short yyyyMMdd parser; any other length goes to the
		// full date-time parser.
		Date date = s.length() == 8 ? DateFormatUtil.toShortDate(s) : DateFormatUtil.toDate(s);
		// Only an all-digit string that neither parser accepted is read as epoch milliseconds, so
		// an eight-digit string the short parser rejects also ends up here.
		if (date == null && s.matches("\\d+")) {
			date = new Date(Long.parseLong(s));
		}
		if (date == null) {
			throw new JsonParseException("Unparseable date: " + s);
		}
		return date;
	}
}
