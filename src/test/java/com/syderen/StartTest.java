/*
 * Checks the app's first start and that no network request runs on the UI thread. The base class's
 * proxy selector records every URI asked for on the main looper, and one test walks consent, the
 * privacy page, a phone-number login with its user choice, and one screen of each area.
 */
package com.syderen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrilio.LoadingActivity;
import com.dalrilio.InterspaceActivity;
import com.dalrilio.LoginActivity;
import com.dalrilio.TopActivity;
import com.renlelin.util.UserDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

	/** First start: privacy consent, then (no saved account) the login screen. */
	@Test
	public void consentLeadsToLogin() {
		// On a first start the launcher shows the privacy dialog at once.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Dialog privacy = ShadowDialog.getLatestDialog();
		assertTrue(privacy.isShowing());
		((Button) privacy.findViewById(R.id.dialog_agree)).performClick();
		// Consent is stored as "1" under isYinsi2 in the setting preferences; reading the default
		// "0" would mean it was not saved.
		assertEquals("1", app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("isYinsi2", "0"));
		next(loading, LoginActivity.class);
	}

	/** No request of the app runs on the main thread: a start with the privacy page, a phone lookup, login, one screen of each area. */
	@Test
	public void noRequestOnTheMainThread() throws Exception {
		// The list is static and shared by all tests, so entries from earlier tests are dropped
		// first.
		mainThreadRequests.clear();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		TextView links = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text2);
		((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class)[0].onClick(links);
		next(loading, InterspaceActivity.class);
		agree();
		guideSeen();
		LoginActivity login = next(loading, LoginActivity.class);
		// A phone-number login must bring up a UserDialog to choose among users, and position 1 of
		// its list is picked.
		tryLogin(login, "13900000001", "123456");
		waitUntil("choice", () -> ShadowDialog.getLatestDialog() instanceof UserDialog);
		ListView users = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		users.performItemClick(null, 1, 1);
		TopActivity top = waitForNext(login, TopActivity.class);
		// Each entry starts a screen that openAndSettle creates and gives two seconds, so its
		// requests are made before the final check.
		for (String name : new String[]{"作业", "课堂检测", "检测作业", "课堂实录", "课堂教学", "趣味学习", "通讯录", "发布通知"}) {
			entry(top, name);
			openAndSettle(shadowOf(top).getNextStartedActivity());
		}
		click(top, R.id.top_tab_me);
		for (int row : new int[]{R.id.information_school, R.id.information_recharge}) {
			click(top, row);
			openAndSettle(shadowOf(top).getNextStartedActivity());
		}
		click(top, R.id.top_tab_found);
		click(top, R.id.play_game);
		openAndSettle(shadowOf(top).getNextStartedActivity());
		// An empty list shows that none of those requests ran on the main thread.
		assertEquals("[]", mainThreadRequests.toString());
	}

	/** Opens the screen that was started and runs the main looper for two seconds, so that its replies come in. */
	@SuppressWarnings("unchecked")
	private static void openAndSettle(Intent intent) throws Exception {
		open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		settle(2000);
	}
}
