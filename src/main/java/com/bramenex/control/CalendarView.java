/*
 * Shows a calendar tile that redraws the month, weekday, day of month and date line while it is
 * attached to a window. Attaching starts a handler loop that fires first after half a second and
 * then every second, and detaching removes the pending message to stop it; onShow forces an
 * immediate refresh. A tap opens the calendar app, onDismiss opens a menu whose only entry deletes
 * the shortcut, and onCancel applies the shared app-bar tint.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.Setting;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.ClickCallback;
import com.sollanix.control.EventPool;
import com.sollanix.control.MyImageView;
import java.text.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarView extends AbsoluteLayout implements ClickCallback {
    private Context context;
    private MyImageView calendarIcon;
    private TextView monthView;
    private TextView dateView;
    /**
     * Bound to the looper of the thread that constructs the view; message 11 is the only one it
     * handles.
     */
    private Handler tickHandler = new TickHandler();
    private String lastHtml;
    /**
     * Both formats use the default locale at construction: E gives the short weekday name, dd a
     * two-digit day such as 05.
     */
    private SimpleDateFormat weekdayFormat = new SimpleDateFormat("E");
    private SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    /**
     * Indexed by Date.getMonth, which counts from zero: January gives 0 and so "Jan.".
     */
    private String[] monthNames = "Jan.,Feb.,Mar.,Apr.,May.,Jun.,Jul.,Aug.,Sep.,Oct.,Nov.,Dec.".split(",");

    public CalendarView(Context context, LayoutParams layoutParams) {
        super(context);
        this.context = context;
        setLayoutParams(layoutParams);
        calendarIcon = Setting.addResImageView(context, this, R.drawable.calendar, 0, 0, layoutParams.width, layoutParams.height);
        monthView = com.sollanix.mobiletool.Setting.addFontedTextView(context, this, "", com.sollanix.mobiletool.Setting.scaleSmall(6), com.sollanix.mobiletool.Setting.scaleSmall(24), com.sollanix.mobiletool.Setting.scaleSmall(56), com.sollanix.mobiletool.Setting.scaleSmall(22));
        monthView.setGravity(Gravity.CENTER_HORIZONTAL);
        com.sollanix.mobiletool.Setting.LayoutBounds bounds = com.sollanix.mobiletool.Setting.getBounds(monthView);
        monthView.setTextSize(com.sollanix.mobiletool.Setting.scaleMedium(11));
        // Placed below the month label, with its height reduced by scaleSmall(20); a tile height
        // of 120, a label bottom of 46 and a scale of 20 give 54.
        dateView = com.sollanix.mobiletool.Setting.addFontedTextView(context, this, "", 0, bounds.bottom, layoutParams.width, (layoutParams.height - bounds.bottom) - com.sollanix.mobiletool.Setting.scaleSmall(20));
        dateView.setGravity(Gravity.TOP);
        dateView.setTextColor(Color.DKGRAY);
        dateView.setGravity(Gravity.CENTER);
        dateView.setTextSize(com.sollanix.mobiletool.Setting.scaleMedium(13));
        onCancel();
    }

    private void updateClock() {
        Date currentDate = Calendar.getInstance().getTime();
        String weekdayStr = weekdayFormat.format(currentDate) + "<br/>";
        // The day of month is red inside five nested big tags, with one more added when the screen
        // is not half, HVGA or SWVGA scale.
        weekdayStr = (new StringBuilder(String.valueOf(weekdayStr))).append(!com.sollanix.mobiletool.Setting.isHalfScale && !com.sollanix.mobiletool.Setting.isHvgaScale && com.sollanix.mobiletool.Setting.screenRate != com.sollanix.mobiletool.Setting.ScreenRate.SWVGA ? "<big>" : "").append("<big><big><big><big>" + ("<font color=red>" + dayFormat.format(currentDate) + "</font>") + "</big></big></big></big></big><br/>").toString();
        if (weekdayStr != lastHtml) {
            lastHtml = weekdayStr;
            monthView.setText(monthNames[currentDate.getMonth()]);
            try {
                // The date line uses the Chinese format when isChinese is set, and the locale's long date
                // otherwise. A failure leaves the previous text in place.
                dateView.setText(Html.fromHtml(lastHtml + (!com.sollanix.mobiletool.Setting.isForeignLocale ? Setting.formatChineseDate(context, currentDate) : DateFormat.getDateInstance(DateFormat.LONG).format(Calendar.getInstance().getTime()))));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDismiss() {
        try {
            MenuPanel menuPanel = new MenuPanel(context, new Object[]{context.getString(R.string.MenuButtonDelete) + ":ButtonDelete"});
            menuPanel.setTag("MenuPanel_1");
            menuPanel.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent event) {
                    if (event.getPara().toString().equals("ButtonDelete") && Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).confirmDeleteShortcut();
                    }
                }
            });
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(menuPanel);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Clearing first keeps a second chain of ticks from starting if the view is attached again
        // before it detaches.
        tickHandler.removeMessages(11);
        tickHandler.sendEmptyMessageDelayed(11, 500L);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the handler would keep rescheduling itself after the view leaves the
        // window.
        tickHandler.removeMessages(11);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick() {
        AppIntents.openCalendarApp(context);
    }

    @Override
    public void onCancel() {
        // Same tint rule as the other tiles: appBarAlpha and a multiply filter when tinting is on,
        // opaque and unfiltered otherwise.
        calendarIcon.setAlpha(Setting.useAppBarTint ? Setting.appBarAlpha : 255);
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(Setting.appBarColor, PorterDuff.Mode.MULTIPLY);
        MyImageView myImageView = calendarIcon;
        if (!Setting.useAppBarTint) {
            porterDuffColorFilter = null;
        }
        myImageView.setColorFilter(porterDuffColorFilter);
    }

    @Override
    public void onShow() {
        updateClock();
    }

    // Refreshes the date display once per second
    private class TickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11) {
                updateClock();
                // Rescheduled only here, so the loop runs until onDetachedFromWindow removes the
                // message.
                sendEmptyMessageDelayed(11, 1000L);
            }
        }
    }
}
