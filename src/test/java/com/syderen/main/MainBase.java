package com.syderen.main;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.cfwf.cb.usemars.MarsControl;
import com.dalrilio.TopActivity;
import com.syderen.AppTestBase;
import com.syderen.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the main-screen tests. */
abstract class MainBase extends AppTestBase {

	protected TopActivity top(String account) {
		guideSeen();
		return login(account, "123456", TopActivity.class);
	}

	/** Taps the entry of 首页 with that name. */
	protected static void entry(TopActivity top, String name) {
		ListView list = top.findViewById(R.id.top_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).equals(name)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no entry " + name);
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	protected static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	protected static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString();
	}

	protected static void agree() {
		click(ShadowDialog.getLatestDialog(), R.id.dialog_agree);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static void back(Activity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	protected static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	protected static WebView web(View view) {
		return view instanceof WebView ? (WebView) view : (WebView) ((ViewGroup) view).getChildAt(0);
	}

	protected static String loaded(View view) {
		return shadowOf(web(view)).getLastLoadedUrl();
	}

	/** The web view loaded url, where the stand-in's page holds text. */
	protected static String shows(View view, String url, String text) throws Exception {
		assertEquals(url, loaded(view));
		assertTrue(get(url).contains(text));
		return url;
	}

	protected static Object bridge(View view, String name) {
		return shadowOf(web(view)).getJavascriptInterface(name);
	}

	protected static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	/** A web API's address in the stand-in's table, filled as the app does: the session key and the placeholder/value pairs. */
	protected String api(String module, String action, String... pairs) throws Exception {
		String url = new JSONObject(get(server.url() + "/webapi")).optString(module + "/" + action)
				.replace("[sessionkey]", MarsControl.getSingleton().sessionKey);
		for (int i = 0; i < pairs.length; i += 2) {
			url = url.replace("[" + pairs[i] + "]", pairs[i + 1]);
		}
		return url;
	}

	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
