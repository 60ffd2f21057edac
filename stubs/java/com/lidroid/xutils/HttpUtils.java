// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: sends requests through
// Apache HttpClient, blocking (sendSync) or on a worker thread with the callback on the main
// thread (send). An answer outside 2xx fails with HttpException(status, body).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	private int retryCount = 3;
	private int timeout = 15000;
	private int soTimeout = 15000;
	private String responseTextCharset = "UTF-8";

	public void configRequestRetryCount(int count) {
		retryCount = count;
	}

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void configSoTimeout(int timeout) {
		soTimeout = timeout;
	}

	/** 只缓存GET的应答，而这里只发POST/PUT，所以不缓存 */
	public void configHttpCacheSize(int size) {
	}

	public void configResponseTextCharset(String charset) {
		responseTextCharset = charset;
	}

	/**
	 * Each call builds its own client and connection manager and shuts them down, reading the
	 * whole body into memory first; the real sendSync hands back the open response stream.
	 */
	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		DefaultHttpClient client = new DefaultHttpClient(cm, httpParams);
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(retryCount, false));
		try {
			HttpResponse response = client.execute(params.toRequest(method, url));
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			String body = entity == null ? "" : EntityUtils.toString(entity, responseTextCharset);
			if (status < 200 || status >= 300) {
				throw new HttpException(status, body);
			}
			return new ResponseStream(body);
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(e);
		} finally {
			cm.shutdown();
		}
	}

	/**
	 * Only onSuccess or onFailure is called, from a new thread for each request, and nothing is
	 * returned to cancel with; the real send returns an HttpHandler and also calls onStart and
	 * onLoading.
	 */
	@SuppressWarnings("unchecked")
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final ResponseInfo<T> info = new ResponseInfo<T>((T) sendSync(method, url, params).readString());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (final HttpException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
