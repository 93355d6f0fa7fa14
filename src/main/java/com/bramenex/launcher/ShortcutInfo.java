package com.bramenex.launcher;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

/**
 * 桌面或应用列表上的一个快捷方式：应用（itemType 0）、快捷方式（1）、固定的桌面功能（10001）或挂件映射（10002）。
 */
public class ShortcutInfo extends ItemInfo {
    /** 显示的名称 */
    public CharSequence title;
    /** 点击时启动的意图 */
    public Intent intent;
    /** 数据库中保存的意图描述 */
    public String intentUri;
    public Drawable icon;
    /** 来自其他程序包的图标资源；customIcon 为 true 时不用 */
    public Intent.ShortcutIconResource iconResource;
    public String groupTag;
    /** 应用列表的状态标记 */
    public int statusFlag;
    /** 图标是否已经过滤（加工）过 */
    public boolean filtered;
    /** 图标取自桌面自己的图标文件，而不是其他程序包的资源 */
    public boolean customIcon;
    public boolean isFixed;
    public boolean isShown;
    /** 锁定的图标 */
    public boolean locked;
    public boolean removable;
    /** 应用列表条目所解析到的 Activity */
    public ActivityInfo activityInfo;

    public ShortcutInfo() {
    }

    /**
     * iconType 1 marks an icon taken from the launcher's own icon files, 0 a resource of another
     * package (LauncherModel reads the row back the same way).
     */
    @Override
    public void fillContentValues(ContentValues values) {
        super.fillContentValues(values);
        values.put("title", title != null ? title.toString() : "");
        values.put("intent", intent != null ? intent.toUri(0) : intentUri);
        values.put("iconType", customIcon ? 1 : 0);
        if (!customIcon && iconResource != null) {
            values.put("iconPackage", iconResource.packageName);
            values.put("iconResource", iconResource.resourceName);
        }
    }
}
