/*
 * Holds a spending summary with the same shape as NewIncomeJinbiBean, except that ConsumeCoins
 * takes the place of AllIncomeCoins and query types use their own MobiQueryType class; fields are
 * public and also reached through getters and setters.
 */
package com.bramenex.mobilecircle.entity;

import java.util.List;

public class NewIncomeMobiBean {

    public String ConsumeCoins;
    public String CurrentCoins;
    /**
     * In an expression the bare name RecordsInfoList means this field, not the class of the same
     * name.
     */
    public List<RecordsInfoList> RecordsInfoList;
    public List<MobiQueryType> QueryTypeList;

    public String getConsumeCoins() {
        return ConsumeCoins;
    }

    public void setConsumeCoins(String consumeCoins) {
        ConsumeCoins = consumeCoins;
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

    public List<MobiQueryType> getQueryTypeList() {
        return QueryTypeList;
    }

    public void setQueryTypeList(List<MobiQueryType> queryTypeList) {
        QueryTypeList = queryTypeList;
    }

    /**
     * A non-static inner class, so each MobiQueryType needs an enclosing NewIncomeMobiBean
     * instance.
     */
    public class MobiQueryType {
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
