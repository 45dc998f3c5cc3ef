/*
 * Opens the answer page for one piece of work. The address is filled with OS "2", the item id from
 * the "position" extra (default 0) and the class id from the study school info. The title is
 * "题目解答" when the card identity is 2 and "我的答卷" otherwise.
 */
package com.dalrilio;

import android.os.Bundle;

import com.cfwf.cb.usemars.MarsControl;
import com.renlelin.control.Control;

/**
 * 一次课堂检测的答卷（网页）：position 是检测号；老师看到的是题目解答。
 */
public class HomeworkActivity extends WebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = Control.getSingleton().lnet.data_UserCardInfo.identity == 2 ? "题目解答" : "我的答卷";
		loadPage(title, webApi("app-embedpage-Seatwork", "getSeatWorkDetailForStudent")
				.replace("[os]", "2")
				.replace("[itemid]", "" + getIntent().getIntExtra("position", 0))
				.replace("[classid]", "" + MarsControl.getSingleton().studySchoolInfoResponse.getClassid()));
	}
}
