/*
 * Full-screen activity that previews the back or front camera in a VideoView, records an H.264/AAC
 * MP4 of at most 15 seconds into Setting.videosDir, and broadcasts the finished file's path. The
 * surface callbacks open the camera and pick the preview size and frame rate. The start button
 * lazily prepares a MediaRecorder on the unlocked camera. The stop button, a recorder error, the
 * duration limit or onPause stop it and release both the recorder and the camera. videoPath
 * carries the result: it is set on prepare, cleared when stop fails, deleted on cancel and sent on
 * complete.
 */
package com.bramenex.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.VideoView;

import com.bramenex.R;
import com.bramenex.newmobiletool.CameraUtil;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class RecorderVideoActivity extends Activity implements View.OnClickListener,
        SurfaceHolder.Callback, MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener {

    /**
     * Held open between recordings for preview and null after releaseCamera. surfaceCreated,
     * onResume or prepareRecorder open it again.
     */
    private Camera camera;
    /**
     * Non-null only from prepareRecorder until stopRecording or a failure releases it.
     * startRecording and onPause decide their path by testing it.
     */
    private MediaRecorder recorder;
    private VideoView videoView;
    private SurfaceHolder surfaceHolder;

    private MyImageView startButton, stopButton;
    Button cancelButton;
    Button completeButton;
    MyImageView pauseButton;
    private Chronometer timer;
    private Button switchButton;
    /**
     * Absolute path of the last clip. It is empty before the first recording and after a failed
     * stop, and sendVideo does nothing while it is empty.
     */
    String videoPath = "";
    /**
     * Defaults used by openCamera until configurePreviewSize replaces them. The same values become
     * the recorded video size in prepareRecorder.
     */
    private int previewWidth = 1920, previewHeight = 1080;

    /**
     * 0后置摄像头，1前置摄像头
     */
    private int cameraFacing = 0;

    /**
     * -1 means no rate was chosen, so prepareRecorder leaves the recorder's frame rate unset.
     */
    int frameRate = -1;

    /**
     * Picks the frame rate and preview size once the camera is open. 15 fps is used when listed;
     * otherwise the lowest rate after sorting is used, e.g. [30, 24, 20] sorts to [20, 24, 30] and
     * gives 20. The size is stored only, so it reaches the camera on the next openCamera and the
     * recorder in prepareRecorder.
     */
    private void configurePreviewSize() {
        // With no camera there is nothing to size, so the activity closes.
        if (camera == null) {
            this.finish();
            return;
        }
        List<Integer> frameRates = camera.getParameters()
                .getSupportedPreviewFrameRates();
        if (frameRates != null && frameRates.size() > 0) {
            Collections.sort(frameRates);
            boolean found = false;
            for (int i = 0; i < frameRates.size(); i++) {
                int value = frameRates.get(i);
                if (value == 15) {
                    found = true;
                }
            }
            if (found) {
                frameRate = 15;
            } else {
                frameRate = frameRates.get(0);
            }
        }

        List<Camera.Size> sizes = CameraUtil.getPreviewSizes(camera);
        // With no sizes the preview fields and the VideoView layout stay unchanged, though
        // frameRate may already have been set above.
        if (sizes == null || sizes.size() <= 0) {
            return;
        }
        Collections.sort(sizes, new CameraUtil.PreviewSizeComparator());
        int maxHeight = 0;
        int maxWidth = 0;

        boolean found = false;
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            if (size != null && maxWidth < size.width) {
                maxWidth = size.width;
                maxHeight = size.height;
            }

            // A size matching the screen with width and height swapped wins at once. For example,
            // with screenWidth 1080 and screenHeight 1920, a 1920x1080 size matches. Otherwise the
            // first widest size seen is kept.
            if (size != null && size.width == Setting.screenHeight
                    && size.height == Setting.screenWidth) {
                previewWidth = size.width;
                previewHeight = size.height;
                found = true;
                break;
            }
        }
        if (!found) {
            previewWidth = maxWidth;
            previewHeight = maxHeight;
        }
        // The VideoView is stretched to the full screen whichever preview size was chosen.
        ViewGroup.LayoutParams para = videoView.getLayoutParams();
        para.width = Setting.screenWidth;
        para.height = Setting.screenHeight;
        videoView.setLayoutParams(para);
    }

    /**
     * Opens the camera for cameraFacing and applies the current preview size and continuous focus.
     * It then binds the camera to the surface and starts preview rotated 90 degrees for back or
     * 270 for front. Any exception yields false without a message, and callers show the error
     * dialog.
     */
    private boolean openCamera() {
        try {
            if (cameraFacing == 0) {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } else {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
            Camera.Parameters params = camera.getParameters();
            params.setPreviewSize(previewWidth, previewHeight);
            setContinuousVideoFocus(params);

            camera.setParameters(params);

            camera.setPreviewDisplay(surfaceHolder);
            // Binding uses the holder already stored by initViews or surfaceChanged. The holder is
            // then fetched again from the VideoView.
            surfaceHolder = videoView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            if (cameraFacing == 1) {
                camera.setDisplayOrientation(270);
            } else {
                camera.setDisplayOrientation(90);
            }
            camera.startPreview();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Continuous video focus is set only where the camera offers it; some cameras list no focus
     * modes at all.
     */
    private static void setContinuousVideoFocus(Camera.Parameters params) {
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
    }

    /**
     * Returns false after showing a dialog when external storage isn't mounted or the camera won't
     * open. Other failures print the stack trace, release the recorder and return false.
     */
    private boolean prepareRecorder() {
        try {
            if (!isSdCardMounted()) {
                showNoSdCardDialog();
                return false;
            } else {
                if (camera == null) {
                    if (!openCamera()) {
                        showErrorDialog();
                        return false;
                    }
                }
                videoView.setVisibility(View.VISIBLE);
                // Preview is stopped and the camera unlocked before setCamera so that
                // MediaRecorder can take the camera over.
                camera.stopPreview();
                recorder = new MediaRecorder();
                camera.unlock();
                recorder.setCamera(camera);
                // MediaRecorder needs sources set before the output format, and the format before
                // encoders, size and rate.
                recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                // Writes the same rotation that openCamera applies to the display into the file's
                // orientation metadata.
                if (cameraFacing == 1) {
                    recorder.setOrientationHint(270);
                } else {
                    recorder.setOrientationHint(90);
                }
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                recorder.setVideoSize(previewWidth, previewHeight);
                // 2 * 1024 * 1024 = 2097152 bits per second, about 2 Mbit/s.
                recorder.setVideoEncodingBitRate(2 * 1024 * 1024);
                if (frameRate != -1)
                    recorder.setVideoFrameRate(frameRate);
                String path = Setting.videosDir;
                File folder = new File(path);
                if (!folder.exists()) {
                    // mkdir creates only the last directory, so the parent of videosDir must
                    // already exist.
                    folder.mkdir();
                }
                // videoPath briefly holds only the file name, then becomes the absolute path
                // passed to setOutputFile.
                videoPath = createFileName();
                File video = new File(folder, videoPath);
                videoPath = video.getAbsolutePath();
                recorder.setOutputFile(videoPath);
                // 15 * 1000 = 15000 ms. Reaching it makes onInfo receive MAX_DURATION_REACHED once
                // startRecording has registered the listener.
                recorder.setMaxDuration(15 * 1000);
                recorder.setPreviewDisplay(surfaceHolder.getSurface());
                recorder.prepare();
                return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            releaseRecorder();
            if (camera != null) {
                // Relocking and restarting the preview keep the view showing the camera after a
                // failed setup. Errors here are ignored.
                try {
                    camera.lock();
                    camera.startPreview();
                } catch (Exception e) {
                }
            }
            return false;
        }
    }

    /**
     * Binds the buttons and the VideoView's holder, registering this activity as click listener
     * and surface callback. The camera is not opened here; surfaceCreated or onResume opens it.
     */
    private void initViews() {
        switchButton = (Button) findViewById(R.id.switch_btn);
        switchButton.setOnClickListener(this);

        switchButton.setVisibility(View.VISIBLE);

        videoView = (VideoView) findViewById(R.id.mVideoView);
        startButton = (MyImageView) findViewById(R.id.recorder_start);
        stopButton = (MyImageView) findViewById(R.id.recorder_stop);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        surfaceHolder = videoView.getHolder();

        surfaceHolder.addCallback(this);

        // Push buffers are needed for camera preview on older platforms, and newer ones set this
        // type automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        timer = (Chronometer) findViewById(R.id.chronometer);
        cancelButton = (Button) findViewById(R.id.cancel);
        completeButton = (Button) findViewById(R.id.complete);

        cancelButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);

        pauseButton = (MyImageView) findViewById(R.id.pause);

    }

    /**
     * True only for MEDIA_MOUNTED, so a read-only mount counts as not mounted.
     */
    public static boolean isSdCardMounted() {
        String sdState = Environment.getExternalStorageState();

        if (sdState.equals(android.os.Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }

    /**
     * Releases without stopping, and stopRecording calls stop first. Nulling the field lets
     * startRecording prepare a fresh recorder next time.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * A dialog that can't be cancelled, whose only button finishes the activity, so a camera
     * failure ends the screen.
     */
    private void showErrorDialog() {
        new AlertDialog.Builder(this).setTitle("").setMessage("")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RecorderVideoActivity.this.finish();
                    }
                }).setCancelable(false).show();
    }

    private void showNoSdCardDialog() {
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("No sd card!")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RecorderVideoActivity.this.finish();
                    }
                }).setCancelable(false).show();
    }

    /**
     * A random UUID gives each clip its own name in the videos folder.
     */
    public String createFileName() {
        return UUID.randomUUID().toString() + ".mp4";
    }

    /**
     * If stopPreview or release throws, the exception is dropped and camera keeps its reference.
     */
    protected void releaseCamera() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception localException) {

        }
    }

    /**
     * Also called from onBackPressed with a null view; the argument is unused.
     */
    public void back(View view) {
        releaseRecorder();
        releaseCamera();
        finish();
    }

    /**
     * Prepares a recorder on first use, registers this activity for info and error events and
     * starts it. It returns false when preparation or start fails, and onClick then leaves the
     * buttons and timer as they were.
     */
    public boolean startRecording() {
        if (recorder == null) {
            if (!prepareRecorder()) {
                return false;
            }
        }
        if (recorder == null) {
            return false;
        }
        recorder.setOnInfoListener(this);
        recorder.setOnErrorListener(this);
        try {
            recorder.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void stopRecording() {
        if (recorder != null) {
            // Listeners are cleared first so no callback arrives during stop. stop throws when no
            // valid data was recorded, and the clip is then discarded.
            recorder.setOnErrorListener(null);
            recorder.setOnInfoListener(null);
            try {
                recorder.stop();
            } catch (Exception e) {
                new File(videoPath).delete();
                videoPath = "";
            }
        }
        // Both are released even when stop failed, so the next start reopens a camera through
        // prepareRecorder.
        releaseRecorder();
        releaseCamera();
    }

    /**
     * 切换摄像头
     */
    @SuppressLint("NewApi")
    public void switchCamera() {
        // Returns at once when no camera is open or the device has fewer than two. If Camera.open
        // throws, camera stays null and cameraFacing keeps its old value. The button stays
        // disabled while the old camera is released and the other one opened.
        if (camera == null)
            return;
        int count = Camera.getNumberOfCameras();
        if (count < 2)
            return;
        switchButton.setEnabled(false);

        releaseCamera();
        try {
            switch (cameraFacing) {
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    cameraFacing = 1;
                    break;
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                    cameraFacing = 0;
                    break;
            }
        } catch (Exception e) {
        }
        if (camera != null) {
            try {
                camera.lock();
                Camera.Parameters parameters = camera.getParameters();
                List<Camera.Size> previewSizes = parameters
                        .getSupportedPreviewSizes();
                int width = 0;
                int heigth = 0;
                // The first size with non-negative dimensions is used only when more than one size
                // is listed; otherwise width and height stay 0.
                if (previewSizes.size() > 1) {
                    for (Camera.Size s : previewSizes) {
                        if (s.width >= 0 && s.height >= 0) {
                            width = s.width;
                            heigth = s.height;
                            break;
                        }
                    }
                }
                parameters.setPreviewSize(width, heigth);
                parameters.setPreviewSize(width, heigth);
                setContinuousVideoFocus(parameters);

                camera.setParameters(parameters);
                camera.setPreviewDisplay(surfaceHolder);
                try {
                    camera.setDisplayOrientation(90);
                } catch (Exception e) {
                }
                camera.startPreview();
            } catch (Exception e) {
                camera.release();
                camera = null;
            }
        }
        switchButton.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_btn:
                switchCamera();
                break;
            case R.id.recorder_start:
                // The UI changes only after recording really started. The chronometer restarts
                // from zero on each start.
                if (!startRecording())
                    return;
                ToastUtils.show("录像开始");
                switchButton.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.INVISIBLE);
                startButton.setEnabled(false);
                stopButton.setEnabled(true);
                stopButton.setVisibility(View.VISIBLE);
                timer.setBase(SystemClock.elapsedRealtime());
                timer.start();
                break;
            case R.id.recorder_stop:
                // Disabled before stopping. onError and onPause also come through this case, so
                // they reset the buttons the same way.
                stopButton.setEnabled(false);
                stopRecording();
                pauseButton.setVisibility(View.VISIBLE);
                completeButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);

                timer.stop();
                startButton.setVisibility(View.VISIBLE);
                startButton.setEnabled(true);
                stopButton.setVisibility(View.INVISIBLE);
                break;
            // Deletes the last recorded file before finishing, so nothing is kept or broadcast.
            case R.id.cancel:
                if (videoPath != null) {
                    File file = new File(videoPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                finish();
                break;
            case R.id.complete:
                // sendVideo ignores its view argument and broadcasts only when a path exists.
                sendVideo(null);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View v = this.getWindow().getDecorView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Sticky immersive mode with hidden navigation keeps the preview full screen until the
            // user swipes.
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // Keeps the display on during long previews and recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.recorder_activity);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The recorder is released before the camera, since it holds the unlocked camera.
        releaseRecorder();
        releaseCamera();
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Reuses the stop-button path, so the recorder and camera are released and the buttons
        // reset as after a manual stop.
        onClick(stopButton);
        ToastUtils.show("Recording error has occurred. Stopping the recording");
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Only the maximum-duration event is handled. At 15 seconds it stops, releases and resets
        // the buttons like the stop case.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording();
            pauseButton.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.VISIBLE);
            timer.stop();
            startButton.setVisibility(View.VISIBLE);
            startButton.setEnabled(true);
            stopButton.setVisibility(View.INVISIBLE);
            completeButton.setVisibility(View.VISIBLE);
            timer.stop();
            if (videoPath == null)
                return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording in progress is stopped through the stop-button path. The exclusive camera is
        // then released, and onResume or surfaceCreated reopens it.
        if (recorder != null) {
            onClick(stopButton);
        }
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera only when the surface already exists and is valid. While the surface
        // is not ready, surfaceCreated opens the camera instead.
        if (camera == null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            if (!openCamera()) {
                showErrorDialog();
            }
        }
    }

    public void sendVideo(View view) {
        // Does nothing while videoPath is empty, e.g. before any recording or after a failed stop.
        if (TextUtils.isEmpty(videoPath))
            return;
        Intent intent = new Intent();
        // Receivers get the absolute clip path in the videopath extra under this action, and the
        // screen then closes.
        intent.setAction("com.video.record");
        intent.putExtra("videopath", videoPath);
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Stores the current holder so later setPreviewDisplay calls and prepareRecorder bind to
        // the live surface.
        surfaceHolder = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera if needed and starts preview before configurePreviewSize picks size and
        // rate. Any failure shows the error dialog, which ends the activity.
        if (camera == null) {
            if (!openCamera()) {
                showErrorDialog();
                return;
            }
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            configurePreviewSize();
        } catch (Exception e) {
            showErrorDialog();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
