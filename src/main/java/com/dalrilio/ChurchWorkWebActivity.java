/*
 * An Android screen that runs a timed seatwork test inside a WebView and then shows the result
 * page. When opened with type 1, initData loads the question page and sends a begin request
 * (command 408). The 408 reply, delivered to Event, starts a one-second countdown thread that
 * posts ticks to the main-thread handler; at zero, getAnswers runs the page's getstrid().
 * submitAnswers turns an "id:answer~…" string into a submit request (command 409), and a
 * successful 409 reply makes success load the detail page, show the score and update the entry in
 * ChurchWorkActivity's list. State shared across these steps: type, workID, thread and the static
 * instance.
 */
package com.dalrilio;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.business_proto.ClientConnSchool;
import com.cfwf.cb.usemars.EventBusPojo;
import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.cfwf.cb.usemars.MarsWrapper.MarsWrapple;
import com.renlelin.bean.ChurchWorkBean;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.DialogSure;
import com.renlelin.util.JavaScriptChurchWork;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("SetJavaScriptEnabled")
public class ChurchWorkWebActivity extends BaseActivity{
	private WebView work_webview;
	private RelativeLayout main_header;
	private ImageView main_header_back;
	public TextView main_header_name,work_web_time;
	/**
	 * Set in onCreate and cleared in onDestroy; used as the Context for the confirm dialog, the
	 * network checks and toasts.
	 */
	public static ChurchWorkWebActivity churchWorkWebActivity;
	private String url;
	/**
	 * Controls back handling and which steps run; it becomes 2 after success, or when the
	 * countdown gets a non-positive target.
	 */
	public int type=0;
	public Thread thread;//计时器线程
	private boolean isCountDown = false;
	/**
	 * Lets the question-page load and the begin request run at most once per instance.
	 */
	private boolean do_work=true;
	/**
	 * Seatwork id from the "position" extra. It fills [itemid] in both page URLs, goes into both
	 * requests, and is matched against list entries in success.
	 */
	int workID = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With no login, programClear runs and no views are built, but super.onCreate below still
		// runs.
		if ((MarsControl.getSingleton().LoginRenlelin == null)) {
			Control.getSingleton().programClear(this);
		} else {
			// Paired with the removal in onDestroy.
			OverallSituation.contextList.add(this);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.churchwork_web);
			CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.font_color_white));
			churchWorkWebActivity=this;
			main_header=(RelativeLayout)findViewById(R.id.main_header);
			main_header_back=(ImageView)main_header.findViewById(R.id.main_header_back);
			main_header_back.setVisibility(View.VISIBLE);
			// Responses to the 408 and 409 requests arrive through Event; unregistered in
			// onDestroy.
			EventBus.getDefault().register(this);
			main_header_name=(TextView)main_header.findViewById(R.id.main_header_name);
			work_webview=(WebView)findViewById(R.id.work_webview);
			// setMixedContentMode exists only from API 21 (Lollipop).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				work_webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}
			// Removes bridge objects some older WebView versions add, so the page sees only
			// javaScriptChurchWork.
			work_webview.removeJavascriptInterface("searchBoxJavaBridge_");
			work_webview.removeJavascriptInterface("accessibility");
			work_webview.removeJavascriptInterface("accessibilityTraversal");
			work_webview.getSettings().setJavaScriptEnabled(true);
			work_webview.getSettings().setAllowContentAccess(false);
			work_webview.setVerticalScrollBarEnabled(false);//隐藏右侧
			work_webview.addJavascriptInterface(new JavaScriptChurchWork(), "javaScriptChurchWork");
			work_webview.getSettings().setSavePassword(false);
			// Returning true consumes long presses, so the WebView's own long-press handling never
			// starts.
			work_webview.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			type=getIntent().getIntExtra("type", 0);//0默认状态，1正在做题，2完成做题
			main_header_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// During a test the header back button asks to submit instead of closing,
					// matching onBackPressed.
					if (type==1) {
						dialogSureShow();
					}else{
						finish();
					}
				}
			});
			// Must run after type is read above, because initData branches on it.
			initData();
		}
		super.onCreate(savedInstanceState);
	}

	private void dialogSureShow() {
		// Kept in the shared OverallSituation.dialogSure field; 21 is passed through to DialogSure
		// unchanged.
		OverallSituation.dialogSure=new DialogSure(churchWorkWebActivity, R.style.dialog, "是否要提交答案。", 21);
		// Touching outside does not dismiss it, so the user must answer the dialog.
		OverallSituation.dialogSure.setCanceledOnTouchOutside(false);
		OverallSituation.dialogSure.show();
	}

	@JavascriptInterface
	public void callJS(){
		work_webview.getSettings().setJavaScriptEnabled(true);
		work_webview.setVerticalScrollBarEnabled(false);//隐藏右侧
		work_webview.addJavascriptInterface(new JavaScriptChurchWork(), "javaScriptChurchWork");
	}
	@SuppressLint("JavascriptInterface")
	public void initData() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Example: workID 7 replaces "[itemid]" with "7"; [os] is always "2" and userid and
		// sessionkey come from the login state.
		if (type==1&&do_work) {//做题
			main_header_name.setText("做题");
			work_web_time=(TextView)findViewById(R.id.work_web_time);
			workID=getIntent().getIntExtra("position",0);
			Log.e("yang", "workID.:-------"+workID);
			url=ClientConnImp.getSingleton().NetQueryWebApi("app-embedpage-Seatwork", "getQuestionList");
			url=url.replace("[userid]", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid()+"");
			url=url.replace("[sessionkey]", MarsControl.getSingleton().sessionKey);
			url=url.replace("[os]", "2");
			url=url.replace("[itemid]",workID+"");
			work_webview.loadUrl(url);
			Log.e("dahui", "url----"+url);
			// startCountDown is true; the reply is handled in Event case 408, which starts the
			// timer with the seconds left.
			ClientConnSchool.BeginSeatWorkTestingRequest.Builder builder = ClientConnSchool.BeginSeatWorkTestingRequest.newBuilder();
			builder.setUserid(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
			builder.setSeatworkId(workID);
			builder.setStartCountDown(true);
			byte[] requestArgs = builder.build().toByteArray();
			MarsWrapple.marsSend(2, 408, requestArgs, requestArgs.length, "beginSeatWorkTesting");
			do_work=false;
		}
		// Set in every mode, so page navigation always goes through HelloWebViewClient.
		work_webview.setWebViewClient(new HelloWebViewClient());
	}

	//----------倒计时-------------
	public void testingCountDown(int state){
		if (state==1) {
			isCountDown=true;
		}
	}
	/**
	 * target is the seconds left. Example: for target 3, the thread posts 3, 2, 1 and then 0 at
	 * one-second steps, and the 0 triggers getAnswers. A target of zero or less clears the label
	 * and sets type 2, so back then closes the screen directly.
	 */
	public void setTimer(final int target){
		System.out.println(target+"*****************target");

		if(target>0){
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						for (int i = target; i >-1; i--) {
							Thread.sleep(1000);
							Message msg = new Message();
							msg.arg1 = 0;
							msg.what = i;
							handler.sendMessage(msg);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			});
			thread.start();
		}else{
			work_web_time.setText("");
			type=2;
		}
	}

	/**
	 * Created on the main thread, so handleMessage may update views; arg1 0 marks countdown ticks.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				Log.e("dahui", "handler-- what----"+msg.what);
				if (msg.what>0) {
					work_web_time.setText("还剩"+msg.what+"秒");
				}else if(msg.what==0)
				{   //作用：把答案取出来
					getAnswers();
				}
			}

			super.handleMessage(msg);
		}

	};

	public void getAnswers(){
		// Interrupts the timer so no more ticks arrive. The page's getstrid() runs only while type
		// is still 1; with no network only a toast is shown.
		runOnUiThread(new Runnable() {//主线程更新
			@Override
			public void run() {
				if (Control.getSingleton().isNetworkAvailable(churchWorkWebActivity)) {
					Log.e("dahui","typetypetypetype--<0----"+type);
					if(null!=thread)//作用：暂停计时器
					{
						if(!thread.isInterrupted())
						{
							thread.interrupt();
						}
					}
					if (type==1) {

						work_webview.loadUrl("javascript:getstrid()");
					}
				}else {
					Toast.makeText(churchWorkWebActivity, "当前没有可用网络！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	//提交成功后显示得分并加载答题详情
	public void success(int status)
	{
		if (type==1) {//做题
			main_header_name.setText("课后诊断");
			url=ClientConnImp.getSingleton().NetQueryWebApi("app-embedpage-Seatwork", "getSeatWorkDetailForStudent");
			url=url.replace("[userid]", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid()+"");
			url=url.replace("[sessionkey]", MarsControl.getSingleton().sessionKey);
			url=url.replace("[os]", "2");
			url=url.replace("[itemid]",workID+"");
			url=url.replace("[classid]",MarsControl.getSingleton().studySchoolInfoResponse.getClassid()+"");
			work_webview.loadUrl(url);
			work_web_time.setText("得分: "+status+"分");
			work_web_time.setTextColor(getResources().getColor(R.color.red));
			ChurchWorkActivity.churchWorkActivity.new_task_num--;
		}
		type=2;
		for (ChurchWorkBean c : ChurchWorkActivity.churchWorkActivity.seatWorkViews) {
			if(workID==c.getId())
			{
				c.setStatus(3);
				c.setFinish_studentnum(c.getFinish_studentnum()+1);
				ChurchWorkActivity.churchWorkActivity.myAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	/**
	 * Items are split by "~", and each item into id and answer by ":". Example: "12:A~13:" gives
	 * question 12 answer "A" and question 13 answer "", because split drops the trailing empty
	 * part, leaving length 1. A non-numeric id makes parseInt throw NumberFormatException.
	 */
	public void submitAnswers(String answer){
		// Stored so Event can resend the same answers once after a kCmdResultNone reply.
		this.answerData = answer;
		if (Control.getSingleton().isNetworkAvailable(churchWorkWebActivity)) {
			if(null!=thread)//作用：暂停计时器
			{
				if(!thread.isInterrupted())
				{
					thread.interrupt();
				}
			}
			handler = null;
			ClientConnSchool.SubmitMySeatWorkTestingAnswersRequest.Builder builder = ClientConnSchool.SubmitMySeatWorkTestingAnswersRequest.newBuilder();
			builder.setUserid(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
			builder.setSeatworkId(workID);
			String[] answerStr = answer.split("~");
			for (int i = 0, k = answerStr.length; i < k; i++) {
				ClientConnSchool.MySeatWorkAnswer.Builder question = ClientConnSchool.MySeatWorkAnswer.newBuilder();
				String[] aStr = answerStr[i].split(":");
				question.setQuestionId(Integer.parseInt(aStr[0]));
				if(aStr.length == 1){
					question.setMyanswer("");
				}else{
					question.setMyanswer(aStr[1]);
				}
				builder.addMyAnswers(question);
			}
			byte[] requestArgs = builder.build().toByteArray();
			MarsWrapple.marsSend(2,409,requestArgs, requestArgs.length,
					"submitMySeatWorkTestingAnswers");
		}else {
			Toast.makeText(churchWorkWebActivity, "当前没有可用网络！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each navigation loads in this same WebView; on any SSL error the load is cancelled.
	 */
	public class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view,
									   SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		if (type == 1) {
			dialogSureShow();
		}else {
			super.onBackPressed();
		}
	}

	public void answer_dialog() {
		dialogSureShow();
	}
	/**
	 * iskCmdResultNone allows exactly one automatic resend; the next kCmdResultNone reply shows
	 * the failure toast.
	 */
	String answerData="";boolean iskCmdResultNone = true;
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void Event(final EventBusPojo pojo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Class<?> cls = pojo.cls;
				if (cls.equals(ChurchWorkWebActivity.class)) {
					switch (pojo.cmd) {
						case 409://提交答案
							ClientConnSchool.SubmitMySeatWorkTestingAnswersResponse submitResponse = (ClientConnSchool.SubmitMySeatWorkTestingAnswersResponse) pojo.obj;
							switch (submitResponse.getResult()) {
								case kCmdResultNone:
									if(iskCmdResultNone)
									{
										Toast.makeText(ChurchWorkWebActivity.this,"请稍后，再提交中。。。",Toast.LENGTH_SHORT).show();
										submitAnswers(answerData);
										iskCmdResultNone = false;
									}else {
										Toast.makeText(ChurchWorkWebActivity.this,"提交失败",Toast.LENGTH_SHORT).show();
									}
									break;
								case kCmdResultSuccess:
									Toast.makeText(ChurchWorkWebActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
									// The score shown comes from the reply's status, not from the
									// page.
									success(submitResponse.getMyStatus().getScore());
									break;
								case kCmdResultNotBegin:
									Toast.makeText(ChurchWorkWebActivity.this, "尚未开始答题，就提交答案了",Toast.LENGTH_SHORT).show();
									break;
								case kCmdResultHasFinished:
									Toast.makeText(ChurchWorkWebActivity.this, "已结束了，已提交过了答案了",Toast.LENGTH_SHORT).show();
									break;
								case kCmdResultHasTimeout:
									Toast.makeText(ChurchWorkWebActivity.this, "已超时了",Toast.LENGTH_SHORT).show();
									break;
								case kCmdResultHasDelete:
									Toast.makeText(ChurchWorkWebActivity.this, "题目已被删除了", Toast.LENGTH_SHORT).show();
									break;
								case kCmdResultServiceError:
									Toast.makeText(ChurchWorkWebActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
									break;
							}
							break;
						case 408://开始答题
							ClientConnSchool.BeginSeatWorkTestingResponse beginResponse = (ClientConnSchool.BeginSeatWorkTestingResponse) pojo.obj;
							Log.e("yang","kCmdBeginSeatWorkTesting_VALUE.:-------"+beginResponse.getResult());
							switch (beginResponse.getResult()) {
								case kCmdResultNone:
									Toast.makeText(ChurchWorkWebActivity.this, "调用失败", Toast.LENGTH_SHORT).show();
									break;
								case kCmdResultSuccess:
									Toast.makeText(ChurchWorkWebActivity.this, "开始答题", Toast.LENGTH_SHORT).show();
									testingCountDown(1);
									// testingCountDown runs first, then the countdown starts from
									// the seconds left reported by the server.
									setTimer(beginResponse.getMyStatus().getLeftTimeSec());
									break;
								case kCmdResultHasFinished:
									Toast.makeText(ChurchWorkWebActivity.this, "已结束了，已提交过了答案了",Toast.LENGTH_SHORT).show();
									break;
								case kCmdResultHasTimeout:
									Toast.makeText(ChurchWorkWebActivity.this, "已超时了",Toast.LENGTH_SHORT).show();
									break;
								case kCmdResultHasDelete:
									Toast.makeText(ChurchWorkWebActivity.this, "题目已被删除了", Toast.LENGTH_SHORT).show();
									break;
								case kCmdResultServiceError:
									Toast.makeText(ChurchWorkWebActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
									break;
							}
							break;
					}
				}
			}
		});

	}


	
	@Override
	protected void onDestroy() {
		// The countdown stops with the screen, so it never collects answers from a closed page.
		if (thread != null) {
			thread.interrupt();
		}
		// Clears the view references and the static instance so this destroyed screen is not
		// reachable through them.
		main_header =null;
		main_header_back =null;
		main_header_name =null;
		work_webview =null;
		churchWorkWebActivity=null;
		EventBus.getDefault().unregister(this);
		OverallSituation.contextList.remove(this);
		Control.getSingleton().gc();
		super.onDestroy();
	}
}
