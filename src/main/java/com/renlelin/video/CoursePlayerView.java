/*
 * Builds a VideoView with CustomVideoControls inside a given layout, or inside the activity's
 * content view when rootView is not a ViewGroup. It lays a cover image over the controls until
 * playback starts. The setters return this so calls can be chained. setPlaySource must run before
 * startPlay, because startPlay parses the stored string. The visibility toggles reach straight
 * into the controls' package-visible views, and defaultBrightness resets the window's brightness
 * override.
 */
package com.renlelin.video;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.dou361.ijkplayer.listener.OnShowThumbnailListener;
import com.renlelin.Interface.TVShowInterface;

/**
 * 课程播放器：在 rootView（没有时用界面的内容区）里放一个带控制条的 VideoView，开始播放前显示封面。
 */
public class CoursePlayerView {
	private final Activity activity;
	private final VideoView videoView;
	private final CustomVideoControls controls;
	private final ImageView thumbnail;
	private String playSource;

	public CoursePlayerView(Activity activity, View rootView) {
		this.activity = activity;
		// A rootView that is null or not a ViewGroup falls back to android.R.id.content, so the
		// player is appended to the activity's content area.
		ViewGroup parent = rootView instanceof ViewGroup ? (ViewGroup) rootView
				: (ViewGroup) activity.findViewById(android.R.id.content);
		videoView = new VideoView(activity);
		controls = new CustomVideoControls(activity);
		videoView.setControls(controls);
		thumbnail = new ImageView(activity);
		// Index 0 puts the cover beneath the controls' other children, so the top bar and control
		// bar stay drawn over it.
		controls.addView(thumbnail, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		parent.addView(videoView);
	}

	/** 0 封面完整显示，其他裁剪铺满 */
	public CoursePlayerView setScaleType(int scaleType) {
		thumbnail.setScaleType(scaleType == 0 ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
		return this;
	}

	public CoursePlayerView hideMenu(boolean hide) {
		// GONE also frees the bar's layout space. A tap on the bare control area runs
		// CustomVideoControls.onClick, which toggles the bar, so it can become visible again.
		controls.ly_control.setVisibility(hide ? View.GONE : View.VISIBLE);
		return this;
	}

	public CoursePlayerView forbidTouch(boolean forbid) {
		controls.setEnabled(!forbid);
		return this;
	}

	public CoursePlayerView showThumbnail(OnShowThumbnailListener listener) {
		// The listener receives the ImageView itself and loads the cover into it, so the cover can
		// be set before or after the source.
		listener.onShowThumbnail(thumbnail);
		return this;
	}

	public CoursePlayerView setPlaySource(String url) {
		playSource = url;
		return this;
	}

	public CoursePlayerView startPlay() {
		// The cover is hidden first so the video surface shows as soon as playback begins.
		// playSource must already be set.
		thumbnail.setVisibility(View.GONE);
		videoView.setVideoURI(Uri.parse(playSource));
		videoView.start();
		return this;
	}

	public void setTVShowInterface(TVShowInterface tvShowInterface) {
		// Null is passed for the lesson callback, so any ClassLessonInterface set earlier on these
		// controls is cleared and the back button does nothing until one is set again.
		controls.setTvshowstate(tvShowInterface, null);
	}

	public void topbarState(boolean show) {
		controls.ly_top.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showPrompt(boolean show) {
		controls.txt_prompt.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** 亮度跟随系统 */
	public void defaultBrightness() {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// BRIGHTNESS_OVERRIDE_NONE removes the per-window value so the system brightness setting
		// applies again.
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		activity.getWindow().setAttributes(lp);
	}
}
