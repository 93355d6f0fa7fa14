/*
 * Runs a floating window for composing a circle post: text with emoji, plus attachments of one
 * kind at a time (images, a single video or a single voice clip), and a visibility range that can
 * cost beans. Button handlers, launcher callbacks, the voice recorder, a one-shot broadcast
 * receiver and the video picker all pass their results to uiHandler as numbered messages.
 * uiHandler then updates the shared fields selectedPaths, mode and duration on the main thread.
 * The publish button reads those fields and checks the clause box, any required media and the bean
 * balance before uploading through MobileCircleApi behind a progress dialog. release and onRemoved
 * stop the recorder, the timer and the receiver and drop the view references.
 */
package com.bramenex.mobilecircle;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.control.DialogManager;
import com.bramenex.control.SoundPlayer;
import com.bramenex.control.SuperWindow;
import com.bramenex.control.VoiceRecorder;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.chatface.ChatFaceManager;
import com.bramenex.mobilecircle.chatface.EmojiItem;
import com.bramenex.mobilecircle.entity.Range;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.PublishProgressDialog;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.mobilecircle.videoloader.SelectVideoHelper;
import com.bramenex.mobilecircle.view.FacePanel;
import com.bramenex.mobilecircle.view.MyEditTextEx;
import com.bramenex.mobilecircle.view.MyTextViewEx;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.control.CommonDialog;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PublishWindow extends SuperWindow implements VoiceRecorder.OnStartListener {
    /**
     * The user must tick this box before the publish button will try to upload anything.
     */
    private CheckBox agreeBox;
    private TextView clauseText;
    private ImageView voiceCancel;
    private RelativeLayout voiceLayout;
    private TextView voiceTime;
    private TextView recorderAnim;
    private GridView imageGrid;
    private GridView rangeGrid;
    private VoiceRecorder recorder;
    private DialogManager dialogManager;
    private FacePanel facePanel;
    /**
     * Drives the voice-playback animation, which startBlink starts and stopTimer cancels. At most
     * one Timer is kept because startBlink stops the previous one first.
     */
    Timer timer;
    TimerTask timerTask;
    private PhotoAdapter imageAdapter;
    private RangeAdapter rangeAdapter;
    private PublishProgressDialog progressDialog;
    private View rootView;
    private MyEditTextEx contentEdit;
    private ImageView faceButton;
    private ImageView pictureButton;
    private ImageView cameraButton;
    private ImageView videoButton;
    private ImageView micButton;
    private ImageView voiceInputButton;
    private TextView publishButton;
    private TextView cancelButton;
    private LinearLayout buttonLayout;
    /**
     * The context used for every resource lookup, dialog, toast and Launcher.getInstance call in
     * this window.
     */
    private Context context57;
    /**
     * Seconds recorded so far. The background loop in onRecordStart adds 0.1 to it on each tick.
     * It is read for the 0.6 second minimum, the 30 second cap, the voice bar width and the
     * duration sent with a voice post.
     */
    private float recordSeconds = 0f;
    /**
     * The selected range type, sent to publishArticle as sysRange. It starts at 1, and
     * RangeAdapter shows as checked the row whose type matches it.
     */
    private int rangeType = 1;
    /**
     * Bean cost of the selected range. It starts at 0, so publishing costs nothing until a range
     * row is tapped. hasEnoughBeans checks it, and it is subtracted from MoBi after a successful
     * publish.
     */
    private int beanNumber = 0;
    /**
     * Attachment kind: 2 is images, 3 is video, 4 is voice and 5 is none. It is passed to
     * publishArticle as the post type, and PhotoAdapter uses it to choose how thumbnails load.
     */
    private int mode = 5;
    private String content = "";
    /**
     * Voice length as the string form of recordSeconds, for example 12.5f becomes "12.5". It is
     * cleared for video and when the voice clip is removed.
     */
    private String duration = "";
    /**
     * File paths of the current attachments. PhotoAdapter receives this same list object, so
     * removing a thumbnail in the grid also removes it from what publish sends.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    // true when the video was picked from local storage rather than recorded
    private boolean videoMode = false;
    /**
     * When true, the microphone button is hidden and publishing is refused until at least one
     * attachment is selected.
     */
    private boolean mediaRequired = false;

    /**
     * Shows the ranges as checkboxes that act like a radio group. The checked state comes from the
     * outer rangeType field, not from the CheckBox's own toggle.
     */
    class RangeAdapter extends SafeAdapter {
        private List<Range> ranges = new ArrayList<Range>();
        LayoutInflater inflater;

        public RangeAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }

        /**
         * Appends without removing duplicates. It can be reached from initViews when a cached list
         * exists and from the loadRanges success callback.
         */
        public void addRanges(List<Range> rs) {
            ranges.addAll(rs);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return ranges == null ? 0 : ranges.size();
        }

        @Override
        public Object getItem(int ix) {
            return ranges.get(ix);
        }

        @Override
        public long getItemId(int ix) {
            return ix;
        }

        @Override
        public int getItemViewType(int ix) {
            return super.getItemViewType(ix);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int ix, View c, ViewGroup parent) {
            ViewHolder vh = null;
            if (c == null) {
                c = inflater.inflate(
                        R.layout.view_item_checkbox, null);
                vh = new ViewHolder();
                vh.checkBox = (CheckBox) c.findViewById(R.id.cb);
                vh.checkBox.setTextSize(Setting.scaleMedium(12));
                c.setTag(vh);
            } else {
                vh = (ViewHolder) c.getTag();
            }
            final Range r = ranges.get(ix);
            // Checked state is set on every bind because a recycled row view still carries
            // whatever state it had for its previous position.
            if (rangeType == r.getRangeType()) {
                vh.checkBox.setChecked(true);
            } else {
                vh.checkBox.setChecked(false);
            }
            // The label is the range content followed by the bean number and the bean unit string
            // in parentheses.
            vh.checkBox.setText(r.getRangeContent()
                    + "(" + r.getBeanNumber()
                    + context57.getString(R.string.magicbean) + ")");
            // The listener is replaced on every bind so that it captures this row's Range. Tapping
            // stores the row's type and cost in the outer fields, and the refresh then unchecks
            // every other row.
            vh.checkBox.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    rangeType = r.getRangeType();
                    beanNumber = r.getBeanNumber();
                    notifyDataSetChanged();
                }
            });
            return c;
        }

        private class ViewHolder {
            private CheckBox checkBox;
        }

    }

    /**
     * Shows attachment thumbnails. How each cell renders depends on the outer mode field.
     */
    class PhotoAdapter extends SafeAdapter {

        private List<String> paths;
        LayoutInflater inflater;

        public PhotoAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return paths == null ? 0 : paths.size();
        }

        @Override
        public Object getItem(int ix) {
            return paths.get(ix);
        }

        @Override
        public long getItemId(int ix) {
            return ix;
        }

        @Override
        public int getItemViewType(int ix) {
            return super.getItemViewType(ix);
        }

        @SuppressLint("InflateParams")
        @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
        @Override
        public View getView(final int ix, View c, ViewGroup parent) {
            ViewHolder vh = null;
            if (c == null) {
                c = inflater.inflate(
                        R.layout.view_grid_item, null);
                vh = new ViewHolder();
                vh.imageView = (ImageView) c.findViewById(R.id.iv_picture);
                vh.cancelView = (ImageView) c.findViewById(R.id.iv_cancel);
                vh.pauseView = (ImageView) c.findViewById(R.id.iv_pause);
                c.setTag(vh);
            } else {
                vh = (ViewHolder) c.getTag();
            }

            // In image mode each cell loads through GlideUtil and hides the pause overlay. In
            // video mode Glide loads the file as a local Uri with a placeholder colour. In any
            // other mode the cell keeps whatever its recycled view held.
            if (mode == 2) {
                GlideUtil.loadImage(context57, paths.get(ix), vh.imageView);
                vh.pauseView.setVisibility(View.GONE);
            } else if (mode == 3) {
                Glide.with(context57).load(Uri.fromFile(new File(paths.get(ix))))
                        .placeholder(R.color.bg_line).into(vh.imageView);
            }

            vh.cancelView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // paths is the list given to setPaths, which is selectedPaths, so this drops
                    // the attachment from the next publish. mode is left unchanged, but the other
                    // handlers treat an empty list the same as mode 5.
                    paths.remove(ix);
                    notifyDataSetChanged();
                }
            });

            return c;
        }

        private class ViewHolder {
            private ImageView imageView;
            private ImageView cancelView;
            private ImageView pauseView;
        }

        /**
         * Stores the caller's list reference, so later changes the caller makes to that list show
         * up after the next notifyDataSetChanged.
         */
        public void setPaths(List<String> paths) {
            this.paths = paths;
            notifyDataSetChanged();
        }
    }

    /**
     * On success it adds the globally cached com.bramenex.Setting.rangeList rather than the
     * callback's result, so the grid shows whatever that list holds when the callback runs.
     * Failure and cancel are ignored, which leaves the range grid empty.
     */
    private void loadRanges() {
        MobileCircleApi.getRangeList(context57,
                Setting.loadUserInfo(context57).UserName,
                new MobileCircleApi.ResultCallback() {

                    @Override
                    public void onStart(String msg) {
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // Guards against the callback arriving while rangeAdapter is still unset,
                        // because the constructor calls loadRanges before initViews creates the
                        // adapter.
                        if (rangeAdapter != null) {
                            rangeAdapter.addRanges(com.bramenex.Setting.rangeList);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                    }

                    @Override
                    public void onCancel(String msg) {
                    }
                });
    }

    /**
     * Steps run in order: ranges are fetched only if no cached list exists, the window flags and
     * size are set, the views are built, and the recorder is wired. rootView is added last because
     * initViews is what creates it.
     */
    public PublishWindow(Context context,
                         AbsoluteLayout.LayoutParams layoutParams, boolean mediaRequired) {
        super(context);
        this.context57 = context;
        this.mediaRequired = mediaRequired;

        // Fetches from the server only when the shared list is null or empty. Otherwise initViews
        // shows the cached entries directly.
        List<Range> ranges = com.bramenex.Setting.rangeList;
        if (ranges == null || ranges.size() == 0) {
            loadRanges();
        }

        // The window cannot be dismissed as cancelable. Closing goes through the cancel button,
        // onLoad or the second onShown call, each of which ends in reportTag.
        setCancelable(false);
        setTouchable(false);
        setLayoutParams(layoutParams);
        initViews();
        initRecorder();
        // The inflated layout fills the window from its top-left corner at the same width and
        // height.
        addView(rootView, new AbsoluteLayout.LayoutParams(layoutParams.width,
                layoutParams.height, 0, 0));
    }

    /**
     * Inflates and styles every control, attaches both grid adapters, and calls setListeners last
     * because the listeners use every field assigned here.
     */
    private void initViews() {
        rootView = LayoutInflater.from(context57).inflate(
                R.layout.view_publish, null);

        TextView name = (TextView) rootView.findViewById(R.id.tv_name);
        MobileCircleWindow2.applyStyle(name, 16, 0, 0, new int[]{0, 0, 0, 0},
                new int[]{10, 10, 10, 10});

        contentEdit = (MyEditTextEx) rootView.findViewById(R.id.et_content);
        MobileCircleWindow2.applyStyle(contentEdit, 16, 0, 0, new int[]{10, 10, 10, 10},
                new int[]{0, 0, 0, 0});

        faceButton = (ImageView) rootView.findViewById(R.id.iv_face);
        MobileCircleWindow2.applyStyle(faceButton, 0, 0, 22,
                new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});

        pictureButton = (ImageView) rootView.findViewById(R.id.iv_picture);
        MobileCircleWindow2.applyStyle(pictureButton, 0, 0, 25,
                new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});

        cameraButton = (ImageView) rootView.findViewById(R.id.iv_camera);
        MobileCircleWindow2.applyStyle(cameraButton, 0, 0, 25,
                new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});

        videoButton = (ImageView) rootView.findViewById(R.id.iv_videotape);
        MobileCircleWindow2.applyStyle(videoButton, 0, 0, 25,
                new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});

        micButton = (ImageView) rootView.findViewById(R.id.iv_microphone);
        MobileCircleWindow2.applyStyle(micButton, 0, 0, 25,
                new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});

        voiceInputButton = (ImageView) rootView
                .findViewById(R.id.iv_voiceinput);
        MobileCircleWindow2.applyStyle(voiceInputButton, 0, 0, 22,
                new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});

        publishButton = (TextView) rootView.findViewById(R.id.tv_publish);
        MobileCircleWindow2.applyStyle(publishButton, 14, 96, 45,
                new int[]{0, 0, 0, 0}, new int[]{10, 10, 10, 10});

        cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);
        MobileCircleWindow2.applyStyle(cancelButton, 14, 96, 45,
                new int[]{0, 0, 0, 0}, new int[]{10, 10, 10, 10});

        buttonLayout = (LinearLayout) rootView.findViewById(R.id.ll_btn);

        agreeBox = (CheckBox) rootView.findViewById(R.id.cb_7);
        CheckBox other = (CheckBox) rootView.findViewById(R.id.cb_location);
        clauseText = (TextView) rootView.findViewById(R.id.tv_clause);
        MobileCircleWindow2.styleView(clauseText, 12, 0, 0,
                new int[]{5, 0, 10, 0}, new int[]{0, 0, 0, 0});

        TextView closeText = (TextView) rootView
                .findViewById(R.id.tv_location);
        MobileCircleWindow2.styleView(closeText, 12, 0, 0,
                new int[]{5, 0, 10, 0}, new int[]{0, 0, 0, 0});

        voiceLayout = (RelativeLayout) rootView.findViewById(R.id.ll_voice);
        voiceCancel = (ImageView) rootView.findViewById(R.id.voice_cancel);
        recorderAnim = (TextView) rootView.findViewById(R.id.recorder_anim);
        voiceTime = (TextView) rootView.findViewById(R.id.tv_voice_time);

        imageGrid = (GridView) rootView.findViewById(R.id.gv_image);
        imageAdapter = new PhotoAdapter(context57);
        imageGrid.setAdapter(imageAdapter);

        rangeGrid = (GridView) rootView.findViewById(R.id.checkBox_gridView);
        rangeAdapter = new RangeAdapter(context57);
        rangeGrid.setAdapter(rangeAdapter);

        // With media required, voice is not offered as an attachment, so posts must use images or
        // video.
        if (mediaRequired) {
            micButton.setVisibility(View.GONE);
        }

        // A non-empty cached list is shown right away. An empty one is filled later by the
        // loadRanges callback, so the two paths do not both add the same entries at construction.
        List<Range> ranges = com.bramenex.Setting.rangeList;
        if (ranges != null && ranges.size() > 0) {
            rangeAdapter.addRanges(com.bramenex.Setting.rangeList);
        }

        // Stops the scrolling parent from taking the gesture so the text box can scroll its own
        // content. Returning false lets the EditText still handle the touch normally.
        contentEdit.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        setListeners();
    }

    /**
     * Shows the upload progress dialog and calls publishArticle with this user's name. The
     * callback closes the dialog and, when the reply's first field is 1, closes the window,
     * deducts the range cost and refreshes the circle tab. publishing is reset to 0 on both
     * success and failure, which enables the publish button again.
     */
    public void publish(int type, String content, String duration,
                        List<String> fileRoot, int sysRange, String activityTypeId,
                        String differenceRangeId, String pointTypeId) {
        // The dialog is reused if one exists; the success and failure callbacks set it back to
        // null after dismissing it.
        if (progressDialog == null) {
            progressDialog = new PublishProgressDialog();
        }
        progressDialog.show(context57, false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        final UserInfo ui = Setting.loadUserInfo(context57);

        MobileCircleApi.publishArticle(context57, ui.UserName,
                type, content, duration, fileRoot, sysRange, 0, 0, activityTypeId,
                differenceRangeId, pointTypeId, new MobileCircleApi.UploadCallback() {
                    @Override
                    public void onStart(String msg) {
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // The reply is split on commas and only the first field is checked. For
                        // example, "1,..." gives s[0] = "1", which converts to 1 and counts as
                        // success.
                        String[] s = ((String) result).split(",");
                        if (1 == BooleanUtils.toInt(s[0])) {
                            reportTag();
                            // Adjusts MoBi on the UserInfo object loaded at the start of this
                            // call, using the beanNumber current when the reply arrives.
                            ui.MoBi = ui.MoBi - beanNumber;
                            if (Launcher.getInstance(context57) != null) {
                                Launcher.getInstance(context57).updateCircleTab(3);
                            }
                        }
                        try {
                            // uploaded images and recorded videos are deleted; a locally picked video is kept
                            if (1 == BooleanUtils.toInt(s[0]) && (type == 2 || type == 3)) {
                                if (videoMode == false || type != 3) {
                                    if (fileRoot != null) {
                                        for (int i = 0; i < fileRoot.size(); i++) {
                                            new File(fileRoot.get(i)).delete();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        publishing = 0;
                    }

                    // A failure shows no message. The dialog closes and the window stays open with
                    // the text and attachments kept, so the user can retry.
                    @Override
                    public void onFailure(String msg) {
                        publishing = 0;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }

                    // Progress is posted to uiHandler so the dialog is updated on the main thread.
                    // The fraction becomes a whole percentage, for example 0.425 becomes 42.
                    @Override
                    public void onProgress(double percent) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.setProgress((int) (percent * 100));
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Registers this window as the recorder's start listener, so recorder.start leads to
     * onRecordStart and begins the timing loop. The send callback keeps a clip only while
     * recording and at 0.6 seconds or more; otherwise it shows the short-recording hint and
     * discards the clip. Both the send and cancel paths call resetRecording to end the loop.
     */
    private void initRecorder() {
        String saveDir = Setting.mobileQqDir;
        dialogManager = new DialogManager(context57);
        recorder = VoiceRecorder.getInstance(saveDir);
        recorder.setListener(this);
        dialogManager.setSendCallback(new DialogManager.SendListener() {
            @Override
            public void onClick() {
                // Worked cases: a clip of about 0.5 seconds gets the hint and is cancelled, while
                // 0.7 seconds is stopped and its output path is posted as a finished voice
                // message.
                if (recording && !(recordSeconds < 0.6f)) {
                    dialogManager.dismiss();
                    recorder.stop();
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = recorder.getOutputPath();
                    // The output path travels in msg.obj so the main-thread handler can put it
                    // into selectedPaths.
                    msg.what = 276;
                    uiHandler.sendMessage(msg);
                } else {
                    dialogManager.showShortHint();
                    recorder.cancel();
                }
                resetRecording();
            }
        });
        // Cancel discards the clip and stops the timing loop without posting anything, so the
        // current attachments stay as they were.
        dialogManager.setCancelCallback(new DialogManager.CancelListener() {
            @Override
            public void cancel() {
                dialogManager.dismiss();
                recorder.cancel();
                resetRecording();
            }
        });
    }

    /**
     * The background loop started in onRecordStart checks this flag and stops once it becomes
     * false.
     */
    private boolean recording = false;

    /**
     * Every numbered message from background threads, the Timer and callbacks ends up here on the
     * main thread. Exceptions in any case are caught and ignored, so the handler keeps processing
     * later messages.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    // recording tick: enforce the 30 second limit and update the volume level
                    case 275:
                        // Past 30 seconds the loop is stopped and the recorder is stopped, but no
                        // finished-voice message is posted, so that clip is not attached.
                        if (recordSeconds > 30) {
                            recording = false;
                            if (dialogManager != null) {
                                dialogManager.dismiss();
                            }
                            if (recorder != null) {
                                recorder.stop();
                            }
                            ToastUtils.show("录音时间不能超过30秒");
                            resetRecording();
                            recordSeconds = 0;
                        }
                        if (recorder != null && dialogManager != null) {
                            dialogManager.setVolumeLevel(recorder.getVolume(7));
                        }
                        break;
                    // voice recording finished
                    case 276:
                        imageGrid.setVisibility(View.GONE);
                        voiceLayout.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) voiceLayout
                                .getLayoutParams();
                        // The bar width grows with the clip length. For example, with a 40 px
                        // emoji size w is 80; on a 1080 px screen a 15 second clip gives 80 +
                        // (1080 - 80 - 40) * 0.5 = 560 px, and a full 30 seconds gives 1040 px.
                        int w = context57.getResources().getDimensionPixelSize(
                                R.dimen.listview_item_emoji_size) * 2;
                        lp.width = w + (int) ((Setting.screenWidth - w - 40)
                                * (recordSeconds / 30f));
                        voiceLayout.setLayoutParams(lp);
                        // Seconds are shown truncated, for example 12.7 seconds is shown as 12S.
                        voiceTime.setText(context57
                                .getString(R.string.qq_play_audio)
                                + " "
                                + (int) recordSeconds
                                + "S");
                        mode = 4;
                        selectedPaths.clear();
                        selectedPaths.add((String) msg.obj);
                        // Voice replaces any earlier attachments, so the list always holds exactly
                        // this one clip.
                        duration = recordSeconds + "";
                        break;
                    // single captured picture
                    case 279:
                        // The path is added only if the file exists. Captures are appended, so
                        // they add to images already selected.
                        if (new File((String) msg.obj).exists()) {
                            imageGrid.setVisibility(View.VISIBLE);
                            voiceLayout.setVisibility(View.GONE);
                            mode = 2;
                            selectedPaths.add((String) msg.obj);
                            imageAdapter.setPaths(selectedPaths);
                        }
                        break;
                    // several picked pictures
                    case 280:
                        // Appends with no cap at this point. The limit is applied earlier by
                        // passing 9 minus the current count to the picker.
                        imageGrid.setVisibility(View.VISIBLE);
                        voiceLayout.setVisibility(View.GONE);
                        mode = 2;
                        ArrayList<String> paths = (ArrayList<String>) msg.obj;
                        selectedPaths.addAll(paths);
                        imageAdapter.setPaths(selectedPaths);
                        break;
                    // locally picked video
                    case 281:
                        // Marks the video as picked from storage, which stops publish from
                        // deleting it after upload.
                        videoMode = true;
                        imageGrid.setVisibility(View.VISIBLE);
                        voiceLayout.setVisibility(View.GONE);
                        mode = 3;
                        selectedPaths.clear();
                        selectedPaths.add((String) msg.obj);
                        duration = "";
                        imageAdapter.setPaths(selectedPaths);
                        break;
                    // recorded video
                    case 277:
                        // Marks the video as recorded, so publish deletes the file after a
                        // successful upload.
                        videoMode = false;
                        imageGrid.setVisibility(View.VISIBLE);
                        voiceLayout.setVisibility(View.GONE);
                        mode = 3;
                        selectedPaths.clear();
                        selectedPaths.add((String) msg.obj);
                        duration = "";
                        imageAdapter.setPaths(selectedPaths);
                        break;
                    // next frame of the voice playback animation
                    case 278:
                        // msg.obj is the view given to startBlink. voiceFrame steps through the
                        // three frames as 0, 1, 2, 0 and so on, once per Timer tick.
                        if (msg != null && msg.obj != null && voiceIcons != null) {
                            ((MyTextViewEx) msg.obj).setBackgroundResource(voiceIcons[voiceFrame]);
                            voiceFrame++;
                            if (voiceFrame > voiceIcons.length - 1) {
                                voiceFrame = 0;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {

            }
        }
    };
    /**
     * The animation frames used while the voice clip plays, indexed by voiceFrame.
     */
    int[] voiceIcons = new int[]{
            R.drawable.voice1,
            R.drawable.voice2,
            R.drawable.voice3
    };
    /**
     * Reused buffer that getLocationOnScreen fills with x and y when the face panel is placed.
     */
    private int[] location = new int[2];

    /**
     * Ending the loop here stops the elapsed-time ticks. recordSeconds itself is zeroed only by
     * onRecordStart and by the 30 second cap.
     */
    private void resetRecording() {
        recording = false;
    }

    /**
     * Shows the recording dialog, zeroes the counter and starts a background loop. Every 100 ms
     * the loop adds 0.1 seconds and posts a tick, so about ten ticks make one second.
     */
    @Override
    public void onRecordStart() {
        if (dialogManager != null) {
            dialogManager.show();
        }
        recordSeconds = 0f;
        recording = true;
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The flag is checked only between sleeps, so one more tick can be counted after
                // recording stops.
                while (recording) {
                    try {
                        Thread.sleep(100);
                        recordSeconds += 0.1f;
                        uiHandler.sendEmptyMessage(275);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * When this hook fires, an empty post closes the window at once. Otherwise the confirm dialog
     * is shown with type 5, whose yes button clears the attachments and then closes.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content) && selectedPaths.size() <= 0) {
            reportTag();
        } else {
            showConfirm(true, 5,
                    context57.getString(R.string.dialog_message5));
        }
    }

    /**
     * Posts a frame-advance message for v every 500 ms, starting immediately. Posting is needed
     * because TimerTask runs on the Timer's own thread, not the main thread.
     */
    public void startBlink(final TextView v) {
        if (timer != null) {
            stopTimer();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.obj = v;
                msg.what = 278;
                uiHandler.sendMessage(msg);
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0, 500);
    }

    /**
     * Not reset by stopTimer, so the next playback continues from the frame where the last one
     * stopped.
     */
    int voiceFrame = 0;

    /**
     * The first call shows a "press back again" toast and sets animating. Any call after that
     * closes the window through reportTag.
     */
    @Override
    public void onShown() {
        if (animating) {
            reportTag();
        } else {
            ToastUtils.show(R.string.wnd_back_again);
            animating = true;
        }
    }

    /**
     * Clears the launcher's tool handle and detaches, cancels and stops the recorder before
     * dropping it. The view fields are set to null, pending animation messages are removed and the
     * timer is stopped so no later tick changes a released view.
     */
    public void release() {
        Launcher.getInstance(context57).setToolHandle(null);
        if (recorder != null) {
            recorder.setListener(null);
            recorder.cancel();
            recorder.stop();
            recorder = null;
        }
        rootView = null;
        contentEdit = null;
        faceButton = null;
        pictureButton = null;
        cameraButton = null;
        videoButton = null;
        micButton = null;
        voiceInputButton = null;
        publishButton = null;
        cancelButton = null;
        buttonLayout = null;
        agreeBox = null;
        clauseText = null;
        voiceCancel = null;
        voiceLayout = null;
        voiceTime = null;
        recorderAnim = null;
        imageGrid = null;
        rangeGrid = null;
        if (dialogManager != null) {
            dialogManager.dismiss();
            dialogManager = null;
        }
        uiHandler.removeMessages(278);
        stopTimer();
    }

    /**
     * 0 means idle and 1 means an upload is in progress. Every early return in the publish handler
     * resets it, and the upload callbacks reset it when they finish.
     */
    private int publishing = 0;

    /**
     * Cancels the task first, then purges and cancels the Timer, so no further frame-advance
     * messages are queued.
     */
    public void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs release and then unregisters the video receiver. unregisterReceiver throws
     * IllegalArgumentException when the receiver is not registered, which happens when no
     * recording was started or the receiver already removed itself, so the error is ignored.
     */
    @Override
    public void onRemoved() {
        super.onRemoved();
        release();
        Launcher.getInstance(context57).setToolHandle(null);
        try {
            context57.unregisterReceiver(videoReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Nearly every handler first removes the face panel and clears facePanelShown, so the panel
     * never stays open over another action.
     */
    private void setListeners() {
        contentEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                removeView(facePanel);
                facePanelShown = false;
            }
        });

        faceButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!facePanelShown) {
                    showFacePanel();
                    facePanelShown = true;
                } else {
                    removeView(facePanel);
                    facePanelShown = false;
                }
            }
        });

        // pickImages is called first so the picker's result is routed back as the several-pictures
        // message. The picker limit is 9 minus the current count, for example 6 selected leaves 3.
        // At 9 a tip is shown. With a video or voice attachment, the confirm dialog clears the
        // list before opening the picker.
        pictureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImages();
                removeView(facePanel);
                facePanelShown = false;
                if (mode == 5 || selectedPaths.size() == 0) {
                    if (Launcher.getInstance(context57) != null) {
                        Launcher.getInstance(context57).pickImages(9 - selectedPaths.size());
                    }
                } else {
                    if (mode == 2) {
                        if (selectedPaths.size() < 9) {
                            if (Launcher.getInstance(context57) != null) {
                                Launcher.getInstance(context57).pickImages(9 - selectedPaths.size());
                            }
                        } else {
                            showTip(BooleanUtils.formatString(context57,
                                    R.string.dialog_message1, "9"));
                        }
                    } else {
                        showConfirm(false, 2,
                                context57.getString(R.string.dialog_message2));
                    }
                }
            }
        });

        // pickImage routes the captured path back as the single-picture message. The check is on
        // mode == 5 alone, while the picture button also checks for an empty list.
        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
                removeView(facePanel);
                facePanelShown = false;

                if (mode == 5) {
                    if (Launcher.getInstance(context57) != null) {
                        Launcher.getInstance(context57).startImageCapture(false, 0, 0);
                    }
                } else {
                    if (mode == 2) {
                        if (selectedPaths.size() < 9) {
                            if (Launcher.getInstance(context57) != null) {
                                Launcher.getInstance(context57).startImageCapture(false, 0, 0);
                            }
                        } else {
                            showTip(context57
                                    .getString(R.string.dialog_message1));
                        }
                    } else {
                        showConfirm(true, 2,
                                context57.getString(R.string.dialog_message2));
                    }
                }
            }
        });

        // An empty list opens the local-or-record chooser. An existing video gets a tip. Images or
        // voice need a confirm, which clears the list first.
        videoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                removeView(facePanel);
                facePanelShown = false;

                if (mode == 5 || selectedPaths.size() == 0) {
                    showMediaChooser();
                } else {
                    if (mode == 3) {
                        showTip(context57.getString(R.string.dialog_message3));
                    } else {
                        showConfirm(true, 3,
                                context57.getString(R.string.dialog_message2));
                    }
                }
            }
        });

        // recorder.start leads to onRecordStart through the listener set in initRecorder, which
        // shows the dialog and starts timing.
        micButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(facePanel);
                facePanelShown = false;

                if (mode == 5 || selectedPaths.size() == 0) {
                    recorder.start();
                } else {
                    if (mode == 4) {
                        showTip(context57.getString(R.string.dialog_message4));
                    } else {
                        showConfirm(true, 4,
                                context57.getString(R.string.dialog_message2));
                    }
                }
            }
        });

        voiceInputButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(facePanel);
                facePanelShown = false;
            }
        });

        // Plays the recorder's latest output path, not the entry in selectedPaths. On completion
        // it restores the static icon and stops the animation timer.
        voiceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(facePanel);
                facePanelShown = false;
                startBlink(recorderAnim);

                SoundPlayer.play(recorder.getOutputPath(),
                        new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer arg0) {
                                if (recorderAnim != null) {
                                    recorderAnim
                                            .setBackgroundResource(R.drawable.voice);
                                }
                                stopTimer();
                            }
                        });
            }
        });

        // Removes the voice clip and resets to having no attachment. imageGrid stays hidden until
        // a new image or video is added.
        voiceCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceLayout.setVisibility(View.GONE);
                selectedPaths.clear();
                mode = 5;
                duration = "";
            }
        });

        // Checks run in this order: an upload already running, the clause box, required media,
        // empty content, then the bean balance. publishing is set to 1 before the checks and reset
        // on every early exit, so it stays at 1 only while an upload is running.
        publishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (publishing != 0) {
                    ToastUtils.show(context57.getString(R.string.publishing));
                    return;
                }
                publishing = 1;
                removeView(facePanel);
                content = contentEdit.getText().toString().trim();
                facePanelShown = false;
                if (agreeBox.isChecked()) {
                    if (mediaRequired) {
                        if (selectedPaths.size() == 0) {
                            ToastUtils.show(context57
                                    .getString(R.string.publish_sipai_null));
                            publishing = 0;
                            return;
                        }
                    }
                    // Either text or an attachment is enough, for example empty text with one
                    // image passes.
                    if (TextUtils.isEmpty(content) && selectedPaths.size() <= 0) {
                        publishing = 0;
                        ToastUtils.show(context57
                                .getString(R.string.publish_content_null));
                    } else {
                        if (!hasEnoughBeans()) {
                            publishing = 0;
                            return;
                        }
                        // The current mode is sent as the post type, rangeType as the range, and
                        // the three extra ids as empty strings.
                        publish(mode, content, duration, selectedPaths,
                                rangeType, "", "", "");
                    }
                } else {
                    ToastUtils.show(context57.getString(R.string.publish_clause1));
                    publishing = 0;
                }
            }
        });

        // Closes at once without a confirm dialog, even if text or attachments are present.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportTag();
            }
        });

        // Opens the publishing rules URL in the browser with the "nobar" argument.
        clauseText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppIntents.openBrowser(context57, MobileCircleApi.publishRuleUrl,
                        "nobar");
            }
        });
    }

    /**
     * Registers where the launcher sends picked images. The callback's list is a local variable
     * that only shares its name with the field. The message is posted only for a non-empty pick.
     */
    private void pickImages() {
        Launcher.getInstance(context57).setShareTarget(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                ArrayList<String> selectedPaths = (ArrayList<String>) result;
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    Message m = uiHandler.obtainMessage();
                    m.obj = selectedPaths;
                    m.what = 280;
                    uiHandler.sendMessage(m);
                }
            }
        });
    }

    /**
     * Always posts the single-picture message. The handler checks that the file exists before
     * adding it.
     */
    private void pickImage() {
        Launcher.getInstance(context57).setToolHandle(new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                String path = (String) obj;
                Message m = uiHandler.obtainMessage();
                m.obj = path;
                m.what = 279;
                uiHandler.sendMessage(m);
            }
        });
    }

    /**
     * Tracks whether facePanel is currently added, so the face button can toggle it.
     */
    private boolean facePanelShown = false;

    /**
     * Builds a new FacePanel each time it is opened. Each emoji chosen is turned into a spannable
     * and appended to the text box.
     */
    private void showFacePanel() {
        buttonLayout.getLocationOnScreen(location);

        // The vertical position is the button row's top minus half its height. For example, a top
        // of 1200 and a height of 100 give 1150.
        facePanel = new FacePanel(context57, location[1] - buttonLayout.getMeasuredHeight() / 2);
        facePanel
                .setOnFaceSelectedListener(new FacePanel.OnFaceSelectedListener() {
                    @Override
                    public void onFaceSelected(EmojiItem emojiItem) {
                        SpannableString span = ChatFaceManager.getInstance().createSpannable(
                                context57, emojiItem.getUrl(), emojiItem.getCode());
                        contentEdit.append(span);
                    }
                });
        addView(facePanel);
    }

    /**
     * The receiver is registered before capture starts so the broadcast carrying the recorded path
     * cannot arrive before anything is listening.
     */
    private void startVideoRecord() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.video.record");
        try {
            // From Android 13 a dynamically registered receiver needs an export flag.
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context57.registerReceiver(videoReceiver, filter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                context57.registerReceiver(videoReceiver, filter);
            }
        } catch (Exception e) {
        }
        Launcher.getInstance(context57).startVideoCapture();
    }

    /**
     * Yes clears selectedPaths and refreshes the grid before the follow-up action. type 5 closes
     * the window, 2 opens the camera when clean is true or the gallery when it is false, 3 opens
     * the video chooser, and 4 starts recording. mode is left for the next result message to set.
     */
    private void showConfirm(boolean clean, final int type, String message) {
        CommonDialog d = new CommonDialog(context57);
        d.setDialogTitle(context57.getString(R.string.Tips));
        d.setMessageText(message);
        d.setConfirmButton(context57.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedPaths.clear();
                        imageAdapter.notifyDataSetChanged();

                        if (type == 5) {
                            reportTag();
                        } else if (type == 2) {
                            voiceLayout.setVisibility(View.GONE);
                            if (clean) {
                                if (Launcher.getInstance(context57) != null) {
                                    Launcher.getInstance(context57).startImageCapture(false, 0, 0);
                                }
                            } else {
                                if (Launcher.getInstance(context57) != null) {
                                    // The list was just cleared, so this always asks for up to 9
                                    // images.
                                    Launcher.getInstance(context57).pickImages(9 - selectedPaths.size());
                                }
                            }

                        } else if (type == 3) {
                            voiceLayout.setVisibility(View.GONE);
                            showMediaChooser();
                        } else if (type == 4) {
                            // The grid is hidden so the voice bar can take its place once the
                            // finished-voice message arrives.
                            imageGrid.setVisibility(View.GONE);
                            recorder.start();
                        }
                    }
                });

        d.setCancelButton(context57.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        d.show();
    }

    /**
     * Just shows a message with an OK button that does nothing else.
     */
    private void showTip(String message) {
        CommonDialog d = new CommonDialog(context57);
        d.setDialogTitle(context57.getString(R.string.Tips));
        d.setMessageText(message);
        d.setConfirmButton(context57.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        d.show();
    }

    /**
     * The confirm button opens the local video picker and the cancel button starts video
     * recording. The dialog can also be dismissed without choosing.
     */
    private void showMediaChooser() {
        CommonDialog d = new CommonDialog(context57);
        d.setDialogTitle(context57.getString(R.string.Alarm));
        d.setMessageText(context57.getString(R.string.selsect_video));
        d.setIconId(R.drawable.icon_question);
        d.setConfirmButton(context57.getString(R.string.local_video),
                R.drawable.btn_folder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        showVideoPicker();
                    }
                });

        d.setCancelButton(context57.getString(R.string.make_video),
                R.drawable.btn_image, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startVideoRecord();

                    }
                });

        d.useCompactButtons();
        d.setCancelable(true);
        d.show();
    }

    /**
     * Shows SelectVideoHelper's list inside a dialog. With auto-dismiss off, pressing confirm with
     * nothing selected leaves the dialog open. A valid selection is posted as a picked video and
     * the dialog is then closed.
     */
    public void showVideoPicker() {

        final SelectVideoHelper helper = new SelectVideoHelper(context57);

        CommonDialog d = new CommonDialog(context57);
        d.setIconId(R.drawable.icon_alert);
        d.setDialogTitle(context57.getString(R.string.shirtcuts_select_video));
        d.setMessageText("");
        d.setConfirmButton(context57.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String path = helper.getSelectedVideoPath();
                        if (path == null || TextUtils.isEmpty(path)) {
                            return;
                        }

                        Message m = uiHandler.obtainMessage();
                        m.obj = path;
                        m.what = 281;
                        uiHandler.sendMessage(m);

                        dialog.cancel();
                    }
                });
        d.setCancelButton(context57.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        d.setView(helper.getView());
        d.setAutoDismiss(false);
        d.setCancelable(true);
        // For example, a 1920 px tall screen gives a 1440 px dialog.
        d.setHeight(Setting.screenHeight * 3 / 4);
        d.show();
    }

    /**
     * Compares the range cost with the MoBi balance just loaded. A cost of 10 with a balance of 8
     * opens the recharge dialog and returns false; an equal cost and balance passes.
     */
    private boolean hasEnoughBeans() {
        if (beanNumber > Setting.loadUserInfo(context57).MoBi) {
            if (Launcher.getInstance(context57) != null) {
                Launcher.getInstance(context57).showRechargeDialog();
            }
            return false;
        }
        return true;
    }

    /**
     * Keeps the inner layout the same size as the window whenever the window is resized.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        windowSettings = Setting.getBounds(layoutParams);
        rootView.setLayoutParams(Setting.makeLayoutParams(0, 0,
                layoutParams.width, layoutParams.height));
    }

    /**
     * Waits for the video-record broadcast and posts its "videopath" extra as a recorded-video
     * message. It unregisters itself after any non-null intent, so each registration delivers one
     * result.
     */
    private BroadcastReceiver videoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals("com.video.record")) {
                String videopath = intent.getStringExtra("videopath");
                Message m = uiHandler.obtainMessage();
                m.obj = videopath;
                m.what = 277;
                uiHandler.sendMessage(m);
            }

            // Unregistering here matches startVideoRecord registering again before each capture,
            // so the receiver is never registered twice.
            try {
                context57.unregisterReceiver(videoReceiver);
            } catch (Exception e) {
            }
        }
    };
}
