package com.bramenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bramenex.control.DesktopIconButton;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.ShortcutInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a user does in the windows of these tests: pick a menu row, answer a dialog, wait for the work. */
final class RootUi {

    private RootUi() {
    }

    /** Waits up to 10 s, the main looper's clock running on (delayed posts), until the condition holds. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Lets background work go on for the given real time, the main looper running. */
    static void pass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Lets the main looper's clock run on by the given time. */
    static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the row with the given key in the open menus. */
    static void pick(Launcher launcher, String key) throws Exception {
        for (View row : all(launcher.desktopLayout, View.class)) {
            if (row.getClass().getSimpleName().equals("MenuItemView")) {
                Field field = row.getClass().getDeclaredField("menuKey");
                field.setAccessible(true);
                if (key.equals(field.get(row))) {
                    row.performClick();
                    settle(10);
                    return;
                }
            }
        }
        throw new AssertionError("no menu row " + key);
    }

    /** The dialog shown last. */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the dialog's text field and taps its confirm button. */
    static void answer(String text) {
        EditText input = all((ViewGroup) dialog().getWindow().getDecorView(), EditText.class).get(0);
        input.setText(text);
        confirm();
    }

    /** Taps the confirm button of the dialog shown last. */
    static void confirm() {
        dialog().findViewById(R.id.confirm).performClick();
        settle(10);
    }

    /** The named field of the class or a class it extends. */
    static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the class it extends
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The field's value in the object. */
    static Object read(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view kept in the object's named field. */
    static void tap(Object owner, String field) throws Exception {
        ((View) read(field(owner.getClass(), field), owner)).performClick();
        settle(10);
    }

    /** Puts an app with a launcher activity pkg.Main on the phone, installed on the given day. */
    static ComponentName install(String pkg, String label, int day) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = day * 86400000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        return main;
    }

    /** The desktop icon with the given title, or null. */
    static DesktopIconButton icon(Launcher launcher, String title) {
        for (DesktopIconButton icon : all(launcher.workspace, DesktopIconButton.class)) {
            if (icon.getTag() instanceof ShortcutInfo && title.equals(String.valueOf(((ShortcutInfo) icon.getTag()).title))) {
                return icon;
            }
        }
        return null;
    }

    /** Whether a text view in the launcher's window shows the text. */
    static boolean shows(Launcher launcher, String text) {
        return all((ViewGroup) launcher.getWindow().getDecorView(), android.widget.TextView.class).stream()
                .anyMatch(t -> t.getText().toString().equals(text));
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
}
