/*
 * Builds the campus live hub screen: a titled header, tiles that open teacher, student, coach,
 * classic, task, demand, game and class-space screens, and a red point for unread class activity.
 * Every screen it opens is started through TopActivity.topActivity, so that static must be set.
 * The teacher, student, coach and classic tiles pass through teacherSpace, which requires a
 * positive school id and an identity status of 2 before launching anything. The class-space tile
 * applies its own student or teacher checks. The red point reflects MarsControl's
 * unreadClassActivityIds list, which setReaded empties while also telling TopActivity to drop its
 * badge.
 */
package com.dalrilio;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.renlelin.video.TVShowActivity;
import com.dalrilio.poetry.HomePageNewActivity;
import com.syderen.R;

public class LiveActivity extends BaseActivity{

    private RelativeLayout main_header;
    private ImageView main_header_back;
    private TextView main_header_name;
    private LinearLayout found_teacher,found_student,found_coach,found_classic,found_tesk,found_demand,play_game;
    private MyListener myListener;
    private Intent intent;
    public boolean hadInitLayout;
    private TextView txt_game;
    public ImageView iv_redPoint;
    long schoolid = 0;


    @Override
    protected void onCreate(Bundle arg0) {
        // Every entry below reads LoginRenlelin, so with no login data the program is cleared and
        // the screen is never built.
        if(MarsControl.getSingleton().LoginRenlelin==null) {
            Control.getSingleton().programClear(this);
        }else {
            // The activity is registered in OverallSituation.contextList only on this branch, so a
            // screen that had no login data is never added to it.
            OverallSituation.contextList.add(this);
            //去除头部
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(arg0);
            setContentView(R.layout.found);
            CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.font_color_white));
            initView();
        }
    }

    public void initView(){
        //自定义标题栏
        main_header = (RelativeLayout) findViewById(R.id.main_header);
        main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
        main_header_back.setVisibility(View.VISIBLE);
        main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
        main_header_name.setText("校园直播");

        myListener = new MyListener();

        found_teacher = (LinearLayout) findViewById(R.id.found_teacher);
        found_student = (LinearLayout) findViewById(R.id.found_student);
        found_coach= (LinearLayout) findViewById(R.id.found_coach);
        found_classic = (LinearLayout) findViewById(R.id.found_classic);
        found_tesk = (LinearLayout) findViewById(R.id.found_tesk);
        found_demand = (LinearLayout) findViewById(R.id.found_demand);
        play_game = (LinearLayout) findViewById(R.id.play_game);
        txt_game = (TextView) findViewById(R.id.txt_game);
        iv_redPoint = (ImageView)findViewById(R.id.iv_redPoint);
        // The red point starts visible only when the unread list exists and is non-empty. For
        // example, a list holding 2 ids gives VISIBLE, while a null or empty list gives GONE.
        if(MarsControl.getSingleton().unreadClassActivityIds != null &&
                MarsControl.getSingleton().unreadClassActivityIds.size() > 0){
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
        main_header_back.setOnClickListener(myListener);
        findViewById(R.id.found_class_space).setOnClickListener(myListener);
    }

    /**
     * 班级空间，type 为 1 表示学生，其余表示老师
     */
    private void gotoClassSpace(int type){
        // Type 1 reads the class id from the study response. Any other value takes the id of the
        // teacher's first class (index 0), so a teacher with several classes reaches this branch
        // only through a list screen.
        int classId;
        if(type == 1){
            classId = (int)MarsControl.getSingleton().studySchoolInfoResponse.getClassid();
            // Unread marks are cleared before the class space opens, in both branches.
            setReaded();
            intent = new Intent(TopActivity.topActivity, ClassSpaceH5Activity.class);
            intent.putExtra("classId", classId);
            TopActivity.topActivity.startActivity(intent);

        }else{
            classId = (int)MarsControl.getSingleton().teachSchoolInfoResponse.getTeachClass(0).getClassid();
            setReaded();
            intent = new Intent(TopActivity.topActivity, ClassSpaceH5Activity.class);
            intent.putExtra("classId", classId);
            TopActivity.topActivity.startActivity(intent);
        }

    }

    /**
     * 班级空间取消小红点
      */
    private void setReaded(){
        // Per-id counts are removed from TopActivity's adapter and the list is emptied first, then
        // TopActivity is told to hide its class-space badge.
        unreadClassSpaceRemoveForOnlyOne();
        TopActivity.topActivity.foundClassSpaceUnreadEvent(false);
    }

    class MyListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_header_back:
                    finish();
                    break;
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
                    // The task and demand tiles skip the school checks in teacherSpace and open
                    // InterspaceActivity directly with sign 3 or 4. Signs 0 and 1 are used by
                    // teacherSpace.
                    intent = new Intent(TopActivity.topActivity, InterspaceActivity.class);
                    intent.putExtra("sign", 3);
                    TopActivity.topActivity.startActivity(intent);
                    break;
                case R.id.found_demand:
                    intent = new Intent(TopActivity.topActivity, InterspaceActivity.class);
                    intent.putExtra("sign", 4);
                    TopActivity.topActivity.startActivity(intent);
                    break;
                case R.id.found_class_space:
                    // Students need a non-zero school id and an identity status of 2. Otherwise
                    // they see a toast and stay on this screen.
                    if(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsStudent()){
                        if(MarsControl.getSingleton().studySchoolInfoResponse.getSchoolid() == 0 ||
                                MarsControl.getSingleton().studySchoolInfoResponse.getIdentityStatusValue() != 2){
                            // setReaded runs even when the user cannot enter, so the red point is
                            // cleared on any tap of this tile.
                            setReaded();
                            Toast.makeText(TopActivity.topActivity, "您尚未加入班级", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        gotoClassSpace(1);
                    }else{
                        // Teachers who fail the same two checks are sent to gotoSetingPersonInfo
                        // with code 20 instead of seeing a toast.
                        if(MarsControl.getSingleton().teachSchoolInfoResponse.getSchoolid() == 0 ||
                                MarsControl.getSingleton().teachSchoolInfoResponse.getIdentityStatusValue() != 2){
                            setReaded();
                            CommonUtil.getInstance().gotoSetingPersonInfo
                                    (TopActivity.topActivity,
                                    "您尚未加入班级，请完善班级信息",
                                    20);
                            return;
                        }
                        // A count of exactly 1 goes straight to that class, with 2 choosing the
                        // teacher branch of gotoClassSpace. Any other count, including 0, opens
                        // the class list activity.
                        if(MarsControl.getSingleton().teachSchoolInfoResponse.getTeachClassCount() == 1){
                            gotoClassSpace(2);
                        }else{
                            intent = new Intent(TopActivity.topActivity,
                                    ClassSpaceClassListActivity.class);
                            TopActivity.topActivity.startActivity(intent);
                        }
                    }
                    break;
                case R.id.play_game:
                    intent = new Intent(TopActivity.topActivity, HomePageNewActivity.class);
                    // On API 21 and later, txt_game is shared into the next screen under the
                    // transition name main_header_name. Older versions start the screen without a
                    // transition.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(
                                TopActivity.topActivity, txt_game, "main_header_name");
                        TopActivity.topActivity.startActivity(intent,activityOptions.toBundle());
                    }else {
                        TopActivity.topActivity.startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 老师、学生、教练、经典
      */
    private void teacherSpace(int sign){
        // The school id comes from the teach response when the user is a teacher, and from the
        // study response otherwise.
        if(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsTeacher()){
            schoolid = MarsControl.getSingleton().teachSchoolInfoResponse.getSchoolid();

        }else{
            schoolid = MarsControl.getSingleton().studySchoolInfoResponse.getSchoolid();
        }
        // A school id of 0 or below skips every launch and goes to the prompt in the else branch.
        if(schoolid>0){
            if(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsStudent()){
                if(MarsControl.getSingleton().studySchoolInfoResponse.getIdentityStatusValue() != 2){
                    Toast.makeText(TopActivity.topActivity,"您尚未加入班级", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The student and teacher checks run independently. A user flagged as both must have
            // status 2 in both responses, even though schoolid came only from the teach response.
            if(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsTeacher()){
                if(MarsControl.getSingleton().teachSchoolInfoResponse.getIdentityStatusValue() != 2){
                    CommonUtil.getInstance().gotoSetingPersonInfo(TopActivity.topActivity,
                            "您尚未加入学校，请完善学校信息", 20);
                    return;
                }
            }
            // Signs 0 and 1 open InterspaceActivity with the same sign. Signs 2 and 3 open
            // TVShowActivity and DirectSeedingActivity without extras. Any other value launches
            // nothing.
            switch (sign) {
                case 0:   //老师
                    intent = new Intent(TopActivity.topActivity, InterspaceActivity.class);
                    intent.putExtra("sign", 0);
                    TopActivity.topActivity.startActivity(intent);
                    break;
                case 1:   //学生
                    intent = new Intent(TopActivity.topActivity, InterspaceActivity.class);
                    intent.putExtra("sign", 1);
                    TopActivity.topActivity.startActivity(intent);
                    break;
                case 2: {   //教练
                    Intent tvIntent = new Intent(TopActivity.topActivity, TVShowActivity.class);
                    TopActivity.topActivity.startActivity(tvIntent);
                    break;
                }
                case 3: {   //经典
                    Intent seedingIntent = new Intent(TopActivity.topActivity, DirectSeedingActivity.class);
                    TopActivity.topActivity.startActivity(seedingIntent);
                    break;
                }
                default:
                    break;
            }
        }else{
            CommonUtil.getInstance().gotoSetingPersonInfo(TopActivity.topActivity,
                    "您尚未加入学校，请完善学校信息", 20);
        }
    }

    /**
     * 校园直播是否显示班级空间小红点
     */
    public void showReadPointForClassActvity(boolean show){
        // iv_redPoint is assigned only in initView, which does not run when LoginRenlelin was
        // null, so callers may reach this method before the view exists.
        if(iv_redPoint != null){
            // A show request always displays the point. A hide request takes effect only when no
            // unread ids remain, so hiding while the list still holds 1 id leaves the point
            // unchanged.
            if(show){
                iv_redPoint.setVisibility(View.VISIBLE);
            }else if(MarsControl.getSingleton().unreadClassActivityIds == null ||
                    MarsControl.getSingleton().unreadClassActivityIds.size() == 0){
                iv_redPoint.setVisibility(View.GONE);
            }
        }
    }

    private void unreadClassSpaceRemoveForOnlyOne() {
        if (MarsControl.getSingleton().unreadClassActivityIds != null) {
            // Each unread id is reported to TopActivity's adapter through delSomesonClassNum. The
            // list is cleared only after the loop has finished reading it.
            for (int i = 0; i < MarsControl.getSingleton().unreadClassActivityIds.size(); i++) {
                TopActivity.topActivity.adapter.delSomesonClassNum
                        (MarsControl.getSingleton().unreadClassActivityIds.get(i));

            }
            // An emptied list lets the initView check and showReadPointForClassActvity(false) both
            // treat the point as hidden afterwards.
            MarsControl.getSingleton().unreadClassActivityIds.clear();
        }
    }

}
