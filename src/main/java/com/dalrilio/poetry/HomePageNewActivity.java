/*
 * The home screen of the poetry level game. It shows the user's name and face, fetches the
 * player's game info from a web API, and offers buttons for the rules, the level list and the
 * leaderboard. requestMyGameInfo fills a request template and sends it through OkhttpRequest. The
 * reply arrives at the handler, and parseData then baseInfo write the pass count, grade ranking
 * and player count into the views. The static homePageActivity lets other screens call updateInfo
 * or regetPassScene while this screen is alive. An EventBus subscription reloads the face when
 * another screen changes it.
 */
package com.dalrilio.poetry;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renlelin.Game;

import com.cfwf.cb.usemars.EventBusPojo;
import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.animation.ClickImageView;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.DeviceUtil;
import com.renlelin.util.OverallSituation;
import com.dalrilio.BaseActivity;
import com.dalrilio.InterspaceActivity;
import com.dalrilio.learning.adapter.OnItemClickListener;
import com.dalrilio.official.http.OkhttpRequest;
import com.dalrilio.photo.util.FileUtils;
import com.syderen.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class HomePageNewActivity extends BaseActivity
		implements View.OnClickListener, OnItemClickListener {
	
	/**
	 * Set in onCreate only after the login check, and cleared in onDestroy, so it is null whenever
	 * no home screen exists.
	 */
	public static HomePageNewActivity homePageActivity;

	private ClickImageView layout_user;
	private ClickImageView iv_poetry_rule, txt_leaderboard;
	private ImageView iv_face;
	private TextView txt_name_value, txt_rank_value, txt_through_value;

	private TextView txt_rank_leader, txt_had_join;

	/**
	 * hadPassNumber holds the number of passed levels and is handed to LevelListNewActivity as
	 * "passed_scene".
	 */
	public int hadPassNumber, mScore;
	private String motto,grade_ranking,period_ranking;
	private int player_count;

	/**
	 * Message codes match the 1 and 2 passed to boutiqueRequest. Code 1 (success) and code 2
	 * (failure) are both parsed, because a failure body can still carry "errmsg" for a toast. Code
	 * 3 only shows a network error toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				DeviceUtil.logMsg("基本信息请求成功:" + result);
				parseData(result);
				break;
			case 2:
				result = (String) msg.obj;
				DeviceUtil.logMsg("基本信息请求失败:" + result);
				parseData(result);
				break;
			case 3:
				DeviceUtil.logMsg("网络请求错误:");
				Toast.makeText(HomePageNewActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a login (the process was restarted) there is nothing to show, so the app state
		// is cleared and the login screen opens.
		if (MarsControl.getSingleton().LoginRenlelin == null) {
			Control.getSingleton().programClear(this);
			return;
		}
		// Registration happens only after the login check passes, so the early-return path never
		// subscribes.
		EventBus.getDefault().register(this);
		homePageActivity = this;
		OverallSituation.contextList.add(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_home_poetry);
		CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.font_color_white));
		initView();
		initData();
	}

	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.main_header_back);
		back.setVisibility(View.VISIBLE);
		iv_poetry_rule = (ClickImageView) findViewById(R.id.iv_poetry_rule);
		iv_face = (ImageView) findViewById(R.id.iv_face);
		txt_name_value = (TextView) findViewById(R.id.txt_name_value);
		txt_rank_value = (TextView) findViewById(R.id.txt_rank_value);
		txt_through_value = (TextView) findViewById(R.id.txt_through_value);

		txt_rank_leader = (TextView) findViewById(R.id.txt_rank_leader);
		txt_had_join = (TextView) findViewById(R.id.txt_had_join);
		layout_user = (ClickImageView) findViewById(R.id.layout_user);
		txt_leaderboard = (ClickImageView) findViewById(R.id.txt_leaderboard);


		iv_poetry_rule.setOnClickListener(this);
		txt_leaderboard.setOnClickListener(this);
		layout_user.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void initData() {
		txt_name_value.setText(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUsername());
		String face = MarsControl.getSingleton().LoginRenlelin.getUserinfo().getCustomFace();
		int picsetId = MarsControl.getSingleton().LoginRenlelin.getUserinfo().getDefaultFace();
		FileUtils.getInstance().getFaceCorner(face, picsetId, iv_face, OverallSituation.FACE_RESID);
		requestMyGameInfo();
	}

	private void requestMyGameInfo(){
		// NetQueryWebApi returns a request template for this action. The [userid], [sessionkey]
		// and [gameid] placeholders are replaced with the current account, session key and game
		// id.
		String json = ClientConnImp.getSingleton().NetQueryWebApi("sccg_activity", "get_my_gameinfo");
		DeviceUtil.logMsg("获取个人游戏信息:" + json);
		json = json.replace("[userid]", MarsControl.getSingleton().account)
				.replace("[sessionkey]", MarsControl.getSingleton().sessionKey)
				.replace("[gameid]", OverallSituation.GAMEID)
				;
		// The request is asynchronous. Its reply comes back to the handler as message 1 or 2, with
		// the body string in obj.
		OkhttpRequest.getInstance().boutiqueRequest(json, handler, 1, 2);
	}

	/**
	 * When "result" is true, every numeric field arrives as a string and is read with parseInt. A
	 * missing key or a bad number is caught and only logged, so the views keep their old text.
	 * When "result" is false, the server's errmsg is shown as a toast.
	 */
	private void parseData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			if (json.getBoolean("result")) {
				Game game = new Game();
				// GConnEventData_UserGameInfo is an inner class of Game, so a Game instance is
				// needed just to create it.
				Game.GConnEventData_UserGameInfo responseObject = game.new GConnEventData_UserGameInfo();
				JSONObject jsondata = new JSONObject(json.getString("data"));
				responseObject.userid = Long.parseLong(jsondata.getString("userid"));
				responseObject.username = jsondata.getString("username");
				responseObject.userface = jsondata.getString("face");
				responseObject.period = Integer.parseInt(jsondata.getString("period"));
				responseObject.passed_scene_primary = Integer.parseInt(jsondata.getString("passed_scene"));
				responseObject.schoolid = Integer.parseInt(jsondata.getString("schoolid"));
				responseObject.schoolname = jsondata.getString("schoolname");
				// Both rankings are stored as strings and shown exactly as the server sent them.
				grade_ranking = jsondata.getString("grade_ranking");
				period_ranking = jsondata.getString("period_ranking");
				player_count = Integer.parseInt(jsondata.getString("player_count"));
				baseInfo(responseObject);
			} else {
				Toast.makeText(this, json.getString("errmsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			DeviceUtil.logMsg("parseData error " + e.getLocalizedMessage());
		}
	}

	public void baseInfo(Game.GConnEventData_UserGameInfo responseObject) {
		Log.e("dahui", "baseInfo" +
				" motto" + responseObject.motto +
				" score : " + responseObject.score
		);

		Intent data = getIntent();
		// The participant count comes from the launching intent, else from the server response.
		int playerCount = data.getIntExtra("player_count", player_count);
		txt_had_join.setText("已参加"+playerCount+"人");

		hadPassNumber = responseObject.passed_scene_primary;

		txt_rank_value.setText("年级排名第"+grade_ranking+"名");
		txt_through_value.setText("已闯关"+hadPassNumber + "关");
 	}

	/*
	 *其他页面更改了自己的头像及其图片更改事件的发送处理
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void busEvent(EventBusPojo eventBusPojo) {
		// Only events addressed to this class are handled. Command 105 reloads the face from the
		// logged-in user's current info.
		if (eventBusPojo.cls.equals(HomePageNewActivity.class)) {
			Log.e("yang", "HomePageNewActivity i dont know ");
			switch (eventBusPojo.cmd) {
			case 105: {
				String faceurl = MarsControl.getSingleton().LoginRenlelin.getUserinfo().getCustomFace();
				int defaultface = MarsControl.getSingleton().LoginRenlelin.getUserinfo().getDefaultFace();
				FileUtils.getInstance().getFaceCorner(faceurl, defaultface, iv_face, OverallSituation.FACE_RESID);
			}
		}
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_poetry_rule:
			Intent ruleIntent = new Intent(this, InterspaceActivity.class);
			ruleIntent.putExtra("sign",22);
			startActivity(ruleIntent);
			break;
		case R.id.layout_user:
			// The level list gets the current pass count, so hadPassNumber must be loaded first or
			// it is still 0. onItemClick opens the same list without it.
			Intent intent = new Intent(this, LevelListNewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("passed_scene", hadPassNumber);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.txt_leaderboard:
			Intent leaderboardIntent = new Intent(this, InterspaceActivity.class);
			leaderboardIntent.putExtra("sign",24);
			startActivity(leaderboardIntent);
			break;
		case R.id.main_header_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(View v, int position, int id) {
		// Only position 0 is handled, and any other item click is ignored.
		if (position == 0) {
			startActivity(new Intent(this, LevelListNewActivity.class));
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Clearing the static reference stops other screens from calling into a destroyed
		// activity.
		homePageActivity = null;
		OverallSituation.contextList.remove(this);
	}

	/**
	 * Updates the fields and views directly without a server request. The rank is stored as a
	 * string so a later baseInfo shows the same value.
	 */
	public void updateInfo(int passScene, int rankNumber){
		hadPassNumber = passScene;
		grade_ranking = String.valueOf(rankNumber);
		txt_through_value.setText("已闯关"+hadPassNumber + "关");
		txt_rank_value.setText("年级排名第"+rankNumber+"名");
	}

	/**
	 * The new pass count is shown at once and then fetched again from the server. When the reply
	 * arrives, baseInfo overwrites it with the server's value.
	 */
	public void regetPassScene(int oldScene, int passScene){
		hadPassNumber = passScene;
		txt_through_value.setText("已闯关"+hadPassNumber + "关");
		requestMyGameInfo();
	}
}
