/*
 * Holds one record entry with title, amount, description and date, all strings; fields are public
 * and also wrapped by getters and setters. Both income beans use it for their record lists.
 */
package com.bramenex.mobilecircle.entity;

public class RecordsInfoList {
    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getDescribe() {
        return Describe;
    }

    public void setDescribe(String describe) {
        Describe = describe;
    }

    public String getAddDate() {
        return AddDate;
    }

    public void setAddDate(String addDate) {
        AddDate = addDate;
    }

    public String Title;
    public String Amount;
    public String Describe;
    public String AddDate;
}
