// Stand-in for the download service of the ByteDance ad SDK (com.ss.android.socialbase.downloader,
// not served by any registry). The ad downloader can't be had here: the service takes the request
// and stops at once.
package com.ss.android.socialbase.downloader.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 广告 SDK 的下载服务（这里不下载）
 */
public class DownloadService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w("DownloadService", "ad downloader not available: " + (intent == null ? null : intent.getStringExtra("url")));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
