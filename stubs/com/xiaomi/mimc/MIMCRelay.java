// Stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc, not served by any
// registry): the messaging service, here held in this process. It is the one place that delivers:
// route it to a server here and nothing else changes.
// Where the app's own server (the backend stand-in, com.bramenex.backend.Backend) is running, the
// service goes through its Store: who is online, the messages waiting for a user, the record of
// every message, the members of a group (the server's chat rooms) and of unlimited groups.
//  - A private message goes to the user of that account, or waits until that user logs in.
//  - A group message goes to the other logged-in members of that room on the server (without the
//    server, or for a group it does not know: to every other logged-in user); a member that the
//    room muted sends nothing (its receipt has code 1).
//  - An unlimited-group message goes to the other logged-in users who joined that group.
//  - The app's server sends a user a request's notice (notice) as a private message.
// The sender gets a MIMCServerAck for every message. All handlers are called on one thread of
// the service, never on the main thread.
package com.xiaomi.mimc;

import com.bramenex.backend.Backend;
import com.bramenex.backend.Store;
import com.xiaomi.msg.logger.MIMCLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 消息服务：在本进程里把消息交给收件的用户
 */
public final class MIMCRelay {
    private static final String TAG = "MIMCRelay";

    /** The service's thread; every map below is used only on it. */
    private static final ExecutorService SERVICE = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "MIMC-relay");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final AtomicLong PACKET_IDS = new AtomicLong(System.currentTimeMillis());

    private static final Map<String, MIMCUser> online = new HashMap<String, MIMCUser>();
    private static final Map<String, List<MIMCMessage>> waiting = new HashMap<String, List<MIMCMessage>>();
    private static final Map<Long, Set<String>> unlimitedGroups = new HashMap<Long, Set<String>>();

    private MIMCRelay() {
    }

    static void online(final MIMCUser user) {
        SERVICE.execute(new Runnable() {
            @Override
            public void run() {
                online.put(user.getAppAccount(), user);
                if (user.getOnlineStatusListener() != null) {
                    user.getOnlineStatusListener().statusChanged(true);
                }
                List<MIMCMessage> messages = waiting.remove(user.getAppAccount());
                Store store = Backend.store();
                if (store != null) {
                    store.setOnline(user.getAppAccount(), true);
                    messages = new ArrayList<MIMCMessage>();
                    for (Store.Queued queued : store.takeQueued(user.getAppAccount())) {
                        messages.add(new MIMCMessage(queued.packetId, queued.from, queued.payload, queued.timestamp));
                    }
                }
                if (messages != null) {
                    for (MIMCMessage message : messages) {
                        deliver(user, message);
                    }
                }
            }
        });
    }

    static void offline(final MIMCUser user) {
        SERVICE.execute(new Runnable() {
            @Override
            public void run() {
                if (online.get(user.getAppAccount()) == user) {
                    online.remove(user.getAppAccount());
                    Store store = Backend.store();
                    if (store != null) {
                        store.setOnline(user.getAppAccount(), false);
                    }
                }
                if (user.getOnlineStatusListener() != null) {
                    user.getOnlineStatusListener().statusChanged(false);
                }
            }
        });
    }

    static String sendMessage(final MIMCUser from, final String toAccount, final byte[] payload) {
        final String packetId = String.valueOf(PACKET_IDS.incrementAndGet());
        SERVICE.execute(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                MIMCMessage message = new MIMCMessage(packetId, from.getAppAccount(), payload, now);
                MIMCUser to = online.get(toAccount);
                Store store = Backend.store();
                if (store != null) {
                    store.record(from.getAppAccount(), toAccount, 0, payload);
                }
                if (to != null) {
                    deliver(to, message);
                } else if (store != null) {
                    store.queue(new Store.Queued(packetId, from.getAppAccount(), toAccount, payload, now));
                } else {
                    List<MIMCMessage> list = waiting.get(toAccount);
                    if (list == null) {
                        list = new ArrayList<MIMCMessage>();
                        waiting.put(toAccount, list);
                    }
                    list.add(message);
                }
                ack(from, packetId, now, 0);
            }
        });
        return packetId;
    }

    /**
     * The app's server tells a user something (a friend or room request) as a private message from
     * fromAccount: delivered at once, or kept until that user logs in; not put in the chat record.
     */
    public static void notice(final String fromAccount, final String toAccount, final byte[] payload) {
        SERVICE.execute(new Runnable() {
            @Override
            public void run() {
                String packetId = String.valueOf(PACKET_IDS.incrementAndGet());
                long now = System.currentTimeMillis();
                MIMCUser to = online.get(toAccount);
                if (to != null) {
                    deliver(to, new MIMCMessage(packetId, fromAccount, payload, now));
                } else if (Backend.store() != null) {
                    Backend.store().queue(new Store.Queued(packetId, fromAccount, toAccount, payload, now));
                }
            }
        });
    }

    static String sendGroupMessage(final MIMCUser from, final long groupId, final byte[] payload, final boolean unlimited) {
        final String packetId = String.valueOf(PACKET_IDS.incrementAndGet());
        SERVICE.execute(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                MIMCGroupMessage message = new MIMCGroupMessage(packetId, from.getAppAccount(), groupId, payload, now);
                Set<String> members = unlimited ? unlimitedGroups.get(groupId) : online.keySet();
                Store store = Backend.store();
                if (store != null && !unlimited && store.gagged(groupId, from.getAppAccount())) {
                    ack(from, packetId, now, 1);
                    return;
                }
                if (store != null) {
                    Set<String> known = unlimited ? store.unlimitedMembers(groupId) : store.members(groupId);
                    if (known != null) {
                        members = known;
                    }
                    if (!unlimited) {
                        store.record(from.getAppAccount(), null, groupId, payload);
                    }
                }
                if (members != null) {
                    for (String account : members) {
                        MIMCUser to = online.get(account);
                        if (to != null && to != from && to.getMessageHandler() != null) {
                            if (unlimited) {
                                to.getMessageHandler().handleUnlimitedGroupMessage(message);
                            } else {
                                to.getMessageHandler().handleGroupMessage(message);
                            }
                        }
                    }
                }
                ack(from, packetId, now, 0);
            }
        });
        return packetId;
    }

    static void joinUnlimitedGroup(final MIMCUser user, final long topicId, final String context) {
        SERVICE.execute(new Runnable() {
            @Override
            public void run() {
                Set<String> members = unlimitedGroups.get(topicId);
                if (members == null) {
                    members = new HashSet<String>();
                    unlimitedGroups.put(topicId, members);
                }
                members.add(user.getAppAccount());
                if (Backend.store() != null) {
                    Backend.store().joinUnlimited(topicId, user.getAppAccount());
                }
                MIMCLog.i(TAG, user.getAppAccount() + " joined " + topicId);
                if (user.getUnlimitedGroupHandler() != null) {
                    user.getUnlimitedGroupHandler().handleJoinUnlimitedGroup(topicId, 0, null, context);
                }
            }
        });
    }

    static void quitUnlimitedGroup(final MIMCUser user, final long topicId, final String context) {
        SERVICE.execute(new Runnable() {
            @Override
            public void run() {
                Set<String> members = unlimitedGroups.get(topicId);
                if (members != null) {
                    members.remove(user.getAppAccount());
                }
                if (Backend.store() != null) {
                    Backend.store().quitUnlimited(topicId, user.getAppAccount());
                }
                MIMCLog.i(TAG, user.getAppAccount() + " quit " + topicId);
                if (user.getUnlimitedGroupHandler() != null) {
                    user.getUnlimitedGroupHandler().handleQuitUnlimitedGroup(topicId, 0, null, context);
                }
            }
        });
    }

    private static void deliver(MIMCUser to, MIMCMessage message) {
        if (to.getMessageHandler() != null) {
            to.getMessageHandler().handleMessage(message);
        }
    }

    private static void ack(MIMCUser from, String packetId, long timestamp, int code) {
        if (from.getMessageHandler() != null) {
            from.getMessageHandler().handleServerAck(new MIMCServerAck(packetId, timestamp, code));
        }
    }
}
