/*
 * Receives the BuyResource response for the BuyClickListener held as owner and uses its id,
 * context and callback. A body is parsed into Common. A success value of 1 posts a refresh event,
 * notifies the caller and shows the message; any other value shows the message only when it is
 * non-empty.
 */
package com.bramenex.mobilecircle.tool;

import android.text.TextUtils;

import com.bramenex.R;
import com.bramenex.mobilecircle.entity.Common;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * NetworkCallback for the buy resource request.
 * Handles success by posting events and notifying the callback.
 */
class BuyResultCallback implements NetworkUtils.NetworkCallback<String> {
    final BuyClickListener owner;

    BuyResultCallback(BuyClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestSent(String params) {
    }

    @Override
    public void onResponse(String result) {
    }

    @Override
    public void onSuccess(String result, String params) {
        // A null body, or parseJson yielding null, ends here with no toast and no callback.
        if (result != null) {
            Common common = AppIntents.parseJson(Common.class, result);
            if (common != null) {
                if (common.getSuccess() == 1) {
                    // The plain string "RERESHUSERINFO" is posted on the default EventBus before
                    // the caller's onSuccess, which receives the purchased id.
                    EventBus.getDefault().post("RERESHUSERINFO");
                    if (owner.callback != null) {
                        owner.callback.onSuccess(owner.id);
                    }
                    ToastUtils.show(common.getMessage());
                } else {
                    if (!TextUtils.isEmpty(common.getMessage())) {
                        Setting.showToast(owner.context, common.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(NetworkUtils.NetworkFialEnum failEnum, String cause, String uri) {
        // Network failures only show a toast; the caller's ResultCallback is not called from this
        // path.
        ToastUtils.show(R.string.net_error);
    }
}
