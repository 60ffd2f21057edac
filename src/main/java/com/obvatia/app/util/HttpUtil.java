/*
 * Performs blocking HTTP requests and returns the response body as text. The GET and POST helpers
 * accept either a map or a list of name/value pairs. Maps are converted through mapToPairs, and
 * the pairs are encoded into the URL query string. Each request then gets a fresh Apache
 * HttpClient built from createHttpParams and createHttpClient. postData instead sends a multipart
 * POST with form fields and file parts through the xUtils HttpUtils client. No client, connection
 * pool or parameter object is kept between calls; the only state shared across calls is the
 * constants.
 */
package com.obvatia.app.util;

import android.os.Build;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public final class HttpUtil {
  public static final String SCHEME_HTTP = "http";

  public static final String SCHEME_HTTPS = "https";

  private static final String TAG = "HttpUtil";

  /**
   * Used for two things: the Apache client's socket buffer size, and the HTTP cache size given to
   * xUtils in postData. Both are 8 KB.
   */
  private static final int BUFFER_SIZE = 8 * 1024;

  /**
   * Connect timeout in milliseconds (30 s), used by both the Apache client and the xUtils client.
   */
  private static final int TIMEOUT_CONNECTION = 30000;

  /**
   * Read (socket) timeout in milliseconds (30 s), applied to both clients.
   */
  private static final int TIMEOUT_SOCKET = 30000;

  /**
   * Variant with no query parameters, so the URI is built without a query string.
   */
  public static String getString(String protocol, String server, int port, String url) throws URISyntaxException,
      ClientProtocolException, UnknownHostException, IOException {
    return getString(protocol, server, port, url, (List<NameValuePair>) null);
  }

  public static String getString(String protocol, String server, int port, String url,
      Map<String, String> parameters) throws URISyntaxException, ClientProtocolException, UnknownHostException,
      IOException {
    return getString(protocol, server, port, url, mapToPairs(parameters));
  }

  /**
   * Turns a map into name/value pairs for URL encoding. A null or empty map yields null rather
   * than an empty list, which createURI treats as "no query". A null or empty value is kept as an
   * empty string, so the key is still sent; for example {a=null} encodes as "a=". Pair order
   * follows the map's key iteration order.
   */
  private static List<NameValuePair> mapToPairs(Map<String, String> parameters) {
    List<NameValuePair> params = null;
    if (parameters != null && !parameters.isEmpty()) {
      params = new ArrayList<NameValuePair>();
      for (String key : parameters.keySet()) {
        String value = parameters.get(key);
        if (value != null && !"".equals(value)) {
          params.add(new BasicNameValuePair(key, value));
        } else {
          params.add(new BasicNameValuePair(key, ""));
        }
      }
    }
    return params;
  }

  /**
   * Sends one GET and returns the trimmed body. BasicResponseHandler throws HttpResponseException
   * for status codes of 300 and above, so callers only get text for successful responses. A
   * response without a body gives an empty string.
   */
  public static String getString(String protocol, String server, int port, String url, List<NameValuePair> params)
      throws URISyntaxException, ClientProtocolException, UnknownHostException, IOException {
    // Relaxes the StrictMode thread policy first, so the blocking request below can run on the
    // calling thread without being flagged.
    initThreadPolicy();

    HttpParams httpParams = createHttpParams();
    // A new client and connection manager are created for every call. The port is passed so the
    // scheme registry records it as the default port for the requested protocol.
    DefaultHttpClient httpClient = createHttpClient(protocol, httpParams, port);

    HttpGet httpGet = new HttpGet(createURI(protocol, server, port, url, params));
    ResponseHandler<String> responseHandler = new BasicResponseHandler();

    // Blocks until the whole body is read or one of the timeouts from createHttpParams expires.
    // Network and protocol errors propagate as the declared exceptions.
    String responseText = httpClient.execute(httpGet, responseHandler);
    if (responseText == null || "".equals(responseText)) {
      responseText = "";
    } else {
      responseText = responseText.trim();
    }
    return responseText;
  }

  public static String postString(String protocol, String server, int port, String url) throws URISyntaxException,
      ClientProtocolException, UnknownHostException, IOException {
    return postString(protocol, server, port, url, (List<NameValuePair>) null);
  }

  public static String postString(String protocol, String server, int port, String url,
      Map<String, String> parameters) throws URISyntaxException, ClientProtocolException, UnknownHostException,
      IOException {
    return postString(protocol, server, port, url, mapToPairs(parameters));
  }

  /**
   * Same flow as the GET variant, but the parameters still go into the URL query string via
   * createURI, and the POST carries no request body.
   */
  public static String postString(String protocol, String server, int port, String url, List<NameValuePair> params)
      throws URISyntaxException, ClientProtocolException, UnknownHostException, IOException {
    initThreadPolicy();

    HttpParams httpParams = createHttpParams();
    DefaultHttpClient httpClient = createHttpClient(protocol, httpParams, port);

    HttpPost httpPost = new HttpPost(createURI(protocol, server, port, url, params));
    ResponseHandler<String> responseHandler = new BasicResponseHandler();

    String responseText = httpClient.execute(httpPost, responseHandler);
    if (responseText == null || "".equals(responseText)) {
      responseText = "";
    } else {
      responseText = responseText.trim();
    }
    return responseText;
  }

  /**
   * Looks up StrictMode and its ThreadPolicy by reflection and installs ThreadPolicy.LAX. This
   * only runs on API 9 (Gingerbread) and later, where StrictMode exists. Any reflection failure is
   * logged and ignored, leaving the current policy in place.
   */
  private static void initThreadPolicy() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      try {
        Class<?> strictMode = Class.forName("android.os.StrictMode");
        Class<?> threadPolicy = Class.forName("android.os.StrictMode$ThreadPolicy");

        Object threadPolicyLAX = threadPolicy.getField("LAX").get(null);
        Method method = strictMode.getMethod("setThreadPolicy", threadPolicy);
        method.invoke(null, threadPolicyLAX);
      } catch (Exception e) {
        Log.e(TAG, "On initThreadPolicy: " + e.getMessage(), e);
      }
    }
  }

  private static URI createURI(String protocol, String server, int port, String url, List<NameValuePair> params)
      throws URISyntaxException {
    URI uri = null;
    if (params != null && !params.isEmpty()) {
      uri = URIUtils.createURI(protocol, server, port, url, URLEncodedUtils.format(params, HTTP.UTF_8), null);
    } else {
      uri = URIUtils.createURI(protocol, server, port, url, null, null);
    }
    return uri;
  }

  /**
   * Settings used by every request from getString and postString: HTTP/1.1 and UTF-8 content
   * charset, Expect: 100-continue, up to 20 connections per route and 100 in total,
   * stale-connection checks off, 30 s connect and read timeouts, and an 8 KB socket buffer.
   */
  private static HttpParams createHttpParams() {
    final HttpParams httpParams = new BasicHttpParams();
    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
    HttpProtocolParams.setUseExpectContinue(httpParams, true);
    HttpProtocolParams.setUserAgent(httpParams, "MeneameAndroid/0.1.6");
    ConnPerRoute connPerRoute = new ConnPerRouteBean(20);
    ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
    ConnManagerParams.setMaxTotalConnections(httpParams, 100);
    HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
    HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
    HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
    HttpConnectionParams.setSocketBufferSize(httpParams, BUFFER_SIZE);
    return httpParams;
  }

  /**
   * Registers exactly one scheme. "https", matched case-insensitively, gets the default SSL socket
   * factory; any other protocol string is registered as plain "http". The given port becomes that
   * scheme's default port. The thread-safe connection manager reads its pool limits from
   * httpParams.
   */
  private static DefaultHttpClient createHttpClient(String protocol, HttpParams httpParams, int port) {
    final SchemeRegistry schemeRegistry = new SchemeRegistry();
    if (SCHEME_HTTPS.equalsIgnoreCase(protocol)) {
      try {
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        schemeRegistry.register(new Scheme(SCHEME_HTTPS, sslSocketFactory, port));
      } catch (Exception e) {
        Log.e(TAG, "On createHttpClient: " + e.getMessage(), e);
      }
    } else {
      SocketFactory socketFactory = PlainSocketFactory.getSocketFactory();
      schemeRegistry.register(new Scheme(SCHEME_HTTP, socketFactory, port));
    }
    ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

    return new DefaultHttpClient(cm, httpParams);
  }

  /**
   * Map convenience form; a null or empty map reaches the list overload as null.
   */
  public static String postData(String requestUrl, Map<String, String> params, List<String> filePaths) {
    return postData(requestUrl, mapToPairs(params), filePaths);
  }

  /**
   * Sends a multipart POST synchronously with the xUtils client and returns the body text. If
   * sending or reading fails, the exception is only logged and the result is null. Requests are
   * retried up to 3 times, use the same timeouts as the Apache path, and decode the response as
   * UTF-8.
   */
  public static String postData(String requestUrl, List<NameValuePair> params, List<String> filePaths) {
    final HttpUtils httpUtils = new HttpUtils();
    httpUtils.configRequestRetryCount(3);
    httpUtils.configTimeout(TIMEOUT_CONNECTION);
    httpUtils.configSoTimeout(TIMEOUT_SOCKET);
    httpUtils.configHttpCacheSize(BUFFER_SIZE);
    httpUtils.configResponseTextCharset(HTTP.UTF_8);

    final RequestParams reqParams = new RequestParams();
    reqParams.addBodyParameter(params);
    // Each existing file becomes a binary part named by its full path, with the file's own name as
    // filename and application/octet-stream as type. Paths that do not exist are logged and
    // skipped, and the request is still sent without them.
    if (filePaths != null && !filePaths.isEmpty()) {
      for (String filePath : filePaths) {
        try {
          final File file = new File(filePath);
          if (!file.exists()) {
            Log.e(TAG, "File not found! " + filePath);
            continue;
          }
          reqParams.addBodyParameter(filePath, new FileInputStream(file), file.length(), file.getName(),
              "application/octet-stream");
        } catch (FileNotFoundException e) {
          Log.e(TAG, "File not found! " + e.getMessage(), e);
        }
      }
    }

    String resp = null;
    try {
      // Runs on the calling thread and blocks until the response stream is available.
      ResponseStream responseStream = httpUtils.sendSync(HttpRequest.HttpMethod.POST, requestUrl, reqParams);
      resp = responseStream.readString();
    } catch (Exception e) {
      Log.e(TAG, "On postData: " + e.getMessage(), e);
    }
    return resp;
  }
}
