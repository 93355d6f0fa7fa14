/*
 * Holds a list of video records, each a VideoBean carrying display fields (picture, name, video,
 * sort code, uploader, description), counts and prices kept as strings, integer identifiers and
 * flags, a size, and a selection flag. Both classes implement Serializable, so a VideoInfo can be
 * written out whole only if the list's runtime class is serializable too. Most fields are reached
 * through plain getters and setters, while some, such as Price and the two mobi counts, are
 * public.
 */
package com.sollanix.data;

import java.io.Serializable;
import java.util.List;

public class VideoInfo implements Serializable{
	/**
	 * Public and unset until assigned, so it stays null for a VideoInfo built with the implicit
	 * constructor and callers must check it before iterating.
	 */
	public List<VideoBean> data;

	public static class VideoBean implements Serializable{
		private String Pic;
		private String Name;
		private String Video;
		private String SortCode;

		/**
		 * Starts false and is not set by either constructor, so it changes only through setSelect.
		 */
		public boolean isSelect() {
			return select;
		}
		public void setSelect(boolean select) {
			this.select = select;
		}
		private boolean select =false;

		public String getAddTime() {
			return AddTime;
		}
		public void setAddTime(String addTime) {
			AddTime = addTime;
		}
		public String getBuyCount() {
			return BuyCount;
		}
		public void setBuyCount(String buyCount) {
			BuyCount = buyCount;
		}
		/**
		 * Reads the same BuyFlag field as getBuyFlag, so the two accessor pairs are
		 * interchangeable.
		 */
		public int getBuyflag() {
			return BuyFlag;
		}
		public void setBuyflag(int buyflag) {
			BuyFlag = buyflag;
		}
		public String getDes() {
			return Des;
		}
		public void setDes(String des) {
			Des = des;
		}
		public String getDiamondsRatio() {
			return DiamondsRatio;
		}
		public void setDiamondsRatio(String diamondsRatio) {
			DiamondsRatio = diamondsRatio;
		}
		public String getDownCount() {
			return DownCount;
		}
		public void setDownCount(String downCount) {
			DownCount = downCount;
		}
		public String getFavorablePrice() {
			return FavorablePrice;
		}
		public void setFavorablePrice(String favorablePrice) {
			FavorablePrice = favorablePrice;
		}
		public String getGoldRatio() {
			return GoldRatio;
		}
		public void setGoldRatio(String goldRatio) {
			GoldRatio = goldRatio;
		}
		public String getHeadIMG() {
			return HeadIMG;
		}
		public void setHeadIMG(String headIMG) {
			HeadIMG = headIMG;
		}
		public int getID() {
			return ID;
		}
		public void setID(int iD) {
			ID = iD;
		}
		public int getBuyFlag() {
			return BuyFlag;
		}
		public void setBuyFlag(int buyFlag) {
			BuyFlag = buyFlag;
		}
		public String getName() {
			return Name;
		}
		public void setName(String name) {
			Name = name;
		}
		public String getNickName() {
			return NickName;
		}
		public void setNickName(String nickName) {
			NickName = nickName;
		}
		public int getOldID() {
			return OldID;
		}
		public void setOldID(int oldID) {
			OldID = oldID;
		}
		public String getPic() {
			return Pic;
		}
		public void setPic(String pic) {
			Pic = pic;
		}
		public String getPreview() {
			return Preview;
		}
		public void setPreview(String preview) {
			Preview = preview;
		}
		public String getPrice() {
			return Price;
		}
		public void setPrice(String price) {
			Price = price;
		}
		/**
		 * Returns a double, but setSize accepts only an int, so a value set through it has no
		 * fractional part.
		 */
		public double getSize() {
			return Size;
		}
		public void setSize(int size) {
			Size = size;
		}
		public String getSortCode() {
			return SortCode;
		}
		public void setSortCode(String sortCode) {
			SortCode = sortCode;
		}
		public String getUploader() {
			return Uploader;
		}
		public void setUploader(String uploader) {
			Uploader = uploader;
		}
		public String getVideo() {
			return Video;
		}
		public void setVideo(String video) {
			Video = video;
		}
		private String AddTime;
		private String BuyCount;
		private int BuyFlag;
		private String Des;
		public String DiamondsRatio;
		/**
		 * Defaults to the string "0", so a bean whose count is never set reads as zero rather than
		 * null, unlike the other string fields, which start null.
		 */
		private String DownCount="0";
		public String FavorablePrice;
		public String GoldRatio;
		private String HeadIMG;
		private int ID;
		private String NickName;
		private int OldID;
		private String Preview;
		public String Price;
		private double Size;
		private String Uploader;
		public  int mobi;
		public int Favorablemobi;
		/**
		 * Sets only the four display fields; the rest keep their defaults: null strings, zero
		 * numbers, DownCount "0" and select false.
		 */
		public VideoBean(String pic, String name, String video, String sortCode) {
			super();
			Pic = pic;
			Name = name;
			Video = video;
			SortCode = sortCode;
		}

		/**
		 * Leaves every field at its default, for callers that fill the bean through setters.
		 */
		public VideoBean() {

		}

	}



}
