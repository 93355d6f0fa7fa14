/*
 * Holds a room-members reply: an integer code, a message string, and a data part carrying a member
 * list plus the room's topic details. Most members are plain accessors, but two getters add
 * fallbacks. A member's account falls back to its appAccout value when empty. The topic owner's
 * account falls back to a fixed literal, so it is the only value here guaranteed to be non-empty.
 */
package com.sollanix.data;

import android.text.TextUtils;

import java.util.List;

public class RoomMembersInfo {

    /**
     * Kept exactly as set; nothing in this class checks or maps it.
     */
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
         * Starts null until setMembers runs, and the getter hands back this same list object, so
         * edits made by a caller change this bean's contents.
         */
        private List<MembersBean> members;
        /**
         * Null until set; there is no fallback object here, unlike the owner account inside it.
         */
        private TopicInfoBean topicInfo;

        public List<MembersBean> getMembers() {
            return members;
        }

        public TopicInfoBean getTopicInfo() {
            return topicInfo;
        }

        public void setMembers(List<MembersBean> members) {
            this.members = members;
        }

        public void setTopicInfo(TopicInfoBean topicInfo) {
            this.topicInfo = topicInfo;
        }

        public static class MembersBean {

            private String account;
            /**
             * Capitalised unlike its neighbours, which is why setHeadUrl can assign it without
             * qualifying the name with this.
             */
            private String HeadUrl;
            private String nickName;
            private String uuid;
            private String appAccout;

            /**
             * TextUtils.isEmpty treats both null and "" as empty, so either one switches to
             * appAccout; e.g. account "" with appAccout "a1" returns "a1". If both are empty, the
             * result is appAccout as stored, which may be null.
             */
            public String getAccount() {
                if (TextUtils.isEmpty(account)){
                    return appAccout;
                }
                return account;
            }

            /**
             * Raw value with no fallback, unlike getAccount, which returns this same value
             * whenever account is empty.
             */
            public String getAppAccout() {
                return appAccout;
            }

            public String getHeadUrl() {
                return HeadUrl;
            }

            public String getNickName() {
                return nickName;
            }

            public String getUuid() {
                return uuid;
            }

            public void setAccount(String account) {
                this.account = account;
            }

            public void setAppAccout(String appAccout) {
                this.appAccout = appAccout;
            }

            public void setHeadUrl(String headUrl) {
                HeadUrl = headUrl;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }
        }

        public static class TopicInfoBean {

            private String bulletin;
            private String ownerAccount;
            private String ownerUuid;
            private String topicId;
            private String topicName;
            /**
             * Both ints read 0 when never set, and they have getters but no setters in this class.
             */
            private int roomScale;
            private int roomRule;

            public String getBulletin() {
                return bulletin;
            }

            public int getRoomScale() {
                return roomScale;
            }

            public int getRoomRule() {
                return roomRule;
            }

            /**
             * Never returns null or empty: either missing case yields the literal "sampleowner";
             * any other value is returned unchanged.
             */
            public String getOwnerAccount() {
                if (TextUtils.isEmpty(ownerAccount)) {
                    return "sampleowner";
                } else {
                    return ownerAccount;
                }
            }

            public String getOwnerUuid() {
                return ownerUuid;
            }

            public String getTopicId() {
                return topicId;
            }

            public String getTopicName() {
                return topicName;
            }

            public void setBulletin(String bulletin) {
                this.bulletin = bulletin;
            }

            public void setOwnerAccount(String ownerAccount) {
                this.ownerAccount = ownerAccount;
            }

            public void setOwnerUuid(String ownerUuid) {
                this.ownerUuid = ownerUuid;
            }

            public void setTopicId(String topicId) {
                this.topicId = topicId;
            }

            public void setTopicName(String topicName) {
                this.topicName = topicName;
            }
        }
    }
}
