/*
 * Binds NewMobileIncomeDetail's five header views from a source view and routes clicks on the
 * recharge view to onViewClicked through a debouncing listener. The constructor fills the fields,
 * and unbind clears them, detaches the listener and throws on a second call.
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

public class NewMobileIncomeDetail_ViewBinding implements Unbinder {
    private NewMobileIncomeDetail target;

    /**
     * Kept so unbind can remove the click listener that the constructor installed.
     */
    private View rechargeView;

    @UiThread
    public NewMobileIncomeDetail_ViewBinding(NewMobileIncomeDetail target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with an exception naming the field if the id is missing or the view
        // has a different type.
        target.tvCurrent = Utils.findRequiredViewAsType(source, R.id.tv_current, "field 'tvCurrent'", FontedTextView.class);
        target.tvPay = Utils.findRequiredViewAsType(source, R.id.tv_pay, "field 'tvPay'", FontedTextView.class);
        target.tvCurrentMoney = Utils.findRequiredViewAsType(source, R.id.tv_current_money, "field 'tvCurrentMoney'", FontedTextView.class);
        target.tvPayMoney = Utils.findRequiredViewAsType(source, R.id.tv_pay_money, "field 'tvPayMoney'", FontedTextView.class);
        // The recharge view is found once and serves both as the tvRecharge field and as the click
        // source.
        view = Utils.findRequiredView(source, R.id.tv_recharge, "field 'tvRecharge' and method 'onViewClicked'");
        target.tvRecharge = Utils.castView(view, R.id.tv_recharge, "field 'tvRecharge'", FontedTextView.class);
        rechargeView = view;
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
        NewMobileIncomeDetail target = this.target;
        // Nulling target before clearing makes any later unbind throw at once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCurrent = null;
        target.tvPay = null;
        target.tvCurrentMoney = null;
        target.tvPayMoney = null;
        target.tvRecharge = null;

        rechargeView.setOnClickListener(null);
        rechargeView = null;
    }
}
