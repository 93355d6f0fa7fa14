package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.LauncherMessage;
import com.bramenex.newmobiletool.MessageStore;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The news popup: shown by the Launcher, opens its page, and the next pending news follows after 2 minutes. */
@RunWith(RobolectricTestRunner.class)
public class NewsPopupTest {

    private static LauncherMessage news(String title, String url) {
        return new Gson().fromJson("{\"title\":\"" + title + "\",\"content\":\"内容\",\"url\":\"" + url + "\"}", LauncherMessage.class);
    }

    @Test
    public void theNewsOpensItsPageAndTheNextPendingNewsFollows() throws Exception {
        Launcher launcher = TestApp.start();
        String page = com.sollanix.mobiletool.Setting.serverBaseUrl + "news/1.aspx";
        launcher.showNewsPopup(news("头条", page));
        NewsPopupView popup = (NewsPopupView) TestApp.tagged(launcher, "NewsPopup");
        assertEquals("头条", ((TextView) popup.findViewById(R.id.news_title_tv)).getText().toString());

        MessageStore.pendingMessages.add(news("第二条", page));
        popup.findViewById(R.id.news_content_tv).performClick();
        assertNull(popup.getParent());
        assertNotNull(TestApp.find(launcher, com.bramenex.WindowsIE.class));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        popup = TestApp.all(launcher.desktopLayout, NewsPopupView.class).get(0);
        assertEquals("第二条", ((TextView) popup.findViewById(R.id.news_title_tv)).getText().toString());
        assertEquals(0, MessageStore.pendingMessages.size());
    }

    @Test
    public void sharingANewsWithoutAPictureOpensTheShareScreen() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.showNewsPopup(news("头条", com.sollanix.mobiletool.Setting.serverBaseUrl + "news/1.aspx"));
        TestApp.tagged(launcher, "NewsPopup").findViewById(R.id.news_share_tv).performClick();
        TestApp.idle();
        // the share screen shows; no platform can be reached here, so it ends in its failure toast
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }
}
