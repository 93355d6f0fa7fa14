package com.bramenex.control;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.util.XmlDom;
import com.bramenex.ChatWindow;
import com.bramenex.QQBaseInfo;
import com.bramenex.QQGroupListInfo;
import com.bramenex.QQUserInfo;
import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.QQMsg;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

/**
 * 聊天辅助类，包含群组管理和默认消息发送
 */
public class ChatHelper {

    /**
     * 群组管理操作
     * @param context 上下文
     * @param userName 当前用户ID
     * @param friendUserName 好友用户名
     * @param groupId 群组ID
     * @param groupName 群组名称
     * @param requestType 操作类型代码
     * @param listener 操作完成回调
     */
    public static void manageGroup(final Context context, String userName,
                                   String friendUserName,String groupId,String groupName,int requestType,final ResultCallback listener) {
        final LoadingDialog loadingDialog = new LoadingDialog();
        Launcher.getInstance(context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show(context, true);
            }
        });
        String url = Setting.defaultServerUrl + "api/im/GroupManage.aspx?UserName=" + userName
                + "&FriendUserName=" + friendUserName + "&GroupId=" + groupId + "&Name=" + Setting.urlEncode(groupName)
                + "&Code=" + requestType + "&FingerPrint=" + UserInfo.getFingerPrint(userName + groupId + requestType);
        NetworkUtils.NetworkCallback<XmlDom> callback = new NetworkUtils.NetworkCallback<XmlDom>(){
            @Override
            public void onSuccess(XmlDom obj, String url) {
                String tips = obj.text("tips");
                if (!TextUtils.isEmpty(tips)) {
                    ToastUtils.show(context, tips);
                }
                if (listener != null) {
                    listener.onResult(null);
                }
                // 操作类型为 3 时向好友发送默认消息
                if (requestType ==3){
                    sendDefaultMessage(friendUserName, context, false);
                }
            }
            @Override
            public void onResponse(String url) {

                Launcher.getInstance(context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum type, String message, String url) {
                ToastUtils.show(context, R.string.net_error);
            }

            @Override
            public void onRequestSent(String url) {

            }
        };
        NetworkUtils.request(context, url, null, XmlDom.class, false, callback);
    }

    /**
     * 发送默认消息
     * @param userName 群ID或好友ID
     * @param context 上下文
     * @param isGroup 是否为群消息
     */
    public static void sendDefaultMessage(String userName, Context context, boolean isGroup) {
        QQBaseInfo friendInfo;
        if (isGroup) {
            QQGroupListInfo groupInfo = new QQGroupListInfo();
            friendInfo = groupInfo;
            groupInfo.setGroupID(userName);
        } else {
            QQUserInfo userInfo = new QQUserInfo();
            friendInfo = userInfo;
            userInfo.setUserName(userName);
        }
        String message = context.getString(R.string.default_message);

        QQMsg mmMessage = new QQMsg();
        mmMessage.setFriend(Setting.userName + "_"+userName);
        mmMessage.setContent(message);
        mmMessage.setTime(System.currentTimeMillis()+"");
        mmMessage.setUserName(userName);
        mmMessage.setType(13);
        mmMessage.setMessageBubble(Setting.loadUserInfo(context).QQBubble);
        mmMessage.setMsgSendSuccess(3);
        ChatWindow.sendMessageToServer(context, friendInfo, message, mmMessage, isGroup);
    }
}
