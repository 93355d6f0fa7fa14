/*
 * Describes one calendar cell: year, month and day as strings, a nongli label, a holiday label,
 * and three flags for plan, today and selection.
 */
package com.bramenex.mobilecircle.entity;

public class MyDate {
	private String year;
	private String month;
	/**
	 * day, nongli and holiday start as empty strings, while year and month stay null until set.
	 */
	private String day = "";
	private String nongli = "";
	private String holiday = "";
	private boolean isPlan = false;
	private boolean isToday = false;
	private boolean isSelected = false;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getNongli() {
		return nongli;
	}

	public void setNongli(String nongli) {
		this.nongli = nongli;
	}

	public String getHoliday() {
		return holiday;
	}

	public void setHoliday(String holiday) {
		this.holiday = holiday;
	}

	/**
	 * Boolean accessors pair getIsX with setX (setPlan, setToday, setSelected), so any code that
	 * finds properties by name must use these exact pairs.
	 */
	public boolean getIsPlan() {
		return isPlan;
	}

	public void setPlan(boolean isPlan) {
		this.isPlan = isPlan;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean getIsToday() {
		return isToday;
	}

	public void setToday(boolean isToday) {
		this.isToday = isToday;
	}

	/**
	 * isToday and isSelected are left out of this text.
	 */
	@Override
	public String toString() {
		return "MyDate [year=" + year + ", month=" + month + ", day=" + day + ", nongli=" + nongli + ", holiday="
				+ holiday + ", isPlan=" + isPlan + "]";
	}
}
