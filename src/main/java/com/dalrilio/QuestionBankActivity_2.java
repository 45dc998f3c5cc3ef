/*
 * Lets a teacher pick questions for a classroom task in two steps. onCreate checks the login, sets
 * up a list and a hidden WebView, and asks the server for the knowledge points of the subject and
 * grade passed in. The reply lands in mHandler, which fills pointIds and pointNames in step.
 * Tapping a point records it and swaps the list for the question bank page. setQuestion later
 * hands the recorded point to the classroom task screen. The static questionBankActivity_2
 * reference lives from onCreate until onDestroy.
 */
package com.dalrilio;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.dalrilio.official.http.OkhttpRequest;
import com.renlelin.adapter.TextAdapter;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.JavaScriptChurchWork;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选题：先选科目、年级下的知识点，再在题库网页里勾题。网页把题号交给
 * javaScriptChurchWork.subject_id，题号和知识点回到 ClassroomTask_3Activity。
 */
@SuppressLint("SetJavaScriptEnabled")
public class QuestionBankActivity_2 extends BaseActivity {
	/**
	 * Public and static so code elsewhere can reach the open instance; set in onCreate and nulled
	 * in onDestroy.
	 */
	public static QuestionBankActivity_2 questionBankActivity_2;

	private ListView question_point_list;
	private WebView question_web;
	private TextView content_no;
	/**
	 * Parallel to pointIds: index i of both lists describes the same knowledge point, and mHandler
	 * fills them together while showQuestions reads them together.
	 */
	private ArrayList<String> pointNames = new ArrayList<String>();
	private ArrayList<Integer> pointIds = new ArrayList<Integer>();
	private TextAdapter pointAdapter;
	private String konwledge_point = "";
	private int konwledge_point_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no login nothing can be queried, so the app state is cleared and the rest of setup,
		// including the contextList entry, is skipped.
		if (MarsControl.getSingleton().LoginRenlelin == null) {
			Control.getSingleton().programClear(this);
			return;
		}
		OverallSituation.contextList.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.question_bank_activity_2);
		CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.font_color_white));
		questionBankActivity_2 = this;
		RelativeLayout main_header = (RelativeLayout) findViewById(R.id.main_header);
		ImageView main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
		main_header_back.setVisibility(View.VISIBLE);
		main_header_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) main_header.findViewById(R.id.main_header_name)).setText("选择题目");
		content_no = (TextView) findViewById(R.id.content_no);
		question_web = (WebView) findViewById(R.id.question_web);
		// Removes any interface registered under searchBoxJavaBridge_ so page scripts cannot reach
		// that name; the page's bridge is javaScriptChurchWork, added below.
		question_web.removeJavascriptInterface("searchBoxJavaBridge_");
		question_web.getSettings().setJavaScriptEnabled(true);
		question_web.getSettings().setAllowContentAccess(false);
		question_web.addJavascriptInterface(new JavaScriptChurchWork(), "javaScriptChurchWork");
		// Setting a plain WebViewClient makes links load inside this WebView instead of opening an
		// external browser.
		question_web.setWebViewClient(new WebViewClient());
		question_point_list = (ListView) findViewById(R.id.question_point_list);
		pointAdapter = new TextAdapter(this, pointNames);
		question_point_list.setAdapter(pointAdapter);
		question_point_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showQuestions(position);
			}
		});
		// The launching intent must carry extras; getInt gives 0 for a missing subject or grade
		// key.
		Bundle bundle = getIntent().getExtras();
		getPoints(bundle.getInt("subject"), bundle.getInt("grade"));
	}

	private void getPoints(int subject, int grade) {
		if (!Control.getSingleton().isNetworkAvailable(this)) {
			Toast.makeText(this, "当前没有可用网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		final Map<String, String> map = new HashMap<String, String>();
		map.put("UserId", String.valueOf(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid()));
		map.put("SessionKey", MarsControl.getSingleton().sessionKey);
		map.put("OS", "2");
		map.put("SubjectId", subject + "");
		map.put("Grade", grade + "");
		// The POST runs off the main thread; the reply reaches mHandler, which accepts only what
		// == 1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ClientConnImp.getSingleton().NetQueryWebApi("seatwork", "getKnowledgePointList");
				OkhttpRequest.getInstance().postInit(url, mHandler, map, 1, 1);
			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy nulls question_web, so a reply that arrives after the screen has gone is
			// dropped here.
			if (question_web == null) {
				return;
			}
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				// Success needs both what == 1 and Result true; any other case, or a JSON error,
				// falls through to the failure toast.
				if (msg.what == 1 && json.getBoolean("Result")) {
					JSONArray data = json.getJSONArray("Data");
					// Points are appended without clearing the lists, which matches the single
					// getPoints call made from onCreate.
					for (int i = 0; i < data.length(); i++) {
						pointIds.add(data.getJSONObject(i).getInt("Id"));
						pointNames.add(data.getJSONObject(i).getString("Name"));
					}
					pointAdapter.notifyDataSetChanged();
					// An empty Data array leaves the list empty and shows the content_no
					// placeholder instead.
					content_no.setVisibility(pointNames.isEmpty() ? View.VISIBLE : View.GONE);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(QuestionBankActivity_2.this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	};

	/** 打开这个知识点的题库网页，网页里选好题后调用 subject_id。 */
	private void showQuestions(int position) {
		// Remembers the tapped point so setQuestion can report it after the page is done.
		konwledge_point = pointNames.get(position);
		konwledge_point_id = pointIds.get(position);
		String url = ClientConnImp.getSingleton().NetQueryWebApi("app-embedpage-Seatwork", "getQuestionBank");
		// The address carries [userid], [sessionkey], [os] and [itemid] placeholders, filled with
		// the current login, OS code 2 as in getPoints, and the point id.
		url = url.replace("[userid]", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "");
		url = url.replace("[sessionkey]", MarsControl.getSingleton().sessionKey);
		url = url.replace("[os]", "2");
		url = url.replace("[itemid]", konwledge_point_id + "");
		question_point_list.setVisibility(View.GONE);
		question_web.setVisibility(View.VISIBLE);
		question_web.loadUrl(url);
	}

	/** 题目已选定：把所选知识点交给发课堂任务界面。 */
	public void setQuestion() {
		// Needs ClassroomTask_3Activity.classroomTask3Activity to be set; passes the name and id
		// saved by the last showQuestions call, or "" and 0 if no point was tapped.
		ClassroomTask_3Activity.classroomTask3Activity.questionResult(konwledge_point, konwledge_point_id);
	}

	@Override
	protected void onDestroy() {
		// question_web is null only when onCreate returned early for a missing login; then nothing
		// was registered and nothing needs releasing.
		if (question_web != null) {
			questionBankActivity_2 = null;
			OverallSituation.contextList.remove(this);
			question_web.destroy();
			question_web = null;
		}
		super.onDestroy();
	}
}
