/*
 * Dialog button handler that reruns a failed download on the same FileDownloader, using the
 * context, URL, tip text and save path kept in the DownloadCallback.
 */
package com.sollanix.control;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final DownloadCallback callback;

    RetryClickListener(DownloadCallback dialog) {
        this.callback = dialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        callback.downloader.startDownload(callback.context, callback.url, callback.tipText,callback.savePath);
    }
}
