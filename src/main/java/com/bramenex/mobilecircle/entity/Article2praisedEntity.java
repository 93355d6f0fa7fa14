/*
 * Names one user who praised an article, by user name and nickname. ArticleEntity keeps a list of
 * these.
 */
package com.bramenex.mobilecircle.entity;

public class Article2praisedEntity {
	private String mUserName;
	private String mUserNick;

	@Override
	public String toString() {
		return "Article2praisedEntity [UserName=" + mUserName + ", mUserNick="
				+ mUserNick + "]";
	}

	public String getmUserName() {
		return mUserName;
	}

	public String getmUserNick() {
		return mUserNick;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public void setmUserNick(String mUserNick) {
		this.mUserNick = mUserNick;
	}
}
