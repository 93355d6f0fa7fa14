/*
 * Runs when a freshly downloaded voice clip finishes playing, reaching the row through its
 * DownloadPlayCallback: restores the still voice icon and cancels the pending animation frame.
 */
package com.bramenex.launcher.catalogue;

import android.media.MediaPlayer;

import com.bramenex.R;

class DownloadPlayCompletion implements MediaPlayer.OnCompletionListener {
    final DownloadPlayCallback callback;

    DownloadPlayCompletion(DownloadPlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        callback.listener.holder.recorderAnim.setBackgroundResource(R.drawable.voice);
        callback.listener.adapter.stopVoiceAnim();
    }
}
