/*
 * Builds a single-choice list whose labels and ids are kept in two parallel lists. For kind 1,
 * onCreate fills them from the subject list. For any other kind, it fills them from the
 * school_grade resource, filtered by the named subject. A tap sends the pair at that index to
 * SettingTeachingActivity's static instance, through getSubjectId or getGradeId, and then closes
 * the dialog.
 */
package com.renlelin.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrilio.SettingTeachingActivity;
import com.renlelin.bean.SchoolSubject;
import com.syderen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 教学设置的单选框：kind 1 选科目（CommonUtil.newSubjectList），kind 2 选该科目开设的年级（school_grade）。
 */
public class TeachingDialogSure extends Dialog {
	private int kind;
	private String subjectName;
	private List<String> names = new ArrayList<String>();
	private List<String> ids = new ArrayList<String>();

	public TeachingDialogSure(Context context, int theme, int kind, String subjectName) {
		super(context, theme);
		this.kind = kind;
		this.subjectName = subjectName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teaching_dialog_sure);
		TextView title = (TextView) findViewById(R.id.teaching_dialog_title);
		if (kind == 1) {
			title.setText("选择科目");
			for (SchoolSubject subject : CommonUtil.getInstance().newSubjectList) {
				names.add(subject.getName());
				ids.add(subject.getId() + "");
			}
		} else {
			title.setText(subjectName + " 选择年级");
			String grades = null;
			for (SchoolSubject subject : CommonUtil.getInstance().newSubjectList) {
				if (subject.getName().equals(subjectName)) {
					// Commas on both ends make each grade id match only as a whole item. For
					// example, "1,2,10" becomes ",1,2,10,", so id 1 matches ",1," but does not
					// match inside 10. If several subjects share the name, the last one wins.
					grades = "," + subject.getGrade() + ",";
				}
			}
			// 每项是 "编号,名称"
			for (String grade : getContext().getResources().getStringArray(R.array.school_grade)) {
				String[] item = grade.split(",");
				// If no subject matched the name, grades stays null and every grade is listed.
				if (grades == null || grades.contains("," + item[0] + ",")) {
					ids.add(item[0]);
					names.add(item[1]);
				}
			}
		}
		ListView list = (ListView) findViewById(R.id.teaching_dialog_list);
		list.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.setting_city_item, R.id.city_item_name, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (kind == 1) {
					// position indexes names and ids directly because this list has no header row.
					SettingTeachingActivity.settingTeachingActivity.getSubjectId(names.get(position), ids.get(position));
				} else {
					SettingTeachingActivity.settingTeachingActivity.getGradeId(names.get(position), ids.get(position));
				}
				dismiss();
			}
		});
	}
}
