/*
 * Declares a binding type for a layout with no bound variables and no view fields; it only
 * forwards its constructor arguments to ViewDataBinding.
 */
package com.syderen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/** Binding of layout/customer_service. */
public abstract class CustomerServiceBinding extends ViewDataBinding {
  protected CustomerServiceBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
