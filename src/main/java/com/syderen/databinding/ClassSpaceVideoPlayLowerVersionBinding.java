package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/** Binding of layout/class_space_video_play_lower_version. */
public abstract class ClassSpaceVideoPlayLowerVersionBinding extends ViewDataBinding {
  protected ClassSpaceVideoPlayLowerVersionBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
