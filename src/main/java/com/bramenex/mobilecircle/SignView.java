/*
 * Shows the sign-in panel: server text about the streak and status, a grid of day cells with their
 * prizes, a sign button and a rules link. The constructor binds and scales the child views, wires
 * both clicks, then calls loadSignInfo(true). loadSignInfo shows the cached XML first, then
 * fetches fresh XML, caches it and renders it again through showSignInfo. showSignInfo sets the
 * button state and panel visibility and fills SignAdapter. A successful sign() stores a timestamp
 * and fires its callback, and the button's callback then reloads the info without the cache.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.newmobiletool.AppIntents;
import com.ixvaria.ConfigCache;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.NetworkUtils.NetworkCallback;
import com.sollanix.mobiletool.NetworkUtils.NetworkFialEnum;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到视图
 */
public class SignView {
	/**
	 * Panel root found under R.id.vs_sign; showSignInfo hides it when the user is not set or has
	 * already signed today.
	 */
	private View signView;
	private GridView gridView;

	TextView resumeView, ruleView, statusView;
	private Button signButton;
	SignAdapter adapter;
	private Context context;

	public SignView(final Context context, View parentView) {
		this.context = context;
		signView = parentView.findViewById(R.id.vs_sign);

		resumeView = (TextView) signView.findViewById(R.id.tv_resume);
		ruleView = (TextView) signView.findViewById(R.id.tv_rule);
		statusView = (TextView) signView.findViewById(R.id.tv_status);
		signButton = (Button) signView.findViewById(R.id.btn_sign);
		gridView = (GridView) signView.findViewById(R.id.gv);

		resumeView.setTextSize(Setting.scaleMedium(12));
		ruleView.setTextSize(Setting.scaleMedium(12));
		statusView.setTextSize(Setting.scaleMedium(12));
		signButton.setTextSize(Setting.scaleMedium(16));

		// The adapter's count doubles as a check that sign info loaded, since the click handler
		// refuses to sign while it is empty.
		adapter = new SignAdapter(context);
		gridView.setAdapter(adapter);
		ViewCompat.setTranslationX(gridView, -Setting.size8);
		AppIntents
				.setViewSize(gridView, Setting.scaleSmall(560), -2);
		// The button text is the only record of the signed state here: showSignInfo and the sign
		// callback both set it to already_sign, and this handler compares against that string.
		signButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Setting.isUserNameSet()) {
					if (context.getString(R.string.already_sign).equals(
							signButton.getText())) {
						ToastUtils.show(R.string.already_sign_tips);
						return;
					}
					// With no day items, sign info never arrived from cache or network, so a
					// network error is shown instead of sending the request.
					if (adapter.getCount() > 0) {
						sign(context, new ResultCallback() {
							@Override
							public void onResult(Object callbackResult) {
								signButton
										.setBackgroundResource(R.drawable.bg_btn_circle_gray);
								signButton.setText(R.string.already_sign);
								signButton.setTextColor(Color.parseColor("#999999"));
								// Reloads with cache false so the grid and tips come from the
								// server after signing rather than from the stale cached copy.
								loadSignInfo(false);
							}
						});
					} else {
						ToastUtils.show(R.string.net_error);
					}
				} else {
					MobileToolUtils.showLogin(context);
				}
			}
		});
		ruleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppIntents.openUrl(context,
						Setting.serverBaseUrl
								+ "api/makemoney/help/sign.aspx");
			}
		});
		loadSignInfo(true);

	}

	private String buildSignInfoUrl() {
		return Setting.serverBaseUrl
				+ "api/makemoney/GetSignInfo.aspx?UserName="
				+ Setting.loadUserInfo(context).getUserName()
				+ "&FingerPrint="
				+ UserInfo.getFingerPrint(Setting
						.loadUserInfo(context).getUserName());
	}

	/**
	 * With cache true, a non-empty cached copy under "GetSignInfo" is parsed and shown at once;
	 * the network request is sent in every case and re-renders on success. A cache parse failure
	 * is only printed, so the request still follows.
	 */
	public void loadSignInfo(final boolean cache) {
		if (cache) {
			String result = ConfigCache.getString(context, "GetSignInfo");
			if (!TextUtils.isEmpty(result)) {
				try {
					XmlDom dom = new XmlDom(result);
					showSignInfo(dom);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		NetworkCallback<XmlDom> callback = new NetworkCallback<XmlDom>() {
			@Override
			public void onRequestSent(String url) {
			}

			@Override
			public void onSuccess(XmlDom result, String url) {
				// Stores the raw XML so the next loadSignInfo(true) can render it before its own
				// network reply arrives.
				ConfigCache.putString(context, "GetSignInfo", result.toString());
				showSignInfo(result);
			}

			@Override
			public void onFailure(NetworkFialEnum nftEnum, String url,
					String message) {
				ToastUtils
						.show(context, context
								.getString(R.string.net_error));
			}

			@Override
			public void onResponse(String url) {
			}
		};
		NetworkUtils.request(context,
				buildSignInfoUrl(), null,
				XmlDom.class, false, true, callback);
	}

	/**
	 * Reads ResumeTips, StatusTips and isSignToday, then rebuilds the grid from SignList/Sign
	 * nodes. Any exception is printed and leaves whatever was already applied in place. For
	 * example, isSignToday "1" with a set user paints the button gray, hides the panel and records
	 * the time under "sign_" plus the user name.
	 */
	private void showSignInfo(XmlDom dom) {
		if (dom != null) {
			try {
				String resume = dom.text("ResumeTips");
				String status = dom.text("StatusTips");
				int isSign = BooleanUtils.toInt(dom.text("isSignToday"));
				// Without a user name the panel is hidden whatever the server says, and the button
				// state is left untouched.
				if(!Setting.isUserNameSet()) {
					signView.setVisibility(View.GONE);
				} else {
					if (isSign == 1) {
						signButton
								.setBackgroundResource(R.drawable.bg_btn_circle_gray);
						signButton.setText(R.string.already_sign);
						signView.setVisibility(View.GONE);
						signButton.setTextColor(Color.parseColor("#999999"));
						Setting.saveSetting(context, "sign_" + Setting.getCurrentUser().getUserName(), System.currentTimeMillis() + "");
					} else {
						signButton
								.setBackgroundResource(R.drawable.bg_btn_circle_red);
						signButton.setText(R.string.go_sign);
						signView.setVisibility(View.VISIBLE);
						signButton.setTextColor(Color.parseColor("#FFFFFF"));
					}
				}
				statusView.setText(status);
				resumeView.setText(resume);
				// The adapter is replaced only when at least one Sign node exists; an empty or
				// absent SignList keeps the previous items on screen.
				XmlDom signList = dom.tag("SignList");
				if (signList != null) {
					List<XmlDom> list = signList.tags("Sign");
					if (list != null && list.size() > 0) {
						ArrayList<SignItem> array = new ArrayList<SignItem>();
						for (XmlDom node : list) {
							SignItem item = new SignItem();
							// Prize and Day go through safeString and isSign through toInt, so
							// each cell is marked signed only when isSign converts to 1.
							item.prize = BooleanUtils.safeString(node.text("Prize"));
							item.day = BooleanUtils.safeString(node.text("Day"));
							item.signed = BooleanUtils.toInt(node
									.text("isSign")) == 1;
							array.add(item);
						}
						adapter.setItems(array, true);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private static String buildSignUrl(Context context) {
		return Setting.serverBaseUrl + "api/makemoney/Sign.aspx?UserName="
				+ Setting.loadUserInfo(context).getUserName()
				+ "&FingerPrint="
				+ UserInfo.getFingerPrint(Setting
						.loadUserInfo(context).getUserName());
	}

	/**
	 * Static so it can be called without the panel. The callback runs only when the reply is
	 * non-null and reading Tips, the toast and the save all finish without throwing; on failure
	 * only a toast appears.
	 */
	public static void sign(final Context context,
			final ResultCallback callback) {
		NetworkCallback<XmlDom> success = new NetworkCallback<XmlDom>() {
			@Override
			public void onRequestSent(String url) {
			}
			@Override
			public void onFailure(NetworkFialEnum nftEnum, String url,
					String message) {
				ToastUtils.show(context, context.getString(R.string.net_error));
			}

			@Override
			public void onSuccess(XmlDom result, String url) {
				if (result != null) {
					try {
						String tips = result.text("Tips");
						ToastUtils.show(tips);
						// Uses the same "sign_" key as showSignInfo, so either path leaves the
						// time of the last known sign-in for the current user.
						Setting.saveSetting(context, "sign_" + Setting.getCurrentUser().getUserName(), System.currentTimeMillis() + "");
						if (callback != null) {
							callback.onResult(null);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}

			@Override
			public void onResponse(String url) {
			}
		};
		NetworkUtils.request(context,
				buildSignUrl(context), null,
				XmlDom.class, false, true, success);
	}

	// 签到条目
	private class SignItem {
		String prize, day;
		boolean signed;
	}

	/**
	 * Backs the day grid; items keeps server order, so position n is the n-th Sign node.
	 */
	private class SignAdapter extends BaseAdapter {
		ArrayList<SignItem> items = new ArrayList<SignItem>();
		private Context context;

		public SignAdapter(Context context) {
			this.context = context;
		}

		/**
		 * With clear true the list is replaced rather than appended; notifyDataSetChanged runs
		 * only when a non-null list is passed.
		 */
		public void setItems(ArrayList<SignItem> items, boolean clear) {
			if (clear) {
				this.items.clear();
			}
			if (items != null) {
				this.items.addAll(items);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses a holder stored in the view tag, so sizing, padding and layout params are applied
		 * once per inflated cell. Only colors, line visibility and text are set for each position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SignItemHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.layout_sign_item, null);
				holder = new SignItemHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				holder.dayView = (TextView) convertView.findViewById(R.id.tv_day);
				holder.lineView = convertView.findViewById(R.id.line);
				holder.titleView.setTextSize(Setting.scaleMedium(8));
				holder.dayView.setTextSize(Setting.scaleMedium(12));
				holder.titleView.setPadding(Setting.size12+Setting.size1, Setting.size10, Setting.size12+Setting.size1, Setting.size10);
				holder.dayView.setPadding(Setting.size12+Setting.size1, 0, 0, 0);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.lineView
						.getLayoutParams();
				// Pushes the line down by the title's text size plus a fixed offset, with a fixed
				// width.
				params.topMargin = Setting.scaleMedium(8) + Setting.size18;
				params.width = Setting.size18;
				holder.lineView.setLayoutParams(params);
				
				convertView.setLayoutParams(new AbsListView.LayoutParams(Setting.size80,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				convertView.setTag(holder);
			} else {
				holder = (SignItemHolder) convertView.getTag();
			}

			SignItem item = items.get(position);
			// Both branches set every color and background, because a recycled cell keeps whatever
			// the previous item left on it.
			if (item.signed) {
				holder.titleView.setBackgroundResource(R.drawable.bg_sign_select);
				holder.lineView.setBackgroundColor(Color.parseColor("#FF0000"));
				holder.titleView.setTextColor(Color.WHITE);
			} else {
				holder.titleView.setTextColor(Color.parseColor("#999999"));
				holder.titleView.setBackgroundResource(R.drawable.bg_sign_unselect);
				holder.lineView.setBackgroundColor(Color.parseColor("#AAAAAA"));
			}
			// Visibility is set in both branches for the same recycling reason; only position 0
			// hides its line.
			if(position==0){
				holder.lineView.setVisibility(View.INVISIBLE);
			}else{
				holder.lineView.setVisibility(View.VISIBLE);
			}
			holder.dayView.setText(item.day);
			holder.titleView.setText(Html.fromHtml(item.prize));
			return convertView;
		}
	}

	private class SignItemHolder {
		private TextView titleView, dayView;
		private View lineView;
	}
}
