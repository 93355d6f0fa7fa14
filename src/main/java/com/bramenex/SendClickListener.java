/*
 * Handles the send action for a voice recording in a ChatWindow. A recording that is not running
 * or is too short is cancelled and a hint is shown. A long enough one is stopped, turned into a
 * message and uploaded. The upload result goes to SendPlainCallback for one-on-one chats and to
 * SendSecureCallback for group chats.
 */
package com.bramenex;

import android.content.Context;

import com.bramenex.control.DialogManager;
import com.bramenex.control.QQWebApi;
import com.bramenex.launcher.QQMsg;

import java.io.File;

class SendClickListener implements DialogManager.SendListener {
    final ChatWindow window;
    final Context context;
    SendClickListener(ChatWindow chatWindow, Context context) {
        this.window = chatWindow;
        this.context = context;
    }

    @Override
    public void onClick() {
        if (window.voiceRecorder == null) {
            return;
        }
        // Recordings shorter than 0.6 seconds are discarded
        if (!window.recording || window.record_time < 0.6f) {
            window.dialogManager.showShortHint();
            window.voiceRecorder.cancel();
            window.handler.sendEmptyMessageDelayed(274, 1300);
        } else {
            window.dialogManager.dismiss();
            window.voiceRecorder.stop();
            final QQMsg msg = window.createMessage(window.voiceRecorder.getOutputPath(), false);

            File file = new File(window.voiceRecorder.getOutputPath());
            if (!window.isGroupChat()) {
                QQWebApi.uploadFile(context, file, new SendPlainCallback(this, msg));
                // Scrolls to the last message right after the upload starts, for one-on-one chats
                // only.
                window.messageList.setSelection(window.messages.size() - 1);
            } else {
                QQWebApi.uploadFile(context, file, new SendSecureCallback(this, msg));
            }
        }
        // Runs on both paths; on the upload path, the upload has only been started by this point.
        window.stopRecording();
    }
}
