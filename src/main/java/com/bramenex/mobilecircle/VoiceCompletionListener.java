/*
 * Runs when a clip that was already cached finishes playing. It puts back the static voice icon on
 * the holder's recorder view, clears the owner's pendingRefresh flag and cancels pending play
 * messages, so the next tap plays from the start.
 */
package com.bramenex.mobilecircle;

import android.media.MediaPlayer;

import com.bramenex.R;

/**
 * 播放文章语音的监听器
 */
class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {
    final VoiceClickListener clickListener;

    VoiceCompletionListener(VoiceClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public void onCompletion(MediaPlayer player) {
        ((ArticleListView2.ArticleAdapter.VoiceHolder) clickListener.holder).recorderAnim.setBackgroundResource(R.drawable.voice);
        clickListener.adapter.owner.pendingRefresh = false;
        clickListener.adapter.owner.cancelPlayMessages();
    }

}
