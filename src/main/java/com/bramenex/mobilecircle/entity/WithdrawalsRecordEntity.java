/*
 * Describes one withdrawal entry as a mutable bean, with one getter and one setter per field and
 * no other logic. Money and time are kept as Strings, so nothing is parsed or formatted here. The
 * type, status and showOnlineStatus codes are bare ints whose meanings this class does not define.
 */
package com.bramenex.mobilecircle.entity;

public class WithdrawalsRecordEntity {
	private String withdrawalsMoney;
	private String withdrawalsTime;
	/**
	 * The three int fields read 0 until their setters run, while the String fields read null.
	 */
	private int withdrawalsType;
	private int withdrawalsStatus;
	private String withdrawalsPrompt;
	private String id;
	private int showOnlineStatus;
	
	public String getId() {
		return id;
	}
	public int getShowOnlineStatus() {
		return showOnlineStatus;
	}
	public String getWithdrawalsMoney() {
		return withdrawalsMoney;
	}
	public String getWithdrawalsPrompt() {
		return withdrawalsPrompt;
	}
	public int getWithdrawalsStatus() {
		return withdrawalsStatus;
	}
	public String getWithdrawalsTime() {
		return withdrawalsTime;
	}
	public int getWithdrawalsType() {
		return withdrawalsType;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setShowOnlineStatus(int showOnlineStatus) {
		this.showOnlineStatus = showOnlineStatus;
	}
	public void setWithdrawalsMoney(String withdrawalsMoney) {
		this.withdrawalsMoney = withdrawalsMoney;
	}
	public void setWithdrawalsPrompt(String withdrawalsPrompt) {
		this.withdrawalsPrompt = withdrawalsPrompt;
	}
	public void setWithdrawalsStatus(int withdrawalsStatus) {
		this.withdrawalsStatus = withdrawalsStatus;
	}
	public void setWithdrawalsTime(String withdrawalsTime) {
		this.withdrawalsTime = withdrawalsTime;
	}
	public void setWithdrawalsType(int withdrawalsType) {
		this.withdrawalsType = withdrawalsType;
	}
}
