/*
 * Declares the binding type for a layout whose one bound variable is a TastModel, and leaves
 * updating the views to its subclass.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.renlelin.bean.TastModel;

/** Binding of layout/classroom_task_item_three. */
public abstract class ClassroomTaskItemThreeBinding extends ViewDataBinding {
  /**
   * Holds the model passed to setTaskModel until the next rebind reads it; it is null until a
   * model is set.
   */
  protected TastModel mTaskModel;

  protected ClassroomTaskItemThreeBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setTaskModel(TastModel taskModel);
}
