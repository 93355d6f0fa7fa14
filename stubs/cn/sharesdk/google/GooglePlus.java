// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// The name of the Google+ platform, for ShareSDK.getPlatform and OnekeyShare.setPlatform.
package cn.sharesdk.google;

/**
 * Google+ 平台
 */
public class GooglePlus {
    public static final String NAME = "GooglePlus";
}
