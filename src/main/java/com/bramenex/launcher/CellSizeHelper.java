package com.bramenex.launcher;

import android.content.Context;

import com.sollanix.mobiletool.Setting;

/**
 * 桌面网格的行列数，以及桌面的外观设置（图标文字、边距、动画、主题包、上下滑动作）。
 * Counts are worked out from the screen: one cell every Setting.size96 pixels, the height less the
 * task bar and the status bar, the same measure Setting.findFreeCellAt uses.
 */
public class CellSizeHelper {
    private static int rowCount;
    private static int columnCount;

    /**
     * Drops the cached counts of the current orientation; init() or the next get works them out again.
     */
    public static void reset() {
        rowCount = 0;
        columnCount = 0;
    }

    public static void init() {
        boolean portrait = Setting.getScreenOrientation() == 1;
        rowCount = getRowCount(portrait);
        columnCount = getColumnCount(portrait);
    }

    /**
     * Rows of the current orientation.
     */
    public static int getRowCount() {
        if (rowCount == 0) {
            init();
        }
        return rowCount;
    }

    /**
     * Columns of the current orientation.
     */
    public static int getColumnCount() {
        if (columnCount == 0) {
            init();
        }
        return columnCount;
    }

    /**
     * Rows of desktop direction 1, portrait (true, as callers pass direction == 1), or of direction 2,
     * landscape (false): the long or short side, less the task bar and the status bar, in cells of
     * Setting.size96. At least one.
     */
    public static int getRowCount(boolean portrait) {
        int height = portrait ? Math.max(Setting.screenWidth, Setting.screenHeight)
                : Math.min(Setting.screenWidth, Setting.screenHeight);
        height -= Setting.titleBarHeight + Setting.statusBarHeight + Setting.statusBarPad;
        return Setting.size96 > 0 ? Math.max(1, height / Setting.size96) : 1;
    }

    /**
     * Columns of desktop direction 1, portrait (true), or direction 2, landscape (false): the short
     * or long side in cells of Setting.size96. At least one.
     */
    public static int getColumnCount(boolean portrait) {
        int width = portrait ? Math.min(Setting.screenWidth, Setting.screenHeight)
                : Math.max(Setting.screenWidth, Setting.screenHeight);
        return Setting.size96 > 0 ? Math.max(1, width / Setting.size96) : 1;
    }

    /** 是否给桌面网格加额外的边距 */
    public static boolean isExtraPaddingEnabled(Context context) {
        return Setting.readSetting(context, "IsExtraPadding", "false").equals("true");
    }

    /** 额外边距的方式：1 为加在顶部 */
    public static int getExtraPaddingMode(Context context) {
        return Setting.readIntSetting(context, "ExtraPaddingMode", 0);
    }

    /** 单元格大小按桌面实际测量的大小，而不是默认大小 */
    public static boolean useMeasuredCellSize(Context context) {
        return Setting.readSetting(context, "IsMeasuredCellSize", "false").equals("true");
    }

    /** 是否隐藏桌面图标下的文字 */
    public static boolean isIconTextHidden(Context context) {
        return Setting.readSetting(context, "IsHideIconText", "false").equals("true");
    }

    /** 图标点击时是否播放缩放动画 */
    public static boolean isAnimateEnabled(Context context) {
        return Setting.readSetting(context, "IsIconAnimate", "true").equals("true");
    }

    /** 图标缩放时是否同时淡入淡出 */
    public static boolean isFadeEnabled(Context context) {
        return Setting.readSetting(context, "IsIconFade", "false").equals("true");
    }

    /**
     * The package of the current theme, or defaultTheme when none is set.
     */
    public static String getThemePackage(Context context, String defaultTheme) {
        return Setting.readSetting(context, "ThemePackage", defaultTheme);
    }

    /** 上滑动作（9 为启动指定的应用） */
    public static void setSwipeUpAction(Context context, String action) {
        Setting.saveSetting(context, "SwipeUpAction", action);
    }

    /** 下滑动作（9 为启动指定的应用） */
    public static void setSwipeDownAction(Context context, String action) {
        Setting.saveSetting(context, "SwipeDownAction", action);
    }

    /** 上滑时启动的应用，保存为 包名/类名 */
    public static void setSwipeUpApp(Context context, String packageName, String className) {
        Setting.saveSetting(context, "SwipeUpApp", packageName + "/" + className);
    }

    /** 下滑时启动的应用，保存为 包名/类名 */
    public static void setSwipeDownApp(Context context, String packageName, String className) {
        Setting.saveSetting(context, "SwipeDownApp", packageName + "/" + className);
    }
}
