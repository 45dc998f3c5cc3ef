/*
 * Abstract data binding class for the class_activity_fragment layout. It has no view fields or
 * variables and passes its arguments on to ViewDataBinding.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/** Binding of layout/class_activity_fragment. */
public abstract class ClassActivityFragmentBinding extends ViewDataBinding {
  protected ClassActivityFragmentBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
