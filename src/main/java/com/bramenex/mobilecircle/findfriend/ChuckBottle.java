/*
 * Shows the drift bottle screen in one of two layouts, chosen by whether a Bottle arrives in the
 * "Bottle" intent extra. With no bottle, the user writes text or records a voice clip and throws
 * it. With a bottle, its sender, time and either its text or a downloadable voice clip are shown,
 * with buttons to throw it back or reply in a chat window. Throwing or returning a bottle finishes
 * this activity and starts ChuckAnimation. Recording time comes from a background loop that posts
 * 0.1 s ticks, and voice playback is animated by a Timer that posts frame messages; both go to
 * messageHandler and share fields such as recording, recordSeconds, frameIndex and playing.
 */
package com.bramenex.mobilecircle.findfriend;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.QQUserInfo;
import com.bramenex.R;
import com.bramenex.control.DialogManager;
import com.bramenex.control.SoundPlayer;
import com.bramenex.control.VoiceRecorder;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.Bottle;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.view.MyTextViewEx;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.mobiletool.BooleanUtils;
import com.bramenex.mobilecircle.tool.StringUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 漂流瓶的详情页
 */
public class ChuckBottle extends Activity implements VoiceRecorder.OnStartListener {
    private ImageView closeButton;
    private Context context;
    private ImageView headIcon;
    private TextView nameText;
    private TextView timeText;
    private TextView contentText;
    private TextView seaButton;
    private TextView respondText;
    private RelativeLayout layout;
    private EditText editText;
    private Button keyboardButton;
    private TextView speakButton;
    /**
     * 1 means text and 2 means voice. In the compose layout the keyboard button toggles it and it
     * is sent as publishDriftBottle's mode; in the read layout it is set from whether the bottle
     * has text.
     */
    private int mode;
    private TextView voiceTimeText;
    private RelativeLayout voiceLayout;
    private TextView recorderAnim;
    private ImageView cancelButton;
    private VoiceRecorder recorder;
    private DialogManager dialogManager;
    int hourOfDay;
    /**
     * Grows by 0.1 on the timing thread and is read on the UI thread, so it is a float sum of
     * ticks rather than measured time.
     */
    private float recordSeconds = 0;
    private float maxRecordSeconds = 60;
    /**
     * Stepped through by frameIndex, which cycles 0, 1, 2 and is not reset between playbacks.
     */
    int[] voiceFrames = new int[]{R.drawable.voice1, R.drawable.voice2, R.drawable.voice3};
    /**
     * Loop flag for the timing thread in onRecordStart; clearing it ends that loop after its
     * current sleep.
     */
    private boolean recording = false;
    private int frameIndex = 0;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Tracks read-layout playback and is combined with SoundPlayer.paused to choose play, pause or
     * resume.
     */
    private boolean playing = false;
    /**
     * A non-empty value means a finished take is waiting to be thrown. Null or "" makes the speak
     * button start a new recording instead.
     */
    private String recordedPath;
    private Bottle bottle;
    /**
     * 消息处理
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 录音计时
                case 275:
                    // With 0.1 s ticks, recording stops on the first tick above 60, which is about
                    // 600 ticks.
                    if (recordSeconds > maxRecordSeconds) {
                        // This branch never sends 276, so a take cut off at the limit is not
                        // offered for sending.
                        recording = false;
                        if (dialogManager != null) {
                            dialogManager.dismiss();
                        }
                        if (recorder != null) {
                            recorder.stop();
                        }
                        ToastUtils.show("录音时间不能超过" + (int) maxRecordSeconds + "秒");
                        // Clearing the flag stops the tick loop, and zeroing the count keeps any
                        // tick still in flight from tripping the limit again.
                        resetRecording();
                        recordSeconds = 0;
                    }

                    // Runs on every tick, even one that just stopped recording, and passes
                    // recorder.getVolume(7) to the dialog's level display.
                    if (recorder != null && dialogManager != null) {
                        dialogManager.setVolumeLevel(recorder.getVolume(7));
                    }
                    break;
                // 录音完成
                case 276:
                    // Sent only by the dialog's send callback. The whole seconds are shown, e.g.
                    // 12.7 s gives "12S", the path is kept, and the speak button becomes the throw
                    // action.
                    voiceLayout.setVisibility(View.VISIBLE);
                    voiceTimeText.setText(context.getString(R.string.qq_play_audio) + " " + (int) recordSeconds + "S");

                    recordedPath = (String) msg.obj;
                    speakButton.setText(context.getString(R.string.throw_out));
                    break;

                // 播放动画帧
                case 278:
                    if (msg != null && msg.obj != null && voiceFrames != null) {
                        TextView etvContent = (TextView) msg.obj;
                        // Posted every 500 ms by startPlayAnimation, so the frames go voice1,
                        // voice2, voice3 and then back to voice1.
                        etvContent.setBackgroundResource(voiceFrames[frameIndex]);
                        frameIndex++;
                        if (frameIndex > 2) {
                            frameIndex = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // initDialog builds the recorder and dialog before initViews wires the buttons that use
        // them.
        this.initDialog();
        // A null extra selects the compose layout in initViews; otherwise the bottle is shown for
        // reading.
        this.bottle = (Bottle) getIntent().getSerializableExtra("Bottle");
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the playback animation and ends the timing loop before the recorder is released.
        stopTimer();
        resetRecording();
        if (this.recorder != null) {
            // The listener is detached first so that cancel and stop cannot call back into this
            // finishing activity.
            this.recorder.setListener(null);
            this.recorder.cancel();
            this.recorder.stop();
            this.recorder = null;
        }
    }

    private void initDialog() {
        String strPath = Setting.voiceDir;
        this.dialogManager = new DialogManager(context);
        // The recorder writes under Setting.voiceDir and reports each start through onRecordStart.
        this.recorder = VoiceRecorder.getInstance(strPath);
        this.recorder.setListener(this);
        this.dialogManager.setSendCallback(new DialogManager.SendListener() {
            @Override
            public void onClick() {
                // A take is accepted only while recording and after about six ticks (0.6 s). For
                // example, five ticks (≈0.5 s) show the short hint and discard the file.
                if (recording && !(recordSeconds < 0.6F)) {
                    dialogManager.dismiss();
                    recorder.stop();
                    // Posting 276 instead of updating the views here keeps every view change on
                    // the handler.
                    Message msg = messageHandler.obtainMessage();
                    msg.obj = recorder.getOutputPath();
                    msg.what = 276;
                    messageHandler.sendMessage(msg);
                } else {
                    dialogManager.showShortHint();
                    recorder.cancel();
                }
                // Runs in both branches so the timing loop always ends once the dialog is closed.
                resetRecording();
            }
        });
        this.dialogManager.setCancelCallback(new DialogManager.CancelListener() {
            @Override
            public void cancel() {
                // Dismisses the dialog, discards the partial take and ends the timing loop.
                dialogManager.dismiss();
                recorder.cancel();
                resetRecording();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        if (this.bottle == null) {
            this.setContentView(R.layout.view_chuck_pop);
            this.mode = 1;
            this.closeButton = ((ImageView) this.findViewById(R.id.iv_close));
            this.editText = ((EditText) this.findViewById(R.id.chuck_edit));
            this.keyboardButton = ((Button) this.findViewById(R.id.chuck_keyboard));
            this.speakButton = ((TextView) this.findViewById(R.id.chuck_speak));

            this.voiceLayout = ((RelativeLayout) findViewById(R.id.ll_voice));
            this.cancelButton = ((ImageView) findViewById(R.id.voice_cancel));
            this.recorderAnim = ((TextView) findViewById(R.id.recorder_anim));
            this.voiceTimeText = ((TextView) findViewById(R.id.tv_voice_time));
            this.layout = ((RelativeLayout) this.findViewById(R.id.chuck_layout1));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            this.hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            // Hours 18 through 23 and 0 through 6 count as night. For example, 6 gives the night
            // background and 7 gives the day background.
            if (this.hourOfDay >= 18 || this.hourOfDay <= 6) {
                this.layout.setBackgroundResource(R.drawable.bottle_night_bg);
            } else {
                this.layout.setBackgroundResource(R.drawable.bottle_day_bg);
            }

            this.editText.setVisibility(View.VISIBLE);
            this.speakButton.setText(this.getString(R.string.throw_out));
            this.keyboardButton.setBackgroundResource(R.drawable.chatting_setmode_voice_btn_normal);

            // Plays recorder.getOutputPath() and, when playback completes, restores the static
            // voice icon and stops the frame timer.
            this.voiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPlayAnimation(recorderAnim);
                    SoundPlayer.play(ChuckBottle.this.recorder.getOutputPath(), new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (recorderAnim != null) {
                                recorderAnim.setBackgroundResource(R.drawable.voice);
                            }
                            stopTimer();
                        }
                    });
                }
            });

            this.keyboardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @TargetApi(21)
                public void onClick(View v) {
                    // Mode 1 shows the text box and the speak button throws the text. Mode 2 hides
                    // the text box and the speak button starts recording.
                    if (mode == 1) {
                        mode = 2;
                        editText.setVisibility(View.GONE);
                        speakButton.setText(getString(R.string.click_talk));
                        keyboardButton.setBackgroundResource(R.drawable.chatting_setmode_keyboard_btn_normal);
                    } else {
                        mode = 1;
                        editText.setVisibility(View.VISIBLE);
                        speakButton.setText(getString(R.string.throw_out));
                        keyboardButton.setBackgroundResource(R.drawable.chatting_setmode_voice_btn_normal);
                    }
                }
            });
            this.speakButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text mode with an empty box does nothing. Voice mode with no take starts the
                    // recorder, which leads to onRecordStart. Voice mode with a take sends that
                    // file.
                    if (mode == 1) {
                        String content = editText.getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            return;
                        }
                        sendBottle(content, null);
                        // The publish call's callbacks are empty, so the screen closes and the
                        // animation starts without waiting for the result.
                        finish();
                        context.startActivity(new Intent(context, ChuckAnimation.class));
                    } else if (TextUtils.isEmpty(recordedPath)) {
                        recorder.start();
                    } else {
                        sendBottle(null, recordedPath);
                        finish();
                        context.startActivity(new Intent(context, ChuckAnimation.class));
                    }
                }
            });

            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    voiceLayout.setVisibility(View.GONE);
                    // Clearing the path makes the next speak press record again instead of
                    // sending.
                    recordedPath = "";
                    speakButton.setText(getString(R.string.click_talk));
                }
            });
        } else {
            this.setContentView(R.layout.view_chuck_pop2);
            this.closeButton = ((ImageView) this.findViewById(R.id.iv_close));
            this.headIcon = ((ImageView) this.findViewById(R.id.iv_icon));
            this.nameText = ((TextView) this.findViewById(R.id.tv_name));
            this.timeText = ((TextView) this.findViewById(R.id.tv_time));
            this.seaButton = ((TextView) this.findViewById(R.id.chuck_sea));
            this.respondText = ((TextView) this.findViewById(R.id.chuck_respond));
            this.contentText = ((TextView) this.findViewById(R.id.tv_content));

            this.voiceLayout = ((RelativeLayout) findViewById(R.id.ll_voice));
            this.recorderAnim = ((TextView) findViewById(R.id.recorder_anim));
            this.voiceTimeText = ((TextView) findViewById(R.id.tv_voice_time));
            this.layout = ((RelativeLayout) this.findViewById(R.id.chuck_layout1));
            this.hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (this.hourOfDay >= 18 || this.hourOfDay <= 6) {
                this.layout.setBackgroundResource(R.drawable.bottle_night_bg);
            } else {
                this.layout.setBackgroundResource(R.drawable.bottle_day_bg);
            }

            // The head image is loaded only when a URL is present, with R.drawable.icon given for
            // both fallback images.
            if (!TextUtils.isEmpty(this.bottle.getHeadImg())) {
                GlideUtil.loadWithError(context, bottle.getHeadImg(), R.drawable.icon, R.drawable.icon, this.headIcon);
            }
            // Falls back to the user name when the nickname is blank.
            if (!StringUtils.isBlank(this.bottle.getNickName())) {
                this.nameText.setText(this.bottle.getNickName());
            } else {
                this.nameText.setText(this.bottle.getUserName());
            }
            this.timeText.setText(this.bottle.getPublishTime());

            String content = this.bottle.getContent();
            // A bottle with no text is treated as a voice bottle: the clip row is shown and the
            // text view is hidden.
            if (TextUtils.isEmpty(content)) {
                this.mode = 2;
                this.voiceLayout.setVisibility(View.VISIBLE);
                this.contentText.setVisibility(View.GONE);
            } else {
                this.mode = 1;
                this.voiceLayout.setVisibility(View.GONE);
                this.contentText.setVisibility(View.VISIBLE);
                this.contentText.setText(content);
            }

            this.voiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clip is cached under voiceDir plus the logged-in user name, as the
                    // bottle ID followed by ".amr", so a bottle is downloaded only on the first
                    // tap.
                    String audioDir = Setting.voiceDir + Setting.loadUserInfo(context).UserName;
                    File dirAudio = new File(audioDir);
                    if (!dirAudio.exists())
                        dirAudio.mkdirs();
                    final File amrFile = new File(dirAudio, bottle.getID() + ".amr");
                    if (!amrFile.exists()) {
                        FileDownloader downloader = new FileDownloader(context, bottle.getFile(), "", amrFile.getAbsolutePath());
                        // Playback after a download starts from the downloader's onOperate
                        // callback, and this tap then returns without reaching the play and pause
                        // logic below.
                        downloader.setListener(new EventPool().new NoOpListener() {
                            @Override
                            public void onOperate(EventPool.OperateEvent event) {
                                playing = true;
                                startPlayAnimation(recorderAnim);
                                SoundPlayer.play(amrFile.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        playing = false;
                                        recorderAnim.setBackgroundResource(R.drawable.voice);
                                        stopTimer();
                                    }
                                });
                            }
                        });
                        return;
                    }

                    // With the file cached: paused and not playing resumes, playing and not paused
                    // pauses, and neither starts from the beginning. Paused while playing matches
                    // no branch and does nothing.
                    if (SoundPlayer.paused && !playing) {
                        playing = true;
                        startPlayAnimation(recorderAnim);
                        SoundPlayer.resume();
                    } else if (!SoundPlayer.paused && playing) {
                        stopTimer();
                        playing = false;
                        SoundPlayer.pause();
                    } else if (!playing && !SoundPlayer.paused) {
                        playing = true;
                        startPlayAnimation(recorderAnim);

                        SoundPlayer.play(amrFile.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                playing = false;
                                recorderAnim.setBackgroundResource(R.drawable.voice);
                                stopTimer();
                            }
                        });
                    }
                }
            });

            this.seaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns the bottle through the API, then closes and plays the throw
                    // animation without waiting for the result.
                    discardBottle();
                    finish();
                    context.startActivity(new Intent(context, ChuckAnimation.class));
                }
            });

            this.respondText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // A chat window opens only when the bottle has a user name. The current user's
                    // Setting.userName is passed together with the sender's name, nickname and
                    // head image.
                    if (bottle.getUserName() != null) {
                        QQUserInfo user = new QQUserInfo();
                        user.setUserName(bottle.getUserName());
                        user.setNickName(bottle.getNickName());
                        user.setIcon(bottle.getHeadImg());
                        Launcher.instance.openQQChatWindowFor(Setting.userName, user);
                    }
                }
            });
        }

        // Shared by both layouts, so closeButton must exist in each one.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only clears the flag; the timing loop sees it within one 100 ms sleep and exits.
     */
    private void resetRecording() {
        recording = false;
    }

    /**
     * 放回瓶子
     */
    public void discardBottle() {
        // Uses bottle.getID(), so it only works in the read layout. All callbacks are empty, so
        // success and failure look the same to the user.
        MobileCircleApi.throwDriftBottle(context, bottle.getID(), new MobileCircleApi.ResultCallback() {
            @Override
            public void onStart(String message) {
            }

            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onCancel(String message) {
            }

            @Override
            public void onSuccess(Object entity) {
            }
        });
    }

    /**
     * 停止语音播放动画
     */
    public void stopTimer() {
        // The task is cancelled first, then the timer is purged and cancelled, so no further frame
        // messages are scheduled.
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        if (this.timer != null) {
            this.timer.purge();
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * 投放瓶子
     *
     * @param content
     * @param path
     */
    public void sendBottle(String content, String path) {
        // Text bottles pass content with a null path, and voice bottles pass a null content with
        // the file path; the current mode goes with them.
        MobileCircleApi.publishDriftBottle(context, this.mode, content, path, new MobileCircleApi.ResultCallback() {
            @Override
            public void onStart(String message) {
            }

            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onCancel(String message) {
            }

            @Override
            public void onSuccess(Object entity) {
            }
        });
    }

    /**
     * Called by the recorder when recording begins, and shows the recording dialog.
     */
    @Override
    public void onRecordStart() {
        if (this.dialogManager != null) {
            this.dialogManager.show();
        }

        // Each take is timed from its own start.
        this.recordSeconds = 0;
        this.recording = true;
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on an executor thread: it sleeps 100 ms, adds 0.1 s and posts tick 275
                // until recording is cleared. An interrupt is printed and the loop goes on.
                while (recording) {
                    try {
                        Thread.sleep(100);
                        recordSeconds += 0.1F;

                        messageHandler.sendEmptyMessage(275);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 开始语音播放动画
     *
     * @param textView
     */
    public void startPlayAnimation(final TextView textView) {
        // Any running animation is stopped first, so only one timer posts frames at a time.
        if (this.timer != null)
            stopTimer();

        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.obj = textView;
                msg.what = 278;
                ChuckBottle.this.messageHandler.sendMessage(msg);
            }
        };
        this.timer = new Timer();
        // Starts with no delay and repeats every 500 ms on the Timer's own thread. The frame
        // change itself happens in messageHandler on the main thread.
        this.timer.schedule(this.timerTask, 0L, 500L);
    }
}
