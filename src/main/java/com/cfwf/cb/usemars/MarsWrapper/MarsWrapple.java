/*
 * Sends protobuf request bytes over HTTP and returns or delivers the reply. call is the blocking
 * primitive. marsSend runs it on a new thread, decodes the reply with MarsControl.parseReply, and
 * posts the result on EventBus tagged with the sending screen's class, which callerClass finds.
 * sendLogoutCmd fires a logout request and clears local state without waiting.
 */
package com.cfwf.cb.usemars.MarsWrapper;

import android.content.Context;

import com.cfwf.cb.usemars.EventBusPojo;
import com.cfwf.cb.usemars.MarsControl;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 长连接服务（1 即时通信，2 学校）的请求：protobuf 字节以 HTTP POST 发到服务器的
 * /mars/{通道}/{命令}，应答解析后由 EventBus 交给发出请求的界面。
 */
public class MarsWrapple {
	private static MarsWrapple marsWrapple;
	private static final MediaType PROTOBUF = MediaType.parse("application/x-protobuf");
	private static final OkHttpClient client = new OkHttpClient();
	private static final AtomicInteger taskId = new AtomicInteger();

	public static synchronized MarsWrapple getSingleton() {
		if (marsWrapple == null) {
			marsWrapple = new MarsWrapple();
		}
		return marsWrapple;
	}

	/** 请求走 HTTP，不需要初始化。 */
	public static void marsInit(Context ctx) {
	}

	/** 同步发送一个请求，返回应答字节。 */
	public static byte[] call(int channel, int cmd, byte[] body) throws IOException {
		MarsControl control = MarsControl.getSingleton();
		Request.Builder request = new Request.Builder()
				.url(ClientConnImp.getSingleton().getServerUrl() + "/mars/" + channel + "/" + cmd)
				.post(RequestBody.create(PROTOBUF, body));
		if (control.sessionKey != null) {
			request.header("sessionkey", control.sessionKey);
		}
		try (Response response = client.newCall(request.build()).execute()) {
			// Non-2xx statuses become IOException, so callers handle HTTP errors the same way as
			// network failures.
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code());
			}
			return response.body().bytes();
		}
	}

	/**
	 * 异步发送；应答以 EventBusPojo(发送界面, cmd, 应答, userData) 发到 EventBus。
	 * 返回任务号。
	 */
	public static int marsSend(final int channel, final int cmd, byte[] body, int len, final String userData) {
		final Class<?> sender = callerClass();
		final byte[] data = new byte[len];
		// Copies the first len bytes so the caller may reuse its buffer. A len larger than body
		// throws here, on the calling thread.
		System.arraycopy(body, 0, data, 0, len);
		final int id = taskId.incrementAndGet();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object reply = null;
				try {
					reply = MarsControl.getSingleton().parseReply(channel, cmd, call(channel, cmd, data));
				} catch (Exception e) {
					android.util.Log.e("MarsWrapple", "cmd " + cmd + ": " + e);
				}
				// Posted even when reply is null, which happens when sending or parsing failed or
				// when parseReply does not know the command.
				EventBus.getDefault().post(new EventBusPojo(sender, cmd, reply, userData));
			}
		}).start();
		return id;
	}

	/** 发出请求的界面类：调用栈上第一个不属于本包的类（内部类取外层类）。 */
	static Class<?> callerClass() {
		for (StackTraceElement e : new Throwable().getStackTrace()) {
			String name = e.getClassName();
			// The prefix also covers the MarsWrapper subpackage. Inner-class frames map to their
			// outer class; for example, com.dalrilio.LoginActivity$3 gives LoginActivity.
			if (!name.startsWith("com.cfwf.cb.usemars")) {
				int inner = name.indexOf('$');
				try {
					return Class.forName(inner < 0 ? name : name.substring(0, inner));
				} catch (ClassNotFoundException ex) {
					return Object.class;
				}
			}
		}
		return Object.class;
	}

	/** 退出登录：通知服务器结束会话，清除本地登录状态。 */
	public void sendLogoutCmd() {
		final MarsControl control = MarsControl.getSingleton();
		if (control.LoginRenlelin == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					call(1, MarsControl.CMD_LOGOUT, new byte[0]);
				} catch (IOException e) {
					android.util.Log.e("MarsWrapple", "logout: " + e);
				}
			}
		}).start();
		// Runs immediately, without waiting for the server. logout() does not clear sessionKey, so
		// the logout request still carries the key.
		control.logout();
	}
}
