package com.dalrilio;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syderen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区：列出 city.json 里的城市，选中后交给设置学校界面，并按该城市取学校列表。
 */
public class SettingCityActivity extends BaseActivity_2 {

	private List<String> cityIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_city);
		((TextView) findViewById(R.id.main_header_name)).setText("选择地区");
		findViewById(R.id.main_header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initProvinceDatas();
		List<String> names = new ArrayList<String>();
		for (String id : cityMap.keySet()) {
			cityIds.add(id);
			names.add(getCityNameByCityId(id, 2));
		}
		ListView list = (ListView) findViewById(R.id.setting_city_list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.setting_city_item, R.id.city_item_name, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String cityId = cityIds.get(position);
				int city = Integer.parseInt(cityId);
				SettingSchoolInformationActivity info = SettingSchoolInformationActivity.settingSchoolInformationActivity;
				info.setCity(getCityNameByCityId(cityId, 1), city);
				// setCity 不重取学校列表，这里按新城市取
				info.getSchoolList(city, true);
				finish();
			}
		});
		super.onCreate(savedInstanceState);
	}
}
