/*
 * Holds one draw record: user name, nickname, avatar URL, coin count received and draw time, all
 * kept as strings with plain accessors and no checks.
 */
package com.bramenex.mobilecircle.entity;

public class RedBagDetail {
	
	
	private String userName;
	private String userNickName;
	private String headUrl;
	/**
	 * Because the field itself is named getCoinNum, its accessors become getGetCoinNum() and
	 * setGetCoinNum().
	 */
	private String getCoinNum;
	private String drawTime;
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserNickName() {
		return userNickName;
	}
	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public String getGetCoinNum() {
		return getCoinNum;
	}
	public void setGetCoinNum(String getCoinNum) {
		this.getCoinNum = getCoinNum;
	}
	public String getDrawTime() {
		return drawTime;
	}
	public void setDrawTime(String drawTime) {
		this.drawTime = drawTime;
	}
	
	

}
