/*
 * Loads the class exhibition web page with a JavaScript bridge named "javaScriptExhibition". The
 * live instance is kept in a static field so other screens, such as UploadPicActivity after a
 * successful upload, can call refresh on it. onDestroy clears the field.
 */
package com.dalrilio.exhibition;

import android.os.Bundle;

import com.dalrilio.WebPageActivity;
import com.renlelin.util.JavaScriptExhibition;

/**
 * 班级风采（网页）：网页通过 javaScriptExhibition 上传、编辑作品，下载附件，退出。
 */
public class ExhibitionWebviewActivity extends WebPageActivity {
	public static ExhibitionWebviewActivity exhibitionWebviewActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exhibitionWebviewActivity = this;
		// Registered before loadPage so the page's scripts find the bridge on the first load.
		web_page.addJavascriptInterface(new JavaScriptExhibition(), "javaScriptExhibition");
		loadPage("班级风采", webApi("mobile", "class_exhibition"));
	}

	@Override
	protected void onDestroy() {
		exhibitionWebviewActivity = null;
		super.onDestroy();
	}
}
