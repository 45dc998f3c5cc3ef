/*
 * Forwards to InterspaceActivity with sign 7 and the course id, then finishes so Back skips this
 * screen.
 */
package com.dalrilio.boutique;

import android.content.Intent;
import android.os.Bundle;

import com.dalrilio.BaseActivity;
import com.dalrilio.InterspaceActivity;

/**
 * 商城课程详情：打开课程（courseid）的点播课详情网页（InterspaceActivity sign 7）。
 */
public class CourseDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, InterspaceActivity.class);
		intent.putExtra("sign", 7);
		// Read as an int, 0 if absent, and widened to long for the extra.
		intent.putExtra("courseid", (long) getIntent().getIntExtra("courseid", 0));
		startActivity(intent);
		finish();
	}
}
