/*
 * Serves launcher.db through a content provider and builds, upgrades and seeds that database. The
 * URI path names the table and may add a row id. The insert, update, delete and query methods turn
 * the URI into a table, selection and arguments through UriParams, then run on the helper's
 * writable database. The write methods then notify observers unless the URI's notify parameter
 * says otherwise. DatabaseHelper creates the tables and resets the widget host on creation. It
 * steps through versions in onUpgrade and drops and recreates the tables when a step fails.
 * initializeDatabase seeds moban with default shortcuts and sidebar widgets when hasItems finds no
 * rows.
 */
package com.bramenex.launcher;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bramenex.Setting;
import com.sollanix.control.FavorApplication;
import com.sollanix.mobiletool.SystemInfo;

import java.util.ArrayList;

/**
 * Launcher数据库，主数据表为“moban”，存储桌面上的快捷方式和挂件，包括横竖屏的一些信息
 * 数据库文件为launcher.db
 * */
@SuppressLint("DefaultLocale")
public class LauncherProvider extends ContentProvider {
	/**
	 * appWidget重置时通知的Uri
	 * */
	static final Uri appWidgetResetUri = Uri.parse("content://com.bramenex.settings/appWidgetReset");

	/**
	 * 写数据库的工具类
	 * */
	private SQLiteOpenHelper dbHelper;

	/**
	 * 将表名作为SQL标识符引用
	 * */
	private static String quoteTable(String table) {
		// Doubling embedded quotes keeps any path segment a single identifier, so a"b becomes
		// "a""b".
		return "\"" + table.replace("\"", "\"\"") + "\"";
	}

	/**
	 * 通知代理
	 * */
	private void notifyUri(Uri uri) {
		// With no notify parameter, observers are notified. With notify=true they are also
		// notified, and any other value, such as false, suppresses the change event.
		final String notify = uri.getQueryParameter("notify");
		if (notify == null || "true".equals(notify)) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	/**
	 * 批量插入,调用DatabaseHelper进行插入.
	 * */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// The one-argument UriParams accepts only a bare table path, so a URI that ends in a row
		// id throws IllegalArgumentException before the transaction starts.
		final DatabaseHelper.UriParams params = new DatabaseHelper.UriParams(uri);
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		// All rows go in one transaction, so the batch is applied whole or not at all.
		db.beginTransaction();
		try {
			int numValues = values.length;
			for (int i = 0; i < numValues; i++) {
				long id = db.insert(quoteTable(params.table), null, values[i]);
				// Returning here skips setTransactionSuccessful, so the finally block ends the
				// transaction and rolls back every row already inserted. No notification is sent,
				// and 0 is reported.
				if (id < 0) {
					return 0;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Observers are told once per batch, after the commit, not once per row.
		notifyUri(uri);
		return values.length;
	}

	/**
	 * 删除某行
	 * */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		DatabaseHelper.UriParams params = new DatabaseHelper.UriParams(uri, selection, selectionArgs);
		// For a URI such as moban/5, params.selection is "_id=5" and the caller's own selection
		// must be empty.
		int count = dbHelper.getWritableDatabase().delete(quoteTable(params.table), params.selection, params.selectionArgs);
		// A delete that matched nothing sends no change notification.
		if (count > 0) {
			notifyUri(uri);
		}
		return count;
	}

	/**返回数据类型*/
	@Override
	public String getType(Uri uri) {
		DatabaseHelper.UriParams params = new DatabaseHelper.UriParams(uri, null, null);
		// getType passes a null selection, so only a trailing id fills it. moban gives
		// "vnd.android.cursor.dir/moban" and moban/3 gives "vnd.android.cursor.item/moban".
		if (TextUtils.isEmpty(params.selection)) {
			return "vnd.android.cursor.dir/" + params.table;
		} else {
			return "vnd.android.cursor.item/" + params.table;
		}
	}

	/**插入数据*/
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		DatabaseHelper.UriParams params = new DatabaseHelper.UriParams(uri);
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Any ContentValues column that the table lacks makes insert fail, and the result then
		// comes back as a negative id.
		final long rowId = db.insert(quoteTable(params.table), null, initialValues);
		if (rowId <= 0) {
			return null;
		}
		uri = ContentUris.withAppendedId(uri, rowId);
		notifyUri(uri);
		return uri;
	}

	/**创建*/
	@Override
	public boolean onCreate() {
		// The helper opens nothing yet. The database file is created or upgraded on the first
		// getWritableDatabase call.
		dbHelper = new DatabaseHelper(getContext());
		// Registers this provider with Setting so other launcher code can reach it.
		Setting.setProviderRef(this);
		return true;
	}

	/**查询*/
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			// A two-segment URI combined with a selection throws here, and the catch below turns
			// that into a null cursor.
			DatabaseHelper.UriParams params = new DatabaseHelper.UriParams(uri, selection, selectionArgs);
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(quoteTable(params.table));
			// The cursor reads from the writable database, the same connection the write methods
			// use.
			Cursor result = qb.query(dbHelper.getWritableDatabase(), projection, params.selection, params.selectionArgs,
					null, null, sortOrder);
			// Observers of this cursor are refreshed whenever notifyUri fires for a matching URI.
			result.setNotificationUri(getContext().getContentResolver(), uri);
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 更新操作
	 * */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		DatabaseHelper.UriParams params = new DatabaseHelper.UriParams(uri, selection, selectionArgs);
		// The row-id and notification rules match delete: moban/5 updates only _id 5, and nothing
		// is notified when no row changed.
		int count = dbHelper.getWritableDatabase().update(quoteTable(params.table), values, params.selection, params.selectionArgs);
		if (count > 0) {
			notifyUri(uri);
		}
		return count;
	}

	/**数据库创建类*/
	public static class DatabaseHelper extends SQLiteOpenHelper {
		/**数据库版本号*/
		private static final int DATABASE_VERSION = 4;
		/**上下文*/
		private final Context context;
		/**appWidget代理，存储appWidget*/
		private final AppWidgetHost appWidgetHost;

		/**构造函数，打开launcher.db并创建appWidget代理*/
		public DatabaseHelper(Context context) {
			// DATABASE_VERSION drives onUpgrade. Raising it needs a matching step there, or the
			// old tables are dropped.
			super(context, "launcher.db", null, DATABASE_VERSION);
			this.context = context;
			// The host is created once per helper and is used both to reset widgets on creation
			// and to allocate ids for new widget rows.
			appWidgetHost = new AppWidgetHost(context, 1024);
		}

		/**通知appWidget已重置*/
		private void notifyAppWidgetReset() {
			// Listeners on appWidgetResetUri learn that every widget bound to the host has been
			// released.
			context.getContentResolver().notifyChange(appWidgetResetUri, null);
		}

		/**
		 * 加载默认的应用程序列表到屏幕，
		 * */
		private void loadDefaultItems(Context context, SQLiteDatabase writeAccess) {
			// The seed list is built as colon-separated entries of the form type,package,class.
			// fixshortcut entries carry an action and an icon name, and favorite entries carry a
			// component.
			String std_orders = "";
			StringBuffer setupHotseat = new StringBuffer("");
			setupHotseat.append("fixshortcut,android.wincustome.RecycleClear,desktop_recycleclear:");
			StringBuffer setupMenu = new StringBuffer("");
			setupMenu.append("fixshortcut,android.wincustome.DeskMyComputer,desktop_mycomputer:");
			setupMenu.append("fixshortcut,android.wincustome.DeskControlPanel,desktop_controlpanel:");
			setupMenu.append("fixshortcut,android.wincustome.DeskConfig,desktop_deskconfig:");
			setupMenu.append("fixshortcut,android.wincustome.RecycleClear,desktop_recycleclear:");
			setupMenu.append("fixshortcut,android.wincustome.MenuApplist,desktop_applist:");
			setupMenu.append("fixshortcut,android.wincustome.DeskIE,desktop_ie:");
			setupMenu.append("fixshortcut,android.wincustome.DeskFont,desktop_font:");
			setupMenu.append("fixshortcut,android.wincustome.DeskThemeCenter,desktop_themecenter:");
			setupMenu.append("fixshortcut,android.wincustome.wallpaper_vedio,icon_wallpaper:");
			setupMenu.append("fixshortcut,android.wincustome.DeskTheme,fos_icon_app_theme:");
			// Without a FavorApplication instance, no favorites are added and appExecuteInfo is
			// not written.
			FavorApplication favorapp = FavorApplication.getInstance(context);
			if (favorapp != null) {
				// 默认快捷方式
				for (int i = 0; i < favorapp.favorMap.size(); i++) {
					// Entries are read in the map's index order, which decides which apps count
					// among the first seven below.
					FavorApplication.AppEntry appinfo = (FavorApplication.AppEntry) favorapp.favorMap.getByIndex(i);
					if (appinfo.entryId == 1
							|| appinfo.entryId == 1
							|| appinfo.entryId == 2
							|| appinfo.entryId == 3
							|| appinfo.entryId == 14
							|| appinfo.entryId == 5
							|| appinfo.entryId == 16
							|| appinfo.entryId == 17
							|| appinfo.entryId == 18) {
						setupMenu.append("favorite,"+appinfo.packageName+","+appinfo.className+":");
					}
					// The first seven entries, whether or not they matched above, are saved as
					// "pkg:1," pairs, for example "a.b:1,c.d:1,".
					if(i<7)
						std_orders+= appinfo.packageName + ":1,";
				}
				com.sollanix.mobiletool.Setting.saveSetting(context, "appExecuteInfo", std_orders);
			}
			// Because setupMenu already ends with a colon, this adds an empty entry when split.
			// addDefaultItems skips it because it has no comma.
			setupMenu.append(":fixshortcut,android.wincustome.DeskPhone,desktop_phone");
			setupMenu.append(":fixshortcut,android.wincustome.DeskMessage,desktop_message");
			setupHotseat.toString().split(":");
			// The same menu list seeds both directions, so each entry may produce two rows.
			String[] messageMenus = setupMenu.toString().split(":");
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			final PackageManager packageManager = this.context.getPackageManager();
			ContentValues values = new ContentValues();
			try {
				// Both branches add the same four sidebar widgets and the same defaults. They
				// differ only in that weather and calendar swap rows 1 and 2 in the last column
				// for direction 1.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					// 添加控件
					addCustomWidget(writeAccess, values, "SideBarMobileCircleIcon", 0, 1,
							CellSizeHelper.getColumnCount(true) - 1, 0, 1, 1);
					addCustomWidget(writeAccess, values, "SideBarCalendarStyle1", 0, 1,
							CellSizeHelper.getColumnCount(true) - 1, 1, 1, 1);
					addCustomWidget(writeAccess, values, "SideBarWeatherStyle1", 0, 1,
							CellSizeHelper.getColumnCount(true) - 1, 2, 1, 1);
					addCustomWidget(writeAccess, values, "SideBarMobileCircleIcon", 0, 2,
							CellSizeHelper.getColumnCount(false) - 1, 0, 1, 1);
					addDefaultItems(context, messageMenus, 0, 1, writeAccess, values,
							packageManager, mainIntent);
					addDefaultItems(context, messageMenus, 0, 2, writeAccess, values,
							packageManager, mainIntent);
				} else {
					// 添加控件
					addCustomWidget(writeAccess, values, "SideBarMobileCircleIcon", 0, 1,
							CellSizeHelper.getColumnCount(true) - 1, 0, 1, 1);
					addCustomWidget(writeAccess, values, "SideBarWeatherStyle1", 0, 1,
							CellSizeHelper.getColumnCount(true) - 1, 1, 1, 1);
					addCustomWidget(writeAccess, values, "SideBarCalendarStyle1", 0, 1,
							CellSizeHelper.getColumnCount(true) - 1, 2, 1, 1);
					addCustomWidget(writeAccess, values, "SideBarMobileCircleIcon", 0, 2,
							CellSizeHelper.getColumnCount(false) - 1, 0, 1, 1);
					addDefaultItems(context, messageMenus, 0, 1, writeAccess, values,
							packageManager, mainIntent);
					addDefaultItems(context, messageMenus, 0, 2, writeAccess, values,
							packageManager, mainIntent);
				}
			} catch (Exception e) {
			}
		}

		/**
		 * 生成表：
		 * moban 主数据表
		 * gestures 手势表
		 * config 配置表
		 * */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// The tables from QQMessageStore, moban, gestures and config are created here in one
			// pass. The dropping path in onUpgrade also comes back here.
			db.execSQL(QQMessageStore.createTableSql);
			db.execSQL("CREATE TABLE moban ("
					+ "_id INTEGER PRIMARY KEY," // 实际上就是id序号，每次的操作都会涉及到id与数据库中数据的映射
					+ "title TEXT," 		// 标题
					+ "intent TEXT," 		// 意图
					+ "container INTEGER," 	// 标记该图标所属的容器，-100代表放到屏幕
					+ "direction INTEGER," 	// 横竖屏
					+ "screen INTEGER," 	// 所在桌面位置
					+ "cellX INTEGER," 		// 桌面x坐标
					+ "cellY INTEGER," 		// 桌面y坐标
					+ "spanX INTEGER," 		// 占跨宽格数
					+ "spanY INTEGER," 		// 占跨高格数
					+ "itemType INTEGER," 	// 条目类型
					+ "appWidgetId INTEGER NOT NULL DEFAULT -1,"
					+ "isShortcut INTEGER,"
					+ "iconType INTEGER,"
					+ "iconPackage TEXT,"
					+ "iconResource TEXT," 
					+ "icon BLOB,"
					+ "uri TEXT,"
					+ "displayMode INTEGER," 
					+ "groupFlag TEXT"
					+ ");");
			db.execSQL("CREATE TABLE gestures ("
					+ "_id INTEGER PRIMARY KEY," // 实际上就是id序号，每次的操作都会涉及到id与数据库中数据的映射
					+ "title TEXT," // 标题
					+ "intent TEXT," // 意图
					+ "itemType INTEGER," 	// 条目类型
					+ "iconType INTEGER,"
					+ "iconPackage TEXT,"
					+ "iconResource TEXT," 
					+ "icon BLOB" + ");");
			db.execSQL("CREATE TABLE config ("
					+ "paraname TEXT PRIMARY KEY,"
					+ "paravalue TEXT" + ");");
			// A new database holds no widget rows, so every id held by the host is released and
			// listeners are told, keeping the host and moban in step.
			if (appWidgetHost != null) {
				appWidgetHost.deleteHost();
				notifyAppWidgetReset();
			}
		}

		/**执行升级, 为数据表添加appWidgetId以及手势表*/
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
			// Versions are applied in order. Each step advances oldVersion only on success, so a
			// failed step leaves it short of DATABASE_VERSION and triggers the drop below.
			if (oldVersion < 3) {
				// In the upgrade from version 2 to version 3, we add a column
				// to store the app widget IDs.
				db.beginTransaction();
				try {
					db.execSQL("ALTER TABLE moban "
							+ "ADD COLUMN appWidgetId INTEGER NOT NULL DEFAULT -1;");
					db.setTransactionSuccessful();
					// If ALTER TABLE throws, this assignment is skipped and the widget conversion
					// below does not run.
					oldVersion = 3;
				} catch (SQLException ex) {
					// Old version remains, which means we wipe old data
				} finally {
					db.endTransaction();
				}
				// Convert existing widgets only if table upgrade was successful

				if (oldVersion == 3) {
					allocateAppWidgetIds(db);
				}
			}
			// A database coming from version 2 runs both steps. From 2, a successful run ends with
			// oldVersion at 4.
			if (oldVersion < 4) {
				// In the upgrade from version 3 to version 4, we add the
				// gestures table.
				db.beginTransaction();
				try {
					db.execSQL("CREATE TABLE gestures ("
							+ "_id INTEGER PRIMARY KEY," // 实际上就是id序号，每次的操作都会涉及到id与数据库中数据的映射
							+ "title TEXT," // 标题
							+ "intent TEXT," // 意图
							+ "itemType INTEGER," 	// 条目类型
							+ "iconType INTEGER,"
							+ "iconPackage TEXT,"
							+ "iconResource TEXT," 
							+ "icon BLOB" 
							+ ");");
					db.setTransactionSuccessful();
					oldVersion = 4;
				} catch (SQLException ex) {
					// Old version remains, which means we wipe old data
				} finally {
					db.endTransaction();
				}
			}
			// Any step that failed leaves oldVersion below 4. moban and gestures are then dropped
			// and rebuilt empty through onCreate, which also resets the widget host.
			if (oldVersion != DATABASE_VERSION) {
				db.execSQL("DROP TABLE IF EXISTS moban");
				db.execSQL("DROP TABLE IF EXISTS gestures");
				onCreate(db);
			}
		}

		/**
		 * 数据库中还没有条目时，加载默认的条目
		 */
		public void initializeDatabase(Context context, SQLiteDatabase db) {
			// Seeding happens only when moban holds no rows, so calling this on every start does
			// not duplicate the defaults.
			if (!hasItems(db)) {
				loadDefaultItems(context, db);
			}
		}

		/**
		 * 添加默认应用程式
		 * */
		private void addDefaultItems(Context context, String[] messageMenus, int screen, int direction,
				SQLiteDatabase writeAccess, ContentValues values, PackageManager packageManager, Intent mainIntent) {
			try {
				CellLayout.CellInfo cellInfo;
				// The same ContentValues is cleared and refilled for each entry. The add methods
				// receive it with container, screen, cell, groupFlag and direction already set.
				for (int i = 0; i < messageMenus.length; i++) {
					// The position comes from Setting.findFreeCellAt for this screen and direction,
					// and is overridden below in two cases.
					cellInfo = Setting.findFreeCellAt(screen, direction, true);
					int cellx = cellInfo.cellX;
					int celly = cellInfo.cellY;
					// This override and the next apply only when screen is 1. They put the last
					// two entries in the last column. With direction 1 and 5 rows, the last entry
					// goes to row 3 and the one before it to row 2.
					if (i == messageMenus.length - 1 && screen == 1) {
						cellx = CellSizeHelper.getColumnCount(direction == 1) - 1;
						celly = CellSizeHelper.getRowCount(direction == 1)
								- (direction == 1 ? 2 : 1);
					}
					if (i == messageMenus.length - 2 && screen == 1) {
						cellx = CellSizeHelper.getColumnCount(direction == 1) - 1;
						celly = CellSizeHelper.getRowCount(direction == 1)
								- (direction == 1 ? 3 : 2);
					}
					// A cell at (0,0) is accepted only for the first entry. Later entries placed
					// there are skipped and are not stored.
					if ((cellx == 0 && celly == 0) && (i != 0)) {
						continue;
					}
					// This check drops empty or malformed entries, such as the empty string that
					// the doubled colon produces.
					if (messageMenus[i] == null || !messageMenus[i].contains(",")) {
						continue;
					}
					// Each entry must have at least three comma-separated parts, or the index
					// throws and the catch below ends the whole loop.
					String type = messageMenus[i].split(",")[0];
					String packageName = messageMenus[i].split(",")[1];
					String className = messageMenus[i].split(",")[2];
					// groupFlag joins the second part, the third part and the screen, for example
					// "a.bMain0".
					values.clear();
					values.put("container", -100);
					values.put("screen", screen);
					values.put("cellX", cellx);
					values.put("cellY", celly);
					values.put("groupFlag", packageName+className+ screen);
					values.put("direction", direction);
					// Entries whose type is neither favorite nor fixshortcut are skipped without a
					// row.
					if ("favorite".equals(type)) {
						addFavoriteItem(context, writeAccess, values, packageName, className, packageManager,
								mainIntent);
					} else if ("fixshortcut".equals(type)) {
						addFixShortcut(context, writeAccess, values, packageName, className);
					}
				}
			} catch (Exception e) {
			}
		}

		/**
		 * moban表中是否已有条目
		 * */
		private boolean hasItems(SQLiteDatabase db) {
			// moban is queried for _id with an empty selection. Any returned row means the table
			// is not empty.
			boolean isEmpty = true;
			Cursor c = null;
			try {
				c = db.query("moban", new String[] { "_id" },
						"", null, null, null, null);
				if (c != null && c.getCount() > 0) {
					isEmpty = false;
				}
			} catch (SQLException ex) {
				// A query error is reported as no items, so initializeDatabase would then seed the
				// defaults.
				return false;
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return !isEmpty;
		}

		/**
		 * 手动创建并绑定widget
		 * 
		 * @param ids
		 *            APPWidget的Id 列表
		 * @param components
		 *            这个Widget的 组件， AppWiget的分发者
		 */
		private void bindAppWidgets(final int[] ids, final ArrayList<ComponentName> components) {
			// The binder activity gets the id array and the component list in one bundle, under
			// keys it reads back.
			final Intent intent = new Intent();
			intent.setComponent(new ComponentName(context.getPackageName(), "com.bramenex.launcher.LauncherAppWidgetBinder"));
			// NEW_TASK is needed because the context here is not necessarily an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			final Bundle bundle = new Bundle();
			bundle.putIntArray("com.bramenex.settings.bindsources", ids);
			bundle.putParcelableArrayList("com.bramenex.settings.bindtargets", components);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}

		/**
		 * 为已有的widget分配id，成功后绑定
		 * 
		 * @param db
		 */
		private void allocateAppWidgetIds(SQLiteDatabase db) {
			// These itemType values select the rows that are converted to app widgets, and they
			// are passed on to the binder as well.
			int[] widgetIds = new int[] { 1000, 1002 };
			final ArrayList<ComponentName> components = new ArrayList<ComponentName>();
			components.add(new ComponentName("com.android.alarmclock",
					"com.android.alarmclock.AnalogAppWidgetProvider"));
			components.add(new ComponentName("com.android.camera", "com.android.camera.PhotoAppWidgetProvider"));
			// For {1000, 1002} the array is walked from the end, giving "itemType=1002 OR
			// itemType=1000".
			final String selectWhere = buildWhereClause("itemType", widgetIds); // 建立item信息的过滤语句
			Cursor c = null;
			boolean allocatedAppWidgets = false;

			// All row updates share one transaction. A RuntimeException on one row skips only that
			// row, while an SQLException aborts the loop and rolls everything back.
			db.beginTransaction();
			try {
				c = db.query("moban",
						new String[] { "_id" }, selectWhere, null,
						null, null, null);
				ContentValues values = new ContentValues();
				while (c != null && c.moveToNext()) {
					long favoriteId = c.getLong(0);
					// Allocate and update the widget id,
					try {
						// Each matching row gets a fresh host id and a 2x2 span.
						final int appWidgetId = appWidgetHost.allocateAppWidgetId();
						values.clear();
						values.put("appWidgetId", appWidgetId);
						values.put("spanX", 2);
						values.put("spanY", 2);
						// The where clause is built from the numeric _id read from the cursor.
						db.update("moban", values, "_id=" + favoriteId, null);
						allocatedAppWidgets = true;
					} catch (RuntimeException e) {
						// Nothing, as we are only handling pre-existing widgets
						// that shouldn't crash
					}
				}
				db.setTransactionSuccessful();
			} catch (SQLException ex) {

			} finally {
				db.endTransaction();
				if (c != null) {
					c.close();
				}
			}
			// Binding starts only after the transaction has ended and only if at least one row got
			// an id.
			if (allocatedAppWidgets) {
				// Do binding AppWidget
				bindAppWidgets(widgetIds, components);
			}
		}

		/**
		 * 收藏添加一个item
		 * 
		 * @param packageName
		 *            应用包名
		 * @param className
		 *            导航Activity
		 * @param writeAccess
		 *            写数据库对象SQLiteDatabase
		 * @param values
		 *            更新数据
		 */
		private boolean addFavoriteItem(Context context, SQLiteDatabase writeAccess, ContentValues values,
				String packageName, String className, PackageManager packageManager, Intent mainIntent) {
			try {
				// SystemInfo is queried with "package:class" as the key. When it returns null, no
				// row is written.
				if (SystemInfo.getAppInfo(context, packageName + ":"+className) == null)
					return false;
				ComponentName cn;
				ActivityInfo info;
				cn = new ComponentName(packageName, className);
				// Throws NameNotFoundException for an unknown component, which is caught below and
				// reported as false.
				info = packageManager.getActivityInfo(cn, 0);
				// mainIntent is shared across calls. Its component and flags are overwritten here
				// before toUri, so each row stores its own component.
				mainIntent.setComponent(cn);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				values.put("intent", mainIntent.toUri(0));
				// The title is the activity's label as PackageManager resolves it, not the stored
				// class name.
				values.put("title", info.loadLabel(packageManager).toString());
				values.put("itemType", 0);
				values.put("spanX", 1);
				values.put("spanY", 1);
				// The position fields put by addDefaultItems go in together with these, giving a
				// 1x1 shortcut on container -100.
				long rowId = writeAccess.insert("moban", null, values);
				if (rowId > 0) {
					return true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
			return false;
		}

		/**
		 * 添加一个固定的快捷方式
		 * 
		 * @param writeAccess
		 *            写数据库对象SQLiteDatabase
		 * @param values
		 *            更新数据
		 * @param classImage
		 *            图标的名称
		 * @param className
		 */
		private boolean addFixShortcut(Context context, SQLiteDatabase writeAccess, ContentValues values,
				String className, String classImage) {
			// The caller passes the entry's second part as className, which becomes the intent
			// action. The third part, as classImage, names a drawable in this package.
			ShortcutInfo info = new ShortcutInfo();
			info.icon = new BitmapDrawable(com.sollanix.mobiletool.Setting.getDrawableBitmap(this.context,
					this.context.getResources()
							.getIdentifier(this.context.getPackageName() + ":drawable/" + classImage, null, null)));
			info.isFixed=true;
			info.isShown=true;
			// The icon is one of the launcher's own (iconType 1), looked up by the action's name.
			info.customIcon=true;
			info.title="";
			info.isTemporary=false;
			// The intent carries only an action, so launching it depends on whatever handles that
			// action.
			info.intent = new Intent(className);
			info.itemType = 10001;
			info.container = -100L;
			// The position is read back from the caller's values as strings. A missing key makes
			// parseInt throw, and the caller's catch stops the remaining entries.
			info.screen = Integer.parseInt(values.getAsString("screen"));
			info.direction = Integer.parseInt(values.getAsString("direction"));
			info.cellX = Integer.parseInt(values.getAsString("cellX"));
			info.cellY = Integer.parseInt(values.getAsString("cellY"));
			info.groupFlag = values.getAsString("groupFlag");
			// A fresh ContentValues is filled from info, so the caller's values object is left
			// with its position fields only.
			values = new ContentValues();
			info.fillContentValues(values);
			long rowId = writeAccess.insert("moban", null, values);
			if (rowId > 0) {
				info.id = rowId;
				return true;
			}
			return false;
		}
		
		/**
		 * 添加挂件映射的快捷方式
		 * */
		private boolean addCustomWidget(SQLiteDatabase writeAccess, ContentValues values, String className, int screen,
				int direction, int cellX, int cellY, int spanX, int spanY) {
			ShortcutInfo info = new ShortcutInfo();
			info.isFixed=true;
			info.isShown=true;

			// The allocated host id is stored in title as text, for example "7", because
			// ShortcutInfo has no appWidgetId here.
			info.title=""+appWidgetHost.allocateAppWidgetId();
			info.isTemporary=false;
			// The widget kind travels in the intent action, for example
			// "android.customwidget.SideBarWeatherStyle1".
			info.intent = new Intent("android.customwidget." + className);
			info.itemType = 10002;
			info.container = -100L;
			info.screen = screen;
			info.direction = direction;
			info.cellX = cellX;
			info.cellY = cellY;
			info.spanX = spanX;
			info.spanY = spanY;
			values = new ContentValues();
			info.fillContentValues(values);
			long rowId = writeAccess.insert("moban", null, values);
			if (rowId > 0) {
				info.id = rowId;
				return true;
			}
			return false;
		}

		/** 创建一个SQL的where语句，筛选APP Widgets */
		private static String buildWhereClause(String selectWhere, final int[] items) {
			// Each id becomes one equality test joined by OR. An empty array yields an empty
			// string.
			final StringBuilder where = new StringBuilder();
			for (int i = items.length - 1; i >= 0; i--) {
				where.append(selectWhere);
				where.append("=");
				where.append(items[i]);
				if (i > 0) {
					where.append(" OR ");
				}
			}
			return where.toString();
		}

		/**从URI解析出表名和查询条件*/
		static class UriParams {
			private final String table;
			private final String selection;
			private final String[] selectionArgs;

			private UriParams(Uri uri, String selection, String[] selectionArgs) {
				// A single segment such as /moban uses the caller's selection and arguments
				// unchanged.
				if (uri.getPathSegments().size() == 1) {
					table = uri.getPathSegments().get(0);
					this.selection = selection;
					this.selectionArgs = selectionArgs;
				} else if (uri.getPathSegments().size() == 2) {
					// In the table/id form, the id replaces any selection, so a non-empty caller
					// selection is rejected rather than combined.
					if (!TextUtils.isEmpty(selection)) {
						throw new UnsupportedOperationException("WHERE clause not supported: " + uri);
					}
					// 形如 表名/id
					table = uri.getPathSegments().get(0);
					// parseId reads the last segment as a long. A non-numeric id throws
					// NumberFormatException.
					this.selection = "_id=" + ContentUris.parseId(uri);
					this.selectionArgs = null;
				} else {
					// An empty path or three or more segments is rejected.
					throw new IllegalArgumentException("Invalid URI: " + uri);
				}
			}

			private UriParams(Uri uri) {
				// Used for inserts, which take no selection, so only a bare table path is allowed.
				if (uri.getPathSegments().size() != 1) {
					throw new IllegalArgumentException("Invalid URI: " + uri);
				}
				table = uri.getPathSegments().get(0);
				this.selection = null;
				this.selectionArgs = null;
			}
		}
	}
}
