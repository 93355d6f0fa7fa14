package com.bramenex.mobilecircle.tool;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.sollanix.mobiletool.Setting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串相关操作
 */
public class StringUtils {
	public static boolean isEmptyString(String value) {
        // 手机号：1 开头的 11 位数字
        Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
        Matcher m = p.matcher(value);
        boolean b = m.matches();
        if (b){
        	return true;
        }else
        	return false;
      }
	public static int parseIntSafe(String value) {
        int ret = 0;
        try {
            ret = Integer.parseInt(value);
        } catch (Exception e) {

        }
        return ret;
    }
	/**
	 * 判断字符串是否为空。
	 * @param str 目标字符串
	 * @return 是否为空
	 */
	public static boolean isBlank(String str) {
		return (str == null) || (str.trim().length() == 0);
	}

	/**
	 * 验证码校验
	 *
	 * @param code 验证码
	 * @return 验证码正确性
	 */
	public static StringCode checkNumericCode(String code) {
		if (TextUtils.isEmpty(code)) {
			return StringCode.NULL;
		}
		if (!TextUtils.isDigitsOnly(code)) {
			return StringCode.ERROR;
		}
		return checkLength(code,4,4);
	}
	/**
	 * 验证长度
	 *
	 * @param code 验证码
	 * @return 验证码正确性
	 */
	public static StringCode checkLength(String code, int min, int max) {
		if (TextUtils.isEmpty(code)) {
			return StringCode.NULL;
		}
		if (code.length() > max) {
			return StringCode.LONG;
		}
		if (code.length() < min) {
			return StringCode.SHORT;
		}
		return StringCode.BETWEEN;
	}

	/**
	 * 格式化日期
	 *
	 * @param date 日期
	 * @param dateFormat 日期格式
	 * @return 格式化后的日期
	 */
	public static String formatDate(Date date, String dateFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		return formatter.format(date);
	}

	/**
	 * 格式化日期，默认格式：yyyy-MM-dd
	 *
	 * @param millis 毫秒数
	 * @return 格式化后的日期
	 */
	public static String formatDefaultDate(final long millis) {
		return formatDate(new Date(millis), "yyyy-MM-dd");
	}

	/**
	 * 获取对应资源的字符串
	 *
	 * @param resId 资源ID
	 * @return 获取对应资源的字符串
	 */
	public static String getString2(int resId) {
		Resources resources = getResources(getAppContext()); // 获取Resources
		return resources.getString(resId); // 返回String
	}

	/** 获取Application上下文 */
	public static Context getAppContext() {
		return com.bramenex.Setting.getAppContext().getApplicationContext(); // 获取Application
	}

	/**
	 * 获取对应资源的字符串数组
	 *
	 * @param resId 资源ID
	 * @return 获取对应资源的字符串数组
	 */
	public static String[] getStringArray2(int resId) {
		Resources resources = getResources(getAppContext()); // 获取Resources
		return resources.getStringArray(resId); // 返回String[]
	}

	public static Resources getResources(Context context) {
		return context.getResources();
	}

	/**
	 * 字符串编码
	 */
	public enum StringCode {
		NULL,//为空
		ERROR,//错误
		PHONE,//电话号码
		LONG,//超过长度
		SHORT,//过短
		BETWEEN,//适合
		RIGHT//正确
	}
}
