package com.bramenex.mobilecircle.tool;

/**
 * 任务引导：记下引导上次显示的时间和当前用户是否已看过引导
 */
public class TaskGuideTool {
    /** 引导上次显示的时间 (毫秒) */
    public static long lastShowTime;
    /** 当前用户看过引导 */
    public static boolean shown;

    public static void update(long showTime, boolean guideShown) {
        lastShowTime = showTime;
        shown = guideShown;
    }
}
