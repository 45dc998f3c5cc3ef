/*
 * Shows the evaluation details page. While this screen is alive, the static detailsActivity lets
 * other code call updataFile, which reloads the page so changed attachments appear.
 */
package com.dalrilio;

import android.os.Bundle;

/**
 * 评价详情和附件（网页）。
 */
public class EvaluationDetailsActivity extends WebPageActivity {
	public static EvaluationDetailsActivity detailsActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detailsActivity = this;
		loadPage("评价详情", webApi("mobile", "evaluation_details"));
	}

	/** 更新附件列表。 */
	public void updataFile() {
		refresh();
	}

	@Override
	protected void onDestroy() {
		detailsActivity = null;
		super.onDestroy();
	}
}
