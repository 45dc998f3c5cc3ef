/*
 * Base type of the tvshow_main layout binding, with no view fields, forwarding its arguments to
 * ViewDataBinding.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/** Binding of layout/tvshow_main. */
public abstract class TvshowMainBinding extends ViewDataBinding {
  protected TvshowMainBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
