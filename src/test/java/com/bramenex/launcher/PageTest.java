package com.bramenex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bramenex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Swiping between desktop pages with the page effect chosen in the settings, and the page dots.
 */
@RunWith(RobolectricTestRunner.class)
public class PageTest {

    @Test
    public void aSwipeGoesToTheNextPageTurningThePagesWithTheCubeEffect() throws Exception {
        Launcher launcher = startWithTwoPages();
        Workspace workspace = launcher.workspace;
        draw(launcher.rootLayout);
        assertEquals(2, workspace.pager.getChildCount());
        launcher.setSlipEffect("CubeSlipEffect");

        int w = workspace.getWidth();
        int y = workspace.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        Desktop.touch(launcher, down, MotionEvent.ACTION_DOWN, w * 9 / 10, y);
        for (int x = w * 9 / 10; x >= w / 2; x -= w / 10) {
            SystemClock.sleep(10);
            Desktop.touch(launcher, down, MotionEvent.ACTION_MOVE, x, y);
        }
        // Half way: the pages turn as the sides of a cube.
        draw(launcher.rootLayout);
        View second = workspace.getChildAt(1);
        assertNotEquals(0f, second.getRotationY(), 0.01f);
        for (int x = w / 2; x >= w / 10; x -= w / 10) {
            SystemClock.sleep(10);
            Desktop.touch(launcher, down, MotionEvent.ACTION_MOVE, x, y);
        }
        Desktop.touch(launcher, down, MotionEvent.ACTION_UP, w / 10, y);
        for (int i = 0; i < 20 && workspace.currentPage != 1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            workspace.computeScroll();
        }

        assertEquals(1, workspace.currentPage);
        assertEquals(1, Launcher.getMode());
        assertEquals(w, workspace.getScrollX());
        draw(launcher.rootLayout);
        assertEquals(0f, second.getRotationY(), 0.01f);
    }

    @Test
    public void aSwipeBackOnTheFirstPageWrapsToTheLastOnlyWhenPageCycleIsOn() throws Exception {
        Launcher launcher = startWithTwoPages();
        Workspace workspace = launcher.workspace;

        launcher.setPageCycleEnabled(false);
        swipeRight(launcher);
        assertEquals(0, workspace.currentPage);

        launcher.setPageCycleEnabled(true);
        swipeRight(launcher);
        assertEquals(1, workspace.currentPage);
    }

    /** The program's start with an icon on a second desktop page, once both pages show. */
    private static Launcher startWithTwoPages() throws InterruptedException {
        Launcher launcher = TestApp.start();
        ShortcutInfo onSecondPage = new ShortcutInfo();
        onSecondPage.title = "第二页";
        onSecondPage.intent = new Intent("android.wincustome.DeskIE");
        onSecondPage.itemType = 10001;
        Desktop.add(launcher, onSecondPage, 1, 0, 0);
        assertTrue(TestApp.waitFor(() -> launcher.workspace.getChildCount() == 2));
        return launcher;
    }

    /** A quick swipe to the right (back a page), and the pages settle. */
    private static void swipeRight(Launcher launcher) {
        Workspace workspace = launcher.workspace;
        int w = workspace.getWidth();
        int y = workspace.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        Desktop.touch(launcher, down, MotionEvent.ACTION_DOWN, w / 2, y);
        for (int x = w / 2; x <= w * 9 / 10; x += w / 10) {
            SystemClock.sleep(10);
            Desktop.touch(launcher, down, MotionEvent.ACTION_MOVE, x, y);
        }
        Desktop.touch(launcher, down, MotionEvent.ACTION_UP, w * 9 / 10, y);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            workspace.computeScroll();
        }
    }

    /** One frame of the desktop, as the screen draws it. */
    private static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
