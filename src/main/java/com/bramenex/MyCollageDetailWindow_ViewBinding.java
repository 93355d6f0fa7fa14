/*
 * Connects MyCollageDetailWindow's annotated fields to views found in an inflated layout, and
 * routes its three clickable views to onViewClicked. The constructor fills every field on the
 * target. unbind reverses that, clearing the fields and click listeners, and may run only once per
 * binding object.
 */
package com.bramenex;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramenex.widget.CustomDigitalClock;
import com.sollanix.control.FontedTextView;

public class MyCollageDetailWindow_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private MyCollageDetailWindow target;

  /**
   * The three clickable views are kept so unbind can remove their listeners.
   */
  private View repayView;

  private View inviteView;

  private View handbookView;

  @UiThread
  public MyCollageDetailWindow_ViewBinding(MyCollageDetailWindow target, View source) {
    this.target = target;

    View view;
    // Lookup fails if the layout has no view with this id; the text names the field and method for
    // that error.
    view = Utils.findRequiredView(source, R.id.tv_repay, "field 'tvRepay' and method 'onViewClicked'");
    // Cast is checked against the field's declared type, FontedTextView here.
    target.tvRepay = Utils.castView(view, R.id.tv_repay, "field 'tvRepay'", FontedTextView.class);
    repayView = view;
    // Debouncing listener, so a rapid repeat click while one is handled is dropped; it forwards to
    // the shared handler, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views with no click handler are looked up and cast in one step.
    target.tvJoinCollageCoinsNumber = Utils.findRequiredViewAsType(source, R.id.tv_join_collage_coins_number, "field 'tvJoinCollageCoinsNumber'", FontedTextView.class);
    target.tvJoinCollageDesOne = Utils.findRequiredViewAsType(source, R.id.tv_join_collage_des_one, "field 'tvJoinCollageDesOne'", FontedTextView.class);
    target.tvJoinCollageDesSecond = Utils.findRequiredViewAsType(source, R.id.tv_join_collage_des_second, "field 'tvJoinCollageDesSecond'", FontedTextView.class);
    target.remainTime = Utils.findRequiredViewAsType(source, R.id.remainTime, "field 'remainTime'", CustomDigitalClock.class);
    target.llCollageIng = Utils.findRequiredViewAsType(source, R.id.ll_collage_ing, "field 'llCollageIng'", LinearLayout.class);
    target.tvCollageEndSuccess = Utils.findRequiredViewAsType(source, R.id.tv_collage_end_success, "field 'tvCollageEndSuccess'", FontedTextView.class);
    target.tvJoinCollageNumber = Utils.findRequiredViewAsType(source, R.id.tv_join_collage_number, "field 'tvJoinCollageNumber'", FontedTextView.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    // Same lookup, cast and listener pattern as the repay view, here for the invite button.
    view = Utils.findRequiredView(source, R.id.tv_join_collage_invite, "field 'tvJoinCollageInvite' and method 'onViewClicked'");
    target.tvJoinCollageInvite = Utils.castView(view, R.id.tv_join_collage_invite, "field 'tvJoinCollageInvite'", FontedTextView.class);
    inviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvJcPeopleNumberDes = Utils.findRequiredViewAsType(source, R.id.tv_jc_people_number_des, "field 'tvJcPeopleNumberDes'", FontedTextView.class);
    target.tvJvGoodsDes = Utils.findRequiredViewAsType(source, R.id.tv_jv_goods_des, "field 'tvJvGoodsDes'", FontedTextView.class);
    target.tvJcSuccessDes = Utils.findRequiredViewAsType(source, R.id.tv_jc_success_des, "field 'tvJcSuccessDes'", FontedTextView.class);
    view = Utils.findRequiredView(source, R.id.iv_collage_handbook, "field 'ivCollageHandbook' and method 'onViewClicked'");
    target.ivCollageHandbook = Utils.castView(view, R.id.iv_collage_handbook, "field 'ivCollageHandbook'", ImageView.class);
    handbookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Last binding; initView makes rlJoinCollage visible right after binding.
    target.rlJoinCollage = Utils.findRequiredViewAsType(source, R.id.rl_join_collage, "field 'rlJoinCollage'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCollageDetailWindow target = this.target;
    // A second unbind on the same object throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field stops the window from keeping references to the views after
    // unbinding.
    target.tvRepay = null;
    target.tvJoinCollageCoinsNumber = null;
    target.tvJoinCollageDesOne = null;
    target.tvJoinCollageDesSecond = null;
    target.remainTime = null;
    target.llCollageIng = null;
    target.tvCollageEndSuccess = null;
    target.tvJoinCollageNumber = null;
    target.recyclerview = null;
    target.tvJoinCollageInvite = null;
    target.tvJcPeopleNumberDes = null;
    target.tvJvGoodsDes = null;
    target.tvJcSuccessDes = null;
    target.ivCollageHandbook = null;
    target.rlJoinCollage = null;

    // Listeners are removed before the references are dropped, so the views stop calling back into
    // the window.
    repayView.setOnClickListener(null);
    repayView = null;
    inviteView.setOnClickListener(null);
    inviteView = null;
    handbookView.setOnClickListener(null);
    handbookView = null;
  }
}
