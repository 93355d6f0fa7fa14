/*
 * Resets the voice icon and clears the owner's playback state when a freshly downloaded clip
 * finishes. It reaches the adapter and holder through the download handler's VoiceClickListener,
 * with the same effect as VoiceCompletionListener.
 */
package com.bramenex.mobilecircle;

import android.media.MediaPlayer;

import com.bramenex.R;

/**
 * 播放录音评论的监听器
 */
class VoiceReplayCompletionListener implements MediaPlayer.OnCompletionListener {
    final VoiceDownloadHandler handler;

    VoiceReplayCompletionListener(VoiceDownloadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ((ArticleListView2.ArticleAdapter.VoiceHolder) handler.clickListener.holder).recorderAnim.setBackgroundResource(R.drawable.voice);
        handler.clickListener.adapter.owner.pendingRefresh = false;
        handler.clickListener.adapter.owner.cancelPlayMessages();
    }
}
