/*
 * Menu bar with two entries: a sound dialog, whose chosen volume is forwarded to the
 * VideoWallpaperWindow2 given to the constructor, and a help page on the server. Labels and
 * listeners line up by position.
 */
package com.bramenex.mobilecircle.topmenubar;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.mobilecircle.VideoWallpaperWindow2;
import com.bramenex.mobiletool.VideoWallpaperHelper;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.newmobiletool.AppIntents;

/**
 * 声音和锁屏菜单栏
 */
public class VoiceTopMenuBar extends CommonTopMenuBar {
    /**
     * Receives the volume from the sound dialog callback; set only by the constructor.
     */
    private VideoWallpaperWindow2 volumeCallback;

    public VoiceTopMenuBar(Context context, AbsoluteLayout.LayoutParams layoutParams, VideoWallpaperWindow2 volumeCallback) {

        super(context);
        this.volumeCallback = volumeCallback;
        setLayoutParams(layoutParams);
    }

    @Override
    public String[] getLabels() {
        return new String[]{
            context.getString(R.string.menu_voice),
            context.getString(R.string.menu_lockscreen)
        };
    }

    @Override
    public OnClickListener[] getClickListeners() {
        return createClickListeners();
    }

    private OnClickListener[] createClickListeners() {

        return new OnClickListener[]{
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVolumeSlider();
                }
            },
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same help address as MineTopMenuBar, built by appending the path directly to
                    // defaultServerUrl.
                    AppIntents.openUrl(context, com.sollanix.mobiletool.Setting.defaultServerUrl + "API/help.aspx");
                }
            }
        };
    }

    protected void showVolumeSlider() {
        // The callback result is cast to Float before applyVolume, so a result of any other type
        // throws ClassCastException inside the callback.
        VideoWallpaperHelper.showVoiceDialog( context, new ResultCallback() {
            @Override
            public void onResult( Object extra) {
                volumeCallback.applyVolume( ( Float ) extra);
            }
        });
    }
}
