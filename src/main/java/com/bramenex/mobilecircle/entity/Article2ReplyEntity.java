/*
 * Represents one reply: its id, the author's name and nickname, the content, and the name and
 * nickname of the user it answers. ArticleEntity and AboutMe keep lists of these.
 */
package com.bramenex.mobilecircle.entity;

public class Article2ReplyEntity {
	private String mID;
	private String mUserName;
	private String mUserNick;
	private String mContent;
	/**
	 * These two fields lack the m prefix, so their accessors are getToUserName and getToUserNick
	 * rather than getm-style names.
	 */
	private String ToUserName;
	private String ToUserNick;

	@Override
	public String toString() {
		// The label reads UserName even though the field is mUserName.
		return "Article2ReplyEntity [mID=" + mID + ", UserName=" + mUserName
				+ ", mUserNick=" + mUserNick + ", mContent=" + mContent
				+ ", ToUserName=" + ToUserName + ", ToUserNick=" + ToUserNick
				+ "]";
	}
	
	public String getToUserName() {
		return ToUserName;
	}

	public String getToUserNick() {
		return ToUserNick;
	}

	public void setToUserName(String toUserName) {
		ToUserName = toUserName;
	}

	public void setToUserNick(String toUserNick) {
		ToUserNick = toUserNick;
	}

	public String getmContent() {
		return mContent;
	}

	public String getmID() {
		return mID;
	}

	public String getmUserName() {
		return mUserName;
	}

	public String getmUserNick() {
		return mUserNick;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

	public void setmID(String mID) {
		this.mID = mID;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public void setmUserNick(String mUserNick) {
		this.mUserNick = mUserNick;
	}
}
