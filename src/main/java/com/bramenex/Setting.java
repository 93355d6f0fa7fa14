/*
 * Keeps the launcher's global settings in static fields and runs start-up for the whole process as
 * its application object, reached through getInstance or the base class's instance field. In the
 * main process, onCreate initialises the SDKs and records the screen size and the main thread.
 * initConfig then sets up storage and the database before loadSettings copies the stored
 * preferences into the static fields and mirrors them into flags; the other processes stop early.
 * Static helpers read those fields: the wallpaper loaders pick images by stylePrefix and
 * themePackage, the grid helpers query the moban table for free cells, and the version check
 * parses an XML reply that may open an update dialog or start a download. Many helpers catch and
 * drop their exceptions, so a failure usually shows up only as a default return value.
 */
package com.bramenex;

import com.bramenex.download.DownLoadService;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebIconDatabase;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.androidquery.util.XmlDom;
import com.bumptech.glide.Glide;
import com.bramenex.ad.AdHelper;
import com.bramenex.control.DateInputView;
import com.bramenex.control.GestureLock;
import com.bramenex.control.RotateImageView;
import com.bramenex.download.DownloadTask;
import com.bramenex.download.DownloadUtils;
import com.bramenex.launcher.CellLayout;
import com.bramenex.launcher.CellSizeHelper;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.LauncherProvider;
import com.bramenex.launcher.ShortcutInfo;
import com.bramenex.mobilecircle.SearchCache;
import com.bramenex.mobilecircle.chatface.ChatFaceManager;
import com.bramenex.mobilecircle.db.SQLHelper;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.bramenex.mobilecircle.entity.Range;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.mobilecircle.view.MyEditTextEx;
import com.bramenex.mobiletool.AppForegroundWatcher;
import com.bramenex.newmobiletool.AlarmReceiver;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.AppUtils;
import com.bramenex.newmobiletool.TaskExecutors;
import com.bramenex.task.AppComponent;
import com.bramenex.task.AppComponent2;
import com.bramenex.task.AppModule;
import com.bramenex.task.BaseModule;
import com.bramenex.task.PreferenceHelper;
import com.ixvaria.ConfigCache;
import com.ixvaria.DecorCatalog;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FavorApplication;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.FileCopier;
import android.graphics.Rect;
import com.sollanix.mobiletool.IconCache;
import com.sollanix.mobiletool.LibraryInit;
import com.sollanix.mobiletool.LunarCalendar;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.mobiletool.ToastUtils;
import com.mob.MobSDK;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * <ul>
 *  
 *  全局设置类
 *  
 * </ul>
 */
public class Setting extends com.sollanix.mobiletool.Setting {
    /**
     * Set only in onCreate of the main process, after the process-name check. Until then, and in
     * any other process, getInstance and getApplicationInstance return null, and D and
     * logTaskFinish do nothing.
     */
    private static Setting instance;
    // 天气搜索页；设了服务器地址（系统属性 bramenex.server）时用那台服务器的天气搜索，版本信息里的 Weather 会再换掉它
    public static String searchUrl = System.getProperty("bramenex.server") == null ? "https://yz.m.sm.cn/s?by=submit&snum=6&q="
            : serverBaseUrl + "tools/weathersearch.aspx?q=";
    public static boolean showBin;
    public static boolean appBarShowWindows;
    public static boolean appBarShowApps;
    public static boolean desktopLock;
    public static boolean stateOption;
    public static NoSortHashtable desktopIconMap = new NoSortHashtable();
    public static boolean bootFlashWnd = false;
    public static String copyData;
    public static List<Range> rangeList;
    public static boolean showQq = true;
    public static boolean autoAlarmMessage;
    public static String extraText;
    public static boolean randomWall;
    /**
     * ARGB colour of the desktop text, read by loadDesktopFontSettings. A stored 0 is replaced by
     * opaque white 0xffffffff, and resetDesktopFont writes white back.
     */
    public static int desktopFontColor;
    public static boolean desktopFontBold;
    public static String desktopFontName;
    public static boolean isShowFloatBar = false;
    /**
     * Set from the default display in onCreate. Because it is declared here, it hides the base
     * class field of the same name. Code that names com.sollanix.mobiletool.Setting.screenHeight
     * explicitly, as the wallpaper loaders and the cell arithmetic below do, reads that other
     * field and not this one.
     */
    public static int screenHeight;
    public static boolean desktopFontUnderLine;
    public static boolean desktopFontItalic;
    public static boolean desktopFontShadow;
    public static boolean hasAppListBg = false;
    /**
     * Desktop text size in pixels. The first load runs the older DeskTextSize value (default 13)
     * through scaleMedium and stores the result. Later loads parse the stored number as it is.
     */
    public static int desktopFontSize;
    /**
     * Task-bar alpha parsed from AppBarAlpha, default 255. restoreColorSetting sets it back to
     * 255.
     */
    public static int appBarAlpha;
    /**
     * Task-bar colour parsed from AppBarColor. The value -1 means no custom colour: isLightTheme
     * treats it as not light, and restoreColorSetting writes -1 back.
     */
    public static int appBarColor;
    /**
     * Loaded from the themeModou setting with a default of 100. The first version reply that
     * arrives while has_themeModou is empty overwrites it with the reply's TrialCount and saves
     * that value.
     */
    public static int trialCount;
    /**
     * Device identifier chosen by initImei or loadImeiSettings. It is also saved in settings under
     * appPackageName followed by _imei, so later starts reuse it.
     */
    public static String imei;
    public static DecorCatalog decorCatalog;
    private static int screenCode;
    public static List<ArticleEntity> articleListOne;
    public static List<ArticleEntity> articleListTwo;
    public static List<ArticleEntity> articleListThree;
    /**
     * When true, initConfig turns off the base class's enableShadow before any other set-up.
     */
    static boolean debugFlag;
    /**
     * Derived in loadSettings: true exactly when alarmBeep is MusicAlarm, which is also its
     * default.
     */
    public static boolean isMusicAlarm;
    public static boolean showTaskCenter;
    public static boolean isAutoBoot;
    public static boolean extraOption = false;
    public static boolean showAudio = true;
    public static boolean showSignal = false;
    public static boolean showWifi = true;
    public static boolean showBattery = true;
    public static String alarmHours = "";
    public static boolean isShowFloatBall = false;
    public static boolean floatOption = false;
    public static boolean showBootAnimation = true;
    public static boolean isSdkAtLeast19 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;// Build.VERSION_CODES.KITKAT=19;
    public static String memberType = "";
    public static boolean defaultOption = true;
    public static String extraValue = "";
    /**
     * One of TranslateMode, ChangeSoundMode or ChatMode, the group loadSettings passes to
     * setExclusiveFlag. The stored default is TranslateMode.
     */
    public static String operateMode = "";
    private static String translateTo = "";
    /**
     * Display width from onCreate. Like screenHeight, it hides the base class field of the same
     * name.
     */
    public static int screenWidth;
    /**
     * Created in onCreate in every process, before the process-name check. The no-argument Handler
     * constructor binds to the looper of the thread that runs it, so work posted through
     * getMainHandler runs on the thread that ran onCreate.
     */
    private static Handler mainHandler;
    public static String adjustScreenMode;
    public static boolean isAdjustStartMenu = true;
    public static boolean isAdjustStartButton = true;
    public static boolean isAdjustSiderBar = true;
    public static boolean isAdjustStatusBar = true;
    public static boolean adjustOption = false;
    public static NoSortHashtable appListMap = new NoSortHashtable();
    /**
     * Holds ScreenAuto only until loadSettings runs; that method falls back to ScreenPortrait when
     * nothing is stored.
     */
    public static String currentOrientation = "ScreenAuto";
    static String customMenuList = "";
    /**
     * Resource-name prefix chosen by resolveStylePrefix. The wallpaper loaders put it in front of
     * wall, and resolveThemeResId inserts it after the resource type.
     */
    public static String stylePrefix = "";
    public static String slipEffect = "";
    private static boolean showSideBars = true;
    public static boolean doubleClickToOpen = false;
    public static boolean multiDesktop = false;
    public static String autoChangeBackMode = "NotAutoChangeBack";
    public static String timeFormat = "";
    private static String barTimeFormat = "";
    /**
     * NoClock, HalfClock or OClock, from the AlarmMode setting. scheduleAlarm does nothing while
     * it is NoClock or empty.
     */
    public static String alarmModeValue = "";
    public static String weatherImage = "weather_qing";
    private static String updateMediaLibMode = "";
    private static String playMode = "";
    public static Intent bootIntent = null;
    private static String alarmBeep = "";
    public static boolean allowAutoUpdate = true;
    public static String windowsImageDir = "";
    public static String windowsDownloadDir = "";
    static String songWordDir = "";
    public static String songDir = "";
    public static String browserMode = "BrowserByManual";
    static String serverHost = "im.chat.example";
    public static int defaultIndex = -1;
    public static String noteText = "";
    public static String titleText = "";
    public static String descText = "";
    public static String linkText = "";
    public static String tagText = "";
    public static String labelText = "";
    public static String hintText = "";
    public static String memoText = "";
    private static String currentName = "";
    public static boolean showAnimation = true;
    public static boolean pageCycle = true;
    public static boolean enablePageCycle = false;
    public static int markCount = 0;
    public static int viewCount = 0;
    public static int itemCount = 0;
    public static String infoText = "";
    public static String statusText = "";
    public static Date firstDate;
    public static Date secondDate;
    public static Date thirdDate;
    /**
     * Set to true only by checkOppo at main-process start-up.
     */
    public static boolean isOppo = false;
    public static boolean isVivo = false;
    /**
     * Requested together by requestStoragePermission under permissionRequestCode, so an activity's
     * permission-result handler can match on that code.
     */
    public static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static int permissionRequestCode = 233;
    /**
     * Path of the random wallpaper chosen last. Each load compares against it, so resetHooks runs
     * only when the pick changes or random mode is switched off.
     */
    private static String randomWallPath = "";
    /**
     * Lock for the background jobs of applyPaletteColor, so two of them never run palette
     * extraction and setSelectedPage at the same time.
     */
    static Object bitmapLock = new Object();
    public static boolean syncFlag = false;
    /**
     * Built lazily by getDatabase and closed by releaseDatabase or onTerminate. releaseDatabase
     * also clears it so the next getDatabase call builds a new helper.
     */
    private SQLHelper sqlHelper;
    /**
     * Built by initTaskComponent near the end of main-process onCreate. It stays null in other
     * processes and while initConfig runs.
     */
    private AppComponent taskComponent;
    // 任务栏的透明度与着色是否也用到各小部件上
    public static boolean useAppBarTint = true;
    // 各处的广告列表（服务器返回后填入）
    public static List<ArticleEntity> adList;
    public static List<ArticleEntity> singleAdList;
    public static List<ArticleEntity> searchAdList;
    public static List<ArticleEntity> adArticleList;
    public static List<ArticleEntity> adArticles;
    public static List<ArticleEntity> circleAdArticles;
    public static List<ArticleEntity> downloadAdArticles;
    public static List<ArticleEntity> customAdList;
    public static List<ArticleEntity> I3;
    public static int circleAdIndex = 0;
    // 应用分类名
    public static NoSortHashtable sortList = new NoSortHashtable();
    // 本次运行中被卸载的应用
    public static NoSortHashtable removedPackages = new NoSortHashtable();
    // 锁屏状态
    public static boolean lockScreenShowing = false;
    public static boolean unlocked = false;
    public static int launchCount = 0;
    public static Intent flashService;
    public static boolean inCall = false;
    public static boolean qqOnline = false;
    public static boolean windowMaximized = false;
    public static boolean attentionRewardEnabled = true;
    // 安装应用领红包：待安装的包名、应用 id 与下载地址
    public static String pendingInstallPkg = "";
    public static String pendingInstallAppId = "";
    public static String promotedAppUrl = "";
    // 拖动图标时显示删除区
    public static boolean S2 = true;
    // 按下后已拖动
    public static boolean flagA2 = false;
    // 允许登录小米即时通讯
    public static boolean imEnabled = true;
    public static boolean homeTheme = false;
    public static boolean addFriendPending = false;
    public static String wapsGiveBean = "";
    public static boolean darkMode = false;
    public static String bannerUrl = "";
    public static boolean useThemeStyle = false;
    public static boolean transparentMenus = false;
    public static Date currentDate;
    public static String buttonPackage = "";
    public static String excludedPathMarker = "null";
    // 侧边栏格子的最大宽高，0 为不限
    public static int maxCellWidth = 0;
    public static int maxCellHeight = 0;
    public static boolean menuEnabled = true;
    /**
     * Kernel thread id taken from Process.myTid, not a Java Thread id, so compare it with
     * Process.myTid rather than Thread.getId.
     */
    private static int mainThreadId;
    // 新手任务：正在做的任务与提示
    private static String pendingTaskKey = "";
    private static String pendingTaskTip = "";

    static {
        new Date();
    }

    /**
     * Chooses stylePrefix. Any theme package clears it. Otherwise Windows10 gives win10_;
     * DefaultWindow, Windows7 and XP give no prefix; every other style, Vista included, gives
     * vista_. It reads systemStyle, so it must run after systemStyle is set, as loadSettings does.
     */
    public static String resolveStylePrefix() {
        String str1 = "";
        if (!themePackage.equals("")) {
            stylePrefix = "";
        } else {
            if (Setting.systemStyle == SystemStyle.DefaultWindow) {
                stylePrefix = "";
            } else if (Setting.systemStyle == SystemStyle.Windows7) {
                stylePrefix = "";
            } else if (Setting.systemStyle == SystemStyle.XP) {
                stylePrefix = "";
            } else if (Setting.systemStyle == SystemStyle.Windows10) {
                stylePrefix = "win10_";
            } else {
                stylePrefix = "vista_";
            }
        }
        return str1;
    }

    /**
     * Builds a new map from the keys of the built-in desktop entries to drawable names.
     * showAddAppDialog turns each key into an android.wincustome intent action and uses the value
     * as the icon name.
     */
    public static NoSortHashtable buildDesktopIconMap() {
        NoSortHashtable local1 = new NoSortHashtable();
        local1.put("DeskMyComputer", "desktop_mycomputer");
        local1.put("DeskControlPanel", "desktop_controlpanel");
        local1.put("DeskConfig", "desktop_deskconfig");
        local1.put("RecycleClear", "desktop_recycleclear");
        local1.put("MenuApplist", "desktop_applist");
        local1.put("DeskIE", "desktop_ie");
        local1.put("DeskMessage", "desktop_message");
        local1.put("DeskPhone", "desktop_phone");
        local1.put("DeskTheme", "fos_icon_app_theme");
        local1.put("DeskThemeCenter", "desktop_themecenter");
        local1.put("DeskWallpaper", "desktop_wallpaper");
        local1.put("DeskFont", "desktop_font");
        local1.put("DeskThemeDiy", "desktop_themediy");
        local1.put("BaiduRecommend", "add");
        local1.put("DeskEasyLife", "desktop_easylife");
        local1.put("DeskMusicVideo", "desktop_musicvideo");
        local1.put("Forum", "desktop_forum");
        local1.put("DeskRemoteConnect", "desktop_connect");
        local1.put("classic_game", "icon_game");
        local1.put("group_search", "search");
        local1.put("downloadwnd", "icon_download");
        local1.put("wallpaper_vedio", "icon_wallpaper");
        local1.put("desktop_pet", "desktop_pet");
        return local1;
    }

    /**
     * 字符串是否重复：长度大于等于3时判断比较
     *
     * @param paramString 要检查的字符串
     * @return 为空、长度小于3或全部由同一字符组成时返回false
     */
    public static boolean isRepetitive(String paramString) {
        // Counts the adjacent pairs of equal characters. A string of length n has n-1 pairs, so a
        // count of n-1 means a single repeated character. Example: aaaa gives 3 of 3 and returns
        // false, aaba gives 1 of 3 and returns true, and ab is too short and returns false.
        boolean result = false;
        if (!TextUtils.isEmpty(paramString) && paramString.length() >= 3) {
            int i = 0;
            char f1;
            char f2;
            int repetitiveCount = 0;
            while (i < paramString.length() - 1) {
                f1 = paramString.charAt(i);
                f2 = paramString.charAt(i + 1);
                if (f1 == f2) {
                    repetitiveCount++;
                }
                i++;
            }
            result = repetitiveCount == paramString.length() - 1 ? false : true;
        }

        return result;
    }

    public static void setCurrentName(String name) {
        Setting.currentName = name;
    }

    /**
     * Goes through getAppContext, which returns Launcher.instance. While that field is null, this
     * call fails with NullPointerException.
     */
    public static String getAppPackageName() {
        return getAppContext().getPackageName();
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static int getScreenCode() {
        return screenCode;
    }


    public static String getCurrentName() {
        return currentName;
    }

    /**
     * 获取下一个半点或整点时间戳
     *
     */
    private static long nextAlarmTime() {
        // Rounds down to the start of the hour and keeps 500 ms past it. It then adds 30 minutes
        // when the current minute is below 30 and 60 otherwise. Example: at 10:17 the result is
        // 10:30:00.500, and at 10:30 or 10:45 it is 11:00:00.500. Any exception makes it return 0.
        long nextAlarmTime = 0;
        try {
            Calendar c = Calendar.getInstance();
            int nowMin = c.get(Calendar.MINUTE);

            c.set(Calendar.MINUTE, 0);// clear minus
            c.set(Calendar.SECOND, 0);// clear second
            c.set(Calendar.MILLISECOND, 500);

            int timeArea = 60;
            if (nowMin >= 30)
                timeArea = 60;
            else
                timeArea = 30;
            c.add(Calendar.MINUTE, timeArea);

            nextAlarmTime = c.getTimeInMillis();
        } catch (Exception ex) {

        }
        return nextAlarmTime;
    }


    public static Setting getInstance() {
        return instance;
    }


    /**
     * Builds the task component from a BaseModule and an AppModule that wraps this object.
     * getTaskComponent returns null until this has run.
     */
    private void initTaskComponent() {
        AppComponent2.AppComponentBuilder builder = AppComponent2.builder();
        builder.baseModule(new BaseModule());
        builder.appModule(new AppModule(this));
        taskComponent = builder.build();
    }

    /**
     * Sets isOppo only when the lower-cased brand contains the checked name and the device runs
     * API 23 or later.
     */
    private void checkOppo() {
        boolean isOppoBrand = Build.BRAND.toLowerCase().contains("oppo");
        if (isOppoBrand) {// 是oppo手机
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isOppo = true;
            }
        }
    }

    /**
     * Runs only while userName is empty, and copies the names only when the stored user's name is
     * non-empty. The local userName hides the field, so the assignments name Setting explicitly.
     * isGoldenMember is copied before the name check. A failure leaves the name fields unchanged.
     */
    private static void loadUserSession(Context context) {
        if (TextUtils.isEmpty(userName)) {
            try {
                String userName = getCurrentUser().getUserName();
                String password = getCurrentUser().Password;
                String nickName = getCurrentUser().NickName;
                isGoldenMember = getCurrentUser().isGoldenMember();

                if (!TextUtils.isEmpty(userName)) {
                    Setting.userName = userName;
                    Setting.password = password;
                    Setting.nickName = nickName;
                }
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Reads AppList from ConfigCache, with the R.string.AppList resource as the default argument.
     * Entries are separated by | and split into key and value at the first ^. Example:
     * Mail^com.a.Mail|Calc^com.b maps Mail to com.a.Mail and Calc to com.b. Entries without ^ are
     * skipped, keys are trimmed but values are not, and a repeated key keeps its first value. The
     * map is cleared first, so a reload replaces the old entries.
     */
    public static void loadAppList(Context context) {
        if (context == null) {
            return;
        }
        try {
            String aplist = ConfigCache.getStringOrDefault(context, "AppList", context.getString(R.string.AppList));
            aplist = aplist + "|";
            String[] app_list = aplist.split("\\|");
            if (appListMap == null || app_list == null)
                return;
            appListMap.clear();

            for (String mItem : app_list) {
                if (mItem != null && mItem.contains("^")) {
                    String mkey = mItem.split("\\^")[0];
                    if (mkey != null)
                        mkey = mkey.trim();
                    String mval = mItem.substring(mItem.indexOf("^") + 1);

                    if (!appListMap.containsKey(mkey)) {
                        appListMap.put(mkey, mval);
                    }
                }

            }
        } catch (Exception ex) {
        }
    }

    //重新启动Launcher
    public static void restartLauncher(Context context) {
        // Cancels queued background work, starts Launcher as a new task and then ends the process
        // with System.exit(0). Anything held only in static fields is lost, so save settings
        // before calling this.
        if (context == null)
            return;
        try {

            TaskExecutors.getInstance().cancelAll();

            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setClass(context, Launcher.class);
            context.startActivity(i);

            System.exit(0);
        } catch (Exception ex) {
        }
    }

    /**
     * Deletes each regular file ending in .mp3 (any letter case) directly inside storageDir;
     * subfolders are not visited. It then shows the AlarmDefaultSuccuss toast when context is
     * non-null, even if nothing was deleted.
     */
    public static void clearWallpapers(Context context) {
        try {
            if (new File(storageDir).exists()) {
                File[] filelist = new File(storageDir).listFiles();
                if (filelist != null) {
                    for (int i = 0; i < filelist.length; i++) {
                        File file = filelist[i];
                        if (file == null)
                            continue;
                        if (file.isFile() && file.getPath().toLowerCase(Locale.getDefault()).endsWith(".mp3")) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }

        if (context != null)
            showToast(context, context.getString(R.string.AlarmDefaultSuccuss));
    }


    /**
     * Drops the cached wallpaper, points the portrait background to defaultwall and clears the
     * landscape one. It also stores a font colour of -1, which as an ARGB int is opaque white.
     */
    public static void resetWallpaper(Context context) {
        deleteWallpaperCache();
        saveSetting(context, "DesktopVerticalBgImg", "defaultwall");
        pendingTitle = "defaultwall";
        saveSetting(context, "DesktopHorizontalBgImg", "");
        saveSetting(context, "DesktopFontColor", "-1");//桌面字体默认为白色
    }


    /**
     * Sets a one-shot RTC_WAKEUP alarm at nextAlarmTime. Request code 0 with FLAG_UPDATE_CURRENT
     * gives the same PendingIntent on every call, and AlarmManager.set replaces an alarm that uses
     * the same PendingIntent. Calling again therefore moves the pending chime instead of adding
     * another.
     */
    public static void scheduleAlarm(Context context) {

        if (alarmModeValue == null || alarmModeValue.equals("") || alarmModeValue.equals("NoClock")) {
            return;
        }
        if (context == null)
            return;
        try {
            Intent intent = new Intent(context.getApplicationContext(), AlarmReceiver.class);  // AlarmReceiver.class为广播接受者
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(ALARM_SERVICE);
            if (pendingIntent != null && am != null) {
                am.set(AlarmManager.RTC_WAKEUP, nextAlarmTime(), pendingIntent);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Shows the gesture-lock setup dialog only when the lock preference file has no saved
     * lock_key, and returns true when it did. Touching outside does not dismiss the dialog; it
     * closes when the GestureLock reports a result through its listener.
     */
    public static boolean showLockSetup(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lock", Context.MODE_PRIVATE);
        String saved = prefs.getString("lock_key", null);

        if (saved == null || "".equals(saved)) {
            final CommonDialog dialog = new CommonDialog(context);
            dialog.setIcon(R.drawable.icon_alert);
            dialog.setTitleText(context.getString(R.string.lock_set_tips));
            dialog.setCanceledOnTouchOutside(false);
            GestureLock lockView = new GestureLock(context);
            lockView.setBackgroundResource(R.drawable.toast_tip_bg);
            // NoOpListener is an inner class of EventPool, so a throwaway EventPool instance is
            // needed to create the listener.
            lockView.setResultCallback(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent opEvent) {
                    dialog.cancel();
                }
            });
            dialog.setView(lockView);
            // Width of 490 passed through scaleDp, the same dialog width that showAddAppDialog
            // uses.
            dialog.setWidth(scaleDp(490, false));
            dialog.setWithMargin(false);
            dialog.show();
            return true;
        }

        return false;
    }

    /**
     * Uses storageDir/bg_v.jpg unless random wallpaper is on and the randomly picked entry of the
     * semicolon-separated RandomWallPaper list exists on disk. loadBitmapByPathOrRes also gets a
     * resource name as a second choice: stylePrefix plus wall without a theme package, plain wall
     * with one.
     */
    public static Drawable loadWallpaperDrawable(Context context) {
        String wallpaperPath = storageDir + "bg_v.jpg";
        if (randomWall) {//随机背景
            String wallpaperStr = ConfigCache.getString(context, "RandomWallPaper");
            String[] tempWallpaper = wallpaperStr.split(";");

            if (tempWallpaper != null && tempWallpaper.length > 0) {
                Random random = new Random();
                int index = random.nextInt(tempWallpaper.length);

                String curPath = tempWallpaper[index];

                if (new File(curPath).exists()) {
                    if (!randomWallPath.equals(curPath)) {//避免重复操作
                        randomWallPath = curPath;
                        resetHooks();
                    }
                    wallpaperPath = curPath;
                }
            }
        } else {
            // Leaving random mode clears the remembered path, so resetHooks runs only on the first
            // load after the switch.
            if (!TextUtils.isEmpty(randomWallPath)) {
                randomWallPath = "";
                resetHooks();
            }
        }

        Bitmap wallpaper = com.sollanix.mobiletool.Setting.loadBitmapByPathOrRes(
                context,
                wallpaperPath,
                themePackage.equals("") ? stylePrefix + "wall" : "wall",
                com.sollanix.mobiletool.Setting.screenWidth,
                com.sollanix.mobiletool.Setting.screenHeight);
        return new BitmapDrawable(wallpaper);
    }


    /**
     * Reuses the identifier saved under appPackageName followed by _imei. Otherwise it tries the
     * telephony device id through ensureUniqueId when READ_PHONE_STATE is granted, then
     * ANDROID_ID, and on any exception a random UUID. The result is saved, so later calls return
     * it without touching the telephony service.
     */
    public static void initImei(Context context) {
        String imei = com.sollanix.mobiletool.Setting.readSetting(context, appPackageName + "_imei", "");
        if (TextUtils.isEmpty(imei)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    imei = ensureUniqueId(tm.getDeviceId());
                }
                if (TextUtils.isEmpty(imei)) {
                    imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch (Exception ex) {
                imei = "" + UUID.randomUUID().toString();
            }
            com.sollanix.mobiletool.Setting.saveSetting(context, appPackageName + "_imei", imei);
        }
        Setting.imei = imei;
    }

    /**
     * With no LOCKWALLPAPER set, the lock screen shows the desktop wallpaper through IconCache.
     * Its entry is removed first so the file is read again, and the loader also starts
     * applyPaletteColor. A configured path is loaded directly on each call, with no cache and no
     * palette work.
     */
    public static Drawable loadLockWallpaper(final Context context) {
        String lockWallpaperStr = ConfigCache.getString(context, "LOCKWALLPAPER");
        Drawable wallpapeDrawable;

        if ("".equals(lockWallpaperStr)) {
            final String pWallpaperKey = storageDir + "bg_v.jpg";
            IconCache.getInstance(context).remove(pWallpaperKey); // read anew, as the desktop does: its picture may have changed
            Bitmap bitmap = IconCache.getInstance(context).getIcon(pWallpaperKey, new IconCache.IconLoader() {

                @Override
                public Bitmap load() {
                    Bitmap wallpaper = com.sollanix.mobiletool.Setting.loadBitmapByPathOrRes(context, pWallpaperKey, stylePrefix + "wall",
                            com.sollanix.mobiletool.Setting.screenWidth, com.sollanix.mobiletool.Setting.screenHeight);

                    applyPaletteColor(context, wallpaper);
                    return wallpaper;
                }
            });
            wallpapeDrawable = new BitmapDrawable(bitmap);
        } else {

            Bitmap wallpaper = com.sollanix.mobiletool.Setting.loadBitmapByPathOrRes(context, lockWallpaperStr, stylePrefix + "wall",
                    com.sollanix.mobiletool.Setting.screenWidth, com.sollanix.mobiletool.Setting.screenHeight);
            wallpapeDrawable = new BitmapDrawable(wallpaper);
        }


        return wallpapeDrawable;
    }


    /**
     * When the application context exists and external-storage write permission is granted, each
     * call runs initAfterPermission again, including its background refresh job, before returning
     * the external cache path.
     */
    public static String getCacheDirPath(Context context) {
        if (Setting.getAppContext() != null
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initAfterPermission(context);
        }
        return context.getExternalCacheDir().getAbsolutePath();

    }

    /**
     * True when a theme package is set or DecorCurrentWallpaper holds any non-empty value,
     * system_wall included. applyPaletteColor skips its work when this is false.
     */
    public static boolean hasCustomWallpaper(Context context) {
        String wallpaper = com.sollanix.mobiletool.Setting.readSetting(context, "DecorCurrentWallpaper", "");
        return (!themePackage.equals("") || (
                !wallpaper.equals("") && !wallpaper.equals("")) || wallpaper.equals("system_wall"));
    }

    /**
     * True only when AppListBg names a file that exists at the moment of the call. initConfig
     * stores the result in hasAppListBg once at start-up.
     */
    private static boolean hasAppListBackground(Context context) {
        String bg = com.sollanix.mobiletool.Setting.readSetting(context, "AppListBg", "");
        if (!bg.equals("")) {
            return new File(bg).exists();
        } else {
            return false;
        }
    }

    public static void setProviderRef(LauncherProvider provider) {
        new WeakReference<>(provider);
    }

    public static boolean isSystemWallpaper(Context context) {

        String wallpaper = com.sollanix.mobiletool.Setting.readSetting(context, "DecorCurrentWallpaper", "");
        return wallpaper.equals("system_wall");
    }

    /**
     * Starts Umeng analytics for a phone device with the channel from getChannel. Exceptions are
     * dropped so that a failure here does not stop onLauncherReady.
     */
    public static void initUmeng(Context context) {
        try {
            //集成友盟统计SDK
            UMConfigure.init(context, "", Setting.getChannel(context), UMConfigure.DEVICE_TYPE_PHONE, "");
        } catch (Exception ex) {

        }
    }

    /**
     * Asks for both storage permissions only on API 22 and later (above LOLLIPOP) and only while
     * write access is missing. The answer comes back to the activity under permissionRequestCode.
     */
    public static void requestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//判断权限是否开启
                ActivityCompat.requestPermissions(activity, storagePermissions, permissionRequestCode);
            }
        }
    }


    /**
     * Copies stored preferences into the static fields. Booleans are stored as the text true or
     * false, and any other text reads as false. Most values are also passed to putBoolFlag with
     * their key, or to setExclusiveFlag with their group of alternatives. initConfig and
     * initSettings both call this, so each step must stay safe to repeat.
     */
    public static void loadSettings(Context context) {
        alarmHours = readSetting(context, "AlarmHours", "");
        readSetting(context, "EarnedMoney", "0.0");
        memberType = readSetting(context, "MemberType", "");
        showSideBars = readSetting(context, "ShowSideBars", "true").equals("true");
        pageCycle = readSetting(context, "PageCycle", "true").equals("true");
        enablePageCycle = readSetting(context, "IsEnablePageCycle", "false").equals("true");
        windowMaximized = readSetting(context, "WindowMaximized", "false").equals("true");
        putBoolFlag("ShowSideBars", showSideBars);
        putBoolFlag("IsAdjustStartButton",
                isAdjustStartButton = readSetting(context, "IsAdjustStartButton", "true").equals("true"));
        slipEffect = readSetting(context, "SetCurrentSlipEffect", "ClassicSlipEffect");
        putBoolFlag("IsAdjustStartMenu",
                isAdjustStartMenu = readSetting(context, "IsAdjustStartMenu", "true").equals("true"));
        putBoolFlag("IsAdjustSiderBar",
                isAdjustSiderBar = readSetting(context, "IsAdjustSiderBar", "true").equals("true"));
        setExclusiveFlag("AdjustScreen1,AdjustScreen2,AdjustScreen3,AdjustScreen4,AdjustScreen5,DefaultIconSize,CustomIconSize",
                adjustScreenMode = readSetting(context, "AdjustScreen", "DefaultIconSize"));
        putBoolFlag("IsAdjustStatusBar",
                isAdjustStatusBar = readSetting(context, "IsAdjustStatusBar", "true").equals("true"));
        // Only the path is set here; the folder is created or replaced by the root near the end of
        // this method.
        windowsImageDir = sdcardRoot + "Windows7/Images/";
        putBoolFlag("AutoAlarmMessage",
                autoAlarmMessage = readSetting(context, "AutoAlarmMessage", "true").equals("true"));
        weatherImage = readSetting(context, "WeatherImage", "weather_qing");
        appBarAlpha = parseLeadingInt(readSetting(context, "AppBarAlpha", "255"));
        appBarColor = parseLeadingInt(readSetting(context, "AppBarColor", "-1"));
        customMenuList = readSetting(context, "CustomMenuList", ",");
        trialCount = parseLeadingInt(readSetting(context, "themeModou", "100"));
        parseLeadingInt(readSetting(context, "UserLevel", "0"));
        setExclusiveFlag("TranslateMode,ChangeSoundMode,ChatMode",
                operateMode = readSetting(context, "OperateMode", "TranslateMode"));
        setExclusiveFlag("",
                Setting.translateTo = readSetting(context, "TranslateTo", ""));
        putBoolFlag("DoubleClickToOpen",
                doubleClickToOpen = readSetting(context, "DoubleClickToOpen", "false").equals("true"));
        putBoolFlag("MultiDesktop",
                multiDesktop = readSetting(context, "MultiDesktop", "false").equals("true"));
        setExclusiveFlag("NotAutoChangeBack,ChangeBgWhenBoot,ChangeBgWhenActive",
                autoChangeBackMode = readSetting(context, "AutoChangeBackMode", "NotAutoChangeBack"));
        putBoolFlag("AppBarShowWindows",
                appBarShowWindows = readSetting(context, "AppBarShowWindows", "true").equals("true"));
        putBoolFlag("AppBarShowApps",
                appBarShowApps = readSetting(context, "AppBarShowApps", "false").equals("true"));
        // When nothing is stored, the orientation becomes ScreenPortrait, not the field's initial
        // ScreenAuto.
        setExclusiveFlag("ScreenLandscape,ScreenPortrait,ScreenAuto",
                currentOrientation = readSetting(context, "CurrentOrientation", "ScreenPortrait"));
        // The stored key is AllowWeatherAutoUpdate while the flag key is AllowAutoUpdate. Keep
        // both names as they are when changing this.
        putBoolFlag("AllowAutoUpdate",
                allowAutoUpdate = readSetting(context, "AllowWeatherAutoUpdate", "true").equals("true"));
        putBoolFlag("DesktopLock",
                desktopLock = readSetting(context, "DesktopLock", "false").equals("true"));
        randomWall = readSetting(context, "RandomWall", "false").equals("true");
        putBoolFlag("ShowBin",
                showBin = readSetting(context, "ShowBin", "true").equals("true"));
        putBoolFlag("ShowTaskCenter",
                showTaskCenter = readSetting(context, "ShowTaskCenter", "true").equals("true"));
        putBoolFlag("PlaySystemSound",
                com.sollanix.mobiletool.Setting.soundEnabled = readSetting(context, "PlaySystemSound",
                        "true").equals("true"));
        putBoolFlag("AutoAlertNewVersion",
                com.sollanix.mobiletool.Setting.autoAlertNewVersion = readSetting(context,
                        "AutoAlertNewVersion", "true").equals("true"));
        putBoolFlag("BootFlashWnd",
                bootFlashWnd = readSetting(context, "BootFlashWnd", "false").equals("true"));
        putBoolFlag("ShowQQ",
                showQq = readSetting(context, "ShowQQ", "true").equals("true"));
        // The lite package never shows the QQ entry, whatever ShowQQ holds.
        if (context.getPackageName().equals(com.sollanix.mobiletool.Setting.liteAppPackage)) {
            showQq = false;
        }
        putBoolFlag("ShowAudio",
                showAudio = readSetting(context, "ShowAudio", "true").equals("true"));
        putBoolFlag("ShowSignal",
                showSignal = readSetting(context, "ShowSignal", "false").equals("true"));
        putBoolFlag("ShowWifi",
                showWifi = readSetting(context, "ShowWifi", "true").equals("true"));
        putBoolFlag("IsShowFloatBar",
                isShowFloatBar = readSetting(context, "IsShowFloatBar", "false").equals("true"));
        putBoolFlag("isShowIconMask",
                com.sollanix.mobiletool.Setting.showIconMask = readSetting(context, "isShowIconMask",
                        "true").equals("true"));
        // Read into the base class without a matching putBoolFlag call, unlike its neighbours.
        com.sollanix.mobiletool.Setting.showWorkspaceText = readSetting(context, "isShowWorkspaceText",
                "true").equals("true");
        putBoolFlag("IsShowFloatBall",
                isShowFloatBall = readSetting(context, "IsShowFloatBall", "false").equals("true"));
        // The key is spelled ShowBattary in both the stored setting and the flag. Existing
        // preferences depend on that spelling.
        putBoolFlag("ShowBattary",
                showBattery = readSetting(context, "ShowBattary", "true").equals("true"));
        putBoolFlag("ScrollText",
                com.sollanix.mobiletool.Setting.marqueeEnabled = readSetting(context, "ScrollText",
                        "false").equals("true"));
        putBoolFlag("ShowBootAnimation",
                showBootAnimation = readSetting(context, "ShowBootAnimation", "true").equals("true"));
        setExclusiveFlag("HMS,HM,YMD,Luner,Week,Alternate",
                timeFormat = readSetting(context, "TimeFormat", ""));
        setExclusiveFlag("BarYMD,BarLuner,BarAlternate",
                barTimeFormat = readSetting(context, "BarTimeFormat", ""));
        putBoolFlag("IsAutoBoot",
                isAutoBoot = readSetting(context, "IsAutoBoot", "true").equals("true"));
        setExclusiveFlag("NoClock,HalfClock,OClock",
                alarmModeValue = readSetting(context, "AlarmMode", "NoClock"));
        setExclusiveFlag("SideBarFromTop,SideBarFromMiddle,SideBarFromBottom",
                com.sollanix.mobiletool.Setting.sideBarStyle = readSetting(context, "SideBarFromMode",
                        "SideBarFromMiddle"));
        setExclusiveFlag("UpdateAllMedia,UpdateAudio,UpdateVideo",
                updateMediaLibMode = readSetting(context, "UpdateMediaLibMode", "UpdateAudio"));
        setExclusiveFlag("RandomPlay,SequencePlay",
                playMode = readSetting(context, "PlayMode", "SequencePlay"));
        setExclusiveFlag("VoiceAlarm,MusicAlarm",
                alarmBeep = readSetting(context, "AlarmBeep", "MusicAlarm"));
        // Derived after alarmBeep is read, so isMusicAlarm follows the stored AlarmBeep and
        // defaults to true.
        isMusicAlarm = alarmBeep.equals("MusicAlarm");
        pendingTitle = readSetting(context, "DesktopVerticalBgImg", "defaultwall");
        desktopFontName = readSetting(context, "DesktopFontName", "");
        // Stored style codes: 1 is Windows7, 2 Vista, 3 XP, 4 DefaultWindow and 5 Windows10. 5 is
        // the default, and any unknown code falls back to DefaultWindow.
        String style = readSetting(context, "SystemStyle", "5");
        if (style.equals("2")) {
            systemStyle = SystemStyle.Vista;
        } else if (style.equals("3")) {
            systemStyle = SystemStyle.XP;
        } else if (style.equals("1")) {
            systemStyle = SystemStyle.Windows7;
        } else if (style.equals("4")) {
            systemStyle = SystemStyle.DefaultWindow;
        } else if (style.equals("5")) {
            systemStyle = SystemStyle.Windows10;
        } else {
            systemStyle = SystemStyle.DefaultWindow;
        }
        // resolveStylePrefix reads systemStyle, so this call has to stay after the mapping above.
        setExclusiveFlag("Windows10Style,Windows7Style,VistaStyle,XPStyle,DefaultWindowStyle", resolveStylePrefix());
        putBoolFlag("isShowNewTheme",
                com.sollanix.mobiletool.Setting.showNewTheme = readSetting(context, "isShowNewTheme",
                        "true").equals("true"));
        // The font and theme settings load after systemStyle and stylePrefix are known.
        loadDesktopFontSettings(context);
        com.sollanix.mobiletool.Setting.loadThemeSettings(context);
        // 目录无法创建时退回到根目录
        if (!new File(windowsImageDir).exists()) {
            new FileCopier().createDir(windowsImageDir);
            if (!new File(windowsImageDir).exists()) {
                windowsImageDir = "/";
            }
        }
        // The download, songword and song folders follow the same rule: create the folder under
        // sdcardRoot/Windows7, and fall back to / when it still does not exist.
        windowsDownloadDir = sdcardRoot + "Windows7/download/";
        if (!new File(windowsDownloadDir).exists()) {
            new FileCopier().createDir(windowsDownloadDir);
            if (!new File(windowsDownloadDir).exists()) {
                windowsDownloadDir = "/";
            }
        }
        songWordDir = sdcardRoot + "Windows7/songword/";
        if (!new File(songWordDir).exists()) {
            new FileCopier().createDir(songWordDir);
            if (!new File(songWordDir).exists()) {
                songWordDir = "/";
            }
        }
        songDir = sdcardRoot + "Windows7/song/";
        if (!new File(songDir).exists()) {
            new FileCopier().createDir(songDir);
            if (!new File(songDir).exists()) {
                songDir = "/";
            }
        }
    }

    /**
     * Decodes the drawable through getDrawableBitmap and adds a FIT_XY RotateImageView to parent.
     * The view gets AbsoluteLayout params at left and top with the given size.
     */
    public static RotateImageView createRotateImage(Context context, final ViewGroup parent, int imgID, int left, int top, int width, int height) {
        return createRotateView(context, parent, getDrawableBitmap(context, imgID), left, top, width, height, ImageView.ScaleType.FIT_XY);
    }

    /**
     * Prefers the memberType loaded by loadSettings and reads MemberType only when that is empty.
     * Empty, -1 and 0 all count as not a member.
     */
    public static boolean isNotMember(Context context) {
        String memberTypeCached = Setting.nullSafeString(memberType);
        if (memberTypeCached.equals("")) {
            memberTypeCached = com.sollanix.mobiletool.Setting.readSetting(context, "MemberType", "");
        }
        return (memberTypeCached.equals("") || memberTypeCached.equals("-1") || memberTypeCached.equals("0"));
    }

    /**
     * Adds a left-aligned, vertically centred edit box at an absolute position in parent and
     * returns it for further set-up.
     */
    public static MyEditTextEx addEditText(Context context, final ViewGroup parent, String strContent, int left, int top, int width, int height) {
        MyEditTextEx txtView = new MyEditTextEx(context);
        txtView.setText(strContent);
        txtView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        txtView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left, top));
        parent.addView(txtView);
        return txtView;
    }

    /**
     * True when any network in getAllNetworkInfo is CONNECTED, whatever its type. A missing
     * ConnectivityManager gives false.
     */
    public static boolean hasConnectedNetwork(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        if (connectivity == null) return false;

        boolean bConnected = false;
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info != null && info.length > 0) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    bConnected = true;
                    break;
                }
            }
        }

        return bConnected;
    }


    /**
     * For each screen index from 0 to screens-1, adds the recycle-bin entry at cell 0,0 in
     * direction 1 and in direction 2. addMobanIcon skips a screen and direction that already hold
     * that intent, so repeated calls add nothing new.
     */
    public static void addRecycleClearIcons(Context context, int screens) {
        for (int i = 0; i < screens; i++) {
            addMobanIcon(context, "android.wincustome.RecycleClear", "desktop_recycleclear", i, 1, 0, 0, 1, 1, "");
            addMobanIcon(context, "android.wincustome.RecycleClear", "desktop_recycleclear", i, 2, 0, 0, 1, 1, "");
        }
    }

    /**
     * Parses the qqIsOnline setting text with Boolean.valueOf, so anything except true in any
     * letter case, null included, gives false.
     */
    public static boolean isQqOnline(Context context) {
        boolean qqIsOnline = false;
        try {
            String mqq = com.sollanix.mobiletool.Setting.readSettingText(context, "qqIsOnline", true);
            qqIsOnline = Boolean.valueOf(mqq);
        } catch (Exception ex) {
        }

        return qqIsOnline;
    }

    /**
     * Scans every installed package and stops at the first name that contains both substrings
     * checked below. Each of the openQq methods runs this scan again.
     */
    public static boolean hasQqInstalled(Context context) {
        boolean hasQq = false;
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;

                if (pn.contains("com.tencent.") && pn.contains("qq")) {
                    hasQq = true;
                    break;
                }
            }
        }

        return hasQq;
    }

    /**
     * Cuts the text at the first _Para_ marker. Example: Notepad_Para_x=1 gives Notepad. Null
     * gives an empty string, and text without the marker comes back unchanged.
     */
    public static String stripParaSuffix(String valueArg) {
        return valueArg == null ? "" : valueArg.indexOf("_Para_") == -1 ? valueArg : valueArg.substring(0, valueArg.indexOf("_Para_"));
    }

    /**
     * True when IsXPStyle is stored as true, or when the style is XP and no theme package is set.
     */
    public static boolean shouldUseCustomStyle(Context context) {
        return com.sollanix.mobiletool.Setting.readBoolSetting(context, "IsXPStyle", false) || (
                com.sollanix.mobiletool.Setting.systemStyle == SystemStyle.XP && isStyleSupported());
    }

    /**
     * Each font attribute follows the same migration. When its DesktopFont key is unset, the older
     * DeskText value, or its default, is read and saved under the new key, so later runs take the
     * else branch.
     */
    private static void loadDesktopFontSettings(Context context) {
        if (com.sollanix.mobiletool.Setting.readSetting(context, "DesktopFontColor", "").equals("")) {//对桌面字体默认设置
            desktopFontColor = com.sollanix.mobiletool.Setting.readColorSetting(context, "DeskTextColor", 0xffffffff);
            com.sollanix.mobiletool.Setting.saveIntSetting(context, "DesktopFontColor", desktopFontColor);
        } else {
            desktopFontColor = com.sollanix.mobiletool.Setting.parseLeadingInt(com.sollanix.mobiletool.Setting.readSetting(context, "DesktopFontColor", "-1"));

            // A stored colour of 0 is treated as unset and shown as opaque white.
            if (desktopFontColor == 0)
                desktopFontColor = 0xffffffff;

        }

        if (com.sollanix.mobiletool.Setting.readSetting(context, "DesktopFontBold", "").equals("")) {
            desktopFontBold = com.sollanix.mobiletool.Setting.readBoolSetting(context, "DeskTextBold", false);
            com.sollanix.mobiletool.Setting.saveBoolSetting(context, "DesktopFontBold", desktopFontBold);
        } else
            desktopFontBold = com.sollanix.mobiletool.Setting.readSetting(context, "DesktopFontBold", "false").equals("true");

        if (com.sollanix.mobiletool.Setting.readSetting(context, "DesktopFontUnderLine", "").equals("")) {
            desktopFontUnderLine = com.sollanix.mobiletool.Setting.readBoolSetting(context, "DeskTextUnderLine", false);
            com.sollanix.mobiletool.Setting.saveBoolSetting(context, "DesktopFontUnderLine", desktopFontUnderLine);
        } else
            desktopFontUnderLine = com.sollanix.mobiletool.Setting.readSetting(context, "DesktopFontUnderLine", "false").equals("true");

        if (com.sollanix.mobiletool.Setting.readSetting(context, "DesktopFontItalic", "").equals("")) {
            desktopFontItalic = com.sollanix.mobiletool.Setting.readBoolSetting(context, "DeskTextItalic", false);
            com.sollanix.mobiletool.Setting.saveBoolSetting(context, "DesktopFontItalic", desktopFontItalic);
        } else
            desktopFontItalic = com.sollanix.mobiletool.Setting.readSetting(context, "DesktopFontItalic", "false").equals("true");

        if (com.sollanix.mobiletool.Setting.readSetting(context, "DesktopFontShadow", "").equals("")) {
            desktopFontShadow = com.sollanix.mobiletool.Setting.readBoolSetting(context, "DeskTextShadow", true);
            com.sollanix.mobiletool.Setting.saveBoolSetting(context, "DesktopFontShadow", desktopFontShadow);
        } else
            desktopFontShadow = com.sollanix.mobiletool.Setting.readSetting(context, "DesktopFontShadow", "true").equals("true");

        if (com.sollanix.mobiletool.Setting.readSetting(context, "DesktopFontSize", "").equals("")) {
            desktopFontSize = com.sollanix.mobiletool.Setting.readIntSetting(context, "DeskTextSize", 13);
            // Only the size taken from the older key is scaled. A stored DesktopFontSize is used
            // as already scaled, and its fallback is scaleMedium(13).
            desktopFontSize = scaleMedium(desktopFontSize);
            com.sollanix.mobiletool.Setting.saveIntSetting(context, "DesktopFontSize", desktopFontSize);
        } else
            desktopFontSize = com.sollanix.mobiletool.Setting.parseLeadingInt(com.sollanix.mobiletool.Setting.readSetting(context, "DesktopFontSize", "" + scaleMedium(13)));
    }

    /**
     * Starts FlashWnd only when BootFlashWnd was true at the last loadSettings.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public static void startFlashWindow(Context context) {
        if (bootFlashWnd) {
            Intent intent = new Intent(context.getApplicationContext(), FlashWnd.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Sets up storage paths, app folders and the logged-in user on the calling thread. It then
     * queues a background job that does nothing unless a Launcher instance exists. That job
     * refreshes the launcher, rebuilds the search cache from /mnt/sdcard/, opens the WebView icon
     * database under the cache dir and loads the chat faces.
     */
    public static void initAfterPermission(final Context context) {
        com.sollanix.mobiletool.Setting.initStoragePath(context);
        com.sollanix.mobiletool.Setting.ensureAppDirs(context, true);
        loadUserSession(context);
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Launcher.getInstance(context) == null)
                    return;
                Launcher.getInstance(context).refreshAll();
                SearchCache.refreshCache(context, new File("/mnt/sdcard/"));
                try{
                    WebIconDatabase icondb = WebIconDatabase.getInstance();
                    String webIcondbDir = context.getCacheDir().getAbsolutePath() + "/icons/";
                    com.sollanix.mobiletool.Setting.ensureDirectory(webIcondbDir);
                    // A failure while opening the icon database is dropped, so the chat-face load
                    // below still runs.
                    icondb.open(webIcondbDir);
                }catch (Exception e){

                }

                ChatFaceManager.getInstance().load(context, 18, false, "");
            }

        });

    }

    /**
     * commit writes synchronously, so the cleared key is on disk before showLockSetup reads
     * lock_key, finds it empty and opens the setup dialog.
     */
    public static void resetLockPassword(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("lock", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lock_key", "");

        editor.commit();
        showLockSetup(context);
    }

    /**
     * Empties desktopIconMap and the base class's noSortCache. The null checks allow calling this
     * before either one exists.
     */
    public static void clearCaches(Context context) {
        if (desktopIconMap != null)
            desktopIconMap.clear();
        if (noSortCache != null)
            noSortCache.clear();
    }

    /**
     * Writes the defaults to both field and setting: white, not bold, no underline, no italic,
     * with shadow, size 14. The size is stored as it is, without the scaleMedium step that
     * loadDesktopFontSettings applies to its default. The Windows theme-package choice is also
     * cleared.
     */
    public static void resetDesktopFont(Context context) {
        desktopFontColor = 0xffffffff;
        com.sollanix.mobiletool.Setting.saveIntSetting(context, "DesktopFontColor", desktopFontColor);
        desktopFontBold = false;
        com.sollanix.mobiletool.Setting.saveBoolSetting(context, "DesktopFontBold", desktopFontBold);
        desktopFontUnderLine = false;
        com.sollanix.mobiletool.Setting.saveBoolSetting(context, "DesktopFontUnderLine", desktopFontUnderLine);
        desktopFontItalic = false;
        com.sollanix.mobiletool.Setting.saveBoolSetting(context, "DesktopFontItalic", desktopFontItalic);
        desktopFontShadow = true;
        com.sollanix.mobiletool.Setting.saveBoolSetting(context, "DesktopFontShadow", desktopFontShadow);
        desktopFontSize = 14;
        com.sollanix.mobiletool.Setting.saveIntSetting(context, "DesktopFontSize", desktopFontSize);
        com.sollanix.mobiletool.Setting.saveSetting(context, "ThemePackageForWindows", "");
    }

    /**
     * 设置默认桌面
     */
    @SuppressLint("WrongConstant")
    public static void setHomeLauncher(Context context) {
        // Enables the MockHome component just before the HOME intent is sent, so the system has
        // another home activity to offer in its chooser. The component is then put back to the
        // state declared in its manifest. DONT_KILL_APP keeps this process alive through both
        // state changes.
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        String cls = MockHome.class.getName();
        ComponentName componentName = new ComponentName(pkg, cls);

        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        selector.addCategory(Intent.CATEGORY_DEFAULT);
        selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //设为可用
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        //将当前activity设为首选项
        context.startActivity(selector);
        //再恢复为默认状态
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);

        // 华为系统选择器
        Intent systemPick = new Intent(Intent.ACTION_MAIN);
        // Also opens one vendor's own home picker by its component name.
        systemPick.setComponent(new ComponentName("com.huawei.android.internal.app", "com.huawei.android.internal.app.HwResolverActivity"));
        systemPick.addCategory(Intent.CATEGORY_DEFAULT);
        systemPick.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(systemPick);
    }


    /**
     * Returns id when isRepetitive accepts it. Otherwise, which includes null, strings shorter
     * than three characters and a single repeated character, it builds a new id from the current
     * milliseconds followed by a number from 100 to 999, since Math.random()*900+100 cast to int
     * falls in that range.
     */
    public static String ensureUniqueId(String id) {
        return !isRepetitive(id) ? new StringBuffer().append(System.currentTimeMillis()).append((int) (Math.random() * 900 + 100)).toString()
                : id;

    }

    /**
     * Unlike initImei, ignores any saved value and does nothing without READ_PHONE_STATE. With the
     * permission it computes the identifier again and overwrites both the setting and imei.
     */
    public static void loadImeiSettings(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                imei = ensureUniqueId(tm.getDeviceId());
                if (imei == null) {
                    imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch (Exception ex) {
                imei = "" + UUID.randomUUID().toString();
            }
            com.sollanix.mobiletool.Setting.saveSetting(context, appPackageName + "_imei", imei);
            Setting.imei = imei;
        }
    }


    /**
     * Trims the text and adds a line break before each character that isAllDigits accepts.
     * Example: a1b2 becomes a, a line break, 1b, a line break, 2. Null or empty text gives an
     * empty string.
     */
    private static String formatText(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        value = value.trim();
        value = value.replaceAll("", "");

        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            String tmpChar = value.charAt(i) + "";
            if (com.sollanix.mobiletool.Setting.isAllDigits(tmpChar)) {
                sBuffer.append("\n");
            }
            sBuffer.append(value.charAt(i));
        }

        return sBuffer.toString();
    }


    /**
     * Copies the file into storageDir with FileCopier. Any failure is dropped without notice.
     */
    public static void copyWallpaperFile(final Context context, final String wallpaperFile) {
        try {
            FileCopier copy = new FileCopier();
            copy.copyFile(new File(wallpaperFile), new File(storageDir + ""));
        } catch (Exception ex) {

        }
    }


    /**
     * Opens valueArg as a URI with ACTION_VIEW only when a QQ package is installed; otherwise it
     * shows the qq_no_install toast. No FLAG_ACTIVITY_NEW_TASK is added, so context should be an
     * activity.
     */
    public static void openQqLink(Context context, String valueArg) {
        boolean hasqq = Setting.hasQqInstalled(context);

        if (hasqq) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(valueArg));
            context.startActivity(i);
        } else {
            com.sollanix.mobiletool.Setting.showToast(context, context.getString(R.string.qq_no_install));
        }
    }


    /**
     * Closes the helper and forgets it, so the next getDatabase call builds a new one.
     */
    public void releaseDatabase() {
        if (sqlHelper != null) {
            sqlHelper.close();
            sqlHelper = null;
        }
    }

    public AppComponent getTaskComponent() {
        return taskComponent;
    }

    /**
     * Runs in every process of the app. SDK start-up, screen size, the Handler and the thread id
     * are set up in all of them. The wallpaper process then only prepares storage folders. Every
     * other process apart from the main one returns at once, and neither of these two calls
     * super.onCreate.
     */
    @Override
    public void onCreate() {
        MobSDK.init(this);
        AdHelper.init(this);
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        Setting.screenWidth = wm.getDefaultDisplay().getWidth();
        Setting.screenHeight = wm.getDefaultDisplay().getHeight();

        // LibraryInit runs only on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LibraryInit.init(this);
        }

        Setting.mainHandler = new Handler();
        Setting.mainThreadId = android.os.Process.myTid();
        String processName = Setting.nullSafeString(Setting.getProcessName(this));

        if (processName.equals("com.bramenex.wallpaper.Vedio")) {
            com.sollanix.mobiletool.Setting.initStoragePath(Setting.this);
            com.sollanix.mobiletool.Setting.ensureAppDirs(Setting.this, true);
            return;
        } else if (!processName.equals("com.bramenex")) {
            return;
        }

        // The package name goes into both base fields before instance is set and super.onCreate
        // runs.
        com.sollanix.mobiletool.Setting.defaultPackage = com.sollanix.mobiletool.Setting.appPackageName = getPackageName();
        Setting.instance = this;
        super.onCreate();

        // ConfigCache must be loaded before initConfig, whose loadAppList reads AppList from it.
        ConfigCache.loadAll(this);
        MobSDK.init(getApplicationContext());
        this.initConfig();//初始化一些配置信息
        // IM login follows the app's foreground state: loginIm runs when the app comes to the
        // front and logoutIm when it goes to the back.
        new AppForegroundWatcher().watch(this, new AppForegroundWatcher.ForegroundListener() {

            @Override
            public void onForeground() {
                Setting.loginIm();
            }

            @Override
            public void onBackground() {
                Setting.logoutIm();
            }
        });
        // The task component and the preferences come last, so code that initConfig runs still
        // sees a null getTaskComponent.
        this.initTaskComponent();
        this.initPreferences();
    }


    /**
     * Drops the AQuery bitmap cache and Glide's memory cache. Failures are ignored so that the
     * super call still runs.
     */
    @Override
    public void onLowMemory() {
        try {
            BitmapAjaxCallback.clearCache();
            Glide.get(this).clearMemory();
        } catch (Exception e) {
        }
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        if (sqlHelper != null) {
            sqlHelper.close();
        }

        super.onTerminate();
    }

    /**
     * At TRIM_MEMORY_UI_HIDDEN, when no UI is visible, both image caches are emptied. Every level
     * is also passed to Glide.trimMemory.
     */
    @Override
    public void onTrimMemory(int level) {
        try {
            if (level == TRIM_MEMORY_UI_HIDDEN) {//界面不可见时清理图片缓存
                Glide.get(this).clearMemory();
                BitmapAjaxCallback.clearCache();
            }
            Glide.get(this).trimMemory(level);
        } catch (Exception e) {
        }

        super.onTrimMemory(level);
    }


    /**
     * Builds the helper on first use with the static instance. In a process whose onCreate stopped
     * early, the helper is therefore given null.
     */
    public SQLHelper getDatabase() {
        if (sqlHelper == null) {
            sqlHelper = new SQLHelper(Setting.instance);
        }
        return sqlHelper;
    }


    /**
     * Sets up PreferenceHelper with a store named after the package with the suffix _preference.
     */
    protected void initPreferences() {
        PreferenceHelper.init(this.getApplicationContext(), this.getPackageName()
                        + "_preference",
                4);
    }

    /**
     * Called with the launcher once it exists, and ignores null. It schedules the next chime,
     * starts analytics, and logs in to the download service when the base class reports a
     * logged-in state.
     */
    public void onLauncherReady(Launcher launcher) {
        if (launcher == null) return;

        scheduleAlarm(Setting.this);
        initUmeng(Setting.this);

        if (com.sollanix.mobiletool.Setting.isLoggedInState(launcher)) {
            AppUtils.loginDL(launcher);
        }
    }

    /**
     * Main-process set-up, called from onCreate. It publishes this object as the base class
     * instance, opens the database and computes sizes. It then loads the settings and the app
     * list, checks the app-list background and records the device brand.
     */
    public void initConfig() {
        if(debugFlag){
            com.sollanix.mobiletool.Setting.enableShadow = false;
        }
        NetworkUtils.updateNetworkState(this);
        // In the main process the application context is this same object, so the cast holds.
        com.sollanix.mobiletool.Setting.instance = (Setting) this.getApplicationContext();
        com.sollanix.mobiletool.Setting.initDatabase(this);
        AQUtility.setDebug(false);
        com.sollanix.mobiletool.Setting.putBoolFlag("ShowStatusMenu",
                com.sollanix.mobiletool.Setting.showStatusBar = com.sollanix.mobiletool.Setting.readSetting(this, "ShowStatusMenu", "false").equals("true"));
        com.sollanix.mobiletool.Setting.gapMedium = com.sollanix.mobiletool.Setting.size38;
        com.sollanix.mobiletool.Setting.initStatusAndSizes(this);
        // 目录都建在存储根下：先定存储根和目录（欢迎页就从中读出登录的用户），再读设置
        com.sollanix.mobiletool.Setting.initStoragePath(this);
        com.sollanix.mobiletool.Setting.ensureAppDirs(this, true);
        loadSettings(this);
        loadAppList(this);
        FavorApplication.getInstance(this.getApplicationContext());
        // Every start resets the loader to windowsstyle; checkForUpdate can later switch it to
        // favorstyle and save it.
        defaultScreenLoader = "windowsstyle";
        hasAppListBg = Setting.hasAppListBackground(this);
        checkOppo();
        checkVivo();
        initHooks();
    }

    /**
     * Sets isVivo on any API level when the lower-cased brand contains the checked name, unlike
     * checkOppo, which also needs API 23.
     */
    private void checkVivo() {
        boolean isVivoBrand = Build.BRAND.toLowerCase().contains("vivo");
        if (isVivoBrand) {// 是vivo手机
            isVivo = true;
        }
    }

    private void initHooks() {

    }

    public static void handleEvent(String event) {

    }

    public static void resetHooks() {

    }

    /**
     * Returns Launcher.instance, not this application object. Callers get whatever Launcher stored
     * there, which can be null.
     */
    public static Context getAppContext() {
        return Launcher.instance;
    }

    /**
     * Removes every carriage return and line feed after passing the value through nullSafeString.
     */
    public static String stripLineBreaks(String valueArg) {
        return Setting.nullSafeString(valueArg).replace("\r", "").replace("\n", "");
    }


    /**
     * On API 23 and later, only the first permission decides. If it is granted, the callback runs
     * at once with null. If not, a toast explains and the system dialog opens; the callback is not
     * run, and the answer reaches the activity's onRequestPermissionsResult under requestCode.
     * context must be an Activity for that request. Below API 23 the callback runs at once.
     */
    public static void requestPermissions(Context context, String[] permissions, int requestCode, ResultCallback resultCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 只检查第一个权限，未授予时提示并申请
            if (ContextCompat.checkSelfPermission(context, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show("请开启该权限，否则将会导致部分功能不可用");
                ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
            } else {
                if (resultCallback != null) {
                    resultCallback.onResult(null);
                }
            }
        } else {
            if (resultCallback != null) {
                resultCallback.onResult(null);
            }
        }
    }

    /**
     * Takes the tag of view's parent, cuts any _Para_ suffix and asks the Launcher to close the
     * window with that id. context must be the Launcher and the parent an AbsoluteLayout; a
     * mismatch is swallowed.
     */
    public static void removeItemOnView(Context context, View view) {
        try {
            final AbsoluteLayout win = (AbsoluteLayout) view.getParent();
            String viewTag = getTagId(win);
            ((Launcher) context).closeWindow(viewTag);
        } catch (Exception ex) {
        }
    }

    /**
     * valueArg is used as the whole URI; openQq builds it from a QQ number.
     */
    public static void openQqChat(Context context, String valueArg) {
        boolean hasqq = Setting.hasQqInstalled(context);
        if (hasqq) {
            String qq_url = "" + valueArg;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(qq_url));
            context.startActivity(i);
        } else {
            com.sollanix.mobiletool.Setting.showToast(context, context.getString(R.string.qq_no_install));
        }
    }

    /**
     * Returns the first 1x1 cell not covered by any item stored in moban for this screen and
     * direction. The grid size comes from CellSizeHelper when findOnCell is set. Otherwise the row
     * count is the usable screen length divided by scaleSmall(96). Example: a long side of 1920
     * with scaled values 45, 60 and 0 and a scaled cell of 96 gives (1920-45-60)/96 = 1815/96, so
     * 18 rows.
     */
    public static CellLayout.CellInfo findFreeCellAt(int screenId, int direction, boolean findOnCell) {
        int xLen = 0, yLen = 0;
        if (findOnCell) {
            xLen = CellSizeHelper.getRowCount( direction == 1);
            yLen = CellSizeHelper.getColumnCount( direction == 1);
        } else {
            boolean isDocking = direction == 1;
            // Picks the long side when direction is 1 and the short side otherwise, because the
            // result of screenWidth < screenHeight is compared with isDocking.
            xLen = (int) Math.floor((((com.sollanix.mobiletool.Setting.screenWidth < com.sollanix.mobiletool.Setting.screenHeight) == isDocking ? com.sollanix.mobiletool.Setting.screenHeight : com.sollanix.mobiletool.Setting.screenWidth) - com.sollanix.mobiletool.Setting.scaleSmall(45) - com.sollanix.mobiletool.Setting.statusBarHeight - com.sollanix.mobiletool.Setting.statusBarPad) / com.sollanix.mobiletool.Setting.scaleSmall(96));
            yLen = CellSizeHelper.getColumnCount( direction == 1);
        }

        boolean hasIntersect = false;
        Cursor c = null;
        try {
            // x1 runs over the yLen count and y1 over the xLen count. The table is queried once
            // for each cell, and the first free cell in x1 order wins.
            for (int x1 = 0; x1 < yLen; x1++) {
                for (int y1 = 0; y1 < xLen; y1++) {
                    Rect rect = new Rect(x1, y1, x1 + 1, y1 + 1);

                    hasIntersect = false;
                    c = database.query("moban", new String[]{"cellX", "cellY", "spanX", "spanY"},
                            "screen=" + screenId + " and direction=" + direction, null, null, null, null);

                    while (c != null && c.moveToNext()) {
                        int cellX, cellY, spanX, spanY;

                        cellX = c.getInt(0);
                        cellY = c.getInt(1);
                        spanX = c.getInt(2);
                        spanY = c.getInt(3);

                        Rect tmpRect1 = new Rect(cellX, cellY, cellX + spanX, cellY + spanY);
                        // Rect.intersects is strict, so an item that only touches the cell's edge
                        // does not cover it.
                        hasIntersect = Rect.intersects(rect, tmpRect1);
                        if (hasIntersect) {
                            break;
                        }
                    }


                    if (c != null) {
                        c.close();
                    }
                    if (!hasIntersect) {
                        CellLayout.CellInfo cellInfo = new CellLayout.CellInfo();
                        cellInfo.cellIndex = screenId;
                        // The direction is carried back to the caller in anchorX.
                        cellInfo.anchorX = direction;

                        cellInfo.cellX = x1;
                        cellInfo.cellY = y1;
                        cellInfo.spanX = 1;
                        cellInfo.spanY = 1;
                        return cellInfo;
                    }
                }
            }
        } catch (Exception ex) {
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        // When no cell is free, or a query fails, a default CellInfo is returned instead of null.
        return new CellLayout.CellInfo();
    }

    /**
     * Gives empty text when view or its tag is null, and otherwise the tag text without any _Para_
     * suffix.
     */
    private static String getTagId(View view) {
        String viewTag = "";

        if (view != null && view.getTag() != null) {
            final String viewTagVal = view.getTag().toString();
            viewTag = stripParaSuffix(viewTagVal);
        }
        return viewTag;
    }

    /**
     * Appends the group-card parameters to valueArg before opening it.
     */
    public static void openQqGroup(Context context, String valueArg) {
        boolean hasqq = Setting.hasQqInstalled(context);
        if (hasqq) {
            String qq_url = "" + valueArg + "&card_type=group&source=qrcode";
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(qq_url));
            context.startActivity(i);
        } else {
            com.sollanix.mobiletool.Setting.showToast(context, context.getString(R.string.qq_no_install));
        }
    }

    public static Setting getApplicationInstance() {
        return instance;
    }

    /**
     * Uses the same grid and queries as findFreeCellAt. For each cell, every stored item whose
     * rectangle intersects it adds one to a tally, and the result is the cell count minus that
     * tally. Example: a 4x5 grid holding one 2x2 item gives 20 - 4 = 16.
     */
    public static int countFreeCells(int screenId, int direction, boolean findOnCell) {

        int xLen = 0, yLen = 0;
        if (findOnCell) {
            xLen = CellSizeHelper.getRowCount( direction == 1);

            yLen = CellSizeHelper.getColumnCount( direction == 1);
        } else {
            boolean isDocking = direction == 1;
            xLen = (int) Math.floor((((com.sollanix.mobiletool.Setting.screenWidth < com.sollanix.mobiletool.Setting.screenHeight) == isDocking ? com.sollanix.mobiletool.Setting.screenHeight : com.sollanix.mobiletool.Setting.screenWidth) - com.sollanix.mobiletool.Setting.scaleSmall(45) - com.sollanix.mobiletool.Setting.statusBarHeight - com.sollanix.mobiletool.Setting.statusBarPad) / com.sollanix.mobiletool.Setting.scaleSmall(96));

            yLen = CellSizeHelper.getColumnCount( direction == 1);
        }
        int freeCount = 0;
        Cursor c = null;
        try {
            for (int x1 = 0; x1 < yLen; x1++) {
                for (int y1 = 0; y1 < xLen; y1++) {
                    Rect rect = new Rect(x1, y1, x1 + 1, y1 + 1);

                    boolean hasIntersect = false;
                    c = database.query("moban", new String[]{"cellX", "cellY", "spanX", "spanY"},
                            "screen=" + screenId + " and direction=" + direction, null, null, null, null);

                    while (c != null && c.moveToNext()) {
                        int cellX, cellY, spanX, spanY;

                        cellX = c.getInt(0);
                        cellY = c.getInt(1);
                        spanX = c.getInt(2);
                        spanY = c.getInt(3);

                        Rect tmpRect1 = new Rect(cellX, cellY, cellX + spanX, cellY + spanY);
                        hasIntersect = Rect.intersects(rect, tmpRect1);
                        if (hasIntersect) {
                            freeCount += 1;
                        }
                    }

                    if (c != null) {
                        c.close();
                    }
                }
            }
        } catch (Exception ex) {
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        return xLen * yLen - freeCount;
    }

    /**
     * With a prefix set, looks up the same resource name with stylePrefix inserted after the type,
     * so package:drawable/wall becomes package:drawable/win10_wall. getIdentifier returns 0 when
     * that variant does not exist, and this method returns that 0. Only an exception falls back to
     * themeResId.
     */
    public static int resolveThemeResId(Context context, int themeResId) {
        if (stylePrefix.equals("")) {
            return themeResId;
        } else {
            try {
                String rawString = context.getResources().getResourceName(themeResId);
                return context.getResources().getIdentifier(rawString.replace("/", "/" + stylePrefix), null, null);
            } catch (Exception ex) {
                return themeResId;
            }
        }
    }

    /**
     * Runs on the task executor under bitmapLock. It skips the work when there is no custom
     * wallpaper or the bitmap is missing or recycled. It extracts a 12-colour palette and tries
     * the dark vibrant, dark muted, light muted and light vibrant swatches in that order, with -1
     * as the default for a missing swatch. The first colour found, with its alpha set to 245, goes
     * to the Launcher's setSelectedPage.
     */
    public static void applyPaletteColor(final Context context, final Bitmap bitmap) {
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (bitmapLock) {
                        if (!hasCustomWallpaper(context)) {//无效背景不进行处理
                            return;
                        }

                        if (bitmap == null || bitmap.isRecycled()) {
                            return;
                        }

                        //调色盘
                        Palette palette = Palette.generate(bitmap, 12);

                        int lightColor = palette.getDarkVibrantColor(-1);
                        if (lightColor == -1) {
                            lightColor = palette.getDarkMutedColor(-1);
                        }

                        if (lightColor == -1) {
                            lightColor = palette.getLightMutedColor(-1);
                        }

                        if (lightColor == -1) {
                            lightColor = palette.getLightVibrantColor(-1);
                        }

                        if (lightColor != -1) {
                            int red = Color.red(lightColor);
                            int green = Color.green(lightColor);
                            int blue = Color.blue(lightColor);
                            // Example: a swatch of 0xff336699 becomes 0xf5336699, because 245 is
                            // 0xf5.
                            lightColor = Color.argb(245, red, green, blue);

                            if (Launcher.getInstance(context) != null)
                                Launcher.getInstance(context).setSelectedPage(lightColor);
                        }
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Returns false without inserting when an item on this screen and direction already has an
     * intent containing intenturi; a failed lookup still lets the insert go ahead. The new item is
     * locked and not removable, and takes its icon from the drawable named icon in this package.
     * True means the insert returned a row id above 0.
     */
    private static boolean addMobanIcon(Context context, String intenturi, String icon, int screen, int idx, int x, int y, int spanx, int spany, String title) {
        Cursor cursor = null;
        boolean ret = false;

        try {
            // intenturi is bound as a LIKE argument between % signs, so any % or _ inside it also
            // acts as a wildcard.
            cursor = database.query("moban", new String[]{"cellX", "cellY", "spanX", "spanY"},
                    "screen=" + screen + " and direction=" + idx + " and intent like ? ",
                    new String[]{"%" + intenturi + "%"}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                return false;
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ShortcutInfo info = new ShortcutInfo();
        info.icon = new BitmapDrawable(getDrawableBitmap(context, context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + icon, null, null)));
        info.customIcon = true;
        info.locked = true;//锁定
        info.iconResource = null;
        info.removable = false;
        info.intent = new Intent(intenturi);
        info.itemType = 10001;
        info.container = -100L;
        info.screen = screen;
        info.direction = idx;
        info.cellX = x;
        info.cellY = y;
        info.spanX = spanx;
        info.spanY = spany;
        info.title = title;

        ContentValues values = new ContentValues();// 通过ContentValues对象传递参数
        info.fillContentValues(values);
        try {
            ret = database.insert("moban", null, values) > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }


    /**
     * Adds the view to parent first, then asks GlideUtil to load the resource into it, so the view
     * already exists when loading finishes.
     */
    public static ImageView createImageView(Context context, final ViewGroup parent, final int imgID, int left, int top, int width, int height) {
        ImageView btnBack = new ImageView(context);
        parent.addView(btnBack, new AbsoluteLayout.LayoutParams(width, height, left, top));
        GlideUtil.loadResourceWithError(context, imgID, R.color.bg_line, R.drawable.icon_picture_fail, btnBack);
        return btnBack;
    }

    /**
     * Installs the APK when the local path already holds the file. Otherwise it starts a Launcher
     * download with callbacks that do nothing, passing true to Launcher.download. Nothing happens
     * when DownloadUtils gives no path.
     */
    public static void downloadAndOpen(Context context, String url, String fileName) {

        String path = DownloadUtils.getLocalPath(context, url, fileName);

        if (path != null) {
            File f = new File(path);
            if (f.exists()) {
                DownLoadService.installApk(context, f);
            } else {
                Launcher.getInstance(context).download(url, fileName, true, new DownloadTask.DownloadCallback() {
                    @Override
                    public void onFinished(String downloadFile, String thumbFile) {

                    }

                    @Override
                    public void onError(String url, String errorMsg, String alias) {
                    }

                    @Override
                    public void onProgress(String alias, String totalSize, String progress, int position) {
                    }
                }, context);
            }
        }
    }

    /**
     * Shared by createRotateImage: sets the scale type and bitmap, then adds the view at an
     * absolute position in parent.
     */
    private static RotateImageView createRotateView(Context context, final ViewGroup parent, Bitmap bmp, int left, int top, int width, int height, ImageView.ScaleType scaleType) {
        RotateImageView imgView = new RotateImageView(context);
        imgView.setScaleType(scaleType);
        imgView.setImageBitmap(bmp);
        imgView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left, top));
        parent.addView(imgView);
        return imgView;
    }


    /**
     * Formats the memo with formatText and shows it in the new_version message. Yes starts
     * downloadAndOpen with the same url and file name; No cancels the dialog.
     */
    private static void showUpdateDialog(Context context, final String url, final String fileName, String value) {
        value = formatText(value);
        final Context tmpContext = context;
        CommonDialog dialog = new CommonDialog(context);
        dialog.setTitleText(context.getString(R.string.Alarm));
        dialog.setMessageText(context.getString(R.string.new_version, value));

        dialog.setIcon(R.drawable.icon_question);
        dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadAndOpen(tmpContext, url, fileName);
            }
        });

        dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialog.show();
    }


    /**
     * Picks the saved theme for Windows or Favor mode. A non-empty theme becomes themePackage and
     * is stored as ThemePackage. An empty one resets the screen loader to windowsstyle or
     * favorstyle, stores it and clears ThemePackage. AppIntents.applyTheme then runs with the
     * chosen value in both cases.
     */
    public static void checkForUpdate(Context context, boolean isWindows) {
        String theme = "";
        if (isWindows)
            theme = com.sollanix.mobiletool.Setting.readSetting(context, "ThemePackageForWindows", "");
        else
            theme = com.sollanix.mobiletool.Setting.readSetting(context, "ThemePackageForFavor", "");
        if (!theme.equals("")) {
            com.sollanix.mobiletool.Setting.themePackage = theme;
            com.sollanix.mobiletool.Setting.saveSetting(context, "ThemePackage", theme);
        } else {
            com.sollanix.mobiletool.Setting.defaultScreenLoader = isWindows ? "windowsstyle" : "favorstyle";
            com.sollanix.mobiletool.Setting.saveSetting(context, "ThemePackage", "");
            com.sollanix.mobiletool.Setting.saveSetting(context, "DefaultScreenLoader", com.sollanix.mobiletool.Setting.defaultScreenLoader);
        }

        AppIntents.applyTheme(context, "", theme);
    }

    /**
     * dstDir is the full path of the output file. The resource is copied in 8 KB chunks, and on
     * failure the partial file is deleted. The finally block closes the output stream before the
     * input stream.
     */
    public static void copyRawResource(Context ctx, Integer id, String dstDir) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = ctx.getResources().openRawResource(id.intValue());
            fos = new FileOutputStream(dstDir);
            byte[] buffer = new byte[8192];
            int count = 0;

            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            new File(dstDir).delete();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
            }
        }
    }


    /**
     * On confirm, flips isShowFloatBall, saves it, updates the flag and restarts the launcher,
     * which ends the process. Cancel does nothing.
     */
    public static void toggleFloatBallDialog(final Activity activity) {
        showFloatBallDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        isShowFloatBall = !isShowFloatBall;
                        com.sollanix.mobiletool.Setting.saveBoolSetting(activity, "IsShowFloatBall", isShowFloatBall);

                        putBoolFlag("IsShowFloatBall", Setting.isShowFloatBall);

                        Setting.restartLauncher(activity);
                    }
                }
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
        );
    }

    /**
     * Runs once, guarded by FirstRunFlag, which is written first, so a failure later in this block
     * is not retried on the next start. It turns on the custom back key, seeds a default
     * DesktopMenuList, and builds the default moban layout only when the table can be read and is
     * empty.
     */
    public static void initFirstRun(Context ctx) {
        try {
            String val = "";

            val = com.sollanix.mobiletool.Setting.readSetting(ctx, "FirstRunFlag", "");//判断是否是软件第一次启动
            if (val.equals("")) {
                com.sollanix.mobiletool.Setting.saveSetting(ctx, "FirstRunFlag", "true");
                com.sollanix.mobiletool.Setting.saveBoolSetting(ctx, "UseCustomBack", true);//启用自定义返回键

                // Comma-separated package:activity entries, each ending with ^.
                String appInfo = ",com.android.mms:com.android.mms.ui.ConversationList^,"
                        + "com.android.htcdialer:com.android.htcdialer.Dialer^,"
                        + "com.android.htccontacts:com.android.htccontacts.ContactsTabActivity^,"
                        + "com.htc.android.mail:com.htc.android.mail.MailListTab^,"
                        + "com.android.settings:com.android.settings.framework.activity.HtcSettings^,"
                        + "com.uc.browser:com.uc.browser.ActivityUpdate^,";

                com.sollanix.mobiletool.Setting.saveSetting(ctx, "DesktopMenuList", appInfo);

                boolean dbFlag = true;
                Cursor c = null;
                try {
                    c = database.query("moban", new String[]{"_id"}, "", null, null, null, null);
                    // A null cursor, existing rows or a query error all skip seeding, so an
                    // existing layout is never overwritten here.
                    if (c == null || c.getCount() > 0) {
                        dbFlag = false;
                    }
                } catch (Exception ex) {
                    dbFlag = false;
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                if (dbFlag) {
                    LauncherProvider.DatabaseHelper dbHelper = new LauncherProvider.DatabaseHelper(ctx);
                    dbHelper.initializeDatabase(ctx, database);
                }
            }

        } catch (Exception ex) {

        }
    }


    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array; a
     * Wednesday gives 4 - 1 = 3. A null context gives empty text.
     */
    public static String getWeekdayName(Context context, Date sdate) {
        String wkTime = "";
        if (context != null) {
            String[] weekDays = {
                    context.getString(R.string.Sunday), context.getString(R.string.Monday), context.getString(R.string.Tuesday),
                    context.getString(R.string.Wednesday), context.getString(R.string.Thursday), context.getString(R.string.Friday),
                    context.getString(R.string.Saturday)};

            Calendar cal = Calendar.getInstance();

            cal.setTime(sdate);

            int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

            if (w < 0) {
                w = 0;
            }
            wkTime = weekDays[w];
        }

        return wkTime;
    }


    /**
     * Walks the view tree depth-first and calls recycleImage on every MyImageView it finds. Nested
     * groups are handled by recursion.
     */
    public static void clearImages(ViewGroup parentView) {
        if (parentView != null && parentView.getChildCount() > 0) {
            for (int i = 0; i < parentView.getChildCount(); i++) {
                if (parentView.getChildAt(i) instanceof MyImageView) {
                    MyImageView img = (MyImageView) parentView.getChildAt(i);
                    recycleImage(img);
                } else if (parentView.getChildAt(i) instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) parentView.getChildAt(i);
                    clearImages(group);
                }
            }
        }
    }

    /**
     * Adds a DateInputView at an absolute position in parent. The same bounds are passed to its
     * constructor and set as its layout params.
     */
    static DateInputView createDateInput(Context context, ViewGroup parent, String date, String patt, String text, int textSize, int left, int top, int width, int height) {
        DateInputView view = new DateInputView(context, date, patt, text, textSize, new AbsoluteLayout.LayoutParams(width, height, left, top));
        view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left, top));
        parent.addView(view);
        return view;
    }

    /**
     * Stores the view's top-left screen coordinates in the base class fields popupX and popupY.
     */
    public static void recordLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupX = location[0];
        popupY = location[1];
    }

    /**
     * Null listeners are replaced by no-op ones. The message offers show while the ball is hidden
     * and hide while it is shown, matching what confirm does in toggleFloatBallDialog.
     */
    private static void showFloatBallDialog(Activity activity, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        if (activity == null)
            return;
        if (listener1 == null) {
            listener1 = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };
        }
        if (listener2 == null) {
            listener2 = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };
        }
        final CommonDialog dlg = new CommonDialog(activity);
        dlg.setTitleText(activity.getString(R.string.Alarm));
        dlg.setMessageText(activity.getString(R.string.ex_setting_ball_switch, !isShowFloatBall ? activity.getString(R.string.ex_setting_show) : activity.getString(R.string.ex_setting_hide)));
        dlg.setIcon(R.drawable.icon_question);
        dlg.setConfirmButton(activity.getString(R.string.Confirm), listener1);
        dlg.setCancelButton(activity.getString(R.string.Cancel), listener2);
        dlg.show();

    }

    /**
     * @param img
     * @description 清空数据所用  设置图片成为null,释放所有资源
     */
    public static void recycleImage(MyImageView img) {
        // Clears the image only when it holds a BitmapDrawable. Bitmap.recycle is not called here,
        // so the memory is freed once nothing else refers to the bitmap.
        try {
            if (img != null) {
                if (img.getDrawable() != null) {
                    if (img.getDrawable() instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) img.getDrawable();
                        img.setImageDrawable(null);
                        img.setImageBitmap(null);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Without a network it stops, showing the net_error toast only when showMsg is set. Otherwise
     * requestVersionInfo sends the request and handles the reply asynchronously.
     */
    public static void checkVersion(Context context, int versionCode, boolean showMsg, boolean tryUpdate, boolean isNotifyUpdate) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (showMsg)
                ToastUtils.show(R.string.net_error);
            return;
        } else {
            requestVersionInfo(context, versionCode, showMsg, tryUpdate, isNotifyUpdate);
        }
    }

    /**
     * Shows installed apps in two columns, plus the built-in desktop entries when isAll is set.
     * Each built-in entry becomes a PInfo whose pname is the intent URI of
     * android.wincustome.<key>##<localized name without ##>, keyed by pname:cname. A tap dismisses
     * the dialog and passes the mlist entry at the tapped position to callback.
     */
    public static void showAddAppDialog(final Context context, final ResultCallback callback, boolean isAll) {
        final CommonDialog selectDialog = new CommonDialog(context);
        selectDialog.setIcon(R.drawable.icon_alert);
        selectDialog.setTitleText(context.getString(R.string.gesture_select_add));
        selectDialog.setCanceledOnTouchOutside(false);
        final GridView gridView = new GridView(context);
        NoSortHashtable plist = SystemInfo.getAppTable(context);
        final NoSortHashtable mlist = new NoSortHashtable();
        // A separate map, so the built-in entries are added to mlist only.
        mlist.putAll(plist);

        if (isAll) {
            final NoSortHashtable dlist = buildDesktopIconMap();
            for (int i = 0; i < dlist.size(); i++) {
                Intent intent = new Intent("android.wincustome." + (String) dlist.getKeyAt(i) + "##"
                        + com.sollanix.mobiletool.Setting.getLocalizedString(context, (String) dlist.getKeyAt(i)).replace("##", ""));
                SystemInfo.PInfo pinfo = createPInfo(
                        com.sollanix.mobiletool.Setting.getLocalizedString(context, (String) dlist.getKeyAt(i)),
                        intent.toUri(0).toString(),
                        "",
                        "custom",
                        (String) dlist.getByIndex(i));

                mlist.put(pinfo.pname + ":" + pinfo.cname, pinfo);
            }
        }

        gridView.setAdapter(new GestureListWnd.AppListAdapter(context, mlist));
        gridView.setBackgroundColor(0xfff4f5f6);
        gridView.setNumColumns(2);
        gridView.setSelector(R.color.translucent);
        gridView.setTag("lvApp");

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                selectDialog.dismiss();
                if (callback != null) {
                    callback.onResult(mlist.getByIndex(arg2));
                }

            }
        });
        selectDialog.setView(gridView);
        selectDialog.setWidth(com.sollanix.mobiletool.Setting.scaleDp(490, false));
        selectDialog.setWithMargin(false);
        selectDialog.show();
    }

    public static MyImageView createImageButton(Context context, ViewGroup parent, int imgID, int left, int top, int width, int height) {
        return com.sollanix.mobiletool.Setting.addBitmapView(context, parent, com.sollanix.mobiletool.Setting.getDrawableBitmap(context, imgID), left, top, width, height, ImageView.ScaleType.FIT_XY);
    }

    /**
     * Sends the URL-encoded phone number and device info, plus the package name as the type, to
     * versionCheckUrl and parses the reply as XML.
     */
    private static void requestVersionInfo(final Context context, final int versionCode, final boolean showMsg, final boolean tryUpdate, final boolean isNotifyUpdate) {
        //检测更新
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", urlEncode(com.sollanix.mobiletool.Setting.getVerifyPhoneNumber(context)));
        params.put("sysinfo", urlEncode(com.sollanix.mobiletool.Setting.buildDeviceInfo(context)));
        params.put("Type", appPackageName);
        NetworkUtils.request(context, com.sollanix.mobiletool.Setting.versionCheckUrl, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>() {

            @Override
            public void onSuccess(XmlDom xmlDoc, String tag) {
                applyVersionInfo(xmlDoc);

            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum nfe, String tag, String msg) {
                if (showMsg) {
                    ToastUtils.show(R.string.get_version_fail);
                }
            }

            @Override
            public void onResponse(String url) {
            }

            @Override
            public void onRequestSent(String url) {
            }

            // Puts CopyData on the clipboard when it is non-empty and replaces searchUrl with the
            // Weather value. The first reply that arrives while has_themeModou is empty saves
            // TrialCount as themeModou; later replies leave it alone. Nothing more happens without
            // a Url, or when either version code is empty.
            private void applyVersionInfo(XmlDom xmlDoc) {
                try {
                    String vcode = xmlDoc.text("VersionCode");
                    String version = xmlDoc.text("Version");
                    copyData = xmlDoc.text("CopyData");
                    searchUrl = xmlDoc.text("Weather");

                    if (!TextUtils.isEmpty(copyData)) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(copyData);
                    }

                    String vmemo = xmlDoc.text("VersionMemo");
                    // Download name per version; for example version 2.1 gives UpdateVersion_2.1.
                    String encodeFileName = "UpdateVersion_" + version;
                    final String url = xmlDoc.text("Url");

                    if (TextUtils.isEmpty(com.sollanix.mobiletool.Setting.readSetting(context, "has_themeModou", ""))) {
                        trialCount = BooleanUtils.toInt(xmlDoc.text("TrialCount"));
                        com.sollanix.mobiletool.Setting.saveIntSetting(context, "themeModou", trialCount);
                        com.sollanix.mobiletool.Setting.saveSetting(context, "has_themeModou", "true");
                    }

                    if (TextUtils.isEmpty(url))
                        return;
                    if (!TextUtils.isEmpty(vcode) && !TextUtils.isEmpty(com.sollanix.mobiletool.Setting.versionCode)) {
                        // A different version code leads to a fresh download only when
                        // isNotifyUpdate is set and either tryUpdate is set or isNetworkConnected
                        // is false. Every other case shows the update dialog.
                        if (!vcode.equals("" + com.sollanix.mobiletool.Setting.versionCode)) {

                            if (!com.sollanix.mobiletool.Setting.isNetworkConnected(context) || tryUpdate) {
                                if (!isNotifyUpdate) {
                                    showUpdateDialog(context, url, encodeFileName, vmemo);
                                } else {
                                    // The old file is deleted so that downloadAndOpen downloads
                                    // again instead of installing the file already at that path.
                                    String path = DownloadUtils.getLocalPath(context, url, encodeFileName);
                                    if (path != null) {
                                        File f = new File(path);
                                        if (f.exists()) {
                                            f.delete();
                                        }
                                    }

                                    downloadAndOpen(context, url, encodeFileName);
                                }
                            } else {
                                showUpdateDialog(context, url, encodeFileName, vmemo);
                            }
                        } else {
                            // Same version code: only a different version name counts as an update.
                            boolean newVersionName = tryUpdate && version != null && !version.equals(com.sollanix.mobiletool.Setting.versionName);
                            if (!isNotifyUpdate) {
                                if (newVersionName) {
                                    showUpdateDialog(context, url, encodeFileName, vmemo);
                                } else if (showMsg) {
                                    ToastUtils.show(R.string.get_version_noupdate);
                                }
                            } else if (newVersionName) {
                                String path = DownloadUtils.getLocalPath(context, url, encodeFileName);
                                if (path != null) {
                                    File f = new File(path);
                                    if (f.exists()) {
                                        f.delete();
                                    }
                                }

                                downloadAndOpen(context, url, encodeFileName);
                            }
                        }
                    }

                } catch (Exception ex) {
                    // Any exception while reading the reply leads to the get_version_fail toast,
                    // shown only when showMsg is set.
                    if (showMsg) {
                        ToastUtils.show(R.string.get_version_fail);
                    }
                }
            }
        });
    }


    /**
     * 从界面启动时确保设置已读入
     */
    public static void initSettings(Activity activity) {
        // Opens the database only when the base class has none yet, then reloads every setting
        // through the application context rather than the activity.
        Context context = activity.getApplicationContext();
        if (database == null) {
            com.sollanix.mobiletool.Setting.initDatabase(context);
        }
        loadSettings(context);
    }

    /**
     * 欢迎界面：清掉上次运行留下的任务与领奖状态
     */
    public static void clearAppSession(Activity activity) {
        // Clears the pending task and tip and the add-friend and install-reward state kept in
        // static fields.
        pendingTaskKey = "";
        pendingTaskTip = "";
        addFriendPending = false;
        pendingInstallPkg = "";
        pendingInstallAppId = "";
    }

    /**
     * 欢迎界面全屏
     */
    public static void applyWindowFlags(Activity activity) {
        // FLAG_FULLSCREEN hides the status bar for this activity's window.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 系统锁屏（有密码）时不响应
     */
    public static boolean isDeviceLocked(Context context) {
        // inKeyguardRestrictedInputMode is true while the keyguard is showing or input is
        // restricted. A missing service counts as unlocked.
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * 广告 SDK 初始化
     */
    public static void D() {
        // Runs AdHelper.init again with the application object, and does nothing until
        // main-process onCreate has set instance.
        if (instance != null) {
            AdHelper.init(instance);
        }
    }

    public static int getMainThreadId() {
        return mainThreadId;
    }

    /**
     * 聊天里显示的名字
     */
    public static String formatName(String name) {
        // Removes a _Para_ suffix first, then line breaks. Example: Tom, a line break, _Para_1
        // gives Tom.
        return stripLineBreaks(stripParaSuffix(name));
    }

    /**
     * 时钟面板的日期：长日期加星期
     */
    public static String formatDate(Context context, Date date) {
        // Long date in the default locale, then a space and the weekday from getWeekdayName.
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG).format(date) + " " + getWeekdayName(context, date);
    }

    /**
     * 日历的中文日期：年月日加农历
     */
    public static String formatChineseDate(Context context, Date date) {
        // The pattern prints month and day without leading zeros, followed by the lunar date from
        // LunarCalendar.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new java.text.SimpleDateFormat("yyyy年M月d日").format(date) + " " + LunarCalendar.getLunarDate(calendar, false);
    }

    /**
     * XP 皮肤只用于默认界面（未装主题包）
     */
    public static boolean isStyleSupported() {
        // True only when no theme package is set.
        return themePackage.equals("");
    }

    /**
     * Windows10 风格且任务栏设了浅色时，开始菜单用黑字
     */
    public static boolean isLightTheme(Context context) {
        // Weighted brightness 299·red + 587·green + 114·blue, compared with 186000, which is 186
        // on the 0–255 scale times 1000. Example: 0xffcccccc gives 204000 and counts as light;
        // 0xff808080 gives 128000 and counts as dark. Only the Windows10 style with a task-bar
        // colour other than -1 can be light.
        if (systemStyle != SystemStyle.Windows10 || appBarColor == -1) {
            return false;
        }
        return Color.red(appBarColor) * 299 + Color.green(appBarColor) * 587 + Color.blue(appBarColor) * 114 > 186000;
    }

    /**
     * 分享菜单是否为免费分享
     */
    public static boolean isFreeShareMode(Context context) {
        // Defaults to false when FreeShareMode has never been stored.
        return readSetting(context, "FreeShareMode", "false").equals("true");
    }

    /**
     * 下载失败后是否自动续传
     */
    public static boolean isAutoResumeEnabled(Context context) {
        // Defaults to false when AutoResumeDownload has never been stored.
        return readSetting(context, "AutoResumeDownload", "false").equals("true");
    }

    /**
     * 保存桌面页数
     */
    public static void setScreenCount(Context context, int count) {
        saveIntSetting(context, "ScreenCount", count);
    }

    /**
     * 新手任务开始：记下任务，用户到了对应菜单项时完成
     */
    public static void logTaskStart(String code) {
        // Records only the task code; the tip keeps whatever clearPendingTip last stored.
        pendingTaskKey = code;
    }

    /**
     * 统计：任务完成
     */
    public static void logTaskFinish(String code) {
        // Reports code through reportEvent when the application object exists; pendingTaskKey is
        // left unchanged.
        if (instance != null) {
            reportEvent(instance, code);
        }
    }

    public static String getTaskKey() {
        return pendingTaskKey;
    }

    public static void clearPendingTask(String key) {
        pendingTaskKey = key;
    }

    public static void clearPendingTip(String tip) {
        pendingTaskTip = tip;
    }

    /**
     * 网页要求下载应用市场里的应用：打开应用市场
     */
    public static void downloadApp(Context context, String packageName, String name) {
        // Opens the store page for packageName through the market scheme. When no app handles it
        // and startActivity throws, the name is shown as a toast instead.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            com.sollanix.mobiletool.Setting.showToast(context, name);
        }
    }

    /**
     * 任务栏颜色与透明度恢复默认
     */
    public static void restoreColorSetting(Context context, String msg) {
        // Both fields and both settings go back to -1, meaning no custom colour, and 255; then msg
        // is shown as a toast.
        appBarColor = -1;
        appBarAlpha = 255;
        com.sollanix.mobiletool.Setting.saveSetting(context, "AppBarColor", "-1");
        com.sollanix.mobiletool.Setting.saveSetting(context, "AppBarAlpha", "255");
        com.sollanix.mobiletool.Setting.showToast(context, msg);
    }

    /**
     * 用 QQ 号打开 QQ 聊天
     */
    public static void openQq(Context context, String qqNumber) {
        // Builds the chat URI from the number and goes through openQqChat, so the QQ install check
        // applies.
        openQqChat(context, "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber);
    }

    /**
     * iconID is a drawable name, stored in iconName; showAddAppDialog passes the values from
     * buildDesktopIconMap.
     */
    private static SystemInfo.PInfo createPInfo(String aname, String pname, String cname, String type, String iconID) {
        SystemInfo.PInfo pinfo = new SystemInfo.PInfo();
        pinfo.appname = aname;
        pinfo.pname = pname;
        pinfo.cname = cname;
        pinfo.iconName = iconID;
        pinfo.type = type;

        return pinfo;
    }


}
