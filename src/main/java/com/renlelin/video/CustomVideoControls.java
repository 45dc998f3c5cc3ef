/*
 * Replaces the library controls' look with an inflated custom layout, moves the inherited title
 * view into the top bar, and sends every click through one onClick. A tap on the bare control area
 * toggles the bottom bar. Back and fullscreen clicks go to optional callbacks set by
 * setTvshowstate. Any other click either starts a URL deferred by notPlay or toggles play and
 * pause. Callers keep the play icon and duration in step with playback through
 * resetPauseBtnEventForRestart, resetPauseBtnEventForFinish and bufferEvent.
 */
package com.renlelin.video;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.devbrackets.android.exomedia.util.TimeFormatUtil;
import com.renlelin.Interface.ClassLessonInterface;
import com.renlelin.Interface.TVShowInterface;
import com.syderen.R;

/**
 * 课程播放控制条：上面返回和标题，下面播放/暂停、时长和全屏；点画面显示或隐藏下面的控制条。
 */
public class CustomVideoControls extends VideoControls implements View.OnClickListener {
	public View ly_control;
	LinearLayout ly_top;
	TextView txt_prompt;
	private ImageView iv_play;
	private TextView txt_time, txt_full;
	private TVShowInterface tvShowInterface;
	private ClassLessonInterface classLessonInterface;
	private boolean fullScreen = false;
	/** 移动网络下先不播放的视频地址，点击后才播放 */
	private String pendingUrl;

	public CustomVideoControls(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.custom_video_controls, this);
		ly_top = (LinearLayout) findViewById(R.id.ly_top);
		// The inherited title view is taken out of its default parent and put in the top bar, so
		// it shows and hides along with ly_top.
		removeView(titleTextView);
		ly_top.addView(titleTextView);
		ly_control = findViewById(R.id.ly_control);
		txt_prompt = (TextView) findViewById(R.id.txt_prompt);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_full = (TextView) findViewById(R.id.txt_full);
		findViewById(R.id.txt_back).setOnClickListener(this);
		txt_prompt.setOnClickListener(this);
		iv_play.setOnClickListener(this);
		txt_full.setOnClickListener(this);
		// Registering the view itself as a listener lets onClick tell taps on empty space (v ==
		// this) apart from taps on child views.
		setOnClickListener(this);
	}

	public void setTvshowstate(TVShowInterface tvShowInterface, ClassLessonInterface classLessonInterface) {
		this.tvShowInterface = tvShowInterface;
		this.classLessonInterface = classLessonInterface;
	}

	/**
	 * Only the lesson callback is replaced here; a TV show callback set earlier stays.
	 */
	public void setTvshowstate(ClassLessonInterface classLessonInterface) {
		this.classLessonInterface = classLessonInterface;
	}

	@Override
	public void onClick(View v) {
		if (v == this) {
			// Each tap on the bare area flips the bottom bar between VISIBLE and GONE.
			ly_control.setVisibility(ly_control.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (v.getId() == R.id.txt_back) {
			if (classLessonInterface != null) {
				classLessonInterface.gotoBack();
			}
		} else if (v.getId() == R.id.txt_full) {
			// Without a TV show callback the fullscreen click has no effect, not even a label
			// change.
			if (tvShowInterface != null) {
				tvShowInterface.changeState(true);
				// fullScreen flips on every click and is only reset by setFullScreenIcon, so two
				// clicks bring the label back to 全屏.
				fullScreen = !fullScreen;
				txt_full.setText(fullScreen ? "退出全屏" : "全屏");
			}
		} else if (pendingUrl != null) {
			videoView.setVideoURI(Uri.parse(pendingUrl));
			videoView.start();
			pendingUrl = null;
			txt_prompt.setVisibility(View.GONE);
			resetPauseBtnEventForRestart();
		} else if (videoView != null) {
			// A buttonsListener that returns true handles the click itself. The icon below is
			// still refreshed from isPlaying either way.
			if (buttonsListener == null || !buttonsListener.onPlayPauseClicked()) {
				if (videoView.isPlaying()) {
					videoView.pause();
				} else {
					videoView.start();
				}
			}
			iv_play.setImageResource(videoView.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		}
	}

	/** 视频准备好（开始播放）后，按钮显示为暂停 */
	public void resetPauseBtnEventForRestart() {
		iv_play.setImageResource(android.R.drawable.ic_media_pause);
	}

	/** 播放完毕：回到开头，按钮显示为播放，控制条显示出来 */
	public void resetPauseBtnEventForFinish(VideoView videoView) {
		// Rewinding to 0 and showing the bar means the next play click restarts the video from the
		// beginning.
		videoView.seekTo(0);
		iv_play.setImageResource(android.R.drawable.ic_media_play);
		ly_control.setVisibility(View.VISIBLE);
	}

	/** 显示视频总时长 */
	public void bufferEvent(VideoView videoView) {
		// getDuration is in milliseconds, and formatMs turns it into a time string for the
		// duration label.
		txt_time.setText(TimeFormatUtil.formatMs(videoView.getDuration()));
	}

	/** 不自动播放（移动网络），showPrompt 时提示点击播放 */
	public void notPlay(VideoView videoView, String url, boolean showPrompt) {
		// Stores the VideoView in the inherited field so that a later click can start the deferred
		// URL on it.
		this.videoView = videoView;
		// pendingUrl is kept even when showPrompt is false, so the play button alone can still
		// start it.
		pendingUrl = url;
		iv_play.setImageResource(android.R.drawable.ic_media_play);
		txt_prompt.setVisibility(showPrompt ? View.VISIBLE : View.GONE);
	}

	/** 回到竖屏后，全屏按钮恢复 */
	public void setFullScreenIcon() {
		fullScreen = false;
		txt_full.setText("全屏");
	}

	public void setFullScreenIconGone() {
		txt_full.setVisibility(View.GONE);
	}
}
