/*
 * Previews a local video file on a loop and uploads it with a typed title, showing upload progress
 * in a dialog. Before calling publish, the publish button checks publishState, the path, a 40 MB
 * size limit and a non-empty title. publish drives the dialog from the upload callbacks and
 * deletes the file when the result is 1. publishState blocks a second upload while one is running,
 * and both success and failure reset it. The handler lets other code swap in a new video path and
 * replay it, and release stops playback and clears the launcher's active window when the window is
 * removed.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.download.DownloadUtils;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.PublishProgressDialog;
import com.bramenex.mobiletool.VideoWallpaperHelper;
import com.sollanix.control.CommonDialog;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.io.File;

public class VideoPublishWindow extends SuperWindow {

	private View contentView;
	private TextView publishButton, cancelButton;
	private VideoView videoView;
	private EditText titleInput;
	private String videoPath = "";
	private Context context56;
	private TextView fileSizeText;
	private PublishProgressDialog progressDialog;
	MediaPlayer mediaPlayer;
	private float volume;

	public VideoPublishWindow(Context context, AbsoluteLayout.LayoutParams lps,
                              String videoPath) {
		super(context);

		this.context56 = context;
		this.videoPath = videoPath;
		this.setCancelable(false);
		this.setTouchable(false);
		this.setLayoutParams(lps);

		// Must run before addView because it is what creates contentView.
		initViews();
		addView(contentView, new AbsoluteLayout.LayoutParams(lps.width,
				lps.height, 0, 0));
	}

	private void bindClickListeners() {
		publishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// publishState stays 1 from the start of a valid publish until the upload callback
				// reports success or failure, so taps in between only show a toast.
				if (publishState != 0) {
					ToastUtils.show(context56
							.getString(R.string.publishing));
					return;
				}

				String title = titleInput.getText().toString().trim();
				if (TextUtils.isEmpty(videoPath)) {
					ToastUtils.show(context56
							.getString(R.string.publish_content_null));
					return;
				}

				// 40*1024*1024 is 41,943,040 bytes, so a 50 MB file is rejected here before any
				// upload starts.
				if (DownloadUtils.getFileLength(videoPath) > 40*1024*1024) {
					ToastUtils.show(context56
							.getString(R.string.publishVideoPaper_tip));
					return;
				}

				if (!TextUtils.isEmpty(title)) {
					// Set before publish so the guard above already applies while the upload is
					// starting.
					publishState = 1;

					publish(title);
				} else {
					ToastUtils.show(context56.getString(R.string.set_title));
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reportTag();
			}
		});
	}

	private void initViews() {
		contentView = LayoutInflater.from(context56).inflate(
				R.layout.view_publish_video, null);
		videoView = (VideoView) contentView.findViewById(R.id.videoview);
		fileSizeText = (TextView) contentView.findViewById(R.id.tv_flieSice);

		MobileCircleWindow2.applyStyle(fileSizeText, 14, 0, 0, new int[] { 0, 0,
				0, 0 }, new int[] { 10, 10, 10, 10 });
		// Runs after videoView and fileSizeText are looked up, since playVideo uses both;
		// listeners are bound only after every view has been found.
		playVideo();

		publishButton = (TextView) contentView.findViewById(R.id.tv_publish);
		MobileCircleWindow2.applyStyle(publishButton, 14, 96, 45, new int[] { 0,
				0, 0, 0 }, new int[] { 10, 10, 10, 10 });
		cancelButton = (TextView) contentView.findViewById(R.id.tv_cancel);
		MobileCircleWindow2.applyStyle(cancelButton, 14, 96, 45, new int[] { 0,
				0, 0, 0 }, new int[] { 10, 10, 10, 10 });
		titleInput = (EditText) contentView.findViewById(R.id.et_title);
		MobileCircleWindow2.applyStyle(titleInput, 16, 0, 0, new int[] {
				10, 10, 10, 10 }, new int[] { 10, 10, 10, 10 });
		bindClickListeners();
	}

	private void playVideo() {
		// The size text is set even when the file does not exist; in that case playback is
		// skipped.
		fileSizeText.setText(DownloadUtils.getFileSizeText(context56, videoPath));

		File videoFile = new File(videoPath);
		if (videoFile.exists()) {
			Uri videoUri = Uri.fromFile(videoFile);
			MediaController mediaController = new MediaController(context56);
			// The controller is attached but hidden, so the preview shows no playback controls.
			mediaController.setVisibility(View.INVISIBLE);
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(videoUri);
			// Read once here and applied in onPrepared, because the MediaPlayer only exists after
			// preparation; any exception from setVolume is ignored.
			volume= VideoWallpaperHelper.getVoiceVolume();
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {

					mediaPlayer = mp;

					try {
						mediaPlayer.setVolume(volume, volume);
					} catch (Exception ex) {
					}
				}
			});

			// loop the preview
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Needed because release sets videoView to null, and a completion arriving
					// after that would otherwise fail.
					if (videoView != null) {
						videoView.start();
					}

				}
			});
			if (videoView != null)
				videoView.start();
		}
	}

	/**
	 * After this, the preview callbacks see a null videoView and do nothing; the launcher's active
	 * window is cleared along with the content view.
	 */
	public void release() {
		if (videoView != null) {
			videoView.stopPlayback();
			videoView = null;
		}

		Launcher.getInstance(context56).setActiveWindow(null);
		contentView = null;
	}

	@Override
	public void onRemoved() {
		super.onRemoved();
		release();
	}

	/**
	 * 0 means idle and 1 means an upload is in progress; only the click handler sets 1, and the
	 * upload callbacks set it back to 0.
	 */
	private int publishState = 0;

	public void publish(String title) {
		// The dialog is reused if it exists, and set to null on dismissal so that the next publish
		// creates a fresh one.
		if (progressDialog == null) {
			progressDialog = new PublishProgressDialog();
		}

		progressDialog.show(context56, false);

		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});

		UserInfo userInfo = Setting.loadUserInfo(context56);
		MobileCircleApi.uploadVideo(context56, userInfo.UserName, title,
				videoPath, new MobileCircleApi.UploadCallback() {

					@Override
					public void onStart(String str) {
					}

					@Override
					public void onSuccess(Object result) {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						// The success result is cast to Integer. Only a value of 1 calls reportTag
						// and deletes the local file; any other value just ends the publishing
						// state.
						int state = (Integer) result;

						publishState = 0;

						if (1 == state) {
							reportTag();

							try {
								File f = new File(videoPath);
								f.delete();
							} catch (Exception ex) {
							}
						}
					}

					@Override
					public void onProgress(final double progress) {
						// Posted through the window's handler, which is bound to the thread that
						// built the window, before touching the dialog; a fraction of 0.42 becomes
						// 42.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null) {
									progressDialog.setProgress((int) (progress * 100));
								}
							}
						});
					}

					@Override
					public void onFailure(String msg) {
						publishState = 0;

						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				});
	}

	@Override
	public void onLoad() {
		super.onLoad();

		// A non-empty path brings up a yes/no dialog: yes clears the path and calls reportTag,
		// while no only cancels the dialog. With no path, reportTag runs at once.
		if (!TextUtils.isEmpty(videoPath)) {
			CommonDialog dialog = new CommonDialog(context56);
			dialog.setTitleText(context56.getString(R.string.Tips));
			dialog.setMessageText(context56.getString(R.string.dialog_message5));
			dialog.setConfirmButton(context56.getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt) {
							videoPath = "";
							reportTag();
						}
					});
			dialog.setCancelButton(context56.getString(R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt) {
							paramDialogInterface.cancel();
						}
					});
			dialog.show();
		} else {
			reportTag();
		}
	}

	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams lps) {
		setLayoutParams(lps);

		windowSettings = Setting.getBounds(lps);
		// Keeps the content view filling the window at its new size.
		contentView.setLayoutParams(Setting.makeLayoutParams(0, 0, lps.width,
				lps.height));
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any exception, such as a ClassCastException when obj is not a String, is swallowed.
			try {
				// both messages carry a new video path
				switch (msg.what) {
				case 277:
					videoPath = (String) msg.obj;
					playVideo();
					break;
				case 281:
					videoPath = (String) msg.obj;
					playVideo();
					break;
				}
			} catch (Exception ex) {
			}
		}
	};

	@Override
	public void onShown() {
		// If animating is not yet set, the call shows the toast and sets it; a later call made
		// while it is set runs reportTag instead.
		if (animating) {
			reportTag();
		} else {
			ToastUtils.show(R.string.wnd_back_again);
			animating = true;
		}
	}
}
