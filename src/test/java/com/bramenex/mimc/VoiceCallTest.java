package com.bramenex.mimc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The chat's voice call: the chat service (its stand-in) can't place a call, so the page says so and closes. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {

    @Test
    public void aVoiceCallTheChatServiceCannotPlaceSaysSoAndCloses() throws Exception {
        Launcher launcher = TestApp.start();
        VoiceCallActivity.start(launcher, "friend_1");
        Intent call = shadowOf(launcher).getNextStartedActivity();
        VoiceCallActivity page = Robolectric.buildActivity(VoiceCallActivity.class, call).setup().get();

        assertEquals(launcher.getString(R.string.voice_call_failed),
                ((TextView) page.findViewById(R.id.tv_call_status)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(page.isFinishing());
    }
}
