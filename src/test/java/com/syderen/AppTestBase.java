package com.syderen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.dalrilio.LoginActivity;
import com.dalrilio.TopActivity;
import com.renlelin.util.OverallSituation;
import com.syderen.standin.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh school-server stand-in on a free loopback port, and the app's server setting
 * points at it. Helpers drive the app the way a user does, from its start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** Addresses the app requested on the main (UI) thread: every HTTP client of the app asks the JVM's proxy selector per request. */
	protected static final List<String> mainThreadRequests = new CopyOnWriteArrayList<>();

	static {
		ProxySelector system = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread()) {
					mainThreadRequests.add(uri.toString());
				}
				return system.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				system.connectFailed(uri, address, e);
			}
		});
	}

	protected StandInServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// Threads and events left over from earlier tests must not reach this one: the app's crash handler
		// (it logs out and closes every screen) stays off unless a test turns it on, and EventBus starts anew.
		Thread.setDefaultUncaughtExceptionHandler(null);
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
		server = StandInServer.start(0);
		OverallSituation.SERVICEURL = server.url();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper (where the background requests post their replies) until the condition holds. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Runs the main looper for ms milliseconds. */
	protected static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitUntil(ms + " ms", () -> System.currentTimeMillis() > end);
	}

	/** Other threads still running code of that screen (its workers). */
	protected static long workers(Class<?> screen) {
		return Thread.getAllStackTraces().entrySet().stream().filter(t -> t.getKey() != Thread.currentThread()
				&& Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith(screen.getName()))).count();
	}

	/** The screen that activity started last, created and shown (null if it started none). */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity activity, Class<T> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertTrue("no screen started by " + activity, intent != null);
		assertTrue("started " + intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
		return open(expected, intent);
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits until activity has started a screen of that class, then creates it. */
	protected static <T extends Activity> T waitForNext(Activity activity, Class<T> expected) {
		waitUntil(expected.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
		return next(activity, expected);
	}

	/** Each screen, created without a login, closes and starts the login screen. */
	@SafeVarargs
	protected static void closeWithoutLogin(Class<? extends Activity>... screens) {
		MarsControl.getSingleton().LoginRenlelin = null;
		for (Class<? extends Activity> screen : screens) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).create();
			assertTrue(controller.get().isFinishing());
			assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
			controller.destroy();
		}
	}

	/** Skips the one-time intro guide after login. */
	protected void guideSeen() {
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("isGuide", "1").putString("isYinsi2", "1").commit();
	}

	protected LoginActivity loginScreen() {
		return open(LoginActivity.class, new Intent(app, LoginActivity.class));
	}

	protected static void tryLogin(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.account_text)).setText(account);
		login.pass_text.setText(password);
		login.login.performClick();
	}

	/** Logs in on the login screen with account and password and returns the screen login leads to. */
	protected <T extends Activity> T login(String account, String password, Class<T> expected) {
		LoginActivity login = loginScreen();
		tryLogin(login, account, password);
		return waitForNext(login, expected);
	}

	/** Logs in (intro guide seen) and returns the main screen. */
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

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static void back(Activity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Row position of a list as its adapter draws it. */
	protected static View item(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String text) {
		waitUntil(text, () -> text.equals(toast()));
	}

	/** Taps 同意 on the dialog shown last. */
	protected static void agree() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_agree).performClick();
	}

	/** A page of the stand-in. */
	protected static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
