/*
 * Abstract data binding class for the class_timetable layout. It has no view fields or variables
 * and passes its arguments on to ViewDataBinding.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/** Binding of layout/class_timetable. */
public abstract class ClassTimetableBinding extends ViewDataBinding {
  protected ClassTimetableBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
