/*
 * Binds WelcomeActivity's views and sends clicks from four views to its onViewClicked. unbind
 * clears the fields and detaches every listener.
 */
package com.bramenex;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View viewDisagree;

  private View viewAgree;

  private View viewLinkLaws;

  private View viewLinkPrivate;

  @UiThread
  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    target.rlAdd = Utils.findRequiredViewAsType(source, R.id.rl_add, "field 'rlAdd'", RelativeLayout.class);
    target.iv_welcome = Utils.findRequiredViewAsType(source, R.id.iv_welcome, "field 'iv_welcome'", ImageView.class);
    // The error text names both the field and the click method, because this view serves both.
    view = Utils.findRequiredView(source, R.id.tv_disagree, "field 'tv_disagree' and method 'onViewClicked'");
    target.tv_disagree = Utils.castView(view, R.id.tv_disagree, "field 'tv_disagree'", TextView.class);
    viewDisagree = view;
    // DebouncingOnClickListener drops extra clicks that come in quick succession, so a double tap
    // on a button does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_agree, "field 'tv_agree' and method 'onViewClicked'");
    target.tv_agree = Utils.castView(view, R.id.tv_agree, "field 'tv_agree'", TextView.class);
    viewAgree = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.iv_Law = Utils.findRequiredViewAsType(source, R.id.iv_Law, "field 'iv_Law'", FrameLayout.class);
    // The two link views get a listener but no field in the activity.
    view = Utils.findRequiredView(source, R.id.linkLaws, "method 'onViewClicked'");
    viewLinkLaws = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.linkPrivate, "method 'onViewClicked'");
    viewLinkPrivate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeActivity target = this.target;
    // Unbinding a second time throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlAdd = null;
    target.iv_welcome = null;
    target.tv_disagree = null;
    target.tv_agree = null;
    target.iv_Law = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the activity.
    viewDisagree.setOnClickListener(null);
    viewDisagree = null;
    viewAgree.setOnClickListener(null);
    viewAgree = null;
    viewLinkLaws.setOnClickListener(null);
    viewLinkLaws = null;
    viewLinkPrivate.setOnClickListener(null);
    viewLinkPrivate = null;
  }
}
