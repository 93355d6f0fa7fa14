/*
 * Builds an absolutely positioned music player panel and connects its controls to the MediaPlayer
 * and lyric lines held by the parent MusicPlayWindow, which it reaches through getParent(). The
 * constructor places the children in a chain, each position worked out from the bounds of children
 * placed before it, and onLayoutParamsChanged repeats that chain when the panel is resized. Two
 * handler loops keep the display current: a one-second task matches the volume bar and mute icon
 * to the music stream volume, and a 600 ms message chain started by showSong refreshes the time
 * text, the progress bar and the lyric window. The paused flag decides whether the play and pause
 * buttons resume the current track or hand off to the parent. Play order, repeat mode and volume
 * are kept with Setting.saveSetting and read back when the panel is built.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramenex.MusicPlayWindow;
import com.bramenex.R;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.MyImageView;
import com.sollanix.control.ScrollTextView;
import com.sollanix.mobiletool.Setting;

/**
 * <strong>播放界面控件</strong>
 * 无需依赖具体的布局，包括快进条，开始，暂停、显示播放列表、停止，音量控制功能
 */
public class PlayerWindow extends SuperWindow {
    /**
     * 音频管理器
     */
    private AudioManager audioManager;
    /**
     * 音量
     */
    private SeekBar volumeBar;
    /**
     * 进度条
     */
    private SeekBar progressBar;
    /**
     * 左角头图片按钮
     */
    private MyImageView topLeftButton;
    /**
     * 右角头图片按钮
     */
    private MyImageView topRightButton;
    /**
     * 顶部中间图片
     */
    private MyImageView topMiddleView;
    /**
     * 歌曲名称
     */
    private TextView titleText;
    /**
     * 左边面板
     */
    private MyImageView leftPanel;
    /**
     * 右边面板
     */
    private MyImageView rightPanel;
    /**
     * 歌词底部栏
     */
    private MyImageView lyricBarLeft;
    /**
     * Middle piece of the lyric bar. It starts where the left piece ends and is sized to fill the
     * gap up to lyricBarRight.
     */
    private MyImageView lyricBarMiddle;
    /**
     * Right piece of the lyric bar, pinned scaleSmall(95) in from the right edge of the panel.
     */
    private MyImageView lyricBarRight;
    /**
     * 歌词内容
     */
    private TextView lyricText;
    /**
     * 底部左边框
     */
    private MyImageView coverIcon;
    /**
     * 时间栏背景
     */
    private MyImageView albumCover;
    /**
     * 滚动标题背景
     */
    private MyImageView discImage;
    /**
     * 滚动显示的歌曲名称
     */
    private ScrollTextView lyricsView;
    /**
     * 模式区左边框
     */
    private MyImageView modeLeftButton;
    /**
     * 模式区右边背景
     */
    private MyImageView modeRightButton;
    /**
     * 顺序/随机状态
     */
    private String randomMode;
    /**
     * 顺序/随机切换按钮
     */
    private MyImageView randomButton;
    /**
     * 重复播放按钮
     */
    private MyImageView repeatButton;
    /**
     * 循环状态
     */
    private String repeatMode;
    /**
     * 进度条左边框
     */
    private MyImageView volumeIcon;
    /**
     * 音量条背景框
     */
    private MyImageView seekArea;
    /**
     * 音量条右边框
     */
    private MyImageView endIcon;
    /**
     * 时间文本
     */
    private TextView timeText;
    /**
     * 上一首图片按钮
     */
    private ImageButtonEx prevButton;
    /**
     * 播放按钮控件
     */
    private ImageButtonEx playButton;
    /**
     * Status image shown while playback is off. It shares one rectangle with pauseIcon, and
     * setPlayingState keeps one of the two visible.
     */
    private ImageView playIcon;
    /**
     * 暂停按钮控件
     */
    private ImageButtonEx pauseButton;
    /**
     * Status image shown while playing. The constructor hides it because nothing is playing when
     * the panel is built.
     */
    private ImageView pauseIcon;
    /**
     * 停止按钮控件
     */
    private ImageButtonEx stopButton;
    /**
     * 下一首按钮
     */
    private ImageButtonEx nextButton;
    /**
     * 音量图片按钮
     */
    private MyImageView waveButton;
    /**
     * 播放列表按钮
     */
    private ImageButtonEx listButton;
    /**
     * 是否已暂停
     */
    private boolean paused = false;
    /**
     * 音量
     */
    private int volumeLevel;
    /**
     * 歌词刷新计数，用于切换星星符号
     */
    private int lyricTick = 0;
    /**
     * 控制按钮背景
     */
    private MyImageView infoPanel;

    /**
     * 构造函数
     *
     * @param context      Activity上下文
     * @param layoutParams 绝对布局参数
     */
    public PlayerWindow(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        setLayoutParams(layoutParams);
        // windowSettings must be set before any child is placed, because widths below are derived
        // from it.
        windowSettings = Setting.getBounds(layoutParams);
        //界面主体背景
        this.setBackgroundColor(Color.parseColor("#1c3d7d"));
        // Every volume read and write in this class goes through this manager and works only on
        // STREAM_MUSIC.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //顶部左边图标
        topLeftButton = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_1, 0, 0,
                Setting.scaleSmall(75), Setting.scaleSmall(21));
        // The top-left image's bounds anchor the top row. Its right edge is where the middle strip
        // and title start, and its top and height are reused by the right image and the title.
        Setting.LayoutBounds windowBounds1 = Setting.getBounds(topLeftButton);
        //顶部右边图标
        topRightButton = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_3,
                windowSettings.width - Setting.scaleSmall(102), windowBounds1.top,
                Setting.scaleSmall(102), windowBounds1.height);
        Setting.LayoutBounds windowBounds2 = Setting.getBounds(topRightButton);
        // The middle strip takes the width left over between the two corner images, W minus both
        // corner widths. The three top pieces therefore span the whole panel width W.
        topMiddleView = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_2, windowBounds1.right,
                windowBounds1.top,
                windowSettings.width - windowBounds1.width - windowBounds2.width, windowBounds1.height);
        //顶部中间
        titleText = Setting.addFontedTextView(context, this, "", windowBounds1.right, windowBounds1.top - 2,
                windowSettings.width - windowBounds1.width - windowBounds2.width, windowBounds1.height);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        titleText.setTextSize(Setting.scaleMedium(11));
        //左边面板
        leftPanel = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_4, windowBounds1.left,
                windowBounds1.bottom,
                Setting.scaleSmall(3), windowSettings.height - windowBounds1.height - Setting.scaleSmall(130));
        // The side panels run from below the top row down to scaleSmall(130) above the bottom,
        // which leaves room for the lyric bar and control rows. Their top and height also size
        // lyricText.
        Setting.LayoutBounds windowBounds3 = Setting.getBounds(leftPanel);
        //右边面板
        rightPanel = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_5,
                windowSettings.width - Setting.scaleSmall(3),
                windowBounds3.top, Setting.scaleSmall(3), windowBounds3.height);
        Setting.LayoutBounds windowBounds4 = Setting.getBounds(rightPanel);
        //歌词栏左边
        lyricBarLeft = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_6_left, windowBounds3.left,
                windowBounds3.bottom,
                Setting.scaleSmall(78), Setting.scaleSmall(23));
        //中间
        Setting.LayoutBounds windowBounds5 = Setting.getBounds(lyricBarLeft);
        // The middle piece starts at scaleSmall(78), the left piece's width. Its width, W -
        // scaleSmall(95) - left width, ends exactly where lyricBarRight begins at W -
        // scaleSmall(95), so the three pieces add up to W.
        lyricBarMiddle = Setting.addResImageView(context, this, R.drawable.player_6_middle, Setting.scaleSmall(78),
                windowBounds3.bottom,
                windowSettings.width - Setting.scaleSmall(95) - windowBounds5.width, Setting.scaleSmall(23),
                ImageView.ScaleType.CENTER_CROP);
        //右边
        lyricBarRight = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_6_right,
                windowSettings.width - Setting.scaleSmall(95),
                windowBounds3.bottom, Setting.scaleSmall(95), Setting.scaleSmall(23));
        //歌词文本
        final String initText = context.getString(R.string.SongWordTips);
        // The lyric text fills the area between the two side panels at their full height. The text
        // is vertically centred, so the five-line window built by updateLyrics sits in the middle
        // of that area.
        lyricText = Setting.addFontedTextView(context, this, initText,
                windowBounds3.left + Setting.inset, windowBounds3.top, windowBounds4.left - windowBounds3.left - 20,
                windowBounds3.height);
        lyricText.setTextColor(Color.WHITE);
        lyricText.setTextSize(Setting.scaleMedium(18));
        lyricText.setLineSpacing(5, 1);
        lyricText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        //底部左边框
        coverIcon = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_7, windowBounds1.left,
                windowBounds5.bottom,
                Setting.scaleSmall(17), Setting.scaleSmall(50));
        // The bottom block starts below the lyric bar. Its top is shared by the time bar and the
        // mode area to its right.
        Setting.LayoutBounds windowBounds6 = Setting.getBounds(coverIcon);
        //时间栏背景
        albumCover = Setting.addResImageView(context, this, R.drawable.player_8, windowBounds6.right, windowBounds6.top,
                windowSettings.width - Setting.scaleSmall(17) - Setting.scaleSmall(44) - windowBounds6.width,
                Setting.scaleSmall(28),
                ImageView.ScaleType.CENTER_CROP);
        //滚动标题背景
        Setting.LayoutBounds windowBounds7 = Setting.getBounds(albumCover);
        // The time bar's width, W - scaleSmall(17) - scaleSmall(44) - coverIcon width, leaves
        // exactly the room taken by modeLeftButton (17) and modeRightButton (44), so that row adds
        // up to W. The scrolling title strip below copies the time bar's left edge and width.
        discImage = Setting.addResImageView(context, this, R.drawable.player_9, windowBounds7.left,
                windowBounds7.bottom,
                windowBounds7.width, Setting.scaleSmall(22),
                ImageView.ScaleType.CENTER_CROP);
        Setting.LayoutBounds windowBounds8 = Setting.getBounds(discImage);
        //播放状态图标
        playIcon = com.bramenex.Setting.addResImageView(context, this, R.drawable.act,
                windowBounds7.right - Setting.scaleSmall(86),
                windowBounds7.bottom - Setting.scaleSmall(33),
                Setting.scaleSmall(86), Setting.scaleSmall(33));
        // playIcon and pauseIcon fill the same rectangle at the bottom-right corner of the time
        // bar. The icon's width is subtracted from timeText's width so the time never runs under
        // the icon.
        Setting.LayoutBounds windowBounds9 = Setting.getBounds(playIcon);
        pauseIcon = com.bramenex.Setting.addResImageView(context, this, R.drawable.actup,
                windowBounds7.right - Setting.scaleSmall(86),
                windowBounds7.bottom - Setting.scaleSmall(33),
                Setting.scaleSmall(86), Setting.scaleSmall(33));
        // Hidden at start so that only the play-off image shows until setPlayingState(true).
        pauseIcon.setVisibility(View.INVISIBLE);
        //显示时间
        timeText = Setting.addFontedTextView(context, this, "00:00 | 00:00", windowBounds7.left, windowBounds7.top,
                windowBounds7.width - windowBounds9.width,
                windowBounds7.height);
        timeText.setGravity(Gravity.CENTER);
        //滚动标题
        lyricsView = Setting.addScrollText(context, this, "", windowBounds8.left, windowBounds8.top,
                windowBounds8.width, windowBounds8.height);
        lyricsView.setTextSize(Setting.scaleMedium(11));
        //模式区左边框
        modeLeftButton = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_10, windowBounds7.right,
                windowBounds6.top,
                Setting.scaleSmall(17), Setting.scaleSmall(50));
        Setting.LayoutBounds windowBounds10 = Setting.getBounds(modeLeftButton);
        //模式右边
        modeRightButton = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_11, windowBounds10.right,
                windowBounds6.top,
                Setting.scaleSmall(44), Setting.scaleSmall(50));
        //加载播放模式 顺序 随机 重复 或 不重复
        randomMode = Setting.readSetting(context, "RandomMode", "Sequence");
        // A stored value other than "Sequence" shows the random icon.
        int randomModeDrawable = randomMode.equals("Sequence") ? R.drawable.player_xunhuan : R.drawable.player_suiji;
        randomButton = com.bramenex.Setting.addResImageView(context, this, randomModeDrawable, windowBounds10.right,
                windowBounds6.top + Setting.scaleSmall(2), Setting.scaleSmall(36),
                Setting.scaleSmall(19));
        Setting.LayoutBounds windowBounds11 = Setting.getBounds(randomButton);
        // The listener reads the stored mode again rather than trusting the field. It flips the
        // mode between "Sequence" and "Random", saves it, and only then picks the icon and toast
        // from the new value. A stored value that is neither word counts as random and flips to
        // "Sequence".
        randomButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                randomMode = Setting.readSetting(context, "RandomMode", "Sequence");
                randomMode = randomMode.equals("Sequence") ? "Random" : "Sequence";
                Setting.saveSetting(context, "RandomMode", randomMode);
                ((MyImageView) v).setImageBitmap(Setting.getDrawableBitmap(context,
                        randomMode.equals("Sequence") ? R.drawable.player_xunhuan : R.drawable.player_suiji));
                Setting.showToast(context, randomMode.equals("Sequence") ? context.getString(R.string.SetSequenceSuccess) :
                        context.getString(R.string.SetRandomSuccess));
            }
        });
        //播放模式
        repeatMode = Setting.readSetting(context, "RepeatMode", "NoRepeat");
        // A stored value other than "NoRepeat" shows the loop icon.
        int repeatModeDrawable = repeatMode.equals("NoRepeat") ? R.drawable.player_s : R.drawable.player_r;

        repeatButton = com.bramenex.Setting.addResImageView(context, this, repeatModeDrawable, windowBounds10.right,
                windowBounds11.bottom + 4, Setting.scaleSmall(36),
                Setting.scaleSmall(19));
        // Same read, flip and save steps as randomButton, alternating between "NoRepeat" and
        // "Loop" before the icon and toast change.
        repeatButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                repeatMode = Setting.readSetting(context, "RepeatMode", "NoRepeat");
                repeatMode = repeatMode.equals("NoRepeat") ? "Loop" : "NoRepeat";
                Setting.saveSetting(context, "RepeatMode", repeatMode);
                ((MyImageView) v).setImageBitmap(Setting.getDrawableBitmap(context, repeatMode.equals("NoRepeat") ? R.drawable.player_s : R.drawable.player_r));
                Setting.showToast(context, repeatMode.equals("NoRepeat") ? context.getString(R.string.SetSingleModeSuccess) :
                        context.getString(R.string.SetRepeatModeSuccess));
            }
        });
        //进度条左边框
        volumeIcon = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_12, windowBounds6.left,
                windowBounds6.bottom,
                Setting.scaleSmall(6), Setting.scaleSmall(24));
        Setting.LayoutBounds windowBounds12 = Setting.getBounds(volumeIcon);
        //播放进度条
        progressBar = new SeekBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 is only the starting range. showSong replaces it with the track
        // duration in milliseconds, so the bar's progress, getPosition and the seek target all use
        // one unit.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        progressBar.setBackgroundDrawable(null);
        progressBar.setProgressDrawable(new BitmapDrawable(Setting.getDrawableBitmap(context, R.drawable.player_13)));
        progressBar.setThumb(new BitmapDrawable(Setting.getDrawableBitmap(context, R.drawable.player_scword)));
        // The progress bar fills the row between volumeIcon and listButton. Its width is W -
        // scaleSmall(93) - volumeIcon width, and listButton starts at W - scaleSmall(93).
        AbsoluteLayout.LayoutParams LayoutParams2 = new AbsoluteLayout.LayoutParams(
                windowSettings.width - Setting.scaleSmall(93) - windowBounds12.width, windowBounds12.height,
                windowBounds12.right, windowBounds12.top);
        addView(progressBar, LayoutParams2);
        // The seek runs only when the user lets go of the thumb, so a drag does not seek at every
        // step. The progress value is passed on as milliseconds.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekTo2(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        //右边列表按钮
        listButton = Setting.addTextButton(context, this, context.getString(R.string.BtnShowList), Color.BLACK,
                R.drawable.player_14,
                windowSettings.width - Setting.scaleSmall(93), windowBounds12.top, Setting.scaleSmall(93),
                Setting.scaleSmall(24),
                R.drawable.btn_config);
        listButton.setLabelSize(Setting.scaleMedium(9));
        // The buttons are direct children of this panel, so two getParent() steps reach the
        // MusicPlayWindow that owns the playlist and player.
        listButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayWindow w = (MusicPlayWindow) v.getParent().getParent();
                w.toggleMusicView();
            }
        });
        //控制按钮背景
        infoPanel = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_15, windowBounds12.left,
                windowBounds12.bottom,
                Setting.scaleSmall(184), Setting.scaleSmall(33));
        // Background for the control buttons. Its right edge is where the volume area seekArea
        // starts.
        Setting.LayoutBounds windowBounds13 = Setting.getBounds(infoPanel);
        //音量条背景
        seekArea = Setting.addResImageView(context, this, R.drawable.player_16, windowBounds13.right, windowBounds13.top,
                windowSettings.width - Setting.scaleSmall(43) - windowBounds13.width, windowBounds13.height,
                ImageView.ScaleType.FIT_XY);
        // seekArea's width, W - scaleSmall(43) - infoPanel width, ends where endIcon begins at W -
        // scaleSmall(43). volumeBar is later fitted inside these bounds.
        Setting.LayoutBounds windowBounds14 = Setting.getBounds(seekArea);
        //音量条右边框
        endIcon = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_17,
                windowSettings.width - Setting.scaleSmall(43),
                windowBounds13.top,
                Setting.scaleSmall(43), windowBounds13.height);
        //上一首按钮
        prevButton = Setting.addImageButtonEx(context, this, R.drawable.player_pre, R.drawable.player_pre,
                windowBounds13.left + Setting.scaleSmall(10), windowBounds13.top, Setting.scaleSmall(28),
                Setting.scaleSmall(26));
        // Clearing paused before moving on means the next play press starts the selected track
        // instead of trying to resume the old one.
        prevButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PlayerWindow.this.paused = false;
                MusicPlayWindow w = (MusicPlayWindow) v.getParent().getParent();
                w.playPrevious();
            }
        });
        //播放按钮
        Setting.LayoutBounds windowBounds15 = Setting.getBounds(prevButton);
        playButton = Setting.addImageButtonEx(context, this, R.drawable.player_play, R.drawable.player_play_over,
                windowBounds15.right, windowBounds15.top, Setting.scaleSmall(29),
                Setting.scaleSmall(29));
        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // While paused, play resumes the current track where it stopped and clears the
                // flag. Otherwise the parent starts whatever item is selected.
                if (PlayerWindow.this.paused) {
                    PlayerWindow.this.resume();
                    PlayerWindow.this.paused = false;
                } else {
                    MusicPlayWindow w = (MusicPlayWindow) v.getParent().getParent();
                    w.playSelected();
                }
            }
        });
        //暂停按钮
        pauseButton = Setting.addImageButtonEx(context, this, R.drawable.player_pause, R.drawable.player_pause,
                Setting.getBounds(playButton).right,
                windowBounds15.top, Setting.scaleSmall(29), Setting.scaleSmall(28));
        // Pause acts as a toggle. If not paused, it pauses the player, shows the play-off image
        // and stops the title scroll. If already paused, it resumes.
        pauseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PlayerWindow.this.paused) {
                    PlayerWindow.this.resume();
                } else {
                    MediaPlayer p = PlayerWindow.this.getPlayer();
                    // With no player the click is dropped before the flag flip, so paused stays
                    // false.
                    if (p == null) {
                        return;
                    }
                    p.pause();
                    setPlayingState(false);
                    lyricsView.stopScroll();
                }
                // Reached from both branches: a pause sets the flag to true and a resume sets it
                // back to false.
                PlayerWindow.this.paused = !PlayerWindow.this.paused;
            }
        });
        stopButton = Setting.addImageButtonEx(context, this, R.drawable.player_stop, R.drawable.player_stop,
                Setting.getBounds(pauseButton).right,
                windowBounds15.top, Setting.scaleSmall(29), Setting.scaleSmall(29));
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback();
            }
        });
        //下一首按钮
        nextButton = Setting.addImageButtonEx(context, this, R.drawable.player_bef, R.drawable.player_bef,
                Setting.getBounds(stopButton).right, windowBounds15.top, Setting.scaleSmall(28),
                Setting.scaleSmall(26));
        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MusicPlayWindow w = (MusicPlayWindow) v.getParent().getParent();
                w.playNext();
            }
        });
        Setting.LayoutBounds windowBounds16 = Setting.getBounds(nextButton);
        // The starting icon follows the current stream volume, showing the mute image when it is
        // 0.
        waveButton = com.bramenex.Setting.addResImageView(context, this,
                getVolume() == 0 ? R.drawable.player_wave_over : R.drawable.player_wave,
                windowBounds16.right + Setting.scaleSmall(10), windowBounds15.top + Setting.inset,
                Setting.scaleSmall(19), Setting.scaleSmall(20));
        waveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果是静音，再次则显示原来的音量
                int volume = getVolume() == 0 ? volumeLevel == 0 ? 10 : volumeLevel : 0;
                // If the stream is muted, this restores volumeLevel, or 10 when volumeLevel is 0;
                // otherwise it mutes to 0. volumeLevel is left unchanged, so a level of 6 becomes
                // 0 on one click and 6 again on the next.
                setVolumeLevel(volume);
                ((MyImageView) v).setImageBitmap(Setting.getDrawableBitmap(context, getVolume() == 0 ? R.drawable.player_wave_over :
                        R.drawable.player_wave));
            }
        });
        // The saved level is loaded before the volume bar is built because it becomes the bar's
        // starting progress and the level the mute button restores.
        volumeLevel = loadVolume();
        // 音量条
        volumeBar = new SeekBar(context, null, android.R.attr.progressBarStyleHorizontal);

        // The bar runs 0 to 10, the same level scale that setVolumeLevel and getVolumeProgress
        // convert to and from.
        volumeBar.setMax(10);
        volumeBar.setProgress(volumeLevel);
        volumeBar.setSecondaryProgress(0);
        volumeBar.setBackgroundDrawable(null);
        volumeBar.setProgressDrawable(new BitmapDrawable(Setting.getDrawableBitmap(context, R.drawable.player_scr)));
        volumeBar.setThumb(new BitmapDrawable(Setting.getDrawableBitmap(context, R.drawable.player_scrc)));
        // The bar is scaleSmall(10) tall and centred in seekArea at top + (height -
        // scaleSmall(10)) / 2. For example, a height of 33 and a bar of 10 give an offset of 23 /
        // 2 = 11 with integer division.
        LayoutParams2 = new AbsoluteLayout.LayoutParams(windowBounds14.width, Setting.scaleSmall(10),
                windowBounds14.left, windowBounds14.top + (windowBounds14.height - Setting.scaleSmall(10)) / 2);
        addView(volumeBar, LayoutParams2);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The chosen level is stored in volumeLevel so that the mute button can return to
                // it later.
                volumeLevel = seekBar.getProgress();
                setVolumeLevel(volumeLevel);
            }
        });
        // A delay of 0 runs the first volume sync as soon as the handler's queue reaches it. After
        // that, the task reposts itself every second.
        updateHandler.postDelayed(updateTask, 0);
    }

    /**
     * 获取歌词提示显示的星符
     *
     * @return 歌词星
     */
    private String getStarMarker() {
        // lyricTick goes up once per updateLyrics call that has lyrics, so the marker alternates
        // on each refresh: ticks 4, 5, 6 give ★, ☆, ★.
        return lyricTick % 2 == 0 ? "★" : "☆";
    }

    /**
     * 获取最大播放音量
     *
     * @return 最大播放音量
     */
    private int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Any exception while reading the parent is caught, so this returns null when there is no
     * parent or it is not a MusicPlayWindow. The parent's player can also be null, which is why
     * every caller checks the result.
     */
    private MediaPlayer getPlayer() {
        try {
            MusicPlayWindow pw = (MusicPlayWindow) getParent();
            return pw.player;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 获取当前播放音量
     *
     * @return 当前播放音量
     */
    private int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 重置播放
     */
    private void resetPlayback() {
        // Puts the panel back in its idle look: the play-off image, tips asking the user to choose
        // media, and a halted title scroll. Exceptions from these view calls are swallowed.
        try {
            setPlayingState(false);
            lyricText.setText(context.getString(R.string.SelectMediaTips));
            lyricsView.setScrollText(context.getString(R.string.SelectMediaListTips));
            lyricsView.stopScroll();
        } catch (Exception ignored) {
        }
    }

    /**
     * 滚动歌词显示
     */
    private void updateLyrics() {
        // The lyrics and the window text are kept on the parent. w.lyrics holds the raw lines, and
        // w.title keeps the most recently built window between calls.
        MusicPlayWindow w = (MusicPlayWindow) getParent();
        // Keeps the counter small. Only whether it is even or odd matters to getStarMarker.
        if (lyricTick > 1000) {
            lyricTick = 0;
        }
        try {
            // The position is matched by its "mm:ss" text. For example, 65000 ms gives "01:05",
            // and the first lyric line containing that text counts as the current line.
            String pos = formatTime(getPosition());
            if (w.lyrics != null) {
                lyricTick++;
                int i = -1;
                // When no line contains the current second, w.title keeps the window built
                // earlier, so the display holds still between timestamps.
                for (String s : w.lyrics) {
                    i++;
                    if (s.indexOf(pos) != -1) {
                        String before2, before1, current, after1, after2;
                        // The two lines before and the two after get a "☆" prefix. Indices outside
                        // the array give "", so near the first or last line the window shows fewer
                        // neighbours.
                        int index = i - 2;
                        before2 = index >= 0 ? formatLyricLine(w.lyrics[index], "☆") : "";
                        index = i - 1;
                        before1 = index >= 0 ? formatLyricLine(w.lyrics[index], "☆") : "";
                        // 当前行先用占位符标记，显示时替换为闪烁的星符
                        current = formatLyricLine(w.lyrics[i], "[dot]");
                        after1 = i + 1 < w.lyrics.length ? formatLyricLine(w.lyrics[i + 1], "☆") : "";
                        // index is reused here for the second line after the current one, and it
                        // is assigned inside the bounds check.
                        after2 = (index = i + 2) < w.lyrics.length ? formatLyricLine(w.lyrics[index], "☆") : "";
                        w.title = before2 + before1 + current + after1 + after2;
                        break;
                    }
                }
                // Each formatted line ends with "\n". Dropping the final one keeps an empty line
                // from appearing under the window.
                if (w.title.endsWith("\n")) {
                    w.title = w.title.substring(0, w.title.length() - 1);
                }
                // The placeholder is swapped only at display time, so the current line's marker
                // blinks on each refresh even when the window text itself does not change.
                lyricText.setText(w.title.replace("[dot]", getStarMarker()));
            } else {
                // With no lyrics loaded on the parent, a failure notice replaces the window and
                // lyricTick does not advance.
                lyricText.setText(context.getString(R.string.FindLrcFailure));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 获取音量等级（0-10）
     *
     * @return 音量等级
     */
    private int getVolumeProgress() {
        // Integer division rounds down. For example, a maximum of 15 and a volume of 7 give 70 /
        // 15 = 4, while a volume of 1 gives 0.
        return getVolume() * 10 / getMaxVolume();
    }

    /**
     * 读取保存的音量等级
     */
    private int loadVolume() {
        // The stored value is the raw stream volume written by onDetachedFromWindow. When none is
        // stored, the current volume is used, and the result is rescaled to 0–10: a saved 9 with a
        // maximum of 15 gives 90 / 15 = 6.
        String volStr = Setting.readSetting(context, "Volume", getVolume() + "");
        return volStr.equals("") ? 0 : Setting.parseLeadingInt(volStr) * 10 / getMaxVolume();
    }

    /**
     * 刷新进度
     */
    private void refreshProgress() {
        // Shows the duration first and the position second, both as "mm:ss".
        timeText.setText(formatTime(getDuration2()) + " | " + formatTime(getPosition()));
        // The position is in milliseconds, matching the maximum that showSong set from the
        // duration.
        progressBar.setProgress(getPosition());
        updateLyrics();
        // Each refresh queues the next one 600 ms later. The chain continues until
        // onDetachedFromWindow removes the pending message.
        Message message = uiHandler.obtainMessage(22);
        uiHandler.sendMessageDelayed(message, 600);
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        // A missing player is skipped, but the flag reset and the idle display below still run.
        MediaPlayer p = getPlayer();
        if (p != null) {
            p.stop();
        }
        // A stopped player cannot be resumed, so the next play press starts the song again.
        paused = false;
        resetPlayback();
    }

    /**
     * A Handler made without arguments is bound to the looper of the thread that constructs it, so
     * updateTask runs on that thread.
     */
    private Handler updateHandler = new Handler();
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            //获取音量
            volumeBar.setProgress(getVolumeProgress());
            // Reads the stream volume each second, so volume changes made outside this panel
            // appear on the bar and the mute icon within a second.
            waveButton.setImageBitmap(Setting.getDrawableBitmap(context, getVolume() == 0 ? R.drawable.player_wave_over :
                    R.drawable.player_wave));
            // The task reposts itself. Only removeCallbacks in onDetachedFromWindow ends this
            // loop.
            updateHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Whether the refresh chain was running when the window was detached.
     */
    private boolean refreshPending = false;

    /**
     * Only messages with what 22 do anything. Each one runs refreshProgress, which queues the
     * next.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 22:  //刷新任务
                    refreshProgress();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 格式化歌词
     *
     * @param s      歌词行
     * @param prefix 行首标记
     * @return 新的歌词行
     */
    private String formatLyricLine(String s, String prefix) {
        // The lyric is the text after the last "]", so "[00:10][01:05]Hello" gives "☆Hello\n" for
        // the prefix "☆". Carriage returns and newlines are removed before trimming.
        if (s.lastIndexOf("]") != -1) {
            s = s.substring(s.lastIndexOf("]") + 1).replace("\r", "").replace("\n", "").trim();
            if (s.length() > 0) {
                return prefix + s + "\n";
            }
            // A timed line with no text after its tag becomes a separator built from the
            // PlaySongSpan string, so the window still shows a row for it.
            return prefix + "=====" + context.getString(R.string.PlaySongSpan) + "=====\n";
        }
        // A line without any "]" adds nothing to the window.
        return "";
    }

    /**
     * The track length in milliseconds, or 0 when there is no player. showSong uses it as the
     * progress bar's maximum.
     */
    public int getDuration2() {
        MediaPlayer p = getPlayer();
        return p == null ? 0 : p.getDuration();
    }

    public int getPosition() {
        MediaPlayer p = getPlayer();
        return p == null ? 0 : p.getCurrentPosition();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the refresh chain only if a refresh was queued when the panel was detached. The
        // flag is cleared first so the chain is restarted only once.
        if (refreshPending) {
            refreshPending = false;
            uiHandler.sendMessage(uiHandler.obtainMessage(22));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        updateHandler.removeCallbacks(updateTask);
        // Records whether a refresh was pending before removing it, so that onAttachedToWindow
        // knows whether to restart it.
        refreshPending = uiHandler.hasMessages(22);
        uiHandler.removeMessages(22);
        // Saves the raw stream volume from 0 to the stream maximum. loadVolume rescales it to 0–10
        // when the panel is next built.
        Setting.saveSetting(context, "Volume", getVolume() + "");//保存音量到配置文件
        super.onDetachedFromWindow();
    }

    private void setVolumeLevel(int level) {
        int maxV = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Converts the 0–10 level to the stream's range: level 4 with a maximum of 15 gives 60 /
        // 10 = 6. A flags value of 0 requests no system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level * maxV / 10, 0);
    }

    private void setPlayingState(boolean m) {
        // true shows pauseIcon and hides playIcon; false does the reverse.
        playIcon.setVisibility(m ? View.INVISIBLE : View.VISIBLE);
        pauseIcon.setVisibility(m ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 恢复播放
     */
    public void resume() {
        // start() continues a paused MediaPlayer from its current position. The play/pause icons
        // switch only if start succeeds, because any exception skips setPlayingState.
        try {
            MediaPlayer c = getPlayer();
            // The isPlaying check keeps start from being called on a player that is already
            // running.
            if (c != null && !c.isPlaying()) {
                c.start();
            }
            setPlayingState(true);
        } catch (Exception ignored) {
        }
    }

    public void showSong(String name) {
        // Any exception skips the steps after it, including starting the refresh chain.
        try {
            setPlayingState(true);
            lyricsView.setScrollText(name);
            titleText.setText(name + " - " + context.getString(R.string.SongWord));
            // The maximum becomes the duration in milliseconds, or 0 when no player is reachable.
            progressBar.setMax(getDuration2());
            // Starts the refresh chain at once instead of waiting 600 ms for the first update.
            uiHandler.sendMessage(uiHandler.obtainMessage(22));
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the requested position, or 0 when there is no player. The seek bar listener ignores
     * the result.
     */
    private long seekTo2(long position) {
        MediaPlayer c = getPlayer();
        if (c == null) {
            return 0;
        }
        // MediaPlayer.seekTo takes milliseconds as an int, and the progress value already fits
        // that range.
        c.seekTo((int) position);
        return position;
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        // Recomputes windowSettings and then repeats the constructor's placement chain in the same
        // order. A change to a formula in one place needs the matching change in the other, or the
        // two layouts will differ after a resize.
        setLayoutParams(layoutParams);
        windowSettings = Setting.getBounds(layoutParams);
        //顶部左边图标
        topLeftButton.setLayoutParams(Setting.makeLayoutParams(0, 0,
                Setting.scaleSmall(75), Setting.scaleSmall(21)));
        Setting.LayoutBounds windowBounds1 = Setting.getBounds(topLeftButton);
        //顶部右边图标
        topRightButton.setLayoutParams(Setting.makeLayoutParams(windowSettings.width - Setting.scaleSmall(102), windowBounds1.top,
                Setting.scaleSmall(102), windowBounds1.height));
        Setting.LayoutBounds windowBounds2 = Setting.getBounds(topRightButton);
        topMiddleView.setLayoutParams(Setting.makeLayoutParams(windowBounds1.right, windowBounds1.top,
                windowSettings.width - windowBounds1.width - windowBounds2.width, windowBounds1.height));
        //顶部中间
        titleText.setLayoutParams(Setting.makeLayoutParams(windowBounds1.right, windowBounds1.top - 2,
                windowSettings.width - windowBounds1.width - windowBounds2.width, windowBounds1.height));
        titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        //左边面板
        leftPanel.setLayoutParams(Setting.makeLayoutParams(windowBounds1.left, windowBounds1.bottom,
                Setting.scaleSmall(3), windowSettings.height - windowBounds1.height - Setting.scaleSmall(130)));
        Setting.LayoutBounds windowBounds3 = Setting.getBounds(leftPanel);
        //右边面板
        rightPanel.setLayoutParams(Setting.makeLayoutParams(windowSettings.width - Setting.scaleSmall(3),
                windowBounds3.top, Setting.scaleSmall(3), windowBounds3.height));
        Setting.LayoutBounds windowBounds4 = Setting.getBounds(rightPanel);
        //歌词栏左边
        lyricBarLeft.setLayoutParams(Setting.makeLayoutParams(windowBounds3.left, windowBounds3.bottom,
                Setting.scaleSmall(78), Setting.scaleSmall(23)));
        //中间
        Setting.LayoutBounds windowBounds5 = Setting.getBounds(lyricBarLeft);
        // Same sizing as in the constructor: it starts at the left piece's width and ends at W -
        // scaleSmall(95).
        lyricBarMiddle.setLayoutParams(Setting.makeLayoutParams(Setting.scaleSmall(78), windowBounds3.bottom,
                windowSettings.width - Setting.scaleSmall(95) - windowBounds5.width, Setting.scaleSmall(23)));
        //右边
        lyricBarRight.setLayoutParams(Setting.makeLayoutParams(windowSettings.width - Setting.scaleSmall(95),
                windowBounds3.bottom, Setting.scaleSmall(95), Setting.scaleSmall(23)));
        //歌词文本
        lyricText.setLayoutParams(Setting.makeLayoutParams(windowBounds3.left + Setting.inset, windowBounds3.top,
                windowBounds4.left - windowBounds3.left - Setting.sidePadding, windowBounds3.height));
        //底部左边框
        coverIcon.setLayoutParams(Setting.makeLayoutParams(windowBounds1.left, windowBounds5.bottom,
                Setting.scaleSmall(17), Setting.scaleSmall(50)));
        Setting.LayoutBounds windowBounds6 = Setting.getBounds(coverIcon);
        //时间栏背景
        albumCover.setLayoutParams(Setting.makeLayoutParams(windowBounds6.right, windowBounds6.top,
                windowSettings.width - Setting.scaleSmall(17) - Setting.scaleSmall(44) - windowBounds6.width,
                Setting.scaleSmall(28)));
        //滚动标题背景
        Setting.LayoutBounds windowBounds7 = Setting.getBounds(albumCover);
        discImage.setLayoutParams(Setting.makeLayoutParams(windowBounds7.left, windowBounds7.bottom, windowBounds7.width,
                Setting.scaleSmall(22)));
        Setting.LayoutBounds windowBounds8 = Setting.getBounds(discImage);
        //播放状态图标
        playIcon.setLayoutParams(Setting.makeLayoutParams(windowBounds7.right - Setting.scaleSmall(86),
                windowBounds7.bottom - Setting.scaleSmall(33),
                Setting.scaleSmall(86), Setting.scaleSmall(33)));
        Setting.LayoutBounds windowBounds9 = Setting.getBounds(playIcon);
        pauseIcon.setLayoutParams(Setting.makeLayoutParams(windowBounds7.right - Setting.scaleSmall(86),
                windowBounds7.bottom - Setting.scaleSmall(33),
                Setting.scaleSmall(86), Setting.scaleSmall(33)));

        //显示时间
        timeText.setLayoutParams(Setting.makeLayoutParams(windowBounds7.left, windowBounds7.top,
                windowBounds7.width - windowBounds9.width, windowBounds7.height));
        //滚动标题
        lyricsView.setLayoutParams(Setting.makeLayoutParams(windowBounds8.left, windowBounds8.top,
                windowBounds8.width, windowBounds8.height));
        //模式区左边框
        modeLeftButton.setLayoutParams(Setting.makeLayoutParams(windowBounds7.right, windowBounds6.top,
                Setting.scaleSmall(17), Setting.scaleSmall(50)));
        Setting.LayoutBounds windowBounds10 = Setting.getBounds(modeLeftButton);
        //模式右边
        modeRightButton.setLayoutParams(Setting.makeLayoutParams(windowBounds10.right, windowBounds6.top,
                Setting.scaleSmall(44), Setting.scaleSmall(50)));
        randomButton.setLayoutParams(Setting.makeLayoutParams(windowBounds10.right, windowBounds6.top + Setting.scaleSmall(2),
                Setting.scaleSmall(36),
                Setting.scaleSmall(19)));
        Setting.LayoutBounds windowBounds11 = Setting.getBounds(randomButton);
        repeatButton.setLayoutParams(Setting.makeLayoutParams(windowBounds10.right, windowBounds11.bottom + Setting.rowGap,
                Setting.scaleSmall(36),
                Setting.scaleSmall(19)));
        //进度条左边框
        volumeIcon.setLayoutParams(Setting.makeLayoutParams(windowBounds6.left, windowBounds6.bottom,
                Setting.scaleSmall(6), Setting.scaleSmall(24)));
        Setting.LayoutBounds windowBounds12 = Setting.getBounds(volumeIcon);
        //播放进度条
        AbsoluteLayout.LayoutParams LayoutParams2 = new AbsoluteLayout.LayoutParams(
                windowSettings.width - Setting.scaleSmall(93) - windowBounds12.width, windowBounds12.height,
                windowBounds12.right, windowBounds12.top);
        // The progress bar's own layout params are rebuilt here because it was added with
        // AbsoluteLayout params rather than through the helpers.
        progressBar.setLayoutParams(LayoutParams2);
        //右边列表按钮
        listButton.setLayoutParams(Setting.makeLayoutParams(windowSettings.width - Setting.scaleSmall(93), windowBounds12.top,
                Setting.scaleSmall(93),
                Setting.scaleSmall(24)));
        //控制按钮背景
        infoPanel.setLayoutParams(Setting.makeLayoutParams(windowBounds12.left, windowBounds12.bottom,
                Setting.scaleSmall(184), Setting.scaleSmall(33)));
        Setting.LayoutBounds windowBounds13 = Setting.getBounds(infoPanel);
        //音量条背景
        seekArea.setLayoutParams(Setting.makeLayoutParams(windowBounds13.right, windowBounds13.top,
                windowSettings.width - Setting.scaleSmall(43) - windowBounds13.width, windowBounds13.height));
        Setting.LayoutBounds windowBounds14 = Setting.getBounds(seekArea);
        //音量条右边框
        endIcon.setLayoutParams(Setting.makeLayoutParams(windowSettings.width - Setting.scaleSmall(43), windowBounds13.top,
                Setting.scaleSmall(43), windowBounds13.height));
        //上一首按钮
        prevButton.setLayoutParams(Setting.makeLayoutParams(windowBounds13.left + Setting.scaleSmall(10), windowBounds13.top,
                Setting.scaleSmall(28),
                Setting.scaleSmall(26)));
        //播放按钮
        Setting.LayoutBounds windowBounds15 = Setting.getBounds(prevButton);
        playButton.setLayoutParams(Setting.makeLayoutParams(windowBounds15.right,
                windowBounds15.top, Setting.scaleSmall(29), Setting.scaleSmall(29)));
        //暂停按钮
        Setting.LayoutBounds windowBounds16 = Setting.getBounds(playButton);
        pauseButton.setLayoutParams(Setting.makeLayoutParams(windowBounds16.right, windowBounds15.top,
                Setting.scaleSmall(29), Setting.scaleSmall(28)));
        //停止按钮
        Setting.LayoutBounds windowBounds17 = Setting.getBounds(pauseButton);
        stopButton.setLayoutParams(Setting.makeLayoutParams(windowBounds17.right, windowBounds15.top,
                Setting.scaleSmall(29), Setting.scaleSmall(29)));
        //下一首按钮
        Setting.LayoutBounds windowBounds18 = Setting.getBounds(stopButton);
        nextButton.setLayoutParams(Setting.makeLayoutParams(windowBounds18.right, windowBounds15.top, Setting.scaleSmall(28),
                Setting.scaleSmall(26)));
        Setting.LayoutBounds windowBounds19 = Setting.getBounds(nextButton);
        waveButton.setLayoutParams(Setting.makeLayoutParams(windowBounds19.right + Setting.scaleSmall(10),
                windowBounds15.top + Setting.inset,
                Setting.scaleSmall(19), Setting.scaleSmall(20)));
        // The volume bar is centred again inside the resized seekArea using the same top + (height
        // - scaleSmall(10)) / 2 offset.
        volumeBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                windowBounds14.width, Setting.scaleSmall(10), windowBounds14.left,
                windowBounds14.top + (windowBounds14.height - Setting.scaleSmall(10)) / 2)
        );
    }

    /**
     * Minutes do not wrap at 60: 3725000 ms gives 62 minutes and 5 seconds, shown as "62:05".
     * Values under 10 get a leading zero.
     */
    private static String formatTime(long timeMS) {
        StringBuffer s = new StringBuffer();
        long m = timeMS / (60 * 1000);
        s.append(m < 10 ? "0" + m : m);
        s.append(":");
        // The remainder after whole minutes, divided by 1000, gives seconds from 0 to 59. Leftover
        // milliseconds are dropped.
        long sec = (timeMS % (60 * 1000)) / 1000;
        s.append(sec < 10 ? "0" + sec : sec);
        return s.toString();
    }
}
