/*
 * Groups a tips string with two option lists: recharge packages, each with a title, MoBi amount,
 * price, original price, tips and flag, and group sale offers, each with id, ratio, free count,
 * title and flag. Both item types carry an isSelected boolean changed through setSelected, so it
 * can hold selection state alongside the offer data. The two flag fields differ in type: int in
 * recharge items, String in group sale items.
 */
package com.bramenex.mobilecircle.entity;

import java.util.List;

public class GroupMBInfo {
    private String Tips;
    private List<RechargeListBean> RechargeList;
    private List<GroupSaleListBean> GroupSaleList;

    public List<GroupSaleListBean> getGroupSaleList() {
        return GroupSaleList;
    }

    public List<RechargeListBean> getRechargeList() {
        return RechargeList;
    }

    public String getTips() {
        return Tips;
    }

    public void setGroupSaleList(List<GroupSaleListBean> GroupSaleList) {
        this.GroupSaleList = GroupSaleList;
    }

    public void setRechargeList(List<RechargeListBean> RechargeList) {
        this.RechargeList = RechargeList;
    }

    public void setTips(String Tips) {
        this.Tips = Tips;
    }

    public static class RechargeListBean {
        private int flag;
        /**
         * isSelected starts false for each new item; with getter isSelected and setter
         * setSelected, bean tools see a property named selected.
         */
        private boolean isSelected;
        private String Title;
        private int MoBi;
        /**
         * Price and OrgPrice are ints, so they cannot hold fractional amounts, and the code states
         * no unit for them.
         */
        private int Price;
        private String Tips;
        private int OrgPrice;

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public int getMoBi() {
            return MoBi;
        }

        public void setMoBi(int MoBi) {
            this.MoBi = MoBi;
        }

        public int getPrice() {
            return Price;
        }

        public void setPrice(int Price) {
            this.Price = Price;
        }

        public String getTips() {
            return Tips;
        }

        public void setTips(String Tips) {
            this.Tips = Tips;
        }

        public int getOrgPrice() {
            return OrgPrice;
        }

        public void setOrgPrice(int OrgPrice) {
            this.OrgPrice = OrgPrice;
        }
    }

    public static class GroupSaleListBean {
        private int Id;
        /**
         * Ratio and FreeCount are plain ints with no bounds, and the class relates them neither to
         * each other nor to the recharge prices.
         */
        private int Ratio;
        private int FreeCount;
        private String Title;
        private boolean isSelected;
        /**
         * Flag here is a String while RechargeListBean's flag is an int, so shared handling of the
         * two needs a conversion.
         */
        private String Flag;

        public String getFlag() {
            return Flag;
        }

        public int getFreeCount() {
            return FreeCount;
        }

        public int getId() {
            return Id;
        }

        public int getRatio() {
            return Ratio;
        }

        public String getTitle() {
            return Title;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setFlag(String Flag) {
            this.Flag = Flag;
        }

        public void setFreeCount(int FreeCount) {
            this.FreeCount = FreeCount;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public void setRatio(int Ratio) {
            this.Ratio = Ratio;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }
    }
}
