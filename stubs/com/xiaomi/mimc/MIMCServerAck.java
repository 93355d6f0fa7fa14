// Stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc, not served by any
// registry): the server's receipt for a message that a user sent (see MIMCRelay).
package com.xiaomi.mimc;

/**
 * 服务器对已发消息的确认
 */
public class MIMCServerAck {
    private final String packetId;
    private final long timestamp;
    private final int code;

    MIMCServerAck(String packetId, long timestamp, int code) {
        this.packetId = packetId;
        this.timestamp = timestamp;
        this.code = code;
    }

    /** 所确认的消息的 packetId */
    public String getPacketId() {
        return packetId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** 0 为已收下 */
    public int getCode() {
        return code;
    }
}
