package com.sollanix.mobiletool;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * 农历日期, 例如 "腊月初八" 或 "甲辰年 腊月初八"。
 */
public class LunarCalendar {
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};

    /**
     * @param withYear 是否在前面加上干支纪年
     */
    public static String getLunarDate(Calendar calendar, boolean withYear) {
        ChineseCalendar lunar = new ChineseCalendar(calendar.getTime());
        int month = lunar.get(ChineseCalendar.MONTH);
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        String text = (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "") + MONTHS[month] + "月";
        if (day == 10) {
            text += "初十";
        } else if (day == 20) {
            text += "二十";
        } else if (day == 30) {
            text += "三十";
        } else {
            text += DAY_TENS[day / 10] + DIGITS[day % 10 - 1];
        }
        if (withYear) {
            int cycleYear = lunar.get(ChineseCalendar.YEAR) - 1;
            text = STEMS[cycleYear % 10] + BRANCHES[cycleYear % 12] + "年 " + text;
        }
        return text;
    }
}
