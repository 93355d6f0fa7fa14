/*
 * A sidebar tile that sizes itself from the workspace cell grid and hosts one content view, chosen
 * by its type string. The constructor reads the cell size from the Launcher's workspace and caps
 * it by the configured maxima. It then derives the content size from the w2 by h2 span and creates
 * and adds the matching control. onClick, onShow, onDismiss and onCancel forward to the content
 * only when it implements ClickCallback, and otherwise do nothing. updateWeather needs the content
 * to be a WeatherWidget.
 */
package com.bramenex.launcher;

import android.content.Context;
import android.widget.AbsoluteLayout;

import com.bramenex.Setting;
import com.bramenex.control.AlbumTile;
import com.bramenex.control.CalendarView;
import com.bramenex.control.CalendarWidget;
import com.bramenex.control.ClockWidget;
import com.bramenex.control.FreePlayView;
import com.bramenex.control.NotesSidebar;
import com.bramenex.control.RotatingIconView;
import com.bramenex.control.TaskTurnView;
import com.bramenex.control.UserProfileSidebar;
import com.bramenex.control.WeatherWidget;
import com.bramenex.control.WeatherWidget2;

public class SideBarView extends AbsoluteLayout {
    String sideBarType;
    public String name;

    /**
     * Stays null when the constructor returns early or when the type matches no known name; the
     * four forwarding methods then do nothing.
     */
    private AbsoluteLayout content;

    void onClick() {
        if (content instanceof com.sollanix.control.ClickCallback) {
            com.sollanix.control.ClickCallback callback = (com.sollanix.control.ClickCallback) content;
            callback.onClick();
        }
    }


    public void onDismiss() {
        if (content instanceof com.sollanix.control.ClickCallback) {

            com.sollanix.control.ClickCallback callback = (com.sollanix.control.ClickCallback) content;
            callback.onDismiss();

        }
    }
    void onShow() {
        if (content instanceof com.sollanix.control.ClickCallback) {
            com.sollanix.control.ClickCallback callback = (com.sollanix.control.ClickCallback) content;
            callback.onShow();
        }
    }
    void onCancel() {
        if (content instanceof com.sollanix.control.ClickCallback) {
            com.sollanix.control.ClickCallback callback = (com.sollanix.control.ClickCallback) content;
            callback.onCancel();
        }
    }

    /**
     * Needs a WeatherWidget content, as created for SideBarWeather. A content of another class
     * throws ClassCastException, and a null content throws NullPointerException.
     */
    void updateWeather() {
        WeatherWidget weather = (WeatherWidget) content;
        weather.fetchWeather(false);
    }


    SideBarView(Context context, String type, String pluginName, int w2, int h2) {
        super(context);
        sideBarType = type;
        name = pluginName;

        // Without a Launcher instance or a workspace, no size is computed and no content is
        // created.
        if (Launcher.getInstance(context) == null) {
            return;
        }
        if (Launcher.getInstance(context).getWorkspace() == null) {
            return;
        }
        int screenHeight = Launcher.getInstance(context).getWorkspace().getCellHeight();
        int screenWidth = Launcher.getInstance(context).getWorkspace().getCellWidth();

        // Cap the cell size by the configured maximum, if one is set
        screenWidth = Setting.maxCellWidth > 0 && screenWidth > Setting.maxCellWidth ? Setting.maxCellWidth : screenWidth;
        screenHeight = Setting.maxCellHeight > 0 && screenHeight > Setting.maxCellHeight ? Setting.maxCellHeight : screenHeight;

        // Vertical spacing: the space left in maxHeight after rowCount buttons, split into
        // rowCount + 1 gaps with integer division. For example, (800 - 4*150) / 5 = 40.
        int a2width = ((com.sollanix.mobiletool.Setting.maxHeight - CellSizeHelper.getRowCount() * com.sollanix.mobiletool.Setting.buttonWidth) / (CellSizeHelper.getRowCount() + 1));
        // Horizontal leftover after columnCount cells of maxCellWidth, divided by 4. For example,
        // (720 - 4*160) / 4 = 20.
        int newWidth = (com.sollanix.mobiletool.Setting.screenWidth - CellSizeHelper.getColumnCount() * Setting.maxCellWidth) / 4;
        AbsoluteLayout.LayoutParams contentLp = null;

        // Used only by the weather and search panels, whose width is the screen width minus this
        // sum.
        int a3width = newWidth + a2width;

        // A leftover of 10 or less is widened by size5 and later subtracted from the content
        // width; a larger leftover gives no trim. For example, newWidth 8 with size5 5 trims 13.
        int widthOffset = newWidth <= 10 ? newWidth + com.sollanix.mobiletool.Setting.size5 : 0;

        // HVGA scaling turns the trim off.
        if (com.sollanix.mobiletool.Setting.isHvgaScale) {
            widthOffset = 0;
        }
        int contentLpWidth = w2;
        int contentLpHeight = h2;
        // w2 and h2 are spans in cells: a 2 by 1 span with 160x180 cells and no trim gives
        // 320x180.
        contentLpWidth = contentLpWidth * screenWidth - widthOffset;
        contentLpHeight = contentLpHeight * screenHeight;

        if (type.equals("SideBarClock")) {
            // The clock is forced square, using the trimmed width.
            contentLpHeight = contentLpWidth;
        } else if (type.equals("WeatherPanel") || type.equals("SearchPanel")) {
            // These two types match no branch below, so their size is computed but content stays
            // null.
            contentLpWidth = com.sollanix.mobiletool.Setting.screenWidth - a3width;
            // The height uses the configured maximum cell height, not the measured, capped one.
            contentLpHeight = Setting.maxCellHeight * h2;
        }

        // The content always sits at the top-left corner, 0,0, of this layout.
        contentLp = new AbsoluteLayout.LayoutParams(contentLpWidth, contentLpHeight, 0, 0);
        if (type.equals("SideBarAlbumStyle1")) {
            content = new AlbumTile(context, contentLp);
        } else if (type.equals("SideBarCalendar")) {
            content = new CalendarView(context, contentLp);
        } else if (type.equals("SideBarCalendarStyle1")) {
            content = new CalendarWidget(context, contentLp);
        } else if (type.equals("SideBarClock")) {
            content = new ClockWidget(context, contentLp);
        } else if (type.equals("SideBarNotesStyle1")) {
            content = new NotesSidebar(context, contentLp);
        } else if (type.equals("SideBarWeather")) {
            content = new WeatherWidget(context, contentLp);
        } else if (type.equals("SideBarWeatherStyle1")) {
            content = new WeatherWidget2(context, contentLp);
        } else if (type.equals("SideBarMobileCircleIcon")) {
            content = new UserProfileSidebar(context, contentLp);
        } else if (type.equals("SideBarTaskAd")) {
            content = new TaskTurnView(context, contentLp);
        } else if (type.equals("SideBarDLYIcon")) {
            content = new RotatingIconView(context, contentLp);
        } else if (type.equals("SideBarFreePlay")) {
            content = new FreePlayView(context, contentLp);
        }

        // Only a recognised type adds a child view.
        if (content != null) {
            addView(content);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    void refresh() {
    }
}
