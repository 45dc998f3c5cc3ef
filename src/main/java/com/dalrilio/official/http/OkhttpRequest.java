/*
 * HTTP access on one shared OkHttp client. Every asynchronous method ends in send, which builds
 * the request with builder (adding the session Cookie), makes it a form POST when params is given,
 * and queues it. The reply is delivered to the caller's Handler. sessionValue is set only by
 * boutiquePostForSession and is read on each builder call, so requests made before that succeeds
 * go out without the cookie. httpGetCookieString and boutiquePostForSession block the calling
 * thread, and Android forbids network calls on the main thread.
 */
package com.dalrilio.official.http;

import android.os.Handler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网页接口的 HTTP 请求。请求在后台发出，任何线程都可调用；应答正文作为 String 放在 msg.obj，
 * 成功（HTTP 2xx）用 what，服务器报错用 failWhat，连接失败用 3。
 */
public class OkhttpRequest {
	private static OkhttpRequest okhttpRequest;
	/**
	 * Shared by all calls, so they all use the same 20-second connect and read timeouts.
	 */
	private final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(20, TimeUnit.SECONDS)
			.readTimeout(20, TimeUnit.SECONDS)
			.build();
	/** 商城会话（getsession 取得），以 Cookie 随请求发送。 */
	public String sessionValue = "";

	public static synchronized OkhttpRequest getInstance() {
		if (okhttpRequest == null) {
			okhttpRequest = new OkhttpRequest();
		}
		return okhttpRequest;
	}

	private Request.Builder builder(String url) {
		Request.Builder builder = new Request.Builder().url(url);
		// A null or empty value sends no Cookie header.
		if (sessionValue != null && !sessionValue.equals("")) {
			builder.header("Cookie", "session=" + sessionValue);
		}
		return builder;
	}

	private static FormBody form(Map<String, String> params) {
		FormBody.Builder body = new FormBody.Builder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// A null value is sent as an empty field; for example, {"a": null} posts "a=".
			body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
		}
		return body.build();
	}

	/** 在后台发出请求（params 为 null 时 GET），应答交给 handler；地址无效或连接失败时回 3。 */
	private void send(String url, Map<String, String> params, final Handler handler, final int what, final int failWhat) {
		Request.Builder request;
		try {
			// Request.Builder.url throws IllegalArgumentException for a malformed URL. That case
			// is reported as what 3 with the exception message and sends nothing.
			request = builder(url);
		} catch (IllegalArgumentException e) {
			handler.sendMessage(handler.obtainMessage(3, e.getMessage()));
			return;
		}
		if (params != null) {
			request.post(form(params));
		}
		client.newCall(request.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.sendMessage(handler.obtainMessage(3, e.getMessage()));
			}

			@Override
			public void onResponse(Call call, Response response) {
				// Try-with-resources closes the response after its body has been read fully into a
				// string.
				try (Response r = response) {
					String body = r.body().string();
					// isSuccessful covers codes 200 to 299. A 404, for example, goes to failWhat
					// and still carries the error body.
					handler.sendMessage(handler.obtainMessage(r.isSuccessful() ? what : failWhat, body));
				} catch (IOException e) {
					// An error while reading the body is reported the same way as a connection
					// failure, with what 3.
					onFailure(call, e);
				}
			}
		});
	}

	/** 表单 POST。 */
	public void postInit(String url, Handler handler, Map<String, String> params, int what, int failWhat) {
		send(url, params, handler, what, failWhat);
	}

	/** GET，应答回到 handler。 */
	public void boutiqueRequest(String url, Handler handler, int what, int failWhat) {
		send(url, null, handler, what, failWhat);
	}

	public void boutiqueRequestyn(String url, Handler handler, int what, int failWhat) {
		boutiqueRequest(url, handler, what, failWhat);
	}

	/**
	 * Uses the fixed codes 1 for success and 2 for an error status.
	 */
	public void boutiqueBuyList(String url, Handler handler) {
		boutiqueRequest(url, handler, 1, 2);
	}

	public void boutiqueWeikeList(String url, Handler handler, Map<String, String> params) {
		postInit(url, handler, params, 1, 2);
	}

	/** 同步 GET，带会话 Cookie；失败返回空串。 */
	public String httpGetCookieString(String url) {
		// Returns the body whatever the status code, so an error page comes back as text.
		try (Response response = client.newCall(builder(url).build()).execute()) {
			return response.body().string();
		} catch (IOException | IllegalArgumentException e) {
			// An I/O error or a malformed URL returns "", the same result as an empty body.
			return "";
		}
	}

	/** 用登录的用户号和 sessionKey 换取商城会话，成功时记下 sessionValue。 */
	public boolean boutiquePostForSession(String url, String userid, String sessionKey) {
		// Builds its own request without the Cookie header, since this call is what obtains the
		// session.
		Request request = new Request.Builder().url(url)
				.post(new FormBody.Builder().add("userid", userid).add("sessionkey", sessionKey).build()).build();
		try (Response response = client.newCall(request).execute()) {
			String body = response.body().string();
			// A non-2xx status leaves sessionValue unchanged.
			if (!response.isSuccessful()) {
				return false;
			}
			org.json.JSONObject json = new org.json.JSONObject(body);
			// A body with no "session" key throws, and the catch below returns false.
			sessionValue = json.getString("session");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
