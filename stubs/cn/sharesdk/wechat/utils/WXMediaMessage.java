// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// A message that WeChat hands to the app (WechatHandlerActivity reads it from the intent).
package cn.sharesdk.wechat.utils;

/**
 * 微信传来的消息
 */
public class WXMediaMessage {
    /** 消息的内容 */
    public IMediaObject mediaObject;

    /** 消息内容的种类 */
    public interface IMediaObject {
    }
}
