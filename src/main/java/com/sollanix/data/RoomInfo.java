package com.sollanix.data;

import java.util.List;

/**
 * The chat rooms of the user (the room list reply, read with Gson): its code and one entry a
 * room.
 */
public class RoomInfo {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String ownerAccount;
        private String topicId;
        private String topicName;

        public String getOwnerAccount() {
            return ownerAccount;
        }

        public String getTopicId() {
            return topicId;
        }

        public String getTopicName() {
            return topicName;
        }
    }
}
