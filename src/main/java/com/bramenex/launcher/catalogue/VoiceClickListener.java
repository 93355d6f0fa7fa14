/*
 * Click handler for a voice message row: http clips are cached per conversation and downloaded
 * once before playing, and other paths are played directly. Every path starts the adapter's voice
 * animation before playback, and each path's completion listener later stops it and restores the
 * icon.
 */
package com.bramenex.launcher.catalogue;

import android.view.View;

import com.bramenex.control.SoundPlayer;
import com.bramenex.launcher.QQMsg;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.mobiletool.Setting;

import java.io.File;

class VoiceClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final String url;
    final QQMsg msg;
    final MessageListAdapter.MessageHolder holder;

    VoiceClickListener(MessageListAdapter adapter, String url, QQMsg msg, MessageListAdapter.MessageHolder holder) {
        this.adapter = adapter;
        this.url = url;
        this.msg = msg;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (url.startsWith("http")) {
            // One folder per conversation, named by its id.
            File dir = new File(Setting.voiceDir + adapter.chatInfo.getId());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // For a chat with id 42 and a message time t the clip lives at <voiceDir>42/t.amr, so
            // adapter.chatInfo must be non-null here; the progress bar stays visible until
            // DownloadPlayCallback hides it.
            File file = new File(dir, msg.getTime() + ".amr");
            if (!file.exists()) {
                holder.progressBar.setVisibility(View.VISIBLE);
                new FileDownloader(adapter.context, url, "", file.getAbsolutePath()).setListener(new DownloadPlayCallback(this, new EventPool(), file));
            } else {
                adapter.startVoiceAnim(holder.recorderAnim);
                SoundPlayer.play(file.getAbsolutePath(), new CachedPlayCompletion(this));
            }
        } else {
            adapter.startVoiceAnim(holder.recorderAnim);
            SoundPlayer.play(url, new RemotePlayCompletion(this));
        }
    }
}
