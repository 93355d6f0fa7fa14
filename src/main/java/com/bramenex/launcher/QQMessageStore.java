/*
 * Stores chat messages (QQMsg) in the SQLite table qqmsgdb and reads them back as lists of at most
 * 40 rows. Each public method opens a fresh database through QQDatabaseHelper while holding dbLock
 * and closes it in a finally block, so calls run one after another and no connection is held
 * between them. Writes build their column values with toContentValues, and reads turn each row
 * into a QQMsg with readMsgFromCursor. Errors are mostly swallowed: writes then return -1, and
 * reads return null.
 */
package com.bramenex.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bramenex.QQDatabaseHelper;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * 聊天记录存储管理器
 */
public class QQMessageStore extends Observable {
	/**
	 * Created on the first getInstance call, and it keeps the Context passed on that call for
	 * every later database open.
	 */
	private static QQMessageStore instance;
	private Context context;
	/**
	 * One shared buffer that toContentValues clears and refills on each call, so the object it
	 * returns is overwritten by the next call; insert only uses it inside dbLock.
	 */
	private ContentValues contentValues = new ContentValues();

	/**
	 * readMsgFromCursor reads rows back by these column names, so renaming a column here means
	 * renaming it there too.
	 */
	public static String createTableSql = "create table qqmsgdb (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "user text," + "content text," + "time text," + "type INTEGER,"
			+ "nick text," + "bubble text," + "tag text,"
			+ "msg_send_success INTEGER," + "sound_id text," + "email text,"
			+ "news_desc text," + "news_title text," + "news_url text,"
			+ "icon_url text);";

	/**
	 * A zero-length array used only as a monitor; every database method synchronizes on it, so
	 * their opens and closes never overlap.
	 */
	private static final byte[] dbLock = new byte[0];

	private QQMessageStore(Context context) {
		this.context = context;
	}

	/**
	 * The first call stores its context; every later call returns that same instance and ignores
	 * its argument.
	 */
	public static synchronized QQMessageStore getInstance(Context context) {
		if(instance == null) {
			synchronized(QQMessageStore.class) {
				instance = new QQMessageStore(context);
			}
			
		}
		
		return instance;
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if msg is null, the key repeats, or
	 * an exception is thrown. Example: inserting friend "a" with content "hi" twice in a row
	 * stores only one row, while "a"/"hi", "b"/"x", "a"/"hi" stores three.
	 */
	public long insert(QQMsg msg) {
		if (msg == null)
			return -1;
		long result = -1;
		SQLiteDatabase db = null;
		synchronized (dbLock) {
			try {
				ContentValues values = toContentValues(msg);
				db = new QQDatabaseHelper(context).getWritableDatabase();
				if (db == null)
					return -1;
				if (values == null)
					return -1;
				// skip a repeated insert of the same user and content
				String key = msg.getFriend() + msg.getContent();
				if (key.equals(lastInsertKey)) {
					return -1;
				}
				lastInsertKey = key;
				result = db.insert("qqmsgdb", null, values);
			} catch (Exception e) {
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return result;
	}

	/**
	 * Null fields are left out, so their columns take the table default; type is always written,
	 * and msg_send_success only when it is nonzero. sound_id is not written here.
	 */
	public ContentValues toContentValues(QQMsg msg) {
		if (msg == null)
			return null;
		contentValues.clear();

		if (msg.getContent() != null)
			contentValues.put("content", msg.getContent());
		if (msg.getEmail() != null)
			contentValues.put("email", msg.getEmail());
		if (msg.getTime() != null)
			contentValues.put("time", msg.getTime());
		if (msg.getFriend() != null)
			contentValues.put("user", msg.getFriend());
		contentValues.put("type", msg.getType());
		if (msg.getTag() != null)
			contentValues.put("tag", msg.getTag());
		if (msg.getNickName() != null)
			contentValues.put("nick", msg.getNickName());
		if (msg.getMsgSendSuccess() != 0)
			contentValues.put("msg_send_success", msg.getMsgSendSuccess());

		if (msg.getMessageBubble() != null)
			contentValues.put("bubble", msg.getMessageBubble());

		if (msg.getNewsTitle() != null)
			contentValues.put("news_title", msg.getNewsTitle());
		if (msg.getNewsDesc() != null)
			contentValues.put("news_desc", msg.getNewsDesc());
		if (msg.getNewsUrl() != null)
			contentValues.put("news_url", msg.getNewsUrl());
		if (msg.getIconUrl() != null)
			contentValues.put("icon_url", msg.getIconUrl());

		return contentValues;
	}

	/**
	 * Returns up to 40 rows whose user equals the argument exactly, highest _id first. The list is
	 * empty when nothing matches, and the result is null when the database is unavailable or the
	 * query throws.
	 */
	public ArrayList<QQMsg> queryByUser(String user) {
		SQLiteDatabase db = null;
		ArrayList<QQMsg> list = new ArrayList<QQMsg>();
		synchronized (dbLock) {
			try {
				db = new QQDatabaseHelper(context).getWritableDatabase();
				if (db == null)
					return null;

				Cursor cursor = db.rawQuery(
						"select * from qqmsgdb where user = ?"
								+ " order by _id desc limit 40",
						new String[] { user });
				// The list keeps the cursor's order, which here is newest id first.
				while (cursor.moveToNext()) {
					QQMsg msg = new QQMsg();
					readMsgFromCursor(db, cursor, msg);
					list.add(msg);
				}
				if (cursor != null)
					cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return list;
	}

	/**
	 * Returns the number of rows updated, which is 1 when the id exists. It returns -1 for a null
	 * msg, an unsaved msg (id -1), no update, or an exception.
	 */
	public int updateSoundId(QQMsg msg) {
		if (msg == null)
			return -1;

		int ret = -1;
		SQLiteDatabase db = null;
		synchronized (dbLock) {
			try {
				db = new QQDatabaseHelper(context).getWritableDatabase();
				if (db == null)
					return -1;
				if (msg != null && msg.getId() == -1)
					return -1;

				ContentValues values = new ContentValues();
				if (msg.getMsgSendSuccess() != 0) {
					values.put("sound_id", msg.getSoundId());
					ret = db.update("qqmsgdb", values, "_id = ?", new String[] { ""
							+ msg.getId() });
				}
			} catch (Exception e) {
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return ret;
	}

	/**
	 * Adds the email column to tables created without it. If the column already exists, execSQL
	 * throws, and the caller in readMsgFromCursor ignores that.
	 */
	private void addEmailColumn(SQLiteDatabase db) {
		db.execSQL("ALTER table qqmsgdb add email text");
	}

	/**
	 * Pages backwards through one tag: only rows with _id below pos, sorted by time descending,
	 * with at most 40 rows. To get the next page, pass the smallest id from the previous page.
	 */
	public List<QQMsg> queryByTagBeforeId(String tag, long pos) {
		SQLiteDatabase db = null;
		List<QQMsg> list = new ArrayList<QQMsg>();
		synchronized (dbLock) {
			try {
				db = new QQDatabaseHelper(context).getWritableDatabase();
				if (db == null)
					return null;
				Cursor cursor = db
						.rawQuery(
								"select * from qqmsgdb where tag = ? and "
										+ " _id < "
										+ pos
										+ " order by time desc limit 40",
								new String[] { tag });
				while (cursor.moveToNext()) {
					QQMsg msg = new QQMsg();
					readMsgFromCursor(db, cursor, msg);
					list.add(msg);
				}
				if (cursor != null)
					cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return list;
	}

	/**
	 * Same paging for one user, but sorted by _id. Example: if the last page ended at id 120,
	 * passing 120 returns ids 119 and below.
	 */
	public List<QQMsg> queryByUserBeforeId(String user, long pos) {
		SQLiteDatabase db = null;
		List<QQMsg> list = new ArrayList<QQMsg>();
		synchronized (dbLock) {
			try {
				db = new QQDatabaseHelper(context).getWritableDatabase();
				if (db == null)
					return null;
				Cursor cursor = db
						.rawQuery(
								"select * from qqmsgdb where user = ? and "
										+ " _id < "
										+ pos
										+ " order by _id desc limit 40",
								new String[] { user });
				while (cursor.moveToNext()) {
					QQMsg msg = new QQMsg();
					readMsgFromCursor(db, cursor, msg);
					list.add(msg);
				}
				if (cursor != null)
					cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return list;
	}

	/**
	 * Writes msg_send_success for the row with msg's id, but only when that value is nonzero. It
	 * returns the updated row count, or -1 otherwise.
	 */
	public int updateSendSuccess(QQMsg msg) {
		if (msg == null)
			return -1;

		int ret = -1;
		SQLiteDatabase db = null;
		synchronized (dbLock) {
			try {
				db = new QQDatabaseHelper(context).getWritableDatabase();
				if (db == null)
					return -1;
				if (msg != null && msg.getId() == -1)
					return -1;

				ContentValues values = new ContentValues();
				if (msg.getMsgSendSuccess() != 0) {
					values.put("msg_send_success", msg.getMsgSendSuccess());
					ret = db.update("qqmsgdb", values, "_id = ?", new String[] { ""
							+ msg.getId() });
				}
			} catch (Exception e) {
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return ret;
	}
	/**
	 * getColumnIndex returns -1 for a missing column. For email, the getString call then throws,
	 * and the catch adds the column so later queries can read it. _id is read with getInt and
	 * widened to long.
	 */
	private void readMsgFromCursor(SQLiteDatabase db, Cursor cursor, QQMsg msg) {
		msg.setId((long) cursor.getInt(cursor.getColumnIndex("_id")));
		msg.setTime(cursor.getString(cursor.getColumnIndex("time")));

		msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
		try {
			msg.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		} catch (Exception e) {
			// older tables lack the email column
			try {
				addEmailColumn(db);
			} catch (Exception ignored) {
				// already added while reading an earlier row
			}
		}
		msg.setFriend(cursor.getString(cursor.getColumnIndex("user")));

		msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
		msg.setTag(cursor.getString(cursor.getColumnIndex("tag")));

		msg.setNickName(cursor.getString(cursor.getColumnIndex("nick")));
		msg.setMessageBubble(cursor.getString(cursor.getColumnIndex("bubble")));

		msg.setMsgSendSuccess(cursor.getInt(cursor.getColumnIndex("msg_send_success")));
		msg.setSoundId(cursor.getString(cursor.getColumnIndex("sound_id")));

		msg.setNewsDesc(cursor.getString(cursor.getColumnIndex("news_desc")));
		msg.setNewsTitle(cursor.getString(cursor.getColumnIndex("news_title")));
		msg.setNewsUrl(cursor.getString(cursor.getColumnIndex("news_url")));
		msg.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
	}

	/**
	 * Returns the 40 rows with the latest time values for this tag. It returns an empty list when
	 * none match, and null on error.
	 */
	public ArrayList<QQMsg> queryByTag(String tag) {
		SQLiteDatabase db = null;
		ArrayList<QQMsg> list = new ArrayList<QQMsg>();
		synchronized (dbLock) {
			try {
				db = new QQDatabaseHelper(context).getWritableDatabase();
				if (db == null)
					return null;
				Cursor cursor = db.rawQuery("select * from qqmsgdb where tag = ?"
								+ " order by time desc limit 40",
						new String[] { tag });
				while (cursor.moveToNext()) {
					QQMsg msg = new QQMsg();
					readMsgFromCursor(db, cursor, msg);
					list.add(msg);
				}
				if (cursor != null)
					cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return list;
	}

	/**
	 * Shared by every insert through the single instance. It holds only the most recent key, so
	 * only back-to-back repeats are caught.
	 */
	private static String lastInsertKey = "";

	/**
	 * Deletes the conversation whether it was stored as "user_self" or "self_user", where self is
	 * Setting.userName. It returns the sum of both counts, for example 3 + 5 = 8. If the first
	 * delete throws, it returns -1; if the second throws, the first count is kept.
	 */
	public int deleteByUser(String user) {
		int ret = -1;
		SQLiteDatabase db = null;
		synchronized (dbLock) {
			try {
				db = new QQDatabaseHelper(context).getWritableDatabase();
				if (db == null)
					return -1;
				// delete under both key orders of the conversation
				ret = db.delete("qqmsgdb", "user = ?", new String[] { user + "_" + Setting.userName });
				ret += db.delete("qqmsgdb", "user = ?", new String[] { Setting.userName + "_" + user });
			} catch (Exception e) {
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return ret;
	}

	/**
	 * Removes every row carrying this tag and returns how many were deleted, or -1 on failure.
	 */
	public int deleteByTag(String tag) {
		int ret = -1;
		SQLiteDatabase db = null;
		synchronized (dbLock) {
			try {
				db = new QQDatabaseHelper(context).getWritableDatabase();
				if (db == null)
					return -1;
				ret = db.delete("qqmsgdb", "tag = ?", new String[] { tag });
			} catch (Exception e) {
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return ret;
	}

	/**
	 * Removes one row by its id. It returns -1 for a null msg, an unsaved msg (id -1), or an
	 * exception.
	 */
	public int deleteMsg(QQMsg msg) {
		if (msg == null)
			return -1;

		int ret = -1;
		SQLiteDatabase db = null;
		synchronized (dbLock) {
			try {
				db = new QQDatabaseHelper(context).getWritableDatabase();
				if (db == null)
					return -1;
				if (msg != null && msg.getId() == -1)
					return -1;

				ret = db.delete("qqmsgdb", "_id = ?", new String[] { ""
						+ msg.getId() });
			} catch (Exception e) {
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return ret;
	}

}
