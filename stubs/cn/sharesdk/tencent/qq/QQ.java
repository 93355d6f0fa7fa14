// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// The name of the QQ platform, for ShareSDK.getPlatform and OnekeyShare.setPlatform.
package cn.sharesdk.tencent.qq;

/**
 * QQ 平台
 */
public class QQ {
    public static final String NAME = "QQ";
}
