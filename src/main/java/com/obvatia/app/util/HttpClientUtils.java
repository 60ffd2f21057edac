package com.obvatia.app.util;

import android.os.Build;
import android.util.Log;

import com.obvatia.app.http.ssl.XSSLSocketFactory;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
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
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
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
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * A utility class for http activity
 */
public final class HttpClientUtils {
    private static final String TAG = "HttpUtil";
    /**
     * Milliseconds, so 30 s to connect.
     */
    private static final int TIMEOUT_CONNECTION = 30000;
    /**
     * Milliseconds, so 30 s of read inactivity.
     */
    private static final int TIMEOUT_SOCKET = 30000;
    private static final int BUFFER_SIZE = 8 * 1024; // 8 kb

    /**
     * 将响应实体读取为字符串.
     */
    static class DefaultResponseHandler implements ResponseHandler<String> {
        /**
         * Returns the body for every status code, including 4xx and 5xx, so callers cannot tell an
         * error page from a normal reply. EntityUtils takes the charset from the Content-Type
         * header and falls back to ISO-8859-1 when none is given.
         */
        public String handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {
            HttpEntity entity = response.getEntity();
            // 204等无实体的响应按空内容返回
            return entity == null ? "" : EntityUtils.toString(entity);
        }
    }


    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";


    /**
     * HTTP GET request.
     *
     * @param scheme http or https
     * @param host   address
     * @param port   port
     * @param url    path
     * @return the string response
     * @throws java.net.URISyntaxException
     * @throws org.apache.http.client.ClientProtocolException
     * @throws java.net.UnknownHostException
     * @throws java.io.IOException
     */
    public static String getString(String scheme, String host, int port, String url)
            throws URISyntaxException, ClientProtocolException, UnknownHostException, IOException {
        // The (List) cast is needed because a bare null would match both the Map and the List
        // overloads and fail to compile.
        return getString(scheme, host, port, url, (List) null);
    }


    /**
     * HTTP GET request.
     *
     * @param scheme http or https
     * @param host   address
     * @param port   port
     * @param url    path
     * @param maps   parameters map
     * @return the string response
     * @throws java.net.URISyntaxException
     * @throws org.apache.http.client.ClientProtocolException
     * @throws java.net.UnknownHostException
     * @throws java.io.IOException
     */
    public static String getString(String scheme, String host, int port, String url,
                                   Map<String, String> maps) throws URISyntaxException,
            ClientProtocolException, UnknownHostException, IOException {
        return getString(scheme, host, port, url, mapToPairs(maps));
    }


    /**
     * A null or empty map gives null, not an empty list. Every downstream use must accept null, as
     * createURI does. Null and empty values both become "", so no key is dropped. Pair order
     * follows the map's key iteration order.
     */
    private static List<NameValuePair> mapToPairs(Map<String, String> maps) {
        List<NameValuePair> pairs = null;
        if (maps != null && !maps.isEmpty()) {
            pairs = new ArrayList<NameValuePair>();
            Set<String> keys = maps.keySet();
            for (String key : keys) {
                String value = maps.get(key);
                if (value != null && !"".equals(value)) {
                    pairs.add(new BasicNameValuePair(key, value));
                } else {
                    pairs.add(new BasicNameValuePair(key, ""));
                }
            }
        }
        return pairs;
    }

    /**
     * HTTP GET请求.
     *
     * @param scheme http or https
     * @param host   address
     * @param port   port
     * @param url    path
     * @param pairs  parameters list
     * @return the string response
     * @throws URISyntaxException
     * @throws ClientProtocolException
     * @throws UnknownHostException
     * @throws IOException
     */
    public static String getString(String scheme, String host, int port, String url,
                                   List<NameValuePair> pairs) throws URISyntaxException,
            ClientProtocolException, UnknownHostException, IOException {
        // This must come before execute, because it only affects the current thread.
        initThreadPolicy();
        HttpParams httpParams = createHttpParams();
        DefaultHttpClient httpclient = createHttpClient(scheme, httpParams, port);
        HttpGet httpGet = new HttpGet(createURI(scheme, host, port, url, pairs));

        ResponseHandler<String> responseHandler = new DefaultResponseHandler();

        String content = httpclient.execute(httpGet, responseHandler);
        // An empty body comes back as "". Any other body has leading and trailing whitespace
        // trimmed.
        return content != null && "".equals(content) ? "" : content.trim();
    }


    /**
     * HTTP POST request.
     *
     * @param scheme http or https
     * @param host   address
     * @param port   port
     * @param url    path
     * @return the string response
     * @throws java.net.URISyntaxException
     * @throws org.apache.http.client.ClientProtocolException
     * @throws java.net.UnknownHostException
     * @throws java.io.IOException
     */
    public static String postString(String scheme, String host, int port, String url)
            throws URISyntaxException, ClientProtocolException, UnknownHostException, IOException {
        // The cast picks the List overload. A null jsonBody makes the pairs go out as a
        // form-encoded body.
        return postString(scheme, host, port, url, (List) null, null);
    }


    /**
     * HTTP POST request.
     *
     * @param scheme http or https
     * @param host   address
     * @param port   port
     * @param url    path
     * @param maps   parameters map
     * @return the string response
     * @throws java.net.URISyntaxException
     * @throws org.apache.http.client.ClientProtocolException
     * @throws java.net.UnknownHostException
     * @throws java.io.IOException
     */
    public static String postString(String scheme, String host, int port, String url,
                                    Map<String, String> maps) throws URISyntaxException,
            ClientProtocolException, UnknownHostException, IOException {
        return postString(scheme, host, port, url, mapToPairs(maps), null);
    }

    /**
     * HTTP POST request.
     *
     * @param scheme   http or https
     * @param host     address
     * @param port     port
     * @param url      path
     * @param maps     parameters map
     * @param jsonBody json format string body
     * @return the string response
     * @throws java.net.URISyntaxException
     * @throws org.apache.http.client.ClientProtocolException
     * @throws java.net.UnknownHostException
     * @throws java.io.IOException
     */
    public static String postString(String scheme, String host, int port, String url,
                                    Map<String, String> maps, String jsonBody) throws URISyntaxException,
            ClientProtocolException, UnknownHostException, IOException {
        return postString(scheme, host, port, url, mapToPairs(maps), jsonBody);
    }


    public static String postFile(String scheme, String host, int port, String url,
                                  Map<String, String> maps, File file) throws URISyntaxException,
            ClientProtocolException, UnknownHostException, IOException {
        return postString(scheme, host, port, url, mapToPairs(maps), null);
    }

    /**
     * Http PUT请求.
     *
     * @param scheme http or https
     * @param host   address
     * @param port   port
     * @param url    path
     * @param maps   parameters map
     * @return the string response
     * @throws java.net.URISyntaxException
     * @throws org.apache.http.client.ClientProtocolException
     * @throws java.net.UnknownHostException
     * @throws java.io.IOException
     */
    public static String putString(String scheme, String host, int port, String url,
                                   Map<String, String> maps) throws URISyntaxException,
            ClientProtocolException, UnknownHostException, IOException {
        return putString(scheme, host, port, url, mapToPairs(maps));
    }

    /**
     * HTTP PUT请求.
     *
     * @param scheme   http or https
     * @param host     address
     * @param port     port
     * @param url      path
     * @param maps     parameters map
     * @param jsonBody json format string body
     * @return the string response
     * @throws java.net.URISyntaxException
     * @throws org.apache.http.client.ClientProtocolException
     * @throws java.net.UnknownHostException
     * @throws java.io.IOException
     */
    public static String putString(String scheme, String host, int port, String url,
                                   Map<String, String> maps, String jsonBody) throws URISyntaxException,
            ClientProtocolException, UnknownHostException, IOException {
        return putString(scheme, host, port, url, mapToPairs(maps), jsonBody);
    }

    /**
     * HTTP PUT请求.
     *
     * @param scheme   http or https
     * @param host     address
     * @param port     port
     * @param url      path
     * @param maps     parameters map
     * @param jsonBody json format string body
     * @return the string response
     * @throws java.net.URISyntaxException
     * @throws org.apache.http.client.ClientProtocolException
     * @throws java.net.UnknownHostException
     * @throws java.io.IOException
     */
    public static String putString2(String scheme, String host, int port, String url,
                                    Map<String, String> maps, String jsonBody) throws URISyntaxException,
            ClientProtocolException, UnknownHostException, IOException {
        return putString2(scheme, host, port, url, mapToPairs(maps), jsonBody);
    }


    /**
     * HTTP POST request.
     *
     * @param scheme   http or https
     * @param host     address
     * @param port     port
     * @param url      path
     * @param pairs    parameters list
     * @param jsonBody json format string body
     * @return the string response
     * @throws java.net.URISyntaxException
     * @throws org.apache.http.client.ClientProtocolException
     * @throws java.net.UnknownHostException
     * @throws java.io.IOException
     */
    public static String postString(String scheme, String host, int port, String url,
                                    List<NameValuePair> pairs, String jsonBody) throws URISyntaxException,
            ClientProtocolException, UnknownHostException, IOException {
        HttpUtils http = new HttpUtils();
        // Up to 3 retries on top of the first try. With 30 s timeouts, one call can wait for
        // minutes in the worst case.
        http.configRequestRetryCount(3);
        http.configTimeout(TIMEOUT_CONNECTION);
        http.configSoTimeout(TIMEOUT_SOCKET);
        // Reuses the 8192 value as the xUtils cache size.
        http.configHttpCacheSize(BUFFER_SIZE);
        http.configResponseTextCharset("UTF-8");

        RequestParams params = new RequestParams();
        if (jsonBody != null) {
            // Content-Type = application/json 时 参数拼到url后面
            params.addQueryStringParameter(pairs);
            // The string is encoded with the platform default charset and decoded as UTF-8. Where
            // the default is UTF-8, as on Android, the text is unchanged. StringEntity then writes
            // it as UTF-8.
            params.setBodyEntity(new StringEntity(new String(jsonBody.getBytes(), "utf-8"), "utf-8"));
            params.addHeader("Content-Type", "application/json");
            params.addHeader("charset", "UTF-8");
        } else {
            // Without a JSON body the pairs travel as form fields in the request body, not in the
            // query.
            params.addBodyParameter(pairs);
            params.addHeader("Content-Type", "application/x-www-form-urlencoded");
        }
        try {
            // Blocks the calling thread until the response has been read or the attempt fails.
            ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.POST, createUrl(scheme, host, port, url), params);
            return responseStream.readString();
        } catch (HttpException e) {
            Log.e(TAG, "On postString: " + e.getMessage(), e);
            // Only a 400 reply gets a second attempt, through the plain HttpClient path, which
            // puts the pairs in the URL query whether or not a JSON body is given. Exceptions
            // thrown by that attempt reach the caller. Every other failure is logged and ends in
            // null.
            if (e.getExceptionCode() == 400) {
                return postString2(scheme, host, port, url, pairs, jsonBody);
            }
        } catch (Exception e) {
            Log.e(TAG, "On postString: " + e.getMessage(), e);
        }
        // Callers must handle null here. The xUtils path reports failures only by this return and
        // the log, even though the method declares checked exceptions.
        return null;
    }


    private static String postString2(String scheme, String host, int port, String url,
                                      List<NameValuePair> pairs, String jsonBody) throws URISyntaxException,
            ClientProtocolException, UnknownHostException, IOException {

        initThreadPolicy();
        HttpParams httpParams = createHttpParams();
        DefaultHttpClient httpclient = createHttpClient(scheme, httpParams, port);
        // Here the pairs stay in the query in both branches, and the form branch sends no body at
        // all.
        HttpPost httpPost = new HttpPost(createURI(scheme, host, port, url, pairs));

        if (jsonBody != null) {
            String charset = "utf-8";
            String jsonBody1 = new String(jsonBody.getBytes(), charset);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("charset", "UTF-8");
            httpPost.setEntity(new StringEntity(jsonBody1, charset));
        } else {
            httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
            httpPost.addHeader("charset", "UTF-8");
        }
        ResponseHandler<String> responseHandler = new DefaultResponseHandler();
        String content = httpclient.execute(httpPost, responseHandler);
        // Unlike the GET, PUT and DELETE methods on this client, the body is returned without
        // trimming.
        return content != null && "".equals(content) ? "" : content;
    }

    /**
     * Http PUT请求.
     *
     * @param scheme   http or https
     * @param host     address
     * @param port     port
     * @param url      path
     * @param pairs    parameters list
     * @param jsonBody json format string body
     * @return the string response
     * @throws java.net.URISyntaxException
     * @throws org.apache.http.client.ClientProtocolException
     * @throws java.net.UnknownHostException
     * @throws java.io.IOException
     */
    public static String putString2(String scheme, String host, int port, String url,
                                    List<NameValuePair> pairs, String jsonBody) throws URISyntaxException,
            ClientProtocolException, UnknownHostException, IOException {


        // Same request building as postString, but sent as PUT, and a 400 reply gets no second
        // attempt. Every failure returns null.
        HttpUtils http = new HttpUtils();
        http.configRequestRetryCount(3);
        http.configTimeout(TIMEOUT_CONNECTION);
        http.configSoTimeout(TIMEOUT_SOCKET);
        http.configHttpCacheSize(BUFFER_SIZE);
        http.configResponseTextCharset("UTF-8");

        RequestParams params = new RequestParams();
        if (jsonBody != null) {
            // Content-Type = application/json 时 参数拼到url后面
            params.addQueryStringParameter(pairs);

            // Same charset round trip as in postString.
            params.setBodyEntity(new StringEntity(new String(jsonBody.getBytes(), "utf-8"), "utf-8"));
            params.addHeader("Content-Type", "application/json");
            params.addHeader("charset", "UTF-8");
        } else {
            params.addBodyParameter(pairs);
            params.addHeader("Content-Type", "application/x-www-form-urlencoded");
        }
        try {
            ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.PUT, createUrl(scheme, host, port, url), params);
            return responseStream.readString();
        } catch (Exception e) {
            Log.e(TAG, "On putString2: " + e.getMessage(), e);
        }
        return null;
    }


    private static String createUrl(String scheme, String host, int port, String url) {
        return scheme + "://" + host + ":" + port + url;
    }

    /**
     * Http PUT请求.
     *
     * @param scheme http or https
     * @param host   address
     * @param port   port
     * @param url    path
     * @param pairs  parameters list
     * @return the string response
     * @throws java.net.URISyntaxException
     * @throws org.apache.http.client.ClientProtocolException
     * @throws java.net.UnknownHostException
     * @throws java.io.IOException
     */
    public static String putString(String scheme, String host, int port, String url,
                                   List<NameValuePair> pairs) throws URISyntaxException,
            ClientProtocolException, UnknownHostException, IOException {
        initThreadPolicy();
        HttpParams httpParams = createHttpParams();
        DefaultHttpClient httpclient = createHttpClient(scheme, httpParams, port);
        HttpPut httpput = new HttpPut(createURI(scheme, host, port, url, pairs));

        ResponseHandler<String> responseHandler = new DefaultResponseHandler();
        String content = httpclient.execute(httpput, responseHandler);
        return content != null && "".equals(content) ? "" : content.trim();
    }

    /**
     * Http PUT请求.
     *
     * @param scheme   http or https
     * @param host     address
     * @param port     port
     * @param url      path
     * @param pairs    parameters list
     * @param jsonBody json format string body
     * @return the string response
     * @throws java.net.URISyntaxException
     * @throws org.apache.http.client.ClientProtocolException
     * @throws java.net.UnknownHostException
     * @throws java.io.IOException
     */
    public static String putString(String scheme, String host, int port, String url,
                                   List<NameValuePair> pairs, String jsonBody) throws URISyntaxException,
            ClientProtocolException, UnknownHostException, IOException {
        // The pairs always go into the URL query, and the body is the JSON text only when given.
        initThreadPolicy();
        HttpParams httpParams = createHttpParams();
        DefaultHttpClient httpclient = createHttpClient(scheme, httpParams, port);
        HttpPut httpPut = new HttpPut(createURI(scheme, host, port, url, pairs));

        // With a null jsonBody the request has no body and no Content-Type header.
        if (jsonBody != null) {
            httpPut.addHeader("Content-Type", "application/json");
            // Unlike postString, the JSON text is passed straight to the entity without the
            // charset round trip.
            httpPut.setEntity(new StringEntity(jsonBody, "utf-8"));
        }

        ResponseHandler<String> responseHandler = new DefaultResponseHandler();
        String content = httpclient.execute(httpPut, responseHandler);
        return content != null && "".equals(content) ? "" : content.trim();
    }

    /**
     * Reflection keeps this runnable on API levels below 9, where StrictMode does not exist. The
     * policy is set for the calling thread only, so it must run on the same thread that later
     * executes the request. Any reflection failure is only logged and the request goes ahead.
     */
    private static void initThreadPolicy() {
        // 放宽StrictMode线程策略，允许在当前线程访问网络
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            try {
                Class<?> strictModeClass = Class.forName("android.os.StrictMode");
                Class<?> threadPolicyClass = Class
                        .forName("android.os.StrictMode$ThreadPolicy");
                Object laxPolicy = threadPolicyClass.getField("LAX").get(null);
                Method method_setThreadPolicy = strictModeClass.getMethod(
                        "setThreadPolicy", threadPolicyClass);
                method_setThreadPolicy.invoke(null, laxPolicy);
            } catch (Exception e) {
                Log.e(TAG, "On initThreadPolicy: " + e.getMessage(), e);
            }
        }
    }


    /**
     * Pairs are form-url-encoded as UTF-8. Example: [a=1, b="x y"] gives the query "a=1&b=x+y".
     * Null or empty pairs produce a URI with no "?" at all. The fragment is never set.
     */
    private static URI createURI(String scheme, String host, int port,
                                 String url, List<NameValuePair> pairs) throws URISyntaxException {
        URI uri = null;
        if (pairs != null && !pairs.isEmpty()) {
            String query = URLEncodedUtils.format(pairs, "UTF-8");
            uri = URIUtils.createURI(scheme, host,
                    port, url, query, null);
        } else {
            uri = URIUtils.createURI(scheme, host,
                    port, url, null, null);
        }
        Log.e(TAG, uri.toASCIIString());
        return uri;
    }

    /**
     * A fresh parameter set is built per request, so changes here affect every plain-client call.
     */
    private static HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // POST and PUT requests with a body first send "Expect: 100-continue" and wait for the
        // server before sending the body.
        HttpProtocolParams.setUseExpectContinue(params, true);

        // The User-Agent string is fixed here and sent on every plain-client request.
        HttpProtocolParams.setUserAgent(params, "MeneameAndroid/0.1.6");

        // Allows at most 20 connections per route and 100 in total. Since each call builds its own
        // manager, these limits apply per call.
        ConnPerRoute connPerRoute = new ConnPerRouteBean(20);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        ConnManagerParams.setMaxTotalConnections(params, 100);

        // Pooled connections are not probed before reuse. This saves a read per request, but a
        // connection the server already closed can fail on first use.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);
        HttpConnectionParams.setSocketBufferSize(params, BUFFER_SIZE);
        return params;
    }

    /**
     * Registers only the one scheme the caller asked for, bound to the given port. A redirect to
     * the other scheme has no registered socket factory. Any scheme other than "https" (compared
     * case-insensitively) gets the plain socket factory.
     */
    private static DefaultHttpClient createHttpClient(String scheme,
                                                      HttpParams params, int port) {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        if (SCHEME_HTTPS.equalsIgnoreCase(scheme)) {
            try {
                // The default factory checks certificates against the system trust store and
                // verifies host names.
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                schemeRegistry.register(new Scheme(SCHEME_HTTPS, sf, port));
            } catch (Exception e) {
                // If this fails, the registry stays empty and the request fails later, when
                // execute finds no scheme.
                Log.e(TAG, "On createHttpClient: " + e.getMessage(), e);
            }
        } else {
            SocketFactory sfactory = PlainSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme(SCHEME_HTTP, sfactory, port));
        }
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
                schemeRegistry);
        return new DefaultHttpClient(cm, params);
    }

    /**
     * Http File Upload
     *
     * @param url       path
     * @param params    parameters map
     * @param filePaths list of files
     * @return the string response
     */
    public static String postData(String url, Map<String, String> params, List<String> filePaths) {
        return postData(url, mapToPairs(params), filePaths);
    }


    /**
     * Unlike the other methods, url here must be a full URL. It is passed to xUtils as is.
     */
    public static String postData(String url, List<NameValuePair> params, List<String> filePaths) {

        HttpUtils http = new HttpUtils();
        http.configRequestRetryCount(3);
        http.configTimeout(TIMEOUT_CONNECTION);
        http.configSoTimeout(TIMEOUT_SOCKET);
        http.configHttpCacheSize(BUFFER_SIZE);
        http.configResponseTextCharset("UTF-8");

        RequestParams requestParams = new RequestParams();
        // params is null when the map overload received a null or empty map.
        requestParams.addBodyParameter(params);
        if (filePaths != null && !filePaths.isEmpty()) {
            for (String filePath : filePaths) {
                try {
                    File file = new File(filePath);
                    // Missing files are skipped with a log entry, and the upload goes ahead with
                    // whatever remains.
                    if (!file.exists()) {
                        Log.e(TAG, "File not found! " + filePath);
                        continue;
                    }

                    // The file path itself is used as the form field name. The file name goes in
                    // the part's filename, and every file is sent as application/octet-stream.
                    requestParams.addBodyParameter(filePath, new FileInputStream(file), file.length(), file.getName(), "application/octet-stream");
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "File not found! " + e.getMessage(), e);
                }
            }
        }

        try {
            ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.POST, url, requestParams);
            return responseStream.readString();
        } catch (Exception e) {
            Log.e(TAG, "On postData: " + e.getMessage(), e);
        }
        // Any failure, including a failed upload, returns null. No exception reaches the caller.
        return null;
    }


    /**
     * Http DELETE请求.
     *
     * @param scheme http or https
     * @param host   address
     * @param port   port
     * @param url    path
     * @param maps   parameters map
     * @return the string response
     * @throws java.net.URISyntaxException
     * @throws org.apache.http.client.ClientProtocolException
     * @throws java.net.UnknownHostException
     * @throws java.io.IOException
     */
    public static String deleteString(String scheme, String host, int port, String url,
                                      Map<String, String> maps) throws URISyntaxException,
            ClientProtocolException, UnknownHostException, IOException {
        return deleteString(scheme, host, port, url, mapToPairs(maps));
    }

    /**
     * HTTP DELETE请求.
     *
     * @param scheme http or https
     * @param host   address
     * @param port   port
     * @param url    path
     * @param pairs  parameters list
     * @return the string response
     * @throws java.net.URISyntaxException
     * @throws org.apache.http.client.ClientProtocolException
     * @throws java.net.UnknownHostException
     * @throws java.io.IOException
     */
    public static String deleteString(String scheme, String host, int port, String url,
                                      List<NameValuePair> pairs) throws URISyntaxException,
            ClientProtocolException, UnknownHostException, IOException {
        initThreadPolicy();
        HttpParams httpParams = createHttpParams();
        DefaultHttpClient httpclient = createHttpClient(scheme, httpParams, port);
        HttpDelete httpdel = new HttpDelete(createURI(scheme, host, port, url, pairs));

        ResponseHandler<String> responseHandler = new DefaultResponseHandler();
        // Same empty-or-trimmed rule as getString.
        String content = httpclient.execute(httpdel, responseHandler);
        return content != null && "".equals(content) ? "" : content.trim();
    }


}
