/*
 * Binds each CommitGroupMBWindow view field to the view with the matching id under the given
 * source view, casting it to the field's declared type, and routes clicks on the Weixin icon, the
 * Alipay icon and the pay button to onViewClicked. Those three views are also kept here so unbind
 * can detach their listeners, and unbind clears every bound field on the window. The binding can
 * be undone once; a second unbind call throws.
 */
package com.bramenex.mobilecircle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramenex.R;
import com.sollanix.control.FontedTextView;

public class CommitGroupMBWindow_ViewBinding implements Unbinder {
  private CommitGroupMBWindow target;

  /**
   * Held only so that unbind can remove this view's click listener.
   */
  private View weixinView;

  private View alipayView;

  private View paySureView;

  @UiThread
  public CommitGroupMBWindow_ViewBinding(CommitGroupMBWindow target, View source) {
    this.target = target;

    View view;
    // A lookup that finds no view, or one of the wrong type, throws at bind time, and the message
    // quoted here names the field involved.
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.tvPayTips = Utils.findRequiredViewAsType(source, R.id.tv_pay_tips, "field 'tvPayTips'", FontedTextView.class);
    // The clickable views are looked up first as plain views, then cast, so a single lookup serves
    // both the field and the click listener.
    view = Utils.findRequiredView(source, R.id.iv_weixin, "field 'ivWeixin' and method 'onViewClicked'");
    target.ivWeixin = Utils.castView(view, R.id.iv_weixin, "field 'ivWeixin'", ImageView.class);
    weixinView = view;
    // The debouncing listener drops rapid repeated clicks, so one tap on the pay button cannot
    // start two payments at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_alipay, "field 'ivAlipay' and method 'onViewClicked'");
    target.ivAlipay = Utils.castView(view, R.id.iv_alipay, "field 'ivAlipay'", ImageView.class);
    alipayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.rlPay = Utils.findRequiredViewAsType(source, R.id.rl_pay, "field 'rlPay'", RelativeLayout.class);
    target.tvMoneyTips = Utils.findRequiredViewAsType(source, R.id.tv_money_tips, "field 'tvMoneyTips'", FontedTextView.class);
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", FontedTextView.class);
    view = Utils.findRequiredView(source, R.id.tv_pay_sure, "field 'tvPaySure' and method 'onViewClicked'");
    target.tvPaySure = Utils.castView(view, R.id.tv_pay_sure, "field 'tvPaySure'", FontedTextView.class);
    paySureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tv_top_mobi_tips = Utils.findRequiredViewAsType(source, R.id.tv_top_mobi_tips, "field 'tv_top_mobi_tips'", FontedTextView.class);
    target.tv_top_group_tips = Utils.findRequiredViewAsType(source, R.id.tv_top_group_tips, "field 'tv_top_group_tips'", FontedTextView.class);
    target.tv_top_group_success_tips = Utils.findRequiredViewAsType(source, R.id.tv_top_group_success_tips, "field 'tv_top_group_success_tips'", FontedTextView.class);
    target.rlButtom = Utils.findRequiredViewAsType(source, R.id.rl_buttom, "field 'rlButtom'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommitGroupMBWindow target = this.target;
    // A null target means unbind already ran, so a second call fails instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so the binding stops holding on to the window.
    this.target = null;

    target.recyclerview = null;
    target.tvPayTips = null;
    target.ivWeixin = null;
    target.ivAlipay = null;
    target.rlPay = null;
    target.tvMoneyTips = null;
    target.tvMoney = null;
    target.tvPaySure = null;
    target.tv_top_mobi_tips = null;
    target.tv_top_group_tips = null;
    target.tv_top_group_success_tips = null;
    target.rlButtom = null;

    // Removing the listeners stops them holding the window after unbinding.
    weixinView.setOnClickListener(null);
    weixinView = null;
    alipayView.setOnClickListener(null);
    alipayView = null;
    paySureView.setOnClickListener(null);
    paySureView = null;
  }
}
