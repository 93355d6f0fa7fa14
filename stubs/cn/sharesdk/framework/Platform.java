// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// A sharing / sign-in platform (WeChat, QQ, Weibo...). None can be reached here: asking for the
// user's info ends, on the main thread, in the listener's onError; the stored user data stays empty.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * 分享和第三方登录平台（这里连不上，操作都以 onError 结束）
 */
public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;


    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** 授权后存下的用户资料（这里从未授权，都为 null） */
    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** 是否关闭客户端授权 */
    public void SSOSetting(boolean disabled) {
    }

    /** 取用户资料；account 为 null 时取授权用户自己的 */
    public void showUser(String account) {
        fail(listener, ACTION_USER_INFOR);
    }

    /** 告诉监听：平台连不上 */
    private void fail(final PlatformActionListener l, final int action) {
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, action, new Throwable(name + " 平台不可用"));
            }
        });
    }

    @Override
    public String toString() {
        return name;
    }

    /** 授权用户的资料 */
    public static class PlatformDb {
        public String getUserId() {
            return null;
        }

        public String getUserName() {
            return null;
        }

        public String getUserIcon() {
            return null;
        }

        public String getUserGender() {
            return null;
        }
    }

    /** 分享的内容（这里分享不出去，不保存） */
    public static class ShareParams {
        public void setTitle(String title) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setText(String text) {
        }

        public void setUrl(String url) {
        }

        public void setSiteUrl(String siteUrl) {
        }
    }
}
