/*
 * Holds one user's profile and counters. The counters are bean and fan counts, post and theme
 * numbers, a relationship value, a type, the user id and a red packet id. The profile text is the
 * name, nickname, head image URL and sign. It is a plain data holder: every int starts at 0 and
 * every String at null until its setter runs.
 */
package com.bramenex.mobilecircle.entity;

public class UserEntity {

	/**
	 * beanNum and obtainBean are separate fields, and setting one never updates the other.
	 */
	private int beanNum;

	private int fansNum;

	private String headUrl;

	private String name;

	private String nickName;

	private int obtainBean;

	private int postNum;

	/**
	 * redPacketId is a plain int that is 0 when unset, and nothing here links it to the redBagId
	 * of a RedBagEntity.
	 */
	private int redPacketId;

	/**
	 * relationship and type are int codes that this class stores without checking any range.
	 */
	private int relationship;

	private String sign;

	private int themeNum;

	private int type;

	private int userId;

	public int getBeanNum() {
		return beanNum;
	}

	public int getFansNum() {
		return fansNum;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getName() {
		return name;
	}

	public String getNickName() {
		return nickName;
	}

	public int getObtainBean() {
		return obtainBean;
	}

	public int getPostNum() {
		return postNum;
	}

	public int getRedPacketId() {
		return redPacketId;
	}

	public int getRelationship() {
		return relationship;
	}

	public String getSign() {
		return sign;
	}

	public int getThemeNum() {
		return themeNum;
	}

	public int getType() {
		return type;
	}

	public int getUserId() {
		return userId;
	}

	public void setBeanNum(int beanNum) {
		this.beanNum = beanNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setObtainBean(int obtainBean) {
		this.obtainBean = obtainBean;
	}

	public void setPostNum(int postNum) {
		this.postNum = postNum;
	}

	public void setRedPacketId(int redPacketId) {
		this.redPacketId = redPacketId;
	}

	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setThemeNum(int themeNum) {
		this.themeNum = themeNum;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
