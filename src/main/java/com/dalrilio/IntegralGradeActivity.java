/*
 * Loads the points-and-grade web page with its fixed title.
 */
package com.dalrilio;

import android.os.Bundle;

/**
 * 我的积分和等级（网页）。
 */
public class IntegralGradeActivity extends WebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadPage("积分等级", webApi("mobile", "me_integral_grade"));
	}
}
