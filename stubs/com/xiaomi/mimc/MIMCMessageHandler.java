// Stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc, not served by any
// registry): what a logged-in user receives, called on the SDK's own thread (not the main thread).
package com.xiaomi.mimc;

/**
 * 接收消息（在 SDK 的线程里回调）
 */
public interface MIMCMessageHandler {
    void handleMessage(MIMCMessage message);

    void handleGroupMessage(MIMCGroupMessage message);

    void handleUnlimitedGroupMessage(MIMCGroupMessage message);

    /** 自己发出的消息已被服务器收下 */
    void handleServerAck(MIMCServerAck serverAck);
}
