package com.bramenex.mobilecircle.chatface;

/**
 * 主题详情里的一条评论：发表人、头像、时间、内容和附带的表情
 */
public class ChatMessage {
	public String nickName;
	public String headUrl;
	private String userName;
	private String id;
	private String date;
	private String content;
	private EmojiItem emoji = new EmojiItem();

	public ChatMessage() {
	}

	public ChatMessage(String headUrl, String userName, String nickName, String id, String date, EmojiItem emoji, String content) {
		this.headUrl = headUrl;
		this.userName = userName;
		this.nickName = nickName;
		this.id = id;
		this.date = date;
		this.emoji = emoji;
		this.content = content;
	}

	public void setHeadImage(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setEmoji(EmojiItem emoji) {
		this.emoji = emoji;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSendTime() {
		return date;
	}

	public String getNickName() {
		return nickName;
	}

	public String getUserName() {
		return userName;
	}

	public String getMessage() {
		return content;
	}

	public EmojiItem getEmoji() {
		return emoji;
	}
}
