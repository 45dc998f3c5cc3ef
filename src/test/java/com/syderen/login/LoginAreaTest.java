package com.syderen.login;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.dalrilio.LoadingActivity;
import com.dalrilio.LoginActivity;
import com.syderen.AppTestBase;
import com.syderen.R;

import org.json.JSONObject;
import org.junit.After;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the login tests: the app's start, the web pages of the login screens, a server that does not answer. */
abstract class LoginAreaTest extends AppTestBase {
	private final CountDownLatch answer = new CountDownLatch(1);

	@org.junit.Before
	public void logs() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
	}

	/** The launcher screen (privacy already agreed to), opened with intent or, when null, as the launcher opens it. */
	protected LoadingActivity startApp(Intent intent) {
		app.getSharedPreferences("setting", 0).edit().putString("isYinsi2", "1").commit();
		return open(LoadingActivity.class, intent == null ? new Intent(app, LoadingActivity.class) : intent);
	}

	protected LoginActivity loginScreen() {
		return open(LoginActivity.class, new Intent(app, LoginActivity.class));
	}

	protected static void tryLogin(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.account_text)).setText(account);
		((EditText) login.findViewById(R.id.pass_text)).setText(password);
		((Button) login.findViewById(R.id.login)).performClick();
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

	/** Sessions the server holds for that user. */
	protected int sessions(long userid) {
		return server.store.where("sessions", "userid", userid).size();
	}

	/** A token the school platform holds for the user (a session of the server). */
	protected String platformToken(long userid) throws Exception {
		return server.store.put("sessions", new JSONObject().put("id", "t" + userid + System.nanoTime()).put("userid", userid)).getString("id");
	}

	/** From now on the server takes login requests but answers none until answerLogins(). */
	protected void holdLogins() {
		server.marsPublic(1, 1, req -> {
			answer.await();
			throw new IOException("no answer");
		});
	}

	@After
	public void answerLogins() {
		answer.countDown();
	}

	/** Moves a screen's one-a-second login timeout counter on to tick, so the timeout comes in a second or two. */
	protected static void nearTimeout(Activity screen, int tick) throws Exception {
		Field size = screen.getClass().getDeclaredField("size");
		size.setAccessible(true);
		size.setInt(screen, tick);
	}
}
