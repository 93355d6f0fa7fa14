// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk, not served by any registry).
// The app's link to WeChat (see WXAPIFactory).
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

/**
 * 与微信的连接
 */
public interface IWXAPI {
    /** 读出 intent 带来的微信结果，回调 handler；不是微信的 intent 时返回 false */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
