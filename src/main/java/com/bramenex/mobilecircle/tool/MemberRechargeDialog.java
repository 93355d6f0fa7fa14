/*
 * Shows a membership recharge popup whose four tappable views each close it before acting.
 * showMemberRecharge inflates a fresh layout and dialog whenever there is none or the current one
 * is hidden, wires the listeners with the given context and rechargeType, and shows it. The image
 * and the upgrade button open the upgrade center top menu through Launcher, the exchange text
 * opens the recharge dialog only for type 0, and the close icon just dismisses. dismissDialog
 * clears the dialog field so the next call builds again.
 */
package com.bramenex.mobilecircle.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppUtils;

/**
 * 会员充值弹窗
 */
public class MemberRechargeDialog {
    private Dialog dialog;
    private ImageView memberImage;
    private ImageView closeButton;
    private TextView exchangeTimes;
    private TextView upgradeButton;
    private View contentView;

    public void showMemberRecharge(final Context context, final int rechargeType) {

        // A hidden but existing dialog is replaced rather than reused; only a call made while it
        // is showing keeps the current one.
        if (dialog == null || !dialog.isShowing()) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            contentView = layoutInflater.inflate(R.layout.view_member_recharge, null);
            memberImage = (ImageView) contentView.findViewById(R.id.iv_member_recharge);
            closeButton = (ImageView) contentView.findViewById(R.id.iv_close);
            exchangeTimes = (TextView) contentView.findViewById(R.id.tv_exchange_times);
            upgradeButton = (TextView) contentView.findViewById(R.id.tv_now_upgrade);
            dialog = new Dialog(context, R.style.dialog);
            dialog.setCancelable(true);
            // Outside taps do not close the popup; back press does.
            dialog.setCanceledOnTouchOutside(false);
            dialog.closeOptionsMenu();
            dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            memberImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    Launcher.getInstance(context).toggleTopMenu(true, context.getString(R.string.UpgradeCenter));
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });

            exchangeTimes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    // Only rechargeType 0 has an action; any other value just closes the popup.
                    switch (rechargeType) {
                        case 0:
                            AppUtils.showDialogRecharge(context);
                            break;
                    }
                }
            });

            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    Launcher.getInstance(context).toggleTopMenu(true, context.getString(R.string.UpgradeCenter));
                }
            });

        }

        // dialog is non-null here, either the one still showing or the one just built.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    public void dismissDialog() {
        if (dialog != null) {
            // Fields are cleared only when the dialog was showing; the other view fields keep
            // their last references until the next build.
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
                memberImage = null;
            }
        }
    }


}
