/*
 * Holds one record's title, date, status and tips as public strings.
 */
package com.bramenex.mobilecircle.entity;

/**
 * @Description: 提币记录
 */
public class ExchangeRecord {
	public String Title;
	public String Date;
	public String Status;
	public String Tips;
}
