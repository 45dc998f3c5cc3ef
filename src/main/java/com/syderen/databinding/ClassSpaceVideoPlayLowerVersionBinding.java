/*
 * Abstract binding for the class_space_video_play_lower_version layout. It exposes that layout's
 * VideoView as the public final field classSpaceVideo, assigned once in the constructor.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

/** Binding of layout/class_space_video_play_lower_version. */
public abstract class ClassSpaceVideoPlayLowerVersionBinding extends ViewDataBinding {
  public final VideoView classSpaceVideo;

  protected ClassSpaceVideoPlayLowerVersionBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, VideoView classSpaceVideo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.classSpaceVideo = classSpaceVideo;
  }
}
