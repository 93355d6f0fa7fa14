/*
 * Holds a user's withdrawal summary: percentages, an invite code and several money amounts, all
 * kept as Strings. Nothing here relates the amounts to each other. For example, surplusMoney is
 * not computed as totalMoney minus withdrawalsMoney; each field holds only what its setter was
 * given.
 */
package com.bramenex.mobilecircle.entity;

public class WithdrawalsEntity {
    /**
     * The percent values are text that is null until set, and no parsing or range check happens
     * here.
     */
    private String dividedPercent;
    private String myInviteCode;
    private String savePercent;
    /**
     * showMoney is a separate field from the other amounts and is not derived from them.
     */
    private String showMoney;
    private String surplusMoney;
    private String totalMoney;
    private String withdrawalsMoney;

    public String getDividedPercent() {
        return dividedPercent;
    }

    public String getMyInviteCode() {
        return myInviteCode;
    }

    public String getSavePercent() {
        return savePercent;
    }

    public String getShowMoney() {
        return showMoney;
    }

    public String getSurplusMoney() {
        return surplusMoney;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public String getWithdrawalsMoney() {
        return withdrawalsMoney;
    }

    public void setDividedPercent(String dividedPercent) {
        this.dividedPercent = dividedPercent;
    }

    public void setMyInviteCode(String myInviteCode) {
        this.myInviteCode = myInviteCode;
    }

    public void setSavePercent(String savePercent) {
        this.savePercent = savePercent;
    }

    public void setShowMoney(String showMoney) {
        this.showMoney = showMoney;
    }

    public void setSurplusMoney(String surplusMoney) {
        this.surplusMoney = surplusMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setWithdrawalsMoney(String withdrawalsMoney) {
        this.withdrawalsMoney = withdrawalsMoney;
    }

}
