// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// The name of the Twitter platform, for ShareSDK.getPlatform and OnekeyShare.setPlatform.
package cn.sharesdk.twitter;

/**
 * Twitter 平台
 */
public class Twitter {
    public static final String NAME = "Twitter";
}
