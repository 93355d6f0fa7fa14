/*
 * Holds one user's profile as a Serializable object, mostly public fields with matching setters,
 * so values are read either directly or through a few getters. A static helper derives a
 * fingerprint string by hashing an id with a fixed suffix. Some getters derive values instead of
 * returning a field: age comes back as text, and golden membership is worked out from the member
 * type.
 */
package com.sollanix.data;

import android.content.Context;

import com.bramenex.R;
import com.sollanix.mobiletool.Setting;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

public class UserInfo implements Serializable{

	public static enum Gender {
        BOY, GIRL
    }
	
	/**
	 * Fields without an initializer, such as this one and Location, Signature and ExpireTime,
	 * start null, while most text fields start as the empty string, so the former need null
	 * checks.
	 */
	public String CoverIMG;
    public String NickName = "";
    public String Password = "";
    public String UserName = "";
    public String ID = "";
    public String Sex = "";
    /**
     * Defaults to 20 until setAge runs, and getAge turns it into text, so the default reads "20".
     */
    public int Age = 20;
    public String Email = "";
    public String WeiXin = "";
    public String QQ = "";
    public String Birthday = "";
    public String Location;
    public String Signature;
    /**
     * Separate from Signature above: this one starts as "" and is written by setmSign, while
     * Signature starts null and is written by setSignature.
     */
    public String mSign = "";
    public String CellphoneNum = "";
    public String Area = "";
    /**
     * Private; written by both setLevel and setmLevel, which assign it the same way, and read
     * through getLevel.
     */
    private int mLevel = 0;
    public int ModouTopMost;
    public long CoinsCurrentNum = 0;
    public long ModouAllNum = 0;
    public String ExpireTime;
    public String ExTips;
    public long ModouToGoldenMember;
    public String RegisterTime = "";
    public String LastLoginTime = "";
    public String HeadIMG = "";
    public int ThemeMakeNum;
    public String InviteCode = "";
    public String Lontitude;
    public String Latitude;
    public long NotifiedMeCount;
    public long NotifiedOthersCount;
    public String AliPay;
    public int UnreadMessageCount;
    public String Relationship;
    public String QQBubble;
    public String QQShowUrl;
    public int MoBi;
    public int GameMoBi;
    public String MoBiTips;
    public int MemberType;

    public int mMakedStyleCount = 0;
    public int mPeopleCount = 0;
    private boolean IsGoldenMember = false;
    //是否是好友
    public boolean mIsFriend = false;

    public UserInfo(Context context) {
    }


    /**
     * Appends a fixed suffix to the id and hashes the result through Setting.md5. If that call
     * throws NoSuchAlgorithmException, the trace is printed and null is returned, so callers must
     * handle null. A null uuID is concatenated as the text "null" rather than throwing.
     */
    public static String getFingerPrint(String uuID) {
        String md5 = null;
        try {
            md5 = Setting.md5(uuID + "YOUR_FINGERPRINT_SALT");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getUserIcon(int serial) {
        return R.drawable.headicon_default;
    }

    public String getExpireTime() {
        return ExpireTime;
    }

    public String getInviteCode() {
    	return InviteCode;
    }
    
    public String getUserName() {
    	return UserName;
    }
    
    public String getSex() {
    	return Sex;
    }

    /**
     * Converts the int to text on each call; e.g. Age 7 returns "7".
     */
    public String getAge() {
        return String.valueOf(Age);
    }

    public void setAge(int age) {
        Age = age;
    }

    public void setAliPay(String aliPay) {
        AliPay = aliPay;
    }

    public void setArea(String area) {
        Area = area;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public void setCellphoneNum(String cellphoneNum) {
        CellphoneNum = cellphoneNum;
    }

    public void setCoverIMG(String coverIMG) {
        CoverIMG = coverIMG;
    }


    public void setEmail(String email) {
        Email = email;
    }

    public void setExTips(String exTips) {
        ExTips = exTips;
    }

    public void setGoldenMember(boolean istrue) {
        IsGoldenMember = istrue;
    }

    public void setHeadIMG(String headIMG) {
        HeadIMG = headIMG;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setInviteCode(String inviteCode) {
        InviteCode = inviteCode;
    }

    public void setLastLoginTime(String lastLoginTime) {
        LastLoginTime = lastLoginTime;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public void setMemberType(int memberType) {
        MemberType = memberType;
    }

    public void setModouAllNum(long modouAllNum) {
        ModouAllNum = modouAllNum;
    }

    public void setModouToGoldenMember(long modouToGoldenMember) {
        ModouToGoldenMember = modouToGoldenMember;
    }

    public void setModouTopMost(int modouTopMost) {
        ModouTopMost = modouTopMost;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public void setNotifiedMeCount(long notifiedMeCount) {
        NotifiedMeCount = notifiedMeCount;
    }

    public void setNotifiedOthersCount(long notifiedOthersCount) {
        NotifiedOthersCount = notifiedOthersCount;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setQQ(String QQ) {
        this.QQ = QQ;
    }

    public void setQQBubble(String QQBubble) {
        this.QQBubble = QQBubble;
    }

    public void setQQShowUrl(String QQShowUrl) {
        this.QQShowUrl = QQShowUrl;
    }

    public void setRegisterTime(String registerTime) {
        RegisterTime = registerTime;
    }

    public void setRelationship(String relationship) {
        Relationship = relationship;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    public void setThemeMakeNum(int themeMakeNum) {
        ThemeMakeNum = themeMakeNum;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        UnreadMessageCount = unreadMessageCount;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setWeiXin(String weiXin) {
        WeiXin = weiXin;
    }

    public void setmIsFriend(boolean istrue) {
        this.mIsFriend = istrue;
    }

    public void setmLevel(int level) {
        this.mLevel = level;
    }

    public void setmMakedStyleCount(int count) {
        this.mMakedStyleCount = count;
    }

    public void setmPeopleCount(int count) {
        this.mPeopleCount = count;
    }

    public void setmSign(String sign) {
        this.mSign = sign;
    }

    /**
     * Derived from MemberType alone: 4 or above counts, so 3 gives false, 4 or 5 give true, and an
     * unset MemberType of 0 gives false.
     */
    public boolean isGoldenMember() {
        return MemberType >= 4;
    }
    
}
