/*
 * A multi-choice class picker. Row i stands for class number i+1, ids listed in selectedIds start
 * checked, and confirm hands the checked names and ids to the live SettingTeachingActivity.
 * Pressing confirm with nothing checked only shows a toast and leaves the dialog open.
 */
package com.renlelin.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrilio.SettingTeachingActivity;
import com.syderen.R;

/**
 * 多选班级：第 i 项的班号是 i+1，已选的班号预先勾上；确定后把 "1班,3班," 和 "1,3" 交给教学设置界面。
 */
public class ClassDialogSure extends Dialog {
	private String[] classNames;
	private String[] selectedIds;
	private ListView class_dialog_list;

	public ClassDialogSure(Context context, int theme, String[] classNames, String[] selectedIds) {
		super(context, theme);
		this.classNames = classNames;
		this.selectedIds = selectedIds;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_dialog_sure);
		class_dialog_list = (ListView) findViewById(R.id.class_dialog_list);
		class_dialog_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		class_dialog_list.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.class_dialog_sure_item, classNames));
		for (String id : selectedIds) {
			// Blank entries are skipped; every other id must parse as an integer, and id 3 checks
			// row 2.
			if (id.trim().length() > 0) {
				class_dialog_list.setItemChecked(Integer.parseInt(id.trim()) - 1, true);
			}
		}
		findViewById(R.id.class_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.class_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String names = "", ids = "";
				SparseBooleanArray checked = class_dialog_list.getCheckedItemPositions();
				for (int i = 0; i < classNames.length; i++) {
					if (checked.get(i)) {
						// Names keep a trailing comma, while ids are joined with commas between
						// them: names A and C on rows 0 and 2 give "A,C," and "1,3".
						names += classNames[i] + ",";
						ids += (ids.length() > 0 ? "," : "") + (i + 1);
					}
				}
				if (ids.length() == 0) {
					Toast.makeText(getContext(), "请选择班级。", Toast.LENGTH_SHORT).show();
					return;
				}
				// Called through a static reference, so SettingTeachingActivity must exist when
				// confirm is pressed.
				SettingTeachingActivity.settingTeachingActivity.getClassId(names, ids);
				dismiss();
			}
		});
	}
}
