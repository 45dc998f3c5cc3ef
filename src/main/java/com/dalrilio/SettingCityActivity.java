/*
 * Lists the cities from BaseActivity_2.cityMap by name; tapping one passes its name and numeric id
 * to the open school settings screen, asks that screen for the city's schools, and closes.
 */
package com.dalrilio;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区：列出 city.json 里的城市，选中后交给设置学校界面，并按该城市取学校列表。
 */
public class SettingCityActivity extends PageActivity {
	/**
	 * Read when this screen is constructed, so SettingSchoolInformationActivity must already be
	 * open and have set its static instance.
	 */
	private SettingSchoolInformationActivity info = SettingSchoolInformationActivity.settingSchoolInformationActivity;
	private List<String> cityIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("选择地区");
		info.initProvinceDatas();
		// initProvinceDatas runs first; row i shows the name for cityIds.get(i), and both come
		// from one pass over the keys, so indices line up.
		cityIds = new ArrayList<String>(BaseActivity_2.cityMap.keySet());
		List<String> names = new ArrayList<String>();
		for (String id : cityIds) {
			names.add(info.getCityNameByCityId(id, 2));
		}
		showItems(names);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String cityId = cityIds.get(position);
		// City ids must be numeric strings; parseInt throws NumberFormatException otherwise.
		int city = Integer.parseInt(cityId);
		info.setCity(info.getCityNameByCityId(cityId, 1), city);
		// setCity 不重取学校列表，这里按新城市取
		info.getSchoolList(city, true);
		finish();
	}
}
