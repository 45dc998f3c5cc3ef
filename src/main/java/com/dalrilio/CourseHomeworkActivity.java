/*
 * Opens the course homework page, filling the course id from the "info" extra and the type from
 * "type", which defaults to 0.
 */
package com.dalrilio;

import android.os.Bundle;

/**
 * 点播课的课程作业（网页）：type 作业类型，info 课程号。
 */
public class CourseHomeworkActivity extends WebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "info" is read as a Serializable and turned into text by concatenation.
		loadPage("课程作业", webApi("mobile", "me_course_homework")
				.replace("[courseid]", "" + getIntent().getSerializableExtra("info"))
				.replace("[type]", "" + getIntent().getIntExtra("type", 0)));
	}
}
