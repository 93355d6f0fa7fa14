package com.sollanix.jcvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A circle video's full-screen button opens the full-screen page, which builds the same player and plays the video. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoTest {

    @Test
    public void theFullScreenButtonPlaysTheVideoFullScreen() throws Exception {
        TestApp.playableMedia();
        Launcher launcher = TestApp.start();
        // the video article's player (ArticleListView's R.id.videoplayer)
        JCVideoPlayerStandard player = new JCVideoPlayerStandard(launcher);
        player.setUp("海边", Backend.baseUrl() + "files/sea.mp4");

        player.getChildAt(player.getChildCount() - 1).performClick();

        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(666, started.requestCode);
        assertTrue(launcher.bootAnimationEnabled);
        JCFullScreenActivity page = Robolectric.buildActivity(JCFullScreenActivity.class, started.intent).setup().get();
        JCVideoPlayer full = (JCVideoPlayer) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(full instanceof JCVideoPlayerStandard);
        assertTrue(full.isFullScreen);
        assertEquals("海边", JCFullScreenActivity.videoTitle);
        assertTrue(JCMediaManager.instance().mediaPlayer != null);
    }
}
