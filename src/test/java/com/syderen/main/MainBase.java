/*
 * Shared helpers for the main-screen tests: clicking dialog views, reading the latest dialog's
 * text, checking which activity was started, finding the WebView inside a container and what it
 * loaded, and building expected web API addresses. They read Robolectric shadows, so started()
 * consumes one queued intent per call, and successive calls walk through successive starts.
 */
package com.syderen.main;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.cfwf.cb.usemars.MarsControl;
import com.syderen.AppTestBase;
import com.syderen.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the main-screen tests. */
abstract class MainBase extends AppTestBase {

	protected static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	/**
	 * Reads R.id.dialog_text of the most recent dialog, so it must be called after the dialog
	 * shows and before another replaces it.
	 */
	protected static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString();
	}

	/**
	 * Pops the next started intent and asserts its target class by name; if nothing was started,
	 * the null intent throws a NullPointerException.
	 */
	protected static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * A WebView is either the view itself or the first child of a layout such as x5_space; any
	 * other shape fails the cast.
	 */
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

	/** A web API's address in the stand-in's table, filled as the app does: the session key and the placeholder/value pairs. */
	protected String api(String module, String action, String... pairs) throws Exception {
		String url = new JSONObject(get(server.url() + "/webapi")).optString(module + "/" + action)
				.replace("[sessionkey]", MarsControl.getSingleton().sessionKey);
		for (int i = 0; i < pairs.length; i += 2) {
			url = url.replace("[" + pairs[i] + "]", pairs[i + 1]);
		}
		return url;
	}

	/**
	 * Advances the main looper clock by ms and runs whatever falls due; idle(0) runs only tasks
	 * that are already due.
	 */
	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
