/*
 * Finds the seventeen ID-tagged views of the direct_seeding layout and hands them to the base
 * class as typed fields; the screen has no variables or expressions. The constructor maps the
 * views, clears the root tag, attaches the binding to the root and schedules one pass.
 * executeBindings only clears the dirty flag, and setVariable rejects every ID.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelin.animation.SilderListView2;

public class DirectSeedingBindingImpl extends DirectSeedingBinding {
  /**
   * Maps resource IDs to slots 1 to 17, in the same order as the base constructor's parameters.
   * Slot 0 is kept for the root, which is found by its tag.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.syderen.R.id.main_header, 1);
    sViewsWithIds.put(com.syderen.R.id.main_header_back, 2);
    sViewsWithIds.put(com.syderen.R.id.main_header_name, 3);
    sViewsWithIds.put(com.syderen.R.id.seeding_grade, 4);
    sViewsWithIds.put(com.syderen.R.id.seeding_grade_layout, 5);
    sViewsWithIds.put(com.syderen.R.id.seeding_grade_point, 6);
    sViewsWithIds.put(com.syderen.R.id.seeding_grade_state, 7);
    sViewsWithIds.put(com.syderen.R.id.seeding_gridview, 8);
    sViewsWithIds.put(com.syderen.R.id.seeding_lv, 9);
    sViewsWithIds.put(com.syderen.R.id.seeding_subject, 10);
    sViewsWithIds.put(com.syderen.R.id.seeding_subject_layout, 11);
    sViewsWithIds.put(com.syderen.R.id.seeding_subject_point, 12);
    sViewsWithIds.put(com.syderen.R.id.seeding_subject_state, 13);
    sViewsWithIds.put(com.syderen.R.id.seeding_type, 14);
    sViewsWithIds.put(com.syderen.R.id.seeding_type_layout, 15);
    sViewsWithIds.put(com.syderen.R.id.seeding_type_point, 16);
    sViewsWithIds.put(com.syderen.R.id.seeding_type_state, 17);
  }

  private final LinearLayout mboundView0;

  public DirectSeedingBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 18 is the root slot plus the 17 ID-mapped views. A smaller count would leave the array too
    // short for slot 17.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, null, sViewsWithIds));
  }

  private DirectSeedingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (RelativeLayout) bindings[1]
        , (ImageView) bindings[2]
        , (TextView) bindings[3]
        , (TextView) bindings[4]
        , (LinearLayout) bindings[5]
        , (View) bindings[6]
        , (ImageView) bindings[7]
        , (GridView) bindings[8]
        , (SilderListView2) bindings[9]
        , (TextView) bindings[10]
        , (LinearLayout) bindings[11]
        , (View) bindings[12]
        , (ImageView) bindings[13]
        , (TextView) bindings[14]
        , (LinearLayout) bindings[15]
        , (View) bindings[16]
        , (ImageView) bindings[17]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0x1 is the only flag this class uses; it just keeps hasPendingBindings true until the
      // next pass.
      mDirtyFlags = 0x1L;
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
    // No variables exist, so every ID is rejected and the caller gets false.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  /**
   * Starts with all bits set, but the constructor's invalidateAll replaces that with 0x1 before
   * any pass runs.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
