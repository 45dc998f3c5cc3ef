/*
 * Base type of the tvshow_item layout binding, carrying no view fields and only forwarding its
 * arguments.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/** Binding of layout/tvshow_item. */
public abstract class TvshowItemBinding extends ViewDataBinding {
  protected TvshowItemBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
