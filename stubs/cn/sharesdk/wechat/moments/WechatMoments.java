// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// The name of the 微信朋友圈 platform, for ShareSDK.getPlatform and OnekeyShare.setPlatform.
package cn.sharesdk.wechat.moments;

/**
 * 微信朋友圈 平台
 */
public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
