package com.syderen.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.cfwf.cb.business_proto.ClientConnCommon;
import com.cfwf.cb.usemars.MarsControl;
import com.dalrilio.BindWebActivity;
import com.dalrilio.LoadingActivity;
import com.syderen.AppTestBase;
import com.syderen.R;
import com.syderen.standin.LoginApi;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the login tests: the app's start, the web pages of the login screens, a server that does not answer. */
abstract class LoginAreaTest extends AppTestBase {
	private final CountDownLatch answer = new CountDownLatch(1);

	/** The launcher screen (privacy agreed to before), opened by intent or, when null, by the launcher. */
	protected LoadingActivity startApp(Intent intent) {
		app.getSharedPreferences("setting", 0).edit().putString("isYinsi2", "1").commit();
		return open(LoadingActivity.class, intent == null ? new Intent(app, LoadingActivity.class) : intent);
	}

	/** The text of the dialog shown last. */
	protected static String prompt() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return text(dialog.getWindow().getDecorView(), R.id.dialog_text);
	}

	/** The user id of the logged-in user. */
	protected static long loggedIn() {
		return MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid();
	}

	protected void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The address a web screen loaded. */
	protected static String page(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.interspace_web)).getLastLoadedUrl();
	}

	/** Sends the page's form as the user fills it in; returns the answer page. */
	protected static String submit(String url, String... fields) throws IOException {
		FormBody.Builder form = new FormBody.Builder();
		for (int i = 0; i < fields.length; i += 2) {
			form.add(fields[i], fields[i + 1]);
		}
		try (Response rsp = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
			return rsp.body().string();
		}
	}

	/** Binds on the bind page with account / 123456; the answer page's script calls the screen's bindWeb. */
	protected static void bindOnPage(BindWebActivity bind, String account) throws IOException {
		Matcher done = Pattern.compile("bindWeb\\.bindSuccess\\(\"(\\w+)\",\"(\\w+)\"\\)").matcher(submit(page(bind), "account", account, "password", "123456"));
		assertTrue(done.find());
		((BindWebActivity) shadowOf((WebView) bind.findViewById(R.id.interspace_web)).getJavascriptInterface("bindWeb"))
				.bindSuccess(done.group(1), done.group(2));
	}

	protected int sessions(long userid) {
		return server.store.where("sessions", "userid", userid).size();
	}

	/** A token the school platform holds for the user (a session of the server). */
	protected String platformToken(long userid) throws Exception {
		return server.store.put("sessions", new JSONObject().put("id", "t" + System.nanoTime()).put("userid", userid)).getString("id");
	}

	/** From now on the server takes login requests but answers none until answerLogins(). */
	protected void holdLogins() {
		server.marsPublic(1, 1, req -> {
			answer.await();
			throw new IOException("no answer");
		});
	}

	/** From now on logins wait until answerLogins(), then log userid in: an answer that comes after the app gave up. */
	protected void holdLoginsThenAnswer(long userid) throws Exception {
		JSONObject user = server.store.get("users", userid);
		String key = platformToken(userid);
		server.marsPublic(1, 1, req -> {
			answer.await();
			return ClientConnCommon.LoginResponse.newBuilder().setResult(ClientConnCommon.CmdResult.kCmdResultSuccess).setSessionKey(key)
					.setUserinfo(LoginApi.userInfo(server.store, user)).setStudentGrade(user.optInt("grade")).build();
		});
	}

	@After
	public void answerLogins() {
		answer.countDown();
	}

	/** Moves a screen's one-a-second login timeout counter on to tick, so the timeout comes in a second or two. */
	protected static void nearTimeout(Activity screen, int tick) throws Exception {
		counter(screen).setInt(screen, tick);
	}

	/** Where a screen's login timeout counter stands. */
	protected static int ticks(Activity screen) throws Exception {
		return counter(screen).getInt(screen);
	}

	private static Field counter(Activity screen) throws Exception {
		Field size = screen.getClass().getDeclaredField("size");
		size.setAccessible(true);
		return size;
	}
}
