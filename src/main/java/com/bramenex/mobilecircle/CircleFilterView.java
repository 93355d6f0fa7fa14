/*
 * Shows one filtered article list inside a frame and lets a pop-up menu switch among four filters.
 * The filter is an int position (1, 2, 4 or 5) held in selectedPosition and saved under the
 * "mobilecirclePosition" config key. showContent turns that position into a child SubWindow, which
 * this class owns and destroys. The list is built on the first onResume and rebuilt by a menu pick
 * or by dismiss.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bumptech.glide.Glide;
import com.bramenex.MyFrameLayout;
import com.bramenex.R;
import com.bramenex.control.MenuPanel;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.show.ArticleListView;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.ixvaria.ConfigCache;
import com.sollanix.control.EventPool;
import com.sollanix.mobiletool.Setting;

public class CircleFilterView implements SubWindow {

	private Context context;
	private View rootView;
	private AbsoluteLayout.LayoutParams layoutParams;
	/**
	 * Starts at 1 until initContent loads the stored value; a menu pick equal to it rebuilds
	 * nothing.
	 */
	private int selectedPosition = 1;
	private MyFrameLayout contentLayout;
	/**
	 * The one child panel shown in contentLayout; showContent destroys it before replacing it, and
	 * onDestroy releases it.
	 */
	private SubWindow currentPanel;

	public CircleFilterView(Context context, AbsoluteLayout.LayoutParams layoutParams) {
		this.context = context;
		this.layoutParams = layoutParams;
		rootView = LayoutInflater.from(context).inflate(R.layout.view_circle_filter, null);
	}

	private void initContent() {
		// contentLayout doubles as the built-once flag, so later onResume calls keep the current
		// panel. Integer.valueOf throws NumberFormatException for a non-numeric stored value, and
		// a stored 2 or 4 is restored without the login check the menu applies.
		if (contentLayout == null) {
			contentLayout = (MyFrameLayout) rootView.findViewById(R.id.fl_content);
			selectedPosition = Integer.valueOf(ConfigCache.getStringOrDefault(context, "mobilecirclePosition", "1"));
			showContent(selectedPosition);
		}
	}

	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onResume() {
		initContent();
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onDestroy() {
		Glide.get(context).clearMemory();
		if (currentPanel != null) {
			currentPanel.onDestroy();
			currentPanel = null;
		}
	}

	@Override
	public void updateLayout(AbsoluteLayout.LayoutParams p) {
		// Only stored: the current panel keeps its size until showContent builds the next one with
		// these params.
		layoutParams = p;
	}

	public void showMenu() {
		// Each entry is "label:event"; the text after the colon comes back through e.getPara() and
		// picks the branch below.
		Object paras[][] = new Object[][] { new Object[] {
				context.getString(R.string.all) + ":mobilecircle_all",
				context.getString(R.string.Buddy_trends) + ":mobilecircle_my",
				context.getString(R.string.article_ofme) + ":mobilecircle_article_ofme",
				context.getString(R.string.mobilecircle_media) + ":mobilecircle_media" } };
		try {
			MenuPanel menuPanel = new MenuPanel(context, paras[0]);
			menuPanel.setTag("MenuPanel_" + 1);
			menuPanel.setListener(new EventPool().new NoOpListener() {
				@Override
				public void onOperate(EventPool.OperateEvent e) {
					String eventName = (e.getPara()).toString();

					if (eventName.equals("mobilecircle_all")) {
						if (selectedPosition != 1) {
							selectedPosition = 1;
							ConfigCache.putString(context, "mobilecirclePosition", selectedPosition + "");
							showContent(selectedPosition);
						}

					} else if (eventName.equals("mobilecircle_my")) {
						// Positions 2 and 4 need a user name; without one the login screen opens
						// and the selection stays as it was.
						if (Setting.isUserNameSet()) {
							if (selectedPosition != 2) {
								selectedPosition = 2;
								ConfigCache.putString(context, "mobilecirclePosition", selectedPosition + "");
								showContent(selectedPosition);
							}

						} else {
							MobileToolUtils.showLogin(context);
						}

					} else if (eventName.equals("mobilecircle_article_ofme")) {
						if (Setting.isUserNameSet()) {
							if (selectedPosition != 4) {
								selectedPosition = 4;
								ConfigCache.putString(context, "mobilecirclePosition", selectedPosition + "");
								showContent(selectedPosition);
							}

						} else {
							MobileToolUtils.showLogin(context);
						}

					} else if (eventName.equals("mobilecircle_media")) {
						if (selectedPosition != 5) {
							selectedPosition = 5;
							ConfigCache.putString(context, "mobilecirclePosition", selectedPosition + "");
							showContent(selectedPosition);
						}

					}
				}
			});
			// Any exception while building or attaching the menu is swallowed, so no menu appears;
			// it is attached only when a Launcher instance exists.
			if (Launcher.getInstance(context) != null)
				Launcher.getInstance(context).desktopLayout.addView(menuPanel);
		} catch (Exception e) {
		}
	}

	@Override
	public void dismiss() {
		// Showing the same position again recreates the panel and reloads its list; skipped before
		// the first onResume, since showContent needs contentLayout.
		if (contentLayout != null) {
			showContent(selectedPosition);
		}
	}

	/**
	 * 根据选中的条目显离子相应的数据内容
	 * 
	 * @param position
	 */
	private void showContent(int position) {
		// Each branch clears the frame, destroys the old panel, then creates, adds and resumes the
		// new one. Positions 1, 2 and 4 use ArticleListView2 with types 1, 8 and 5, and position 4
		// also passes the stored user name. Position 5 uses ArticleListView, and any other value,
		// such as 3, changes nothing.
		if (position == 1) {
			contentLayout.removeAllViews();
			if (currentPanel != null) {
				currentPanel.onDestroy();
			}
			currentPanel = new ArticleListView2(context, 1, "", layoutParams);
			currentPanel.onCreate();
			contentLayout.addView(currentPanel.getView());
			currentPanel.onResume();
		} else if (position == 2) {
			contentLayout.removeAllViews();
			if (currentPanel != null) {
				currentPanel.onDestroy();
			}
			currentPanel = new ArticleListView2(context, 8, "", layoutParams);
			currentPanel.onCreate();
			contentLayout.addView(currentPanel.getView());
			currentPanel.onResume();

		} else if (position == 4) {
			contentLayout.removeAllViews();
			if (currentPanel != null) {
				currentPanel.onDestroy();
			}
			currentPanel = new ArticleListView2(context, 5, Setting.loadUserInfo(context).UserName, layoutParams);
			currentPanel.onCreate();
			contentLayout.addView(currentPanel.getView());
			currentPanel.onResume();
		} else if (position == 5) {
			contentLayout.removeAllViews();
			if (currentPanel != null) {
				currentPanel.onDestroy();
			}
			currentPanel = new ArticleListView(context, layoutParams);
			currentPanel.onCreate();
			contentLayout.addView(currentPanel.getView());
			currentPanel.onResume();
		}
	}
}
