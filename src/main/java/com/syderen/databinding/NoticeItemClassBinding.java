/*
 * Declares an empty binding type for notice_item_class, with no variables and no view fields;
 * construction goes straight to ViewDataBinding.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/** Binding of layout/notice_item_class. */
public abstract class NoticeItemClassBinding extends ViewDataBinding {
  protected NoticeItemClassBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
