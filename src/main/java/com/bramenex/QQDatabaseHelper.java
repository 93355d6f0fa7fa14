/*
 * A SQLiteOpenHelper for the QQMessage.DB database at schema version 10. It creates the message
 * table from QQMessageStore.createTableSql and also a download table. Any version change drops
 * both tables and rebuilds them, so stored rows do not survive an upgrade.
 */
package com.bramenex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bramenex.launcher.QQMessageStore;

public class QQDatabaseHelper extends SQLiteOpenHelper {


    public QQDatabaseHelper(Context context) {
        super(context, "QQMessage.DB", null, 10);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(QQMessageStore.createTableSql);

        db.execSQL("create table download(_auto_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                + "," + "url text" + "," + "type text" + "," + "name text" + ","
                + "size text" + "," + "status text" + "," + "path text" + ","
                + "pkg text" + ")");
        // Under SQLite's default conflict rule, the unique index on url rejects a second row with
        // the same url, so each url appears at most once.
        db.execSQL("CREATE UNIQUE INDEX table_news_index ON download(url)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS  qqmsgdb");
        db.execSQL("DROP TABLE IF EXISTS  download");
        onCreate(db);

    }

}
