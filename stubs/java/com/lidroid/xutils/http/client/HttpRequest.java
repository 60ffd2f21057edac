// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the request methods the
// app sends through HttpUtils.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only POST and PUT exist in this stub, while the xUtils enum also lists GET, DELETE and
		 * other methods.
		 */
		POST, PUT
	}
}
