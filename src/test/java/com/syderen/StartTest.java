package com.syderen;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.dalrilio.LoadingActivity;
import com.dalrilio.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

	/** First start: privacy consent, then (no saved account) the login screen. */
	@Test
	public void consentLeadsToLogin() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Dialog privacy = ShadowDialog.getLatestDialog();
		assertTrue(privacy.isShowing());
		((Button) privacy.findViewById(R.id.dialog_agree)).performClick();
		assertEquals("1", app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("isYinsi2", "0"));
		next(loading, LoginActivity.class);
	}
}
