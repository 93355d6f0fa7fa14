// Stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc, not served by any
// registry): a private message from one user to another (see MIMCUser, MIMCRelay).
package com.xiaomi.mimc;

/**
 * 单聊消息
 */
public class MIMCMessage {
    private final String packetId;
    private final String fromAccount;
    private final byte[] payload;
    private final long timestamp;

    MIMCMessage(String packetId, String fromAccount, byte[] payload, long timestamp) {
        this.packetId = packetId;
        this.fromAccount = fromAccount;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    public String getPacketId() {
        return packetId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public byte[] getPayload() {
        return payload;
    }

    /** 服务器收到的时间（毫秒） */
    public long getTimestamp() {
        return timestamp;
    }
}
