package com.bramenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.bramenex.backend.Backend;
import com.bramenex.control.IEMenuLayout;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.LauncherItem;
import com.sollanix.mobiletool.Setting;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 浏览器：浏览、收藏夹、网页的 JS 接口、新闻订阅 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /** The browser from its desktop icon. */
    private static WindowsIE open(Launcher launcher) {
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.DeskIE;end");
        WindowsIE browser = TestApp.find(launcher, WindowsIE.class);
        assertNotNull(browser);
        return browser;
    }

    private static WebView page(WindowsIE browser) {
        return TestApp.all(browser, WebView.class).get(0);
    }

    /** Types into the address bar and presses Enter. */
    private static void type(WindowsIE browser, String text) {
        EditText address = TestApp.all(browser, EditText.class).get(0);
        address.setText(text);
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Taps one of the buttons of the browser's menu bar. */
    private static void bar(WindowsIE browser, String button) throws Exception {
        TestApp.tapField(TestApp.all(browser, IEMenuLayout.class).get(0), button);
    }

    @Test
    public void anAddressOpensThePageAWordIsSearchedAndHomeIsTheServersHomePage() throws Exception {
        Launcher launcher = TestApp.start();
        WindowsIE browser = open(launcher);
        type(browser, Backend.baseUrl() + "help/index.aspx");
        assertEquals(Backend.baseUrl() + "help/index.aspx", shadowOf(page(browser)).getLastLoadedUrl());

        type(browser, "天气");
        assertEquals(Backend.baseUrl() + "tools/geturl.aspx?w=" + Setting.urlEncode("天气"), shadowOf(page(browser)).getLastLoadedUrl());

        bar(browser, "toolButton");
        TestApp.pick(launcher, "ToHomeWebPage");
        assertTrue(shadowOf(page(browser)).getLastLoadedUrl().startsWith(Backend.baseUrl() + "home.aspx"));
    }

    @Test
    public void aLinkFromAnotherAppOpensInTheDesktopsBrowser() throws Exception {
        Launcher launcher = TestApp.start();
        String link = Backend.baseUrl() + "help/index.aspx";
        android.content.Intent view = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link));
        assertEquals(BrowserActivity.class.getName(), launcher.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        BrowserActivity activity = org.robolectric.Robolectric.buildActivity(BrowserActivity.class, view).setup().get();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(launcher, shadowOf(activity).getNextStartedActivity());
        assertEquals(link, shadowOf(page(TestApp.find(launcher, WindowsIE.class))).getLastLoadedUrl());
    }

    @Test
    public void thePageBecomesTheHomePageAndADesktopIconThatOpensIt() throws Exception {
        Launcher launcher = TestApp.start();
        WindowsIE browser = open(launcher);
        String help = Backend.baseUrl() + "help/index.aspx";
        type(browser, help);
        bar(browser, "toolButton");
        TestApp.pick(launcher, "SetAsHome");
        TestApp.confirm();
        assertEquals(help, Setting.readSetting(launcher, "IeHome", ""));

        bar(browser, "fileButton");
        TestApp.pick(launcher, "CreateWebShortCut");
        TestApp.answer("帮助");
        assertTrue(TestApp.waitForWithClock(() -> TestApp.desktopIcon(launcher, "帮助") != null));
        launcher.closeWindow("Wnd_WindowsIE");
        TestApp.desktopIcon(launcher, "帮助").performClick();
        WindowsIE opened = TestApp.find(launcher, WindowsIE.class);
        assertNotNull(opened);
        assertEquals(help, shadowOf(page(opened)).getLastLoadedUrl());
    }

    @Test
    public void aFavouriteIsSavedOnTheServerAndComesBackFromIt() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "favuser");
        WindowsIE browser = open(launcher);
        type(browser, Backend.baseUrl() + "help/index.aspx");
        bar(browser, "favoriteButton");
        TestApp.pick(launcher, "AddtoFavorate");
        TestApp.answer("帮助页");
        String saved = Setting.readSetting(launcher, "IEFavorate", "");
        assertTrue(saved, saved.startsWith("帮助页tesudefengefu" + Backend.baseUrl() + "help/index.aspx"));

        // 本机的收藏没了：打开收藏夹时从服务器取回
        Setting.saveSetting(launcher, "IEFavorate", "");
        TestApp.pass(1000);
        bar(browser, "favoriteButton");
        assertTrue(TestApp.waitForWithClock(() -> Setting.readSetting(launcher, "IEFavorate", "").equals(saved)));
        TestApp.pick(launcher, Backend.baseUrl() + "help/index.aspx");
        assertEquals(Backend.baseUrl() + "help/index.aspx", shadowOf(page(browser)).getLastLoadedUrl());
    }

    @Test
    public void deletingAFavouriteKeepsTheOneWhoseNameEndsWithItsName() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "favuser2");
        WindowsIE browser = open(launcher);
        String url = Backend.baseUrl() + "help/index.aspx";
        type(browser, url);
        bar(browser, "favoriteButton");
        TestApp.pick(launcher, "AddtoFavorate");
        TestApp.answer("我的帮助页");
        bar(browser, "favoriteButton");
        TestApp.pick(launcher, "AddtoFavorate");
        TestApp.answer("帮助页");
        bar(browser, "favoriteButton");
        TestApp.pick(launcher, "favorite_btn_edit");

        IEFavEditWnd edit = TestApp.find(launcher, IEFavEditWnd.class);
        ListView list = TestApp.find(edit, ListView.class);
        assertTrue(Setting.readSetting(launcher, "IEFavorate", ""), TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("帮助页".equals(((IEFavEditWnd.FavInfo) list.getAdapter().getItem(i)).name)) {
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
            }
        }
        TestApp.pick(launcher, "delete");
        assertEquals("我的帮助页tesudefengefu" + url + "tesufengefu", Setting.readSetting(launcher, "IEFavorate", ""));
    }

    @Test
    public void thePageScriptOpensAddressesAndAsksWhetherAnAppIsInstalled() throws Exception {
        Launcher launcher = TestApp.start();
        WindowsIE browser = open(launcher);
        type(browser, Backend.baseUrl() + "help/index.aspx");
        browser.Browser(Backend.baseUrl() + "sns.aspx");
        TestApp.idle();
        assertEquals(Backend.baseUrl() + "sns.aspx", shadowOf(page(browser)).getLastLoadedUrl());
        browser.CheckInstall("com.example.none");
        TestApp.idleFor(10);
        assertEquals("javascript:CheckInstall_Return(0)", shadowOf(page(browser)).getLastLoadedUrl());
    }

    /** A page of another site gets nothing from the page-script bridge: no address opened, no download offered. */
    @Test
    public void aPageOfAnotherSiteCannotUseThePageScriptBridge() throws Exception {
        Launcher launcher = TestApp.start();
        WindowsIE browser = open(launcher);
        String other = "http://www.other.example/";
        type(browser, other);
        browser.Browser(Backend.baseUrl() + "sns.aspx");
        browser.InstallAPP(Backend.baseUrl() + "files/task_game.apk");
        TestApp.idle();
        assertEquals(other, shadowOf(page(browser)).getLastLoadedUrl());
        assertNull(TestApp.dialogMessage());
    }

    @Test
    public void readingTheNewsPageFillsTheRingAndEarnsTheDailyReward() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "reader");
        WindowsIE browser = open(launcher);
        WebView web = page(browser);
        String home = Backend.baseUrl() + "home.aspx";
        shadowOf(web).getWebViewClient().onPageFinished(web, home);
        com.bramenex.widget.CircleProgressBar ring = TestApp.all(browser, com.bramenex.widget.CircleProgressBar.class).get(0);
        assertEquals(View.VISIBLE, ring.getVisibility());

        List<String> toasts = TestApp.shownOnContent(launcher);
        // 每翻一次页，圈走四分之一；走满一圈领一次读新闻的金币，圈重走；今天的次数领完了，圈隐去
        for (int i = 1; ring.getVisibility() == View.VISIBLE && i <= 44; i++) {
            web.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 600, 0));
            web.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 100, 200, 0));
            TestApp.idleFor(5000);
            assertTrue(i % 4 != 0 || TestApp.waitForWithClock(() -> !(Boolean) TestApp.field(browser, "newsLoading")));
        }
        assertTrue(toasts.toString().contains("完成任务：阅读新闻"));
        // 十次读新闻的金币，第一次还做完了新手任务"首次阅读"
        assertEquals(10 * 10 + 20, com.bramenex.backend.BackendData.balance("reader", "coins"));
        assertEquals(View.GONE, ring.getVisibility());
        assertFalse(com.bramenex.mobilecircle.api.MobileCircleApi.isDailyTaskDue(launcher, "news"));
    }

    /** The news subscription window, as the news popup opens it, once its columns have come. */
    /** The news settings from the browser's tool menu. */
    private static ListView openNews(Launcher launcher) throws Exception {
        bar(open(launcher), "toolButton");
        TestApp.pick(launcher, "NewsSetting");
        NewsOrderSettingWindow window = TestApp.all(launcher.desktopLayout, NewsOrderSettingWindow.class).get(0);
        ListView columns = window.findViewById(R.id.newscolumn_listView);
        assertTrue(TestApp.waitForWithClock(() -> columns.getAdapter() != null && columns.getAdapter().getCount() > 0));
        return columns;
    }

    private static int position(ListView columns, String code) {
        for (int i = 0; i < columns.getAdapter().getCount(); i++) {
            if (code.equals(((LauncherItem) columns.getAdapter().getItem(i)).getIconUrl())) {
                return i;
            }
        }
        throw new AssertionError("no column " + code);
    }

    @Test
    public void aNewsColumnTickedAndSavedStaysTickedOnTheServer() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "newsuser");
        ListView columns = openNews(launcher);
        int keji = position(columns, "keji");
        assertFalse(((LauncherItem) columns.getAdapter().getItem(keji)).isSelected());
        columns.performItemClick(columns.getAdapter().getView(keji, null, columns), keji, keji);
        launcher.desktopLayout.findViewById(R.id.save_setting).performClick();
        TestApp.pass(1000);

        launcher.closeWindow("NewsWnd");
        ListView again = openNews(launcher);
        assertTrue(((LauncherItem) again.getAdapter().getItem(position(again, "keji"))).isSelected());
    }
}
