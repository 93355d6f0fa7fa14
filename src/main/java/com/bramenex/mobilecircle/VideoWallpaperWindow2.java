/*
 * Shows a detail window for one video wallpaper: a blurred copy of its picture sits behind a
 * resized video view that loops the preview or the downloaded file, with a download button
 * underneath. The constructor builds the views, then loadVideo loads the images, picks the video
 * source and sets up playback. Playback starts at once on Wi-Fi, or on a start-button tap
 * otherwise. adjustVideoSize resizes the views once the player knows the video size. The download
 * button leads to downloadVideo, which applies an already downloaded file as the wallpaper or
 * starts a download, after a purchase when one is needed.
 */
package com.bramenex.mobilecircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.download.DownLoadService;
import com.bramenex.download.DownloadUtils;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.BuyVideoDialog;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.topmenubar.VoiceTopMenuBar;
import com.bramenex.mobiletool.VideoWallpaperHelper;
import com.sollanix.data.VideoInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import jp.wasabeef.glide.transformations.BlurTransformation;

@SuppressLint("ValidFragment")
public class VideoWallpaperWindow2 extends SuperWindow{
    private View videoContainer;
    VideoView videoView;
    private ImageView startButton;
    ImageView blurBackground;
    ImageView previewImage;
    ImageView cornerImage;
    TextView sizeText;
    Button downloadButton;
    private VoiceTopMenuBar topMenuBar;
    /**
     * Set when the file exists at the save path; checked both when loading and when downloading.
     */
    private boolean downloaded = false;
    private Uri videoUri;
    private VideoInfo.VideoBean videoBean;
    /**
     * After initViews this holds the area below the top bar, not the window's own parameters; all
     * sizing code measures from it.
     */
    private AbsoluteLayout.LayoutParams layoutParams;
    /**
     * Volume applied to each player when it is prepared and by applyVolume.
     */
    private float volume;
    /**
     * Player from the latest onPrepared; null until then, so applyVolume only stores the volume.
     */
    MediaPlayer mediaPlayer;

    public VideoWallpaperWindow2(Context context, AbsoluteLayout.LayoutParams layoutParams, VideoInfo.VideoBean videoBean) {
        super(context);
        this.videoBean = videoBean;
        this.context = context;
        this.layoutParams = layoutParams;
        // initViews must run first, since loadVideo fills the views it finds.
        initViews(context);
        loadVideo();
    }

    private void playVideo() {
        if (videoView != null) {
            videoView.start();
        }
    }


    private void downloadVideo() {
        // Same save path as in loadVideo, so a file downloaded since the window opened is found
        // here too.
        String savePath = DownloadUtils.buildSavePath(context, videoBean.getVideo(), "wall_vedio");
        File file = new File(savePath);
        if (file.exists()) {
            downloaded = true;
        }
        // An existing file is set as the wallpaper straight away, with no new download.
        if (downloaded) {
            VideoWallpaperHelper.applyVideoWallpaper(context, file.getAbsolutePath());
            reportTag();
        } else {
            // A download starts without a purchase when the video is already bought, mobi is 0,
            // the favourable price parses to 0, or the user is a golden member. Otherwise a
            // purchase dialog appears, and the download starts only in its success callback.
            if (videoBean.getBuyflag() == 1 || videoBean.mobi == 0 || BooleanUtils.toFloat(videoBean.FavorablePrice) == 0 || Setting.loadUserInfo(context).isGoldenMember()) {
                // Free videos show the vip_download_tips toast; the other no-purchase cases show
                // the downloading toast.
                if (BooleanUtils.toFloat(videoBean.FavorablePrice) == 0) {
                    ToastUtils.show(context, context.getString(R.string.vip_download_tips));
                } else {
                    ToastUtils.show(context, context.getString(R.string.comm_downloading));
                }
                DownloadUtils.startDownload(videoBean.getVideo(), "wall_vedio", true, context);
                reportTag();
            } else {
                MobclickAgent.onEvent(context, "Buy_Video_Wallpapers");
                new BuyVideoDialog(context, videoBean, new MobileCircleApi.ResultCallback() {
                    @Override
                    public void onStart(String msg) {

                    }

                    @Override
                    public void onSuccess(Object obj) {
                        ToastUtils.show(context, context.getString(R.string.buy_wallvideo_tips));
                        DownloadUtils.startDownload(videoBean.getVideo(), "wall_vedio", true, context);
                        reportTag();
                    }

                    @Override
                    public void onFailure(String msg) {

                    }

                    @Override
                    public void onCancel(String msg) {

                    }
                }).showDialog();
            }
        }
        MobileCircleApi.isFlagDisabled(context, String.valueOf(videoBean.getID()));
    }


    public void loadVideo() {
        // The background gets a blurred copy of the picture and the preview image gets a plain
        // one; load errors fall back to a transparent colour.
        Glide.with(context)
                .load(videoBean.getPic())
                .crossFade()
                .error(R.color.transparent)
                .bitmapTransform(new BlurTransformation(context, 14, 3))
                .into(blurBackground);
        Glide.with(context)
                .load(videoBean.getPic())
                .crossFade()
                .error(R.color.transparent)
                .into(previewImage);
        sizeText.setText("高清视频大小： " + videoBean.getSize() + "MB");
        String savePath = DownloadUtils.buildSavePath(context, videoBean.getVideo(), "wall_vedio");
        File file = new File(savePath);
        // A downloaded file plays from disk; otherwise the preview URL is streamed.
        if (file.exists()) {
            downloaded = true;
            videoUri = Uri.fromFile(file);
        } else {
            videoUri = Uri.parse(videoBean.getPreview());
        }
        // The controller is attached but hidden, so no playback controls show.
        MediaController mediaController = new MediaController(context);
        mediaController.setVisibility(View.INVISIBLE);
        videoView.setMediaController(mediaController);
        // On Wi-Fi playback starts at once; otherwise it waits for the start button.
        if (NetworkUtils.isWifiConnected(context)) {
            startButton.setVisibility(View.INVISIBLE);
            videoView.setVideoURI(videoUri);
            // Volume is read before preparing so that onPrepared can apply it.
            volume = VideoWallpaperHelper.getVoiceVolume();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer2) {
                    mediaPlayer = mediaPlayer2;
                    // setVolume errors are swallowed so that sizing and the fade still run.
                    try {
                        mediaPlayer2.setVolume(volume, volume);
                    } catch (Exception e) {
                    }

                    adjustVideoSize(mediaPlayer2);
                    // Fades the preview image out over one second, revealing the playing video.
                    ViewCompat.animate(previewImage).alpha((float) 0).setDuration(1000).start();
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // One fallback: if the preview fails, the full video URL is tried. If that
                    // fails too, returning false leaves the error to VideoView's default handling.
                    Uri fullUri = Uri.parse(videoBean.getVideo());
                    if (fullUri.equals(videoUri)) {
                        return false;
                    }
                    videoUri = fullUri;
                    videoView.setVideoURI(videoUri);
                    playVideo();
                    return true;
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restarting on completion loops the video.
                    playVideo();
                }
            });
            playVideo();
        } else {
            startButton.setVisibility(View.VISIBLE);
            startButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap repeats the Wi-Fi setup with the same source, then hides the button
                    // before playing.
                    videoView.setVideoURI(videoUri);
                    volume = VideoWallpaperHelper.getVoiceVolume();
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            VideoWallpaperWindow2.this.mediaPlayer = mediaPlayer;
                            try {
                                mediaPlayer.setVolume(volume, volume);
                            } catch (Exception e) {
                            }
                            adjustVideoSize(mediaPlayer);
                            ViewCompat.animate(previewImage).alpha((float) 0).setDuration(1000).start();
                        }
                    });
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playVideo();
                        }
                    });
                    startButton.setVisibility(View.INVISIBLE);
                    playVideo();
                }
            });
        }
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A URL already in the download queue only shows the downloading toast.
                if (DownLoadService.isUrlQueued(videoBean.getVideo())) {
                    ToastUtils.show(context, context.getString(R.string.comm_downloading));
                    return;
                }
                // Downloading needs a stored user name; without one, the login screen is shown.
                if (Setting.isUserNameSet()) {
                    downloadVideo();
                } else {
                    MobileToolUtils.showLogin(context);
                }
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (videoView != null) {
            videoView.setVisibility(visibility);
        }
        // Becoming visible resumes playback when the start button is hidden, meaning playback was
        // already set up; before a tap off Wi-Fi, nothing plays.
        if (visibility == VISIBLE && startButton != null && startButton.getVisibility() != VISIBLE) {
            playVideo();
        }
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        if (previewImage != null) {
            previewImage.clearAnimation();
        }
        if (videoView != null) {
            // videoView is nulled after stopping, so later playVideo and setVisibility calls do
            // nothing.
            videoView.stopPlayback();
            videoView = null;
        }
    }

    private void initViews(Context context) {
        BuyVideoDialog.videoUrl = "";
        // The top bar takes a strip Setting.size40 high across the top of the window.
        topMenuBar = new VoiceTopMenuBar(context, new AbsoluteLayout.LayoutParams(layoutParams.width,
                Setting.size40, 0, 0), this);
        addView(topMenuBar);
        blurBackground = new ImageView(context);
        blurBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(blurBackground);
        videoContainer = View.inflate(context, R.layout.activity_vedio_detail, null);
        // From here on, layoutParams describes the area under the bar: the window's width, and its
        // height minus Setting.size40.
        layoutParams = Setting.makeLayoutParams(0, Setting.size40, layoutParams.width, layoutParams.height - Setting.size40);
        addView(videoContainer, layoutParams);
        videoView = (VideoView) videoContainer.findViewById(R.id.videoview);
        startButton = (ImageView) videoContainer.findViewById(R.id.videoview_start);
        previewImage = (ImageView) videoContainer.findViewById(R.id.videoview_pre_image);
        cornerImage = (ImageView) videoContainer.findViewById(R.id.videoview_corner);
        sizeText = (TextView) videoContainer.findViewById(R.id.tv_size);
        downloadButton = (Button) videoContainer.findViewById(R.id.btn_download);
        // Default frame before the video size is known: two thirds of the width, with a height of
        // 80/45 of that. For example, width 900 gives 600 by 1066.
        int width43 = layoutParams.width * 2 / 3;
        int height8045 = width43 * 80 / 45;
        resizeViews(layoutParams, width43, height8045);
    }

    private void resizeViews(AbsoluteLayout.LayoutParams layoutParams, int width43, int height8045) {
        ViewGroup.LayoutParams videoLP = videoView.getLayoutParams();
        videoLP.width = width43;
        videoLP.height = height8045;
        videoView.setLayoutParams(videoLP);
        RelativeLayout.LayoutParams imageLP = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
        imageLP.width = width43;
        imageLP.height = height8045;
        previewImage.setLayoutParams(imageLP);
        RelativeLayout.LayoutParams cornerLP = (RelativeLayout.LayoutParams) cornerImage.getLayoutParams();
        // The corner frame is larger than the video by the dp_1 and dp_2 dimensions.
        cornerLP.width = width43 + getResources().getDimensionPixelSize(R.dimen.dp_1);
        cornerLP.height = height8045 + getResources().getDimensionPixelSize(R.dimen.dp_2);
        cornerImage.setLayoutParams(cornerLP);
        RelativeLayout.LayoutParams startLP = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
        // The start button sits half the frame height down from the top.
        startLP.topMargin = (height8045 + getResources().getDimensionPixelSize(R.dimen.dp_2)) / 2;
        startButton.setLayoutParams(startLP);
        // The blurred background takes the container's area.
        blurBackground.setLayoutParams(layoutParams);
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        // The container area is recomputed below the bar; the video sizes are not recalculated
        // here.
        this.layoutParams = Setting.makeLayoutParams(0, Setting.size40, layoutParams.width, layoutParams.height - Setting.size40);
        topMenuBar.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutParams.width, Setting.size40, 0, 0));
        videoContainer.setLayoutParams(this.layoutParams);
    }

    private void adjustVideoSize(MediaPlayer mediaPlayer) {
        int width43 = (int) (layoutParams.width * 2.0f / 3.0f);
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        // Unknown sizes, reported as 0 or less, fall back to the default frame.
        if (videoWidth <= 0) {
            videoWidth = width43;
        }
        if (videoHeight <= 0) {
            videoHeight = (width43 * 80) / 45;
        }
        // landscape videos take the full width
        if (videoWidth > videoHeight) {
            width43 = layoutParams.width;
        }
        // The height keeps the video's aspect ratio. A 1920 by 1080 video in a 900-wide area gets
        // 900 by 506, and a 720 by 1280 video gets 600 by 1066.
        resizeViews(layoutParams, width43, (videoHeight * width43) / videoWidth);
    }

    /**
     * Stores the volume for players prepared later and applies it to the current one. Exceptions
     * from setVolume, such as from a player in a state that rejects it, are ignored.
     */
    public void applyVolume(float volume) {
        this.volume = volume;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume, volume);
            }
        } catch (Exception e) {
        }
    }
}
