/*
 * Holds one user's coin value, avatar URL, user name and nickname as plain strings with getters
 * and setters.
 */
package com.bramenex.mobilecircle.entity;

public class Apprentice {

        /**
         * Coin is a String, so any arithmetic on it needs parsing by the caller.
         */
        private String Coin;
        private String HeadUrl;
        private String UserName;
        private String UserNick;

        public String getCoin() {
            return Coin;
        }

        public String getHeadUrl() {
            return HeadUrl;
        }

        public String getUserName() {
            return UserName;
        }

        public String getUserNick() {
            return UserNick;
        }

        public void setCoin(String Coin) {
            this.Coin = Coin;
        }

        public void setHeadUrl(String HeadUrl) {
            this.HeadUrl = HeadUrl;
        }

        public void setUserName(String UserName) {
            this.UserName = UserName;
        }

        public void setUserNick(String UserNick) {
            this.UserNick = UserNick;
        }

}
