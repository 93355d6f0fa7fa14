package com.bramenex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bramenex.ad.SplashAd;
import com.bramenex.backend.Backend;
import com.bramenex.launcher.Launcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The program's start for the tests of the jobs: the backend stand-in on the loopback, then
 * WelcomeActivity as a later start runs it (terms already agreed, the splash ends by itself), then the
 * Launcher's desktop.
 */
public final class TestApp {

    private TestApp() {
    }

    /** Starts the backend stand-in and the program, and returns the Launcher once its desktop shows. */
    public static Launcher start() throws InterruptedException {
        Backend.start();
        com.sollanix.mobiletool.Setting.saveSetting(RuntimeEnvironment.getApplication(), "hasAgreedLaw", "true");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAd.splashTimeout + 100));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        Launcher launcher = Robolectric.buildActivity(Launcher.class, next).setup().get();
        StartTest.waitForDesktopIcons(launcher);
        return launcher;
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to 10 s for work on other threads (the backend, loaders) that posts back to the main
     * looper, until the condition holds; returns whether it did.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        idle();
        return condition.getAsBoolean();
    }

    /** The first view of the given type on the desktop layout (windows, menus, popups), or null. */
    public static <T extends View> T find(Launcher launcher, Class<T> type) {
        return find(launcher.desktopLayout, type);
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
