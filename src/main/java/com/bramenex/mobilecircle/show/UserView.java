/*
 * Shows the signed-in user's avatar, name and member level, and offers login, register and logoff
 * buttons. The constructor inflates the layout and styles its views through MobileCircleWindow2.
 * It also wires the buttons to windows and actions reached through the Launcher singleton.
 * refreshUserState reads Setting on every onResume and dismiss, switching the buttons' look and
 * the user rows between signed-in and signed-out states. onDestroy clears Glide's in-memory cache.
 */
package com.bramenex.mobilecircle.show;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramenex.LoginWindow;
import com.bramenex.R;
import com.bramenex.RegisterWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.MobileCircleWindow2;
import com.bramenex.mobilecircle.SubWindow;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;

public class UserView implements SubWindow {
	/**
	 * Kept for refreshUserState and onDestroy, which run long after the constructor has returned.
	 */
	private Context context;
	private View rootView;
	private TextView loginButton;
	private TextView registerButton;
	private TextView exitButton;
	private TextView consoleText;
	private TextView statusText;
	private TextView signText;
	private TextView userText;
	private ImageView headImage;
	
	@SuppressLint("InflateParams")
	public UserView(final Context context,AbsoluteLayout.LayoutParams layoutParams) {
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.view_taskmanager_user, null);
		loginButton = (TextView) rootView.findViewById(R.id.tv_btn1);
		MobileCircleWindow2.applyStyle(loginButton, 14,0,40,new int[]{},new int[]{});
		registerButton = (TextView) rootView.findViewById(R.id.tv_btn2);
		MobileCircleWindow2.applyStyle(registerButton, 14,0,40,new int[]{},new int[]{});
		exitButton = (TextView) rootView.findViewById(R.id.tv_btn3);
		MobileCircleWindow2.applyStyle(exitButton, 14,0,40,new int[]{},new int[]{});
		consoleText = (TextView) rootView.findViewById(R.id.tv_console);
		MobileCircleWindow2.styleView(consoleText, 14,60,32,new int[]{},new int[]{});
		statusText = (TextView) rootView.findViewById(R.id.tv_status);
		MobileCircleWindow2.styleView(statusText, 14,60,32,new int[]{},new int[]{});
		signText = (TextView) rootView.findViewById(R.id.tv_sign);
		MobileCircleWindow2.styleView(signText, 14,60,32,new int[]{},new int[]{});
		userText = (TextView) rootView.findViewById(R.id.tv_user);
		MobileCircleWindow2.styleView(userText, 14,60,32,new int[]{},new int[]{});
		headImage = (ImageView) rootView.findViewById(R.id.iv_head);
		MobileCircleWindow2.styleView(headImage, 0,25,25,new int[]{},new int[]{});
		MobileCircleWindow2.styleView((TextView)rootView.findViewById(R.id.tv_title1), 14,60,32,new int[]{},new int[]{});
		MobileCircleWindow2.styleView((TextView)rootView.findViewById(R.id.tv_title2), 14,60,32,new int[]{},new int[]{});
		MobileCircleWindow2.styleView((TextView)rootView.findViewById(R.id.tv_title3), 14,60,32,new int[]{},new int[]{});
		MobileCircleWindow2.styleView((TextView)rootView.findViewById(R.id.tv_title4), 14,0,32,new int[]{},new int[]{});
		// Login and register do nothing while a user name is stored, so the greyed buttons set by
		// refreshUserState are also inert; a null Launcher instance likewise turns the click into
		// a no-op.
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Setting.isUserNameSet()) {
					if (Launcher.getInstance(context) != null) {
						// A new LoginWindow is built on each click, with layout params from the
						// Launcher, and opened under the key "UserLogin" with the localized title.
						Launcher.getInstance(context).openWindow(new LoginWindow(UserView.this.context,Launcher.getInstance(context).createWindowLayoutParams()), "UserLogin",
								UserView.this.context.getString(R.string.WndUserLogin), "");
					}
				}
			}
		});
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!Setting.isUserNameSet()) {
					if (Launcher.getInstance(context) != null) {
						Launcher.getInstance(context).openWindow(new RegisterWindow(UserView.this.context,Launcher.getInstance(context).createWindowLayoutParams()), "UserReg",
								UserView.this.context.getString(R.string.RegistTips), "");
					}
				}
			}
		});
		// Logoff has no login check: whenever a Launcher instance exists, the click goes to
		// confirmLogoff, even while signed out.
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Launcher.getInstance(context) != null) {
					Launcher.getInstance(context).confirmLogoff();
				}
			}
		});
	}

	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public void updateLayout(AbsoluteLayout.LayoutParams layoutParams) {
		// 不支持动态修改窗口布局

	}

	// 刷新用户状态
	private void refreshUserState() {
		// Signed in: login and register get the second background and grey text, and logoff gets
		// the first background and black text; the signed-out branch swaps these.
		if (Setting.isUserNameSet()) {
			// 已登录
			loginButton.setBackgroundResource(R.drawable.bg_btn_shape2);
			registerButton.setBackgroundResource(R.drawable.bg_btn_shape2);
			exitButton.setBackgroundResource(R.drawable.bg_btn_shape1);
			loginButton.setTextColor(Color.parseColor("#A0A0A0"));
			registerButton.setTextColor(Color.parseColor("#A0A0A0"));
			exitButton.setTextColor(Color.parseColor("#000000"));
			headImage.setVisibility(View.VISIBLE);
			UserInfo userInfo = Setting.loadUserInfo(context);
			// With no head image URL the view keeps whatever it showed before; otherwise
			// R.drawable.icon is shown while loading and on failure.
			if(!TextUtils.isEmpty(userInfo.HeadIMG)) {
				GlideUtil.loadWithError(context,userInfo.HeadIMG, R.drawable.icon, R.drawable.icon, headImage);
			}
			// Falls back to the account user name when BooleanUtils.isEmpty reports the nickname
			// empty.
			if(!BooleanUtils.isEmpty(userInfo.NickName)) {
				userText.setText(userInfo.NickName);
			}else{
				userText.setText(userInfo.UserName);
			}
			// MemberType 0 and 1 both map to level "1" with the iron label, and 2 to 5 step up by
			// one each; any other value matches no case and leaves the previous level texts in
			// place.
			switch (userInfo.MemberType){
				case 0:
				case 1:signText.setText("1");statusText.setText(context.getString(R.string.iron));break;
				case 2:signText.setText("2");statusText.setText(context.getString(R.string.copper));break;
				case 3:signText.setText("3");statusText.setText(context.getString(R.string.silver));break;
				case 4:signText.setText("4");statusText.setText(context.getString(R.string.gold));break;
				case 5:signText.setText("5");statusText.setText(context.getString(R.string.diamonds));break;
			}
			consoleText.setText("Console");
		} else {
			// 未登录
			loginButton.setBackgroundResource(R.drawable.bg_btn_shape1);
			registerButton.setBackgroundResource(R.drawable.bg_btn_shape1);
			exitButton.setBackgroundResource(R.drawable.bg_btn_shape2);
			loginButton.setTextColor(Color.parseColor("#000000"));
			registerButton.setTextColor(Color.parseColor("#000000"));
			exitButton.setTextColor(Color.parseColor("#A0A0A0"));
			consoleText.setText("");
			statusText.setText("");
			signText.setText("");
			userText.setText("");
			// GONE rather than INVISIBLE, so the avatar takes no space while signed out.
			headImage.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void dismiss() {
		// The constructor never calls refreshUserState, so the views show the layout's own
		// defaults until dismiss or onResume first runs.
		refreshUserState();
	}

	@Override
	public void onResume() {
		refreshUserState();
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onDestroy() {
		// Glide.get returns the shared instance, so this clears the memory cache for the whole
		// application, not only this view's avatar.
		Glide.get(context).clearMemory();
	}
}
