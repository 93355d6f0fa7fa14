/*
 * Sets a video live wallpaper and keeps its playback volume and current video path in files under
 * Setting.cacheDir. applyVideoWallpaper is the entry point. On its first call it records a setting
 * flag and shows the volume dialog, then launches the wallpaper after either dialog button. Later
 * calls launch the system live wallpaper screen, aimed at VideoLiveWallpaper, right away. The
 * dialog's slider previews each volume through a caller callback or by playing a sound through
 * AudioService. The volume is saved only on confirm.
 */
package com.bramenex.mobiletool;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.SeekBar;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.data.FileUtils;
import com.sollanix.mobiletool.AudioService;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.mobiletool.VideoLiveWallpaper;

import java.io.File;
import java.io.IOException;

public class VideoWallpaperHelper {

	
	/**
	 * The volume is a 0..1 float stored as text; if the file is absent it is 1.0 (full volume).
	 * Parsing is left to BooleanUtils.toFloat.
	 */
	public static float getVoiceVolume() {
        
    	if (!(new File(Setting.cacheDir+"vediowallpaper_voice").exists())) {
    		return 1.0f;
    	}
    	String voice = FileUtils.readSDcard(Setting.cacheDir+"vediowallpaper_voice");
    	return BooleanUtils.toFloat(voice);
   
	}

    private static boolean setLiveWallpaper(Context context,String VedioPath) {
        // The path is saved before the launch attempt, so it is stored even if both intents throw.
        saveCurrentVideoPath(VedioPath);

        try {
            Intent intent = new Intent();
            // Above API 15 the intent names this package's VideoLiveWallpaper component directly;
            // older versions only open the generic chooser.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(context.getPackageName(), VideoLiveWallpaper.class.getCanonicalName()));
            } else {
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);

            }
            ((Activity) context).startActivityForResult(intent, 1990);
        } catch (Exception e) {
            // If the first launch throws (for example, the context is not an Activity or no
            // activity handles the intent), this retries with the generic chooser.
            try {
                Intent intent = new Intent();
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                ((Activity) context).startActivityForResult(intent, 1990);
            } catch (Exception e2) {
                ToastUtils.show("设置失败，安卓动态壁纸组件丢失");
                // This returns true only when both launch attempts throw; applyVideoWallpaper
                // ignores the result.
                return true;
            }
        }
        // After a launch, the launcher's workspace is refreshed if a Launcher instance exists.
        if (Launcher.getInstance(context) != null) {
            Launcher.getInstance(context).workspace.refresh();
        }
        // The "new_VideoWallpaper" task is completed for the saved user name only when
        // MobileCircleApi reports that flag as disabled.
        if (MobileCircleApi.isFlagDisabled(context,"new_VideoWallpaper")) {
            MobileCircleApi.completeTask(context,
                    Setting.loadUserInfo(context).UserName, "new_VideoWallpaper");
        }
        return false;
    }





    /**
     * Creates the file if needed, then writes the float as text (0.35 becomes "0.35"). If creating
     * the file throws, the error is printed and the write is still attempted.
     */
    public static void saveVoiceVolume(float volume) {
        File v = new File(Setting.cacheDir+"vediowallpaper_voice");    //如果文件不存在，则需要创建一个新文件
        try {
            if (!v.exists() ) {
                v.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileUtils.writeFile(Setting.cacheDir+"vediowallpaper_voice", "" + volume);
    }



    /**
     * The "vedio_voice_first" setting is set to "true" before the dialog opens, so the dialog
     * appears only on the first call even if it is cancelled. The method returns true whatever
     * setLiveWallpaper does.
     */
    public static boolean applyVideoWallpaper(final Context context, final String VedioPath) {
        if (!BooleanUtils.toBoolean(Setting.readSetting(context, "vedio_voice_first", "false"))) {
            Setting.saveSetting(context, "vedio_voice_first", "true");
            // A null preview callback makes slider moves play sound through AudioService; the done
            // callback launches the wallpaper after either button.
            showVoiceDialogWithCallbacks(context, null, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    setLiveWallpaper(context,VedioPath);
                }
            });
        } else {
            setLiveWallpaper(context,VedioPath);
        }
        return true;
    }

    /**
     * With no done callback, the caller gets each slider value, and the buttons only save (on
     * confirm) or cancel.
     */
    public static void showVoiceDialog(final Context context, ResultCallback resultCallback) {
        showVoiceDialogWithCallbacks(context, resultCallback, null);
    }

    public static void showVoiceDialogWithCallbacks(final Context context, final ResultCallback resultCallback, final ResultCallback onDialogDone) {
        View contentView = View.inflate(context, R.layout.com_seekbar, null);

        final SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.seek);
        seekBar.setMax(100);
        seekBar.setMinimumHeight(Setting.size4);
        // The slider runs from 0 to 100 and maps to volume by dividing by 100; a stored 0.4 shows
        // as 40, and the int cast truncates any fraction.
        seekBar.setProgress((int) (getVoiceVolume() * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {

                // With a caller callback, each change is passed on as progress / 100 (55 becomes
                // 0.55). Otherwise AudioService is started to play close.mp3 from
                // Setting.storageDir at that volume.
                if (resultCallback != null) {
                    resultCallback.onResult(progress / 100f);


                } else {
                    String FilePath = Setting.storageDir+"close.mp3";

                    Intent it = new Intent();
                    // If the mp3 is missing, the bare name "close" is passed in place of a path;
                    // BakFilePath is always "close".
                    it.putExtra("FilePath", !(new File(FilePath)).exists() ? "close" : FilePath);
                    it.putExtra("BakFilePath", "close");
                    it.putExtra("PlayerVoice", progress / 100f);
                    it.setClass(context, AudioService.class);
                    context.startService(it);
                }

            }
        });
        CommonDialog dialog = new CommonDialog(context);

        dialog.setIconId(R.drawable.icon_notify);

        dialog.setDialogTitle(context.getString(R.string.Tips));

        dialog.setMessageText(context.getString(R.string.SetVoiceTips));


        dialog.setConfirmButton(context.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only confirm saves the slider value; cancel keeps the stored volume,
                        // although previews have already played.
                        saveVoiceVolume(seekBar.getProgress() / 100f);
                        if (onDialogDone != null) {
                            onDialogDone.onResult(null);
                        }
                    }
                }
        );


        dialog.setCancelButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Both buttons call onDialogDone, so applyVideoWallpaper launches the
                        // wallpaper whichever button is pressed.
                        dialogInterface.cancel();

                        if (onDialogDone != null) {
                            onDialogDone.onResult(null);
                        }
                    }
                }
        );


        dialog.setView(contentView);


        dialog.setHeight(Setting.size200);
        dialog.show();
        dialog.setOperationListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent oe) {

            }
        });
    }
    
    /**
     * Returns whatever FileUtils.readSDcard yields for the path file; what comes back before any
     * path is saved depends on that helper.
     */
    public static String getCurrentVideoPath() {
        return FileUtils.readSDcard(Setting.cacheDir + "setCurVedioPath_file");
    }
    
    /**
     * Uses the same create-then-write pattern as saveVoiceVolume, but any exception from the write
     * is swallowed, so callers never see a failure.
     */
    public static void saveCurrentVideoPath(String path) {
        try {
            File v = new File(Setting.cacheDir + "setCurVedioPath_file");    //如果文件不存在，则需要创建一个新文件
            try {
                if (!v.exists()) {
                    v.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileUtils.writeFile(Setting.cacheDir + "setCurVedioPath_file", path);
        } catch (Exception e) {
        }
    }
    
}
