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
        if (window.audioRecorder == null) {
            return;
        }
        // Recordings shorter than 0.6 seconds are discarded
        if (!window.recordValid || window.recordSeconds < 0.6f) {
            window.recordDialog.showTooShort();
            window.audioRecorder.cancel();
            window.handler.sendEmptyMessageDelayed(274, 1300);
        } else {
            window.recordDialog.dismissDialog();
            window.audioRecorder.stop();
            final QQMsg msg = window.makeMsg(window.audioRecorder.getFilePath(), false);

            File file = new File(window.audioRecorder.getFilePath());
            if (!window.isGroupChat()) {
                QQWebApi.uploadFile(context, file, new SendPlainCallback(this, msg));
                window.messageList.setSelection(window.messages.size() - 1);
            } else {
                QQWebApi.uploadFile(context, file, new SendSecureCallback(this, msg));
            }
        }
        window.stopRecording();
    }
}
