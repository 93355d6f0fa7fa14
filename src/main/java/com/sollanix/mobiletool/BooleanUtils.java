package com.sollanix.mobiletool;

import android.content.Context;
import android.text.TextUtils;

/**
 * 文本与数字的转换: 服务器和设置里读出的字符串可能为 null 或不是数字, 转换失败时给出空串或 0。
 */
public class BooleanUtils {

    /** null 变为 "" */
    public static String safeString(String value) {
        return Setting.nullSafeString(value);
    }

    /** 整数, 不是整数时为 0 */
    public static int toInt(Object value) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 长整数, 不是整数时为 0 */
    public static long toLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 小数, 不是数字时为 0 */
    public static float toFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** "true" (不分大小写) 或 "1" 为真 */
    public static boolean toBoolean(String value) {
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /** 带一个参数的字符串资源 */
    public static String formatString(Context context, int resId, String arg) {
        return context.getString(resId, arg);
    }
}
