/*
 * Binds the views of ExchangViewControl's inflated layout to its fields and sends clicks on five
 * of them to onViewClicked, and unbind undoes both. The constructor looks up each id in source and
 * fails if a required view is missing. Every click listener is a DebouncingOnClickListener.
 */
package com.bramenex.mobilecircle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramenex.R;
import com.sollanix.control.FontedTextView;
import com.bramenex.mobilecircle.view.OtherGridView;

public class ExchangViewControl_ViewBinding implements Unbinder {
  /**
   * Set back to null by unbind, which marks the bindings as cleared.
   */
  private ExchangViewControl target;

  /**
   * The clickable views are kept here only so unbind can remove their listeners.
   */
  private View alipayView;
  private View weichatView;
  private View magicView;
  private View rlPayView;
  private View exchangeButtonView;

  @UiThread
  public ExchangViewControl_ViewBinding(final ExchangViewControl target, View source) {
    this.target = target;

    View view;
    // Each lookup finds the view by id and casts it; the description text is only used in the
    // error for a missing view.
    target.ivPay = Utils.findRequiredViewAsType(source, R.id.iv_pay, "field 'ivPay'", ImageView.class);
    target.tvPayAccount = Utils.findRequiredViewAsType(source, R.id.tv_pay_account, "field 'tvPayAccount'", FontedTextView.class);
    target.tvAccountMoney = Utils.findRequiredViewAsType(source, R.id.tv_account_money, "field 'tvAccountMoney'", FontedTextView.class);
    target.gv = Utils.findRequiredViewAsType(source, R.id.gv, "field 'gv'", OtherGridView.class);
    target.tvPayDescription = Utils.findRequiredViewAsType(source, R.id.tv_pay_description, "field 'tvPayDescription'", FontedTextView.class);
    target.tvNeedMoney = Utils.findRequiredViewAsType(source, R.id.tv_need_money, "field 'tvNeedMoney'", FontedTextView.class);
    // A view that is both a field and a click target is looked up once, cast into its field,
    // stored here and given its listener.
    view = Utils.findRequiredView(source, R.id.tv_alipay, "field 'tvAlipay' and method 'onViewClicked'");
    target.tvAlipay = Utils.castView(view, R.id.tv_alipay, "field 'tvAlipay'", FontedTextView.class);
    alipayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_weichat, "field 'tvWeichat' and method 'onViewClicked'");
    target.tvWeichat = Utils.castView(view, R.id.tv_weichat, "field 'tvWeichat'", FontedTextView.class);
    weichatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_magic, "field 'tvMagic' and method 'onViewClicked'");
    target.tvMagic = Utils.castView(view, R.id.tv_magic, "field 'tvMagic'", FontedTextView.class);
    magicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_pay, "field 'rlPay' and method 'onViewClicked'");
    target.rlPay = Utils.castView(view, R.id.rl_pay, "field 'rlPay'", RelativeLayout.class);
    rlPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    // tv_exchange has no field in the control; it is bound only for its clicks.
    view = Utils.findRequiredView(source, R.id.tv_exchange, "method 'onViewClicked'");
    exchangeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ExchangViewControl target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the views be released along with the layout.
    target.ivPay = null;
    target.tvPayAccount = null;
    target.tvAccountMoney = null;
    target.gv = null;
    target.tvPayDescription = null;
    target.tvNeedMoney = null;
    target.tvAlipay = null;
    target.tvWeichat = null;
    target.tvMagic = null;
    target.rlPay = null;
    target.line = null;

    // Removing the listeners stops later clicks from reaching the control.
    alipayView.setOnClickListener(null);
    alipayView = null;
    weichatView.setOnClickListener(null);
    weichatView = null;
    magicView.setOnClickListener(null);
    magicView = null;
    rlPayView.setOnClickListener(null);
    rlPayView = null;
    exchangeButtonView.setOnClickListener(null);
    exchangeButtonView = null;
  }
}
