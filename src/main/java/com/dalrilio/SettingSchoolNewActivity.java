/*
 * Shows and edits the user's school binding. On creation, initSchool reads the study-school
 * response held by the MarsControl singleton and shows either the bound panel (status text, grade
 * and class) or the unbound panel (grade from the login data). Taps on the school row, the bound
 * panel or save open SettingSchoolInformationActivity with the current state. The grade row opens
 * SettingSchoolNewGradeActivity, which calls back into setGrade through the static reference.
 * setGrade sends a set-my-info request, and the reply comes back as an EventBus event on the main
 * thread.
 */
package com.dalrilio;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.business_proto.ClientConnIM;
import com.cfwf.cb.usemars.EventBusPojo;
import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.MarsWrapple;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingSchoolNewActivity extends BaseActivity implements View.OnClickListener {
	private ImageView main_header_back;
	private TextView main_header_name;
	private RelativeLayout main_header;

	private LinearLayout weibangd;
	private LinearLayout bangd;

	private RelativeLayout grade_layout;
	private RelativeLayout school_layout;
	private TextView txt_save;

	private TextView grade;
	private TextView school;
	private TextView class_num;

	/**
	 * Binding flag for SettingSchoolInformationActivity: it is 0 unless initSchool finds a school
	 * id greater than 0, which sets it to 1.
	 */
	private int isSchool_num = 0;
	private String[] gradeArray;
	/**
	 * Grade display name, not a numeric code: it is set only in the bound branch of initSchool and
	 * stays "" when unbound or when no array entry matches.
	 */
	private String grade_num="";

	private TextView bangd_shuom;
	/**
	 * Set in init and cleared in onDestroy; SettingSchoolNewGradeActivity reaches setGrade through
	 * it.
	 */
	public static SettingSchoolNewActivity settingSchoolNewActivity;
	/**
	 * Written only by getSchoolInfo, so it stays null until that runs, and the intent built in
	 * onClick carries that null.
	 */
	String schoolName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_school_new);
		CommonUtil.getInstance().setColor(SettingSchoolNewActivity.this,getResources().getColor(R.color.font_color_white));
		// Registration must happen before any setMySomeInfo reply can reach Event; it is paired
		// with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		init();
		super.onCreate(savedInstanceState);
	}

	private void init() {
		settingSchoolNewActivity = this;

		main_header = (RelativeLayout) findViewById(R.id.main_header);
		main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
		main_header_back.setVisibility(View.VISIBLE);
		main_header_back.setOnClickListener(this);
		main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
		main_header_name.setText("绑定学校");
		initview();
	}

	private void initview() {
		bangd_shuom=(TextView)findViewById(R.id.bangd_shuom);
		txt_save = (TextView) findViewById(R.id.txt_save);
		txt_save.setOnClickListener(this);

		grade = (TextView) findViewById(R.id.grade);
		school = (TextView) findViewById(R.id.school);
		class_num = (TextView) findViewById(R.id.class_num);

		weibangd = (LinearLayout) findViewById(R.id.weibangd);
		weibangd.setOnClickListener(this);
		bangd = (LinearLayout) findViewById(R.id.bangd);
		bangd.setOnClickListener(this);

		grade_layout = (RelativeLayout) findViewById(R.id.grade_layout);
		grade_layout.setOnClickListener(this);
		gradeArray=getResources().getStringArray(R.array.school_grade);
		school_layout = (RelativeLayout) findViewById(R.id.school_layout);
		school_layout.setOnClickListener(this);
		initSchool();

	}


	/**
	 * Does nothing while myShoolInfo is null; an empty school name clears the label rather than
	 * keeping the old text.
	 */
	public void getSchoolInfo() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (MarsControl.getSingleton().myShoolInfo != null) {
					schoolName = MarsControl.getSingleton().myShoolInfo.getSchoolInfo().getSchoolName();
					if (!TextUtils.isEmpty(schoolName)) {
						school.setText(schoolName);
					} else {
						school.setText("");
					}
					Log.e("dahui", " SettingSchoolNewActivity--getSchoolName:" + MarsControl.getSingleton().myShoolInfo.getSchoolInfo().getSchoolName());
					Log.e("dahui", "SettingSchoolNewActivity-- getCityid:" + MarsControl.getSingleton().myShoolInfo.getSchoolInfo().getCityid());

				}
			}
		});
	}



	public void initSchool() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A school id above 0 selects the bound layout; 0 or a negative id selects the
				// unbound one.
				if (MarsControl.getSingleton().studySchoolInfoResponse.getSchoolid() > 0) {//有没有学校
					isSchool_num = 1;
					bangd.setVisibility(View.VISIBLE);
					weibangd.setVisibility(View.GONE);
					MarsControl.getSingleton().getSomeSchoolInfo();
					Log.e("yang", "班级状态 getIdentityStatusValue：" + MarsControl.getSingleton().studySchoolInfoResponse.getIdentityStatusValue());
					// Status values 0 to 6 each map to a text, and 4 and 6 share one text; any
					// other value leaves the label as the layout set it.
					switch (MarsControl.getSingleton().studySchoolInfoResponse.getIdentityStatusValue()) {
						case 0:
							bangd_shuom.setText("未在学校中");
							break;
						case 1:
							bangd_shuom.setText("待班级教师审核");
							break;
						case 2:
							bangd_shuom.setText("已绑定");
							break;
						case 3:
							bangd_shuom.setText("已离开或被移出班级");
							break;
						case 4:
							bangd_shuom.setText("已离开或被移出学校");
							break;
						case 5:
							bangd_shuom.setText("被班级教师拒绝");
							break;
						case 6:
							bangd_shuom.setText("已离开或被移出学校");
							break;
					}

					// Each school_grade entry is "code,name". The first entry whose code equals
					// the grade wins, so an entry "8,初二" with grade 8 gives "初二". Integer.parseInt
					// throws if a code field is not an integer.
					for(int i=0;i<gradeArray.length;i++){
						if (MarsControl.getSingleton().studySchoolInfoResponse.getGrade() == Integer.parseInt(gradeArray[i].split(",")[0])) {
							grade_num=gradeArray[i].split(",")[1];
							break;
						}
					}
					// For example, grade name "初二" and class 3 show as "初二 3班"; with no match the
					// text starts with a space.
					class_num.setText(grade_num + " " + MarsControl.getSingleton().studySchoolInfoResponse.getClassNo() + "班");

				} else {
					weibangd.setVisibility(View.VISIBLE);
					bangd.setVisibility(View.GONE);
					for(int i=0;i<gradeArray.length;i++){
						// Unlike the bound branch, this one uses the login grade and writes
						// straight into the grade label, so grade_num stays "".
						if (MarsControl.getSingleton().LoginRenlelin.getStudentGrade() == Integer.parseInt(gradeArray[i].split(",")[0])) {
							grade.setText(gradeArray[i].split(",")[1]);
							break;
						}
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			// All three targets open the same screen with identical extras.
			case R.id.school_layout:
			case R.id.bangd:
			case R.id.txt_save: {//保存
				Intent intent = new Intent(SettingSchoolNewActivity.this, SettingSchoolInformationActivity.class);
				//是否已绑定
				intent.putExtra("isSchool_num", isSchool_num);
				//年级
				intent.putExtra("grade_num", grade_num);
				//学校名称
				intent.putExtra("schoolName", schoolName);
				startActivity(intent);
				break;
			}
			case R.id.grade_layout: {
				Intent intent = new Intent(SettingSchoolNewActivity.this, SettingSchoolNewGradeActivity.class);
				// The key "geade" must match what SettingSchoolNewGradeActivity reads. No "type"
				// extra is set, so that screen defaults to 0 and calls back setGrade here.
				intent.putExtra("geade", MarsControl.getSingleton().LoginRenlelin.getStudentGrade());
				startActivity(intent);
				break;
			}
			case R.id.main_header_back: {
				finish();
				break;
			}


		}

	}



	/**
	 * The label changes at once, before the server answers. The grade_num parameter is the numeric
	 * code as a string and shadows the field of the same name.
	 */
	public void setGrade(String name, String grade_num) {
		Log.e("dahui", name + "********" + grade_num);
		grade.setText(name);
		setMySomeInfo(9, grade_num);
	}



	/**
	 * Builds the request from the logged-in user id, info type and value, then sends it with
	 * command 28. The type id, as a string, goes as user data so that Event can tell which field
	 * the reply belongs to; the send result is only logged.
	 */
	public void setMySomeInfo(int id, String value) {
		Log.e("yang", "SetMyInfoItemRequest...");
		ClientConnIM.SetMyInfoItemRequest.Builder setmyinfo = ClientConnIM.SetMyInfoItemRequest.newBuilder();
		setmyinfo.setUserid(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
		setmyinfo.setInfoTypeValue(id);
		setmyinfo.setValue(value);

		byte[] body = setmyinfo.build().toByteArray();

		int ret = MarsWrapple.marsSend(1, 28, body, body.length, "" + id);
		Log.e("yang", "SetMyInfoItemRequest end ,return: " + ret);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void Event(EventBusPojo ebp) {
		// Events addressed to other classes are ignored.
		if (ebp.cls.equals(SettingSchoolNewActivity.class)) {
			switch (ebp.cmd) {
				//设置年级
				case 28: {
					Log.e("yang", "you tell me why  设置自己的某项个人信息 :");
					ClientConnIM.SetMyInfoItemResponse rsp = (ClientConnIM.SetMyInfoItemResponse) ebp.obj;

					// userData is the "" + id string given to marsSend, so "9" here means the
					// grade request sent by setGrade.
					if (Integer.parseInt(ebp.userData) == 9) { // 设置年级
						// Fresh user info is requested after every grade reply, whether or not it
						// succeeded.
						MarsControl.getSingleton().getMyInfo();
						infoResultState(rsp.getResultValue(), "年级设置失败");
					}
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Only 0, 2 and 3 show a toast, each ending in "—>" plus fieldName; 1 and any other value stay
	 * silent.
	 */
	private void infoResultState(int resultValue, String fieldName) {
		switch (resultValue) {
			case 0:// 服务调用失败
				Toast.makeText(this, "服务调用失败" + "—>" + fieldName, Toast.LENGTH_SHORT).show();
				break;
			case 2:// 业务服务出错
				Toast.makeText(this, "业务服务出错" + "—>" + fieldName, Toast.LENGTH_SHORT).show();
				break;
			case 3:// 传入数据格式错误或不合法
				Toast.makeText(this, "传入数据格式错误或不合法" + "—>" + fieldName, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		OverallSituation.contextList.remove(this);
		// Clears the static reference set in init.
		settingSchoolNewActivity=null;
		Control.getSingleton().gc();
		super.onDestroy();
	}

}
