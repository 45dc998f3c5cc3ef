/*
 * A lazily created, process-wide holder of sessionkey. getInstance is synchronized so that
 * concurrent first calls share one instance.
 */
package com.dalrilio.official.http;

/**
 * 网页接口共用的会话参数。
 */
public class HttpRequestURL {
	private static HttpRequestURL httpRequestURL;
	public String sessionkey = "";

	public static synchronized HttpRequestURL getInstance() {
		if (httpRequestURL == null) {
			httpRequestURL = new HttpRequestURL();
		}
		return httpRequestURL;
	}
}
