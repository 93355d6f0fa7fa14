// Stand-in for ShareSDK (cn.sharesdk, not served by any registry).
// A sharing / sign-in platform (WeChat, QQ, Weibo...). None can be reached here, so this one
// authorises the device's own user of the platform: asking for the user's info stores, in the
// PlatformDb, an id and a name made from the platform and the device (Android id, model), a gender
// and an icon on the app's server (the backend stand-in), and answers, on the main thread, in the
// listener's onComplete with them.
package cn.sharesdk.framework;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.mob.MobSDK;

import java.util.HashMap;

/**
 * 分享和第三方登录平台（这里授权的是本机在这个平台上的用户）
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

    /** 授权后存下的用户资料（授权前都为 null） */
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
        String device = Settings.Secure.getString(MobSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID) + Build.MODEL;
        db.userId = name.toLowerCase() + "_" + Integer.toHexString(device.hashCode());
        db.userName = Build.MODEL + " " + name;
        db.userGender = "m";
        db.userIcon = System.getProperty("bramenex.server") + "img/" + db.userId + ".png";
        final PlatformActionListener l = listener;
        final HashMap<String, Object> res = new HashMap<>();
        res.put("id", db.userId);
        res.put("nickname", db.userName);
        res.put("gender", db.userGender);
        res.put("icon", db.userIcon);
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        });
    }

    @Override
    public String toString() {
        return name;
    }

    /** 授权用户的资料 */
    public static class PlatformDb {
        private String userId, userName, userIcon, userGender;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserIcon() {
            return userIcon;
        }

        public String getUserGender() {
            return userGender;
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
