/*
 * Starts playback once the download listener fires, setting pendingRefresh and the icon animation
 * as a fresh play in VoiceClickListener does, but with VoiceReplayCompletionListener handling the
 * end of playback.
 */
package com.bramenex.mobilecircle;

import com.bramenex.control.SoundPlayer;
import com.sollanix.control.EventPool;

import java.io.File;

class VoiceDownloadHandler extends EventPool.NoOpListener {
    final VoiceClickListener clickListener;
    final File file;

    VoiceDownloadHandler(VoiceClickListener clickListener, EventPool pool, File file) {
        // Binds this NoOpListener to the pool passed in; VoiceClickListener passes a new EventPool
        // for each download.
        pool.super();
        this.clickListener = clickListener;
        this.file = file;
    }

    @Override
    public void onOperate(EventPool.OperateEvent e) {
        // 调用播放器
        clickListener.adapter.owner.pendingRefresh = true;
        // The event's contents are not checked, so any operation event starts playback of the
        // file.
        clickListener.adapter.owner.scheduleIconAnim(((ArticleListView2.ArticleAdapter.VoiceHolder) clickListener.holder).recorderAnim);
        SoundPlayer.play(file.getAbsolutePath(), new VoiceReplayCompletionListener(this));
    }
}
