/*
 * Declares a SuperWindow subclass with six ButterKnife-bound text views; its binding class sends
 * taps on tv_recharge_close and tv_share to onViewClicked.
 */
package com.bramenex.mobilecircle;

import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.sollanix.control.FontedTextView;

public class RechargeSuccessWindow extends SuperWindow {

    @BindView(R.id.tv_common_title)
    FontedTextView tvCommonTitle;
    @BindView(R.id.tv_recharge_close)
    FontedTextView tvRechargeClose;
    @BindView(R.id.tv_coins)
    FontedTextView tvCoins;
    @BindView(R.id.tv_share_friend)
    FontedTextView tvShareFriend;
    @BindView(R.id.tv_coins_des)
    FontedTextView tvCoinsDes;
    @BindView(R.id.tv_share)
    FontedTextView tvShare;

    @OnClick({R.id.tv_recharge_close, R.id.tv_share})
    public void onViewClicked(View view) {
        throw null;
    }

    protected RechargeSuccessWindow() {
        super(null);
    }
}
