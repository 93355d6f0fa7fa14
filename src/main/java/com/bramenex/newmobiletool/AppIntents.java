package com.bramenex.newmobiletool;

import android.app.ProgressDialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bramenex.MimcManager;
import com.bramenex.R;
import com.bramenex.WindowsIE;
import com.bramenex.control.QQWebApi;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.google.gson.Gson;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.data.FileUtils;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.ArchiveExtractor;
import com.sollanix.mobiletool.Setting;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 各窗口共用的跳转与小工具: 打开系统页面和程序、在桌面浏览器里打开网址、打开文件、
 * 键盘与视图尺寸、日期与 JSON 解析、关注用户、上传通讯录等。
 */
public class AppIntents {
    /** 官方交流群 (无限大群) */
    private static final long OFFICIAL_GROUP_ID = 15554341675491593L;

    public static void startActivityClass(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }

    /** 打开系统设置的某一页, 例如 Settings.ACTION_WIFI_SETTINGS */
    public static void startActionIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void uninstallPackage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 近 30 天各程序在前台的时间, 按时间从多到少; 键为包名。没有使用情况访问权限时为空数组。
     */
    public static Map.Entry[] getAppExecuteStats(Context context) {
        Map<String, Long> totals = new HashMap<>();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        List<UsageStats> stats = manager == null ? null
                : manager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, now - 30L * 24 * 60 * 60 * 1000, now);
        if (stats != null) {
            for (UsageStats s : stats) {
                Long total = totals.get(s.getPackageName());
                totals.put(s.getPackageName(), (total == null ? 0 : total) + s.getTotalTimeInForeground());
            }
        }
        List<Map.Entry<String, Long>> entries = new ArrayList<>(totals.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Long>>() {
            @Override
            public int compare(Map.Entry<String, Long> a, Map.Entry<String, Long> b) {
                return b.getValue().compareTo(a.getValue());
            }
        });
        return entries.toArray(new Map.Entry[0]);
    }

    /** 本程序的无障碍服务是否已在系统设置里打开 */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return services != null && services.contains(context.getPackageName() + "/");
    }

    /** 在桌面的浏览器窗口里打开网址 (不是网址的文字按关键字搜索) */
    public static void openUrl(Context context, String url) {
        Launcher launcher = Launcher.getInstance(context);
        launcher.openWindow(new WindowsIE(launcher, launcher.createWindowLayoutParams()), "WindowsIE",
                launcher.getString(R.string.DeskIE), url);
    }

    /**
     * 在桌面的浏览器窗口里打开网址, 浏览方式 browseType 为 "nobar" (不要地址栏) 或 "showsharemenu" (带分享按钮)。
     */
    public static void openBrowser(Context context, String url, String browseType) {
        openUrl(context, url + (url.contains("?") ? "&" : "?") + "browsetype=" + browseType);
    }

    /** 浏览器窗口打开它的主页 */
    public static void openIeHome(Context context) {
        Launcher launcher = Launcher.getInstance(context);
        WindowsIE ie = new WindowsIE(launcher, launcher.createWindowLayoutParams());
        launcher.openWindow(ie, "WindowsIE", launcher.getString(R.string.DeskIE), "");
        ie.goHome();
    }

    /** 用系统的浏览器打开网址 */
    public static void openExternal(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 网址加上当前用户的 UserName 和签名 FingerPrint */
    public static String appendUserParams(String url) {
        String userName = Setting.nullSafeString(Setting.getCurrentUser().UserName);
        return url + (url.contains("?") ? "&" : "?") + "UserName=" + Setting.urlEncode(userName)
                + "&FingerPrint=" + Setting.urlEncode(UserInfo.getFingerPrint(userName));
    }

    /** 支付的附加数据 "用户名^参数1^参数2", 支付结果通知时原样带回 */
    public static String buildPayAttach(Context context, String first, String second) {
        return Setting.loadUserInfo(context).UserName + "^" + first + "^" + second;
    }

    /** 文字看上去是网址 (带或不带 http://) */
    public static boolean isUrlLike(String text) {
        return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    /** 按扩展名用系统里的程序打开文件 */
    public static void openFile(Context context, File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.getDefault());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openFile(Context context, String path) {
        openFile(context, new File(path));
    }

    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /** 图片资源, 边界设为 width x height (供 setCompoundDrawables 使用) */
    public static Drawable getScaledDrawable(Context context, int resId, int width, int height) {
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    /** 显示或隐藏软键盘 */
    public static void toggleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showKeyboardFor(View view, Context context) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** 关闭窗口或页面时去掉背景图, 让它的内存可以回收 */
    public static void recycleBackground(View view) {
        Drawable background = view.getBackground();
        view.setBackgroundDrawable(null);
        if (background != null) {
            background.setCallback(null);
        }
    }

    /**
     * 下载 zip 包并解压到程序的文件目录, 下载时显示等待框; 完成后把解压目录交给 callback。
     * 已解压过的不再下载。
     */
    public static void showLoadingAndRun(Context context, String zipUrl, final ResultCallback callback) {
        String name = zipUrl.substring(zipUrl.lastIndexOf("/") + 1).replace(".zip", "");
        final File dir = new File(context.getFilesDir(), name);
        String[] extracted = dir.list();
        if (extracted != null && extracted.length > 0) {
            callback.onResult(dir.getPath());
            return;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.ex_downloading));
        final File target = new File(context.getCacheDir(), name + ".zip");
        new AQuery(context).progress(dialog).download(zipUrl, target, new AjaxCallback<File>() {
            @Override
            public void callback(String url, File file, AjaxStatus status) {
                if (file != null) {
                    try {
                        ArchiveExtractor.unzip(file.getPath(), dir.getPath());
                    } catch (Exception e) {
                        FileUtils.deleteDir(dir.getPath());
                        return;
                    }
                    callback.onResult(dir.getPath());
                }
            }
        });
    }

    /** JSON 文本转成对象, 不是合法 JSON 时为 null */
    public static <T> T parseJson(Class<T> cls, String json) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 服务器的时间文字转成毫秒: 纯数字是毫秒数, 否则按 "yyyy/MM/dd HH:mm:ss" 或 "yyyy/MM/dd" ("-" 同 "/"); 不能识别时为 0。
     */
    public static long parseDateMillis(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        text = text.trim();
        if (TextUtils.isDigitsOnly(text)) {
            return Long.parseLong(text);
        }
        text = text.replace("-", "/");
        for (String pattern : new String[]{"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public static boolean isFutureDate(String text) {
        return parseDateMillis(text) > System.currentTimeMillis();
    }

    /** 两个日期 (格式 pattern) 相差的天数 */
    public static String dateDiff(String start, String end, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            long days = (format.parse(end).getTime() - format.parse(start).getTime()) / (24L * 60 * 60 * 1000);
            return String.valueOf(days);
        } catch (Exception e) {
            return "0";
        }
    }

    /** 两个时间相差的分钟数 */
    public static long minutesBetween(String first, String second) {
        return Math.abs(parseDateMillis(second) - parseDateMillis(first)) / (60 * 1000);
    }

    /** 用户选择过加入官方交流群时, 让聊天账号进群 */
    public static void joinUnlimitedGroupIfNeeded() {
        Context context = com.bramenex.Setting.getInstance();
        if (Setting.readSetting(context, Setting.userName + "onHandleJoinUnlimitedGroup", "").equals("join")
                && MimcManager.getInstance().getUser() != null) {
            MimcManager.getInstance().getUser().joinUnlimitedGroup(OFFICIAL_GROUP_ID, null);
        }
    }

    /** 关注用户; 成功时 callback (可为 null) 得到服务器的结果 */
    public static void postWithCallback(Context context, String friendName, final ResultCallback callback) {
        MobileCircleApi.manageFriend(context, Setting.loadUserInfo(context).UserName, friendName, 1,
                new MobileCircleApi.ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (callback != null) {
                            callback.onResult(obj);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                    }

                    @Override
                    public void onCancel(String tab) {
                    }

                    @Override
                    public void onStart(String tab) {
                    }
                });
    }

    /** 把手机通讯录的号码上传到聊天服务器, 成功后调用 callback */
    public static void uploadContacts(Context context, final ResultCallback callback) {
        StringBuilder numbers = new StringBuilder();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                if (numbers.length() > 0) {
                    numbers.append(",");
                }
                numbers.append(cursor.getString(0).replace(" ", ""));
            }
        } catch (SecurityException e) {
            // 没有读取通讯录的权限
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        QQWebApi.uploadPhone(context, Setting.userName, numbers.toString(), new MobileCircleApi.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onResult(obj);
            }

            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onCancel(String tab) {
            }

            @Override
            public void onStart(String tab) {
            }
        });
    }

    public static void sendEmail(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 系统的日历程序 */
    public static void openCalendarApp(Context context) {
        startCategory(context, Intent.CATEGORY_APP_CALENDAR);
    }

    /** 系统的图库程序 */
    public static void openMediaLibrary(Context context) {
        startCategory(context, Intent.CATEGORY_APP_GALLERY);
    }

    private static void startCategory(Context context, String category) {
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, category);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 聊天室的直播电台页 */
    public static void openLiveRadio(Context context) {
        openUrl(context, Setting.buildFlagUrl(context, "LiveRadio.aspx"));
    }

    /** 回到桌面 */
    public static void openLauncher(Context context) {
        Intent intent = new Intent(context, Launcher.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 换用主题包 themePackage (没有安装时提示下载); 为空时按当前的风格设置重新载入桌面, parameters 交给 ScreenLoader。
     */
    public static void applyTheme(Context context, String parameters, String themePackage) {
        if (TextUtils.isEmpty(themePackage)) {
            Setting.startLauncherWithPath(context, parameters);
        } else {
            ThemeManager.launchTheme(context, themePackage, parameters);
        }
    }
}
