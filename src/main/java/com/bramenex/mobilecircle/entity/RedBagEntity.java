/*
 * Holds the data of one red bag as plain fields, read and written through getter and setter pairs,
 * with no logic of its own. Counts and amounts are ints that start at 0. Text fields and the draw
 * list start as null until a setter fills them. Nothing here checks that the surplus values stay
 * within the totals, so code that sets them has to keep them consistent.
 */
package com.bramenex.mobilecircle.entity;

import java.util.ArrayList;

/**
 * 红包
 */
public class RedBagEntity {

	private int canRecovery;

	/**
	 * List of RedBagDetail entries. It stays null if never set, and it is the very list the caller
	 * passed in, so later changes to that list show through getDrawInfo.
	 */
	private ArrayList<RedBagDetail> drawInfo;

	private String message;

	/**
	 * Kept as a String, unlike the int bean counts, so it is returned as given and never parsed as
	 * a number here.
	 */
	private String myGetCoin;

	private int recievedBean;

	private int redBagId;

	private int redBagType;

	private String sendHeadUrl;

	private String sendNickName;

	private String sendTime;

	private String sendUserName;

	private int success;

	/**
	 * Not derived from totalBagNum or the draw list. For example, a caller that sets totalBagNum
	 * to 5 and adds two draws still reads back whatever surplus it last set, or 0 if it never set
	 * one.
	 */
	private int surplusBagNum;

	private int surplusBean;

	private String toWho;

	private int totalBagNum;

	private int totalBean;

	public int getCanRecovery() {
		return this.canRecovery;
	}

	public ArrayList<RedBagDetail> getDrawInfo() {
		return this.drawInfo;
	}

	public String getMessage() {
		return this.message;
	}

	public String getMyGetCoin() {
		return this.myGetCoin;
	}

	public int getRecievedBean() {
		return this.recievedBean;
	}

	public int getRedBagId() {
		return this.redBagId;
	}

	public int getRedBagType() {
		return this.redBagType;
	}

	public String getSendHeadUrl() {
		return this.sendHeadUrl;
	}

	public String getSendNickName() {
		return this.sendNickName;
	}

	public String getSendTime() {
		return this.sendTime;
	}

	public String getSendUserName() {
		return this.sendUserName;
	}

	public int getSuccess() {
		return this.success;
	}

	public int getSurplusBagNum() {
		return this.surplusBagNum;
	}

	public int getSurplusBean() {
		return this.surplusBean;
	}

	public String getToWho() {
		return this.toWho;
	}

	public int getTotalBagNum() {
		return this.totalBagNum;
	}

	public int getTotalBean() {
		return this.totalBean;
	}

	public void setCanRecovery(int canRecovery) {
		this.canRecovery = canRecovery;
	}

	/**
	 * Assigns the reference without copying it, and passing null clears the list.
	 */
	public void setDrawInfo(ArrayList<RedBagDetail> drawInfo) {
		this.drawInfo = drawInfo;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMyGetCoin(String myGetCoin) {
		this.myGetCoin = myGetCoin;
	}

	public void setRecievedBean(int recievedBean) {
		this.recievedBean = recievedBean;
	}

	public void setRedBagId(int redBagId) {
		this.redBagId = redBagId;
	}

	public void setRedBagType(int redBagType) {
		this.redBagType = redBagType;
	}

	public void setSendHeadUrl(String sendHeadUrl) {
		this.sendHeadUrl = sendHeadUrl;
	}

	public void setSendNickName(String sendNickName) {
		this.sendNickName = sendNickName;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public void setSurplusBagNum(int surplusBagNum) {
		this.surplusBagNum = surplusBagNum;
	}

	public void setSurplusBean(int surplusBean) {
		this.surplusBean = surplusBean;
	}

	public void setToWho(String toWho) {
		this.toWho = toWho;
	}

	public void setTotalBagNum(int totalBagNum) {
		this.totalBagNum = totalBagNum;
	}

	public void setTotalBean(int totalBean) {
		this.totalBean = totalBean;
	}
}
