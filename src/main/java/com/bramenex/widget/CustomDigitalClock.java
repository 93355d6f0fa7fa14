/*
 * Counts down to `endTimeMillis` and shows the remaining time as HH:MM:SS. When attached, the view
 * registers a settings observer and runs its first tick immediately. Each tick then reschedules
 * itself on a Handler at the next whole uptime second until the detached flag is set. The listener
 * is told once when the countdown crosses 300 seconds before the end, and once more when the
 * remaining seconds reach zero.
 */
package com.bramenex.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

public class CustomDigitalClock extends TextView {
  private boolean 				detached		= false;
  Calendar 				calendar;
  private Runnable 				ticker;
  private Handler 				handler;
  private long 					endTimeMillis;
  private ClockListener			listener;
  private SettingsObserver      settingsObserver;
  private long                  lastTickSecond;

  public CustomDigitalClock(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public CustomDigitalClock(Context context) {
    super(context);
    init(context);
  }

  /**
   * Pads a single digit, so "7" becomes "07"; longer strings are returned unchanged.
   */
  private static String padTwoDigits(String str) {
    return str.length() == 1 ? "0" + str : str;
  }

  /**
   * `time` is in seconds. For example, 3725 gives 1 hour, 2 minutes and 5 seconds, which formats
   * as "01:02:05".
   */
  public static String formatDuration(long time) {
    StringBuffer stringBuffer = new StringBuffer();
    long timeRemain = time;
    long day = timeRemain / (24 * 60 * 60);
    timeRemain = timeRemain % (24 * 60 * 60);
    long hour = timeRemain / (60 * 60);
    timeRemain = timeRemain % (60 * 60);
    long minute = timeRemain / 60;
    timeRemain = timeRemain % 60;
    long second = timeRemain;

    String sDay = String.valueOf(day);
    String sHour = String.valueOf(hour);
    String sMinute = String.valueOf(minute);
    String sSecond = String.valueOf(second);

    sHour = padTwoDigits(sHour);
    sMinute = padTwoDigits(sMinute);
    sSecond = padTwoDigits(sSecond);

    return stringBuffer.append(sHour).append(":").append(sMinute).append(":").append(sSecond).toString();
  }

  @Override protected void onAttachedToWindow() {
    detached = false;
    super.onAttachedToWindow();
    getContext().getContentResolver().registerContentObserver(
            Settings.System.CONTENT_URI, true, settingsObserver);
    // Set one second back so that a first tick landing exactly on the near-end second still fires.
    // With the end at 1000 s, attaching at 700 s fires onNearEnd, but attaching at 705 s does not.
    lastTickSecond = System.currentTimeMillis() / 1000 - 1;
    handler = new Handler();

    ticker = new Runnable() {
      @Override
      public void run() {
        // After detaching, an already posted tick runs once, returns here and posts nothing more.
        if (detached) {
          return;
        }
        long nowMillis = System.currentTimeMillis();
        // This fires in the first tick that reaches the wall-clock second 300 s before the end; a
        // clock without a listener only counts.
        long nowSecond = nowMillis / 1000;
        long nearEndSecond = endTimeMillis / 1000 - 300;
        if (lastTickSecond < nearEndSecond && nowSecond >= nearEndSecond && listener != null)
          listener.onNearEnd();
        lastTickSecond = nowSecond;
        // Integer division truncates toward zero, so any remaining time from -999 ms to 999 ms
        // counts as 0.
        long endSecond = (endTimeMillis - nowMillis) / 1000;
        if (endSecond == 0) {
          setText("00:00:00");
          // Calling onDetachedFromWindow sets `detached` and unregisters the observer, which stops
          // the ticking while the view stays on screen.
          CustomDigitalClock.this.onDetachedFromWindow();
          if (listener != null)
            listener.onFinished();
        } else if (endSecond < 0) {
          setText("00:00:00");
        } else {
          setText(formatDuration(endSecond));
        }
        invalidate();

        long now = SystemClock.uptimeMillis();
        // Rounds up to the next whole second of uptime, for example 12345 → 13000. postAtTime
        // measures on the uptime clock, which is why uptimeMillis is used here.
        long next = now + (1000 - now % 1000);

        handler.postAtTime(ticker, next);
      }
    };

    // Running the first tick synchronously shows the remaining time at once instead of after a
    // second.
    ticker.run();
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    detached = true;
    getContext().getContentResolver().unregisterContentObserver(settingsObserver);
  }

  private void init(Context context) {
    if (calendar == null)
      calendar = Calendar.getInstance();

    // get notified when user update date/time format in settings
    settingsObserver = new SettingsObserver();
    refresh();
  }

  /**
   * Read on every tick, so a change takes effect at the next tick.
   */
  public void setEndTime(long endTime) {
    endTimeMillis = endTime;
  }

  private boolean is24Hour() {
    return DateFormat.is24HourFormat(getContext());
  }

  private void refresh() {
    boolean mIs24Hour = is24Hour();
  }

  public void setListener(ClockListener listener) {
    this.listener = listener;
  }

  private class SettingsObserver extends ContentObserver {
    public SettingsObserver() {
      super(new Handler());
    }

    @Override
    public void onChange(boolean selfChange) {
      refresh();
    }

  }

  public interface ClockListener {
    void onNearEnd();

    void onFinished();
  }
}
