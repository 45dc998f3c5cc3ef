/*
 * Keeps typed references to the tvshow layout's header (container, back image, name text), its
 * list and its video widget. Each is assigned once in the constructor, so callers reach these
 * views without looking them up, while the binding component, root view and observed-field count
 * go straight to ViewDataBinding.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

/** Binding of layout/tvshow. */
public abstract class TvshowBinding extends ViewDataBinding {
  public final RelativeLayout mainHeader;
  public final ImageView mainHeaderBack;
  public final TextView mainHeaderName;
  public final ListView tvshowList;
  public final VideoView tvshowVideo;

  /**
   * Takes the views already found and cast by the implementing class; none of them is checked for
   * null here.
   */
  protected TvshowBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, RelativeLayout mainHeader, ImageView mainHeaderBack, TextView mainHeaderName, ListView tvshowList, VideoView tvshowVideo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainHeader = mainHeader;
    this.mainHeaderBack = mainHeaderBack;
    this.mainHeaderName = mainHeaderName;
    this.tvshowList = tvshowList;
    this.tvshowVideo = tvshowVideo;
  }
}
