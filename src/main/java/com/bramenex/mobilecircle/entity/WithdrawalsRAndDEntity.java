/*
 * Holds the data for one withdrawal view as plain getters and setters: an amount kept as a String,
 * a list of record entries and a list of detail entries. Setters store the given list references
 * as they are and getters return them, so each field reads null until it is set.
 */
package com.bramenex.mobilecircle.entity;

import java.util.ArrayList;

public class WithdrawalsRAndDEntity {

	private String totalWithdrawalsMoney;//可提现金额
	private ArrayList<WithdrawalsRecordEntity> listRecord;//提现记录
	private ArrayList<WithdrawalsDetailEntity> listDetail;//提现说明
	public ArrayList<WithdrawalsDetailEntity> getListDetail() {
		return listDetail;
	}
	public ArrayList<WithdrawalsRecordEntity> getListRecord() {
		return listRecord;
	}
	public String getTotalWithdrawalsMoney() {
		return totalWithdrawalsMoney;
	}
	public void setListDetail(ArrayList<WithdrawalsDetailEntity> listDetail) {
		this.listDetail = listDetail;
	}
	public void setListRecord(ArrayList<WithdrawalsRecordEntity> listRecord) {
		this.listRecord = listRecord;
	}
	public void setTotalWithdrawalsMoney(String totalWithdrawalsMoney) {
		this.totalWithdrawalsMoney = totalWithdrawalsMoney;
	}
	
	
	
}
