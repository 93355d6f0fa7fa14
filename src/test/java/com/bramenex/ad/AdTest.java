package com.bramenex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.BackendData;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppUtils;
import com.bramenex.task.FullScreenAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;


/**
 * Ads and rewards. The ad stand-in has no splash, banner, feed or interaction ad: the pages that
 * wait for one go on without it. Its video ads play to their end at once, so a reward that needs a
 * watched video is granted. Task rewards come from the backend stand-in once a day and show the
 * reward dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    @Test
    public void theFullScreenAdPageWithoutAnAdGoesBackToTheDesktop() throws Exception {
        Launcher launcher = TestApp.start();
        AppUtils.GoWebTask(launcher, "ad1");
        TestApp.idle();
        Intent page = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FullScreenAdActivity.class.getName(), page.getComponent().getClassName());

        FullScreenAdActivity activity = Robolectric.buildActivity(FullScreenAdActivity.class, page).setup().get();
        TestApp.idle();

        assertTrue(activity.isFinishing());
        assertEquals(Launcher.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTaskRewardIsGrantedOnceADayAndShownInTheRewardDialog() throws Exception {
        TestApp.playableMedia();
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "reward_user");

        AppUtils.GoWebTask(launcher, "OpenCase1");
        // the reward dialog follows the coin toast after 1.5 s
        assertTrue(TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return TestApp.dialog() instanceof RewardMoneyDialog;
        }));
        Dialog dialog = TestApp.dialog();
        assertEquals("金币 +50", ((TextView) dialog.findViewById(R.id.tv_reward_des)).getText().toString());
        // no feed ad to show: the dialog goes on without its ad area
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_view).getVisibility());
        assertEquals(50, BackendData.balance(user, "coins"));

        dialog.findViewById(R.id.tv_confirm).performClick();
        TestApp.idle();
        assertFalse(dialog.isShowing());

        // the same day, the same task earns nothing more and asks the server nothing
        AppUtils.GoWebTask(launcher, "OpenCase1");
        Thread.sleep(300);
        TestApp.idle();
        assertEquals(50, BackendData.balance(user, "coins"));
    }

    @Test
    public void aFullScreenVideoAdWatchedToItsEndEarnsTheTaskCoinsOnceADay() throws Exception {
        TestApp.playableMedia();
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "watch_user");

        // the task page's "watch an ad" earns its coins when the video plays to its end
        AppUtils.GoWebTask(launcher, "day_watchAD");
        assertTrue(TestApp.waitForWithClock(() -> TestApp.dialog() instanceof RewardMoneyDialog));
        assertEquals(20, BackendData.balance(user, "coins"));

        // the same day, another video earns nothing more
        AppUtils.GoWebTask(launcher, "day_watchAD");
        TestApp.pass(300);
        assertEquals(20, BackendData.balance(user, "coins"));
    }
}
