package com.bramenex.mobilecircle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.entity.ArticleEntity;

import java.lang.reflect.Field;

/** What the circle tests share: opening the circle as the desktop does, menus, lists. */
final class Circle {

    private Circle() {
    }

    /** The desktop function "Forum" (the circle's desktop icon), as the Launcher runs it. */
    static MobileCircleWindow2 open(Launcher launcher) throws InterruptedException {
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.Forum;end");
        later(500);
        return TestApp.find(launcher, MobileCircleWindow2.class);
    }

    /** Lets the main looper's clock run on (delayed posts: tab selection, animations). */
    static void later(long millis) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Clicks the tab's title, as a user does. */
    static void tab(MobileCircleWindow2 circle, int index) {
        circle.getTabScrollView().findViewById(index).performClick();
        later(500);
    }

    /** The floating publish icon (the window's third child). */
    static View publishIcon(MobileCircleWindow2 circle) {
        return circle.getChildAt(2);
    }

    static View redPacketHint(MobileCircleWindow2 circle) {
        return circle.getChildAt(3);
    }

    /** Clicks the item with this key in the newest menu panel on the desktop. */
    static void menu(Launcher launcher, String key) throws Exception {
        ViewGroup desktop = launcher.desktopLayout;
        for (int i = desktop.getChildCount() - 1; i >= 0; i--) {
            View item = item(desktop.getChildAt(i), key);
            if (item != null) {
                item.performClick();
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + key);
    }

    private static View item(View view, String key) throws Exception {
        if (view.getClass().getSimpleName().equals("MenuItemView")) {
            Field field = view.getClass().getDeclaredField("menuKey");
            field.setAccessible(true);
            return key.equals(field.get(view)) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = item(((ViewGroup) view).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The post with this content in the list, or null. */
    static ArticleEntity post(ListView list, String content) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ArticleEntity && content.equals(((ArticleEntity) item).getmContent())) {
                return (ArticleEntity) item;
            }
        }
        return null;
    }

    /** Waits until the list in the view shows the post with this content. */
    static ArticleEntity waitPost(View root, String content) throws InterruptedException {
        TestApp.waitFor(() -> find(root, ListView.class) != null && post(find(root, ListView.class), content) != null);
        return post(find(root, ListView.class), content);
    }
}
