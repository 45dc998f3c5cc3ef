/*
 * Builds the discovery screen from an inflated view: initView looks up the entry rows, sets the
 * unread red dot from the shared unread class-activity id list, and sends all row clicks through
 * one listener. Each click starts an activity on the current top activity, usually after checking
 * the login role and the school records held by the MarsControl singleton. Opening the class
 * space, or being refused it, clears the unread ids and tells the top activity to drop its unread
 * marker. initView must run before any click can arrive, since the views and listener are bound
 * there.
 */
package com.dalrilio;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.renlelin.util.CommonUtil;
import com.renlelin.video.TVShowActivity;
import com.dalrilio.poetry.HomePageNewActivity;
import com.syderen.R;

public class FoundActivity extends BaseActivity {
	private LinearLayout 
			found_teacher,//教师空间
			found_student,//学生空间
			found_coach,//教练空间
			found_classic,//正能量空间
			found_tesk,//任务
     		found_demand,//需求
			play_game;//玩个游戏
	/**
	 * Red dot for unread class activity, visible while the singleton's unread id list is
	 * non-empty.
	 */
	public ImageView iv_redPoint;
	private MyListener myListener;
	private Intent intent;
	/**
	 * Overwritten on every teacherSpace call from the teacher or student school record; zero or
	 * less means no school.
	 */
	long schoolid=0;
	public boolean hadInitLayout;
	private TextView txt_game;
	public void initView(View view, LayoutInflater inflater){
		myListener = new MyListener();
		found_teacher = (LinearLayout) view.findViewById(R.id.found_teacher);
		found_student = (LinearLayout) view.findViewById(R.id.found_student);
		found_coach = (LinearLayout) view.findViewById(R.id.found_coach);
		found_classic = (LinearLayout) view.findViewById(R.id.found_classic);
		found_tesk = (LinearLayout) view.findViewById(R.id.found_tesk);
		found_demand= (LinearLayout) view.findViewById(R.id.found_demand);
		play_game = (LinearLayout) view.findViewById(R.id.play_game);
		txt_game = (TextView) view.findViewById(R.id.txt_game);
		iv_redPoint = (ImageView) view.findViewById(R.id.iv_redPoint);
		// A null or empty list hides the dot with GONE, so it takes no layout space.
		if(
				MarsControl.getSingleton().unreadClassActivityIds != null
				&&
				MarsControl.getSingleton().unreadClassActivityIds.size()>0
				){
			iv_redPoint.setVisibility(View.VISIBLE);
		}else{
			iv_redPoint.setVisibility(View.GONE);
		}
		found_teacher.setOnClickListener(myListener);
		found_student.setOnClickListener(myListener);
		found_coach.setOnClickListener(myListener);
		found_classic.setOnClickListener(myListener);
		found_tesk.setOnClickListener(myListener);
		found_demand.setOnClickListener(myListener);
		play_game.setOnClickListener(myListener);
		// The class space row is looked up inline, since only its click is needed.
		view.findViewById(R.id.found_class_space).setOnClickListener(myListener);
	}

	 class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Rows 0 to 3 go through the school checks in teacherSpace, while the task and demand
			// rows open InterspaceActivity with sign 3 or 4 and no checks.
			switch (v.getId()) {
				case R.id.found_teacher:
					teacherSpace(0);
					break;
				case R.id.found_student:
					teacherSpace(1);
					break;
				case R.id.found_coach:
					teacherSpace(2);
					break;
				case R.id.found_classic:
					teacherSpace(3);
					break;
				case R.id.found_tesk:
					intent = new Intent(TopActivity.topActivity, InterspaceActivity.class);
					intent.putExtra("sign", 3);
					TopActivity.topActivity.startActivity(intent);
					break;
				case R.id.found_demand:
					intent = new Intent(TopActivity.topActivity, InterspaceActivity.class);
					intent.putExtra("sign", 4);
					TopActivity.topActivity.startActivity(intent);
					break;
				case R.id.play_game://玩个游戏
					intent = new Intent(TopActivity.topActivity, HomePageNewActivity.class);
					// On API 21 and later the launch shares txt_game under the name
					// "main_header_name" for a scene transition; older versions start the activity
					// plainly.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
						TopActivity.topActivity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(TopActivity.topActivity, txt_game, "main_header_name").toBundle());
					}else{
						TopActivity.topActivity.startActivity(intent);
					}
					break;
				case R.id.found_class_space:
					// Either role needs a nonzero school id and identity status 2; a teacher with
					// exactly one class goes straight in, any other class count opens the class
					// list. A refusal still clears the unread marks.
					if(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsStudent()){
						if(MarsControl.getSingleton().studySchoolInfoResponse.getSchoolid() != 0 &&
								MarsControl.getSingleton().studySchoolInfoResponse.getIdentityStatusValue() == 2){
							gotoClassSpace(1);
						}else{
							setReaded();
							Toast.makeText(TopActivity.topActivity, "您尚未加入班级", Toast.LENGTH_SHORT).show();
						}
					}else{
						if(MarsControl.getSingleton().teachSchoolInfoResponse.getSchoolid() != 0 &&
								MarsControl.getSingleton().teachSchoolInfoResponse.getIdentityStatusValue() == 2){
							if(MarsControl.getSingleton().teachSchoolInfoResponse.getTeachClassCount() == 1){
								gotoClassSpace(2);
							}else{
								intent = new Intent(TopActivity.topActivity, ClassSpaceClassListActivity.class);
								TopActivity.topActivity.startActivity(intent);
							}
						}else{
							setReaded();
							CommonUtil.getInstance().gotoSetingPersonInfo(TopActivity.topActivity, "您尚未加入班级，请完善班级信息", 20);
						}
					}
					break;
			}
		}
	}

	/**
	 * Role 1 reads the student's class id and any other value reads the teacher's first class; the
	 * id is cast to int before it goes into the intent.
	 */
	private void gotoClassSpace(int role){
		if(role == 1){
			
			int classId = (int)MarsControl.getSingleton().studySchoolInfoResponse.getClassid();
			setReaded();
			intent = new Intent(TopActivity.topActivity, ClassSpaceH5Activity.class);
			intent.putExtra("classId", classId);
			TopActivity.topActivity.startActivity(intent);
		}else{
			int classId = (int)MarsControl.getSingleton().teachSchoolInfoResponse.getTeachClass(0).getClassid();
			setReaded();
			intent = new Intent(TopActivity.topActivity, ClassSpaceH5Activity.class);
			intent.putExtra("classId", classId);
			TopActivity.topActivity.startActivity(intent);
		}
	}
	/**
	 * Order matters: per-id counts are removed from the top adapter and the list emptied before
	 * the top activity is told there is nothing unread.
	 */
	private void setReaded(){
		unreadClassSpaceRemoveForOnlyOne();
		TopActivity.topActivity.foundClassSpaceUnreadEvent(false);
	}


	/**
	 * The school id comes from the teacher record when isTeacher is set, otherwise from the
	 * student record. For example, a student whose school id is 5 but whose status is 1 gets a
	 * toast and nothing opens. Sign 0 and 1 pass through to InterspaceActivity, 2 opens
	 * TVShowActivity, 3 opens DirectSeedingActivity, other values do nothing.
	 */
	private void teacherSpace(int sign){
		if(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsTeacher()){
			schoolid=MarsControl.getSingleton().teachSchoolInfoResponse.getSchoolid();
		}else{
			schoolid=MarsControl.getSingleton().studySchoolInfoResponse.getSchoolid();
		}
		if(schoolid>0){//身份为教师和学生暂时用不同判断标准
			if(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsStudent()){
				if(MarsControl.getSingleton().studySchoolInfoResponse.getIdentityStatusValue()!=2){
					Toast.makeText(TopActivity.topActivity, "您尚未加入班级", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsTeacher()){
				if(MarsControl.getSingleton().teachSchoolInfoResponse.getIdentityStatusValue()!=2){
					CommonUtil.getInstance().gotoSetingPersonInfo(TopActivity.topActivity, "您尚未加入学校，请完善学校信息", 20);
					return;
				}
			}
			switch (sign) {
				case 0:
				case 1:
					intent = new Intent(TopActivity.topActivity, InterspaceActivity.class);
					intent.putExtra("sign", sign);
					TopActivity.topActivity.startActivity(intent);
					break;
				case 2:
					intent = new Intent(TopActivity.topActivity, TVShowActivity.class);
					TopActivity.topActivity.startActivity(intent);
					break;
				case 3:
					Intent intent = new Intent(TopActivity.topActivity, DirectSeedingActivity.class);
					TopActivity.topActivity.startActivity(intent);
					break;
				default:
					break;
			}
		}else{
			CommonUtil.getInstance().gotoSetingPersonInfo(TopActivity.topActivity, "您尚未加入学校，请完善学校信息", 20);
		}
	}
	/**
	 * A true request always shows the dot; a false request hides it only when no unread ids
	 * remain, so pending ids keep it visible.
	 */
	public void showReadPointForClassActvity(boolean isShow){
		if(iv_redPoint != null){
			if(isShow){
				iv_redPoint.setVisibility(View.VISIBLE);

			}else{
				if(MarsControl.getSingleton().unreadClassActivityIds == null||MarsControl.getSingleton().unreadClassActivityIds.size()==0){
					iv_redPoint.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Every id is handed to the adapter before the list is cleared; a null list skips both steps.
	 */
	private void unreadClassSpaceRemoveForOnlyOne(){
		if(MarsControl.getSingleton().unreadClassActivityIds != null){
			for(int i = 0; i < MarsControl.getSingleton().unreadClassActivityIds.size();i++){
				TopActivity.topActivity.adapter.delSomesonClassNum(MarsControl.getSingleton().unreadClassActivityIds.get(i));
			}
			MarsControl.getSingleton().unreadClassActivityIds.clear();
		}
	}

}
