/*
 * Lists the schools held in SettingSchoolInformationActivity.mSchools by name; tapping one passes
 * its name and id back to that screen and closes.
 */
package com.dalrilio;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cfwf.cb.business_proto.ClientConnSchool;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择学校：列出设置学校界面按所选城市取到的学校（mSchools），选中后交回。
 */
public class SettingSchoolActivity extends PageActivity {
	private List<ClientConnSchool.SchoolInfo> schools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("选择学校");
		// Uses the same list object the school settings screen holds, so that screen must be open;
		// row i corresponds to schools.get(i).
		schools = SettingSchoolInformationActivity.settingSchoolInformationActivity.mSchools;
		List<String> names = new ArrayList<String>();
		for (ClientConnSchool.SchoolInfo school : schools) {
			names.add(school.getSchoolName());
		}
		showItems(names);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ClientConnSchool.SchoolInfo school = schools.get(position);
		// The school id is cast to int as setSchool takes it.
		SettingSchoolInformationActivity.settingSchoolInformationActivity.setSchool(school.getSchoolName(), (int) school.getSchoolid());
		finish();
	}
}
