/*
 * Finds the eight ID-tagged views of the detail layout and passes them, cast to their declared
 * types, to the base constructor. There are no variables, so executeBindings only clears the dirty
 * flag and all content is set on the fields directly.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

public class DirectSeedingDetailsBindingImpl extends DirectSeedingDetailsBinding {
  /**
   * Slots 1 to 8 follow the base constructor's parameter order, which the casts in the private
   * constructor rely on.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.syderen.R.id.details_intro, 1);
    sViewsWithIds.put(com.syderen.R.id.details_status, 2);
    sViewsWithIds.put(com.syderen.R.id.details_teacher, 3);
    sViewsWithIds.put(com.syderen.R.id.details_time, 4);
    sViewsWithIds.put(com.syderen.R.id.details_title, 5);
    sViewsWithIds.put(com.syderen.R.id.details_video, 6);
    sViewsWithIds.put(com.syderen.R.id.main_header_back, 7);
    sViewsWithIds.put(com.syderen.R.id.main_header_name, 8);
  }

  private final LinearLayout mboundView0;

  public DirectSeedingDetailsBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Nine slots: the root at 0 plus the eight views found by ID.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
  }

  private DirectSeedingDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (TextView) bindings[1]
        , (TextView) bindings[2]
        , (TextView) bindings[3]
        , (TextView) bindings[4]
        , (TextView) bindings[5]
        , (VideoView) bindings[6]
        , (ImageView) bindings[7]
        , (TextView) bindings[8]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clearing the root's tag removes the marker mapBindings used to find it as slot 0.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Sets dirty bit 0x1 and requests a pass, and that pass only clears the bit again.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    // Always false, because the layout declares no variables.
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

  private long mDirtyFlags = 0xffffffffffffffffL;
}
