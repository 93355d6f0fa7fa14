/*
 * A group entry for a list, adding a group id, memo, head image URL, member counts, a rule value
 * and a member list to QQBaseInfo. setGroupID also sets the base id, so getId returns the group
 * id.
 */
package com.bramenex;

import java.util.ArrayList;
import java.util.List;

/**
 * 群列表中的子 item
 */
public class QQGroupListInfo extends QQBaseInfo {

    private String groupID;
    private String memo;
    private int currentCount;
    private String IsHosted;
    /** 头像*/
    private String headUrl;
    /** 群总人数*/
    private int totalCount;

    /** 参加群的QQUserinfo 这里增加了对象的泛型,增加这个群列表的复用性*/
    private List<? extends QQBaseInfo> QQUserinfos = new ArrayList<QQBaseInfo>();

    /** 群的规则*/
    private int roomRule;
    private int status = 1;

    private boolean isNotify = true;
    private int onLineCount;

    public void setRoomRule(int rule) {
        this.roomRule = rule;
    }
    public void setTotalCount(int count) {
        this.totalCount = count;
    }
    public void setGroupID(String groupID) {
        this.groupID = groupID;
        setId(groupID);
    }
    public void setHeadUrl(String head) {
        this.headUrl = head;
    }
    public void setIsHosted(String ishost) {
        this.IsHosted = ishost;
    }
    public String getGroupID() {
        return groupID;
    }
    public String getHeadUrl() {
        return headUrl;
    }


    public String getMemo() {
        return memo;
    }
    /**
     * Returns the same list instance as getUserInfoList. The constructor stores the caller's list
     * without copying it, so the caller's later changes show here.
     */
    public List<? extends QQBaseInfo> getQQUserinfos() {
        return QQUserinfos;
    }
    public int getRoomRule() {
        return roomRule;
    }
    public int getTotalCount() {
        return totalCount;
    }

    public List<? extends QQBaseInfo> getUserInfoList() {
        return QQUserinfos;
    }
    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Passes the title and latest message to the base class and routes id through setGroupID, so
     * groupID and the base id match from the start.
     */
    public QQGroupListInfo(String title,String nearestMsg,List<? extends QQBaseInfo> list,String id) {
        super(title,nearestMsg);
        this.QQUserinfos = list;
        setGroupID(id);
    }
    /**
     * 群的构造函数
     */
    public QQGroupListInfo() {
    }
}
