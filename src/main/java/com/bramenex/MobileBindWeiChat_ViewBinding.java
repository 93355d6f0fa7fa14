/*
 * Binds the three view fields of MobileBindWeiChat by id and sends clicks on rl_wechat and
 * tv_ensure to onViewClicked through debouncing listeners. unbind clears those fields, detaches
 * both listeners and throws if called a second time.
 */
package com.bramenex;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollanix.control.FontedTextView;

public class MobileBindWeiChat_ViewBinding implements Unbinder {
  private MobileBindWeiChat target;

  /**
   * Kept only so unbind can remove the listeners; these two views have no field on the window.
   */
  private View viewRlWechat;

  private View viewTvEnsure;

  /**
   * Each lookup throws if its id is absent or the view has another type, so the layout must
   * contain all five views.
   */
  @UiThread
  public MobileBindWeiChat_ViewBinding(final MobileBindWeiChat target, View source) {
    this.target = target;

    View view;
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.tvWeichatName = Utils.findRequiredViewAsType(source, R.id.tv_weichat_name, "field 'tvWeichatName'", FontedTextView.class);
    target.img_user_head = Utils.findRequiredViewAsType(source, R.id.img_user_head, "field 'img_user_head'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_wechat, "method 'onViewClicked'");
    viewRlWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ensure, "method 'onViewClicked'");
    viewTvEnsure = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Nulling target first makes a repeated call fail with IllegalStateException before any field or
   * listener is touched.
   */
  @Override
  @CallSuper
  public void unbind() {
    MobileBindWeiChat target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etName = null;
    target.tvWeichatName = null;
    target.img_user_head = null;

    viewRlWechat.setOnClickListener(null);
    viewRlWechat = null;
    viewTvEnsure.setOnClickListener(null);
    viewTvEnsure = null;
  }
}
