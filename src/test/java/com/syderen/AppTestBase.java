package com.syderen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalrilio.LoginActivity;
import com.renlelin.util.OverallSituation;
import com.syderen.standin.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh school-server stand-in on a free loopback port, and the app's server setting
 * points at it. Helpers drive the app the way a user does, from its start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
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
		long end = System.currentTimeMillis() + 15000;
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
}
