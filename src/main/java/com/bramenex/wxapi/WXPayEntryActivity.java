/*
 * Receives WeChat payment results: onCreate builds the WeChat API object and onNewIntent reuses it
 * to route each incoming intent back to onResp. When a pay response carries errCode 0 and
 * AppState.current holds a pending event, that event is posted on the default EventBus and then
 * cleared. The activity finishes after every response, paid or not.
 */
package com.bramenex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bramenex.mobiletool.AppState;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付入口
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI setProviderRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setProviderRef = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        if (null != setProviderRef) {
            setProviderRef.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback intent, since the running
        // activity is reused rather than recreated.
        setIntent(intent);

        if (null != setProviderRef) {
            setProviderRef.handleIntent(intent, WXPayEntryActivity.this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 支付成功后把待处理的事件投递出去
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && baseResp.errCode == 0 && AppState.current != null) {
            EventBus.getDefault().post(AppState.current);
            AppState.current = null;
        }
        finish();
    }
}
