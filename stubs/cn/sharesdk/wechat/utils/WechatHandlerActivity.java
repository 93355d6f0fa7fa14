// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// The activity WeChat opens to hand a message to the app. WeChat can't reach the app here, so
// it has no message to hand on and closes at once.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微信回调页面（这里没有微信的消息，直接关闭）
 */
public class WechatHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    /** 微信请求本应用的内容 */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** 微信请求显示本应用的消息 */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
