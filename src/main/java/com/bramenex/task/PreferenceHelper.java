/*
 * Wraps one SharedPreferences file and a single Editor in a static instance. init replaces that
 * instance each time it runs, and getInstance calls init itself when no instance exists yet.
 */
package com.bramenex.task;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Single shared instance. com.bramenex.Setting calls init; getInstance makes it from the app when
 * asked earlier, and returns null only before the app exists.
 */
public class PreferenceHelper {
    private static PreferenceHelper instance;
    public Context context;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    private PreferenceHelper() {
    }

    /**
     * 修改KeyValue
     */
    public PreferenceHelper putString(String key, String value) {
        // commit writes synchronously, so the value is stored by the time this returns; its
        // boolean result is not checked.
        editor.putString(key, value);
        editor.commit();
        return this;
    }

    public static synchronized PreferenceHelper getInstance() {
        // 程序的 onCreate 还没走到 initPreferences 时, 先用同一个文件建好
        if (instance == null && com.bramenex.Setting.getInstance() != null) {
            Context app = com.bramenex.Setting.getInstance();
            // The default file is named after the package plus _preference and is opened with
            // MODE_MULTI_PROCESS.
            init(app, app.getPackageName() + "_preference", Context.MODE_MULTI_PROCESS);
        }
        return instance;
    }

    public static void init(Context context, String name, int mode) {
        instance = new PreferenceHelper();
        instance.context = context;
        instance.preferences = instance.context.getSharedPreferences(name, mode);
        // One Editor is created here and reused by every putString on this instance.
        instance.editor = instance.preferences.edit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
