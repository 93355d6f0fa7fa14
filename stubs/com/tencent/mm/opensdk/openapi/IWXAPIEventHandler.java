// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk, not served by any registry).
// Hears the requests and answers that WeChat passes to the app.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 接收微信的请求和回应
 */
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
