/*
 * Holds one chat message as plain serializable fields, filled through setters and read through
 * getters. The only derived value is timeStr, which setTime recomputes from the raw time via
 * MessageListAdapter.formatTime. Several strings start empty rather than null, so their getters
 * return "" until set otherwise.
 */
package com.bramenex.launcher;

import com.bramenex.launcher.catalogue.MessageListAdapter;

import java.io.Serializable;

public class QQMsg implements Serializable {

	/**
	 * A fixed version id lets previously written streams still deserialize as long as field
	 * changes stay compatible under Java serialization rules.
	 */
	private static final long serialVersionUID = 1L;
	private String friend;// 好友账号
	private long id;
	private String time = "";
	private String timeStr = "";
	private String content = "";
	private String tag = "";
	private int type;
	private int msgSendSuccess;
	private String nickName;
	private String roomName;
	private String sound_id;
	private String sound_time;
	private String email;
	private String fileName;
	private String icon_url;
	private String news_title;
	private String news_url;
	private String news_desc;
	private boolean isShowDate;// 是否显示日期
	private String messageBubble;//消息气泡类型
	private String userName;// 消息所涉及的账号（群文件的上传者、问候消息的接收者）
	private int chatType;// 会话类型，3 为群聊

	{
		// Runs before any constructor body, so these fields are "" on a fresh object; fileName,
		// icon_url, the news fields, messageBubble and userName are not set here and stay null
		// until their setters run.
		friend = "";
		nickName = "";
		roomName = "";
		sound_id = "";
		sound_time = "";
		email = "";
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public void setShowDate(boolean isShowDate) {
		this.isShowDate = isShowDate;
	}


	public String getEmail() {
		// Appending "" always yields a String; after setEmail(null) the result is the text "null".
		return email + "";
	}



	public String getFileName() {
		return fileName;
	}
	
	public String getFriend() {
		return friend;
	}

	public String getIconUrl() {
		return icon_url;
	}

	
	public void setMessageBubble(String messageBubble) {
		this.messageBubble = messageBubble;
	}

	public String getMessageBubble() {
		return messageBubble;
	}

	public void setNewsTitle(String newsTitle) {
		this.news_title = newsTitle;
	}

	public void setNewsUrl(String newsUrl) {
		this.news_url = newsUrl;
	}

	public String getNewsTitle() {
		return news_title;
	}

	public String getNewsUrl() {
		return news_url;
	}

	public void setSoundId(String soundId) {
		this.sound_id = soundId;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getSoundId() {
		return sound_id;
	}

	public String getTag() {
		return tag;
	}

	public String getTime() {
		return time;
	}

	public String getTimeStr() {
		return timeStr;
	}

 

	public int getType() {
		return type;
	}

	public void setMsgSendSuccess(int msgSendSuccess) {
		this.msgSendSuccess = msgSendSuccess;
	}

	public void setEmail(String email) {
		this.email = email;
	}

 

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

 

	public void setFriend(String friend) {
		this.friend = friend;
	}

	public void setIconUrl(String iconUrl) {
		this.icon_url = iconUrl;
	}

	public long getId() {
		return id;
	}

	public void setNewsDesc(String newsDesc) {
		this.news_desc = newsDesc;
	}

	public int getMsgSendSuccess() {
		return msgSendSuccess;
	}

	public String getNewsDesc() {
		return news_desc;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getRoomName() {
		return roomName;
	}

 
	public void setTime(String time) {
		this.time = time;
		// time and timeStr stay in step only through this call: a later setTimeStr replaces the
		// formatted text, and a later setTime overwrites any text set by hand.
		setTimeStr(MessageListAdapter.formatTime(time));
	}

	
	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

 
	public void setId(long id) {
		this.id = id;
	}

 

	public void setType(int type) {
		this.type = type;
	}

 




	/**
	 * 获取消息的内容
	 * 
	 * @return
	 */
	public String getContent() {
		return content;
	}

	/**
	 * 设置消息的内容
	 * 
	 * @param content
	 *            消息的内容
	 */
	public void setContent(String content) {
		this.content = content;
	}

}
