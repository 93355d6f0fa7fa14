// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// The name of the 微信好友 platform, for ShareSDK.getPlatform and OnekeyShare.setPlatform.
package cn.sharesdk.wechat.friends;

/**
 * 微信好友 平台
 */
public class Wechat {
    public static final String NAME = "Wechat";
}
