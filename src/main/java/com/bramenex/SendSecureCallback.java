/*
 * Same as SendPlainCallback but used for group chats and passing true as the last flag. The target
 * is read from the window when the upload finishes.
 */
package com.bramenex;

import com.bramenex.launcher.QQMsg;
import com.bramenex.mobilecircle.tool.ResultCallback;

class SendSecureCallback implements ResultCallback {
    final SendClickListener listener;
    final QQMsg msg;
    SendSecureCallback(SendClickListener listener, QQMsg qqMsg) {
        this.listener = listener;
        this.msg = qqMsg;
    }

    @Override
    public void onResult(Object result) {
        ChatWindow.sendMessageToServer(listener.context, listener.window.target, (String) result, msg, true);
    }
}
