/*
 * Holds one validation message about a user or a group, with profile text, a remark, an operation
 * time, a status, group fields and two view-related flags. toString prints every data field except
 * the two flags, so log output does not show the checked state.
 */
package com.bramenex.mobilecircle.entity;

/**
 * 消息实体类
 */
public class Validation{
	
	private String UserName;//账户/群主
	private String NickName;//昵称
	private String HeadImg;//头像
	private String Sex;//性别
	private String Birthday;//生日
	private String Message;//备注
	private String OperateTime;//操作时间
	private int Status;//状态
	/**
	 * Stored as an int even though the name reads as a flag. getShowChecked and setShowChecked
	 * pass it through unchanged, and it is 0 until set.
	 */
	private int isShowChecked;//是否显示勾选选项
	private String GroupType;//群组type
	private String GroupId;//群组ID
	private String GroupNickName;//群聊名称
	/**
	 * Defaults to false. isChecked and setChecked read and write it with no link to isShowChecked.
	 */
	private boolean isChecked;//是否勾选

	/**
	 * The empty constructor leaves every String null and both ints at 0, so fields are filled only
	 * through the setters.
	 */
	public Validation () {
	}
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getShowChecked() {
		return isShowChecked;
	}

	public void setShowChecked(int isShowChecked) {
		this.isShowChecked = isShowChecked;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String NickName) {
		this.NickName = NickName;
	}
	
	public String getHeadImg() {
		return HeadImg;
	}

	public void setHeadImg(String HeadImg) {
		this.HeadImg = HeadImg;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		this.Sex = sex;
	}

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String Birthday) {
		this.Birthday = Birthday;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String Message) {
		this.Message = Message;
	}

	public String getOperateTime() {
		return OperateTime;
	}

	public void setOperateTime(String OperateTime) {
		this.OperateTime = OperateTime;
	}
	
	public int getStatus() {
		return Status;
	}

	public void setStatus(int Status) {
		this.Status = Status;
	}
	
	public String getGroupType() {
		return GroupType;
	}

	public void setGroupType(String GroupType) {
		this.GroupType = GroupType;
	}
	
	public String getGroupId() {
		return GroupId;
	}

	public void setGroupId(String GroupId) {
		this.GroupId = GroupId;
	}
	
	public String getGroupNickName() {
		return GroupNickName;
	}

	public void setGroupNickName(String GroupNickName) {
		this.GroupNickName = GroupNickName;
	}

	@Override
	public String toString() {
		// Unset Strings print as null through concatenation, so a fresh object shows UserName=null
		// and Status=0. isShowChecked and isChecked are left out.
		return "validation [UserName=" + this.UserName + ", NickName=" + this.NickName + 
				", HeadImg=" + this.HeadImg + ", Sex=" + this.Sex
				+ ", Birthday=" + this.Birthday + ", Message=" + this.Message + ", OperateTime="
				+ this.OperateTime + ", Status=" + this.Status+ ", GroupType="
				+ this.GroupType + ", GroupId=" + this.GroupId+", GroupNickName="
				+ this.GroupNickName + "]";
	}
}
