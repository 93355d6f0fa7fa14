// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// The name of the Facebook platform, for ShareSDK.getPlatform and OnekeyShare.setPlatform.
package cn.sharesdk.facebook;

/**
 * Facebook 平台
 */
public class Facebook {
    public static final String NAME = "Facebook";
}
