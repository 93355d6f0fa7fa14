package com.bramenex.mobilecircle.chatface;

/**
 * 一个表情：编号（写进文字里的标记，如 "[微笑]"）、名称、图片地址和显示文字
 */
public class EmojiItem {
	private String code;
	private String name;
	private String url;
	private String text;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * 显示在消息里的文字；没有时为 null
	 */
	public String getText() {
		return text;
	}

	/**
	 * 由 ChatFaceManager 按表情图片建立：名称取文件名，编号和显示文字都是 "[名称]"
	 */
	EmojiItem(String name, String url) {
		this.name = name;
		this.url = url;
		this.code = "[" + name + "]";
		this.text = code;
	}

	public EmojiItem() {
	}
}
