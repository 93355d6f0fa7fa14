/*
 * Counts up seconds in a TextView and shows them as HH:MM:SS. start subscribes to a one-second
 * RxJava interval that is delivered on the main thread, and each emission adds one to
 * `elapsedSeconds` and rewrites the text. stop ends the subscription but keeps the count, so a
 * later start continues from the previous total.
 */
package com.bramenex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 数字计时器
 */

@SuppressLint("AppCompatCustomView")
public class DigitalTimer extends TextView {
    private Subscription subscription;
    /**
     * The count persists across stop and start calls.
     */
    private int elapsedSeconds = 0; // 默认是从0开始，秒为单位
    private String hoursText; // 小时
    private String minutesText; // 分钟
    private String secondsText; // 秒

    public DigitalTimer(Context context) {
        super(context);
    }

    public DigitalTimer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // The first emission comes after one second, so the text is unchanged until then. The
        // emitted value is ignored because the field holds the count.
        subscription = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                elapsedSeconds++;
                // For example, 3725 gives 1 hour, 2 minutes and 5 seconds, which becomes
                // "01:02:05". Hours are not capped, so 100 hours shows as "100".
                int hours = elapsedSeconds / (60 * 60);
                int minutes = elapsedSeconds % (60 * 60) / 60;
                int seconds = elapsedSeconds % 60;

                if (seconds < 10) {
                    secondsText = "0" + seconds;
                } else {
                    secondsText = String.valueOf(seconds);
                }
                if (minutes < 10) {
                    minutesText = "0" + minutes;
                } else {
                    minutesText = String.valueOf(minutes);
                }
                if (hours < 10) {
                    hoursText = "0" + hours;
                } else {
                    hoursText = String.valueOf(hours);
                }
                DigitalTimer.this.setText(String.format("%s:%s:%s", hoursText, minutesText, secondsText));
            }
        });
    }


    /**
     * 取消计时
     */
    public void stop() {
        Log.d("DigitalTimer", "当前计时时长----->" + this.getText().toString());
        // The guard makes calling stop before start, or twice, do nothing.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
    }
}
