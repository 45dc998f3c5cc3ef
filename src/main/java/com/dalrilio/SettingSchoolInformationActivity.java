/*
 * Lets a student choose city, school, grade and class, in that order, and save the choice. Each
 * level opens a picker screen, and the pickers report back through the static
 * settingSchoolInformationActivity by calling setCity, setSchool, setGrade or setClass. Each
 * setter clears every level below it back to 0 and turns saving off. Requests are built as
 * protobuf messages and sent with MarsWrapple.marsSend, and replies come back on the main thread
 * through the EventBus subscriber Event, filtered by eb.cls and eb.cmd. Saving sends the city info
 * item and the class join, and a join result of 1 or 2 refreshes shared data and closes the
 * screen.
 */
package com.dalrilio;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.business_proto.ClientConnIM;
import com.cfwf.cb.business_proto.ClientConnSchool;
import com.cfwf.cb.usemars.EventBusPojo;
import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.MarsWrapple;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.dalrilio.school.util.SchoolDialogSure;
import com.syderen.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingSchoolInformationActivity extends BaseActivity_2 implements
		View.OnClickListener {

	/**
	 * Set in init and cleared in onDestroy. SettingSchoolClassActivity calls setClass through it.
	 */
	public static SettingSchoolInformationActivity settingSchoolInformationActivity;

	private RelativeLayout main_header;
	private ImageView main_header_back;
	private TextView main_header_name;
	private RelativeLayout city_layout, setting_school, setting_grade,
			setting_class;
	private TextView setting_city, setting_school_name, setting_grade_name,
			setting_class_name;
	private TextView txt_save;
	/**
	 * Zero means a level is not chosen yet. isValueData tests these values before a picker may
	 * open.
	 */
	private int city_value = 0, school_value = 0, grade_value = 0,
			class_value = 0;

	/**
	 * Replaced in the cmd 10 branch of Event. The school picker opens only when this is non-empty.
	 */
	public List<ClientConnSchool.SchoolInfo> mSchools = new ArrayList<ClientConnSchool.SchoolInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_school_informationl);
		CommonUtil.getInstance().setColor(this,
				this.getResources().getColor(R.color.font_color_white));
		// Registered before init sends any request, so Event can receive the replies. It is
		// unregistered in onDestroy.
		EventBus.getDefault().register(this);
		init();
		super.onCreate(savedInstanceState);
	}

	private void init() {
		// Published before any picker can be opened from this screen.
		SettingSchoolInformationActivity.settingSchoolInformationActivity = this;
		main_header = (RelativeLayout) findViewById(R.id.main_header);
		main_header_back = (ImageView) main_header
				.findViewById(R.id.main_header_back);
		main_header_back.setVisibility(View.VISIBLE);
		main_header_back.setOnClickListener(this);
		main_header_name = (TextView) main_header
				.findViewById(R.id.main_header_name);
		main_header_name.setText("设置学校");
		initview();
	}

	private void initview() {
		txt_save = (TextView) findViewById(R.id.txt_save);
		txt_save.setOnClickListener(this);

		city_layout = (RelativeLayout) findViewById(R.id.city_layout);
		setting_school = (RelativeLayout) findViewById(R.id.setting_school);
		setting_grade = (RelativeLayout) findViewById(R.id.setting_grade);
		setting_class = (RelativeLayout) findViewById(R.id.setting_class);
		city_layout.setOnClickListener(this);
		setting_school.setOnClickListener(this);
		setting_grade.setOnClickListener(this);
		setting_class.setOnClickListener(this);
		setting_city = (TextView) findViewById(R.id.setting_city);
		setting_school_name = (TextView) findViewById(R.id.setting_school_name);
		setting_grade_name = (TextView) findViewById(R.id.setting_grade_name);
		setting_class_name = (TextView) findViewById(R.id.setting_class_name);
		// With isSchool_num 1 every level is prefilled from the logged-in user and
		// studySchoolInfoResponse, and saving is enabled at once. Otherwise every value stays 0
		// and saving stays disabled.
		if (getIntent().getIntExtra("isSchool_num", 0) == 1) {
			initProvinceDatas();
			String cityName=getCityNameByCityId(""
					+ MarsControl.getSingleton().LoginRenlelin.getUserinfo()
							.getCityid(), 1);
			setting_city.setText(cityName);
			
			city_value = MarsControl.getSingleton().LoginRenlelin.getUserinfo()
					.getCityid();
			// Asks for the city's schools, sub-cities included. mSchools fills in later, when
			// Event handles the reply.
			getSchoolList(city_value, true);
			setting_school_name
					.setText(getIntent().getStringExtra("schoolName"));
			school_value = (int) MarsControl.getSingleton().studySchoolInfoResponse
					.getSchoolid();
			// The same class search that setSchool issues when a school is picked.
			MarsControl.getSingleton().searchSchoolClassRequest(
					school_value);
			setting_grade_name.setText(getIntent().getStringExtra("grade_num"));
			grade_value = MarsControl.getSingleton().studySchoolInfoResponse
					.getGrade();
			setting_class_name
					.setText(MarsControl.getSingleton().studySchoolInfoResponse
							.getClassNo() + "班");
			class_value = (int) MarsControl.getSingleton().studySchoolInfoResponse
					.getClassid();
			// Throughout this screen, alpha 200 marks the save text as active and alpha 100 marks
			// it as inactive.
			txt_save.setTextColor(Color.argb(200, 0, 0, 0));
			txt_save.setEnabled(true);
		} else {
			txt_save.setTextColor(Color.argb(100, 0, 0, 0));
			txt_save.setEnabled(false);
		}

	}

	protected void getSchoolList(final int cityId, final boolean includeSubCity) {

		// Only the return value of marsSend is logged. The school list itself arrives later
		// through Event.
		Log.e("yang", "getCityList...");
		ClientConnSchool.SearchSchoolRequest.Builder builder = ClientConnSchool.SearchSchoolRequest.newBuilder();
		builder.setUserid(MarsControl.getSingleton().LoginRenlelin.getUserinfo()
				.getUserid());
		builder.setCityid(cityId);
		builder.setIncSubCity(includeSubCity);

		final byte[] buf = builder.build().toByteArray();
		int ret = MarsWrapple.marsSend(2, 10, buf, buf.length, "school");

		Log.e("yang", "getCityList end ,return: " + ret);
	}

	/** 设置用户某一项的信息 */
	public void setMySomeInfo(int auth, final String value) {

		// Sends one profile item, with auth as its info type.
		Log.e("yang", "SetMyInfoItemRequest...");
		ClientConnIM.SetMyInfoItemRequest.Builder builder = ClientConnIM.SetMyInfoItemRequest
				.newBuilder();
		builder.setUserid(MarsControl.getSingleton().LoginRenlelin.getUserinfo()
				.getUserid());
		builder.setInfoTypeValue(auth);
		builder.setValue(value);

		final byte[] buf = builder.build().toByteArray();
		// auth also goes along as decimal text. The cmd 28 branch of Event parses userData with
		// Integer.parseInt and reports only item 3.
		int ret = MarsWrapple.marsSend(1, 28, buf, buf.length, auth + "");

		Log.e("yang", "SetMyInfoItemRequest end ,return: " + ret);
	}

	/** 学生 设置班级 */
	protected void studentSetSchool(final String classId) {

		Log.e("yang", "studentSetSchool..." + classId + " school_value:" + school_value);
		ClientConnSchool.StudentEnterSchoolClassRequest.Builder builder = ClientConnSchool.StudentEnterSchoolClassRequest
				.newBuilder();
		builder.setUserid(MarsControl.getSingleton().LoginRenlelin.getUserinfo()
				.getUserid());
		// classId is always the decimal text of an int here, so parsing gives the same number, for
		// example "0" becomes 0L.
		builder.setClassid(Long.parseLong(classId));

		final byte[] buf = builder.build().toByteArray();
		MarsWrapple.marsSend(2, 3, buf, buf.length, "studentSetSchool");
	}

	/**
	 * 设置完成关闭
	 */
	private void setFinish() {
		// Both the back key and the header back arrow open this dialog instead of finishing
		// directly.
		new SchoolDialogSure(this, R.style.dialog, 10).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setFinish();
			break;

		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.main_header_back:
			setFinish();
			break;
		case R.id.city_layout:
			startActivity(new Intent(SettingSchoolInformationActivity.this,
					SettingCityActivity.class));
			break;
		case R.id.setting_school:
			// Needs a city chosen and a school list already received. With a city set but an empty
			// mSchools, it shows a toast instead.
			if (isValueData(2)) {
				if (mSchools != null && mSchools.size() > 0) {
					startActivity(new Intent(
							SettingSchoolInformationActivity.this,
							SettingSchoolActivity.class));
				} else {
					Toast.makeText(SettingSchoolInformationActivity.this,
							"当前学校未开通", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.setting_grade:
			if (isValueData(3)) {
				Intent i = new Intent(this, SettingSchoolNewGradeActivity.class);
				// Passes the current grade under the extra key "geade", with type 1.
				i.putExtra("geade", grade_value);
				i.putExtra("type", 1);
				startActivity(i);
			}
			break;
		case R.id.setting_class:
			if (isValueData(4)) {
				Intent in = new Intent(SettingSchoolInformationActivity.this,
						SettingSchoolClassActivity.class);
				// Sent as text because SettingSchoolClassActivity uses it as the schoolClassMap
				// key.
				in.putExtra("grade_value", grade_value + "");
				startActivity(in);
			}
			break;
		case R.id.txt_save:
			// Stays disabled until the cmd 3 reply in Event turns it back on, so a second tap
			// cannot send a second join while one is pending.
			txt_save.setEnabled(false);
			// 3 = city info item
			setMySomeInfo(3, city_value + "");
			// Both requests go out back to back, and this one does not wait for the city reply.
			studentSetSchool(class_value + "");
			break;
		}
	}

	/**
	 * Each check covers every level above the one requested, in order, and stops at the first that
	 * is still 0. For type 4 with a city set but school_value 0, it shows the choose-school toast
	 * and returns false. Type 1 and any type outside 1 to 5 return true.
	 */
	private boolean isValueData(int type) {
		switch (type) {
		case 1:
			return true;
		case 2:
			if (city_value == 0) {
				Toast.makeText(SettingSchoolInformationActivity.this, "请先选择地区",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		case 3:
			if (city_value == 0) {
				Toast.makeText(SettingSchoolInformationActivity.this, "请先选择地区",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (school_value == 0) {
				Toast.makeText(SettingSchoolInformationActivity.this, "请先选择学校",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		case 4:
			if (city_value == 0) {
				Toast.makeText(SettingSchoolInformationActivity.this, "请先选择地区",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (school_value == 0) {
				Toast.makeText(SettingSchoolInformationActivity.this, "请先选择学校",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (grade_value == 0) {
				Toast.makeText(SettingSchoolInformationActivity.this, "请先选择年级",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		case 5:
			if (city_value == 0) {
				Toast.makeText(SettingSchoolInformationActivity.this, "请先选择地区",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (school_value == 0) {
				Toast.makeText(SettingSchoolInformationActivity.this, "请先选择学校",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (grade_value == 0) {
				Toast.makeText(SettingSchoolInformationActivity.this, "请先选择年级",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (class_value == 0) {
				Toast.makeText(SettingSchoolInformationActivity.this, "请先选择班级",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Result 1 is silent. Results 0, 2 and 3 show a toast with userData appended.
	 */
	private void infoResultState(int state, String userData) {
		switch (state) {
		case 0:
			Toast.makeText(this, "服务调用失败—>" + userData, Toast.LENGTH_SHORT)
					.show();
			break;
		case 1:
			break;
		case 2:
			Toast.makeText(this, "业务服务出错—>" + userData, Toast.LENGTH_SHORT)
					.show();
			break;
		case 3:
			Toast.makeText(this, "传入数据格式错误或不合法—>" + userData,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void Event(EventBusPojo eb) {
		// Events meant for other screens pass through without any effect here.
		if (eb.cls.equals(SettingSchoolInformationActivity.class)) {
			switch (eb.cmd) {
			case 28:
				Log.e("yang", "you tell me why  设置自己的某项个人信息 :");
				ClientConnIM.SetMyInfoItemResponse info = (ClientConnIM.SetMyInfoItemResponse) eb.obj;
				// Only the city item, sent with auth 3 from the save button, is reported.
				if (Integer.parseInt(eb.userData) == 3) {
					infoResultState(info.getResultValue(), "地区设置失败");
				}
				break;
			case 10:
				Log.e("yang", "you tell me why  school userData :"
						+ eb.userData);
				if ("school".equals(eb.userData)) {
					ClientConnSchool.SearchSchoolResponse resp = (ClientConnSchool.SearchSchoolResponse) eb.obj;
					// Replaces the whole list with the latest response.
					mSchools = resp.getListList();
					Log.e("yang", "you tell me why  school szie :"
							+ resp.getListCount());
				}
				break;
			case 3:
				ClientConnSchool.StudentEnterSchoolClassResponse resp = (ClientConnSchool.StudentEnterSchoolClassResponse) eb.obj;
				// Re-enables save on every join result, whether it failed or succeeded.
				txt_save.setEnabled(true);
				switch (resp.getResultValue()) {
				case 0:
					Toast.makeText(this, "调用失败", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(this, "传入数据格式错误或不合法",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(this, "班级不存在", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(this, "业务服务出错", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					break;
				case 2:
					break;
				}					
				// Only a class joined (1) or waiting for its teacher (2) closes the screen.
				if (resp.getResultValue() == 1 || resp.getResultValue() == 2)
					settingFinishEvent();
				break;
			}
		}
	}

	/**
	 * Refreshes profile, school info and groups before closing. With the extra type 2 it also
	 * opens TopActivity and finishes LoginActivity.loginActivity when there is one.
	 */
	private void settingFinishEvent() {
		// Refreshes the profile, the school info and the groups. With the extra type 2 it also
		// opens TopActivity and finishes LoginActivity.loginActivity if there is one.
		MarsControl.getSingleton().getMyInfo();
		MarsControl.getSingleton().getMyTeacherOrStudySchoolInfo();
		MarsControl.getSingleton().getMyGroups("SettingInformationActivity");
		Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
		if (getIntent().getIntExtra("type", 0) == 2) {
			Intent intent = new Intent(SettingSchoolInformationActivity.this,
					TopActivity.class);
			startActivity(intent);
			if (LoginActivity.loginActivity != null)
				LoginActivity.loginActivity.finish();
		}
		// Runs whatever the type extra holds.
		SettingSchoolInformationActivity.this.finish();
	}

	/**
	 * The lowest level, so nothing below needs clearing. A chosen class is all that save needs.
	 */
	public void setClass(int class_no, int class_id) {
		Log.e("dahui", class_no + "班********" + class_id);
		setting_class_name.setText(class_no + "班");
		class_value = class_id;
		txt_save.setTextColor(Color.argb(200, 0, 0, 0));
		txt_save.setEnabled(true);
	}

	/**
	 * A new grade makes the chosen class invalid, so the class is reset and saving is turned off.
	 */
	public void setGrade(String grade_name, int grade) {
		Log.e("dahui", grade_name + "********" + grade);
		setting_grade_name.setText(grade_name);
		grade_value = grade;
		setting_class_name.setText("请选择");
		class_value = 0;
		txt_save.setTextColor(Color.argb(100, 0, 0, 0));
		txt_save.setEnabled(false);

	}

	/**
	 * Starts the class search for the new school and clears grade and class. mSchools is left as
	 * it is, since it belongs to the city.
	 */
	public void setSchool(String name, int school_id) {
		Log.e("dahui", name + "********" + school_id);
		MarsControl.getSingleton().searchSchoolClassRequest(
				school_id);
		setting_school_name.setText(name);
		school_value = school_id;
		setting_grade_name.setText("请选择");
		grade_value = 0;
		setting_class_name.setText("请选择");
		class_value = 0;

		txt_save.setTextColor(Color.argb(100, 0, 0, 0));
		txt_save.setEnabled(false);
	}

	/**
	 * Clears school, grade and class, because each depends on the city.
	 */
	public void setCity(String name, int city_id) {
		Log.e("dahui", name + "********" + city_id);
		setting_city.setText(name);
		city_value = city_id;
		setting_school_name.setText("请选择");
		school_value = 0;
		setting_grade_name.setText("请选择");
		grade_value = 0;
		setting_class_name.setText("请选择");
		class_value = 0;

		txt_save.setTextColor(Color.argb(100, 0, 0, 0));
		txt_save.setEnabled(false);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		OverallSituation.contextList.remove(this);
		// Cleared together with the EventBus unregister, once this screen is gone.
		SettingSchoolInformationActivity.settingSchoolInformationActivity = null;
		Control.getSingleton().gc();
		super.onDestroy();
	}
}
