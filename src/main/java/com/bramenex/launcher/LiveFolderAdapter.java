package com.bramenex.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.net.URISyntaxException;

/**
 * 实时文件夹的条目：来自文件夹提供者的游标，每行一个名称，可带图标和自己的意图。
 * Rows without an intent column are opened with the folder's base intent plus the row id.
 */
class LiveFolderAdapter extends CursorAdapter {
    private final boolean isList;

    LiveFolderAdapter(Launcher launcher, LiveFolderInfo info, Cursor cursor) {
        super(launcher, cursor, true);
        isList = info.displayMode == 2;
    }

    /**
     * Rows of the folder's provider, sorted by name; null when the provider fails.
     */
    static Cursor query(Launcher launcher, LiveFolderInfo info) {
        try {
            return launcher.getContentResolver().query(info.uri, null, null, null, "name ASC");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        TextView view = new TextView(context);
        view.setGravity(isList ? Gravity.CENTER_VERTICAL : Gravity.CENTER_HORIZONTAL);
        view.setSingleLine();
        view.setTag(new ViewHolder());
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        TextView text = (TextView) view;
        text.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));

        Drawable icon = loadIcon(context, cursor);
        if (isList) {
            text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        } else {
            text.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }

        int intentIndex = cursor.getColumnIndex("intent");
        holder.intent = null;
        holder.isCursorItem = intentIndex == -1;
        if (!holder.isCursorItem) {
            try {
                holder.intent = Intent.parseUri(cursor.getString(intentIndex), 0);
            } catch (URISyntaxException e) {
            }
        }
    }

    /**
     * The row's icon from the icon_package/icon_resource columns, or null.
     */
    private static Drawable loadIcon(Context context, Cursor cursor) {
        int packageIndex = cursor.getColumnIndex("icon_package");
        int resourceIndex = cursor.getColumnIndex("icon_resource");
        if (packageIndex == -1 || resourceIndex == -1) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            Resources resources = pm.getResourcesForApplication(cursor.getString(packageIndex));
            int id = resources.getIdentifier(cursor.getString(resourceIndex), null, null);
            return id != 0 ? resources.getDrawable(id) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Closes the cursor when the folder closes.
     */
    void cleanup() {
        Cursor cursor = getCursor();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    static class ViewHolder {
        /** 条目没有自己的意图，用文件夹的基础意图加行 id 打开 */
        boolean isCursorItem;
        long rowId;
        Intent intent;
    }
}
