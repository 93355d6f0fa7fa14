/*
 * Binds the views of a CollageResultWindow's layout to that window's fields by resource id, using
 * ButterKnife's Utils lookups. It also wires twelve of those views to the window's single
 * onViewClicked(View) handler through debouncing listeners. The constructor does every lookup at
 * once, so an id missing from the layout or a view of the wrong class fails binding immediately
 * instead of surfacing later as a null field. Each clickable view is also kept in a private field
 * here, because unbind() needs those references to detach the listeners after the window's own
 * fields have been cleared. unbind() may run only once per binding.
 */
package com.bramenex.mobilecircle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramenex.R;
import com.bramenex.widget.CustomDigitalClock;
import com.sollanix.control.FontedTextView;

/**
 * Holds the target only between construction and unbind(), so the null check in unbind() can
 * detect a second call.
 */
public class CollageResultWindow_ViewBinding implements Unbinder {
  /**
   * The window being bound; unbind() sets it to null, which is what marks this binding as cleared.
   */
  private CollageResultWindow target;

  /**
   * Kept only so unbind() can remove this view's listener; the window's tvJoinInvite field points
   * to the same view but is nulled before the listeners are detached.
   */
  private View joinInviteView;

  private View collageFirstMyCollageView;

  private View collageFirstMyCloseView;

  private View shareView;

  private View collageSecondMyCollageView;

  private View collageSecondMyCloseView;

  private View repayView;

  private View joinCollageInviteView;

  private View weixinView;

  private View alipayView;

  private View collageHandbookView;

  /**
   * Unlike the other clickable views, tv_pay_sure has no field on the window, so this is the only
   * reference the binding keeps to it.
   */
  private View paySureView;

  /**
   * Must run on the main thread, and source must be a root whose subtree holds every id used
   * below. A missing id or a view of the wrong class throws from the Utils call, with the quoted
   * description naming the field or method that could not be bound.
   */
  @UiThread
  public CollageResultWindow_ViewBinding(CollageResultWindow target, View source) {
    this.target = target;

    // Reused for each clickable view: it is looked up untyped first, so the same object can be
    // cast into the window's field and also stored here for unbind().
    View view;
    target.tvCommonTitle = Utils.findRequiredViewAsType(source, R.id.tv_common_title, "field 'tvCommonTitle'", FontedTextView.class);
    target.tvJoinDesOne = Utils.findRequiredViewAsType(source, R.id.tv_join_des_one, "field 'tvJoinDesOne'", FontedTextView.class);
    target.tvJoinDesSecond = Utils.findRequiredViewAsType(source, R.id.tv_join_des_second, "field 'tvJoinDesSecond'", FontedTextView.class);
    view = Utils.findRequiredView(source, R.id.tv_join_invite, "field 'tvJoinInvite' and method 'onViewClicked'");
    target.tvJoinInvite = Utils.castView(view, R.id.tv_join_invite, "field 'tvJoinInvite'", FontedTextView.class);
    joinInviteView = view;
    // Every listener forwards to the same onViewClicked, so the window tells the buttons apart by
    // the view it receives. The debouncing base class drops a repeat click that arrives before
    // clicks are re-enabled on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_collage_first_my_collage, "field 'tvCollageFirstMyCollage' and method 'onViewClicked'");
    target.tvCollageFirstMyCollage = Utils.castView(view, R.id.tv_collage_first_my_collage, "field 'tvCollageFirstMyCollage'", FontedTextView.class);
    collageFirstMyCollageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_collage_first_my_close, "field 'tvCollageFirstMyClose' and method 'onViewClicked'");
    target.tvCollageFirstMyClose = Utils.castView(view, R.id.tv_collage_first_my_close, "field 'tvCollageFirstMyClose'", FontedTextView.class);
    collageFirstMyCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llColage = Utils.findRequiredViewAsType(source, R.id.ll_colage, "field 'llColage'", LinearLayout.class);
    target.tvCoins = Utils.findRequiredViewAsType(source, R.id.tv_coins, "field 'tvCoins'", FontedTextView.class);
    target.rlLeft = Utils.findRequiredViewAsType(source, R.id.rl_left, "field 'rlLeft'", RelativeLayout.class);
    target.tvShareFriend = Utils.findRequiredViewAsType(source, R.id.tv_share_friend, "field 'tvShareFriend'", FontedTextView.class);
    target.tvCoinsDes = Utils.findRequiredViewAsType(source, R.id.tv_coins_des, "field 'tvCoinsDes'", FontedTextView.class);
    view = Utils.findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'onViewClicked'");
    target.tvShare = Utils.castView(view, R.id.tv_share, "field 'tvShare'", FontedTextView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rlRechargeCollage = Utils.findRequiredViewAsType(source, R.id.rl_recharge_collage, "field 'rlRechargeCollage'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_collage_second_my_collage, "field 'tvCollageSecondMyCollage' and method 'onViewClicked'");
    target.tvCollageSecondMyCollage = Utils.castView(view, R.id.tv_collage_second_my_collage, "field 'tvCollageSecondMyCollage'", FontedTextView.class);
    collageSecondMyCollageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_collage_second_my_close, "field 'tvCollageSecondMyClose' and method 'onViewClicked'");
    target.tvCollageSecondMyClose = Utils.castView(view, R.id.tv_collage_second_my_close, "field 'tvCollageSecondMyClose'", FontedTextView.class);
    collageSecondMyCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llJoin = Utils.findRequiredViewAsType(source, R.id.ll_join, "field 'llJoin'", LinearLayout.class);
    target.iv_success = Utils.findRequiredViewAsType(source, R.id.iv_success, "field 'iv_success'", ImageView.class);
    // Looked up without a type, so line is stored as a plain View and any view class at that id is
    // accepted.
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.recharge_collage_success_layout = Utils.findRequiredViewAsType(source, R.id.recharge_collage_success_layout, "field 'recharge_collage_success_layout'", FrameLayout.class);
    target.rl_join_collage = Utils.findRequiredViewAsType(source, R.id.rl_join_collage, "field 'rl_join_collage'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_repay, "field 'tv_repay' and method 'onViewClicked'");
    target.tv_repay = Utils.castView(view, R.id.tv_repay, "field 'tv_repay'", FontedTextView.class);
    repayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ll_pay = Utils.findRequiredViewAsType(source, R.id.ll_pay, "field 'll_pay'", LinearLayout.class);
    target.tv_join_collage_coins_number = Utils.findRequiredViewAsType(source, R.id.tv_join_collage_coins_number, "field 'tv_join_collage_coins_number'", FontedTextView.class);
    target.tv_join_collage_des_one = Utils.findRequiredViewAsType(source, R.id.tv_join_collage_des_one, "field 'tv_join_collage_des_one'", FontedTextView.class);
    target.ll_collage_ing = Utils.findRequiredViewAsType(source, R.id.ll_collage_ing, "field 'll_collage_ing'", LinearLayout.class);
    target.tv_join_collage_des_second = Utils.findRequiredViewAsType(source, R.id.tv_join_collage_des_second, "field 'tv_join_collage_des_second'", FontedTextView.class);
    target.remainTime = Utils.findRequiredViewAsType(source, R.id.remainTime, "field 'remainTime'", CustomDigitalClock.class);
    target.tv_collage_end_success = Utils.findRequiredViewAsType(source, R.id.tv_collage_end_success, "field 'tv_collage_end_success'", FontedTextView.class);
    target.tv_join_collage_number = Utils.findRequiredViewAsType(source, R.id.tv_join_collage_number, "field 'tv_join_collage_number'", FontedTextView.class);
    view = Utils.findRequiredView(source, R.id.tv_join_collage_invite, "field 'tv_join_collage_invite' and method 'onViewClicked'");
    target.tv_join_collage_invite = Utils.castView(view, R.id.tv_join_collage_invite, "field 'tv_join_collage_invite'", FontedTextView.class);
    joinCollageInviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.tv_jc_people_number_des = Utils.findRequiredViewAsType(source, R.id.tv_jc_people_number_des, "field 'tv_jc_people_number_des'", FontedTextView.class);
    target.tv_jv_goods_des = Utils.findRequiredViewAsType(source, R.id.tv_jv_goods_des, "field 'tv_jv_goods_des'", FontedTextView.class);
    target.tv_jc_success_des = Utils.findRequiredViewAsType(source, R.id.tv_jc_success_des, "field 'tv_jc_success_des'", FontedTextView.class);
    // The two payment images are clickable ImageViews rather than text, but they go through the
    // same handler as the text buttons.
    view = Utils.findRequiredView(source, R.id.iv_weixin, "field 'iv_weixin' and method 'onViewClicked'");
    target.iv_weixin = Utils.castView(view, R.id.iv_weixin, "field 'iv_weixin'", ImageView.class);
    weixinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_alipay, "field 'iv_alipay' and method 'onViewClicked'");
    target.iv_alipay = Utils.castView(view, R.id.iv_alipay, "field 'iv_alipay'", ImageView.class);
    alipayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tv_money = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tv_money'", FontedTextView.class);
    view = Utils.findRequiredView(source, R.id.iv_collage_handbook, "field 'iv_collage_handbook' and method 'onViewClicked'");
    target.iv_collage_handbook = Utils.castView(view, R.id.iv_collage_handbook, "field 'iv_collage_handbook'", ImageView.class);
    collageHandbookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Found with only a method description, so no window field receives this view; a click on it
    // still reaches onViewClicked like the others.
    view = Utils.findRequiredView(source, R.id.tv_pay_sure, "method 'onViewClicked'");
    paySureView = view;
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
    CollageResultWindow target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once,
    // when the window is torn down.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so that the guard above rejects any later call.
    this.target = null;

    // Nulling these drops the window's references to the layout's views; tv_pay_sure is absent
    // from this list because it never had a field.
    target.tvCommonTitle = null;
    target.tvJoinDesOne = null;
    target.tvJoinDesSecond = null;
    target.tvJoinInvite = null;
    target.tvCollageFirstMyCollage = null;
    target.tvCollageFirstMyClose = null;
    target.llColage = null;
    target.tvCoins = null;
    target.rlLeft = null;
    target.tvShareFriend = null;
    target.tvCoinsDes = null;
    target.tvShare = null;
    target.rlRechargeCollage = null;
    target.tvCollageSecondMyCollage = null;
    target.tvCollageSecondMyClose = null;
    target.llJoin = null;
    target.iv_success = null;
    target.line = null;
    target.recharge_collage_success_layout = null;
    target.rl_join_collage = null;
    target.tv_repay = null;
    target.ll_pay = null;
    target.tv_join_collage_coins_number = null;
    target.tv_join_collage_des_one = null;
    target.ll_collage_ing = null;
    target.tv_join_collage_des_second = null;
    target.remainTime = null;
    target.tv_collage_end_success = null;
    target.tv_join_collage_number = null;
    target.tv_join_collage_invite = null;
    target.recyclerview = null;
    target.tv_jc_people_number_des = null;
    target.tv_jv_goods_des = null;
    target.tv_jc_success_des = null;
    target.iv_weixin = null;
    target.iv_alipay = null;
    target.tv_money = null;
    target.iv_collage_handbook = null;

    // Each anonymous listener captured the window, so removing the listener also drops that hold
    // on it; the stored view reference is then released as well.
    joinInviteView.setOnClickListener(null);
    joinInviteView = null;
    collageFirstMyCollageView.setOnClickListener(null);
    collageFirstMyCollageView = null;
    collageFirstMyCloseView.setOnClickListener(null);
    collageFirstMyCloseView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    collageSecondMyCollageView.setOnClickListener(null);
    collageSecondMyCollageView = null;
    collageSecondMyCloseView.setOnClickListener(null);
    collageSecondMyCloseView = null;
    repayView.setOnClickListener(null);
    repayView = null;
    joinCollageInviteView.setOnClickListener(null);
    joinCollageInviteView = null;
    weixinView.setOnClickListener(null);
    weixinView = null;
    alipayView.setOnClickListener(null);
    alipayView = null;
    collageHandbookView.setOnClickListener(null);
    collageHandbookView = null;
    paySureView.setOnClickListener(null);
    paySureView = null;
  }
}
