// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// Gives the platform of a name, the same one each time, so that what it stored on authorising stays
// readable (see Platform).
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享平台入口
 */
public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        if (!platforms.containsKey(name)) {
            platforms.put(name, new Platform(name));
        }
        return platforms.get(name);
    }
}
