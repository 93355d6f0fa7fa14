/*
 * Holds an income summary: total income coins and current coins as strings, a list of
 * RecordsInfoList entries, and a list of query types, each a title paired with a flag. Fields are
 * public and also wrapped by getters and setters over the same values.
 */
package com.bramenex.mobilecircle.entity;

import java.util.List;

public class NewIncomeJinbiBean {

    public String AllIncomeCoins;
    public String CurrentCoins;
    /**
     * The field shares its name with its element type; in an expression the bare name
     * RecordsInfoList means this field, while in type position it means the class.
     */
    public List<RecordsInfoList> RecordsInfoList;
    public List<JinbiQueryType> QueryTypeList;

    public String getAllIncomeCoins() {
        return AllIncomeCoins;
    }

    public void setAllIncomeCoins(String allIncomeCoins) {
        AllIncomeCoins = allIncomeCoins;
    }

    public String getCurrentCoins() {
        return CurrentCoins;
    }

    public void setCurrentCoins(String currentCoins) {
        CurrentCoins = currentCoins;
    }

    public List<RecordsInfoList> getRecordsInfoList() {
        return RecordsInfoList;
    }

    public void setRecordsInfoList(List<RecordsInfoList> recordsInfoList) {
        RecordsInfoList = recordsInfoList;
    }

    public List<JinbiQueryType> getQueryTypeList() {
        return QueryTypeList;
    }

    public void setQueryTypeList(List<JinbiQueryType> queryTypeList) {
        QueryTypeList = queryTypeList;
    }

    /**
     * A non-static inner class, so each JinbiQueryType needs an enclosing NewIncomeJinbiBean
     * instance.
     */
    public class JinbiQueryType {
        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getFlag() {
            return Flag;
        }

        public void setFlag(String flag) {
            Flag = flag;
        }

        public String Title;
        public String Flag;
    }
}
