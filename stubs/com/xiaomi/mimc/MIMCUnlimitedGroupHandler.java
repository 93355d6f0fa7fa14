// Stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc, not served by any
// registry): the result of joining or quitting an unlimited group, called on the SDK's own thread.
package com.xiaomi.mimc;

/**
 * 加入、退出无限大群的结果
 *
 * code 为 0 时成功
 */
public interface MIMCUnlimitedGroupHandler {
    void handleJoinUnlimitedGroup(long topicId, int code, String errMsg, String context);

    void handleQuitUnlimitedGroup(long topicId, int code, String errMsg, String context);
}
