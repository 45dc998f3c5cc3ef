/*
 * Declares a binding type for photo_preview_space that holds no variables or view fields and
 * simply passes construction to ViewDataBinding.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/** Binding of layout/photo_preview_space. */
public abstract class PhotoPreviewSpaceBinding extends ViewDataBinding {
  protected PhotoPreviewSpaceBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
