// Stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc, not served by any
// registry): told when a user goes online (login) or offline (logout).
package com.xiaomi.mimc;

/**
 * 在线状态变化
 */
public interface MIMCOnlineStatusListener {
    void statusChanged(boolean online);
}
