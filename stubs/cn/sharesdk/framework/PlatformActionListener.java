// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// Hears how an action on a platform (sign-in user info, share) ended.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 平台操作的结果
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
