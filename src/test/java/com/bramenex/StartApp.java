package com.bramenex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

/**
 * Starts the program as Android does (the manifest's launcher activity, WelcomeActivity, through the
 * terms to the Launcher's desktop) under Robolectric and saves what the screen shows as
 * target/screen.png, with the backend stand-in running on the loopback. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        com.bramenex.backend.Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        WelcomeActivity welcome = (WelcomeActivity) Robolectric.buildActivity(
                Class.forName(main.getComponent().getClassName()).asSubclass(WelcomeActivity.class), main).setup().get();
        View agree = welcome.findViewById(R.id.tv_agree);
        if (agree != null && agree.isShown()) {
            agree.performClick();
        }
        Intent next = shadowOf(welcome).getNextStartedActivity();
        Launcher launcher = Robolectric.buildActivity(Launcher.class, next).setup().get();
        StartTest.waitForDesktopIcons(launcher);
        // the boot animation (on by default) passes first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));

        View root = launcher.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File out = new File("target/screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen saved to " + out.getAbsolutePath());
    }
}
