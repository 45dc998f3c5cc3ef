/*
 * Declares the binding for a screen made of a header, a GridView, a SilderListView2, and three
 * matching groups for grade, subject and type. Each group has a LinearLayout, a TextView, a plain
 * View and an ImageView. Every view is a public final field that callers wire up by hand. There
 * are no bound variables, so the class only stores what its subclass finds in the layout.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelin.animation.SilderListView2;

/** Binding of layout/direct_seeding. */
public abstract class DirectSeedingBinding extends ViewDataBinding {
  public final RelativeLayout mainHeader;
  public final ImageView mainHeaderBack;
  public final TextView mainHeaderName;
  public final TextView seedingGrade;
  public final LinearLayout seedingGradeLayout;
  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  public final View seedingGradePoint;
  public final ImageView seedingGradeState;
  public final GridView seedingGridview;
  /**
   * Filled from slot 9 of the subclass's binding array. A view of another type at that place in
   * the layout makes that cast throw ClassCastException.
   */
  public final SilderListView2 seedingLv;
  public final TextView seedingSubject;
  public final LinearLayout seedingSubjectLayout;
  public final View seedingSubjectPoint;
  public final ImageView seedingSubjectState;
  public final TextView seedingType;
  public final LinearLayout seedingTypeLayout;
  public final View seedingTypePoint;
  public final ImageView seedingTypeState;

  /**
   * The parameter order must match the subclass's argument order. Many arguments share a type, so
   * a swap would still compile but store the wrong view in a field.
   */
  protected DirectSeedingBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, RelativeLayout mainHeader, ImageView mainHeaderBack, TextView mainHeaderName, TextView seedingGrade, LinearLayout seedingGradeLayout, View seedingGradePoint, ImageView seedingGradeState, GridView seedingGridview, SilderListView2 seedingLv, TextView seedingSubject, LinearLayout seedingSubjectLayout, View seedingSubjectPoint, ImageView seedingSubjectState, TextView seedingType, LinearLayout seedingTypeLayout, View seedingTypePoint, ImageView seedingTypeState) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainHeader = mainHeader;
    this.mainHeaderBack = mainHeaderBack;
    this.mainHeaderName = mainHeaderName;
    this.seedingGrade = seedingGrade;
    this.seedingGradeLayout = seedingGradeLayout;
    this.seedingGradePoint = seedingGradePoint;
    this.seedingGradeState = seedingGradeState;
    this.seedingGridview = seedingGridview;
    this.seedingLv = seedingLv;
    this.seedingSubject = seedingSubject;
    this.seedingSubjectLayout = seedingSubjectLayout;
    this.seedingSubjectPoint = seedingSubjectPoint;
    this.seedingSubjectState = seedingSubjectState;
    this.seedingType = seedingType;
    this.seedingTypeLayout = seedingTypeLayout;
    this.seedingTypePoint = seedingTypePoint;
    this.seedingTypeState = seedingTypeState;
  }
}
