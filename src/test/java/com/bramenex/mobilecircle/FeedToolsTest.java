package com.bramenex.mobilecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.FlashWnd;
import com.bramenex.MainChatPanel;
import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.backend.BackendData;
import com.bramenex.backend.BackendData;
import com.bramenex.launcher.Launcher;
import com.bramenex.TestApp.Answer;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.bramenex.mobilecircle.entity.RedBagEntity;
import com.bramenex.mobilecircle.entity.UserEntity;
import com.bramenex.mobilecircle.findfriend.ChuckAnimation;
import com.bramenex.mobilecircle.findfriend.ChuckBottle;
import com.bramenex.mobilecircle.findfriend.PickupBottle;
import com.bramenex.mobilecircle.show.StaggeredGridView;
import com.bramenex.mobilecircle.show.TaskManagerView;
import com.bramenex.mobilecircle.tool.ToolActions;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.ixvaria.ConfigCache;
import com.sollanix.control.RuleViewPager;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The picture feed (the category menu's "pictures") with the picture viewer, the task manager, the image and
 * video pickers, rows with actions (following, recovering a red packet), drift bottles.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedToolsTest {

    /** Publishes a post with one picture as the signed-in user. */
    private static void publishPicture(Launcher launcher, String user, String text) throws Exception {
        File picture = new File(launcher.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TestApp.Upload sent = new TestApp.Upload();
        MobileCircleApi.publishArticle(launcher, user, 1, text, "", Collections.singletonList(picture.getPath()), 0, 0, 1,
                "", "", "", sent);
        sent.get();
    }

    /** Presses on the viewer's pager for the long-press time (the viewer times it by the wall clock too). */
    private static void longPress(View pager) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void feedPictureOpensInTheViewerAndBecomesTheWallpaper() throws Exception {
        TestApp.playableMedia();
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "photographer");
        publishPicture(launcher, user, "海边的日落");
        WindowLauncher.showMobileCircleControl(launcher);
        CircleWindow circle = TestApp.window(launcher, "WndMobileCircleControl", CircleWindow.class);
        TestApp.click(circle, launcher.getString(R.string.cate));
        TestApp.pick(launcher, "mobilecircle_media");
        StaggeredGridView grid = TestApp.find(circle, StaggeredGridView.class);
        assertTrue(TestApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        // 三列平分窗口的宽
        View column = (View) TestApp.text(grid, "海边的日落").getParent().getParent();
        assertTrue(TestApp.waitForWithClock(() -> column.getWidth() > 0));
        assertEquals(circle.getWidth() / 3f, column.getWidth(), 1);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("海边的日落", ((TextView) cell.findViewById(R.id.tv_describe)).getText().toString());

        cell.findViewById(R.id.iv_pospic).performClick();
        RuleViewPager viewer = TestApp.find(launcher, RuleViewPager.class);
        View popup = (View) viewer.getParent();
        assertEquals("1/1", ((TextView) popup.findViewById(R.id.tv_position)).getText().toString());

        longPress(viewer);
        TestApp.pick(launcher, "Desktop_Wallpaper");
        assertTrue(TestApp.waitFor(() -> new File(Setting.storageDir + "bg_v.jpg").length() > 0));
        String wallpaper = Setting.readSetting(launcher, "DecorCurrentWallpaper", "");
        assertTrue(wallpaper, wallpaper.startsWith(Setting.wallpaperDir) && new File(wallpaper).exists());
        assertNull(popup.getParent());
    }

    /** A picture-feed cell that showed a video post and is reused for a text post keeps neither the play icon nor the video's still. */
    @Test
    public void aReusedFeedCellDropsTheVideoIconAndStill() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("alice", "女");
        BackendData.videoPost("alice", "一段视频");
        BackendData.post("alice", "一段文字");
        WindowLauncher.showMobileCircleControl(launcher);
        CircleWindow circle = TestApp.window(launcher, "WndMobileCircleControl", CircleWindow.class);
        TestApp.click(circle, launcher.getString(R.string.cate));
        TestApp.pick(launcher, "mobilecircle_media");
        StaggeredGridView grid = TestApp.find(circle, StaggeredGridView.class);
        assertTrue(TestApp.waitFor(() -> grid.getAdapter() != null && TestApp.text(grid, "一段视频") != null));
        ListAdapter adapter = grid.getAdapter();
        int text = 0;
        while (!"一段文字".equals(((ArticleEntity) adapter.getItem(text)).getmContent())) {
            text++;
        }
        View cell = (View) TestApp.text(grid, "一段视频").getParent();
        ImageView still = cell.findViewById(R.id.iv_pospic);
        assertTrue(TestApp.waitForWithClock(() -> still.getDrawable() != null && !(still.getDrawable() instanceof ColorDrawable)));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_isvodeo).getVisibility());
        assertSame(cell, adapter.getView(text, cell, grid));
        assertEquals("一段文字", ((TextView) cell.findViewById(R.id.tv_describe)).getText().toString());
        assertEquals(View.GONE, cell.findViewById(R.id.iv_isvodeo).getVisibility());
        assertTrue(still.getDrawable() == null || still.getDrawable() instanceof ColorDrawable);
    }

    @Test
    public void aTapClosesTheViewer() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.showPicture(null);
        RuleViewPager viewer = TestApp.find(launcher, RuleViewPager.class);
        long now = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertNull(TestApp.find(launcher, RuleViewPager.class));
    }

    @Test
    public void taskManagerShowsTheFiguresAndLogsTheUserOff() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "manager");
        launcher.openTaskManager();
        TaskManagerView manager = TestApp.window(launcher, "TaskManager", TaskManagerView.class);
        TextView memory = manager.findViewById(R.id.tv_bottom3);
        assertTrue(TestApp.waitFor(() -> memory.getText().toString().startsWith(launcher.getString(R.string.physical_memory))));
        assertTrue(((TextView) manager.findViewById(R.id.tv_bottom2)).getText().toString().endsWith("%"));

        manager.findViewById(R.id.tv_tab6).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        manager.findViewById(R.id.pager).computeScroll();
        View userPage = manager.findViewById(R.id.tv_user);
        while (!(userPage.getParent() instanceof ViewPager)) {
            userPage = (View) userPage.getParent();
        }
        assertEquals("manager昵称", ((TextView) userPage.findViewById(R.id.tv_user)).getText().toString());
        userPage.findViewById(R.id.tv_btn3).performClick();
        TestApp.confirm();
        assertEquals("", Setting.userName);
        assertEquals("", ((TextView) manager.findViewById(R.id.tv_user)).getText().toString());
    }

    /** The device's media library lists these files ({path, size}) under the uri. */
    private static void media(Uri uri, Object[]... files) {
        Object[][] rows = new Object[files.length][];
        for (int i = 0; i < files.length; i++) {
            rows[i] = new Object[]{new File((String) files[i][0]).getName(), files[i][0], files[i][1], 65000L};
        }
        ShadowContentResolver.registerProviderInternal("media", new TestApp.QueryProvider() {
            @Override
            public Cursor query(Uri asked, String[] projection, String selection, String[] args, String order) {
                RoboCursor cursor = new RoboCursor();
                cursor.setColumnNames(Arrays.asList("title", "_data", "_size", "duration"));
                cursor.setResults(asked.equals(uri) ? rows : new Object[0][]);
                return cursor;
            }
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static File file(String path, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    @Test
    @Config(qualifiers = "land")
    public void lockScreenWallpaperIsPickedFromTheAlbumAndShowsOnAWideScreen() throws Exception {
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new Object[]{TestApp.picture("beach.png").getPath(), 64L},
                new Object[]{TestApp.picture("hill.png").getPath(), 64L});
        // the lock screen was turned on before this start (the app read the setting as it started)
        Setting.saveSetting(RuntimeEnvironment.getApplication(), "BootFlashWnd", "true");
        com.bramenex.Setting.bootFlashWnd = true;
        Launcher launcher = TestApp.start();
        com.bramenex.Setting.bootFlashWnd = false;
        Intent lock = shadowOf(launcher).getNextStartedActivity();
        while (!FlashWnd.class.getName().equals(lock.getComponent() == null ? null : lock.getComponent().getClassName())) {
            lock = shadowOf(launcher).getNextStartedActivity();
        }
        // with no picture of its own the lock screen shows the desktop's wallpaper (16 px here), in view on this wide screen
        try (FileOutputStream out = new FileOutputStream(Setting.storageDir + "bg_v.jpg")) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        FlashWnd screen = Robolectric.buildActivity(FlashWnd.class, lock).setup().get();
        android.widget.ImageView shown = TestApp.field(screen, "wallpaperView");
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(16, ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        // the desktop's picture changed (to the album's 8 px beach): the lock screen shown next has it
        WallpaperDetailWindow.setWallpaper(screen, TestApp.picture("beach.png").getPath());
        android.widget.ImageView next = TestApp.field(Robolectric.buildActivity(FlashWnd.class, lock).setup().get(), "wallpaperView");
        assertEquals(8, ((android.graphics.drawable.BitmapDrawable) next.getDrawable()).getBitmap().getWidth());

        screen.selectWallpaper();
        GridView images = (GridView) TestApp.dialogView(R.id.id_gridView);
        assertTrue(TestApp.waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() == 2));
        TestApp.confirm();
        assertEquals(screen.getString(R.string.no_select_image), ShadowToast.getTextOfLatestToast());
        images.getAdapter().getView(1, null, images).findViewById(R.id.id_item_image).performClick();
        images.getAdapter().getView(0, null, images).findViewById(R.id.id_item_image).performClick();
        TestApp.confirm();
        String target = Setting.storageDir + "lock_wallpaper.jpg";
        assertTrue(TestApp.waitFor(() -> target.equals(ConfigCache.getString(screen, "LOCKWALLPAPER"))));
        // and then the 8 px picture picked
        assertTrue(TestApp.waitFor(() -> ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 8));
    }

    /** A camera's pictures end in ".JPG": the picker opens on their folder; a folder deleted since the scan lists nothing. */
    @Test
    public void pickerOpensOnUpperCasePicturesAndShowsAFolderGoneSinceTheScanEmpty() throws Exception {
        File old = file("Old/note.png", 64);
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new Object[]{file("DCIM/IMG_0001.JPG", 64).getPath(), 64L},
                new Object[]{file("DCIM/IMG_0002.JPG", 64).getPath(), 64L}, new Object[]{old.getPath(), 64L});
        Launcher launcher = TestApp.start();
        FlashWnd screen = Robolectric.buildActivity(FlashWnd.class, new Intent(launcher, FlashWnd.class)).setup().get();
        screen.selectWallpaper();
        GridView images = (GridView) TestApp.dialogView(R.id.id_gridView);
        assertTrue(TestApp.waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() == 2));

        assertTrue(old.delete() && old.getParentFile().delete());
        TestApp.dialogView(R.id.id_top_ly).performClick();
        ListView folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_list_dir);
        folders.performItemClick(null, 1, 1);
        assertEquals(0, images.getAdapter().getCount());
    }

    @Test
    public void videoPickerRefusesEmptyAndLargeVideosAndPublishesTheChosenOne() throws Exception {
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new Object[]{file("Movies/empty.mp4", 0).getPath(), 0L},
                new Object[]{file("Movies/huge.mp4", 16).getPath(), 41L * 1024 * 1024},
                new Object[]{file("Movies/sea.mp4", 2048).getPath(), 2048L});
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "uploader");
        WindowLauncher.showVideoWallpaperCenter(launcher);
        VideoWallpaperWindow centre = TestApp.window(launcher, "NewMobileVedioWallpaperCenter", VideoWallpaperWindow.class);
        centre.showVideoSourceDialog();
        TestApp.confirm();
        GridView videos = (GridView) TestApp.dialogView(R.id.id_gridView);
        assertEquals(3, videos.getAdapter().getCount());

        videos.getAdapter().getView(0, null, videos).performClick();
        assertEquals(launcher.getString(R.string.dialog_message6), ShadowToast.getTextOfLatestToast());
        videos.getAdapter().getView(1, null, videos).performClick();
        assertEquals(launcher.getString(R.string.dialog_message7), ShadowToast.getTextOfLatestToast());
        TestApp.confirm();
        assertTrue(TestApp.window(launcher, "PublishVideoControl", VideoPublishWindow.class) == null);
        videos.getAdapter().getView(2, null, videos).performClick();
        TestApp.confirm();
        assertNotNull(TestApp.window(launcher, "PublishVideoControl", VideoPublishWindow.class));
    }

    /** The circle's "mine" tab, laid out, with the view of the id in its header. */
    private static View mineTab(Launcher launcher, int id) throws InterruptedException {
        WindowLauncher.showMobileCircleTab(launcher, 1);
        MobileCircleWindow2 circle = TestApp.window(launcher, "MobileCircle", MobileCircleWindow2.class);
        assertTrue(TestApp.waitForWithClock(() -> circle.findViewById(id) != null));
        return circle.findViewById(id);
    }

    /** The list's row of the item that the test picks, as the list shows it. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void fanIsFollowedBackFromTheListThenChattedWith() throws Exception {
        Launcher launcher = TestApp.start();
        String amy = BackendData.user("amy", "女");
        String me = TestApp.signIn(launcher, "popular");
        BackendData.follow(amy, me);
        mineTab(launcher, R.id.tv_get_bean).performClick();
        UserListWindow users = TestApp.find(launcher, UserListWindow.class);
        ListView list = TestApp.find(users, ListView.class);
        assertTrue(TestApp.waitFor(() -> list.getAdapter() != null && position(list.getAdapter(), amy) >= 0));
        View row = row(list, position(list.getAdapter(), amy));
        TextView action = row.findViewById(R.id.tv_click);
        assertEquals(launcher.getString(R.string.attention_add), action.getText().toString());

        action.performClick();
        assertTrue(TestApp.waitFor(() -> BackendData.follows(me, amy)));
        assertTrue(TestApp.waitFor(() -> launcher.getString(R.string.send_message).equals(action.getText().toString())));
        action.performClick();
        assertNotNull(TestApp.find(launcher, MainChatPanel.class));
    }

    private static int position(ListAdapter adapter, String userName) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof UserEntity && userName.equals(((UserEntity) adapter.getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void expiredRedPacketIsRecoveredFromTheSentList() throws Exception {
        Launcher launcher = TestApp.start();
        String friend = BackendData.user("taker");
        String me = TestApp.signIn(launcher, "giver");
        Backend.setPaid(me, 50);
        Answer sent = new Answer();
        MobileCircleApi.sendRedPacket(launcher, me, 2, 20, "新年好", 0, 2, friend, sent);
        String id = ((String) sent.get()).split(";")[2];
        TestApp.signIn(launcher, friend);
        MobileCircleApi.openRedBag(launcher, friend, id, new Answer());
        assertTrue(TestApp.waitFor(() -> BackendData.balance(friend, "mobi") == 10));
        BackendData.expireRedPackets(me);

        TestApp.signIn(launcher, me);
        mineTab(launcher, R.id.Seeking_attention).performClick();
        SendRedPacketWindow send = TestApp.find(launcher, SendRedPacketWindow.class);
        send.findViewById(R.id.tv_redbag_recovery).performClick();
        RedBagTabWindow info = TestApp.find(launcher, RedBagTabWindow.class);
        assertTrue(TestApp.waitForWithClock(() -> TestApp.find(info, ListView.class) != null));
        ListView list = TestApp.find(info, ListView.class);
        assertTrue(TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        int position = 0;
        while (!(list.getAdapter().getItem(position) instanceof RedBagEntity)) {
            position++;
        }
        TextView recover = row(list, position).findViewById(R.id.tv_to_recovery);
        recover.performClick();
        assertTrue(TestApp.waitFor(() -> launcher.getString(R.string.redbag_recovered).equals(recover.getText().toString())));
        assertEquals(40, BackendData.balance(me, "mobi"));

        recover.performClick();
        assertTrue(TestApp.waitFor(() -> launcher.getString(R.string.redbag_to_recovery).equals(recover.getText().toString())));
        assertEquals(40, BackendData.balance(me, "mobi"));
    }

    /** The radar of the start menu: the pick-up screen as it opens, once its result shows. */
    private static PickupBottle radar(Launcher launcher) throws Exception {
        ToolActions.openRadar(launcher);
        Intent pick = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PickupBottle.class.getName(), pick.getComponent().getClassName());
        PickupBottle screen = Robolectric.buildActivity(PickupBottle.class, pick).setup().get();
        assertTrue(TestApp.waitFor(() -> screen.findViewById(R.id.bottle_picked_voice_msg).getVisibility() == View.VISIBLE));
        return screen;
    }

    /** Taps the picked bottle and opens what it starts. */
    private static ChuckBottle open(PickupBottle screen) {
        screen.findViewById(R.id.bottle_picked_voice_msg).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(ChuckBottle.class, detail).setup().get();
    }

    @Test
    public void pickedBottleIsReadAndThrownBackIntoTheSea() throws Exception {
        TestApp.playableMedia();
        Launcher launcher = TestApp.start();
        BackendData.emptySea();
        BackendData.bottle(BackendData.user("sailor"), "你好，陌生人");
        TestApp.signIn(launcher, "finder");
        ChuckBottle bottle = open(radar(launcher));
        assertEquals("你好，陌生人", ((TextView) bottle.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("finder", BackendData.holder("sailor"));

        bottle.findViewById(R.id.chuck_sea).performClick();
        assertTrue(TestApp.waitFor(() -> BackendData.holder("sailor") == null));
        assertTrue(bottle.isFinishing());
        assertEquals(ChuckAnimation.class.getName(), shadowOf(bottle).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answeringABottleOpensTheChatWithItsSender() throws Exception {
        TestApp.playableMedia();
        Launcher launcher = TestApp.start();
        BackendData.emptySea();
        BackendData.bottle(BackendData.user("writer"), "有人吗");
        TestApp.signIn(launcher, "reader");
        ChuckBottle bottle = open(radar(launcher));
        bottle.findViewById(R.id.chuck_respond).performClick();
        assertNotNull(TestApp.find(launcher, MainChatPanel.class));
    }

    @Test
    public void emptySeaGivesNothingToOpen() throws Exception {
        TestApp.playableMedia();
        Launcher launcher = TestApp.start();
        BackendData.emptySea();
        TestApp.signIn(launcher, "lonely");
        PickupBottle screen = radar(launcher);
        screen.findViewById(R.id.bottle_picked_voice_msg).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The pick-up screen's throw button opens the compose screen (ChuckBottle without a bottle); another user picks the bottle up. */
    @Test
    public void thrownTextBottleReachesTheSea() throws Exception {
        TestApp.playableMedia();
        Launcher launcher = TestApp.start();
        BackendData.emptySea();
        TestApp.signIn(launcher, "thrower");
        PickupBottle sea = radar(launcher);
        sea.findViewById(R.id.bottle_throw).performClick();
        ChuckBottle compose = Robolectric.buildActivity(ChuckBottle.class, shadowOf(sea).getNextStartedActivity()).setup().get();
        compose.findViewById(R.id.chuck_speak).performClick();
        assertTrue(BackendData.bottles("thrower").isEmpty());

        ((EditText) compose.findViewById(R.id.chuck_edit)).setText("瓶中信");
        compose.findViewById(R.id.chuck_speak).performClick();
        assertTrue(TestApp.waitFor(() -> BackendData.bottles("thrower").contains("瓶中信")));
        assertEquals(ChuckAnimation.class.getName(), shadowOf(compose).getNextStartedActivity().getComponent().getClassName());

        TestApp.signIn(launcher, "catcher");
        assertEquals("瓶中信", ((TextView) open(radar(launcher)).findViewById(R.id.tv_content)).getText().toString());
    }

    /** Each voice take is timed from its own start: a second take sent at once after a discarded one is too short. */
    @Test
    public void aQuickSecondVoiceTakeIsTooShortToThrow() throws Exception {
        Launcher launcher = TestApp.start();
        ChuckBottle compose = Robolectric.buildActivity(ChuckBottle.class, new Intent(launcher, ChuckBottle.class)).setup().get();
        compose.findViewById(R.id.chuck_keyboard).performClick();
        compose.findViewById(R.id.chuck_speak).performClick();
        TestApp.pass(1500);
        TestApp.dialogView(R.id.send).performClick();
        TestApp.idle();
        View voice = compose.findViewById(R.id.ll_voice);
        assertEquals(View.VISIBLE, voice.getVisibility());

        compose.findViewById(R.id.voice_cancel).performClick();
        compose.findViewById(R.id.chuck_speak).performClick();
        TestApp.dialogView(R.id.send).performClick();
        TestApp.idle();
        assertEquals(View.GONE, voice.getVisibility());
        assertEquals(launcher.getString(R.string.click_talk), ((TextView) compose.findViewById(R.id.chuck_speak)).getText().toString());
    }

    /** The throw animation left at once, before its window had the focus, closes cleanly. */
    @Test
    public void throwAnimationLeftAtOnceCloses() throws Exception {
        Launcher launcher = TestApp.start();
        ChuckBottle compose = Robolectric.buildActivity(ChuckBottle.class, new Intent(launcher, ChuckBottle.class)).setup().get();
        ((EditText) compose.findViewById(R.id.chuck_edit)).setText("瓶中信");
        compose.findViewById(R.id.chuck_speak).performClick();
        ChuckAnimation animation = Robolectric.buildActivity(ChuckAnimation.class, shadowOf(compose).getNextStartedActivity()).setup().pause().stop().destroy().get();
        assertTrue(animation.isDestroyed());
    }
}
