/*
 * Connects RechargeSuccessWindow to a layout: six text-view fields are assigned from their ids,
 * and tv_recharge_close and tv_share get click listeners that call onViewClicked. unbind reverses
 * this and may only be called once.
 */
package com.bramenex.mobilecircle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramenex.R;
import com.sollanix.control.FontedTextView;

public class RechargeSuccessWindow_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value means the bindings were already released.
     */
    private RechargeSuccessWindow target;

    /**
     * Kept only so unbind can remove the click listeners from these two views.
     */
    private View viewTvRechargeClose;
    private View viewTvShare;

    @UiThread
    public RechargeSuccessWindow_ViewBinding(final RechargeSuccessWindow target, View source) {
        this.target = target;

        View view;
        target.tvCommonTitle = Utils.findRequiredViewAsType(source, R.id.tv_common_title, "field 'tvCommonTitle'", FontedTextView.class);
        view = Utils.findRequiredView(source, R.id.tv_recharge_close, "field 'tvRechargeClose' and method 'onViewClicked'");
        target.tvRechargeClose = Utils.castView(view, R.id.tv_recharge_close, "field 'tvRechargeClose'", FontedTextView.class);
        viewTvRechargeClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvCoins = Utils.findRequiredViewAsType(source, R.id.tv_coins, "field 'tvCoins'", FontedTextView.class);
        target.tvShareFriend = Utils.findRequiredViewAsType(source, R.id.tv_share_friend, "field 'tvShareFriend'", FontedTextView.class);
        target.tvCoinsDes = Utils.findRequiredViewAsType(source, R.id.tv_coins_des, "field 'tvCoinsDes'", FontedTextView.class);
        view = Utils.findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'onViewClicked'");
        target.tvShare = Utils.castView(view, R.id.tv_share, "field 'tvShare'", FontedTextView.class);
        viewTvShare = view;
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
        RechargeSuccessWindow target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCommonTitle = null;
        target.tvRechargeClose = null;
        target.tvCoins = null;
        target.tvShareFriend = null;
        target.tvCoinsDes = null;
        target.tvShare = null;

        viewTvRechargeClose.setOnClickListener(null);
        viewTvRechargeClose = null;
        viewTvShare.setOnClickListener(null);
        viewTvShare = null;
    }
}
