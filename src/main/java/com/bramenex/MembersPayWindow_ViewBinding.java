/*
 * Wires a MembersPayWindow to its inflated layout. The constructor finds each required view by id,
 * fills the window's fields and attaches debouncing click listeners that call back into the
 * window; unbind reverses this. Every view given a listener is also kept in a field here so unbind
 * can detach it. tv_pay_sure and linkPayTips get listeners but have no field on the window.
 */
package com.bramenex;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollanix.control.FontedTextView;

public class MembersPayWindow_ViewBinding implements Unbinder {
  private MembersPayWindow target;

  /**
   * These fields hold the views that received listeners; they are kept only so unbind can remove
   * those listeners.
   */
  private View viewIvCoinpay;

  private View viewIvAlipay;

  private View viewIvWeixin;

  private View viewIv;

  private View viewLinkPayTips;

  private View viewTvPaySure;

  /**
   * Each lookup throws if its id is absent or the view has another type, and the message names the
   * field or method involved. The debouncing listeners drop clicks that arrive in quick
   * succession, so a double tap on confirm calls onViewClicked once.
   */
  @UiThread
  public MembersPayWindow_ViewBinding(final MembersPayWindow target, View source) {
    this.target = target;

    View view;
    target.tvMembersType = Utils.findRequiredViewAsType(source, R.id.tv_members_name, "field 'tvMembersType'", FontedTextView.class);
    view = Utils.findRequiredView(source, R.id.iv_coinpay, "field 'ivCoinpay' and method 'onViewClicked'");
    target.ivCoinpay = Utils.castView(view, R.id.iv_coinpay, "field 'ivCoinpay'", ImageView.class);
    viewIvCoinpay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_alipay, "field 'ivAlipay' and method 'onViewClicked'");
    target.ivAlipay = Utils.castView(view, R.id.iv_alipay, "field 'ivAlipay'", ImageView.class);
    viewIvAlipay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_weixin, "field 'ivWeixin' and method 'onViewClicked'");
    target.ivWeixin = Utils.castView(view, R.id.iv_weixin, "field 'ivWeixin'", ImageView.class);
    viewIvWeixin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", FontedTextView.class);
    target.rlMe = Utils.findRequiredViewAsType(source, R.id.rl_me, "field 'rlMe'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv, "field 'iv' and method 'onViewClicked'");
    target.iv = Utils.castView(view, R.id.iv, "field 'iv'", ImageView.class);
    viewIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // linkPayTips only gets a listener, which calls clickLinkPayTips instead of onViewClicked.
    view = Utils.findRequiredView(source, R.id.linkPayTips, "method 'clickLinkPayTips'");
    viewLinkPayTips = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLinkPayTips();
      }
    });
    // The confirm button shares onViewClicked with the icons, and the window tells the views apart
    // by id.
    view = Utils.findRequiredView(source, R.id.tv_pay_sure, "method 'onViewClicked'");
    viewTvPaySure = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Can run only once: target is nulled first, so a second call throws IllegalStateException. The
   * window's fields are cleared, then every listener is removed, so the views no longer reference
   * the window through them.
   */
  @Override
  @CallSuper
  public void unbind() {
    MembersPayWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMembersType = null;
    target.ivCoinpay = null;
    target.ivAlipay = null;
    target.ivWeixin = null;
    target.tvMoney = null;
    target.rlMe = null;
    target.iv = null;

    viewIvCoinpay.setOnClickListener(null);
    viewIvCoinpay = null;
    viewIvAlipay.setOnClickListener(null);
    viewIvAlipay = null;
    viewIvWeixin.setOnClickListener(null);
    viewIvWeixin = null;
    viewIv.setOnClickListener(null);
    viewIv = null;
    viewLinkPayTips.setOnClickListener(null);
    viewLinkPayTips = null;
    viewTvPaySure.setOnClickListener(null);
    viewTvPaySure = null;
  }
}
