/*
 * Handles a finished voice-clip download: hides the progress bar, starts the animation, records
 * and persists the local path as the message's sound id, then plays the file.
 */
package com.bramenex.launcher.catalogue;

import android.view.View;

import com.bramenex.launcher.QQMessageStore;
import com.bramenex.control.SoundPlayer;
import com.sollanix.control.EventPool;

import java.io.File;

class DownloadPlayCallback extends EventPool.NoOpListener {
    final VoiceClickListener listener;
    final File file;

    DownloadPlayCallback(VoiceClickListener listener, EventPool pool, File file) {
        // NoOpListener is an inner class of EventPool, so the enclosing pool is supplied through
        // this qualified super call.
        pool.super();
        this.listener = listener;
        this.file = file;
    }

    @Override
    public void onOperate(EventPool.OperateEvent event) {
        listener.holder.progressBar.setVisibility(View.GONE);
        listener.adapter.startVoiceAnim(listener.holder.recorderAnim);
        listener.msg.setSoundId(file.getAbsolutePath());
        QQMessageStore.getInstance(listener.adapter.context).updateSoundId(listener.msg);
        SoundPlayer.play(file.getAbsolutePath(), new DownloadPlayCompletion(this));
    }
}
