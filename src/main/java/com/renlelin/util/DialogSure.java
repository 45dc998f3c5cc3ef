/*
 * Builds a confirm dialog from one shared layout and sends each button press to an action in
 * another part of the app, using those screens' static activity fields and the Control singleton.
 * The sign passed at construction is read twice: onCreate uses it to set texts, labels and button
 * visibility, and each click listener uses it to pick an action. The agree and refuse listeners
 * call close before they act, and the third button calls it afterwards. The themed constructors
 * also store the new instance in the static dialogSure field.
 */
package com.renlelin.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelin.control.Control;
import com.renlelin.guard.JobWakeUpService;
import com.renlelin.video.ClassLessonExoMediaPlayerActivity;
import com.renlelin.video.TVShowActivity;
import com.dalrilio.CameraActivity;
import com.dalrilio.ChurchWorkWeb2Activity;
import com.dalrilio.ChurchWorkWebActivity;
import com.dalrilio.DirectSeedingDetailsActivity;
import com.dalrilio.EvaluationDetailsActivity;
import com.dalrilio.FriendInfoActivity;
import com.dalrilio.HomeworkActivity;
import com.dalrilio.InteractionActivity;
import com.dalrilio.InterspaceActivity;
import com.dalrilio.LibrtcActivity;
import com.dalrilio.LoadingActivity;
import com.dalrilio.SettingSchoolNewActivity;
import com.dalrilio.TopActivity;
import com.dalrilio.poetry.AnswerNewActivity;
import com.syderen.R;

import java.io.File;

/**
 * Confirm dialog whose text, button labels and click actions all depend on the integer sign. A
 * code needs matching cases in onCreate and in each listener it uses.
 */
public class DialogSure extends Dialog{
	/**
	 * dialog_t is the third button; onCreate makes it visible only for signs 1 and 13, and its
	 * listener acts only for 13.
	 */
	private Button dialog_agree,dialog_refuse,dialog_t;
	public TextView dialog_text;
	public int sign=0;
	/**
	 * Holds the most recent themed instance; close clears OverallSituation.dialogSure but leaves
	 * this field set.
	 */
	public static DialogSure dialogSure;
	private TextView dialog_text2;
	private Context myContext;
	/**
	 * text2 stays null under the two shorter constructors, and sign 2 calls text2.equals, so sign
	 * 2 needs the five- or seven-argument form; video_file_resid is set only by the seven-argument
	 * form.
	 */
	private String text="",text2,video_file_resid;
	/**
	 * courseid is read by agree cases 10 (passed on as an extra), 11 (the collection to delete)
	 * and 13 (cast to int as "position").
	 */
	private long courseid=0;
	
	/**
	 * Leaves myContext null, text empty and sign 0, so onCreate uses the default labels and the
	 * agree button runs the code-0 action.
	 */
	public DialogSure(Context context){
		super(context);
	}
	
	public DialogSure(Context context, int theme,String str,int sign) {
		super(context, theme);
		myContext=context;
		dialogSure=this;
		text=str;
		this.sign=sign;
    }
	public DialogSure(Context context, int theme,String str,String str2,int sign) {
		super(context, theme);
		myContext=context;
		dialogSure=this;
		text=str;
		text2=str2;
		this.sign=sign;
    }
	/**
	 * Use this form for signs 10 to 13, whose actions read courseid or video_file_resid.
	 */
	public DialogSure(Context context, int theme,String str,String str2,int sign,long courseid,String video_file_resid) {
		super(context, theme);
		myContext=context;
		dialogSure=this;
		text=str;
		text2=str2;
		this.sign=sign;
		this.courseid=courseid;
		this.video_file_resid=video_file_resid;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           setContentView(R.layout.dialog);
           dialog_text=(TextView) findViewById(R.id.dialog_text);
           dialog_text2=(TextView) findViewById(R.id.dialog_text2);
           dialog_agree=(Button) findViewById(R.id.dialog_agree);
           dialog_refuse=(Button) findViewById(R.id.dialog_refuse);
           dialog_t=(Button) findViewById(R.id.dialog_t);
           dialog_text.setText(text);
           // Java matches case labels wherever they appear, so 13 and 10 still get their own
           // branches even though they follow default. Any sign without a label, such as 3 or 42,
           // gets the default confirm and cancel labels.
           switch (sign) {
   		case 1:{
   			dialog_t.setVisibility(View.VISIBLE);
			dialog_agree.setText("直接通话");
			dialog_t.setText("发送消息");
			dialog_refuse.setText("取消");
   			break;
   			}
   		case 2:{
   			// An empty text2 hides the second line, and any other value shows it.
   			if(text2.equals("")){
				dialog_text2.setVisibility(View.GONE);
			}else{
				dialog_text2.setVisibility(View.VISIBLE);
				dialog_text2.setText(text2);
			}
   			break;
   			}
   		case 8:
   		case 9:
   		case 30:{
   			dialog_text2.setVisibility(View.VISIBLE);
   			dialog_text2.setText(text2);
   			dialog_agree.setText("确定");
			dialog_refuse.setText("取消");
   			break;
   			}
   		case 4:
   		case 5:
   		case 14:
   		case 15:
   		case 22:
   		case 23:
   		case 31:
   		case 41:{
   			// INVISIBLE hides the agree button but keeps its space, so refuse is the only button
   			// and becomes the confirm button. Its listener acts only for 5, 15 and 23; the other
   			// signs in this group just close.
   			dialog_agree.setVisibility(View.INVISIBLE);
			dialog_refuse.setText("确定");
   			break;
   			}
   		default:{
   			dialog_agree.setText("确定");
			dialog_refuse.setText("取消");
   			break;
   			}
			case 13: {
				dialog_t.setVisibility(View.VISIBLE);
				// Identity 2 only changes the agree label; the agree action for 13 is the same
				// either way.
				if (Control.getSingleton().lnet.data_UserCardInfo.identity == 2) {
					dialog_agree.setText("题目解答");
					dialog_t.setText("检测结果");
				} else {
					dialog_agree.setText("我的答卷");
					dialog_t.setText("检测结果");
				}
				dialog_refuse.setText("取消");
			break;
			}
			case 10:{
				dialog_agree.setText("进入课堂");
				dialog_refuse.setText("取消");
			break;
			}
   		}
           
           dialog_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing first means the dialog is gone before an action finishes a screen or
				// starts an activity.
				close();
				switch (sign) {
				case 0:{
					Control.getSingleton().getClose();
					break;
					}
				case 1:{
					break;
					}
				case 2:{
					// Accepting the invitation: TopActivity is cancelled, the player is stopped
					// and then reset, and any open player screens are finished before the reply is
					// sent with true. The refuse branch for 2 sends false instead.
					TopActivity.topActivity.cancel();
					Control.getSingleton().mMediaPlayer.stop();
					Control.getSingleton().mMediaPlayer.reset();
					if(ClassLessonExoMediaPlayerActivity.exoMediaPlayerActivity!=null){
						ClassLessonExoMediaPlayerActivity.exoMediaPlayerActivity.finish();
					}
					if(DirectSeedingDetailsActivity.directSeedingDetailsActivity!=null){
						DirectSeedingDetailsActivity.directSeedingDetailsActivity.finish();
					}
					if(TVShowActivity.tVShowActivity!=null){
						TVShowActivity.tVShowActivity.finish();
					}
					Control.getSingleton().lnet.NConnReplyEboardInvitation(Control.getSingleton().m_handle, Control.getSingleton().jid, 0, true, Control.getSingleton().jos);
					break;
					}
				case 3:{
					// isVideo picks which of the two call screens to finish; that screen's static
					// field must be set.
					if(OverallSituation.isVideo){
						LibrtcActivity.librtcActivity.finish();
					}else{
						InteractionActivity.interactionActivity.finish();
					}
					break;
					}
				case 6:{
					InteractionActivity.interactionActivity.phone();
					break;
					}
				case 7:{
					InteractionActivity.interactionActivity.handleBitmap();
					break;
					}
				case 9:{
					System.out.println("***********充值************");
					System.out.println("**********观看*************");
					break;
					}
				case 10:{
					recordCourse();
					break;
					}
				case 11:{
					// Only a return value of 1 counts as success; any other value shows the
					// failure toast and leaves the course list unchanged.
					if(TopActivity.topActivity.adapter.deleteCollection(courseid)==1){
						Toast.makeText(TopActivity.topActivity, "删除成功!", Toast.LENGTH_SHORT).show();
						OverallSituation.realestateActivity.deleteCourse();
					}else{
						Toast.makeText(TopActivity.topActivity, "删除失败!", Toast.LENGTH_SHORT).show();
					}
					break;
					}
				case 12:{
					// The file path is IMAGEPATH followed by video_file_resid. When getFileType
					// returns an empty string, no viewer is started and a toast is shown instead.
					File file = new File(OverallSituation.IMAGEPATH+video_file_resid);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					String type=BitmapUtil.getInstance().getFileType(video_file_resid);
					if(!type.equals("")){
						Uri uri = Uri.fromFile(file);
						intent.setDataAndType(uri, type);
						myContext.startActivity(intent);
					}else{
						Toast.makeText(myContext, "不支持该格式。", Toast.LENGTH_SHORT).show();
					}
					break;
					}
				case 13:{
					Intent intent=new Intent(myContext,HomeworkActivity.class);
					intent.putExtra("state", 0);
					// The cast keeps the low 32 bits of courseid, so courseid must fit in an int.
					intent.putExtra("position", (int)courseid);
					myContext.startActivity(intent);
					break;
					}
				case 20:{
					Intent intent = new Intent(TopActivity.topActivity,SettingSchoolNewActivity.class);
					TopActivity.topActivity.startActivity(intent);
					break;
					}
				case 21:{
					// ZIZHUXUEXI picks which of the two web homework screens collects the answers.
					if(OverallSituation.ZIZHUXUEXI){
						ChurchWorkWeb2Activity.churchWorkWeb2Activity.getAnswers();
					}else{
						ChurchWorkWebActivity.churchWorkWebActivity.getAnswers();
					}
					break;
					}
				case 24:{
					if(InterspaceActivity.interspaceActivity!=null){
						InterspaceActivity.interspaceActivity.error_del();
					}
					break;
					}
				case 30:{
					FriendInfoActivity.friendInfoActivity.resetPassword();
					break;
					}
				case 40:{
					EvaluationDetailsActivity.detailsActivity.updataFile();
					break;
					}
					case 42: {
						// Same shutdown sequence as refuse case 5: update the flag, cancel
						// notification 0, stop the wake-up job, then getClose.
						TopActivity.topActivity.adapter.updateFlag();
						TopActivity.topActivity.notificationManager.cancel(0);
						// JobScheduler only exists from API 21 (Lollipop), so the job is stopped
						// only on those versions.
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							JobWakeUpService.stopJob();
						}
						Control.getSingleton().getClose();
						break;
					}
					case 100: {
						System.out.println("***********充值************"+AnswerNewActivity.answerActivity==null);
						AnswerNewActivity.answerActivity.setFinish();
						break;
					}
					case 101: {
						AnswerNewActivity.answerActivity.setFinish();
						break;
					}
				default:
					break;
				}
			}
		});
           
           dialog_refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				switch (sign) {
				case 2:{
			 		TopActivity.topActivity.cancel();
	            	Intent service = new Intent(TopActivity.topActivity, ScreenService.class);
	            	TopActivity.topActivity.stopService(service);
	            	// NConnSetMyAppStatus is set to 0 before the refusal is sent.
	            	Control.getSingleton().lnet.NConnSetMyAppStatus(Control.getSingleton().m_handle,0);
	            	Control.getSingleton().lnet.NConnReplyEboardInvitation(Control.getSingleton().m_handle,Control.getSingleton().jid , 0, false, Control.getSingleton().jos);
	            	Control.getSingleton().mMediaPlayer.stop();
	         		Control.getSingleton().mMediaPlayer.reset();
	         		
					break;
					}
				case 5: {
						TopActivity.topActivity.adapter.updateFlag();
						TopActivity.topActivity.notificationManager.cancel(0);
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							JobWakeUpService.stopJob();
						}
						Control.getSingleton().getClose();
					break;
				}
				case 8:{
					Message msg=new Message();
					msg.what=Control.getSingleton().autoLogin;
					break;
				}
				case 15:{
					// LoadingActivity is finished first and then the process is killed; nothing
					// after killProcess is expected to run.
					LoadingActivity.activity.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
					break;
				}
				case 23:{
					if (CameraActivity.cameraActivity!=null) {
						CameraActivity.cameraActivity.finish();
					}
					break;
				}
				default:
					break;
				}
			}
		});
           dialog_t.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				// Sign 13 opens InterspaceActivity with sign 5. Integer.parseInt throws
   				// NumberFormatException if video_file_resid is null or not a decimal integer;
   				// close runs only after the activity has started.
   				if(sign==13){
   					Intent intent=new Intent(myContext,InterspaceActivity.class);
   					intent.putExtra("sign", 5);
   					intent.putExtra("seatworkid", Integer.parseInt(video_file_resid));
   					myContext.startActivity(intent);
   				}
   				close();
   			}
   		});
    }
    
    /**
     * All three listeners call this: it dismisses the dialog, clears the global reference and then
     * asks Control to gc.
     */
    public void close(){
    	dismiss();
    	OverallSituation.dialogSure=null;
    	Control.getSingleton().gc();
    }
    
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return false;
	}
	
	/**
	 * can_view is set and then courseInfo is cleared, so a second call skips that block. The
	 * player is always started from TopActivity, with sign 0, courseid and video_file_resid as
	 * extras.
	 */
	public void recordCourse(){
		if(OverallSituation.realestateActivity.courseInfo!=null){
			OverallSituation.realestateActivity.courseInfo.can_view=true;
			OverallSituation.realestateActivity.courseInfo=null;
		}
		Intent intent = new Intent(TopActivity.topActivity,ClassLessonExoMediaPlayerActivity.class);
		intent.putExtra("sign", 0);
		intent.putExtra("courseid", courseid);
		intent.putExtra("video_file_resid", video_file_resid);
		TopActivity.topActivity.startActivity(intent);
	}
	
}
