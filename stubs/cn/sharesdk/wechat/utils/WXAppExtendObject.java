// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// The app-defined content of a WeChat message.
package cn.sharesdk.wechat.utils;

/**
 * 微信消息里的应用自定义内容
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
