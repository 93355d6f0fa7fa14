/*
 * Connects RechargeMBWindow to its inflated layout: each annotated field is assigned from the view
 * with its id, and clicks on six views are sent to onViewClicked or clickLinkPayTips.
 * ButterKnife.bind(this, contentView) in the window finds this class by its name and runs the
 * constructor. unbind reverses the work, clearing the fields and removing the listeners so the
 * views no longer call into the window.
 */
package com.bramenex.mobilecircle;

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

import com.bramenex.R;
import com.bramenex.mobilecircle.view.BannerView;
import com.sollanix.control.FontedTextView;

public class RechargeMBWindow_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null target marks the bindings as already released.
     */
    private RechargeMBWindow target;

    /**
     * Clickable views kept only so unbind can remove their listeners; linkPayTips and iv_close
     * have no field on the window.
     */
    private View viewIvWeixin;
    private View viewIvAlipay;
    private View viewTvPaySure;
    private View viewLinkPayTips;
    private View viewLlGroupSure;
    private View viewIvClose;

    @UiThread
    public RechargeMBWindow_ViewBinding(final RechargeMBWindow target, View source) {
        this.target = target;

        View view;
        target.rl_toast = Utils.findRequiredViewAsType(source, R.id.rl_toast, "field 'rl_toast'", RelativeLayout.class);
        target.bannerView = Utils.findRequiredViewAsType(source, R.id.banner, "field 'bannerView'", BannerView.class);
        target.rlMe = Utils.findRequiredViewAsType(source, R.id.rl_me, "", RelativeLayout.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", FontedTextView.class);
        target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
        target.tvPayTips = Utils.findRequiredViewAsType(source, R.id.tv_pay_tips, "field 'tvPayTips'", FontedTextView.class);
        // One lookup serves both the field and the click listener, so the view is fetched once and
        // then cast.
        view = Utils.findRequiredView(source, R.id.iv_weixin, "field 'ivWeixin' and method 'onViewClicked'");
        target.ivWeixin = Utils.castView(view, R.id.iv_weixin, "field 'ivWeixin'", ImageView.class);
        viewIvWeixin = view;
        // ButterKnife's debouncing listener drops a click that comes too soon after the previous
        // one, then forwards the view to onViewClicked, which switches on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_alipay, "field 'ivAlipay' and method 'onViewClicked'");
        target.ivAlipay = Utils.castView(view, R.id.iv_alipay, "field 'ivAlipay'", ImageView.class);
        viewIvAlipay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.rlPay = Utils.findRequiredViewAsType(source, R.id.rl_pay, "field 'rlPay'", RelativeLayout.class);
        target.tvMoneyTips = Utils.findRequiredViewAsType(source, R.id.tv_money_tips, "field 'tvMoneyTips'", FontedTextView.class);
        target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", FontedTextView.class);
        view = Utils.findRequiredView(source, R.id.tv_pay_sure, "field 'tvPaySure' and method 'onViewClicked'");
        target.tvPaySure = Utils.castView(view, R.id.tv_pay_sure, "field 'tvPaySure'", FontedTextView.class);
        viewTvPaySure = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.rlButtom = Utils.findRequiredViewAsType(source, R.id.rl_buttom, "field 'rlButtom'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.ll_group_sure, "field 'll_group_sure' and method 'onViewClicked'");
        target.ll_group_sure = Utils.castView(view, R.id.ll_group_sure, "field 'll_group_sure'", LinearLayout.class);
        viewLlGroupSure = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // This view routes to clickLinkPayTips instead of onViewClicked and gets no field.
        view = Utils.findRequiredView(source, R.id.linkPayTips, "method 'clickLinkPayTips'");
        viewLinkPayTips = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickLinkPayTips();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
        viewIvClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * Calling unbind a second time throws IllegalStateException, because the first call nulls
     * target before anything else.
     */
    @Override
    @CallSuper
    public void unbind() {
        RechargeMBWindow target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rl_toast = null;
        target.bannerView = null;
        target.rlMe = null;
        target.tvTips = null;
        target.recyclerview = null;
        target.tvPayTips = null;
        target.ivWeixin = null;
        target.ivAlipay = null;
        target.rlPay = null;
        target.tvMoneyTips = null;
        target.tvMoney = null;
        target.tvPaySure = null;
        target.rlButtom = null;
        target.ll_group_sure = null;

        // Removing the listeners stops the kept views from calling into the window after
        // unbinding.
        viewIvWeixin.setOnClickListener(null);
        viewIvWeixin = null;
        viewIvAlipay.setOnClickListener(null);
        viewIvAlipay = null;
        viewTvPaySure.setOnClickListener(null);
        viewTvPaySure = null;
        viewLinkPayTips.setOnClickListener(null);
        viewLinkPayTips = null;
        viewLlGroupSure.setOnClickListener(null);
        viewLlGroupSure = null;
        viewIvClose.setOnClickListener(null);
        viewIvClose = null;
    }
}
