/*
 * Base for screens that show city names. It loads assets/city.json once into a static map shared
 * by every instance, keyed by city id and holding province and city name, and answers lookups from
 * that map, loading it on demand.
 */
package com.dalrilio;

import android.os.Bundle;
import android.util.Log;

import com.renlelin.util.OverallSituation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Scanner;

/**
 * 需要城市数据的界面的基类：把省市数据读进来，按城市编号查城市名。
 */
public class BaseActivity_2 extends BaseActivity {

	/** 城市编号 → {省名, 市名}，按 assets/city.json 的顺序。 */
	protected static final LinkedHashMap<String, String[]> cityMap = new LinkedHashMap<String, String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each new screen of this kind replaces the previous one as
		// OverallSituation.baseActivity_2.
		OverallSituation.baseActivity_2 = this;
	}

	/** 读入省市数据（只读一次）。 */
	public void initProvinceDatas() {
		if (!cityMap.isEmpty()) {
			return;
		}
		try {
			InputStream in = getAssets().open("city.json");
			// The \A delimiter makes Scanner return the whole file as one token.
			JSONArray list = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			for (int i = 0; i < list.length(); i++) {
				JSONObject city = list.getJSONObject(i);
				cityMap.put(city.getString("id"), new String[] { city.getString("province"), city.getString("name") });
			}
		} catch (Exception e) {
			// A failure leaves the map empty or partly filled. Only an empty map makes the next
			// call try again.
			Log.e("yang", "initProvinceDatas: " + e);
		}
	}

	/** 按城市编号查名字；level 1 只要城市名，2 连省名一起。 */
	public String getCityNameByCityId(String cityId, int level) {
		initProvinceDatas();
		String[] names = cityMap.get(cityId);
		if (names == null) {
			return "";
		}
		// Example: level 2 joins province and city with no separator between them; any other level
		// gives the city name alone.
		return level == 2 ? names[0] + names[1] : names[1];
	}
}
