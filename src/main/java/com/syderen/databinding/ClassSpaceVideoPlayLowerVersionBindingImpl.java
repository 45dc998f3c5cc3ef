/*
 * Binding for a layout with a root LinearLayout and a single VideoView that has an id. mapBindings
 * fills a two-slot array with them, and the constructor hands the VideoView to the superclass
 * field. The constructor then clears the root's tag, tags the root and calls invalidateAll to set
 * the dirty bit and request a rebind. The layout has no variables, so executeBindings only resets
 * the flags.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

public class ClassSpaceVideoPlayLowerVersionBindingImpl extends ClassSpaceVideoPlayLowerVersionBinding {
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // The class_space_video id takes slot 1, and slot 0 is the root. This is why the constructor
    // casts bindings[1] to VideoView.
    sViewsWithIds.put(com.syderen.R.id.class_space_video, 1);
  }

  private final LinearLayout mboundView0;

  public ClassSpaceVideoPlayLowerVersionBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private ClassSpaceVideoPlayLowerVersionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (VideoView) bindings[1]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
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
   * This all-ones start value is set to 0x1 by the constructor's invalidateAll call.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
