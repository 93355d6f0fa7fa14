/*
 * Simpler recording screen that previews the default camera and drives RecorderHelper for a
 * ten-second countdown clip saved under a V folder on external storage. The surface callback opens
 * the camera and gets the shared helper. The start button toggles between starting the helper with
 * a background countdown and stopping it. timerTask decrements secondsLeft each second and posts
 * message 256, which the handler turns into the time display or, at zero, a stop and the complete
 * button.
 */
package com.bramenex.content;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.bramenex.R;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.control.MyImageView;

import java.io.File;

public class VideoRecorderActivity extends Activity {

	private VideoView videoView;
	private SurfaceHolder surfaceHolder;
	private Button startButton;
	private Button completeButton;
	private Button cancelButton;
	private TextView timeText;
	private File saveDir;
	private Camera camera;

	RecorderHelper recorder;

	/**
	 * Written on the UI thread and polled by timerTask on another thread. The countdown loop ends
	 * once it turns false.
	 */
	boolean recording = false;
	/**
	 * Set only here, so it counts down once for each activity instance.
	 */
	private int secondsLeft = 10;
	/**
	 * Created on the UI thread during construction, so view updates that timerTask requests run
	 * here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 256) {
				// At zero the countdown hides, start is disabled and the helper stops, matching
				// the helper's own 10000 ms limit.
				if (secondsLeft <= 0) {
					timeText.setVisibility(View.INVISIBLE);
					completeButton.setVisibility(View.VISIBLE);
					startButton.setClickable(false);
					startButton.setVisibility(View.INVISIBLE);
					if (recorder != null)
						recorder.stopRecording();
				} else {
					if (recording)
						timeText.setText("00:0" + secondsLeft);
				}
			}
		};
	};

	Runnable timerTask = new Runnable() {

		@Override
		public void run() {
			// Checks recording once per second. Cancel, back or the start toggle clearing it ends
			// the loop after at most one more sleep, and reaching zero clears it here.
			while (recording) {
				try {
					Thread.sleep(1000);
					secondsLeft--;
					if (secondsLeft == 0)
						recording = false;
					handler.sendEmptyMessage(256);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_recorder);
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setDrawingCacheEnabled(true);
		surfaceHolder = videoView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			// Stops any recording and releases the camera when the surface goes away.
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (recording) {
					recording = false;
					if (recorder != null)
						recorder.stopRecording();
				}
				if (camera != null) {
					camera.release();
					camera = null;
				}
			}

			public void surfaceCreated(SurfaceHolder holder) {
				// Camera.open() with no argument opens the first back-facing camera and returns
				// null when there is none.
				camera = Camera.open();
				Camera.Parameters params = camera.getParameters();
				camera.setDisplayOrientation(90);
				// Parameters are written back unchanged.
				camera.setParameters(params);
				try {
					camera.setPreviewDisplay(surfaceHolder);
				} catch (Exception e) {
					e.printStackTrace();
				}
				camera.startPreview();
				// mkdir creates only the V folder itself under the external storage root.
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "V" + File.separator;
				saveDir = new File(path);
				if (!saveDir.exists()) {
					saveDir.mkdir();
				}
				// The helper is a singleton, so this directory applies only if no helper existed
				// before.
				recorder = RecorderHelper.getInstance(saveDir.getAbsolutePath());

			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
		});

		startButton = (Button) findViewById(R.id.start);
		completeButton = (Button) findViewById(R.id.complete);
		cancelButton = (Button) findViewById(R.id.cancel);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				recording = false;
				if (recorder != null) {
					recorder.discardRecording();
				}
				finish();
			}
		});

		startButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Toggles recording; the countdown is handed to the executor before the helper
				// starts.
				recording = recording ? false : true;
				if (recording) {
					TaskExecutors.getInstance().execute(timerTask);
					recorder.startRecording(surfaceHolder, camera);
				} else {
					completeButton.setVisibility(View.VISIBLE);
					startButton.setVisibility(View.INVISIBLE);
					timeText.setVisibility(View.INVISIBLE);
					recorder.stopRecording();
					// Relocks the camera that the helper unlocked, so the activity regains it for
					// preview and release.
					if (camera != null)
						camera.lock();
				}

			}
		});

		completeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Preview is stopped, then the helper's last path is broadcast under the same
				// action and extra as RecorderVideoActivity, and the screen closes.
				camera.stopPreview();

				Intent intent = new Intent();
				intent.setAction("com.video.record");
				intent.putExtra("videopath", recorder.getOutputPath());
				sendBroadcast(intent);
				finish();
			}
		});

		timeText = (TextView) findViewById(R.id.time);
		// Shows the initial 00:10 from secondsLeft.
		timeText.setText("00:" + secondsLeft);

		MyImageView clock = (MyImageView) findViewById(R.id.image);
		MyImageView pauseBtn = (MyImageView) findViewById(R.id.icon_pause);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the shared executor to cancel timerTask when the screen is destroyed.
		TaskExecutors.getInstance().cancel(timerTask);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the countdown and the helper before the normal back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键的处理方法
			recording = false;
			if (recorder != null)
				recorder.stopRecording();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

}
