package com.obvatia.app.util;

import android.util.Log;

import com.obvatia.app.json.GsonBuilder;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 数据处理工具类。
 * 
 * 
 */
public final class DataUtil {

	private static final String TAG = "DataUtil";

	/**
	 * One Gson instance serves every call. Gson instances are thread-safe, so concurrent requests
	 * can share it.
	 */
	private static Gson gson = GsonBuilder.create();

	/**
	 * 从服务器获取数据。
	 * 
	 * @param scheme
	 *            URI scheme
	 * @param host
	 *            请求主机地址
	 * @param port
	 *            请求端口
	 * @param contextPath
	 *            请求相对路径
	 * @param type
	 *            数据类型
	 * @return 返回数据
	 */
	public static <T> T getData(String scheme, String host, int port, String contextPath, Type type) {
		T data = null;
		// Any exception from the request or from parsing is logged and swallowed. A null result
		// can mean a network failure, an empty body or unparsable JSON, and callers cannot tell
		// which.
		try {
			String content = HttpUtil.getString(scheme, host, port, contextPath);
			// T is unchecked. If type does not match the caller's T, the ClassCastException is
			// thrown at the caller's assignment, outside this try.
			data = strToData(content, type);
		} catch (Exception e) {
			Log.e(TAG, "Can not call getData!", e);
		}
		return data;
	}

	/**
	 * 从服务器获取数据。
	 * 
	 * @param scheme
	 *            URI scheme
	 * @param host
	 *            请求主机地址
	 * @param port
	 *            请求端口
	 * @param contextPath
	 *            请求相对路径
	 * @param params
	 *            URI参数
	 * @param type
	 *            数据类型
	 * @return 返回数据
	 */
	public static <T> T getData(String scheme, String host, int port, String contextPath,
			Map<String, String> params, Type type) {
		T data = null;
		try {
			String content = HttpUtil.getString(scheme, host, port, contextPath, params);
			data = strToData(content, type);
		} catch (Exception e) {
			Log.e(TAG, "Can not call getData!", e);
		}
		return data;
	}

	/**
	 * 从服务器获取数据。
	 * 
	 * @param scheme
	 *            URI scheme
	 * @param host
	 *            请求主机地址
	 * @param port
	 *            请求端口
	 * @param contextPath
	 *            请求相对路径
	 * @param params
	 *            URI参数
	 * @param type
	 *            数据类型
	 * @return 返回数据
	 */
	public static <T> T getData(String scheme, String host, int port, String contextPath,
			List<NameValuePair> params, Type type) {
		T data = null;
		try {
			String content = HttpUtil.getString(scheme, host, port, contextPath, params);
			data = strToData(content, type);
		} catch (Exception e) {
			Log.e(TAG, "Can not call getData!", e);
		}
		return data;
	}

	/**
	 * 以POST方式从服务器获取数据。
	 * 
	 * @param scheme
	 *            URI scheme
	 * @param host
	 *            请求主机地址
	 * @param port
	 *            请求端口
	 * @param contextPath
	 *            请求相对路径
	 * @param type
	 *            数据类型
	 * @return 返回数据
	 */
	public static <T> T postData(String scheme, String host, int port, String contextPath,
			Type type) {

		T data = null;
		// POST variants keep the same contract: failures are logged and null is returned.
		try {
			String content = HttpUtil.postString(scheme, host, port, contextPath);
			data = strToData(content, type);
		} catch (Exception e) {
			Log.e(TAG, "Can not call getData!", e);
		}
		return data;
	}

	/**
	 * 以POST方式从服务器获取数据。
	 * 
	 * @param scheme
	 *            URI scheme
	 * @param host
	 *            请求主机地址
	 * @param port
	 *            请求端口
	 * @param contextPath
	 *            请求相对路径
	 * @param params
	 *            请求参数
	 * @param type
	 *            数据类型
	 * @return 返回数据
	 */
	public static <T> T postData(String scheme, String host, int port, String contextPath,
			Map<String, String> params, Type type) {
		T data = null;
		try {
			String content = HttpUtil.postString(scheme, host, port, contextPath, params);
			data = strToData(content, type);
		} catch (Exception e) {
			Log.e(TAG, "Can not call getData!", e);
		}
		return data;
	}

	/**
	 * 以POST方式从服务器获取数据。
	 * 
	 * @param scheme
	 *            URI scheme
	 * @param host
	 *            请求主机地址
	 * @param port
	 *            请求端口
	 * @param contextPath
	 *            请求相对路径
	 * @param params
	 *            请求参数
	 * @param type
	 *            数据类型
	 * @return 返回数据
	 */
	public static <T> T postData(String scheme, String host, int port, String contextPath,
			List<NameValuePair> params, Type type) {
		T data = null;
		try {
			String content = HttpUtil.postString(scheme, host, port, contextPath, params);
			data = strToData(content, type);
		} catch (Exception e) {
			Log.e(TAG, "Can not call getData!", e);
		}
		return data;
	}

	/**
	 * 从Json字符串创建对象实例。
	 * 
	 * @param content
	 *            Json字符串
	 * @param type
	 *            数据类型
	 * @return 返回对象实例
	 */
	public static <T> T strToData(String content, Type type) {
		T data = null;
		// Null or empty content returns null without calling Gson, so an empty response body is
		// never treated as a parse error.
		if (content != null && content.length() > 0) {
			try {
				// The runtime class of the result follows type, not T.
				data = gson.fromJson(content, type);
			} catch (Exception e) {
				Log.e(TAG, "Can not create data from json string!", e);
			}
		}
		return data;
	}

	/**
	 * 将数据转换为Json字符串。
	 * 
	 * @param data
	 *            数据
	 * @return 返回Json字符串
	 */
	public static <T> String dataToStr(T data) {
		String content = null;
		// Null data yields null rather than the JSON text "null".
		if (data != null) {
			try {
				// Serialization failures are logged and also give null.
				content = gson.toJson(data);
			} catch (Exception e) {
				Log.e(TAG, "Can not create string from data!", e);
			}
		}
		return content;
	}

}
