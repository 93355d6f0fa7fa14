package com.bramenex.mobilecircle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.entity.ArticleEntity;

import java.io.File;

/** What the circle tests share: opening the circle as the desktop does, its tabs, the feed's posts and rows. */
final class Circle {

    private Circle() {
    }

    /** The desktop function "Forum" (the circle's desktop icon), as the Launcher runs it. */
    static MobileCircleWindow2 open(Launcher launcher) throws InterruptedException {
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.Forum;end");
        TestApp.idleFor(500);
        return TestApp.find(launcher, MobileCircleWindow2.class);
    }

    /** The "mine" tab's header (opening it syncs my user info from the server). */
    static View mine(Launcher launcher) throws InterruptedException {
        MobileCircleWindow2 circle = open(launcher);
        tab(circle, 1);
        TestApp.waitFor(() -> circle.findViewById(R.id.tv_fans) != null);
        return circle.findViewById(R.id.tv_fans).getRootView();
    }

    /** Clicks the tab's title, as a user does (the selection is posted 400 ms later). */
    static void tab(MobileCircleWindow2 circle, int index) {
        circle.getTabScrollView().findViewById(index).performClick();
        TestApp.idleFor(500);
    }

    /** Types the text into the view with this id. */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Whether a web view under root last loaded an address that contains part. */
    static boolean loaded(View root, String part) {
        return TestApp.first(root, v -> v instanceof WebView && String.valueOf(shadowOf((WebView) v).getLastLoadedUrl()).contains(part)) != null;
    }

    /** Whether a row of the list, as its adapter makes it, shows this text. */
    static boolean shows(AdapterView<?> list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (TestApp.text(list.getAdapter().getView(i, null, list), text) != null) {
                return true;
            }
        }
        return false;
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

    /** Waits until the list under root shows the post with this content. */
    static ArticleEntity waitPost(View root, String content) throws InterruptedException {
        TestApp.waitFor(() -> list(root) != null && post(list(root), content) != null);
        return post(list(root), content);
    }

    /** The first list under root (root included), or null. */
    static ListView list(View root) {
        return (ListView) TestApp.first(root, ListView.class::isInstance);
    }

    /** The list's row for the post, as its adapter makes it (with the listeners it installs). */
    static View row(View root, ArticleEntity post) {
        ListView list = list(root);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == post) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row for " + post.getmContent());
    }

    /** The recycler view's row at position, as its adapter makes and binds it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The user picks this picture in the album the Launcher opened (no crop program here). */
    static void pickImage(Launcher launcher, File picture) {
        shadowOf(launcher).callOnActivityResult(Launcher.lastPageIndex, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestApp.idle();
    }
}
