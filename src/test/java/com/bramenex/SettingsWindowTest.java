package com.bramenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/** 桌面设置窗口（系统设置）与其中的手势 */
@RunWith(RobolectricTestRunner.class)
public class SettingsWindowTest {

    /** The desktop settings window from its desktop icon. */
    private static SettingsWindow open(Launcher launcher) {
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.DeskConfig;end");
        SettingsWindow window = TestApp.find(launcher, SettingsWindow.class);
        assertNotNull(window);
        return window;
    }

    @Test
    public void confirmAppliesThePageEffectTheLockTypeAndThePageCount() throws Exception {
        Launcher launcher = TestApp.start();
        int pages = launcher.getWorkspacePageCount();
        SettingsWindow window = open(launcher);
        window.findViewById(R.id.tv_screeneffect6).performClick();
        window.findViewById(R.id.lock_style3).performClick();
        ((EditText) window.findViewById(R.id.tv_screen1)).setText(String.valueOf(pages + 1));
        window.findViewById(R.id.tv_Confirm).performClick();
        TestApp.idleFor(100);

        assertEquals("CubeSlipEffect", com.bramenex.Setting.slipEffect);
        assertEquals("CubeSlipEffect", Setting.readSetting(launcher, "SetCurrentSlipEffect", ""));
        assertEquals("UnlockByGesture", Setting.readSetting(launcher, "UnlockType", ""));
        assertTrue(TestApp.waitForWithClock(() -> launcher.getWorkspacePageCount() == pages + 1));
        assertNull(TestApp.find(launcher, SettingsWindow.class));
    }

    @Test
    public void theBootAnimationShowsAtTheDesktopsStartUntilItIsTurnedOff() throws Exception {
        Launcher launcher = TestApp.start();
        assertNotNull(launcher.getWindow().getDecorView().findViewById(R.id.iv_welcome));
        SettingsWindow window = open(launcher);
        window.findViewById(R.id.showBootAnimation2).performClick();
        window.findViewById(R.id.tv_Confirm).performClick();
        TestApp.idleFor(100);

        launcher = TestApp.restart(launcher);
        assertNull(launcher.getWindow().getDecorView().findViewById(R.id.iv_welcome));
    }

    @Test
    public void aPageCountOutsideOneToFiveIsRefusedAndNothingIsApplied() throws Exception {
        Launcher launcher = TestApp.start();
        String effect = com.bramenex.Setting.slipEffect;
        SettingsWindow window = open(launcher);
        window.findViewById(R.id.tv_screeneffect6).performClick();
        ((EditText) window.findViewById(R.id.tv_screen1)).setText("6");
        window.findViewById(R.id.tv_Confirm).performClick();

        assertEquals(launcher.getString(R.string.screen_count_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(effect, com.bramenex.Setting.slipEffect);
        assertNotNull(TestApp.find(launcher, SettingsWindow.class));
    }

    @Test
    public void theWindowsStyleChosenIsTheOneAboutNames() throws Exception {
        Launcher launcher = TestApp.start();
        SettingsWindow window = open(launcher);
        window.findViewById(R.id.tv_style3).performClick();
        window.findViewById(R.id.tv_Confirm).performClick();
        TestApp.idleFor(100);

        launcher.handleMenuCommand("AboutMe");
        AboutWindow about = TestApp.find(launcher, AboutWindow.class);
        // 版本说明以风格名开头："Windows7 版本 …"
        assertTrue(TestApp.texts(about).contains("Windows7 "));
    }

    /** An L drawn with one finger. */
    private static Gesture drawL() {
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            points.add(new GesturePoint(100, 100 + i * 30, i * 10));
        }
        for (int i = 1; i <= 10; i++) {
            points.add(new GesturePoint(100 + i * 30, 400, 100 + i * 10));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    /** What the overlay does when a finger has drawn the gesture on it. */
    @SuppressWarnings("unchecked")
    private static void perform(GestureOverlayView overlay, Gesture gesture) throws Exception {
        for (GestureOverlayView.OnGesturePerformedListener l : new ArrayList<>((List<GestureOverlayView.OnGesturePerformedListener>)
                TestApp.field(overlay, "mOnGesturePerformedListeners"))) {
            l.onGesturePerformed(overlay, gesture);
        }
        TestApp.idleFor(10);
    }

    /** In the gesture list: add, pick the app in the picker, draw the gesture. */
    private static void addGesture(GestureListWnd list, String app, Gesture gesture) throws Exception {
        list.findViewById(R.id.btn_add).performClick();
        GridView apps = (GridView) TestApp.dialog().getWindow().getDecorView().findViewWithTag("lvApp");
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if (app.equals(((SystemInfo.PInfo) apps.getAdapter().getItem(i)).appname)) {
                apps.performItemClick(null, i, i);
                break;
            }
        }
        GestureOverlayView pad = TestApp.all((ViewGroup) TestApp.dialog().getWindow().getDecorView(), GestureOverlayView.class).get(0);
        perform(pad, gesture);
    }

    @Test
    public void aGestureAddedInTheListStartsItsAppWhenDrawnOnTheDesktop() throws Exception {
        TestApp.install("com.example.weixin", "微信", 1);
        Launcher launcher = TestApp.start();
        SettingsWindow window = open(launcher);
        window.findViewById(R.id.shoushi).performClick();
        GestureListWnd list = TestApp.find(launcher, GestureListWnd.class);
        assertTrue(TestApp.waitForWithClock(() -> ((android.widget.ListView) list.findViewById(R.id.download_listView)).getAdapter() != null));
        addGesture(list, "微信", drawL());
        assertEquals(launcher.getString(R.string.AddGestureSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(1, launcher.getGestureUtil().getGestureInfos().size());

        // 关窗时存下手势列表
        launcher.closeWindow("Wnd_GestureListWnd");
        assertTrue(TestApp.waitForWithClock(() -> GestureUtil.loadGestureInfos(launcher) != null));
        assertEquals("com.example.weixin", GestureUtil.loadGestureInfos(launcher).get(0).pInfo.pname);

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        perform(TestApp.all((ViewGroup) launcher.getWindow().getDecorView(), GestureOverlayView.class).get(0), drawL());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.example.weixin", started.getComponent() != null ? started.getComponent().getPackageName() : started.getPackage());
    }

    @Test
    public void aGestureStillStartsItsAppAfterTheCacheIsCleared() throws Exception {
        TestApp.install("com.example.weixin", "微信", 1);
        Launcher launcher = TestApp.start();
        open(launcher).findViewById(R.id.shoushi).performClick();
        GestureListWnd list = TestApp.find(launcher, GestureListWnd.class);
        assertTrue(TestApp.waitForWithClock(() -> ((android.widget.ListView) list.findViewById(R.id.download_listView)).getAdapter() != null));
        addGesture(list, "微信", drawL());
        launcher.closeWindow("Wnd_GestureListWnd");
        assertTrue(TestApp.waitForWithClock(() -> GestureUtil.loadGestureInfos(launcher) != null));

        // 清掉缓存，再打开桌面
        try (Stream<Path> cache = Files.walk(new File(Setting.cacheDir).toPath())) {
            cache.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        Launcher again = TestApp.restart(launcher);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        perform(TestApp.all((ViewGroup) again.getWindow().getDecorView(), GestureOverlayView.class).get(0), drawL());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
