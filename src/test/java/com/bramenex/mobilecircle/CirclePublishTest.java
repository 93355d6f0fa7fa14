package com.bramenex.mobilecircle;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.BackendData;
import com.bramenex.control.VoiceRecorder;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;

import com.sollanix.jcvideoplayer.JCMediaManager;
import com.sollanix.jcvideoplayer.JCVideoPlayer;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Publishing a post and a video wallpaper. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CirclePublishTest {

    private static PublishWindow openPublish(Launcher launcher) throws Exception {
        MobileCircleWindow2 circle = Circle.open(launcher);
        Circle.tab(circle, 0);
        circle.menuTextThree.performClick();
        return TestApp.find(launcher, PublishWindow.class);
    }

    /** A post with text and a picture is published and listed in the square. */
    @Test
    public void publishTextAndPicture() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "poster");
        PublishWindow publish = openPublish(launcher);
        publish.findViewById(R.id.iv_picture).performClick();
        Circle.pickImage(launcher, TestApp.picture("photo.jpg"));
        Circle.type(publish, R.id.et_content, "今天的照片");
        ((CheckBox) publish.findViewById(R.id.cb_7)).setChecked(false);
        publish.findViewById(R.id.tv_publish).performClick();
        assertEquals(launcher.getString(R.string.publish_clause1), ShadowToast.getTextOfLatestToast());
        ((CheckBox) publish.findViewById(R.id.cb_7)).setChecked(true);
        publish.findViewById(R.id.tv_publish).performClick();
        assertTrue(TestApp.waitFor(() -> "今天的照片".equals(BackendData.lastPost("poster"))));
        assertEquals(1, BackendData.lastPostFiles("poster"));
        assertNotNull(Circle.waitPost(TestApp.find(launcher, MobileCircleWindow2.class), "今天的照片"));
    }

    /** A recorded voice post shows its length in the feed, and its row plays the clip with its icon animating. */
    @Test
    public void voicePostShowsItsLengthAndPlays() throws Exception {
        TestApp.playableMedia();
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "speaker");
        PublishWindow publish = openPublish(launcher);
        publish.findViewById(R.id.iv_microphone).performClick();
        Thread.sleep(1500);
        // the microphone's sound (the recorder of the test machine writes none)
        Files.write(new File(VoiceRecorder.getInstance(Setting.mobileQqDir).getOutputPath()).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
        TestApp.dialog().findViewById(R.id.send).performClick();
        TestApp.idle();
        publish.findViewById(R.id.ll_voice).performClick();
        assertTrue(TestApp.waitFor(() -> publish.findViewById(R.id.recorder_anim).getBackground() != null));
        Circle.type(publish, R.id.et_content, "听我说");
        publish.findViewById(R.id.tv_publish).performClick();
        MobileCircleWindow2 circle = TestApp.find(launcher, MobileCircleWindow2.class);
        View row = Circle.row(circle, Circle.waitPost(circle, "听我说"));
        assertEquals(launcher.getString(R.string.qq_play_audio) + " 1", ((TextView) row.findViewById(R.id.tv_voice_time)).getText().toString());
        row.findViewById(R.id.ll_voice).performClick();
        ArticleListView2.ArticleAdapter feed = TestApp.field(row.getTag(), "this$1");
        assertTrue(TestApp.waitFor(() -> feed.owner.pendingRefresh));
        TestApp.idleFor(600);
        assertNotNull(row.findViewById(R.id.recorder_anim).getBackground());
    }

    /** A recorded video post is sent with its still frame, and its row in the feed plays the video. */
    @Test
    public void videoPostPlaysFromItsRow() throws Exception {
        TestApp.playableMedia();
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "shooter");
        PublishWindow publish = openPublish(launcher);
        publish.findViewById(R.id.iv_videotape).performClick();
        TestApp.cancel();
        File video = new File(launcher.getCacheDir(), "walk.mp4");
        Files.write(video.toPath(), new byte[2048]);
        // the video's frames, as a device's decoder gives them (the test machine's has none)
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        launcher.sendBroadcast(new Intent("com.video.record").putExtra("videopath", video.getPath()));
        TestApp.idle();
        Circle.type(publish, R.id.et_content, "散步");
        publish.findViewById(R.id.tv_publish).performClick();
        MobileCircleWindow2 circle = TestApp.find(launcher, MobileCircleWindow2.class);
        JCVideoPlayer player = TestApp.find((ViewGroup) Circle.row(circle, Circle.waitPost(circle, "散步")), JCVideoPlayer.class);
        player.e.performClick();
        assertTrue(TestApp.waitFor(() -> JCMediaManager.instance().mediaPlayer.isPlaying()));
    }

    /** A paid visibility range without the MoBi for it is refused (the recharge is offered); empty text is refused. */
    @Test
    public void paidRangeAndEmptyPostAreRefused() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "cheap");
        PublishWindow publish = openPublish(launcher);
        publish.findViewById(R.id.tv_publish).performClick();
        assertEquals(launcher.getString(R.string.publish_content_null), ShadowToast.getTextOfLatestToast());
        GridView ranges = publish.findViewById(R.id.checkBox_gridView);
        assertTrue(TestApp.waitFor(() -> ranges.getAdapter() != null && ranges.getAdapter().getCount() > 3));
        ranges.getAdapter().getView(3, null, ranges).findViewById(R.id.cb).performClick();
        Circle.type(publish, R.id.et_content, "置顶的");
        publish.findViewById(R.id.tv_publish).performClick();
        TestApp.waitFor(() -> false);
        assertNull(BackendData.lastPost("cheap"));
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    /** A picture post the server refuses keeps its picture, so sending it again uploads it. */
    @Test
    public void refusedPostKeepsItsPicture() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "topper");
        BackendData.credit("topper", "mobi", 10);
        TestApp.signIn(launcher, "topper");
        PublishWindow publish = openPublish(launcher);
        publish.findViewById(R.id.iv_picture).performClick();
        Circle.pickImage(launcher, TestApp.picture("top.jpg"));
        GridView ranges = publish.findViewById(R.id.checkBox_gridView);
        assertTrue(TestApp.waitFor(() -> ranges.getAdapter() != null && ranges.getAdapter().getCount() > 3));
        ranges.getAdapter().getView(3, null, ranges).findViewById(R.id.cb).performClick();
        Circle.type(publish, R.id.et_content, "置顶照片");
        // spent elsewhere meanwhile, so the server refuses the paid range
        BackendData.credit("topper", "mobi", -10);
        publish.findViewById(R.id.tv_publish).performClick();
        assertTrue(TestApp.waitFor(() -> ShadowToast.showedToast("魔币不足，请先充值")));
        BackendData.credit("topper", "mobi", 10);
        publish.findViewById(R.id.tv_publish).performClick();
        assertTrue(TestApp.waitFor(() -> "置顶照片".equals(BackendData.lastPost("topper"))));
        assertEquals(1, BackendData.lastPostFiles("topper"));
    }

    /** A recorded video is published as a video wallpaper with its title. */
    @Test
    public void publishVideoWallpaper() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "filmer");
        WindowLauncher.showVideoWallpaperCenter(launcher);
        VideoWallpaperWindow center = TestApp.find(launcher, VideoWallpaperWindow.class);
        TestApp.<View>field(center, "uploadButton").performClick();
        TestApp.cancel();
        File video = new File(launcher.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[2048]);
        launcher.sendBroadcast(new Intent("com.video.record").putExtra("videopath", video.getPath()));
        TestApp.idle();
        VideoPublishWindow publish = TestApp.find(launcher, VideoPublishWindow.class);
        publish.findViewById(R.id.tv_publish).performClick();
        assertEquals(launcher.getString(R.string.set_title), ShadowToast.getTextOfLatestToast());
        Circle.type(publish, R.id.et_title, "海边");
        publish.findViewById(R.id.tv_publish).performClick();
        assertTrue(TestApp.waitFor(() -> BackendData.videos("filmer").equals("海边|")));
        // sent without a category, it is listed in the first one (with the server's two)
        View first = TestApp.<List<VideoListPage>>field(center, "pageWindows").get(0).getView();
        TestApp.pullDown(first);
        GridView grid = TestApp.find((ViewGroup) first, GridView.class);
        assertTrue(TestApp.waitFor(() -> grid.getAdapter().getCount() == 3));
    }
}
