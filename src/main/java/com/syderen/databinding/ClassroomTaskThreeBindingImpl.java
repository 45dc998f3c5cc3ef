/*
 * Binds two ListAdapter variables to two GridViews in a LinearLayout root, and finds seven more
 * views by resource ID for the base class. Each setter stores its adapter, sets its own dirty bit
 * (0x1 for adapter, 0x2 for adapter2) and schedules a rebind; invalidateAll sets 0x4.
 * executeBindings reads and clears the bits under the lock. It then updates only the grids whose
 * own bit, or the full-invalidation bit, is set.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.syderen.BR;

public class ClassroomTaskThreeBindingImpl extends ClassroomTaskThreeBinding {
  /**
   * Maps view IDs to slots 3 to 9 of the binding array. Slots 0 to 2 hold the root and the two
   * grids, which mapBindings finds by tag instead.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.syderen.R.id.classroom_second_edit, 3);
    sViewsWithIds.put(com.syderen.R.id.classroom_submit, 4);
    sViewsWithIds.put(com.syderen.R.id.classroom_topic, 5);
    sViewsWithIds.put(com.syderen.R.id.main_header, 6);
    sViewsWithIds.put(com.syderen.R.id.main_header_back, 7);
    sViewsWithIds.put(com.syderen.R.id.main_header_name, 8);
    sViewsWithIds.put(com.syderen.R.id.txt_choose_prompt, 9);
  }

  private final LinearLayout mboundView0;
  private final GridView mboundView1;
  private final GridView mboundView2;

  public ClassroomTaskThreeBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Ten slots: index 0 is the root, 1 and 2 are the grids, and 3 to 9 are the ID-mapped views
    // passed to the base constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
  }

  private ClassroomTaskThreeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (EditText) bindings[3]
        , (Button) bindings[4]
        , (Button) bindings[5]
        , (RelativeLayout) bindings[6]
        , (ImageView) bindings[7]
        , (TextView) bindings[8]
        , (TextView) bindings[9]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (GridView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (GridView) bindings[2];
    this.mboundView2.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Only the full-invalidation bit is set, and both masks in executeBindings include it, so
      // each grid is rebound on the next pass.
      mDirtyFlags = 0x4L;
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
    if (BR.adapter == variableId) {
      setAdapter((ListAdapter) variable);
    } else if (BR.adapter2 == variableId) {
      setAdapter2((ListAdapter) variable);
    } else {
      return false;
    }
    return true;
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    this.mAdapter = adapter;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.adapter);
    super.requestRebind();
  }

  @Override
  public void setAdapter2(ListAdapter adapter2) {
    this.mAdapter2 = adapter2;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.adapter2);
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
    // Example: after only setAdapter2, the flags are 0x2. 0x2 & 0x5 is 0, so the first grid is
    // left alone; 0x2 & 0x6 is nonzero, so the second grid gets mAdapter2.
    if ((dirtyFlags & 0x5L) != 0) {
      this.mboundView1.setAdapter(mAdapter);
    }
    if ((dirtyFlags & 0x6L) != 0) {
      this.mboundView2.setAdapter(mAdapter2);
    }
  }

  private long mDirtyFlags = 0xffffffffffffffffL;
}
