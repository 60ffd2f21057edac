/*
 * Keeps one shared Gson builder with custom Date serializer and deserializer registered, and
 * create() builds Gson instances from it.
 */
package com.obvatia.app.json;

import com.google.gson.Gson;

import java.util.Date;

public class GsonBuilder {

	private static com.google.gson.GsonBuilder GB = new com.google.gson.GsonBuilder();
	
	static {
		GB.registerTypeAdapter(Date.class, new DateSerializer());  //序列化
		GB.registerTypeAdapter(Date.class, new DateDeserializer());//反序列化
	}
	
	/**
	 * 创建GSON
	 */
	public static Gson create() {
		return GB.create();
	}
	
}
