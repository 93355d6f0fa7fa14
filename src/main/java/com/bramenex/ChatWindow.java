/*
 * Runs one chat window for a friend (target is a QQUserInfo) or a group (a QQGroupListInfo), with
 * every view placed at coordinates chained from the previous view's bounds. Stored messages load
 * on a background task into messages and messageCache. MessageHandler then applies them, along
 * with broadcast arrivals and recording ticks, on the UI thread by numeric code. createMessage
 * adds outgoing items to messages and MobileQQIconView.pendingMsgs, and sendMessageToServer sends
 * them as JSON through MimcManager's MIMCUser. Group members load from cached JSON or a query,
 * then in pages of pageSize. onRemoved must run when the window goes away, to unregister the
 * receiver and detach the recorder and handler.
 */
package com.bramenex;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.control.DialogManager;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.MobileQQIconView;
import com.bramenex.control.QQWebApi;
import com.bramenex.control.SuperWindow;
import com.bramenex.control.VoiceRecorder;
import com.bramenex.control.WebPanel;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.QQMessageStore;
import com.bramenex.launcher.QQMsg;
import com.bramenex.launcher.catalogue.MessageListAdapter;
import com.bramenex.mimc.VoiceCallActivity;
import com.bramenex.mobilecircle.HostWindow;
import com.bramenex.mobilecircle.SendRedPacketWindow;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.Common;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.view.MyEditTextEx;
import com.bramenex.mobilecircle.view.MyTextViewEx;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.TaskExecutors;
import com.ixvaria.ConfigCache;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.CustomTextView;
import com.sollanix.control.EventPool;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.MyImageView;
import com.sollanix.data.RoomMembersInfo;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.xiaomi.mimc.MIMCUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the window is a group chat is decided only by the runtime type of target (see
 * isGroupChat), and many branches cast target to QQUserInfo or QQGroupListInfo on that basis. The
 * class is its own VoiceRecorder.OnStartListener: the recorder calls onRecordStart, which posts
 * code 272 so that MessageHandler shows the recording dialog and starts recordTask.
 */
public class ChatWindow extends SuperWindow implements View.OnClickListener, View.OnKeyListener, VoiceRecorder.OnStartListener {
    /**
     * Holds the bitmap drawn by captureScreen only while that capture runs; its finally block sets
     * the field back to null.
     */
    private static Bitmap screenshot;
    /**
     * Handler code for redrawing the list after a local send or after an upload callback has
     * changed a message's send state.
     */
    private static int MSG_MESSAGE_SENT = 1003;
    /**
     * Handler code used by the broadcast receiver for private-chat messages; group messages use
     * QqMainPanel.defaultLimit instead.
     */
    static int MSG_MESSAGE_RECEIVED = 10;
    /**
     * Handler code whose branch redraws the list and then resets oldestTime from the first message
     * in messages.
     */
    static int MSG_HISTORY_LOADED = 120;
    /**
     * Broadcast action for incoming private messages; the receiver takes a serialized QQMsg from
     * the "QQMsg" extra.
     */
    public static String ACTION_QQ = "android.qq.action";
    private FontSettingWindow fontPanel;
    private EmojiPanelWindow emojiPanel;
    /**
     * Filled by captureScreen with a JPEG copy of the screenshot and closed in its finally block;
     * the file on disk is written separately by saveBitmap.
     */
    private ByteArrayOutputStream baos;
    /**
     * Resized by onLayoutParamsChanged only when it is non-null; onRemoved sets it to null.
     */
    private LinearLayout containerLayout;
    /**
     * Seconds recorded so far. recordTask adds 0.1 for every 100 ms tick, and stopRecording resets
     * it to 0.
     */
    float record_time = 0;
    /**
     * Recording-dialog state used by changeState: 1 is idle, 2 shows the cancel hint while
     * recording, 3 shows the release hint. Starting at 1 makes the first stopRecording call a
     * no-op for the dialog.
     */
    private int currentState = 1;
    /**
     * Parsed member and topic data of the group. It stays null until loadMembers parses cached or
     * fetched JSON. loadMemberPage, showSettingsMenu and showMemberMenu read it for the member
     * list and the owner account.
     */
    private RoomMembersInfo roomInfo;
    private MemberAdapter memberAdapter;
    /**
     * Profile of the friend fetched by loadUserInfo. setAvatarMenu reads its sex and QQShowUrl,
     * and startVoiceCall reads its user name.
     */
    UserInfo peerUserInfo;
    UserInfo selfUserInfo;
    /**
     * Plain text of the newest incoming message, or the voice_red string for a type 7 message.
     * MessageHandler sets it only while reading is false.
     */
    private String lastNotice;
    private String ownerId;
    /**
     * The friend or group this window talks to. setTarget replaces it and rebuilds the dependent
     * views.
     */
    QQBaseInfo target;
    public MessageHandler handler;
    private MainChatPanel parentController;
    /**
     * Oldest-first list that is shared by reference with the adapter and with this target's
     * messageCache entry. An add here therefore shows up in the cache too, and onRemoved's clear
     * empties all three.
     */
    ArrayList<QQMsg> messages;
    private QQMessageStore msgStore;
    /**
     * While false, MessageHandler records lastNotice and lastMessageIndex for each incoming
     * message.
     */
    private boolean reading = false;
    /**
     * qqShowUrl and qqShowCode are filled from a "cmd:url^code" command of the web panel in
     * showQQShowDialog and are cleared again after each purchase attempt.
     */
    String qqShowUrl = "";
    String qqShowCode = "";
    /**
     * Runs on a TaskExecutors thread as long as recording is true. Each 100 ms tick adds 0.1 s and
     * posts 273 so the dialog shows the current volume. After 10 seconds (about 100 ticks) it ends
     * the recording itself. It then builds a voice QQMsg from the recorder's output path with send
     * state 1, shows it, and uploads the file. The upload callback stores state 3 on "onSuccess"
     * or 2 on "onFail".
     */
    private Runnable recordTask = new Runnable() {
        public void run() {
            while (recording) {
                try {
                    Thread.sleep(100);
                    record_time += 0.1f;
                    // Setting recording to false here also ends the while loop after this pass, so
                    // the upload below runs exactly once per automatic stop.
                    if (record_time > 10) {
                        recording = false;
                        if (handler != null)
                            handler.sendEmptyMessage(1000);
                        if (dialogManager != null)
                            dialogManager.dismiss();
                        if (voiceRecorder != null)
                            voiceRecorder.stop();
                        stopRecording();
                        // A private voice message keeps the key "userName_targetId" in friend.
                        // loadMessagesTask and createMessage use the same form to tell the user's
                        // own private messages apart.
                        if (!isGroupChat()) {
                            final QQMsg msg = new QQMsg();
                            msg.setFriend(Setting.userName + "_" + target.getId());
                            if (voiceRecorder != null)
                                msg.setContent(voiceRecorder.getOutputPath());
                            msg.setTime(System.currentTimeMillis() + "");
                            msg.setNickName(((QQUserInfo) target).getNickName());
                            msg.setType(0);
                            // Send state 1 marks the message as still uploading. showMessageMenu
                            // offers a resend for any own message whose state is not 3.
                            msg.setMsgSendSuccess(1);
                            msg.setMessageBubble(Setting.loadUserInfo(mContext).QQBubble);
                            // Adding to pendingMsgs as well as messages lets loadMessagesTask
                            // merge the message back in if this window's list is loaded again.
                            MobileQQIconView.pendingMsgs.add(msg);
                            messages.add(msg);
                            handler.sendEmptyMessage(MSG_MESSAGE_SENT);
                            File audioFile = new File(msg.getContent());
                            QQWebApi.sendFriendFile(mContext, target.getId(), "", audioFile, 5, false, new QQWebApi.ResultHandler() {
                                @Override
                                public void onResult(Object result) {
                                    String state = result.toString();
                                    if (state.equals("onSuccess"))
                                        msg.setMsgSendSuccess(3);
                                    else if (state.equals("onFail"))
                                        msg.setMsgSendSuccess(2);
                                    // Persists the new state through the message store; the
                                    // handler message then redraws the row so the state shows.
                                    msgStore.updateSendSuccess(msg);
                                    // Only redraws while the window still shows a private chat,
                                    // since setTarget may switch the target while the upload is in
                                    // progress.
                                    if (!isGroupChat())
                                        handler.sendEmptyMessage(MSG_MESSAGE_SENT);
                                }

                                @Override
                                public void onResult(XmlDom dom) {
                                }
                            });
                        } else {
                            // A group voice message uses the bare user name as friend and the
                            // group id as tag, the form that queryByTag and the pending-message
                            // filter in loadMessagesTask match.
                            final QQMsg msg = new QQMsg();
                            msg.setFriend(Setting.userName);
                            if (voiceRecorder != null)
                                msg.setContent(voiceRecorder.getOutputPath());
                            msg.setTime(System.currentTimeMillis() + "");
                            msg.setTag(((QQGroupListInfo) target).getGroupID());
                            msg.setMsgSendSuccess(1);
                            msg.setMessageBubble(Setting.loadUserInfo(mContext).QQBubble);
                            MobileQQIconView.pendingMsgs.add(msg);
                            messages.add(msg);
                            handler.sendEmptyMessage(MSG_MESSAGE_SENT);
                            File audioFile = new File(msg.getContent());
                            QQWebApi.sendRoomMessage(mContext, "", audioFile, ((QQGroupListInfo) target).getGroupID(), 5, true, new QQWebApi.ResultHandler() {
                                @Override
                                public void onResult(Object result) {
                                    String state = result.toString();
                                    if (state.equals("onSuccess"))
                                        msg.setMsgSendSuccess(3);
                                    else if (state.equals("onFail"))
                                        msg.setMsgSendSuccess(2);
                                    msgStore.updateSendSuccess(msg);
                                    if (isGroupChat())
                                        handler.sendEmptyMessage(MSG_MESSAGE_SENT);
                                }

                                @Override
                                public void onResult(XmlDom dom) {
                                }
                            });
                        }
                    }
                    // Posted on every tick, including the last one, so the dialog's volume level
                    // keeps following getVolume(7) while recording.
                    handler.sendEmptyMessage(273);
                } catch (Exception e) {
                    // An exception, such as an interrupted sleep, is only printed; the loop goes
                    // on for as long as recording stays true.
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Set to true by the handler's 272 branch before recordTask starts. It is cleared by
     * stopRecording, by the 10-second stop and by the dialog's cancel callback, and recordTask
     * polls it.
     */
    boolean recording = false;
    /**
     * emojiShown and fontShown track whether the emoji or font panel is attached, so that the face
     * and font buttons toggle and touching the input closes them.
     */
    private boolean emojiShown = false;
    private boolean fontShown = false;
    /**
     * Group id or user name captured in the constructor. It is the key this window adds to
     * QqMainPanel.noSortTable and onRemoved removes again.
     */
    private String targetId = "";
    /**
     * "0" means no colour has been chosen. Any other value goes to Color.parseColor for the input
     * field and into the font tag that sendInput wraps around the text.
     */
    private String textColor = "0";
    /**
     * An empty string means the default size of 13 (scaled). Otherwise the value is parsed as a
     * float for the input field and copied into the font tag on send.
     */
    private String textSize = "";
    /**
     * Holds a message id, not a time. loadHistory queries messages before it, and each load resets
     * it from the first message. Until then it is Integer.MAX_VALUE.
     */
    private long oldestTime = Integer.MAX_VALUE;
    /**
     * Text copied into the input field by the handler's 20154 branch; fetchArticleComments fills
     * it.
     */
    public String commentText = "";
    /**
     * isOtherMuted searches this list by user name when the current user's identity in the group
     * is 1.
     */
    private List<QQUserInfo> groupMembers = new ArrayList<QQUserInfo>();
    /**
     * Cleared once loadHistory returns 0. After that, reaching the top of the list no longer
     * queries the store.
     */
    private boolean hasMoreHistory = true;
    /**
     * Message lists keyed by target id. refreshMessages reuses a cached list instead of starting
     * loadMessagesTask again.
     */
    private HashMap<String, ArrayList<QQMsg>> messageCache = new HashMap<String, ArrayList<QQMsg>>();
    /**
     * Registered in the constructor for six actions. Private messages are forwarded only when
     * friend starts with the target's user name plus "_", and group messages only when tag equals
     * the group id. Upload results go to sendPictureFile for .png or .jpg and to sendImageFile
     * otherwise. A recorded video goes to sendVideoFile, a font change to reloadFontStyle, and
     * "android.change" rebuilds the adapter.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (intent.getAction().equals(ACTION_QQ) && !isGroupChat()) {
                QQMsg msg = (QQMsg) intent.getSerializableExtra("QQMsg");
                if (msg.getFriend() != null && msg.getFriend().startsWith(((QQUserInfo) target).getUserName() + "_")) {
                    Message message = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("QQMsg", msg);
                    message.setData(bundle);
                    message.what = MSG_MESSAGE_RECEIVED;
                    handler.sendMessage(message);
                }
            } else if (intent.getAction().equals(QqMainPanel.roomMsgAction) && isGroupChat()) {
                QQMsg msg = (QQMsg) intent.getSerializableExtra("QQMsg");
                // A null message or tag is dropped here before the group id comparison.
                if (!(msg == null || msg.getTag() == null) && msg.getTag().equals(((QQGroupListInfo) target).getGroupID())) {
                    Message message = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("QQMsg", msg);
                    message.setData(bundle);
                    // Group messages travel under QqMainPanel.defaultLimit, which selects the
                    // handler's second branch with the group-notice handling.
                    message.what = QqMainPanel.defaultLimit;
                    handler.sendMessage(message);
                }
            } else if (intent.getAction().equals("com.upload.success")) {
              String filePath = intent.getStringExtra("filePath");
              // Every ChatWindow gets this broadcast. The send methods compare
              // Launcher.currentPath or lastSearchText with this target, so only the window that
              // opened the picker sends the file.
              if (filePath.endsWith(".png") || filePath.endsWith(".jpg")) {
                sendPictureFile(filePath);
              } else {
                sendImageFile(filePath);
              }
            } else if (intent.getAction().equals("com.video.record")) {
              String videoPath = intent.getStringExtra("videopath");
              sendVideoFile(videoPath);
            } else if (intent.getAction().equals("com.font.color.change")) {
              reloadFontStyle();
            } else if (intent.getAction().equals("android.change")) {
              // A new adapter over the same messages list forces every row to be rebuilt, for
              // example after a change that affects how rows are drawn.
              messageAdapter = new MessageListAdapter(ChatWindow.this, mContext, messages, target, false);
              messageList.setAdapter(messageAdapter);
            }
        }
    };
    /**
     * Next member page to fetch. It is reset to 0 on a swipe refresh or after a member is added,
     * and advanced on the UI thread once a page has been applied.
     */
    int memberPage = 0;
    /**
     * Number of accounts requested per member page.
     */
    int pageSize = 20;
    /**
     * Set by loadMemberPage. The member list's scroll listener fetches the next page only while
     * this is true.
     */
    boolean hasMoreMembers = false;
  /**
   * Members parsed by handleMembersPage; MemberAdapter.setMembers moves them into the adapter and
   * clears this list.
   */
  List<RoomMembersInfo.DataBean.MembersBean> pendingMembers = new ArrayList<RoomMembersInfo.DataBean.MembersBean>();
  /**
   * Background load of stored messages. A group loads by tag. A private chat merges both
   * directions, peer-to-owner and owner-to-peer, and sorts them oldest first so that get(0) yields
   * oldestTime. Pending messages for this target are then added, the list is cached, and the UI
   * update is posted through the handler. Any exception ends the task without touching the view.
   */
  Runnable loadMessagesTask = new Runnable() {
    public void run() {
      try {
        if (isGroupChat()) {
          if (msgStore == null || target == null)
            return;
          ArrayList<QQMsg> list = msgStore.queryByTag(((QQGroupListInfo) target).getGroupID());
          if (list != null) {
            // Ascending by the time parsed as a long: "1000" against "2000" returns -1, so the
            // older message comes first.
            Collections.sort(list, new Comparator<QQMsg>() {
              @Override
              public int compare(QQMsg lhs, QQMsg rhs) {
                if (Long.parseLong(lhs.getTime()) > Long.parseLong(rhs.getTime()))
                  return 1;
                else if (Long.parseLong(lhs.getTime()) == Long.parseLong(rhs.getTime()))
                  return 0;
                else
                  return -1;
              }
            });
          }
          messages = list;
          if (messages != null && messages.size() > 0) {
            oldestTime = messages.get(0).getId();
          }
        } else {
          // With peer "p1" and owner "o1" this queries "p1_o1" and then "o1_p1". If the first
          // query returns null, the second is skipped and messages keeps its current list.
          ArrayList<QQMsg> list = msgStore.queryByUser(((QQUserInfo) target).getUserName() + "_" + ownerId);
          if (list != null) {
            ArrayList<QQMsg> replies = msgStore.queryByUser(ownerId + "_" + ((QQUserInfo) target).getUserName());
            if (replies != null) {
              list.addAll(replies);
            }
            Collections.sort(list, new Comparator<QQMsg>() {
              @Override
              public int compare(QQMsg lhs, QQMsg rhs) {
                if (Long.parseLong(lhs.getTime()) > Long.parseLong(rhs.getTime()))
                  return 1;
                else if (Long.parseLong(lhs.getTime()) == Long.parseLong(rhs.getTime()))
                  return 0;
                else
                  return -1;
              }
            });
            messages = list;
            if (messages.size() > 0) {
              oldestTime = messages.get(0).getId();
            }
          }
        }
        if (messages == null)
          messages = new ArrayList<QQMsg>();
        // Untagged pending messages are private ones. With target id "p1" and owner "o1", friend
        // values "p1_x" and "o1_p1" are both taken. A tagged message is taken only when its tag
        // equals the target id.
        if (MobileQQIconView.pendingMsgs.size() > 0) {
          for (QQMsg msg : MobileQQIconView.pendingMsgs) {
            if (TextUtils.isEmpty(msg.getTag())) {
              if (msg.getFriend().startsWith(target.getId() + "_") || msg.getFriend().equals(ownerId + "_" + target.getId()))
                messages.add(msg);
            } else {
              if (msg.getTag().equals(target.getId()))
                messages.add(msg);
            }
          }
        }
        // Caching before the UI post lets a later refreshMessages for the same id find the list
        // without loading again.
        putMessages(target.getId(), messages);
        if (handler != null) {
          // The adapter is updated through handler.post because this task runs off the UI thread.
          // The inner messageList.post lets the selection and scroll run after the list has laid
          // out the new rows.
          handler.post(new Runnable() {
            @Override
            public void run() {
              messageAdapter.updateMessages(messages, target);
              messageList.post(new Runnable() {
                @Override
                public void run() {
                  messageList.setSelection(messages.size() - 1);
                  messageList.smoothScrollToPosition(messages.size() - 1);
                }
              });
            }
          });
        }
      } catch (Exception e) {
      }
    }
  };

  /**
   * Posted 500 ms after construction and after each send, so that the input takes focus once the
   * window is shown.
   */
  private Runnable focusTask = new Runnable() {
    public void run() {
      focusInput();
    }
  };

  /**
   * Keeps Setting.popupX and popupY at the last raw touch point, which later menus use as their
   * anchor. It closes "MenuPanel_1" on a press and hands every event to the parent SuperWindow's
   * moveListener so the window can be dragged. The parent must be a SuperWindow.
   */
  private View.OnTouchListener selfTouchListener = new View.OnTouchListener() {
    private int touchX;
    private int touchY;

    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE: {
          touchX = (int) event.getRawX();
          touchY = (int) event.getRawY();
          break;
        }
        case MotionEvent.ACTION_DOWN: {
          touchX = (int) event.getRawX();
          touchY = (int) event.getRawY();
          if (Launcher.getInstance(mContext) != null)
              Launcher.getInstance(mContext).closeWindow("MenuPanel_1");
          break;
        }
        case MotionEvent.ACTION_UP: {
          touchX = (int) event.getRawX();
          touchY = (int) event.getRawY();
          break;
        }
      }
      Setting.popupX = touchX;
      Setting.popupY = touchY;
      return ((SuperWindow) getParent()).moveListener.onTouch(v, event);
    }
  };

  boolean avatarMenuShown = false;
  private View.OnTouchListener headerTouchListener = new View.OnTouchListener() {
    private int downX;
    private int downY;
    private int upX;
    private int upY;

    // The tap test runs on every event and compares the latest press point with the latest release
    // point. When both differ by at most 10 px (press at 100,200, release at 106,195), the profile
    // or member window opens and the event is consumed without reaching moveListener.
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          downX = (int) event.getRawX();
          downY = (int) event.getRawY();
          if (Launcher.getInstance(mContext) != null)
              Launcher.getInstance(mContext).closeWindow("MenuPanel_1");
          break;
        }
        case MotionEvent.ACTION_UP: {
          upX = (int) event.getRawX();
          upY = (int) event.getRawY();
          break;
        }
      }
      // A tap without movement opens the profile or the group member window
      if ((Math.abs(upX - downX) <= 10) && (Math.abs(upY - downY) <= 10)) {
          if (!isGroupChat()) {
            Launcher.getInstance(mContext).openWindow(
                new HostWindow(mContext, ((QQUserInfo) target).getUserName(), ((Launcher) mContext).createWindowLayoutParams()), "FriendViewControl", mContext.getString(R.string.personal_homepage), "");
          } else {
              // For a group, the window opens only when the current user's identity in it is
              // non-zero.
              if (((QQGroupListInfo) target).getIdEntity() != 0)
                  Launcher.getInstance(mContext).showAddFriendsWindow(
                      (QQGroupListInfo) target);
          }
          return true;
      }
      Setting.popupX = upX;
      Setting.popupY = upY;
      return ((SuperWindow) getParent()).moveListener.onTouch(v, event);
    }
  };

  /**
   * Read from "qqvoiceplay_flag". The "OpenOrClose" menu command flips it, saves it and swaps
   * voiceToggleView's icon.
   */
  private boolean voicePlayEnabled;
  private MyImageView avatarView;
  /**
   * Each Setting.LayoutBounds field keeps the bounds of a view that has just been placed, so the
   * next view can be positioned from its right or bottom edge. lastRect chains the top toolbar,
   * lastButtonRect its right-hand icons, and buttonRect the toolbar above the input.
   */
  private Setting.LayoutBounds avatarBgRect;
  private MyImageView targetAvatarView;
  private Setting.LayoutBounds targetAvatarRect;
  private TextView nameView;
  private Setting.LayoutBounds nameRect;
  private MyImageView zoneIcon;
  private Setting.LayoutBounds avatarRect;
  private MyImageView clearButtonView;
  private Setting.LayoutBounds clearRect;
  private TextView infoView;
  private ImageButtonEx videoButton;
  private Setting.LayoutBounds lastRect;
  DialogManager dialogManager;
  private ImageButtonEx audioButton;
  VoiceRecorder voiceRecorder;
  private ImageButtonEx robotButton;
  private ImageButtonEx imageButton;
  private ImageButtonEx fileButton;
  private Setting.LayoutBounds lastButtonRect;
  private ImageButtonEx addMemberButton;
  private ImageView voiceToggleView;
  private ImageView settingView;
  private ImageView topDivider;
  private ImageView backgroundView;
  private Setting.LayoutBounds backgroundRect;
  private TextView refreshHeader;
  private Setting.LayoutBounds headerRect;
  /**
   * Swipe container of the member list; a swipe resets memberPage and reloads page 0.
   */
  private final SwipeRefreshLayout refreshLayout;
  private ListView memberListView;
  private RelativeLayout rightPanel;
  private ImageView roomPosterView;
  private TextView roomCountView;
  private TextView roomNameView;
  private TextView roomInRoomView;
  private ImageView rightDivider;
  private MyImageView rightAvatarView;
  private ImageView leftAvatarView;
  private TextView sendButton;
  private Setting.LayoutBounds sendRect;
  private TextView closeTextButton;
  private Setting.LayoutBounds closeRect;
  private MyEditTextEx inputField;
  private Setting.LayoutBounds inputFieldRect;
  private ImageView inputDivider;
  private Setting.LayoutBounds inputRect;
  private ImageButtonEx fontButton;
  private Setting.LayoutBounds buttonRect;
  private ImageButtonEx faceButton;
  private ImageButtonEx quickButton;
  private ImageButtonEx cutButton;
  private ImageButtonEx messageButton;
  private ImageButtonEx redPacketButton;
  private ListView emptyListView;
  private ImageButtonEx closeButton;
  private Setting.LayoutBounds closeButtonRect;
  private ImageButtonEx miniButton;

  /**
   * Created lazily by refreshMessages, after the background, header and input bounds that place it
   * are known.
   */
  ListView messageList;
  private MessageListAdapter messageAdapter;
  /**
   * Index of the newest incoming message, recorded together with lastNotice.
   */
  private int lastMessageIndex;

  /**
   * The context must be a Launcher, because several listeners cast it to one, and parent must be
   * non-null for hasThemeBackground. The receiver is registered first. The target id then goes
   * into QqMainPanel.noSortTable, and the views are built top to bottom, each one placed from the
   * bounds of the view before it. refreshMessages, refreshViews and the focus task run last, once
   * every view they touch exists.
   */
  public ChatWindow(final Context context, AbsoluteLayout.LayoutParams params, String ownerId, QQBaseInfo info, MainChatPanel parent) {
    super(context);
    new Runnable() {
      @Override
      public void run() {
      }
    };
    mContext = context;
    this.ownerId = ownerId;
    target = info;
    handler = new MessageHandler(this);
    parentController = parent;
    messages = new ArrayList<QQMsg>();
    textColor = Setting.readSetting(context, "text_color", "0");
    textSize = Setting.readSetting(context, "text_size", "");
    msgStore = QQMessageStore.getInstance(context);
    IntentFilter filter = new IntentFilter();
    filter.addAction(ACTION_QQ);
    filter.addAction(QqMainPanel.roomMsgAction);
    filter.addAction("com.upload.success");
    filter.addAction("com.video.record");
    filter.addAction("com.font.color.change");
    filter.addAction("android.change");
    // Since Android 13 a runtime receiver must declare whether other apps may reach it;
    // RECEIVER_NOT_EXPORTED keeps it private to the app.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      // On older versions the package-scoped permission limits senders to apps that hold it.
      context.registerReceiver(receiver, filter,
          context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }
    setLayoutParams(params);
    // The entry is only a presence marker with a null value; onRemoved removes it when the window
    // closes.
    if (info instanceof QQGroupListInfo) {
      targetId = ((QQGroupListInfo) info).getGroupID();
      if (!QqMainPanel.noSortTable.containsKey(targetId))
        QqMainPanel.noSortTable.put(targetId, null);
    } else if (info instanceof QQUserInfo) {
      targetId = ((QQUserInfo) info).getUserName();
      if (!QqMainPanel.noSortTable.containsKey(targetId))
        QqMainPanel.noSortTable.put(targetId, null);
    }
    // The framed background behind the target's avatar. Its bounds anchor the name view, and
    // refreshViews shows it only when an icon URL exists.
    avatarView = new MyImageView(context);
    avatarView.setBackgroundResource(R.drawable.qq_logo_bottom);
    addView(avatarView, new AbsoluteLayout.LayoutParams(Setting.avatarSize, Setting.avatarSize, Setting.marginSmall, Setting.marginSmall));
    avatarBgRect = Setting.getBounds(avatarView);
    targetAvatarView = Setting.addResImageView(context, this, -1, Setting.edgeMargin, Setting.edgeMargin,
        Setting.avatarSize - Setting.paddingSmall, Setting.avatarSize - Setting.paddingSmall, ImageView.ScaleType.FIT_XY);
    targetAvatarRect = Setting.getBounds(targetAvatarView);
    setOnTouchListener(selfTouchListener);
    nameView = Setting.addFontedTextView(context, this, "", avatarBgRect.right + Setting.spacing, avatarBgRect.top,
        Setting.titleWidth, Setting.lineHeight);
    nameView.setTextColor(Color.DKGRAY);
    nameView.setTextSize(Setting.scaleMedium(13));
    nameView.setOnTouchListener(headerTouchListener);
    nameRect = Setting.getBounds(nameView);
    targetAvatarView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (target instanceof QQUserInfo) {
          Launcher.getInstance(context).openWindow(
              new HostWindow(context, ((QQUserInfo) target).getUserName(), ((Launcher) context).createWindowLayoutParams()),
              "FriendViewControl", context.getString(R.string.personal_homepage), "");
        } else if (target instanceof QQGroupListInfo && ((QQGroupListInfo) target).getIdEntity() != 0) {
          Launcher.getInstance(context).showAddFriendsWindow((QQGroupListInfo) target);
        }
      }
    });
    nameView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (target instanceof QQUserInfo) {
          Launcher.getInstance(context).openWindow(
              new HostWindow(context, ((QQUserInfo) target).getUserName(), ((Launcher) context).createWindowLayoutParams()),
              "FriendViewControl", context.getString(R.string.personal_homepage), "");
        } else if (target instanceof QQGroupListInfo && ((QQGroupListInfo) target).getIdEntity() != 0) {
          Launcher.getInstance(context).showAddFriendsWindow((QQGroupListInfo) target);
        }
      }
    });
    // Placed below the name; its bounds, kept in avatarRect, anchor the status icon to its right.
    zoneIcon = com.bramenex.Setting.addResImageView(context, this, R.drawable.qqchatqzone, nameRect.left,
        nameRect.bottom + Setting.offsetSmall, Setting.iconSize, Setting.iconSize);
    avatarRect = Setting.getBounds(zoneIcon);
    clearButtonView = com.bramenex.Setting.addResImageView(context, this, R.drawable.clearbg,
        avatarRect.right + Setting.spacingMedium, avatarRect.top, Setting.iconSize, Setting.iconSize);
    clearRect = Setting.getBounds(clearButtonView);
    infoView = Setting.addFontedTextView(context, this, "", clearRect.right + Setting.spacingMedium,
        clearRect.top - Setting.offsetSmall, params.width - clearRect.right, Setting.lineHeight);
    infoView.setTextColor(Color.GRAY);
    infoView.setGravity(Gravity.TOP);
    infoView.setTextSize(Setting.scaleMedium(12));
    // First button of the top toolbar, placed toolbarGap below the status row. Each following
    // button sits at the previous right edge plus Setting.spacing.
    videoButton = new ImageButtonEx(context, R.drawable.qqchatvideo, R.drawable.qqchatvideo,
        new AbsoluteLayout.LayoutParams(Setting.buttonSize, Setting.buttonSize, Setting.spacing, clearRect.bottom + Setting.toolbarGap));
    videoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A group in which the user is muted (getGag() == 1) shows a toast and opens no recorder.
        if (target instanceof QQGroupListInfo && target.getGag() == 1) {
          ToastUtils.show(R.string.gag_can_not_send);
          return;
        }
        if (Launcher.getInstance(context) != null) {
          Launcher.getInstance(context).showVideoRecorder();
        }
        // Records which group (currentPath) or friend (lastSearchText) started the recorder. When
        // the result arrives as a broadcast, sendVideoFile checks these values so other windows
        // ignore it.
        if (target instanceof QQGroupListInfo) {
          Launcher.currentPath = ((QQGroupListInfo) target).getGroupID();
          Launcher.lastSearchText = "";
        } else if (target instanceof QQUserInfo) {
          Launcher.lastSearchText = ((QQUserInfo) target).getUserName();
          Launcher.currentPath = "";
        }
      }
    });
    addView(videoButton);
    lastRect = Setting.getBounds(videoButton);
    dialogManager = new DialogManager(context);
    audioButton = new ImageButtonEx(context, R.drawable.qqchataudio, R.drawable.qqchataudio,
        new AbsoluteLayout.LayoutParams(lastRect.width, lastRect.height, lastRect.right + Setting.spacing, lastRect.top));
    // showVoiceMenu starts recording at once in a group and offers recording or a voice call in a
    // private chat.
    audioButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showVoiceMenu();
      }
    });
    (voiceRecorder = VoiceRecorder.getInstance(Setting.voiceDir)).setListener(this);
    dialogManager.setSendCallback(new SendClickListener(this, context));
    // Cancelling dismisses the dialog, cancels the recorder and resets recording, state and time
    // through stopRecording.
    dialogManager.setCancelCallback(new DialogManager.CancelListener() {
      @Override
      public void cancel() {
        if (dialogManager != null)
          dialogManager.dismiss();
        if (voiceRecorder != null)
          voiceRecorder.cancel();
        stopRecording();
      }
    });
    addView(audioButton);
    lastRect = Setting.getBounds(audioButton);
    robotButton = new ImageButtonEx(context, R.drawable.qq_robot, R.drawable.qq_robot,
        new AbsoluteLayout.LayoutParams(lastRect.width, lastRect.height, lastRect.right + Setting.spacing, lastRect.top));
    robotButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (Launcher.getInstance(context) != null) {
          Launcher.getInstance(context).showRobot();
        }
      }
    });
    robotButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          Setting.popupX = (int) event.getRawX();
          Setting.popupY = (int) event.getRawY();
        }
        return false;
      }
    });
    addView(robotButton);
    // The robot button is given zero width at the audio button's right edge, so robotRect.right
    // equals lastRect.right. The image button therefore follows the audio button directly, and
    // lastRect still holds the audio button's bounds.
    robotButton.setLayoutParams(new AbsoluteLayout.LayoutParams(0, lastRect.height, lastRect.right, lastRect.top));
    Setting.LayoutBounds robotRect = Setting.getBounds(robotButton);
    imageButton = new ImageButtonEx(context, R.drawable.upload_image, R.drawable.upload_image,
        new AbsoluteLayout.LayoutParams(lastRect.width, lastRect.height, robotRect.right + Setting.spacing, lastRect.top));
    imageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (target instanceof QQGroupListInfo && target.getGag() == 1) {
          ToastUtils.show(R.string.gag_can_not_send);
          return;
        }
        if (Launcher.getInstance(context) != null) {
          Launcher.getInstance(context).pickImage(false, 0, 0);
        }
        if (target instanceof QQGroupListInfo) {
          Launcher.currentPath = ((QQGroupListInfo) target).getGroupID();
          Launcher.lastSearchText = "";
        } else if (target instanceof QQUserInfo) {
          Launcher.lastSearchText = ((QQUserInfo) target).getUserName();
          Launcher.currentPath = "";
        }
      }
    });
    addView(imageButton);
    lastRect = Setting.getBounds(imageButton);
    fileButton = new ImageButtonEx(context, R.drawable.upload_file, R.drawable.upload_file,
        new AbsoluteLayout.LayoutParams(lastRect.width, lastRect.height, lastRect.right + Setting.spacing, lastRect.top));
    fileButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (target instanceof QQGroupListInfo && target.getGag() == 1) {
          ToastUtils.show(R.string.gag_can_not_send);
          return;
        }
        if (target instanceof QQGroupListInfo) {
          if (Launcher.getInstance(context) != null) {
            Launcher.getInstance(context).showGroupFiles((QQGroupListInfo) target);
          }
        } else if (target instanceof QQUserInfo) {
          if (Launcher.getInstance(context) != null) {
            Launcher.getInstance(context).pickFile();
          }
          Launcher.lastSearchText = ((QQUserInfo) target).getUserName();
          Launcher.currentPath = "";
        }
      }
    });
    addView(fileButton);
    lastButtonRect = Setting.getBounds(fileButton);
    addMemberButton = new ImageButtonEx(context, R.drawable.add_member, R.drawable.add_member,
        new AbsoluteLayout.LayoutParams(lastButtonRect.width, lastButtonRect.height, lastButtonRect.right + Setting.spacing, lastButtonRect.top));
    addMemberButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The window is 4/5 of the shorter screen side and centred horizontally: on a 1080x1920
        // screen it is 864 wide at x = 108. Its height is 490 scaled, or maxHeight minus
        // avatarSize when maxHeight is smaller than that.
        int windowWidth = Math.min(Setting.screenWidth, Setting.screenHeight) * 4 / 5;
        int windowHeight = Setting.maxHeight < Setting.scaleSmall(490) ? Setting.maxHeight - Setting.avatarSize : Setting.scaleSmall(490);
        AddRoomMemberWindow addFriendsWindow = new AddRoomMemberWindow(context, ((QQGroupListInfo) target).getGroupID(),
            new AbsoluteLayout.LayoutParams(windowWidth, windowHeight, (Setting.screenWidth - windowWidth) / 2, Setting.spacing));
        addFriendsWindow.setTag("QQAddFriendsWnd");
        if (Launcher.getInstance(context) != null) {
          Launcher.getInstance(context).desktopLayout.addView(addFriendsWindow);
        }
        addFriendsWindow.bringToFront();
        // Once a member has been added, the member list reloads from page 0.
        addFriendsWindow.setCallback(new AddRoomMemberWindow.MemberAddedCallback() {
          @Override
          public void callback() {
            memberPage = 0;
            loadMembers(0);
          }
        });
      }
    });
    addView(addMemberButton);
    // The add-member button appears only in a group where the user's identity is non-zero.
    // Otherwise lastButtonRect stays on the file button, so the voice toggle takes the freed
    // space.
    if (isGroupChat() && ((QQGroupListInfo) target).getIdEntity() != 0) {
      lastButtonRect = Setting.getBounds(addMemberButton);
      addMemberButton.setVisibility(View.VISIBLE);
    } else {
      lastButtonRect = Setting.getBounds(fileButton);
      addMemberButton.setVisibility(View.GONE);
    }
    voicePlayEnabled = BooleanUtils.toBoolean(Setting.readSettingText(context, "qqvoiceplay_flag", false));
    voiceToggleView = new ImageView(context);
    voiceToggleView.setLayoutParams(new AbsoluteLayout.LayoutParams(lastButtonRect.width, lastButtonRect.height,
        lastButtonRect.right + Setting.spacing, lastButtonRect.top));
    voiceToggleView.setImageResource(R.drawable.qqvoice_open);
    voiceToggleView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showVoiceSettings();
      }
    });
    addView(voiceToggleView);
    lastButtonRect = Setting.getBounds(voiceToggleView);
    settingView = new ImageView(context);
    settingView.setLayoutParams(new AbsoluteLayout.LayoutParams(lastButtonRect.width, lastButtonRect.height,
        lastButtonRect.right + Setting.spacing, lastButtonRect.top));
    settingView.setImageResource(R.drawable.ic_setting);
    settingView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showSettingsMenu();
      }
    });
    addView(settingView);
    lastButtonRect = Setting.getBounds(settingView);
    topDivider = new ImageView(context);
    topDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(params.width, Setting.dividerSize, 0,
        lastRect.bottom + Setting.toolbarGap));
    topDivider.setBackgroundColor(-1429418804);
    addView(topDivider);
    backgroundView = new ImageView(context);
    // Leaves sidePanelWidth plus a divider on the right for the member panel, and runs from below
    // the toolbar to the bottom of the window.
    backgroundView.setLayoutParams(new AbsoluteLayout.LayoutParams(params.width - Setting.sidePanelWidth - Setting.dividerSize,
        params.height - lastRect.bottom - Setting.toolbarGap, 0, lastRect.bottom + Setting.toolbarGap));
    if (parentController.hasThemeBackground())
      backgroundView.setBackgroundColor(0x66ffffff);
    else
      backgroundView.setBackgroundResource(R.drawable.bg_white_left_right_shape);
    backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
    backgroundRect = Setting.getBounds(backgroundView);
    addView(backgroundView);
    // refreshHeader and refreshLayout share the right-hand column and are visible only in groups,
    // as setTarget also ensures.
    refreshHeader = (TextView) View.inflate(context, R.layout.qq_refresh_list_top, null);
    addView(refreshHeader, new AbsoluteLayout.LayoutParams(Setting.sidePanelWidth, Setting.lineHeight - Setting.cornerRadius,
        params.width - Setting.sidePanelWidth, backgroundRect.top));
    refreshHeader.setVisibility(isGroupChat() ? View.VISIBLE : View.INVISIBLE);
    headerRect = Setting.getBounds(refreshHeader);
    refreshLayout = (SwipeRefreshLayout) View.inflate(context, R.layout.swiperefreshlayout_listview, null);
    memberListView = (ListView) refreshLayout.findViewById(R.id.listview);
    refreshLayout.setBackgroundResource(R.drawable.bg_qqmain_member);
    memberListView.setDivider(null);
    memberListView.setCacheColorHint(0);
    memberListView.setSelector(R.drawable.touch_bg);
    memberListView.setSoundEffectsEnabled(true);
    refreshLayout.setVisibility(isGroupChat() ? View.VISIBLE : View.INVISIBLE);
    memberListView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          try {
            if (Launcher.getInstance(context) != null) {
              Launcher.getInstance(context).closePopups();
            }
          } catch (Exception e) {
          }
          Setting.popupX = (int) event.getRawX();
          Setting.popupY = (int) event.getRawY();
        }
        return false;
      }
    });
    memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showMemberMenu((RoomMembersInfo.DataBean.MembersBean) memberAdapter.getItem(position));
      }
    });
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        memberPage = 0;
        loadMembers(0);
      }
    });
    // When the member list comes to rest (state 0) with its last row visible and hasMoreMembers
    // set, the page in memberPage is fetched.
    memberListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastVisible = view.getLastVisiblePosition();
        if (scrollState == 0 && lastVisible == memberAdapter.getCount() - 1) {
          if (hasMoreMembers) {
            loadMemberPage(memberPage);
          }
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      }
    });
    memberListView.setTag("lvMember");
    addView(refreshLayout, new AbsoluteLayout.LayoutParams(Setting.sidePanelWidth, params.height - backgroundRect.top,
        params.width - Setting.sidePanelWidth, lastRect.bottom + Setting.paddingSmall));
    rightPanel = (RelativeLayout) View.inflate(context, R.layout.qq_room_right, null);
    roomPosterView = (ImageView) rightPanel.findViewById(R.id.iv_pospic);
    ViewGroup.LayoutParams posterParams = roomPosterView.getLayoutParams();
    posterParams.width = Setting.sidePanelWidth;
    posterParams.height = posterParams.width * 8 / 13;
    roomPosterView.setLayoutParams(posterParams);
    roomCountView = (TextView) rightPanel.findViewById(R.id.tv_count);
    roomNameView = (TextView) rightPanel.findViewById(R.id.tv_name);
    roomInRoomView = (TextView) rightPanel.findViewById(R.id.tv_inroom);
    addView(rightPanel, new AbsoluteLayout.LayoutParams(Setting.sidePanelWidth, Setting.sidePanelWidth * 8 / 13,
        params.width - Setting.sidePanelWidth, backgroundRect.top - Setting.sidePanelWidth * 8 / 13));
    rightPanel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppIntents.openLiveRadio(context);
      }
    });
    rightDivider = new ImageView(context);
    rightDivider.setBackgroundColor(-1429418804);
    rightDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.dividerSize,
        backgroundRect.bottom - backgroundRect.top,
        params.width - Setting.sidePanelWidth - Setting.dividerSize, backgroundRect.top));
    addView(rightDivider);
    rightAvatarView = Setting.addResImageView(context, this, R.drawable.qq_chat_right_boy, params.width - Setting.sidePanelWidth,
        backgroundRect.top + Setting.sidePanelWidth, Setting.sidePanelWidth, -2, ImageView.ScaleType.FIT_CENTER);
    rightAvatarView.setVisibility(isGroupChat() ? View.INVISIBLE : View.VISIBLE);
    rightAvatarView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping the right-hand figure opens the show dialog only while the two figures are
        // swapped.
        if (avatarMenuShown) {
          showQQShowDialog();
        }
      }
    });
    leftAvatarView = new ImageView(context);
    leftAvatarView.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.avatarSize, Setting.avatarSize,
        params.width - Setting.showOffset, backgroundRect.bottom - Setting.showOffset));
    leftAvatarView.setBackgroundColor(Color.parseColor("#00000000"));
    addView(leftAvatarView);
    leftAvatarView.setVisibility(isGroupChat() ? View.INVISIBLE : View.VISIBLE);
    leftAvatarView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Flips avatarMenuShown and redraws, which swaps whether the user's own figure or the
        // friend's appears in the right-hand view.
        setAvatarMenu(avatarMenuShown ^= true);
      }
    });
    // Send and Close are 60 by 25 scaled, at the bottom right; Close sits one spacing left of
    // Send.
    sendButton = Setting.addFontedTextView(context, this, context.getString(R.string.BtnQQSendInfo),
        params.width - Setting.rightMargin - Setting.scaleSmall(60),
        params.height - Setting.scaleSmall(25) - Setting.marginSmall, Setting.scaleSmall(60), Setting.scaleSmall(25));
    sendButton.setTextColor(Color.WHITE);
    sendButton.setTextSize(Setting.scaleMedium(10));
    sendButton.setGravity(Gravity.CENTER);
    sendRect = Setting.getBounds(sendButton);
    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendInput();
      }
    });
    ((InputMethodManager) context.getSystemService("input_method")).hideSoftInputFromWindow(sendButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    closeTextButton = Setting.addFontedTextView(context, this, context.getString(R.string.ButtonClose),
        sendRect.left - Setting.spacing - Setting.scaleSmall(60),
        params.height - Setting.scaleSmall(25) - Setting.marginSmall, Setting.scaleSmall(60), Setting.scaleSmall(25));
    closeTextButton.setTextColor(Color.WHITE);
    closeTextButton.setTextSize(Setting.scaleMedium(10));
    closeTextButton.setGravity(Gravity.CENTER);
    closeRect = Setting.getBounds(closeTextButton);
    closeTextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((MainChatPanel) getParent()).removeContact(false);
      }
    });
    // The bounds are read again after Close has been added, and the input field below is placed
    // from them.
    sendRect = Setting.getBounds(sendButton);
    closeRect = Setting.getBounds(closeTextButton);
    // The input is as wide as the window minus the side column (headerRect.width) and
    // sidePanelWidth tall, inputOffset above the send row.
    inputField = com.bramenex.Setting.addEditText(context, this, "", 0, sendRect.top - Setting.inputOffset,
        params.width - headerRect.width, Setting.sidePanelWidth);
    inputField.setPadding(2, 2, 2, 2);
    inputField.setBackgroundResource(R.drawable.clearbg);
    inputField.setTextSize(Setting.scaleMedium(13));
    inputField.setGravity(Gravity.TOP);
    inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        try {
          // Only an Enter key event sends; returning false leaves the field's own editor handling
          // in place.
          if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            sendInput();
          }
        } catch (Exception e) {
        }
        return false;
      }
    });
    // A touch closes any open emoji or font panel and asks for the soft keyboard. Returning false
    // lets the field still take focus and place the cursor.
    inputField.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (emojiShown) {
          removeEmojiPanel();
          emojiShown = false;
        }
        if (fontShown) {
          removeView(fontPanel);
          fontShown = false;
        }
        if (Launcher.getInstance(context) != null) {
          Launcher.getInstance(context).toggleSoftInput(true);
        }
        return false;
      }
    });
    // Uses the same rules as reloadFontStyle: colour "0" is left alone, and an empty size falls
    // back to 13.
    if (!textColor.equals("0"))
      inputField.setTextColor(Color.parseColor(textColor));
    if (!textSize.equals(""))
      inputField.setTextSize(Setting.scaleMedium((int) Setting.parseFloatSafe(textSize)));
    else
      inputField.setTextSize(Setting.scaleMedium(13));
    inputFieldRect = Setting.getBounds(inputField);
    inputDivider = new ImageView(context);
    // The divider sits one buttonSize above the input. The toolbar with font, face and the other
    // tools starts spacingMedium below it, in the gap between.
    inputDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(params.width - Setting.sidePanelWidth,
        Setting.dividerSize, 0, inputFieldRect.top - Setting.buttonSize));
    inputDivider.setBackgroundColor(-1429418804);
    inputRect = Setting.getBounds(inputDivider);
    addView(inputDivider);
    fontButton = new ImageButtonEx(context, R.drawable.qqchatfont, R.drawable.qqchatfont,
        new AbsoluteLayout.LayoutParams(Setting.toolButtonSize, Setting.toolButtonSize, Setting.spacing, inputRect.top + Setting.spacingMedium));
    fontButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!fontShown) {
          showFontPanel();
          fontShown = true;
        } else {
          removeView(fontPanel);
          fontShown = false;
        }
      }
    });
    addView(fontButton);
    buttonRect = Setting.getBounds(fontButton);
    faceButton = new ImageButtonEx(context, R.drawable.qqchatface, R.drawable.qqchatface,
        new AbsoluteLayout.LayoutParams(buttonRect.width, buttonRect.height, buttonRect.right + Setting.spacing, buttonRect.top));
    faceButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!emojiShown) {
          showEmojiPanel();
          emojiShown = true;
        } else {
          removeEmojiPanel();
          emojiShown = false;
        }
      }
    });
    addView(faceButton);
    buttonRect = Setting.getBounds(faceButton);
    quickButton = new ImageButtonEx(context, R.drawable.qqchatquick, R.drawable.qqchatquick,
        new AbsoluteLayout.LayoutParams(buttonRect.width, buttonRect.height, buttonRect.right + Setting.spacing, buttonRect.top));
    quickButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The shake text is sent only in private chats; a group shows a toast instead.
        if (isGroupChat()) {
          ToastUtils.show(R.string.qq_shake_group);
          return;
        }
        sendText(context.getString(R.string.qq_shake));
      }
    });
    addView(quickButton);
    // In a group the shake button is removed (GONE) and buttonRect stays on the face button, so
    // the cut button moves up to take its place.
    if (!isGroupChat()) {
      quickButton.setVisibility(View.VISIBLE);
      buttonRect = Setting.getBounds(quickButton);
    } else {
      quickButton.setVisibility(View.GONE);
    }
    cutButton = new ImageButtonEx(context, R.drawable.qqchatcut, R.drawable.qqchatcut,
        new AbsoluteLayout.LayoutParams(buttonRect.width, buttonRect.height, buttonRect.right + Setting.spacing, buttonRect.top));
    cutButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // currentPath is cleared and then set for a group; for a friend, lastSearchText is set.
        // This records where the capture came from for the crop and send flow after captureScreen.
        Launcher.currentPath = "";
        if (target != null && target instanceof QQGroupListInfo) {
          Launcher.currentPath = ((QQGroupListInfo) target).getGroupID();
        } else if (target instanceof QQUserInfo) {
          Launcher.lastSearchText = ((QQUserInfo) target).getUserName();
        }
        captureScreen();
      }
    });
    addView(cutButton);
    buttonRect = Setting.getBounds(cutButton);
    messageButton = new ImageButtonEx(context, R.drawable.qqchatmes, R.drawable.qqchatmes,
        new AbsoluteLayout.LayoutParams(buttonRect.width, buttonRect.height, buttonRect.right + Setting.spacing, buttonRect.top));
    messageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (target instanceof QQGroupListInfo) {
          Launcher.currentPath = ((QQGroupListInfo) target).getGroupID();
          Launcher.lastSearchText = "";
        } else if (target instanceof QQUserInfo) {
          Launcher.lastSearchText = ((QQUserInfo) target).getUserName();
          Launcher.currentPath = "";
        }
        fetchArticleComments();
      }
    });
    addView(messageButton);
    buttonRect = Setting.getBounds(messageButton);
    redPacketButton = new ImageButtonEx(context, R.drawable.red_bag, R.drawable.red_bag,
        new AbsoluteLayout.LayoutParams(buttonRect.width, buttonRect.height, buttonRect.right + Setting.spacing, buttonRect.top));
    redPacketButton.setPadding(Setting.paddingSmall, Setting.paddingSmall, Setting.paddingSmall, Setting.paddingSmall);
    redPacketButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // SendRedPacketWindow is given 3 for a group and 2 for a friend. The message it returns is
        // added to messages, redrawn, and also put in pendingMsgs so that a reload of the list
        // keeps it.
        if (target instanceof QQGroupListInfo) {
          if (Launcher.getInstance(context) != null) {
            SendRedPacketWindow redPacketWindow = new SendRedPacketWindow(context,
                ((Launcher) context).createWindowLayoutParams(), 3, target);
            redPacketWindow.setSendListener(new ResultCallback() {
              @Override
              public void onResult(Object data) {
                QQMsg msg = (QQMsg) data;
                if (messages != null) {
                  messages.add(msg);
                }
                if (messageAdapter != null) {
                  messageAdapter.updateMessages(messages, target);
                }
                MobileQQIconView.pendingMsgs.add(msg);
              }
            });
            Launcher.getInstance(context).openWindow(redPacketWindow, "SendRedPacket", context.getString(R.string.send_red_packet), "");
          }
        } else if (target instanceof QQUserInfo && Launcher.getInstance(context) != null) {
          SendRedPacketWindow redPacketWindow = new SendRedPacketWindow(context,
              ((Launcher) context).createWindowLayoutParams(), 2, target);
          redPacketWindow.setSendListener(new ResultCallback() {
            @Override
            public void onResult(Object data) {
              QQMsg msg = (QQMsg) data;
              if (messages != null) {
                messages.add(msg);
              }
              if (messageAdapter != null) {
                messageAdapter.updateMessages(messages, target);
              }
              MobileQQIconView.pendingMsgs.add(msg);
            }
          });
          Launcher.getInstance(context).openWindow(redPacketWindow, "SendRedPacket", context.getString(R.string.send_red_packet), "");
        }
      }
    });
    addView(redPacketButton);
    buttonRect = Setting.getBounds(redPacketButton);
    emptyListView = new ListView(context);
    emptyListView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          try {
            if (Launcher.getInstance(context) != null) {
              Launcher.getInstance(context).closePopups();
            }
          } catch (Exception e) {
          }
          Setting.popupX = (int) event.getRawX();
          Setting.popupY = (int) event.getRawY();
        }
        return false;
      }
    });
    closeButton = new ImageButtonEx(context, R.drawable.qqwndclose, R.drawable.qqwndclose_over,
        new AbsoluteLayout.LayoutParams(Setting.scaleSmall(39), Setting.scaleSmall(20),
            params.width - Setting.scaleSmall(39) - Setting.edgeMargin, 0));
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With more than one open chat, a dialog offers closing all (removeContact(true)) or this
        // one only (false). With a single chat, this one closes at once.
        if (Launcher.getInstance(context).qqBaseInfoList != null && Launcher.getInstance(context).qqBaseInfoList.size() > 1) {
          CommonDialog dialog = new CommonDialog(context);
          dialog.setTitleText(context.getString(R.string.close_chat));
          dialog.setMessageText(context.getString(R.string.close_chat_tip));
          dialog.setIconId(R.drawable.qq_login);
          dialog.setConfirmButton(context.getString(R.string.close_all), R.drawable.btn_folder,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                  ((MainChatPanel) getParent()).removeContact(true);
                }
              });
          dialog.setCancelButton(context.getString(R.string.close_one), R.drawable.btn_image,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                  ((MainChatPanel) getParent()).removeContact(false);
                }
              });
          dialog.useCompactButtons();
          dialog.setCancelable(true);
          dialog.show();
        } else {
          ((MainChatPanel) getParent()).removeContact(false);
        }
      }
    });
    addView(closeButton);
    closeButtonRect = Setting.getBounds(closeButton);
    miniButton = new ImageButtonEx(context, R.drawable.qqwndmini, R.drawable.qqwndmini_over,
        new AbsoluteLayout.LayoutParams(Setting.scaleSmall(28), closeButtonRect.height,
            closeButtonRect.left - Setting.scaleSmall(28), closeButtonRect.top));
    // Minimising calls removeContact(true), the same call as "close all" in the close dialog.
    miniButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((MainChatPanel) getParent()).removeContact(true);
      }
    });
    addView(miniButton);
    Setting.getBounds(miniButton);
    rightAvatarView.bringToFront();
    leftAvatarView.bringToFront();
    rightPanel.bringToFront();
    emptyListView.bringToFront();
    setClickable(true);
    setFocusable(false);
    // Runs after backgroundRect, headerRect and inputRect are set, because refreshMessages places
    // the message list from them.
    refreshMessages();
    refreshLayout.bringToFront();
    refreshViews();
    handler.postDelayed(focusTask, 500);
    // Members who are not golden get a game button left of Close, as wide as the space from the
    // left edge to Close.
    if (!Setting.isGoldenMember) {
      ImageButtonEx gameButton = new ImageButtonEx(context, context.getString(R.string.playgame),
          R.drawable.clearbg, 0, 0, false);
      gameButton.setTextColor(Color.DKGRAY);
      closeRect = Setting.getBounds(closeTextButton);
      gameButton.setLabelSize((float) Setting.scaleSmall(5));
      addView(gameButton, new AbsoluteLayout.LayoutParams(params.width - closeRect.left, closeRect.height,
          Setting.spacing, closeRect.top));
      gameButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          MobileToolUtils.showMenuPanel(context);
        }
      });
    }
    updateButtonBackground();
    closeTextButton.bringToFront();
    sendButton.bringToFront();
  }

  /** 是否官方聊天大厅 (无限大群 15554341675491593) */
  private boolean isTargetEmpty() {
        // The same literal in sendMessageToServer selects the unlimited-group send, and
        // refreshMembers, loadMembers and the quit command take their unlimited-group paths from
        // this check.
        return "15554341675491593".equals(target.getId());
  }

  /**
   * Prepends the stored messages that come before oldestTime and returns how many were added; 0
   * tells setupScrollLoad that no older history is left. Example: messages start at id 50 and the
   * store has ids 30 to 49. Twenty messages are prepended, oldestTime becomes 30 and 20 is
   * returned.
   */
  private int loadHistory() {
    if (!isGroupChat()) {
      List<QQMsg> list = msgStore.queryByUserBeforeId(((QQUserInfo) target).getUserName() + "_" + ownerId, oldestTime);
      if (list != null) {
        List<QQMsg> replies = msgStore.queryByUserBeforeId(ownerId + "_" + ((QQUserInfo) target).getUserName(), oldestTime);
        if (replies != null) {
          list.addAll(replies);
        }
        Collections.sort(list, new Comparator<QQMsg>() {
          @Override
          public int compare(QQMsg lhs, QQMsg rhs) {
            if (Long.parseLong(lhs.getTime()) > Long.parseLong(rhs.getTime()))
              return 1;
            else if (Long.parseLong(lhs.getTime()) == Long.parseLong(rhs.getTime()))
              return 0;
            else
              return -1;
          }
        });
        // Inserting the oldest-first list at index 0 keeps the whole list in time order, since
        // everything queried lies before the previous first message.
        messages.addAll(0, list);
        if (messages.size() > 0) {
          oldestTime = messages.get(0).getId();
        }
        return list.size();
      }
    } else {
      // A group is loaded only while the store and a group target are present; otherwise the
      // method falls through and returns 0.
      if (msgStore != null && target != null && !(target instanceof QQUserInfo)) {
        List<QQMsg> list = msgStore.queryByTagBeforeId(((QQGroupListInfo) target).getGroupID(), oldestTime);
        if (list != null && list.size() != 0) {
          Collections.sort(list, new Comparator<QQMsg>() {
            @Override
            public int compare(QQMsg lhs, QQMsg rhs) {
              if (Long.parseLong(lhs.getTime()) > Long.parseLong(rhs.getTime()))
                return 1;
              else if (Long.parseLong(lhs.getTime()) == Long.parseLong(rhs.getTime()))
                return 0;
              else
                return -1;
            }
          });
          messages.addAll(0, list);
          if (messages.size() > 0) {
            oldestTime = messages.get(0).getId();
          }
          return list.size();
        }
      }
    }
    return 0;
  }

  /**
   * Fetches the member JSON again, stores it under "listMimcMember" + user name + group id, and
   * copies the room details into target. loadMembers shows the cached copy before this runs, and
   * roomInfo keeps the parsed copy it had.
   */
  private void refreshMembers() {
    ResultCallback callback = new ResultCallback() {
      @Override
      public void onResult(Object data) {
        if (!isGroupChat()) {
            return;
        }
        if (data != null) {
          // This cache key is the one loadMembers reads on page 0, so the next opening of the
          // window starts from this reply.
          ConfigCache.putString(mContext, "listMimcMember" + Setting.userName + target.getId(), (String) data);
          takeRoomDetail(AppIntents.parseJson(RoomMembersInfo.class, (String) data));
        }
      }
    };
    if (isTargetEmpty()) {
      MimcManager.getInstance().queryUnlimitedGroupMembers(target.getId(), callback);
    } else {
      MimcManager.getInstance().queryGroupMembers(target.getId(), callback);
    }
  }

  // The room's name, notice, rule and size as the server keeps them, so that 群资料 shows and keeps them
  // however the chat was opened.
  private void takeRoomDetail(RoomMembersInfo info) {
    RoomMembersInfo.DataBean.TopicInfoBean topic = info == null || info.getData() == null ? null : info.getData().getTopicInfo();
    // Only a topic whose id equals the target's is applied, so a reply for another room leaves
    // this target unchanged.
    if (topic != null && target.getId().equals(topic.getTopicId())) {
      target.setTitle(topic.getTopicName());
      ((QQGroupListInfo) target).setMemo(topic.getBulletin());
      ((QQGroupListInfo) target).setRoomRule(topic.getRoomRule());
      ((QQGroupListInfo) target).setTotalCount(topic.getRoomScale());
    }
  }

  /**
   * Redraws the header for the current target. For a friend, the fallback icon depends on gender
   * code and golden status; for a group, it is the group default. It then shows the frame, sets
   * the name, and starts loadUserInfo for a friend or loads members from page 0 for a group.
   */
  private void refreshViews() {
    if (target == null || targetAvatarView == null) {
        return;
    }
    if (!isGroupChat()) {
      final QQUserInfo userInfo = (QQUserInfo) target;
      if (userInfo != null) {
        // Gender code 0 counts as male; any other code gets the girl icon.
        boolean male = 0 == Setting.getGenderCode(userInfo.getSex()) ? true : false;
        boolean vip = userInfo.isGoden();
        int icon;
        if (male) {
            icon = R.drawable.qq_login;
        } else {
            icon = R.drawable.qq_login_girl;
        }
        // Golden status replaces the fallback icon with the g_ variant of the same gender: a
        // golden female friend gets g_qq_login_girl.
        if (vip) {
          if (male)
                icon = R.drawable.g_qq_login;
            else
                icon = R.drawable.g_qq_login_girl;
        }
        // Status 1 uses the qq_unlogin placeholder, whatever the gender.
        if (userInfo.getStatus() == 1) {
          GlideUtil.loadRoundedImage(mContext, userInfo.getIcon(), R.drawable.qq_unlogin, targetAvatarView);
        } else {
          GlideUtil.loadRoundedImage(mContext, userInfo.getIcon(), icon, targetAvatarView);
        }
        if (!TextUtils.isEmpty(userInfo.getIcon())) {
            avatarView.setVisibility(View.VISIBLE);
            avatarView.bringToFront();
        } else {
            avatarView.setVisibility(View.INVISIBLE);
        }
      }
    } else {
      GlideUtil.loadRoundedImage(mContext, ((QQGroupListInfo) target).getHeadUrl(), R.drawable.bg_group_default_icon, targetAvatarView);
      if (!TextUtils.isEmpty(((QQGroupListInfo) target).getHeadUrl())) {
        avatarView.setVisibility(View.VISIBLE);
        avatarView.bringToFront();
      } else {
        avatarView.setVisibility(View.INVISIBLE);
      }
    }
    updateRoomPanel();
    if (!isGroupChat()) {
      // The friend's nickname is passed to resolveNickname, which matches it against the user
      // names in the Launcher's group lists. Because that method returns its input when nothing
      // matches, the title or user name fallback applies only when the nickname is empty.
      String nick = resolveNickname(mContext, ((QQUserInfo) target).getNickName());
      if (!TextUtils.isEmpty(nick)) {
          nameView.setText(nick);
      } else {
          nameView.setText(TextUtils.isEmpty(target.getTitle()) ? ((QQUserInfo) target).getUserName() : target.getTitle());
      }
      loadUserInfo(((QQUserInfo) target).getUserName());
    } else {
      nameView.setText(target.getTitle());
      memberPage = 0;
      loadMembers(0);
    }
    clearButtonView.setImageResource(R.drawable.qqstatusonline);
    refreshLayout.setVisibility(isGroupChat() ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Golden members see no right panel. Everyone else sees only the live radio poster, with its
   * count, name and in-room labels hidden.
   */
  private void updateRoomPanel() {
    if (Setting.loadUserInfo(mContext).isGoldenMember()) {
        rightPanel.setVisibility(View.INVISIBLE);
        return;
    }
    rightPanel.setVisibility(View.VISIBLE);
    roomPosterView.setBackgroundResource(R.drawable.qq_liveradio);
    roomInRoomView.setVisibility(View.GONE);
    roomCountView.setVisibility(View.GONE);
    roomNameView.setVisibility(View.GONE);
  }

  private void removeEmojiPanel() {
    if (emojiPanel != null) {
      removeView(emojiPanel);
      emojiPanel = null;
    }
  }

  /**
   * Used after the automatic 10-second stop and after a cancel. Resetting state to 1 lets the next
   * recording show its hints again through changeState.
   */
  final void stopRecording() {
    recording = false;
    changeState(1);
    record_time = 0;
  }

  /**
   * A tap closes "MenuPanel_1", and a press records the popup anchor. A long press opens the
   * message menu for that row and returns true, so no click follows.
   */
  private void setupListListeners() {
    messageList.setOnItemClickListener(new ListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (Launcher.getInstance(mContext) != null) {
          Launcher.getInstance(mContext).closeWindow("MenuPanel_1");
        }
      }
    });
    messageList.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN: {
            if (Launcher.getInstance(mContext) != null)
                Launcher.getInstance(mContext).closeWindow("MenuPanel_1");
            Setting.popupX = (int) event.getRawX();
            Setting.popupY = (int) event.getRawY();
            break;
          }
        }
        return false;
      }
    });
    messageList.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showMessageMenu(position);
        return true;
      }
    });

  }

  private void showVoiceMenu() {
    if (isGroupChat()) {
      this.voiceRecorder.start();
    } else {
      // Menu items are "label:COMMAND" strings. The listener compares event.getPara() with the
      // command part.
      Object[] menuItems = new Object[]{
          mContext.getString(R.string.MenuRecorder) + ":SEND_VOICE",
          mContext.getString(R.string.MenuVoiceCall) + ":CALL_VOICE"};
      final MenuPanel menu = new MenuPanel(mContext, menuItems);
      menu.setTag("MenuPanel_1");
      menu.setListener(Objects
          .requireNonNull(new EventPool()).new NoOpListener() {
        @Override
        public void onOperate(EventPool.OperateEvent event) {

          String cmd = event.getPara().toString();
          if (cmd.equals("SEND_VOICE")) {
            voiceRecorder.start();
          } else if (cmd.equals("CALL_VOICE")) {
            startVoiceCall();
          }
        }
      });
      if (Launcher.getInstance(mContext) != null) {
          Launcher.getInstance(mContext).desktopLayout.addView(menu);
      }
    }
  }

  /**
   * Asks the server about the relation between the user and the friend in peerUserInfo. Success 1
   * opens VoiceCallActivity; anything else shows the server's message. The failure and progress
   * callbacks do nothing.
   */
  private void startVoiceCall() {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("user", Setting.userName);
    params.put("toUser", peerUserInfo.getUserName());
    NetworkUtils.request(mContext, Setting.serverBaseUrl + "api/im/getUsersRelative.aspx", params, String.class, true, new NetworkUtils.NetworkCallback<String>() {
      @Override
      public void onSuccess(String result, String actionName) {
        Common common = AppIntents.parseJson(Common.class, result);
        if (common.getSuccess() == 1) {
          VoiceCallActivity.start(mContext, peerUserInfo.getUserName());
        } else {
            ToastUtils.show(common.getMessage());
        }
      }

      @Override
      public void onFailure(NetworkUtils.NetworkFialEnum fail, String message, String actionName) {

      }

      @Override
      public void onRequestSent(String actionName) {

      }

      @Override
      public void onResponse(String str) {

      }
    });
  }

  /**
   * Acts only when the state changes. State 2 shows the cancel hint only while recording, state 3
   * always shows the release hint, and state 1 is only recorded.
   */
  private void changeState(int state) {
    if (currentState != state) {
      currentState = state;
      if (state != 2) {
        if (state == 3) {
          dialogManager.showReleaseHint();
        }
      } else if (recording) {
        dialogManager.showCancelHint();
      }
    }
  }

  private void showSettingsMenu() {
    // Leaving the room needs a group and a loaded roomInfo. Dissolving appears only when the user
    // is the topic's owner account, and room details appear in any group. Where a condition fails,
    // the item is an empty string. Theme, bubble and restore items are always listed.
    Object[] menuItems = new Object[]{
        (isGroupChat() && roomInfo != null) ? mContext.getString(R.string.sign_out_room)
            + (roomInfo.getData().getTopicInfo() != null && Setting.userName.equals(roomInfo.getData().getTopicInfo().getOwnerAccount()) ? "" : "-") + ":OUT_ROOM" : "",
        isGroupChat() ? (roomInfo != null && roomInfo.getData().getTopicInfo() != null && Setting.userName.equals(roomInfo.getData().getTopicInfo().getOwnerAccount())) ? mContext
            .getString(R.string.dissolution_room)
            + "-:dissolution_room"
            : ""
            : "", isGroupChat() ? mContext.getString(R.string.detail_room) + ":RoomDetail" : "",
        mContext.getString(R.string.qqmain_changetheme) + ":qqmain_changetheme",
        mContext.getString(R.string.qq_message_bubble) + ":MessageBubble",
        mContext.getString(R.string.MenuRestoreToDefault)
            + ":RestoreToDefault"
      };
      final MenuPanel menu = new MenuPanel(mContext, menuItems);
    // Tagged "MenuPanel_2", unlike the "MenuPanel_1" tag that the touch handlers in this window
    // close on a press.
    menu.setTag("MenuPanel_2");
    menu.setListener(Objects
        .requireNonNull(new EventPool()).new NoOpListener() {

      // 处理菜单事件
      @Override
      public void onOperate(EventPool.OperateEvent event) {
        String cmd = event.getPara().toString();
        if (cmd.equals("qqmain_changetheme")) {
          // Changing the theme needs a golden member; anyone else gets a dialog whose Yes opens
          // the upgrade centre.
          if (!Setting.isGoldenMember) {
            CommonDialog dialog = new CommonDialog(mContext);
            dialog.setTitleText(mContext.getString(R.string.Tips));
            dialog.setMessageText(mContext.getString(R.string.qq_theme_nopay_tips));
            dialog.setIconId(R.drawable.icon_question);
            dialog.setConfirmButton(mContext.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog,
                      int whichButton) {
                    Launcher.getInstance(mContext)
                        .toggleTopMenu(true, mContext.getString(R.string.UpgradeCenter));
                  }
                });
            dialog.setCancelButton(mContext.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog,
                      int whichButton) {
                    dialog.cancel();
                  }
                });
            dialog.show();
            return;
          }
          ((MainChatPanel) getParent()).changeTheme();
        } else if (cmd.equals("RestoreToDefault")) {
          ((MainChatPanel) getParent()).resetTheme();
        } else if (cmd.equals("RoomDetail")) {
          int windowWidth = Math.min(Setting.screenWidth, Setting.screenHeight) * 4 / 5;
          int windowHeight = Setting.maxHeight < Setting.scaleSmall(490) ? Setting.maxHeight - Setting.avatarSize : Setting.scaleSmall(490);
          Launcher.getInstance(mContext).desktopLayout.addView(new GroupRoomDetailWindow(mContext, (QQGroupListInfo) target,
              new AbsoluteLayout.LayoutParams(windowWidth, windowHeight, (Setting.screenWidth - windowWidth) / 2, Setting.spacing), null));
        } else if (cmd.equals("MessageBubble")) {
          Launcher.getInstance(mContext).showQqBubbleDialog();
        } else if (cmd.equals("OUT_ROOM")) {
          final CommonDialog dialog = new CommonDialog(mContext);
          dialog.setIconId(R.drawable.icon_alert);
          dialog.setTitleText(mContext.getString(R.string.sign_out_room));
          dialog.setMessageText(String.format(
              mContext.getString(R.string.quit_room_tips), target.getTitle()));
          dialog.setConfirmButton(mContext.getString(R.string.yes),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                    int whichButton) {
                  // Leaving the unlimited group goes straight through the MIMCUser without a
                  // callback. Other groups use MimcManager.quitGroup, where null data means a
                  // network error. Both paths post "getRoomList_" + id on EventBus and then close
                  // this chat on the UI thread.
                  if (isTargetEmpty()) {
                    MimcManager.getInstance().getUser().quitUnlimitedGroup(Long.parseLong(getTargetId()), null);
                    EventBus.getDefault().post("getRoomList_" + getTargetId());
                    Launcher.getInstance(mContext).runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        ((MainChatPanel) getParent())
                            .removeContact(false);
                      }
                    });
                  } else {
                    MimcManager.getInstance().quitGroup(getTargetId(),
                        new ResultCallback() {
                          @Override
                          public void onResult(Object data) {
                            if (data == null) {
                              Launcher.getInstance(mContext)
                                  .runOnUiThread(
                                      new Runnable() {
                                        @Override
                                        public void run() {
                                          ToastUtils.show(R.string.net_error);
                                        }
                                      });
                              return;
                            }
                            EventBus.getDefault()
                                .post("getRoomList_" + getTargetId());
                            Launcher.getInstance(mContext)
                                .runOnUiThread(
                                    new Runnable() {
                                      @Override
                                      public void run() {
                                        ((MainChatPanel) getParent())
                                            .removeContact(false);
                                      }
                                    });
                          }
                        });
                  }
                }
              });
          dialog.setCancelButton(mContext.getString(R.string.no),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                    int whichButton) {
                  dialog.cancel();
                }
              });
          dialog.show();
        } else if (cmd.equals("dissolution_room")) {
          final CommonDialog dialog = new CommonDialog(mContext);
          dialog.setIconId(R.drawable.icon_alert);
          dialog.setTitleText(mContext.getString(R.string.dissolution_room));
          dialog.setMessageText(String.format(
              mContext.getString(R.string.dismiss_room_tips),
              target.getTitle()));
          dialog.setConfirmButton(mContext.getString(R.string.yes),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                    int whichButton) {
                  // Like quitGroup, dismissGroup treats null data as a network error. Otherwise
                  // the room list refresh is posted and this chat closes on the UI thread.
                  MimcManager.getInstance().dismissGroup(getTargetId(),
                      new ResultCallback() {
                        @Override
                        public void onResult(Object data) {
                          if (data == null) {
                            Launcher.getInstance(mContext)
                                .runOnUiThread(
                                    new Runnable() {
                                      @Override
                                      public void run() {
                                        ToastUtils.show(R.string.net_error);
                                      }
                                    });
                            return;
                          }
                          EventBus.getDefault().post("getRoomList_" + getTargetId());
                          Launcher.getInstance(mContext).runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                ((MainChatPanel) getParent()).removeContact(false);
                              }
                            });
                        }
                      });
                }
              });
          dialog.setCancelButton(mContext.getString(R.string.no),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                    int whichButton) {
                  dialog.cancel();
                }
              });
          dialog.show();
        }
      }
    });
    if (Launcher.getInstance(mContext) != null)
        Launcher.getInstance(mContext).desktopLayout.addView(menu);
  }

  // Show message context menu
  private void showMessageMenu(final int index) {
    if (messageAdapter == null) return;
    final List<QQMsg> messages = this.messages;
    if (messages == null) return;
    // index comes from the long-pressed row position, which matches the index in messages because
    // the adapter shows that list.
    final QQMsg msg = messages.get(index);
    if (msg == null) return;
    final QQUserInfo info = new QQUserInfo();
    info.setUserName(msg.getFriend());
    final String email = msg.getEmail();
    final boolean qqNumber = email.toLowerCase(Locale.getDefault()).endsWith("@qq.com") == true;
    // A message counts as the user's own when friend starts with Setting.userName: with user "me",
    // both "me" and "me_p1" qualify.
    boolean self = (msg.getFriend() == null || msg.getFriend().equals("")) ? false : msg.getFriend().startsWith(Setting.userName);
    Object[] items = null;
    // Own messages whose state is not 3 (still uploading or failed) get a resend item. Other
    // messages get a mute submenu with 1, 6, 12 and 24 hours, titled only when isOtherMuted allows
    // muting.
    if (self && msg.getMsgSendSuccess() != 3) {
      // Sent by me and not delivered
      items = new Object[]{
          // Copy message text
          mContext.getString(R.string.copy_chat_msg)
              + ":COPY_CHAT_MSG",

          mContext.getString(R.string.resend_msg)
              + "-:resend_msg",
          // Add to my QQ and send message
          mContext.getString(R.string.add_roomfriend)
              + ":ADD_FRIEND",
          mContext.getString(R.string.send_roomfriend) + ":SEND_FRIEND",
          !"".equals(email + "") ? mContext
              .getString((qqNumber == true ? R.string.chat_send_qq
                        : R.string.chat_send_email))
              + ":SEND_EMAIL" : "",
          // View user profile
            mContext.getString(R.string.qq_viewdetail)
                + ":ViewInfo",};
    } else {
      items = new Object[]{
          // Copy message text
            mContext.getString(R.string.copy_chat_msg)
                + "-:COPY_CHAT_MSG",
          // Add to my QQ and send message
            mContext.getString(R.string.add_roomfriend)
                + ":ADD_FRIEND",
            mContext.getString(R.string.send_roomfriend) + ":SEND_FRIEND",
          !"".equals(email + "") ? mContext
              .getString((qqNumber == true ? R.string.chat_send_qq
                        : R.string.chat_send_email))
              + ":SEND_EMAIL" : "",
          // View user profile
            mContext.getString(R.string.qq_viewdetail)
                + ":ViewInfo",
          new Object[]{
              // Gag this person
              (isOtherMuted(msg.getFriend()) && info.getGag() == 0) ? mContext
                  .getString(R.string.gag)
                  + "" : "",
              new Object[]{
                  mContext.getString(R.string.hours_1)
                      + ":HOUR_1_MENU",
                  mContext.getString(R.string.hours_6)
                      + ":HOUR_6_MENU",
                  mContext.getString(R.string.hours_12)
                      + ":HOUR_12_MENU",
                  mContext.getString(R.string.hours_24)
                      + ":HOUR_24_MENU",}},};
    }
    final MenuPanel menu = new MenuPanel(mContext, items);
    menu.setTag("MenuPanel_1");
    menu.setListener(Objects
        .requireNonNull(new EventPool()).new NoOpListener() {
      @TargetApi(11)
      @Override
      public void onOperate(EventPool.OperateEvent event) {
          String cmd = event.getPara().toString();
        if (cmd.equals("COPY_CHAT_MSG")) {
          try {
            ClipboardManager cbm = (ClipboardManager) mContext
                .getSystemService("clipboard");
            List<QQMsg> current = ChatWindow.this.messages;
            // The index is checked again against the current list, which may have changed while
            // the menu was open.
            if (current != null && index < current.size()) {
              cbm.setText(current.get(index).getContent());
            }
          } catch (Exception e) {
          } catch (NoClassDefFoundError e) {
          }
        } else if (cmd.equals("resend_msg")) {
          // The stored copy is deleted and the row removed before sending again. A path to a file
          // that still exists is sent as a picture or file; anything else is sent as text, exactly
          // as stored.
          List<QQMsg> current = ChatWindow.this.messages;
          if (current != null && index < current.size()) {
            QQMsg failedMsg = current.get(index);
            msgStore.deleteMsg(failedMsg);
            current.remove(index);
            String content = failedMsg.getContent();
            File resendFile = new File(content);
            if (resendFile.exists()) {
              if (content.endsWith(".png") || content.endsWith(".jpg")) {
                sendPictureFile(content);
              } else {
                sendImageFile(content);
              }
            } else {
              sendText(content);
            }
          }
        } else if (cmd.equals("ADD_FRIEND")) {
              AppIntents.postWithCallback(mContext, msg.getFriend(), null);
            } else if (cmd.equals("SEND_FRIEND")) {
            if (Launcher.getInstance(mContext) != null) {
              QQUserInfo friend = new QQUserInfo();
              friend.setUserName(msg.getFriend());
              Launcher.getInstance(mContext).openQQChatWindowFor(Setting.userName, friend);
            }
          } else if (cmd.equals("ViewInfo")) {
            if (!Setting.loadUserInfo(mContext).UserName.equals(msg.getFriend())) {
              Launcher.getInstance(mContext).openWindow(
                  new HostWindow(mContext, msg.getFriend(),
                      ((Launcher) mContext).createWindowLayoutParams()),
                  "FriendViewControl",
                  mContext.getString(R.string.personal_homepage), "");
            }
          } else if (cmd.equals("SEND_EMAIL")) {
            if (qqNumber == true) {
              String mobile = email.toLowerCase(Locale.getDefault()).replace("@qq.com", "");
              com.bramenex.Setting.openQq(mContext, mobile);
            } else {
              AppIntents.sendEmail(mContext, email);
            }
          } else if (cmd.equals("HOUR_1_MENU")) {
          // Durations are given in seconds (1 h = 3600, 6 h = 21600, 12 h = 43200, 24 h = 86400),
          // and action "3" is the mute case in manageMember.
          manageMember(info, "3", 60 * 60 * 1 + "");
        } else if (cmd.equals("HOUR_6_MENU")) {
          manageMember(info, "3", 60 * 60 * 6 + "");
        } else if (cmd.equals("HOUR_12_MENU")) {
          manageMember(info, "3", 60 * 60 * 12 + "");
        } else if (cmd.equals("HOUR_24_MENU")) {
            manageMember(info, "3", 60 * 60 * 24 + "");
          }
        }
    });
    if (Launcher.getInstance(mContext) != null)
        Launcher.getInstance(mContext).desktopLayout.addView(menu);
    }

    /**
     * An exception from a receiver that is already unregistered is swallowed, so calling this
     * twice is harmless.
     */
    private void unregisterReceiver() {
        try {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
        }
    }

    // 保存背景音乐设置
    public void saveBgMusicSetting(String name) {
        // Marks which of the two background-music options is selected, then persists the choice.
        Setting.setExclusiveFlag("HaveBgMusicSetting,NoBgMusicSetting", name);
        Setting.saveSetting(mContext, "BgMusicSetting", name);
    }

    /**
     * Runs on the "com.font.color.change" broadcast, so the input field picks up a colour or size
     * saved elsewhere.
     */
    private void reloadFontStyle() {
       textColor = Setting.readSetting(mContext, "text_color", "0");
       textSize = Setting.readSetting(mContext, "text_size", "");
       if (!textColor.equals("0"))
           inputField.setTextColor(Color.parseColor(textColor));
       if (!textSize.equals(""))
           inputField.setTextSize(Setting.scaleMedium((int) Setting.parseFloatSafe(textSize)));
       else {

           inputField.setTextSize(Setting.scaleMedium(13));
       }
    }

  /**
   * Stores the list itself, not a copy; later adds to it show through getMessages.
   */
  public void putMessages(String targetId, ArrayList<QQMsg> msgList) {
        messageCache.put(targetId, msgList);
    }

    /**
     * 添加一条消息到缓存中，并更新到相应的窗口
     *
     * @param targetId 消息所属的群组或朋友的Id
     * @param msg
     */
    public void appendMessage(String targetId, QQMsg msg) {
        // Does nothing unless this target id is already cached. The message is appended to the
        // cached list, and the adapter is switched to that list only when the id belongs to the
        // group or friend shown now.
        if (messageCache.containsKey(targetId)) {
            ArrayList<QQMsg> msgList = messageCache.get(targetId);
            msgList.add(msg);
            if (isGroupChat()) {
                if (((QQGroupListInfo) target).getGroupID()
                    .equals(targetId)) {
                    messageAdapter.setMessages(msgList);
                    messageList.post(new Runnable() {
                        @Override
                        public void run() {
                            // The scroll uses messages, which is the same object as the cached
                            // list when refreshMessages took it from the cache.
                            if (messages != null && messages.size() > 0) {
                                messageList.setSelection(messages.size() - 1);
                                messageList.smoothScrollToPosition(messages.size() - 1);
                            }
                        }
                    });
                }
            } else {
                if (((QQUserInfo) target).getUserName()
                    .equals(targetId)) {
                    messageAdapter.setMessages(msgList);
                    messageList.post(new Runnable() {
                        @Override
                        public void run() {
                            if (messages != null && messages.size() > 0) {
                                messageList.setSelection(messages.size() - 1);
                                messageList.smoothScrollToPosition(messages.size() - 1);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Decides whether the mute submenu is titled. It returns false outside groups and for identity
     * 0, and true for identity 2. For identity 1 it returns false when id is in groupMembers and
     * true otherwise; any other identity also gives true.
     */
    private boolean isOtherMuted(String id) {
        if (!(target instanceof QQGroupListInfo))
          return false;
      if (target.getIdEntity() == 0)
            return false;
        if (target.getIdEntity() == 2) {
            return true;
        } else if (target.getIdEntity() == 1) {
            if (groupMembers != null && groupMembers.size() != 0) {
                for (QQUserInfo info : groupMembers) {
                    if (info.getUserName().equals(id))
                        return false;
                }
            }
        }
        return true;
    }

  /**
   * Stores, shows and sends the text through createMessage, and returns null when the window
   * cannot hold the message yet.
   */
  public QQMsg sendText(String content) {

    return createMessage(content, true);
  }

    /**
     * Releases the visible message text views and closes "MenuPanel_1" when the window is hidden.
     */
    @Override
    public void onHidden() {
        super.onHidden();
        releaseTextViews();
        if (Launcher.getInstance(mContext) != null)
            Launcher.getInstance(mContext).closeWindow("MenuPanel_1");
    }

    private void loadUserInfo(String username) {
    MobileCircleApi.getUserInfo(mContext, username, new MobileCircleApi.ResultCallback() {
      @Override
      public void onSuccess(Object data) {
        // Each successful load resets the swap to false, so the friend's figure returns to the
        // right-hand view.
        peerUserInfo = (UserInfo) data;
        avatarMenuShown = false;
        setAvatarMenu(avatarMenuShown);
      }

      @Override
      public void onStart(String error) {
      }

      @Override
      public void onFailure(String error) {
      }

      @Override
      public void onCancel(String code) {
      }
    });

  }

  /**
   * With swapped false, the friend's figure goes into rightAvatarView and the user's own into
   * leftAvatarView; true reverses them. A stored show URL wins over the sex-based boy or girl
   * drawable, and selfUserInfo is loaded on first use.
   */
  private void setAvatarMenu(boolean swapped) {
    int selfIcon = R.drawable.qq_chat_right_boy;
    int peerIcon;
    if (peerUserInfo != null && mContext.getString(R.string.male).equals(peerUserInfo.getSex())) {
      peerIcon = R.drawable.qq_chat_right_boy;
    } else {
      peerIcon = R.drawable.qq_chat_right_gril;
    }
    if (peerUserInfo != null && !TextUtils.isEmpty(peerUserInfo.QQShowUrl)) {
      GlideUtil.loadFit(mContext, peerUserInfo.QQShowUrl, swapped ? leftAvatarView : rightAvatarView);
    } else {
      GlideUtil.loadResourceFit(mContext, peerIcon, swapped ? leftAvatarView : rightAvatarView);
    }
    if (selfUserInfo == null) {
      selfUserInfo = Setting.loadUserInfo(mContext);
    }
    if (!mContext.getString(R.string.male).equals(selfUserInfo.getSex())) {
      selfIcon = R.drawable.qq_chat_right_gril;
    }
    if (!TextUtils.isEmpty(selfUserInfo.QQShowUrl)) {
      GlideUtil.loadFit(mContext, selfUserInfo.QQShowUrl, swapped ? rightAvatarView : leftAvatarView);
    } else {
      GlideUtil.loadResourceFit(mContext, selfIcon, swapped ? rightAvatarView : leftAvatarView);
    }
  }

  // Upload a file that is not a picture
  private void sendImageFile(final String path) {
    // The local path is shown as a message at once; the string returned by the upload, not the
    // path, is what reaches the server.
    final QQMsg message = createMessage(path, false);
    if (!isGroupChat()) {
      // Returns when the picker was started from another friend's window, as recorded in
      // Launcher.lastSearchText.
      if (target == null || !((QQUserInfo) target).getUserName().equals(
          Launcher.lastSearchText)) {
        return;
      }

      File file = new File(path);
      QQWebApi.uploadFile(mContext, file, new ResultCallback() {
        @Override
        public void onResult(Object data) {
          String content = (String) data;
          sendMessageToServer(mContext, target, content, message, false);
        }
      });
      messageList.setSelection(messages.size() - 1);
    } else {
      if (target == null || !((QQGroupListInfo) target).getGroupID().equals(Launcher.currentPath))
        return;
      if (target instanceof QQGroupListInfo && target.getGag() == 1) {
          ToastUtils.show(R.string.gag_can_not_send);
          return;
      }
      File file = new File(path);
      QQWebApi.uploadFile(mContext, file, new ResultCallback() {
        @Override
        public void onResult(Object data) {
          String content = (String) data;
            sendMessageToServer(mContext, target, content, message, true);
        }
      });
    }
  }

  // 发送图片
  private void sendPictureFile(final String path) {
    // Unlike the file and video senders, this one does nothing until the adapter exists.
    if (messageAdapter == null)
      return;
    final QQMsg message = createMessage(path, false);
    final File file = new File(path);
    if (!isGroupChat()) {
      if (target == null || !((QQUserInfo) target).getUserName().equals(
          Launcher.lastSearchText)) {
        return;
      }

      QQWebApi.uploadFile(mContext, file, new ResultCallback() {
        @Override
        public void onResult(Object data) {
          String content = (String) data;
          sendMessageToServer(mContext, target, content, message, false);
        }
      });
      messageList.setSelection(messages.size() - 1);
    } else {
      if (target == null || !((QQGroupListInfo) target).getGroupID().equals(Launcher.currentPath))
        return;
      if (target instanceof QQGroupListInfo && target.getGag() == 1) {
          ToastUtils.show(R.string.gag_can_not_send);
          return;
      }
      QQWebApi.uploadFile(mContext, file, new ResultCallback() {
        @Override
        public void onResult(Object data) {
          String content = (String) data;
          sendMessageToServer(mContext, target, content, message, true);
        }
      });
    }

  }

  // 发送视频
  private void sendVideoFile(final String path) {
    // Follows the same path check as the other senders, comparing against lastSearchText for a
    // friend and currentPath for a group.
    final QQMsg message = createMessage(path, false);
    if (!isGroupChat()) {
      if (target == null || !((QQUserInfo) target).getUserName().equals(
          Launcher.lastSearchText)) {
        return;
      }

      QQWebApi.uploadFile(mContext, new File(path), new ResultCallback() {
        @Override
        public void onResult(Object data) {
          String content = (String) data;
          sendMessageToServer(mContext, target, content, message, false);
        }
      });
      messageList.setSelection(messages.size() - 1);
    } else {
      if (target == null || !((QQGroupListInfo) target).getGroupID().equals(Launcher.currentPath))
        return;
      File file = new File(path);
      QQWebApi.uploadFile(mContext, file, new ResultCallback() {
        @Override
        public void onResult(Object data) {
          String content = (String) data;
          sendMessageToServer(mContext, target, content, message, true);
        }
      });
    }

  }

  /**
   * Shows the search page in a web panel inside a dialog. A command such as "cmd:a^b" sets
   * qqShowUrl to "a" and qqShowCode to "b". Confirm buys the code: VerifyResult 0 saves the URL in
   * the user's profile and shows it in rightAvatarView. Both fields are cleared after success or
   * failure.
   */
  private void showQQShowDialog() {
    WebPanel webPanel = new WebPanel(mContext, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
        AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0), Setting.defaultServerUrl + "tools/SearchQQShow.aspx");
    webPanel.bringToFront();
    webPanel.setTag("WebControl");
    webPanel.setCommandListener(Objects
        .requireNonNull(new EventPool()).new NoOpListener() {
      @Override
      public void onOperate(EventPool.OperateEvent event) {
        String url = event.getPara().toString();
        url = url.replace("cmd:", "");
        String[] arr = url.split("\\^");
        qqShowUrl = arr[0];
        qqShowCode = arr[1];
      }
    });
    webPanel.setBackgroundColor(Color.TRANSPARENT);
    webPanel.webView.setBackgroundColor(Color.TRANSPARENT);
    CommonDialog dialog = new CommonDialog(mContext);
    dialog.setIconId(R.drawable.icon_alert);
    dialog.setTitleText(mContext.getString(R.string.QQshow));
    dialog.setMessageText("");
    dialog.setConfirmButton(mContext.getString(R.string.confirm),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            // Without a chosen code, confirm shows a toast and returns, leaving the dialog open.
            if (qqShowCode.equals("")) {
              Setting.showToast(
                  mContext, mContext.getString(R.string.ex_QQshow));
              return;
            }
            QQWebApi.buyQQShow(mContext, qqShowCode, new MobileCircleApi.ResultCallback() {
              @Override
              public void onSuccess(Object data) {
                XmlDom dom = (XmlDom) data;
                int result = BooleanUtils.toInt(dom.text("VerifyResult"));
                String msg = BooleanUtils.safeString(dom.text("Tips"));
                if (!TextUtils.isEmpty(msg)) {
                  Setting.showToast(mContext, msg);
                }
                if (result == 0) {
                  boolean male = true;
                  if (selfUserInfo != null)
                    male = mContext.getString(R.string.male).equals(selfUserInfo.getSex());
                  selfUserInfo.QQShowUrl = qqShowUrl;
                  Setting.saveUserInfoWithContext(mContext, selfUserInfo);
                  if (!TextUtils.isEmpty(qqShowUrl)) {
                    GlideUtil.loadFit(mContext, qqShowUrl, rightAvatarView);
                  }
                }
                qqShowUrl = "";
                qqShowCode = "";
              }
              @Override
              public void onStart(String error) {
              }
              @Override
              public void onFailure(String timeout) {
                qqShowUrl = "";
                qqShowCode = "";
                Setting.showToast(mContext, mContext.getString(R.string.FindPassFalureSingal));
              }
              @Override
              public void onCancel(String code) {
              }
            });
            dialog.cancel();
          }
        });
    dialog.setCancelButton(mContext.getString(R.string.cancel),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
          }
        });
    dialog.setView(webPanel);
    dialog.setCancelable(true);
    dialog.setHeight(Setting.screenHeight * 3 / 4);
    dialog.show();
  }

  // Show voice and notification settings menu
  private void showVoiceSettings() {
    // The exclusive flags are set from the stored settings before the menu is built. Per-group
    // notifications default to on and voice prompts to off; the global "qqmsg_no" defaults to off.
    if (isGroupChat() && roomInfo != null) {
      Setting.setExclusiveFlag("qqmsg_notify_open,qqmsg_notify_close",
          (BooleanUtils.toBoolean(Setting.readSettingText(mContext, "qqmsg_notify" + getTargetId(),
              true)) == true ? "qqmsg_notify_open"
              : "qqmsg_notify_close"));
      Setting.setExclusiveFlag("qqmsg_voice_open,qqmsg_voice_close",
          (BooleanUtils.toBoolean(Setting.readSettingText(mContext, "qqmsg_voice" + getTargetId(),
              false)) == true ? "qqmsg_voice_open"
              : "qqmsg_voice_close"));
    }
    Setting.setExclusiveFlag("qqmsg_no_open,qqmsg_no_close",
        (BooleanUtils.toBoolean(Setting.readSettingText(mContext, "qqmsg_no",
            false)) == true ? "qqmsg_no_open"
            : "qqmsg_no_close"));
    // VoiceEngines entries have the form "label:id", and each becomes "label:voice_id";
    // setVoiceSpeaker builds its option list from the same resource.
    String[] voices = mContext.getString(R.string.VoiceEngines).split(",");
    Object[] items = new Object[voices.length];
    for (int i = 0; i < voices.length; i++) {
      String[] s = voices[i].split(":");
      items[i] = s[0] + ":" + "voice_" + s[1];
    }
    String toggleItem = (voicePlayEnabled == false ? mContext
        .getString(R.string.new_message_open) : mContext
        .getString(R.string.new_message_close)) + ":OpenOrClose";
    if (reading) {
      String stopItem = mContext.getString(R.string.MenuStopRead) + ":StopRead";
    }
    String readItem = mContext.getString(R.string.MenuvoiceMenu) + ":ReadSetting";
    boolean playBgMusic = Setting.isSettingTrue("HaveBgMusicSetting");
    String bgMusicItem = mContext.getString(R.string.MenuBgMusicSetting) + ":BgMusicSetting";
    String haveBgMusicItem = mContext.getString(R.string.MenuHaveBgMusicSetting) + ":HaveBgMusicSetting";
    String noBgMusicItem = mContext.getString(R.string.MenuNoBgMusicSetting) + ":NoBgMusicSetting";
    Object[] menuItems = new Object[]{
        isGroupChat()
            ? new Object[]{
            mContext.getString(R.string.qqmsg_notify) + "",
            new Object[]{
                mContext.getString(R.string.new_message_open)
                    + ":qqmsg_notify_open",
                mContext.getString(R.string.new_message_close)
                    + ":qqmsg_notify_close"}} : "",
        isGroupChat()
            ? new Object[]{
            mContext.getString(R.string.qqmsg_voice) + "",
            new Object[]{
                mContext.getString(R.string.new_message_open)
                    + ":qqmsg_voice_open",
                mContext.getString(R.string.new_message_close)
                    + ":qqmsg_voice_close"}} : "",
        new Object[]{mContext.getString(R.string.qqmsg_no) + "",
            new Object[]{mContext.getString(R.string.new_message_open) + ":qqmsg_no_open",
                mContext.getString(R.string.new_message_close) + ":qqmsg_no_close"}}
    };
    MenuPanel menu;
    try {
      menu = new MenuPanel(mContext, menuItems);
      menu.setTag("MenuPanel_1");
      menu.setListener(Objects
          .requireNonNull(new EventPool()).new NoOpListener() {
        @Override
        public void onOperate(EventPool.OperateEvent event) {
          String cmd = event.getPara().toString();
          // "voice_" is six characters long, so substring(6) turns "voice_x" into the speaker id
          // "x".
          if (cmd.startsWith("voice_")) {
            setVoiceSpeaker(cmd.substring(6));
          } else if (cmd.equals("HaveBgMusicSetting")
              || cmd.equals("NoBgMusicSetting")) {
            saveBgMusicSetting(cmd);
          } else if (cmd.equals("StopRead")) {

          } else if (cmd.equals("OpenOrClose")) {// Turn voice message on/off
            voicePlayEnabled = !voicePlayEnabled;
            Setting.saveBoolSetting(mContext, "qqvoiceplay_flag",
                voicePlayEnabled);
            int resId = voicePlayEnabled == true ? R.drawable.qqvoice_open
                : R.drawable.qqvoice_close;
            voiceToggleView.setImageResource(resId);
          } else if (cmd.equals("qqmsg_notify_open")) {
            Setting.setExclusiveFlag(
                "qqmsg_notify_open,qqmsg_notify_close",
                "qqmsg_notify_open");
            Setting.saveBoolSetting(mContext, "qqmsg_notify" + getTargetId(),
                true);
          } else if (cmd.equals("qqmsg_notify_close")) {
            Setting.setExclusiveFlag(
                "qqmsg_notify_open,qqmsg_notify_close",
                "qqmsg_notify_close");
            Setting.saveBoolSetting(mContext, "qqmsg_notify" + getTargetId(),
                false);
          } else if (cmd.equals("qqmsg_voice_open")) {
            Setting.setExclusiveFlag(
                "qqmsg_voice_open,qqmsg_voice_close",
                "qqmsg_voice_open");
            Setting.saveBoolSetting(mContext, "qqmsg_voice" + getTargetId(), true);
          } else if (cmd.equals("qqmsg_voice_close")) {
            Setting.setExclusiveFlag(
                "qqmsg_voice_open,qqmsg_voice_close",
                "qqmsg_voice_close");
            Setting.saveBoolSetting(mContext, "qqmsg_voice" + getTargetId(), false);
          } else if (cmd.equals("qqmsg_no_open")) {
            Setting.setExclusiveFlag("qqmsg_no_open,qqmsg_no_close", "qqmsg_no_open");
            Setting.saveBoolSetting(mContext, "qqmsg_no",
                true);
            // Besides saving the setting, qqMsgDisabled is flipped at once on MobileQQIconView, so
            // the change takes effect before anything reads the setting again.
            MobileQQIconView.qqMsgDisabled = true;
          } else if (cmd.equals("qqmsg_no_close")) {
            Setting.setExclusiveFlag("qqmsg_no_open,qqmsg_no_close", "qqmsg_no_close");
            Setting.saveBoolSetting(mContext, "qqmsg_no",
                false);
            MobileQQIconView.qqMsgDisabled = false;
          }
        }
      });
      if (Launcher.getInstance(mContext) != null)
          Launcher.getInstance(mContext).desktopLayout.addView(menu);
    } catch (Exception e) {
    }
  }

  // Show emoji panel
  private void showEmojiPanel() {
    // The panel is 7/10 of the dialog width and 27/168 of the dialog height, and its bottom
    // touches the toolbar's top. With a dialog 864 wide and 490 high, it is 604 by 78 and starts
    // 78 above buttonRect.top.
    int emojiPanelWidth = Math.min(Setting.screenWidth, Setting.screenHeight) * 4 / 5;
    int emojiPanelHeight = Setting.maxHeight < Setting.scaleSmall(490) ? Setting.maxHeight
        - Setting.avatarSize : Setting.scaleSmall(490);
    emojiPanel = new EmojiPanelWindow(this, mContext, "QQ",
        new AbsoluteLayout.LayoutParams(emojiPanelWidth * 7 / 10, emojiPanelHeight * 27 / 168,
            (Setting.screenWidth - emojiPanelWidth) / 11, buttonRect.top
            - emojiPanelHeight * 27 / 168));
    addView(emojiPanel);
  }

  // Show font setting panel
  private void showFontPanel() {
    int fontPanelWidth = Math.min(Setting.screenWidth, Setting.screenHeight) * 4 / 5;
    int fontPanelHeight = Setting.maxHeight < Setting.scaleSmall(490) ? Setting.maxHeight
        - Setting.avatarSize : Setting.scaleSmall(490);
    // The font panel is the same size but starts only height*12/168 above the toolbar (35 for a
    // height of 490), so it overlaps the toolbar row.
    fontPanel = new FontSettingWindow(this, mContext, "QQFont",
        new AbsoluteLayout.LayoutParams(fontPanelWidth * 7 / 10, fontPanelHeight * 27 / 168,
            (Setting.screenWidth - fontPanelWidth) / 11, buttonRect.top
            - fontPanelHeight * 12 / 168));
    addView(fontPanel);
  }

  private void setupScrollLoad() {
    // Scroll listener for loading more history messages
    messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        int firstVisible = view.getFirstVisiblePosition();
        // State 0 is the idle scroll state, so history loads once per fling that ends with the
        // first row visible.
        if (scrollState == 0) {
          if (firstVisible == 0) {
              // Reach top, load older messages
            if (hasMoreHistory) {
              int msgCount = loadHistory();
              if (msgCount == 0) {
                  hasMoreHistory = false;
              }
              messageAdapter.updateMessages(messages, target);
              if (messageList != null) {
                // Selecting msgCount keeps the row that was first before the load in view: after
                // 20 older messages are prepended, row 20 is that row.
                messageList.setSelection(msgCount);
              }
            }
          }
        }
      }
      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
                           int visibleItemCount, int totalItemCount) {
      }
    });
  }

  /**
   * A null target counts as a private chat.
   */
  public boolean isGroupChat() {
    return (target != null && target instanceof QQGroupListInfo);
  }

  /**
   * The Runnable is called directly with run(), so the capture happens on the calling thread. It
   * draws the root view into an ARGB_4444 bitmap, makes sure storageDir/qqimage/ exists, and saves
   * the image there as the current milliseconds with ".jpg" through saveBitmap.
   */
  private void captureScreen() {
    Runnable capture = new Runnable() {
      public void run() {
        View v = getRootView();
        try {
          screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_4444);
          Canvas canvas = new Canvas(screenshot);
          v.draw(canvas);
          baos = new ByteArrayOutputStream();
          screenshot.compress(Bitmap.CompressFormat.JPEG, 100, baos);
          File dir = new File(Setting.storageDir + "qqimage/");
          if (!dir.exists()) {
            dir.mkdirs();
          }
          saveBitmap(screenshot, Setting.storageDir + "qqimage/"
                   + System.currentTimeMillis() + ".jpg");
        } catch (Exception e) {
        } finally {
          try {
              if (baos != null) {
                  baos.close();
              }
            if (screenshot != null)
              if (!screenshot.isRecycled()) {
                screenshot = null;
              }
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    };
    try {
        capture.run();
    } catch (Exception e) {
        e.printStackTrace();
    }
  }

  // Store message and add it to the adapter, optionally sending it
  public QQMsg createMessage(String content, boolean send) {
    boolean isGroup = isGroupChat();
    final QQMsg msg;
    // Group messages carry the bare user name, the group id as tag, and the room name and avatar
    // that toMessageJson puts on the wire.
    if (isGroup) {
      msg = new QQMsg();
      msg.setFriend(Setting.userName);
      msg.setContent(content);
      msg.setTime(System.currentTimeMillis() + "");
      msg.setTag(((QQGroupListInfo) target).getGroupID());
      msg.setMsgSendSuccess(3);
      msg.setNickName(Setting.nickName);
      if (content != null && content.startsWith("RedBag^@^")) {
        msg.setType(7);
      } else if (MobileQQIconView.isPlainTextMsg(content)) {
        msg.setType(13);
      } else {
        msg.setType(0);
      }
      msg.setMessageBubble(Setting.loadUserInfo(mContext).QQBubble);
      msg.setRoomName(target.getTitle());
      msg.setIconUrl(Setting.loadUserInfo(mContext).HeadIMG);
      if (msgStore == null || messages == null || messageAdapter == null)
        return null;

      MobileQQIconView.pendingMsgs.add(msg);

      if (messages != null) {
        messages.add(msg);
      }
      if (messageAdapter != null) {
        messageAdapter.updateMessages(messages, target);
      }
      messageList.setSelection(messages.size() - 1);

      Launcher.getInstance(mContext).getDock()
          .messageBar.addGroupMessage(msg);
    } else {
      if (target instanceof QQGroupListInfo && target.getGag() == 1) {
        ToastUtils.show(R.string.gag_can_not_send);
          return null;
      }
      msg = new QQMsg();
      // Private messages use the "userName_targetId" key and the friend's nickname, matching the
      // form recordTask uses for voice messages.
      msg.setFriend(Setting.userName + "_" + target.getId());
      msg.setContent(content);
      msg.setTime(System.currentTimeMillis() + "");
      msg.setNickName(((QQUserInfo) target).getNickName());
      if (content != null && content.startsWith("RedBag^@^")) {
        msg.setType(7);
      } else if (MobileQQIconView.isPlainTextMsg(content)) {
        msg.setType(13);
      } else {
          msg.setType(0);
      }
      msg.setMessageBubble(Setting.loadUserInfo(mContext).QQBubble);
      msg.setMsgSendSuccess(3);
      if (msgStore == null || messages == null || messageAdapter == null)
        return null;

      MobileQQIconView.pendingMsgs.add(msg);

      messages.add(msg);
      messageAdapter.updateMessages(messages, target);
      messageList.setSelection(messages.size() - 1);

      Launcher.getInstance(mContext).getDock().messageBar.addMessage(
          target.getId(),
          ((QQUserInfo) target).getNickName(), msg.getContent(), msg.getTime(),
          ((QQUserInfo) target).getIcon());
    }
    if (send) {
      sendMessageToServer(mContext, target, content, msg, isGroup);
    }
    if (!reading) {
      ThemeManager.stripHtmlTags(content);
      messages.size();
    }
    return msg;
  }

  // Send this message to server
  public static void sendMessageToServer(Context context, QQBaseInfo target, String content, final QQMsg msg, boolean isGroup) {
    MIMCUser user = MimcManager.getInstance().getUser();
    if (isGroup) {
      try {
        String strJson = toMessageJson(msg, content);
        String groupId = ((QQGroupListInfo) target).getGroupID();
        // The same fixed id that isTargetEmpty checks selects sendUnlimitedGroupMessage instead of
        // sendGroupMessage.
        if (groupId.equals("15554341675491593")) {
            user.sendUnlimitedGroupMessage(BooleanUtils.toLong(groupId), strJson.getBytes());
        } else {
            user.sendGroupMessage(BooleanUtils.toLong(groupId), strJson.getBytes());
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      try {
        String strJson = toTextJson(Setting.nickName, content,
            Setting.loadUserInfo(context).QQBubble,
            Setting.loadUserInfo(context).Email, Setting.loadUserInfo(context).HeadIMG);
        user.sendMessage(((QQUserInfo) target).getUserName(), strJson.getBytes());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The first call creates the list with its adapter and listeners. After that, a cached list for
   * the target is shown directly; without one, loadMessagesTask loads it in the background.
   */
  public void refreshMessages() {
      if (messageList == null) {
          messageList = new ListView(mContext);
        messageList.setDivider(null);
        messageList.setSelector(R.drawable.transparent);
        messageAdapter = new MessageListAdapter(this, mContext, messages, target, false);
        messageList.setAdapter(messageAdapter);
          // Setting.makeLayoutParams takes x, y, width, height, unlike the width, height, x, y
          // order of the AbsoluteLayout.LayoutParams constructor.
          addView(messageList, Setting.makeLayoutParams(0, backgroundRect.top, headerRect.left, inputRect.top - backgroundRect.top));
          setupListListeners();
          setupScrollLoad();
      }
      ArrayList<QQMsg> list = getMessages(target.getId());
      if (list == null) {
          TaskExecutors.getInstance().execute(loadMessagesTask);
      } else {
          messages = list;
        messageAdapter.updateMessages(list, target);
        messageList.post(new Runnable() {
          @Override
          public void run() {
            messageList.setSelection(messages.size() - 1);
            messageList.smoothScrollToPosition(messages.size() - 1);
          }
        });
      }
  }

  public ArrayList<QQMsg> getMessages(String targetId) {
    return messageCache.get(targetId);
  }

  /**
   * The recorder's listener is cleared before cancel and stop, so no further onRecordStart
   * arrives. The handler's queue is emptied and its reference cleared, so pending posts and
   * messages find no window. messages.clear() also empties the cached entry and the adapter's
   * list, because they are the same object.
   */
  @Override
  public void onRemoved() {
    unregisterReceiver();
    if (Launcher.getInstance(mContext) != null)
        Launcher.getInstance(mContext).closeWindow("MenuPanel_1");
    releaseTextViews();
    if (QqMainPanel.noSortTable.containsKey(targetId))
        QqMainPanel.noSortTable.remove(targetId);
    if (voiceRecorder != null) {
      voiceRecorder.setListener((VoiceRecorder.OnStartListener) null);
      voiceRecorder.cancel();
      voiceRecorder.stop();
      voiceRecorder = null;
    }
      if (messageAdapter != null) {
          messageAdapter.release();
          messageAdapter = null;
      }
    if (handler != null) {
        handler.removeCallbacksAndMessages(null);
        handler.clearChatRef();
        handler = null;
    }
    if (Launcher.getInstance(mContext) != null)
        Launcher.getInstance(mContext).toggleSoftInput(false);
      containerLayout = null;
    if (memberListView != null) {
        memberListView = null;
        memberAdapter = null;
    }
    removeAllViews();
    dialogManager = null;
    if (messages != null) {
      messages.clear();
      messages = null;
    }
      emojiPanel = null;
      parentController = null;
  }

    /**
     * Only page 0 loads here. With cached JSON, that copy is shown first and refreshMembers then
     * updates the cache in the background. Without a cache, the query's reply is cached, parsed
     * and shown, and a null reply shows a network error toast.
     */
    private void loadMembers(final int page) {
        if (!isGroupChat()) {
            return;
        }

        if (memberAdapter == null) {
            memberAdapter = new MemberAdapter();
            memberListView.setAdapter(memberAdapter);
        }
        if (page == 0) {
            String roomInfoString = ConfigCache.getStringOrDefault(mContext,
                "listMimcMember" + Setting.userName + target.getId(), "");
            if (!TextUtils.isEmpty(roomInfoString)) {
                roomInfo = AppIntents.parseJson(RoomMembersInfo.class,
                    roomInfoString);
                loadMemberPage(page);
                refreshMembers();
            } else {
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onResult(Object data) {
                        if (!isGroupChat()) {
                            return;
                        }
                        if (data != null) {
                            ConfigCache.putString(mContext,
                                "listMimcMember" + Setting.userName + target.getId(), (String) data);
                            roomInfo = AppIntents.parseJson(RoomMembersInfo.class, (String) data);
                            takeRoomDetail(roomInfo);
                            loadMemberPage(page);
                        } else {
                            Launcher.getInstance(mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                  ToastUtils.show(R.string.net_error);
                                }
                              });
                        }
                    }
                };
                if (isTargetEmpty()) {
                    MimcManager.getInstance().queryUnlimitedGroupMembers(target.getId(), callback);
                } else {
                    MimcManager.getInstance().queryGroupMembers(target.getId(), callback);
                }
            }
        }

    }

  /**
   * A non-zero current page value is used as both gradient colours of Send and Close, with the
   * same corner radius in all eight radius entries. Page 0 gives the selector drawable.
   */
  public void updateButtonBackground() {
      int page = Launcher.getInstance(mContext)
          .getCurrentPage();
      if (page != 0) {
          int[] colors = new int[] {page, page};
          float[] radius = new float[]{Setting.cornerRadius,
              Setting.cornerRadius, Setting.cornerRadius,
              Setting.cornerRadius, Setting.cornerRadius,
              Setting.cornerRadius, Setting.cornerRadius,
              Setting.cornerRadius};
          sendButton.setBackgroundDrawable(ThemeManager
              .createGradientBackground(colors, radius));

          closeTextButton
              .setBackgroundDrawable(ThemeManager
                  .createGradientBackground(colors, radius));

      } else {
          sendButton.setBackgroundResource(R.drawable.qq_btn_selector);
          closeTextButton.setBackgroundResource(R.drawable.qq_btn_selector);
      }
  }

    /**
     * Repeats the constructor's layout chain for the new window size. The order matters, because
     * each view is placed from bounds read off the one set just before. The mix of
     * makeLayoutParams (x, y, w, h) and the LayoutParams constructor (w, h, x, y) follows the same
     * positions as the constructor.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams)
    {
        setLayoutParams(layoutParams);
        windowSettings = Setting.getBounds(layoutParams);
        avatarView.setLayoutParams(Setting.makeLayoutParams(Setting.marginSmall, Setting.marginSmall, Setting.avatarSize, Setting.avatarSize));
        avatarBgRect = Setting.getBounds(avatarView);
        targetAvatarView.setLayoutParams(Setting.makeLayoutParams(avatarBgRect.left + Setting.dividerSize, avatarBgRect.top + Setting.dividerSize, Setting.avatarSize - Setting.paddingSmall, Setting.avatarSize - Setting.paddingSmall));
        targetAvatarRect = Setting.getBounds(targetAvatarView);
        nameView.setLayoutParams(Setting.makeLayoutParams(targetAvatarRect.right + Setting.spacing, targetAvatarRect.top, Setting.titleWidth, Setting.lineHeight));
        nameView.setSingleLine();
        nameRect = Setting.getBounds(nameView);
        zoneIcon.setLayoutParams(Setting.makeLayoutParams(nameRect.left, nameRect.bottom + Setting.offsetSmall, Setting.iconSize, Setting.iconSize));
        avatarRect = Setting.getBounds(zoneIcon);
        clearButtonView.setLayoutParams(Setting.makeLayoutParams(avatarRect.right + Setting.spacingMedium, avatarRect.top, Setting.iconSize, Setting.iconSize));
        clearRect = Setting.getBounds(clearButtonView);
        infoView.setLayoutParams(Setting.makeLayoutParams(clearRect.right + Setting.spacing, clearRect.top - Setting.offsetSmall, layoutParams.width - clearRect.right, Setting.lineHeight));
        videoButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonSize, Setting.buttonSize, Setting.spacing, clearRect.bottom + Setting.toolbarGap));
        lastRect = Setting.getBounds(videoButton);
        audioButton.setLayoutParams(new AbsoluteLayout.LayoutParams(lastRect.width, lastRect.height, lastRect.right + Setting.spacing, lastRect.top));
        lastRect = Setting.getBounds(audioButton);
        robotButton.setLayoutParams(new AbsoluteLayout.LayoutParams(0, lastRect.height, lastRect.right, lastRect.top));
        Setting.LayoutBounds rvb = Setting.getBounds(robotButton);
        imageButton.setLayoutParams(new AbsoluteLayout.LayoutParams(lastRect.width, lastRect.height, rvb.right + Setting.spacing, lastRect.top));
        lastRect = Setting.getBounds(imageButton);
        fileButton.setLayoutParams(new AbsoluteLayout.LayoutParams(lastRect.width, lastRect.height, lastRect.right + Setting.spacing, lastRect.top));
        lastButtonRect = Setting.getBounds(fileButton);

        if (isGroupChat() && ((QQGroupListInfo) target).getIdEntity() != 0) {
            addMemberButton.setLayoutParams(new AbsoluteLayout.LayoutParams(lastButtonRect.width, lastButtonRect.height, lastButtonRect.right + Setting.spacing, lastButtonRect.top));
            lastButtonRect = Setting.getBounds(addMemberButton);
            addMemberButton.setVisibility(View.VISIBLE);
        } else {
            lastButtonRect = Setting.getBounds(fileButton);
            addMemberButton.setVisibility(View.GONE);
        }

        voiceToggleView.setLayoutParams(new AbsoluteLayout.LayoutParams(lastButtonRect.width, lastButtonRect.height, lastButtonRect.right + Setting.spacing, lastButtonRect.top));
        lastButtonRect = Setting.getBounds(voiceToggleView);
        settingView.setLayoutParams(new AbsoluteLayout.LayoutParams(lastButtonRect.width, lastButtonRect.height, lastButtonRect.right + Setting.spacing, lastButtonRect.top));
        topDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutParams.width, Setting.dividerSize, 0, lastRect.bottom + Setting.toolbarGap));
        backgroundView.setLayoutParams(Setting.makeLayoutParams(0, lastRect.bottom + Setting.toolbarGap, layoutParams.width - Setting.sidePanelWidth - Setting.dividerSize, layoutParams.height - lastRect.bottom - Setting.toolbarGap));
        backgroundRect = Setting.getBounds(backgroundView);
        refreshHeader.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.sidePanelWidth, Setting.lineHeight - Setting.cornerRadius, layoutParams.width - Setting.sidePanelWidth, backgroundRect.top));
        headerRect = Setting.getBounds(refreshHeader);
        refreshLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.sidePanelWidth, layoutParams.height - backgroundRect.top, layoutParams.width - Setting.sidePanelWidth, lastRect.bottom + Setting.paddingSmall));
        // Send keeps its previous width from sendRect and is placed from the new width and height.
        sendButton.setLayoutParams(new AbsoluteLayout.LayoutParams(sendRect.width, Setting.scaleSmall(25), layoutParams.width - Setting.rightMargin - Setting.scaleSmall(60), layoutParams.height - Setting.scaleSmall(25) - Setting.marginSmall));
        sendRect = Setting.getBounds(sendButton);
        closeTextButton.setLayoutParams(new AbsoluteLayout.LayoutParams(sendRect.width, sendRect.height, sendRect.left - Setting.spacing - Setting.scaleSmall(60), sendRect.top));
        closeRect = Setting.getBounds(closeTextButton);
        inputField.setLayoutParams(Setting.makeLayoutParams(0, sendRect.top - Setting.inputOffset, layoutParams.width - headerRect.width, Setting.sidePanelWidth));
        inputFieldRect = Setting.getBounds(inputField);
        inputDivider.setLayoutParams(Setting.makeLayoutParams(0, inputFieldRect.top - Setting.buttonSize, layoutParams.width - Setting.sidePanelWidth, Setting.dividerSize));
        inputRect = Setting.getBounds(inputDivider);
        fontButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.toolButtonSize, Setting.toolButtonSize, Setting.spacing, inputRect.top + Setting.spacingMedium));
        buttonRect = Setting.getBounds(fontButton);
        faceButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonRect.width, buttonRect.height, buttonRect.right + Setting.spacing, buttonRect.top));
        buttonRect = Setting.getBounds(faceButton);
        if (!isGroupChat()) {
            quickButton.setVisibility(View.VISIBLE);
            quickButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonRect.width, buttonRect.height, buttonRect.right + Setting.spacing, buttonRect.top));
            buttonRect = Setting.getBounds(quickButton);
        } else {
            quickButton.setVisibility(View.GONE);
            buttonRect = Setting.getBounds(faceButton);
        }
        cutButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonRect.width, buttonRect.height, buttonRect.right + Setting.spacing, buttonRect.top));
        buttonRect = Setting.getBounds(cutButton);
        messageButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonRect.width, buttonRect.height, buttonRect.right + Setting.spacing, buttonRect.top));
        buttonRect = Setting.getBounds(messageButton);
        redPacketButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonRect.width, buttonRect.height, buttonRect.right + Setting.spacing, buttonRect.top));
        buttonRect = Setting.getBounds(redPacketButton);

        closeButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(39), Setting.scaleSmall(20), layoutParams.width - Setting.scaleSmall(39) - Setting.edgeMargin, 0));
        closeButtonRect = Setting.getBounds(closeButton);
        miniButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(28), closeButtonRect.height, closeButtonRect.left - Setting.scaleSmall(28), closeButtonRect.top));
        Setting.getBounds(miniButton);
        messageList.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutParams.width - Setting.sidePanelWidth, inputRect.top - backgroundRect.top, 0, backgroundRect.top));
        rightPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.sidePanelWidth, Setting.sidePanelWidth * 8 / 13, layoutParams.width - Setting.sidePanelWidth, backgroundRect.top - Setting.sidePanelWidth * 8 / 13));
        rightAvatarView.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.sidePanelWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT, layoutParams.width - Setting.sidePanelWidth, backgroundRect.top + Setting.sidePanelWidth));
        leftAvatarView.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.avatarSize, Setting.avatarSize, layoutParams.width - Setting.showOffset, backgroundRect.bottom - Setting.showOffset));
        rightDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.dividerSize, backgroundRect.bottom - backgroundRect.top, layoutParams.width - Setting.sidePanelWidth - Setting.dividerSize, backgroundRect.top));
        if (containerLayout != null) {
            int r_heihgt;
          // The container's height is avatarSize when several chats are open and largeAvatarSize
          // otherwise, and its width is 26/7 of that height: 70 gives 260.
          if (Launcher.getInstance(mContext).qqBaseInfoList != null && Launcher.getInstance(mContext).qqBaseInfoList.size() > 1)
                r_heihgt = Setting.avatarSize;
            else
                r_heihgt = Setting.largeAvatarSize;
          containerLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(r_heihgt * 26 / 7, r_heihgt,
              layoutParams.width - (r_heihgt * 26 / 7) - Setting.spacing, Setting.avatarSize));
        }
    }

  /**
   * Only rows that exist as list children are visited; each one releases the MyTextViewEx with id
   * qq_msg, if it has one.
   */
  private void releaseTextViews() {
      if (messageList != null) {
          for (int i = 0; i < messageList.getChildCount(); i++) {
              if (messageList.getChildAt(i) == null) continue;
              MyTextViewEx contentView = (MyTextViewEx) messageList
                  .getChildAt(i).findViewById(R.id.qq_msg);
              if (contentView != null)
                  contentView.release();
          }
      }
  }

  private void focusInput() {
      inputField.setFocusable(true);
      inputField.setFocusableInTouchMode(true);
      inputField.requestFocus();
      inputField.requestFocusFromTouch();
  }

  /**
   * Each comment overwrites commentText before posting 20154. The handler reads the field when the
   * message is handled, so the input shows whatever commentText holds at that moment.
   */
  private void fetchArticleComments() {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("UserName", Setting.userName);
      NetworkUtils.request(mContext, Setting.defaultServerUrl + "tools/GetArticleList.aspx", params, XmlDom.class, true, new NetworkUtils.NetworkCallback<XmlDom>() {
        @Override
        public void onSuccess(XmlDom dom, String url) {
          if (dom != null) {
            List<XmlDom> msgList = dom.tags("comment");
            for (int idx = 0; idx < msgList.size(); idx++) {
              XmlDom msg = msgList.get(idx);
              String content = msg.text("ContentText");
              commentText = content;
              handler.sendEmptyMessage(20154);
            }
          }
        }
        @Override
        public void onFailure(NetworkUtils.NetworkFialEnum fail, String url, String response) {
        }
        @Override
        public void onRequestSent(String error) {
        }
        @Override
        public void onResponse(String code) {}
      });
  }

  private String getTargetId() {
    return target.getId();
  }

  /**
   * Produces {"msg":{"Email","NickName","HeadUrl","MessageBubble","Content"}}; on a JSONException
   * it returns "", which is then sent as empty bytes.
   */
  private static String toTextJson(String local, String content, String bubbleId, String contactNumber, String headIMG) {
    String json = "";
    try {
      JSONObject jsonObject = new JSONObject();
      JSONObject chidObject = new JSONObject();
      chidObject.put("Email", contactNumber);
      chidObject.put("NickName", local);
      chidObject.put("HeadUrl", headIMG);
      chidObject.put("MessageBubble", bubbleId);
      chidObject.put("Content", content);
      jsonObject.put("msg", chidObject);
      json = jsonObject.toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  /**
   * Like toTextJson, but takes the values from the message and adds the room name as "Name" and
   * the tag as "GroupId".
   */
  private static String toMessageJson(QQMsg msg, String content) {
    String json = "";
    try {
      JSONObject jsonObject = new JSONObject();
      JSONObject chidObject = new JSONObject();
      chidObject.put("Email", msg.getEmail());
      chidObject.put("NickName", msg.getNickName());
      chidObject.put("HeadUrl", msg.getIconUrl());
      chidObject.put("MessageBubble", msg.getMessageBubble());
      chidObject.put("Content", content);
      chidObject.put("Name", msg.getRoomName());
      chidObject.put("GroupId", msg.getTag());
      jsonObject.put("msg", chidObject);
      json = jsonObject.toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  /**
   * A null target is ignored. After the swap, visibility and the bottom and right toolbar chains
   * are laid out again for the new kind of chat, and messages and header are reloaded, the
   * messages from the cache when it holds them.
   */
  public void setTarget(QQBaseInfo target) {
    if (target == null) return;
    this.target = target;
    refreshLayout.setVisibility(isGroupChat() ? View.VISIBLE : View.INVISIBLE);
    refreshHeader.setVisibility(isGroupChat() ? View.VISIBLE : View.INVISIBLE);
    rightAvatarView.setVisibility(isGroupChat() ? View.INVISIBLE : View.VISIBLE);
    leftAvatarView.setVisibility(isGroupChat() ? View.INVISIBLE : View.VISIBLE);
    if (!isGroupChat()) {
      quickButton.setVisibility(View.VISIBLE);
      buttonRect = Setting.getBounds(quickButton);
    } else {
      quickButton.setVisibility(View.GONE);
      buttonRect = Setting.getBounds(faceButton);
    }
    cutButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonRect.width, buttonRect.height, buttonRect.right + Setting.spacing, buttonRect.top));
    buttonRect = Setting.getBounds(cutButton);
    messageButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonRect.width, buttonRect.height, buttonRect.right + Setting.spacing, buttonRect.top));
    buttonRect = Setting.getBounds(messageButton);
    redPacketButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonRect.width, buttonRect.height, buttonRect.right + Setting.spacing, buttonRect.top));
    buttonRect = Setting.getBounds(redPacketButton);
    refreshMessages();
    refreshViews();
    if (parentController.hasThemeBackground())
      backgroundView.setBackgroundColor(0x66ffffff);
    else
      backgroundView.setBackgroundResource(R.drawable.bg_white_left_right_shape);

    if (isGroupChat() && ((QQGroupListInfo) target).getIdEntity() != 0) {
      addMemberButton.setVisibility(View.VISIBLE);
      lastButtonRect = Setting.getBounds(addMemberButton);
    } else {
      lastButtonRect = Setting.getBounds(fileButton);
      addMemberButton.setVisibility(View.GONE);
    }
    voiceToggleView.setLayoutParams(new AbsoluteLayout.LayoutParams(lastButtonRect.width, lastButtonRect.height, lastButtonRect.right + Setting.spacing, lastButtonRect.top));
    lastButtonRect = Setting.getBounds(voiceToggleView);
    settingView.setLayoutParams(new AbsoluteLayout.LayoutParams(lastButtonRect.width, lastButtonRect.height, lastButtonRect.right + Setting.spacing, lastButtonRect.top));
  }

  public void setVoiceSpeaker(String speaker) {
    Context context = mContext;
    if (context != null) {
      String[] list = context.getString(R.string.VoiceEngines).split(",");
      String result = "";
      if (list != null) {
        for (int i = 0; i < list.length; i++) {
            // Builds the full comma list of options for setExclusiveFlag. VoiceEngines "A:a,B:b"
            // gives "voice_a,voice_b,", and speaker "b" then selects "voice_b".
            result += "voice_" + list[i].split(":")[1] + ",";
        }
      }
      Setting.setExclusiveFlag(result, "voice_" + speaker);
      Setting.saveSetting(mContext, "VoiceSpeaker", speaker);
    }
  }

  private void showMemberMenu(final RoomMembersInfo.DataBean.MembersBean member) {
    if (member == null) return;
    // Kicking is offered only when the user owns the topic and the chosen member is someone else;
    // otherwise that item is an empty string.
    Object[] items = new Object[]{
        // Add to my QQ
        mContext.getString(R.string.add_roomfriend) + ":ADD_FRIEND",
        mContext.getString(R.string.send_roomfriend) + ":SEND_FRIEND",
        mContext.getString(R.string.qq_viewdetail) + ":ViewInfo",
        (roomInfo.getData().getTopicInfo() != null && Setting.userName.equals(roomInfo.getData().getTopicInfo().getOwnerAccount())
            && !Setting.userName.equals(member.getAccount())) ? mContext
            .getString(R.string.kick_room)
            + ":KICK_ROOM" : "",};
    final MenuPanel menu = new MenuPanel(mContext, items);
    menu.setTag("MenuPanel_2");
    menu.setListener(Objects
        .requireNonNull(new EventPool()).new NoOpListener() {
      @Override
      public void onOperate(EventPool.OperateEvent event) {
        String cmd = event.getPara().toString();
        if (cmd.equals("ADD_FRIEND")) {
          AppIntents.postWithCallback(mContext, member.getAccount(), null);
        } else if (cmd.equals("SEND_FRIEND")) {
          QQUserInfo info = new QQUserInfo();
          info.setUserName(member.getAccount());
          info.setNickName(member.getNickName());
          info.setIcon(member.getHeadUrl());
          if (Launcher.getInstance(mContext) != null) {
            Launcher.getInstance(mContext).openQQChatWindowFor(Setting.userName, info);
          }
        } else if (cmd.equals("ViewInfo")) {
          Launcher.getInstance(mContext).openWindow(
              new HostWindow(mContext, member.getAccount(),
                  ((Launcher) mContext).createWindowLayoutParams()),
              "FriendViewControl",
              mContext.getString(R.string.personal_homepage), "");
        } else if (cmd.equals("")) {

        } else if (cmd.equals("KICK_ROOM")) {
          // The member leaves the adapter at once, before the server call. refreshMembers then
          // fetches the list again for the cache and the room details.
          memberAdapter.removeMember(member);
          MimcManager.getInstance().kickMember(target.getId(), member.getAccount());
          refreshMembers();
        } else if (cmd.equals("TRANSFER")) {

        }
      }
    });
    if (Launcher.getInstance(mContext) != null) {
      Launcher.getInstance(mContext).desktopLayout.addView(menu);
    }
  }

  private void onMemberChanged(QQUserInfo user) {
  }

  /**
   * action selects the change and value its argument (seconds for a mute). On result code 1 the
   * toast and the user's state follow: "3" sets gag 1, "4" sets gag 0, "6" and "7" set identity 1
   * and 0, and "9" hands the room over, giving the user identity 2 and target 0. Any other code
   * asks the user to try again.
   */
  private void manageMember(final QQUserInfo user, final String action, final String value) {
      if (!isGroupChat()) return;
    QQWebApi.setMemberGag(mContext, user.getUserName(),
        ((QQGroupListInfo) target).getGroupID(), action, value,
        new MobileCircleApi.ResultCallback() {
          @Override
          public void onSuccess(Object data) {
            if (!isGroupChat()) return;
            int resultCode = (Integer) data;
            String userName = user.getNickName();
            if (TextUtils.isEmpty(userName))
              userName = user.getUserName();
            if (resultCode == 1) {
              if (action.equals("1")) {
                ToastUtils.show(R.string.kick_out_room);
              } else if (action.equals("2")) {

              } else if (action.equals("3")) {
                int hour = Integer.parseInt(value) / 60 / 60;
                ToastUtils.show(R.string.gag_someone);
                user.setGag(1);
              } else if (action.equals("4")) {
                ToastUtils.show(R.string.cancle_gag_someone);
                user.setGag(0);
              } else if (action.equals("6")) {
                ToastUtils.show(R.string.app_someone_master);
                user.setIdEntity(1);
              } else if (action.equals("7")) {
                ToastUtils.show(R.string.cancle_someone_master);
                user.setIdEntity(0);
              } else if (action.equals("9")) {
                ToastUtils.show(String.format(
                    mContext.getString(R.string.transfer_one_room),
                    ((QQGroupListInfo) target).getTitle(),
                    userName));
                user.setIdEntity(2);
                target.setIdEntity(0);
              }

              onMemberChanged(user);
            } else {
              ToastUtils.show(R.string.error_do_again);
            }
          }

          @Override
          public void onStart(String error) {

          }

          @Override
          public void onFailure(String timeout) {
            ToastUtils.show(R.string.net_error);
          }

          @Override
          public void onCancel(String code) {

          }
        });
  }

  /**
   * targetIds is the tab-joined account list of one page, and the raw XML reply is cached in
   * settings under that exact string. A page with the same accounts is then read from the cache,
   * and the spinner stops once the request or the cached read is done.
   */
  private void fetchMemberList(final String targetIds, String targetId,
                               final int page) {
      if (!isGroupChat()) return;
    String json = Setting.readSetting(mContext, targetIds, "");
    if (!TextUtils.isEmpty(json)) {
      try {
        Launcher.getInstance(mContext).runOnUiThread(new Runnable() {
          @Override
          public void run() {
              refreshLayout.setRefreshing(false);
          }
        });
          handleMembersPage(new XmlDom(json), page, targetIds);
      } catch (Exception e) {
      }
    } else {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("usernames", targetIds);
      NetworkUtils.request(mContext, Setting.serverBaseUrl + "api/im/GetUsersInfo.aspx", params, XmlDom.class, true, new NetworkUtils.NetworkCallback<XmlDom>() {
        @Override
        public void onSuccess(XmlDom root, String url) {
          if (!isGroupChat()) return;
            handleMembersPage(root, page, targetIds);
        }
        @Override
        public void onFailure(NetworkUtils.NetworkFialEnum fail, String url,
                      String response) {
        }
        @Override
        public void onRequestSent(String error) {
        }
        @Override
        public void onResponse(String code) {
          Launcher.getInstance(mContext).runOnUiThread(new Runnable() {
            public void run() {
                refreshLayout.setRefreshing(false);
            }
          });
        }
      });
    }
  }

  /**
   * Parses UserList/UserInfo entries into MembersBean items in pendingMembers and caches the raw
   * XML under targetIds. The page is applied on the UI thread, replacing the list for page 0 and
   * appending otherwise, and memberPage then advances.
   */
  private void handleMembersPage(XmlDom root, final int page, String targetIds) {
    if (root != null) {
      String memberList = root.toString();
      final XmlDom users = root.tag("UserList");
      if (users != null) {
          // memberPage is checked both here and on the UI thread, so a page that was still loading
          // when a refresh reset memberPage to 0 is dropped.
          if (memberPage != page) return;
        List<XmlDom> list = users.tags("UserInfo");
        for (int idx = 0; idx < list.size(); idx++) {
          XmlDom userTag = list.get(idx);
          String account = userTag.text("UserName");
          String nickName = userTag.text("NickName");
          String headUrl = userTag.text("HeadUrl");
            RoomMembersInfo.DataBean.MembersBean member = new RoomMembersInfo.DataBean.MembersBean();
          member.setAccount(account);
          member.setNickName(nickName);
          member.setHeadUrl(headUrl);
          pendingMembers.add(member);
        }
          Setting.saveSetting(mContext, targetIds, memberList);
        Launcher.getInstance(mContext).runOnUiThread(new Runnable() {
          @Override
          public void run() {
              if (memberPage != page) return;
            memberAdapter.setMembers(
              pendingMembers, memberPage == 0);

              memberPage++;
            refreshLayout.bringToFront();
            refreshLayout.bringChildToFront(memberListView);
          }
        });
      }
    }
  }

  private class MemberAdapter extends SafeAdapter {
    private class MemberViewHolder {
      MyImageView avatarView;
      TextView nameView;
    }

    private List<RoomMembersInfo.DataBean.MembersBean> memberList = new ArrayList<RoomMembersInfo.DataBean.MembersBean>();

    /**
     * init replaces the list, otherwise members are appended. Either way the passed list is
     * cleared, so pendingMembers starts empty for the next page.
     */
    public void setMembers(List<RoomMembersInfo.DataBean.MembersBean> members, boolean init) {
      if (init) {
          memberList.clear();
        if (members != null) {
          memberList.addAll(members);
          members.clear();
        }
      } else {
        if (members != null) {
          memberList.addAll(members);
          members.clear();
        }
      }
      notifyDataSetChanged();
    }

      @Override
      public int getCount() {
          return memberList.size();
      }

      @Override
      public Object getItem(int position) {
          return memberList.get(position);
      }

      @Override
      public long getItemId(int position) {
          return position;
      }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      MemberViewHolder holder;
      if (convertView == null) {
        holder = new MemberViewHolder();
          convertView = new LinearLayout(mContext);
          ((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);
          ((LinearLayout) convertView).setGravity(Gravity.LEFT
            | Gravity.CENTER_VERTICAL);
        holder.avatarView = com.bramenex.Setting.addResImageView(mContext, (LinearLayout) convertView,
          R.drawable.btn_regist, 0, Setting.iconSize, Setting.iconSize, Setting.iconSize);
        holder.nameView = new CustomTextView(mContext);
        holder.nameView.setSingleLine();
        holder.nameView.setGravity(Gravity.CENTER_VERTICAL);
        holder.nameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        holder.nameView.setTextSize(Setting.scaleMedium(10));
        // The AbsListView params become LinearLayout.LayoutParams when addView converts layout
        // params the parent does not accept, which is why the later cast works.
        holder.nameView
            .setLayoutParams(new AbsListView.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              Setting.rowHeight));
          ((LinearLayout) convertView).addView(holder.nameView);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.nameView
            .getLayoutParams();
        linearParams.setMargins(Setting.paddingSmall,
            0, 0, 0);
        holder.nameView.setLayoutParams(linearParams);
          convertView.setTag(holder);
      } else {
        holder = (MemberViewHolder) convertView.getTag();
      }
      // The nickname is shown, or the account when the nickname is empty, beside the avatar loaded
      // over the icon placeholder.
      RoomMembersInfo.DataBean.MembersBean member = memberList.get(position);
      if (!TextUtils.isEmpty(member.getNickName())) {
        holder.nameView.setText(member.getNickName());
      } else {
        holder.nameView.setText(member.getAccount());
      }
      GlideUtil.loadFitImage(mContext, member.getHeadUrl(), R.drawable.icon, holder.avatarView);
      return convertView;
    }

    /**
     * Removes by equals, which is object identity unless MembersBean overrides it; showMemberMenu
     * passes the very item the adapter returned.
     */
    public void removeMember(RoomMembersInfo.DataBean.MembersBean member) {
        memberList.remove(member);
      notifyDataSetChanged();
    }
  }

  /**
   * Runs the window's UI work by code. MSG_MESSAGE_RECEIVED handles private arrivals and
   * QqMainPanel.defaultLimit group arrivals. 272 starts recording and 273 updates the volume; 274
   * and 1002 are ignored. 1001 appends a SpannableString to the input, 1003 redraws after a send,
   * 20154 fills the input with commentText, and MSG_HISTORY_LOADED redraws. Any exception is
   * swallowed.
   */
  class MessageHandler extends Handler {
    /**
     * A weak reference, so that a message still queued does not keep a removed window reachable
     * through this field; clearChatRef empties it.
     */
    WeakReference<ChatWindow> chatRef;

    MessageHandler(ChatWindow window) {
      chatRef = new WeakReference<ChatWindow>(window);
    }

    public void clearChatRef() {
      if (chatRef != null && chatRef.get() != null) {
        chatRef.clear();
      }
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      ChatWindow chatPanel = chatRef.get();
      if (chatPanel == null) return;
      try {
        if (msg.what == MSG_MESSAGE_RECEIVED) {
          if (chatPanel.isGroupChat() || chatPanel.target == null
              || !(chatPanel.target instanceof QQUserInfo)) {
            return;
          }
          Bundle bundle = msg.getData();
          if (bundle == null) return;
          QQMsg message = (QQMsg) bundle
              .getSerializable("QQMsg");
          if (chatPanel.messageAdapter == null || message == null) return;
          chatPanel.messages.add(message);
          // The nickname carried by an incoming message updates target, so later sends and the
          // dock use it.
          if (!TextUtils.isEmpty(message.getNickName())) {
              ((QQUserInfo) chatPanel.target).setNickName(message.getNickName());
          }
          chatPanel.messageAdapter.updateMessages(
            chatPanel.messages, chatPanel.target);
          if (!chatPanel.reading) {
            if (message.getType() == 7)
                chatPanel.lastNotice = chatPanel.mContext
                  .getString(R.string.voice_red);
            else
                chatPanel.lastNotice = ThemeManager
                  .stripHtmlTags(message.getContent());
            chatPanel.lastMessageIndex = chatPanel.messages
                .size() - 1;
          }
          // The list auto-scrolls only when the user is within four rows of the bottom and no
          // voice is playing. With 50 rows, last visible 45 scrolls and 44 does not.
          int bottomIndex = chatPanel.messageAdapter.getCount() - 1;
          if (chatPanel.messageList.getLastVisiblePosition() >= bottomIndex - 4) {
            if (!chatPanel.messageAdapter.isPlaying) {
                chatPanel.messageList.setSelection(chatPanel.messages.size() - 1);
            }
          }
        } else if (msg.what == QqMainPanel.defaultLimit) {
          // Before a message is added, group notices are handled. Type 3 naming the user sets the
          // target's gag to 1, and type 4 naming the user sets it back to 0. A type 4 notice is
          // never added to the list.
          if (!chatPanel.isGroupChat()) {
            return;
          }
          Bundle bundle = msg.getData();
          if (bundle == null) return;
          QQMsg message = (QQMsg) bundle.getSerializable("QQMsg");
          if (message == null) return;

          if (!chatPanel.reading) {
            if (message.getType() == 7)
                chatPanel.lastNotice = chatPanel.mContext
                  .getString(R.string.voice_red);
            else
                chatPanel.lastNotice = ThemeManager
                  .stripHtmlTags(message.getContent());
            chatPanel.lastMessageIndex = chatPanel.messages
                .size() - 1;
          }
          if (message.getType() == 2) {

          } else if (message.getType() == 3) {
            if (message.getFriend() != null
                && message.getFriend().equals(Setting.userName))
                chatPanel.target.setGag(1);
          } else if (message.getType() == 4) {
            if (message.getFriend() != null
                && message.getFriend().equals(Setting.userName))
                chatPanel.target.setGag(0);
            return;
          }
          if (chatPanel.messageAdapter == null) return;
          chatPanel.messages.add(message);
          chatPanel.messageAdapter.updateMessages(
              chatPanel.messages, chatPanel.target);
          int bottomIndex = chatPanel.messageAdapter.getCount() - 1;
          if (chatPanel.messageList.getLastVisiblePosition() >= bottomIndex - 4) {
              if (!chatPanel.messageAdapter.isPlaying) {
                chatPanel.messageList.setSelection(chatPanel.messages.size() - 1);
              }
          }
        } else if (msg.what == 272) {
            // Shows the dialog and sets recording before the task starts, so that its while loop
            // runs from the first tick.
            if (chatPanel.dialogManager != null)
                chatPanel.dialogManager.show();
            chatPanel.recording = true;
            TaskExecutors.getInstance().execute(chatPanel.recordTask);
        } else if (msg.what == 273) {
            // getVolume(7) gives the level shown by the dialog.
            if (chatPanel.voiceRecorder != null && chatPanel.dialogManager != null)
                chatPanel.dialogManager.setVolumeLevel(
                chatPanel.voiceRecorder
                    .getVolume(7));
        } else if (msg.what != 274) {
          if (msg.what == 1001) {
            SpannableString text = (SpannableString) msg.obj;
            if (chatPanel.inputField != null && text != null)
                chatPanel.inputField.append(text);
          } else if (msg.what != 1002) {
            if (msg.what == MSG_MESSAGE_SENT) {
              if (chatPanel.messageAdapter == null) return;
                  chatPanel.messageAdapter.updateMessages(
                      chatPanel.messages, chatPanel.target);
              chatPanel.messageList.setSelection(chatPanel.messages.size() - 1);
            } else if (msg.what == 20154) {
                if (chatPanel.inputField != null)
                    chatPanel.inputField
                      .setText(chatPanel.commentText);
            } else if (msg.what == MSG_HISTORY_LOADED) {
              chatPanel.messageAdapter.updateMessages(
                chatPanel.messages, chatPanel.target);
              int bottomIndex = chatPanel.messageAdapter.getCount() - 1;
              if (chatPanel.messageList
                  .getLastVisiblePosition() >= bottomIndex - 4) {
                if (!chatPanel.messageAdapter
                  .isPlaying) {
                    chatPanel.messageList.setSelection(chatPanel.messages
                      .size() - 1);
                }
              }
                // Resets oldestTime from the current first message, so the next history query
                // starts before it.
                chatPanel.oldestTime = chatPanel.messages.get(0).getId();
            }
          }
        }
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Only the title id is handled, scrolling emptyListView to its last row.
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.title) {
      int count = emptyListView.getCount();
      if (count > 0) {
          emptyListView.setSelection(count - 1);
      }
    }

  }

  private void sendInput() {
    if (target == null) return;
    CharSequence inputText = inputField.getText();
    int offset = 0;
    String input = inputText.toString();
    int endIndex = input.length();

    // Leading and trailing spaces and newlines are cut, so "  hi\n" becomes "hi"; text that is
    // only whitespace is not sent.
    while ((offset < endIndex) && (input.charAt(offset) == ' ' || input.charAt(offset) == '\n')) {offset++;}

    while ((offset < endIndex) && (input.charAt(endIndex - 1) == ' ' || input.charAt(endIndex - 1) == '\n')) {endIndex--;}

    input = input.substring(offset, endIndex);
    if ("".equals(input)) {
      return;
    }
    try {
      inputField.setText("");
    } catch (Exception e) {
    }
    // Input that names an existing file is sent as a picture (.png, .jpg) or as a file, instead of
    // as text.
    File audioFile = new File(input);
    if (audioFile.exists()) {
      if (input.endsWith(".png") || input.endsWith(".jpg"))
        sendPictureFile(input);
        else
          sendImageFile(input);
      } else {
        String style = "";
        if (!textColor.equals("0"))
            style += " color=\"" + textColor + "\"";
        if (!textSize.equals(""))
            style += " size=\"" + textSize + "\"";
        // HTML-encoding comes before wrapping: colour "#ff0000" and size "15" turn "a<b" into
        // <font color="#ff0000" size="15">a&lt;b</font>. Text containing "^_^" stays unwrapped.
        input = TextUtils.htmlEncode(input);
          if (!style.equals("") && !input.contains("^_^")) {
            input = "<font" + style + ">" + input + "</font>";
          }
            sendText(input);
      }
      // The emoji panel closes and the input regains focus 500 ms later, after the send has been
      // drawn.
      removeEmojiPanel();
      handler.postDelayed(focusTask, 500);
  }

  /**
   * Sends the accounts from index pageSize*page up to pageSize*(page+1)-1 to fetchMemberList,
   * tab-joined, with no tab after the list's final member. The topic's owner gets identity 2 here.
   * Example with 45 members: pages 0 and 1 set hasMoreMembers, and page 2 (accounts 40 to 44)
   * clears it because 45/20 = 2.
   */
  private void loadMemberPage(final int page) {
      if (!isGroupChat()) return;
    if (memberAdapter != null && roomInfo != null
        && roomInfo.getData() != null) {
      if (roomInfo.getData().getTopicInfo() != null && Setting.userName.equals(roomInfo.getData().getTopicInfo().getOwnerAccount()))
        target.setIdEntity(2);
      StringBuffer buffer = new StringBuffer();
      int idx = pageSize * page;
      List<RoomMembersInfo.DataBean.MembersBean> list = roomInfo.getData().getMembers();
      while (idx < list.size() && idx < pageSize + (pageSize * page)) {
        RoomMembersInfo.DataBean.MembersBean member = list.get(idx);
        buffer.append(member.getAccount());
        if (idx != list.size() - 1) {
          buffer.append("\t");
        }
        idx++;
      }
      if (list.size() / pageSize <= page) {
        hasMoreMembers = false;
      } else {
        hasMoreMembers = true;
      }
        fetchMemberList(buffer.toString(), target.getId(), page);
    }
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    return false;
  }

  /**
   * Called by VoiceRecorder when recording begins; the handler then shows the dialog and starts
   * recordTask on the UI thread.
   */
  @Override
  public void onRecordStart() {
    handler.sendEmptyMessage(272);
  }

      /**
       * Returns "Unknown" for null. Otherwise it searches the members of every group the Launcher
       * lists and returns the first nickname whose user name equals account, or account itself
       * when nothing matches.
       */
      private String resolveNickname(Context context, String account) {
          if (account == null) {
              return "Unknown";
          }
          if (Launcher.getInstance(context) != null) {
              List<QQGroupListInfo> groups = Launcher.getInstance(context).getQQGroupList();
              if (groups == null) {
                  return account;
              }
              for (int i = 0; i < groups.size(); i++) {
                  QQGroupListInfo group = groups.get(i);
                  if (group == null)
                      continue;

                  if (group.getQQUserinfos() != null && group.getQQUserinfos().size() > 0) {
                      for (int j = 0; j < group.getQQUserinfos().size(); j++) {
                          QQUserInfo m = (QQUserInfo) group.getQQUserinfos().get(j);
                          if (m != null && account.equals(m.getUserName())) {
                              return m.getNickName();
                          }
                      }
                  }
              }
          }

          return account;
      }

      /**
       * Writes the bitmap as a JPEG at quality 100. Only when the write reports success is the
       * path handed to Launcher.cropImage2. Exceptions are ignored.
       */
      private void saveBitmap(Bitmap bm, String path) {
          try {
              FileOutputStream fos = new FileOutputStream(path);
              boolean ret = bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
              fos.flush();
              fos.close();
              if (ret && Launcher.getInstance(mContext) != null) {
                  Launcher.getInstance(mContext).cropImage2(path);
              }
          } catch (Exception e) {

          }
      }


}
