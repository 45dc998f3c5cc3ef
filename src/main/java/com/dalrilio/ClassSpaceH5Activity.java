/*
 * Shows one class's space page in the shared web page screen, with the "classId" extra put into
 * the address. The header's right button opens the upload screen with type 1 for this class, and a
 * RESULT_OK coming back reloads the page.
 */
package com.dalrilio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 班级空间（网页）；“发布”在本班发一条动态，发完刷新页面。
 */
public class ClassSpaceH5Activity extends WebPageActivity {
	private int classId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 0, which then goes into both the address and the upload request.
		classId = getIntent().getIntExtra("classId", 0);
		main_header_right.setText("发布");
		main_header_right.setVisibility(View.VISIBLE);
		main_header_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClassSpaceH5Activity.this, ClassSpaceUploadActivity.class);
				intent.putExtra("classid", classId);
				intent.putExtra("type", 1);
				// Request code 1 is what onActivityResult checks before refreshing.
				startActivityForResult(intent, 1);
			}
		});
		loadPage("班级空间", webApi("app-embed-class-space", "getClassHomePage").replace("[classid]", "" + classId));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			refresh();
		}
	}
}
