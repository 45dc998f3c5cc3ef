package com.renlelin.util;

import android.content.Context;

import com.renlelin.bean.SchoolSubject;
import com.syderen.R;

import java.util.ArrayList;

/**
 * 解析学科表（util_subjects，每项“编号,名称,年级编号…”）到 CommonUtil.newSubjectList。
 */
public class PraserNew {

	/** CommonUtil 建立时没有应用 Context 就读不到学科表，这里用界面的 Context 补读。 */
	public void parseSubject(Context context) {
		ArrayList<SchoolSubject> subjects = CommonUtil.getInstance().newSubjectList;
		if (!subjects.isEmpty()) {
			return;
		}
		for (String item : context.getResources().getStringArray(R.array.util_subjects)) {
			String[] s = item.split(",", 3);
			subjects.add(new SchoolSubject(Integer.parseInt(s[0]), s[1], s[2]));
		}
	}
}
