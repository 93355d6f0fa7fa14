// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// The name of the 新浪微博 platform, for ShareSDK.getPlatform and OnekeyShare.setPlatform.
package cn.sharesdk.sina.weibo;

/**
 * 新浪微博 平台
 */
public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
