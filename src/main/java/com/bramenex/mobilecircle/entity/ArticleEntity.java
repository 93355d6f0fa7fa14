/*
 * Aggregates what is held for one article: author identity, content, publish time, visit count,
 * praised and favorite flags, location and visibility settings, attached files, praises, replies,
 * and website or ad data. Counts exist both as long fields and as preformatted strings, and
 * nothing here keeps them in step with the lists, so callers set each one separately. Every field
 * is a plain value read and written through accessors, and lists and objects are stored by
 * reference.
 */
package com.bramenex.mobilecircle.entity;

import java.util.List;

public class ArticleEntity {

	/**
	 * Location and coordinates are strings, and this class does no parsing or range checking on
	 * them.
	 */
	private String location;
	private String latitude;
	private String longitude;
	/**
	 * IsPublic, ExpireTime and rangeType are opaque strings here, and none of their values are
	 * checked.
	 */
	private String IsPublic;
	private String ExpireTime;
	private String rangeType;
	/**
	 * This single WebsiteInfo is held apart from the websiteInfos list, and the two are
	 * independent.
	 */
	private WebsiteInfo websiteInfo;

	private String ContactUrl;
	/**
	 * These counts are set by callers, not derived from the list sizes. A praisedCount of 5 next
	 * to a two-element mPraisedList is therefore possible.
	 */
	private long praisedCount;
	private long replyCount;

	private List<Article2praisedEntity> mPraisedList;
	private List<Article2ReplyEntity> mReplyList;

	/**
	 * Reads fields declared further down, which Java allows. Location, counts, ad data and website
	 * data are not printed.
	 */
	@Override
	public String toString() {
		return "ArticleEntity [mID=" + mID + ", mInfoID=" + mInfoID
				+ ", mInfoType=" + mInfoType + ", UserName=" + mUserName
				+ ", NickName=" + mNickName + ", mHeadImg=" + mHeadImg
				+ ", mPublishTime=" + mPublishTime + ", Relationship="
				+ mRelationship + ", mContent=" + mContent + ", mVisitCount="
				+ mVisitCount + ", mIsPraised=" + mIsPraised + ", mIsFavorite="
				+ mIsFavorite + ", mFileList=" + mFileList + ", mPraisedList="
				+ mPraisedList + ", mReplyList=" + mReplyList + "]";
	}

	/**
	 * Flags such as mIsPraised and mIsFavorite are strings, not booleans, so checks must compare
	 * against the exact text that was stored.
	 */
	private String mID;
	private String mInfoID;
	private String mInfoType;
	private String mUserName;
	private String mNickName;
	private String mHeadImg;
	private String mPublishTime;
	private String mRelationship;
	private String mContent;
	private String mVisitCount;
	private String mIsPraised;
	private String mIsFavorite;

	public WebsiteInfo getWebsiteInfo() {
		return websiteInfo;
	}

	public void setWebsiteInfo(WebsiteInfo websiteInfo) {
		this.websiteInfo = websiteInfo;
	}

	/**
	 * Held alongside mAdStr, and nothing here ties the two together.
	 */
	private HtmlAdInfo htmlAdInfo;

	/**
	 * Preformatted praise text, kept apart from praisedCount and mPraisedList.
	 */
	private String mStrPraised;

	private String mStrReply;

	private String mMemberType;

	private String mAdStr;

	private List<WebsiteInfo> websiteInfos;

	/**
	 * Attached files as Article2FileEntity items. The list is null until setmFileList is called.
	 */
	private List<Article2FileEntity> mFileList;

	/**
	 * This accessor drops the m prefix, unlike getmContent and the others, so the bean property is
	 * adStr.
	 */
	public String getAdStr() {
		return mAdStr;
	}

	public String getContactUrl() {
		return ContactUrl;
	}

	public String getExpireTime() {
		return ExpireTime;
	}

	public HtmlAdInfo getHtmlAdInfo() {
		return htmlAdInfo;
	}

	public String getIsPublic() {
		return IsPublic;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLocation() {
		return location;
	}

	public String getLongitude() {
		return longitude;
	}

	public long getPraisedCount() {
		return praisedCount;
	}

	public String getRangeType() {
		return rangeType;
	}

	public long getReplyCount() {
		return replyCount;
	}

	public String getStrPraised() {
		return mStrPraised;
	}

	public String getStrReply() {
		return mStrReply;
	}

	public List<WebsiteInfo> getWebsiteInfos() {
		return websiteInfos;
	}

	public String getmContent() {
		return mContent;
	}

	public List<Article2FileEntity> getmFileList() {
		return mFileList;
	}

	public String getmHeadImg() {
		return mHeadImg;
	}

	public String getmID() {
		return mID;
	}

	public String getmInfoID() {
		return mInfoID;
	}

	public String getmInfoType() {
		return mInfoType;
	}

	public String getmIsFavorite() {
		return mIsFavorite;
	}

	public String getmIsPraised() {
		return mIsPraised;
	}

	public String getmMemberType() {
		return mMemberType;
	}

	public String getmNickName() {
		return mNickName;
	}

	public List<Article2praisedEntity> getmPraisedList() {
		return mPraisedList;
	}

	public String getmPublishTime() {
		return mPublishTime;
	}

	public String getmRelationship() {
		return mRelationship;
	}

	public List<Article2ReplyEntity> getmReplyList() {
		return mReplyList;
	}

	public String getmUserName() {
		return mUserName;
	}

	public String getmVisitCount() {
		return mVisitCount;
	}

	public void setAdStr(String mAdStr) {
		this.mAdStr = mAdStr;
	}

	public void setContactUrl(String contactUrl) {
		ContactUrl = contactUrl;
	}

	public void setExpireTime(String expireTime) {
		ExpireTime = expireTime;
	}

	public void setHtmlAdInfo(HtmlAdInfo htmlAdInfo) {
		this.htmlAdInfo = htmlAdInfo;
	}

	public void setIsPublic(String isPublic) {
		IsPublic = isPublic;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setPraisedCount(long praisedCount) {
		this.praisedCount = praisedCount;
	}

	public void setRangeType(String rangeType) {
		this.rangeType = rangeType;
	}

	public void setReplyCount(long replyCount) {
		this.replyCount = replyCount;
	}

	public void setStrPraised(String mStrPraised) {
		this.mStrPraised = mStrPraised;
	}

	public void setStrReply(String mStrReply) {
		this.mStrReply = mStrReply;
	}

	public void setWebsiteInfos(List<WebsiteInfo> websiteInfos) {
		this.websiteInfos = websiteInfos;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

	public void setmFileList(List<Article2FileEntity> mFileList) {
		this.mFileList = mFileList;
	}

	public void setmHeadImg(String mHeadImg) {
		this.mHeadImg = mHeadImg;
	}

	public void setmID(String mID) {
		this.mID = mID;
	}

	public void setmInfoID(String mInfoID) {
		this.mInfoID = mInfoID;
	}

	public void setmInfoType(String mInfoType) {
		this.mInfoType = mInfoType;
	}

	public void setmIsFavorite(String mIsFavorite) {
		this.mIsFavorite = mIsFavorite;
	}

	public void setmIsPraised(String mIsPraised) {
		this.mIsPraised = mIsPraised;
	}

	public void setmMemberType(String mMemberType) {
		this.mMemberType = mMemberType;
	}

	public void setmNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public void setmPraisedList(List<Article2praisedEntity> mPraisedList) {
		this.mPraisedList = mPraisedList;
	}

	public void setmPublishTime(String mPublishTime) {
		this.mPublishTime = mPublishTime;
	}

	public void setmRelationship(String mRelationship) {
		this.mRelationship = mRelationship;
	}

	public void setmReplyList(List<Article2ReplyEntity> mReplyList) {
		this.mReplyList = mReplyList;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public void setmVisitCount(String mVisitCount) {
		this.mVisitCount = mVisitCount;
	}

}
