/*
 * Fills VIPCenterWindow's seven @BindView fields from the inflated view, and unbind clears them.
 * Card parts found by hand in the window are not touched.
 */
package com.bramenex;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollanix.control.FontedTextView;

public class VIPCenterWindow_ViewBinding implements Unbinder {
  private VIPCenterWindow target;

  @UiThread
  public VIPCenterWindow_ViewBinding(VIPCenterWindow target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
    // quoted text names the field in that error.
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", FontedTextView.class);
    target.tvLauncherVipTips = Utils.findRequiredViewAsType(source, R.id.tv_launcher_vip_tips, "field 'tvLauncherVipTips'", FontedTextView.class);
    // The cards are kept as plain View, because only their children are used.
    target.item_dl_vip = Utils.findRequiredView(source, R.id.item_dl_vip, "field 'item_dl_vip'");
    target.item_launcher_gold = Utils.findRequiredView(source, R.id.item_launcher_gold, "field 'item_launcher_gold'");
    target.item_launcher_vip_diamond = Utils.findRequiredView(source, R.id.item_launcher_vip_diamond, "field 'item_launcher_vip_diamond'");
    target.tvDlVipTips = Utils.findRequiredViewAsType(source, R.id.tv_dl_vip_tips, "field 'tvDlVipTips'", FontedTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VIPCenterWindow target = this.target;
    // Unbinding a second time throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_content = null;
    target.tvTime = null;
    target.tvLauncherVipTips = null;
    target.item_dl_vip = null;
    target.item_launcher_gold = null;
    target.item_launcher_vip_diamond = null;
    target.tvDlVipTips = null;
  }
}
