// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk, not served by any registry).
// WeChat's answer to the app, e.g. the result of a payment.
package com.tencent.mm.opensdk.modelbase;

/**
 * 微信的回应
 */
public abstract class BaseResp {
    /** 成功 */
    public static final int ERR_OK = 0;
    /** 用户取消 */
    public static final int ERR_USER_CANCEL = -2;

    /** 结果，ERR_OK 为成功 */
    public int errCode;

    public abstract int getType();
}
