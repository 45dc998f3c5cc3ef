package com.renlelin.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.dalrilio.BaseActivity;
import com.renlelin.Interface.ClassLessonInterface;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

/**
 * 点播课视频播放：按资源id（video_file_resid）从服务器下载地址播放。
 */
public class ClassLessonExoMediaPlayerActivity extends BaseActivity implements ClassLessonInterface {
	public static ClassLessonExoMediaPlayerActivity exoMediaPlayerActivity;
	private VideoView mVideoView;
	private CustomVideoControls customVideoControls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.classlesson_exomedia_layout);
		exoMediaPlayerActivity = this;
		OverallSituation.contextList.add(this);

		mVideoView = (VideoView) findViewById(R.id.exomedia_videoview);
		customVideoControls = new CustomVideoControls(this);
		customVideoControls.setTvshowstate(this);
		customVideoControls.setFullScreenIconGone();
		mVideoView.setControls(customVideoControls);
		customVideoControls.ly_control.setVisibility(View.GONE);
		mVideoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared() {
				customVideoControls.resetPauseBtnEventForRestart();
				customVideoControls.bufferEvent(mVideoView);
			}
		});
		mVideoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion() {
				customVideoControls.resetPauseBtnEventForFinish(mVideoView);
			}
		});

		String resid = getIntent().getStringExtra("video_file_resid");
		String url = ClientConnImp.getSingleton().NetQueryWebApi("download", "getresource");
		mVideoView.setPreviewImage(R.drawable.play_bg);
		mVideoView.setVideoURI(Uri.parse(url.replace("[resourceid]", resid)));
		mVideoView.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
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
		mVideoView.release();
		OverallSituation.contextList.remove(this);
		if (exoMediaPlayerActivity == this) {
			exoMediaPlayerActivity = null;
		}
		super.onDestroy();
	}
}
