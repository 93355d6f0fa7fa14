// Stand-in for aFreeRDP, the FreeRDP remote-desktop client library (com.freerdp.afreerdp, not
// served by any registry). The saved bookmarks, kept for real in an SQLite database of the app.
package com.freerdp.afreerdp.application;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.freerdp.afreerdp.domain.BookmarkBase;
import com.freerdp.afreerdp.domain.ManualBookmark;

import java.util.ArrayList;

/**
 * 手动书签的存取
 */
public class ManualBookmarkGateway {
    static final String TABLE = "manual_bookmarks";

    private final SQLiteOpenHelper helper;

    ManualBookmarkGateway(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** 全部书签，按添加的先后 */
    public ArrayList<BookmarkBase> findAll() {
        ArrayList<BookmarkBase> list = new ArrayList<BookmarkBase>();
        Cursor c = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                ManualBookmark bookmark = new ManualBookmark();
                bookmark.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                bookmark.setLabel(c.getString(c.getColumnIndexOrThrow("label")));
                bookmark.setHostname(c.getString(c.getColumnIndexOrThrow("hostname")));
                bookmark.setPort(c.getInt(c.getColumnIndexOrThrow("port")));
                bookmark.setUsername(c.getString(c.getColumnIndexOrThrow("username")));
                bookmark.setPassword(c.getString(c.getColumnIndexOrThrow("password")));
                list.add(bookmark);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** 保存新书签，并给它编号 */
    public boolean insert(BookmarkBase bookmark) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values(bookmark));
        bookmark.setId(id);
        return id >= 0;
    }

    public boolean update(BookmarkBase bookmark) {
        return helper.getWritableDatabase().update(TABLE, values(bookmark), "_id = ?",
                new String[]{String.valueOf(bookmark.getId())}) > 0;
    }

    public void delete(long id) {
        helper.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    void close() {
        helper.close();
    }

    private static ContentValues values(BookmarkBase bookmark) {
        ManualBookmark manual = (ManualBookmark) bookmark.get();
        ContentValues values = new ContentValues();
        values.put("label", manual.getLabel());
        values.put("hostname", manual.getHostname());
        values.put("port", manual.getPort());
        values.put("username", manual.getUsername());
        values.put("password", manual.getPassword());
        return values;
    }
}
