/*
 * Builds the tvshow binding from an inflated root. The static id table tells mapBindings which
 * slot each of the five named views fills, and the private constructor casts those slots into the
 * superclass fields, registers this binding on the root and marks it dirty. With no variables or
 * observed fields, setVariable and onFieldChange refuse every id, and executeBindings only clears
 * the flags.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

public class TvshowBindingImpl extends TvshowBinding {
  /**
   * Slot numbers for mapBindings: each view id maps to an index of the bindings array, 1 through
   * 5, and index 0 holds the root.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.syderen.R.id.main_header, 1);
    sViewsWithIds.put(com.syderen.R.id.main_header_back, 2);
    sViewsWithIds.put(com.syderen.R.id.main_header_name, 3);
    sViewsWithIds.put(com.syderen.R.id.tvshow_list, 4);
    sViewsWithIds.put(com.syderen.R.id.tvshow_video, 5);
  }

  private final LinearLayout mboundView0;

  public TvshowBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The count 6 covers the root plus the five ids in the table.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private TvshowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (RelativeLayout) bindings[1]
        , (ImageView) bindings[2]
        , (TextView) bindings[3]
        , (ListView) bindings[4]
        , (VideoView) bindings[5]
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
   * Starts with every bit set; invalidateAll in the constructor lowers it to 0x1, executeBindings
   * zeroes it, and hasPendingBindings reports whether it is non-zero.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
