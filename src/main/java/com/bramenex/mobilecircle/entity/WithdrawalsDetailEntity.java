/*
 * Holds one withdrawal or earnings record. It has a date and a money amount as text, int codes for
 * earn way, record id and order id, the user names on both sides and the receiver's nickname. It
 * is a plain data holder with no checks.
 */
package com.bramenex.mobilecircle.entity;

public class WithdrawalsDetailEntity {
    private String date;
    /**
     * earnWay is an int code that is 0 until set, and its values are not interpreted here.
     */
    private int earnWay;
    private int ID;
    /**
     * money is a String, so any sum or comparison must parse it first.
     */
    private String money;
    private int orderID;
    private String toNickName;
    private String toUserName;
    private String userName;

    public String getDate() {
        return date;
    }

    public int getEarnWay() {
        return earnWay;
    }

    public int getID() {
        return ID;
    }

    public String getMoney() {
        return money;
    }

    public int getOrderID() {
        return orderID;
    }

    public String getToNickName() {
        return toNickName;
    }

    public String getToUserName() {
        return toUserName;
    }

    public String getUserName() {
        return userName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEarnWay(int earnWay) {
        this.earnWay = earnWay;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public void setToNickName(String toNickName) {
        this.toNickName = toNickName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
