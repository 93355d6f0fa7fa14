/*
 * Holds a membership price page: a list of banner ads that reuses RechargeInfo.Banner, and a list
 * of price options. Each option has coins, a flag, a name and a double price. Both lists are
 * stored by reference and stay null until set.
 */
package com.bramenex.mobilecircle.entity;

import java.util.List;

public class VipPriceList {

    private List<RechargeInfo.Banner> AdList;
    private List<MemberPriceListBean> MemberPriceList;

    public List<RechargeInfo.Banner> getAdList() {
        return AdList;
    }

    public void setAdList(List<RechargeInfo.Banner> adList) {
        AdList = adList;
    }

    public List<MemberPriceListBean> getMemberPriceList() {
        return MemberPriceList;
    }

    public void setMemberPriceList(List<MemberPriceListBean> memberPriceList) {
        MemberPriceList = memberPriceList;
    }

    public static class MemberPriceListBean {
        private int Coins;
        /**
         * flag is an int that is 0 until set, and this class gives it no meaning.
         */
        private int flag;
        private String Name;
        /**
         * Price is a double while Coins is an int, and neither is derived from the other here.
         */
        private double Price;

        public int getCoins() {
            return Coins;
        }

        public void setCoins(int coins) {
            Coins = coins;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public double getPrice() {
            return Price;
        }

        public void setPrice(double price) {
            Price = price;
        }
    }
}
