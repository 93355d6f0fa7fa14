package com.bramenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.bramenex.backend.Backend;
import com.bramenex.control.GestureLock;
import com.bramenex.control.WebPanel;
import com.bramenex.control.LockPatternView;
import com.bramenex.launcher.Desktop;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 应用程序窗口：列表方式、过滤、启动、应用菜单、隐藏的应用 */
@RunWith(RobolectricTestRunner.class)
public class InstalledAppsTest {

    private Launcher launcher;

    /** Three apps on the phone (installed one day apart, 微信 last), then the program's start. */
    private void start() throws Exception {
        TestApp.install("com.example.weixin", "微信", 3);
        TestApp.install("com.example.beijing", "北京地铁", 1);
        TestApp.install("com.example.calc", "Calculator", 2);
        launcher = TestApp.start();
    }

    /** The Applications window from its desktop icon. */
    private InstalledAppsWnd openApps() {
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.MenuApplist;end");
        InstalledAppsWnd window = TestApp.find(launcher, InstalledAppsWnd.class);
        assertNotNull(window);
        return window;
    }

    /** The names the window's app grid shows, in its order (letter headings left out). */
    private static List<String> shown(InstalledAppsWnd window) {
        List<String> names = new ArrayList<>();
        for (GridView grid : TestApp.all(window, GridView.class)) {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                SystemInfo.PInfo app = (SystemInfo.PInfo) grid.getAdapter().getItem(i);
                if (app.pname != null && !app.pname.equals("") && !"Letter".equals(app.appname)) {
                    names.add(app.appname);
                }
            }
        }
        return names;
    }

    private static void tapApp(InstalledAppsWnd window, String name, boolean longPress) {
        for (GridView grid : TestApp.all(window, GridView.class)) {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                if (name.equals(((SystemInfo.PInfo) grid.getAdapter().getItem(i)).appname)) {
                    if (longPress) {
                        grid.getOnItemLongClickListener().onItemLongClick(grid, null, i, i);
                    } else {
                        grid.performItemClick(null, i, i);
                    }
                    TestApp.idleFor(10);
                    return;
                }
            }
        }
        throw new AssertionError("no app " + name);
    }

    /** Picks a list mode in the window's view menu. */
    private void mode(InstalledAppsWnd window, String mode) throws Exception {
        TestApp.tapField(TestApp.field(window, "toolBar"), "viewButton");
        TestApp.pick(launcher, mode);
    }

    @Test
    public void applicationsWindowShowsTheAppsOfEachCategory() throws Exception {
        start();
        InstalledAppsWnd window = openApps();
        assertTrue(window.getListPage() instanceof AppCategory);
        assertTrue(TestApp.waitForWithClock(() -> shown(window).size() == 3));
        assertEquals("OtherApp", ((AppCategory) window.getListPage()).selectedKey);
    }

    @Test
    public void aFingerOnTheViewButtonOpensItsMenu() throws Exception {
        start();
        InstalledAppsWnd window = openApps();
        assertTrue(TestApp.waitForWithClock(() -> shown(window).size() == 3));
        int[] at = Desktop.centre(TestApp.field(TestApp.field(window, "toolBar"), "viewButton"));
        long down = SystemClock.uptimeMillis();
        Desktop.touch(launcher, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        Desktop.touch(launcher, down, MotionEvent.ACTION_UP, at[0], at[1]);
        TestApp.idle();
        assertNotNull(TestApp.menuItem(launcher, "MenuLetter"));
    }

    @Test
    public void theInstallTimeModesOrderAsTheirLabelsSayAndAreKept() throws Exception {
        start();
        InstalledAppsWnd window = openApps();
        labelledMode(window, "按安装时间（最早）");
        assertTrue(window.getListPage() instanceof AppListPane);
        assertTrue(TestApp.waitForWithClock(() -> shown(window).equals(List.of("北京地铁", "Calculator", "微信"))));
        labelledMode(window, "按安装时间（最新）");
        assertTrue(TestApp.waitForWithClock(() -> shown(window).equals(List.of("微信", "Calculator", "北京地铁"))));

        launcher.closeWindow("Wnd_InstalledApps");
        InstalledAppsWnd reopened = openApps();
        assertTrue(TestApp.waitForWithClock(() -> shown(reopened).equals(List.of("微信", "Calculator", "北京地铁"))));
    }

    /** Picks the list mode that the window's view menu shows with this label. */
    private void labelledMode(InstalledAppsWnd window, String label) {
        TestApp.tapField(TestApp.field(window, "toolBar"), "viewButton");
        TestApp.click(launcher.desktopLayout, label);
    }

    @Test
    public void theFilterKeepsTheAppsWhoseNameOrPinyinHoldsItAndATapStartsTheApp() throws Exception {
        start();
        InstalledAppsWnd window = openApps();
        mode(window, "MenuInstallTimeFront");
        assertTrue(TestApp.waitForWithClock(() -> shown(window).size() == 3));
        EditText search = TestApp.all(window, EditText.class).get(0);
        search.setText("weixin");
        assertEquals(List.of("微信"), shown(window));
        search.setText("Calc");
        assertEquals(List.of("Calculator"), shown(window));
        search.setText("");
        assertEquals(3, shown(window).size());
        tapApp(window, "微信", false);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.weixin", "com.example.weixin.Main"), started.getComponent());
    }

    @Test
    public void theAppMenuRenamesAnAppAndRefusesAnEmptyName() throws Exception {
        start();
        InstalledAppsWnd window = openApps();
        assertTrue(TestApp.waitForWithClock(() -> shown(window).size() == 3));
        tapApp(window, "Calculator", true);
        TestApp.pick(launcher, "Rename");
        TestApp.answer(" ^ ");
        assertEquals(launcher.getString(R.string.RenameAppTips), ShadowToast.getTextOfLatestToast());
        TestApp.answer("计算器");
        assertTrue(TestApp.waitForWithClock(() -> shown(window).contains("计算器")));
        assertTrue(Setting.readSetting(launcher, "CustomeAppTitle", "").contains(",com.example.calc:com.example.calc.Main^计算器,"));
    }

    @Test
    public void aHiddenAppLeavesTheListAndShowsBehindTheGestureLock() throws Exception {
        start();
        InstalledAppsWnd window = openApps();
        assertTrue(TestApp.waitForWithClock(() -> shown(window).size() == 3));
        tapApp(window, "微信", true);
        TestApp.pick(launcher, "HideApps");
        assertEquals("|com.example.weixin", Setting.readSetting(launcher, "HideApps_config", ""));
        assertTrue(TestApp.waitForWithClock(() -> shown(window).size() == 2 && !shown(window).contains("微信")));
        assertNotNull(TestApp.tagged(launcher, "Wnd_InstalledApps"));

        // 隐藏的应用要先画对手势
        List<LockPatternView.Cell> pattern = List.of(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(1, 0),
                LockPatternView.Cell.of(2, 0), LockPatternView.Cell.of(2, 1));
        launcher.getSharedPreferences("lock", Context.MODE_PRIVATE).edit()
                .putString("lock_key", LockPatternView.serializePattern(pattern)).commit();
        mode(window, "MenuHideApp");
        GestureLock lock = TestApp.all((ViewGroup) TestApp.dialog().getWindow().getDecorView(), GestureLock.class).get(0);
        lock.onPatternDetected(List.of(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(0, 1),
                LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2)));
        assertEquals(launcher.getString(R.string.lockpattern_error), ShadowToast.getTextOfLatestToast());
        TestApp.idleFor(100);
        assertEquals(List.of(), shown(window));
        lock.onPatternDetected(pattern);
        assertTrue(TestApp.waitForWithClock(() -> shown(window).equals(List.of("微信"))));
    }

    @Test
    public void showingAHiddenAppAgainKeepsHiddenTheAppWhosePackageItsPackageBegins() throws Exception {
        TestApp.install("com.example.calcpro", "Calc Pro", 4);
        start();
        InstalledAppsWnd window = openApps();
        assertTrue(TestApp.waitForWithClock(() -> shown(window).size() == 4));
        tapApp(window, "Calculator", true);
        TestApp.pick(launcher, "HideApps");
        assertTrue(TestApp.waitForWithClock(() -> shown(window).size() == 3));
        tapApp(window, "Calc Pro", true);
        TestApp.pick(launcher, "HideApps");
        assertTrue(TestApp.waitForWithClock(() -> shown(window).size() == 2));

        List<LockPatternView.Cell> pattern = List.of(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(1, 0),
                LockPatternView.Cell.of(2, 0), LockPatternView.Cell.of(2, 1));
        launcher.getSharedPreferences("lock", Context.MODE_PRIVATE).edit()
                .putString("lock_key", LockPatternView.serializePattern(pattern)).commit();
        mode(window, "MenuHideApp");
        TestApp.all((ViewGroup) TestApp.dialog().getWindow().getDecorView(), GestureLock.class).get(0).onPatternDetected(pattern);
        assertTrue(TestApp.waitForWithClock(() -> shown(window).size() == 2));
        tapApp(window, "Calculator", true);
        TestApp.pick(launcher, "CancelHideApps");
        assertEquals("|com.example.calcpro", Setting.readSetting(launcher, "HideApps_config", ""));
    }

    @Test
    public void aSwipeUpOnTheBareDesktopStartsTheAppPickedForIt() throws Exception {
        start();
        InstalledAppsWnd window = openApps();
        assertTrue(TestApp.waitForWithClock(() -> shown(window).size() == 3));
        tapApp(window, "微信", true);
        TestApp.pick(launcher, "menu_gesture_open");
        TestApp.pick(launcher, "pref_title_swipeup_actions");
        launcher.closeWindow("Wnd_InstalledApps");

        swipe(-1);
        assertEquals(new ComponentName("com.example.weixin", "com.example.weixin.Main"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        swipe(1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A finger swipes half the desktop's height up (-1) or down (1) from its middle right. */
    private void swipe(int direction) {
        int x = launcher.workspace.getWidth() * 3 / 4, y = launcher.workspace.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 2}}) {
            MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), step[0], x, y + direction * step[1] * y / 2, 0);
            launcher.dispatchTouchEvent(ev);
            ev.recycle();
        }
        TestApp.idle();
    }

    @Test
    public void anAppHiddenFromTheListOfTheMinusOneScreenLeavesThatList() throws Exception {
        start();
        Setting.saveSetting(launcher, "HasCustomContentToLeft", "true");
        launcher.updateOneMinusControl();
        launcher.handleSearchKey();
        InstalledAppsWnd window = launcher.getOneMinusControl().appsWnd;
        assertTrue(TestApp.waitForWithClock(() -> shown(window).size() == 3));
        tapApp(window, "微信", true);
        TestApp.pick(launcher, "HideApps");
        assertTrue(TestApp.waitForWithClock(() -> shown(window).size() == 2 && !shown(window).contains("微信")));
        assertEquals(View.VISIBLE, launcher.getOneMinusControl().getView().getVisibility());
    }

    @Test
    public void anIconPickedOnTheIconPageBecomesTheAppsIcon() throws Exception {
        start();
        InstalledAppsWnd window = openApps();
        assertTrue(TestApp.waitForWithClock(() -> shown(window).size() == 3));
        tapApp(window, "微信", true);
        TestApp.pick(launcher, "UpdateAppIconFun");
        TestApp.pick(launcher, "UpdateAppIconOnline");
        // 图标页：没选时不下载；选了一个图标（页面把标题设成 "cmd:图标地址"）
        TestApp.confirm();
        assertEquals(launcher.getString(R.string.ex_icon_select), ShadowToast.getTextOfLatestToast());
        WebPanel page = TestApp.all((ViewGroup) TestApp.dialog().getWindow().getDecorView(), WebPanel.class).get(0);
        shadowOf(page.webView.getView()).getWebChromeClient().onReceivedTitle(page.webView.getView(),
                "cmd:" + Backend.baseUrl() + "img/weixin.png");
        TestApp.confirm();
        File icon = new File(Setting.getLaunchIconPath("com.example.weixin", "com.example.weixin.Main"));
        assertTrue(TestApp.waitForWithClock(icon::exists));
    }
}
