package com.bramenex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.download.DownLoadService;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.MobileCircleWindow2;
import com.bramenex.mobilecircle.RechargeMBWindow;
import com.bramenex.newmobiletool.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The task pages and actions: a task link opens the points page (or downloads an app), the page's
 * script bridge, the cloud PC's price check and recharge prompt, binding WeChat for payouts, and
 * the share and copy actions of the invite task.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    private static WebView pageOf(IntegralActivity activity) {
        return TestApp.find(activity.findViewById(R.id.ll_webcontent), WebView.class);
    }

    @Test
    public void aTaskLinkOpensThePointsPageAndItsScriptIsAnswered() throws Exception {
        Launcher launcher = TestApp.start();
        String link = Backend.baseUrl() + "Tasks/money_hall.aspx";

        AppUtils.goLandActivity(launcher, link, true);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(IntegralActivity.class.getName(), started.getComponent().getClassName());
        IntegralActivity page = Robolectric.buildActivity(IntegralActivity.class, started).setup().get();
        WebView web = pageOf(page);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());

        // the page asks whether an app is installed and gets the answer through its script
        page.CheckInstall("com.example.notinstalled");
        TestApp.idle();
        assertEquals("javascript:CheckInstall_Return(0)", shadowOf(web).getLastLoadedUrl());
    }

    /** A page of another site gets nothing from the script bridge: no address opened, no app fetched. */
    @Test
    public void aPageOfAnotherSiteCannotUseTheScriptBridge() throws Exception {
        Launcher launcher = TestApp.start();
        String link = "http://www.other.example/task.html";
        AppUtils.goLandActivity(launcher, link, true);
        IntegralActivity page = Robolectric.buildActivity(IntegralActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        page.Browser(Backend.baseUrl() + "Tasks/money_hall.aspx");
        TestApp.idle();
        assertEquals(link, shadowOf(pageOf(page)).getLastLoadedUrl());
        page.InstallAPP(Backend.baseUrl() + "files/task_game.apk");
        assertFalse(page.isFinishing());
    }

    /** The circle's task tab (the Chinese app has it): its own page opens another site, whose script then gets nothing. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void theTaskTabsPageOpensAnotherSiteThatCannotUseTheScriptBridge() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "tab_user");
        String link = "http://www.other.example/task.html";
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.Forum;end");
        TestApp.idleFor(500);
        MobileCircleWindow2 circle = TestApp.find(launcher, MobileCircleWindow2.class);
        circle.getTabScrollView().findViewById(2).performClick();
        TestApp.idleFor(500);
        ProgressWebView tasks = (ProgressWebView) TestApp.first(circle, v -> v instanceof ProgressWebView && String.valueOf(((ProgressWebView) v).getUrl()).startsWith(AppConfig.moneyHallUrl));
        WebView web = TestApp.find(tasks, WebView.class);
        tasks.Browser(link);
        TestApp.idle();
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, link, null); // the web view starts that page
        tasks.InstallAPP("com.example.game");
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void anAppTaskLinkIsFetchedByTheDownloadManager() throws Exception {
        Launcher launcher = TestApp.start();
        String apk = Backend.baseUrl() + "files/task_game.apk";

        AppUtils.goLandActivity(launcher, apk, true);
        TestApp.idle();

        Intent download = TestApp.serviceStarts(DownLoadService.class).get(0);
        assertEquals(apk, download.getStringExtra("url"));
        assertEquals("正在下载，请稍等", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCloudPcAsksAnUnpaidUserToRechargeAndAPaidOneNot() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "cloud_user");

        AppUtils.openGameApp(launcher, 1, user);
        Dialog prompt = TestApp.dialog();
        assertTrue(((TextView) prompt.findViewById(R.id.message)).getText().toString().contains("云豆余额不足"));
        // "充值" opens the recharge window on the desktop
        TestApp.cancel();
        assertNotNull(TestApp.find(launcher, RechargeMBWindow.class));

        Backend.setPaid(user, 100);
        TestApp.signIn(launcher, user);
        AppUtils.openGameApp(launcher, 1, user);
        assertSame(prompt, TestApp.dialog());
    }

    @Test
    public void bindingWeChatNeedsTheAppAndAnAuthorisedAccount() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "wechat_user");
        AppUtils.GoWebTask(launcher, "bind_wechat");
        TestApp.idle();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        WechatBindActivity bind = Robolectric.buildActivity(WechatBindActivity.class, started).setup().get();

        // (the buttons take one click a frame)
        bind.findViewById(R.id.rl_wechat).performClick();
        TestApp.idle();
        assertEquals("请先安装微信。", ShadowToast.getTextOfLatestToast());
        bind.findViewById(R.id.tv_ensure).performClick();
        TestApp.idle();
        assertEquals("请先微信授权登录", ShadowToast.getTextOfLatestToast());

        // with WeChat installed, the phone's WeChat account is authorised and bound on the server
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        bind.findViewById(R.id.rl_wechat).performClick();
        TestApp.idle();
        assertEquals(bind.getString(R.string.auth_complete), ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_name)).setText("张三");
        TestApp.idle();
        bind.findViewById(R.id.tv_ensure).performClick();
        assertTrue(TestApp.waitFor(() -> "绑定成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void theInviteTaskCopiesTheInviteTextAndSharingFailsWithoutAPlatform() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "invite_user");
        String code = com.sollanix.mobiletool.Setting.getCurrentUser().getInviteCode();

        AppUtils.GoWebTask(launcher, "copy");
        TestApp.idle();
        ClipboardManager clipboard = (ClipboardManager) launcher.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().contains(code));

        AppUtils.GoWebTask(launcher, "sharefriend");
        TestApp.idle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }
}
