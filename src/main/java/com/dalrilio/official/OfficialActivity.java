/*
 * Opens the shared web page activity with the title "办公" and the page from webApi("mobile",
 * "official").
 */
package com.dalrilio.official;

import android.os.Bundle;

import com.dalrilio.WebPageActivity;

/**
 * 办公：学校发来的公文（网页）。
 */
public class OfficialActivity extends WebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so the base activity's setup is done first.
		loadPage("办公", webApi("mobile", "official"));
	}
}
