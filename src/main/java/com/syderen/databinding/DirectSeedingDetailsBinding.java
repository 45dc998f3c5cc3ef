/*
 * Declares the binding for a detail screen with five text views, an exomedia VideoView, and a
 * header back image and name. All are public final fields filled in by the subclass. No variables
 * are declared, so callers set text and video content on the fields themselves.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

/** Binding of layout/direct_seeding_details. */
public abstract class DirectSeedingDetailsBinding extends ViewDataBinding {
  public final TextView detailsIntro;
  public final TextView detailsStatus;
  public final TextView detailsTeacher;
  public final TextView detailsTime;
  public final TextView detailsTitle;
  /**
   * Comes from the exomedia library rather than android.widget, so the layout must use that same
   * class or the subclass's cast fails.
   */
  public final VideoView detailsVideo;
  public final ImageView mainHeaderBack;
  public final TextView mainHeaderName;

  protected DirectSeedingDetailsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, TextView detailsIntro, TextView detailsStatus, TextView detailsTeacher, TextView detailsTime, TextView detailsTitle, VideoView detailsVideo, ImageView mainHeaderBack, TextView mainHeaderName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailsIntro = detailsIntro;
    this.detailsStatus = detailsStatus;
    this.detailsTeacher = detailsTeacher;
    this.detailsTime = detailsTime;
    this.detailsTitle = detailsTitle;
    this.detailsVideo = detailsVideo;
    this.mainHeaderBack = mainHeaderBack;
    this.mainHeaderName = mainHeaderName;
  }
}
