/*
 * Pulls a component string out of a shortcut URL. When the URL has ";component=", the result is
 * the text after it up to the first "/". When it has "android.wincustome.", the result is the
 * URL-decoded resource name up to ";", which is kept as-is if it contains "##" and otherwise
 * looked up in the app list map. The result is "" when nothing matches.
 */
package com.bramenex.newmobiletool;

import com.bramenex.Setting;
import com.sollanix.mobiletool.SystemInfo;

import java.util.HashMap;

/***
 * 组件路径解析
 * 
 * 
 */
public class ComponentParser extends SystemInfo {

	/***
	 * 解析快捷捷径对应的Component
	 */
	public static String parseComponent(String componentUrl) {
		String component = "";
		if (componentUrl.contains(";component=")) {
			String tempUrl = componentUrl.split(";component=")[1];
			// Without a "/" after the marker the component stays "", e.g.
			// ";component=com.a.b/.Main" gives "com.a.b".
			if (tempUrl.contains("/"))
				component = tempUrl.split("/")[0];
		} else if (componentUrl.contains("android.wincustome.")) {
			// 自定义ICON的处理
			String resName = componentUrl.split("android.wincustome.")[1];
			if (resName.contains(";")) {
				resName = resName.split(";")[0];
				HashMap map = Setting.appListMap;
				String res = com.sollanix.mobiletool.Setting
						.urlDecode(resName);
				if (res.contains("##")) {
					component = res;
				} else {
					if (map.containsKey(res)) {
						component = map.get(res).toString();
					}
				}
			}
		}
		return component;
	}

}
