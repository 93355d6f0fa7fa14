// Stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc, not served by any
// registry): a message to a group or an unlimited group (see MIMCUser, MIMCRelay).
package com.xiaomi.mimc;

/**
 * 群聊消息
 */
public class MIMCGroupMessage {
    private final String packetId;
    private final String fromAccount;
    private final long groupId;
    private final byte[] payload;
    private final long timestamp;

    MIMCGroupMessage(String packetId, String fromAccount, long groupId, byte[] payload, long timestamp) {
        this.packetId = packetId;
        this.fromAccount = fromAccount;
        this.groupId = groupId;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    public String getPacketId() {
        return packetId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    /** 群号（无限大群时为大群号） */
    public long getGroupId() {
        return groupId;
    }

    public byte[] getPayload() {
        return payload;
    }

    /** 服务器收到的时间（毫秒） */
    public long getTimestamp() {
        return timestamp;
    }
}
