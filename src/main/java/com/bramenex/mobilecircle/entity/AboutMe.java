/*
 * Carries one reply together with the article it belongs to: who replied, when, the reply text,
 * and the article's id, type, image and content. It also holds a list of Article2ReplyEntity items
 * and a separate reply string. It is a plain holder, so nothing is validated or derived and each
 * field stays null until it is set.
 */
package com.bramenex.mobilecircle.entity;

import java.util.List;

public class AboutMe {
	private String ReplyID;
	private String ReplyUserName;
	private String ReplyUserNick;
	private String ReplyUserHeadImg;
	private String PublishTime;
	private String ReplyContent;
	private String NickName;
	private String UserName;
	private String ToNickName;
	private String ArticleId;
	private String ArticType;
	private String ArticleImageUrl;
	private String ArticleContent;
	/**
	 * The setter stores the caller's list by reference, so later changes to that list are visible
	 * here.
	 */
	private List<Article2ReplyEntity> mReplyList;

	/**
	 * Kept apart from ReplyContent, and nothing here keeps the two in step.
	 */
	private String mStrReply;
	
	public String getArticType() {
		return ArticType;
	}
	public String getArticleContent() {
		return ArticleContent;
	}
	public String getArticleId() {
		return ArticleId;
	}
	public String getArticleImageUrl() {
		return ArticleImageUrl;
	}
	public String getNickName() {
		return NickName;
	}
	public String getPublishTime() {
		return PublishTime;
	}
	public String getReplyContent() {
		return ReplyContent;
	}
	public String getReplyID() {
		return ReplyID;
	}
	public String getReplyUserHeadImg() {
		return ReplyUserHeadImg;
	}
	public String getReplyUserName() {
		return ReplyUserName;
	}
	public String getReplyUserNick() {
		return ReplyUserNick;
	}
	public String getStrReply() {
		return mStrReply;
	}
	public String getToNickName() {
		return ToNickName;
	}
	public String getUserName() {
		return UserName;
	}
	/**
	 * The accessor names keep the m prefix, so bean-style lookups see a property called
	 * mReplyList.
	 */
	public List<Article2ReplyEntity> getmReplyList() {
		return mReplyList;
	}
	public void setArticType(String articType) {
		ArticType = articType;
	}
	public void setArticleContent(String articleContent) {
		ArticleContent = articleContent;
	}
	public void setArticleId(String articleId) {
		ArticleId = articleId;
	}
	public void setArticleImageUrl(String articleImageUrl) {
		ArticleImageUrl = articleImageUrl;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public void setPublishTime(String publishTime) {
		PublishTime = publishTime;
	}
	public void setReplyContent(String replyContent) {
		ReplyContent = replyContent;
	}
	public void setReplyID(String replyID) {
		ReplyID = replyID;
	}
	public void setReplyUserHeadImg(String replyUserHeadImg) {
		ReplyUserHeadImg = replyUserHeadImg;
	}
	public void setReplyUserName(String replyUserName) {
		ReplyUserName = replyUserName;
	}
	public void setReplyUserNick(String replyUserNick) {
		ReplyUserNick = replyUserNick;
	}
	public void setStrReply(String mStrReply) {
		this.mStrReply = mStrReply;
	}
	public void setToNickName(String toNickName) {
		ToNickName = toNickName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public void setmReplyList(List<Article2ReplyEntity> mReplyList) {
		this.mReplyList = mReplyList;
	}

	/**
	 * Only the scalar fields are printed. mReplyList and mStrReply are left out.
	 */
	@Override
	public String toString() {
		return "AboutMe [ReplyID=" + ReplyID + ", ReplyUserName="
				+ ReplyUserName + ", ReplyUserNick=" + ReplyUserNick
				+ ", ReplyUserHeadImg=" + ReplyUserHeadImg + ", PublishTime="
				+ PublishTime + ", ReplyContent=" + ReplyContent
				+ ", NickName=" + NickName + ", UserName=" + UserName
				+ ", ToNickName=" + ToNickName + ", ArticleId=" + ArticleId
				+ ", ArticType=" + ArticType + ", ArticleImageUrl="
				+ ArticleImageUrl + ", ArticleContent=" + ArticleContent + "]";
	}

}
