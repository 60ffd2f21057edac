// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: query-string parameters,
// body parameters (form-encoded, or multipart/form-data once a file or stream part is added), a
// body entity that replaces them, and headers of one request.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final Map<String, ContentBody> fileParams = new LinkedHashMap<String, ContentBody>();
	private final List<NameValuePair> headers = new ArrayList<NameValuePair>();
	private HttpEntity bodyEntity;

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new BasicNameValuePair(name, value));
	}

	public void addQueryStringParameter(List<NameValuePair> nameValuePairs) {
		if (nameValuePairs != null) {
			queryParams.addAll(nameValuePairs);
		}
	}

	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		if (nameValuePairs != null) {
			bodyParams.addAll(nameValuePairs);
		}
	}

	public void addBodyParameter(String key, File file) {
		fileParams.put(key, new FileBody(file));
	}

	public void addBodyParameter(String key, InputStream stream, final long length, String fileName, String mimeType) {
		fileParams.put(key, new InputStreamBody(stream, ContentType.create(mimeType), fileName) {
			@Override
			public long getContentLength() {
				return length;
			}
		});
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	/** 由HttpUtils调用：按这些参数生成请求 */
	public HttpEntityEnclosingRequestBase toRequest(HttpRequest.HttpMethod method, String url)
			throws URISyntaxException, UnsupportedEncodingException {
		String uri = new URIBuilder(url).addParameters(queryParams).build().toString();
		// Every method but PUT goes out as POST; the real xUtils also sends GET, DELETE and the
		// other methods as named.
		HttpEntityEnclosingRequestBase request = method == HttpRequest.HttpMethod.PUT ? new HttpPut(uri) : new HttpPost(uri);
		if (bodyEntity != null) {
			request.setEntity(bodyEntity);
		} else if (!fileParams.isEmpty()) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create()
					.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF_8);
			for (NameValuePair pair : bodyParams) {
				builder.addTextBody(pair.getName(), pair.getValue(), ContentType.create("text/plain", UTF_8));
			}
			for (Map.Entry<String, ContentBody> part : fileParams.entrySet()) {
				builder.addPart(part.getKey(), part.getValue());
			}
			request.setEntity(builder.build());
		} else if (!bodyParams.isEmpty()) {
			request.setEntity(new UrlEncodedFormEntity(bodyParams, "UTF-8"));
		}
		for (NameValuePair header : headers) {
			request.addHeader(header.getName(), header.getValue());
		}
		return request;
	}
}
