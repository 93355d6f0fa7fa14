/*
 * Zero-size layout that starts a file download when built and forwards completion to its own
 * listener. init collapses the view to 0x0 at 0,0, sets visibility from isAutoLoad and calls
 * startDownload. The FileDownloader created there publishes savePath to the listener set through
 * setListener once the downloaded file exists.
 */
package com.sollanix.control;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.R;

public class DownloadView extends AbsoluteLayout {
	private EventPool.NoOpListener listener;
	private Context context;

	public DownloadView(Context context, String url, String savePath, LayoutParams layoutParams) {
		super(context);
		init(context, url, savePath, layoutParams, true);
	}

	public void resetLayout(LayoutParams layoutParams) {
		LayoutParams aP = new LayoutParams(0, 0, 0, 0);
		setLayoutParams(aP);
	}

	public void init(Context context, String url, String savePath, LayoutParams layoutParams, boolean isAutoLoad) {
		this.context = context;
		LayoutParams aP = new LayoutParams(0, 0, 0, 0);
		setLayoutParams(aP);
		if (!isAutoLoad) {
			this.setVisibility(View.INVISIBLE);
		} else {
			this.setVisibility(View.VISIBLE);
		}

		startDownload(url, savePath);

		setClickable(true);
		// A clickable view with an empty click listener consumes taps, so they do not reach views
		// beneath it.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

	}

	public void setListener(EventPool.NoOpListener listener) {
		this.listener = listener;
	}

	public void startDownload(String url, final String savePath) {
		FileDownloader fd = new FileDownloader(context, url, context.getString(R.string.downloading), savePath);
		// The inner listener publishes savePath rather than the event payload, and it reads
		// DownloadView's listener only at completion. setListener therefore works after
		// construction, as long as it is called before the download finishes.
		fd.setListener((new EventPool()).new NoOpListener() {
			@Override
			public void onOperate(EventPool.OperateEvent arg0) {
				EventPool.EventDispatcher er = (new EventPool()).new EventDispatcher();
				er.addListener(DownloadView.this.listener);
				er.publish(savePath);
			}
		});
	}
}
