/*
 * Builds an about panel inside a SuperWindow. It inflates about_us_layout, fills its text views
 * with storage, build, device, account and version details, and wires up the links. The
 * constructor runs initViews, refreshInfo and bindLinks in that order, because the later two read
 * the view fields that initViews looks up; only then does it add the inflated view. refreshInfo
 * uses the stored user info to choose between a nickname line, a logged-in line and a login
 * prompt. Each of these is built by a span helper whose clickable ranges go through the Launcher
 * instance. onLayoutParamsChanged keeps the inflated view sized to the window.
 */
package com.bramenex;

import com.ixvaria.theme.ThemeManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.task.AppConfig;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.Setting.SystemStyle;

public class AboutWindow extends SuperWindow {

	// 基本信息
	private TextView baseContentText;
	// 版本描述
	private TextView versionText;
	// 存储信息
	private TextView storageText;
	// SD卡状态
	private TextView storageInfoText;
	// 激活信息
	private TextView activationText;
	// 根布局
	private View contentView;
	/**
	 * Shows the text returned by MobileToolUtils.getDeviceInfo.
	 */
	private TextView equipmentText;
	/**
	 * Context passed to the constructor, used for every string lookup, setting read and
	 * Launcher.getInstance call in this window.
	 */
	private Context context11;
	// 没有激活状态
	private TextView noActivationText;
	// 更多说明
	private TextView moreButton;
	/**
	 * Holds activationText and is toggled together with noActivationText in both branches of
	 * refreshInfo, so exactly one of the two is visible.
	 */
	private RelativeLayout activationLayout;
	// 联系方式和用户ID提示
	private TextView suggestText, uidTipText;

	public AboutWindow(Context context11, AbsoluteLayout.LayoutParams layoutParams) {
		super(context11);
		this.context11 = context11;
		setLayoutParams(layoutParams);
		// 加载关于我们布局文件
		initViews();
		refreshInfo();
		// 注册监听
		bindLinks();
		addView(contentView);
	}

	// 设置昵称的Span
	private void setNickNameSpan(TextView textview, String start, String name, String end) {
		// The text is laid out as start plus a newline, then the nickname segment, then end, and
		// the span offsets are the lengths of these pieces. Example: start "AB" gives target
		// "AB\n", so the first span covers 0 to 3; the nickname segment between the two spans is
		// not clickable.
		String target = start + "\n";
		String cs = context11.getString(R.string.nick_name) + name + "   ";
		SpannableString spannable = new SpannableString(target + cs + end);
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// A click does nothing when Launcher.getInstance returns null; every span in this
				// class has the same guard.
				if (Launcher.getInstance(context11) != null) {
					Launcher.getInstance(context11).toggleTopMenu(true, context11.getString(R.string.UpgradeCenter));
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Replaces the default link look with blue underlined text, the same look used by
				// every span here.
				ds.setColor(Color.BLUE);
				ds.setUnderlineText(true);
			}

		}, 0, target.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (Launcher.getInstance(context11) != null) {
					// Asks for log-off confirmation, then opens the login window and calls
					// reportTag in the same click.
					Launcher.getInstance(context11).confirmLogoff();
					Launcher.getInstance(context11).openWindow(
							new LoginWindow(context11, Launcher.getInstance(context11).createWindowLayoutParams()),
							"UserLogin", context11.getString(R.string.WndUserLogin), "");
					reportTag();
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.BLUE);
				ds.setUnderlineText(true);
			}

		}, (target + cs).length(), (target + cs + end).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		textview.setText(spannable);
		// ClickableSpans only receive touches when a LinkMovementMethod is set; without it the
		// text shows but clicks are ignored.
		textview.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 刷新信息
	 */
	private void refreshInfo() {
		// 设置存储目录
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			// The choice rests only on whether external storage reports MEDIA_MOUNTED; any other
			// state, such as removed or read-only, takes the second string.
			storageInfoText.setText(context11.getString(R.string.phone_storage_info_content));
		} else {
			storageInfoText.setText(context11.getString(R.string.phone_storage_info_content2));
		}
		// 内存信息
		storageText.setText(MobileToolUtils.getMemorySummary(context11));
		// 基本信息
		baseContentText.setText(MobileToolUtils.getBuildInfo(context11));
		// 设备信息
		equipmentText.setText(MobileToolUtils.getDeviceInfo(context11));
		// There are three outcomes. A logged-in user whose MemberType is below 4 gets the nickname
		// line in noActivationText. A logged-in user at 4 or above gets the logged-in line in
		// activationText. With no user name set, activationText shows only the login prompt.
		// loadUserInfo is called again for each field read.
		if (Setting.isUserNameSet() && Setting.loadUserInfo(context11).MemberType < 4) {
			activationLayout.setVisibility(View.GONE);
			noActivationText.setVisibility(View.VISIBLE);
			setNickNameSpan(noActivationText, context11.getString(R.string.activation_tips),
					Setting.loadUserInfo(context11).NickName, context11.getString(R.string.change_user));
		} else {
			activationLayout.setVisibility(View.VISIBLE);
			noActivationText.setVisibility(View.GONE);
			if (Setting.isUserNameSet()) {
				setLoggedInSpan(activationText, context11.getString(R.string.activation),
						Setting.loadUserInfo(context11).NickName, context11.getString(R.string.change_user));
			} else {
				setLoginSpan(activationText, context11.getString(R.string.click_to_login));
			}
		}
		if (Setting.isUserNameSet()) {
			// The ID tip is filled only when a user name is set; otherwise it is hidden.
			uidTipText.setText(String.format(context11.getString(R.string.uid_tip), Setting.loadUserInfo(context11).ID));
		} else {
			uidTipText.setVisibility(View.GONE);
		}
		// 读取样式信息
		String systemStyle = "";
		// The stored style is read as text with "5" as the default and converted to an int before
		// matching SystemStyle. A value that matches no branch leaves systemStyle at its initial
		// value in the version text.
		int intStyle = BooleanUtils.toInt(Setting.readSetting(context11, "SystemStyleWindow", "5"));
		if (SystemStyle.fromValue(intStyle) == SystemStyle.Windows7) {
			systemStyle = "Windows7";
		} else if (SystemStyle.fromValue(intStyle) == SystemStyle.Vista) {
			systemStyle = "Windows Vista";
		} else if (SystemStyle.fromValue(intStyle) == SystemStyle.XP) {
			systemStyle = "Windows XP";
		} else if (SystemStyle.fromValue(intStyle) == SystemStyle.Windows10
				|| SystemStyle.fromValue(intStyle) == SystemStyle.DefaultWindow) {
			systemStyle = "Windows10";
		}
		// 版本的描述
		versionText.setText(String.format(context11.getString(R.string.mobile_version_describe), systemStyle,
				Setting.versionName, Setting.getChannel(context11)));
		// Contact text is rebuilt last and does not depend on login state.
		setAbortInfo();
	}

    /**
     * 绑定互动地址
     */
	private void bindLinks() {
		// The rules link opens MobileCircleApi.ruleUrl unchanged, while the other three links pass
		// their URL through appendUserParams first.
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                AppIntents.openUrl(context11, MobileCircleApi.ruleUrl);
			}
		});
		// Looked up locally, since no other method uses these three views.
		TextView lawsLink = (TextView) contentView.findViewById(R.id.linkLaws);
		lawsLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppIntents.openUrl(context11, AppIntents.appendUserParams(AppConfig.lawsUrl));
			}
		});
		TextView privateLink = (TextView) contentView.findViewById(R.id.linkPrivate);
		privateLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppIntents.openUrl(context11, AppIntents.appendUserParams(AppConfig.privacyUrl));
			}
		});
		TextView payTipsLink = (TextView) contentView.findViewById(R.id.linkPayTips);
		payTipsLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppIntents.openUrl(getContext(), AppIntents.appendUserParams(AppConfig.payTipsUrl));
			}
		});

	}

	// 初始化控件
	private void initViews() {
		// Inflated with no parent, so the root's XML layout params are dropped;
		// onLayoutParamsChanged sets its size instead.
		contentView = View.inflate(context11, R.layout.about_us_layout, null);
		baseContentText = (TextView) contentView.findViewById(R.id.tv_phone_base_content);
		storageText = (TextView) contentView.findViewById(R.id.tv_phone_storage_content);
		storageInfoText = (TextView) contentView.findViewById(R.id.tv_phone_storage);
		equipmentText = (TextView) contentView.findViewById(R.id.tv_phone_equipment_content);
		noActivationText = (TextView) contentView.findViewById(R.id.tv_no_activation);
		activationText = (TextView) contentView.findViewById(R.id.tv_activation);
		moreButton = (TextView) contentView.findViewById(R.id.tv_click_more);
		activationLayout = (RelativeLayout) contentView.findViewById(R.id.rl_activation);
		suggestText = (TextView) contentView.findViewById(R.id.tv_suggest);
		uidTipText = (TextView) contentView.findViewById(R.id.tv_uidtip);
		versionText = (TextView) contentView.findViewById(R.id.tv_explain);
	}

	// 联系信息
	private void setAbortInfo() {
		// Joins eight resource pieces: the heading, then alternating link and label pieces, ending
		// with a link. Each of the four spans starts at the length of everything before its link
		// piece and ends after that piece's length. For example, a 5-character heading and a
		// 3-character group name give the first span 5 to 8.
		String main_text = context11.getString(R.string.communion_room);
		// Final so the anonymous span's onClick can capture it at click time.
		final String qq_name = context11.getString(R.string.abort_info_qqroom);
		String qq_title = context11.getString(R.string.abort_info2);
		final String qq_hao = context11.getString(R.string.abort_info_qq);
		String title2 = context11.getString(R.string.abort_info3);
		final String webchat = context11.getString(R.string.abort_info_wechat);
		String title3 = context11.getString(R.string.abort_info4);
		final String xinlang = context11.getString(R.string.abort_info_xinlang);
		SpannableString spannable = new SpannableString(main_text + qq_name + qq_title + qq_hao + title2 + webchat
				+ title3 + xinlang);
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (Launcher.getInstance(context11) != null) {
					// Fully qualified because the imported Setting is a different class with the
					// same simple name.
					com.bramenex.Setting.openQqGroup(context11, qq_name);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.BLUE);
				ds.setUnderlineText(true);
			}
		}, main_text.length(), (main_text + qq_name).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (Launcher.getInstance(context11) != null) {
					com.bramenex.Setting.openQq(context11, qq_hao);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.BLUE);
				ds.setUnderlineText(true);
			}
		}, (main_text + qq_name + qq_title).length(), (main_text + qq_name + qq_title + qq_hao).length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (Launcher.getInstance(context11) != null) {
                    // Launches an app by a fixed package name; the webchat text is only displayed.
                    ThemeManager.launchPackage(context11, "com.tencent.mm");
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.BLUE);
				ds.setUnderlineText(true);
			}
		}, (main_text + qq_name + qq_title + qq_hao + title2).length(),
				(main_text + qq_name + qq_title + qq_hao + title2 + webchat).length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (Launcher.getInstance(context11) != null) {
					// Opens a fixed address through the browser helper with the "nobar" option;
					// the xinlang text is only displayed.
					AppIntents.openBrowser(context11, "http://weibo.example/u/1234567890", "nobar");
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.BLUE);
				ds.setUnderlineText(true);
			}
		}, (main_text + qq_name + qq_title + qq_hao + title2 + webchat + title3).length(),
				(main_text + qq_name + qq_title + qq_hao + title2 + webchat + title3 + xinlang).length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		suggestText.setText(spannable);
		suggestText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onLayoutParamsChanged(android.widget.AbsoluteLayout.LayoutParams layoutParams) {
		// Stores the new bounds in the inherited windowSettings and sizes the content view to fill
		// the window from its top-left corner.
		windowSettings = Setting.getBounds(layoutParams);
		contentView.setLayoutParams(
				Setting.makeLayoutParams(0, 0, layoutParams.width, layoutParams.height));
	}

	// 设置登录Span
	private void setLoginSpan(TextView textview, String start) {
		// The whole text is one clickable span from 0 to its length, and no user data is cleared
		// before the login window opens.
		SpannableString spannable = new SpannableString(start);
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (Launcher.getInstance(context11) != null) {
					Launcher.getInstance(context11).openWindow(
							new LoginWindow(context11, Launcher.getInstance(context11).createWindowLayoutParams()),
							"UserLogin", context11.getString(R.string.WndUserLogin), "");
					reportTag();
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.BLUE);
				ds.setUnderlineText(true);
			}

		}, 0, start.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		textview.setText(spannable);
		textview.setMovementMethod(LinkMovementMethod.getInstance());
	}

	// 设置已登录Span
	private void setLoggedInSpan(TextView textview, String start, String name, String endName) {
		// Uses the same layout as setNickNameSpan, but only the trailing endName is clickable and
		// the first segment is plain text.
		String target = start + "\n";
		String cs = context11.getString(R.string.nick_name) + name + "   ";
		SpannableString spannable = new SpannableString(target + cs + endName);
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (Launcher.getInstance(context11) != null) {
					// clearUserData runs before the login window opens and reportTag is called.
					Launcher.getInstance(context11).clearUserData();
					Launcher.getInstance(context11).openWindow(
							new LoginWindow(context11, Launcher.getInstance(context11).createWindowLayoutParams()),
							"UserLogin", context11.getString(R.string.WndUserLogin), "");
					reportTag();
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.BLUE);
				ds.setUnderlineText(true);
			}

		}, (target + cs).length(), (target + cs + endName).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		textview.setText(spannable);
		textview.setMovementMethod(LinkMovementMethod.getInstance());
	}

}
