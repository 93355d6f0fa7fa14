/*
 * Holds the full state of one group sale: id, title, status, owner identity and avatar, person
 * counts, ratio, MoBi and price, start and end dates as strings, remaining time as a long, and the
 * list of users who joined. Each joined user is an AttendUserInfoListBean with public name,
 * nickname and avatar fields plus accessors. Nothing computes or checks consistency between fields
 * such as PersonCount, StillCount and the size of the joined list.
 */
package com.bramenex.mobilecircle.entity;

import java.util.List;

public class GroupSaleDetail {
    /**
     * Id is a String here, while GroupSaleList's items use an int Id, so code moving ids between
     * the two types must convert.
     */
    private String Id;
    private String Title;
    private int PersonCount;
    private int Status;
    private int StillCount;
    private int FreeCount;
    private int Ratio;
    private String UserName;
    private String NickName;
    private String HeadUrl;
    private int MoBi;
    /**
     * Price is a double while GroupMBInfo prices are ints, so binary rounding applies: 0.1 plus
     * 0.2 gives 0.30000000000000004.
     */
    private double Price;
    private String EndDate;
    private String StartDate;
    /**
     * AttendUserInfoList stays null until set, since no empty list is created, so callers
     * iterating it must handle null.
     */
    private List<AttendUserInfoListBean> AttendUserInfoList;
    private long LeftMiscSeconds;

    public List<AttendUserInfoListBean> getAttendUserInfoList() {
        return AttendUserInfoList;
    }

    public String getEndDate() {
        return EndDate;
    }

    public int getFreeCount() {
        return FreeCount;
    }

    public String getHeadUrl() {
        return HeadUrl;
    }

    public String getId() {
        return Id;
    }

    public long getLeftMiscSeconds() {
        return LeftMiscSeconds;
    }

    public int getMoBi() {
        return MoBi;
    }

    public String getNickName() {
        return NickName;
    }

    public int getPersonCount() {
        return PersonCount;
    }

    public double getPrice() {
        return Price;
    }

    public int getRatio() {
        return Ratio;
    }

    public String getStartDate() {
        return StartDate;
    }

    public int getStatus() {
        return Status;
    }

    public int getStillCount() {
        return StillCount;
    }

    public String getTitle() {
        return Title;
    }

    public String getUserName() {
        return UserName;
    }

    public void setAttendUserInfoList(List<AttendUserInfoListBean> AttendUserInfoList) {
        this.AttendUserInfoList = AttendUserInfoList;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    public void setFreeCount(int FreeCount) {
        this.FreeCount = FreeCount;
    }

    public void setHeadUrl(String HeadUrl) {
        this.HeadUrl = HeadUrl;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    /**
     * Takes an int though the field and getter are long, so values set here are limited to the int
     * range, at most 2147483647, and widen implicitly, 90 becoming 90L.
     */
    public void setLeftMiscSeconds(int LeftMiscSeconds) {
        this.LeftMiscSeconds = LeftMiscSeconds;
    }

    public void setMoBi(int MoBi) {
        this.MoBi = MoBi;
    }

    public void setNickName(String NickName) {
        this.NickName = NickName;
    }

    public void setPersonCount(int PersonCount) {
        this.PersonCount = PersonCount;
    }

    public void setPrice(double Price) {
        this.Price = Price;
    }

    public void setRatio(int Ratio) {
        this.Ratio = Ratio;
    }

    public void setStartDate(String StartDate) {
        this.StartDate = StartDate;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public void setStillCount(int StillCount) {
        this.StillCount = StillCount;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    /**
     * Exposes public fields as well as accessors, so writes can bypass the setters.
     */
    public static class AttendUserInfoListBean {

        public String UserName;
        public String NickName;

        public String HeadUrl;
        public String getHeadUrl() {
            return HeadUrl;
        }

        public String getNickName() {
            return NickName;
        }

        public String getUserName() {
            return UserName;
        }

        public void setHeadUrl(String HeadUrl) {
            this.HeadUrl = HeadUrl;
        }

        public void setNickName(String NickName) {
            this.NickName = NickName;
        }

        public void setUserName(String UserName) {
            this.UserName = UserName;
        }
    }
}
