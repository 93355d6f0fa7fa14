/*
 * Describes one website or app entry shown in a list. It holds text such as title, URL, package,
 * detail, size and tips. It also holds an image source given as a URL, a resource id or a Bitmap,
 * plus flags for home page icon, install status and selection. There is no logic: getters return
 * what the setters stored. Numbers such as bean, Coins, size and downcount are kept as Strings, so
 * no parsing happens here.
 */
package com.bramenex.mobilecircle.entity;

import android.graphics.Bitmap;

public class WebsiteInfo {
	private String banner;
	/**
	 * imageUrl, imageRes and imageBitmap are three independent image sources. Nothing here chooses
	 * among them, so callers decide which one wins when several are set.
	 */
	private String imageUrl;
	private int imageRes;
	private String pkg;
	private String title;
	private String url;
	private String bean;
	private String Coins;
	private String id;
	private String detail;//网址描述
	private boolean isHomePageIcon;//是否是首页图标
	/**
	 * installStatus is an int code that is 0 until set and is not checked here.
	 */
	private int installStatus;
	private String size;
	private String tips;
	private String time;
	private String downcount;

	private String downloadImgUrl;

	/**
	 * Explicitly set to false, the same as the Java default, so a new entry starts unselected.
	 */
	private boolean isSelected =false;
	
	/**
	 * Holds a reference to a Bitmap in memory, and setImageBitmap keeps the given object without
	 * copying it.
	 */
	private Bitmap imageBitmap;
	
	
	
	public String getBanner() {
		return banner;
	}

	public String getBean() {
		return bean;
	}


	public String getCoins() {
		return Coins;
	}

	public String getDetail() {
		return detail;
	}

	public String getDowncount() {
		return downcount;
	}


	public String getDownloadImgUrl() {
		return downloadImgUrl;
	}


	public String getId() {
		return id;
	}


	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public int getImageRes() {
		return imageRes;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public int getInstallStatus() {
		return installStatus;
	}
	public String getPkg() {
		return pkg;
	}
	public String getSize() {
		return size;
	}

	public String getTime() {
		return time;
	}

	public String getTips() {
		return tips;
	}

	public String getTitle() {
		return title;
	}
	public String getUrl() {
		return url;
	}
	public boolean isHomePageIcon() {
		return isHomePageIcon;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public void setBean(String bean) {
		this.bean = bean;
	}

	public void setCoins(String coins) {
		Coins = coins;
	}




	public void setDetail(String detail) {
		this.detail = detail;
	}
	public void setDowncount(String downcount) {
		this.downcount = downcount;
	}

	public void setDownloadImgUrl(String downloadImgUrl) {
		this.downloadImgUrl = downloadImgUrl;
	}
	public void setId(String id) {
		this.id = id;
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}

	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setInstallStatus(int installStatus) {
		this.installStatus = installStatus;
	}

	/**
	 * The setter's name differs from the getter isHomePageIcon, but both act on the same field.
	 */
	public void setIsHomePageIcon(boolean isHomePageIcon) {
		this.isHomePageIcon = isHomePageIcon;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}


}
