/*
 * Shows one live lesson's details. The status label comes from the "status" extra at once, and the
 * rest is fetched by id from the live details API. requestDetails sends the request from a
 * background thread, and mHandler receives the reply on the main thread. parseData fills the bound
 * views and starts the video only for status "2" or "3" with a non-empty play URL. The video is
 * paused in onStop and released in onDestroy, which also removes this screen from
 * OverallSituation.contextList and clears the static pointer.
 */
package com.dalrilio;

import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.dalrilio.official.http.OkhttpRequest;
import com.renlelin.Interface.ClassLessonInterface;
import com.renlelin.adapter.DirectSeedingAdapter;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.renlelin.video.CustomVideoControls;
import com.syderen.R;
import com.syderen.databinding.DirectSeedingDetailsBinding;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**  @describe: 直播课详情：标题、老师、时间、状态、简介；正在直播或直播历史时播放视频 */
public class DirectSeedingDetailsActivity extends BaseActivity implements ClassLessonInterface {
    /**
     * onDestroy clears this only while it still points at the closing instance, so a newer
     * instance is not wiped.
     */
    public static DirectSeedingDetailsActivity directSeedingDetailsActivity;
    public DirectSeedingDetailsBinding mbind;
    /**
     * Kept from the intent so parseData can decide whether to play.
     */
    private String status;

    /**
     * what 1 carries the response body; 2 and 3 both show the failure toast, and other values are
     * ignored.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    parseData((String) msg.obj);
                    break;
                case 2:
                case 3:
                    Toast.makeText(DirectSeedingDetailsActivity.this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before DataBindingUtil sets the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        directSeedingDetailsActivity = this;
        OverallSituation.contextList.add(this);
        mbind = DataBindingUtil.setContentView(this, R.layout.direct_seeding_details);
        mbind.mainHeaderName.setText("直播详情");
        mbind.mainHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CustomVideoControls customVideoControls = new CustomVideoControls(this);
        // This screen is the controls' ClassLessonInterface: gotoBack closes it and homework does
        // nothing.
        customVideoControls.setTvshowstate(this);
        customVideoControls.setFullScreenIconGone();
        mbind.detailsVideo.setControls(customVideoControls);
        mbind.detailsVideo.setPreviewImage(R.drawable.play_bg);
        status = getIntent().getStringExtra("status");
        // The label is set from the extra before the request, so it shows even when the fetch
        // fails.
        mbind.detailsStatus.setText(DirectSeedingAdapter.statusName(status));
        requestDetails();
    }

    private void requestDetails() {
        final Map<String, String> map = new HashMap<>();
        map.put("UserId", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "");
        map.put("SessionKey", MarsControl.getSingleton().sessionKey);
        map.put("OS", "2");
        map.put("Id", getIntent().getStringExtra("id"));
        // Only the network call runs on the worker thread; the URL and the map are built on the
        // main thread.
        final String url = ClientConnImp.getSingleton().NetQueryWebApi("live", "getLiveDetails");
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkhttpRequest.getInstance().postInit(url, mHandler, map, 1, 2);
            }
        }).start();
    }

    private void parseData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getBoolean("Result")) {
                // Data is read as a string and parsed again, which works whether it arrives as a
                // nested object or as JSON text.
                JSONObject info = new JSONObject(jsonObject.getString("Data"));
                mbind.detailsTitle.setText(info.getString("Title"));
                mbind.detailsTeacher.setText("主讲：" + info.getString("UserName"));
                mbind.detailsTime.setText("时间：" + info.getString("Date"));
                mbind.detailsIntro.setText(info.getString("Description"));
                String playUrl = info.getString("PlayUrl");
                // 尚未开始的直播没有视频可播
                if (("2".equals(status) || "3".equals(status)) && !TextUtils.isEmpty(playUrl)) {
                    mbind.detailsVideo.setVideoURI(Uri.parse(playUrl));
                    mbind.detailsVideo.start();
                }
            } else {
                // On a false Result the ErrCode is turned into a message by CommonUtil.
                Toast.makeText(this, CommonUtil.getInstance().errorMsg(jsonObject.getInt("ErrCode")), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // A missing field or bad JSON ends parsing here with only a log line; views set before
            // the error keep their new text.
            Log.e("yang", "getLiveDetails error :" + e.getLocalizedMessage());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mbind.detailsVideo.isPlaying()) {
            mbind.detailsVideo.pause();
        }
    }

    @Override
    public void homework() {
    }

    @Override
    public void gotoBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the rest of the teardown.
        mbind.detailsVideo.release();
        OverallSituation.contextList.remove(this);
        if (directSeedingDetailsActivity == this) {
            directSeedingDetailsActivity = null;
        }
        super.onDestroy();
    }
}
