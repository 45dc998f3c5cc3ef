/*
 * Shows a level map: asks the server for the scene list, parses the JSON reply that comes back
 * through the handler, and splits the scenes ten to a page. Each page is a grid RecyclerView
 * inside a ViewPager, with a horizontal strip of ten rank titles above it. all_position holds the
 * page on screen and now_position the scene last tapped within it. Later EventBus events, score
 * replies and dialogs all read these two fields.
 * HomePageNewActivity.homePageActivity.hadPassNumber, the number of scenes passed, sets the page
 * labels, the starting page and whether a scene is free to open.
 */
package com.dalrilio.poetry;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renlelin.Game;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.DeviceUtil;
import com.renlelin.util.OverallSituation;
import com.dalrilio.BaseActivity;
import com.dalrilio.learning.adapter.LevelRcyvAllAdapter;
import com.dalrilio.learning.adapter.OnItemClickListener;
import com.dalrilio.learning.bean.GameTypeModel;
import com.dalrilio.learning.bean.LevelListPojo;
import com.dalrilio.official.http.OkhttpRequest;
import com.dalrilio.poetry.adapter.LevelRcyVAdapter;
import com.syderen.R;
import com.simple.transformslibrary.RotateDownTransformer;
import com.simple.transformslibrary.TransformUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class LevelListNewActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, ViewPager.OnPageChangeListener {
	private TextView main_header_name;
	private ViewPager viewPager;
	private Button btn_level;

	/**
	 * One RecyclerView per page, at the page's index; MyAdapter serves these views to the pager.
	 */
	private List<View> viewList = new ArrayList<>();
	/**
	 * 1 when the grade is below 7, otherwise 2; handed to every answer dialog.
	 */
	protected int period;
	private MyAdapter myAdapter;

	/**
	 * One list of scene models per page of ten; its indexes line up with viewList and adapters.
	 */
	private List<List<GameTypeModel>> dataList;

	/**
	 * Grid adapters in the order viewData made them, which is page order, so adapters.get(page) is
	 * that page's adapter.
	 */
	private List<LevelRcyVAdapter> adapters;
	/**
	 * Ten title rows for the strip, one per page; setPosition reads the title at the page index.
	 */
	private List<GameTypeModel> list_now;
	/**
	 * Page now shown; only setPosition writes it.
	 */
	private int all_position;
	private RecyclerView recy_all;
	/**
	 * Last fully visible item of the title strip, updated on every scroll; onPageSelected uses it
	 * to decide how far to scroll.
	 */
	private int lastVisPosition;
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static LevelListNewActivity levelListActivity;
	/**
	 * Index within the current page of the last scene tapped; the pass event and score reply both
	 * act on this scene.
	 */
	private int now_position;

	//1、2:关卡树请求结果  3:网络错误  4、5:积分请求结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is built while the activity is constructed on the main thread, so both
			// parsers run there and can touch views.
			switch (msg.what) {
				case 1:
				case 2:
					parseData((String) msg.obj);
					break;
				case 3:
					DeviceUtil.logMsg("网络请求错误:");
					break;
				case 4:
				case 5:
					parseSign((String) msg.obj);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		levelListActivity = this;
		OverallSituation.contextList.add(this);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_levellist);
		CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.gameBule));
		// Registered before the request goes out, so scene info posted over EventBus is not
		// missed.
		EventBus.getDefault().register(this);
		// initView must run first: initData writes main_header_name and recy_all.
		initView();
		initData();
	}
	private void initView() {

		RelativeLayout mRlHeader = (RelativeLayout)findViewById(R.id.main_header);
		ImageView mImgBack = (ImageView)mRlHeader.findViewById(R.id.main_header_back);
		mImgBack.setVisibility(View.VISIBLE);
		mRlHeader.setBackgroundColor(getResources().getColor(R.color.none_color));
		main_header_name = (TextView)mRlHeader.findViewById(R.id.main_header_name);
		main_header_name.setText("");
		mImgBack.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		btn_level = (Button) findViewById(R.id.btn_level);
		((TextView) findViewById(R.id.txt_change)).setVisibility(View.GONE);
		recy_all = (RecyclerView) findViewById(R.id.recy_all);
		viewPager.setOnPageChangeListener(this);
		TransformUtil.forward(viewPager,new RotateDownTransformer());
		// Keeps up to five pages on each side attached; with at most ten pages, most stay built.
		viewPager.setOffscreenPageLimit(5);
	}

	private void initData() {
		int grade = MarsControl.getSingleton().studySchoolInfoResponse.getGrade();
		// For example, grade 8 gives period 2 and the header text for secondary school.
		period = grade < 7 ? 1:2;//1小学阶段

		DeviceUtil.logMsg("grade:"+grade);
		main_header_name.setText(grade < 7 ? "小学关卡" : "中学关卡");
		// The reply is handled later by parseData under handler codes 1 and 2; the strip below is
		// set up without waiting for it.
		GConnGetGameScenesInfo(period);
		//初始化标题
		list_now = new ArrayList<>();
		// Ten titles in page order: the title at index p names scenes p*10+1 to p*10+10.
		addAllBean(list_now,"无名小卒");
		addAllBean(list_now,"初出茅庐");
		addAllBean(list_now,"崭露头角");
		addAllBean(list_now,"大显身手");
		addAllBean(list_now,"登堂入室");
		addAllBean(list_now,"声名鹊起");
		addAllBean(list_now,"名声大噪");
		addAllBean(list_now,"炉火纯青");
		addAllBean(list_now,"登峰造极");
		addAllBean(list_now,"空前绝后");
		recy_all.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// The cast holds because the manager set below is a LinearLayoutManager.
				lastVisPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();

			}
		});
		// Horizontal strip; onItemClick treats a type 1 click position as the page to open.
		LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		LevelRcyvAllAdapter levelRcyvAllAdapter = new LevelRcyvAllAdapter(list_now,this,this);
		recy_all.setLayoutManager(linearLayoutManager);
		recy_all.setAdapter(levelRcyvAllAdapter);
	}

	private void GConnGetGameScenesInfo(int period)
	{
		// The URL template holds [userid], [sessionkey] and [gameid] markers, replaced below by
		// the account, session key and game id.
		String requestURL = ClientConnImp.getSingleton().NetQueryWebApi("sccg_activity", "get_game_scenes_info");
		DeviceUtil.logMsg("获取服务器关卡树:"+requestURL);
		String sReq=requestURL.replace("[userid]", MarsControl.getSingleton().account)
				.replace("[sessionkey]", MarsControl.getSingleton().sessionKey)
				.replace("[gameid]", OverallSituation.GAMEID);

		// 1 and 2 are the handler codes the reply is delivered under.
		OkhttpRequest.getInstance().boutiqueRequest(sReq, handler,1,2);
	}

	/**
	 * Model with only a title, used for a strip item.
	 */
	private void addAllBean(List<GameTypeModel> list,String title) {
		GameTypeModel model = new GameTypeModel();
		model.setTitle(title);
		list.add(model);
	}

	/**
	 * Appends the new adapter to adapters, so calls must come in page order to keep
	 * adapters.get(page) correct.
	 */
	private void viewData(RecyclerView itemRcyv,List<GameTypeModel> list){

		GridLayoutManager gridLayoutManager=new GridLayoutManager(this,3);
		LevelRcyVAdapter levelRcyVAdapter = new LevelRcyVAdapter(list,this,LevelListNewActivity.this);
		adapters.add(levelRcyVAdapter);
		itemRcyv.setLayoutManager(gridLayoutManager);
		itemRcyv.setAdapter(levelRcyVAdapter);
	}

	/**
	 * Rebuilds every page from a scene list. Order matters: the pass count on the home screen is
	 * updated first, then the lists are emptied, then the pager is detached and the pages are
	 * rebuilt. setPosition reads the updated count.
	 */
	public void baseInfo(Game.GConnEventData_GameScenesInfo args) {
		HomePageNewActivity.homePageActivity.regetPassScene(args.period, args.passed_scene);//重新设置通关数
		resetList(args.scenes.length);
		// With no adapter attached, the first initList call attaches myAdapter; later calls jump
		// to page 0 and notify.
		viewPager.setAdapter(null);
		for(int i = 0;i<args.scenes.length;i++){

			// Scenes are grouped ten per page; a page's view is built when its tenth scene (index
			// 9, 19, ...) arrives, and a trailing page with fewer than ten scenes gets its view after
			// the loop. Indexes from 100 up fall to the default branch and are not shown.
			switch(i / 10){
				case 0:
					dataList.get(0).add(initModel(i, args));
					if(i == 9){
						initList(dataList.get(0), i);
					}
					break;
				case 1:
					dataList.get(1).add(initModel(i, args));
					if(i == 19){
						initList(dataList.get(1), i);
					}
					break;
				case 2:
					dataList.get(2).add(initModel(i, args));
					if(i == 29){
						initList(dataList.get(2), i);
					}
					break;
				case 3:
					dataList.get(3).add(initModel(i, args));
					if(i == 39){
						initList(dataList.get(3), i);
					}
					break;
				case 4:
					dataList.get(4).add(initModel(i, args));
					if(i == 49){
						initList(dataList.get(4), i);
					}
					break;
				case 5:
					dataList.get(5).add(initModel(i, args));
					if(i == 59){
						initList(dataList.get(5), i);
					}
					break;
				case 6:
					dataList.get(6).add(initModel(i, args));
					if(i == 69){
						initList(dataList.get(6), i);
					}
					break;
				case 7:
					dataList.get(7).add(initModel(i, args));
					if(i == 79){
						initList(dataList.get(7), i);
					}
					break;
				case 8:
					dataList.get(8).add(initModel(i, args));
					if(i == 89){
						initList(dataList.get(8), i);
					}
					break;
				case 9:
					dataList.get(9).add(initModel(i, args));
					if(i == 99){
						initList(dataList.get(9), i);
					}
					break;
				default:
					break;
			}
		}
		// For example, 23 scenes: pages 0 and 1 were built at i = 9 and 19, and here page 23/10 =
		// 2 is built with pos 22, which goes to viewList index 2.
		if (args.scenes.length % 10 != 0 && args.scenes.length < 100) {
			initList(dataList.get(args.scenes.length / 10), args.scenes.length - 1);
		}
		// Picks the starting page from the pass count. 0 to 9 passes leave the pager where
		// initList left it; 35 passes opens page 3. 90 to 109 passes give page 9 or 10, and both
		// open page 9, the last title.
		int hadPassNumber = HomePageNewActivity.homePageActivity.hadPassNumber;
		int page = hadPassNumber / 10;
		if(page != 0){
			if(page  != 9){
				if(page != 10){
					setPosition(page);
					scrollerRank();
					return;
				}
			}
			setPosition(9);
			scrollerRank();
		}
	}

	/**
	 * Reads "result"; on false the server's errmsg is toasted. On true, "data" is itself a JSON
	 * string holding the period, counts and a "scenes" array string, and each number is read as a
	 * string and parsed. Any exception, such as a missing key or a non-numeric value, is only
	 * logged, so the map stays as it was.
	 */
	private void parseData(String sResp)
	{
		try {
			JSONObject jsonResp=new JSONObject(sResp);
			boolean bResult=jsonResp.getBoolean("result");
			if (bResult){
				Game game = new Game();
				// Inner classes of Game need an enclosing Game instance, hence game.new.
				Game.GConnEventData_GameScenesInfo info = game.new GConnEventData_GameScenesInfo();
				JSONObject jsonObj = new JSONObject(jsonResp.getString("data"));
				info.period = Integer.parseInt(jsonObj.getString("period"));
				info.scene_count = Integer.parseInt(jsonObj.getString("scene_count"));
				info.passed_scene = Integer.parseInt(jsonObj.getString("passed_scene"));
				JSONArray scenes = new JSONArray(jsonObj.getString("scenes"));
				// The map has as many scenes as came, not the 100 places the array starts with.
				info.scenes = new Game.GConnEventData_SceneItemInfo[scenes.length()];
				for (int i=0;i<scenes.length();i++){
					Game.GConnEventData_SceneItemInfo sceneItemInfo = game.new GConnEventData_SceneItemInfo();
					sceneItemInfo.number = Integer.parseInt(scenes.getJSONObject(i).getString("number"));
					sceneItemInfo.difficulty_level = Integer.parseInt(scenes.getJSONObject(i).getString("diff_level"));
					sceneItemInfo.cost_score = Integer.parseInt(scenes.getJSONObject(i).getString("cost"));
					sceneItemInfo.gain_score = Integer.parseInt(scenes.getJSONObject(i).getString("gain"));
					sceneItemInfo.gain_experience = Integer.parseInt(scenes.getJSONObject(i).getString("experience"));
					sceneItemInfo.question_count = Integer.parseInt(scenes.getJSONObject(i).getString("ques_count"));
					sceneItemInfo.time_limit = Integer.parseInt(scenes.getJSONObject(i).getString("time_limit"));
					sceneItemInfo.has_pass_count = Integer.parseInt(scenes.getJSONObject(i).getString("has_pass"));
					info.scenes[i] = sceneItemInfo;
				}
				baseInfo(info);
			}
			else {
				Toast.makeText(LevelListNewActivity.this, jsonResp.getString("errmsg"),Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e){
			DeviceUtil.logMsg("parseData error " + e.getLocalizedMessage());
		}
	}
	/**
	 * Same scene info delivered over EventBus on the main thread; handled exactly like a parsed
	 * server reply.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void baseInfo2(Game.GConnEventData_GameScenesInfo args) {
		baseInfo(args);
	}
	/**
	 * Event type one means the tapped scene was passed. Its pass count goes up by one, and the
	 * current and next pages are redrawn with their animations cleared. The view then moves to the
	 * next page when the home pass count reaches a multiple of ten below 90. For example, 20
	 * passes moves from page 1 to page 2, while 90 stays on page 9.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void test(LevelListPojo levelListPojo) {
		switch (levelListPojo.mType) {
			case one:
				Log.e("yang", "11111 hadPassNumber:"+HomePageNewActivity.homePageActivity.hadPassNumber);
				adapters.get(all_position).clearAnim();
				int has_pass_count = dataList.get(all_position).get(now_position).getHas_pass_count();
				dataList.get(all_position).get(now_position).setHas_pass_count(++has_pass_count);
				adapters.get(all_position).notifyDataSetChanged();
				// Page 9 is the last title page, so only pages 0 to 8 have a next page to refresh.
				if (all_position <9){
					adapters.get(all_position+1).clearAnim();
					adapters.get(all_position+1).notifyDataSetChanged();
				}
				if (HomePageNewActivity.homePageActivity.hadPassNumber % 10 == 0 && HomePageNewActivity.homePageActivity.hadPassNumber / 10 < 9){
					setPosition(++all_position);
				}else {
					setPosition(all_position);
				}
				break;
			case two:
				Log.e("yang", "2222 ");

				break;
			case three:
				Log.e("yang", "333 ");
				// A Long is a score to check against the scene's cost; anything else is taken as a
				// message string and toasted.
				if (levelListPojo.obj instanceof Long){
					itemPassingEvent((long)levelListPojo.obj);
				}else {
					Toast.makeText(this, (String) levelListPojo.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.main_header_back:
				finish();
				break;
			case R.id.txt_change:
				AnswerNewDialog answerDialog = new AnswerNewDialog(this,R.style.dialog,3);
				answerDialog.setCanceledOnTouchOutside(false);
				answerDialog.show();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(View view, int position, int type) {
		switch (type){
			case 1:
				setPosition(position);
				break;
			case 2:
				now_position = position;
				int number = dataList.get(all_position).get(position).getNumber();
				int time_limit = dataList.get(all_position).get(position).getTime_limit();
				int cost_score = dataList.get(all_position).get(position).getCost_score();
				int has_pass_count = dataList.get(all_position).get(position).getHas_pass_count();
				int gain_score = dataList.get(all_position).get(position).getGain_score();
				int gain_experience = dataList.get(all_position).get(position).getGain_experience();

				// Without a network only a toast is shown and no dialog opens.
				if (!Control.getSingleton().isNetworkAvailable(this)){
					Toast.makeText(this,getResources().getString(R.string.doConnect), Toast.LENGTH_SHORT).show();
				}else{
					if (number == HomePageNewActivity.homePageActivity.hadPassNumber + 1){
						gotoDialog(time_limit, 0, number, has_pass_count,
								gain_score, gain_experience,1);
					}else if (HomePageNewActivity.homePageActivity.hadPassNumber >= number){
						gotoDialog(time_limit, 0, number, has_pass_count,
								gain_score, gain_experience,1);
					}else {
						gotoDialog(time_limit, cost_score, number, has_pass_count,
								gain_score, gain_experience,4);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * On success "data" is a score string that is parsed and checked against the tapped scene's
	 * cost; errors are toasted or logged as in parseData.
	 */
	private void parseSign(String sResp) {
		try {
			JSONObject jsonResp=new JSONObject(sResp);
			boolean bResult=jsonResp.getBoolean("result");
			if (bResult) {
				int score = Integer.parseInt(jsonResp.getString("data"));
				itemPassingEvent(score);
			}
			else {
				Toast.makeText(this, jsonResp.getString("errmsg"), Toast.LENGTH_SHORT).show();
			}

		}
		catch (Exception e) {
			DeviceUtil.logMsg("parseData error " + e.getLocalizedMessage());
		}
	}
	/**
	 * Uses the scene at all_position and now_position, so it must follow a tap that set
	 * now_position. A score of 50 against a cost of 30 gives dialog type 1; a score of 20 gives
	 * type 2. Both pass the cost.
	 */
	private void itemPassingEvent(long score) {
		int number = dataList.get(all_position).get(now_position).getNumber();
		int time_limit = dataList.get(all_position).get(now_position).getTime_limit();
		int cost_score = dataList.get(all_position).get(now_position).getCost_score();
		int has_pass_count = dataList.get(all_position).get(now_position).getHas_pass_count();
		int gain_score = dataList.get(all_position).get(now_position).getGain_score();
		int gain_experience = dataList.get(all_position).get(now_position).getGain_experience();

		if (score >= cost_score) {
			gotoDialog(time_limit, cost_score, number, has_pass_count,
					gain_score, gain_experience,1);
		}else {
			gotoDialog(time_limit, cost_score, number, has_pass_count,
					gain_score, gain_experience,2);
		}
	}

	/**
	 * True while an answer dialog is open; cleared by the dismiss listener.
	 */
	private boolean isShow;

	/**
	 * While a dialog is showing, further calls are dropped, so double taps or late events cannot
	 * stack dialogs.
	 */
	private void gotoDialog(int time_limit, int cost_score, int number, int has_pass_count, int gain_score, int gain_experience,int type) {
		if (!isShow) {
			isShow = true;
			AnswerNewDialog answerDialog = new AnswerNewDialog(this, R.style.dialog, time_limit, cost_score, number, has_pass_count, gain_score, gain_experience,period,type);
			answerDialog.setCanceledOnTouchOutside(true);
			answerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isShow = false;
				}
			});
			answerDialog.show();
		}
	}

	/**
	 * Copies scene i of the reply into a model for the grid.
	 */
	private GameTypeModel initModel(int i,Game.GConnEventData_GameScenesInfo args){
		GameTypeModel pojo = new GameTypeModel();
		pojo.setNumber(args.scenes[i].number);
		pojo.setDifficulty_level(args.scenes[i].difficulty_level);
		pojo.setCost_score(args.scenes[i].cost_score);
		pojo.setGain_score(args.scenes[i].gain_score);
		pojo.setGain_experience(args.scenes[i].gain_experience);
		pojo.setQuestion_count(args.scenes[i].question_count);
		pojo.setTime_limit(args.scenes[i].time_limit);
		pojo.setHas_pass_count(args.scenes[i].has_pass_count);
		return pojo;
	}

	/**
	 * pos is the last scene index of the page, so pos/10 is the page: 9 gives 0 and 22 gives 2.
	 * Inserting at that index works only because pages arrive in order and viewList was cleared
	 * first.
	 */
	private void initList(List<GameTypeModel> list,int pos){
		RecyclerView itemRcyv = new RecyclerView(this);
		viewData(itemRcyv,list);
		viewList.add(pos / 10, itemRcyv);
		if (myAdapter == null) {
			myAdapter = new MyAdapter();
		}
		if(viewPager.getAdapter() == null){
			viewPager.setAdapter(myAdapter);
			return;
		}
		setPosition(0);
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Each page object is the RecyclerView itself, so isViewFromObject can compare identity. Each
	 * time a page is attached, its grid adapter is refreshed so it shows the latest pass counts.
	 */
	private class MyAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			adapters.get(position).notifyDataSetChanged();
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	/**
	 * Empties viewList and adapters and makes sure dataList has enough page lists. onDestroy calls
	 * it with 0, which only empties what exists.
	 */
	private void resetList(int num){
		if(!viewList.isEmpty()){
			viewList.clear();
		}
		if(adapters == null){
			adapters = new ArrayList<>();
		}
		adapters.clear();
		if(dataList == null){
			dataList = new ArrayList<>();
		}
		// One page list for each ten scenes or part of ten (95 scenes gives 10 lists); later calls
		// reuse and empty them, adding lists when the scene count has grown.
		for(int i = dataList.size();i<(num+9)/10;i++){
			dataList.add(new ArrayList<GameTypeModel>());
		}
		for(int i = 0;i<dataList.size();i++){
			dataList.get(i).clear();
		}
	}
	/**
	 * Labels the page with its title and progress. With 23 passes: page 1 reads 10/10, page 2
	 * reads 3/10 and page 3 reads 0/10. all_position is written before setCurrentItem, so an
	 * onPageSelected fired by that call sees no distance to scroll from all_position.
	 */
	private void setPosition(int position) {
		int hadPassNumber = HomePageNewActivity.homePageActivity.hadPassNumber;
		String name;
		int page = hadPassNumber / 10;
		int itemId = hadPassNumber % 10;
		all_position = position;
		if(page > position){
			name = list_now.get(position).getTitle()+" 10/10";
		}else if(page == position && itemId == 0){
			name = list_now.get(position).getTitle()+" 0/10";
		}else if(page == position && itemId != 0){
			name = list_now.get(position).getTitle()+" "+itemId+"/10";
		}else {
			name = list_now.get(position).getTitle()+" 0/10";
		}
		btn_level.setText(name);
		viewPager.setCurrentItem(position);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		levelListActivity = null;
		myAdapter = null;
		resetList(0);
		dataList = null;
		adapters = null;
		OverallSituation.contextList.remove(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if (recy_all != null) {
			int itemWidth = recy_all.getLayoutManager().getChildAt(0).getWidth();
			int n = Math.abs( position - all_position);
			//本次滚动条目
			int tmpN = Math.abs(position - lastVisPosition);

			if (tmpN > 1) {
				if (lastVisPosition < position)
					recy_all.smoothScrollBy(tmpN*itemWidth, 0);
				else
					recy_all.smoothScrollBy(-tmpN*itemWidth, 0);
			} else {
				if (all_position < position) {
					recy_all.smoothScrollBy(n*itemWidth, 0);
				} else {
					recy_all.smoothScrollBy(-n*itemWidth, 0);
				}
			}
		}
		setPosition(position);
	}

	/**
	 * Scrolls from the strip's current offset by all_position item widths, so page 4 moves four
	 * widths; used right after baseInfo picks the starting page.
	 */
	private void scrollerRank() {
		int itemWidth = recy_all.getLayoutManager().getChildAt(0).getWidth();
		recy_all.smoothScrollBy(all_position*itemWidth, 0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
