/*
 * Plain holder for a menu entry's title, action, index and nesting level; the level starts at 0,
 * and nothing here checks the values.
 */
package com.bramenex.control;

class MenuItem {
	private String title;
	private String action;
	private int index;
	private int level = 0;
	
	public String getTitle() {
		return title;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getLevel() {
		return level;
	}

	public String getAction() {
		return action;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
