// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// Gives the platform of a name; sharing and signing in through it can't happen here (see Platform).
package cn.sharesdk.framework;

/**
 * 分享平台入口
 */
public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
