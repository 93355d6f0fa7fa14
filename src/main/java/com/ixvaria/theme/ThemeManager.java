/*
 * Static helpers for theme packages: a fixed set of directories under the storage root, extracting
 * a theme archive into them, copying bundled assets, starting activities, packages and the package
 * installer, and requesting downloads by broadcast. installOrLaunchTheme drives the main flow. An
 * installed theme package is offered through a confirmation dialog that ends in setWindowsStyle. A
 * missing one goes to installTheme, which installs a bundled asset or, failing that, asks the user
 * and then calls downloadTheme. setWindowsStyle records the chosen style in Setting and restarts
 * the app's loader activity with a ThemeData parcel. Most failures are caught and turned into
 * false results or silent returns.
 */
package com.ixvaria.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bramenex.R;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobiletool.ThemeData;
import com.sollanix.control.CommonDialog;
import com.sollanix.mobiletool.ArchiveExtractor;
import android.util.Log;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主题包管理
 */
public class ThemeManager {
    /**
     * Reports either a response object on success or an error message on failure.
     */
    public static interface ThemeCallback {
        void onSuccess(Object response);

        void onError(String error);
    }

    /**
     * These paths are computed once, when the class loads, from getThemeRootDir.
     * Setting.sdcardRoot must therefore hold its value before ThemeManager is first used, and
     * later changes to it do not move these paths.
     */
    public static String metaInfDir = getThemeRootDir() + "/theme_res/win/META-INF/";
    public static String drawableDir = getThemeRootDir() + "/theme_res/win/res/drawable/";
    public static String drawableHdpiDir = getThemeRootDir() + "/theme_res/win/res/drawable-hdpi/";
    public static String drawableZhDir = getThemeRootDir() + "/theme_res/win/res/drawable-zh/";
    public static String layoutDir = getThemeRootDir() + "/theme_res/win/res/layout/";
    public static String armeabiDir = getThemeRootDir() + "/theme_res/win/res/armeabi/";
    public static String armeabiV7aDir = getThemeRootDir() + "/theme_res/win/res/armeabi-v7a/";
    public static String mipsDir = getThemeRootDir() + "/theme_res/win/res/mips/";
    public static String x86Dir = getThemeRootDir() + "/theme_res/win/res/x86/";
    /**
     * themeDir is the common parent of the resource directories, the target of extraction, and the
     * tree that deleteThemeDir removes.
     */
    public static String themeDir = getThemeRootDir() + "/theme_res/win/";
    public static String assetsDir = getThemeRootDir() + "/theme_res/win/assets/";

    public static String stripHtmlTags(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        String regex = "<([^>]*)>"; // 旨在去除<>之间的内容
        Pattern p = Pattern.compile(regex); // 把正则表达式封装为一个对象
        Matcher m = p.matcher(s); // 获得匹配器对象
        StringBuffer sb = new StringBuffer();
        // Replaces each match with nothing, and appendTail adds the text after the last tag. For
        // example, "<b>Hi</b> there" becomes "Hi there"; a lone '<' with no closing '>' is kept.
        for (boolean result = m.find(); result; result = m.find()) {
            m.appendReplacement(sb, "");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Creates the directory layout under themeDir and unzips the archive into it. Does nothing if
     * the archive file does not exist.
     */
    public static void extractThemeArchive(String fullPath) {
        File archiveFile = new File(fullPath);
        try {
            if (archiveFile.exists()) {
                File assetsFile = new File(assetsDir);
                if (!assetsFile.exists()) {
                    assetsFile.mkdir();
                }

                if (!(new File(metaInfDir)).exists()) {
                    (new File(metaInfDir)).mkdirs();
                }

                if (!(new File(drawableDir)).exists()) {
                    (new File(drawableDir)).mkdirs();
                }

                if (!(new File(drawableHdpiDir)).exists()) {
                    (new File(drawableHdpiDir)).mkdirs();
                }

                if (!(new File(drawableZhDir)).exists()) {
                    (new File(drawableZhDir)).mkdirs();
                }

                if (!(new File(layoutDir)).exists()) {
                    (new File(layoutDir)).mkdirs();
                }

                if (!(new File(armeabiDir)).exists()) {
                    (new File(armeabiDir)).mkdirs();
                }

                if (!(new File(armeabiV7aDir)).exists()) {
                    (new File(armeabiV7aDir)).mkdirs();
                }

                if (!(new File(mipsDir)).exists()) {
                    (new File(mipsDir)).mkdirs();
                }

                if (!(new File(x86Dir)).exists()) {
                    (new File(x86Dir)).mkdirs();
                }
                if (!(new File(assetsDir)).exists()) {
                    (new File(assetsDir)).mkdirs();
                }

                // The directories are created before unzipping, so each resource subfolder exists
                // even when the archive has no entries for it.
                ArchiveExtractor.unzip(archiveFile.getPath(), themeDir);
            }
        } catch (Exception e) {
            // Any exception, whether from creating directories or from unzipping, deletes the
            // archive file.
            if (archiveFile.exists()) {
                archiveFile.delete();
            }
        }
    }

    /**
     * Returns true only when the whole asset has been streamed to toFilePath; any exception, such
     * as a missing asset, yields false. An existing file at the path is overwritten.
     */
    public static boolean copyAssetToFile(Context context, String assetFileName, String toFilePath) {
        boolean result = false;
        InputStream is = null;
        try {
            is = context.getAssets().open(assetFileName);
            File toFile = new File(toFilePath);
            toFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(toFile);
            byte[] buffer = new byte[1024];
            int length = is.read(buffer);
            // read returns -1 at the end of the stream, which ends the loop; data is copied in
            // chunks of up to 1024 bytes.
            while (length > 0) {
                outputStream.write(buffer, 0, length);
                length = is.read(buffer);
            }
            outputStream.close();
            is.close();
            result = true;

        } catch (Exception e) {
        }

        return result;
    }

    public static String getThemeRootDir() {
        return Setting.sdcardRoot;
    }

    /**
     * Delegates with an empty parameter string, so the started activity receives "Para" as "".
     */
    public static boolean launchApp(Context context, String pkgName, String appClassName) {
        return launchActivity(context, pkgName, appClassName, "");
    }

    /**
     * className is used as the package name. The activity is first resolved through
     * Setting.packageManager. If that throws, for example because the activity does not exist, the
     * method falls back to the package's own launch intent and returns launchPackage's result.
     */
    public static boolean launchActivity(Context context, String className, String acitivityName, String parameters) {
        Intent intent = null;
        try {
            ComponentName cn = new ComponentName(className, acitivityName);
            ActivityInfo info = Setting.packageManager.getActivityInfo(cn, 0);
            intent = new Intent();
            intent.setComponent(new ComponentName(info.applicationInfo.packageName, info.name));
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        } catch (Exception e) {
            // 如果指定的类不存在，采用Launch方式
            try {
                return launchPackage(context, className);
            } catch (Exception e1) {
                return false;
            }
        }
        try {
            intent.putExtra("Para", parameters);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            return false;
        }

        return true;

    }

    /**
     * Opens the file with the system viewer as a package archive. A true result only means the
     * intent was started, not that installation succeeded.
     */
    public static boolean installApk(Context context, String path) {
        Log.d("777", path);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String type = "application/vnd.android.package-archive";
            intent.setDataAndType(Uri.parse("file://" + path), type);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Follows the same flow as launchActivity but also attaches the parcelable under a fixed key.
     * On the launchPackage fallback, neither the parcelable nor the parameters are attached.
     */
    public static boolean launchActivityWithParcel(Context context, String className, String activityName,
            String parameters, Parcelable parcelable) {
        Intent intent = null;
        try {
            ComponentName cn = new ComponentName(className, activityName);
            ActivityInfo info = Setting.packageManager.getActivityInfo(cn, 0);
            intent = new Intent();
            intent.setComponent(new ComponentName(info.applicationInfo.packageName, info.name));
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("{00D2DF54-B448-415F-AB7C-E0C6B6D3E608}", parcelable);
        } catch (Exception e) {
            // 如果指定的类不存在，采用Launch方式
            try {
                return launchPackage(context, className);
            } catch (Exception e1) {
                return false;
            }
        }
        try {
            intent.putExtra("Para", parameters);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            return false;
        }

        return true;

    }

    /**
     * A null rarUrl falls back to the default server's zip file. The download is requested by
     * broadcast with a type string of the form "theme|parameters|type"; for example, parameters
     * "p" and type "2" give "theme|p|2".
     */
    private static void downloadTheme(Context context, String rarUrl, String name, String themeName,
            final String parameters, String type) {
        if (rarUrl == null) {
            // 如果没有下载地址，就下载默认主题
            rarUrl = Setting.defaultServerUrl + "resource/download/android.zip";
        }
        File themeRarFile = new File(Setting.rarThemeDir);
        // Makes sure Setting.rarThemeDir exists before the download is requested.
        if (!themeRarFile.exists()) {
            themeRarFile.mkdirs();
        }
        sendDownloadBroadcast(rarUrl, "theme" + "|" + parameters + "|" + type, true, context);
    }

    /**
     * Passes a null className and sets needNotify to true, so a theme that is not installed leads
     * to the install prompt.
     */
    public static void launchTheme(Context context, String id, String parameters) {
        installOrLaunchTheme(context, id, null, true, parameters);

    }

    /**
     * Returns false if resolving or starting the launch intent throws any exception.
     */
    public static boolean launchPackage(Context context, String pkgName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            context.startActivity(intent);
        } catch (Exception e) // 找不到制定的Activity.
        {
            return false;
        }
        return true;
    }

    public static void sendDownloadRequest(String rarUrl, String fileName, Context context) {
        sendDownloadBroadcast(rarUrl, fileName, true, context);
    }

    /**
     * Sends an implicit broadcast with the download action, carrying the address as "url", the
     * label as "type" and the window flag as "isShowWnd".
     */
    public static void sendDownloadBroadcast(String downloadpath, String downname, boolean showWnd, Context context) {
        Intent intent = new Intent();
        intent.putExtra("url", downloadpath);
        intent.putExtra("type", downname);
        intent.putExtra("isShowWnd", showWnd);
        intent.setAction("com.bramenex.com_download");
        context.sendBroadcast(intent);
    }

    /**
     * Shows the confirmation dialog; confirming calls setWindowsStyle with enabled set to false.
     */
    public static void promptEnableStyle(Context context, String type, String id) {
        promptOrEnableStyle(context, type, id, true, false);
    }

    /**
     * Applies the style immediately, without a dialog.
     */
    public static void enableWindowsStyle(Context context, String id) {
        setWindowsStyle(context, id, false);
    }

    /**
     * Recursively removes the whole themeDir tree, so every extracted resource is deleted,
     * whatever themeName is.
     */
    public static void deleteThemeDir(String themeName) {
        Setting.deleteRecursively(new File(themeDir));
    }

    /**
     * Tries the bundled asset first. It is copied to a randomly named cache file such as
     * ".../temp123456.zip" and handed to installApk; if that succeeds and needNotify is set,
     * launchApp starts id with className. If the copy fails, a non-empty msg asks the user before
     * calling downloadTheme, and an empty msg starts the download at once.
     */
    public static void installTheme(final Context context, final String id, String className, final String assetFileName,
            final String rarUrl, String msg, boolean needNotify, final String themeName,
            final String parameters, final String type) {
        // 安装 首先拷贝到缓存目录，再进行安装
        String tempFileName = context.getCacheDir().getAbsolutePath() + "/temp" + Setting.randomDigits(6) + ".zip";
        if (copyAssetToFile(context, assetFileName, tempFileName)) {
            if (installApk(context, tempFileName)) {
                if (needNotify) {
                    String appClass = className;
                    String appName = id;
                    launchApp(context, appName, appClass);
                }
            }
        } else {
            // 因该主题不在内置Assets中，需要向用户询问是否安装
            if (!msg.equals("")) {
                CommonDialog noCancelDialog;
                try {
                    // Errors while building or showing the dialog are swallowed, so no download
                    // starts in that case.
                    noCancelDialog = new CommonDialog(context);
                    String title = context.getString(R.string.Alarm);
                    noCancelDialog.setDialogTitle(title);
                    noCancelDialog.setMessageText(msg);
                    noCancelDialog.setIconId(R.drawable.icon_question);
                    noCancelDialog.setConfirmButton(context.getString(R.string.yes),
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadTheme(context, rarUrl, themeName, id, parameters, type);

                                }
                            });
                    noCancelDialog.setCancelButton(context.getString(R.string.no),
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    noCancelDialog.show();
                } catch (Exception e) {
                }
            } else {
                downloadTheme(context, rarUrl, themeName, id, parameters, type);

            }

        }

    }

    /**
     * id may take the form "package|type". "pkg.a|2" gives pkgName "pkg.a" and type "2", while
     * "pkg.a|" splits into one element, so type is "". If the package is installed and pkgName +
     * ".MainActivity" resolves, the theme is offered through promptEnableStyle; otherwise the
     * install path below runs.
     */
    public static void installOrLaunchTheme(Context context, String id, String className, boolean needNotify,
            String parameters) {
        String pkgName = "";
        String type = "";
        if (id.contains("|")) {
            String[] splitResult = id.split("\\|");
            // splitResult = [0,软件包名][1,类型]
            type = (splitResult != null && splitResult.length > 1) ? splitResult[1] : "";
            pkgName = (splitResult != null && splitResult.length > 0) ? splitResult[0] : id;
        } else {
            pkgName = id;
            type = "";
        }
        if (SystemInfo.isPackageInstalled(context, pkgName)) {
            String appName = pkgName;
            String appClass = pkgName + ".MainActivity";
            ComponentName cn = new ComponentName(appName, appClass);
            try {
                ActivityInfo info = Setting.packageManager.getActivityInfo(cn, 0);
                promptEnableStyle(context, info.loadLabel(Setting.packageManager).toString(), appName);
                return;
            } catch (Exception e) {
            }
        }
        String assetFileName = "xxx";
        String appClass = pkgName + ".MainActivity";
        String appName = pkgName;
        // For pkgName "x.y", this is serverBaseUrl + "themefile/x.y/x.y.zip".
        String rarUrl = Setting.serverBaseUrl + "themefile/" + appName + "/" + appName + ".zip";
        String promptMsg = "";
        // needNotify only decides whether a prompt message is set; with an empty message,
        // installTheme downloads without asking.
        if (needNotify) {
            promptMsg = context.getString(R.string.ex_style_need_install);
        }
        boolean launchNow = true;
        // className is passed in installTheme's themeName position, and launchNow always passes
        // true as needNotify.
        installTheme(context, appName, appClass, assetFileName, rarUrl, promptMsg, launchNow, className, parameters,
                type);

    }

    /**
     * type is the label shown in the ex_style_enable message. With promptNow false, the style is
     * applied immediately. Exceptions from building the dialog are swallowed.
     */
    public static void promptOrEnableStyle(final Context context, final String type, final String id,
            boolean promptNow, final boolean enabled) {
        try {
            if (promptNow) {
                CommonDialog noCancelDialog = new CommonDialog(context);
                String title = context.getString(R.string.Tips);
                noCancelDialog.setDialogTitle(title);
                noCancelDialog.setMessageText(context.getString(R.string.ex_style_enable, type));
                noCancelDialog.setIconId(R.drawable.icon_question);
                noCancelDialog.setConfirmButton(context.getString(R.string.Confirm),
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setWindowsStyle(context, id, enabled);
                            }
                        });
                noCancelDialog.setCancelButton(context.getString(R.string.Cancel),
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                noCancelDialog.show();

            } else {
                setWindowsStyle(context, id, enabled);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Creates a vertical gradient that starts with the first color at the top. radii follows
     * GradientDrawable.setCornerRadii: eight values, two per corner.
     */
    public static GradientDrawable createGradientBackground(int[] colors, float[] radii) {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gd.setCornerRadii(radii);
        return gd;
    }

    /**
     * Creates a drawable that draws a stroke of the given width and color around the rounded shape
     * and sets no fill color.
     */
    public static GradientDrawable createStrokedDrawable(int color, int stroke, float[] radii) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadii(radii);
        gd.setStroke(stroke, color);
        return gd;
    }

    /**
     * When the named flag is disabled, marks that task complete for the stored user. It then
     * clears Setting's string cache, packs primary and a fixed secondary into ThemeData, and
     * relaunches the app's own loader activity with that parcel through launchActivityWithParcel,
     * passing null as the "Para" value.
     */
    public static void setWindowsStyle(Context context, String primary, boolean enabled) {
        if (MobileCircleApi.isFlagDisabled(context, "MobileThemeCenter")) {
            MobileCircleApi.completeTask(context, Setting.loadUserInfo(context).UserName, "MobileThemeCenter");
        }
        Setting.clearStringCache();
        ThemeData data = new ThemeData();
        data.primary = primary;
        data.secondary = "com.bramenex.theme.windowsstyle";

        // Unless the current style equals the value compared here, saves SystemStyle as "4" and
        // sets DefaultWindow in memory, so the stored and live values change together.
        if (Setting.systemStyle != Setting.SystemStyle.Windows10) {
            Setting.saveSetting(context, "SystemStyle", "4");
            Setting.systemStyle = Setting.SystemStyle.DefaultWindow;
        }

        launchActivityWithParcel(context, Setting.getAppPackage(context), "com.bramenex.ScreenLoader", null, data);
    }

}
