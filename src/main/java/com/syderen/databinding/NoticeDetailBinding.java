/*
 * Declares the binding type for notice_detail with no variables and no view fields; it only
 * forwards construction to ViewDataBinding.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/** Binding of layout/notice_detail. */
public abstract class NoticeDetailBinding extends ViewDataBinding {
  protected NoticeDetailBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
