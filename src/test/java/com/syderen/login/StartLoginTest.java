package com.syderen.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.cfwf.cb.usemars.MarsControl;
import com.dalrilio.BindWebActivity;
import com.dalrilio.LoadingActivity;
import com.dalrilio.LoginActivity;
import com.dalrilio.LoginGuideActivity;
import com.dalrilio.LoginSchoolActivity;
import com.dalrilio.TopActivity;
import com.renlelin.guard.MyApplication1;
import com.renlelin.guard.MyUncaughtException;
import com.syderen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: application, permission, auto-login, links, crash handling (A1–A4, A12). */
public class StartLoginTest extends LoginAreaTest {
	private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	/** A1: the manifest's application starts the app; on terminate it logs out and closes the screens. */
	@Test
	public void applicationStartAndTerminate() {
		assertTrue(app instanceof MyApplication1);
		assertSame(app, MyApplication1.getAppContext());
		TopActivity top = top("zhangsan");
		assertEquals(1, sessions(10001));
		app.onTerminate();
		waitUntil("logout", () -> sessions(10001) == 0);
		assertTrue(top.isFinishing());
		assertNull(MarsControl.getSingleton().LoginRenlelin);
	}

	/** A1: launched again while the start screen waits for consent: the new screen closes, the first goes on. */
	@Test
	public void launchedAgainWhileStarting() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ActivityController<LoadingActivity> again = Robolectric.buildActivity(LoadingActivity.class);
		shadowOf(again.get()).setIsTaskRoot(false);
		assertTrue(again.create().get().isFinishing());
		again.destroy();
		agree();
		next(loading, LoginActivity.class);
	}

	/** A2: the app asks for storage; refused, it ends; granted, it makes its folders and database and opens the login screen. */
	@Test
	public void storagePermissionThenLocalDatabase() {
		shadowOf(app).denyPermissions(WRITE);
		LoadingActivity refused = startApp(null);
		shadowOf(refused).getNextStartedActivity();
		assertEquals(WRITE, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
		refused.onRequestPermissionsResult(1, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(refused.isFinishing());
		assertNull(shadowOf(refused).getNextStartedActivity());

		LoadingActivity granted = startApp(null);
		shadowOf(granted).getNextStartedActivity();
		shadowOf(app).grantPermissions(WRITE);
		granted.onRequestPermissionsResult(1, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
		waitForNext(granted, LoginActivity.class);
		assertTrue(app.getDatabasePath("syderen.db").exists());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "syderen/music").isDirectory());
	}

	/** A3: a password login saves the account; the next start logs in with it; offline, the login screen filled in. */
	@Test
	public void autoLoginWithSavedAccount() {
		top("zhangsan");
		waitForNext(startApp(null), TopActivity.class);
		assertEquals(10001, loggedIn());
		assertEquals(2, sessions(10001));

		offline();
		LoginActivity login = waitForNext(startApp(null), LoginActivity.class);
		assertEquals("zhangsan 123456", text(login, R.id.account_text) + " " + login.pass_text.getText());
		assertEquals(2, sessions(10001));
	}

	/** A3: no grade and city → school choice; the guide until seen; no answer in 20 ticks → the login screen. */
	@Test
	public void autoLoginBranchesAndTimeout() throws Exception {
		login("wangwu", "123456", LoginSchoolActivity.class);
		waitForNext(startApp(null), LoginSchoolActivity.class);
		login("zhangsan", "123456", LoginGuideActivity.class);
		waitForNext(startApp(null), LoginGuideActivity.class);

		holdLogins();
		LoadingActivity loading = startApp(null);
		nearTimeout(loading, 18);
		LoginActivity login = waitForNext(loading, LoginActivity.class);
		assertEquals("网络连接超时,请重新登录。", toast());
		assertEquals("zhangsan", text(login, R.id.account_text));
		answerLogins();
		waitForToast("网络连接失败。");
	}

	/** A3: an automatic login answered after the start screen gave up leads from the login screen to the main screen. */
	@Test
	public void autoLoginAnsweredLate() throws Exception {
		top("zhangsan");
		holdLoginsThenAnswer(10001);
		LoadingActivity loading = startApp(null);
		nearTimeout(loading, 18);
		LoginActivity login = waitForNext(loading, LoginActivity.class);
		answerLogins();
		waitForNext(login, TopActivity.class);
	}

	/** A4: an unbound link opens the bind page, whose token logs in; a bound link logs in with its token. */
	@Test
	public void bindLinks() throws Exception {
		guideSeen();
		LoadingActivity loading = startApp(link("identity=1&is_bind=0&userId=P7&name=张三&orgName=一中&orgId=9&dafaultIdentity=1&sysCode=edu&goto=4"));
		BindWebActivity bind = waitForNext(loading, BindWebActivity.class);
		assertTrue(page(bind), page(bind).contains("/me_user_bind?userId=P7&name=张三"));
		bindOnPage(bind, "zhangsan");
		waitForNext(loading, TopActivity.class);
		assertEquals(10001, server.store.get("bindings", "P7").optLong("userid"));
		assertEquals(10001, loggedIn());

		LoadingActivity bound = startApp(link("identity=1&is_bind=1&userid=10004&name=赵六&sessionKey=" + platformToken(10004)));
		waitForNext(bound, TopActivity.class);
		assertEquals(10004, loggedIn());
	}

	/** A4: a link without a numeric identity starts as the launcher does; one without is_bind logs in with its token. */
	@Test
	public void linksMissingAParameter() throws Exception {
		guideSeen();
		waitForNext(startApp(link("userid=10004")), LoginActivity.class);
		waitForNext(startApp(link("identity=1&userid=10004&sessionKey=" + platformToken(10004))), TopActivity.class);
		assertEquals(10004, loggedIn());
	}

	/** A4: a link for someone who is not a student shows prompt 11, logs nobody in, and OK ends the app. */
	@Test
	public void linkForNonStudent() {
		LoadingActivity loading = startApp(link("identity=2&is_bind=1&userid=20001"));
		assertEquals("当前身份不是学生，本应用仅供学生使用。", prompt());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agree).performClick();
		assertTrue(loading.isFinishing());
		assertNull(shadowOf(loading).getNextStartedActivity());
		assertEquals(0, server.store.all("sessions").size());
	}

	/** A12: the app's start makes it the handler of crashes in any thread: crash log, logout, screens closed. */
	@Test
	public void crashIsLoggedAndLogsOut() throws Exception {
		TopActivity top = top("zhangsan");
		app.onCreate();
		assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("A12 crash");
		});
		crashing.start();
		crashing.join();
		Thread.setDefaultUncaughtExceptionHandler(null);
		File dir = new File(Environment.getExternalStorageDirectory(), "syderen");
		waitUntil("crash log", () -> crashLogs(dir).contains("A12 crash"));
		waitUntil("logout", () -> sessions(10001) == 0);
		assertTrue(top.isFinishing());
		assertEquals("程序发生意外!", toast());
		// the handler nothing registers: with the main screen open it writes its own log
		new MyUncaughtException((MyApplication1) app).uncaughtException(crashing, new RuntimeException("second crash"));
		waitUntil("debug crash log", () -> crashLogs(new File(dir, "debuglogs")).contains("second crash"));
	}

	/** A12: crashes without a message are logged too; the handler nothing registers ends the app after its log. */
	@Test
	public void crashWithoutMessage() {
		top("zhangsan");
		File dir = new File(Environment.getExternalStorageDirectory(), "syderen");
		new MyUncaughtException((MyApplication1) app).uncaughtException(Thread.currentThread(), new IllegalStateException());
		waitUntil("debug crash log", () -> crashLogs(new File(dir, "debuglogs")).contains("IllegalStateException"));
		waitUntil("app ended", () -> ShadowProcess.wasKilled(android.os.Process.myPid()));
		((MyApplication1) app).uncaughtException(Thread.currentThread(), new IllegalStateException());
		waitUntil("crash log", () -> crashLogs(dir).contains("IllegalStateException"));
	}

	private Intent link(String query) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("syderen://login?" + query), app, LoadingActivity.class);
	}

	private static String crashLogs(File dir) {
		StringBuilder text = new StringBuilder();
		File[] files = dir.listFiles((d, name) -> name.startsWith("crash_"));
		for (int i = 0; files != null && i < files.length; i++) {
			try {
				text.append(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8));
			} catch (Exception e) {
				// still being written
			}
		}
		return text.toString();
	}
}
