/*
 * Starts an xUtils HTTP download as soon as it is constructed. It holds the state that
 * DownloadCallback reads: the target filePath, an optional ProgressDialog and the completion
 * listener. startDownload resolves the save path, removes any old file and shows a cancellable
 * spinner dialog when tipText is non-empty. It then hands the request to HttpUtils with a
 * DownloadCallback; cancelDownload stops the running handler. setListener must be called before
 * the callback reaches 100 percent.
 */
package com.sollanix.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bramenex.R;
import com.bramenex.download.DownloadUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

public class FileDownloader {
	ProgressDialog progressDialog = null;

	String filePath;
	EventPool.NoOpListener listener;
	private HttpUtils httpUtils;
	private HttpHandler<File> downloadHandler;

	public FileDownloader(Context context, String url, String tipText,String savePath) {
		startDownload(context, url, tipText,savePath);
	}

	/**
	 * An empty savePath makes startDownload derive the path from the URL with
	 * DownloadUtils.buildSavePath.
	 */
	public FileDownloader(Context context, String url, String tipText) {
		startDownload(context, url, tipText,"");
	}

	public void cancelDownload() {
		try {
			if (downloadHandler != null) {
				downloadHandler.cancel();
			}
		} catch (Exception e) {
		}
	}

	public void setListener(EventPool.NoOpListener listener) {
		this.listener = listener;
	}

	/**
	 * Package-visible so RetryClickListener can run it again; a retry replaces progressDialog,
	 * httpUtils and downloadHandler on this same instance and keeps its listener.
	 */
	final void startDownload(final Context context, final String url,final String tipText,String savePath) {
		if (url == null) {
			return;
		}

		if (context == null) {
			return;
		}
		try {
			
			// A null savePath throws here, the catch below swallows it, and nothing is downloaded.
			if(savePath.equals("")){
				savePath = DownloadUtils.buildSavePath(context, url, "");
			}
			
			filePath = savePath;

			File file = new File(filePath);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			// Removing the old file lets DownloadCallback treat the file's existence as proof that
			// this download produced it.
			if (file.exists()) {
				file.delete();
			}

			if (!TextUtils.isEmpty(tipText)) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setTitle(context.getString(R.string.ex_download_tips));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.setButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (downloadHandler != null) {
							downloadHandler.cancel(true);
						}
						dialog.cancel();
					}
				});
				if (progressDialog != null) {
					progressDialog.show();
				}
			}

			httpUtils = new HttpUtils();

			httpUtils.configRequestThreadPoolSize(2);
			
			final String  _savePath = savePath;
			// The two booleans ask xUtils to resume and not to rename; because the file was just
			// deleted, the download starts from zero.
			downloadHandler = httpUtils.download(url, filePath, true, false, new DownloadCallback(this, tipText, context, url, _savePath));
		} catch (Exception e) {
		}
	}
}
