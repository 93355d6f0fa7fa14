/*
 * AnimationDrawable that can report its end. start schedules endListener after the sum of all
 * frame durations, and stop cancels that report.
 */
package com.bramenex.pet;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

public class FrameAnimation extends AnimationDrawable {
    OnAnimationEndListener endListener;
    Handler handler;

    /**
     * For Animal's 6 frames of 83 ms, this is 498.
     */
    public int totalDuration() {
        int count = 0;
        for (int i0 = 0; i0 < getNumberOfFrames(); i0++) {
            count += getDuration(i0);
        }
        return count;
    }

    @Override
    public void start() {
        super.start();
        if (endListener != null) {
            if (handler == null) {
                // Created on the first start, so it uses the looper of the thread that starts the
                // animation.
                handler = new Handler();
            } else {
                // Clears an earlier pending report, so a restart reports only once, after the new
                // run.
                handler.removeCallbacksAndMessages(null);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (endListener != null) {
                        endListener.onAnimationEnd();
                    }
                }
            }, totalDuration());
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }
}
