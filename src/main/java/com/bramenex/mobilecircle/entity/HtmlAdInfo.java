/*
 * Mutable record of one book-style listing: ids and names for the book, author and category, a
 * category URL, an image URL with integer width and height, an introduction text, an info type, a
 * link and a Coins string. Every accessor is a plain get or set without checks. toString reports
 * only part of the state.
 */
package com.bramenex.mobilecircle.entity;

public class HtmlAdInfo {
	private String bookid;
	private String authorname;
	private String bookname;
	private String categoryid;
	private String categoryname;
	private String categoryurl;
	private String imgurl;
	/**
	 * imageheight and imagewidth default to 0 when unset, so an aspect ratio computed by integer
	 * division needs a zero check, since dividing an int by 0 throws ArithmeticException.
	 */
	private int imageheight;
	private int imagewidth;
	private String introuction;
	private String infotype;
	private String link;
	private String Coins;

	public String getAuthorname() {
		return authorname;
	}

	public String getBookid() {
		return bookid;
	}

	public String getBookname() {
		return bookname;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public String getCategoryurl() {
		return categoryurl;
	}

	public String getCoins() {
		return Coins;
	}

	public int getImageheight() {
		return imageheight;
	}

	public int getImagewidth() {
		return imagewidth;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getInfotype() {
		return infotype;
	}

	public String getIntrouction() {
		return introuction;
	}

	public String getLink() {
		return link;
	}

	public void setAuthorname(String authorname) {
		this.authorname = authorname;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public void setCategoryurl(String categoryurl) {
		this.categoryurl = categoryurl;
	}

	public void setCoins(String Coins) {
		this.Coins = Coins;
	}

	public void setImageheight(int imageheight) {
		this.imageheight = imageheight;
	}

	public void setImagewidth(int imagewidth) {
		this.imagewidth = imagewidth;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setInfotype(String infotype) {
		this.infotype = infotype;
	}

	public void setIntrouction(String introuction) {
		this.introuction = introuction;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * Prints under the label NovelEntity and covers bookid, bookname, authorname, imgurl,
	 * categoryid, categoryname, categoryurl, introuction and link; imageheight, imagewidth,
	 * infotype and Coins are not included.
	 */
	@Override
	public String toString() {
		return "NovelEntity [bookid=" + bookid + ", bookname=" + bookname
				+ ", authorname=" + authorname + ", imgurl=" + imgurl
				+ ", categoryid=" + categoryid + ", categoryname="
				+ categoryname + ", categoryurl=" + categoryurl
				+ ", introuction=" + introuction + ", link=" + link + "]";
	}
}
