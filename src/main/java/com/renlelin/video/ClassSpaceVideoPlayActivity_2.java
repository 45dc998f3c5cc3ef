/*
 * Plays the videoPath extra in a title-less VideoView. onCreate gets the view from the overridable
 * bindVideoView, sets up tap-to-toggle and starts playback. onPause pauses the video and onDestroy
 * releases the player.
 */
package com.renlelin.video;

import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.dalrilio.BaseActivity;
import com.syderen.R;
import com.syderen.databinding.ClassSpaceVideoPlayBinding;

/** 播放视频：extra "videoPath" 为网址或本地路径，点画面暂停/继续 */
public class ClassSpaceVideoPlayActivity_2 extends BaseActivity {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before the content view that bindVideoView sets, because window features
		// cannot be requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		videoView = bindVideoView();
		videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoView.isPlaying()) {
					videoView.pause();
				} else {
					videoView.start();
				}
			}
		});
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoPath")));
		videoView.start();
	}

	/**
	 * Subclasses override this to supply another layout; it must set the content view and return a
	 * non-null VideoView, because onCreate uses the result immediately.
	 */
	protected VideoView bindVideoView() {
		ClassSpaceVideoPlayBinding binding = DataBindingUtil.setContentView(this, R.layout.class_space_video_play);
		return binding.classSpaceVideo;
	}

	@Override
	protected void onPause() {
		videoView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		videoView.release();
		super.onDestroy();
	}
}
