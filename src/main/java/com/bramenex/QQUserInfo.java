/*
 * A user entry for contact and group lists, adding user name, nickname, remark name, sex, age,
 * region, contact and location fields to QQBaseInfo. Most string fields start empty rather than
 * null, sex starts as "0" and age as 20. setUserName and setNickName also write the base id and
 * title, so getId and getTitle return the user name and nickname.
 */
package com.bramenex;

public class QQUserInfo extends QQBaseInfo {
	
	    private String userName="";// 用户名
	    private String renameNickName="";
	    private String nickName="";// 昵称
	    private String nexus="";// "nexus":"亲密度",
	    private String groupName="";// "groupName": "群名"
	    private String groupID="";// "groupID": "InfoNo"
	    private String sex = "0";
	    private int age=20;
	    private String region="";//"地区"
	    private String email = "";//邮箱
	    private String icon = "";//头像
	    private String messageBubble;//皮肤
	    private int type;//  用户分类类别
	    private int status;//“status"：当前用户在线状态,
	    private boolean isGoden = false;//是否g用户

		private String rid;
		private String lontitude;
		private String latitude;
		private String location;//gps地理位置
		
		public QQUserInfo() {
	    }

		public void setGoden(boolean isgoden) {
			isGoden = isgoden;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public void setNickName(String nickName) {
	        this.nickName = nickName;
	        // The nickname also becomes the base title. setRemark does not change the title.
	        setTitle(nickName);
	    }

	    public void setSex(String sex) {
	        this.sex = sex;
	    }
	    
	    public void setUserName(String userName) {
	        this.userName = userName;
	        // The user name also becomes the base id, so getId returns it.
	        setId(userName);
	    }

		public String getIcon() {
			return icon;
		}

		public boolean isGoden() {
			return isGoden;
		}

		public String getNickName() {
	        return nickName;
	    }

		public String getSex() {
			return sex;
		}

		public int getStatus() {
			return status;
		}
		public int getType() {
			return type;
		}

	    public String getUserName() {

	        return userName;
	    }

	public String getGroupID() {
		return groupID;
	}

	/** 备注名 (好友改名后的名字) */
	public String getRemark() {
		return renameNickName;
	}

	public void setRemark(String remark) {
		this.renameNickName = remark;
	}

	
}
