/*
 * Handles the confirm button of a purchase dialog: onClick builds a BuyResource request from the
 * logged-in user name, the resource id and the flag, then sends it through NetworkUtils with a
 * BuyResultCallback. That callback reads context, id and callback back from this listener when the
 * response arrives.
 */
package com.bramenex.mobilecircle.tool;

import android.content.Context;
import android.content.DialogInterface;

import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;

/**
 * Listens for clicks on the buy confirmation dialog and handles the purchase flow.
 */
final class BuyClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final String id;
    final int flag;
    final MobileCircleApi.ResultCallback callback;

    BuyClickListener(Context context, String id, int flag, MobileCircleApi.ResultCallback callback) {
        this.context = context;
        this.id = id;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int arg1) {
        // The fingerprint covers the user name, flag and id joined in that order, e.g. "user" + 1
        // + "42" gives "user142".
        String url = Setting.serverBaseUrl + "api/DaLong/BuyResource.aspx?"
                + "username=" + Setting.loadUserInfo(context).UserName + "&id="
                + id + "&Flag=" + flag + "&FingerPrint="
                + UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName + flag + id);
        NetworkUtils.request(context, url, null, String.class, false,
                true, new BuyResultCallback(this));
    }
}
