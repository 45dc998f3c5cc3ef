/*
 * Robolectric tests of the login screen, each driving LoginActivity against the test server and
 * checking sessions, toasts, dialogs and the next screen. Password logins, phone lookups that
 * return several students, one student or none, and refused or failed requests are covered.
 * Unanswered logins come from holdLogins; nearTimeout moves the screen's tick counter to just
 * under its limit, and answerLogins releases the held requests as late failures. The remaining
 * tests cover the saved-account dropdown, the register, forgotten-password and deletion web pages,
 * and the support phone numbers with the call permission denied.
 */
package com.syderen.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.dalrilio.DeleteUserActivity;
import com.dalrilio.LoginActivity;
import com.dalrilio.LoginSchoolActivity;
import com.dalrilio.PhoneRegisterActivity;
import com.dalrilio.TopActivity;
import com.renlelin.adapter.DBAdapter;
import com.renlelin.util.BoutiquePromptDialog;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.UserDialog;
import com.syderen.R;
import com.syderen.standin.Reply;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen (A5–A8). */
public class LoginScreenTest extends LoginAreaTest {

	/** A5: account and password log in with the server's session, and the account is saved for the next start. */
	@Test
	public void loginWithPassword() {
		top("zhangsan");
		// The client's session key must equal the id of the first server session for user 10001.
		assertEquals(server.store.where("sessions", "userid", 10001).get(0).optString("id"), MarsControl.getSingleton().sessionKey);
		DBAdapter db = new DBAdapter(app);
		db.openDatabase();
		// The saved row from selectByFlag joins as account, password and flag "1", which is what a
		// later start uses.
		assertEquals("zhangsan 123456 1", String.join(" ", db.selectByFlag()));
	}

	/** A5: a phone lookup the server fails, empty password, wrong password (the server's refusal), no answer within 20 ticks (twice), no network. */
	@Test
	public void loginMistakes() throws Exception {
		LoginActivity login = loginScreen();
		// The phone lookup answers HTTP 500. The test then waits for the login button to be
		// enabled again with the progress dialog hidden.
		server.webApi("api-gate-public-account", "GetBindUserInfoByMobilePhone", "", req -> Reply.text(500, "busy"));
		tryLogin(login, "13900000002", "123456");
		waitUntil("lookup failed", () -> login.login.isEnabled());
		assertFalse(LoadProgressDialog.customProgressDialog.isShowing());
		// An empty password is refused on the spot, before any server call, so the toast is read
		// without waiting.
		tryLogin(login, "zhangsan", "");
		assertEquals("账号或密码不能为空", toast());
		tryLogin(login, "zhangsan", "654321");
		waitForToast("账号或密码错误");
		assertTrue(login.login.isEnabled());
		// The wrong password leaves no session behind for 10001.
		assertEquals(0, sessions(10001));

		holdLogins();
		tryLogin(login, "zhangsan", "123456");
		// Tick 18 of the 20 allowed makes the held login time out within about two seconds. The
		// first timeout gives a toast, and the second gives the BoutiquePromptDialog.
		nearTimeout(login, 18);
		waitForToast("网络连接失败。");
		assertTrue(login.login.isEnabled());
		tryLogin(login, "zhangsan", "123456");
		nearTimeout(login, 18);
		waitUntil("second timeout", () -> ShadowDialog.getLatestDialog() instanceof BoutiquePromptDialog);
		assertEquals("登录失败，请检查网络后重试。", prompt());
		int shown = ShadowToast.shownToastCount();
		// Releasing the latch makes both held requests throw, so exactly two more toasts appear:
		// shown + 2.
		answerLogins();
		waitUntil("late failures", () -> ShadowToast.shownToastCount() == shown + 2);

		// With no active network the try ends at once with a toast and the screen stays open.
		offline();
		tryLogin(login, "zhangsan", "123456");
		assertEquals("当前没有可用网络！", toast());
		assertFalse(login.isFinishing());
	}

	/** A5: a try while a picked student's login waits, and closing the screen, leave no earlier timeout running. */
	@Test
	public void noTimeoutAfterRetryOrClose() throws Exception {
		// Built with a controller so that the screen can be paused, stopped and destroyed later in
		// the test.
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = screen.get();
		holdLogins();
		tryLogin(login, "13900000001", "123456");
		waitUntil("choice", () -> ShadowDialog.getLatestDialog() instanceof UserDialog);
		((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 2, 2);
		// A password try while that picked student's login still waits. Its timeout toast must be
		// the only one, and the retry at the next step is followed by destroying the screen.
		tryLogin(login, "zhangsan", "123456");
		nearTimeout(login, 18);
		waitForToast("网络连接失败。");
		tryLogin(login, "zhangsan", "123456");
		screen.pause().stop().destroy();
		// The counter is moved after destroy. Three seconds later no prompt dialog may appear, so
		// no earlier timeout survived the retry or the close.
		nearTimeout(login, 18);
		settle(3000);
		assertFalse(ShadowDialog.getLatestDialog() instanceof BoutiquePromptDialog);
	}

	/** A5: a login that fails late leaves the next try all its 20 ticks. */
	@Test
	public void retryAfterALateFailure() throws Exception {
		LoginActivity login = loginScreen();
		holdLogins();
		tryLogin(login, "zhangsan", "123456");
		// At tick 15, the release fails the login before the timeout is reached.
		nearTimeout(login, 15);
		answerLogins();
		waitForToast("网络连接失败。");
		tryLogin(login, "zhangsan", "123456");
		// Fewer than 5 ticks shows that the retry restarted the counter instead of going on from
		// 15. The latch is already open, so the retry fails quickly and the progress dialog
		// closes.
		assertTrue(ticks(login) < 5);
		waitUntil("answer", () -> !LoadProgressDialog.customProgressDialog.isShowing());
	}

	/** A6: a phone number with several students: the user picks one, who is logged in. */
	@Test
	public void phoneWithSeveralStudents() {
		guideSeen();
		LoginActivity login = loginScreen();
		tryLogin(login, "13900000001", "123456");
		waitUntil("choice", () -> ShadowDialog.getLatestDialog() instanceof UserDialog);
		ListView users = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// Three rows, each a name with the user id in full-width brackets; row 2 is user 10002.
		assertEquals(3, users.getCount());
		assertEquals("张小（10002）", users.getItemAtPosition(2));
		users.performItemClick(null, 2, 2);
		waitForNext(login, TopActivity.class);
		assertEquals(10002, loggedIn());
	}

	/** A6: a phone with only a teacher or with nobody gives a toast; with one student, that student logs in. */
	@Test
	public void phoneLookupBranches() {
		guideSeen();
		LoginActivity login = loginScreen();
		tryLogin(login, "13900000009", "123456");
		waitForToast("当前手机号无学生账号");
		int shown = ShadowToast.shownToastCount();
		tryLogin(login, "13900000005", "123456");
		// Both phones give the same toast text, so the count of shown toasts tells the second
		// toast from the first.
		waitUntil("nobody", () -> ShadowToast.shownToastCount() == shown + 1);
		assertEquals("当前手机号无学生账号", toast());
		// Neither lookup created a session. The phone 13900000002 with a single student then goes
		// straight to the main screen as 10004.
		assertEquals(0, server.store.all("sessions").size());
		tryLogin(login, "13900000002", "123456");
		waitForNext(login, TopActivity.class);
		assertEquals(10004, loggedIn());
	}

	/** A7: saved accounts drop down; a pick fills both fields; a row can be deleted; the password can be shown. */
	@Test
	public void savedAccounts() {
		top("zhangsan");
		top("zhaoliu");
		LoginActivity login = loginScreen();
		ListView list = (ListView) login.findViewById(R.id.login_user_list);
		// The dropdown is opened with focus set on the account field.
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.account_text));
		login.findViewById(R.id.xiala).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.transparent).getVisibility());
		// Two saved accounts: zhaoliu, saved last, is row 0 and zhangsan is row 1.
		assertEquals(2, list.getAdapter().getCount());
		View zhangsan = list.getAdapter().getView(1, null, list);
		assertEquals("zhangsan", text(zhangsan, R.id.login_item_name));
		list.performItemClick(zhangsan, 1, 1);
		assertEquals("zhangsan", text(login, R.id.account_text));
		assertEquals("123456", login.pass_text.getText().toString());
		assertEquals(View.GONE, list.getVisibility());

		// Deleting row 0 (zhaoliu) toasts and clears the password field. A fresh screen lists only
		// zhangsan.
		list.getAdapter().getView(0, null, list).findViewById(R.id.user_del).performClick();
		assertEquals("删除成功。", toast());
		assertEquals("", login.pass_text.getText().toString());
		ListView saved = (ListView) loginScreen().findViewById(R.id.login_user_list);
		assertEquals("zhangsan", text(saved.getAdapter().getView(0, null, saved), R.id.login_item_name));
		assertEquals(1, saved.getAdapter().getCount());

		assertTrue(login.pass_text.getTransformationMethod() instanceof PasswordTransformationMethod);
		// pass_del toggles the password between hidden and shown on each click.
		login.findViewById(R.id.pass_del).performClick();
		assertTrue(login.pass_text.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		login.findViewById(R.id.pass_del).performClick();
		assertTrue(login.pass_text.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	/** A8: register on the register page, then log in with the new account; a forgotten password is set anew. */
	@Test
	public void registerAndForgotPassword() throws Exception {
		LoginActivity login = loginScreen();
		login.register.performClick();
		PhoneRegisterActivity register = next(login, PhoneRegisterActivity.class);
		assertTrue(page(register).endsWith("/me_user_register?from=1"));
		// The register answer page carries "账号：" followed by the new account digits. That account
		// logs in to the school choice, since it has no school yet.
		Matcher account = Pattern.compile("账号：(\\d+)").matcher(submit(page(register), "phone", "13900000077", "name", "孙七", "password", "777777"));
		assertTrue(account.find());
		login(account.group(1), "777777", LoginSchoolActivity.class);

		login = loginScreen();
		login.findViewById(R.id.forgot_password).performClick();
		PhoneRegisterActivity forgot = next(login, PhoneRegisterActivity.class);
		assertTrue(page(forgot).endsWith("/me_user_register?from=2"));
		// The reset sets 888888, so 123456 is then refused. With the guide marked seen, the new
		// password reaches the main screen.
		assertTrue(submit(page(forgot), "phone", "13900000001", "account", "zhangsan", "password", "888888").contains("密码已重置"));
		tryLogin(login, "zhangsan", "123456");
		waitForToast("账号或密码错误");
		guideSeen();
		tryLogin(login, "zhangsan", "888888");
		waitForNext(login, TopActivity.class);
	}

	/** A8: the server shows the deletion entry; the deletion page removes the account; support numbers are called. */
	@Test
	public void deleteAccountAndCallSupport() throws Exception {
		LoginActivity login = loginScreen();
		View deluser = login.findViewById(R.id.deluser);
		// The deletion entry starts hidden and becomes visible only after the server's answer
		// arrives.
		waitUntil("deletion entry", () -> deluser.getVisibility() == View.VISIBLE);
		deluser.performClick();
		DeleteUserActivity delete = next(login, DeleteUserActivity.class);
		assertTrue(page(delete).endsWith("/unreg_unregist?apptype=student"));
		assertTrue(submit(page(delete), "account", "zhaoliu", "password", "123456").contains("账号已注销"));
		// The deletion page removes user 10004 (zhaoliu) from the store, so that account's next
		// login is refused.
		assertNull(server.store.get("users", 10004));
		tryLogin(login, "zhaoliu", "123456");
		waitForToast("账号或密码错误");

		TextView phone1 = (TextView) login.findViewById(R.id.txt_phone1);
		assertEquals("400-000-0000", phone1.getText().toString());
		phone1.performClick();
		Intent call = shadowOf(login).getNextStartedActivity();
		// With the call permission available, the first number starts ACTION_CALL with a tel: URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());
		shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
		login.findViewById(R.id.txt_phone2).performClick();
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
		// Denying CALL_PHONE makes the second number request it. A denied result for request code
		// 1 toasts "您拒绝了该权限！".
		login.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("您拒绝了该权限！", toast());
	}

}
