package com.bramenex.mobilecircle.tool;

import java.util.Calendar;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * 两个时间 (毫秒) 是否不在同一天；还没有记录过的时间 (0) 与今天总是不同的一天
     */
    public static boolean isDayChanged(long time, long lastTime) {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(time);
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastTime);
        return current.get(Calendar.YEAR) != last.get(Calendar.YEAR)
                || current.get(Calendar.DAY_OF_YEAR) != last.get(Calendar.DAY_OF_YEAR);
    }
}
