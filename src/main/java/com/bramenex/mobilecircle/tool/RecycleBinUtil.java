package com.bramenex.mobilecircle.tool;

import com.bramenex.IconifiedText;
import com.bramenex.R;
import com.bramenex.task.PreferenceHelper;
import com.sollanix.mobiletool.FileCopier;
import com.sollanix.mobiletool.Setting;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * 回收站：删除的文件移进 Setting.recycleBinDir，并记下原来的位置，以便还原
 */
public class RecycleBinUtil {
    /** 记录：回收站里的文件路径 -> 原来的路径 (JSON) */
    private static final String RECORD_KEY = "RecycleBinRecord";

    /** 桌面回收站图标的名字 */
    public static String getIconName() {
        return "desktop_recycleclear";
    }

    public static int getIconResId() {
        return R.drawable.desktop_recycleclear;
    }

    /**
     * 把文件 (IconifiedText, 文字为完整路径) 移进回收站目录，同名的旧文件被替换
     */
    public static void moveToRecycleBin(List files, String recycleDir) throws IOException {
        File dir = new File(recycleDir);
        dir.mkdirs();
        for (Object item : files) {
            File file = new File(((IconifiedText) item).getText());
            File target = new File(dir, file.getName());
            if (target.exists()) {
                FileCopier.deleteFile(target.getPath());
            }
            if (!file.renameTo(target)) {
                throw new IOException("cannot move " + file + " to " + target);
            }
        }
    }

    /**
     * 记下刚移进回收站的文件原来的位置
     */
    public static synchronized void recordRecycle(List files) throws JSONException {
        JSONObject record = readRecord();
        for (Object item : files) {
            String path = ((IconifiedText) item).getText();
            record.put(new File(Setting.recycleBinDir, new File(path).getName()).getPath(), path);
        }
        saveRecord(record);
    }

    /**
     * 把回收站里的一个文件移回原来的位置
     */
    public static synchronized void restoreFile(String path) throws IOException {
        JSONObject record = readRecord();
        restore(record, new File(path).getPath());
        saveRecord(record);
    }

    /**
     * 还原回收站里所有记录过的文件
     */
    public static synchronized void restoreAll() throws IOException {
        JSONObject record = readRecord();
        Iterator<String> keys = record.keys();
        String[] paths = new String[record.length()];
        for (int i = 0; keys.hasNext(); i++) {
            paths[i] = keys.next();
        }
        for (String path : paths) {
            if (new File(path).exists()) {
                restore(record, path);
            } else {
                record.remove(path);
            }
        }
        saveRecord(record);
    }

    /**
     * 清空回收站
     */
    public static synchronized void clearRecycle() {
        File[] files = new File(Setting.recycleBinDir).listFiles();
        if (files != null) {
            for (File file : files) {
                FileCopier.deleteFile(file.getPath());
            }
        }
        saveRecord(new JSONObject());
    }

    private static void restore(JSONObject record, String path) throws IOException {
        File file = new File(path);
        File original = new File(record.optString(path, Setting.sdcardRoot + file.getName()));
        original.getParentFile().mkdirs();
        if (!file.renameTo(original)) {
            throw new IOException("cannot restore " + file + " to " + original);
        }
        record.remove(path);
    }

    private static JSONObject readRecord() {
        try {
            return new JSONObject(PreferenceHelper.getInstance().getString(RECORD_KEY, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void saveRecord(JSONObject record) {
        PreferenceHelper.getInstance().putString(RECORD_KEY, record.toString());
    }
}
