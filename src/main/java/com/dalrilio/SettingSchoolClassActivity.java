/*
 * Lists the classes of one grade so the user can pick one. On create it either calls programClear
 * when there is no login, or builds the header and list. The class list comes from MarsControl's
 * schoolClassMap, looked up with the "grade_value" string extra. A tapped row hands its class
 * number and id to the live SettingSchoolInformationActivity through its static field and closes
 * this screen. The activity adds itself to OverallSituation.contextList on create and removes
 * itself on destroy.
 */
package com.dalrilio;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.renlelin.bean.TastModel;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import java.util.List;

public class SettingSchoolClassActivity extends BaseActivity {

	private RelativeLayout main_header;
	private ImageView main_header_back;
	private TextView main_header_name;
	private MyAdapter adapter;
	private TextView class_shuoming;
	private TextView class_none;
	private ListView setting_school_list;
	private String grade_value;
	/**
	 * Shared by the click listener and MyAdapter. It is null when schoolClassMap has no entry for
	 * the grade key.
	 */
	List<TastModel> classList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Without a login no layout is set, no views are looked up and the activity is not added
		// to contextList. Only programClear runs before super.onCreate.
		if (MarsControl.getSingleton().LoginRenlelin == null) {
			Control.getSingleton().programClear(this);
		} else {
			// Paired with the remove in onDestroy.
			OverallSituation.contextList.add(this);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.setting_school_class);
			CommonUtil.getInstance().setColor(this,getResources().getColor(R.color.font_color_white));
			main_header = (RelativeLayout) findViewById(R.id.main_header);
			main_header_back = (ImageView) main_header
					.findViewById(R.id.main_header_back);
			main_header_back.setVisibility(View.VISIBLE);
			main_header_name = (TextView) main_header
					.findViewById(R.id.main_header_name);
			main_header_name.setText("选择班级");
			main_header_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			initView();
		}
		// Reached on both branches, after the layout and views are already in place.
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		// The key is text. SettingSchoolInformationActivity builds it as grade_value + "", so
		// grade 3 looks up "3".
		grade_value = getIntent().getStringExtra("grade_value");
		classList = MarsControl.getSingleton().schoolClassMap.get(grade_value);
		class_shuoming = (TextView) findViewById(R.id.class_shuoming);
		class_none = (TextView) findViewById(R.id.class_none);
		setting_school_list = (ListView) findViewById(R.id.setting_school_list);
		setting_school_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, final int i, long l) {
						// The static field is set in SettingSchoolInformationActivity.init and
						// cleared in its onDestroy, so this call needs that screen still open. The
						// row index i goes straight into classList because getItem does not return
						// the model.
						SettingSchoolInformationActivity.settingSchoolInformationActivity
								.setClass(classList.get(i).getClass_no(),
										classList.get(i).getClassId());
						// Closing returns to the information screen, whose setClass has already
						// shown the class and enabled saving.
						finish();
					}
				});
		// A null or empty list shows the "none" notice and hides the list. The adapter is only
		// created for a non-empty list, so getCount never reads a null classList.
		if (classList != null &&classList.size() != 0) {
			class_shuoming.setText("老师加入后才显示班级，若没有你的班级请联系老师。");
			class_none.setVisibility(View.GONE);
			setting_school_list.setVisibility(View.VISIBLE);
			adapter = new MyAdapter();
			setting_school_list.setAdapter(adapter);
		} else {
			class_shuoming.setText("只显示教师已开通的班级，如果找不到你在的班级，请联系本班老师。");
			class_none.setVisibility(View.VISIBLE);
			setting_school_list.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		main_header = null;
		main_header_back = null;
		main_header_name = null;
		// Matches the add made in onCreate.
		OverallSituation.contextList.remove(this);
		Control.getSingleton().gc();
		super.onDestroy();
	}

	/**
	 * Reads the outer classList directly. It is set only when that list is non-empty, so getCount
	 * stays above zero.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return classList.size();
		}

		@Override
		public Object getItem(int position) {
			// This returns the position, not the TastModel. The click handler indexes classList
			// itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder hold;
			Log.e("dahui", "*********" + position);
			// Standard view recycling: a new row inflates the layout and keeps its TextView in a
			// Holder stored as the tag, and a recycled row reads the Holder back.
			if (convertView == null) {
				hold = new Holder();
				convertView = LayoutInflater.from(SettingSchoolClassActivity.this)
						.inflate(R.layout.setting_city_item, null);
				hold.city_item_name=(TextView) convertView.findViewById(R.id.city_item_name);
				convertView.setTag(hold);
			} else {
				hold = (Holder) convertView.getTag();
			}
			// The label is the class number plus the class suffix, so class_no 3 shows "3班".
			hold.city_item_name.setText(classList.get(position).getClass_no()+"班");
			return convertView;
		}

	}

	/**
	 * Caches the row's TextView so getView skips findViewById on recycled rows.
	 */
	class Holder {
		private TextView city_item_name;
	}
}
