/*
 * Describes one file attached to an article: its URL, a smaller-variant URL, a size and an
 * extension, all as strings with plain accessors.
 */
package com.bramenex.mobilecircle.entity;

public class Article2FileEntity {
	private String mUrl;
	private String mFileSize;
	private String mExt;
	private String mSmallUrl;

	/**
	 * mSmallUrl is not included in this output.
	 */
	@Override
	public String toString() {
		return "Article2FileEntity [mUrl=" + mUrl + ", mFileSize=" + mFileSize
				+ ", mExt=" + mExt + "]";
	}

	public String getmExt() {
		return mExt;
	}

	public String getmFileSize() {
		return mFileSize;
	}

	public String getmSmallUrl() {
		return mSmallUrl;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmExt(String mExt) {
		this.mExt = mExt;
	}

	public void setmFileSize(String mFileSize) {
		this.mFileSize = mFileSize;
	}

	public void setmSmallUrl(String mSmallUrl) {
		this.mSmallUrl = mSmallUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

}
