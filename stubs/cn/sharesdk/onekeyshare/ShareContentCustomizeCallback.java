// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// Lets the app change what goes to one platform before a share; no share happens here.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 按平台改分享内容
 */
public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
