/*
 * Opens or creates database.db at schema version 1 and defines the single channel table that
 * ChannelDao reads and writes.
 */
package com.bramenex.mobilecircle.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 
 * 数据库工具类，负责数据库创建和连接
 */
public class SQLHelper extends SQLiteOpenHelper {

	private Context context;

	public SQLHelper(Context context) {
		super(context, "database.db", null, 1);
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the AUTOINCREMENT key whose counter ChannelDao resets. The if not exists clause
		// lets onUpgrade rerun this statement without error.
		db.execSQL("create table if not exists channel(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER , name TEXT , "
				+ "Image TEXT , Code TEXT , orderId INTEGER , selected SELECTED"
				+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only reruns onCreate, so an existing channel table keeps its current columns.
		onCreate(db);
	}
}
