/*
 * Hosts a landscape WebView that shows a homework question page, submits the learner's answers,
 * and then shows the graded result. onCreate returns early through programClear when no login is
 * held; otherwise it sets up the header and WebView and calls initData, which fills the URL
 * template and loads the question page once. getAnswers asks the page to run getstrid2(), and
 * submitAnswers turns the "id:answer~id:answer" text into a JSON array and posts it on a
 * background thread. mHandler then reads the reply and calls success, which loads the detail page,
 * shows the score and updates the matching entry in ChurchWork2Activity's list.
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
import android.view.KeyEvent;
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

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.bean.ChurchWorkBean;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.DialogSure;
import com.renlelin.util.JavaScriptChurchWork;
import com.renlelin.util.OverallSituation;
import com.dalrilio.official.http.OkhttpRequest;
import com.syderen.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 作业界面2
@SuppressLint("SetJavaScriptEnabled")
public class ChurchWorkWeb2Activity extends BaseActivity {
	/**
	 * Set to true only after a successful submit; from then on the back key and header arrow close
	 * the screen instead of asking to submit.
	 */
	private boolean isCountDown = false;// 是否在倒计时。 true正在倒计时
	private boolean do_work = true;
	private RelativeLayout main_header;
	private ImageView main_header_back;
	public TextView main_header_name;

	private WebView work_webview;
	private String url;
	/**
	 * Static handle to the running instance, used as the Context for dialogs and toasts; onDestroy
	 * clears it to null.
	 */
	public static ChurchWorkWeb2Activity churchWorkWeb2Activity;

	/**
	 * Homework id read from the "position" extra; 0 when the extra is missing.
	 */
	int workID = 0;

	private boolean isSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without a login, nothing below runs, so the views and the WebView stay unset for this
		// instance.
		if (MarsControl.getSingleton().LoginRenlelin == null) {
			Control.getSingleton().programClear(this);
		} else {
			OverallSituation.contextList.add(this);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.churchwork_web);
			CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.font_color_white));
			churchWorkWeb2Activity = ChurchWorkWeb2Activity.this;
			main_header = (RelativeLayout) findViewById(R.id.main_header);
			main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
			main_header_back.setVisibility(View.VISIBLE);
			main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);

			work_webview = (WebView) findViewById(R.id.work_webview);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				work_webview.getSettings().setMixedContentMode(
						WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}
			// Removing these names before the page loads means page script cannot reach objects
			// registered under them; only "javaScriptChurchWork" is added below.
			work_webview.removeJavascriptInterface("searchBoxJavaBridge_");
            work_webview.removeJavascriptInterface("accessibility");
            work_webview.removeJavascriptInterface("accessibilityTraversal");
            work_webview.getSettings().setJavaScriptEnabled(true);
			work_webview.getSettings().setAllowContentAccess(false);
			// 设置滚动条
			work_webview.setVerticalScrollBarEnabled(false);


			// 最后将该类的实例加入JS的全局对象中。 配置H5调用JAVA
			work_webview.addJavascriptInterface(new JavaScriptChurchWork(), "javaScriptChurchWork");
			work_webview.getSettings().setSavePassword(false);

			// Returning true consumes every long press, so the WebView's default long-press
			// handling never runs.
			work_webview.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					return true;
				}
			});

			type = getIntent().getIntExtra("type", 0);

			main_header_back.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialogSureShow();
						}
					});
			//初始化界面
			initData();
		}
		super.onCreate(savedInstanceState);
	}

	@JavascriptInterface
	public void callJS()
	{
		// Repeats the JavaScript, scrollbar and bridge setup done in onCreate on the same WebView.
		work_webview.getSettings().setJavaScriptEnabled(true);
		// 设置滚动条
		work_webview.setVerticalScrollBarEnabled(false);
		// 最后将该类的实例加入JS的全局对象中。 配置H5调用JAVA
		work_webview.addJavascriptInterface(new JavaScriptChurchWork(), "javaScriptChurchWork");
	}


	@SuppressLint("JavascriptInterface")
	public void initData() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏

		// do_work is cleared after the first load, so a second call skips the question page and
		// only reinstalls the client.
		if (do_work) {
			main_header_name.setText("做题");
			work_web_time = (TextView) findViewById(R.id.work_web_time);
			workID = getIntent().getIntExtra("position", 0);

			Log.e("yang","workID.:-------"+workID);

			url = ClientConnImp.getSingleton().NetQueryWebApi("app-embedpage-Seatwork", "getQuestionList");
			// Each bracketed placeholder is swapped for a live value; for example with workID 57,
			// "[itemid]" becomes "57".
			url = url.replace("[userid]", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
			url = url.replace("[sessionkey]", MarsControl.getSingleton().sessionKey);
			url = url.replace("[os]", "2");
			url = url.replace("[itemid]", workID + "");

			// Appended with "&", which assumes the template already carries a query string.
			url = url + "&WorkType=" + "2";

			work_webview.loadUrl(url);
				Log.e("dahui", "url----"+url);

			do_work = false;
		}
		// The client is set after loadUrl here, so the first load may start before
		// HelloWebViewClient is installed.
		work_webview.setWebViewClient(new HelloWebViewClient());
	}

	public class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links open inside this same WebView, and returning true stops the system from
			// handing them to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();// 当WebView遇到证书错误，网页直接拒绝显示
		}
	}

	/**
	 * Script URLs must be loaded on the UI thread, so callers on other threads go through
	 * runOnUiThread.
	 */
	public void getAnswers() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (Control.getSingleton().isNetworkAvailable(churchWorkWeb2Activity)) {
					work_webview.loadUrl("javascript:getstrid2()");
				} else {
					Toast.makeText(churchWorkWeb2Activity, "当前没有可用网络！", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * Called from mHandler after the server accepts the answers; it reuses the URL field and adds
	 * a "[classid]" placeholder that the question URL does not use.
	 */
	public void success(int score) {
		main_header_name.setText("智慧作业");

		url = ClientConnImp.getSingleton().NetQueryWebApi("app-embedpage-Seatwork", "getSeatWorkDetailForStudent");
		url = url.replace("[userid]", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
		url = url.replace("[sessionkey]", MarsControl.getSingleton().sessionKey);
		url = url.replace("[os]", "2");
		url = url.replace("[itemid]", workID + "");
		url = url.replace("[classid]", MarsControl.getSingleton().studySchoolInfoResponse.getClassid() + "");

		url = url + "&WorkType=" + "2";

		work_webview.loadUrl(url);


			work_web_time.setText("得分: " + score + "分");
			isSuccess = true;
			work_web_time.setTextColor(getResources().getColor(R.color.red));

		// Only the first entry whose id equals workID changes: its status becomes 3 and its
		// finished count goes up by one (for example 4 to 5), then the adapter redraws.
		for (ChurchWorkBean churchWorkBean : ChurchWork2Activity.churchWorkActivity.seatWorkViews) {

			if (workID == churchWorkBean.getId()) {
				churchWorkBean.setStatus(3);
				churchWorkBean.setFinish_studentnum(churchWorkBean
						.getFinish_studentnum() + 1);

				ChurchWork2Activity.churchWorkActivity.myAdapter
						.notifyDataSetChanged();

				break;
			}
		}


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Requiring repeat count 0 means holding the back key opens the dialog only once. The key is
		// consumed, so the default back handling does not close the screen behind the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			dialogSureShow();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public TextView work_web_time;

	// 做答题的时候
	public void answer_dialog() {
		// 判断用户是否在做答的过程退出的。
		dialogSureShow();

	}

	/**
	 * Before submitting, a confirmation dialog with code 21 opens and an outside tap cannot
	 * dismiss it; after success this just finishes the activity.
	 */
	private void dialogSureShow() {
		if(!isSuccess){
			OverallSituation.dialogSure = new DialogSure(
					churchWorkWeb2Activity, R.style.dialog, "是否要提交答案。",
					21);
			OverallSituation.dialogSure.setCanceledOnTouchOutside(false);
			OverallSituation.dialogSure.show();
		}else{
			finish();
		}
	}
	public int type = 0;

	String answerData = "";

	// 提交答案
	public void submitAnswers(String answerText) {
		// For input "12:A~13:", splitting "13:" on ":" drops the trailing empty part, giving
		// length 1, so the result is
		// [{"question_id":12,"Myanswer":"A"},{"question_id":13,"Myanswer":""}].
		JSONArray jsonArray = new JSONArray(); // 拿到我们做的答案，
		JSONObject jsonObject = null;
		answerData = answerText;
		if (Control.getSingleton().isNetworkAvailable(churchWorkWeb2Activity)) {
			try {
				String answer[] = answerText.split("~");
				for (int i = 0; i < answer.length; i++) {
					jsonObject = new JSONObject();
					String answers[] = answer[i].split(":");
					jsonObject.put("question_id", Integer.valueOf(answers[0]));
					if (answers.length == 1) {
						jsonObject.put("Myanswer", "");
					} else {
						jsonObject.put("Myanswer", answers[1]);
					}

					jsonArray.put(jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Captured in a local string so the background thread below can read the finished
			// array.
			String myAnswer = jsonArray.toString();
			Log.e("dahui", "jsonArray==map===" +  jsonArray.toString());

			// The POST is started off the UI thread, and mHandler is passed along so the reply
			// comes back to it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = ClientConnImp.getSingleton().NetQueryWebApi("seatwork", "insertSeatworkAnswer");
					Map<String, String> map = new HashMap<String, String>();
					map.put("UserId", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
					map.put("SessionKey", MarsControl.getSingleton().sessionKey);
					map.put("OS", "2");
					// The same workID that built the page URL identifies the homework on submit.
					map.put("SeatworkId", workID + "");  // 作业id
					map.put("WorkType", "2");
					map.put("AnswerList", myAnswer);

					Log.e("dahui", "insertSeatworkAnswer==map===" +  map.toString());

					OkhttpRequest.getInstance().postInit(url,
							mHandler,
							map,1,
							1);
				}
			}).start();


		} else {
			Toast.makeText(churchWorkWeb2Activity, "当前没有可用网络！",
					Toast.LENGTH_SHORT).show();
		}

	}

	// 事件处理
	public Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message code 1 carries the raw reply text in obj; code 3 only triggers a retry
			// toast.
			switch(msg.what){
                case 1:
					String data = (String) msg.obj;
                    Log.e("dahui", "insertSeatworkAnswer==data===" + data);

                    runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonObject = new JSONObject(data);
								// A reply like {"Result":true,"Data":{"Score":90}} leads to
								// success(90); a false Result shows a failure toast.
								if (jsonObject.getBoolean("Result")) {
                                    JSONObject dataObj = jsonObject.getJSONObject("Data");
                                    int score = dataObj.getInt("Score");
									success(score);
								}else{
									Toast.makeText(ChurchWorkWeb2Activity.this, "提交失败！", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					break;
				case 3:
					Toast.makeText(ChurchWorkWeb2Activity.this, "提交失败，请稍后重试。", Toast.LENGTH_SHORT).show();
					break;

			}
		}
	};

	@Override
	protected void onDestroy() {
		main_header = null;
		main_header_back = null;
		main_header_name = null;
		work_webview = null;
		// Clearing the static reference means later readers of churchWorkWeb2Activity see null
		// instead of this destroyed screen.
		churchWorkWeb2Activity = null;

		EventBus.getDefault().unregister(this);
		// Balances the add to contextList done in onCreate on the logged-in path.
		OverallSituation.contextList.remove(this);
		Control.getSingleton().gc();
		super.onDestroy();
	}
}
