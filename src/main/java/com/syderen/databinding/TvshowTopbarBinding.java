/*
 * Base type of the tvshow_topbar layout binding, holding no view fields and forwarding its
 * arguments.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/** Binding of layout/tvshow_topbar. */
public abstract class TvshowTopbarBinding extends ViewDataBinding {
  protected TvshowTopbarBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
