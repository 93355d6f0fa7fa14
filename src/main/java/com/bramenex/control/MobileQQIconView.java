/*
 * Shows the chat icon on the task bar and turns MIMC callbacks into stored conversations, pending
 * messages and notifications. Private and group payloads are parsed from JSON and queued in
 * pendingMsgs. They also update infoList, the recent-conversation list kept in a per-user file.
 * Each message is then appended to the open chat panel, or kept in MessageStore.qqMessages with a
 * notification and a badge icon. Clicking the icon runs processNextMsg, which takes one stored
 * message and opens its private or group chat, or the guide when none waits. flushPendingMsgs
 * writes pendingMsgs to QQMessageStore, and releaseUser then empties infoList so the next user's
 * file is read.
 */
package com.bramenex.control;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.bramenex.MainChatPanel;
import com.bramenex.MimcManager;
import com.bramenex.QQBaseInfo;
import com.bramenex.QQGroupListInfo;
import com.bramenex.QQUserInfo;
import com.bramenex.QqMainPanel;
import com.bramenex.R;
import com.bramenex.WebQQWnd;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.QQMessageStore;
import com.bramenex.launcher.QQMsg;
import com.bramenex.mimc.MimcStatus;
import com.bramenex.mobilecircle.SearchCache;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.MessageStore;
import com.sollanix.control.AjaxLoader;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.xiaomi.mimc.MIMCGroupMessage;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCServerAck;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Of the MimcManager.MimcListener callbacks, only the message, group message and unlimited-group
 * join and quit callbacks do any work here; the rest have empty bodies.
 */
public class MobileQQIconView extends AbsoluteLayout implements MimcManager.MimcListener {

    /**
     * Static, so it is shared by every instance; each constructor reloads it from "IsPlayQQSound",
     * and it gates the sound for the first unread message.
     */
    public static boolean playSound;
    /**
     * When true, incoming messages are still queued and stored, but no notification is posted and
     * the badge icon and sound are skipped.
     */
    public static boolean qqMsgDisabled;
    /**
     * Every message built by buildPrivateMsg or buildGroupMsg lands here until flushPendingMsgs
     * inserts it into QQMessageStore and clears the list; a copy-on-write list lets that loop
     * iterate a snapshot while callbacks keep adding.
     */
    public static CopyOnWriteArrayList<QQMsg> pendingMsgs = new CopyOnWriteArrayList<QQMsg>();
    /**
     * Only its size is read in this class, as a second condition for switching to the badge icon.
     */
    private static NoSortHashtable pendingMsgTable = new NoSortHashtable();
    /**
     * Lets only the first unread message since the last processNextMsg play a sound; the callbacks
     * set it false and processNextMsg sets it back to true.
     */
    private boolean firstUnread = true;
    /**
     * Counts messages that were not shown in an open chat; it fills the second number of the
     * notification text and is zeroed by processNextMsg.
     */
    private int unreadCount = 0;
    /**
     * Existing conversations that get a new message move to index 0, while new conversations are
     * appended at the end.
     */
    private ArrayList<QQBaseInfo> infoList = new ArrayList<QQBaseInfo>();
    private ViewGroup parentGroup;
    /**
     * Built lazily from the current user name and nulled by releaseUser, so the next access points
     * at the next user's file.
     */
    private File msgListFile;
    private AjaxLoader queryView;
    private Context context;
    private MyImageView icon;

    Notification notification;

    /**
     * Step order matters: if the AjaxLoader cannot be created the constructor returns early,
     * skipping its listener, the MIMC listener registration and the qqMsgDisabled read.
     */
    MobileQQIconView(final Context context, AbsoluteLayout.LayoutParams params, final ViewGroup parent) {
        super(context);
        parentGroup = parent;
        this.context = context;
        setLayoutParams(params);
        // Any stored value other than the exact string "true" turns the message sound off.
        playSound = Setting.readSettingText(context, "IsPlayQQSound", true).equals("true");

        com.bramenex.Setting.qqOnline = Setting.readSettingText(context, "isQQOnline", true).equals("true");

        // The icon child is placed at (0,0) with the view's own width and height, so it covers the
        // whole view.
        icon = com.bramenex.Setting.addResImageView(context, this, -1, 0, 0, params.width, params.height);
        GlideUtil.loadResourceFit(context.getApplicationContext(), R.drawable.qq_unlogin, icon);

        setClickable(true);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false after recording the raw touch point lets the click and
                // long-click listeners still fire, and popups opened by them can anchor at the
                // finger.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Launcher.getInstance(context).restartActivity();
                    Setting.popupX = (int) event.getRawX();
                    Setting.popupY = (int) event.getRawY();
                }
                return false;
            }
        });
        icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The guide is shown whenever showQq is set, before the login check;
                // processNextMsg runs only when ensureLoggedIn returns true.
                if (Launcher.getInstance(context) != null && com.bramenex.Setting.showQq) {
                    Launcher.getInstance(context).showQQGuide();
                } 
                if (Launcher.getInstance(context) != null &&
                        Launcher.getInstance(context).ensureLoggedIn()) {
                    processNextMsg();
                }
                try {
                	// Id 120 is the id showNotification posts under, so a click clears the message
                	// notification; any exception here is ignored so the click still completes.
                	Launcher.getInstance(context).notificationManager.cancel(120);
                } catch (Exception e) {}
            }

        });
        icon.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (Launcher.getInstance(context) != null) {
                    // Replaces the touch position recorded by the touch listener with a point just
                    // below the icon before the start menu opens.
                    saveClickPosition(v);
                    Launcher.getInstance(context).showStartMenu();
                }
                return true;
            }

        });
        // The outer view's long-click opens the start menu and then dismisses the popup in the
        // parent, and does both only while showQq is set.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (com.bramenex.Setting.showQq && Launcher.getInstance(context) != null) {
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).showStartMenu();
                    }
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).dismissPopup(parent);
                    }
                }
                return true;
            }

        });
        // When showQq is off the icon keeps the qq_unlogin image loaded above.
        if (com.bramenex.Setting.showQq) {
            updateStatusIcon();
        }
        try {
            queryView = new AjaxLoader(context, context.getString(R.string.QueryQQFriends));
        } catch (Exception e) {
            return;
        }
        queryView.setListener(new EventPool().new NoOpListener() {

            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String v = event.getPara().toString();
                // For a result containing "|f!!g|", it splits on that separator and returns at the
                // first piece containing "|f!g|"; a result without the separator shows a no-friend
                // toast.
                if (v.contains("|f!!g|")) {
                    // The pipes are escaped because String.split takes a regular expression.
                    String[] friends = v.split("\\|f\\!\\!g\\|");
                    for (String friend : friends) {
                        if (friend.contains("|f!g|")) {
                            return;
                        }
                    }
                } else {
                    Setting.showToast(context, context.getString(R.string.NoQueryQQFriend));
                }
            }
        });
        icon.bringToFront();
        // Only the first instance to find no listener registers itself and asks to join the
        // unlimited group; later instances receive no MIMC callbacks (a style switch hands them to
        // the new task bar's icon, Launcher.switchSystemStyle).
        if (MimcManager.getInstance().getListener() == null) {
            MimcManager.getInstance().setListener(this);
            AppIntents.joinUnlimitedGroupIfNeeded();
        }
        qqMsgDisabled = BooleanUtils.toBoolean(Setting.readSettingText(context, "qqmsg_no", false));
    }

    /**
     * Reads the file only while the list is empty, so a list already in memory is never replaced;
     * a missing file or a null read keeps the current list.
     */
    private void loadInfoList() {
        if (infoList == null || infoList.size() == 0) {
            if (msgListFile == null) {
                // With decorConfigDir "/cfg/" and userName "bob" the path is
                // "/cfg/.qqmsg_listbob".
                msgListFile = new File(Setting.decorConfigDir + ".qqmsg_list" + Setting.userName);
            }
            if (msgListFile.exists()) {
                ArrayList<QQBaseInfo> infos = (ArrayList<QQBaseInfo>) (SearchCache.readList(msgListFile));
                if (infos != null) infoList = infos;
            }
        }
    }

    /**
     * Posted to the UI thread because onMessage and onGroupMessage reach it from their callback
     * thread before their own runOnUiThread; nothing happens when the main panel is not open.
     */
    private void refreshInfoList() {
        Launcher.getInstance(context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                QqMainPanel wnd = Launcher.getInstance(context).getQQMainWnd();
                if (wnd != null) wnd.setPanelMode(0);
            }
        });
    }

    /**
     * Writes the whole list, even when it is empty.
     */
    public void saveInfoList() {
        if (msgListFile == null) {
            msgListFile = new File(Setting.decorConfigDir + ".qqmsg_list" + Setting.userName);
        }
        SearchCache.writeList(msgListFile, infoList);
    }

    /** The list of conversations, read from the user's file while it is still empty. */
    public ArrayList<QQBaseInfo> getInfoList() {
        loadInfoList();
        return infoList;
    }

    /**
     * Messages are written to the store one by one, and then the whole list is cleared. The list of
     * conversations is read from the user's file first, so that an empty list in memory does not
     * replace it.
     */
    public void flushPendingMsgs() {
        loadInfoList();
        saveInfoList();
        if (pendingMsgs != null && pendingMsgs.size() > 0) {
            for (QQMsg msg : pendingMsgs) {
                if (msg != null) {
                    QQMessageStore.getInstance(context).insert(msg);
                }
            }
            pendingMsgs.clear();
        }
    }

    /** Logging off writes what is pending; the next user's list is then read from that user's file. */
    public void releaseUser() {
        flushPendingMsgs();
        infoList.clear();
        msgListFile = null;
    }

    /**
     * Synchronized on the same monitor as the block in onMessage, so icon changes and private
     * message handling do not interleave.
     */
    public synchronized void updateStatusIcon() {
        if (Launcher.destroyed) return;
        // When qqOnline is false or the icon is missing, the code falls through to the final line
        // and shows qq_login if an icon exists.
        if (icon != null && com.bramenex.Setting.qqOnline) {
            // With showQq off, the icon follows WebQQWnd.panelLoaded through setOnline, which also
            // stores that flag again.
            if (!com.bramenex.Setting.showQq) {
                setOnline(WebQQWnd.panelLoaded);
                return;
            }
            boolean loggedInFound = false;
            // Example: logged in with two stored messages shows qq_login_msg; logged in with none
            // shows qq_login; logged out with panelLoaded false shows qq_unlogin after a brief
            // qq_login.
            if (com.bramenex.Setting.isQqOnline(context)) {
                if (MessageStore.qqMessages.size() > 0) {
                    GlideUtil.loadResourceFit(context.getApplicationContext(), R.drawable.qq_login_msg, icon);
                    return;
                }
                if (icon != null) GlideUtil.loadResourceFit(context.getApplicationContext(), R.drawable.qq_login, icon);
                loggedInFound = true;
            } else {
            	if (icon != null) GlideUtil.loadResourceFit(context.getApplicationContext(), R.drawable.qq_login, icon);
            }
            if (!WebQQWnd.panelLoaded && !loggedInFound) {
                GlideUtil.loadResourceFit(context.getApplicationContext(), R.drawable.qq_unlogin, icon);
            } else {
            	GlideUtil.loadResourceFit(context.getApplicationContext(), R.drawable.qq_login, icon);
            }
            return;
        }
        if (icon != null) GlideUtil.loadResourceFit(context.getApplicationContext(), R.drawable.qq_login, icon);
    }

    /**
     * Resizes the view and the icon together so the icon keeps filling it.
     */
    void setBarParams(AbsoluteLayout.LayoutParams params) {
        setLayoutParams(params);
        icon.setLayoutParams(Setting.makeLayoutParams(0, 0, params.width, params.height));
    }

    /**
     * With the icon at screen point (100, 40), height 48, size4 of 4 and size8 of 8, the popup
     * point becomes (104, 96).
     */
    private void saveClickPosition(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        Setting.popupX = location[0] + Setting.size4;
        Setting.popupY = location[1] + v.getHeight() + Setting.size8;
    }

    /**
     * Handles at most one stored message per call; counters are reset first so the next incoming
     * message can notify with sound again.
     */
    public void processNextMsg() {
        unreadCount = 0;
        firstUnread = true;
        if (Launcher.getInstance(context) != null && com.bramenex.Setting.showQq) {
            // Opening the icon also switches qqOnline on, persists it and shows a toast, so
            // messages are accepted again from then on.
            if (!com.bramenex.Setting.qqOnline) {
                com.bramenex.Setting.qqOnline = true;
                Setting.saveBoolSetting(context, "isQQOnline", true);
                Setting.showToast(context, context.getString(R.string.qq_is_online));
                GlideUtil.loadResourceFit(context.getApplicationContext(), R.drawable.qq_login, icon);
            }
            if (com.bramenex.Setting.isQqOnline(context)) {
                // The first key in enumeration order is taken and removed before the chat opens,
                // so the same message cannot be opened twice.
                Enumeration<String> qqMessageKeys = MessageStore.qqMessages.keys();
                if (qqMessageKeys.hasMoreElements()) {
                    String key = qqMessageKeys.nextElement();
                    QQMsg quinoxSQQMessage = MessageStore.qqMessages.get(key);
                    MessageStore.qqMessages.remove(key);
                    int type = quinoxSQQMessage.getType();
                    // Type 8 opens the validation window in mode 1 and type 9 opens it in mode 2.
                    if (type == 8 || type == 9) {
                        Launcher.getInstance(context).showValidationWnd(type == 8 ? 1: 2);
                    } else {
                        // An empty tag means a private message, because buildPrivateMsg never sets
                        // one; group messages carry their group id as tag.
                        if (TextUtils.isEmpty(quinoxSQQMessage.getTag())) {
                            // Private messages store friend as "sender_receiver", so "alice_bob"
                            // yields "alice".
                            String id = quinoxSQQMessage.getFriend().split("_")[0];
                            String alias = id;
                            // Falls back to a member nickname from the group lists; the break ends
                            // only the inner loop, so a match in a later group replaces an earlier
                            // one.
                            if (!TextUtils.isEmpty(quinoxSQQMessage.getNickName())) {
                                alias = quinoxSQQMessage.getNickName();
                            } else {
                                if (Launcher.getInstance(context) != null) {
                                    List<QQGroupListInfo> qqGroupListInfos = Launcher.getInstance(context).getQQGroupList();
                                    if (qqGroupListInfos != null) {
                                        for (int i1 = 0; i1 < qqGroupListInfos.size(); i1++) {
                                            QQGroupListInfo quinoxSQQGroupListInfo = qqGroupListInfos.get(i1);
                                            List<? extends QQBaseInfo> userInfos = quinoxSQQGroupListInfo.getUserInfoList();
                                            for (int j1 = 0; j1 < userInfos.size(); j1++) {
                                                // The cast requires every member in a group's list
                                                // to be a QQUserInfo.
                                                QQUserInfo quinoxSQQUserInfo = (QQUserInfo) (userInfos.get(j1));
                                                if (quinoxSQQUserInfo.getUserName().equals(id)) {
                                                    alias = quinoxSQQUserInfo.getNickName();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Builds just enough of a user record for openChat to open the window.
                            QQUserInfo single = new QQUserInfo();
                            single.setUserName(id);
                            single.setNickName(alias);
                            single.setTitle(alias);
                            single.setId(id);
                            single.setIcon(quinoxSQQMessage.getIconUrl());
                            if (Launcher.getInstance(context) != null)
                                openChat(Setting.userName, single);
                            // Recomputes the icon so the badge clears once no stored message is
                            // left.
                            updateStatusIcon();
                        } else {
                            QQGroupListInfo group = new QQGroupListInfo();
                            group.setGroupID(quinoxSQQMessage.getTag());
                            group.setTitle(quinoxSQQMessage.getRoomName());
                            group.setId(quinoxSQQMessage.getTag());
                            if (Launcher.getInstance(context) != null)
                                openChat(Setting.userName, group);
                            updateStatusIcon();
                        }
                    }
                } else {
                    // With nothing stored, openChat with an empty name and a null info reloads the
                    // list if needed and shows the guide.
                    if (Launcher.getInstance(context) != null)
                        openChat("", (QQBaseInfo) null);
                    return;
                }
            } else {
                if (Launcher.getInstance(context) != null)
                    openChat("", (QQBaseInfo) null);
                return;
            }
            // Reached only after a stored message was handled; the early returns above leave the
            // popup open.
            if (Launcher.getInstance(context) != null)
                Launcher.getInstance(context).dismissPopup(parentGroup);
        }
    }

    /**
     * Posts nothing when no message is stored. Every post reuses id 120, so it replaces the
     * previous notification. Example: three stored entries and unreadCount 5 fill the text with
     * "3" and "5".
     */
    private void showNotification(boolean sound) {
        if (MessageStore.qqMessages.size() > 0) {// 有数据
            Notification.Builder builder = new Notification.Builder(context);
            Intent nfIntent = new Intent(context, Launcher.class);
            nfIntent.putExtra("isQQMessage", true);
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with request code 1,
            // and Android 12 and later reject a PendingIntent that states no mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, nfIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.setContentTitle(context.getString(R.string.notify_qq_title))
                    .setContentText(String.format(context.getString(R.string.notify_qq_content), ""
                            + MessageStore.qqMessages.size(), "" + unreadCount))
                    .setContentIntent(pendingIntent).setTicker(context.getString(R.string.notify_qq_title))
                    .setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true).setSmallIcon(R.drawable.icon);
            // A vibration pattern made of a single zero-length delay contains no vibrating period.
            builder.setDefaults(8).setVibrate(new long[] {0});
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                builder.setFullScreenIntent(null, true);
            }
            // From Android 8 a notification without a channel is not shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists leaves its importance as the user set
                // it, so repeating this on every notification is harmless.
                Launcher.getInstance(context).notificationManager.createNotificationChannel(new NotificationChannel(
                        "qq", context.getString(R.string.notify_qq_title), NotificationManager.IMPORTANCE_HIGH));
                builder.setChannelId("qq");
            }
            notification = builder.build();
            Launcher.getInstance(context).notificationManager.notify(120, notification);
        }
    }

    @Override
    public void onStatusChanged(int tipStatus) {
    }

	@Override
	public void onServerAck(MIMCServerAck data) {
	}

	@Override
	public void onJoinUnlimitedGroup(long groupId, int statusCode, String statusMessage) {
		if (statusCode == 0) { // 加入群组成功
			// The toast appears only while this user's stored value is "join"; it is overwritten
			// with "true" right after, so later successful joins stay silent.
			if(Setting.readSetting(com.bramenex.Setting.getAppContext(),Setting.userName+"onHandleJoinUnlimitedGroup","").equals("join")){
				Launcher.instance.getHandler().post(new Runnable() {
					@Override
					public void run() {
						ToastUtils.show("加入官方交流群成功");
					}
				});
			}
			MimcStatus.inUnlimitedGroup=true;
			Setting.saveSetting(context,Setting.userName+"onHandleJoinUnlimitedGroup","true");
			// Subscribers receive this plain string event and can then read
			// MimcStatus.inUnlimitedGroup or the stored value.
			EventBus.getDefault().post("onHandleJoinUnlimitedGroup");
		}
	}

	@Override
	public void onQuitUnlimitedGroup(long groupId, int statusCode, String statusMessage) {
		// Unlike the join callback, this runs for any status code, clearing the flag and storing
		// "false".
		MimcStatus.inUnlimitedGroup=false;
		Setting.saveSetting(context,Setting.userName+"onHandleJoinUnlimitedGroup","false");
		EventBus.getDefault().post("onHandleJoinUnlimitedGroup");
		Launcher.instance.getHandler().post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.show("您已退出官方交流群");
			}
		});
	}

    /**
     * Appends to the open chat panel whatever contact it shows, but returns true only when the key
     * is that panel's current contact, so a message for another contact still counts as unread.
     */
    private boolean tryDeliverToChat(String key, QQMsg msg) {
        MainChatPanel wnd = Launcher.getInstance(context).getQQBaseChatWnd();
        if (wnd != null) {
            wnd.getChatPanel().appendMessage(key, msg);
            if (key.equals(wnd.getCurrentContactId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The content must not be null. Image, video and voice suffixes, the red-packet marker and
     * "^_^" anywhere mark non-text. The voice check has no dot, so "hello amr" returns false too.
     */
    public static boolean isPlainTextMsg(String content) {
        if (content.endsWith(".jpg") || content.endsWith(".gif")
                || content.endsWith(".png") || content.endsWith(".jpeg")) {
            return false;
        }
        if (content.endsWith(".mp4") || content.endsWith(".3gp")
                || content.endsWith(".rmvb")) {
            return false;
        }
        if (content.endsWith("amr")) {
            return false;
        }
        if (content.contains("RedBag^@^")) return false;
        if (content.contains("^_^")) {
            return false;
        }
        return true;
    }

    /**
     * Both arguments empty reloads the list from file and shows the guide; both set opens that
     * conversation; with only one set, neither happens.
     */
    public void openChat(String userName, QQBaseInfo baseInfo) {
        boolean isOk = true;
        String packageName = context.getPackageName();
        if (!packageName.equals(packageName)) isOk = false;

        if (isOk) {
            if (TextUtils.isEmpty(userName) && baseInfo == null) {
                if (infoList == null || infoList.size() == 0) {
                    if (msgListFile == null)
                        msgListFile = new File(Setting.decorConfigDir + ".qqmsg_list" + Setting.userName);
                    if (msgListFile.exists()) {
                        loadInfoList();
                        refreshInfoList();
                    }
                }
                Launcher.getInstance(context).showQQGuide();
            }

            if (!TextUtils.isEmpty(userName) && baseInfo != null) {
                Launcher.getInstance(context).openQQChatWindowFor(userName, baseInfo);
            }
            // Runs after either branch, including the case where nothing was opened.
            String ck = Setting.readSetting(context,"isFirstOpenQQ","true");
        	if(Setting.loadUserInfo(context).NotifiedOthersCount<5&& ck.equals("true") && com.bramenex.Setting.showQq ){
        		Launcher.getInstance(context).addSuggestFriendView();
        	}
        } else {
            final CommonDialog dialog = new CommonDialog(context);
            dialog.setDialogTitle(context.getString(R.string.Tips));
            dialog.setMessageText(context.getString(R.string.update_mobile));
            dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppIntents.openUrl(context, Setting.defaultServerUrl);
                }
            });
            dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    /**
     * Does nothing once the launcher is destroyed. Otherwise it sets the static panelLoaded that
     * updateStatusIcon reads, persists it as "qqIsOnline" and swaps the icon.
     */
    public void setOnline(boolean flag) {
        if (Launcher.destroyed) return;
        WebQQWnd.panelLoaded = flag;
        Setting.saveBoolSetting(context, "qqIsOnline", flag);
        if (flag) {
            GlideUtil.loadResourceFit(context.getApplicationContext(), R.drawable.qq_login, icon);
        } else {
            GlideUtil.loadResourceFit(context.getApplicationContext(), R.drawable.qq_unlogin, icon);
        }
        if (!flag && icon != null) {
            GlideUtil.loadResourceFit(context.getApplicationContext(), R.drawable.qq_unlogin, icon);
        }
    }

    /**
     * Puts the message only when contains(key) returns false, so an entry already found is left
     * unchanged.
     */
    private void addPendingMsg(String key, QQMsg msg) {
        if (!MessageStore.qqMessages.contains(key))
            MessageStore.qqMessages.put(key, msg);
    }

	@Override
	public void onMessage(MIMCMessage data) {
		// new String(byte[]) decodes the payload with the platform default charset.
		String content = new String(data.getPayload());

		// Messages are dropped while the icon is hidden or qqOnline is off, and echoes of the
		// user's own account are dropped as well.
		if (!com.bramenex.Setting.showQq || !com.bramenex.Setting.qqOnline) return;
		String userName = data.getFromAccount();
		if(Setting.userName.equals(userName)){
			return;
		}

        // Shares the monitor with updateStatusIcon; the UI-thread part runs later, outside this
        // lock.
        synchronized (this) {
            String email = null;
            String nickName = null;
            String msgBubble = null;
            String headUrl = null;
            String msgContent = null;
            int msgType = 0;
            // payload is {"msg": {...}}
            try {
                JSONObject obj = new JSONObject(content);
                JSONObject subObj = obj.getJSONObject("msg");
                email = subObj.optString("Email");
                nickName = subObj.optString("NickName");
                msgBubble = subObj.optString("MessageBubble");
                headUrl = subObj.optString("HeadUrl");
                msgContent = subObj.optString("Content");
                // 8: a friend request, 9: a room request (the validation window opens for them)
                msgType = subObj.optInt("Type");
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(msgContent) && !TextUtils.isEmpty(userName)) {
                // buildPrivateMsg has already queued the message in pendingMsgs, so it is
                // persisted on the next flush whether or not a chat shows it.
                final QQMsg qqMsg = buildPrivateMsg(userName, email, nickName, msgBubble, msgContent, headUrl);
                if (msgType == 8 || msgType == 9)
                    qqMsg.setType(msgType);
                // The conversation is keyed by the sender's account, which updateUserEntry
                // compares with each entry's id.
                updateUserEntry(userName, nickName, msgContent, qqMsg.getTime(), headUrl);
                final String fkey = userName;
                Launcher.getInstance(context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!tryDeliverToChat(fkey, qqMsg)) {
                            unreadCount++;
                            // Stored under the "sender_receiver" friend key, which processNextMsg
                            // splits back to the sender.
                            addPendingMsg(qqMsg.getFriend(), qqMsg);
                            if (!qqMsgDisabled) {
                                showNotification(true);
                            }
                            if (Launcher.getInstance(context) != null) Launcher.getInstance(context).stopAppBarJob();
                            // Example: after processNextMsg with sound on, the first message plays
                            // the sound and clears firstUnread, so a second message only keeps the
                            // badge.
                            if (!qqMsgDisabled && (MessageStore.qqMessages.size() > 0 || pendingMsgTable.size() > 0)) {
                            	GlideUtil.loadResourceFit(context.getApplicationContext(), R.drawable.qq_login_msg, icon);
                                if (firstUnread && playSound) {
                                    Setting.startAudioService(context, "msg");
                                }
                                firstUnread = false;
                            }
                        }
                    }
                });
            }
        }
    }

	@Override
	public void onGroupMessage(MIMCGroupMessage data) {
		String content = new String(data.getPayload());
		String userName = data.getFromAccount();
		String email = null;
		String nickName = null;
		String msgBubble = null;
		String headUrl = null;
		String msgContent = null;
		String groupName = null, groupId = null;
		try {
			JSONObject obj = new JSONObject(content);
			JSONObject subObj = obj.getJSONObject("msg");
			email = subObj.optString("Email");
			nickName = subObj.optString("NickName");
			headUrl = subObj.optString("HeadUrl");
			msgBubble = subObj.optString("MessageBubble");
			msgContent = subObj.optString("Content");
			groupName = subObj.optString("Name");
			groupId = subObj.optString("GroupId");
		} catch (Exception e) {
		}
		// A group id is required as well, since it becomes both the tag and the delivery key.
		if (!TextUtils.isEmpty(msgContent) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(groupId)) {
			final QQMsg qqMsg = buildGroupMsg(userName, email, nickName, msgBubble, msgContent, headUrl, groupId, groupName);
			updateGroupEntry(qqMsg);
			final String fkey = groupId;
			Launcher.getInstance(context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!tryDeliverToChat(fkey, qqMsg)) {

						unreadCount++;
						addPendingMsg(fkey, qqMsg);
						// per-group notification and voice settings
						boolean canShow = BooleanUtils.toBoolean(Setting.readSettingText(context, "qqmsg_notify" + fkey, true));
						boolean playVoice = BooleanUtils.toBoolean(Setting.readSettingText(context, "qqmsg_voice" + fkey, false));
						if (!qqMsgDisabled && canShow) {
							showNotification(playVoice);
						}
						if (Launcher.getInstance(context) != null) Launcher.getInstance(context).stopAppBarJob();
						if (!qqMsgDisabled) {
							if (MessageStore.qqMessages.size() > 0 || pendingMsgTable.size() > 0) {
								GlideUtil.loadResourceFit(context.getApplicationContext(), R.drawable.qq_login_msg, icon);
								if (firstUnread && playSound && playVoice) {
									Setting.startAudioService(context, "msg");
								}
								if (playVoice) firstUnread = false;
							}
						}
					}
				}
			});
		}
	}

    /**
     * The string holds epoch milliseconds, and a new formatter per call avoids sharing a
     * SimpleDateFormat across threads; the result uses the device's time zone.
     */
    public static String formatTime(String timeStr) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date(BooleanUtils.toLong(timeStr)));
    }

    /**
     * Turns media content into a short label for the list, using the same suffix rules as
     * isPlainTextMsg; plain text and "^_^" content stay unchanged.
     */
    private void describeMedia(QQBaseInfo info) {
        String content = info.getNearestMsg();
        if (TextUtils.isEmpty(content)) return;
        if (content.endsWith(".jpg") || content.endsWith(".gif")
                || content.endsWith(".png") || content.endsWith(".jpeg")) {
            info.setNearestMsg(context.getString(R.string.msg_image));
            return;
        }
        if (content.endsWith(".mp4") || content.endsWith(".3gp")
                || content.endsWith(".rmvb")) {
            info.setNearestMsg(context.getString(R.string.msg_vedio));
            return;
        }
        if (content.endsWith("amr")) {
            info.setNearestMsg(context.getString(R.string.msg_voice));
            return;
        }
        if (content.contains("RedBag^@^")) {
            info.setNearestMsg(context.getString(R.string.msg_regpak));
            return;
        }
    }

    /**
     * Updates the first user entry whose id equals userName and moves it to the top, leaving its
     * time untouched; without a match a new entry is appended.
     */
    public void updateUserEntry(String userName, String nickname, String msg, String timestamp, String headUrl) {
        loadInfoList();
        for (int i = 0; i < infoList.size(); i++) {
            QQBaseInfo expInfo = infoList.get(i);
            if (expInfo instanceof QQUserInfo && expInfo != null &&
                    expInfo.getId() != null && expInfo.getId().equals(userName)) {
                QQUserInfo single = (QQUserInfo) expInfo;
                single.setNearestMsg(msg);
                single.setIcon(headUrl);
                single.setNickName(nickname);
                describeMedia(expInfo);
                infoList.remove(expInfo);
                infoList.add(0, expInfo);
                refreshInfoList();
                return;
            }
        }
        // The title falls back to the account, so nickname "" with userName "alice" gives the
        // title "alice".
        QQUserInfo single = new QQUserInfo();
        single.setUserName(userName);
        single.setNickName(nickname);
        single.setIcon(headUrl);
        single.setNearestMsg(msg);
        describeMedia(single);
        single.setTitle(TextUtils.isEmpty(nickname) ? userName : nickname);
        single.setTime(formatTime(timestamp));
        infoList.add(single);
        refreshInfoList();
    }

    /**
     * A group entry matches on id equal to the message tag, and its title changes only when the
     * message carries a room name.
     */
    public void updateGroupEntry(QQMsg msg) {
        loadInfoList();
        for (int i = 0; i < infoList.size(); i++) {
            QQBaseInfo expInfo = infoList.get(i);
            if (expInfo instanceof QQGroupListInfo && expInfo != null &&
                    expInfo.getId() != null && expInfo.getId().equals(msg.getTag())) {
                if (!TextUtils.isEmpty(msg.getRoomName())) expInfo.setTitle(msg.getRoomName());
                expInfo.setNearestMsg(msg.getContent());
                describeMedia(expInfo);
                infoList.remove(expInfo);
                infoList.add(0, expInfo);
                refreshInfoList();
                return;
            }
        }
        // New group entries go to the end of the list, stamped with the message time.
        QQGroupListInfo group = new QQGroupListInfo();
        group.setNearestMsg(msg.getContent());
        describeMedia(group);
        group.setGroupID(msg.getTag());
        group.setTitle(msg.getRoomName());
        group.setTime(formatTime(msg.getTime()));
        infoList.add(group);
        refreshInfoList();
    }

    @NonNull
    private QQMsg buildPrivateMsg(String userName, String email, String nickName, String msgBubble, String msgContent, String headUrl) {
        QQMsg qqMsg = new QQMsg();
        qqMsg.setFriend(userName+"_"+Setting.userName);
        qqMsg.setTime(""+System.currentTimeMillis());
        qqMsg.setContent(msgContent);
        if (msgContent != null && msgContent.startsWith("RedBag^@^")) {
            qqMsg.setType(7);
        } else if (isPlainTextMsg(msgContent)) {
            qqMsg.setType(13);
        } else {
            qqMsg.setType(-1);
        }
        qqMsg.setEmail(email);
        qqMsg.setIconUrl(headUrl);
        qqMsg.setNickName(nickName);
        qqMsg.setMessageBubble(msgBubble);
        pendingMsgs.add(qqMsg);
        return qqMsg;
    }

    @NonNull
    private QQMsg buildGroupMsg(String userName, String email, String nickName, String msgBubble, String msgContent, String headUrl, String groupId, String groupName) {
        QQMsg qqMsg = new QQMsg();
        qqMsg.setFriend(userName);
        qqMsg.setTime(""+System.currentTimeMillis());
        if (msgContent != null && msgContent.startsWith("RedBag^@^")) {
            qqMsg.setType(7);
        } else if (isPlainTextMsg(msgContent)) {
            qqMsg.setType(13);
        } else {
            qqMsg.setType(-1);
        }
        qqMsg.setContent(msgContent);
        qqMsg.setEmail(email);
        qqMsg.setIconUrl(headUrl);
        qqMsg.setNickName(nickName);
        qqMsg.setTag(groupId);
        // The caller has already checked that groupId is not empty; for one fixed id with no name,
        // the room name comes from the authority_group string.
        if (TextUtils.isEmpty(groupName) && groupId.equals("15554341675491593"))
            qqMsg.setRoomName(context.getString(R.string.authority_group));
        else
            qqMsg.setRoomName(groupName);
        qqMsg.setMessageBubble(msgBubble);
        pendingMsgs.add(qqMsg);
        return qqMsg;
    }

	@Override public void onSendMessageTimeout(MIMCMessage message) { }
	@Override public void onSendGroupMessageTimeout(MIMCGroupMessage groupMessage) { }

	@Override public void onCreateGroupResult(String appAccount, boolean success) { }
	@Override public void onQueryGroupInfoResult(String appAccount, boolean success) { }
	@Override public void onQueryGroupsResult(String appAccount, boolean success) { }
	@Override public void onJoinGroupResult(String appAccount, boolean success) { }
	@Override public void onQuitGroupResult(String appAccount, boolean success) { }
	@Override public void onKickGroupResult(String appAccount, boolean success) { }
	@Override public void onUpdateGroupResult(String appAccount, boolean success) { }
	@Override public void onDismissGroupResult(String appAccount, boolean success) { }

}
