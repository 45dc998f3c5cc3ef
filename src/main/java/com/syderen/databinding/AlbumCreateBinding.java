/*
 * Abstract data binding class for the album_create layout. It declares no view fields or variables
 * and passes its arguments on to ViewDataBinding.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/** Binding of layout/album_create. */
public abstract class AlbumCreateBinding extends ViewDataBinding {
  protected AlbumCreateBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
