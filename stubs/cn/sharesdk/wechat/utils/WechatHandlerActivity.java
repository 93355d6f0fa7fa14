// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// The activity WeChat opens to hand a message to the app. It reads the request from the intent's
// extras as WeChat sends them (_wxapi_command_type 3: WeChat asks for the app's content, 4: WeChat
// shows the app's message; the WXMediaMessage with its WXAppExtendObject under the _wxobject_ and
// _wxappextendobject_ keys), hands it to onGetMessageFromWXReq / onShowMessageFromWXReq and closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微信回调页面（把微信传来的消息交给本应用后关闭）
 */
public class WechatHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            WXMediaMessage msg = new WXMediaMessage();
            String identifier = extras.getString("_wxobject_identifier_");
            if (identifier != null && identifier.endsWith("WXAppExtendObject")) {
                WXAppExtendObject obj = new WXAppExtendObject();
                obj.extInfo = extras.getString("_wxappextendobject_extInfo");
                msg.mediaObject = obj;
            }
            int command = extras.getInt("_wxapi_command_type");
            if (command == 3) {
                onGetMessageFromWXReq(msg);
            } else if (command == 4) {
                onShowMessageFromWXReq(msg);
            }
        }
        finish();
    }

    /** 微信请求本应用的内容 */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** 微信请求显示本应用的消息 */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
