/*
 * Stores download records in the "download" table of the app's SQLite database. saveDownload
 * inserts or replaces a row, loadAll reads every row back into DownloadInfo objects, and the other
 * methods delete rows or update selected columns. Each method that touches the database takes a
 * class-wide lock, reopens the database if an earlier call closed it, works inside a transaction
 * and closes the database again in its finally block. Exceptions are caught inside each method
 * rather than thrown to the caller, and a failed write rolls back because its transaction is never
 * marked successful.
 */
package com.bramenex.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bramenex.QQDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadManageDB {
    private SQLiteDatabase database;
    private QQDatabaseHelper helper;
    /**
     * Static, so every instance shares this one monitor and database calls from different
     * instances or threads run one at a time.
     */
    private static final byte[] lock = new byte[0];
    /**
     * loadAll queries these columns and then looks each one up by name, so their order here does
     * not matter.
     */
    public static final String[] columns = new String[]{"url", "type", "name", "size", "status", "path", "pkg"};
    private Context context;


    /**
     * Opens the database right away; every method closes it when done, and later calls reopen it
     * through the same helper.
     */
    public DownloadManageDB(Context context) {
        this.context = context;
        helper = new QQDatabaseHelper(this.context);
        database = helper.getWritableDatabase();
    }

    public void saveDownload(DownloadInfo info) {
        if (info == null) {
            return;
        }
        synchronized (lock) {
            try {
                // Needed because the previous call closed the database in its finally block.
                if (!database.isOpen()) {
                    database = helper.getWritableDatabase();
                }
                database.beginTransaction();
                ContentValues values = toContentValues(info);
                // replace inserts the row, removing any existing row that conflicts with it under
                // a unique constraint of the table.
                database.replace("download", null, values);
                database.setTransactionSuccessful();

            } catch (Exception e) {
            } finally {
                // If setTransactionSuccessful was not reached, ending the transaction rolls back
                // the write.
                database.endTransaction();
                if (database.isOpen()) {
                    database.close();
                }

            }
        }
    }


    /**
     * The "url" column holds the file path and the "pkg" column holds the URL; loadAll applies the
     * same mapping in reverse, so a saved record reads back unchanged, and updateByUrl matches its
     * url argument against this file-path column. A null info gives null.
     */
    public ContentValues toContentValues(DownloadInfo info) {
        if (info == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("url", info.getFilePath());
        values.put("type", info.getType());
        values.put("name", info.getName());
        values.put("size", info.getDisplaySize());
        values.put("status", info.getState());
        values.put("path", info.getSavePath());
        values.put("pkg", info.getUrl());

        return values;
    }


    /**
     * Returns an empty list if the table is empty or the query fails, and the rows read so far if
     * a failure happens partway through.
     */
    public List<DownloadInfo> loadAll() {
        List<DownloadInfo> downloadInfos;
        synchronized (lock) {
            downloadInfos = new ArrayList<>();
            Cursor cursor = null;
            try {
                if (!database.isOpen()) {
                    database = helper.getWritableDatabase();
                }
                database.beginTransaction();
                cursor = database.query("download", columns, null, null, null, null, null);
                cursor.moveToFirst();

                // With no rows, moveToFirst leaves the cursor after the last row, so the loop is
                // skipped. Because each item is inserted at index 0, cursor rows A, B, C produce
                // the list C, B, A.
                while (!cursor.isAfterLast()) {
                    DownloadInfo downloadInfo = new DownloadInfo();
                    downloadInfo.setFilePath(cursor.getString(cursor.getColumnIndex("url")));
                    downloadInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
                    downloadInfo.setDisplaySize(cursor.getString(cursor.getColumnIndex("size")));
                    downloadInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                    downloadInfo.setState(cursor.getString(cursor.getColumnIndex("status")));
                    downloadInfo.setSavePath(cursor.getString(cursor.getColumnIndex("path")));
                    downloadInfo.setUrl(cursor.getString(cursor.getColumnIndex("pkg")));

                    // Newest rows end up first in the list
                    downloadInfos.add(0, downloadInfo);
                    cursor.moveToNext();
                }


                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed before the transaction ends and the database is closed.
                if (cursor != null) {
                    cursor.close();
                }
                database.endTransaction();
                if (database.isOpen()) {
                    database.close();

                }
            }


        }


        return downloadInfos;
    }


    /**
     * Matches on the "path" column, which holds the save path written by saveDownload or the
     * update methods.
     */
    public void deleteByPath(String path) {
        synchronized (lock) {
            try {
                if (!database.isOpen()) {
                    database = helper.getWritableDatabase();
                }
                database.beginTransaction();
                String whereClause = "path=?";
                String[] whereArgs = new String[]{path};
                database.delete("download", whereClause, whereArgs);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
                if (database.isOpen()) {
                    database.close();
                }


            }

        }
    }


    public void deleteAll() {
        synchronized (lock) {
            try {
                if (!database.isOpen()) {
                    database = helper.getWritableDatabase();
                }
                database.beginTransaction();
                database.delete("download", null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                database.endTransaction();
                if (database.isOpen()) {
                    database.close();
                }

            }

        }
    }


    /**
     * Writes only the fields of info that are non-empty and never changes the name. If none are
     * set, the ContentValues is empty, Android's update throws IllegalArgumentException, and the
     * catch leaves the row unchanged. A null info fails the same way.
     */
    public void updateByUrl(String url, DownloadInfo info) {
        synchronized (lock) {
            try {
                if (!database.isOpen()) {
                    database = helper.getWritableDatabase();
                }
                database.beginTransaction();
                ContentValues values = new ContentValues();
                if (!TextUtils.isEmpty(info.getState())) {
                    values.put("status", info.getState());
                }
                // A size of "0MB" is skipped so that a not-yet-known size does not overwrite a
                // stored one; for example, "12MB" is written, but "0MB" or "" leaves the old
                // value.
                if (!TextUtils.isEmpty(info.getDisplaySize()) && !"0MB".equals(info.getDisplaySize())) {
                    values.put("size", info.getDisplaySize());
                }
                if (!TextUtils.isEmpty(info.getType())) {
                    values.put("type", info.getType());
                }
                if (!TextUtils.isEmpty(info.getUrl())) {
                    values.put("pkg", info.getUrl());
                }

                if (!TextUtils.isEmpty(info.getSavePath())) {
                    values.put("path", info.getSavePath());
                }

                // If no row has this url, zero rows are updated and no error is raised.
                database.update("download", values, "url =?", new String[]{url});
                database.setTransactionSuccessful();

            } catch (Exception e) {
            } finally {
                database.endTransaction();
                if (database.isOpen()) {
                    database.close();
                }

            }

        }
    }


    /**
     * A null state leaves the values empty, so the update throws and nothing changes.
     */
    public void updateStatus(String url, String state) {
        synchronized (lock) {
            try {
                if (!database.isOpen()) {
                    database = helper.getWritableDatabase();
                }
                database.beginTransaction();
                ContentValues values = new ContentValues();
                if (state != null) {
                    values.put("status", state);
                }

                database.update("download", values, "url =?", new String[]{url});
                database.setTransactionSuccessful();

            } catch (Exception e) {
            } finally {
                database.endTransaction();
                if (database.isOpen()) {
                    database.close();
                }

            }

        }
    }


    /**
     * Unlike updateByUrl, size is only checked for null, so "" and "0MB" are written; path must be
     * non-empty to be written.
     */
    public void updateSizeAndPath(String url, String size, String path) {
        synchronized (lock) {
            try {
                if (!database.isOpen()) {
                    database = helper.getWritableDatabase();
                }
                database.beginTransaction();
                ContentValues values = new ContentValues();
                if (size != null) {
                    values.put("size", size);
                }

                if (!TextUtils.isEmpty(path)) {
                    values.put("path", path);
                }

                database.update("download", values, "url =?", new String[]{url});
                database.setTransactionSuccessful();

            } catch (Exception e) {
            } finally {
                database.endTransaction();
                if (database.isOpen()) {
                    database.close();
                }

            }

        }
    }


}
