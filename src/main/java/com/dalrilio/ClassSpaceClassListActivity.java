/*
 * Lists the classes from teachSchoolInfoResponse under readable names and opens the class space of
 * the tapped one. The names are built in the order of classes, so a list position indexes straight
 * into it.
 */
package com.dalrilio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cfwf.cb.business_proto.ClientConnSchool;
import com.cfwf.cb.usemars.MarsControl;
import com.syderen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 任教多个班的老师先选班级，再进该班的班级空间。
 */
public class ClassSpaceClassListActivity extends PageActivity {
	private List<ClientConnSchool.TeachInfo> classes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("选择班级");
		classes = MarsControl.getSingleton().teachSchoolInfoResponse.getTeachClassList();
		String[] grades = getResources().getStringArray(R.array.school_grade);
		ArrayList<String> names = new ArrayList<String>();
		for (ClientConnSchool.TeachInfo info : classes) {
			// The fallback is the grade number plus "年级"; an R.array.school_grade entry of the
			// form "number,name" replaces it, and a later match overrides an earlier one.
			String grade = info.getGrade() + "年级";
			for (String item : grades) {
				// Matching the number followed by a comma keeps grade 1 from matching an entry
				// that starts with "10,".
				if (item.startsWith(info.getGrade() + ",")) {
					grade = item.substring(item.indexOf(',') + 1);
				}
			}
			names.add(grade + info.getClassNo() + "班");
		}
		showItems(names);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ClassSpaceH5Activity.class);
		// The class id is narrowed to int because ClassSpaceH5Activity reads it with getIntExtra.
		intent.putExtra("classId", (int) classes.get(position).getClassid());
		startActivity(intent);
	}
}
