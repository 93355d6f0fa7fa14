// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk, not served by any registry).
// WeChat can't be reached here, so WeChat Pay never takes money: the payment result handed to
// the app (handleIntent) always answers unpaid (ERR_USER_CANCEL). Only a test may make the next
// results answer paid, with setPaidForTest.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 取得与微信的连接（这里微信支付总是回应未支付）
 */
public class WXAPIFactory {
    private static boolean paidForTest = false;

    /** 只供测试：之后的微信支付结果是否回应已支付 */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return ConstantsAPI.COMMAND_PAY_BY_WX;
                    }
                };
                resp.errCode = paidForTest ? BaseResp.ERR_OK : BaseResp.ERR_USER_CANCEL;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
