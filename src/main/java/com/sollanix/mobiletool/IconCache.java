package com.sollanix.mobiletool;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * 图标的内存缓存: 程序图标按 包名+类名 缓存, 其他图片按调用者给的键缓存。
 */
public class IconCache {
    private static IconCache instance;
    private final Context context;
    private final HashMap<String, Bitmap> icons = new HashMap<>();

    /** 缓存里没有时生成图片 */
    public interface IconLoader {
        Bitmap load();
    }

    private IconCache(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized IconCache getInstance(Context context) {
        if (instance == null) {
            instance = new IconCache(context);
        }
        return instance;
    }

    /** 程序 (包名, 类名) 的图标 */
    public Bitmap getIcon(final String packageName, final String className) {
        return getIcon(packageName + className, new IconLoader() {
            @Override
            public Bitmap load() {
                return SystemInfo.getComponentIcon(context, packageName, className);
            }
        });
    }

    public synchronized Bitmap getIcon(String key, IconLoader loader) {
        Bitmap bitmap = icons.get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = loader.load();
            if (bitmap != null) {
                icons.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public synchronized void remove(String key) {
        icons.remove(key);
    }

    public synchronized void clear() {
        icons.clear();
    }
}
