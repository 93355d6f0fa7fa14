/*
 * Holds the launcher's process-wide state in static fields and supplies the static helpers the
 * rest of the app calls for settings, screen scaling, images, views and the signed-in user.
 * Startup runs through initConfig and then initDatabase. initDatabase opens the SQLite config
 * table and copies every row into configValues. It then measures the display, sorts it into a
 * ScreenRate and fills the scaled size fields through scaleSmall and scaleMedium. Settings are
 * read from configValues and written back by saveSetting to both the table and the database row.
 * Images are looked up first among unpacked theme files indexed in themeResourceMap and then among
 * the app's own drawables.
 */
package com.sollanix.mobiletool;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.bramenex.MimcManager;
import com.bramenex.ad.AdHelper;
import com.bramenex.launcher.LauncherProvider;
import com.bramenex.newmobiletool.AppIntents;
import com.ixvaria.ServerUrls;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.AlwaysMarqueeTextView;
import com.sollanix.control.CheckBoxGroup;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.CustomCheckBox;
import com.sollanix.control.CustomTextView;
import com.sollanix.control.FontedTextView;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.LabeledEditText;
import com.sollanix.control.MyImageView;
import com.sollanix.control.ScrollTextView;
import com.sollanix.control.WindowButton;
import com.sollanix.data.FileUtils;
import com.sollanix.data.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mimc.MIMCUser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

/**
 * Declared abstract and extended elsewhere. All state is static, so nearly every helper runs
 * without an instance. getInstance, and through it isUserNameSet, toggleIconMask and
 * buildUserInfoString, throws IllegalStateException until initConfig has stored instance.
 */
public abstract class Setting extends Application {
    /**
     * Set to scaleSmall(90) at the end of loadScreenAdjustments, so it is 0 until the screen has
     * been measured.
     */
    public static int panelHeight;
    /**
     * User record loaded lazily by loadUserInfo and replaced by applyUserInfo. A null value makes
     * the next loadUserInfo call read storage again.
     */
    private static UserInfo cachedUser;
    public static int densityDpi;
    public static String reservedText;
    /**
     * Memo for readStringSetting, created on its first lookup. It also stores misses as "", so a
     * key found later in configStringMap stays hidden until clearStringCache drops the whole map.
     */
    static HashMap<String, String> stringCache;
    public static boolean soundEnabled;
    public static String rarThemeDir;
    public static int popupX;
    public static String mobileQqDir;
    public static int extraWidth;
    public static String videosDir;
    public static int extraHeight;
    public static String recycleBinDir;
    public static String wallpaperVideoDir;
    public static String decorConfigDir;
    /**
     * Reused on every getFreeMemoryMb call so that each query does not allocate a new MemoryInfo.
     */
    private static ActivityManager.MemoryInfo memoryInfo;
    /**
     * VGA when both screen sides are at least 480 px, otherwise QVGA. Its only effect is seeding
     * isHalfScale in loadScreenAdjustments.
     */
    public static ScreenMode screenMode;
    /**
     * Assigned only when one of the size rules in loadScreenAdjustments matches. A screen such as
     * 540x960 matches none and leaves it null, and scaleWithRate then uses factor 1.0 because null
     * is not SperVGA.
     */
    public static ScreenRate screenRate;
    public static boolean pendingRefresh;
    public static boolean pendingReload;
    public static String currentTitle;
    public static String currentPath;
    public static int cellWidth;
    public static int cellHeight;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Screen height minus statusBarHeight, set by applyStatusBarHeight. It is the base from which
     * computeMaxHeight subtracts the title bar.
     */
    public static int workHeight;
    /**
     * Helper whose writable database becomes database. initDatabase creates a new one on each
     * call.
     */
    public static LauncherProvider.DatabaseHelper launcherDbHelper;
    public static int titleBarHeight;
    /**
     * Tallest usable content height, written only by computeMaxHeight. scaleWithRate clamps to it
     * when called with noClamp false.
     */
    public static int maxHeight;
    public static int buttonWidth;
    /**
     * Memo from URL to file-name key for encodeCacheKey. Nothing in this class removes entries, so
     * it grows with each distinct URL.
     */
    private static HashMap<String, String> encodedNameCache = new HashMap<>();
    public static boolean enableAnim = true;
    public static boolean enableShadow = true;
    /**
     * Install channel. An empty value or "ErrorChannel" makes buildDeviceId and buildDeviceInfo
     * read it again through getChannel before use.
     */
    public static String channelId = "";
    public static boolean isDebugMode = false;
    public static String themeName = "";
    public static String themePackage = "";
    public static String defaultScreenLoader = "";
    /**
     * Maps a lowercase file base name to the absolute path of a theme image. It stays null until
     * loadThemeResources runs for one of its two known theme prefixes, and every themed image
     * lookup tests it for null and size first.
     */
    public static HashMap<String, String> themeResourceMap = null;
    /**
     * Folder of the unpacked theme, chosen by loadThemeResources from the theme package prefix.
     */
    public static String themeResRoot = null;
    /**
     * Name-to-text pairs parsed from a theme config.xml by parseXmlConfig. readStringSetting
     * checks it before app resources, and getStringResource checks it only for one theme prefix.
     */
    public static HashMap<String, String> configStringMap = null;
    public static boolean isFirstRun = false;
    public static Typeface customTypeface = null;
    public static String appPackageName = "";
    /**
     * Display density read by readDisplayMetrics. isTablet uses it to turn dp into pixels, and the
     * SSWVGA scaling branches test it for exactly 2.0.
     */
    public static float density = 1.0F;
    /**
     * Status bar height in pixels. It is probed by loadStatusBarHeight, persisted under
     * "StatusBarHeight", and forced to 0 by applyStatusBarHeight when showStatusBar is false.
     */
    public static int statusBarHeight = 0;
    private static int registerCount = 0;
    /**
     * Extra pixels subtracted in computeMaxHeight, loaded from the "StatusBarPad" setting.
     */
    public static int statusBarPad = 0;
    public static int fontSizeAdjust = 0;
    /**
     * Size step used by every scaling helper through the factor rate / 5 × 0.1 + 1. The initial 5
     * gives 1.1, but loadScreenAdjustments replaces it with the stored "IconSizeAdjust", default
     * 0, which gives 1.0.
     */
    public static int iconSizeAdjust = 5;
    public static boolean showIconMask = true;
    public static boolean hasNotification = false;
    public static boolean marqueeEnabled = true;
    public static boolean showStatusBar = true;
    public static boolean overlayEnabled = false;
    /**
     * Set together with isNonChinese by updateLocale. It chooses which server base URL
     * serverBaseUrl points to.
     */
    public static boolean isForeignLocale = false;
    public static boolean isNonChinese = false;
    private static String localeName = "";
    /**
     * True for small QVGA-mode screens. It overrides every screenRate branch in scaleWithRate with
     * a factor of 0.5.
     */
    public static boolean isHalfScale = false;
    /**
     * True only when screenRate is HVGA. It selects the 2/3 factor in scaleWithRate and the +2
     * offset in scaleWithOffset.
     */
    public static boolean isHvgaScale = false;
    /**
     * In-memory copy of the config table, filled by loadConfigFromDatabase and kept in step by
     * saveSetting. Hashtable refuses null keys and values, which is why saveSetting returns early
     * on a null value.
     */
    public static Hashtable<String, String> configValues = new Hashtable<>();
    /**
     * Memo from "package:class" to launcher icon path, used by getLaunchIconPath. ensureAppDirs
     * clears it whenever storageDir is chosen.
     */
    public static NoSortHashtable noSortCache = new NoSortHashtable();
    public static SystemStyle systemStyle = SystemStyle.XP;
    public static String pendingTitle = "";
    public static boolean isLoggedIn = false;
    public static boolean isDefaultGrid = true;
    public static boolean isEnabledFlag = true;
    /**
     * Boolean switches held as the strings "true" and "false". putBoolFlag and setExclusiveFlag
     * write them, and isSettingTrue reads them.
     */
    public static Hashtable<String, String> booleanFlags = new Hashtable<>();
    public static String sideBarStyle = "SideBarFromMiddle";
    /**
     * These three mirror cachedUser. loadUserInfo and applyUserInfo copy them from the UserInfo
     * object.
     */
    public static String nickName = "";
    public static String userName = "";
    public static String password = "";
    public static boolean isGoldenMember = false;
    public static String versionName = "";
    public static String versionCode = "";
    public static String storageDir = "";
    /**
     * Each server address passes through serverUrl here, at class load. Setting the
     * bramenex.server system property before this class initializes therefore redirects all of
     * them at once; the property is read at no other time.
     */
    public static String serverBaseUrl = serverUrl("");
    public static String defaultServerUrl = serverUrl("http://www.launcher.example/");
    public static String updateServerUrl = serverUrl("http://www.launcher.example/");
    /**
     * Built from defaultServerUrl, which is initialized on an earlier line and so is already set.
     * updateLocale rebuilds it the same way.
     */
    public static String versionCheckUrl = Setting.defaultServerUrl + "tools/GetVersionEx.aspx";
    public static String fallbackServerUrl = serverUrl("http://www.launcher.example/");
    public static String themeServerUrl = serverUrl("http://www.launcher.example/");
    public static boolean hasGameAd = false;
    public static ActivityManager activityManager = null;
    public static PackageManager packageManager = null;
    /**
     * The value "/" means "not yet resolved". initStoragePath replaces it only while it still
     * equals "/", and ensureAppDirs copies it into storageDir.
     */
    public static String sdcardRoot = "/";
    /**
     * Shared writable database for the config, moban and gestures tables. initDatabase closes any
     * previous open handle before replacing it, and saveSetting and loadConfigFromDatabase reopen
     * one lazily if it is still null.
     */
    public static SQLiteDatabase database = null;
    /**
     * API level parsed once at class load from the string field Build.VERSION.SDK.
     */
    public static final int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
    /**
     * Set by initConfig. getInstance throws while it is null.
     */
    public static Setting instance = null;
    public static String cacheDir = "";
    public static String wallpaperDir = "";
    public static String fontsDir = "";
    public static String defaultPackage = "com.kongyupceng";
    /**
     * Each sizeN field holds scaleSmall(N), assigned in initSizes; for example size72 is 79 when
     * the rate factor is 1.1 on the default branch. Fields that initSizes does not assign stay 0.
     */
    public static int size1 = 0;
    public static int size2 = 0;
    public static int size3 = 0;
    public static int size4 = 0;
    public static int size5 = 0;
    public static int size6 = 0;
    public static int size7 = 0;
    public static int size8 = 0;
    public static int size9 = 0;
    public static int size10 = 0;
    public static int size12 = 0;
    public static int size15 = 0;
    public static int size16 = 0;
    public static int size18 = 0;
    public static int size20 = 0;
    public static int size24 = 0;
    public static int size25 = 0;
    public static int size28 = 0;
    public static int size30 = 0;
    public static int size32 = 0;
    public static int size34 = 0;
    public static int size35 = 0;
    public static int size36 = 0;
    public static int size38 = 0;
    public static int size40 = 0;
    public static int size45 = 0;
    public static int size50 = 0;
    public static int size56 = 0;
    public static int size60 = 0;
    public static int size64 = 0;
    public static int size66 = 0;
    public static int size70 = 0;
    public static int size72 = 0;
    public static int size75 = 0;
    public static int size80 = 0;
    public static int size85 = 0;
    public static int size96 = 0;
    public static int size100 = 0;
    public static int size110 = 0;
    public static int size120 = 0;
    public static int size130 = 0;
    public static int size150 = 0;
    public static int size160 = 0;
    public static int size170 = 0;
    public static int size200 = 0;
    public static int size400 = 0;
    public static int size300 = 0;
    public static int size210 = 0;
    public static int size240 = 0;
    public static int gapSize = 0;
    public static boolean featureEnabled = true;
    // 各处布局尺寸（设计稿像素经 scaleSmall 缩放，文字用 scaleMedium），由 initLayoutSizes 赋值
    public static int addEditText = 0;
    public static int appCellWidth = 0;
    public static int appIconSize = 0;
    public static int aspectWidth = 0;
    public static int aspectHeight = 0;
    public static int avatarSize = 0;
    public static int avatarTop = 0;
    public static int barSize = 0;
    public static int barVerticalPadding = 0;
    public static int bigIconCellWidth = 0;
    public static int bigIconSize = 0;
    public static int boardInset = 0;
    public static int borderInset = 0;
    public static int borderSize = 0;
    public static int bottomBarHeight = 0;
    public static int bottomInset = 0;
    public static int bottomOffset = 0;
    public static int bottomSpacing = 0;
    public static int bubblePadding = 0;
    public static int bubbleSize = 0;
    public static int buttonAreaHeight = 0;
    public static int buttonBarHeight = 0;
    public static int buttonBottomOffset = 0;
    public static int buttonEdgeWidth = 0;
    public static int buttonGap = 0;
    public static int buttonGapTotal = 0;
    public static int buttonHeight = 0;
    public static int buttonIconSize = 0;
    public static int buttonInset = 0;
    public static int buttonMargin = 0;
    public static int buttonMaxWidth = 0;
    public static int buttonPaddingHorizontal = 0;
    public static int buttonPaddingVertical = 0;
    public static int buttonSize = 0;
    public static int buttonSpacingTotal = 0;
    public static int buttonTopGap = 0;
    public static int coinIconSize = 0;
    public static int coinTipMargin = 0;
    public static int coinTipOffset = 0;
    public static int coinTipPadding = 0;
    public static int columnWidth = 0;
    public static int commonPadding = 0;
    public static int compactPadding = 0;
    public static int contentInset = 0;
    public static int contentOffset = 0;
    public static int cornerRadius = 0;
    public static int countOffset = 0;
    public static int customViewBottomMargin = 0;
    public static int customViewDialogHeight = 0;
    public static int customViewTop = 0;
    public static int defaultHeightThreshold = 0;
    public static int defaultSize = 0;
    public static int dialogDefaultHeight = 0;
    public static int dividerHeight = 0;
    public static int dividerSize = 0;
    public static int dividerTop = 0;
    public static int dotPadding = 0;
    public static int dragBarHeight = 0;
    public static int drawablePadding = 0;
    public static int edgeMargin = 0;
    public static int editHeight = 0;
    public static int editMargin = 0;
    public static int editMarginRight = 0;
    public static int editOffsetHeight = 0;
    public static int editPaddingLeft = 0;
    public static int faviconSize = 0;
    public static int floatButtonOffset = 0;
    public static int floatButtonSize = 0;
    public static int floatIconOffset = 0;
    public static int floatIconSize = 0;
    public static int gapMedium = 0;
    public static int gridCellSize = 0;
    public static int gridColumnWidth = 0;
    public static int gridWidth = 0;
    public static int groupInset = 0;
    public static int headerHeight = 0;
    public static int hintIconOffset = 0;
    public static int horizontalPadding = 0;
    public static int iconCellWidth = 0;
    public static int iconHeight = 0;
    public static int iconLeftMargin = 0;
    public static int iconMargin = 0;
    public static int iconPadding = 0;
    public static int iconRightOffset = 0;
    public static int iconSize = 0;
    public static int iconSpacing = 0;
    public static int iconTopOffset = 0;
    public static int iconWidth = 0;
    public static int imageSize = 0;
    public static int indicatorBottomOffset = 0;
    public static int indicatorHeight = 0;
    public static int inputMargin = 0;
    public static int inputOffset = 0;
    public static int inputRowHeight = 0;
    public static int inset = 0;
    public static int itemHeight = 0;
    public static int itemPadding = 0;
    public static int labelHeight = 0;
    public static int labelWidth = 0;
    public static int largeAvatarSize = 0;
    public static int layoutMarginRight = 0;
    public static int leftMargin = 0;
    public static int levelIconSize = 0;
    public static int lineHeight = 0;
    public static int listBottomPadding = 0;
    public static int listIconSpace = 0;
    public static int listItemHeight = 0;
    public static int loadingIconSize = 0;
    public static int logoOffset = 0;
    public static int marginSmall = 0;
    public static int mediumPadding = 0;
    public static int menuBarHeight = 0;
    public static int menuButtonHeight = 0;
    public static int menuButtonWidth = 0;
    public static int menuCornerSize = 0;
    public static int menuEdgeSize = 0;
    public static int menuExtraHeight = 0;
    public static int menuGap = 0;
    public static int menuInset = 0;
    public static int menuItemHeight = 0;
    public static int menuMaxHeight = 0;
    public static int menuOffsetX = 0;
    public static int menuOffsetY = 0;
    public static int menuPadding = 0;
    public static int menuTextMargin = 0;
    public static int minPreviewHeight = 0;
    public static int offsetSmall = 0;
    public static int paddingHorizontal = 0;
    public static int paddingMedium = 0;
    public static int paddingSmall = 0;
    public static int paddingVertical = 0;
    public static int panelHeightLarge = 0;
    public static int progressBarHeight = 0;
    public static int progressStrokeWidth = 0;
    public static int redBagWidth = 0;
    public static int rightMargin = 0;
    public static int rowGap = 0;
    public static int rowHeight = 0;
    public static int scrollInset = 0;
    public static int searchBoxHeight = 0;
    public static int searchBoxWidth = 0;
    public static int searchEditWidth = 0;
    public static int searchIconSize = 0;
    public static int separatorHeight = 0;
    public static int separatorMargin = 0;
    public static int showOffset = 0;
    public static int sideBarWidth = 0;
    public static int sideMargin = 0;
    public static int sidePadding = 0;
    public static int sidePanelWidth = 0;
    public static int smallIconSize = 0;
    public static int smallMargin = 0;
    public static int smallPadding = 0;
    public static int spacing = 0;
    public static int spacingMedium = 0;
    public static int standardPadding = 0;
    public static int suggestionListWidth = 0;
    public static int tabHeight = 0;
    public static int templatePadding = 0;
    public static int textBottomPadding = 0;
    public static int textLeftMargin = 0;
    public static int textLineHeight = 0;
    public static int textPaddingX = 0;
    public static int textPaddingY = 0;
    public static int themeIconSize = 0;
    public static int tipBarHeight = 0;
    public static int titleIconPadding = 0;
    public static int titleIconSize = 0;
    public static int titleLeft = 0;
    public static int titlePadding = 0;
    public static int titleRightMargin = 0;
    public static int titleWidth = 0;
    public static int toastPadding = 0;
    public static int toolbarGap = 0;
    public static int toolbarOffset = 0;
    public static int toolButtonSize = 0;
    public static int topBarHeight = 0;
    public static int topInset = 0;
    public static int topMargin = 0;
    public static int userTopMargin = 0;
    public static int verticalPadding = 0;
    public static int verticalSpacing = 0;
    public static int volumeIconWidth = 0;
    public static int volumeTextInset = 0;
    public static int volumeTextX = 0;
    public static int volumeThumbHeight = 0;
    public static int volumeThumbWidth = 0;
    public static int wideMenuButtonWidth = 0;
    public static int windowInset = 0;
    public static int windowMargin = 0;
    public static int windowPadding = 0;
    public static int windowVerticalMargin = 0;
    public static int xpHeightThreshold = 0;
    public static int detailTextSize = 0;
    public static int secondaryTextSize = 0;
    public static int progressTextSize = 0;
    public static boolean compactIconLayout = false;
    public static boolean wideButtons = false;
    public static boolean wideMenu = false;
    // 上次按下/弹出菜单位置的屏幕 Y 坐标（X 在 popupX）
    public static int popupY = 0;
    // 桌面单元格间距，CellLayout 测量时写入
    public static int cellSpacing = 0;
    public static boolean addStatusBarOffset = false;
    // Windows10 任务栏自定义颜色，0 为默认
    public static int scaledZero = 0;
    // 窗口/对话框皮肤，0 为默认
    public static int themeMode = 0;
    public static String currentPage = "";
    public static boolean isSpecialChannel = false;
    public static boolean adEnabled = true;
    public static boolean skipShare = false;
    public static boolean statEnabled = true;
    public static boolean toolbarVisible = false;
    public static boolean featureFlag = false;
    public static boolean themeStateFlag = false;
    public static boolean themeAppliedFlag = false;
    public static boolean autoAlertNewVersion = true;
    public static boolean showWorkspaceText = true;
    public static boolean showNewTheme = true;
    public static String voiceDir = "";
    public static String userDataPath = "";
    public static String usageHelpArg = "";
    // 精简版的包名，精简版不显示 QQ
    public static String liteAppPackage = "com.bramenex.lite";
    /**
     * Memo from package plus drawable name, concatenated without a separator, to resource id. A
     * failed lookup caches 0 as well, so a missing name is resolved only once.
     */
    private static Hashtable<String, Integer> identifierCache = new Hashtable<>();

    /**
     * 服务器地址：设了系统属性 bramenex.server（如 "http://127.0.0.1:8123/"）就用它，否则用给定的地址
     */
    private static String serverUrl(String url) {
        String server = System.getProperty("bramenex.server");
        if (server == null || server.equals("")) {
            return url;
        }
        return server.endsWith("/") ? server : server + "/";
    }

    /**
     * 网址是否在本站（服务器地址）上；网页的 JS 接口只应答本站的网页
     */
    public static boolean isServerUrl(String url) {
        // Lowercases only the URL, not defaultServerUrl. A match therefore also requires
        // defaultServerUrl itself to be lowercase. A null URL returns false.
        return url != null && url.toLowerCase(Locale.getDefault()).startsWith(defaultServerUrl);
    }

    /**
     * Keeps the text before the first dot and parses it: "12.7" gives 12, "-3.5" gives -3, and
     * ".5" gives "", which fails and returns 0. Any NumberFormatException yields 0, but a null
     * value throws NullPointerException, which this catch does not handle.
     */
    public static int parseLeadingInt(String value) {
        try {
            int iLastIndexOf = value.indexOf(".");
            if (iLastIndexOf != -1) {
                value = value.split("\\.")[0];
            }
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Does nothing unless the IM switch in com.bramenex.Setting is on and userName is set. With no
     * IM user yet it creates one for userName and joins the group through AppIntents. With an
     * existing user that has no token it logs in again. Every exception is swallowed.
     */
    public static void loginIm() {
        try {
            if (com.bramenex.Setting.imEnabled && !TextUtils.isEmpty(userName)) {
                MIMCUser mIMCUser = MimcManager.getInstance().getUser();
                if (mIMCUser == null) {
                    MimcManager.getInstance().createUser(userName);
                    AppIntents.joinUnlimitedGroupIfNeeded();
                } else if (TextUtils.isEmpty(mIMCUser.getToken())) {
                    mIMCUser.login();
                }

            }
        } catch (Exception ex) {
        }

    }

    /**
     * Releases the IM manager even when there is no current user to log out. Exceptions are
     * swallowed, so a failed logout still skips only what follows the failure inside the try.
     */
    public static void logoutIm() {
        try {
            MIMCUser mIMCUser = MimcManager.getInstance().getUser();
            if (mIMCUser != null) {
                mIMCUser.logout();
            }

            MimcManager.getInstance().release();
        } catch (Exception ex) {
        }

    }

    /**
     * Walks from the last character toward the first and returns true once the index drops below
     * 0. An empty string is therefore all digits. "12a" fails at once on 'a'. Only ASCII '0' to
     * '9' count.
     */
    public static boolean isAllDigits(String value) {
        int i = value.length();
        do {
            i--;
            if (i < 0) {
                return true;
            }
        } while (value.charAt(i) >= '0' && value.charAt(i) <= '9');
        return false;
    }

    /**
     * A null value becomes "". Otherwise it is form-encoded in UTF-8, so "a b&c" becomes
     * "a+b%26c". On an encoding exception the raw value is returned.
     */
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (Exception ex) {
            return value;
        }
    }

    /**
     * Uses the single-argument URLDecoder.decode, which decodes with the platform default charset.
     * Malformed input such as "%zz" throws inside, and the original value comes back unchanged.
     */
    public static String urlDecode(String value) {
        try {
            return URLDecoder.decode(value);
        } catch (Exception ex) {
            return value;
        }
    }

    /**
     * Looks up the connectivity service by its string name. It is false when no network is active,
     * or when the active network exists but is not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateLocale(this);
    }

    @Override
    public void onCreate() {
        AdHelper.init(this);
        super.onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Base64 of buildUserInfoString, encoded with the platform default charset. buildFlagUrl
     * URL-encodes the result into a query parameter named flag.
     */
    public static String encodeUserInfo(Context context) {
        return com.ixvaria.codec.Base64Codec.encode(buildUserInfoString(context).getBytes());
    }

    /**
     * Produces eleven pipe-separated fields: platform, version name, a language tag, whether a
     * user name is set, user name, password, verify number, version code, screen width, screen
     * height, first-run flag. isUserNameSet calls getInstance, so this throws until initConfig has
     * run.
     */
    public static String buildUserInfoString(Context context) {
        return "android|" + getVersionName() + "|Chinese|" + isUserNameSet() + "|" + loadUserInfo(context).UserName + "|"
                + loadUserInfo(context).Password + "|" + getVerifyPhoneNumber(context) + "|" + getVersionCode() + "|"
                + screenWidth + "|" + screenHeight + "|" + isFirstRun;
    }

    /**
     * Returns 0 when the lowercased text contains any of the listed tokens, and 1 otherwise. "Mr.
     * Lee" and "10" give 0 (the second because it contains "0"), "Female" gives 1, and a null name
     * becomes "" and gives 1.
     */
    public static int getGenderCode(String name) {
        String lowerCase = nullSafeString(name).toLowerCase(Locale.getDefault());
        if (lowerCase.contains("男") || lowerCase.contains("先生") || lowerCase.contains("mr.") || lowerCase.contains("sir") || lowerCase.contains("null") || (lowerCase.contains("male") && !lowerCase.contains("female")) || lowerCase.contains("boy") || lowerCase.contains("0")) {
            return 0;
        }
        return 1;
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    /**
     * Ignores the context and returns appPackageName, so launches aimed at the theme package open
     * the app package set at startup.
     */
    public static String getThemePackage(Context context) {
        return appPackageName;
    }

    /**
     * Chooses the launcher activity class by SystemInfo.isWindowsMode. The Windows class is
     * started in the app package; the other is started in getThemePackage.
     */
    public static void launchHomeLauncher(Context context) {
        if (SystemInfo.isWindowsMode()) {
            ThemeManager.launchActivity(context, getAppPackage(context), "com.kongyupcs.launcher.Launcher", null);
        } else {
            ThemeManager.launchActivity(context, getThemePackage(context), "com.mobileandroid.favorstyle.Launcher", null);
        }

    }

    /**
     * Reads the install channel string from the application meta-data. A missing key, missing
     * meta-data bundle or any lookup error leaves it empty, and the result then falls back to
     * "windows_website".
     */
    public static String getChannel(Context context) {
        String stringFromMetaData = "";

        try {
            stringFromMetaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("TencentInstallChannel");
        } catch (Exception ex) {
        }

        return TextUtils.isEmpty(stringFromMetaData) ? "windows_website" : stringFromMetaData;
    }

    /**
     * Reads the platform's internal status_bar_height dimension through reflection, because its
     * resource id is not public. Only a positive height is kept and persisted under
     * "StatusBarHeight". Any reflection or resource failure leaves both values unchanged.
     */
    public static void loadStatusBarHeight(Context context) {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object s = c.newInstance();
            int x = Integer.parseInt(c.getField("status_bar_height").get(s).toString());
            int sbar = context.getResources().getDimensionPixelSize(x);
            if (sbar > 0) {
                statusBarHeight = sbar;
                saveIntSetting(context, "StatusBarHeight", sbar);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * True only for the "website_huawei" channel when the per-version "HasGameAd" setting is
     * absent or exactly "false". The key includes getVersionCode, so it is only meaningful after
     * initDatabase has read the package version.
     */
    public static boolean isHuaweiWithoutAd(Context context) {
        return "website_huawei".equals(getChannel(context)) && "false".equals(readSetting(context, "HasGameAd" + getVersionCode(), "false"));
    }

    public static UserInfo getCurrentUser() {
        return loadUserInfo(instance);
    }

    public static boolean isLoggedInState(Context context) {
        return isUserNameSet();
    }

    /**
     * Applies a font only when the stored path is non-empty and the file exists. Otherwise
     * customTypeface keeps its previous value, which is why notifyFontChanged clears it first. A
     * file that cannot be parsed as a font sets it to null.
     */
    public static void loadCustomFont(Context context) {
        String fontPath = readSetting(context, "DecorCurrentFont", "");
        if (!TextUtils.isEmpty(fontPath)) {
            try {
                if ((new File(fontPath)).exists()) {
                    customTypeface = Typeface.createFromFile(fontPath);
                }
            } catch (Exception ex) {
                customTypeface = null;
            }

        }
    }

    /**
     * Reads the theme keys from configValues first, because loadThemeResources picks its folders
     * by the themePackage prefix read here.
     */
    public static void loadThemeSettings(Context context) {
        themeName = readSetting(context, "ThemeName", "");
        themePackage = readSetting(context, "ThemePackage", "");
        defaultScreenLoader = readSetting(context, "DefaultScreenLoader", "");
        readSetting(context, "CurrentFontName", "");
        loadCustomFont(context);
        loadThemeResources(context);
    }

    public static void showToast(Context context, String msg) {
        showToastSafe(context, msg);
    }

    /**
     * Shows the net_error toast when NetworkUtils.isMobileConnected returns false for the context.
     */
    public static void checkNetworkError(Context context) {
        if (!NetworkUtils.isMobileConnected(context)) {
            ToastUtils.show(com.bramenex.R.string.net_error);
        }

    }

    /**
     * Uses the current iconSizeAdjust. With noClamp true it matches scaleSmall; with false the
     * result is capped by screenWidth or maxHeight.
     */
    public static int scaleDp(int value, boolean noClamp) {
        return scaleWithRate(value, iconSizeAdjust, noClamp);
    }

    public static int scaleWithRate(int value, int rate) {
        return scaleWithRate(value, rate, true);
    }

    /**
     * Multiplies value by a screen-class factor and by the step factor rate / 5 × 0.1 + 1.
     * Branches are tested in order, so isHalfScale overrides every screenRate. With rate 5 (factor
     * 1.1), value 50 gives 27 on half scale, 137 on TwoKDipx, 110 on SperVGA, and 55 on WVGA,
     * which falls to the 1.0 branch. SSWVGA uses 1.4 only when density is exactly 2.0.
     */
    public static int scaleWithRate(int value, int rate, boolean noClamp) {
        float scale = rate / 5.0F * 0.1F + 1.0F;
        int result;
        if (isHalfScale) {
            result = (int) (value * 0.5 * scale);
        } else if (screenRate == ScreenRate.TwoKDipx) {
            result = (int) (value * 2.5 * scale);
        } else if (screenRate == ScreenRate.TwoKDipxEX) {
            result = (int) (value * 2 * scale);
        } else if (isHvgaScale) {
            result = (int) (value * 2 / 3.0 * scale);
        } else if (screenRate == ScreenRate.SWVGA) {
            result = (int) (value * 1.3 * scale);
        } else if (screenRate == ScreenRate.SSWVGA) {
            result = (int) (value * (density == 2.0F ? 1.4 : 1.0) * scale);
        } else if (screenRate != ScreenRate.SperVGA) {
            result = (int) (value * 1.0 * scale);
        } else {
            result = (int) (value * 2 * scale);
        }
        // Clamp to the screen width or the usable height when requested
        if (!noClamp && (result > screenWidth || result > maxHeight)) {
            if (result > screenWidth) {
                result = screenWidth;
            } else {
                result = maxHeight;
            }
        }
        return result;
    }

    /**
     * Shifts value by a fixed amount before applying the step factor, instead of multiplying by a
     * screen factor. SVGA adds 3, TwoKDipx subtracts 1, and SSWVGA subtracts 1 only at density
     * 2.0. For example, 14 at rate 0 on SVGA gives 17.
     */
    public static int scaleForScreenRate(int value, int rate) {
        float scale = ((float) rate / 5.0f) * 0.1F + 1.0F;
        if (screenRate == Setting.ScreenRate.SVGA) {
            value += 3;
            return (int) ((float) value * scale);
        } else if (screenRate == Setting.ScreenRate.TwoKDipx) {
            value--;
            return (int) ((float) value * scale);
        } else if (screenRate == Setting.ScreenRate.TwoKDipxEX) {
            return (int) ((float) value * scale);
        } else {
            return screenRate == Setting.ScreenRate.SSWVGA ? (int) (((double) value - (density == 2.0F ? 1.0D : 0.0D)) * scale) : (int) ((float) value * scale);
        }
    }

    /**
     * Never clamped, so it is safe to call before screenWidth and maxHeight are known. initSizes
     * and initLayoutSizes depend on that.
     */
    public static int scaleSmall(int value) {
        return scaleWithRate(value, iconSizeAdjust, true);
    }

    /**
     * Same arithmetic as scaleForScreenRate with the rate fixed to iconSizeAdjust. It is used for
     * text sizes, which therefore grow by small additive steps rather than by the screen factor.
     * 14 with iconSizeAdjust 5 on TwoKDipx gives (14 - 1) × 1.1 = 14.
     */
    public static int scaleMedium(int value) {
        float scale = ((float) iconSizeAdjust / 5.0f) * 0.1F + 1.0F;
        if (screenRate == Setting.ScreenRate.SVGA) {
            value += 3;
            return (int) ((float) value * scale);
        } else if (screenRate == Setting.ScreenRate.TwoKDipx) {
            value--;
            return (int) ((float) value * scale);
        } else if (screenRate == Setting.ScreenRate.TwoKDipxEX) {
            return (int) ((float) value * scale);
        } else {
            return screenRate == Setting.ScreenRate.SSWVGA ? (int) (((double) value - (density == 2.0F ? 1.0D : 0.0D)) * scale) : (int) ((float) value * scale);
        }
    }

    /**
     * Adds 2 on HVGA or 3 on SVGA, but not on half-scale or either 2K class, and then applies the
     * step factor. For example, 12 on SVGA with iconSizeAdjust 0 gives 15.
     */
    public static int scaleWithOffset(int value) {
        float scale = ((float) iconSizeAdjust / 5.0f) * 0.1F + 1.0F;
        if (!isHalfScale && screenRate != Setting.ScreenRate.TwoKDipx && screenRate != Setting.ScreenRate.TwoKDipxEX) {
            if (isHvgaScale) {
                value += 2;
            } else if (screenRate == Setting.ScreenRate.SVGA) {
                value += 3;
            }
        }

        return (int) ((float) value * scale);
    }

    /**
     * localeName keeps its previous value when the context has no usable locale. Any name
     * containing "zh" counts as Chinese. An empty name counts as not foreign. So "en_us" selects
     * themeServerUrl and "zh_cn" selects fallbackServerUrl, and the choice is also copied into
     * ServerUrls.baseUrl.
     */
    public static void updateLocale(Context context) {
        if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null && context.getResources().getConfiguration().locale != null) {
            localeName = context.getResources().getConfiguration().locale.toString().toLowerCase(Locale.getDefault());
        }

        isForeignLocale = isNonChinese = !TextUtils.isEmpty(localeName) && localeName.indexOf("zh_tw") == -1 && localeName.indexOf("zh_hk") == -1 && localeName.indexOf("zh_cn") == -1 && localeName.indexOf("zh") == -1;
        serverBaseUrl = isForeignLocale ? themeServerUrl : fallbackServerUrl;
        ServerUrls.baseUrl = serverBaseUrl;
        versionCheckUrl = defaultServerUrl + "tools/GetVersionEx.aspx";
    }

    /**
     * A null, blank or unparsable value falls back to the scaled default text size
     * scaleMedium(14).
     */
    public static float parseFloatSafe(String value) {
        return parseFloatOr(value, scaleMedium(14));
    }

    /**
     * Parses "yyyy/MM/dd HH:mm:ss" in the default time zone and truncates to whole hours. 90
     * minutes ago gives 1, a future time gives a negative count, and an unparsable string gives 0.
     */
    public static int hoursSince(String input) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            long diff = (new Date()).getTime() - sdf.parse(input).getTime();
            return (int) (diff / 3600000L);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Tests for the quote characters and the characters this class also uses as separators in
     * built strings: the comma, colon and caret of DesktopMenuList entries, the pipe of
     * buildUserInfoString, plus space and semicolon. A null value throws NullPointerException.
     */
    public static boolean hasSpecialChars(String value) {
        return value.indexOf("'") >= 0 || value.indexOf("\"") >= 0 || value.indexOf("^") >= 0 || value.indexOf(" ") >= 0 || value.indexOf(",") >= 0 || value.indexOf("|") >= 0 || value.indexOf(";") >= 0 || value.indexOf(":") >= 0;
    }

    /**
     * Always returns at least two elements when the input contains no caret: "" and "a^" both give
     * a first element plus "". "a^b" gives ["a", "b"], and "a^b^c" gives all three parts.
     */
    public static String[] splitCaretPair(String input) {
        String[] result = new String[]{"", ""};
        int partsCount = input.split("\\^").length;
        if (partsCount == 1) {
            result[0] = input.split("\\^")[0];
        } else {
            result = input.split("\\^");
        }

        return result;
    }

    /**
     * Tries, in order: telephony device id, phone line number, the android_id secure setting, and
     * finally 35 random digits. The two all-zero ids it checks for are also replaced with random
     * digits. Permission errors from the telephony service are swallowed, so the chain moves on to
     * android_id. The result has the form "mobwin_<id>_<channel>", with no suffix when the channel
     * is empty.
     */
    public static String buildDeviceId(Context context) {
        String phoneSettings = "";

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            phoneSettings = tm.getDeviceId();
            if (phoneSettings == null || phoneSettings.equals("")) {
                phoneSettings = tm.getLine1Number();
            }
        } catch (Exception ex) {
        }

        if (phoneSettings == null || phoneSettings.equals("")) {
            phoneSettings = android.provider.Settings.System.getString(context.getContentResolver(), "android_id");
            if (phoneSettings == null || phoneSettings.equals("")) {
                phoneSettings = randomDigits(35);
            }
        }

        if (phoneSettings.equals("000000000000000") || phoneSettings.equals("00000000000000")) {
            phoneSettings = randomDigits(35);
        }

        if (channelId.equals("") || channelId.equals("ErrorChannel")) {
            channelId = getChannel(context);
        }

        return "mobwin_" + phoneSettings + "" + (channelId.equals("") ? "" : "_" + channelId);
    }

    /**
     * Generated once and saved under "VerifyPhoneNumber". Later calls reuse the stored value, so a
     * randomly generated fallback stays the same across restarts.
     */
    public static String getVerifyPhoneNumber(Context context) {
        String number = readSetting(context, "VerifyPhoneNumber", "");
        if (number.equals("")) {
            number = buildDeviceId(context);
            saveSetting(context, "VerifyPhoneNumber", number);
        }
        return number;
    }

    /**
     * Sets density first, then screen size. An early return leaves width and height at their
     * previous values. Height is the larger of Display.getHeight and the real or raw height read
     * through reflection, which is why the reflection result is compared rather than simply
     * assigned. On API levels below 13 the metrics height is compared instead. A reflection
     * failure keeps getHeight's value.
     */
    public static void readDisplayMetrics(Context context) {
        if (context != null) {
            try {
                DisplayMetrics mdm = context.getApplicationContext().getResources().getDisplayMetrics();
                if (mdm == null) {
                    return;
                }

                density = mdm.density;
                DisplayMetrics checkdm = new DisplayMetrics();
                WindowManager w = (WindowManager) context.getSystemService("window");
                Display d = w.getDefaultDisplay();
                if (d == null) {
                    return;
                }

                d.getMetrics(checkdm);
                int mScreenWidth = d.getWidth();
                int mScreenHeight = d.getHeight();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                    mScreenHeight = Math.max(mScreenHeight, checkdm.heightPixels);
                } else {
                    try {
                        Method mt;
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
                            mt = d.getClass().getMethod("getRealHeight");
                            if (mt == null) {
                                return;
                            }

                            mScreenHeight = Math.max(mScreenHeight, ((Integer) mt.invoke(d)).intValue());
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                            mt = d.getClass().getMethod("getRawHeight");
                            if (mt == null) {
                                return;
                            }

                            mScreenHeight = Math.max(mScreenHeight, ((Integer) mt.invoke(d)).intValue());
                        }
                    } catch (Exception ex) {
                    }
                }

                screenHeight = mScreenHeight;
                screenWidth = mScreenWidth;
            } catch (Exception ex) {
            }

        }
    }

    /**
     * Has to run after readDisplayMetrics. The rules run top to bottom and the last match wins.
     * 720x1280 passes SWVGA and then SSWVGA, and ends on the exact 720x1280 rule as SWVGA.
     * 1080x1920 ends as SperVGA. 1440x2560 ends as TwoKDipx. 1080x2160 ends as TwoKDipxEX through
     * the aspect rule. The size fields are rebuilt from the result.
     */
    public static void loadScreenAdjustments(Context context) {
        statusBarPad = parseLeadingInt(readSetting(context, "StatusBarPad", "0"));
        fontSizeAdjust = parseLeadingInt(readSetting(context, "FontSizeAdjust", "0"));
        iconSizeAdjust = parseLeadingInt(readSetting(context, "IconSizeAdjust", "0"));
        screenMode = screenWidth >= 480 && screenHeight >= 480 ? Setting.ScreenMode.VGA : Setting.ScreenMode.QVGA;
        if (screenWidth == 240 && screenHeight == 320 || screenWidth == 320 && screenHeight == 240) {
            screenRate = Setting.ScreenRate.QVGA;
        }

        if (screenWidth == 240 && screenHeight == 400 || screenWidth == 400 && screenHeight == 240) {
            screenRate = Setting.ScreenRate.WQVGA;
        }

        if (screenWidth == 320 && screenHeight == 480 || screenWidth == 480 && screenHeight == 320) {
            screenRate = Setting.ScreenRate.HVGA;
        }

        if (screenWidth == 480 && screenHeight == 640 || screenWidth == 640 && screenHeight == 480) {
            screenRate = Setting.ScreenRate.VGA;
        }

        if (screenWidth == 480 && screenHeight == 800 || screenWidth == 800 && screenHeight == 480 || screenWidth == 480 && screenHeight == 854 || screenWidth == 854 && screenHeight == 480) {
            screenRate = Setting.ScreenRate.WVGA;
        }

        if (screenWidth >= 600 && screenHeight >= 800 || screenWidth >= 800 && screenHeight >= 600) {
            screenRate = Setting.ScreenRate.SVGA;
        }

        if (screenWidth == 640 && screenHeight == 960 || screenWidth == 960 && screenHeight == 640) {
            screenRate = Setting.ScreenRate.SWVGA;
        }

        if (screenWidth >= 600 && screenHeight > 1200 || screenWidth > 1200 && screenHeight >= 600) {
            screenRate = Setting.ScreenRate.SWVGA;
        }

        if (screenWidth >= 700 && screenHeight > 1100 || screenWidth > 1100 && screenHeight >= 700) {
            screenRate = Setting.ScreenRate.SSWVGA;
        }

        if (screenWidth >= 1000 && screenHeight > 1700 || screenWidth > 1700 && screenHeight >= 1000) {
            screenRate = Setting.ScreenRate.SperVGA;
        }

        if (screenWidth == 608 && screenHeight == 1000 || screenWidth == 1000 && screenHeight == 608) {
            screenRate = Setting.ScreenRate.SSWVGA;
        }

        if (screenWidth > 2000 || screenHeight > 2000) {
            screenRate = Setting.ScreenRate.TwoKDipx;
        }

        if (screenWidth == 1024 && screenHeight == 768 || screenWidth == 768 && screenHeight == 1024) {
            screenRate = Setting.ScreenRate.SSWVGA;
        }

        if (screenWidth == 720 && screenHeight == 1280 || screenWidth == 1280 && screenHeight == 720) {
            screenRate = Setting.ScreenRate.SWVGA;
        }

        if (screenWidth == 2560 && screenHeight == 1600 || screenWidth == 1600 && screenHeight == 2560) {
            screenRate = Setting.ScreenRate.TwoKDipxEX;
        }

        // Uses integer division. 2160 / 1080 is 2, so the rule applies, but 2159 / 1080 is 1, so
        // it does not. The rule therefore catches only screens at least twice as long as they are
        // wide, and it overrides every earlier choice.
        if (screenWidth > screenHeight && screenWidth / screenHeight >= 2 || screenHeight > screenWidth && screenHeight / screenWidth >= 2) {
            screenRate = Setting.ScreenRate.TwoKDipxEX;
        }

        // 240x320 gets half scale. 320x480 starts as QVGA mode because one side is below 480, but
        // a side of exactly 480 turns half scale back off.
        isHalfScale = screenMode == Setting.ScreenMode.QVGA;
        if (screenWidth == 480 || screenHeight == 480) {
            isHalfScale = false;
        }

        isHvgaScale = screenRate == Setting.ScreenRate.HVGA;
        initSizes();
        // Computed after initSizes but before applyStatusBarHeight, which initStatusAndSizes runs
        // next so that computeMaxHeight sees the new title bar height.
        titleBarHeight = scaleSmall(45);
        buttonWidth = scaleSmall(90);
        panelHeight = scaleSmall(90);
    }

    /**
     * Fills the sizeN fields and the layout sizes from the current scale state. It then picks
     * densityDpi: 120 for half scale, 160 for HVGA, 480 for TwoKDipx, and 360 for everything else.
     */
    private static void initSizes() {
        size1 = scaleSmall(1);
        size2 = scaleSmall(2);
        size3 = scaleSmall(3);
        size4 = scaleSmall(4);
        size5 = scaleSmall(5);
        size6 = scaleSmall(6);
        size7 = scaleSmall(7);
        size8 = scaleSmall(8);
        size9 = scaleSmall(9);
        size10 = scaleSmall(10);
        size12 = scaleSmall(12);
        size15 = scaleSmall(15);
        size16 = scaleSmall(16);
        size18 = scaleSmall(18);
        size20 = scaleSmall(20);
        size24 = scaleSmall(24);
        size25 = scaleSmall(25);
        size30 = scaleSmall(30);
        size32 = scaleSmall(32);
        size34 = scaleSmall(34);
        size35 = scaleSmall(35);
        size36 = scaleSmall(36);
        size38 = scaleSmall(38);
        size40 = scaleSmall(40);
        size50 = scaleSmall(50);
        size56 = scaleSmall(56);
        size70 = scaleSmall(70);
        size75 = scaleSmall(75);
        size80 = scaleSmall(80);
        size85 = scaleSmall(85);
        size96 = scaleSmall(96);
        size150 = scaleSmall(150);
        size45 = scaleSmall(45);
        size200 = scaleSmall(200);
        size210 = scaleSmall(210);
        size300 = scaleSmall(300);
        size400 = scaleSmall(400);
        size240 = scaleSmall(240);
        size60 = scaleSmall(60);
        size64 = scaleSmall(64);
        size66 = scaleSmall(66);
        size100 = scaleSmall(100);
        size120 = scaleSmall(120);
        size130 = scaleSmall(130);
        size160 = scaleSmall(160);
        size170 = scaleSmall(170);
        size110 = scaleSmall(110);
        size72 = scaleSmall(72);
        size28 = scaleSmall(28);
        scaleSmall(600);
        initLayoutSizes();
        if (isHalfScale) {
            densityDpi = 120;
        } else if (isHvgaScale) {
            densityDpi = 160;
        } else if (screenRate == Setting.ScreenRate.TwoKDipx) {
            densityDpi = 480;
        } else {
            densityDpi = 360;
        }

    }

    /**
     * 各处布局用的尺寸：设计稿上的像素按当前屏幕缩放
     */
    private static void initLayoutSizes() {
        addEditText = scaleSmall(40);
        appCellWidth = scaleSmall(96);
        appIconSize = scaleSmall(50);
        avatarSize = scaleSmall(40);
        avatarTop = scaleSmall(60);
        barSize = scaleSmall(60);
        barVerticalPadding = scaleSmall(5);
        bigIconCellWidth = scaleSmall(120);
        bigIconSize = scaleSmall(80);
        boardInset = scaleSmall(10);
        borderInset = scaleSmall(4);
        borderSize = scaleSmall(10);
        bottomBarHeight = scaleSmall(60);
        bottomInset = scaleSmall(10);
        bottomOffset = scaleSmall(60);
        bottomSpacing = scaleSmall(10);
        bubblePadding = scaleSmall(12);
        bubbleSize = scaleSmall(45);
        buttonAreaHeight = scaleSmall(70);
        buttonBarHeight = scaleSmall(70);
        buttonBottomOffset = scaleSmall(45);
        buttonEdgeWidth = scaleSmall(10);
        buttonGap = scaleSmall(10);
        buttonGapTotal = scaleSmall(20);
        buttonHeight = scaleSmall(60);
        buttonIconSize = scaleSmall(40);
        buttonInset = scaleSmall(4);
        buttonMargin = scaleSmall(10);
        buttonMaxWidth = scaleSmall(150);
        buttonPaddingHorizontal = scaleSmall(10);
        buttonPaddingVertical = scaleSmall(4);
        buttonSize = scaleSmall(50);
        buttonSpacingTotal = scaleSmall(20);
        buttonTopGap = scaleSmall(10);
        coinIconSize = scaleSmall(30);
        coinTipMargin = scaleSmall(8);
        coinTipOffset = scaleSmall(50);
        coinTipPadding = scaleSmall(10);
        columnWidth = scaleSmall(150);
        commonPadding = scaleSmall(10);
        compactPadding = scaleSmall(5);
        contentInset = scaleSmall(10);
        contentOffset = scaleSmall(2);
        cornerRadius = scaleSmall(6);
        countOffset = scaleSmall(10);
        customViewBottomMargin = scaleSmall(10);
        customViewDialogHeight = scaleSmall(400);
        customViewTop = scaleSmall(10);
        defaultHeightThreshold = scaleSmall(400);
        defaultSize = scaleSmall(96);
        dialogDefaultHeight = scaleSmall(300);
        dividerHeight = scaleSmall(2);
        dividerSize = scaleSmall(1);
        dividerTop = scaleSmall(2);
        dotPadding = scaleSmall(10);
        dragBarHeight = scaleSmall(30);
        drawablePadding = scaleSmall(5);
        edgeMargin = scaleSmall(5);
        editHeight = scaleSmall(40);
        editMargin = scaleSmall(10);
        editMarginRight = scaleSmall(10);
        editOffsetHeight = scaleSmall(40);
        editPaddingLeft = scaleSmall(5);
        faviconSize = scaleSmall(32);
        floatButtonOffset = scaleSmall(80);
        floatButtonSize = scaleSmall(60);
        floatIconOffset = scaleSmall(80);
        floatIconSize = scaleSmall(65);
        gapMedium = scaleSmall(38);
        gridCellSize = scaleSmall(96);
        gridColumnWidth = scaleSmall(96);
        groupInset = scaleSmall(20);
        headerHeight = scaleSmall(60);
        hintIconOffset = scaleSmall(155);
        horizontalPadding = scaleSmall(10);
        iconCellWidth = scaleSmall(96);
        iconHeight = scaleSmall(40);
        iconLeftMargin = scaleSmall(10);
        iconMargin = scaleSmall(10);
        iconPadding = scaleSmall(8);
        iconRightOffset = scaleSmall(30);
        iconSize = scaleSmall(50);
        iconSpacing = scaleSmall(20);
        iconTopOffset = scaleSmall(60);
        iconWidth = scaleSmall(50);
        imageSize = scaleSmall(120);
        indicatorBottomOffset = scaleSmall(30);
        indicatorHeight = scaleSmall(20);
        inputMargin = scaleSmall(10);
        inputOffset = scaleSmall(10);
        inputRowHeight = scaleSmall(50);
        inset = scaleSmall(10);
        itemHeight = scaleSmall(40);
        itemPadding = scaleSmall(5);
        labelHeight = scaleSmall(40);
        labelWidth = scaleSmall(120);
        largeAvatarSize = scaleSmall(60);
        layoutMarginRight = scaleSmall(10);
        leftMargin = scaleSmall(10);
        levelIconSize = scaleSmall(20);
        lineHeight = scaleSmall(30);
        listBottomPadding = scaleSmall(10);
        listIconSpace = scaleSmall(50);
        listItemHeight = scaleSmall(45);
        loadingIconSize = scaleSmall(40);
        logoOffset = scaleSmall(20);
        marginSmall = scaleSmall(5);
        mediumPadding = scaleSmall(15);
        menuBarHeight = scaleSmall(45);
        menuButtonHeight = scaleSmall(40);
        menuButtonWidth = scaleSmall(60);
        menuCornerSize = scaleSmall(10);
        menuEdgeSize = scaleSmall(10);
        menuExtraHeight = scaleSmall(20);
        menuGap = scaleSmall(6);
        menuInset = scaleSmall(5);
        menuItemHeight = scaleSmall(48);
        menuMaxHeight = scaleSmall(600);
        menuOffsetX = scaleSmall(4);
        menuOffsetY = scaleSmall(4);
        menuPadding = scaleSmall(5);
        menuTextMargin = scaleSmall(60);
        minPreviewHeight = scaleSmall(100);
        offsetSmall = scaleSmall(5);
        paddingHorizontal = scaleSmall(15);
        paddingMedium = scaleSmall(10);
        paddingSmall = scaleSmall(5);
        paddingVertical = scaleSmall(8);
        panelHeightLarge = scaleSmall(120);
        progressBarHeight = scaleSmall(4);
        progressStrokeWidth = scaleSmall(6);
        redBagWidth = scaleSmall(200);
        rightMargin = scaleSmall(10);
        rowGap = scaleSmall(10);
        rowHeight = scaleSmall(48);
        scrollInset = scaleSmall(5);
        searchBoxHeight = scaleSmall(40);
        searchBoxWidth = scaleSmall(300);
        searchEditWidth = scaleSmall(150);
        searchIconSize = scaleSmall(20);
        separatorHeight = scaleSmall(2);
        separatorMargin = scaleSmall(6);
        showOffset = scaleSmall(50);
        sideBarWidth = scaleSmall(120);
        sideMargin = scaleSmall(10);
        sidePadding = scaleSmall(20);
        sidePanelWidth = scaleSmall(60);
        smallIconSize = scaleSmall(30);
        smallMargin = scaleSmall(5);
        smallPadding = scaleSmall(5);
        spacing = scaleSmall(10);
        spacingMedium = scaleSmall(15);
        standardPadding = scaleSmall(10);
        suggestionListWidth = scaleSmall(400);
        tabHeight = scaleSmall(40);
        templatePadding = scaleSmall(12);
        textBottomPadding = scaleSmall(5);
        textLeftMargin = scaleSmall(10);
        textLineHeight = scaleSmall(30);
        textPaddingX = scaleSmall(10);
        textPaddingY = scaleSmall(5);
        themeIconSize = scaleSmall(20);
        tipBarHeight = scaleSmall(40);
        titleIconPadding = scaleSmall(5);
        titleIconSize = scaleSmall(24);
        titleLeft = scaleSmall(10);
        titlePadding = scaleSmall(10);
        titleRightMargin = scaleSmall(10);
        titleWidth = scaleSmall(200);
        toastPadding = scaleSmall(20);
        toolbarGap = scaleSmall(5);
        toolbarOffset = scaleSmall(20);
        toolButtonSize = scaleSmall(40);
        topBarHeight = scaleSmall(50);
        topInset = scaleSmall(10);
        topMargin = scaleSmall(10);
        userTopMargin = scaleSmall(5);
        verticalPadding = scaleSmall(5);
        verticalSpacing = scaleSmall(10);
        volumeIconWidth = scaleSmall(25);
        volumeTextInset = scaleSmall(10);
        volumeTextX = scaleSmall(5);
        volumeThumbHeight = scaleSmall(16);
        volumeThumbWidth = scaleSmall(40);
        wideMenuButtonWidth = scaleSmall(90);
        windowInset = scaleSmall(6);
        windowMargin = scaleSmall(10);
        windowPadding = scaleSmall(6);
        windowVerticalMargin = scaleSmall(40);
        xpHeightThreshold = scaleSmall(300);
        // Text sizes go through scaleMedium, so they change by the small additive offsets rather
        // than by the screen factor used for the pixel sizes above.
        detailTextSize = scaleMedium(12);
        secondaryTextSize = scaleMedium(12);
        progressTextSize = scaleMedium(14);
        // These take the raw screen size, unscaled, so they must be assigned after
        // readDisplayMetrics has set screenWidth and screenHeight.
        aspectWidth = screenWidth;
        aspectHeight = screenHeight;
        gridWidth = screenWidth;
        // True on both small screen classes, half scale and HVGA.
        compactIconLayout = isHalfScale || isHvgaScale;
    }

    /**
     * useExternalStorage always returns true, so the external branch is the one taken and the
     * useExternal argument has no effect. Every folder is built under storageDir, a copy of
     * sdcardRoot with a trailing slash. sdcardRoot should therefore be resolved by initStoragePath
     * before this call.
     */
    public static void ensureAppDirs(Context context, boolean useExternal) {
        if (Environment.getExternalStorageDirectory() != null && context != null) {
            storageDir = sdcardRoot;
            if (storageDir != null) {
                if (!storageDir.endsWith("/")) {
                    storageDir = storageDir + "/";
                }

                if (useExternalStorage()) {
                    cacheDir = storageDir + "windowmobile_cache/";
                    wallpaperDir = storageDir + "windowmobile_files/wallpaper/";
                    fontsDir = storageDir + "windowmobile_files/fonts/";
                    rarThemeDir = storageDir + "theme_res/rarfile/";
                    mobileQqDir = storageDir + "mobileqq/";
                    videosDir = storageDir + "mobilevideos/";
                    recycleBinDir = storageDir + ".recyclebin/";
                    wallpaperVideoDir = storageDir + ".wallpapervedio/";
                    decorConfigDir = storageDir + ".decorConfigPath/";
                    voiceDir = storageDir + "voice/";
                } else {
                    cacheDir = context.getFilesDir().getAbsolutePath() + "/.windowmobile_cache/";
                    wallpaperDir = context.getFilesDir().getAbsolutePath() + "/windowmobile_files/wallpaper/";
                    fontsDir = context.getFilesDir().getAbsolutePath() + "/windowmobile_files/fonts/";
                    rarThemeDir = context.getFilesDir().getAbsolutePath() + "/theme_res/rarfile/";
                    mobileQqDir = context.getFilesDir().getAbsolutePath() + "/mobileqq/";
                    videosDir = context.getFilesDir().getAbsolutePath() + "/mobilevideos/";
                    recycleBinDir = context.getFilesDir().getAbsolutePath() + "/.recyclebin/";
                    wallpaperVideoDir = context.getFilesDir().getAbsolutePath() + ".wallpapervedio/";
                    decorConfigDir = context.getFilesDir().getAbsolutePath() + ".decorConfigPath/";
                    voiceDir = context.getFilesDir().getAbsolutePath() + "/voice/";
                }

                // 图标路径建在 storageDir 下：目录定下来之前记住的路径作废
                noSortCache.clear();
                File f = null;
                // Points AQuery's download cache at cacheDir. The folders are then created with
                // mkdirs, and a failed mkdirs is not reported.
                AQUtility.setCacheDir(new File(cacheDir));
                f = new File(storageDir);
                if (!f.exists()) {
                    f.mkdirs();
                }

                f = new File(wallpaperDir);
                if (!f.exists()) {
                    f.mkdirs();
                }

                f = new File(fontsDir);
                if (!f.exists()) {
                    f.mkdirs();
                }

                f = new File(rarThemeDir);
                if (!f.exists()) {
                    f.mkdirs();
                }

                f = new File(mobileQqDir);
                if (!f.exists()) {
                    f.mkdirs();
                }

                f = new File(videosDir);
                if (!f.exists()) {
                    f.mkdirs();
                }

                f = new File(recycleBinDir);
                if (!f.exists()) {
                    f.mkdirs();
                }

                f = new File(wallpaperVideoDir);
                if (!f.exists()) {
                    f.mkdirs();
                }

                f = new File(decorConfigDir);
                if (!f.exists()) {
                    f.mkdirs();
                }

            }
        }
    }

    public static boolean useExternalStorage() {
        return true;
    }

    /**
     * Adds 0.5 before truncating, so positive values round half up: 10 dp at density 1.5 gives 15,
     * and 3 dp gives 5.
     */
    public static int dpToPixels(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Resolves the fully qualified form "pkg:drawable/name", so the id can come from any installed
     * package the resources can see. An unknown name yields 0, and that 0 is cached too.
     */
    public static int getDrawableIdCached(Resources res, String pkg, String name) {
        int resource = 0;

        if (identifierCache.containsKey(pkg + name)) {
            resource = identifierCache.get(pkg + name).intValue();
        } else {
            try {
                resource = res.getIdentifier(pkg + ":drawable/" + name, null, null);
                identifierCache.put(pkg + name, Integer.valueOf(resource));
            } catch (Exception ex) {
            }
        }

        return resource;
    }

    public static int getDrawableId(Context context, String name) {
        return getDrawableIdCached(context.getResources(), context.getPackageName(), name);
    }

    /**
     * With useBitmap, decodeResource returns a fresh ARGB bitmap, or null for an unknown name,
     * wrapped in a BitmapDrawable. Otherwise getDrawable(0) throws for an unknown name and the
     * result is null. OutOfMemoryError is caught as well.
     */
    public static Drawable loadDrawableCached(Context context, String name, boolean useBitmap) {
        try {
            return useBitmap ? new BitmapDrawable(decodeResource(context.getResources(), getDrawableIdCached(context.getResources(), context.getPackageName(), name))) : context.getResources().getDrawable(getDrawableIdCached(context.getResources(), context.getPackageName(), name));
        } catch (Exception | OutOfMemoryError ex) {
            return null;
        }
    }

    /**
     * A theme image is used only when a theme package is set and themeResourceMap indexes the name
     * with a file that still exists. When nullableResult is true there is no fallback to the app
     * drawable, so the result may be null.
     */
    public static Bitmap loadBitmapCached(Context context, String name, boolean nullableResult) {
        Bitmap result = null;
        if (!themePackage.equals("") && themeResourceMap != null && themeResourceMap.size() > 0 && themeResourceMap.containsKey(name)) {
            File file = new File(themeResourceMap.get(name));
            if (file.exists()) {
                result = decodeBitmapPath(file.getAbsolutePath());
            }
        }

        try {
            if (!nullableResult && result == null) {
                result = decodeResource(context.getResources(), getDrawableIdCached(context.getResources(), context.getPackageName(), name));
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Theme-only lookup: null when the current theme has no image under this name.
     */
    public static Drawable loadThemeDrawable(Context context, String name) {
        Bitmap bitmap = loadBitmapCached(context, name, true);
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }

    public static Bitmap decodeBitmapPath(String path) {
        return decodeBitmapFile(path);
    }

    /**
     * PNG files keep the decoder's default config; every other file is forced to ARGB_8888. The
     * file is decoded through its descriptor with a 32 KB temporary buffer. Any Exception or
     * Error, including OutOfMemoryError, leaves the result null, and the stream is always closed.
     */
    private static Bitmap decodeBitmapFile(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inDither = false;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inTempStorage = new byte[32768];
        if (!path.toLowerCase(Locale.getDefault()).endsWith(".png")) {
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        File imageFile = new File(path);
        Bitmap bitmap = null;
        FileInputStream fs = null;

        try {
            fs = new FileInputStream(imageFile);
        } catch (Exception | Error ex) {
        }

        if (fs != null) {
            try {
                bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, opt);
            } catch (Exception ex) {
            } catch (Error ex) {
            } finally {
                try {
                    fs.close();
                } catch (Exception ex) {
                }
            }
        }

        return bitmap;
    }

    public static Bitmap loadBitmapNamed(Context context, String name) {
        try {
            return decodeResource(context.getResources(), getDrawableIdCached(context.getResources(), context.getPackageName(), name));
        } catch (Exception ex) {
            return null;
        }
    }

    public static Bitmap loadResourceBitmapSampled(Context context, String resourceName, int dip) {
        try {
            return decodeResourceSampled(context.getResources(), getDrawableIdCached(context.getResources(), context.getPackageName(), resourceName), dip);
        } catch (Exception ex) {
            return null;
        }
    }

    public static Bitmap loadFileBitmapSampled(File file, int dip) {
        return loadBitmapSampled(file, dip, false);
    }

    public static Bitmap loadBitmap(Context context, String name) {
        return loadBitmapCached(context, name, false);
    }

    /**
     * When dip is positive, a bounds-only pass reads the image size and calcSampleSize turns it
     * into a subsampling factor. Otherwise the image is decoded at full size. A missing file gives
     * null. Only OutOfMemoryError is caught.
     */
    public static Bitmap loadBitmapSampled(File file, int dip, boolean widthOnly) {
        try {
            if (!file.exists()) {
                return null;
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            if (dip > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                int width = options.outWidth;
                int size = widthOnly ? width : Math.max(width, options.outHeight);
                opts.inSampleSize = calcSampleSize(size, dip);
            }

            return BitmapFactory.decodeFile(file.getPath(), opts);
        } catch (OutOfMemoryError ex) {
            return null;
        }
    }

    /**
     * Doubles the factor while the halved size stays at least twice the target, for at most 10
     * steps, so the factor ranges from 1 to 1024. For size 1000 and target 100 the size goes 1000,
     * 500, 250, 125 and the result is 8, leaving the decoded side just above the target.
     */
    private static int calcSampleSize(int size, int target) {
        int factor = 1;
        for (int step = 0; step < 10 && size >= target * 2; step++) {
            size /= 2;
            factor *= 2;
        }

        return factor;
    }

    /**
     * Id 0, meaning an unknown name, returns null without opening anything. The raw resource
     * stream carries no density information, so the image keeps its stored pixel size rather than
     * the density scaling BitmapFactory.decodeResource would apply. Any error gives null.
     */
    public static Bitmap decodeResource(Resources resources, int id) {
        InputStream inputStream = null;
        if (id == 0) {
            return null;
        }

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            inputStream = resources.openRawResource(id);
            return BitmapFactory.decodeStream(inputStream, null, opts);
        } catch (Error ex) {
            return null;
        } catch (Exception ex) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                }
            }

        }
    }

    /**
     * Samples by width only.
     */
    public static Bitmap decodeResourceSampled(Resources resources, int id, int dip) {
        return decodeResourceSampledFlag(resources, id, dip, true);
    }

    /**
     * The bounds pass consumes the first stream, so the resource is opened a second time for the
     * real decode. With dip of 0 or less it is opened only once and decoded at full size.
     */
    public static Bitmap decodeResourceSampledFlag(Resources resources, int id, int dip, boolean widthOnly) {
        InputStream inputStream = null;

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            if (dip > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                inputStream = resources.openRawResource(id);
                BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                int width = options.outWidth;
                int size = widthOnly ? width : Math.max(width, options.outHeight);
                opts.inSampleSize = calcSampleSize(size, dip);
            }

            inputStream = resources.openRawResource(id);
            return BitmapFactory.decodeStream(inputStream, null, opts);
        } catch (Error ex) {
            return null;
        } catch (Exception ex) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                }
            }

        }
    }

    /**
     * The bounds-only decode returns null and only fills outWidth and outHeight, overwriting the
     * preset targets. For a 1000 px tall image and target 72 the divisor is 7 and 1000 / 7 = 142,
     * which rounds up to 15; the smaller of the width and height ratios is used. BitmapFactory
     * then rounds the sample size down to a power of two, so 15 acts as 8.
     */
    public static Bitmap decodeScaledFile(String path, int targetWidth, int targetHeight) {
        Bitmap bitmap = null;

        try {
            if (!(new File(path)).exists()) {
                return bitmap;
            }

            FileInputStream fs = null;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.outHeight = targetHeight;
            opt.outWidth = targetWidth;
            opt.inJustDecodeBounds = true;
            if (!path.toLowerCase(Locale.getDefault()).endsWith(".png")) {
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            }

            opt.inDither = false;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            bitmap = BitmapFactory.decodeFile(path, opt);
            opt.inJustDecodeBounds = false;
            // Ratio of the real size to the target, rounded up, in tenths
            int heightRatio = opt.outHeight / (int) ((float) targetHeight / 10.0F);
            if (heightRatio % 10 != 0) {
                heightRatio += 10;
            }

            heightRatio /= 10;
            if (heightRatio <= 0) {
                heightRatio = 1;
            }

            int widthRatio = opt.outWidth / (int) ((float) targetWidth / 10.0F);
            if (widthRatio % 10 != 0) {
                widthRatio += 10;
            }

            widthRatio /= 10;
            opt.inSampleSize = Math.min(widthRatio > 0 ? widthRatio : 1, heightRatio);
            File file = new File(path);

            try {
                fs = new FileInputStream(file);
            } catch (Exception ex) {
                return bitmap;
            }

            try {
                bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, opt);
            } catch (IOException | OutOfMemoryError ex) {
            } finally {
                try {
                    fs.close();
                } catch (IOException ex) {
                }

            }
        } catch (OutOfMemoryError ex) {
        }

        return bitmap;
    }

    /**
     * Theme image first, then the app drawable, wrapped without a null check.
     */
    public static Drawable loadDrawableRes(Context context, int id) {
        return new BitmapDrawable(getDrawableBitmap(context, id));
    }

    public static Drawable loadThemeDrawableRes(Context context, int id) {
        Bitmap bitmap = getThemedBitmap(context, id, true);
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }

    public static Drawable loadDrawableNamed(Context context, String name) {
        return loadDrawableCached(context, name, true);
    }

    public static Bitmap getDrawableBitmap(Context context, int id) {
        return getThemedBitmap(context, id, false);
    }

    /**
     * Turns the id into its entry name ("pkg:drawable/icon" becomes "icon") and looks that name up
     * in the theme index. With themeOnly it returns the theme image or null. Otherwise a missing
     * theme image falls back to decoding the app drawable. An id with no resource name gives null.
     */
    public static Bitmap getThemedBitmap(Context context, int id, boolean themeOnly) {
        Bitmap bitmap = null;
        String resName = null;
        try {
            resName = context.getResources().getResourceName(id);
        } catch (Exception ex) {
        }

        if (resName != null && resName.contains("/")) {
            String name = resName.split("/")[1];
            Bitmap themed = null;
            if (!themePackage.equals("") && themeResourceMap != null && themeResourceMap.size() > 0 && themeResourceMap.containsKey(name)) {
                File file = new File(themeResourceMap.get(name));
                if (file.exists()) {
                    themed = decodeBitmapPath(file.getAbsolutePath());
                }
            }

            try {
                bitmap = !themeOnly && themed == null
                        ? decodeResource(context.getResources(), getDrawableIdCached(context.getResources(), context.getPackageName(), name)) : themed;
            } catch (Exception ex) {
            }
        }

        return bitmap;
    }

    public static Bitmap loadBitmapSized(Context context, String name, int width, int height) {
        return loadBitmapWithFlag(context, name, false, width, height);
    }

    /**
     * Theme images are decoded scaled toward width and height, but the app drawable fallback is
     * decoded at its stored size.
     */
    public static Bitmap loadBitmapWithFlag(Context context, String name, boolean nullableResult, int width, int height) {
        Bitmap bitmap = null;
        if (!themePackage.equals("") && themeResourceMap != null && themeResourceMap.size() > 0 && themeResourceMap.containsKey(name)) {
            File file = new File(themeResourceMap.get(name));
            if (file.exists()) {
                bitmap = decodeScaledFile(file.getAbsolutePath(), width, height);
            }
        }

        try {
            if (!nullableResult && bitmap == null) {
                bitmap = decodeResource(context.getResources(), getDrawableIdCached(context.getResources(), context.getPackageName(), name));
            }
        } catch (Exception ex) {
        }

        return bitmap;
    }

    /**
     * An empty path uses the theme or app image by resName. An existing file is decoded scaled. A
     * path to a missing file falls back to the sized theme or app image. A null path throws
     * NullPointerException.
     */
    public static Bitmap loadBitmapByPathOrRes(Context context, String path, String resName, int width, int height) {
        return path.equals("") ? loadBitmap(context, resName) : (new File(path)).exists() ? decodeScaledFile(path, width, height) : loadBitmapSized(context, resName, width, height);
    }

    /**
     * Reads the file path stored under the given setting key, so a user-chosen image overrides the
     * built-in one only while its file exists.
     */
    public static Bitmap loadBitmapFromKey(Context context, String key, String resName, int width, int height) {
        return loadBitmapByPathOrRes(context, readSetting(context, key, ""), resName, width, height);
    }

    /**
     * Drops the first character when the input starts with delim. When it ends with delim,
     * everything from the last occurrence onward is cut. With a one-character delim ",a," becomes
     * "a"; a lone "," becomes "".
     */
    public static String trim(String input, String delim) {
        if (input.startsWith(delim)) {
            input = input.substring(input.indexOf(delim) + 1);
        }

        if (input.endsWith(delim)) {
            input = input.substring(0, input.lastIndexOf(delim));
        }

        return input;
    }

    /**
     * startPattern and endPattern are regular expressions, and the middle is matched lazily, so
     * only the shortest region up to the first end marker is replaced, markers included.
     * replacement follows Matcher rules, so "$" and "\" in it are special.
     */
    public static String replaceRegion(String input, String replacement, String startPattern, String endPattern) {
        Pattern pattern = Pattern.compile("(" + startPattern + ")(.*?)(" + endPattern + ")");
        Matcher m = pattern.matcher(input);
        return m.replaceFirst(replacement);
    }

    /**
     * Returns the whole first match including both markers, or "" when there is none. "." does not
     * cross line breaks, so the region must sit on one line.
     */
    public static String findRegion(String input, String startPattern, String endPattern) {
        Pattern pattern = Pattern.compile("(" + startPattern + ")(.*?)(" + endPattern + ")");
        Matcher m = pattern.matcher(input);
        return m.find() ? m.group(0) : "";
    }

    /**
     * Takes x and y first although AbsoluteLayout.LayoutParams takes width and height first; the
     * arguments are reordered here.
     */
    public static AbsoluteLayout.LayoutParams makeLayoutParams(int x, int y, int width, int height) {
        return new AbsoluteLayout.LayoutParams(width, height, x, y);
    }

    /**
     * Parameters that are not absolute layout params are placed at the origin, and width and
     * height are copied as stored, so MATCH_PARENT or WRAP_CONTENT come through as negative
     * numbers.
     */
    public static LayoutBounds getBounds(ViewGroup.LayoutParams params) {
        LayoutBounds bounds = new LayoutBounds();
        if (params instanceof AbsoluteLayout.LayoutParams) {
            AbsoluteLayout.LayoutParams absParams = (AbsoluteLayout.LayoutParams) params;
            bounds.left = absParams.x;
            bounds.top = absParams.y;
            bounds.width = absParams.width;
            bounds.height = absParams.height;
            bounds.right = bounds.left + bounds.width;
            bounds.bottom = bounds.top + bounds.height;
        } else {
            bounds.left = 0;
            bounds.top = 0;
            bounds.width = params.width;
            bounds.height = params.height;
            bounds.right = bounds.width;
            bounds.bottom = bounds.height;
        }
        return bounds;
    }

    /**
     * Adds the view's current position on screen to the layout-param bounds.
     */
    public static LayoutBounds getBounds(View view) {
        LayoutBounds bounds = getBounds(view.getLayoutParams());
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        bounds.screenX = location[0];
        bounds.screenY = location[1];
        return bounds;
    }

    /**
     * A width of -1 leaves the view without explicit parameters, so addView gives it the parent's
     * default layout params and x, y and height are ignored.
     */
    public static MyImageView addBitmapView(Context context, ViewGroup parent, Bitmap bitmap, int x, int y, int width, int height, ImageView.ScaleType scaleType) {
        MyImageView imageView = null;
        imageView = new MyImageView(context);
        imageView.setScaleType(scaleType);
        imageView.setImageBitmap(bitmap);
        if (width != -1) {
            imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
        }

        parent.addView(imageView);
        return imageView;
    }

    public static MyImageView addResImageView(Context context, ViewGroup parent, int resId, int x, int y, int width, int height) {
        return addBitmapView(context, parent, getDrawableBitmap(context, resId), x, y, width, height, ImageView.ScaleType.FIT_XY);
    }

    public static MyImageView addResImageView(Context context, ViewGroup parent, int resId, int x, int y, int width, int height, ImageView.ScaleType scaleType) {
        return addBitmapView(context, parent, getDrawableBitmap(context, resId), x, y, width, height, scaleType);
    }

    /**
     * A resId of 0 leaves the button without an image. Otherwise the image goes through
     * getDrawableBitmap, so a theme image overrides the app's.
     */
    public static ImageButton addImageButton(Context context, ViewGroup parent, int resId, int x, int y, int width, int height) {
        ImageButton button = null;
        button = new ImageButton(context);
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        if (resId != 0) {
            button.setImageBitmap(getDrawableBitmap(context, resId));
        }

        button.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
        parent.addView(button);
        return button;
    }

    public static ImageButtonEx addImageButtonEx(Context context, ViewGroup parent, int imageId, int pressedId, int x, int y, int width, int height) {
        ImageButtonEx imageButtonEx = new ImageButtonEx(context, imageId, pressedId, new AbsoluteLayout.LayoutParams(width, height, x, y));
        parent.addView(imageButtonEx);
        return imageButtonEx;
    }

    public static WindowButton addWindowButton(Context context, ViewGroup parent, int imageId, String text, int x, int y) {
        return addWindowButtonFull(context, parent, imageId, text, true, x, y);
    }

    /**
     * The size is fixed at scaleSmall(90) by scaleSmall(60), which matches buttonWidth and
     * buttonHeight, whatever the text.
     */
    public static WindowButton addWindowButtonFull(Context context, ViewGroup parent, int imageId, String text, boolean showText, int x, int y) {
        WindowButton windowButton = null;
        int width = scaleSmall(90);
        int height = scaleSmall(60);
        windowButton = new WindowButton(context, imageId, text, showText, new AbsoluteLayout.LayoutParams(width, height, x, y));
        parent.addView(windowButton);
        return windowButton;
    }

    /**
     * Passes size16 for both trailing size arguments of ImageButtonEx.
     */
    public static ImageButtonEx addNamedImageButtonEx(Context context, ViewGroup parent, String text, int imageId, int x, int y, int width, int height, int buttonType) {
        ImageButtonEx imageButtonEx = null;
        imageButtonEx = new ImageButtonEx(context, text, -1, imageId, width, height, buttonType, size16, size16);
        parent.addView(imageButtonEx, new AbsoluteLayout.LayoutParams(width, height, x, y));
        return imageButtonEx;
    }

    public static ImageButtonEx addNamedImageButtonExWide(Context context, ViewGroup parent, String text, int alpha, int secondaryAlpha, int x, int y, int width, int height, int buttonType) {
        ImageButtonEx imageButtonEx = null;
        imageButtonEx = new ImageButtonEx(context, text, alpha, secondaryAlpha, width, height, buttonType, size16, size16);
        parent.addView(imageButtonEx, new AbsoluteLayout.LayoutParams(width, height, x, y));
        return imageButtonEx;
    }

    /**
     * Styled as white text at scaleMedium(14), vertically centered. A width of 0 or less leaves
     * layout params to the parent. The custom font is applied when one is loaded.
     */
    public static TextView addFontedTextView(Context context, ViewGroup parent, String text, int x, int y, int width, int height) {
        TextView fontedTextView = null;
        fontedTextView = new FontedTextView(context);
        fontedTextView.setText(text);
        fontedTextView.setTextColor(Color.WHITE);
        fontedTextView.setTextSize((float) scaleMedium(14));
        fontedTextView.setGravity(Gravity.CENTER_VERTICAL);
        if (width > 0) {
            fontedTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
        }

        Typeface typeface = customTypeface;
        if (typeface != null) {
            fontedTextView.setTypeface(typeface);
        }

        parent.addView(fontedTextView);
        return fontedTextView;
    }

    public static EditText addEditText(Context context, ViewGroup parent, String text, int x, int y, int width, int height) {
        EditText editText = new EditText(context);
        editText.setText(text);
        editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        editText.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
        parent.addView(editText);
        return editText;
    }

    public static ScrollTextView addScrollText(Context context, ViewGroup parent, String text, int x, int y, int width, int height) {
        ScrollTextView scrollTextView = null;
        scrollTextView = new ScrollTextView(context);
        scrollTextView.setText(text);
        scrollTextView.setTextColor(Color.WHITE);
        parent.addView(scrollTextView, new AbsoluteLayout.LayoutParams(width, height, x, y));
        return scrollTextView;
    }

    /**
     * Unlike addFontedTextView, it always sets layout params, even for a width of 0 or less, and
     * adds the window text background.
     */
    public static TextView addLabelView(Context context, ViewGroup parent, String text, int x, int y, int width, int height, boolean isBlack) {
        TextView textView = null;
        textView = addFontedTextView(context, parent, text, x, y, width, height);
        textView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize((float) scaleMedium(14));
        textView.setBackgroundResource(com.bramenex.R.drawable.wnd_textbg);
        return textView;
    }

    /**
     * Forced to a single line. With marqueeEnabled it scrolls forever (repeat limit -1); otherwise
     * long text is cut with a trailing ellipsis.
     */
    public static AlwaysMarqueeTextView addMarqueeText(Context context, ViewGroup parent, String text, int x, int y, int width, int height) {
        AlwaysMarqueeTextView alwaysMarqueeTextView = null;
        alwaysMarqueeTextView = new AlwaysMarqueeTextView(context);
        alwaysMarqueeTextView.setText(text);
        alwaysMarqueeTextView.setTextColor(Color.WHITE);
        alwaysMarqueeTextView.setTextSize((float) scaleMedium(14));
        alwaysMarqueeTextView.setGravity(Gravity.CENTER_VERTICAL);
        if (width > 0) {
            alwaysMarqueeTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
        }

        alwaysMarqueeTextView.setSingleLine(true);
        if (marqueeEnabled) {
            alwaysMarqueeTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            alwaysMarqueeTextView.setMarqueeRepeatLimit(-1);
        } else {
            alwaysMarqueeTextView.setEllipsize(TextUtils.TruncateAt.END);
        }

        parent.addView(alwaysMarqueeTextView);
        return alwaysMarqueeTextView;
    }

    /**
     * Extension groups are tested in order and the first match wins. Matching ignores case, so
     * "Song.MP3" gets the audio icon. "3g" matches only names ending in ".3g", and a name with no
     * matching extension gets the unknown icon.
     */
    public static Bitmap getFileIcon(Context context, String name) {
        if (endsWithAny(name, new String[]{"png", "gif", "jpg", "jpeg", "bmp"})) {
            return getDrawableBitmap(context, com.bramenex.R.drawable.explorer_image);
        } else if (endsWithAny(name, new String[]{"htm", "html", "php", "asp", "aspx"})) {
            return getDrawableBitmap(context, com.bramenex.R.drawable.explorer_webtext);
        } else if (endsWithAny(name, new String[]{"jar", "zip", "rar", "gz", "cab"})) {
            return getDrawableBitmap(context, com.bramenex.R.drawable.explorer_zip);
        } else if (endsWithAny(name, new String[]{"apk"})) {
            return getDrawableBitmap(context, com.bramenex.R.drawable.explorer_apk);
        } else if (endsWithAny(name, new String[]{"dll", "class", "exe"})) {
            return getDrawableBitmap(context, com.bramenex.R.drawable.explorer_dll);
        } else if (endsWithAny(name, new String[]{"txt", "doc", "docx", "java"})) {
            return getDrawableBitmap(context, com.bramenex.R.drawable.explorer_txt);
        } else if (endsWithAny(name, new String[]{"xml", "xls"})) {
            return getDrawableBitmap(context, com.bramenex.R.drawable.explorer_xml);
        } else if (endsWithAny(name, new String[]{"mp3", "wav", "ogg", "midi", "wma"})) {
            return getDrawableBitmap(context, com.bramenex.R.drawable.explorer_audio);
        } else {
            return endsWithAny(name, new String[]{"avi", "mpg", "3g", "mp4", "wmv"}) ? getDrawableBitmap(context, com.bramenex.R.drawable.explorer_avi) : getDrawableBitmap(context, com.bramenex.R.drawable.explorer_unknow);
        }
    }

    /**
     * "." and ".." get the current and parent folder icons, directories get the folder icon, and
     * every other path goes to getFileThumbnail, which may write a thumbnail file.
     */
    public static Bitmap getPathIcon(Context context, String path) {
        Bitmap bitmap;
        if (path != null && path.equals(".")) {
            bitmap = getDrawableBitmap(context, com.bramenex.R.drawable.explorer_folder_current);
        } else if (path != null && path.equals("..")) {
            bitmap = getDrawableBitmap(context, com.bramenex.R.drawable.explorer_folder_parent);
        } else {
            File file = new File(path);
            bitmap = file.isDirectory() ? getDrawableBitmap(context, com.bramenex.R.drawable.explorer_folder) : getFileThumbnail(context, file);
        }
        return bitmap;
    }

    /**
     * For images it keeps a PNG thumbnail in a ".thumb" folder beside the file, named after the
     * file, and creates that folder and a ".nomedia" folder inside it on first use. writeBitmapPng
     * recycles the decoded bitmap, so the thumbnail is decoded again from disk and bounded by
     * size72. Any exception gives the generic image icon. Other types use the same icons as
     * getFileIcon.
     */
    public static Bitmap getFileThumbnail(Context context, File file) {
        String name = file.getName();
        if (endsWithAny(name, new String[]{"png", "gif", "jpg", "jpeg", "bmp"})) {
            Bitmap bitmap;
            try {
                String thumbDir = file.getParent() + "/.thumb/";
                String thumbPath = thumbDir + file.getName() + ".png";
                if (!new File(thumbPath).exists()) {
                    if (!new File(thumbDir).exists()) {
                        FileCopier copier = new FileCopier();
                        copier.createDir(thumbDir);
                        String noMediaDir = thumbDir + ".nomedia/";
                        if (!new File(noMediaDir).exists()) {
                            copier.createDir(noMediaDir);
                        }
                    }
                    writeBitmapPng(decodeScaledFile(file.getPath(), size72, size72), thumbPath);
                }
                bitmap = decodeScaledFile(thumbPath, size72, size72);
            } catch (Exception ex) {
                bitmap = getDrawableBitmap(context, com.bramenex.R.drawable.explorer_image);
            }
            return bitmap;
        }
        if (endsWithAny(name, new String[]{"htm", "html", "php", "asp", "aspx"})) {
            return getDrawableBitmap(context, com.bramenex.R.drawable.explorer_webtext);
        }
        if (endsWithAny(name, new String[]{"jar", "zip", "rar", "gz", "cab"})) {
            return getDrawableBitmap(context, com.bramenex.R.drawable.explorer_zip);
        }
        if (endsWithAny(name, new String[]{"apk"})) {
            return getDrawableBitmap(context, com.bramenex.R.drawable.explorer_apk);
        }
        if (endsWithAny(name, new String[]{"dll", "class", "exe"})) {
            return getDrawableBitmap(context, com.bramenex.R.drawable.explorer_dll);
        }
        if (endsWithAny(name, new String[]{"txt", "doc", "docx", "java"})) {
            return getDrawableBitmap(context, com.bramenex.R.drawable.explorer_txt);
        }
        if (endsWithAny(name, new String[]{"xml", "xls"})) {
            return getDrawableBitmap(context, com.bramenex.R.drawable.explorer_xml);
        }
        if (endsWithAny(name, new String[]{"mp3", "wav", "ogg", "midi", "wma"})) {
            return getDrawableBitmap(context, com.bramenex.R.drawable.explorer_audio);
        }
        if (endsWithAny(name, new String[]{"avi", "mpg", "3g", "mp4", "wmv"})) {
            return getDrawableBitmap(context, com.bramenex.R.drawable.explorer_avi);
        }
        return getDrawableBitmap(context, com.bramenex.R.drawable.explorer_unknow);
    }

    /**
     * Lowercases the name but not the extensions, so extensions must be given in lowercase and
     * without the dot.
     */
    public static boolean endsWithAny(String name, String[] exts) {
        for (int i = 0; i < exts.length; i++) {
            String v = exts[i];
            if (name.toLowerCase(Locale.getDefault()).endsWith("." + v)) {
                return true;
            }
        }

        return false;
    }

    /**
     * IF NOT EXISTS keeps repeated calls harmless. The config table is keyed by paraname, one row
     * per setting, which the update-then-insert in saveSetting relies on.
     */
    private static void createTables() {
        database.execSQL("CREATE TABLE if not exists  moban (_id INTEGER PRIMARY KEY,title TEXT,intent TEXT,container INTEGER,direction INTEGER,screen INTEGER,cellX INTEGER,cellY INTEGER,spanX INTEGER,spanY INTEGER,itemType INTEGER,appWidgetId INTEGER NOT NULL DEFAULT -1,isShortcut INTEGER,iconType INTEGER,iconPackage TEXT,iconResource TEXT,icon BLOB,uri TEXT,displayMode INTEGER,groupFlag TEXT);");
        database.execSQL("CREATE TABLE if not exists  gestures (_id INTEGER PRIMARY KEY,title TEXT,intent TEXT,itemType INTEGER,iconType INTEGER,iconPackage TEXT,iconResource TEXT,icon BLOB);");
        database.execSQL("CREATE TABLE if not exists  config (paraname TEXT PRIMARY KEY,paravalue TEXT);");
    }

    /**
     * If the database cannot be opened, everything after it is skipped, including screen
     * measurement and size setup. The config rows have to be loaded before initStatusAndSizes,
     * because it reads StatusBarHeight, StatusBarPad and IconSizeAdjust from configValues. The
     * version is read before hasGameAd, whose key includes the version code.
     */
    public static void initDatabase(Context context) {
        try {
            launcherDbHelper = new LauncherProvider.DatabaseHelper(context);
            if (database != null && database.isOpen()) {
                database.close();
            }

            database = launcherDbHelper.getWritableDatabase();
        } catch (Exception ex) {
            return;
        }

        createTables();
        activityManager = (ActivityManager) context.getSystemService("activity");
        packageManager = context.getPackageManager();
        channelId = getChannel(context);
        updateLocale(context);
        isFirstRun = false;
        loadConfigFromDatabase(context);
        initStatusAndSizes(context);
        readSetting(context, "HasLoadFlashWindow", "false").equals("true");
        parseLeadingInt(readSetting(context, "corns", "200"));

        try {
            PackageInfo pinfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
            versionCode = "" + pinfo.versionCode;
        } catch (Exception ex) {
        }

        hasGameAd = readSetting(context, "HasGameAd" + getVersionCode(), "false").equals("true");
    }

    /**
     * Adds rows to configValues without clearing it first, so keys that were removed from the
     * table but already loaded stay in memory. A failure partway through keeps the rows read so
     * far, and the cursor is always closed.
     */
    private static void loadConfigFromDatabase(Context context) {
        if (context != null) {
            Cursor c = null;

            try {
                if (database == null) {
                    database = new LauncherProvider.DatabaseHelper(context).getWritableDatabase();
                }

                c = database.query("config", new String[]{"paraname", "paravalue"}, null, null, null, null, null);
                if (c != null && c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        String key = c.getString(c.getColumnIndex("paraname"));
                        String v = c.getString(c.getColumnIndex("paravalue"));
                        configValues.put(key, v);
                        c.moveToNext();
                    }
                }
            } catch (Exception ex) {
            } finally {
                if (c != null) {
                    c.close();
                }

            }

        }
    }

    /**
     * Reads only the in-memory configValues, never the database. The context is unused. A null
     * key, a missing key or an empty stored value all return defaultValue.
     */
    public static String readSetting(Context context, String key, String defaultValue) {
        String value;
        if (key != null && configValues.containsKey(key)) {
            value = configValues.get(key);
        } else {
            value = defaultValue;
        }

        return !TextUtils.isEmpty(value) ? value : defaultValue;
    }

    /**
     * Uses "true" or "false" as the default text.
     */
    public static String readSettingText(Context context, String key, boolean fallback) {
        return readSetting(context, key, "" + fallback);
    }

    /**
     * Reads through readStringSetting, the theme, string resource and config.xml chain, not the
     * saved values in configValues. An empty or non-numeric string returns fallback.
     */
    public static int readIntSetting(Context context, String key, int fallback) {
        try {
            String v = readStringSetting(context, key);
            if (!v.equals("")) {
                return Integer.parseInt(v);
            }
        } catch (Exception ex) {
        }

        return fallback;
    }

    public static void clearStringCache() {
        HashMap<String, String> cache = stringCache;
        if (cache != null) {
            cache.clear();
            stringCache = null;
        }
    }

    /**
     * Looks in the memo first, then configStringMap, then an app string resource named key under
     * appPackageName, then the first element of assets/config.xml whose first attribute equals
     * key. A miss is stored as "". A null context or an empty key returns "" without touching the
     * memo.
     */
    public static String readStringSetting(Context context, String key) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            if (stringCache == null) {
                stringCache = new HashMap<>();
            } else if (stringCache.containsKey(key)) {
                return stringCache.get(key);
            }

            String value = "";
            if (configStringMap != null) {
                value = configStringMap.get(key);
            }

            if (value == null || value.equals("")) {
                try {
                    int strid = context.getResources().getIdentifier(appPackageName + ":string/" + key, null, null);
                    if (strid > 0) {
                        value = context.getResources().getString(strid);
                    }
                } catch (Exception ex) {
                }
            }

            if (value == null || value.equals("")) {
                try {
                    InputStream is = context.createPackageContext(context.getPackageName(), Context.CONTEXT_IGNORE_SECURITY).getAssets().open("config.xml");
                    if (is == null) {
                        return "";
                    }

                    XmlPullParser xpp = android.util.Xml.newPullParser();
                    if (xpp == null) {
                        return "";
                    }

                    xpp.setInput(is, "utf-8");
                    // Stops at the first matching element that has text. nextText moves the parser
                    // past the element's end tag.
                    for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
                        if (eventType == XmlPullParser.START_TAG && xpp.getAttributeCount() > 0 && key.equals(xpp.getAttributeValue(0))) {
                            String text = xpp.nextText();
                            if (text != null) {
                                value = text;
                                break;
                            }
                        }
                    }

                    is.close();
                } catch (Exception ex) {
                }
            }

            if (value != null) {
                result = value;
            }

            stringCache.put(key, result);
        }

        return result;
    }

    /**
     * Returns the literal text "null" when the context is null, the string is missing, or its text
     * is not a plain String; styled text fails the cast and is caught.
     */
    public static String getLocalizedString(Context context, String name) {
        if (context == null) {
            return "null";
        }

        String strId = "null";
        int strid = context.getResources().getIdentifier(appPackageName + ":string/" + name, null, null);
        if (strid > 0) {
            try {
                strId = (String) context.getText(strid);
            } catch (Exception ex) {
            }
        }

        return strId;
    }

    /**
     * Any non-empty value other than "false", ignoring case, counts as true, so "yes" and "1" are
     * true and "FALSE" is false. A key that was never set is false.
     */
    public static boolean isSettingTrue(String key) {
        String v = booleanFlags.get(key);
        return v != null && !v.equals("") && !v.toLowerCase(Locale.getDefault()).equals("false");
    }

    /**
     * Sets every non-empty name in the comma list to "false" and then the selected one to "true".
     * For example, keys "a,b,c" with "b" leaves only b on. The selected key does not have to be in
     * the list.
     */
    public static void setExclusiveFlag(String keys, String selectedKey) {
        String[] parts = keys.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.length() > 0) {
                booleanFlags.put(part, "false");
            }
        }
        booleanFlags.put(selectedKey, "true");
    }

    public static void saveIntSetting(Context context, String key, int i) {
        saveSetting(context, key, "" + i);
    }

    public static void saveBoolSetting(Context context, String key, boolean b) {
        saveSetting(context, key, b ? "true" : "false");
    }

    /**
     * Writes memory first, then the database: it updates the row and inserts when no row matched.
     * Database errors are swallowed, so the in-memory value can differ from the stored one until
     * the next successful save. A null value or context changes nothing.
     */
    public static void saveSetting(Context context, String key, String value) {
        if (value == null) {
            return;
        }
        if (context == null) {
            return;
        }

        configValues.put(key, value);

        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put("paraname", key);
            initialValues.put("paravalue", value);
            if (database == null) {
                database = new LauncherProvider.DatabaseHelper(context).getWritableDatabase();
            }

            int rows = database.update("config", initialValues, " paraname=?", new String[]{"" + key});
            if (rows <= 0) {
                database.insert("config", null, initialValues);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The first call, or any call after cachedUser was set to null, reads the stored user, copies
     * its name fields and logs into IM when a user name exists. Later calls only copy the fields
     * again. readStoredUser never returns null, so neither does this.
     */
    public static UserInfo loadUserInfo(Context context) {
        if (cachedUser == null) {
            UserInfo info = readStoredUser(context);
            cachedUser = info;
            userName = info.UserName;
            password = info.Password;
            nickName = info.NickName;
            if (!TextUtils.isEmpty(userName)) {
                loginIm();
            }
        }

        if (cachedUser != null) {
            userName = cachedUser.UserName;
            password = cachedUser.Password;
            nickName = cachedUser.NickName;
        }

        return cachedUser;
    }

    /**
     * A missing stored object, or one that is not a UserInfo, is replaced by a new UserInfo built
     * from the context.
     */
    public static UserInfo readStoredUser(Context context) {
        UserInfo info = null;
        Object obj = FileUtils.readObjectData("user");
        if (obj != null && obj instanceof UserInfo) {
            info = (UserInfo) obj;
        }

        if (info == null) {
            info = new UserInfo(context);
        }

        return info;
    }

    /**
     * A non-null user is cached, mirrored into the static fields and logged into IM. Null logs out
     * of IM and clears the cache but leaves userName, password and nickName as they were until
     * loadUserInfo reads storage again.
     */
    public static void applyUserInfo(UserInfo info) {
        if (info != null) {
            userName = info.UserName;
            password = info.Password;
            nickName = info.NickName;
            isGoldenMember = info.isGoldenMember();
            cachedUser = info;
            if (!TextUtils.isEmpty(userName)) {
                loginIm();
            }
        } else {
            logoutIm();
            cachedUser = info;
        }

    }

    public static void saveUserInfoWithContext(Context context, UserInfo info) {
        saveUserInfo(info);
    }

    /**
     * Synchronized on the class so that concurrent saves do not interleave. It does not update
     * cachedUser; applyUserInfo does that.
     */
    public static synchronized void saveUserInfo(UserInfo info) {
        FileUtils.writeObjectData("user", info);
    }

    public static void deleteUserFile(Context context) {
        File file = new File(decorConfigDir + "user");
        if (file.exists()) {
            file.delete();
        }

    }

    /**
     * Requires at least one character, and all of them ASCII letters, digits or underscore. ""
     * gives false.
     */
    public static boolean isAlphanumeric(String value) {
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z_]{1,}$");
        Matcher isNum = pattern.matcher(value);
        return isNum.find();
    }

    public static boolean isEmail(String value) {
        for (int i = 0; i < value.length(); i++) {
            String ch = value.substring(i, i + 1);
            if (Pattern.compile("[\u4e00-\u9fa5]").matcher(ch).find()) {
                return false;
            }
        }
        return Pattern.compile("(\\S)+[@]{1}(\\S)+[.]{1}(\\w)+").matcher(value).find();
    }

    public static String getVersionName() {
        return versionName;
    }

    /**
     * 1 when height is at least width, so a square screen counts as portrait; 2 otherwise.
     */
    public static int getScreenOrientation() {
        return screenHeight >= screenWidth ? 1 : 2;
    }

    public static boolean isPortrait() {
        return getScreenOrientation() == 1;
    }

    public static boolean isHeightLarger() {
        return screenHeight > screenWidth;
    }

    public static String getVersionCode() {
        return versionCode;
    }

    /**
     * Keeps everything up to and including the last slash: "a/b/c.txt" gives "a/b/". Input without
     * a slash, or ending in a slash, is returned as is.
     */
    public static String stripFileName(String input) {
        if (input.contains("/")) {
            if (input.endsWith("/")) {
                return input;
            }

            input = input.substring(0, input.lastIndexOf("/") + 1);
        }

        return input;
    }

    public static String fileNameOf(String path) {
        return path.contains("/") ? path.substring(path.lastIndexOf("/") + 1) : path;
    }

    /**
     * Cuts at the first dot, so "x/archive.tar.gz" gives "archive". baseNameLower cuts at the last
     * dot instead.
     */
    public static String baseNameOf(String path) {
        if (path.contains("/")) {
            String name = path.substring(path.lastIndexOf("/") + 1);
            return name.contains(".") ? name.substring(0, name.indexOf(".")) : name;
        }
        return path.contains(".") ? path.substring(0, path.indexOf(".")) : path;
    }

    /**
     * Creates the folder with its parents when missing and returns the input unchanged. A failed
     * mkdirs is not reported.
     */
    public static String ensureDirectory(String input) {
        File file = new File(input);
        if (!file.exists()) {
            file.mkdirs();
        }

        return input;
    }

    public static boolean isFeatureDisabled(Context context, String key) {
        return false;
    }

    public static boolean isAlwaysEnabled() {
        return true;
    }

    /**
     * Entries are stored as ",name:intent^image," and the list starts with a comma. The first add
     * of "Mail", "x", "/p.png" saves ",Mail:x^/p.png,". An entry whose "name:intent" text already
     * occurs anywhere in the list is refused and false is returned.
     */
    public static boolean addDesktopMenuItem(Context context, String name, String intent, String imagePath) {
        String menuList = readSetting(context, "DesktopMenuList", "");
        if (menuList.indexOf(name + ":" + intent) != -1) {
            return false;
        }

        saveSetting(context, "DesktopMenuList", (menuList.equals("") ? "," : menuList) + name + ":" + intent + "^" + imagePath + ",");
        return true;
    }

    /**
     * Returns null before initDatabase has set packageManager, or when the package is not
     * installed; the exception is printed.
     */
    public static String getAppLabel(String packageName) {
        PackageManager pm = packageManager;
        String label = null;
        if (pm == null) {
            return null;
        }

        try {
            label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return label;
    }

    /**
     * Fills the shared memoryInfo and divides available bytes by 1,048,576, truncating to whole
     * megabytes.
     */
    public static long getFreeMemoryMb(Context context) {
        if (memoryInfo == null) {
            memoryInfo = new ActivityManager.MemoryInfo();
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem / 1048576L;
    }

    /**
     * Reads only the first line of /proc/meminfo, "MemTotal: <n> kB", and converts kB to bytes to
     * MB. 3,906,000 kB gives 3814. Any failure gives 0.
     */
    public static long getTotalMemoryMb(Context context) {
        long mTotal = 0L;

        try {
            FileReader fstream = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(fstream, 8192);
            String content = localBufferedReader.readLine();
            String[] array = content.split("\\s+");
            mTotal = Long.valueOf(array[1]) * 1024L;
            localBufferedReader.close();
        } catch (Exception | OutOfMemoryError ex) {
        }

        return mTotal / 1048576L;
    }

    /**
     * Acts only while sdcardRoot still holds the "/" sentinel, so it resolves the root once. The
     * result is "<storage root>.<package name>/".
     */
    protected static void initStoragePath(Context context) {
        if (sdcardRoot.equals("/")) {
            // 没有存储卡时放到应用自己的缓存目录下
            String packageName = context.getPackageName();
            sdcardRoot = getStorageRoot(context) + "." + packageName + "/";
        }

    }

    /**
     * Uses external storage when StorageUtils.isSdCardReady returns true, otherwise the app cache
     * folder, both with a trailing slash.
     */
    public static String getStorageRoot(Context context) {
        if (StorageUtils.isSdCardReady()) {
            return withTrailingSlash(Environment.getExternalStorageDirectory());
        }
        return withTrailingSlash(context.getCacheDir());
    }

    private static String withTrailingSlash(File file) {
        String path = file.getPath();
        return !path.endsWith("/") ? path + "/" : path;
    }

    /**
     * Probes only while the stored height is 0 or missing, so one successful probe is reused on
     * later starts.
     */
    public static void ensureStatusBarHeight(Context context) {
        if (parseLeadingInt(readSetting(context, "StatusBarHeight", "0")) == 0) {
            loadStatusBarHeight(context);
        }

    }

    /**
     * Order matters: the stored bar height must exist, the display must be measured before screen
     * classes are chosen, and applyStatusBarHeight must follow because computeMaxHeight needs the
     * new titleBarHeight.
     */
    public static void initStatusAndSizes(Context context) {
        ensureStatusBarHeight(context);
        readDisplayMetrics(context);
        loadScreenAdjustments(context);
        applyStatusBarHeight(context);
    }

    /**
     * Rereads the persisted height rather than the field, then zeroes it when the status bar is
     * hidden. For example, 1920 px with a 63 px bar gives workHeight 1857.
     */
    public static void applyStatusBarHeight(Context context) {
        statusBarHeight = parseLeadingInt(readSetting(context, "StatusBarHeight", "0"));
        if (!showStatusBar) {
            statusBarHeight = 0;
        }

        workHeight = screenHeight - statusBarHeight;
        computeMaxHeight();
    }

    /**
     * Subtracts the title bar and pad from the work height, and caps the result at the work height
     * in case the sum is negative. For example, 1857 - 90 - 0 gives 1767.
     */
    public static void computeMaxHeight() {
        int work = workHeight;
        if ((maxHeight = work - titleBarHeight - statusBarPad) > work) {
            maxHeight = work;
        }
    }

    /**
     * Starts AudioService when sound is on, or regardless of sound for paths ending in "mp3". The
     * path goes in the "FilePath" extra. Start failures are swallowed.
     */
    public static void startAudioService(Context context, String path) {
        if (soundEnabled || path.endsWith("mp3")) {
            try {
                Intent intent = new Intent();
                intent.putExtra("FilePath", path);
                intent.setClass(context, AudioService.class);
                context.startService(intent);
            } catch (Exception ex) {
            }

        }
    }

    /**
     * configStringMap is consulted only for the windowsstyle theme prefix. If neither it nor an
     * app string resource has the name, the result is "" or, when the map held no entry, null.
     */
    public static String getStringResource(Context context, String name) {
        String value = "";
        if (themePackage.startsWith("com.bramenex.theme.windowsstyle")) {
            if (configStringMap != null) {
                value = configStringMap.get(name);
            }
        } else {
            value = "";
        }

        try {
            if (value == null || value.equals("")) {
                String identifier = appPackageName + ":string/" + name;
                int strid = context.getResources().getIdentifier(identifier, null, null);
                if (strid > 0) {
                    value = context.getResources().getString(strid);
                }
            }
        } catch (Exception ex) {
        }

        return value;
    }

    /**
     * Each known prefix starts a fresh index. The other themes leave themeResourceMap as it was,
     * possibly null, and index nothing. The folders are indexed in the order drawable,
     * drawable-hdpi, drawable-zh, so a later folder's file replaces an earlier one with the same
     * base name. Only the windowsstyle theme loads a config.xml.
     */
    public static void loadThemeResources(Context context) {
        File drawableRes = null;
        File drawableResHdpi = null;
        File drawableResZh = null;
        if (themePackage.startsWith("com.bramenex.theme.windowsstyle")) {
            themeResRoot = "/data/data/com.bramenex/cache/theme_res/win/";
            themeResourceMap = new HashMap<>();
            if (themeResRoot != null && (new File(themeResRoot)).exists()) {
                drawableRes = new File(themeResRoot + "/res/drawable/");
                drawableResHdpi = new File(themeResRoot + "/res/drawable-hdpi/");
                drawableResZh = new File(themeResRoot + "/res/drawable-zh/");
                loadConfigFile(context, themeResRoot + "/assets/config.xml");
            } else {
                drawableRes = new File(sdcardRoot + "/theme_res/win/res/drawable/");
                drawableResHdpi = new File(sdcardRoot + "/theme_res/win/res/drawable-hdpi/");
                drawableResZh = new File(sdcardRoot + "/theme_res/win/res/drawable-zh/");
                loadConfigFile(context, ThemeManager.assetsDir + "config.xml");
            }
        } else if (themePackage.startsWith("com.bramenex.theme.favorstyle")) {
            themeResourceMap = new HashMap<>();
            themeResRoot = "/data/data/com.kongyupcs/cache/theme_res/android/";
            if (themeResRoot != null && (new File(themeResRoot)).exists()) {
                drawableRes = new File(themeResRoot + "/res/drawable/");
                drawableResHdpi = new File(themeResRoot + "/res/drawable-hdpi/");
                drawableResZh = new File(themeResRoot + "/res/drawable-zh/");
            } else {
                drawableRes = new File(sdcardRoot + "/theme_res/android/res/drawable/");
                drawableResHdpi = new File(sdcardRoot + "/theme_res/android/res/drawable-hdpi/");
                drawableResZh = new File(sdcardRoot + "/theme_res/android/res/drawable-zh/");
            }
        }

        indexFiles(drawableRes);
        indexFiles(drawableResHdpi);
        indexFiles(drawableResZh);
    }

    /**
     * Cuts at the last dot and lowercases: "Icon.9.PNG" gives "icon.9".
     */
    private static String baseNameLower(String fileName) {
        String nameWithoutExt = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
        return nameWithoutExt.toLowerCase(Locale.getDefault());
    }

    /**
     * Adds each file in the folder, not subfolders, keyed by base name. themeResourceMap has to be
     * non-null whenever the folder exists.
     */
    private static void indexFiles(File folder) {
        if (folder != null && folder.exists()) {
            File[] filesM = folder.listFiles();
            if (filesM != null && filesM.length > 0) {
                for (int j = 0; j < filesM.length; ++j) {
                    File fileA = filesM[j];
                    String fileKey = baseNameLower(fileA.getName());
                    themeResourceMap.put(fileKey, fileA.getAbsolutePath());
                }
            }
        }

    }

    /**
     * Clears the old entries only when the new file exists, so a missing config.xml keeps the
     * previous theme's strings. stringCache is not cleared here.
     */
    public static void loadConfigFile(Context context, String configPath) {
        if (configStringMap == null) {
            configStringMap = new HashMap<>();
        }

        File file = new File(configPath);
        if (file.exists()) {
            configStringMap.clear();
            parseXmlConfig(file);
        }
    }

    /**
     * Reads each element child of the document's first node. Its "name" attribute is the key and
     * its text, with every backslash removed, is the value. An element without that attribute
     * throws, and the remaining elements are skipped because the catch ends the loop.
     */
    public static void parseXmlConfig(File file) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations where the parser supports it
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ex) {
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(file);
            Node root = doc.getFirstChild();
            NodeList recipes = root.getChildNodes();

            for (int i = 0; i < recipes.getLength(); ++i) {
                Node recipe = recipes.item(i);
                if (recipe.getNodeType() == 1) {
                    String name = recipe.getAttributes().getNamedItem("name").getNodeValue();
                    String value = recipe.getTextContent().replace("\\", "");
                    configStringMap.put(name, value);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads through readStringSetting and removes backslashes before Color.parseColor, so
     * "#FF0000", "#80FF0000" or a color name work. Empty or invalid text returns fallback.
     */
    public static int readColorSetting(Context context, String key, int fallback) {
        try {
            String v = readStringSetting(context, key).replace("\\", "");
            if (!v.equals("")) {
                return Color.parseColor(v);
            }
        } catch (Exception ex) {
        }

        return fallback;
    }

    public static int parseZero(String input) {
        return 0;
    }

    /**
     * Null, blank or unparsable input returns fallback. "1e2" parses as 100.
     */
    public static float parseFloatOr(String input, float fallback) {
        if (input == null) {
            return fallback;
        } else if (input.trim().equals("")) {
            return fallback;
        } else {
            try {
                return Float.parseFloat(input);
            } catch (Exception ex) {
                return fallback;
            }
        }
    }

    /**
     * Boolean.parseBoolean ignores case, so "TRUE" is true but any other non-empty text, such as
     * "1", is false. Only an empty lookup uses fallback.
     */
    public static boolean readBoolSetting(Context context, String key, boolean fallback) {
        try {
            String v = readStringSetting(context, key);
            if (!v.equals("")) {
                return Boolean.parseBoolean(v);
            }
        } catch (Exception ex) {
        }

        return fallback;
    }

    public static Setting getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        } else {
            return instance;
        }
    }

    /**
     * Launches the loader activity with the path and then ends the process 100 ms later. If the
     * launch throws, the exit is skipped.
     */
    public static void startLauncherWithPath(Context context, String path) {
        if (context == null) {
            return;
        }

        try {
            if (SystemInfo.isWindowsMode()) {
                ThemeManager.launchActivity(context, getAppPackage(context), "com.bramenex.ScreenLoader", path);
            } else {
                ThemeManager.launchActivity(context, getThemePackage(context), getThemePackage(context) + ".ScreenLoader", path);
            }

            exitAfterDelay(context);
        } catch (Exception ex) {
        }

    }

    public static void startScreenLoader(Context context) {
        if (context == null) {
            return;
        }

        try {
            if (SystemInfo.isWindowsMode()) {
                ThemeManager.launchActivity(context, getAppPackage(context), getAppPackage(context) + ".ScreenLoader", null);
            } else {
                ThemeManager.launchActivity(context, getThemePackage(context), getThemePackage(context) + ".ScreenLoader", null);
            }

            exitAfterDelay(context);
        } catch (Exception ex) {
        }

    }

    /**
     * The Handler is bound to the calling thread's Looper, so this must be called on a Looper
     * thread such as the main thread; elsewhere the constructor throws. The delay gives the launch
     * request time to be sent before System.exit.
     */
    public static void exitAfterDelay(Context context) {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 100L);
    }

    public static void exitNow(Context context) {
        System.exit(0);
    }

    /**
     * Produces eight pipe-separated fields: OS and SDK, model, resolution, board plus channel,
     * version name, version code, register count, first-run flag.
     */
    public static String buildDeviceInfo(Context context) {
        if (channelId.equals("") || channelId.equals("ErrorChannel")) {
            channelId = getChannel(context);
        }

        return "Android " + Build.VERSION.RELEASE + ",SDK V" + Build.VERSION.SDK + "|" + Build.MODEL + "|" + screenWidth + "X" + screenHeight + "|" + Build.BOARD + (channelId.equals("") ? "" : "_" + channelId) + "|" + getVersionName() + "|" + getVersionCode() + "|" + registerCount + "|" + isFirstRun;
    }

    /**
     * Takes epoch milliseconds as text and formats the date in the default time zone. Non-numeric
     * text throws NumberFormatException to the caller.
     */
    public static String formatDateMillis(String instr) {
        long timeLong = Long.parseLong(instr);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(timeLong);
        return format.format(date);
    }

    public static String formatSizeString(String value) {
        return StorageUtils.formatSize(Long.parseLong(value));
    }

    public static String formatDateTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date(time);
        return sdf.format(date).toString();
    }

    public static String todayString() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
    }

    public static String nowString() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()).toString();
    }

    /**
     * Returns the last dot and three letters when the extension has exactly three characters:
     * "a.png" gives ".png". "a.jpeg" and names without a dot give ".jpg".
     */
    public static String fileExtension(String filename) {
        return filename.lastIndexOf(".") == filename.length() - 4 ? filename.substring(filename.lastIndexOf(".")) : ".jpg";
    }

    /**
     * (int)(random × 50) is 0 to 49, plus 50 gives 50 to 99, and mod 10 gives a digit that is
     * added to '0'. Each digit covers five of the fifty values, so all ten digits are equally
     * likely.
     */
    public static String randomDigits(int length) {
        String base = "";

        for (int i = 0; i < length; ++i) {
            char x = (char) ((((int) (Math.random() * 50.0D) + 50) % 10) + 48);
            String y = String.valueOf(x);
            base = base + y;
        }

        return base;
    }

    public static String randomCode() {
        return randomDigits(5);
    }

    /**
     * max is exclusive: (3, 5) returns 3 or 4. When max is not greater than min, nextInt throws
     * IllegalArgumentException.
     */
    public static int randomBetween(int min, int max) {
        return min + new Random().nextInt(max - min);
    }

    public static void showAlertWithFlag(Context context, String msg, int flag) {
        showAlertCore(context, msg, false, flag);
    }

    private static int measureTextWidth(TextView view) {
        return (int) view.getPaint().measureText((String) view.getText());
    }

    /**
     * A fontSize of 0 keeps the view's default size. The measured width gets 4 px plus
     * iconSizeAdjust added as padding.
     */
    public static int measureTextLength(Context context, String text, float fontSize) {
        TextView maxTextView = new CustomTextView(context);
        if (fontSize != 0.0F) {
            maxTextView.setTextSize(fontSize);
        }

        maxTextView.setText(text);
        int maxTextLength = measureTextWidth(maxTextView);
        maxTextLength = maxTextLength + 4 + iconSizeAdjust;
        return maxTextLength;
    }

    /**
     * Counts characters above 0xFF as two width units and all others as one. For "ab中文" with
     * maxWidth 3, the loop reaches 4 units at 中 and steps back one, giving "ab" plus the ellipsis.
     * maxWidth 0 gives just the ellipsis for non-empty text.
     */
    public static String truncateText(String text, int maxWidth, String ellipsis) {
        if (text == null) {
            return null;
        } else if (text.length() == 0) {
            return text;
        } else if (maxWidth < 0) {
            return text;
        } else {
            char[] textChars = text.toCharArray();
            int textSize = 0;

            int res;
            // Characters above 0xFF count as two units of width
            for (res = 0; textSize < maxWidth && res < textChars.length; ++res) {
                if (textChars[res] > 255) {
                    textSize += 2;
                } else {
                    ++textSize;
                }
            }

            if (textSize > maxWidth) {
                res -= 1;
            }

            String truncated = new String(textChars, 0, res);
            return !truncated.equals(text) ? truncated + ellipsis : truncated;
        }
    }

    public static void showAlertDialog(Context context, String msg, boolean useAppContext) {
        showAlertCore(context, msg, useAppContext, -1);
    }

    public static void showAlertDialogSimple(Context context, String msg) {
        showAlertDialog(context, msg, false);
    }

    /**
     * windowType -1 keeps the dialog's default height; any other value is passed to setHeight.
     * With useAppContext the dialog is built on the application context, but its texts still come
     * from the given context. Failures while building or showing are swallowed.
     */
    public static void showAlertCore(Context context, String msg, boolean useAppContext, int windowType) {
        if (context == null) {
            return;
        }

        try {
            CommonDialog dialog = new CommonDialog(useAppContext ? context.getApplicationContext() : context);
            dialog.setTitleText(context.getString(com.bramenex.R.string.Alarm));
            dialog.setMessageText(msg);
            dialog.setIconId(com.bramenex.R.drawable.icon_notify);
            dialog.setConfirmButton(context.getString(com.bramenex.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.cancel();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            if (windowType != -1) {
                dialog.setHeight(windowType);
            }
            dialog.show();
            if (soundEnabled) {
                startAudioService(context, "message");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Same alert built on the platform AlertDialog, always on the given context.
     */
    public static void showSystemAlert(Context context, String msg) {
        if (context == null) {
            return;
        }

        try {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(com.bramenex.R.string.Alarm)).setMessage(msg)
                    .setIcon(com.bramenex.R.drawable.icon_notify)
                    .setPositiveButton(context.getString(com.bramenex.R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    di.cancel();
                                }
                            }).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            if (soundEnabled) {
                startAudioService(context, "message");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Skips a null context and swallows errors thrown by ToastUtils.
     */
    public static void showToastSafe(Context context, String msg) {
        if (context != null) {
            try {
                ToastUtils.show(context, msg);
            } catch (Exception ex) {
            }
        }
    }

    public static void showToastSafe(Context context, int resId) {
        if (context != null) {
            try {
                ToastUtils.show(context, resId);
            } catch (Exception ex) {
            }
        }
    }

    public static String buildFlagUrl(Context context, String url) {
        return (url.toLowerCase(Locale.getDefault()).contains("http://") ? "" : (url.toLowerCase(Locale.getDefault()).contains("/tools/") ? defaultServerUrl : serverBaseUrl)) + url + (url.contains("?") ? "&" : "?") + "flag=" + urlEncode(encodeUserInfo(context));
    }

    /**
     * The do-while runs twice per byte: first the high nibble, then the low one. Each nibble
     * becomes '0' to '9' or 'a' to 'f', so 0xA7 gives "a7". The unsigned shift plus mask extracts
     * the high nibble correctly for negative bytes.
     */
    private static String bytesToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();

        for (int i = 0; i < data.length; ++i) {
            int halfbyte = data[i] >>> 4 & 15;
            int two_halfs = 0;

            do {
                if (0 <= halfbyte && halfbyte <= 9) {
                    buf.append((char) (48 + halfbyte));
                } else {
                    buf.append((char) (97 + (halfbyte - 10)));
                }

                halfbyte = data[i] & 15;
            } while (two_halfs++ < 1);
        }

        return buf.toString();
    }

    /**
     * Hashes the platform-default-charset bytes and returns 32 lowercase hex characters.
     */
    public static String md5(String s) throws NoSuchAlgorithmException {
        MessageDigest m = MessageDigest.getInstance("MD5");
        m.update(s.getBytes());
        byte[] bytes = m.digest();
        return bytesToHex(bytes);
    }

    /**
     * Lists apps with usage in the last 60 seconds, excluding this app and system apps. Packages
     * that cannot be looked up are skipped, and before API 21 the list is empty.
     */
    public static List<UsageStats> listRecentApps(Context context) {
        List<UsageStats> stats = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService("usagestats");
            if (usm != null) {
                long time = System.currentTimeMillis();
                for (UsageStats stat : usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 60000L, time)) {
                    String packageName = stat.getPackageName();
                    if (appPackageName.equals(packageName)) {
                        continue;
                    }

                    try {
                        if ((packageManager.getPackageInfo(packageName, 0).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                            stats.add(stat);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return stats;
    }

    /**
     * Uses the recent tasks first. Only when that yields nothing does it scan running processes.
     * The count check comes before each add, so up to 11 packages are collected. Packages whose
     * names contain "bramenex", "phone" or "setting" are skipped, and the map values are null
     * placeholders.
     */
    public static NoSortHashtable getRunningApps() {
        NoSortHashtable apps = getRecentTasks(10);
        if (activityManager == null) {
            return apps;
        }

        if (apps == null || apps.size() <= 0) {
            String[] filters = {"bramenex", "phone", "setting"};
            apps = new NoSortHashtable();
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null) {
                int count = 0;
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (count > 10) {
                        break;
                    }

                    // 300 is the background importance level
                    if (info.importance == 300) {
                        String[] pkgList = info.pkgList;
                        if (pkgList != null && pkgList.length > 0) {
                            String pkg = pkgList[0];
                            if (appPackageName.equals(pkg)) {
                                continue;
                            }

                            boolean filtered = false;
                            for (int k = 0; k < 3; k++) {
                                if (pkg.toLowerCase(Locale.getDefault()).contains(filters[k])) {
                                    filtered = true;
                                }
                            }

                            if (!filtered && !apps.containsKey(pkg)) {
                                try {
                                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                                    if (applicationInfo != null) {
                                        CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
                                        Drawable applicationIcon = packageManager.getApplicationIcon(applicationInfo);
                                        if (applicationLabel != null && applicationIcon != null
                                                && packageManager.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES) != null) {
                                            count++;
                                            apps.put(pkg, null);
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                }
            }
        }

        return apps;
    }

    /**
     * Returns null when the managers are unset or the recent tasks call fails. Packages are added
     * in task order, each once, with the same name filter as getRunningApps.
     */
    private static NoSortHashtable getRecentTasks(int max) {
        if (activityManager != null && packageManager != null) {
            NoSortHashtable apps = new NoSortHashtable();
            List<ActivityManager.RecentTaskInfo> recentTasks;
            try {
                recentTasks = activityManager.getRecentTasks(max, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
            } catch (Exception ex) {
                return null;
            }

            String[] filters = {"bramenex", "phone", "setting"};
            if (recentTasks == null) {
                return null;
            }

            for (int i = 0; i < recentTasks.size(); i++) {
                String packageName = recentTasks.get(i).baseIntent.getComponent().getPackageName();
                boolean filtered = false;
                for (int k = 0; k < 3; k++) {
                    if (packageName.toLowerCase(Locale.getDefault()).contains(filters[k])) {
                        filtered = true;
                    }
                }

                if (!filtered && !apps.containsKey(packageName)) {
                    apps.put(packageName, null);
                }
            }

            if (recentTasks != null) {
                recentTasks.clear();
            }

            return apps;
        }

        return null;
    }

    /**
     * Flips the flag, persists it and mirrors it into booleanFlags. getInstance makes this throw
     * before initConfig.
     */
    public static void toggleIconMask() {
        showIconMask ^= true;
        saveBoolSetting(getInstance().getApplicationContext(), "isShowIconMask", showIconMask);
        putBoolFlag("isShowIconMask", showIconMask);
    }

    /**
     * Confirming flips the mask setting and restarts through startScreenLoader, which also ends
     * the current process.
     */
    public static void showIconMaskDialog(final Activity activity) {
        showIconMaskDialogWith(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                boolean show = Setting.showIconMask ^= true;
                Setting.saveBoolSetting(activity, "isShowIconMask", show);
                Setting.putBoolFlag("isShowIconMask", Setting.showIconMask);
                startScreenLoader(activity);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
    }

    /**
     * Null listeners get defaults: confirm flips the setting and reloads caches without a restart,
     * and cancel does nothing. The message shows the state as it is before the flip.
     */
    public static void showIconMaskDialogWith(final Activity activity, DialogInterface.OnClickListener onConfirm, DialogInterface.OnClickListener onCancel) {
        if (onConfirm == null) {
            onConfirm = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    boolean show = Setting.showIconMask ^= true;
                    Setting.saveBoolSetting(activity, "isShowIconMask", show);
                    Setting.putBoolFlag("isShowIconMask", Setting.showIconMask);
                    SystemInfo.reloadCaches(activity.getApplicationContext());
                }
            };
        }

        if (onCancel == null) {
            onCancel = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            };
        }

        CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitleText(activity.getString(com.bramenex.R.string.Alarm));
        dialog.setMessageText(activity.getString(com.bramenex.R.string.ex_setting_iconbg_switch, new Object[]{showIconMask ? activity.getString(com.bramenex.R.string.ex_setting_show) : activity.getString(com.bramenex.R.string.ex_setting_hide)}));
        dialog.setIconId(com.bramenex.R.drawable.icon_question);
        dialog.setConfirmButton(activity.getString(com.bramenex.R.string.Confirm), onConfirm);
        dialog.setCancelButton(activity.getString(com.bramenex.R.string.Cancel), onCancel);
        dialog.show();
    }

    /**
     * Reloads the user through getInstance, so it throws before initConfig. Returns true when the
     * user name is non-empty.
     */
    public static boolean isUserNameSet() {
        cachedUser = loadUserInfo(getInstance());
        return !TextUtils.isEmpty(cachedUser.UserName);
    }

    /**
     * When the theme package is installed it is launched and the callback runs. Otherwise a
     * full-width dialog offers to download the launcher APK from serverBaseUrl; the callback does
     * not run in that path.
     */
    public static void showSwitchStyleDialog(final Activity activity, final boolean isWindows, int imgId, final Callback callback) {
        if (SystemInfo.isPackageInstalled(activity, getThemePackage(activity))) {
            ThemeManager.launchPackage((Context) activity, getThemePackage(activity));
            if (callback != null) {
                callback.callback();
            }

        } else {
            View contentView = LayoutInflater.from(activity).inflate(com.bramenex.R.layout.comm_switch_style, (ViewGroup) null);
            final Dialog dialog = new Dialog(activity, com.bramenex.R.style.MenuDialog);
            AQuery aq = new AQuery(contentView);
            aq.id(com.bramenex.R.id.img).image(imgId);
            aq.id(com.bramenex.R.id.message).text(activity.getResources().getString(isWindows ? com.bramenex.R.string.swi_home_tip_windows : com.bramenex.R.string.swi_home_tip_android, new Object[]{isWindows ? activity.getResources().getString(com.bramenex.R.string.swi_home_tip_windows) : activity.getResources().getString(com.bramenex.R.string.swi_home_tip_android)}));
            aq.id(com.bramenex.R.id.apply).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonDialog mDialog = new CommonDialog(activity);
                    mDialog.setTitleText(activity.getResources().getString(com.bramenex.R.string.Tips));
                    mDialog.setMessageText(activity.getResources().getString(isWindows ? com.bramenex.R.string.ex_app_need_install_windows : com.bramenex.R.string.ex_app_need_install_android));
                    mDialog.setConfirmButton(activity.getResources().getString(com.bramenex.R.string.Confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            ThemeManager.sendDownloadRequest(serverBaseUrl + "resource/download/bramenexAndroid.apk", activity.getResources().getString(isWindows ? com.bramenex.R.string.windows_launcher : com.bramenex.R.string.android_launcher), activity);
                        }
                    });
                    mDialog.setCancelButton(activity.getResources().getString(com.bramenex.R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.cancel();
                        }
                    });
                    mDialog.show();
                    dialog.cancel();
                }
            });
            dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wl);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Stores "true" or "false", matching what isSettingTrue reads.
     */
    public static void putBoolFlag(String key, boolean value) {
        booleanFlags.put(key, String.valueOf(value));
    }

    public void checkLocaleFlag() {
        boolean foreignLocale = isForeignLocale;
    }

    /**
     * Matches this process id against the running processes. Returns null when none matches or the
     * lists are unavailable.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService("activity");
        if (mActivityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
            if (appProcessList != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
                    if (appProcess != null && appProcess.pid == pid) {
                        return appProcess.processName;
                    }
                }
            }
        }

        return null;
    }

    /**
     * API 9 and up opens the app details screen by action and package URI. API 8 passes the
     * package in the "pkg" extra, and older versions in the longer extra name, to the same
     * settings activity.
     */
    public static void openAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", packageName, null));
        } else {
            String extraName = sdk == 8 ? "pkg" : "com.android.settings.ApplicationPkgName";
            intent.setAction("android.intent.action.VIEW");
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(extraName, packageName);
        }
        context.startActivity(intent);
    }

    /**
     * Hides the keyboard for the window that the view is attached to.
     */
    public static void hideSoftInput(Context context, View view) {
        ((InputMethodManager) context.getSystemService("input_method"))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String nullSafeString(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Null and ColorDrawable give null. Any other drawable must be a BitmapDrawable, or the cast
     * throws ClassCastException.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable != null && !(drawable instanceof ColorDrawable)) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /**
     * Only a lowercase ".png" ending keeps PNG. Every other existing file is re-encoded as JPEG at
     * quality 80, overwriting the file.
     */
    public static void compressFileAtPath(String filename) {
        File sourceFileTmp = new File(filename);
        if (sourceFileTmp.exists()) {
            if (filename.endsWith(".png")) {
                compressFileInPlace(sourceFileTmp, Bitmap.CompressFormat.PNG);
            } else {
                compressFileInPlace(sourceFileTmp, null);
            }

        }
    }

    /**
     * Decodes at full size and writes the result back to the same path. A decode failure stops the
     * rewrite, and the file is left as it was.
     */
    public static void compressFileInPlace(File tempFileName, Bitmap.CompressFormat format) {
        BitmapFactory.Options imgOpt = new BitmapFactory.Options();
        imgOpt.inJustDecodeBounds = true;

        try {
            BitmapFactory.decodeFile(tempFileName.getAbsolutePath(), imgOpt);
            imgOpt.inJustDecodeBounds = false;
            imgOpt.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeFile(tempFileName.getAbsolutePath(), imgOpt);
            File quality = new File(tempFileName.getAbsolutePath());

            try {
                FileOutputStream out = new FileOutputStream(quality);
                try {
                    if (bitmap.compress(format == null ? Bitmap.CompressFormat.JPEG : format, 80, out)) {
                        out.flush();
                    }
                } finally {
                    out.close();
                }
            } catch (Exception ex) {
            }
        } catch (OutOfMemoryError ex) {
        }

        File quality1 = new File(tempFileName.getAbsolutePath());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try {
            BufferedInputStream input = new BufferedInputStream(new FileInputStream(quality1));
            int bufferSize = Math.min(input.available(), 16384);
            byte[] buffer = new byte[bufferSize];
            int read;
            while ((read = input.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }

            bytes.close();
            input.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
        }

    }

    public static void saveDrawable(Drawable drawable, String filename) {
        saveDrawable(drawable, filename, true);
    }

    /**
     * Only a BitmapDrawable is written, always as PNG; other drawables are ignored.
     */
    private static void saveDrawable(Drawable drawable, String filename, boolean png) {
        if (drawable instanceof BitmapDrawable) {
            saveBitmapPng(((BitmapDrawable) drawable).getBitmap(), filename);
        }
    }

    public static void saveBitmapPng(Bitmap bmp, String filename) {
        saveBitmapFormat(bmp, filename, Bitmap.CompressFormat.PNG);
    }

    /**
     * The result is storageDir, then the encoded URL key, then "_http" for http and https URLs,
     * then ".png". clearImageCache keeps files with "_http" in their names.
     */
    public static String buildPngCachePath(String url) {
        String localFilePath = url.toLowerCase(Locale.getDefault());
        boolean flagHttp = localFilePath.contains("http://") || localFilePath.contains("https://");
        localFilePath = storageDir + (storageDir.endsWith("/") ? "" : "/") + encodeCacheKey(url) + (flagHttp ? "_http" : "") + ".png";
        return localFilePath;
    }

    /**
     * Base64 of the value with '.', '=' and '/' removed so it forms one file name. Keys longer
     * than 60 characters keep only the last 60. The result is memoized.
     */
    private static String encodeCacheKey(String value) {
        String key;
        if (encodedNameCache.containsKey(value)) {
            key = encodedNameCache.get(value);
        } else {
            key = new String(com.ixvaria.codec.Base64Codec.encode(value.getBytes())).replace(".", "").replace("=", "").replace("/", "");
            if (key.length() > 60) {
                key = key.substring(key.length() - 60);
            }
            encodedNameCache.put(value, key);
        }
        return key;
    }

    /**
     * The intent URI of a MAIN and LAUNCHER intent for the component. It is the text that
     * buildPngCachePath encodes into the icon file name.
     */
    private static String buildLaunchUri(String packageName, String className) {
        ComponentName name = new ComponentName(packageName, className);
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setComponent(name);
        return intent.toUri(0);
    }

    /**
     * The path is cached by "package:class" and depends on storageDir at the time of the first
     * call, which is why ensureAppDirs clears noSortCache.
     */
    public static String getLaunchIconPath(String packageName, String className) {
        String key = packageName + ":" + className;
        if (noSortCache.containsKey(key)) {
            return noSortCache.get(key).toString();
        }
        String path = buildPngCachePath(buildLaunchUri(packageName, className));
        noSortCache.put(key, path);
        return path;
    }

    /**
     * Deletes the contents of a folder tree, but not the folder it is given; an empty or
     * unreadable folder returns at once. A plain file is deleted.
     */
    public static void deleteRecursively(File file) {
        if (file != null) {
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] childFiles = file.listFiles();
                    if (childFiles == null || childFiles.length == 0) {
                        return;
                    }

                    for (File childFile : childFiles) {
                        if (childFile.isDirectory()) {
                            deleteRecursively(childFile);
                        }

                        childFile.delete();
                    }
                } else {
                    file.delete();
                }

            }
        }
    }

    /**
     * Deletes the .jpg and .png files directly in storageDir whose names lack "_http", then
     * removes the bg_v.jpg entry from IconCache so that it is not served from memory.
     */
    public static void clearImageCache(Context context) {
        String[] allCacheImage = FileCopier.listFiles(storageDir, new String[]{".jpg", ".png"});
        if (allCacheImage != null) {
            int l = allCacheImage.length;

            for (int i = 0; i < l; ++i) {
                String cn = allCacheImage[i];
                if (!cn.toLowerCase(Locale.getDefault()).contains("_http")) {
                    FileCopier.deleteFile(storageDir + cn);
                }
            }
        }

        IconCache.getInstance(context).remove(storageDir + "bg_v.jpg");
    }

    public static void deleteBackgroundCache(Context context) {
        FileCopier.deleteFile(storageDir + "bg_v.jpg");
        FileCopier.deleteFile(storageDir + "wndbg.jpg");
    }

    public static void deleteWallpaperCache() {
        File file = new File(storageDir + "bg_v.jpg");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Stretches the resource to exactly maxWidth by maxHeight without keeping the aspect ratio. An
     * id that does not decode throws NullPointerException.
     */
    public static Bitmap loadBitmapScaled(Context context, int iconId, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), iconId, options);
        int width = b.getWidth();
        int height = b.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = (float) maxWidth / (float) width;
        float scaleHeight = (float) maxHeight / (float) height;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
    }

    /**
     * The same absolute parameters are passed to the constructor and set again before adding.
     */
    public static CheckBoxGroup addSeparatorView(Context context, ViewGroup parent, int x, int y, int width, int height) {
        CheckBoxGroup view = null;
        view = new CheckBoxGroup(context, new AbsoluteLayout.LayoutParams(width, height, x, y));
        view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
        parent.addView(view);
        return view;
    }

    /**
     * With autoWidth the given width is replaced by the text width at scaleMedium(12) plus size60.
     * innerId is stored as the view tag.
     */
    public static CustomCheckBox addCheckBox(Context context, ViewGroup parent, String text, String innerId, int x, int y, int width, int height, boolean autoWidth) {
        CustomCheckBox checkBoxA = null;
        checkBoxA = new CustomCheckBox(context);
        checkBoxA.setText(text);
        checkBoxA.setTag(innerId);
        checkBoxA.setTextSize((float) scaleMedium(12));
        checkBoxA.setTextColor(Color.BLACK);
        checkBoxA.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        if (autoWidth) {
            width = measureTextLength(context, text, (float) scaleMedium(12)) + size60;
        }

        checkBoxA.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
        parent.addView(checkBoxA);
        return checkBoxA;
    }

    public static CustomCheckBox addCheckBoxDefault(Context context, ViewGroup parent, String text, String innerId, int x, int y, int width, int height) {
        return addCheckBox(context, parent, text, innerId, x, y, width, height, true);
    }

    /**
     * LabeledEditText gets the same absolute parameters through its constructor and through
     * updateLayout.
     */
    public static LabeledEditText addLabeledControl(Context context, ViewGroup parent, String text, String placeholder, String button, int x, int y, int width, int height) {
        LabeledEditText controlA = null;
        controlA = new LabeledEditText(context, text, placeholder, button, new AbsoluteLayout.LayoutParams(width, height, x, y));
        controlA.updateLayout(new AbsoluteLayout.LayoutParams(width, height, x, y));
        parent.addView(controlA);
        return controlA;
    }

    public static LabeledEditText addLabeledControlWide(Context context, ViewGroup parent, String text, String placeholder, String button, int inputType, int x, int y, int width, int height) {
        LabeledEditText controlA = null;
        controlA = new LabeledEditText(context, text, placeholder, button, inputType, new AbsoluteLayout.LayoutParams(width, height, x, y));
        controlA.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
        parent.addView(controlA);
        return controlA;
    }

    /**
     * Replaces any existing file. The bitmap is recycled after writing, so callers must not use it
     * again. Only createNewFile lets an IOException reach the caller; write errors are swallowed.
     */
    public static void writeBitmapPng(Bitmap bm, String fileName) throws IOException {
        File myCaptureFile = new File(fileName);
        if (myCaptureFile.exists()) {
            myCaptureFile.delete();
        }

        myCaptureFile.createNewFile();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(myCaptureFile);
        } catch (Exception ex) {
        }

        try {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception ex) {
        }

        try {
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        } catch (Exception ex) {
        }

        try {
            out.close();
        } catch (Exception ex) {
        }

    }

    /**
     * An existing file is deleted first. The quality argument is 0, which PNG ignores because it
     * is lossless but which gives the lowest JPEG quality. A null bitmap writes nothing.
     */
    public static void saveBitmapFormat(Bitmap bmp, String filename, Bitmap.CompressFormat format) {
        if (bmp != null) {
            // 调用处给的都是完整的文件路径（图标、截图、缩略图），读的地方也按这个路径读
            String localFilePath = filename;
            File fileTemp = new File(localFilePath);
            if (fileTemp.exists()) {
                fileTemp.delete();
            }

            if (!fileTemp.exists()) {
                try {
                    FileOutputStream out = new FileOutputStream(fileTemp);
                    try {
                        if (bmp.compress(format, 0, out)) {
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                } catch (Exception ex) {
                }
            }

        }
    }

    public static String passThrough(Context context, String input) {
        return input;
    }

    /**
     * The cache file name encodes resource, radius and size, so each combination is rendered once.
     * On a hit the file is decoded scaled toward width and height. On a miss the rounded mask is
     * drawn, the bitmap is composited into it with SRC_IN so only pixels inside the rounded
     * rectangle survive, and the full-size result is saved and returned. The source is a fresh
     * decode, so it is recycled.
     */
    public static Bitmap createRoundedBitmap(Context context, int resource, int pixels, int width, int height) {
        try {
            String cachePath = storageDir + "rc_" + resource + "_" + pixels + "_" + width + "_" + height + ".png";
            if ((new File(cachePath)).exists()) {
                return decodeScaledFile(cachePath, width, height);
            }

            Bitmap bitmap = getDrawableBitmap(context, resource);
            if (bitmap == null) {
                return null;
            } else {
                Bitmap output2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output2);
                Paint paint = new Paint();
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RectF rectF = new RectF(rect);
                float roundPx = (float) pixels;
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(-12434878);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, paint);

                try {
                    File cacheFile = new File(cachePath);
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }

                    cacheFile.createNewFile();
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(cacheFile);
                    } catch (Exception ex) {
                    }

                    try {
                        output2.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    } catch (Exception ex) {
                    }

                    try {
                        out.close();
                    } catch (Exception ex) {
                    }
                } catch (IOException ex) {
                }

                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                return output2;
            }
        } catch (OutOfMemoryError ex) {
            return null;
        }
    }

    /**
     * 基础初始化：记下实例，打开配置库（com.bramenex.Setting 另有完整版本）
     */
    public void initConfig() {
        instance = this;
        initDatabase(this);
    }

    /**
     * 平板（最短边不小于 600dp）用横向的大屏布局
     */
    public static boolean isTablet() {
        // Compares the shorter side in pixels with 600 dp: 1080 px at density 3 is 360 dp, so
        // false; 1600 px at density 2 is 800 dp, so true.
        return Math.min(screenWidth, screenHeight) >= 600 * density;
    }

    /**
     * 每日任务是否可做：已登录且开着任务中心
     */
    public static boolean isTaskEnabled() {
        return isUserNameSet() && com.bramenex.Setting.showTaskCenter;
    }

    /**
     * 启动某个文件夹（如 "startup"）里的应用，条目格式 ",包名:类名^名称,"
     */
    public static void runStartup(Context context, String dirKey) {
        // Entries whose component part has no colon, and empty entries, are skipped. Each launch
        // adds FLAG_ACTIVITY_NEW_TASK because the context need not be an Activity. Failed launches
        // are ignored and the loop continues.
        String[] entries = readSetting(context, dirKey, "").split(",");
        for (String entry : entries) {
            if (entry.equals("")) {
                continue;
            }
            String component = splitCaretPair(entry)[0];
            if (!component.contains(":")) {
                continue;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName(component.split(":")[0], component.split(":")[1]));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 统计：上报错误信息
     */
    public static void reportError(Context context, String msg) {
        // A null message is sent as "".
        MobclickAgent.reportError(context, nullSafeString(msg));
    }

    /**
     * 统计：上报事件
     */
    public static void reportEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * 已登录且设了头像
     */
    public static boolean hasHeadImage() {
        // isUserNameSet refreshes cachedUser before its head image field is read, so this also
        // throws before initConfig.
        return isUserNameSet() && !TextUtils.isEmpty(cachedUser.HeadIMG);
    }

    /**
     * 窗口位置按横竖屏分开保存
     */
    public static String positionKeySuffix() {
        // Gives "_1" in portrait, including square screens, and "_2" in landscape.
        return "_" + getScreenOrientation();
    }

    /**
     * 字体改了（删除或换回默认），重新读入当前字体
     */
    public static void notifyFontChanged(Context context) {
        // Clearing first means a deleted font file leaves no typeface, because loadCustomFont
        // keeps the old one when the file is missing.
        customTypeface = null;
        loadCustomFont(context);
    }

    /**
     * 内存不足时清掉缓存
     */
    public static void handleOutOfMemory(Context context) {
        // Delegates the cache clearing to com.bramenex.Setting and then asks the runtime to
        // collect.
        com.bramenex.Setting.clearCaches(context);
        System.gc();
    }

    /**
     * 低配设备（QVGA 小屏）
     */
    public static boolean isLowEndDevice() {
        return isHalfScale;
    }

    /**
     * 列新目录前先放掉上个目录的缩略图
     */
    public static void prepareFileListing() {
        System.gc();
    }

    /**
     * 用主题图标前确保主题资源已建好索引
     */
    public static void prepareThemeIcon(Context context, String name) {
        // Builds the index only while it is still null, so an index that already exists is not
        // refreshed here.
        if (!themePackage.equals("") && themeResourceMap == null) {
            loadThemeResources(context);
        }
    }

    /**
     * 主题里某张面板图的宽度，主题没有这张图时为 0
     */
    public static int getPanelDimension(String name) {
        // Reads only the image bounds. An unreadable file leaves outWidth at -1, which the max
        // turns into 0.
        if (themeResourceMap == null || !themeResourceMap.containsKey(name)) {
            return 0;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(themeResourceMap.get(name), options);
        return Math.max(options.outWidth, 0);
    }

    /**
     * 任务栏用的图，按任务栏高度等比缩放
     */
    public static Bitmap scaleBitmapForBar(Context context, int resId) {
        // Keeps the aspect ratio at titleBarHeight: a 200x100 image with a 90 px bar becomes
        // 180x90. Null, zero-height images or an unset bar height return the bitmap unscaled.
        Bitmap bitmap = getDrawableBitmap(context, resId);
        if (bitmap == null || bitmap.getHeight() == 0 || titleBarHeight <= 0) {
            return bitmap;
        }
        int width = Math.max(1, bitmap.getWidth() * titleBarHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, titleBarHeight, true);
    }

    /**
     * 选择目录时默认的文档文件夹名
     */
    public static String getDocumentDirName() {
        return "Documents";
    }

    /**
     * 带背景图、图标和文字颜色的按钮（播放器列表按钮）
     */
    public static ImageButtonEx addTextButton(Context context, ViewGroup parent, String text, int textColor, int imageId, int x, int y, int width, int height, int bgResId) {
        ImageButtonEx imageButtonEx = new ImageButtonEx(context, text, textColor, bgResId, width, height, imageId, size16, size16);
        parent.addView(imageButtonEx, new AbsoluteLayout.LayoutParams(width, height, x, y));
        return imageButtonEx;
    }

    /**
     * 需要的模板（当前主题包）没装时提示并返回 true
     */
    public static boolean checkNotInstalled(Context context, String msg) {
        // Warns only when a theme package is set and SystemInfo reports it as not installed; with
        // no theme set the result is false.
        if (!themePackage.equals("") && !SystemInfo.isPackageInstalled(context, themePackage)) {
            showToast(context, msg);
            return true;
        }
        return false;
    }

    /**
     * Run by showSwitchStyleDialog after it launches an installed theme package.
     */
    public interface Callback {
        void callback();
    }

    /**
     * Layout rectangle returned by getBounds. right and bottom are derived as left plus width and
     * top plus height, so negative MATCH_PARENT or WRAP_CONTENT sizes carry into them.
     */
    public static class LayoutBounds {
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int width;
        public int height;
        // 在屏幕上的位置（getBounds(View) 时填）
        public int screenX;
        public int screenY;

        public LayoutBounds() {
        }
    }

    private static enum ScreenMode {
        VGA,
        QVGA;

        private ScreenMode() {
        }
    }

    /**
     * Screen class chosen by the size rules in loadScreenAdjustments. It selects the multiplier in
     * scaleWithRate and the offsets in scaleMedium and scaleWithOffset.
     */
    public static enum ScreenRate {
        QVGA,
        WQVGA,
        HVGA,
        VGA,
        WVGA,
        SVGA,
        SWVGA,
        SSWVGA,
        SperVGA,
        TwoKDipx,
        TwoKDipxEX;

        private ScreenRate() {
        }
    }

    /**
     * Style codes are not in declaration order: DefaultWindow is 4 and Windows10 is 5. fromValue
     * searches linearly and returns null for an unknown code, so callers must handle null.
     */
    public static enum SystemStyle {
        Windows7(1),
        Vista(2),
        XP(3),
        Windows10(5),
        DefaultWindow(4);

        private int value;

        private SystemStyle(int value) {
            this.value = value;
        }

        public static Setting.SystemStyle fromValue(int value) {
            for (Setting.SystemStyle s : values()) {
                if (s.getValue() == value) {
                    return s;
                }
            }

            return null;
        }

        public int getValue() {
            return this.value;
        }
    }
}
