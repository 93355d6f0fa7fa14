/*
 * Holds a paged member-list reply: a code and a message beside a data part with a count, an end
 * flag and a list of members. Each member carries appAccout, appId and uuid. Every method is a
 * plain getter or setter with no fallbacks or checks.
 */
package com.sollanix.data;

import java.util.List;

public class RoomUnlimitMembersInfo {

    private int code;
    private DataBean data;
    private String message;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class DataBean {

        /**
         * Stored as given; nothing ties it to the size of members.
         */
        private int count;
        /**
         * Reads false until setIsEnd(true) runs, and its getter is named isIsEnd rather than
         * isEnd.
         */
        private boolean isEnd;
        private List<MembersBean> members;

        public int getCount() {
            return count;
        }

        public List<MembersBean> getMembers() {
            return members;
        }

        public boolean isIsEnd() {
            return isEnd;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setIsEnd(boolean isEnd) {
            this.isEnd = isEnd;
        }

        public void setMembers(List<MembersBean> members) {
            this.members = members;
        }

        /**
         * Unlike the member type in the room-members reply, getAppAccout here has no account
         * fallback.
         */
        public static class MembersBean {

            private String appAccout;
            private String appId;
            private String uuid;

            public String getAppAccout() {
                return appAccout;
            }

            public String getAppId() {
                return appId;
            }

            public String getUuid() {
                return uuid;
            }

            public void setAppAccout(String appAccout) {
                this.appAccout = appAccout;
            }

            public void setAppId(String appId) {
                this.appId = appId;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }
        }
    }
}
