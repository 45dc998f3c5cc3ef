/*
 * Behaves exactly like ClassSpaceVideoPlayActivity_2, except that bindVideoView inflates
 * class_space_video_play_lower_version through data binding and returns that layout's video view.
 */
package com.renlelin.video;

import android.databinding.DataBindingUtil;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.syderen.R;
import com.syderen.databinding.ClassSpaceVideoPlayLowerVersionBinding;

/** API 21 以下的视频播放界面，只是布局不同 */
public class ClassSpaceVideoPlayActivityLowerVersion extends ClassSpaceVideoPlayActivity_2 {
	@Override
	protected VideoView bindVideoView() {
		ClassSpaceVideoPlayLowerVersionBinding binding = DataBindingUtil.setContentView(this,
				R.layout.class_space_video_play_lower_version);
		return binding.classSpaceVideo;
	}
}
