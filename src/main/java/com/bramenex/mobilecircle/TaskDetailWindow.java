/*
 * Shows one task's icon, name, detail and coin reward in a window and sends the user to the screen
 * that completes the task. The constructor inflates the layout, fills it from the TaskEntity and
 * wires the two buttons. The complete button first checks login. It then either dispatches a
 * newcomer task straight away by its task code, or, for a daily task, asks for confirmation and
 * hands the code to doTask. Sharing tasks report completion to MobileCircleApi from their share
 * callbacks, guarded by isDailyTaskDue. Many paths cast the context to Launcher, so the window
 * must be opened with a Launcher as its context.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bramenex.BindAlipayWindow;
import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.TaskEntity;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.InstalledAppDialog;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.CommonDialog;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.io.File;
import java.util.HashMap;

public class TaskDetailWindow extends SuperWindow {
    private Context context;
    /**
     * The task this window describes; bindData, the click handler, the confirmation dialog and
     * onTaskFinished all read it.
     */
    private TaskEntity task;
    private ImageView iconView;
    private TextView describeView;
    private TextView contentView;
    private TextView rewardView;
    private Button completeButton;
    private Button cancelButton;
    private View rootView;

    /**
     * initViews must run after task is assigned, because bindData reads it, and before addView,
     * because rootView is only created inside initViews.
     */
    public TaskDetailWindow(Context context, AbsoluteLayout.LayoutParams lp, TaskEntity task) {
        super(context);
        this.context = context;
        this.task = task;
        this.setCancelable(true);
        this.setLayoutParams(lp);
        initViews();
        addView(rootView);
    }

    /**
     * Builds a yes/no confirmation for a daily task code. Each known code picks a label that is
     * inserted into the to_complete_task string; for example, "AddFriend" inserts the contact-add
     * label. An unknown code leaves the message empty but still shows the dialog, and confirming
     * it runs doTask, where that code matches no branch.
     */
    private void showCompleteDialog(final String action) {

        final String msg;
        if ("PublishArticle".equals(action)) {
            msg = BooleanUtils.formatString(context, R.string.to_complete_task, context.getString(R.string.publish_dynamic));
        } else if ("ThemeShare".equals(action)) {
            msg = BooleanUtils.formatString(context, R.string.to_complete_task, context.getString(R.string.theme_center));
        } else if ("InviteFriend".equals(action)) {
            msg = BooleanUtils.formatString(context, R.string.to_complete_task, context.getString(R.string.invite_friends));
        } else if ("InstallApp".equals(action)) {
            msg = BooleanUtils.formatString(context, R.string.to_complete_task, context.getString(R.string.install_app));
        } else if ("Search".equals(action)) {
            msg = BooleanUtils.formatString(context, R.string.to_complete_task, context.getString(R.string.search));
        } else if ("AddFriend".equals(action)) {
            msg = BooleanUtils.formatString(context, R.string.to_complete_task, context.getString(R.string.MenuContactAdd));
        } else if ("new_Reading".equals(action)) {
            msg = BooleanUtils.formatString(context, R.string.to_complete_task, context.getString(R.string.DeskIE));
        } else if ("new_CircleOfFriends".equals(action)) {
            msg = BooleanUtils.formatString(context, R.string.to_complete_task, context.getString(R.string.ssdk_wechatmoments));
        } else if ("new_WeixinGroup".equals(action)) {
            msg = BooleanUtils.formatString(context, R.string.to_complete_task, context.getString(R.string.ssdk_wechat));
        } else if ("new_ShareRevenue".equals(action)) {
            msg = BooleanUtils.formatString(context, R.string.to_complete_task, context.getString(R.string.share));
        } else if ("new_InstalledApp".equals(action)) {
            msg = BooleanUtils.formatString(context, R.string.to_complete_task, context.getString(R.string.comm_btn_downloading_fail));
        } else {
            // 默认消息
            msg = "";
        }
        CommonDialog dialog = new CommonDialog(context);
        dialog.setDialogTitle(context.getString(R.string.Tips));
        dialog.setMessageText(msg);
        dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only an open task (status 0) gets the reward preview; doTask runs whether or not
                // the preview was shown.
                if (Launcher.getInstance(context) != null && task.getStatus() == 0) {
                    Launcher.getInstance(context)
                            .showPreview(task.getTaskName() + ",完成可得" + task.getRewardBean() + context.getString(R.string.gold_coin),
                                    task.getDetail());
                }
                doTask(action);
            }
        });
        dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Fills the views from the task. Status 0 gives a blue outline and the to_complete text;
     * status 1 gives a grey fill and the finished text. Any other status leaves the button as the
     * layout defines it. Both handled statuses keep the button enabled and clickable.
     */
    private void bindData() {
        GlideUtil.loadCircleImage(context, task.getIconUrl(), R.drawable.bind_phone_task, iconView);
        describeView.setText(task.getTaskName());
        contentView.setText(task.getDetail());
        // The reward reads as "+", then the bean count, then the coin label; a reward of 50 shows
        // as +50 followed by the gold_coin text.
        rewardView.setText("+" + task.getRewardBean() + context.getString(R.string.gold_coin));
        int status = task.getStatus();
        if (status == 0) {
            // The cast requires the layout to give this button a GradientDrawable background; any
            // other drawable would throw ClassCastException.
            int col = Color.parseColor("#01a8f0");
            ((GradientDrawable) completeButton.getBackground()).setStroke(2, col);
            completeButton.setClickable(true);
            completeButton.setEnabled(true);
            completeButton.setText(context.getString(R.string.to_complete));
        } else if (status == 1) {
            completeButton.setClickable(true);
            completeButton.setEnabled(true);
            int col = Color.parseColor("#808080");
            ((GradientDrawable) completeButton.getBackground()).setStroke(2, col);
            // When the background is not already a ColorDrawable, setBackgroundColor replaces it
            // with a new one, so the grey stroke set just above gives way to a solid grey fill.
            completeButton.setBackgroundColor(col);
            completeButton.setText(context.getString(R.string.finished));
        }
    }


    /**
     * The cancel button only calls reportTag; all task dispatch happens in the complete button's
     * handler below.
     */
    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportTag();
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                String taskSort = task.getTaskSort();
                // Every task needs a logged-in user; without a user name, only the login screen is
                // shown.
                if (Setting.isUserNameSet()) {
                    // Newcomer tasks open their screen directly by task code, with no confirmation
                    // step.
                    if ("NewerTask".equals(taskSort)) {//新手任务
                        if ("new_VerificatioCode".equals(task.getTaskCode())) {//输入邀请码
                            ((Launcher) context).openWindow(new InviteCodeWindow(context, ((Launcher) context).createWindowLayoutParams()),
                                    "MobileCommitInvite", context.getString(R.string.Validation_code), "");
                            reportTag();
                        } else if ("new_EnterTheAccount".equals(task.getTaskCode())) {//绑定支付宝
                            ((Launcher) context).openWindow(new BindAlipayWindow(context, ((Launcher) context).createWindowLayoutParams()),
                                    "MobileBindAlipay", context.getString(R.string.binding_Alipay), "");
                            reportTag();
                        } else if ("new_CompleteApprentice".equals(task.getTaskCode())) {//收徒弟
                            ((Launcher) context).openWindow(new InviteWindow(context, ((Launcher) context).createWindowLayoutParams()),
                                    "InvitationApprenticeViewControl", context.getString(R.string.Invite_apprentice), "");
                            reportTag();
                        } else if ("new_FirstReading".equals(task.getTaskCode())) {//首次阅读
                            AppIntents.openIeHome(context);
                            reportTag();
                        } else if ("new_FirstSearch".equals(task.getTaskCode())) {//首次搜索
                            MobileToolUtils.showSearchCenter(context);
                        } else if ("new_VideoWallpaper".equals(task.getTaskCode())) {//视频壁纸
                            WindowLauncher.showVideoWallpaperCenter(context);
                        } else if ("MakeTheme".equals(task.getTaskCode())) {//自制主题
                            ((Launcher) context).openWindow(new DiyWallpaperWindow(context, ((Launcher) context).createWindowLayoutParams()),
                                    "MakeTheme", context.getString(R.string.DeskThemeDiy), "");
                            reportTag();
                        } else if ("MobileThemeCenter".equals(task.getTaskCode())) {
                            WindowLauncher.showThemeCenter(context);
                            reportTag();
                        } else if ("MobileWallpaperCenter".equals(task.getTaskCode())) {
                            WindowLauncher.showWallpaperCenter(context);
                            reportTag();
                        } else if ("MobileFontCenter".equals(task.getTaskCode())) {
                            WindowLauncher.showFontCenter(context);
                            reportTag();
                        }
                        // Runs after every newcomer branch, even when the code matched none. It
                        // calls reportTag again, so branches that already called it reach it a
                        // second time, and the search and video wallpaper branches get their only
                        // call here.
                        onTaskFinished();
                    } else if ("DailyTask".equals(taskSort)) {//每日任务
                        if ("new_ShareVideo".equals(task.getTaskCode())) {//分享视频
                            VideoShareWindow videoShareWindow = new VideoShareWindow(context, ((Launcher) context).createWindowLayoutParams());
                            // Unlike the other launcher calls, this one uses getInstance without a
                            // null check, so a null result would throw here.
                            Launcher.getInstance(context).openWindow(videoShareWindow, "ShareVideoCenter", context.getString(R.string.share_video), "");
                        } else {
                            final String keyCode = task.getTaskCode();// TaskCode
                            showCompleteDialog(keyCode);
                        }
                    }
                } else {
                    MobileToolUtils.showLogin(context);
                }
            }
        });
    }

    /**
     * Inflates the layout, finds the six views, applies the shared padding and the scaled 14 text
     * size, and then binds data and listeners. The views must exist before bindData and
     * bindListeners use them.
     */
    private void initViews() {
        rootView = LinearLayout.inflate(context, R.layout.task_detail_layout, null);
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        describeView = (TextView) rootView.findViewById(R.id.tv_describe);
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
        rewardView = (TextView) rootView.findViewById(R.id.tv_reward_bean);
        completeButton = (Button) rootView.findViewById(R.id.btn_tocomplete);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        completeButton.setPadding(Setting.size20, Setting.size10, Setting.size20, Setting.size10);
        cancelButton.setPadding(Setting.size20, Setting.size10, Setting.size20, Setting.size10);
        describeView.setTextSize(Setting.scaleMedium(14));
        contentView.setTextSize(Setting.scaleMedium(14));
        rewardView.setTextSize(Setting.scaleMedium(14));
        completeButton.setTextSize(Setting.scaleMedium(14));
        cancelButton.setTextSize(Setting.scaleMedium(14));
        bindData();
        bindListeners();

    }

    /**
     * Starts the action behind a daily task code. Most branches log the start through
     * com.bramenex.Setting, open the matching screen and call reportTag. Search and new_Reading
     * skip the start log, new_ShareRevenue and new_InstalledApp skip reportTag, and an unmatched
     * code does nothing.
     */
    protected void doTask(final String taskKey) {
        if ("PublishArticle".equals(taskKey)) {//发布动态
            com.bramenex.Setting.logTaskStart("PublishArticle");
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).openWindow(new PublishWindow(context,
                        ((Launcher) context).createWindowLayoutParams(), false), "PublishViewControl",
                        context.getString(R.string.publish_dynamic), "");
            }
            reportTag();
        } else if ("ThemeShare".equals(taskKey)) {//主题分享
            com.bramenex.Setting.logTaskStart("ThemeShare");
            WindowLauncher.showThemeCenter(context);
            reportTag();
        } else if ("InviteFriend".equals(taskKey)) {//邀请好友
            com.bramenex.Setting.logTaskStart("InviteFriend");
            // InviteFriend completion is not reported here but later, from the share callback
            // through onShareFinished.
            share();
            reportTag();
        } else if ("InstallApp".equals(taskKey)) {//安装应用
            com.bramenex.Setting.logTaskStart("InstallApp");
            ((Launcher) context).onSettingRefresh("2412255", true);
            reportTag();
        } else if ("Search".equals(taskKey)) {//搜索
            MobileToolUtils.showSearchCenter(context);
            reportTag();
        } else if ("AddFriend".equals(taskKey)) {//添加好友
            com.bramenex.Setting.logTaskStart("AddFriend");
            ((Launcher) context).openWindow(new UserListWindow(context,
                    ((Launcher) context).createWindowLayoutParams(), 3), "FriendsAndFans",
                    context.getString(R.string.MenuContactAdd), "");
            reportTag();
        } else if ("new_Reading".equals(taskKey)) {//阅读文章
            AppIntents.openIeHome(context);
            reportTag();
        } else if ("new_CircleOfFriends".equals(taskKey)) {//分享到朋友圈
            // User parameters are appended to the help page URL. The task is reported only from
            // the share result callback, and only while isDailyTaskDue says it is still due, so a
            // share made when the task is not due reports nothing.
            MobileToolUtils.shareWithListener(context, AppIntents.appendUserParams(Setting.defaultServerUrl + "api/makemoney/help/index.aspx"),
                    context.getString(R.string.share_teacher_title), context.getString(R.string.share_teacher_text),
                    WechatMoments.NAME, new ResultCallback() {

                        @Override
                        public void onResult(Object result) {
                            // The result object is not inspected; any callback counts as a
                            // finished share.
                            if (MobileCircleApi.isDailyTaskDue(context,"new_CircleOfFriends")) {
                                MobileCircleApi.completeTask(context, Setting.loadUserInfo(context).UserName,
                                        "new_CircleOfFriends");
                            }
                        }
                    });
            reportTag();

        } else if ("new_WeixinGroup".equals(taskKey)) {//分享到微信群
            // Same flow as the moments branch, but for the Wechat platform and the new_WeixinGroup
            // task code.
            MobileToolUtils.shareWithListener(context, AppIntents.appendUserParams(Setting.defaultServerUrl + "api/makemoney/help/index.aspx"),
                    context.getString(R.string.share_teacher_title),
                    context.getString(R.string.share_teacher_text), Wechat.NAME,
                    new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            if (MobileCircleApi.isDailyTaskDue(context,"new_WeixinGroup")) {
                                MobileCircleApi.completeTask(context, Setting.loadUserInfo(context).UserName,
                                        "new_WeixinGroup");
                            }
                        }
                    });
            reportTag();
        } else if ("new_ShareRevenue".equals(taskKey)) {
            ((Launcher) context).openWindow(new InviteWindow(context, ((Launcher) context).createWindowLayoutParams()),
                    "InvitationApprenticeViewControl", context.getString(R.string.Invite_apprentice), "");
        } else if ("new_InstalledApp".equals(taskKey)) {//安装特定应用
            // A new InstalledAppDialog is created on each call, and nothing is reported as
            // complete from this branch.
            InstalledAppDialog installedAppDialog = new InstalledAppDialog();
            installedAppDialog.showInstallAppDialog(context);
        }
    }

    /**
     * Called from onComplete in share(). It reports InviteFriend for the logged-in user only while
     * isDailyTaskDue allows it.
     */
    protected void onShareFinished() {
        if (MobileCircleApi.isDailyTaskDue(context,"InviteFriend")) {
            MobileCircleApi.completeTask(context, Setting.loadUserInfo(context).UserName, "InviteFriend");
        }
    }

    /**
     * Builds and shows a OnekeyShare panel for the app's share page. It stops early when
     * MobileToolUtils reports the feature unavailable, closes any launcher popup, and copies the
     * app icon into shareDir under the SD card root so the panel has a local image path.
     */
    public void share() {
        if (MobileToolUtils.isFeatureUnavailable(context)) {
            return;
        }
        if (Launcher.getInstance(context) != null) {
            Launcher.getInstance(context).dismissPopupView();
        }
        String path = Setting.sdcardRoot + "shareDir/";
        File folder = new File(path);
        if (!folder.exists()) {
            // mkdirs also creates missing parent folders; its boolean result is ignored.
            folder.mkdirs();
        }
        String shareImagePath = path + "shareicon.png";
        com.bramenex.Setting.copyRawResource(context, R.drawable.icon, shareImagePath);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(context.getString(R.string.share_title));
        oks.setTitleUrl(Setting.defaultServerUrl + "share_windows.htm");
        oks.setText(context.getString(R.string.share_text));
        oks.setImagePath(shareImagePath);
        oks.setUrl(Setting.defaultServerUrl + "share_windows.htm");
        oks.setComment(context.getString(R.string.share_text));
        oks.setSite(context.getString(R.string.share_app));
        oks.setSiteUrl(Setting.defaultServerUrl + "share_windows.htm");
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Moments posts use the share text as their title; every other platform keeps
                // share_title.
                if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setTitle(context.getString(R.string.share_text));
                } else {
                    paramsToShare.setTitle(context.getString(R.string.share_title));
                }
            }
        });
        // Only a completed share leads to onShareFinished; errors and cancels are ignored.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                onShareFinished();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        oks.show(context);
    }

    /**
     * Logs completion of the task code, shows the reward preview while the task is still open
     * (status 0), and then calls reportTag. It runs after every newcomer-task dispatch.
     */
    protected void onTaskFinished() {
        com.bramenex.Setting.logTaskFinish(task.getTaskCode());
        if (Launcher.getInstance(context) != null && task.getStatus() == 0) {
            Launcher.getInstance(context)
                    .showPreview(task.getTaskName() + "  完成可得" + task.getRewardBean() + context.getString(R.string.gold_coin),
                            task.getDetail());
        }
        reportTag();
    }
    /**
     * Keeps the inherited windowSettings in step with the new bounds and resizes the root view to
     * fill them, starting at the window's origin.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams lp) {
        windowSettings = Setting.getBounds(lp);
        rootView.setLayoutParams(Setting.makeLayoutParams(0, 0, lp.width, lp.height));
    }

    /**
     * Uses the inherited animating flag as a one-time switch. A call while it is false shows the
     * wnd_back_again toast and sets it; a call while it is true goes straight to reportTag.
     */
    @Override
    public void onShown() {
        if (animating) {
            reportTag();
        } else {
            ToastUtils.show(R.string.wnd_back_again);
            animating = true;
        }
    }
}
