package com.bramenex;

import android.net.Uri;

import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.mobiletool.Setting;
import com.xiaomi.mimc.MIMCGroupMessage;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCMessageHandler;
import com.xiaomi.mimc.MIMCOnlineStatusListener;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.MIMCUnlimitedGroupHandler;
import com.xiaomi.mimc.MIMCUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 即时通讯（小米 MIMC）的当前用户：登录、收消息交给 MimcListener；群（topic）的建立、查询、邀请、踢人、退出和解散
 * 走服务器的群接口（Setting.serverBaseUrl + "api/topic/..."，回 JSON：{code, message, data}）。
 * 群接口的结果在后台线程交给 ResultCallback：成功时为回复的 JSON 文本，失败时为 null。
 */
public class MimcManager {
    private static MimcManager instance;

    private MIMCUser user;
    private MimcListener listener;

    /** 消息、在线状态和群操作的结果（在 SDK 或请求的线程里回调） */
    public interface MimcListener {
        /** 1 在线，0 离线 */
        void onStatusChanged(int tipStatus);

        void onServerAck(MIMCServerAck data);

        void onJoinUnlimitedGroup(long groupId, int statusCode, String statusMessage);

        void onQuitUnlimitedGroup(long groupId, int statusCode, String statusMessage);

        void onMessage(MIMCMessage data);

        /** 普通群和无限大群的消息 */
        void onGroupMessage(MIMCGroupMessage data);

        void onSendMessageTimeout(MIMCMessage message);

        void onSendGroupMessageTimeout(MIMCGroupMessage groupMessage);

        void onCreateGroupResult(String appAccount, boolean success);

        void onQueryGroupInfoResult(String appAccount, boolean success);

        void onQueryGroupsResult(String appAccount, boolean success);

        void onJoinGroupResult(String appAccount, boolean success);

        void onQuitGroupResult(String appAccount, boolean success);

        void onKickGroupResult(String appAccount, boolean success);

        void onUpdateGroupResult(String appAccount, boolean success);

        void onDismissGroupResult(String appAccount, boolean success);
    }

    private MimcManager() {
    }

    public static synchronized MimcManager getInstance() {
        if (instance == null) {
            instance = new MimcManager();
        }
        return instance;
    }

    /** 当前用户；createUser 之前和 release 之后为 null */
    public MIMCUser getUser() {
        return user;
    }

    public MimcListener getListener() {
        return listener;
    }

    public void setListener(MimcListener listener) {
        this.listener = listener;
    }

    /** 为账号 account 建用户、挂上回调并登录 */
    public MIMCUser createUser(String account) {
        user = MIMCUser.newInstance(account);
        user.registerMessageHandler(new MIMCMessageHandler() {
            @Override
            public void handleMessage(MIMCMessage message) {
                if (listener != null)
                    listener.onMessage(message);
            }

            @Override
            public void handleGroupMessage(MIMCGroupMessage message) {
                if (listener != null)
                    listener.onGroupMessage(message);
            }

            @Override
            public void handleUnlimitedGroupMessage(MIMCGroupMessage message) {
                if (listener != null)
                    listener.onGroupMessage(message);
            }

            @Override
            public void handleServerAck(MIMCServerAck serverAck) {
                if (listener != null)
                    listener.onServerAck(serverAck);
            }
        });
        user.registerOnlineStatusListener(new MIMCOnlineStatusListener() {
            @Override
            public void statusChanged(boolean online) {
                if (listener != null)
                    listener.onStatusChanged(online ? 1 : 0);
            }
        });
        user.registerUnlimitedGroupHandler(new MIMCUnlimitedGroupHandler() {
            @Override
            public void handleJoinUnlimitedGroup(long topicId, int code, String errMsg, String context) {
                if (listener != null)
                    listener.onJoinUnlimitedGroup(topicId, code, errMsg);
            }

            @Override
            public void handleQuitUnlimitedGroup(long topicId, int code, String errMsg, String context) {
                if (listener != null)
                    listener.onQuitUnlimitedGroup(topicId, code, errMsg);
            }
        });
        user.login();
        return user;
    }

    /** 丢开当前用户（登出由调用方先做） */
    public void release() {
        user = null;
    }

    private String account() {
        return user != null ? user.getAppAccount() : Setting.userName;
    }

    /** 建群：名称 name，成员 accounts（逗号分隔的账号），群主是自己 */
    public void createRoom(String name, String accounts, final ResultCallback callback) {
        request("POST", "api/topic", "topicName=" + Uri.encode(name) + "&accounts=" + Uri.encode(accounts), callback, Op.CREATE);
    }

    /** 自己所在的群：{code, data:[{topicId, topicName, ownerAccount}]} */
    public void fetchRoomList(ResultCallback callback) {
        request("GET", "api/topic/account", null, callback, Op.QUERY_GROUPS);
    }

    /** 群的信息和成员：{code, data:{topicInfo, members:[...]}} */
    public void queryGroupMembers(String groupId, ResultCallback callback) {
        request("GET", "api/topic/" + Uri.encode(groupId), null, callback, Op.QUERY_INFO);
    }

    /** 无限大群的信息和成员，同 queryGroupMembers 的格式 */
    public void queryUnlimitedGroupMembers(String groupId, ResultCallback callback) {
        request("GET", "api/uctopic/" + Uri.encode(groupId), null, callback, Op.QUERY_INFO);
    }

    /** 邀请 accounts（逗号分隔）入群 */
    public void inviteMember(String groupId, String accounts, ResultCallback callback) {
        request("POST", "api/topic/" + Uri.encode(groupId) + "/accounts", "accounts=" + Uri.encode(accounts), callback, Op.JOIN);
    }

    /** 群主把 memberAccount 移出群 */
    public void kickMember(String groupId, String memberAccount) {
        request("DELETE", "api/topic/" + Uri.encode(groupId) + "/accounts?accounts=" + Uri.encode(memberAccount), null, null, Op.KICK);
    }

    /** 自己退出群 */
    public void quitGroup(String groupId, ResultCallback callback) {
        request("DELETE", "api/topic/" + Uri.encode(groupId) + "/account", null, callback, Op.QUIT);
    }

    /** 群主解散群 */
    public void dismissGroup(String groupId, ResultCallback callback) {
        request("DELETE", "api/topic/" + Uri.encode(groupId), null, callback, Op.DISMISS);
    }

    private enum Op {CREATE, QUERY_GROUPS, QUERY_INFO, JOIN, KICK, QUIT, DISMISS}

    /**
     * 在后台发请求，带上自己的账号；HTTP 200 时把回复交给 callback，否则给 null，并把成败告诉 listener。
     */
    private void request(final String method, final String path, final String body, final ResultCallback callback, final Op op) {
        final String account = account();
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                HttpURLConnection conn = null;
                try {
                    String url = Setting.serverBaseUrl + path + (path.contains("?") ? "&" : "?") + "account=" + Uri.encode(account);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                        result = bytes.toString("UTF-8");
                    }
                } catch (Exception e) {
                    result = null;
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
                notifyListener(op, account, result != null);
                if (callback != null)
                    callback.onResult(result);
            }
        });
    }

    private void notifyListener(Op op, String account, boolean success) {
        MimcListener l = listener;
        if (l == null)
            return;
        switch (op) {
            case CREATE:
                l.onCreateGroupResult(account, success);
                break;
            case QUERY_GROUPS:
                l.onQueryGroupsResult(account, success);
                break;
            case QUERY_INFO:
                l.onQueryGroupInfoResult(account, success);
                break;
            case JOIN:
                l.onJoinGroupResult(account, success);
                break;
            case KICK:
                l.onKickGroupResult(account, success);
                break;
            case QUIT:
                l.onQuitGroupResult(account, success);
                break;
            case DISMISS:
                l.onDismissGroupResult(account, success);
                break;
        }
    }
}
