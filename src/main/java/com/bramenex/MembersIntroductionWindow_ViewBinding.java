/*
 * Connects MembersIntroductionWindow to the views inside a source view and undoes that link in
 * unbind. Each typed field is looked up by id, and Utils throws if a view is missing or of the
 * wrong type, with the quoted string naming the field in the message. The four pay views and
 * linkPayTips get DebouncingOnClickListener instances that call back into the target; these ignore
 * further clicks until the current one has been handled. Those five views are kept in fields so
 * unbind can detach their listeners.
 */
package com.bramenex;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollanix.control.FontedTextView;

public class MembersIntroductionWindow_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also serves as the guard against clearing twice.
   */
  private MembersIntroductionWindow target;

  private View coinPayView;

  private View alipayView;

  private View weixinView;

  private View paySureView;

  private View linkPayTipsView;

  @UiThread
  public MembersIntroductionWindow_ViewBinding(MembersIntroductionWindow target, View source) {
    this.target = target;

    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", FontedTextView.class);
    target.tvIntroduceSpeed = Utils.findRequiredViewAsType(source, R.id.tv_introduce_speed, "field 'tvIntroduceSpeed'", FontedTextView.class);
    target.tvFunction = Utils.findRequiredViewAsType(source, R.id.tv_function, "field 'tvFunction'", FontedTextView.class);
    target.tvIntroduceFunction = Utils.findRequiredViewAsType(source, R.id.tv_introduce_function, "field 'tvIntroduceFunction'", FontedTextView.class);
    target.tvDiscount = Utils.findRequiredViewAsType(source, R.id.tv_discount, "field 'tvDiscount'", FontedTextView.class);
    target.tvIntroduceDiscount = Utils.findRequiredViewAsType(source, R.id.tv_introduce_discount, "field 'tvIntroduceDiscount'", FontedTextView.class);
    target.tvUpgrade = Utils.findRequiredViewAsType(source, R.id.tv_upgrade, "field 'tvUpgrade'", FontedTextView.class);
    target.tvIntroduceUpgrade = Utils.findRequiredViewAsType(source, R.id.tv_introduce_upgrade, "field 'tvIntroduceUpgrade'", FontedTextView.class);
    target.tvSign = Utils.findRequiredViewAsType(source, R.id.tv_sign, "field 'tvSign'", FontedTextView.class);
    target.tvIntroduceSign = Utils.findRequiredViewAsType(source, R.id.tv_introduce_sign, "field 'tvIntroduceSign'", FontedTextView.class);
    target.tvSpecial = Utils.findRequiredViewAsType(source, R.id.tv_special, "field 'tvSpecial'", FontedTextView.class);
    target.tvIntroduceSpecial = Utils.findRequiredViewAsType(source, R.id.tv_introduce_special, "field 'tvIntroduceSpecial'", FontedTextView.class);
    target.tvMembersType = Utils.findRequiredViewAsType(source, R.id.tv_members_type, "field 'tvMembersType'", FontedTextView.class);
    target.tvMember = Utils.findRequiredViewAsType(source, R.id.tv_member, "field 'tvMember'", FontedTextView.class);
    // One local is reused for each clickable view. The view is found as a plain View, cast into
    // the typed field, stored for unbind, then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.iv_coinpay, "field 'ivCoinpay' and method 'onViewClicked'");
    target.ivCoinpay = Utils.castView(view, R.id.iv_coinpay, "field 'ivCoinpay'", ImageView.class);
    coinPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All four pay views route to the same onViewClicked, which switches on the view id.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_alipay, "field 'ivAlipay' and method 'onViewClicked'");
    target.ivAlipay = Utils.castView(view, R.id.iv_alipay, "field 'ivAlipay'", ImageView.class);
    alipayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_weixin, "field 'ivWeixin' and method 'onViewClicked'");
    target.ivWeixin = Utils.castView(view, R.id.iv_weixin, "field 'ivWeixin'", ImageView.class);
    weixinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // tvMoney only displays amounts, so it gets a field but no listener.
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", FontedTextView.class);
    view = Utils.findRequiredView(source, R.id.tv_pay_sure, "field 'tv_pay_sure' and method 'onViewClicked'");
    target.tv_pay_sure = Utils.castView(view, R.id.tv_pay_sure, "field 'tv_pay_sure'", FontedTextView.class);
    paySureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // linkPayTips has no field in the target; only its click listener is bound.
    view = Utils.findRequiredView(source, R.id.linkPayTips, "method 'clickLinkPayTips'");
    linkPayTipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickLinkPayTips();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be cleared first while the views are still reachable.
    MembersIntroductionWindow target = this.target;
    if (target == null) {
      // A second unbind lands here because the first one already cleared target.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Each bound field is nulled so the window no longer holds its views.
    target.tvSpeed = null;
    target.tvIntroduceSpeed = null;
    target.tvFunction = null;
    target.tvIntroduceFunction = null;
    target.tvDiscount = null;
    target.tvIntroduceDiscount = null;
    target.tvUpgrade = null;
    target.tvIntroduceUpgrade = null;
    target.tvSign = null;
    target.tvIntroduceSign = null;
    target.tvSpecial = null;
    target.tvIntroduceSpecial = null;
    target.tvMembersType = null;
    target.tvMember = null;
    target.ivCoinpay = null;
    target.ivAlipay = null;
    target.ivWeixin = null;
    target.tvMoney = null;
    target.tv_pay_sure = null;

    // Detaching the listeners stops these views from calling into the window after unbind.
    coinPayView.setOnClickListener(null);
    coinPayView = null;
    alipayView.setOnClickListener(null);
    alipayView = null;
    weixinView.setOnClickListener(null);
    weixinView = null;
    paySureView.setOnClickListener(null);
    paySureView = null;
    linkPayTipsView.setOnClickListener(null);
    linkPayTipsView = null;
  }
}
