/*
 * Models a login-related response: an integer success code plus two lists of bindable entries, one
 * of payment accounts and one of login accounts. Every entry carries a name, an icon and a binding
 * flag; payment entries also carry the bound account's nickname, avatar URL, account text, pay
 * code, pay type and a bind URL. Lists are stored and returned by reference with no null checks,
 * so a response without a list leaves its getter returning null.
 */
package com.bramenex.mobilecircle.entity;

import java.util.List;

public class LoginDate {

    private int success;
    private List<PayListBean> PayList;
    private List<LoginListBean> LoginList;
    
    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public List<PayListBean> getPayList() {
        return PayList;
    }

    public void setPayList(List<PayListBean> PayList) {
        this.PayList = PayList;
    }

    public List<LoginListBean> getLoginList() {
        return LoginList;
    }

    public void setLoginList(List<LoginListBean> LoginList) {
        this.LoginList = LoginList;
    }

    /**
     * A non-static inner class, so each PayListBean instance is tied to an enclosing LoginDate
     * instance and needs one to be created; LoginListBean below is static and has no such tie.
     */
    public class PayListBean {

        private String Name;
        private String Icon;
        private String PayCode;
        private String PayType;
        private String BindUrl;
        private String NickName;
        private String HeadUrl;
        private String Account;
        /**
         * Lowercase hasBind here while LoginListBean spells it HasBind; both are read through
         * isHasBind().
         */
        private boolean hasBind;

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getIcon() {
            return Icon;
        }

        public void setIcon(String Icon) {
            this.Icon = Icon;
        }

        public String getPayCode() {
            return PayCode;
        }

        public void setPayCode(String PayCode) {
            this.PayCode = PayCode;
        }

        public String getPayType() {
            return PayType;
        }

        public void setPayType(String PayType) {
            this.PayType = PayType;
        }

        public String getBindUrl() {
            return BindUrl;
        }

        public void setBindUrl(String BindUrl) {
            this.BindUrl = BindUrl;
        }

        public String getNickName() {
            return NickName;
        }

        public void setNickName(String NickName) {
            this.NickName = NickName;
        }

        public String getHeadUrl() {
            return HeadUrl;
        }

        public void setHeadUrl(String HeadUrl) {
            this.HeadUrl = HeadUrl;
        }

        public String getAccount() {
            return Account;
        }

        public void setAccount(String Account) {
            this.Account = Account;
        }

        public boolean isHasBind() {
            return hasBind;
        }

        public void setHasBind(boolean hasBind) {
            this.hasBind = hasBind;
        }
    }

    /**
     * Static nested class, so it is built without any LoginDate; it carries a Code in place of the
     * payment account details.
     */
    public static class LoginListBean {

        private String Name;
        private String Code;
        private String Icon;
        /**
         * Defaults to false when never set.
         */
        private boolean HasBind;

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getCode() {
            return Code;
        }

        public void setCode(String Code) {
            this.Code = Code;
        }

        public String getIcon() {
            return Icon;
        }

        public void setIcon(String Icon) {
            this.Icon = Icon;
        }

        public boolean isHasBind() {
            return HasBind;
        }

        public void setHasBind(boolean HasBind) {
            this.HasBind = HasBind;
        }
    }
}
