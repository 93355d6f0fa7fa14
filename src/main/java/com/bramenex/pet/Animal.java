/*
 * Shows a draggable animated pet on the launcher desktop, built from frame images packed in a zip.
 * loadPet finds the pet's folder under Setting.decorConfigDir, downloading and unzipping the zip
 * when the folder is absent. It then reads the readme name:value list and reports the folder to
 * the callback. attachToLauncher adds the ImageView that playFrames draws into. playFrames builds
 * a one-shot forward-then-backward animation from a folder's sorted images, and releasing a touch
 * calls nextFrame, which subclasses override.
 */
package com.bramenex.pet;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bramenex.download.DownloadUtils;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.data.FileUtils;
import com.sollanix.mobiletool.ArchiveExtractor;
import com.sollanix.mobiletool.Setting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class Animal {

    protected    AnimationDrawable     frameAnimation;
    protected    ArrayList<String>     frameNames  = new ArrayList<>();
    /**
     * Parallel to frameNames: entry i of each list comes from the same readme line.
     */
    protected    ArrayList<String>     frameValues = new ArrayList<>();
    protected    String                folder;
    protected    ImageView             imageView;
    protected    boolean               dragging;
    protected    Context               context;

    public Animal(Context context) {
        this.context = context;
    }

    protected void loadPet(final String url, final ResultCallback callback) {
        // Named after the zip's base name, so ".../pet/dog_and_girl.zip" maps to decorConfigDir
        // plus "dog_and_girl". Unzipping into decorConfigDir must produce this folder, and an
        // existing folder skips the download.
        final String folderPath = Setting.decorConfigDir + fileBaseName(url);
        folder = folderPath;

        File file = new File(folderPath);
        if (!file.exists()) {
            FileDownloader downloader = new FileDownloader(context, url, "放开那只狗！", DownloadUtils.buildSavePath(context, url, ""));
            downloader.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent event) {
                    try {
                        // On a failed unzip the folder is deleted, so the next loadPet downloads
                        // again instead of using a partial folder; the callback is not called.
                        ArchiveExtractor.unzip(DownloadUtils.buildSavePath(context, url, ""), Setting.decorConfigDir);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FileUtils.deleteDir(folderPath);
                        return;
                    }
                    new File(DownloadUtils.buildSavePath(context, url, "")).delete();
                    readFrameConfig(folderPath + "/readme");
                    if (callback != null) {
                        callback.onResult(folderPath);
                    }
                }
            });
        } else {
            readFrameConfig(folderPath + "/readme");
            if (callback != null) {
                callback.onResult(folderPath);
            }
        }
    }

    protected void attachToLauncher() {
        if (imageView == null) {
            imageView = new ImageView(context);
            // A square of scaleSmall(384) at the left edge with its top scaleSmall(192) above
            // maxHeight, so half its height lies below maxHeight.
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                    Setting.scaleSmall(384), Setting.scaleSmall(384),
                    0,
                    Setting.maxHeight - Setting.scaleSmall(192));
            Launcher.getInstance(context).desktopLayout.addView(imageView, lp);
            imageView.bringToFront();
            imageView.setOnTouchListener(touchListener);
        }
    }

    protected void playFrames(String folderPath) {
        File folder = new File(folderPath);
        if (folder.exists()) {
            File[] frames = folder.listFiles();
            if (frames != null && frames.length > 0) {
                // Sorting by path sets the play order, so frame files must be named to sort in
                // that order.
                Arrays.sort(frames);
                if (frameAnimation != null) {
                    frameAnimation.stop();
                }
                frameAnimation = new FrameAnimation();
                // plays the frames forward, then backward
                for (int i0 = 0, i1; i0 < frames.length * 2; i0++) {
                    // While i0 is below frames.length, i1 counts up; after that it counts down.
                    // For 3 files, i1 runs 0,1,2,2,1,0, so the last frame shows twice in a row.
                    i1 = i0 / frames.length % 2 == 0 ? i0 % frames.length : frames.length - (i0 % frames.length) - 1;
                    File current = frames[i1];
                    BitmapDrawable drawable = new BitmapDrawable(Setting.loadFileBitmapSampled(current, 0));
                    // Each frame lasts 83 ms, so 3 files give 6 frames, about half a second in
                    // all.
                    frameAnimation.addFrame(drawable, 83);
                }
                frameAnimation.setOneShot(true);
                // Needs imageView, so attachToLauncher must have run first.
                imageView.setImageDrawable(frameAnimation);
                frameAnimation.start();

            }
        }
    }

    protected void readFrameConfig(final String configPath) {
        try {
            File file = new File(configPath);
            if (file.exists()) {
                FileInputStream fileInput = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fileInput));
                String line;
                while ((line = reader.readLine()) != null) {
                    // A line "walk:walk_dir" adds "walk" and "walk_dir". Lines without ":" are
                    // skipped, and text after a second ":" is dropped. Each call appends, so
                    // reading the file twice repeats the entries.
                    String[] texts = line.split(":");
                    if (texts != null && texts.length > 1) {
                        frameNames.add(texts[0]);
                        frameValues.add(texts[1]);
                    }
                }
                fileInput.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    protected String fileBaseName(String url) {
        // "a/b/dog_and_girl.zip" gives "dog_and_girl". The URL needs a "." after its last "/", or
        // substring throws.
        return url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        int     startRawX;
        int     startRawY;
        int     rawX;
        int     rawY;
        float   startTranslationX;
        float   startTranslationY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startRawX = (int) event.getRawX();
                    startRawY = (int) event.getRawY();
                    // Start positions are kept so each move sets the translation from the press
                    // point rather than summing steps. Pressed at raw x 100 with translation 50, a
                    // move to 130 sets the translation to 80.
                    startTranslationX = ViewCompat.getTranslationX(imageView);
                    startTranslationY = ViewCompat.getTranslationY(imageView);
                    dragging = true;
                    imageView.bringToFront();
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = (int) event.getRawX();
                    rawY = (int) event.getRawY();
                    int dx = rawX - startRawX;
                    int dy = rawY - startRawY;
                    ViewCompat.setTranslationX(imageView, startTranslationX + dx);
                    ViewCompat.setTranslationY(imageView, startTranslationY + dy);
                    break;
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    // Any release, even a tap without movement, advances the animation.
                    nextFrame();
                    break;
            }
            // Returning true consumes the whole gesture, so MOVE and UP reach this listener.
            return true;
        }

    };

    protected void nextFrame() {

    }


}
