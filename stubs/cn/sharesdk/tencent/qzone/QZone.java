// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// The name of the QQ空间 platform, for ShareSDK.getPlatform and OnekeyShare.setPlatform.
package cn.sharesdk.tencent.qzone;

/**
 * QQ空间 平台
 */
public class QZone {
    public static final String NAME = "QZone";
}
