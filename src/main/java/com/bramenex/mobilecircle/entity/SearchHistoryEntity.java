/*
 * Holds one search history entry: its text and a flag, false by default, that marks it as hot.
 */
package com.bramenex.mobilecircle.entity;

public class SearchHistoryEntity {
	private boolean isHot;
	private String content;

	public String getContent() {
		return content;
	}

	public boolean isHot() {
		return isHot;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setHot(boolean isHot) {
		this.isHot = isHot;
	}

}
