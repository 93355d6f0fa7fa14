/*
 * Looks up the title, tips and content views of a group-sale row inside the inflated row view,
 * stores them in the holder's fields, and releases them again on unbind.
 */
package com.bramenex.mobilecircle.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bramenex.R;
import com.sollanix.control.FontedTextView;

public class RechargeGroupAdapter$ViewGroupHolder_ViewBinding implements Unbinder {
  private RechargeGroupAdapter.ViewGroupHolder target;

  @UiThread
  public RechargeGroupAdapter$ViewGroupHolder_ViewBinding(RechargeGroupAdapter.ViewGroupHolder target,
      View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or the view has another class, so the row
    // layout must contain all three ids.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", FontedTextView.class);
    target.tv_title_tips = Utils.findRequiredViewAsType(source, R.id.tv_title_tips, "field 'tv_title_tips'", FontedTextView.class);
    target.ll_content = Utils.findRequiredView(source, R.id.ll_content, "field 'll_content'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeGroupAdapter.ViewGroupHolder target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_title_tips = null;
    target.ll_content = null;
  }
}
