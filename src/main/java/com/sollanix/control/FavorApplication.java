/*
 * Keeps a singleton table of well-known phone functions (camera, music, browser, dialer and so
 * on), each with localized keywords, and finds the installed activity that best serves each one.
 * Every AppEntry first tries to resolve its own intent through the shared Setting.packageManager,
 * which loadApps fills from the context when it is empty. loadApps then scores lowercased launcher
 * labels against the keywords with matchScore. It puts the matched entries, plus fixed icon and
 * custom entries, into favorMap. Loading also starts a DataManager that fetches remote keywords
 * and broadcasts when they arrive.
 */
package com.sollanix.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Contacts;
import android.provider.MediaStore;
import android.provider.Settings;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FavorApplication {

	public static class IconEntry extends CustomEntry {
		public IconEntry(int id, String key, String packageName, String iconStr,
				String title) {
			super(id, key, packageName, iconStr, title);
		}
	}

	/**
	 * An entry with a null intent, so no component is resolved and matchLevel stays 0. The
	 * packageName field receives the key argument, and className receives the packageName
	 * argument.
	 */
	public static class CustomEntry extends AppEntry {
		public CustomEntry(int id, String key, String packageName,
				String iconStr, String title) {
			super(null, id, iconStr, null);
			this.packageName = key;
			this.className = packageName;

		}

		public CustomEntry(int id, String key, String packageName, String title) {
			super(null, id, null, null);
			this.packageName = key;
			this.className = packageName;
		}

		public void configure(int min, int max, int avgv, int flags, int type) {
		}
	}

	/**
	 * One favorite slot. matchLevel records how well it was matched, from 0 (none) to 4 (resolved,
	 * or an exact label match).
	 */
	public static class AppEntry {
		public AppEntry(String[] keys, int id, String iconStr, Intent intent,
				boolean en) {
			this.keywords = keys;
			this.entryId = id;
			this.iconName = iconStr;
			this.matchLevel = 0;
			this.launchIntent = intent;
			this.enabled = en;
			resolveComponent();
		}

		private void resolveComponent() {
			String strResolvePackage = null;
			String strResolveClass = null;
			ComponentName resolveComponent = null;
			// Try to resolve the component from the locally installed packages.
			resolveComponent = FavorApplication.resolveComponent(this.launchIntent, keywords);
			if (resolveComponent != null) {
				strResolvePackage = resolveComponent.getPackageName();
				strResolveClass = resolveComponent.getClassName();
			}
			// A resolved component counts as the best possible match, so loadApps skips this entry
			// when it scans labels.
			if (strResolvePackage != null && strResolveClass != null) {
				matchLevel = 4;
				this.packageName = new String(strResolvePackage);
				this.className = new String(strResolveClass);
			}
		}

		public AppEntry(String[] keys, int id, String iconStr, Intent intent) {
			this.keywords = keys;
			this.entryId = id;
			this.iconName = iconStr;
			this.matchLevel = 0;
			this.launchIntent = intent;
			// Turn on as default
			this.enabled = true;
			resolveComponent();
		} 

		public String packageName;
		public String className;
		public String[] keywords;
		public int entryId;
		public String iconName;

		public boolean enabled = true;

		public int matchLevel;
		public Intent launchIntent;
	}

	/**
	 * Scores a lowercased label against a key. It gives 4 for an exact match and 1 when the label
	 * starts with the key. It gives 3 when the key ends one character before the label's end and 2
	 * for any other inner position. It gives 0 when the key is absent or either argument is null.
	 */
	public static int matchScore(String target, String key) {
		int score = 0;
		if (target == null || key == null)
			return score;

		// "qq" scores only on an exact match, never as a substring; callers lowercase the key "QQ"
		// before calling, which is how it reaches this branch.
		if (key.equals("qq")) {
			if (!target.equals(key))
				return 0;
			score = 4;
		} else {
			int tLength = target.length();
			int kLength = key.length();
			int position = target.indexOf(key);
			if (position == 0) {
				if (tLength == kLength)
					score = 4;
				else
					score = 1;
			} else if (position > 0) {
				// Example: label "my camera!" with key "camera" has length 10, key length 6 and
				// position 3, and 10 - 6 - 1 = 3, so the score is 3. For "my camera" the bound is
				// 2, so the score is 2.
				if (position == tLength - kLength - 1)
					score = 3;
				else
					score = 2;
			}
		}

		return score;
	}

	public static Intent calculatorIntent() {
		return buildActionIntent(null, Intent.CATEGORY_APP_CALCULATOR);
	}

	public static Intent calendarIntent() {
		return buildActionIntent(null, Intent.CATEGORY_APP_CALENDAR);
	}

	public static Intent cameraIntent() {
		return buildActionIntent(MediaStore.ACTION_IMAGE_CAPTURE,
				Intent.CATEGORY_DEFAULT);
	}

	public static Intent contactsIntent() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		@SuppressWarnings("deprecation")
		Uri uri = Contacts.People.CONTENT_URI;
		intent.setData(uri);
		return intent;
	}

	public static Intent emailIntent() {
		return buildActionIntent(null, Intent.CATEGORY_APP_EMAIL);
	}

	public static Intent galleryIntent() {
		Intent intent = buildActionIntent(Intent.ACTION_PICK, null);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		return intent;
	}

	public static Intent mapIntent() {
		return buildActionIntent(null, Intent.CATEGORY_APP_MAPS);
	}

	public static Intent marketIntent() {
		return buildActionIntent(null, Intent.CATEGORY_APP_MARKET);
	}

	public static Intent messageIntent() {
		// Main action with the SMS/MMS directory type and no category.
		Intent result = buildActionIntent((String) null, (String) null);
		result.setType("vnd.android-dir/mms-sms");
		return result;
	}

	public static Intent musicIntent() {
		// From API 15 a main selector for the music category is used; older systems get the media
		// store's music player action.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
					Intent.CATEGORY_APP_MUSIC);
		else
			return new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
	}

	public static Intent dialIntent() {
		return FavorApplication.buildActionIntent(Intent.ACTION_DIAL, null);
	}

	public static Intent settingsIntent() {
		return FavorApplication.buildActionIntent(
				Settings.ACTION_SETTINGS, null);
	}

	public static Intent browserIntent() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("http://www.launcher-home.example");
		intent.setData(uri);
		return intent;
	}

	public static Intent weiboIntent() {
		Intent intent = new Intent();
		ComponentName cn = new ComponentName("com.sina.weibo",
				"com.sina.weibo.MainTabActivity");
		intent.setComponent(cn);
		return intent;
	}

	/**
	 * Returns null when the intent, the keys or the package manager is missing, or when nothing
	 * handles the intent.
	 */
	public static ComponentName resolveComponent(Intent intent, String[] keys) {
		if (intent == null || keys == null || Setting.packageManager == null)
			return null;

		List<ResolveInfo> list = Setting.packageManager.queryIntentActivities(
				intent, 0);

		if (list == null)
			return null;

		String strResolvePackage = null;
		String strResolveClass = null;
		if (list.size() > 1) {
			int score = 0;
			boolean resetFlag = true;
			// Walks from the last result to the first. The first one visited becomes the fallback,
			// so with several handlers and no keyword hit, the last one in the list is returned.
			for (int i = list.size() - 1; i >= 0; i--) {
				ResolveInfo rinfo = list.get(i);
				ActivityInfo info = rinfo.activityInfo;
				String currentPackageName = info.packageName;
				String currentClassName = info.name;
				if (resetFlag == true) {
					strResolvePackage = currentPackageName;
					strResolveClass = currentClassName;
					resetFlag = false;
				}

				String strCompareActivityLable = rinfo
						.loadLabel(Setting.packageManager).toString()
						.toLowerCase(Locale.getDefault());
				int scroreTemp = 0;
				for (String key : keys) {
					scroreTemp = FavorApplication.matchScore(
							strCompareActivityLable,
							key.toLowerCase(Locale.getDefault()));
					// Only a strictly higher score replaces the choice, and the key loop stops at
					// the first key that beats it; on a tie the earlier-visited activity is kept.
					if (scroreTemp > score) {
						score = scroreTemp;
						strResolvePackage = currentPackageName;
						strResolveClass = currentClassName;
						break;
					}
				}
			}
		} else if (list.size() == 1) {
			ResolveInfo rinfo = list.get(0);
			ActivityInfo info = rinfo.activityInfo;
			strResolveClass = info.name;
			strResolvePackage = info.packageName;
		}

		if (strResolvePackage != null && strResolveClass != null) {
			return new ComponentName(strResolvePackage,
					strResolveClass);
		}

		return null;
	}

	public static Intent buildActionIntent(String action, String category) {
		// Starts from the main action. A non-null action replaces it and a non-null category is
		// added, so buildActionIntent(null, CATEGORY_APP_MAPS) yields the main action plus the
		// maps category.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		if (action != null)
			intent.setAction(action);
		if (category != null)
			intent.addCategory(category);

		return intent;
	}

	/**
	 * Static, so it is shared by every instance and rebuilt by initEntries on each load.
	 */
	private static ArrayList<AppEntry> appEntries = new ArrayList<AppEntry>();
	/**
	 * Entries shown as favorites. Matched apps are keyed by their className field and fixed
	 * entries by their packageName field.
	 */
	public final NoSortHashtable favorMap = new NoSortHashtable();
	private static FavorApplication instance;

	private Context context;

	private FavorApplication(Context context) {
		this.context = context;
		loadApps();
	}

	/**
	 * Synchronized lazy creation. The application context is stored so the singleton does not hold
	 * on to an activity.
	 */
	public synchronized static FavorApplication getInstance(Context context) {
		if (instance == null)
			instance = new FavorApplication(context.getApplicationContext());
		return instance;
	}

	private void initEntries() {
		// Each AppEntry resolves its intent while it is constructed, so the package manager must
		// already be set here.
		appEntries.clear();
		appEntries.add(new AppEntry(new String[] { "拍照", "相机", "照相机",
				"Camera", "相機", "摄像机", "攝錄影機" }, 1, "fos_icon_app_camera",
				cameraIntent()));

		appEntries.add(new AppEntry(new String[] { "音乐", "音乐播放器", "Music",
				"音樂", "媒体库" }, 3, "fos_icon_app_music", musicIntent()));

		appEntries.add(new AppEntry(new String[] { "图库", "相册", "Gallery",
				"相片集" }, 2, "fos_icon_app_gallery", galleryIntent()));

		appEntries.add(new AppEntry(new String[] { "浏览器", "互联网", "Browser",
				"浏覽器", "網路", "網絡", "UC", "opera", "Chrome" }, 4,
				"fos_icon_app_browser", browserIntent()));

		appEntries.add(new AppEntry(new String[] { "play 商店", "play Store",
				"应用商店", "google play" }, 14, "fos_icon_app_market",
				marketIntent()));

		appEntries.add(new AppEntry(new String[] { "时钟", "Clock", "時鐘" }, 15,
				"fos_icon_app_clock", null));

		appEntries.add(new AppEntry(new String[] { "日历", "Calendar", "日曆",
				"万年历" }, 7, "fos_icon_app_calendar", calendarIntent()));

		appEntries.add(new AppEntry(new String[] { "设置", "Settings", "設定",
				"系统设置" }, 8, "fos_icon_app_setting", settingsIntent()));

		appEntries.add(new AppEntry(new String[] { "电话", "手机", "拨号", "Call",
				"Phone", "Dialer" }, 9, "fos_icon_app_phone", dialIntent()));

		appEntries.add(new AppEntry(new String[] { "联系人", "聯絡人", "連絡人",
				"通讯录", "Contacts" }, 10, "fos_icon_app_contacts",
				contactsIntent()));

		appEntries.add(new AppEntry(new String[] { "信息", "訊息", "Messaging",
				"短信", "簡訊" }, 11, "fos_icon_app_message", messageIntent()));

		appEntries.add(new AppEntry(new String[] { "计算器", "Calculator",
				"計算機" }, 13, "fos_icon_app_numerator", calculatorIntent()));

		appEntries.add(new AppEntry(new String[] { "地图", "Maps", "地圖" }, 5,
				"fos_icon_app_map", mapIntent()));

		appEntries.add(new AppEntry(new String[] { "电子邮件", "Email", "電子郵件",
				"邮件", "GMAIL" }, 6, "fos_icon_app_email", emailIntent()));

		appEntries.add(new AppEntry(new String[] { "文件管理", "File Explorer",
				"我的文件", "文件", "File Browser" }, 16,
				"fos_icon_app_explorer", null));

		appEntries.add(new AppEntry(new String[] { "QQ" }, 17, "fos_icon_app_qq",
				null));

		appEntries.add(new AppEntry(new String[] { "微信", "WeChat" }, 18,
				"fos_icon_app_weixin", null));

		// Disabled entries are skipped by the label scan in loadApps, but they still resolve their
		// intent in the constructor.
		appEntries.add(new AppEntry(new String[] { "微博" }, 19, "fos_icon_app_weibo",
				weiboIntent(), false));

		Comparator<AppEntry> comp = new Comparator<AppEntry>() {

			@Override
			public final int compare(AppEntry o1, AppEntry o2) {
				return o1.entryId - o2.entryId;
			}
		};

		// Sorted by entryId in ascending order, which is the order in which the label scan offers
		// each activity to the entries.
		Collections.sort(appEntries, comp);
	}

	private void loadApps() {
		if (Setting.packageManager == null && context != null)
			Setting.packageManager = context.getPackageManager();
		initEntries();

		// Without a package manager, the label scan is skipped and neither favorMap nor the
		// DataManager is set up.
		if (Setting.packageManager == null)
			return;

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list = Setting.packageManager.queryIntentActivities(
				intent, 0);
		for (int i = list.size() - 1; i >= 0; i--) {
			ResolveInfo rinfo = list.get(i);
			String currentActivityLable = rinfo
					.loadLabel(Setting.packageManager).toString()
					.toLowerCase(Locale.getDefault());
			String currentPackageName = rinfo.activityInfo.packageName;
			String currentClassName = rinfo.activityInfo.name;
			// each launcher activity is assigned to at most one entry
			entryLoop:
			for (AppEntry entry : appEntries) {
				if (entry.matchLevel == 4)
					continue;

				if (!entry.enabled)
					continue;
				for (String key : entry.keywords) {
					int score = matchScore(currentActivityLable,
							key.toLowerCase(Locale.getDefault()));
					if (score > entry.matchLevel) {
						entry.matchLevel = score;
						entry.className = new String(currentClassName);
						entry.packageName = new String(currentPackageName);
						break entryLoop;
					}
				}
			}
		}

		// Created only for its constructor's effects, which start one refresh and post another;
		// the instance is not kept.
		new DataManager(context);
		favorMap.clear();
		for (AppEntry entry : appEntries) {
			// Only entries matched by resolution or by a label are listed.
			if (entry.matchLevel != 0 && entry.className != null)
				favorMap.put(entry.className, entry);
		}

		// Fixed entries follow. If any string lookup or put throws, the remaining fixed entries
		// are skipped and the exception is dropped.
		try {
			IconEntry iconentry = new IconEntry(30, "fos_icon_app_theme",
					"fos_icon_app_theme", "fos_icon_app_theme",
					context.getString(R.string.hotseat_title_theme));
			favorMap.put(iconentry.packageName, iconentry);

			iconentry = new IconEntry(31, "swift_style",
					"swift_style", "swift_style", context.getString(R.string.pc_style));
			favorMap.put(iconentry.packageName, iconentry);

			iconentry = new IconEntry(39, "wallpaper_setting",
					"wallpaper_setting", "wallpaper_setting", context.getString(R.string.wobble_wallpaper_setting));
			favorMap.put(iconentry.packageName, iconentry);

			iconentry = new IconEntry(33, "folder_makestyle",
					"folder_makestyle", "folder_makestyle", context.getString(R.string.folder_makestyle));
			favorMap.put(iconentry.packageName, iconentry);
			
			iconentry = new IconEntry(34, "folder_styledown",
					"folder_styledown", "folder_styledown", context.getString(R.string.folder_styledown));
			favorMap.put(iconentry.packageName, iconentry);
			
			iconentry = new IconEntry(35, "folder_wallpaper",
					"folder_wallpaper", "folder_wallpaper", context.getString(R.string.folder_wallpaper));
			favorMap.put(iconentry.packageName, iconentry);
			
			iconentry = new IconEntry(36, "folder_font",
					"folder_font", "folder_font", context.getString(R.string.folder_font));
			favorMap.put(iconentry.packageName, iconentry);

			CustomEntry iconEntryCustom = null;

			iconEntryCustom = new CustomEntry(50, "favor_custom50",
					"favor_custom50",
					context.getString(R.string.favor_title_weather));
			iconEntryCustom.configure(1, 0, 0, 4, 2);
			favorMap.put(iconEntryCustom.packageName, iconEntryCustom);
			
			iconEntryCustom = new CustomEntry(51,
					"favor_custom51",
					"favor_custom51",
					context.getString(R.string.cutom_search_title));
			iconEntryCustom.configure(0, 0, 0, 4, 1);
			favorMap.put(iconEntryCustom.packageName, iconEntryCustom);
			
			iconEntryCustom = new CustomEntry(37, "favor_custom37",
					"favor_custom37",
					"");
			iconEntryCustom.configure(2, 0, 0, 4, 1);
			favorMap.put(iconEntryCustom.packageName, iconEntryCustom);

		} catch (Exception e) {

		}

		checkDeviceModel();
	}

	void checkDeviceModel() {
		String manufacturer = Build.MANUFACTURER.trim().toLowerCase(Locale.getDefault());
		String model = Build.MODEL.trim().toLowerCase(Locale.getDefault());

		if (manufacturer.contains("htc") || model.contains("htc")) {
		}

		if (manufacturer.contains("lenovo") || model.contains("lenovo")) {
		}

		if (manufacturer.contains("huawei") || model.contains("huawei")) {
		}

		if (manufacturer.contains("coolpad") || model.contains("coolpad")) {
		}

		if (manufacturer.contains("vivo") || model.contains("vivo")) {
		}

		if (manufacturer.contains("doov") || model.contains("doov")) {
		}

		if (manufacturer.contains("oppo") || model.contains("oppo")) {
		}

		if (manufacturer.contains("gionee") || model.contains("gionee")) {
		}

		if (manufacturer.contains("zte") || model.contains("zte")) {
		}

		if (manufacturer.contains("samsung") || model.startsWith("gt")) {
		}

		if (manufacturer.contains("xiaomi") || model.startsWith("mi")) {
		}

		if (model.startsWith("hm")) {
		}

	}

	/**
	 * Scans favorMap in index order and returns "packageName:className" of the first entry with
	 * this id, or an empty string. For id 50 that is "favor_custom50:favor_custom50". The first
	 * call may create the singleton and run the full load.
	 */
	public static String getEntryDescription(Context context, int entryid) {
		String result = "";
		FavorApplication app = FavorApplication.getInstance(context);
		if (app != null) {
			for (int i = 0; i < app.favorMap.size(); i++) {
				AppEntry entry = (AppEntry) app.favorMap.getByIndex(i);
				if (entry.entryId == entryid)
					return entry.packageName + ":" + entry.className;
			}
		}

		return result;
	}

	/**
	 * 
	 * data manager inner class
	 * 
	 * */
	public static class DataManager {
		/**
		 * Time of the last response that yielded keywords; its initial 0 makes the first refresh
		 * due.
		 */
		long lastUpdateTime = 0L;
		long currentTime = 0L;
		/**
		 * Time of the last request that shouldRefresh allowed, used to limit requests to one per
		 * 30 seconds.
		 */
		long lastRequestTime = 0L;
		private ArrayList<String> items = new ArrayList<String>();
		// Application context
		Context appContext;
		AQuery query;
		// Handler for the delayed refresh
		Handler handler;
		
		public DataManager(Context context) {
			new NoSortHashtable();
			new NoSortHashtable();
			appContext = context.getApplicationContext();
			query = new AQuery(appContext);
			
			// One refresh runs now and one 3 seconds later on this thread's Looper, which the
			// Handler requires; refreshTask does not repost itself.
			refresh();
			handler = new Handler();
			handler.postDelayed(refreshTask, 3000L);
		}
		
		Runnable refreshTask = new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		};
		
		private void sendUpdateBroadcast() {
			Intent intent = new Intent(
					"com.sollanix.favorstyle.DataManager.DATA_UPDATE_ACTION");
			intent.putExtra(
					"com.sollanix.favorstyle.DataManager.DATA_UPDATE_KEY", 0);
			appContext.sendBroadcast(intent);
		}
		
		public void refresh() {
			if (shouldRefresh(false)) {
				fetchRemoteData();
			}
		}
		
		public void fetchRemoteData() {
			query.ajax(SearchKeyUtils.buildSearchKeyUrl(21),
					XmlDom.class, -1L, new AjaxCallback<XmlDom>() {
						@Override
						public void callback(String url, XmlDom object,
								AjaxStatus status) {
							super.callback(url, object, status);
							// If the first response is rejected, one more request is sent with an
							// expire value of 0 instead of -1; its result is not retried.
							if (!DataManager.this.handleResponse(url, object, status))
								DataManager.this.query.ajax(SearchKeyUtils
										.buildSearchKeyUrl(21), XmlDom.class,
										0L, new AjaxCallback<XmlDom>() {
											@Override
											public void callback(String url,
													XmlDom object,
													AjaxStatus status) {
												super.callback(url, object,
														status);
												DataManager.this.handleResponse(url, object,
														status);
											}
										});
						}
					});
		}
		
		/**
		 * A refresh is due when the last keyword update is over 3 minutes old or lies in the
		 * future, limited to one per 30 seconds. Example: at construction both times are 0, so a
		 * request goes out and lastRequestTime is set. The refresh 3 s later finds a flushInterval
		 * of 3000 ms, at most 30000, and is refused.
		 */
		private boolean shouldRefresh(boolean force) {
			currentTime = System.currentTimeMillis();
			long diffTime = currentTime - lastUpdateTime;
			long flushInterval = currentTime - lastRequestTime;
			if (diffTime < 0)
				force = true;
			if (diffTime > 3 * 60 * 1000 || diffTime > 10 * 60 * 1000)
				force = true;

			if (force) {
				if (flushInterval <= 30 * 1000)
					force = false;
				else
					lastRequestTime = currentTime;
			}

			return force;
		}
		
		public boolean handleResponse(String url, XmlDom object,
				AjaxStatus status) {
			// Success needs HTTP 200 and a parsed document; anything else returns false so that
			// fetchRemoteData can retry.
			if (status.getCode() == HttpURLConnection.HTTP_OK && object != null) {
				SearchKeyUtils.parseKeywords(object, items);
				this.sendUpdateBroadcast();
				// The broadcast goes out even when no keywords were parsed, but then the update
				// time stays as it was.
				if (!items.isEmpty())
					lastUpdateTime = System.currentTimeMillis();
				return true;
			}
			return false;
		}
	}

}
