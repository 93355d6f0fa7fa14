/*
 * Collects static helpers that route task actions, game launches, recharge prompts and APK
 * downloads to launcher windows, ad helpers and dialogs. GoWebTask maps an action string to one
 * handler on the UI thread. openGameApp picks a bean price from the cloud-computer config and the
 * user's grade, then goGame either shows the recharge prompt from goRecharge or calls loginDL. The
 * recharge and free-play dialogs lead back into openGameApp with config 2, the free path. When
 * Setting.adEnabled is set, that path needs a reward video unless the user is a golden member. A
 * shared main-looper Handler backs runOnUI and runOnUIDelayed.
 */
package com.bramenex.newmobiletool;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.wechat.friends.Wechat;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bramenex.R;
import com.bramenex.ad.AdHelper;
import com.bramenex.ad.RewardMoneyDialog;
import com.bramenex.ad.RewardVideoLoader;
import com.bramenex.download.DownloadUtils;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.AccountListWindow;
import com.bramenex.mobilecircle.NewSearchCenter;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.StringUtils;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.task.AppConfig;
import com.bramenex.task.DeviceIdUtils;
import com.bramenex.task.FullScreenAdActivity;
import com.bramenex.task.IntegralActivity;
import com.bramenex.task.InviteShareText;
import com.bramenex.task.PreferenceHelper;
import com.bramenex.task.ShareUtils;
import com.bramenex.task.WechatBindActivity;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.CommonDialog;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AppUtils {

    public static final String Marking_service_code = "PRODUCT103";
    public static final String High_service_code = "PRODUCT104";
    public static final String Experience_service_code = "PRODUCT105";

    public static boolean isOpenGameApp;
    public static boolean sRefreshUserInfo;

    /**
     * Bound to the main looper, so runOnUI and runOnUIDelayed run their runnables on the UI thread
     * whatever thread posts them.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    private static RewardVideoLoader adVideoManager; // 广告激励视频

    /**
     * The whole dispatch runs inside runOnUiThread, so a caller on a background thread can use it.
     * Exact matches use equals and families use startsWith, checked in order, and an action that
     * fits no branch falls to the final no-reward dialog.
     */
    public static void GoWebTask(final Activity activity, final String action) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null action is dropped silently after the hop to the UI thread, so no dialog
                // appears.
                if (action == null) {
                    return;
                }

                if ("ad1".equals(action)) {//全屏激励视频
                    AppIntents.startActivityClass(activity, FullScreenAdActivity.class);
                } else if (action.startsWith("TurnTable")) {
                    // The text after the TurnTable prefix is parsed and becomes both the
                    // reward-key suffix and the mode flag. If the suffix parses to 5,
                    // day_playroll100_5 is granted with no delay. If the parse yields -1, a
                    // full-screen ad is shown first and day_playroll100_-1 is granted after 2000
                    // ms.
                    final int delay = Setting.parseLeadingInt(action.replace("TurnTable", ""));//根据链接中的编号完成转盘任务
                    if (delay == -1) {
                        AdHelper.showFullScreenAd(activity, "");
                    }
                    // The 2000 ms delay applies only in the -1 case, so the reward call follows
                    // the ad request by two seconds; otherwise the runnable is posted on the
                    // shared handler with no delay.
                    runOnUIDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdHelper.grantTaskReward(activity, "day_playroll100_" + delay);
                        }
                    }, delay == -1 ? 2000 : 0);
                } else if (action.startsWith("OpenCase") || action.startsWith("TodayFinish") || action.startsWith("day_openchest")) {
                    // The whole action string, prefix and suffix included, is passed on as the
                    // reward key.
                    AdHelper.grantTaskReward(activity, action);
                } else if (action.startsWith("copy")) {
                    // The invite code comes from the current user. An empty or null code shows a
                    // prompt to get one instead of copying.
                    String code = Setting.getCurrentUser().getInviteCode();
                    if (!TextUtils.isEmpty(code)) {
                        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clipboard text embeds the invite code and the default server URL.
                        cmb.setText("填写我的邀请码：“" + code + "”,获取云豆，你也可以手机玩电脑游戏。下载链接：" + Setting.defaultServerUrl);
                        ToastUtils.show(R.string.Click_Copy_tip);
                    } else {
                        ToastUtils.show("请先获取邀请码");
                    }

                } else if ("sharefriend".equals(action)) {
                    // Uses the same empty-code guard as the copy branch. Only a non-empty code is
                    // turned into invite text and shared to the platform named by Wechat.NAME.
                    String code = Setting.getCurrentUser().getInviteCode();
                    if (!TextUtils.isEmpty(code)) {
                        // 邀请文本
                        String inviteText = InviteShareText.buildInviteText(activity, code);
                        // 分享至微信好友
                        ShareUtils.shareApp(activity, Wechat.NAME, inviteText);
                    } else {
                        ToastUtils.show("请先获取邀请码");
                    }

                } else if ("bind_wechat".equals(action)) {
                    AppIntents.startActivityClass(activity, WechatBindActivity.class);
                } else if ("CPLGame".equals(action)) {
                    // Opens tab 3 of the mobile-circle view on the launcher singleton, not on the
                    // calling activity.
                    WindowLauncher.showMobileCircleTab(Launcher.getInstance(), 3);
                } else if ("day_watchAD".equals(action) || "rule_watchAD".equals(action)) {
                    AdHelper.showFullScreenAd(activity, action);
                } else if ("recharge".equals(action)) {
                    showRechargeWindow(activity);
                } else if ("bindphone".equals(action)) {
                    // Account binding opens as a launcher window. When the caller is another
                    // activity, that activity is finished after the window opens.
                    AccountListWindow win = new AccountListWindow(Launcher.getInstance(), Launcher.getInstance().createWindowLayoutParams());
                    Launcher.getInstance().openWindow(win, "AccountListControl", Launcher.getInstance().getString(R.string.account_bind), "");
                    if (!(activity instanceof Launcher)) {
                        activity.finish();
                    }
                } else if ("day_search".equals(action)) {
                    // Uses the same pattern as bindphone: a launcher window opens, then a
                    // non-launcher caller is finished.
                    NewSearchCenter win = new NewSearchCenter(Launcher.getInstance(), Launcher.getInstance().createWindowLayoutParams());
                    Launcher.getInstance().openWindow(win, "NewSearchCenter", Launcher.getInstance().getString(R.string.search), "");
                    if (!(activity instanceof Launcher)) {
                        activity.finish();
                    }
                } else if ("day_linkPC".equals(action)) {
                    // Switches the launcher to tab 4, then shows a hint dialog on the launcher
                    // rather than on the calling activity.
                    WindowLauncher.showMobileCircleTab(Launcher.getInstance(), 4);
                    RewardMoneyDialog dialog = new RewardMoneyDialog(Launcher.getInstance());
                    dialog.setDialogTitle("温馨提示");
                    dialog.setDesc("点击桌面的电脑游戏，连接成功后，可能获得金币哦");
                    dialog.show();
                } else {
                    // Any action not matched above, including an empty string, ends here and shows
                    // a no-reward message on the calling activity.
                    RewardMoneyDialog dialog = new RewardMoneyDialog(activity);
                    dialog.setDialogTitle("温馨提示");
                    dialog.setDesc("您尚未获得任何奖励，请再接再厉");
                    dialog.show();
                }
            }
        });

    }

    /**
     * 拷贝raw资源文件到本地磁盘
     */
    public static void copyImage2Data(Context context, Integer resourceID,
                                      String fileName) {
        // Streams the raw resource into fileName in 8 KB chunks. FileOutputStream opens the path
        // directly, so its parent directory must already exist.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getResources().openRawResource(resourceID);// 读取数据文件
            fos = new FileOutputStream(fileName);// 建立一个文件以存储数据
            byte[] buffer = new byte[1024 * 8];
            int count = 0;// 写入到文件中
            // read returns -1 at end of stream, and the > 0 test ends the loop there.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
        } catch (Exception ex) {
            Log.e("AppUtils", "copy raw resource failed: " + fileName, ex);
            // On any failure the partly written file is deleted so no truncated copy is left; the
            // error is logged, not thrown.
            new File(fileName).delete();
        } finally {
            // Close errors are ignored, so cleanup never throws to the caller.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {}
        }

    }

    /**
     * Returns a fixed URL when Setting.adEnabled is set. Otherwise it returns the turntable URL
     * from AppConfig with user parameters appended by AppIntents.appendUserParams.
     */
    public static String getGameCplUrl(Context ctx) {
        DeviceIdUtils.getDeviceId(ctx);
        Setting.getCurrentUser().getUserName();
        String url;
        if (Setting.adEnabled) {
            url = "http://s.3500.com/?flag=317";
        } else {
            url = AppIntents.appendUserParams(AppConfig.turntableUrl);
        }
        return url;
    }

    public static void openGameApp(Context context, String userId) {
        // The CloudComputer_config setting, defaulting to "0", is converted by BooleanUtils.toInt
        // into the cloud config that selects the price branch.
        String cloudComputer = Setting.readSetting(context, "CloudComputer_config", "0");
        openGameApp(context, BooleanUtils.toInt(cloudComputer), userId);
    }

    /**
     * Chooses prices for a cloud config. Config 2 is the free path, 1 sets only goldenPrice, and
     * any other value sets only vipPrice, leaving the unused price at 0. For example, config 1
     * with an upgraded user gives goldenPrice 40 and vipPrice 0, and goGame then needs MoBi of at
     * least 40.
     */
    public static void openGameApp(Context context, int cloudConfig, String userId) {
        if (cloudConfig == 2) {
            if (Setting.adEnabled) {
                // On the free path the event is logged to analytics first. Golden members skip the
                // ad; everyone else must confirm and watch a reward video.
                MobclickAgent.onEvent(context, "Free_experience");
                if (Setting.loadUserInfo(context).isGoldenMember()) {//如果是黄金会员
                    openGameApp(context, cloudConfig, userId, false, 0, 0);
                } else {
                    final int type = cloudConfig;
                    final String uid = userId;
                    // The game opens only from onRewardVerify; the loaded, error and close
                    // callbacks do nothing.
                    RewardVideoLoader videoLoader = new RewardVideoLoader(context, new RewardVideoLoader.RewardCallback() {
                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            openGameApp(context, type, uid, false, 0, 0);
                        }

                        @Override
                        public void onRewardVideoLoaded(TTRewardVideoAd ad, boolean fullScreen) {}

                        @Override
                        public void onRewardVideoError(int code, String message, boolean fullScreen) {}

                        @Override
                        public void onAdClose() {}
                    });

                    CommonDialog commonDialog = new CommonDialog(context);
                    commonDialog.setDialogTitle(context.getString(R.string.Alarm));
                    commonDialog.setMessageText("观看广告视频后即可免费体验游戏，现在要开始体验吗?");
                    commonDialog.setConfirmButton(context.getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The video loads only after the user confirms, so cancelling the
                            // dialog skips both the ad and the game.
                            videoLoader.loadRewardVideo(true, true, null);
                            dialog.cancel();
                        }
                    });
                    commonDialog.setCancelButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    commonDialog.show();
                }

            } else {
                openGameApp(context, cloudConfig, userId, false, 0, 0);
            }
        } else {
            // 按用户等级确定所需云豆
            int goldenPrice = 0;
            int vipPrice = 0;
            // Upgraded users pay less: 40 instead of 60 for config 1, and 30 instead of 50 for the
            // other non-free configs.
            if (cloudConfig == 1) {
                if (isUpgrade(context)) {
                    goldenPrice = 40;
                } else if (!isUpgrade(context)) {
                    goldenPrice = 60;
                }
            } else {
                if (isUpgrade(context)) {
                    vipPrice = 30;
                } else if (!isUpgrade(context)) {
                    vipPrice = 50;
                }
            }
            // showDialog is always false on this path.
            openGameApp(context, cloudConfig, userId, false, goldenPrice, vipPrice);
        }
    }

    /**
     * Forwards to goGame with an empty game id.
     */
    public static void openGameApp(final Context context, final int cloudConfig, final String userId, boolean showDialog, int goldenPrice, int vipPrice) {
        goGame(context, cloudConfig, userId, "", showDialog, goldenPrice, vipPrice);
    }

    /**
     * For a non-free config, a MoBi balance below that config's price shows the recharge prompt
     * and stops. Otherwise, and always for config 2, it calls loginDL with a callback that reacts
     * only to failure, by showing a network-error toast.
     */
    private static void goGame(Context context, int cloudConfig, String userId, String gameId, boolean showDialog, int goldenPrice, int vipPrice) {
        if (cloudConfig != 2) {//不是免费游戏
            if (cloudConfig == 1) {
                if (Setting.loadUserInfo(context).MoBi < goldenPrice) {
                    goRecharge(context);
                    return;
                }
            } else {
                if (Setting.loadUserInfo(context).MoBi < vipPrice) {
                    goRecharge(context);
                    return;
                }
            }
        }
        loginDL(context, new MobileCircleApi.ResultCallback() {
            @Override
            public void onCancel(String message) {

            }

            @Override
            public void onStart(String message) {

            }

            @Override
            public void onFailure(String message) {
                ToastUtils.show("网络错误，请重试");
            }

            @Override
            public void onSuccess(Object xmlObject) {

            }
        });

    }


    //查询下载
    public static void goLandActivity(Context context, String downloadUrl, boolean singleWindow) {

        // A null URL is ignored. A URL ending in .apk is treated as a download; anything else
        // opens as a page in IntegralActivity.
        if (downloadUrl == null) {
            return;
        }
        if (downloadUrl.endsWith(".apk")) {
            // The cache path is AppConfig.cacheDir plus the URL's last segment with its leading
            // slash. A URL ending in /games/a.apk maps to cacheDir + "/a.apk", and an existing
            // file there is installed at once.
            String filePath = AppConfig.cacheDir + downloadUrl.substring(downloadUrl.lastIndexOf("/"));
            File file = new File(filePath);
            if (file.exists()) {
                ThemeManager.installApk(context, filePath);
            } else {
                ToastUtils.show("正在下载，请稍等");
                // 交给桌面自己的下载服务（广告 SDK 的下载服务在这里不下载）；下完在下载管理里安装
                DownloadUtils.startDownload(downloadUrl, "", true, context);
            }
        } else {
            Intent intentLan = new Intent(context, IntegralActivity.class);
            // NEW_TASK is needed because context may not be an Activity.
            intentLan.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentLan.putExtra("url", downloadUrl);
            intentLan.putExtra("singleWindow", singleWindow);
            context.startActivity(intentLan);
        }
    }

    public static void goRecharge(final Context context) {
        // Without a user name set, the login screen is shown instead of the dialog. In the dialog,
        // confirm starts a free trial through openGameApp with config 2, and cancel opens the
        // recharge window.
        if (Setting.isUserNameSet()) {
            CommonDialog commonDialog = new CommonDialog(context);
            commonDialog.setTitleText(context.getString(R.string.Alarm));
            commonDialog.setMessageText("您的云豆余额不足，充值后即可畅玩云电脑，您想现在就充值吗？");
            commonDialog.setConfirmButton("试玩", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Config 2 takes the free branch, which skips the balance check, so this
                    // cannot lead back into this dialog.
                    openGameApp(context, 2, "2");
                    dialog.cancel();
                }
            });
            commonDialog.setCancelButton("充值", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WindowLauncher.showRechargeWindowWithFlag(context, false);
                    dialog.cancel();
                }
            });
            commonDialog.show();
        } else {
            MobileToolUtils.showLogin(context);
        }
    }


    /**
     * Runs loginDL with no callback.
     */
    public static void loginDL(Context context) {
        loginDL(context, null);
    }

    /**
     * 登录
     *
     * @param context
     * @param callback
     */
    public static void loginDL(final Context context, final MobileCircleApi.ResultCallback callback) {
        if (!Setting.isLoggedInState(context)) {
            return;
        }
        // 是否已请求开通云电脑
        PreferenceHelper.getInstance().getBoolean("hasInitCloudComputer", false);
    }

    /**
     * 判断用户等级是否已提升
     *
     * @param context
     * @return
     */
    public static boolean isUpgrade(Context context) {
        // The grade flag is stored per user under getUserGradeStatus plus the user name,
        // defaulting to "0". Any parsed value of 1 or more counts as upgraded, so a stored "2"
        // returns true and "0" returns false.
        String key = "getUserGradeStatus" + Setting.getCurrentUser().getUserName();
        int userGradeStatus = StringUtils.parseIntSafe(Setting.readSetting(context, key, "0"));
        if (userGradeStatus >= 1) {//判断获取到的权重，是否大于>=1
            return true;
        } else {
            return false;
        }
    }

    public static void showRechargeWindow(Context context) {
        WindowLauncher.showRechargeWindow(context);
    }

    /**
     * Posting through the main-looper handler means the runnable runs later, even if the caller is
     * already on the UI thread.
     */
    public static void runOnUI(Runnable r) {
        sHandler.post(r);
    }

    public static void runOnUIDelayed(Runnable r, long delayMillis) {
        sHandler.postDelayed(r, delayMillis);
    }

    /**
     * 判断用户低币提示
     */
    public static void showDialgoRechargeOrFreePlay(final Context context) {
        // Confirm opens the recharge window without dismissing the dialog. Cancel starts free play
        // with config 2 and then dismisses the dialog.
        CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setTitleText(context.getString(R.string.Alarm));
        commonDialog.setMessageText(context.getResources().getString(R.string.coins_not_enough_tip));
        commonDialog.setConfirmButton(context.getString(R.string.recharge_right_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRechargeWindow(context);
            }
        });
        commonDialog.setCancelButton(context.getString(R.string.free_play), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openGameApp(context, 2, "2");
                dialog.cancel();
            }
        });
        commonDialog.show();
    }

    public static void showDialogRecharge(final Context context) {
        // Uses the default not-enough-balance string as the message.
        showDialogRecharge(context, context.getString(R.string.mobi_not_enough));
    }

    public static void showDialogRecharge(final Context context, String message) {
        // The message text comes from the caller. Confirm opens the recharge window; Cancel only
        // dismisses the dialog.
        CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setTitleText(context.getString(R.string.Alarm));
        commonDialog.setMessageText(message);
        commonDialog.setConfirmButton(context.getString(R.string.Confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRechargeWindow(context);
            }
        });
        commonDialog.setCancelButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        commonDialog.show();
    }

    /**
     * 绑定提示弹窗
     *
     * @param context
     * @param message
     */
    public static void showDialogBindPhone(final Context context, String message) {
        // Confirm hands off to the launcher's phone-binding dialog, with the launcher resolved
        // from context through Launcher.getInstance(context).
        CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setTitleText(context.getString(R.string.Alarm));
        commonDialog.setMessageText(message);
        commonDialog.setConfirmButton(context.getString(R.string.Confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Launcher.getInstance(context).showBindPhoneDialog();
            }
        });
        commonDialog.setCancelButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        commonDialog.show();
    }
}
