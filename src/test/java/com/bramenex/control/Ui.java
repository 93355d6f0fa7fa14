package com.bramenex.control;

import android.view.View;
import android.view.ViewGroup;

import com.bramenex.launcher.Launcher;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the desktop's controls in these tests: pick a menu row, find a tagged view. */
final class Ui {

    private Ui() {
    }

    /** The row with the given key in the open menus (MenuPanel_1..3), or null. */
    static MenuItemView menuItem(Launcher launcher, String key) {
        for (MenuItemView row : all(launcher.desktopLayout, MenuItemView.class)) {
            if (key.equals(row.menuKey)) {
                return row;
            }
        }
        return null;
    }

    /** Taps the row with the given key in the open menus; fails when the menu has no such row. */
    static void pick(Launcher launcher, String key) {
        MenuItemView row = menuItem(launcher, key);
        if (row == null) {
            throw new AssertionError("no menu row " + key);
        }
        row.performClick();
    }

    /** Taps the confirm button of the dialog shown last. */
    static void confirm() {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.bramenex.R.id.confirm).performClick();
        com.bramenex.TestApp.idle();
    }

    /** The value of a field that the code keeps private (a view or a listener it installs). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (ReflectiveOperationException e) {
                // not declared here: look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The page shown in the web panel under the group sets its title, as the app's pages do for "cmd:" commands. */
    static void pageTitle(ViewGroup group, String title) {
        android.webkit.WebView web = all(group, android.webkit.WebView.class).get(0);
        org.robolectric.Shadows.shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        com.bramenex.TestApp.idle();
    }

    /** Lets background work (requests to the backend) run for the given real time, the main looper running. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            com.bramenex.TestApp.idle();
            Thread.sleep(20);
        }
        com.bramenex.TestApp.idle();
    }

    /** Every view of the type under the group. */
    static <T extends View> List<T> all(ViewGroup group, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof ViewGroup) {
                found.addAll(all((ViewGroup) child, type));
            }
        }
        return found;
    }

    /** The desktop child whose tag (before "|") is the given one, or null. */
    static View tagged(Launcher launcher, String tag) {
        ViewGroup desk = launcher.desktopLayout;
        for (int i = 0; i < desk.getChildCount(); i++) {
            Object t = desk.getChildAt(i).getTag();
            if (t != null && t.toString().split("\\|")[0].equals(tag)) {
                return desk.getChildAt(i);
            }
        }
        return null;
    }
}
