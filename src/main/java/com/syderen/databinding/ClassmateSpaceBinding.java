/*
 * Abstract data binding class for the classmate_space layout. It has no view fields or variables
 * and passes its arguments on to ViewDataBinding.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/** Binding of layout/classmate_space. */
public abstract class ClassmateSpaceBinding extends ViewDataBinding {
  protected ClassmateSpaceBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
