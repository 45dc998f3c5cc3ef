package com.renlelin.util;

import android.content.Context;

/**
 * 解析学科表到 CommonUtil.newSubjectList。
 */
public class PraserNew {

	/** CommonUtil 建立时没有应用 Context 就读不到学科表，这里用界面的 Context 补读。 */
	public void parseSubject(Context context) {
		CommonUtil.getInstance().readSubjects(context);
	}
}
