/*
 * A grade picker with fifteen rows, each with a check mark image. On open, it shows the check mark
 * for the grade code passed in the "geade" extra. A tap records that row's name and numeric code,
 * and the "type" extra then decides where they go. Type 0 goes back to
 * SettingSchoolNewActivity.setGrade and type 1 to SettingSchoolInformationActivity.setGrade, both
 * through their static references. Type 2 sends the set-info request itself, then opens
 * TopActivity and closes the login screen. The screen finishes after every tap.
 */
package com.dalrilio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cfwf.cb.business_proto.ClientConnIM;
import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.MarsWrapple;
import com.renlelin.util.CommonUtil;
import com.syderen.R;

public class SettingSchoolNewGradeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView main_header_back;
	private TextView main_header_name;
	private RelativeLayout main_header;

	private RelativeLayout grade31;
	private RelativeLayout grade32;
	private RelativeLayout grade33;
	private RelativeLayout grade1;
	private RelativeLayout grade2;
	private RelativeLayout grade3;
	private RelativeLayout grade4;
	private RelativeLayout grade5;
	private RelativeLayout grade6;
	private RelativeLayout grade7;
	private RelativeLayout grade8;
	private RelativeLayout grade9;
	private RelativeLayout grade11;
	private RelativeLayout grade12;
	private RelativeLayout grade13;

	private ImageView grade31_ima;
	private ImageView grade32_ima;
	private ImageView grade33_ima;
	private ImageView grade1_ima;
	private ImageView grade2_ima;
	private ImageView grade3_ima;
	private ImageView grade4_ima;
	private ImageView grade5_ima;
	private ImageView grade6_ima;
	private ImageView grade7_ima;
	private ImageView grade8_ima;
	private ImageView grade9_ima;
	private ImageView grade11_ima;
	private ImageView grade12_ima;
	private ImageView grade13_ima;

	/**
	 * Incoming grade code, used only to choose which check mark to show.
	 */
	private int grade = 0;
	/**
	 * Code of the tapped row: 1 to 9 for school grades, 11 to 13 for senior high and 31 to 33 for
	 * the kindergarten rows; no row uses 10 or 14 to 30.
	 */
	private int grade_num = 0;

	/**
	 * Stays null until a row is tapped.
	 */
	private String grade_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_school_new_grade);
		CommonUtil.getInstance().setColor(SettingSchoolNewGradeActivity.this,getResources().getColor(R.color.font_color_white));
		init();
		super.onCreate(savedInstanceState);
	}

	private void init() {
		main_header = (RelativeLayout) findViewById(R.id.main_header);
		main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
		main_header_back.setVisibility(View.VISIBLE);
		// Going back finishes the screen without sending or returning a grade.
		main_header_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
		main_header_name.setText("设置年级");
		initview();
	}

	private void initview() {
		grade31 = (RelativeLayout) findViewById(R.id.grade31);
		grade32 = (RelativeLayout) findViewById(R.id.grade32);
		grade33 = (RelativeLayout) findViewById(R.id.grade33);
		grade1 = (RelativeLayout) findViewById(R.id.grade1);
		grade2 = (RelativeLayout) findViewById(R.id.grade2);
		grade3 = (RelativeLayout) findViewById(R.id.grade3);
		grade4 = (RelativeLayout) findViewById(R.id.grade4);
		grade5 = (RelativeLayout) findViewById(R.id.grade5);
		grade6 = (RelativeLayout) findViewById(R.id.grade6);
		grade7 = (RelativeLayout) findViewById(R.id.grade7);
		grade8 = (RelativeLayout) findViewById(R.id.grade8);
		grade9 = (RelativeLayout) findViewById(R.id.grade9);
		grade11 = (RelativeLayout) findViewById(R.id.grade11);
		grade12 = (RelativeLayout) findViewById(R.id.grade12);
		grade13 = (RelativeLayout) findViewById(R.id.grade13);
		// 点击事件
		grade31.setOnClickListener(this);
		grade32.setOnClickListener(this);
		grade33.setOnClickListener(this);
		grade1.setOnClickListener(this);
		grade2.setOnClickListener(this);
		grade3.setOnClickListener(this);
		grade4.setOnClickListener(this);
		grade5.setOnClickListener(this);
		grade6.setOnClickListener(this);
		grade7.setOnClickListener(this);
		grade8.setOnClickListener(this);
		grade9.setOnClickListener(this);
		grade11.setOnClickListener(this);
		grade12.setOnClickListener(this);
		grade13.setOnClickListener(this);
		// 对号
		grade31_ima = (ImageView) findViewById(R.id.grade31_ima);
		grade32_ima = (ImageView) findViewById(R.id.grade32_ima);
		grade33_ima = (ImageView) findViewById(R.id.grade33_ima);
		grade1_ima = (ImageView) findViewById(R.id.grade1_ima);
		grade2_ima = (ImageView) findViewById(R.id.grade2_ima);
		grade3_ima = (ImageView) findViewById(R.id.grade3_ima);
		grade4_ima = (ImageView) findViewById(R.id.grade4_ima);
		grade5_ima = (ImageView) findViewById(R.id.grade5_ima);
		grade6_ima = (ImageView) findViewById(R.id.grade6_ima);
		grade7_ima = (ImageView) findViewById(R.id.grade7_ima);
		grade8_ima = (ImageView) findViewById(R.id.grade8_ima);
		grade9_ima = (ImageView) findViewById(R.id.grade9_ima);
		grade11_ima = (ImageView) findViewById(R.id.grade11_ima);
		grade12_ima = (ImageView) findViewById(R.id.grade12_ima);
		grade13_ima = (ImageView) findViewById(R.id.grade13_ima);

		// When the extra is absent the default is 0, and since no case handles 0, no check mark is
		// shown.
		grade = getIntent().getIntExtra("geade", 0);
		// At most one check mark is made visible; any code outside the listed cases leaves all of
		// them hidden.
		switch (grade) {
			case 1:
				grade1_ima.setVisibility(View.VISIBLE);
				break;
			case 2:
				grade2_ima.setVisibility(View.VISIBLE);
				break;
			case 3:
				grade3_ima.setVisibility(View.VISIBLE);
				break;
			case 4:
				grade4_ima.setVisibility(View.VISIBLE);
				break;
			case 5:
				grade5_ima.setVisibility(View.VISIBLE);
				break;
			case 6:
				grade6_ima.setVisibility(View.VISIBLE);
				break;
			case 7:
				grade7_ima.setVisibility(View.VISIBLE);
				break;
			case 8:
				grade8_ima.setVisibility(View.VISIBLE);
				break;
			case 9:
				grade9_ima.setVisibility(View.VISIBLE);
				break;
			case 11:
				grade11_ima.setVisibility(View.VISIBLE);
				break;
			case 12:
				grade12_ima.setVisibility(View.VISIBLE);
				break;
			case 13:
				grade13_ima.setVisibility(View.VISIBLE);
				break;
			case 31:
				grade31_ima.setVisibility(View.VISIBLE);
				break;
			case 32:
				grade32_ima.setVisibility(View.VISIBLE);
				break;
			case 33:
				grade33_ima.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Each row sets both a display name and a code. For rows 7 to 9 the name is the
			// junior-high form (初一, 初二, 初三), not "七年级" and so on.
			case R.id.grade31: {// 幼儿小班
				grade_name = "幼儿小班";
				grade_num = 31;
				break;
			}
			case R.id.grade32: {// 幼儿中班
				grade_name = "幼儿中班";
				grade_num = 32;
				break;
			}
			case R.id.grade33: {// 幼儿大班
				grade_name = "幼儿大班";
				grade_num = 33;
				break;
			}
			case R.id.grade1: {// 一年级
				grade_name = "一年级";
				grade_num = 1;
				break;
			}
			case R.id.grade2: {// 二年级
				grade_name = "二年级";
				grade_num = 2;
				break;
			}
			case R.id.grade3: {// 三年级
				grade_name = "三年级";
				grade_num = 3;
				break;
			}
			case R.id.grade4: {// 四年级
				grade_name = "四年级";
				grade_num = 4;
				break;
			}
			case R.id.grade5: {// 五年级
				grade_name = "五年级";
				grade_num = 5;
				break;
			}
			case R.id.grade6: {// 六年级
				grade_name = "六年级";
				grade_num = 6;
				break;
			}
			case R.id.grade7: {// 七年级
				grade_name = "初一";
				grade_num = 7;
				break;
			}
			case R.id.grade8: {// 八年级
				grade_name = "初二";
				grade_num = 8;
				break;
			}
			case R.id.grade9: {// 初三
				grade_name = "初三";
				grade_num = 9;
				break;
			}

			case R.id.grade11: {// 高一
				grade_name = "高一";
				grade_num = 11;
				break;
			}
			case R.id.grade12: {// 高二
				grade_name = "高二";
				grade_num = 12;
				break;
			}
			case R.id.grade13: {// 高三
				grade_name = "高三";
				grade_num = 13;
				break;
			}
		}
		// SettingSchoolNewActivity sets no "type" extra, so its launch reads 0. For example,
		// tapping the 初二 row then calls setGrade("初二", "8") on that screen.
		int type = getIntent().getIntExtra("type", 0);// 判断是哪个页面跳转过来的
		switch (type) {
		case 0:// 设置页面
			// This caller takes the code as a string; the type 1 caller below takes it as an int.
			SettingSchoolNewActivity.settingSchoolNewActivity.setGrade(grade_name, grade_num+"");
			break;
		case 1:// 绑定学校
			SettingSchoolInformationActivity.settingSchoolInformationActivity.setGrade(grade_name, grade_num);
			break;
		case 2: //初始化信息
			// No settings screen exists on this path, so the grade is sent from here. After that,
			// TopActivity opens and the login screen, if there is one (not after an automatic login), is closed.
			setMySomeInfo(9, grade_num+"");
			// On this path no settings screen is open to receive the grade, so it is sent from
			// here.
			Intent intent = new Intent(SettingSchoolNewGradeActivity.this, TopActivity.class);
			startActivity(intent);
			// The null check covers opening without a login screen, as after an automatic login.
			if (LoginActivity.loginActivity != null)
				LoginActivity.loginActivity.finish();
			break;
		}
		// Finishes for every type, including type values outside 0 to 2, where the choice is
		// neither sent nor returned.
		finish();
	}


	/**
	 * Sends the same request shape and command 28 as SettingSchoolNewActivity. This class
	 * registers no EventBus subscriber and so does not read the reply; it asks for fresh user info
	 * right after sending.
	 */
	public void setMySomeInfo(int id, String value) {
		Log.e("yang", "SetMyInfoItemRequest...");
		ClientConnIM.SetMyInfoItemRequest.Builder setmyinfo = ClientConnIM.SetMyInfoItemRequest.newBuilder();
		setmyinfo.setUserid(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
		setmyinfo.setInfoTypeValue(id);
		setmyinfo.setValue(value);

		byte[] body = setmyinfo.build().toByteArray();

		int ret = MarsWrapple.marsSend(1, 28, body, body.length, "" + id);
		MarsControl.getSingleton().getMyInfo();
		Log.e("yang", "SetMyInfoItemRequest end ,return: " + ret);
	}

}
