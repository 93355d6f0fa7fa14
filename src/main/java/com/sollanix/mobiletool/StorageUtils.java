package com.sollanix.mobiletool;

import android.os.Environment;

import java.text.DecimalFormat;

/**
 * 存储卡状态与容量的显示。
 */
public class StorageUtils {

    /** 存储卡已挂载可写 */
    public static boolean isSdCardReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 字节数显示为 B、KB、MB、GB, 保留两位小数, 例如 "1.50GB" */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.00").format(value) + units[unit];
    }
}
