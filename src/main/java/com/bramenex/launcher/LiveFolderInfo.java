package com.bramenex.launcher;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * 实时文件夹：内容来自另一个程序的 ContentProvider（uri），点击条目时以 baseIntent 加上条目 id 启动。
 */
class LiveFolderInfo extends LauncherItem2 {
    /** 提供文件夹内容的地址 */
    Uri uri;
    /** 条目没有自己的意图时使用的基础意图 */
    Intent baseIntent;
    /** 显示方式：2 为列表，其他为网格 */
    int displayMode;
    Drawable icon;
    Intent.ShortcutIconResource iconResource;
    /** 使用了默认的文件夹图标 */
    boolean iconSet;

    /**
     * itemType 3 marks a live folder.
     */
    LiveFolderInfo() {
        itemType = 3;
    }
}
