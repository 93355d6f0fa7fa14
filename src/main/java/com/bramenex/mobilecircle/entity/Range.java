/*
 * Holds one record with an integer type, a time string, a content string and a bean count, all
 * plain get/set properties.
 */
package com.bramenex.mobilecircle.entity;

public class Range {
	private int RangeType;
	private String RangeTime;
	private String RangeContent;
	/**
	 * An int, so it reads as 0 when never set.
	 */
	private int BeanNumber;
	
	public int getRangeType() {
		return RangeType;
	}
	public void setRangeType(int rangeType) {
		RangeType = rangeType;
	}
	public String getRangeTime() {
		return RangeTime;
	}
	public void setRangeTime(String rangeTime) {
		RangeTime = rangeTime;
	}
	public String getRangeContent() {
		return RangeContent;
	}
	public void setRangeContent(String rangeContent) {
		RangeContent = rangeContent;
	}
	public int getBeanNumber() {
		return BeanNumber;
	}
	public void setBeanNumber(int beanNumber) {
		BeanNumber = beanNumber;
	}
	
}
