/*
 * Reacts to xUtils download events for a FileDownloader. Progress updates the downloader's dialog.
 * At 100 percent the dialog is dismissed; if the file exists at the downloader's filePath, that
 * path is published to the downloader's listener, and otherwise a retry prompt appears when
 * tipText is non-empty. A failure cancels the handler and hides the dialog. The stored context,
 * url, tipText and savePath are what RetryClickListener passes back to startDownload.
 */
package com.sollanix.control;

import android.content.Context;
import android.content.DialogInterface;

import com.bramenex.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

class DownloadCallback extends RequestCallBack<File> {
    final FileDownloader downloader;
    final String tipText;
    final Context context;
    final String url;
    final String savePath;

    DownloadCallback(FileDownloader builder, String tipText, Context context, String url,String _savePath) {
        this.downloader = builder;
        this.tipText = tipText;
        this.context = context;
        this.url = url;
        this.savePath = _savePath;
    }

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo) {

    }

    @Override
    public void onFailure(HttpException error, String msg) {
        downloader.cancelDownload();
        if (downloader.progressDialog != null) {
            downloader.progressDialog.hide();
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        // Whole percent received, truncated: 512 of 2048 bytes gives 0.25 * 100 = 25.
        int progress = (int) ((current / (float) total) * 100);
        String progress_text = progress + "%";

        if (downloader.progressDialog != null) {
            downloader.progressDialog.setProgress(progress);
            downloader.progressDialog.setMessage(tipText + context.getString(R.string.ex_download_message, progress_text));
        }

        // Completion is detected from the progress value, since onSuccess does nothing; the file
        // check below decides whether the download succeeded.
        if (progress == 100) {
            try {
                if (downloader.progressDialog != null) {
                    downloader.progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            // startDownload deleted any old file before starting, so the file existing here means
            // this download wrote it.
            boolean _res = new File(downloader.filePath).exists();
            if (_res) {
                EventPool.EventDispatcher er = (new EventPool()).new EventDispatcher();
                er.addListener(downloader.listener);
                er.publish(downloader.filePath);
            } else if (!tipText.equals("")) {
                try {
                    CommonDialog cc = new CommonDialog(context);
                    cc.setDialogTitle(context.getString(R.string.Alarm));
                    cc.setMessageText(context.getString(R.string.download_failure));
                    cc.setIconId(R.drawable.icon_question);
                    // Yes restarts the same download through RetryClickListener, which reuses this
                    // callback's fields.
                    cc.setConfirmButton(context.getString(R.string.yes), new RetryClickListener(this));
                    cc.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    cc.show();
                } catch (Exception e) {
                }
            }
        }
    }
}
