/*
 * Binds NewGroupSaleWindow's tabview field to the view with id tabview inside the given source
 * view, and clears that field again on unbind.
 */
package com.bramenex.mobilecircle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bramenex.R;
import com.bramenex.mobilecircle.view.CommonTabScrollView;

public class NewGroupSaleWindow_ViewBinding implements Unbinder {
  private NewGroupSaleWindow target;

  @UiThread
  public NewGroupSaleWindow_ViewBinding(NewGroupSaleWindow target, View source) {
    this.target = target;

    target.tabview = Utils.findRequiredViewAsType(source, R.id.tabview, "field 'tabview'", CommonTabScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewGroupSaleWindow target = this.target;
    // A second unbind throws, because the target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabview = null;
  }
}
