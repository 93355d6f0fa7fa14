/*
 * A window that shows a web page of song search results for a keyword, with Confirm, Back and
 * Cancel buttons centered in a row along the bottom. A song command from the page, or a Confirm
 * press after one has arrived, turns the selection string into a download URL and a target path.
 * It then lays a DownloadView tagged "DownloadProcessBar" over the whole window. The listener set
 * through setCloseListener receives every outgoing event: Cancel publishes "CloseEvent" to it, and
 * a finished download publishes the saved path. onLayoutParamsChanged repeats the constructor's
 * layout arithmetic for a new size.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bramenex.R;
import com.sollanix.control.DownloadView;
import com.sollanix.control.EventPool;
import com.sollanix.control.WindowButton;
import com.ixvaria.codec.Base64Codec;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.Setting.LayoutBounds;

import java.io.File;
import java.io.IOException;

public class SongSearchWindow extends SuperWindow {

	private EventPool.NoOpListener closeListener;
	private WebPanel webView;
	private TextView titleView;
	private ImageButton titleIcon;
	private LayoutBounds layoutInfo;

	private WindowButton saveButton;
	private WindowButton backButton;
	private WindowButton cancelButton;

	/**
	 * Empty means the page has not sent a selection yet; startDownload treats "" as nothing
	 * chosen.
	 */
	private String selectedSong = "";
	private String savePath = "";
	
	private Context context;

	public SongSearchWindow(Context context, String keyword, AbsoluteLayout.LayoutParams layoutParams) {
		super(context);
		this.context = context;
		AbsoluteLayout.LayoutParams layout = layoutParams;
		setLayoutParams(layout);
		layoutInfo = Setting.getBounds(layout);
		setBackgroundColor(Color.WHITE);

		// Spans the whole window and is disabled, so it never fires a click; being added first,
		// every later child draws over it.
		titleIcon = Setting.addImageButton(context, SongSearchWindow.this, 0, 0, 0, layoutInfo.width, layoutInfo.height);
		titleIcon.setEnabled(false);
		titleIcon.setBackgroundColor(Color.WHITE);

		titleView = Setting.addFontedTextView(context, SongSearchWindow.this, context.getString(R.string.BtnSearchSong), 0, 0, layoutInfo.width, Setting.titleBarHeight);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(Setting.scaleMedium(16));

		LayoutBounds labelInfo = Setting.getBounds(titleView);
		// GBK bytes replace the default-charset bytes when that charset is available; otherwise
		// the default bytes are sent. The bytes go through Base64 and URL encoding into the
		// "n" parameter.
		byte[] key = keyword.getBytes();
		try {
			key = keyword.getBytes("gbk");
		} catch (Exception e) {

		}
		// The x of 10 is provisional: the row is re-centered below once the back and cancel widths
		// are known.
		saveButton = Setting.addWindowButton(context, SongSearchWindow.this, R.drawable.btn_save, context.getString(R.string.Confirm), 10, layoutInfo.height - Setting.buttonBarHeight);
		LayoutBounds saveInfo = Setting.getBounds(saveButton.getLayoutParams());
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm reuses the last selection sent by the page; before one arrives,
				// startDownload only shows a toast.
				startDownload(selectedSong);
			}
		});

		backButton = Setting.addWindowButton(context, SongSearchWindow.this, R.drawable.btn_back, context.getString(R.string.TaskBack), saveInfo.width + 10, saveInfo.top);
		LayoutBounds backInfo = Setting.getBounds(backButton);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.goBack();
			}
		});

		// Placed at the same spot as Back for now; both are moved after the save button is
		// re-centered.
		cancelButton = Setting.addWindowButton(context, SongSearchWindow.this, R.drawable.btn_close, context.getString(R.string.Cancel), saveInfo.width + 10, saveInfo.top);
		LayoutBounds cancelInfo = Setting.getBounds(cancelButton);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click builds a fresh dispatcher holding only closeListener, so the event
				// reaches the listener set at click time.
				EventPool.EventDispatcher dispatcher = new EventPool().new EventDispatcher();
				dispatcher.addListener(closeListener);
				dispatcher.publish("CloseEvent");

			}
		});
		// Zeroing the width gives the save button no size and drops it from the centering sum.
		// With window width 600 and Back and Cancel 120 wide, left = (600-120-0-120-20)/2 = 170.
		// The 20 covers the two 10-pixel gaps between buttons, and the y places the row flush with
		// the bottom.
		saveInfo.width = 0;
		saveButton.setLayoutParams(
				new AbsoluteLayout.LayoutParams(saveInfo.width, saveInfo.height,(layout.width-cancelInfo.width-saveInfo.width-backInfo.width-20)/2,layoutInfo.height-saveInfo.height));
		// Bounds are read again so Back is placed from Save's new position rather than its
		// provisional one. Cancel follows Back the same way.
		saveInfo = Setting.getBounds(saveButton.getLayoutParams());
		backButton.setLayoutParams(
				new AbsoluteLayout.LayoutParams(
						backInfo.width,
						backInfo.height, saveInfo.right + 10, saveInfo.top));
		backInfo = Setting.getBounds(backButton);
		cancelButton.setLayoutParams(
				new AbsoluteLayout.LayoutParams(
						cancelInfo.width,
						cancelInfo.height, backInfo.right + 10, saveInfo.top));

		// The height fills the space between the title's bottom and the button row with a 10-pixel
		// margin, so this must come after the buttons are laid out.
		webView = new WebPanel(context, new AbsoluteLayout.LayoutParams(layoutInfo.width, saveInfo.top - labelInfo.bottom - 10, 0, labelInfo.bottom), Setting.buildFlagUrl(context, "Tools/SongSearch.aspx") + "&n=" + Setting.urlEncode(Base64Codec.encode(key)));
		webView.bringToFront();
		webView.setTag("WebControl");
		// A page command both stores the selection for later Confirm presses and starts the
		// download immediately.
		webView.setCommandListener(new EventPool().new NoOpListener(){
                 @Override
                public void onOperate(EventPool.OperateEvent event) {
					selectedSong = event.getPara().toString();
					startDownload(selectedSong);
				}
			});
		addView(webView);
	}
	
	
	private void startDownload(String selectedSong){
		if(selectedSong.equals("")){
			Setting.showToast(context, context.getString(R.string.SelectSongFirst));
        	return;
        }
		
        String url = "";
        final String path;
        if(selectedSong.indexOf(",")!=-1){
        	path = com.bramenex.Setting.windowsDownloadDir + selectedSong.substring(4).split(",")[1];
			url = selectedSong.substring(4).split(",")[0];
        	
        }else{
        	path = com.bramenex.Setting.windowsDownloadDir +  selectedSong.substring(selectedSong.lastIndexOf("/")+1);
			url = selectedSong.substring(4);
        }
        // The file name comes from page text. A name such as "../x" resolves outside the download
        // directory, and the method returns with no message.
        if (!isInsideDir(com.bramenex.Setting.windowsDownloadDir, path)) {
        	return;
        }
        // This is kept in a field; the download listener uses its own path when the download ends. A
        // newer selection replaces it.
        savePath = path;
        
		
		DownloadView downloadView = new DownloadView(context, url, savePath, new AbsoluteLayout.LayoutParams(layoutInfo.width, layoutInfo.height, 0, 0));
		downloadView.setTag("DownloadProcessBar");
		downloadView.setListener(new EventPool().new NoOpListener() {

                @Override
                public void onOperate(EventPool.OperateEvent event) {
					String state = event.getPara().toString();
					// The overlay is removed for every state. "CloseEvent" leaves this window
					// open, while any other state closes it by publishing the path captured in
					// this call.
					removeTaggedView("DownloadProcessBar");
					if (state.equals("CloseEvent")) {

					} else {
						EventPool.EventDispatcher dispatcher = new EventPool().new EventDispatcher();
						dispatcher.addListener(closeListener);
						dispatcher.publish(path);

					}
				}
			});
		addView(downloadView);
		downloadView.bringToFront();
	}

	/**
	 * Both paths are made canonical, which resolves "..". The base gets a trailing separator, so
	 * "/d/music2/a" is rejected for base "/d/music", and so is the directory itself. An
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams lp) {
		AbsoluteLayout.LayoutParams layout = lp;
		setLayoutParams(layout);
		layoutInfo = Setting.getBounds(layout);
		titleIcon.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutInfo.width, layoutInfo.height));
		titleView.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutInfo.width, Setting.titleBarHeight));
		LayoutBounds labelInfo = Setting.getBounds(titleView);

		LayoutBounds saveInfo = Setting.getBounds(saveButton.getLayoutParams());
		LayoutBounds backInfo = Setting.getBounds(backButton);
		LayoutBounds cancelInfo = Setting.getBounds(cancelButton);

		// Same zeroing and centering as in the constructor. Back and Cancel keep the widths their
		// views currently have.
		saveInfo.width = 0;
		saveButton.setLayoutParams(
				new AbsoluteLayout.LayoutParams(saveInfo.width, saveInfo.height,(layout.width-cancelInfo.width-saveInfo.width-backInfo.width-20)/2,layoutInfo.height-saveInfo.height));

		saveInfo = Setting.getBounds(saveButton.getLayoutParams());
		backButton.setLayoutParams(
				new AbsoluteLayout.LayoutParams(
						backInfo.width,
						backInfo.height, saveInfo.right + 10, saveInfo.top));
		backInfo = Setting.getBounds(backButton);
		cancelButton.setLayoutParams(
				new AbsoluteLayout.LayoutParams(
						cancelInfo.width,
						cancelInfo.height, backInfo.right + 10, saveInfo.top));

		webView.updateLayout(new AbsoluteLayout.LayoutParams(layoutInfo.width, saveInfo.top - labelInfo.bottom - 10, 0, labelInfo.bottom));
		// Each startDownload call adds another overlay, so every child whose tag starts with
		// "DownloadProcessBar" is resized to cover the new bounds.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().startsWith("DownloadProcessBar")) {
				DownloadView downloadView = (DownloadView) getChildAt(i);
				downloadView.resetLayout(new AbsoluteLayout.LayoutParams(layoutInfo.width, layoutInfo.height, 0, 0));
			}
		}

	}

	/**
	 * Later calls replace the target for all future Cancel and download-finished events.
	 */
	public void setCloseListener(EventPool.NoOpListener listener) {
		closeListener = listener;
	}
}
