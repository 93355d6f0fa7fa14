/*
 * Mutable record of one goods item whose eighteen fields, covering identifiers, prices,
 * timestamps, stock and outcome, are all Strings with an m prefix and matching getm and setm
 * accessors. No value is parsed or checked, so numeric and date handling falls to callers.
 * toString lists every field in declaration order.
 */
package com.bramenex.mobilecircle.entity;

public class GoodsEntity {
	/**
	 * Every field, prices and counts included, is a String, so comparing mPrice with mOrgPrice
	 * needs parsing first: compared as text, "9" sorts after "10".
	 */
	private String mId;
	private String mSortCode;
	private String mName;
	private String mPreviewFile;
	private String mAddTime;
	private String mRemainNum;
	private String mChargCount;
	private String mPrice;
	private String mOrgPrice;
	private String mChargeMoney;
	/**
	 * mIsSuccess is a String, not a boolean, so tests must compare its text, and the class defines
	 * no accepted values.
	 */
	private String mIsSuccess;
	private String mExchangeTime;
	private String mMemo;
	private String mValidTime;
	private String mShelveTime;
	private String mType;
	private String mPrompt;
	private String mEarnMoney;

	
	/**
	 * Accessors are named getm or setm plus the rest of the field name, so bean-style
	 * introspection sees properties such as mId rather than id.
	 */
	public String getmAddTime() {
		return mAddTime;
	}

	public String getmChargCount() {
		return mChargCount;
	}

	public String getmChargeMoney() {
		return mChargeMoney;
	}

	public String getmEarnMoney() {
		return mEarnMoney;
	}

	public String getmExchangeTime() {
		return mExchangeTime;
	}

	public String getmId() {
		return mId;
	}

	public String getmIsSuccess() {
		return mIsSuccess;
	}

	public String getmMemo() {
		return mMemo;
	}

	public String getmName() {
		return mName;
	}

	public String getmOrgPrice() {
		return mOrgPrice;
	}

	public String getmPreviewFile() {
		return mPreviewFile;
	}

	public String getmPrice() {
		return mPrice;
	}

	public String getmPrompt() {
		return mPrompt;
	}

	public String getmRemainNum() {
		return mRemainNum;
	}

	public String getmShelveTime() {
		return mShelveTime;
	}

	public String getmSortCode() {
		return mSortCode;
	}

	public String getmType() {
		return mType;
	}

	public String getmValidTime() {
		return mValidTime;
	}

	public void setmAddTime(String mAddTime) {
		this.mAddTime = mAddTime;
	}

	public void setmChargCount(String mChargCount) {
		this.mChargCount = mChargCount;
	}

	public void setmChargeMoney(String mChargeMoney) {
		this.mChargeMoney = mChargeMoney;
	}

	public void setmEarnMoney(String mEarnMoney) {
		this.mEarnMoney = mEarnMoney;
	}

	public void setmExchangeTime(String mExchangeTime) {
		this.mExchangeTime = mExchangeTime;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public void setmIsSuccess(String mIsSuccess) {
		this.mIsSuccess = mIsSuccess;
	}

	public void setmMemo(String mMemo) {
		this.mMemo = mMemo;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public void setmOrgPrice(String mOrgPrice) {
		this.mOrgPrice = mOrgPrice;
	}

	public void setmPreviewFile(String mPreviewFile) {
		this.mPreviewFile = mPreviewFile;
	}

	public void setmPrice(String mPrice) {
		this.mPrice = mPrice;
	}

	public void setmPrompt(String mPrompt) {
		this.mPrompt = mPrompt;
	}

	public void setmRemainNum(String mRemainNum) {
		this.mRemainNum = mRemainNum;
	}

	public void setmShelveTime(String mShelveTime) {
		this.mShelveTime = mShelveTime;
	}

	public void setmSortCode(String mSortCode) {
		this.mSortCode = mSortCode;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public void setmValidTime(String mValidTime) {
		this.mValidTime = mValidTime;
	}

	/**
	 * Concatenates every field in declaration order; an unset field prints as the text null, for
	 * example an unset mMemo gives ", mMemo=null,", and nulls never make it throw.
	 */
	@Override
	public String toString() {
		return "GoodsEntity [mId=" + mId + ", mSortCode=" + mSortCode
				+ ", mName=" + mName + ", mPreviewFile=" + mPreviewFile
				+ ", mAddTime=" + mAddTime + ", mRemainNum=" + mRemainNum
				+ ", mChargCount=" + mChargCount + ", mPrice=" + mPrice
				+ ", mOrgPrice=" + mOrgPrice + ", mChargeMoney=" + mChargeMoney
				+ ", mIsSuccess=" + mIsSuccess + ", mExchangeTime="
				+ mExchangeTime + ", mMemo=" + mMemo + ", mValidTime="
				+ mValidTime + ", mShelveTime=" + mShelveTime + ", mType="
				+ mType + ", mPrompt=" + mPrompt + ", mEarnMoney="
				+ mEarnMoney + "]";
	}
}
