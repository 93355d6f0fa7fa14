/*
 * Toggles playback of an article's voice clip when its icon is tapped. The clip is cached as the
 * article ID plus .amr in a per-user folder under mobileQqDir. A missing file is downloaded, and
 * VoiceDownloadHandler then starts playback. An existing file is resumed, paused or played from
 * the start, depending on the static SoundPlayer.paused flag together with the owner's shared
 * pendingRefresh flag, which the completion listeners clear.
 */
package com.bramenex.mobilecircle;

import android.view.View;

import com.bramenex.control.SoundPlayer;
import com.bramenex.mobilecircle.entity.Article2FileEntity;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.mobiletool.Setting;

import java.io.File;

class VoiceClickListener implements View.OnClickListener {
    final ArticleListView2.ArticleAdapter adapter;
    final ArticleEntity article;
    final Article2FileEntity fileEntity;
    final ArticleListView2.ArticleAdapter.ArticleHolder holder;

    VoiceClickListener(ArticleListView2.ArticleAdapter adapter, ArticleEntity article, Article2FileEntity fileEntity, ArticleListView2.ArticleAdapter.ArticleHolder holder) {
        this.adapter = adapter;
        this.article = article;
        this.fileEntity = fileEntity;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        File voiceDir = new File(Setting.mobileQqDir + Setting.loadUserInfo(adapter.owner.context).UserName);
        if (!voiceDir.exists()) {
            voiceDir.mkdirs();
        }
        File file = new File(voiceDir, article.getmID() + ".amr");

        // The cache name comes from the article ID, not from the file entity, so each article
        // keeps one cached clip per user folder.
        if (!file.exists()) {
            // 没有这个声音文件就下载
            new FileDownloader(adapter.owner.context, fileEntity.getmUrl(), "", file.getAbsolutePath()).setListener(new VoiceDownloadHandler(this, new EventPool(), file));
        } else {
            // Paused and not pending resumes playback; playing and pending pauses it; neither flag
            // set schedules the icon animation and plays from the start. Paused while pending
            // matches no branch, so that tap does nothing.
            boolean paused = SoundPlayer.paused;
            if (paused && !adapter.owner.pendingRefresh) {
                // 是停止状态 点了前面停了 现在要启动
                adapter.owner.pendingRefresh = true;
                // The cast requires the holder to be a VoiceHolder, or ClassCastException is
                // thrown.
                adapter.owner.scheduleIconAnim(((ArticleListView2.ArticleAdapter.VoiceHolder) holder).recorderAnim);
                SoundPlayer.resume();
            } else if (!paused && adapter.owner.pendingRefresh) {
                // 前面点了播放声音 然后现在暂停播放
                adapter.owner.cancelPlayMessages();
                adapter.owner.pendingRefresh = false;
                SoundPlayer.pause();

            } else if (!adapter.owner.pendingRefresh && !paused) {
                // 没有在播放 从头开始播放
                adapter.owner.pendingRefresh = true;
                adapter.owner.scheduleIconAnim(((ArticleListView2.ArticleAdapter.VoiceHolder) holder).recorderAnim);
                SoundPlayer.play(file.getAbsolutePath(), new VoiceCompletionListener(this));
            }
        }
    }
}
