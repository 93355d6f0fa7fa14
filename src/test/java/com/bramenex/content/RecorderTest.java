package com.bramenex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.VideoView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.List;

/** Recording a clip for the chat: the camera's picture is recorded to the V folder and handed back by broadcast. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    @Test
    public void aRecordedClipIsHandedBackToTheChat() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.showVideoRecorder();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(VideoRecorderActivity.class.getName(), started.getComponent().getClassName());
        VideoRecorderActivity recorder = Robolectric.buildActivity(VideoRecorderActivity.class, started).setup().get();
        // the preview's surface comes up
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((VideoView) recorder.findViewById(R.id.videoView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        recorder.findViewById(R.id.start).performClick();
        recorder.findViewById(R.id.start).performClick();
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.complete).getVisibility());
        recorder.findViewById(R.id.complete).performClick();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent clip = sent.get(sent.size() - 1);
        assertEquals("com.video.record", clip.getAction());
        File video = new File(clip.getStringExtra("videopath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "V").getAbsolutePath(), video.getParent());
        assertTrue(video.getName().endsWith(".mp4"));
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void aSecondClipCanBeRecordedAfterTheFirst() throws Exception {
        Launcher launcher = TestApp.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launcher.startVideoCapture();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(RecorderVideoActivity.class.getName(), started.getComponent().getClassName());
        RecorderVideoActivity recorder = Robolectric.buildActivity(RecorderVideoActivity.class, started).setup().get();

        // record, stop, then record and stop again with the same buttons
        for (int i = 0; i < 2; i++) {
            shadowOf((View) recorder.findViewById(R.id.recorder_start)).checkedPerformClick();
            shadowOf((View) recorder.findViewById(R.id.recorder_stop)).checkedPerformClick();
        }
        recorder.findViewById(R.id.complete).performClick();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent clip = sent.get(sent.size() - 1);
        assertEquals("com.video.record", clip.getAction());
        assertTrue(clip.getStringExtra("videopath").endsWith(".mp4"));
    }
}
