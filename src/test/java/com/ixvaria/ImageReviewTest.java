package com.ixvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.DiyWallpaperWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The image viewer, opened by the DIY theme page through its script bridge. */
@RunWith(RobolectricTestRunner.class)
public class ImageReviewTest {

    /** The making page asks to see an image large (local_obj.goReview): the viewer shows it as its one page. */
    @Test
    public void theDiyThemePageOpensItsImageInTheViewer() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "reviewer");
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.DeskThemeDiy;end");
        DiyWallpaperWindow maker = TestApp.find(launcher, DiyWallpaperWindow.class);
        WebView page = TestApp.find(maker, WebView.class);
        String image = Backend.baseUrl() + "img/diy_review.png";

        ((DiyWallpaperWindow.JsBridge) shadowOf(page).getJavascriptInterface("local_obj")).goReview(image);
        TestApp.idle();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ImageReview.class.getName(), started.getComponent().getClassName());
        ImageReview review = Robolectric.buildActivity(ImageReview.class, started).setup().get();
        assertFalse(review.isFinishing());
        assertEquals(1, review.viewPager.getAdapter().getCount());
        assertEquals(image, review.images.get(0).key);
    }
}
