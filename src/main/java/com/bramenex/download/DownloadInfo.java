/*
 * Holds one download entry as a mutable bean: names, the task type, the URL key (stored in
 * filePath), the local save path, size strings, progress and UI state such as selection. Every
 * string field starts empty rather than null, and the size fields start as "0MB", so code reading
 * a fresh entry does not see null for these.
 */
package com.bramenex.download;

import android.graphics.drawable.Drawable;

public class DownloadInfo {
	String name = "";
	private String alias = "";
	private String extra = "";
	String type = "";
	private boolean enabled = true;
	/**
	 * filePath is what DownloadManageWindow passes to the service as the task URL and lookup key,
	 * while savePath is the local file that gets sized, opened, deleted and used for database
	 * deletes.
	 */
	private String filePath = "";
	private String savePath = "";
	String url = "";
	/**
	 * A whole percent; loadTasks derives it from size and displaySize.
	 */
	private int progress = 0;
	/**
	 * Size strings use the "<number>MB" form that loadTasks strips and parses; text that fails to
	 * parse is counted as 0.
	 */
	String size = "0MB";
	String totalSize = "0MB";
	private boolean selected = false;
	private String state = "";
	String displaySize = "0MB";

	public DownloadInfo() {
	}

	@Override
	public String toString() {
		return "ApkInfo [icon=" + icon + ", name=" + name + ", path="
				+ filePath + ", size=" + displaySize + ", isSelected="
				+ selected + "]";
	}

	Drawable icon;

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String path) {
		this.savePath = path;
	}

	public int getProgress() {
		return progress;
	}

	public String getDisplaySize() {
		return displaySize;
	}

	public void setDisplaySize(String size) {
		this.displaySize = size;
	}
	public void setAlias(String alias){
		this.alias = alias;
	}
	public String getAlias(){
		return this.alias;
	}
	public void setType(String type) {
		this.type = type;	 
	}
	public void setState(String state){
		this.state = state;
	}
	public String getState(){
		return this.state;
	}
	public void setTotalSize(String size){
		this.totalSize = size;
	}
	public String getTotalSize(){
		return this.totalSize;
	}
	public String getType(){
		return this.type;
	}
	public void setFilePath(String path){
		this.filePath = path;
	}
	public String getFilePath(){
		return this.filePath;
	}
	public void setSelected(boolean selected){
		this.selected = selected;
	}
	public boolean isSelected(){
		return this.selected;
	}
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
}
