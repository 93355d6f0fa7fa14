/*
 * Fills the six view fields of a recharge-option row holder from its inflated layout and clears
 * them again on unbind. The constructor runs on the UI thread with a view that must contain every
 * listed id, since each lookup is required; unbind may be called only once per binding object.
 */
package com.bramenex.mobilecircle.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bramenex.R;
import com.sollanix.control.FontedTextView;

public class RechargeGroupAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RechargeGroupAdapter.ViewHolder target;

  @UiThread
  public RechargeGroupAdapter$ViewHolder_ViewBinding(RechargeGroupAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", FontedTextView.class);
    target.tv_title_tips = Utils.findRequiredViewAsType(source, R.id.tv_title_tips, "field 'tv_title_tips'", FontedTextView.class);
    // Unlike the group-row binding, the content view here is looked up as a LinearLayout, so the
    // layout's ll_content must be one.
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    target.tv_money = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tv_money'", FontedTextView.class);
    target.tv_old_money = Utils.findRequiredViewAsType(source, R.id.tv_old_money, "field 'tv_old_money'", FontedTextView.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeGroupAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the holder reference before clearing the fields means a repeated call hits the
    // check above and throws.
    this.target = null;

    // Nulling the fields means the holder no longer references the row's views after unbinding.
    target.tv_title = null;
    target.tv_title_tips = null;
    target.ll_content = null;
    target.tv_money = null;
    target.tv_old_money = null;
    target.rl_content = null;
  }
}
