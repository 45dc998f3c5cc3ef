/*
 * Declares the binding type for notice_item_img; it adds no variables and no view fields to
 * ViewDataBinding.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/** Binding of layout/notice_item_img. */
public abstract class NoticeItemImgBinding extends ViewDataBinding {
  protected NoticeItemImgBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
