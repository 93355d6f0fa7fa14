package com.bramenex.minesweeper;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

//The Haptics class provides vibration feedback. The vibrate2 method uses the system's Vibrator service to vibrate for a given duration.
public class Haptics {
    /**
     * Duration is in milliseconds. The app needs the VIBRATE permission.
     */
    public static void vibrate2(Activity activity, long duration) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(duration);
    }
}
