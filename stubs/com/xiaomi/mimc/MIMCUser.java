// Stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc, not served by any
// registry): one user of the messaging service. It logs in and out, sends private, group and
// unlimited-group messages, joins and quits unlimited groups, and hears what comes to it through
// the handlers registered here. The service itself is MIMCRelay.
package com.xiaomi.mimc;

import com.xiaomi.msg.logger.MIMCLog;

import java.util.UUID;

/**
 * 即时通讯用户
 */
public class MIMCUser {
    private static final String TAG = "MIMCUser";

    private final String appAccount;
    private volatile String token;
    private volatile MIMCMessageHandler messageHandler;
    private volatile MIMCOnlineStatusListener onlineStatusListener;
    private volatile MIMCUnlimitedGroupHandler unlimitedGroupHandler;

    private MIMCUser(String appAccount) {
        this.appAccount = appAccount;
    }

    /**
     * @param appAccount 应用里的账号（用户名）
     */
    public static MIMCUser newInstance(String appAccount) {
        return new MIMCUser(appAccount);
    }

    public String getAppAccount() {
        return appAccount;
    }

    public void registerMessageHandler(MIMCMessageHandler handler) {
        messageHandler = handler;
    }

    public void registerOnlineStatusListener(MIMCOnlineStatusListener listener) {
        onlineStatusListener = listener;
    }

    public void registerUnlimitedGroupHandler(MIMCUnlimitedGroupHandler handler) {
        unlimitedGroupHandler = handler;
    }

    /** 登录后才有，登出后为 null */
    public String getToken() {
        return token;
    }

    /** 登录；之后能收发消息，离线时收到的单聊消息随之送到 */
    public boolean login() {
        if (token == null) {
            token = UUID.randomUUID().toString();
            MIMCLog.i(TAG, appAccount + " login");
            MIMCRelay.online(this);
        }
        return true;
    }

    public boolean logout() {
        if (token == null) {
            return false;
        }
        token = null;
        MIMCLog.i(TAG, appAccount + " logout");
        MIMCRelay.offline(this);
        return true;
    }

    /**
     * @return 消息的 packetId；未登录时为 null，消息不发出
     */
    public String sendMessage(String toAppAccount, byte[] payload) {
        return token == null ? null : MIMCRelay.sendMessage(this, toAppAccount, payload);
    }

    public String sendGroupMessage(long groupId, byte[] payload) {
        return token == null ? null : MIMCRelay.sendGroupMessage(this, groupId, payload, false);
    }

    public String sendUnlimitedGroupMessage(long topicId, byte[] payload) {
        return token == null ? null : MIMCRelay.sendGroupMessage(this, topicId, payload, true);
    }

    /** 加入无限大群，结果交给 MIMCUnlimitedGroupHandler */
    public void joinUnlimitedGroup(long topicId, String context) {
        MIMCRelay.joinUnlimitedGroup(this, topicId, context);
    }

    /** 退出无限大群，结果交给 MIMCUnlimitedGroupHandler */
    public void quitUnlimitedGroup(long topicId, String context) {
        MIMCRelay.quitUnlimitedGroup(this, topicId, context);
    }

    /**
     * 实时（语音）呼叫对方。这里没有实时通话服务，呼叫发不出去。
     *
     * @return 通话 id；0 表示呼叫失败
     */
    public long dialCall(String toAppAccount) {
        return 0;
    }

    /** 挂断通话 */
    public void closeCall(long callId) {
    }

    MIMCMessageHandler getMessageHandler() {
        return messageHandler;
    }

    MIMCOnlineStatusListener getOnlineStatusListener() {
        return onlineStatusListener;
    }

    MIMCUnlimitedGroupHandler getUnlimitedGroupHandler() {
        return unlimitedGroupHandler;
    }
}
