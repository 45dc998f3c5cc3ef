package com.dalrilio;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cfwf.cb.business_proto.ClientConnSchool;
import com.syderen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择学校：列出设置学校界面按所选城市取到的学校（mSchools），选中后交回。
 */
public class SettingSchoolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_school);
		((TextView) findViewById(R.id.main_header_name)).setText("选择学校");
		findViewById(R.id.main_header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final List<ClientConnSchool.SchoolInfo> schools = SettingSchoolInformationActivity.settingSchoolInformationActivity.mSchools;
		List<String> names = new ArrayList<String>();
		for (ClientConnSchool.SchoolInfo school : schools) {
			names.add(school.getSchoolName());
		}
		ListView list = (ListView) findViewById(R.id.setting_school_list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.setting_city_item, R.id.city_item_name, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClientConnSchool.SchoolInfo school = schools.get(position);
				SettingSchoolInformationActivity.settingSchoolInformationActivity.setSchool(school.getSchoolName(), (int) school.getSchoolid());
				finish();
			}
		});
		super.onCreate(savedInstanceState);
	}
}
