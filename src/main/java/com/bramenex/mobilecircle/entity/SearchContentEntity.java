/*
 * Describes one search result that is either an installed app or a file, with its name, type,
 * size, an optional Drawable and an icon path that is resolved on demand. getIcon fills the icon
 * from whichever of appInfo or fileInfo is set, so those should be set before the first call.
 */
package com.bramenex.mobilecircle.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bramenex.mobilecircle.NewSearchCenter;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

import java.io.Serializable;

/**
 * 搜索内容类
 */
public class SearchContentEntity implements Serializable {
	private String icon;
	private String name;
	private int type;
	private String size;
	private SystemInfo.PInfo appInfo;
	private NewSearchCenter.FileInfo fileInfo;
	private Drawable drawable;
	
	
	public SystemInfo.PInfo getAppInfo() {
		return appInfo;
	}
	public Drawable getDrawable() {
		return drawable;
	}
	public NewSearchCenter.FileInfo getFileInfo() {
		return fileInfo;
	}
	/**
	 * 获取软件或文件的图标
	 */
	public String getIcon(Context context) {
		// The icon is resolved once and cached. After the first non-null result, later changes to
		// appInfo or fileInfo do not alter it, while a null result is retried on every call.
		if(icon==null){
			// appInfo wins over fileInfo when both are set. With neither set, icon stays null.
			if(appInfo!=null){
				icon = Setting.getLaunchIconPath(appInfo.pname, appInfo.cname);
			}else if(fileInfo!=null){
				icon =  fileInfo.path;
			}
		}
		return icon;
	}
	public String getName() {
		return name;
	}
	public String getSize() {
		return size;
	}
	public int getType() {
		return type;
	}
	public void setAppInfo(SystemInfo.PInfo appInfo) {
		this.appInfo = appInfo;
	}
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	public void setFileInfo(NewSearchCenter.FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}
	/**
	 * An icon set here before getIcon runs is returned as is and skips the lookup.
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public void setType(int type) {
		this.type = type;
	}
	
}
