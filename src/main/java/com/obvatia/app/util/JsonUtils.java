/*
 * Fetches text through HttpClientUtils and converts it with Gson into the caller's Type. Each
 * getData, postData and putData overload passes its arguments to the matching HttpClientUtils
 * call, then feeds the returned string to strToData. Any exception is logged and turns into a null
 * result, so callers must check for null. dataToStr goes in the reverse direction. One Gson
 * instance, built once by GsonBuilder.create() when the class loads, is shared by all methods.
 */
package com.obvatia.app.util;

import android.util.Log;

import com.obvatia.app.json.GsonBuilder;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public final class JsonUtils {

  private static Gson gson = GsonBuilder.create();

  private static final String TAG = "DataUtil";

  /**
   * The Type argument carries generic information, for example a Gson TypeToken's getType() for
   * List<Item>. It alone decides what the unchecked T becomes.
   */
  public static <T> T getData(String schema, String host, int port, String url, Type type) {
    T data = null;
    try {
      String json = HttpClientUtils.getString(schema, host, port, url);
      data = strToData(json, type);
    } catch (Exception e) {
      Log.e(TAG, "Can not call getData!", e);
    }
    return data;
  }

  public static <T> T getData(String schema, String host, int port, String url, Map<String, String> parameters, Type type) {
    T data = null;
    try {
      String json = HttpClientUtils.getString(schema, host, port, url, parameters);
      data = strToData(json, type);
    } catch (Exception e) {
      Log.e(TAG, "Can not call getData!", e);
    }
    return data;
  }

  public static <T> T getData(String schema, String host, int port, String url, List<NameValuePair> params, Type type) {
    T data = null;
    try {
      String json = HttpClientUtils.getString(schema, host, port, url, params);
      data = strToData(json, type);
    } catch (Exception e) {
      Log.e(TAG, "Can not call getData!", e);
    }
    return data;
  }

  public static <T> T postData(String schema, String host, int port, String url, Type type) {
    T data = null;
    try {
      String json = HttpClientUtils.postString(schema, host, port, url);
      data = strToData(json, type);
    } catch (Exception e) {
      Log.e(TAG, "Can not call getData!", e);
    }
    return data;
  }

  public static <T> T postData(String schema, String host, int port, String url, Map<String, String> parameters, Type type) {
    T data = null;
    try {
      String json = HttpClientUtils.postString(schema, host, port, url, parameters);
      data = strToData(json, type);
    } catch (Exception e) {
      Log.e(TAG, "Can not call getData!", e);
    }
    return data;
  }

  public static <T> T putData(String schema, String host, int port, String url, Map<String, String> parameters, Type type) {
    T data = null;
    try {
      String json = HttpClientUtils.putString(schema, host, port, url, parameters);
      data = strToData(json, type);
    } catch (Exception e) {
      Log.e(TAG, "Can not call getData!", e);
    }
    return data;
  }

  public static <T> T postData(String schema, String host, int port, String url, List<NameValuePair> params, Type type) {
    T data = null;
    try {
      String json = HttpClientUtils.postString(schema, host, port, url, params, null);
      data = strToData(json, type);
    } catch (Exception e) {
      Log.e(TAG, "Can not call getData!", e);
    }
    return data;
  }

  /**
   * Returns null for null or empty input, and also when Gson cannot parse the text, because parse
   * exceptions are swallowed. The result is cast to T without a check, so a mismatched T only
   * shows up later as a ClassCastException at the caller.
   */
  public static <T> T strToData(String json, Type type) {
    T data = null;
    if (json != null && json.length() > 0) {
      try {
        data = gson.fromJson(json, type);
      } catch (Exception e) {
      }
    }
    return data;
  }

  /**
   * Null input and serialization errors both yield null instead of a JSON string, so a null result
   * does not tell the two apart.
   */
  public static <T> String dataToStr(T data) {
    String json = null;
    if (data != null) {
      try {
        json = gson.toJson(data);
      } catch (Exception e) {
      }
    }
    return json;
  }
}
