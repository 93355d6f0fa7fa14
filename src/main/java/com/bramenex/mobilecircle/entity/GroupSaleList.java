/*
 * Carries a tips string and a list of group sale summaries, each with an int id, title, status,
 * still count, owner names and avatar, start and end date strings and remaining time as a long.
 * Compared with GroupSaleDetail it lacks person and free counts, ratio, pricing and joined users,
 * so those values are not available from this type. All members are plain accessors with no
 * checks.
 */
package com.bramenex.mobilecircle.entity;

import java.util.List;

public class GroupSaleList {

    private String Tips;
    /**
     * GroupInfoList stays null until set, since no empty list is created.
     */
    private List<GroupInfoListBean> GroupInfoList;

    public List<GroupInfoListBean> getGroupInfoList() {
        return GroupInfoList;
    }

    public String getTips() {
        return Tips;
    }

    public void setGroupInfoList(List<GroupInfoListBean> GroupInfoList) {
        this.GroupInfoList = GroupInfoList;
    }

    public void setTips(String Tips) {
        this.Tips = Tips;
    }

    public static class GroupInfoListBean {

        private int Id;
        private String Title;
        /**
         * Status is an int, and this class defines no named values for it.
         */
        private int Status;
        private int StillCount;
        private String UserName;
        private String NickName;
        /**
         * EndDate and StartDate are strings with no enforced format, so ordering them or doing
         * time arithmetic needs parsing by the caller.
         */
        private String EndDate;
        private String StartDate;
        /**
         * LeftMiscSeconds and its setter both use long here, unlike GroupSaleDetail, whose setter
         * takes an int.
         */
        private long LeftMiscSeconds;
        private String HeadUrl;

        public String getEndDate() {
            return EndDate;
        }

        public String getHeadUrl() {
            return HeadUrl;
        }

        public int getId() {
            return Id;
        }

        public long getLeftMiscSeconds() {
            return LeftMiscSeconds;
        }

        public String getNickName() {
            return NickName;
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

        public void setEndDate(String EndDate) {
            this.EndDate = EndDate;
        }

        public void setHeadUrl(String HeadUrl) {
            this.HeadUrl = HeadUrl;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public void setLeftMiscSeconds(long LeftMiscSeconds) {
            this.LeftMiscSeconds = LeftMiscSeconds;
        }

        public void setNickName(String NickName) {
            this.NickName = NickName;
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
    }
}
