/*
 * Plays a lesson video by copying the video_file_resid extra into the url extra before
 * SinglePlayer's onCreate runs. It keeps a static reference to itself while alive.
 */
package com.renlelin.video;

import android.os.Bundle;

import com.dalrilio.boutique.SinglePlayer;

/**
 * 点播课视频播放：SinglePlayer 按资源id播放，资源id取自 extra video_file_resid。
 */
public class ClassLessonExoMediaPlayerActivity extends SinglePlayer {
	public static ClassLessonExoMediaPlayerActivity exoMediaPlayerActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		exoMediaPlayerActivity = this;
		getIntent().putExtra("url", getIntent().getStringExtra("video_file_resid"));
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Clears the reference only if it still points here, so destroying an older instance does
		// not wipe a newer one.
		if (exoMediaPlayerActivity == this) {
			exoMediaPlayerActivity = null;
		}
		super.onDestroy();
	}
}
