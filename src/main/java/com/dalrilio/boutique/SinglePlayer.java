/*
 * Plays a single video full screen with custom controls. onCreate keeps the screen on, sets up the
 * VideoView and its listeners, and then initData reads the intent. initData may report a view
 * count, then plays either a direct URL (type 4) or a URL built from a resource template. onStop
 * saves the position and whether playback was running, and onStart uses that to restart and seek.
 * Network requests run on worker threads and report to mHandler on the main thread. A
 * configuration change or gotoBack closes the player.
 */
package com.dalrilio.boutique;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.renlelin.Interface.ClassLessonInterface;
import com.renlelin.util.OverallSituation;
import com.renlelin.video.CustomVideoControls;
import com.dalrilio.BaseActivity;
import com.dalrilio.official.http.OkhttpRequest;
import com.syderen.R;

import java.util.HashMap;
import java.util.Map;

public class SinglePlayer extends BaseActivity implements ClassLessonInterface {

    private VideoView mVideoView;
    private CustomVideoControls customVideoControls;
    /**
     * Playback position in milliseconds, saved in onStop and sought to in playEvent.
     */
    private int currentPosition;
    /**
     * True only when the video was playing at onStop, so onStart resumes only playback the user
     * had running.
     */
    boolean pausedInOnStop = false;
    /**
     * Created on the main thread, so handlers here may show toasts; what 2 and 3 report request
     * failures.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    String result = (String) msg.obj;
                    break;
                case 2:
                    Toast.makeText(SinglePlayer.this,"请求失败，请尝试重新登陆或稍后重试",Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(SinglePlayer.this,"网络流错误，请稍后重试",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * vid and cid come from the intent; cid is sent as ItemId in addPlayCount.
     */
    String vid = "";
    String cid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.classlesson_exomedia_layout);
        OverallSituation.contextList.add(this);
        // 进行视频界面控件管理
        initView();
        // 初始化视频界面事件处理
        setListener();
        // 初始化播放视频
        initData();
    }

    private void initView() {
        mVideoView = (VideoView) findViewById(R.id.exomedia_videoview);
        customVideoControls = new CustomVideoControls(this);
        customVideoControls.setTvshowstate(this);
        customVideoControls.setTitle("i dont know");
        customVideoControls.setFullScreenIconGone();
        mVideoView.setControls(customVideoControls);
        // The control bar starts hidden.
        customVideoControls.ly_control.setVisibility(View.GONE);
        setListener();
    }

    private void setListener() {
        // 视频准备事件
        mVideoView.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared() {
                customVideoControls.resetPauseBtnEventForRestart();
                customVideoControls.bufferEvent(mVideoView);
            }
        });
        // 视频完成事件
        mVideoView.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion() {
                customVideoControls.resetPauseBtnEventForFinish(mVideoView);
            }
        });
        // 视频播放中遇到错误事件
        mVideoView.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(Exception e) {
                return false;
            }
        });
    }
    private String videoUrl ;
    boolean isClass = false;
    int type = 2;
    long time = 0;
    int duration = 0;

    private void initData() {
        // A view is counted only when both targetType and targetId are non-zero; addPlayCountNew
        // also needs a logged-in user.
        int targetType = getIntent().getIntExtra("targetType",0);
        long targetId = getIntent().getLongExtra("targetId",0);
        if (targetType != 0 && targetId != 0) {
            addPlayCountNew(targetType, targetId);
        }
        type = getIntent().getIntExtra("type",2);
        // Type 4 plays the url extra directly and returns early, so videoUrl, vid, cid and
        // duration keep their defaults.
        if (type == 4) {
            String url = getIntent().getStringExtra("url");
            mVideoView.setPreviewImage(R.drawable.play_bg);
            mVideoView.setVideoURI(Uri.parse(url));
            mVideoView.start();
            return;
        }

        videoUrl = getIntent().getStringExtra("url");
         isClass = getIntent().getBooleanExtra("isClass",false);
        vid = getIntent().getStringExtra("id");
        Log.e("dahui","vid:---------------"+vid);
        cid = getIntent().getStringExtra("courseid");
        // Duration in seconds, read from the extra named "duiation"; 0 when absent.
        duration = getIntent().getIntExtra("duiation",0);
        String resourceUrl = ClientConnImp.getSingleton().NetQueryWebApi("download","getresource");
        Log.e("yang","videoUrl:"+videoUrl);
        // The url extra is a resource id put into the template's "[resourceid]" slot; if the extra
        // is missing, replace throws on the null.
        String playUrl = resourceUrl.replace("[resourceid]",videoUrl);
        mVideoView.setPreviewImage(R.drawable.play_bg);
        mVideoView.setVideoURI(Uri.parse(playUrl));
        mVideoView.start();
        // For type 3 the duration is taken from the player after a 20 s wait, on a separate thread
        // so the UI is not blocked.
        if (type == 3) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mVideoView != null){
                            Thread.sleep(20000);
                            // the activity may have been destroyed while sleeping
                            VideoView videoView = mVideoView;
                            if (videoView != null) {
                                // getDuration is in milliseconds, so 95400 becomes 95 seconds.
                                duration =  (int)videoView.getDuration()/1000;
                                Log.e("dahui","duiation:---------------"+duration);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes only if onStop paused running playback, then clears the flag so a later start
        // does not replay.
        if (mVideoView != null && pausedInOnStop) {
            playEvent();
            pausedInOnStop = false;
        }
    }

    // 播放事件
    protected void playEvent() {
        if (mVideoView != null) {
            // Restarts the stream and then seeks back to the saved position.
            mVideoView.restart();
            mVideoView.seekTo(currentPosition);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoView != null) {
            // Record the position so we can restore it in onStart() and pause
            // the video playback
            pausedInOnStop = mVideoView.isPlaying();
            // The position is saved even when paused, but onStart uses it only if playback was
            // running.
            currentPosition = (int) mVideoView.getCurrentPosition();
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            }
        }
    }
    @Override
    public void homework() {

    }

    @Override
    public void gotoBack() {
        // Returns to portrait before closing, so the previous screen is not left in landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        finish();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Whenever this callback fires, the player closes instead of adapting its layout.
        finish();
        Log.e("yang", "onConfigurationChanged");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.release();
            // Nulling the view lets the type 3 wait thread see that the player is gone.
            mVideoView = null;
            customVideoControls = null;
        }
        OverallSituation.contextList.remove(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape first requests portrait, and the default back handling still runs
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Counts a view only when both values are positive and more than half the duration has passed.
     * With duration 120, over 60 s is needed.
     */
    private  void addPlayCountNum() {
        if (duration>0 && time>0) {
            // Elapsed time is whole seconds from integer division: with duration 120, 60999 ms
            // gives 60, which is not above 60.0, so no count.
            if ((System.currentTimeMillis()-time)/1000>duration*0.5) {
                Log.e("dahui","jjjjjj----------444");
                addPlayCount();
            }
        }
    }

    private void addPlayCount() {

        // The shared mapLog is cleared and refilled on the main thread, then sent by a new worker
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mapLog.clear();
                mapLog.put("UserId", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "");
                mapLog.put("SessionKey", MarsControl.getSingleton().sessionKey);
                mapLog.put("OS", "2");
                mapLog.put("ItemId", cid + "");
                // Needs studySchoolInfoResponse to be set as well as the login.
                mapLog.put("ClassId", MarsControl.getSingleton().studySchoolInfoResponse.getClassid() + "");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String url = ClientConnImp.getSingleton().NetQueryWebApi(
                                "schoolcoursevideo","addShiLuLog");
                        OkhttpRequest.getInstance().postInit(url,mHandler,mapLog,4,4);
                    }
                }).start();
            }
        });

    }

    /**
     * One map reused by every addPlayCount call, unlike the per-call map in addPlayCountNew.
     */
    private Map<String,String> mapLog = new HashMap<String,String>();

    /**
     * A new final map per call, so the worker thread gets its own copy of the fields. Needs
     * LoginRenlelin to be non-null. Each call adds one view.
     */
    private void addPlayCountNew(int targetType,long targetId) {
        final Map<String,String> map = new HashMap<String,String>();
        map.put("UserId", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "");
        map.put("SessionKey", MarsControl.getSingleton().sessionKey);
        map.put("OS", "2");
        // Target values are sent as decimal strings, e.g. 12345 becomes "12345".
        map.put("TargetType",targetType+"");
        map.put("TargetId",targetId+"");
        map.put("IncreaseCount","1");

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ClientConnImp.getSingleton().NetQueryWebApi(
                        "common-api","addViewCount");
                OkhttpRequest.getInstance().postInit(url,mHandler,map,4,4);
            }
        }).start();
    }
}
