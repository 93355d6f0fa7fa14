/*
 * Plain data holder for one launcher entry: package, class, title, icon URL, span, a selected flag
 * and a position, each with a getter and setter. It starts unselected with position -1, which
 * stands for no position assigned yet.
 */
package com.bramenex.launcher;

public class LauncherItem {

	private String packageName;

	private String className;

	private String title;

	private String iconUrl;

	private int span;

	private boolean selected = false;

	private int position = -1;

	public String getIconUrl() {
		return iconUrl;
	}

	public void setSpan(int span) {
		this.span = span;
	}

	public String getClassName() {
		return className;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSpan() {
		return span;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String pkg) {
		packageName = pkg;
	}

	public int getPosition() {
		return position;
	}

	public void setSelected(boolean isSelected) {
		this.selected = isSelected;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setPosition(int mPos) {
		this.position = mPos;
	}

}
