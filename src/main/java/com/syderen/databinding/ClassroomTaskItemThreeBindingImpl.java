/*
 * Binds one TastModel to a button that sits inside a LinearLayout root. setTaskModel, or
 * setVariable with the matching ID, stores the model, sets dirty bit 0x1, notifies observers and
 * schedules a rebind. invalidateAll sets bit 0x2 instead. executeBindings later copies the model's
 * text and check state onto the button and stores the button in the model's btn field.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renlelin.bean.TastModel;
import com.syderen.BR;

public class ClassroomTaskItemThreeBindingImpl extends ClassroomTaskItemThreeBinding {
  private final LinearLayout mboundView0;
  private final Button mboundView1;

  public ClassroomTaskItemThreeBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
  }

  private ClassroomTaskItemThreeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (Button) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (BR.taskModel == variableId) {
      setTaskModel((TastModel) variable);
    } else {
      return false;
    }
    return true;
  }

  @Override
  public void setTaskModel(TastModel taskModel) {
    this.mTaskModel = taskModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.taskModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    TastModel taskModel = mTaskModel;
    // Mask 0x3 accepts either a new model or a full invalidation. A null model skips the whole
    // block, so the button keeps whatever text and selection it last showed.
    if ((dirtyFlags & 0x3L) != 0 && taskModel != null) {
      // 按钮显示科目/班级名和选中状态；模型经 btn 直接改选中状态
      this.mboundView1.setText(taskModel.getText());
      this.mboundView1.setSelected(taskModel.isCheck());
      // Each rebind re-points btn. A model bound to several items ends up holding the button of
      // whichever binding bound it last.
      taskModel.btn = this.mboundView1;
    }
  }

  private long mDirtyFlags = 0xffffffffffffffffL;
}
