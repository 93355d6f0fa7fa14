/*
 * Opens the notification panel by looking up a StatusBarManager method through reflection and
 * calling it on the "statusbar" system service, with the method name picked by API level.
 */
package com.bramenex.newmobiletool;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class StatusBarHelper {
	/**
	 * 通过反射调用StatusBarManager的指定方法
	 */
	private static void invokeStatusBarMethod(Context context,String method) {
		try {
			Object service = context.getSystemService("statusbar");
			Class<?> statusbarManager = Class
					.forName("android.app.StatusBarManager");
			Method method_expand = statusbarManager.getMethod(method);
			method_expand.invoke(service);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 展开状态栏：expand(<=16)，expandNotificationsPanel(>=17)
	 */
	public static void expandStatusBar(Context context){
		String methodName = Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN?"expand":"expandNotificationsPanel";
		invokeStatusBarMethod(context, methodName);
	}
}
