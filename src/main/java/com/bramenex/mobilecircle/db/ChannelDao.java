/*
 * Wraps access to the channel table that SQLHelper creates. Each call gets its own database handle
 * from the shared helper, and addChannel and queryChannels close that handle before returning.
 * addChannel writes one ChannelItem as a row. queryChannels turns each matching row into a map
 * from column name to string. clearChannels deletes every row and then resets the AUTOINCREMENT
 * counter, so the next insert gets _id 1. Exceptions inside addChannel and queryChannels are
 * caught and show up only as a false result or a shorter list.
 */
package com.bramenex.mobilecircle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bramenex.mobilecircle.entity.ChannelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 数据库增删改查类
 */
public class ChannelDao {
	/** 数据库访问对象 */
	private SQLHelper sqlHelper = null;

	public ChannelDao(Context context) {
		this.sqlHelper = new SQLHelper(context);
	}

	/** 
	 * 重置数据库id为1 
	 */
	private void resetSequence() {
		SQLiteDatabase sqldb = sqlHelper.getWritableDatabase();
		// Setting seq to 0 in sqlite_sequence makes SQLite's AUTOINCREMENT give _id 1 to the next
		// insert into channel, so this only makes sense once the table is empty.
		sqldb.execSQL("update sqlite_sequence set seq=0 where name='channel'");
	}

	/** 
	 * 向数据库插入一行数据
	 */
	public boolean addChannel(ChannelItem channel) {
		SQLiteDatabase sqldb = null;
		boolean result = false;
		try {
			sqldb = sqlHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("name", channel.getName());
			cv.put("id", Integer.valueOf(channel.getId()));
			cv.put("orderId", Integer.valueOf(channel.getOrderId()));
			cv.put("selected", channel.getSelected());
			cv.put("Image", channel.getImage());
			cv.put("Code", channel.getCode());
			// insert returns the new rowid, or -1 when the row is rejected, so any successful
			// insert yields true.
			result = sqldb.insert("channel", null, cv) != -1;
		} catch (Exception e) {
			// 插入失败时返回 false
		} finally {
			if (sqldb != null) {
				sqldb.close();
			}
		}
		// Stays false when an exception is thrown anywhere before or during the insert.
		return result;
	}

	/** 
	 * 从数据库中查询数据
	 */
	public List<Map<String, String>> queryChannels(String selection,
	                                               String[] selectionArgs) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		SQLiteDatabase sqldb = null;
		Cursor cursor = null;
		try {
			sqldb = sqlHelper.getReadableDatabase();
			cursor = sqldb.query(false, "channel", null, selection,
					selectionArgs, null, null, null, null);
			// The columns argument is null, so every column of channel is returned, including _id.
			// The count is read once for all rows.
			int columnCount = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < columnCount; i++) {
					String columnName = cursor.getColumnName(i);
					String columnValue = cursor.getString(cursor
							.getColumnIndex(columnName));
					// SQL NULL values become empty strings, so callers never get null for a column
					// that exists.
					if (columnValue == null) {
						columnValue = "";
					}
					map.put(columnName, columnValue);
				}
				result.add(map);
			}
		} catch (Exception e) {
			// 查询失败时返回已读取的数据
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqldb != null) {
				sqldb.close();
			}
		}
		// If an exception stops the loop, the rows already read are still returned. An empty list
		// can mean either no match or an early failure.
		return result;
	}

	/** 
	 * 清除所有数据
	 */
	public void clearChannels() {
		SQLiteDatabase sqldb = sqlHelper.getWritableDatabase();
		sqldb.execSQL("DELETE FROM channel;");
		// The reset runs after the delete, so the next addChannel starts again at _id 1.
		resetSequence();
	}
}
