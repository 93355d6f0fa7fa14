/*
 * Shows a web page filling the window, with a share button laid over its lower edge, and passes
 * the share action to MobileToolUtils. Whether shareCode is empty decides two things: the page
 * loaded at construction, and which link and text the button shares. The branches in the
 * constructor and in the click listener must therefore stay paired. onLayoutParamsChanged repeats
 * the constructor's geometry for the new size.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.control.WebPanel;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.FontedTextView;
import com.sollanix.mobiletool.Setting;

public class ShareWindow extends SuperWindow {
	private WebPanel webPanel;
	private FontedTextView shareButton;
	private String shareCode;
	public ShareWindow(Context ctx, AbsoluteLayout.LayoutParams lps, String shareCode) {
		super(ctx);

		this.context = ctx;
		// Kept as a field because the click listener reads it later to pick the share branch;
		// TextUtils.isEmpty treats null the same as an empty string.
		this.shareCode=shareCode;
		webPanel = new WebPanel(ctx, new AbsoluteLayout.LayoutParams(
				lps.width, lps.height, 0, 0), "");
		this.addView(webPanel);
		webPanel.bringToFront();

		if(!TextUtils.isEmpty(shareCode)){
			webPanel.webView.loadUrl(AppIntents.appendUserParams(Setting.defaultServerUrl + "api/makemoney/help/shareOne.aspx"));
		}else{
			webPanel.webView.loadUrl(AppIntents.appendUserParams(Setting.defaultServerUrl + "api/makemoney/help/qrcode.aspx"));
		}

		shareButton = new FontedTextView(context);
		shareButton.setTextColor(Color.parseColor("#ffffff"));
		shareButton.setBackgroundResource(R.drawable.bg_btn_circle_red);
		shareButton.setGravity(Gravity.CENTER);
		shareButton.setTextSize(Setting.scaleMedium(20));
		shareButton.setText(context.getString(R.string.share_friend_button));

		// The button spans the width minus size40 on each side, and its top sits size100 above the
		// bottom. With a height of size60, its lower edge ends up size40 above the window's
		// bottom; onLayoutParamsChanged must keep these same numbers.
		addView(shareButton, new AbsoluteLayout.LayoutParams(lps.width-Setting.size80, Setting.size60,
				Setting.size40, lps.height-Setting.size100));

		bindClickListener();
	}

	private void bindClickListener() {
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(!TextUtils.isEmpty(shareCode)){
					MobileToolUtils.shareWithListener(context,
							AppIntents.appendUserParams(Setting.defaultServerUrl + "api/makemoney/help/shareTwo.aspx"),
							context.getString(R.string.share_income_title),
							String.format(context.getString(R.string.share_income_text),shareCode),
							"", new ResultCallback() {
								@Override
								public void onResult(Object result) {
									// Runs when the share reports back through the callback; the
									// task is completed for the stored user's name only when
									// isDailyTaskDue reports it as due.
									if(MobileCircleApi.isDailyTaskDue(context, "new_ShareRevenue"))
										MobileCircleApi.completeTask(context, Setting.loadUserInfo(context).UserName, "new_ShareRevenue");
								}
							});
				}else{
					// Without a share code, the QR code page is shared with a null callback, so
					// this branch never completes a task.
					MobileToolUtils.shareWithListener(context,
							AppIntents.appendUserParams(Setting.defaultServerUrl + "api/makemoney/help/qrcode.aspx"),
							context.getString(R.string.share_teacher_title),
							context.getString(R.string.share_teacher_text),
							"", null);
				}
			}
		});
	}

	@Override
	public void onRemoved() {
		super.onRemoved();

	}

	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams lps) {
		setLayoutParams(lps);

		windowSettings = Setting.getBounds(lps);
		webPanel.updateLayout(new AbsoluteLayout.LayoutParams(lps.width,
				lps.height, 0, 0));
		// Same width, height and offsets as the constructor, recomputed from the new size so the
		// button stays anchored to the bottom.
		shareButton.setLayoutParams(new AbsoluteLayout.LayoutParams(lps.width-Setting.size80, Setting.size60,
				Setting.size40, lps.height-Setting.size100));
	}

}
