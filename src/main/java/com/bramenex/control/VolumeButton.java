/*
 * Shows a ringer-mode icon that follows the system broadcast for ringer-mode changes, and offers
 * volume controls. A long press adds a menu to the launcher desktop for phone volume, music volume
 * or the system sound settings, and a tap positions the launcher's menu panel at this view's left
 * edge; both then dismiss the given popup container. The volume dialog changes stream levels live
 * from a seek bar, and on cancel it restores the levels read when it opened. The receiver is
 * registered in the constructor and stays registered until unregisterReceiver is called.
 */
package com.bramenex.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.SeekBar;

import com.bramenex.R;
import com.bramenex.Setting;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.MyImageView;

public class VolumeButton extends AbsoluteLayout {
    private Context context;
    private MyImageView iconView;
    private AudioManager audioManager;
    /**
     * Updates the icon only for ringer-mode broadcasts and only once the audio manager is set;
     * exceptions are swallowed.
     */
    private BroadcastReceiver ringerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("android.media.RINGER_MODE_CHANGED") && audioManager != null) {
                    updateRingerIcon(audioManager.getRingerMode());
                }
            } catch (Exception e) {
            }
        }
    };

    VolumeButton(Context context, LayoutParams layoutParams, final ViewGroup container) {
        super(context);
        this.context = context;
        setLayoutParams(layoutParams);
        audioManager = (AudioManager) context.getSystemService("audio");
        // Starts with the ring image until updateRingerIcon runs.
        iconView = Setting.addResImageView(context, this, R.drawable.audio_ring, 0, 0, layoutParams.width, layoutParams.height);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each entry is a label and a tag after the colon; the tags PhoneVolume,
                // MusicVolume and SoundSetting are handled below.
                MenuPanel menuPanel = new MenuPanel(context, new Object[]{context.getString(R.string.SettingPhoneVolume) + ":PhoneVolume", context.getString(R.string.SettingMusicVolume) + "-:MusicVolume", context.getString(R.string.MenuSoundSetting) + ":SoundSetting"});
                menuPanel.setTag("MenuPanel_1");
                menuPanel.setListener(new EventPool().new NoOpListener() {
                    @Override
                    public void onOperate(EventPool.OperateEvent event) {
                        String paraTag = event.getPara().toString();
                        // These ringer and media tags end handling with no action; none of them
                        // appears in this menu.
                        if (paraTag.equals("RingAndVibrate") || paraTag.equals("Ring") || paraTag.equals("Vibrate") || paraTag.equals("Mude") || paraTag.equals("FMRadio") || paraTag.equals("MediaPlayer")) {
                            return;
                        }
                        if (paraTag.equals("SoundSetting")) {
                            AppIntents.startActionIntent(context, "android.settings.SOUND_SETTINGS");
                        } else if (paraTag.equals("PhoneVolume")) {
                            // 1 selects the voice-call stream, and 2 the music group.
                            showVolumeDialog(1);
                        } else if (paraTag.equals("MusicVolume")) {
                            showVolumeDialog(2);
                        }
                    }
                });
                try {
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).desktopLayout.addView(menuPanel);
                    }
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).dismissPopup(container);
                    }
                } catch (Exception e) {
                }
                return true;
            }
        });
        setClickable(true);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The raw press point is stored in shared fields. Returning false lets click and
                // long-click handling continue.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    com.sollanix.mobiletool.Setting.popupX = (int) event.getRawX();
                    com.sollanix.mobiletool.Setting.popupY = (int) event.getRawY();
                }
                return false;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                com.sollanix.mobiletool.Setting.LayoutBounds bounds = com.sollanix.mobiletool.Setting.getBounds(v);
                try {
                    if (Launcher.getInstance(context) != null) {
                        // Uses the tapped view's left bound as the panel position.
                        Launcher.getInstance(context).positionMenuPanel(bounds.left);
                    }
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).dismissPopup(container);
                    }
                } catch (Exception e) {
                }
            }
        });
        // Registered on the passed context; the owner has to call unregisterReceiver to stop the
        // updates.
        context.registerReceiver(ringerReceiver, new IntentFilter("android.media.RINGER_MODE_CHANGED"));
    }

    // 0 is silent, 1 is vibrate, anything else shows the ring icon
    private void updateRingerIcon(int ringerMode) {
        switch (ringerMode) {
            case 0:
                iconView.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context, R.drawable.audio_mude));
                return;
            case 1:
                iconView.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context, R.drawable.audio_vibrate));
                return;
            default:
                iconView.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context, R.drawable.audio_ring));
                return;
        }
    }

    /**
     * Resizes the tile and stretches the icon to fill it from (0,0).
     */
    void applyLayout(LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        iconView.setLayoutParams(com.sollanix.mobiletool.Setting.makeLayoutParams(0, 0, layoutParams.width, layoutParams.height));
    }

    public void unregisterReceiver() {
        if (ringerReceiver != null) {
            context.unregisterReceiver(ringerReceiver);
        }
    }

    /**
     * Level of the chosen stream when the dialog opened.
     */
    private int savedVolume;
    /**
     * Indexed by stream numbers 1 to 5 (system, ring, music, alarm, notification); slot 0 is
     * unused.
     */
    private int[] savedStreamVolumes = new int[6];
    private void showVolumeDialog(final int streamType) {
        if (volumeSeekBar != null) {
            volumeSeekBar = null;
        }
        // The starting level is kept so that Cancel can restore it.
        savedVolume = audioManager.getStreamVolume(streamType == 1 ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
        // Takes a snapshot of all five streams that setVolume changes for music, so Cancel can
        // restore each one to its own level.
        for (int i = 1; i <= 5; i++) {
            savedStreamVolumes[i] = audioManager.getStreamVolume(i);
        }
        volumeSeekBar = new SeekBar(context);
        // The bar's range is the chosen stream's maximum; for music, the same index is then
        // written to all five streams.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(streamType == 1 ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC));
        // Set before the listener is attached, so the starting position changes no volume.
        volumeSeekBar.setProgress(savedVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each movement applies at once: dragging to 7 sets the voice-call stream, or each
                // of the five music-group streams, to 7.
                setVolume(streamType, progress);
            }
        });
        CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setIconId(R.drawable.icon_notify);
        commonDialog.setDialogTitle(context.getString(R.string.Tips));
        commonDialog.setMessageText(context.getString(streamType == 1 ? R.string.SettingPhoneVolume : R.string.SettingMusicVolume));
        commonDialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm only closes the dialog and keeps the levels already applied.
                dialog.cancel();
            }
        });
        commonDialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Cancel puts the stream or streams back to the levels read when the dialog opened.
                if (streamType == 1) {
                    setVolume(streamType, savedVolume);
                } else {
                    for (int i = 1; i <= 5; i++) {
                        audioManager.setStreamVolume(i, savedStreamVolumes[i], 0);
                    }
                }
            }
        });
        commonDialog.setCustomView(volumeSeekBar);
        commonDialog.show();
    }

    private SeekBar volumeSeekBar;

    // Phone volume sets only the voice-call stream; music volume is applied to all other streams
    private void setVolume(int streamType, int volumeIndex) {
        if (streamType == 1) {
            // Flag 0 on every call, so no system volume panel or sound comes with the change.
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volumeIndex, 0);
            return;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volumeIndex, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeIndex, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volumeIndex, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, volumeIndex, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volumeIndex, 0);
    }
}
