// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// The one-tap share screen. No platform can be reached here, so show() ends, on the main thread,
// in the callback's onError, or, with no callback, in a "分享失败" toast.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 一键分享（这里分享不出去，以 onError 结束；分享内容不保存）
 */
public class OnekeyShare {
    private String platform = "";
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImagePath(String imagePath) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    /** 分享不出去，内容不必按平台改 */
    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        final Platform target = ShareSDK.getPlatform(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(target, Platform.ACTION_SHARE, new Throwable("分享平台不可用"));
                } else {
                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
