/*
 * Shows a paging month calendar inside a desktop panel, with a header for the selected year and
 * month. A ViewPager pages through months, but only three GridViews back it, reused in rotation by
 * position modulo three. The constructor fills them with the previous, current and next month and
 * starts the pager on a position that maps to the middle grid. Page-change callbacks then move
 * selectedYear/selectedMonth by one month and refill the grid that will scroll into view next.
 * Taps on day cells, the arrow buttons and the today label all go through the same pager and
 * selection state. A link line opens the system date settings or a clock menu added to the
 * launcher desktop.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.CalendarGridAdapter;
import com.bramenex.mobilecircle.entity.MyDate;
import com.bramenex.mobilecircle.tool.CalendarUtils;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.EventPool;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarPanel extends AbsoluteLayout {

    private Context context;
    private View contentView;
    private TextView dateText, todayText, timeSettingText;
    private ImageView lastMonthButton, nextMonthButton;
    private ViewPager viewPager;
    /**
     * Pager positions: centerPage is the position whose neighbouring grids currently hold the
     * months around it, and currentPage is the last position reported by onPageSelected. They
     * differ from a page selection until the pager next goes idle.
     */
    private int centerPage, currentPage;
    /**
     * The today* fields hold the clock date read at construction or by resetToToday; the selected*
     * fields hold the shown month and the chosen day. Months are 1-based here (Calendar.MONTH +
     * 1), so code handing them back to Calendar subtracts 1.
     */
    private int todayYear, selectedYear;
    private int todayMonth, selectedMonth;
    private int todayDay, selectedDay;
    private CalendarPagerAdapter pagerAdapter;
    /**
     * The three reused month grids; pager position p shows gridViews.get(p % 3).
     */
    private List<GridView> gridViews;

    public CalendarPanel(Context context, LayoutParams layoutParams) {
        super(context);
        this.context = context;
        setLayoutParams(layoutParams);

        contentView = LayoutInflater.from(context).inflate(R.layout.view_calendar_panel, null);
        addView(contentView);
        contentView.setLayoutParams(new LayoutParams(layoutParams.width, layoutParams.height, 0, 0));

        viewPager = (ViewPager) contentView.findViewById(R.id.vp_calender);
        todayText = (TextView) contentView.findViewById(R.id.tv_today);
        dateText = (TextView) contentView.findViewById(R.id.tv_showdate);
        lastMonthButton = (ImageView) contentView.findViewById(R.id.last_month);
        nextMonthButton = (ImageView) contentView.findViewById(R.id.next_month);
        timeSettingText = (TextView) contentView.findViewById(R.id.tv_timesetting);

        // The time-setting line is one SpannableString with two clickable ranges: the label plus
        // two spaces opens the system date settings, and the settings word after it opens the
        // clock menu. Both use SPAN_EXCLUSIVE_INCLUSIVE, so text inserted at a span's end would
        // join that span.
        String prefix = context.getString(R.string.time_setting) + "  ";
        String settingText = context.getString(R.string.MenuMoreSetting);
        SpannableString spannable = new SpannableString(prefix + settingText);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppIntents.startActionIntent(context, Settings.ACTION_DATE_SETTINGS);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0062C9"));
                ds.setUnderlineText(false);
            }
        }, 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showMenu();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0062C9"));
                ds.setUnderlineText(true);
            }
        }, prefix.length(), (prefix + settingText).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        timeSettingText.setText(spannable);
        // Without LinkMovementMethod the TextView does not route taps to its ClickableSpans, so
        // neither range would react.
        timeSettingText.setMovementMethod(LinkMovementMethod.getInstance());

        if (gridViews == null)
            gridViews = new ArrayList<>();
        else
            gridViews.clear();

        Calendar calendar = Calendar.getInstance();
        todayYear = calendar.get(Calendar.YEAR);
        selectedYear = todayYear;
        todayMonth = calendar.get(Calendar.MONTH) + 1;
        selectedMonth = todayMonth;
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        selectedDay = todayDay;

        // Foreign locales get the numbers joined by hyphens with no zero padding; otherwise they
        // are interleaved with localized year, month and day suffix strings.
        if (Setting.isForeignLocale) {
            todayText.setText(todayYear + "-" + todayMonth + "-" + todayDay);
            dateText.setText(selectedYear + "-" + selectedMonth);
        } else {
            todayText.setText(todayYear + context.getString(R.string.date_year) + todayMonth
                    + context.getString(R.string.date_month) + todayDay + context.getString(R.string.date_day));
            dateText.setText(selectedYear + context.getString(R.string.date_year) + selectedMonth + context.getString(R.string.date_month));
        }

        // Start one month back and step forward, so the three grids get the previous, current and
        // next month in list order. Only YEAR and MONTH are read, so the day-of-month clamping
        // that Calendar.add does (for example from the 31st into a 30-day month) never changes
        // which months are built.
        calendar.add(Calendar.MONTH, -1); // 上个月
        for (int i = 0; i < 3; i++) {
            GridView gridView = createGridView(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1);
            gridViews.add(gridView);
            calendar.add(Calendar.MONTH, 1);
        }

        pagerAdapter = new CalendarPagerAdapter(gridViews);
        viewPager.setAdapter(pagerAdapter);
        // The adapter reports Integer.MAX_VALUE pages so the calendar can scroll both ways. With
        // three grids the start position is 15001, and 15001 % 3 = 1, so it shows gridViews[1],
        // the current month, with index 0 (previous month) at 15000 and index 2 (next month) at
        // 15002.
        centerPage = gridViews.size() * 5000 + 1;
        currentPage = centerPage;
        viewPager.setCurrentItem(currentPage);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // lastState remembers the previous scroll state. drag becomes true when dragging
            // starts while the pager is still settling, after which idle states take the full
            // three-grid refresh instead of refilling one neighbour. Nothing here sets it back to
            // false.
            int lastState = 0;
            boolean drag = false;

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Grid contents are adjusted only once the pager is idle. An idle state with no
                // page change returns early, which also leaves lastState unchanged.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // 判断是否有改变
                    if (currentPage == centerPage)
                        return;
                    // 判断是否拖动了
                    if (drag) {
                        // 刷新所有GridView
                        refreshGrids(selectedYear, selectedMonth, selectedDay);
                        // Full path: rebuild all three grids around the selected month relative to
                        // currentPage, then mark the selected-day key in the pages.
                        CalendarUtils.selectDateInPages(gridViews, currentPage, "" + selectedYear + selectedMonth + selectedDay);
                    } else {
                        // Single-step path: mark the key (year, month and day concatenated as
                        // digits without separators) in the newly shown grid, and pass an empty
                        // key for the previously centred position.
                        if (currentPage != centerPage) {
                            GridView pageView = gridViews.get(currentPage % gridViews.size());
                            CalendarGridAdapter gridAdapter = (CalendarGridAdapter) pageView.getAdapter();
                            CalendarUtils.selectDateInGrid(pageView, gridAdapter, gridAdapter.getDates(), "" + selectedYear + selectedMonth + selectedDay);
                            CalendarUtils.selectDateInPages(gridViews, centerPage, "");
                        }
                        // Refill the grid one position beyond the new page. onPageSelected has
                        // already moved selectedMonth, so the offset of +1 or -1 is relative to
                        // the month now shown.
                        if (currentPage > centerPage) {
                            // Position currentPage + 1 maps to index (currentPage + 1) % 3. For
                            // example, moving to 15002 refills index 15003 % 3 = 0 with the month
                            // after the selected one.
                            int current = (currentPage + 1) % gridViews.size();
                            loadAdjacentPage(current, 1);
                        } else if (currentPage < centerPage) {
                            // For these positive positions (currentPage + 2) % 3 equals
                            // (currentPage - 1) % 3. For example, moving to 15000 refills index
                            // 15002 % 3 = 2, the grid shown at 14999, with the month before.
                            int current = (currentPage + 2) % gridViews.size();
                            loadAdjacentPage(current, -1);
                        }
                    }
                    // The new position becomes the reference for the next page change.
                    centerPage = currentPage;
                }
                if (lastState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_DRAGGING) {
                    drag = true;
                }
                lastState = state;
            }

            @Override
            public void onPageSelected(int arg0) {
                // Moves the selected month by exactly one month in the direction of the new
                // position relative to centerPage, however far the position moved, and resets the
                // selected day to 1 on every call.
                currentPage = arg0;
                Calendar tempSelected = null;
                if (arg0 > centerPage) {
                    tempSelected = CalendarUtils.addMonths(selectedYear, selectedMonth, 1);

                } else if (arg0 < centerPage) {
                    tempSelected = CalendarUtils.addMonths(selectedYear, selectedMonth, -1);
                }
                if (tempSelected != null) {
                    selectedYear = tempSelected.get(Calendar.YEAR);
                    selectedMonth = tempSelected.get(Calendar.MONTH) + 1;
                    updateDateText();
                }
                selectedDay = 1;
            }
        });

        for (GridView gridView : gridViews) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CalendarGridAdapter gridAdapter = (CalendarGridAdapter) parent.getAdapter();
                    List<MyDate> listDates = gridAdapter.getDates();
                    MyDate date = listDates.get(position);
                    // Null cells are ignored. A cell from the selected month just selects its day;
                    // a cell from an earlier or later month first flips the pager one page in that
                    // direction.
                    if (date != null) {
                        if (("" + selectedYear).equals(date.getYear())
                                && ("" + selectedMonth).equals(date.getMonth())) {
                            selectedDay = Integer.valueOf(date.getDay());
                            CalendarUtils.selectDateInPages(gridViews, currentPage, "" + selectedYear + selectedMonth + selectedDay);
                        } else if (selectedYear > Integer.valueOf(date.getYear())
                                || (selectedYear == Integer.valueOf(date.getYear()) && selectedMonth > Integer
                                        .valueOf(date.getMonth()))) {
                            // setCurrentItem calls onPageSelected before returning, which updates
                            // currentPage and selectedMonth and resets selectedDay to 1. The day
                            // is therefore assigned afterwards, and the key is built from the new
                            // month and position.
                            viewPager.setCurrentItem(currentPage - 1);
                            selectedDay = Integer.valueOf(date.getDay());
                            CalendarUtils.selectDateInPages(gridViews, currentPage, "" + selectedYear + selectedMonth + selectedDay);
                        } else if (selectedYear < Integer.valueOf(date.getYear())
                                || (selectedYear == Integer.valueOf(date.getYear()) && selectedMonth < Integer
                                        .valueOf(date.getMonth()))) {
                            // Same ordering as the backward case, one page forward.
                            viewPager.setCurrentItem(currentPage + 1);
                            selectedDay = Integer.valueOf(date.getDay());
                            CalendarUtils.selectDateInPages(gridViews, currentPage, "" + selectedYear + selectedMonth + selectedDay);
                        }
                    }
                }
            });
        }

        // The arrow buttons only move the pager; all month and grid updates happen in the
        // page-change listener.
        lastMonthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(currentPage - 1);
            }
        });
        nextMonthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(currentPage + 1);
            }
        });
        todayText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                resetToToday();
            }
        });
        // Returning true consumes touches that reach the content view unhandled, so they do not
        // fall through to views behind the panel.
        contentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Detaches every child and drops the grid list. Afterwards gridViews is null, so paging,
     * resetToToday and the pager adapter, which all dereference it, must not run again on this
     * instance.
     */
    public void clearGrids() {
        removeAllViews();
        if (this.gridViews != null) {
            gridViews.clear();
            this.gridViews = null;
        }
    }

    private void updateDateText() {
        if (Setting.isForeignLocale) {
            dateText.setText(selectedYear + "-" + selectedMonth);
        } else {
            dateText.setText(selectedYear + context.getString(R.string.date_year) + selectedMonth + context.getString(R.string.date_month));
        }

    }

    private void showMenu() {
        // Each entry is a "label:Key" string; a two-element Object[] pairs a parent entry with an
        // array of child entries. The listener below branches on the same key words that follow
        // the colons.
        Object[] ITEM_DATA = {
                new Object[]{context.getString(R.string.MenuClockAlarmSetting) + ":ClockAlarmSetting", new Object[]{
                        context.getString(R.string.MenuNoClock) + ":NoClock",
                        context.getString(R.string.MenuHalfClock) + ":HalfClock",
                        context.getString(R.string.MenuOClock) + ":OClock",
                }},
                new Object[]{context.getString(R.string.MenuCloseShowSetting) + ":CloseShowSetting", new Object[]{
                        context.getString(R.string.MenuHMS) + ":HMS",
                        context.getString(R.string.MenuHM) + ":HM",
                        context.getString(R.string.MenuYMD) + ":YMD",
                        context.getString(R.string.MenuLuner) + ":Luner",
                        context.getString(R.string.MenuWeek) + ":Week",
                        context.getString(R.string.MenuAlternate) + ":Alternate",// 交替显示方式
                }},
                context.getString(R.string.MenuAlarmHoursSet) + "..:AlarmHoursSet",
                context.getString(R.string.MenuClockSetting) + "-:ClockSetting",
                context.getString(R.string.MenuAddWebRing) + ":AddWebRing",
                context.getString(R.string.MenuRestoreDefaultRing) + ":RestoreDefaultRing",
        };
        try {
            MenuPanel timeMenuPanel = new MenuPanel(context, ITEM_DATA);
            timeMenuPanel.setTag("MenuPanel_1");
            timeMenuPanel.setListener(new EventPool().new NoOpListener() {
                // 定义桌面事件侦听器
                @Override
                public void onOperate(EventPool.OperateEvent e) {
                    // Keys are matched by exact string; TimeAnsy and ViewCalendar fall into an
                    // empty branch.
                    String strPara = e.getPara().toString();
                    if (strPara.equals("NoClock") || strPara.equals("HalfClock")
                            || strPara.equals("OClock")) {
                        // Each launcher action first checks getInstance for null, so with no
                        // launcher instance those keys have no effect.
                        if (Launcher.getInstance(context) != null) {
                            Launcher.getInstance(context).setAlarmMode(strPara);
                        }
                    } else if (strPara.equals("VoiceAlarm")
                            || strPara.equals("MusicAlarm")) {
                        if (Launcher.getInstance(context) != null) {
                            Launcher.getInstance(context).setAlarmType(strPara);
                        }
                    } else if (strPara.equals("HMS") || strPara.equals("HM")
                            || strPara.equals("YMD") || strPara.equals("Luner")
                            || strPara.equals("Week")
                            || strPara.equals("Alternate")) {
                        if (Launcher.getInstance(context) != null) {
                            Launcher.getInstance(context).setTimeFormat(strPara);
                        }
                    } else if (strPara.equals("TimeAnsy")
                            || strPara.equals("ViewCalendar")) {
                    } else if (strPara.equals("ClockSetting")) {
                        AppIntents.startActionIntent(context, Settings.ACTION_DATE_SETTINGS);
                    } else if (strPara.equals("AlarmSetting")) {
                        AppIntents.startActionIntent(context, Settings.ACTION_DATE_SETTINGS);
                    } else if (strPara.equals("AddWebRing")) {
                        // 打开铃声网址
                        if (Launcher.getInstance(context) != null) {
                            Launcher.getInstance(context).openRingPage();
                        }
                    } else if (strPara.equals("RestoreDefaultRing")) {
                        com.bramenex.Setting.clearWallpapers(context);
                    } else if (strPara.equals("AlarmHoursSet")) {
                        if (Launcher.getInstance(context) != null) {
                            Launcher.getInstance(context).showAlarmHoursDialog();
                        }
                    }

                }
            });

            // The menu appears by being added to the launcher's desktop layout; with no launcher
            // instance it is built but never shown.
            if (Launcher.getInstance(context) != null)
                Launcher.getInstance(context).desktopLayout.addView(timeMenuPanel);
        } catch (Exception ex) {
            // Any failure while building or adding the menu is only logged, and the calendar is
            // left as it was.
            Log.e("CalendarPanel", "Failed to show menu panel", ex);
        }
    }

    /**
     * Re-reads the clock, so calling this after midnight moves both today* and the selection to
     * the new date. It then rebuilds the three grids around the current page, marks the day and
     * updates the header.
     */
    public void resetToToday() {
        Calendar calendar = Calendar.getInstance();
        todayYear = calendar.get(Calendar.YEAR);
        selectedYear = todayYear;
        todayMonth = calendar.get(Calendar.MONTH) + 1;
        selectedMonth = todayMonth;
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        selectedDay = todayDay;
        // 刷新所有GridView
        refreshGrids(todayYear, todayMonth, todayDay);
        CalendarUtils.selectDateInPages(gridViews, currentPage, "" + selectedYear + selectedMonth + selectedDay);
        updateDateText();
    }

    /**
     * Builds one grid for a 1-based month, with a CalendarGridAdapter over that month's dates. The
     * grid is not attached here; the pager adapter adds it when its position is instantiated.
     */
    private GridView createGridView(int year, int month) {
        List<MyDate> dates = CalendarUtils.getMonthDates(year, month);
        GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.calendar_gridview, null);
        CalendarGridAdapter adapter = new CalendarGridAdapter(context, dates);
        gridView.setAdapter(adapter);
        return gridView;
    }

    /**
     * Rebuilds all three grids so that the one at currentPage shows the given month and its pager
     * neighbours show the months on either side, whatever they held before.
     */
    private void refreshGrids(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        // Day 1 is set before the month arithmetic so the current day of month cannot overflow the
        // target month. On the 31st, for example, setting a 30-day month would otherwise resolve
        // into the following month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1); // 上个月
        // currentIndex is the grid to the left of the current page. With currentPage 15002,
        // currentIndex = 15001 % 3 = 1, so grids 1, 2 and 0 get the previous, given and next
        // month, and page 15002 shows index 2. The literal 3 matches the three grids built in the
        // constructor.
        int currentIndex = (currentPage - 1) % gridViews.size();
        for (int i = 0; i < 3; i++) {
            List<MyDate> dates = CalendarUtils.getMonthDates(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            GridView gridView = gridViews.get((currentIndex + i) % 3);
            CalendarGridAdapter adapter = (CalendarGridAdapter) gridView.getAdapter();
            adapter.setDates(dates);
            calendar.add(Calendar.MONTH, 1);
        }
    }

    /**
     * Refills the grid at index current with the month offsetMonths away from the selected month.
     * selectedYear/selectedMonth must already have been moved by onPageSelected.
     */
    private void loadAdjacentPage(int current, int offsetMonths) {
        CalendarGridAdapter adapter = (CalendarGridAdapter) gridViews.get(current).getAdapter();
        Calendar adjacentCalendar = CalendarUtils.addMonths(selectedYear, selectedMonth, offsetMonths);
        List<MyDate> adjacentDates = CalendarUtils.getMonthDates(adjacentCalendar.get(Calendar.YEAR),
                adjacentCalendar.get(Calendar.MONTH) + 1);
        adapter.setDates(adjacentDates);
    }

    /**
     * Maps the virtual page range onto the three grids by position % 3. With ViewPager's default
     * of one offscreen page, the live positions are at most three consecutive ones, so they land
     * on three different grids.
     */
    class CalendarPagerAdapter extends PagerAdapter {

        /**
         * The list argument is not kept; the adapter reads the outer gridViews field.
         */
        public CalendarPagerAdapter(List<GridView> gridViews) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A reused grid may still be attached from an earlier position. It is detached from
            // the pager first, because adding a view that already has a parent throws.
            if (gridViews.get(position % gridViews.size()).getParent() != null) {
                viewPager.removeView(gridViews.get(position % gridViews.size()));
            }
            container.addView(gridViews.get(position % gridViews.size()));
            return gridViews.get(position % gridViews.size());
        }

        /**
         * Nothing is removed here; grids stay attached until instantiateItem moves them to a new
         * position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page object is the GridView itself, so an identity comparison is enough.
            return arg0 == arg1;
        }
    }
}
