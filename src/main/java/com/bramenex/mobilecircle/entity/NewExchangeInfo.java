/*
 * Holds the data for a coin exchange view: the current coin balance, exchange amounts, two
 * channels' bound account names, nicknames and avatar URL, per-channel tip texts, and two price
 * lists, one regular and one for magic coins. Both the class and its PriceInfo entries implement
 * Serializable, so a whole instance can go through Java serialization. Every field is a plain
 * get/set property with no checks, and the lists are stored and returned by reference.
 */
package com.bramenex.mobilecircle.entity;

import java.io.Serializable;
import java.util.List;

public class NewExchangeInfo implements Serializable {

    /**
     * Kept as a single String, unlike the two structured price lists below.
     */
    private String ExchangeMoneys;

    private String AlipayName;

    private String WeChatAccount;

    private String WeChatHeadUrl;

    private String WechatNickName;

    private String AlipayAccount;

    private String WeChatName;

    private String AlipayExchangeTips;

    /**
     * A double here, whereas both income beans carry CurrentCoins as a String.
     */
    private double CurrentCoins;

    private String WechatExchangeTips;

    private String MagicCoinsExchangeTips;

    /**
     * Both lists hold PriceInfo entries and stay null until set.
     */
    private List<PriceInfo> PriceInfoList;

    private List<PriceInfo> MagicCoinsPriceInfoList;

    public String getExchangeMoneys() {
        return ExchangeMoneys;
    }

    public void setExchangeMoneys(String ExchangeMoneys) {
        this.ExchangeMoneys = ExchangeMoneys;
    }

    public String getAlipayName() {
        return AlipayName;
    }

    public void setAlipayName(String AlipayName) {
        this.AlipayName = AlipayName;
    }

    public String getWeChatAccount() {
        return WeChatAccount;
    }

    public void setWeChatAccount(String WeChatAccount) {
        this.WeChatAccount = WeChatAccount;
    }

    public String getWeChatHeadUrl() {
        return WeChatHeadUrl;
    }

    public void setWeChatHeadUrl(String WeChatHeadUrl) {
        this.WeChatHeadUrl = WeChatHeadUrl;
    }

    public String getWechatNickName() {
        return WechatNickName;
    }

    public void setWechatNickName(String WechatNickName) {
        this.WechatNickName = WechatNickName;
    }

    public String getAlipayAccount() {
        return AlipayAccount;
    }

    public void setAlipayAccount(String AlipayAccount) {
        this.AlipayAccount = AlipayAccount;
    }

    public String getWeChatName() {
        return WeChatName;
    }

    public void setWeChatName(String WeChatName) {
        this.WeChatName = WeChatName;
    }

    public String getAlipayExchangeTips() {
        return AlipayExchangeTips;
    }

    public void setAlipayExchangeTips(String AlipayExchangeTips) {
        this.AlipayExchangeTips = AlipayExchangeTips;
    }

    public double getCurrentCoins() {
        return CurrentCoins;
    }

    public void setCurrentCoins(double CurrentCoins) {
        this.CurrentCoins = CurrentCoins;
    }
    public String getWechatExchangeTips() {
        return WechatExchangeTips;
    }

    public void setWechatExchangeTips(String wechatExchangeTips) {
        WechatExchangeTips = wechatExchangeTips;
    }

    public String getMagicCoinsExchangeTips() {
        return MagicCoinsExchangeTips;
    }

    public void setMagicCoinsExchangeTips(String magicCoinsExchangeTips) {
        MagicCoinsExchangeTips = magicCoinsExchangeTips;
    }

    public List<PriceInfo> getPriceInfoList() {
        return PriceInfoList;
    }

    public void setPriceInfoList(List<PriceInfo> priceInfoList) {
        PriceInfoList = priceInfoList;
    }

    public List<PriceInfo> getMagicCoinsPriceInfoList() {
        return MagicCoinsPriceInfoList;
    }

    public void setMagicCoinsPriceInfoList(List<PriceInfo> magicCoinsPriceInfoList) {
        MagicCoinsPriceInfoList = magicCoinsPriceInfoList;
    }

    /**
     * A non-static inner class, so each PriceInfo keeps a hidden reference to its enclosing
     * NewExchangeInfo; serializing a PriceInfo also writes that enclosing object, which the
     * Serializable outer class allows.
     */
    public class PriceInfo implements Serializable {
        public String getMoney() {
            return Money;
        }

        public void setMoney(String money) {
            Money = money;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getTips() {
            return Tips;
        }

        public void setTips(String tips) {
            Tips = tips;
        }

        /**
         * These fields are public and also wrapped by getters and setters, so a write through
         * either path reaches the same value.
         */
        public String Money;
        public String Title;
        public String Tips;
    }
}
