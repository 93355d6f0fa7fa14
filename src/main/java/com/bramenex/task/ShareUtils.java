/*
 * Builds and shows a ShareSDK OnekeyShare dialog. shareApp puts together a fixed invitation title,
 * a text holding the current user's invite code and an icon URL, then passes them to
 * showShareDialog. That method copies the bundled app icon into a cache folder as a local image
 * fallback, configures the share and reports the outcome by toast. A completed share to
 * WechatMoments also calls AdHelper.grantTaskReward with the day_sharefriend task.
 */
package com.bramenex.task;

import com.sollanix.mobiletool.SystemInfo;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bramenex.R;
import com.bramenex.ad.AdHelper;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.AppUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.io.File;
import java.util.HashMap;

public class ShareUtils {
    /**
     * 设备分享
     *
     * @param context      上下文
     * @param platformType 平台
     */
    public static void shareApp(Activity context, String platformType, String message) {
        // Only QQ is checked for an installed client; when it is missing, a toast is shown and
        // nothing is shared.
        if (QQ.NAME.equals(platformType) && !SystemInfo.isPackageInstalled(context, "com.tencent.mobileqq")) {
            ToastUtils.show(context.getString(R.string.qqzone_share_error));
            return;
        }
        String title = "↓↓" + "下载玩电脑游戏" + "↓↓";
        String textToShare = "推荐你一款把手机变成电脑的神奇软件，填写邀请码"+ Setting.getCurrentUser().getInviteCode() +"，就能免费玩电脑游戏了！点我下载：https://a.app.qq.com/o/simple.jsp?pkgname=com.bramenex";
        String url = "https://a.app.qq.com/o/simple.jsp?pkgname=com.bramenex";
        // This icon URL is non-empty, so showShareDialog takes the setImageUrl branch and the
        // copied local icon is not used for this share.
        String iconUrl = Setting.defaultServerUrl + "img/icon.png";
        showShareDialog(context, title, textToShare, url, iconUrl, platformType);
    }

    /**
     * 分享弹出框
     *
     * @param context      上下文
     * @param shareTitle   分享标题
     * @param shareText    分享内容
     * @param shareUrl     分享连接
     * @param shareIconUrl 分享图标URL，为空时使用本地图标
     * @param activityName 分享平台名称，为空时不指定平台
     */
    public static void showShareDialog(final Context context, final String shareTitle, String shareText, String shareUrl,
                                       String shareIconUrl, String activityName) {
        // The icon is copied on every call, before the dialog is built, whether or not
        // shareIconUrl is empty.
        String logoDir = AppConfig.cachePath + "shareDir/";
        File file = new File(logoDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        AppUtils.copyImage2Data(context, R.drawable.icon, logoDir + "shareicon.png");
        OnekeyShare onekeyShare = new OnekeyShare();
        //关闭sso授权
        onekeyShare.disableSSOWhenAuthorize();
        if (!TextUtils.isEmpty(activityName)) {
            onekeyShare.setPlatform(activityName);
        }
        // Moments gets the share text as its title; every other platform, and the case with no
        // platform, gets shareTitle.
        onekeyShare.setTitle(WechatMoments.NAME.equals(activityName) ? shareText : shareTitle);
        onekeyShare.setTitleUrl(shareUrl);
        onekeyShare.setText(shareText);
        if (TextUtils.isEmpty(shareIconUrl)) {
            onekeyShare.setImagePath(logoDir + "shareicon.png");
        } else {
            onekeyShare.setImageUrl(shareIconUrl);
        }
        onekeyShare.setUrl(shareUrl);
        onekeyShare.setComment(shareText);
        onekeyShare.setSite(context.getString(R.string.app_name));
        onekeyShare.setSiteUrl(shareUrl);
        onekeyShare.setCallback(new PlatformActionListener() {
            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.show("取消分享");
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtils.show("分享成功");
                // The reward is keyed on the platform name, so cancelled, failed or non-Moments
                // shares earn nothing.
                if (platform.getName().equals(WechatMoments.NAME)) {
                    AdHelper.grantTaskReward(context, "day_sharefriend");
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtils.show("分享失败");
            }
        });
        // Nothing appears until show is called, so every setter above has to run first.
        onekeyShare.show(context);
    }
}
