// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk, not served by any registry).
// The kinds of request and answer passed between WeChat and the app.
package com.tencent.mm.opensdk.constants;

/**
 * 微信请求和回应的种类
 */
public class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;
}
