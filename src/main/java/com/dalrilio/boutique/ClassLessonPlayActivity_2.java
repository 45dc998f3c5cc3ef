/*
 * Plays one course video through an ExoMedia VideoView, loads its details, switches between an
 * introduction fragment and a comment fragment, and reports watch progress to the server. onCreate
 * reads intent extras, wires the controls, shows the introduction fragment and sends the detail
 * request on a background thread. The reply comes back through mHandler to parseData, which builds
 * a ShopModel, gives it to the introduction fragment and starts or defers playback. While the
 * video plays, a one-second Timer posts a watch log every 60 ticks. Pause, completion, onStop and
 * back each stop it with a pause log, and every log carries the same per-instance token.
 */
package com.dalrilio.boutique;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.dou361.ijkplayer.listener.OnShowThumbnailListener;
import com.renlelin.Interface.ClassLessonInterface;
import com.renlelin.Interface.TVShowInterface;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.DeviceUtil;
import com.renlelin.util.OverallSituation;
import com.renlelin.video.CoursePlayerView;
import com.renlelin.video.CustomVideoControls;
import com.dalrilio.BaseActivity;
import com.dalrilio.boutique.bean.ShopModel;
import com.dalrilio.fragment.ClassLessonWatchDetailFragment;
import com.dalrilio.fragment.CoursePlayCommentFragment;
import com.dalrilio.official.http.OkhttpRequest;
import com.photoselector.util.CommonUtils;
import com.syderen.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity passes itself as both TVShowInterface and ClassLessonInterface to the custom
 * controls and to the fragments it creates, so their callbacks come back here.
 */
public class ClassLessonPlayActivity_2 extends BaseActivity implements TVShowInterface, View.OnClickListener , ClassLessonInterface {
    private LinearLayout ly_player, ly_courseIntro;
    private ImageView iv_expansion;
    private LinearLayout ly_top;
    private View rootView;
    private TextView txt_watch, txt_message;
    private ImageView line, line2;
    private CoursePlayerView player;
    private ClassLessonWatchDetailFragment watchDetailFragment;
    private CoursePlayCommentFragment msgRecordFragment;
    private boolean fromMsg=false;
    /**
     * 0 means the introduction tab is shown and 1 the comment tab; onClick compares against it so
     * tapping the tab already shown does nothing.
     */
    private int typeDetail;

    /**
     * Read from the intent in initData before requestClsLesson runs; it is sent as ItemId in the
     * detail request and as WeikeId or ItemId in each watch log.
     */
    public int weike_id = 0;
    public String courseTitle = "";
    /**
     * Starts from the intent extra, then parseData replaces it with the response's UserId when
     * that key is present.
     */
    public int courseAuthor = 0;
    public boolean hadFinishPlay=false;	// 播放完毕

    private VideoView mVideoView = null ;
    private RelativeLayout exomedia_layout ;
    private CustomVideoControls customVideoControls ;
    /**
     * Chooses between the weike endpoints and the school course video endpoints for both the
     * detail request and the watch logs; onCreate overwrites the default from the "videotype"
     * extra.
     */
    private int mVideoType = OverallSituation.videoTypeWeike ;

    /**
     * Only one Timer is kept: startPlayLogTimer cancels any previous one before creating a new
     * one, so ticks never double up.
     */
    private Timer timerAddPlayLog = null ;
    private TimerTask timerTaskAddPlayLog = null ;
    //时间计时器
    private int timerCountPlayLog = 0 ;
    //每隔多少秒添加一个日志
    private int addPlayLogInvokeSeconds = 60 ;

    //观看记录的TOKEN,一次观看记录都要生产一个
    private String watchVideoToken = "" ;

    /**
     * Stays null until a detail response with Result true has been parsed.
     */
    public ShopModel courseInfo = null;

    /**
     * Set in onBackPressed so that the onStop that follows does not restart the log timer through
     * pausePlay's not-playing branch.
     */
    private boolean mBackClick  = false ;
    /**
     * Message codes: 1 carries the detail response body, 2 and 3 show request failure toasts, 4
     * carries the comment count response, 5 only logs, and 6 carries the watch log response, which
     * is only logged.
     */
    public  Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    String data = (String) msg.obj;
                    parseData(data);
                    break;
                case 2:
                    Toast.makeText(ClassLessonPlayActivity_2.this, "请求失败，请尝试重新登陆或稍后重试",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(ClassLessonPlayActivity_2.this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 4:
                    data = (String) msg.obj;
                    parseCommentCount(data);
                case 5:
                    Log.e("dahui","ClassLessonPlayActivity_2:+++++++++1");
                    break;
                case 6:
                    Log.e("debug","response add video log.re="+(String)msg.obj);
                    break;
            }
        }
    } ;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boutique_classlesson_play_2);

        OverallSituation.contextList.add(this);

        // One 20-character random token per activity instance, so every watch log sent while this
        // screen is open is grouped under the same WatchToken.
        watchVideoToken = CommonUtil.getInstance().getRandomString(20);

        initView();
        initData();
        // The video type is read after initData but before initIntroductionFragment and
        // requestClsLesson, because both of those use mVideoType and the request also needs
        // weike_id, which initData sets.
        mVideoType = getIntent().getIntExtra("videotype",OverallSituation.videoTypeWeike) ;

        initIntroductionFragment();

        // The request runs asynchronously; nothing plays until its reply reaches parseData through
        // mHandler.
        requestClsLesson();
        fromMsg = getIntent().getBooleanExtra("fromMsg",false);

        // When opened from a message, the comment fragment is added and shown on top; the
        // introduction fragment created just before stays hidden.
        if(fromMsg) {
            typeDetail = 1;
            initMsgRecordFragment();
        }
    }

    private void initView(){
        ly_player = (LinearLayout) findViewById(R.id.ly_player);
        ly_courseIntro = (LinearLayout) findViewById(R.id.ly_courseIntro);

        exomedia_layout = (RelativeLayout)findViewById(R.id.exomedia_layout) ;
        mVideoView = (VideoView)exomedia_layout.findViewById(R.id.exomedia_videoview) ;
        line = (ImageView) findViewById(R.id.line);
        line2 = (ImageView) findViewById(R.id.line2);
        txt_watch = (TextView) findViewById(R.id.txt_watch);
        txt_message = (TextView) findViewById(R.id.txt_message);
        txt_watch.setOnClickListener(this);
        txt_message.setOnClickListener(this);

        txt_message.setText("评论") ;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initData(){
        customVideoControls = new CustomVideoControls(this);
        customVideoControls.setTvshowstate(this, this);
        customVideoControls.setTitle("i dont know");
        mVideoView.setControls(customVideoControls);
        // The custom controls' own control bar is hidden from the start.
        customVideoControls.ly_control.setVisibility(View.GONE);
        customVideoControls.setButtonListener(new VideoControlsButtonListener() {
            @Override
            public boolean onPlayPauseClicked() {
                // A pause stops the log timer, and stopping it sends a log with Pause=1. A start
                // restarts the timer and immediately sends a log with Pause=0. Returning true
                // tells the controls that the click was handled here.
                if(mVideoView == null) {
                    return false;
                }
                if(mVideoView.isPlaying()){
                    mVideoView.pause();
                    stopPlayLogTimer() ;
                }else{
                    mVideoView.start();
                    startPlayLogTimer() ;
                    addWatchLog(false);
                }
                return true;
            }

            @Override
            public boolean onFastForwardClicked() {
                return false;
            }

            @Override
            public boolean onRewindClicked() {
                return false;
            }

            @Override
            public boolean onNextClicked() {
                return false;
            }

            @Override
            public boolean onPreviousClicked() {
                return false;
            }
        });


        setListener();
        mVideoView.setPreviewImage(R.drawable.play_bg);
        // These extras must be read before requestClsLesson, because weike_id goes into its
        // request body.
        courseAuthor = getIntent().getIntExtra("courseAuthor", 0);
        courseTitle = getIntent().getStringExtra("courseTitle");
        weike_id = getIntent().getIntExtra("weike_id", 0);
    }


    private void setListener(){
        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Called each time the player has prepared a source, so the play/pause button is
                // put back to its restart state.
                customVideoControls.resetPauseBtnEventForRestart() ;
            }
        });

        mVideoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Completion stops the log timer, which also sends the final pause log for this
                // view.
                hadFinishPlay=true;
                customVideoControls.resetPauseBtnEventForFinish(mVideoView) ;
                stopPlayLogTimer() ;
            }
        });

        mVideoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                return false;
            }
        });
    }



    String duration = "";
    /**
     * 网络请求
     */
    private void requestClsLesson() {

        //先检测网络是否连接
        if(!Control.getSingleton().isNetworkAvailable(ClassLessonPlayActivity_2.this)) {
            // Without a network nothing is requested, so the screen keeps the preview image and no
            // detail data.
            Toast.makeText(ClassLessonPlayActivity_2.this, "当前无可用网络", Toast.LENGTH_SHORT).show();
            return ;
        }

        if (OkhttpRequest.getInstance()==null){
            return;
        }

        duration = getIntent().getStringExtra("duiation");
        final Map<String, String> map = new HashMap<>();
        // Both the user id and the session key come from the MarsControl singleton, so a user must
        // already be logged in when this runs.
        map.put("UserId", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
        map.put("SessionKey", MarsControl.getSingleton().sessionKey);
        map.put("OS", "" + 2);
        map.put("ItemId", "" + weike_id);
        final String url ;
        // Weike videos and school course videos use different API modules and actions, but the
        // request body is the same.
        if(mVideoType == OverallSituation.videoTypeWeike) {
            url = ClientConnImp.getSingleton().NetQueryWebApi("classweike", "getWeikeDetails");
        }else{
            url = ClientConnImp.getSingleton().NetQueryWebApi("schoolcoursevideo", "getCourseVideoDetail");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("dahui","getWeikeDetails==url==="+url);
                // The network call runs off the main thread; the reply is posted to mHandler with
                // code 1, and parseData handles it there.
                OkhttpRequest.getInstance().postInit(url, mHandler, map, 1, 1);
            }
        }).start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_header_back:
                finish() ;
                break;          
            case R.id.txt_watch:
                // Switches to the introduction tab only when the comment tab is current: it
                // updates the underline images and re-shows the existing fragment instead of
                // creating it again.
                if (typeDetail == 1) {
                    typeDetail = 0;
                    textChangeColor(typeDetail);
                    line.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.GONE);
                    initIntroductionFragment();
                }
                break;
            case R.id.txt_message:
                // The comment fragment is created on the first switch and reused afterwards.
                if (typeDetail == 0) {
                    typeDetail = 1;
                    textChangeColor(typeDetail);
                    line.setVisibility(View.GONE);
                    line2.setVisibility(View.VISIBLE);
                    initMsgRecordFragment();
                }
                break;

        }
    }


    private int currentPosition;
    private boolean pausedInOnStop = false;
    protected void onStart() {
        super.onStart();
        if(mVideoView == null) {
            return;
        }

        currentPosition = (int)mVideoView.getCurrentPosition() ;
        // pausedInOnStop is set only when pausePlay paused a playing video. A position of 0 means
        // playback never advanced, so it is not resumed. The log timer that pausePlay stopped
        // starts again with playback.
        if(pausedInOnStop && currentPosition != 0) {
            playEvent() ;
            startPlayLogTimer() ;
            pausedInOnStop = false ;
        }
    }

    protected void playEvent() {
        if(mVideoView == null) {
            return;
        }

        // The video is restarted and then moved back to the position saved in onStart, so playback
        // resumes where it stopped instead of from zero.
        mVideoView.restart() ;
        mVideoView.seekTo(currentPosition) ;
    }

    protected void onStop() {
        super.onStop();
        pausePlay() ;
    }

    public void pausePlay() {

        if(mVideoView == null) {
            return;
        }

        // The position is saved before pausing so onStart can check whether playback ever
        // advanced.
        currentPosition = (int)mVideoView.getCurrentPosition() ;
        if (mVideoView.isPlaying()) {
            pausedInOnStop = true ;
            mVideoView.pause() ;
            stopPlayLogTimer() ;
        }else{
            // When the video was not playing and back was not pressed, the log timer is started
            // again; after a back press mBackClick stays true and the timer stays off.
            if(!mBackClick) {
                startPlayLogTimer();
            }
        }
    }

    /**
     * Cancels the timer without calling stopPlayLogTimer, so no pause log is sent from here.
     */
    @Override
    protected void onDestroy() {
        player =null;
        if(timerAddPlayLog != null) {
            timerAddPlayLog.cancel();
        }

        OverallSituation.contextList.remove(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        stopPlayLogTimer() ;
        //已经点击了退出按钮。不等于计时器再开启了
        mBackClick = true ;
        super.onBackPressed() ;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape the back key only rotates back to portrait and returns true, so
        // onBackPressed is skipped and the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int orientation=getResources().getConfiguration().orientation;
            if (orientation==Configuration.ORIENTATION_LANDSCAPE){
                changeState(true);
                customVideoControls.setFullScreenIcon();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Toggles between the two orientations; the course introduction area is hidden in landscape so
     * the player gets the whole screen.
     */
    public void changeState(boolean rotate) {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation==Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ly_courseIntro.setVisibility(View.VISIBLE);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ly_courseIntro.setVisibility(View.GONE);
        }
    }


    //第一个fragment
    private void initIntroductionFragment() {

        // Each switch uses a new transaction that adds the fragment only once, hides both
        // fragments and then shows the one wanted, so at most one of them is ever visible.
        FragmentTransaction introductionTransaction = getSupportFragmentManager().beginTransaction();
        if (watchDetailFragment == null) {
            watchDetailFragment = new ClassLessonWatchDetailFragment(this,mVideoType);
            introductionTransaction.add(R.id.ly_fragment, watchDetailFragment);
        }

        hideFragment(introductionTransaction);
        introductionTransaction.show(watchDetailFragment);
        introductionTransaction.commit();
    }

    //添加学习讨论区(初始化)
    private void initMsgRecordFragment() {
        FragmentTransaction msgTransaction = getSupportFragmentManager().beginTransaction();
        if (msgRecordFragment == null) {
            msgRecordFragment = new CoursePlayCommentFragment(this);
            msgTransaction.add(R.id.ly_fragment, msgRecordFragment);
        }
        hideFragment(msgTransaction);
        msgTransaction.show(msgRecordFragment);
        msgTransaction.commit();
    }

    /**
     * Either fragment may still be null if it was never created, so each is checked before it is
     * hidden.
     */
    private void hideFragment(FragmentTransaction ft) {
        //如果不为空，就先隐藏起来
        if (watchDetailFragment != null) {
            ft.hide(watchDetailFragment);
        }
        if (msgRecordFragment != null) {
            ft.hide(msgRecordFragment);
        }
    }


    protected void parseData(String data) {
        DeviceUtil.logMsg("getWeikeDetails data:"+data);
        try {
            // The response has a boolean Result and a Data field holding a JSON object as a
            // string, which is parsed a second time.
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getBoolean("Result")) {
                JSONObject dataJsonObject = new JSONObject(jsonObject.getString("Data"));
                ShopModel info = new ShopModel();
                info.setTitle(dataJsonObject.getString("Title"));

                info.setMessage(dataJsonObject.getString("Description"));
                info.setUserName(dataJsonObject.getString("UserName"));
                info.setCnum(dataJsonObject.getInt("ViewCount"));
                info.setCourseFace(dataJsonObject.getString("Grade"));
                info.setMood(dataJsonObject.getString("Subject"));
                info.setView_time(dataJsonObject.getString("PublicTime"));
                // Each entry of SendClassidList is turned into a long through its string form,
                // filling the array from index 0.
                JSONArray classidArray= dataJsonObject.getJSONArray("SendClassidList");
                long[] classids=new long[100];
                for (int i = 0; i <classidArray.length() ; i++) {
                    classids[i] = Long.valueOf(classidArray.get(i).toString());
                }
                info.setClassidList(classids);



                courseTitle = dataJsonObject.getString("Title");
                if(dataJsonObject.has("UserId")) {
                    courseAuthor = dataJsonObject.getInt("UserId");
                }

                // The comment fragment exists only if the screen opened on it, so title and author
                // are passed only in that case.
                if(getIntent().getBooleanExtra("fromMsg",false) && msgRecordFragment != null) {
                    msgRecordFragment.setVideoTitle(dataJsonObject.getString("Title")) ;
                    msgRecordFragment.setVideoAuthor(courseAuthor+"") ;
                }

                courseInfo=info;
                if (watchDetailFragment != null) {
                    watchDetailFragment.classLessonInfo(info);
                }


                String url = dataJsonObject.getString("FilePath");
                if(!TextUtils.isEmpty(url)) {
                    mVideoView.setPreviewImage(R.drawable.play_bg);

                    // Off Wi-Fi the URL goes to the controls' notPlay instead of starting playback
                    // directly; on Wi-Fi it starts at once.
                    if(!CommonUtils.isWifi(ClassLessonPlayActivity_2.this)) {
                        customVideoControls.notPlay(mVideoView, url,true);

                    }
                    else{
                        mVideoView.setVideoURI(Uri.parse(url));
                        mVideoView.start();
                    }

                    // The log timer and an opening Pause=0 log start on both branches, whether or
                    // not playback began right away.
                    startPlayLogTimer();
                    //第一次加载相当于重开
                    addWatchLog(false);
                }else{
                    Toast.makeText(ClassLessonPlayActivity_2.this, "没有可播放的视频源", Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(this, CommonUtil.getInstance().errorMsg(jsonObject.getInt("ErrCode")), Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e) {
            String errStr="errStr="+e.toString()+" JSONException error :"+e.getLocalizedMessage();
            Log.e("error",errStr);
        }
    }

    private void playEvent(String url) {
        // Builds a CoursePlayerView with scale type 0, the menu hidden and touch allowed, shows
        // the play_bg drawable as a thumbnail through Glide, and then starts the given URL.
        player = new CoursePlayerView(this,rootView);
        player.setScaleType(0)
                .hideMenu(true)
                .forbidTouch(false)
                .showThumbnail(new OnShowThumbnailListener() {
                    @Override
                    public void onShowThumbnail(ImageView ivThumbnail) {
                        Glide.with(ClassLessonPlayActivity_2.this)
                                .load("android.resource://com.dalrilio/drawable/play_bg")
                                .into(ivThumbnail);
                    }
                })
                .setPlaySource(url)
                .startPlay();
        player.setTVShowInterface(this);
        player.topbarState(true);
        player.showPrompt(false);
        player.defaultBrightness();
    }


    public void initCursorPos(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // The underline is given half the screen width and a height of 6 pixels, matching the two
        // tabs.
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(screenW/2,6);
        line.setLayoutParams(params);
        line.post(new Runnable() {

            @Override
            public void run() {

                bmpw = line.getWidth();// 获取图片宽度
                // For example, with screenW 1080 and a measured line width of 540, offset is (540
                // - 540) / 2 = 0; a narrower 400-pixel line gives (540 - 400) / 2 = 70.
                offset = (screenW / 2 - bmpw) / 2;// 计算偏移量
                Matrix matrix = new Matrix();
                //设置偏移量
                matrix.postTranslate(offset,0);
                line.setImageMatrix(matrix);
                if(fromMsg){
                    textChangeColor(typeDetail);
                    lineMove(typeDetail);
                }

            }
        });
    }

    private int bmpw=0;
    private int offset=0;
    private int currIndex = 0;

    private void lineMove(int position) {
        // One tab width: with offset 70 and bmpw 400 the line moves from 70 to 540 for tab 1 and
        // from 540 to 0 for tab 0.
        int one = offset * 2 + bmpw;// 页卡1 -> 页卡2 偏移量

        TranslateAnimation animation = null;
        switch (position) {
            case 0:
                if (currIndex == 1) {
                    animation = new TranslateAnimation(one, 0, 0, 0);
                }
                break;
            case 1:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, one, 0, 0);
                }

                break;
        }
        // currIndex is updated even when no animation is built, so a repeated position counts as
        // already reached.
        currIndex = position;

        // 位置未变化时无需动画
        if (animation == null) {
            return;
        }
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        line.startAnimation(animation);
    }

    private void textChangeColor(int pos){
    }

    /**
     * In landscape the back arrow returns to portrait first; only in portrait does it close the
     * screen.
     */
    public void gotoBack() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeState(true);
        }else {
            finish();
        }
    }





    private void requestCommentCount(int type,int weikeId){
        String url = ClientConnImp.getSingleton().NetQueryWebApi(
                "pinglun", "get_comment_count");
        DeviceUtil.logMsg("finalUrl : " + url);
        // The API URL is a template whose [type], [weikeid] and [userid] placeholders are replaced
        // before the request is sent.
        final String finalUrl=
                url.replace("[type]", "" + type)
                        .replace("[weikeid]", "" + weikeId)
                        .replace("[userid]", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo()
                                .getUserid());
        if(!Control.getSingleton().isNetworkAvailable(this)) {
            Toast.makeText(
                    this,
                    getString(R.string.doConnect),Toast.LENGTH_SHORT).show();
            return;
        }
        if(!TextUtils.isEmpty(finalUrl)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OkhttpRequest.getInstance().boutiqueRequestyn(finalUrl, mHandler, 4, 4);
                }
            }).start();
        }
    }
    private void parseCommentCount(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            // Only status "ok" with a non-empty data string updates the count; that string is
            // parsed again to read comment_count.
            if("ok".equals(jsonObject.getString("status"))){
                if (!TextUtils.isEmpty(jsonObject.getString("data"))) {
                    JSONObject json = new JSONObject(jsonObject.getString("data"));
                    updateCommentCount(json.getInt("comment_count"));
                }
            } else {
                Toast.makeText(this, getString(R.string.requestError), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            String errStr = "JSONException error :" + e.getLocalizedMessage();
            Log.e("yang", errStr);
        }
    }

    /**
     * 根据评论数更新评论数量显示
     * @param size
     */
    public void updateCommentCount(int size){
        // A count of 0 or less shows the plain label without a number.
        if (size>0){
            txt_message.setText("评论 " + size);
        }else {
            txt_message.setText("评论");
        }
    }



    //初始化定时器变量
    private void startPlayLogTimer() {

        // Cancelling and replacing the old Timer keeps repeated starts, such as play after play,
        // from running two tick threads.
        if(timerAddPlayLog != null) {
            timerAddPlayLog.cancel();
        }
        timerAddPlayLog = new Timer();

        timerTaskAddPlayLog = new TimerTask() {
            @Override
            public void run() {

                // Runs on the Timer's thread once a second. With a period of 1000 ms and no delay,
                // the first tick comes at 0 s, so the count reaches 60 on the tick at about 59 s,
                // a log is sent, and the count goes back to 0.
                timerCountPlayLog++;

                //时间到了，添加日志并重置为0
                if (timerCountPlayLog == addPlayLogInvokeSeconds) {
                    //初始化
                    timerCountPlayLog = 0;

                    //每60秒都更新一次
                    addWatchLog(false);
                }
            }
        };

        // The task runs at once and then every 1000 ms, so each tick counts as one second of
        // playing.
        timerAddPlayLog.schedule(timerTaskAddPlayLog, 0, 1000);
    }

    private void stopPlayLogTimer() {

        // Resetting the count means the next start waits a full 60 ticks before its first periodic
        // log.
        timerCountPlayLog = 0 ;
        if(timerTaskAddPlayLog != null) {
            timerTaskAddPlayLog.cancel() ;
        }
        // The pause log is sent only when a Timer has been created; the field is not cleared after
        // cancel, so each later stop also sends one.
        if(timerAddPlayLog != null) {
            timerAddPlayLog.cancel();
            addWatchLog(true);
        }
    }


    /**
     * 增加观看记录
     */
    private void addWatchLog(boolean isPause) {
        Log.e("debug", "addWatchLog puase=" + isPause);

        final String url ;

        final Map<String, String> map = new HashMap<>();

        //url path and body common info
        map.put("UserId", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
        map.put("SessionKey", MarsControl.getSingleton().sessionKey);
        map.put("OS", "" + 2);
        // The class id comes from the study school info held by MarsControl, and it is sent with
        // every log.
        map.put("ClassId", "" + MarsControl.getSingleton().studySchoolInfoResponse.getClassid());

        //url path
        if(mVideoType == OverallSituation.videoTypeWeike) {
            url = ClientConnImp.getSingleton().NetQueryWebApi("classweike", "addClassWeiKeLog");
            map.put("WeikeId", "" + weike_id);
        }else{
            url = ClientConnImp.getSingleton().NetQueryWebApi("schoolcoursevideo", "addShiLuLog");
            map.put("ItemId", "" + weike_id);
        }

        // DeviceType and OS are both sent as 2, and VideoType carries mVideoType, so the server
        // can tell the two kinds of video apart.
        map.put("VideoType", "" + mVideoType) ;
        map.put("DeviceType",""+2);
        map.put("WatchToken",watchVideoToken);
        // Pause 1 marks the log sent on stop; the opening log and the periodic logs send 0.
        if(isPause) {
            map.put("Pause","1");
        }else{
            map.put("Pause","0");
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("debug", "add video watch log.url="+url);
                // Sent from a new thread; the reply comes back to mHandler with code 6 and is only
                // logged.
                OkhttpRequest.getInstance().postInit(url, mHandler, map, 6, 6);
            }
        }).start();
    }


    @Override
    public void homework() {

    }
}
