/*
 * Shows a draggable news popup for one LauncherMessage, with its title, its content and an image
 * when one has a URL. Closing it, or tapping the content (which first opens the message URL), asks
 * the Launcher to remove it. Either way it then schedules, two minutes later, the first message
 * waiting in MessageStore.pendingMessages. The static share method fills a OnekeyShare dialog. If
 * an image URL is given, it first downloads the image into shareDir under the sdcard root and
 * opens the dialog from the download callback. Dragging moves the popup by replacing its
 * AbsoluteLayout params on every move event.
 */
package com.bramenex.control;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bramenex.NewsOrderSettingWindow;
import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.LauncherMessage;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.MessageStore;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

import java.io.File;
import java.util.Iterator;

import net.sourceforge.simcpux.MD5Util;

public class NewsPopupView extends AbsoluteLayout {

	private Context context;
	private View contentView;

	/*  固定参数  */
	private String title;
	private String content;
	private String imageUrl;
	private String shareUrl;

	/*  按钮部分  */
	private TextView titleTv;
	private TextView contentTv;
	private TextView shareTv;
	private TextView moreTv;
	private TextView favorTv;
	private MyImageView closeView;
	private MyImageView iconView;

	/**
	 * With a null message the layout is inflated but never added and no views or listeners are
	 * bound, leaving an empty popup.
	 */
	public NewsPopupView(Context context, AbsoluteLayout.LayoutParams params, LauncherMessage message) {
		super(context);

		this.context = context;

		setLayoutParams(params);

		this.contentView = View.inflate(context, R.layout.news_pop_layout, null);

		if (message == null) {
			return;
		} else {
			title = message.getTitle();
			content = message.getContent();
			imageUrl = message.getImageUrl();
			shareUrl = message.getUrl();
		}

		addView(contentView);

		titleTv = (TextView) contentView.findViewById(R.id.news_title_tv);
		contentTv = (TextView) contentView.findViewById(R.id.news_content_tv);

		titleTv.setText(title);
		contentTv.setText(content);

		shareTv = (TextView) contentView.findViewById(R.id.news_share_tv);
		moreTv = (TextView) contentView.findViewById(R.id.view_more_news_tv);
		favorTv = (TextView) contentView.findViewById(R.id.favor_setting_tv);
		closeView = (MyImageView) contentView.findViewById(R.id.close_news);
		iconView = (MyImageView) contentView.findViewById(R.id.news_icon);

		// An empty or null image URL hides the icon view entirely, so it takes no space.
		if (!TextUtils.isEmpty(imageUrl)) {
			iconView.setVisibility(View.VISIBLE);
			GlideUtil.loadImage(context, imageUrl, iconView);
		} else {
			iconView.setVisibility(View.GONE);
		}

		/*  事件监听器  */
		closeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If Launcher.getInstance returns null the popup stays, but the next queued
				// message is still scheduled.
				if (Launcher.getInstance(context) != null) {
					Launcher.getInstance(context).removePopup(NewsPopupView.this, 1);
				}
				scheduleRemoval();
			}
		});

		contentTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppIntents.openUrl(context, shareUrl);
				if (Launcher.getInstance(context) != null) {
					Launcher.getInstance(context).removePopup(NewsPopupView.this, 1);
				}
				scheduleRemoval();
			}
		});

		shareTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				share(context, title, shareUrl, content, imageUrl);
			}
		});

		moreTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppIntents.openIeHome(context);
			}
		});

		favorTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Launcher.getInstance(context) != null) {
					// Opens the news-order settings window through the Launcher, sized by its
					// createWindowLayoutParams.
					Launcher.getInstance(context).openWindow(new NewsOrderSettingWindow(context, Launcher.getInstance(context).createWindowLayoutParams()), "", context.getString(R.string.mews_wnd_name), "");
				}
			}
		});

		// 提供拖动功能
		rootView = this;
		// The field is assigned before the listener is attached because touchListener moves
		// rootView.
		this.setOnTouchListener(touchListener);
	}

	static public void share(Context context, final String title, final String url, final String text, String imageUrl) {

		// Returns without sharing when MobileToolUtils.isFeatureUnavailable reports true.
		if (MobileToolUtils.isFeatureUnavailable(context))
			return;

		String shareDir = Setting.sdcardRoot + "shareDir" + "/";

		File shareDI = new File(shareDir);

		if (!shareDI.exists()) {
			shareDI.mkdirs();
		}

		final OnekeyShare share = new OnekeyShare();
		share.disableSSOWhenAuthorize();

		share.setTitle(title);
		share.setTitleUrl(url);
		share.setText(text);
		share.setUrl(url);
		share.setComment(text);
		share.setSite(context.getString(R.string.share_app));
		share.setSiteUrl(url);
		share.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			// The WechatMoments platform gets the text as its title; every other platform keeps
			// the title.
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setTitle(text);
				} else {
					paramsToShare.setTitle(title);
				}
			}
		});

		if (!TextUtils.isEmpty(imageUrl)) {
			// The file name is the MD5 of the URL plus .png, so one URL always maps to one file;
			// an existing copy is deleted so the download writes it again.
			String shareFile = MD5Util.MD5Encode(imageUrl, "utf-8") + ".png";

			if (new File(shareDir + shareFile).exists()) {
				new File(shareDir + shareFile).delete();
			}
			AQuery aq = new AQuery(context);
			File dest = new File(shareDir + shareFile);

			// The dialog opens only from the download callback, with the image path set to the
			// target file.
			aq.download(imageUrl, dest, new AjaxCallback<File>() {
				@Override
				public void callback(String url, File file, AjaxStatus status) {
					share.setImagePath(shareDir + shareFile);
					share.show(context);
				}
			});
		} else {
			share.show(context);
		}

	}

	/**
	 * 拖动部分
	 */
	private View rootView;

	/**
	 * downX/downY hold the raw position of the last event handled, so each move applies only the
	 * change since the previous one.
	 */
	public OnTouchListener touchListener = new OnTouchListener() {

		int downX;
		int downY;

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				rootView.bringToFront();
				downX = (int) event.getRawX();
				downY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:

				int nowX = (int) event.getRawX();
				int nowY = (int) event.getRawY();
				// Example: with the last point at (100,200) and the finger at (130,190), moveX is
				// 30 and moveY is -10, so a popup at left 50, top 80 moves to 80, 70.
				int moveX = nowX - downX;
				int moveY = nowY - downY;
				int l = rootView.getLeft();
				int r = rootView.getTop();
				int left = moveX + l;
				int top = moveY + r;
				// A popup as wide as the screen is never repositioned, though the anchor is still
				// updated.
				if (rootView.getWidth() != Setting.screenWidth)
					rootView.setLayoutParams(new AbsoluteLayout.LayoutParams(rootView.getWidth(), rootView.getHeight(), left, top));

				downX = (int) event.getRawX();
				downY = (int) event.getRawY();
				break;
			}
			// Returning true claims every touch that reaches the popup itself, so move events keep
			// arriving after the press.
			return true;
		}
	};

	/*
	 * 两分钟后显示队列中的下一条消息
	 */
	public void scheduleRemoval() {
		// The Handler binds to the calling thread's looper; the callers here are click listeners,
		// so the runnable runs on the main thread.
		Handler removalHandler = new Handler();
		removalHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Only the first queued message is shown and then removed from the queue; it is
				// removed even when the Launcher is null, and any Exception is ignored.
				if (MessageStore.pendingMessages != null && MessageStore.pendingMessages.size() > 0) {
					Iterator<LauncherMessage> it = MessageStore.pendingMessages.iterator();
					if (it.hasNext()) {
						try {
							LauncherMessage lm = it.next();
							if (Launcher.getInstance(context) != null) {
								Launcher.getInstance(context).showNewsPopup(lm);
							}
							it.remove();
							MessageStore.pendingMessages.remove(lm);
						} catch (Exception e) {
						}
					}
				}
			}
		}, 120000);

	}
}
