/*
 * Shows one centred line of white text over a background image, and rewrites that text from the
 * current time each time onResult is called. Setting.timeFormat chooses the form of the text. The
 * constructor registers the view with the launcher, and onDetachedFromWindow removes it again.
 * updateTime also stores the timestamp in the shared Setting.currentDate. A touch-down restarts
 * the launcher activity and records the raw touch point in shared popup coordinates, but does not
 * consume the event.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.Setting;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.LunarCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class ClockView extends AbsoluteLayout implements ResultCallback {
    /**
     * Step counter for the Alternate format. It is incremented before use, so the first tick shows
     * case 1 (the date), and it stays between -1 and 1001.
     */
    private int alternateCounter;
    private Context context;
    private String lastText;
    private TextView textView;
    private MyImageView background;
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat minuteFormat = new SimpleDateFormat(" HH:mm");
    /**
     * These formatters are static and shared by every ClockView. The constructor replaces this one
     * with the pattern from the DateFormat string resource, and yyyy-MM stays only if that lookup
     * or pattern throws.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");

    ClockView(Context context, AbsoluteLayout.LayoutParams p, ViewGroup parent) {
        super(context);
        this.context = context;
        this.setLayoutParams(p);

        try {
            dateFormat = new SimpleDateFormat(context.getString(R.string.DateFormat));
        } catch (Exception ignored) {
        }

        // The custom style draws the appmenubar1 bar image behind the text; otherwise a clear
        // background is used.
        this.background = Setting.addResImageView(context, this, Setting.shouldUseCustomStyle(context) ? R.drawable.appmenubar1 : R.drawable.clearbg, 0, 0, p.width, p.height);
        this.textView = com.sollanix.mobiletool.Setting.addFontedTextView(context, this, "", 0, 0, p.width, p.height);
        this.textView.setGravity(Gravity.CENTER);
        this.textView.setTextColor(Color.WHITE);
        this.textView.setTextSize(com.sollanix.mobiletool.Setting.scaleMedium(16));
        this.textView.setSingleLine();
        this.textView.bringToFront();
        Launcher self = Launcher.getInstance(context);
        if (self != null) {
            // Registers this view with the launcher so it can be called back through
            // ResultCallback; onDetachedFromWindow undoes this.
            self.addSelectedEntry(this);
        }

        this.setClickable(true);
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // The raw screen coordinates are stored in shared settings fields.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    Launcher launcher = Launcher.getInstance(context);
                    launcher.restartActivity();
                    com.sollanix.mobiletool.Setting.popupX = (int) e.getRawX();
                    com.sollanix.mobiletool.Setting.popupY = (int) e.getRawY();
                }

                // Returning false leaves the touch unconsumed, so the click and long-click
                // listeners that TaskBar attaches still fire.
                return false;
            }
        });
    }

    private void updateTime() {
        Date t = Calendar.getInstance().getTime();
        // Publishes the same instant that is formatted below for other code that reads
        // Setting.currentDate.
        Setting.currentDate = t;
        String newText;
        if (Setting.timeFormat.equals("HM")) {
            newText = minuteFormat.format(t);
        } else if (Setting.timeFormat.equals("YMD")) {
            newText = dateFormat.format(t);
        } else if (Setting.timeFormat.equals("Luner")) {
            newText = LunarCalendar.getLunarDate(Calendar.getInstance(), false);
        } else if (Setting.timeFormat.equals("Week")) {
            newText = Setting.getWeekdayName(this.context, t);
        } else if (Setting.timeFormat.equals("Alternate")) {
            // Resets to -1 before the counter grows large, so the pre-increment gives 0 and the
            // cycle restarts at the time. For example, 1001 becomes -1, then 0, which is case 0.
            if (this.alternateCounter > 1000) {
                this.alternateCounter = -1;
            }

            // Cycle through time, date, lunar date and weekday on each tick
            switch (++this.alternateCounter % 4) {
                case 0:
                    newText = timeFormat.format(t);
                    break;
                case 1:
                    newText = dateFormat.format(t);
                    break;
                case 2:
                    newText = LunarCalendar.getLunarDate(Calendar.getInstance(), false);
                    break;
                case 3:
                    newText = Setting.getWeekdayName(this.context, t);
                    break;
                default:
                    newText = "";
            }
        } else {
            newText = timeFormat.format(t);
        }

        if (newText != this.lastText) {
            try {
                this.lastText = newText;
                if (this.textView != null) {
                    this.textView.setText(this.lastText);
                }
            } catch (Exception ignored) {
            }

        }
    }

    @Override
    public void onResult(Object state) {
        // ResultCallback entry point; each call recomputes the text and shows it.
        this.updateTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Launcher self = Launcher.getInstance(this.context);
        if (self != null) {
            // Removes the launcher registration made in the constructor once the view leaves the
            // window.
            self.removeItem(this);
        }

    }

    MyImageView getBackgroundImage() {
        return this.background;
    }
}
