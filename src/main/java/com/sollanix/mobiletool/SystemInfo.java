/*
 * Builds and caches the launcher's list of installed apps and resolves their icons. refreshAppList
 * queries launcher activities from the PackageManager and saves them under "ListApp" as a
 * comma-separated "package:class^label" string. It also fills the shared static appTable, moving
 * packages named in "HideApps_config" into hiddenApps instead. getAppTable rebuilds appTable from
 * the saved string whenever the table is empty, first reloading it if isAppListStale says so, and
 * getVisibleApps builds appInfoCache from appTable. The reset and clear methods empty these caches
 * and IconCache so the next call rebuilds them, and icon lookups try cached PNG files, then favor
 * or theme drawables, then masked system icons.
 */
package com.sollanix.mobiletool;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bramenex.R;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.control.FavorApplication;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 应用数据管理类。
 * 维护应用列表缓存（appTable/appInfoCache）、隐藏应用名单，
 * 以及通过 PackageManager 扫描已安装应用并生成用于 Launcher 桌面显示的 PInfo 列表。
 * 同时提供组件名查询、图标获取、默认图标兜底。
 */
public class SystemInfo {

	/**
	 * One launcher activity; pname and cname form the "pname:cname" key of appTable, and the
	 * string fields start as "" rather than null.
	 */
	public static class PInfo implements Serializable {
		private String sortLetters;

		public String getSortLetters() {
			return this.sortLetters;
		}

		public void setSortLetters(String sortLetters) {
			this.sortLetters = sortLetters;
		}

		public String appname = "";
		public String pname = "";
		public String cname = "";
		public String versionName = "";
		public int cellX;
		public int cellY;
		public int spanX;
		public int spanY;
		public String type="";
		public String iconName="";
		/**
		 * Set only by getVisibleApps from PackageInfo; an entry whose package lookup fails keeps
		 * 0.
		 */
		public long firstInstallTime;
	}

	/**
	 * Shared across callers and read both by key and by position through getByIndex.
	 */
	public static NoSortHashtable appTable = new NoSortHashtable();
	public static Map<String, List<PInfo>> appsByPackage = new HashMap<String, List<SystemInfo.PInfo>>();
	/**
	 * Set once the background icon preload has been queued, so getAppTable queues it at most once;
	 * nothing in this class sets it back to false.
	 */
	public static boolean iconsPreloaded = false;
	private static Drawable defaultIcon = null;

	/**
	 * 按应用名称查找对应的组件字符串（"包名:类名"），找不到时返回 "Error"。
	 */
	public static String findComponent(Context context, String cfgName,
			String[] names) {
		// An empty startsWith applies no package-name filter.
		return findComponentInPackage(context, cfgName, names, "");
	}

	public static boolean windowsMode=false;

	public static boolean isDisabledFeature() {
		return false;
	}

	/** Clears the app table and the icon cache and marks the app list for reloading */
	public static void resetAppCache() {
		if (appTable != null) {
			appTable.clear();
		}
		IconCache.getInstance(Setting.instance).clear();
		// isLoggedIn true makes isAppListStale report stale, forcing a rescan on the next
		// getAppTable; isDefaultGrid true re-arms the launcher-count check.
		Setting.isLoggedIn = true;
		Setting.isDefaultGrid = true;
	}

	public static void reloadCaches(Context context) {

	}

	public static void initCaches(Context context) {

	}

	/**
	 * Created only when "HideApps_config" is non-empty; refreshAppList clears it in place rather
	 * than replacing it.
	 */
	public static List<PInfo> hiddenApps;

	/** Returns the list of hidden apps */
	public static ArrayList<PInfo> getHiddenApps(Context context) {
		// Returns the shared list itself, or null if it was never created.
		return (ArrayList<SystemInfo.PInfo>) hiddenApps;
	}

	/**
	 * Returns the application table
	 * 
	 * @param context
	 * @return the application data keyed by "package:class"
	 */
	public static NoSortHashtable getAppTable(Context context) {
		// Saved list format, e.g. "com.a:com.a.Main^Alpha,com.b:com.b.Main^Beta".
		String listApp = Setting.readSetting(context, "ListApp", "");
		final String hideConfig = Setting.readSetting(context, "HideApps_config", "");
		// hiddenApps must exist before the parsing loop below adds hidden entries to it.
		if (!TextUtils.isEmpty(hideConfig) && hiddenApps == null) {
			hiddenApps = new ArrayList<SystemInfo.PInfo>();
		}
		// isLoggedIn is cleared before reloading so later calls do not see the list as stale
		// again; loadAppList also refills appTable, so the parse below is skipped.
		if (isAppListStale(listApp)) {
			Setting.isLoggedIn = false;
			listApp = loadAppList(context);
		}
		if (appTable == null) {
			appTable = new NoSortHashtable();
		}
		// Parsing runs only while the table is empty, e.g. after resetAppCache or on first use in
		// a process that already has a saved list.
		if (appTable.size() <= 0) {
			final String[] apps = listApp.split(",");
			for (int i = 0; i < apps.length; i++) {
				// An entry is used only when "^" splits it into exactly two parts:
				// "com.a:com.a.Main^Alpha" gives pname "com.a", cname "com.a.Main", appname
				// "Alpha".
				if (apps[i] == null || apps[i].split("\\^").length == 2) {
					String appname = apps[i].split("\\^")[1];
					String pname = apps[i].split("\\^")[0].split(":")[0];
					String cname = apps[i].split("\\^")[0].split(":")[1];
					PInfo pinfo = new PInfo();
					pinfo.appname = appname;
					pinfo.pname = pname;
					pinfo.cname = cname;
					pinfo.versionName = "";
					// The launcher's own package is never put into the table.
					if (pname != null && pname.equals(Setting.appPackageName)) {
						continue;
					}
					if (!TextUtils.isEmpty(hideConfig) && !TextUtils.isEmpty(hideConfig)
							&& hideConfig.contains(pinfo.pname)) {
						if (!isHidden(pinfo)) {
							// isHidden compares packages, so for a package with several activities
							// only the first goes into hiddenApps.
							hiddenApps.add(pinfo);
						}
					} else {
						appTable.put(pname + ":" + cname, pinfo);
					}
				}
			}
			// Dropping appInfoCache makes getVisibleApps rebuild from the new table.
			if (appInfoCache != null && appInfoCache.size() > 0) {
				clearAppInfoCache();//清空AppInfoCache 数据，更新到最新app列表
			}
		}
		// The flag is set before queuing, so later calls skip the preload.
		if (!iconsPreloaded && appTable != null && appTable.size() > 0) {
			iconsPreloaded = true;
			TaskExecutors.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					preloadIcons(context);
				}
			});
		}
		return appTable;
	}

	/** Preloads the icons into the icon cache for faster access later on */
	public static void preloadIcons(Context context) {
		// Calling getIcon only to warm IconCache; the returned bitmaps are discarded.
		if (appTable != null && appTable.size() > 0) {
			for (int i = 0; i < appTable.size(); i++) {
				PInfo pinfo = (PInfo) appTable.getByIndex(i);
				if (pinfo != null) {
					IconCache.getInstance(context).getIcon(
							pinfo.pname, pinfo.cname);
				}
			}
		}
	}

	public static String findComponentInPackage(Context context,
			String cfgName, String[] names, String startsWith) {
		// Any saved value short-circuits the search, including a previously saved "Error".
		String value = Setting.readSetting(context, cfgName, "");
		if (!value.equals("")) {
			return value;
		}
		value = "Error";
		final NoSortHashtable appTable = getAppTable(context);
		for (int i = 0; i < appTable.size(); i++) {
			String appname = "";
			PInfo pinfo = (PInfo) appTable.getByIndex(i);
			try {
				String st1 = pinfo.pname;
				String st2 = pinfo.cname;
				// Skips entries with an empty class and the DeviceInfoSettings activity;
				// startsWith is a case-insensitive substring test on the package, e.g. "cam"
				// matches "com.android.camera".
				if (!st2.equals("")
						&& !st2.equals("com.android.settings.DeviceInfoSettings")
						&& (startsWith.equals("") || st1.toLowerCase(Locale.getDefault()).indexOf(
								startsWith.toLowerCase(Locale.getDefault())) != -1)) {
					appname = pinfo.appname.toLowerCase(Locale.getDefault());
					// A substring match records a candidate and keeps scanning, so later matches
					// overwrite earlier ones; an exact case-insensitive match saves and returns at
					// once. With names {"calc"}, "Calculator" only records, while "Calc" returns.
					for (int j = 0; j < names.length; j++) {
						String name = names[j].toLowerCase(Locale.getDefault());
						if (appname.indexOf(name) != -1) {
							value = st1 + ":" + st2;
						}
						if (appname.equals(name)) {
							value = st1 + ":" + st2;
							Setting
									.saveSetting(context, cfgName, value);
							return value;
						}
					}
				}
			} catch (Exception e) {
				// An entry with a null field throws and is skipped.
				continue;
			}
		}
		// "Error" is saved too, so later calls return it without scanning while that setting keeps
		// it.
		Setting.saveSetting(context, cfgName, value);
		return value;
	}

	public static void clearAppInfoCache() {
		// IconCache is cleared only when the list had entries, but the list is always set to null
		// so getVisibleApps recreates it.
		if (appInfoCache != null && appInfoCache.size() > 0) {
			appInfoCache.clear();
			IconCache.getInstance(Setting.instance).clear();
		}
		appInfoCache=null;
	}

	public static List<PInfo> appInfoCache;//应用缓存

	public static String getPlatformName() {
		if (isWindowsMode())
			return "windows";
		return "android";
	}

	public static boolean isWindowsMode() {
		return windowsMode;
	}

	/** Windows 10 风格 (扁平界面) */
	public static boolean isModernUi() {
		return Setting.systemStyle == Setting.SystemStyle.Windows10;
	}
    //app全列表
	public static ArrayList<PInfo> getVisibleApps(Context context) {
		if (appInfoCache == null) {
			appInfoCache = new ArrayList<SystemInfo.PInfo>();
		}
		String hideConfig = Setting.readSetting(context, "HideApps_config", "");
		// An empty cache is built from appTable, leaving out any package found in hideConfig.
		if (appInfoCache != null && appInfoCache.size()==0) {
			NoSortHashtable table = getAppTable(context);
			// put into the list
			PackageManager pm = context.getPackageManager();
			for (int i = 0; i < table.size(); i++) {
				PInfo pinfo = (PInfo) table.getByIndex(i);
				try {
					// A failed package lookup is logged and leaves firstInstallTime at 0; the
					// entry is still added.
					PackageInfo packageInfo = pm.getPackageInfo(pinfo.pname, 0);
					pinfo.firstInstallTime = packageInfo.firstInstallTime;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(hideConfig) || !hideConfig.contains(pinfo.pname)) {
					if (appInfoCache != null) {
						appInfoCache.add(pinfo);
					}
				}
			}
		} else {
			String listApp = Setting.readSetting(context, "ListApp", "");
			// When the list is stale, the cache is cleared and the method recurses; the recursive
			// call finds an empty cache and takes the build branch, so it recurses once at most.
			if (isAppListStale(listApp)) {
				if (appInfoCache != null) {
					appInfoCache.clear();
				}
				return getVisibleApps(context);
			}
		}
		return (ArrayList<SystemInfo.PInfo>) appInfoCache;
	}

	/** Returns whether the app list is stale */
	public static boolean isAppListStale(String listApp) {
		// Stale when nothing is saved or isLoggedIn is set.
		if (TextUtils.isEmpty(listApp) || Setting.isLoggedIn) {
			return true;
		}
		if (Setting.isDefaultGrid) {
			// The launcher-count comparison runs once per arming of isDefaultGrid; later calls
			// return false without querying.
			Setting.isDefaultGrid = false;
			try {
				listApp = "," + listApp + ",";
			} catch (OutOfMemoryError e) {
				return false;
			}
			if (listApp.startsWith(",")) {
				listApp = listApp.substring(1);
			}
			if (listApp.endsWith(",")) {
				listApp = listApp.substring(0, listApp.length() - 1);
			}
			// get the number of apps in the launcher intent
			final Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			try {
				// Compares saved entry count with current launcher activities, e.g. 40 saved
				// versus 41 after an install means stale; any exception falls through to false.
				final List<ResolveInfo> launcherApps = Setting.packageManager.queryIntentActivities(intent, 0);
				// if the number of apps differ
				return listApp.split(",").length != launcherApps.size();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/// Default icons
	/** Returns the default icon */
	private static Drawable getDefaultIcon() {
		if (defaultIcon == null) {
			// Loaded once and reused for every later fallback.
			defaultIcon = Setting.packageManager.getDefaultActivityIcon();
		}
		return defaultIcon;
	}

	/** Clear the icon cache for a particular application */
	public static void clearIconCache(Context context, String pName,
			String cName) {
		// IconCache keys join package and class with no separator, unlike appTable's
		// "package:class".
		if (appTable != null && appTable.containsKey(pName + ":" + cName)) {
			IconCache.getInstance(context).remove(pName + cName);//清空指定缓存
		}
		if (appInfoCache != null && appInfoCache.size()>0) {
			// After the appTable check, the entry is removed again if the package is found in
			// appInfoCache or hiddenApps, returning at the first match.
			for (int j =0;j<appInfoCache.size();j++){
				String packagename=appInfoCache.get(j).pname;
				if(packagename!=null&&packagename.equals(pName)){
					IconCache.getInstance(context).remove(pName + cName);
					return;
				}
			}
		}
		if (hiddenApps != null && hiddenApps.size()>0) {
			for (int j =0;j<hiddenApps.size();j++){
				String packagename=hiddenApps.get(j).pname;
				if(packagename!=null&&packagename.equals(pName)){
					IconCache.getInstance(context).remove(pName + cName);
					return;
				}
			}
		}
	}

	/** Returns whether the given application is installed */
	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageInfo result = null;
		try {
			// Any exception, such as an unknown package, leaves result null and yields false.
			result = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {
		}
		return (result != null);
	}

	/** Reloads the application list and returns it as a string */
	public static String loadAppList(final Context context) {
		// showWww false skips the per-package versionName lookup.
		return refreshAppList(context, false);
	}

	/** Returns the component data given the "package:class" key */
	public static PInfo getAppInfo(Context context, String name) {
		// May trigger a rescan through getAppTable; name must be "package:class".
		final NoSortHashtable table = getAppTable(context);
		if (table.containsKey(name)) {
			return (PInfo) table.get(name);
		}
		return null;
	}

	/** Returns the home application */
	public static String getHomeApp(Context context) {
		// Once found, the home component is saved under "HomeApp" and reused.
		String value = Setting.readSetting(context, "HomeApp", "");
		if (value.equals("")) {
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_HOME);
			final List<ResolveInfo> apps = Setting.packageManager.queryIntentActivities(intent, 0);
			for (final ResolveInfo app : apps) {
				String pname = app.activityInfo.packageName;
				String cname = app.activityInfo.name;
				// The first HOME activity whose package lacks this substring is saved; if none
				// qualifies, "Error" is returned and nothing is saved, so the query repeats next
				// time.
				if (pname.indexOf("bramenex") == -1) {
					value = pname + ":" + cname;
					Setting.saveSetting(context, "HomeApp",	value);
					return value;
				}
			}
		}
		if (value.equals("")) {
			return "Error";
		}
		return value;
	}


	/** Parses an "android.wincustome." string */
	public static String parseWinCustomeName(String value) {
		String newValue = "";
		if (value.contains("android.wincustome.")) {
			// Example: "x;android.wincustome.Foo;y" gives "Foo;y" and then "Foo"; without a
			// following ";" the result is "".
			String name = value.split("android.wincustome.")[1];
			if (name.contains(";")) {
				newValue = name.split(";")[0];
			}
		}
		return newValue;
	}

	public static Bitmap getAppIcon(Context mContext, PInfo info){
		final String pName = info.pname;
		final String cName = info.cname;
		// IconCache lookup by package and class.
		return IconCache.getInstance(mContext).getIcon(pName, cName);
	}

	public static Drawable getPackageIcon(Context context,String packageName){
		Drawable icon = null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			icon = appInfo.loadIcon(pm); // 获取app图标
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// null when the package is not found.
		return icon;
	}

	public static Bitmap getCustomIconBitmap(Context context, String strComponentName, Drawable iconDrawable){
		if (!Setting.showIconMask) {
			// Without the mask option the drawable is rendered directly and detached afterward.
			Bitmap custom = IconRenderer.renderIcon(iconDrawable, context);
			iconDrawable.setCallback(null);
			return custom;
		}
		FavorApplication instance = FavorApplication.getInstance(context);
		if(!TextUtils.isEmpty(strComponentName)){
			String className = parseComponentName(strComponentName);
			// Favor entries are keyed by the class name taken from the component string.
			if (!className.equals("") && !className.equals(strComponentName)) {
				Object favorObj = instance.favorMap.get(className);
				if(favorObj != null){
					try {
						FavorApplication.AppEntry favorEntry=(FavorApplication.AppEntry) favorObj;
						boolean isDefaultTheme = TextUtils.isEmpty(Setting.themePackage);
						// An empty favor className selects the package-level PNG cache path,
						// otherwise the per-activity launch icon path.
						String iconPath = favorEntry.className.equals("") ?
								Setting.buildPngCachePath(favorEntry.packageName)
								: Setting.getLaunchIconPath(favorEntry.packageName, favorEntry.className);
						Drawable favorDrawable = null;
						File iconFile = new File(iconPath);
						if (iconFile.exists()) {
							favorDrawable = new BitmapDrawable(BitmapFactory.decodeFile(iconPath));
						}
						if (favorDrawable == null) {
							// With no cached file, iconName is loaded from the app's own resources
							// when no theme package is set, else from the theme; an
							// OutOfMemoryError in this block falls through to masked rendering.
							favorDrawable = (isDefaultTheme) ?
									Setting.loadDrawableNamed(context, favorEntry.iconName)
									: Setting.loadThemeDrawable(context, favorEntry.iconName);
						}
						if (favorDrawable != null) {
							Bitmap custom = IconRenderer.renderIcon(favorDrawable, context);
							favorDrawable.setCallback(null);
							return custom;
						}
					}catch (OutOfMemoryError error){
					}
				}
			}
		}
		//匹配掩码 根据mask与背景取图标
		return IconRenderer.renderMaskedIcon(strComponentName, iconDrawable, context);
	}

	/**
	 * Matches by package only, so any hidden activity makes every activity of that package count
	 * as hidden.
	 */
	public static boolean isHidden(PInfo info) {
		if (hiddenApps != null && hiddenApps.size() > 0) {
			for (final PInfo hinfo : hiddenApps) {
				String hname = hinfo.pname;
				if (hname != null && hname.equals(info.pname)) {
					return true;

				}
			}
		}
		return false;
	}

	/** Returns the drawable for the given activity */
	public static Drawable getActivityIcon(String packageName,
			String activityName) {
		// load the icon drawable for the activity
		final ComponentName name = new ComponentName(packageName, activityName);
		try {
			// Any lookup failure yields the default activity icon.
			return Setting.packageManager.getActivityInfo(name, 0).loadIcon(Setting.packageManager);
		} catch (Exception e) {
		}
		return getDefaultIcon();
	}

	/** Returns the icon bitmap for the given activity */
	public static Bitmap getComponentIcon(Context context, String packageName,
			String activityName) {
		// The "a"/"a" pair marks the add tile, which gets the built-in add drawable.
		if(packageName.equals("a") && activityName.equals("a")){//add_icon 不处理
			return Setting.getDrawableBitmap(context, R.drawable.add);
		}
		Bitmap result = null;
		ActivityInfo info;
		try {
			// A cached PNG at the launch icon path wins: it is decoded scaled to size96 and
			// rendered, skipping theme and mask; any failure in this block, including an unknown
			// activity, returns null.
			String key = Setting.getLaunchIconPath(packageName, activityName);
			boolean exists = new File(key).exists();
			//优先从缓存获取
			if (exists){
				Bitmap cacheIco=Setting.decodeScaledFile(key, Setting.size96, Setting.size96);
				BitmapDrawable bitmapDrawable=new BitmapDrawable(cacheIco);
				result=IconRenderer.renderIcon(bitmapDrawable,context);
				return result;
			}
			final ComponentName name = new ComponentName(packageName, activityName);
			info = Setting.packageManager.getActivityInfo(name, 0);
		} catch (Exception e) {
			return null;
		}
		try {
			boolean processedIcon = false;
			// Theme icons are skipped on low-end devices.
			if (!Setting.isLowEndDevice()){
				//获取主题包 图标
				final FavorApplication favorApp = FavorApplication.getInstance(context);

				Object favorObj = favorApp.favorMap.get(activityName);
				if(favorObj!=null){
					boolean isDefaultTheme = Setting.themePackage.equals("");
					FavorApplication.AppEntry favorEntry=(FavorApplication.AppEntry) favorObj;
					Drawable favorDrawable = (isDefaultTheme)?
							Setting.loadDrawableNamed(context, favorEntry.iconName)
							:Setting.loadThemeDrawable(context, favorEntry.iconName);
					if(favorDrawable!=null){
						processedIcon=true;
						result = IconRenderer.renderIcon(favorDrawable,context);
						favorDrawable.setCallback(null);
					}
				}
			}
			// With no theme icon, the system icon is rendered through the mask.
			if (!processedIcon) {
				final Drawable iconDrawable = info.loadIcon(Setting.packageManager);
				result = IconRenderer.renderMaskedIcon(activityName, iconDrawable, context);
				iconDrawable.setCallback(null);
			}
		} catch (Exception | Error e) {
			// After any exception or error, the raw icon bitmap is tried; OutOfMemoryError returns
			// the default icon's bitmap and other exceptions, such as a non-bitmap drawable,
			// return null.
			try{
				Drawable iconDrawable = info.loadIcon(Setting.packageManager);
				result = ((BitmapDrawable) iconDrawable).getBitmap();//get bitmap
			}catch (OutOfMemoryError oom){
				return ((BitmapDrawable) getDefaultIcon()).getBitmap();
			}catch (Exception ex){
				return null;
			}
		}
		return result;
	}

	/** Refreshes the app list according to the relevant flags */
	@SuppressWarnings("unused")
	public static String refreshAppList(Context context,
			boolean showWww) {
		String text = "";
		List<ResolveInfo> apps = null;
		String hideConfig = Setting.readSetting(context, "HideApps_config", "");
		// Hidden list and table are emptied first, so the scan below rebuilds both from scratch.
		if (hiddenApps != null) {
			hiddenApps.clear();
		} else if (!TextUtils.isEmpty(hideConfig) && !TextUtils.isEmpty(hideConfig)) {
			hiddenApps = new ArrayList<SystemInfo.PInfo>();
		}
		appTable.clear();
		String custome_name = Setting.readSetting(context, "CustomeAppTitle", "");
		// get apps
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			apps = Setting.packageManager.queryIntentActivities(intent, 0);
			// Iterates backwards, so the string and table hold activities in reverse query order.
			for (int i = apps.size() - 1; i >= 0; i--) {
				final ResolveInfo app = apps.get(i);
				String pname = app.activityInfo.packageName;
				String cname = app.activityInfo.name;
				String appname = app.loadLabel(Setting.packageManager).toString();
				String appversion = "";
				if (showWww) {
					try {
						appversion = Setting.packageManager.getPackageInfo(pname, 0).versionName;
					} catch (Exception e) {
					}
				}
				String appPath = pname + ":" + cname;
				try {
					String customeStr = "," + appPath;
					//com.**.**^Calc,Calculator
					if (custome_name.contains(customeStr + "^") && custome_name.contains(",")) {
						final String[] customes = custome_name.split(customeStr + "\\^");
						try {
							String customname = customes[1].split(",")[0];
							if (!customname.equals("")) {
								appname = customname;
							}
						} catch (Exception ex) {
						}
					}
				} catch (Exception ex) {
				}
				try {
					text += appPath + "^" + appname + ",";
				} catch (OutOfMemoryError oom) {
					return text;
				}

				PInfo pinfo = new PInfo();
				pinfo.appname = appname;
				pinfo.pname = pname;
				pinfo.cname = cname;
				pinfo.versionName = appversion;
				// The saved text includes hidden apps and the launcher itself, but hidden apps do
				// not enter appTable.
				if (!TextUtils.isEmpty(hideConfig) && !TextUtils.isEmpty(hideConfig)
						&& hideConfig.contains(pinfo.pname)) {
					if (!isHidden(pinfo)) {
						hiddenApps.add(pinfo);
					}
				} else {
					appTable.put(pname + ":" + cname, pinfo);
				}
			}

		} catch (Exception e) {
		}

		// Removes the trailing comma before saving; if the query threw midway, what was collected
		// is still saved.
		text = Setting.trim(text, ",");
		Setting.saveSetting(context, "ListApp", text);
		if (appInfoCache != null && appInfoCache.size()>0) {
			clearAppInfoCache();//清空AppInfoCache 数据，更新到最新app列表
		}
		return text;
	}

	/** Parses a "component" string */
	public static String parseComponentName(String value) {
		// Example: "#Intent;component=com.a/.Main;end" gives "com.a/.Main;end", st1 "com.a", then
		// "com.a/.Main", then ".Main", then "com.a.Main"; a missing marker, "/" or later ";" gives
		// "".
		String newValue = "";
		if (value.contains(";component=")) {
			final String component = value.split(";component=")[1];
			if (component.contains("/")) {
				final String st1 = component.split("/")[0];
				if (component.contains(";")) {
					newValue = component.split(";")[0].replace(st1 + "/", "");
					if (newValue.startsWith(".")) {
						newValue = st1 + newValue;
					}
				}
			}
		}
		return newValue;
	}
}
