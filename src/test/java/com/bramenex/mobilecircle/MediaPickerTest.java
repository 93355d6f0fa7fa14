package com.bramenex.mobilecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import com.bramenex.FlashWnd;
import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.ixvaria.ConfigCache;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The image picker (the lock screen's wallpaper) and the video picker (uploading a video wallpaper). */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    /** The device's media library: its rows (path, size) for images and for videos. */
    static final class MediaLibrary extends ContentProvider {
        final List<Object[]> images = new ArrayList<>();
        final List<Object[]> videos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean video = uri.getPath().contains("video");
            MatrixCursor rows = new MatrixCursor(new String[]{"title", "_data", "_size", "duration", "mime_type"});
            for (Object[] row : video ? videos : images) {
                rows.addRow(new Object[]{new File((String) row[0]).getName(), row[0], row[1], 65000L, "image/png"});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static MediaLibrary mediaLibrary() {
        MediaLibrary library = new MediaLibrary();
        ShadowContentResolver.registerProviderInternal("media", library);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return library;
    }

    private static File file(String path, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    @Test
    public void lockScreenWallpaperIsPickedFromTheAlbum() throws Exception {
        MediaLibrary library = mediaLibrary();
        File beach = file("DCIM/Camera/beach.png", 64);
        library.images.add(new Object[]{beach.getPath(), 64L});
        library.images.add(new Object[]{file("DCIM/Camera/hill.png", 64).getPath(), 64L});
        // the lock screen was turned on before this start (the app read the setting as it started)
        Setting.saveSetting(RuntimeEnvironment.getApplication(), "BootFlashWnd", "true");
        com.bramenex.Setting.bootFlashWnd = true;
        Launcher launcher = TestApp.start();
        com.bramenex.Setting.bootFlashWnd = false;
        Intent lock = shadowOf(launcher).getNextStartedActivity();
        while (!FlashWnd.class.getName().equals(lock.getComponent() == null ? null : lock.getComponent().getClassName())) {
            lock = shadowOf(launcher).getNextStartedActivity();
        }
        FlashWnd screen = Robolectric.buildActivity(FlashWnd.class, lock).setup().get();

        screen.selectWallpaper();
        GridView images = (GridView) SubUi.dialogView(R.id.id_gridView);
        assertTrue(TestApp.waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() == 2));
        SubUi.confirm();
        assertEquals(screen.getString(R.string.no_select_image), ShadowToast.getTextOfLatestToast());
        images.getAdapter().getView(1, null, images).findViewById(R.id.id_item_image).performClick();
        images.getAdapter().getView(0, null, images).findViewById(R.id.id_item_image).performClick();
        SubUi.confirm();
        String target = Setting.storageDir + "lock_wallpaper.jpg";
        assertTrue(TestApp.waitFor(() -> target.equals(ConfigCache.getString(screen, "LOCKWALLPAPER"))));
        assertEquals(64, new File(target).length());
    }

    @Test
    public void videoPickerRefusesEmptyAndLargeVideosAndPublishesTheChosenOne() throws Exception {
        MediaLibrary library = mediaLibrary();
        library.videos.add(new Object[]{file("Movies/empty.mp4", 0).getPath(), 0L});
        library.videos.add(new Object[]{file("Movies/huge.mp4", 16).getPath(), 41L * 1024 * 1024});
        library.videos.add(new Object[]{file("Movies/sea.mp4", 2048).getPath(), 2048L});
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "uploader");
        WindowLauncher.showVideoWallpaperCenter(launcher);
        VideoWallpaperWindow centre = SubUi.window(launcher, "NewMobileVedioWallpaperCenter", VideoWallpaperWindow.class);
        centre.showVideoSourceDialog();
        SubUi.confirm();
        GridView videos = (GridView) SubUi.dialogView(R.id.id_gridView);
        assertEquals(3, videos.getAdapter().getCount());

        videos.getAdapter().getView(0, null, videos).performClick();
        assertEquals(launcher.getString(R.string.dialog_message6), ShadowToast.getTextOfLatestToast());
        videos.getAdapter().getView(1, null, videos).performClick();
        assertEquals(launcher.getString(R.string.dialog_message7), ShadowToast.getTextOfLatestToast());
        SubUi.confirm();
        assertTrue(SubUi.window(launcher, "PublishVideoControl", VideoPublishWindow.class) == null);
        videos.getAdapter().getView(2, null, videos).performClick();
        SubUi.confirm();
        assertNotNull(SubUi.window(launcher, "PublishVideoControl", VideoPublishWindow.class));
    }
}
