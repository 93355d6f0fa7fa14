/*
 * Shows one page of a paged grid of channel shortcuts, ten per page, with the last page ending in
 * a "more" cell that opens the channel management window. Each page's adapter holds the full
 * channel list and its page index, and turns a cell position into a list index by adding page
 * times ten. Clicking a normal cell passes its code to handleMenuAction, which opens a launcher
 * window, a browser page or the login prompt, or calls a Launcher method; the "MakeFun" code opens
 * the nested entertainment menu built by showMenuPanel. The context is cast to Launcher on several
 * paths, so the adapter expects a Launcher as its context.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bramenex.R;
import com.bramenex.control.MenuPanel;
import com.bramenex.game.GameInfo;
import com.bramenex.game.GameLauncher;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.ChannelWindow;
import com.bramenex.mobilecircle.ExchangeCodeWindow;
import com.bramenex.mobilecircle.InstallGetRedWindow;
import com.bramenex.mobilecircle.MobileCircleWindow;
import com.bramenex.mobilecircle.MobileCircleWindow2;
import com.bramenex.mobilecircle.PageHostWindow;
import com.bramenex.mobilecircle.VideoShareWindow;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.ChannelItem;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.EventPool;
import com.sollanix.control.FontedTextView;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ChannelPageAdapter extends BaseAdapter {
	/**
	 * Caches the label and icon of an inflated cell in its tag so recycled cells skip the lookups
	 * and the styling.
	 */
	static class ChannelPageHolder {
		FontedTextView label;
		ImageView icon;
	}

	private Context context;

	public List<ChannelItem> channels;
	
	/**
	 * Zero-based page index; page 0 covers list indexes 0 to 9, page 1 covers 10 to 19, and so on.
	 */
	private int page;
	
	public ChannelPageAdapter(Context context, List<ChannelItem> channels,int page) {
		this.context = context;
		this.channels = channels;
		this.page = page;
	}

	// 每页10格，最后一页多出一个“更多”按钮
	@Override
	public int getCount() {
		 // A null list gives 0 cells. With 23 channels pageCount is 3, pages 0 and 1 report 10 and
		 // page 2 reports 3 + 1 = 4, the last being the extra cell. With 20 channels pageCount is
		 // also 3, and the last page reports only the extra cell. Any page that is not the last
		 // reports 10 whatever the list length, and an empty list reports 1 on page 0.
		 if ( channels == null )  
	            return 0;  
		int size = channels.size();
		int pageCount = ( size / 10 ) + 1;
	       if(page+1==pageCount)
	    	   return ( size % 10 ) + 1;
	       return 10;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelPageHolder holder;
		View resultView;
		
		if(convertView ==null){
			holder =new ChannelPageHolder();
			resultView = LayoutInflater.from(this.context).inflate(R.layout.channel_item, null);
			holder.label = (FontedTextView) resultView.findViewById(R.id.text_item);
			holder.icon =(ImageView) resultView.findViewById(R.id.iv_icon);
			// Styling is applied only when a cell is inflated, since it does not depend on the
			// item bound later.
			MobileCircleWindow2.styleView(holder.label, 11, 0, 38, new int[] { 0, 5, 0, 5 }, new int[] { 0, 0, 0, 0 });
			MobileCircleWindow2.styleView(holder.icon, 0, 40, 40, new int[] { 0, 0, 0, 0 }, new int[] { 0, 0, 0, 0 });
			resultView.setTag(holder);
		}else{
			resultView =convertView;
			holder = (ChannelPageHolder) resultView.getTag();
		}
		// Shifts the page-local position into the full list: on page 2, position 3 reads index 23,
		// which on a 23-item list falls past the end and so gets the placeholder from getItem.
		final ChannelItem item = getItem(position+page*10);
		if (item != null) {
			// An item whose getSelected() is 2 gets the fixed "more" label and bundled icon
			// instead of its own name and image.
			if (item.getSelected() == 2) {
				holder.label.setText(context.getString(R.string.more));
				GlideUtil.loadResourceFit(context, R.drawable.icon_more, holder.icon);
			} else {
				// An item named with the MemberUpgrade string is shown under the active_windows
				// label; its click still dispatches on its code.
				if(item.getName().equals(context.getResources().getString(R.string.MemberUpgrade))){
					holder.label.setText(context.getResources().getString(R.string.active_windows));
				}else{
					holder.label.setText(item.getName());
				}
				GlideUtil.loadImage(context, item.getImage(), holder.icon);
			}
			// The listener is set on every bind, so a recycled cell acts on the item it currently
			// shows.
			resultView.setOnClickListener(new View.OnClickListener() {

				@RequiresApi(api = Build.VERSION_CODES.M)
				@Override
				public void onClick(View view) {
				
						// Items with getSelected() of 2 open channel management and return before
						// any code dispatch.
						if (item.getSelected() == 2)// 渠道管理按钮
						{
							((Launcher) context)
									.openWindow(
											new ChannelWindow(
													context,
													((Launcher) context)
															.createWindowLayoutParams()),
											"ChannelViewControl",
											context.getString(R.string.Custom_management),
											"");
							return;
						}
						handleMenuAction(item.getCode());
						
					}
			});
		}
	
		return resultView;
	}

	@Override
	public ChannelItem getItem(int position) {
		if (channels == null || channels.size() == 0)
			return null;
		else {
			// 超出列表的位置是“更多”按钮
			if(position>=channels.size())
				return new ChannelItem(100, "", 1, 2, "", "");
			return channels.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@RequiresApi(api = Build.VERSION_CODES.M)
	private void handleMenuAction(String code) {
		if ("MemberUpgrade".equals(code)) {
			if (Setting.isUserNameSet()) {
				WindowLauncher.showMembersIntroduction(this.context);
			} else {
				MobileToolUtils.showLogin(context);
			}
		} else if ("ModouCharge".equals(code)) {
			if (Setting.isUserNameSet()) {
				WindowLauncher.showRechargeWindow(this.context);
			} else {
				MobileToolUtils.showLogin(context);
			}
		} else if ("ThemeCenter".equals(code)) {
			WindowLauncher.showThemeCenter(context);
		} else if ("FindFriend".equals(code)) {
			ToastUtils.show(context, R.string.FunctionUnSuport);

		} else if ("EarnModou".equals(code)) {
			WindowLauncher.showMobileCircleTab(this.context, 2);

		} else if("RankList".equals(code)){
			((Launcher) context).openWindow(
					new MobileCircleWindow(context, ((Launcher)this.context).createWindowLayoutParams(),
							1),
					"MobilCircleReplyDetail",
					context.getString(R.string.mobilecircle_rank), "");
		} else if ("MakeFun".equals(code)) {
			// Opens the nested entertainment menu, which carries its own click handling.
			showMenuPanel(context);
		} else if ("DesktopSettings".equals(code)) {
			// DesktopSettings and SystemSettings both open the same control panel.
			if (Launcher.getInstance(context) != null) {
				Launcher.getInstance(context).openControlPanel();
			}
		} else if ("BookStore".equals(code)) {
			AppIntents.openBrowser(
					context,
					MobileCircleApi.buildPortalUrl(context,
							1), "nobar");

		} else if ("RedEnvelop".equals(code)) {
			((Launcher) context).openWindow(new InstallGetRedWindow(context,
					((Launcher) this.context).createWindowLayoutParams()),
					"InstallGetRedControl", context.getString(R.string.loop_get_red),
					"");

		} else if ("Games".equals(code)) {
			AppIntents.openBrowser(
					context,
					MobileCircleApi.buildPortalUrl(context,
							3), "nobar");

		} else if ("Lottery".equals(code)) {
			// The lottery page address is the default server URL plus a fixed path, passed through
			// Setting.buildFlagUrl before the browser opens it.
			AppIntents.openBrowser(context, Setting.buildFlagUrl(context,
					Setting.defaultServerUrl + "Activity/RotatePan/RotateLot.aspx"),
					"nobar");
		} else if ("Task".equals(code)) {
			if (Launcher.getInstance(context) != null) {
				Launcher.getInstance(context).openTaskManager();
			}
		} else if ("Font".equals(code)) {
			WindowLauncher.showFontCenter(context);

		} else if ("Gifts".equals(code)) {
			if (Setting.isUserNameSet()) {
				((Launcher) context).openWindow(new ExchangeCodeWindow(context,
						((Launcher) this.context).createWindowLayoutParams()),
						"GiftsExchangViewControl",
						context.getString(R.string.exchang_gifts), "");

			} else {
				MobileToolUtils.showLogin(context);
			}
		} else if ("StyleChange".equals(code)) {
			if (Launcher.getInstance(context) != null) {
				Launcher.getInstance(context).showStyleMenu();
			}
		} else if ("Applist".equals(code)) {
			if (Launcher.getInstance(context) != null) {
				Launcher.getInstance(context).openInstalledApps();
			}
		} else if("SettingWizard".equals(code)){
			if (Launcher.getInstance(context) != null) {
				Launcher.getInstance(context).showMobileConfigWnd();
			}
		} else if ("ImageWallpaper".equals(code)) {
			WindowLauncher.showWallpaperCenter(context);
		} else if ("TodayTask".equals(code)) {
			((Launcher) context).openWindow(
					new MobileCircleWindow(context, ((Launcher)this.context).createWindowLayoutParams(),
							0),
					"MobilCircleReplyDetail",
					context.getString(R.string.Task_Center), "");
		} else if ("VideoWallpaper".equals(code)) {
			WindowLauncher.showVideoWallpaperCenter(context);


		} else if ("MakeTheme".equals(code)) {
			if (Setting.isUserNameSet()) {
				WindowLauncher.showMakeTheme(context);
			} else {
				MobileToolUtils.showLogin(context);
			}
		} else if ("News".equals(code)) {
			((Launcher) context).handleSearchKey();
		} else if ("SystemSettings".equals(code)) {
			if (Launcher.getInstance(context) != null) {
				Launcher.getInstance(context).openControlPanel();
			}
		}else if("ActivitiesShareVideo".equals(code)){
			// The share-video window takes its layout parameters from, and is opened through, the
			// Launcher singleton.
			VideoShareWindow r = new VideoShareWindow(context, Launcher.getInstance(context)
					.createWindowLayoutParams());
			Launcher.getInstance(context).openWindow(r,
					"ShareVideoCenter",
					context.getString(R.string.share_video), "");
		}
	}
	/**
	 * Builds the menu from nested Object arrays whose strings each hold a localised label and a
	 * key after a colon; the onOperate handler below compares the event parameter with those keys.
	 * menuObjs and k select the single menu passed to MenuPanel.
	 */
	public static void showMenuPanel(final Context context) {
		Object[] menu00 = {
				context.getString(R.string.video) + ":MenuVideo",
				context.getString(R.string.news) + ":MenuNews",
				new Object[] {
						context.getString(R.string.novel) + ":MenuNovel",
						new Object[] {
								context.getString(R.string.novel_home) + ":MenuNovelHome",
								context.getString(R.string.novel_history) + ":MenuNovelHistory" } },
				context.getString(R.string.girl_qq) + ":MenuGirl",
				context.getString(R.string.online_game) + ":OnlineGame",
				new Object[] {
						context.getString(R.string.classic_game) + ":ClassicGame",
						new Object[] { context.getString(R.string.wnd_saolei) + ":saolei",
								context.getString(R.string.wnd_tetris) + ":tetris",
								context.getString(R.string.header) + ":2048" } } };

		Object[] menuObjs = { menu00 };
		int k = 0;

		// Any exception while building or attaching the panel is logged, and the menu just does
		// not appear.
		try {

			MenuPanel menu = new MenuPanel(context, (Object[]) menuObjs[k]);
			menu.setTag("MenuPanel_1");
			menu.setListener(new EventPool().new NoOpListener() {

				@Override
				public void onOperate(EventPool.OperateEvent e) {
					// Each branch opens a window, a browser page or a game, most of them also
					// logging an analytics event. The three game keys build a GameInfo with
					// gameType 0, 1 or 2 before calling the matching launcher. Keys with no
					// branch, such as MenuNovel and ClassicGame, do nothing here.
					String Para = e.getPara().toString();

					if (Para.equals("MenuVideo")) {
						MobclickAgent.onEvent(context, "Entertainment_Video");
						Launcher.getInstance(context)
								.openWindow(
										new PageHostWindow(context,
												Setting.loadUserInfo(context).UserName,
												((Launcher) context)
														.createWindowLayoutParams()),
										"MobileCricleVideoList",
										context.getString(R.string.recreation_center), "");
					} else if (Para.equals("MenuNews")) {
						MobclickAgent.onEvent(context, "Entertainment_News");
						AppIntents.openBrowser(context,
								"http://m.021.com/?mid=mbzm", "nobar");

					} else if (Para.equals("MenuNovelHome")) {
						AppIntents.openBrowser(
								context,
								MobileCircleApi
										.buildPortalUrl(context,
												1),
								"nobar");
						MobclickAgent.onEvent(context, "Entertainment_Novel");
					} else if (Para.equals("MenuNovelHistory")) {
						AppIntents.openBrowser(
								context,
								MobileCircleApi
										.buildPortalUrl(context,
												2),
								"nobar");
						MobclickAgent.onEvent(context, "Entertainment_Novel");
					} else if (Para.equals("MenuGirl")) {
						MobclickAgent.onEvent(context, "Entertainment_Beauty");
						AppIntents.openBrowser(context,
								"http://mm.eastday.com/?qid=m021_mbzm", "nobar");
					} else if (Para.equals("OnlineGame")) {
						MobclickAgent.onEvent(context, "Online_Game");
						AppIntents
								.openBrowser(
										context,
										MobileCircleApi.buildPortalUrl(context,
												3),
										"nobar");
					} else if (Para.equals("saolei")) {
						GameInfo gi = new GameInfo();
						gi.gameType = 0;
						GameLauncher.openMineClearance(context, gi);
					} else if (Para.equals("tetris")) {
						GameInfo gi = new GameInfo();
						gi.gameType = 1;
						GameLauncher.openTetris(context, gi);
					} else if (Para.equals("2048")) {
						GameInfo gi = new GameInfo();
						gi.gameType = 2;
						GameLauncher.open2048(context, gi);
					}

				}
			});
			// The panel is attached to the desktop layout only when a Launcher instance exists;
			// otherwise it is built but never shown.
			if (Launcher.getInstance(context) != null) {
				Launcher.getInstance(context).desktopLayout.addView(menu);

			}
		} catch (Exception ex) {
			Log.e("ChannelPageAdapter", "showMenuPanel failed", ex);
		}

	}

}
