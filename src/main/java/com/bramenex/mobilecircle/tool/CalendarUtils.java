package com.bramenex.mobilecircle.tool;

import android.widget.GridView;

import com.bramenex.mobilecircle.adapter.CalendarGridAdapter;
import com.bramenex.mobilecircle.entity.MyDate;
import com.sollanix.mobiletool.LunarCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日历面板的日期计算：一页 6 行 7 列 (从星期日起)，前后补上相邻月份的日子。
 * 选中的日期用 "年月日" 直接连起来的文字表示，例如 2024 年 3 月 7 日为 "202437"。
 */
public class CalendarUtils {
    /** 一页的格子数 */
    private static final int CELLS = 42;

    /**
     * 给定年月 (月从 1 起) 加上若干个月，返回那个月 1 号的日历
     */
    public static Calendar addMonths(int year, int month, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        calendar.add(Calendar.MONTH, offset);
        return calendar;
    }

    /**
     * 一页日历的 42 个日期，从该月 1 号所在星期的星期日起
     */
    public static List<MyDate> getMonthDates(int year, int month) {
        Calendar today = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        calendar.add(Calendar.DAY_OF_MONTH, 1 - calendar.get(Calendar.DAY_OF_WEEK));
        List<MyDate> dates = new ArrayList<MyDate>();
        for (int i = 0; i < CELLS; i++) {
            MyDate date = new MyDate();
            date.setYear("" + calendar.get(Calendar.YEAR));
            date.setMonth("" + (calendar.get(Calendar.MONTH) + 1));
            date.setDay("" + calendar.get(Calendar.DAY_OF_MONTH));
            date.setNongli(getLunarDay(calendar));
            date.setToday(calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR));
            dates.add(date);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    /**
     * 格子里的农历：初一显示月份 (如 "腊月")，其余显示日 (如 "初八")
     */
    private static String getLunarDay(Calendar calendar) {
        String lunar = LunarCalendar.getLunarDate(calendar, false);
        int monthEnd = lunar.indexOf("月") + 1;
        String day = lunar.substring(monthEnd);
        return "初一".equals(day) ? lunar.substring(0, monthEnd) : day;
    }

    /**
     * 只在第 page 页 (三页轮流使用) 上选中 selected 那天；selected 为 "" 时清除该页的选中
     */
    public static void selectDateInPages(List<GridView> gridViews, int page, String selected) {
        GridView gridView = gridViews.get(page % gridViews.size());
        CalendarGridAdapter adapter = (CalendarGridAdapter) gridView.getAdapter();
        selectDateInGrid(gridView, adapter, adapter.getDates(), selected);
    }

    /**
     * 选中一页里属于本月、"年月日" 等于 selected 的那天，其余的取消选中
     */
    public static void selectDateInGrid(GridView gridView, CalendarGridAdapter adapter, List<MyDate> dates, String selected) {
        if (dates == null || dates.size() < CELLS) {
            return;
        }
        // 第21格总是属于当前显示的月份
        String shownMonth = dates.get(21).getMonth();
        for (MyDate date : dates) {
            date.setSelected(shownMonth.equals(date.getMonth())
                    && selected.equals(date.getYear() + date.getMonth() + date.getDay()));
        }
        adapter.setGridView(gridView);
        adapter.notifyDataSetChanged();
    }
}
