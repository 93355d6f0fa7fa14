// Stand-in for aFreeRDP, the FreeRDP remote-desktop client library (com.freerdp.afreerdp, not
// served by any registry). The client's setup: it opens the bookmark database. The remote-desktop engine itself (the
// native libfreerdp) can't be had here, so no session is ever connected.
package com.freerdp.afreerdp.application;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 远程桌面客户端的初始化
 */
public class GlobalApp {
    private static ManualBookmarkGateway manualBookmarkGateway;

    private final Context context;

    public GlobalApp(Context context) {
        this.context = context;
    }

    /** 打开书签数据库 */
    public void onCreate() {
        synchronized (GlobalApp.class) {
            if (manualBookmarkGateway == null) {
                manualBookmarkGateway = new ManualBookmarkGateway(new SQLiteOpenHelper(context.getApplicationContext(), "bookmarks.db", null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        db.execSQL("CREATE TABLE " + ManualBookmarkGateway.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "label TEXT, hostname TEXT, port INTEGER, username TEXT, password TEXT)");
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                });
            }
        }
    }

    /** 关闭书签数据库 */
    public void onDestroy() {
        synchronized (GlobalApp.class) {
            if (manualBookmarkGateway != null) {
                manualBookmarkGateway.close();
                manualBookmarkGateway = null;
            }
        }
    }

    /** 书签的存取；onCreate 之前（和 onDestroy 之后）为 null */
    public static ManualBookmarkGateway getManualBookmarkGateway() {
        return manualBookmarkGateway;
    }
}
