package com.bramenex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bramenex.MyComputer;
import com.bramenex.TestApp;
import com.bramenex.WindowsIE;
import com.sollanix.mobiletool.LauncherResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Launcher's own duties as the home activity: the back key, the extras of a new intent, the
 * broadcasts it listens to, and results of the pickers it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherDutiesTest {

    @Test
    public void backStepsTheTopWindowBackThenClosesItAndNeverFinishesTheDesktop() throws Exception {
        Launcher launcher = TestApp.start();
        Desktop.icon(launcher, "DeskMyComputer").performClick();
        TestApp.idle();
        assertNotNull(TestApp.find(launcher, MyComputer.class));

        launcher.onBackPressed();
        assertNotNull(TestApp.find(launcher, MyComputer.class));
        launcher.onBackPressed();
        assertNull(TestApp.find(launcher, MyComputer.class));
        launcher.onBackPressed();
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void aHomePressClosesTheStartMenuAndAWifiBrowserIntentOpensTheBrowser() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.showStartMenu();
        View startMenu = launcher.desktopLayout.findViewWithTag("StartMenu");
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();

        instrumentation.callActivityOnNewIntent(launcher, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        assertFalse(startMenu.getVisibility() == View.VISIBLE);

        instrumentation.callActivityOnNewIntent(launcher, new Intent(launcher, Launcher.class).putExtra("wifi_browser", true));
        TestApp.idle();
        assertNotNull(TestApp.find(launcher, WindowsIE.class));
    }

    @Test
    public void timeTicksReachTheRegisteredWidgetsUntilTheyUnregister() throws Exception {
        Launcher launcher = TestApp.start();
        List<Object> ticks = new ArrayList<>();
        com.bramenex.mobilecircle.tool.ResultCallback clock = ticks::add;
        launcher.addSelectedEntry(clock);

        launcher.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestApp.idle();
        launcher.removeItem(clock);
        launcher.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestApp.idle();

        assertEquals(1, ticks.size());
    }

    @Test
    public void aWallpaperChangeBroadcastRepaintsTheDesktopBackground() throws Exception {
        Launcher launcher = TestApp.start();
        // where the wallpaper setters save the desktop background
        File red = new File(com.sollanix.mobiletool.Setting.storageDir + "bg_v.jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(red)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        launcher.sendBroadcast(new Intent("com.bramenex.ACTION.FAVOR_ACTION_UPDATE_DATA").putExtra("FAVOR_FLAG_UPDATE_DATA", 6));
        TestApp.idle();

        Bitmap shown = ((BitmapDrawable) launcher.rootLayout.getBackground()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(0, 0));
    }

    @Test
    public void aPickedPictureComesBackThroughTheResultActivityWhenTheDesktopResumes() throws Exception {
        Launcher launcher = TestApp.start();
        List<Object> picked = new ArrayList<>();
        launcher.setImagePickCallback(picked::add);
        File picture = new File(launcher.getCacheDir(), "sea.jpg");
        new FileOutputStream(picture).close();

        launcher.pickFromAlbum(false, 0, 0);

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LauncherResultActivity.class.getName(), started.getComponent().getClassName());
        LauncherResultActivity proxy = Robolectric.buildActivity(LauncherResultActivity.class, started).setup().get();
        Intent pick = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(proxy).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(proxy.isFinishing());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(launcher);
        instrumentation.callActivityOnResume(launcher);

        assertEquals(1, picked.size());
        assertEquals(picture.getAbsolutePath(), picked.get(0));
        assertEquals(-1, LauncherResultActivity.requestCode);
    }

    @Test
    public void aPickerThatIsCancelledDeliversNothing() throws Exception {
        Launcher launcher = TestApp.start();
        List<Object> picked = new ArrayList<>();
        launcher.setImagePickCallback(picked::add);

        launcher.pickFromAlbum(false, 0, 0);
        LauncherResultActivity proxy = Robolectric.buildActivity(LauncherResultActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(launcher);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(launcher);

        assertTrue(picked.isEmpty());
    }

    @Test
    public void aChangedBalanceIsReloadedFromTheServerWhenAWindowAsksForIt() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "reload01");
        int before = com.sollanix.mobiletool.Setting.loadUserInfo(launcher).MoBi;
        Messages listener = new Messages();
        org.greenrobot.eventbus.EventBus.getDefault().register(listener);
        com.bramenex.backend.Backend.setPaid(user, 30);

        org.greenrobot.eventbus.EventBus.getDefault().post("RERESHUSERINFO");

        assertTrue(TestApp.waitFor(() -> listener.seen.contains("RERESHUSERINFO_SUCCESS")));
        assertEquals(before + 30, com.sollanix.mobiletool.Setting.loadUserInfo(launcher).MoBi);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(listener);
    }

    @Test
    public void theAdjustMenuTogglesItsOptionAndLogoffAsksFirst() throws Exception {
        Launcher launcher = TestApp.start();
        boolean before = com.bramenex.Setting.isAdjustStartMenu;
        launcher.handleMenuCommand("Adjust_IsAdjustStartMenu");
        assertEquals(!before, com.bramenex.Setting.isAdjustStartMenu);

        launcher.handleMenuCommand("Logoff");
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.sollanix.control.CommonDialog);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** What the EventBus carries. */
    public static class Messages {
        final List<String> seen = new ArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void message(String message) {
            seen.add(message);
        }
    }
}
