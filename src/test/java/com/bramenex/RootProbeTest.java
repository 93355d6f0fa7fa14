package com.bramenex;

import static org.junit.Assert.*;

import android.widget.GridView;

import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RootProbeTest {
    static String shown(InstalledAppsWnd w) {
        StringBuilder sb = new StringBuilder();
        for (GridView g : TestApp.all(w, GridView.class))
            for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++) {
                SystemInfo.PInfo p = (SystemInfo.PInfo) g.getAdapter().getItem(i);
                sb.append(p.appname).append("/").append(p.getSortLetters()).append(",");
            }
        return sb.toString();
    }
    static void longPress(InstalledAppsWnd w, String name) {
        for (GridView g : TestApp.all(w, GridView.class))
            for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++)
                if (name.equals(((SystemInfo.PInfo) g.getAdapter().getItem(i)).appname)) {
                    g.getOnItemLongClickListener().onItemLongClick(g, null, i, i); TestApp.idleFor(10); return; }
        throw new AssertionError(name);
    }
    @Test
    public void moveTo() throws Exception {
        TestApp.install("com.example.weixin", "微信", 3);
        TestApp.install("com.example.calc", "Calculator", 2);
        Launcher launcher = TestApp.start();
        Setting.saveSetting(launcher, "AppSortConfig", "游戏^");
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.MenuApplist;end");
        InstalledAppsWnd w = TestApp.find(launcher, InstalledAppsWnd.class);
        TestApp.waitForWithClock(() -> shown(w).contains("微信"));
        System.out.println("PROBE cat " + shown(w) + " sortList=" + com.bramenex.Setting.sortList.size());
        longPress(w, "微信");
        try { System.out.println("PROBE moveRow " + (TestApp.menuItem(launcher, "MoveTo") != null)); TestApp.pick(launcher, "MoveTo"); TestApp.pick(launcher, "MoveTo_游戏"); } catch (Throwable t) { System.out.println("PROBE pick fail " + t); }
        TestApp.pass(500);
        System.out.println("PROBE after " + Setting.readSetting(launcher, "AppSortConfig", "") + " shown=" + shown(w));
        TestApp.tapField(TestApp.field(w, "toolBar"), "viewButton");
        try { TestApp.pick(launcher, "MenuClassifyAndroid"); } catch (Throwable t) { System.out.println("PROBE pick2 fail " + t); }
        TestApp.pass(1000);
        System.out.println("PROBE page " + w.getListPage().getClass() + " shown=" + shown(w));
        longPress(w, "Calculator");
        try { System.out.println("PROBE moveRow " + (TestApp.menuItem(launcher, "MoveTo") != null)); TestApp.pick(launcher, "MoveTo"); TestApp.pick(launcher, "MoveTo_游戏"); } catch (Throwable t) { System.out.println("PROBE pick3 fail " + t); }
        TestApp.pass(1000);
        System.out.println("PROBE after2 " + Setting.readSetting(launcher, "AppSortConfig", "") + " shown=" + shown(w));
    }
}
