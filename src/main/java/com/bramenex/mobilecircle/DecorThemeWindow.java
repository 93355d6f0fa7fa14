/*
 * Shows a pull-to-refresh grid of fonts under a top menu bar, fetched page by page from a URL
 * built from page, smallSpan and keyword, and can swap the grid for a local font view. initGrid
 * builds the grid and its adapter over the themes list and starts refresh. refresh and loadMore
 * send requests whose callbacks parse XML into themes, advance page and notify the adapter. state
 * records which content view is attached, and onLayoutParamsChanged resizes only that one. onShown
 * releases the grid, list, loader and bar references when animating is already set, after which
 * showOnlineThemes rebuilds the grid.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.adapter.ThemeListAdapter;
import com.bramenex.mobilecircle.local.FontLocal;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.topmenubar.FontTopMenuBar;
import com.ixvaria.DecorCatalog.ThemeItem;
import com.ixvaria.DecorCatalog.UrlBuilder;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

public class DecorThemeWindow extends SuperWindow {
	private View contentView;
	ThemeListAdapter themeAdapter;
	PullToRefreshGridView gridView;
	public int itemWidth;
	public int itemHeight;
	public Resources resources;
	private Context context;
	/**
	 * Passed to ThemeListAdapter; the request callbacks fill it and then call notifyDataSetChanged
	 * so the grid shows the new fonts.
	 */
	ArrayList<ThemeItem> themes = new ArrayList<ThemeItem>();
	private Setting.LayoutBounds menuMetrics;
	/**
	 * False while a request is outstanding and true once onResponse runs; showRefreshTime does
	 * nothing while it is false.
	 */
	boolean loaded = false;
	/**
	 * Page index put into the list URL; refresh resets it to 0, and it rises by one only when a
	 * response holds at least smallSpan items.
	 */
	int page = 0;
	private LoadingDialog loader;
	private AbsoluteLayout.LayoutParams contentLayout;
	public String keyword;
	private FontTopMenuBar topMenuBar;
	/**
	 * Tells which view sits under the menu bar: stateOnine for the grid, stateLocal for the local
	 * font view; it starts at 1001, the value of stateOnine.
	 */
	private int state = 1001;
	private FontLocal fontLocal;
	public final static int stateLocal = 1000;
	public final static int stateOnine = 1001;
	private boolean titleHidden=false;
	public DecorThemeWindow(Context context,
			AbsoluteLayout.LayoutParams layoutParams) {
		super(context);
		this.context = context;
		this.setCancelable(true);
		this.setLayoutParams(layoutParams);
		if (themes == null) {
			themes = new ArrayList<ThemeItem>();
		}
		// initGrid already calls refresh, so the first request goes out before the loader is shown
		// and before the menu bar exists.
		initGrid();
		if (loader == null) {
			loader = new LoadingDialog();
		}
		loader.show(context, true);

		topMenuBar = new FontTopMenuBar(context,
				new AbsoluteLayout.LayoutParams(layoutParams.width,
						Setting.size40, 0, 0));
		this.addView(topMenuBar);
		// The content sits directly under the bar: with a window 800 high and a bar 40 high ending
		// at 40, it gets height 760 at y 40.
		menuMetrics = Setting.getBounds(topMenuBar);
		contentLayout = new AbsoluteLayout.LayoutParams(layoutParams.width,
				layoutParams.height - menuMetrics.height, 0, menuMetrics.bottom);
		if (fontLocal != null) {
			this.removeView(fontLocal.getView2());
		}
		this.addView(contentView, contentLayout);
	}

	@Override
	public void onShown() {
		// With animating already true, the window drops its grid, list, bar and loader references
		// and dismisses the loader; otherwise it only shows the back-again toast and sets
		// animating, so the release happens on the following call.
		if(this.animating){
			reportTag();
			if(this.themeAdapter!=null){
				themeAdapter=null;
			}
			if(this.themes!=null){
				this.themes.clear();
				themes=null;
			}
			this.gridView=null;
			this.contentView=null;
			this.topMenuBar=null;
			this.contentLayout=null;
			if(this.loader!=null){
				loader.dismiss();
				loader=null;
			}
		}
		else{
			ToastUtils.show(R.string.wnd_back_again);
			this.animating=true;
		}


	}

	/**
	 * Requests the current page value without resetting it, so the results are added after the
	 * existing fonts.
	 */
	public void loadMore() {
		loaded = false;
		appendThemes(
				UrlBuilder.getFontListUrl(context, page, smallSpan, keyword),
				false);
	}

	/**
	 * Restarts at page 0 and sets mode BOTH so pull-up works again after a short page switched the
	 * grid to PULL_FROM_START.
	 */
	public void refresh() {
		loaded = false;
		page = 0;
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		requestThemes(
				UrlBuilder.getFontListUrl(context, page, smallSpan, keyword),
				false);
	}

	public void initGrid() {
		state = stateOnine;
		resources = context.getResources();
		// Padding covers content and item padding on both sides: 8 and 4 px give 24 px, so a 200
		// px font item yields itemWidth 224.
		int padding = resources
				.getDimensionPixelSize(R.dimen.decor_content_padding) * 2
				+ resources.getDimensionPixelSize(R.dimen.decor_item_padding)
				* 2;
		itemWidth = padding
				+ resources.getDimensionPixelSize(R.dimen.decor_font_item_width);
		// Height keeps a 31:15 ratio to the unpadded width, truncated to int: 310 px gives 150.
		itemHeight = (int) ((float) resources
				.getDimensionPixelSize(R.dimen.decor_font_item_width)
				/ 31.0F * 15.0F);
		contentView = FrameLayout.inflate(context,
				R.layout.fos_decor_theme_item, null);
		this.bindQuery(contentView);
		// 查找控件
		themeAdapter = new ThemeListAdapter(context, themes, itemWidth,
				itemHeight);
		gridView = (PullToRefreshGridView) contentView
				.findViewById(R.id.gridbase);

		// The column count comes from layoutGrid applied to the padded item width.
		gridView.getRefreshableView().setNumColumns(layoutGrid(itemWidth));
		// A transparent selector means touched cells show no highlight.
		gridView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(themeAdapter);
		// Pull-down restarts the list from page 0 and pull-up fetches the next page; both call
		// Setting.checkNetworkError first.
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				Setting.checkNetworkError(context);
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				Setting.checkNetworkError(context);
				loadMore();
			}

		});
		refresh();
	}

	public void showLocalFonts() {
		// Acts only while the grid is showing; each switch builds a new FontLocal and puts its
		// view in the grid's slot with the same layout params.
		if (stateOnine == state) {
			fontLocal = new FontLocal(context);
			if (contentView != null) {
				this.removeView(contentView);
			}
			this.addView(fontLocal.getView2(), contentLayout);
			state = stateLocal;

		}
	}

	public void showOnlineThemes() {
		// contentView is null after onShown released it, so the list and grid are rebuilt;
		// initGrid then sends its own refresh besides the one at the end.
		if (contentView == null) {
			if (themes == null) {
				themes = new ArrayList<ThemeItem>();
			}
			initGrid();
		} 
		// Rebuilt from the current window size and the stored bar bounds, placing the content
		// below the bar as in the constructor.
		if (contentLayout == null) {
			contentLayout = new AbsoluteLayout.LayoutParams(getLayoutParams().width,
					getLayoutParams().height - menuMetrics.height, 0, menuMetrics.bottom);
		}
		if (this.fontLocal != null) {
			this.removeView(fontLocal.getView2());
		}
		// Added only when detached, because Android rejects adding a view that already has a
		// parent, as the grid does while it is showing.
		if(contentView.getParent()==null){
			this.addView(contentView, contentLayout);
		}
		state = stateOnine;
		// Reloads page 0 even when the grid was already visible.
		refresh();
	}

	public void requestThemes(String url, boolean b) {
		NetworkUtils.request(context, url, null, XmlDom.class, !b, true,
				new NetworkUtils.NetworkCallback<XmlDom>() {
					@Override
					public void onSuccess(XmlDom xml, String url2) {
						handleDom(xml);
					}

					@Override
					public void onRequestSent(String url1) {

					}

					@Override
					public void onResponse(String url1) {
						// The initial loader is closed by the first response that arrives and
						// nulled so later responses skip it.
						if (loader != null) {
							loader.dismiss();
							loader = null;
						}
						loaded = true;
						// true labels the header, the side a pull-down uses.
						showRefreshTime(true);
					}

					@Override
					public void onFailure(NetworkUtils.NetworkFialEnum error,
							String message, String url1) {
					
					}

					private void handleDom(XmlDom xml) {
						if (xml != null && gridView != null) {
							// Parsed fonts go straight into themes, so the size check below counts
							// the whole list, not just this page.
							UrlBuilder.parseFonts(xml, themes);

							// With smallSpan 20, a result of 12 turns pull-up off and leaves page
							// as it is; 20 or more moves page up by one.
							if (themes.size() < smallSpan) {
								gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								page++;
							}
							themeAdapter.notifyDataSetChanged();
						}
					}	
				});
	}

	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
		this.setLayoutParams(params);
		// windowSettings is the inherited field, refreshed here from the new params.
		windowSettings = Setting.getBounds(params);
		// The bar's height collapses to 0 when titleHidden is set.
		this.topMenuBar.applyLayoutParams(new AbsoluteLayout.LayoutParams(
				windowSettings.width, titleHidden?0:Setting.size40, 0, 0));
		Setting.LayoutBounds menuMetrics = Setting
				.getBounds(this.topMenuBar);
		// Only the view that state marks as attached is resized to the area under the bar.
		if (DecorThemeWindow.stateOnine == this.state) {
			this.contentView.setLayoutParams(Setting.makeLayoutParams(0,
					menuMetrics.bottom, params.width, params.height
							- menuMetrics.height));
		} else if (DecorThemeWindow.stateLocal == this.state) {
			this.fontLocal.getView2().setLayoutParams(
					Setting.makeLayoutParams(0, menuMetrics.bottom,
							params.width, params.height - menuMetrics.height));
		}
	}

	/********************* 异步获取主题 ***************************/
	public void appendThemes(String url, boolean b) {

		// Same request as requestThemes, but the callback keeps each page separate before adding
		// it to themes.
		NetworkUtils.request(context, url, null, XmlDom.class, !b, true,
				new NetworkUtils.NetworkCallback<XmlDom>() {
					@Override
					public void onSuccess(XmlDom xml, String url2) {

						handleDom(xml);

					}

					@Override
					public void onRequestSent(String url1) {

					}

					@Override
					public void onResponse(String url1) {
						if (loader != null) {
							loader.dismiss();
							loader = null;
						}
						loaded = true;
						loaded = true;
						// false labels the footer, the side a pull-up uses.
						showRefreshTime(false);
					}

					@Override
					public void onFailure(NetworkUtils.NetworkFialEnum error,
							String message, String url1) {
					}

					private void handleDom(XmlDom xml) {
						if (xml != null && gridView != null) {

							// A fresh list lets the size check see only this page: with smallSpan
							// 20, a page of 7 ends paging until refresh sets BOTH again.
							ArrayList<ThemeItem> appends = new ArrayList<ThemeItem>();
							UrlBuilder.parseFonts(xml, appends);
							if (appends.size() < smallSpan) {
								gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								page++;
							}
							addThemes(appends);
							themeAdapter.notifyDataSetChanged();

						}
					}
				});
	}

	void addThemes(ArrayList<ThemeItem> appends) {
		for (ThemeItem theme : appends) {
			themes.add(theme);
		}

	}

	void showRefreshTime(Boolean fromHeader) {
		// Skips when no response has arrived yet or the grid was released.
		if (!loaded || gridView == null) {
			return;
		}

		// Current time formatted with date and 24-hour clock time.
		String date = DateUtils.formatDateTime(context,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_TIME);

		if (fromHeader) {
			gridView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
					resources.getString(R.string.decor_last_update)
					+ "时间" + date);
		} else {
			gridView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
					resources.getString(R.string.decor_last_update)
					+ "时间" + date);
		}

		// Ends the pull animation on whichever side started it.
		gridView.onRefreshComplete();

	}

}
