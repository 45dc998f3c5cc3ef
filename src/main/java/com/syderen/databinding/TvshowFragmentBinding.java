/*
 * Base type of the tvshow_fragment layout binding; it has no view fields and passes its arguments
 * to ViewDataBinding.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/** Binding of layout/tvshow_fragment. */
public abstract class TvshowFragmentBinding extends ViewDataBinding {
  protected TvshowFragmentBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
