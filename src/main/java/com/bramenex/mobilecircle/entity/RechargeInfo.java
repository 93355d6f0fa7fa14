/*
 * Holds recharge data: a list of Banner ads and a list of RechargeListBean price options. Banner
 * implements Serializable, but RechargeInfo and RechargeListBean do not. Each option carries an
 * original price as int, a real price as double, a tip, an int flag and a selection flag.
 */
package com.bramenex.mobilecircle.entity;

import java.io.Serializable;
import java.util.List;

public class RechargeInfo {

	private List<Banner> AdList;
	private List<RechargeListBean> RechargeList;

	public List<Banner> getAdList() {
		return AdList;
	}

	public void setAdList(List<Banner> AdList) {
		this.AdList = AdList;
	}

	public List<RechargeListBean> getRechargeList() {
		return RechargeList;
	}

	public void setRechargeList(List<RechargeListBean> RechargeList) {
		this.RechargeList = RechargeList;
	}

	/**
	 * Static nested class whose public fields and matching accessors reach the same values.
	 */
	public static class Banner implements Serializable{
		public String Name;
		public String Iconurl;
		public String Memo;
		public String Url;
		public int DownloadNum;
		public String getName() {
			return Name;
		}
		public void setName(String name) {
			Name = name;
		}
		public String getIconurl() {
			return Iconurl;
		}
		public void setIconurl(String iconurl) {
			Iconurl = iconurl;
		}
		public String getMemo() {
			return Memo;
		}
		public void setMemo(String memo) {
			Memo = memo;
		}
		public String getUrl() {
			return Url;
		}
		public void setUrl(String url) {
			Url = url;
		}
		public int getDownloadNum() {
			return DownloadNum;
		}
		public void setDownloadNum(int downloadNum) {
			DownloadNum = downloadNum;
		}
	}

	public static class RechargeListBean {

		private String Title;
		private int OrgPrice;
		private double RealPrice;
		private String Tips;
		private int flag;
		/**
		 * Selection state kept with the option; false until set.
		 */
		private boolean isSelected;

		public String getTitle() {
			return Title;
		}

		public void setTitle(String Title) {
			this.Title = Title;
		}

		public int getOrgPrice() {
			return OrgPrice;
		}

		public void setOrgPrice(int OrgPrice) {
			this.OrgPrice = OrgPrice;
		}

		public double getRealPrice() {
			return RealPrice;
		}

		public void setRealPrice(double RealPrice) {
			this.RealPrice = RealPrice;
		}

		public String getTips() {
			return Tips;
		}

		public void setTips(String Tips) {
			this.Tips = Tips;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean selected) {
			isSelected = selected;
		}
		public int getFlag() {
			return flag;
		}

		public void setFlag(int flag) {
			this.flag = flag;
		}
	}
	/**
	 * These constants, 1 and -1, sit on the outer class rather than on RechargeListBean, so
	 * callers refer to them as RechargeInfo.TYPE_NORMAL and RechargeInfo.TYPE_INPUT.
	 */
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_INPUT = -1;
}
