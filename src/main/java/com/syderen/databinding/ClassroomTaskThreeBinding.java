/*
 * Declares the binding for a layout with a text field, two buttons, a header with back image and
 * name, and a prompt text, all exposed as public final fields. Two list adapters are its bound
 * variables. The subclass finds the views, passes them to the constructor, and implements both
 * adapter setters.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Binding of layout/classroom_task_three. */
public abstract class ClassroomTaskThreeBinding extends ViewDataBinding {
  public final EditText classroomSecondEdit;
  public final Button classroomSubmit;
  public final Button classroomTopic;
  public final RelativeLayout mainHeader;
  public final ImageView mainHeaderBack;
  public final TextView mainHeaderName;
  public final TextView txtChoosePrompt;

  /**
   * Adapters from setAdapter and setAdapter2; on rebind the subclass hands each one to its own
   * grid. Both stay null until set.
   */
  protected ListAdapter mAdapter;
  protected ListAdapter mAdapter2;

  protected ClassroomTaskThreeBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, EditText classroomSecondEdit, Button classroomSubmit, Button classroomTopic, RelativeLayout mainHeader, ImageView mainHeaderBack, TextView mainHeaderName, TextView txtChoosePrompt) {
    super(_bindingComponent, _root, _localFieldCount);
    this.classroomSecondEdit = classroomSecondEdit;
    this.classroomSubmit = classroomSubmit;
    this.classroomTopic = classroomTopic;
    this.mainHeader = mainHeader;
    this.mainHeaderBack = mainHeaderBack;
    this.mainHeaderName = mainHeaderName;
    this.txtChoosePrompt = txtChoosePrompt;
  }

  public abstract void setAdapter(ListAdapter adapter);

  public abstract void setAdapter2(ListAdapter adapter2);
}
