/*
 * Runs when a cached voice clip finishes playing: restores the row's recorder icon to the still
 * voice drawable and cancels the adapter's pending animation frame.
 */
package com.bramenex.launcher.catalogue;

import android.media.MediaPlayer;

import com.bramenex.R;

class CachedPlayCompletion implements MediaPlayer.OnCompletionListener {
    final VoiceClickListener listener;

    CachedPlayCompletion(VoiceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        listener.holder.recorderAnim.setBackgroundResource(R.drawable.voice);
        listener.adapter.stopVoiceAnim();
    }
}
