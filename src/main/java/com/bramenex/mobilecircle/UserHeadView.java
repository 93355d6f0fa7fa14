/*
 * Builds a header row from a layout resource that shows the user's avatar, a coin count and a help
 * link, and keeps it matched to the login state. initViews inflates and sizes the views, then
 * refreshUserInfo fills them, so refresh relies on initViews having run first, which the
 * constructor ensures. The caller takes the inflated row from getHeadView and adds it to its own
 * layout.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.Setting;

public class UserHeadView {
	private Context context;

	private ImageView avatarView;
	private TextView coinText;
	private TextView moreText;

	private View headView;

	private UserInfo userInfo;
	public static int defaultDelay=1000;

	public UserHeadView(Context context, int delay) {
		this.context = context;

		initViews();
		bindClickListener();
	}

	public void refresh() {
		refreshUserInfo();
	}

	/**
	 * When logged in, the avatar loads as a circle with the app icon as placeholder, and the coin
	 * text is left as it was. When logged out, the user info is cleared and both views reset to
	 * the icon and the not-logged-in text.
	 */
	private void refreshUserInfo() {
		if (Setting.isUserNameSet()) {
			userInfo = Setting.loadUserInfo(context);
			if (userInfo != null) {
				GlideUtil.loadCircleImage(context, userInfo.HeadIMG, R.drawable.icon, avatarView);
			}
		} else {
			userInfo = null;
			avatarView.setImageResource(R.drawable.icon);
			coinText.setText(context.getString(R.string.unlogin));
		}
	}
	
	public void setCoinText(String coinNum) {
		// An empty or null count, or no logged-in user, leaves the text unchanged; a count of
		// "120" shows as the my_coin label, a colon, then 120.
		if(!TextUtils.isEmpty(coinNum) && Setting.isUserNameSet()) {
			coinText.setText(context.getString(R.string.my_coin)+":"+coinNum);
		}
	}
	private void bindClickListener() {
		moreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-out users are sent to the login screen instead of the help page.
				if (!Setting.isUserNameSet()) {
					MobileToolUtils.showLogin(context);
					
				} else {
					AppIntents.openUrl(context, Setting.defaultServerUrl + "api/makemoney/help/problem.aspx");
				}
			}
		});
	}

	private void initViews() {
		headView = View.inflate(context, R.layout.head_shop_and_task, null);
		View rlHead = headView.findViewById(R.id.rl_head);
		avatarView = (ImageView) headView.findViewById(R.id.iv_head);
		coinText = (TextView) headView.findViewById(R.id.tv_beannum_head);
		moreText = (TextView) headView.findViewById(R.id.tv_want_more_head);

		coinText.setTextSize(Setting.scaleMedium(14));

		// The header height is fixed at size60, and the size10 padding on every side leaves
		// exactly size40 for the size40 avatar, which is centred vertically.
		ViewGroup.LayoutParams headLps = rlHead.getLayoutParams();
		headLps.width = ViewGroup.LayoutParams.MATCH_PARENT;
		headLps.height = Setting.size60;
		rlHead.setLayoutParams(headLps);

		RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) avatarView
				.getLayoutParams();
		avatarParams.width = Setting.size40;
		avatarParams.height = Setting.size40;
		avatarParams.addRule(RelativeLayout.CENTER_VERTICAL);
		avatarView.setLayoutParams(avatarParams);

		rlHead.setPadding(Setting.size10, Setting.size10, Setting.size10,
				Setting.size10);

		moreText.setTextSize(Setting.scaleMedium(14));

		// Runs last because it writes into avatarView and coinText, which must already be looked
		// up.
		refreshUserInfo();
	}

	public View getHeadView() {
		return headView;
	}
}
