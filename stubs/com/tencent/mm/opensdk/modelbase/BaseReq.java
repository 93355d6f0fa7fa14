// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk, not served by any registry).
// A request that WeChat passes to the app.
package com.tencent.mm.opensdk.modelbase;

/**
 * 微信发来的请求
 */
public abstract class BaseReq {
}
