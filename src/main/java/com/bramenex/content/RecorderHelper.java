/*
 * Records a camera clip with microphone audio into a uniquely named MP4 file under a base
 * directory, through one lazily created shared instance. startRecording creates the folder, fixes
 * outputPath and sets up a fresh MediaRecorder on the caller's camera. stopRecording ends and
 * releases that recorder, and discardRecording also deletes the file at outputPath. The recorder
 * and outputPath are state shared between these calls, so stop or discard must follow start on the
 * same instance.
 */
package com.bramenex.content;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.UUID;

public class RecorderHelper {

	/**
	 * Uses double-checked locking, so the baseDir of the first call is kept and later arguments
	 * are ignored.
	 */
	public static RecorderHelper getInstance(String baseDir) {
		if (instance == null) {
			synchronized (RecorderHelper.class) {
				if (instance == null) {
					instance = new RecorderHelper(baseDir);
				}
			}
		}
		return instance;
	}

	private RecorderHelper(String baseDir) {
		this.baseDir = baseDir;
	}

	/**
	 * A random UUID keeps each name unique within the folder: 36 characters followed by .mp4.
	 */
	public String createFileName() {
		return UUID.randomUUID().toString() + ".mp4";
	}

	public String getOutputPath() {
		return outputPath;
	}

	/**
	 * stop throws a RuntimeException when nothing usable was recorded. The finally block still
	 * releases the recorder and nulls it, so a second call does nothing.
	 */
	public void stopRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				recorder.release();
				recorder = null;
			}
		}
	}

	/**
	 * The preview must be stopped and the camera unlocked before setCamera. Any failure is printed
	 * and the recorder released, and outputPath stays set to a file that may not exist.
	 */
	public void startRecording(SurfaceHolder surfaceHolder, Camera camera) {
		File folder = new File(baseDir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		String videoFile = createFileName();
		File file = new File(folder, videoFile);
		outputPath = file.getAbsolutePath();
		try {
			recorder = new MediaRecorder();
			recorder.reset();
			recorder.setPreviewDisplay(surfaceHolder.getSurface());
			camera.stopPreview();
			camera.unlock();
			recorder.setCamera(camera);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 视频源
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 录音源为麦克风
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 录制的视频输出格式mp4
			// Setter order follows MediaRecorder's states: sources first, then output format, then
			// size, rate and encoders, then output file, prepare and start.
			recorder.setVideoSize(800, 480);
			recorder.setVideoFrameRate(15);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 1000 * 10 = 10000 ms, after which the recorder stops on its own. This class
			// registers no info listener to learn of it.
			recorder.setMaxDuration(1000 * 10);
			recorder.setOutputFile(outputPath);// 输出路径

			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			if (camera != null) {
				try {
					// Relocking gives the camera back to the caller after unlock. A lock failure
					// is ignored.
					camera.lock();
				} catch (RuntimeException ignored) {
				}
			}
		}
	}

	/**
	 * Stops first so the file is closed before it is deleted. Clearing outputPath means a repeated
	 * call deletes nothing.
	 */
	public void discardRecording() {
		stopRecording();
		if (outputPath != null) {
			File video = new File(outputPath);
			video.delete();
			outputPath = null;
		}
	}

	private static RecorderHelper instance;

	private MediaRecorder recorder;

	private String baseDir;
	/**
	 * Left set after stopRecording, so getOutputPath still names the last clip.
	 */
	String outputPath;

}
