/*
 * Wallpaper browser window with a top menu bar above one of three content views chosen by state:
 * the online grid, local wallpapers or the album. The online grid is filled from paged XML catalog
 * URLs. refreshList restarts at page 0 with loadPage, and loadNextPage appends the next page with
 * loadPageToList. A page shorter than largeSpan turns off pull-up loading; a full page advances
 * pageIndex. Tapping a tile either downloads the image as the launcher wallpaper or opens its
 * detail window, depending on datu. reportTag tears down the views, the list and the handler.
 */
package com.bramenex.mobilecircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.ImageListAdapter;
import com.bramenex.mobilecircle.local.WallPaperAlbum;
import com.bramenex.mobilecircle.local.WallPaperLocal;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.mobilecircle.topmenubar.RecommendTopMenuBar;
import com.ixvaria.DecorCatalog;
import com.ixvaria.DecorCatalog.WallpaperItem;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ThemeWindow extends SuperWindow {

	private View rootView;
	private RecommendTopMenuBar topMenuBar;
	private AbsoluteLayout.LayoutParams contentParams;
	private WallPaperLocal wallPaperView;
	private WallPaperAlbum wallPaperAlbum;
	private LoadingDialog dialog;
	/**
	 * Tile width computed in jiazai and passed to the adapter and to layoutGrid for the column
	 * count.
	 */
	public int imageWidth;
	public int imageHeight;
	private Context context;
	public Resources res;
	String category;
	ImageListAdapter adapter;
	PullToRefreshGridView gridView;
	/**
	 * 1001 is the online grid, 1000 local wallpapers, 1002 the album. View swapping and
	 * onLayoutParamsChanged switch on these values.
	 */
	private int state = 1001;// 从网络加载
	/**
	 * Shared list behind the adapter: loadPage's handleXmlResult parses straight into it, and
	 * loadPageToList appends a separately parsed page.
	 */
	ArrayList<WallpaperItem> items = new ArrayList<WallpaperItem>();
	/**
	 * Cleared when a load starts and set in onResponse; updateRefreshTime acts only when it is
	 * true.
	 */
	boolean noDataError = false;
	int pageIndex = 0;
	String searchKey;
	String filterKey;
	/**
	 * When true, onLayoutParamsChanged gives the top bar zero height, and the content moves up to
	 * use that space.
	 */
	private boolean hideTab = false;
	/**
	 * Message 1 carries an image path; it becomes the dirName of a new WallpaperItem whose detail
	 * window is opened.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				WallpaperItem p = new WallpaperItem();
				p.dirName = (String) msg.obj;
				WallpaperDetailWindow.openDetail(context, p);
			}
		}
	};

	/**
	 * Forwards an image path delivered by the launcher to the handler, which opens its detail view.
	 */
	private void registerToolHandle() {
		// Results go through the handler instead of opening the detail window directly, so the
		// window is opened from the handler's message processing.
		Launcher.getInstance(context).setToolHandle(new ResultCallback() {
			@Override
			public void onResult(Object result) {
				String str = (String) result;
				Message message = ThemeWindow.this.handler.obtainMessage();
				message.obj = str;
				message.what = 1;
				ThemeWindow.this.handler.sendMessage(message);
			}
		});
	}

	/**
	 * Chooses what a tile tap does: true downloads the image as the wallpaper, false opens the
	 * detail window.
	 */
	private boolean datu = false;

	public void setDaTu(boolean flag) {
		datu = flag;
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	/**
	 * Views are swapped only when leaving the online or local state; state becomes 1002 either
	 * way, so a repeated call adds no second album view.
	 */
	public void showAlbum() {
		if (1001 == state || 1000 == state) {
			wallPaperAlbum = new WallPaperAlbum(context);
			if (rootView != null) {
				removeView(rootView);
			}
			if (wallPaperView != null) {
				removeView(wallPaperView.getRootView());
			}
			addView(wallPaperAlbum.getView(), contentParams);
		}
		state = 1002;
	}

	public void showLocalWallpapers() {
		// From the online or album state, builds a new local view in place of the current content;
		// called in the local state, it does nothing.
		if (1001 == state || 1002 == state) {
			wallPaperView = new WallPaperLocal(context);
			if (rootView != null) {
				removeView(rootView);
			}
			if (wallPaperAlbum != null) {
				removeView(wallPaperAlbum.getView());
			}
			addView(wallPaperView.getRootView(), contentParams);
			state = 1000; // 本地
		}
	}

	public void showLauncherPreview() {
		// Registers the result callback before asking the launcher for an image, so the chosen
		// path reaches the handler.
		registerToolHandle();
		Launcher.getInstance(context).pickImageForResult(
				true, 1600, 1280);
	}

	/**
	 * Rebuilds the grid, adapter and root view from scratch, sets the online state and starts the
	 * first page load with a dialog.
	 */
	public void jiazai() {
		state = 1001;// 从网络加载
		res = context.getResources();
		// Tile width is the item width plus both content and item padding on each side: for
		// example, 200 + 2×8 + 2×4 = 224 px.
		imageWidth = res
				.getDimensionPixelSize(R.dimen.decor_wallpaper_item_width)
				+ res.getDimensionPixelSize(R.dimen.decor_content_padding) * 2
				+ res.getDimensionPixelSize(R.dimen.decor_item_padding) * 2;

		// Height keeps a 63:47 ratio to the item width: for example, 252 / 63 × 47 = 188 px.
		imageHeight = (int) (res
				.getDimensionPixelSize(R.dimen.decor_wallpaper_item_width) / 63f * 47);
		rootView = FrameLayout.inflate(context,
				R.layout.fos_decor_theme_item, null);
		bindQuery(rootView);
		adapter = new ImageListAdapter(context, items, imageWidth, imageHeight);
		gridView = (PullToRefreshGridView) rootView.findViewById(R.id.gridbase);
		gridView.getRefreshableView().setNumColumns(layoutGrid(imageWidth));
		gridView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(adapter);
		gridView.getRefreshableView()
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Any exception in the tap handler is caught and ignored, so the tap has
						// no further effect.
						try {
							if (items == null)
								return;
							WallpaperItem item = items
									.get(position);
							if (datu) {
								if (dialog == null) {
									dialog = new LoadingDialog();
								}
								dialog.show(context, true);
								// Downloads the image to wallpaperDir under photoName plus ".png".
								// The launcher wallpaper is refreshed only on status 200 with an
								// existing file, while the dialog is dismissed and reportTag is
								// called whatever the status.
								query.progress(R.id.progress)
										.download(
												item.imageUrl,
												new File(
														Setting.wallpaperDir, item.photoName
																+ ".png"),
												new AjaxCallback<File>() {
													@Override
													public void callback(
															String url,
															File file,
															AjaxStatus status) {
														if (status.getCode() == 200) {
															if (file != null
																	&& file.exists()) {
																Launcher.getInstance(context).refreshWallpaper();
															}
														}
														if (dialog != null) {
															dialog.dismiss();
															dialog = null;
														}
														reportTag();
													}
												});
							} else {
								WallpaperDetailWindow.openDetailWithWindowSet(
										context, item, single);
							}
						} catch (Exception e) {

						}

					}
				});
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down reloads from page 0 and pull-up appends the next page; neither shows
				// the loading dialog.
				Setting.checkNetworkError(context);
				refreshList(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				Setting.checkNetworkError(context);
				loadNextPage(false);
			}
		});
		refreshList(true);
	}

	public void showWallpaperPreview() {
		registerToolHandle();
		Launcher.getInstance(context)
				.startImageCapture(true, 1600, 1280);
	}

	/**
	 * The dialog is shown here before the request, not in onRequestSent; onResponse dismisses it
	 * and stamps the pull-down refresh time.
	 */
	public void loadPage(String url, final boolean showDialog) {
		if (showDialog) {
			if (dialog == null) {
				dialog = new LoadingDialog();
			}
			dialog.show(context, true);
		}
		NetworkUtils.NetworkCallback<XmlDom> callBack = new NetworkUtils.NetworkCallback<XmlDom>() {

			@Override
			public void onRequestSent(String url) {

			}

			@Override
			public void onSuccess(XmlDom object, String url) {
				handleXmlResult(object);
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum error, String msg,
					String errorJson) {

			}

			@Override
			public void onResponse(String url) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				noDataError = true;
				updateRefreshTime(true);

			}
		};
		NetworkUtils.request(context, url, null,
				XmlDom.class, showDialog ? false : true, true, callBack);
	}

	/**
	 * In the online state only the list reloads; from the local or album state, jiazai rebuilds
	 * the grid and its root view replaces those views.
	 */
	public void changeCategory(String category) {
		this.category = category;
		if (1001 == state) {
			refreshList(true);
		} else if (1000 == state || 1002 == state) {
			jiazai();
			if (wallPaperView != null)
				removeView(wallPaperView.getRootView());
			if (wallPaperAlbum != null)
				removeView(wallPaperAlbum.getView());
			addView(rootView, contentParams);
		}

		state = 1001;// 从网络加载
	}

	/**
	 * Uses the current pageIndex, which a previous full page has already advanced; a non-null
	 * searchKey switches to the subject image list URL.
	 */
	public void loadNextPage(boolean loadWithDialog) {
		noDataError = false;
		if (searchKey == null) {
			String url = DecorCatalog.UrlBuilder.getWallpaperListUrl(
					category, pageIndex, largeSpan);
			loadPageToList(url, loadWithDialog);
		} else {
			String url = DecorCatalog.UrlBuilder
					.getWallpaperSubjectImageListUrl(searchKey, pageIndex,
							largeSpan);
			loadPageToList(url, loadWithDialog);
		}
	}

	public void refreshList(boolean loadWithDialog) {
		noDataError = false;
		pageIndex = 0;
		// Mode BOTH turns pull-up back on after a short page limited it to pull-from-start.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		if (searchKey == null) {
			String url = DecorCatalog.UrlBuilder.getWallpaperListUrl(
					category, pageIndex, largeSpan);
			loadPage(url, loadWithDialog);
		} else {
			String url = DecorCatalog.UrlBuilder
					.getWallpaperSubjectImageListUrl(searchKey, pageIndex,
							largeSpan);
			loadPage(url, loadWithDialog);
		}
	}

	private boolean single = false;

	/**
	 * jiazai starts the first load before the top bar exists. The content area then sits below the
	 * bar: with a window height of 800 and a bar height of 40, it is 760 high and starts at y =
	 * 40.
	 */
	private void init(Context context2,
			AbsoluteLayout.LayoutParams layoutParams) {
		setLayoutParams(layoutParams);
		setCancelable(true);
		if (items == null) {
			items = new ArrayList<WallpaperItem>();
		}
		jiazai();
		topMenuBar = new RecommendTopMenuBar(context2, new AbsoluteLayout.LayoutParams(
				windowSettings.width, Setting.size40, 0, 0));
		addView(topMenuBar);
		Setting.LayoutBounds topBarBounds = Setting
				.getBounds(topMenuBar);
		contentParams = new AbsoluteLayout.LayoutParams(layoutParams.width,
				layoutParams.height - topBarBounds.height, 0,
				topBarBounds.bottom);
		if (wallPaperView != null)
			removeView(wallPaperView.getRootView());
		if (wallPaperAlbum != null)
			removeView(wallPaperAlbum.getView());
		addView(rootView, contentParams);
	}

	/**
	 * The launcher's tool handle is cleared before the handler is set to null, so no image result
	 * reaches a missing handler. Setting gridView to null makes handleXmlResult and
	 * updateRefreshTime ignore replies that arrive later.
	 */
	@Override
	public void reportTag() {
		super.reportTag();
		Launcher.getInstance(context).setToolHandle(
				null);
		if (adapter != null)
			adapter = null;
		if (items != null)
			items.clear();
		gridView = null;
		rootView = null;
		topMenuBar = null;
		contentParams = null;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	public ThemeWindow(Context context, AbsoluteLayout.LayoutParams layoutParams) {
		super(context);
		this.context = context;
		init(context, layoutParams);
	}

	/**
	 * Resizes the bar first, because the active content view is placed at the bar's bottom edge
	 * and loses the bar's height.
	 */
	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
		setLayoutParams(layoutParams);
		windowSettings = Setting.getBounds(layoutParams);
		topMenuBar.applyLayoutParams(new AbsoluteLayout.LayoutParams(
				windowSettings.width,
				(hideTab) ? 0 :  Setting.size40,
						0, 0));
		Setting.LayoutBounds b = Setting
				.getBounds(topMenuBar);
		if (1001 == state) {
			rootView.setLayoutParams(Setting.makeLayoutParams(0,
					b.bottom, layoutParams.width,
					layoutParams.height - b.height));
		} else if (1000 == state) {
			wallPaperView.getRootView().setLayoutParams(
					Setting.makeLayoutParams(0, 
							b.bottom, 
							layoutParams.width, 
							layoutParams.height - b.height));
		} else if (1002 == state) {
			wallPaperAlbum.getView().setLayoutParams(
					Setting.makeLayoutParams(0,
							b.bottom, layoutParams.width, 
							layoutParams.height - b.height));
		}
	}

	/**
	 * A non-null searchKey makes every page request use the subject image list instead of the
	 * category list.
	 */
	public ThemeWindow(Context context, AbsoluteLayout.LayoutParams layoutParams,
			String category, String filterKey, String searchKey) {
		super(context);
		this.context = context;
		this.category = category;
		this.searchKey = searchKey;
		this.filterKey = filterKey;
		init(context, layoutParams);
	}

	public ThemeWindow(Context context, AbsoluteLayout.LayoutParams layoutParams,
			boolean single) {
		super(context);
		this.context = context;
		this.single = single;
		init(context, layoutParams);
	}

	/**
	 * The size check counts the whole shared list: with largeSpan 20, a parsed total of 12 turns
	 * off pull-up, while 20 advances pageIndex to the next page.
	 */
	private void handleXmlResult(XmlDom xml) {
		if (xml != null && gridView != null) {
			DecorCatalog.UrlBuilder.parseWallpapers(xml, items, filterKey, searchKey);
			if (items.size() < largeSpan) {
				gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				pageIndex++;
			}
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Load the page.
	 * 
	 * @param url
	 *            the url of the page to load.
	 */
	public void loadPageToList(String url, final boolean showDialog) {
		NetworkUtils.NetworkCallback<XmlDom> callBack = new NetworkUtils.NetworkCallback<XmlDom>() {

			@Override
			public void onRequestSent(String url) {

			}

			@Override
			public void onSuccess(XmlDom object, String url) {
				handleXmlResult(object);

			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum error, String msg,
					String errorJson) {

			}

			@Override
			public void onResponse(String url) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				noDataError = true;
				updateRefreshTime(false);
			}

			// Parses into a new list so the size check counts only this page before it is
			// appended: with largeSpan 20, 20 new items advance pageIndex, and 5 turn off pull-up.
			private void handleXmlResult(XmlDom xml) {
				if (xml != null && gridView != null) {
					ArrayList<WallpaperItem> items = new ArrayList<WallpaperItem>();
					DecorCatalog.UrlBuilder.parseWallpapers(xml, items, filterKey,
							searchKey);
					if (items.size() < largeSpan) {
						gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						pageIndex++;
					}
					appendItems(items);
					adapter.notifyDataSetChanged();
				}

			}
		};
		NetworkUtils.request(context, url, null,
				XmlDom.class, showDialog ? false : true, true, callBack);
	}

	void appendItems(ArrayList<WallpaperItem> items) {
		for (WallpaperItem photo : items) {
			this.items.add(photo);
		}
	}

	/**
	 * Labels the pull-down header when start is true and the pull-up footer when it is false. It
	 * needs res, which jiazai sets, and it ends the pull animation with onRefreshComplete.
	 */
	void updateRefreshTime(Boolean start) {
		if (noDataError && gridView != null) {
			String lastRefresh = DateUtils.formatDateTime(
					context,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			if (start) {

				this.gridView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
						res.getString(R.string.decor_last_update)
								+ " " + lastRefresh);
			} else {

				this.gridView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
						res.getString(R.string.decor_last_update)
								+ " " + lastRefresh);

			}
			gridView.onRefreshComplete();
		}
	}

}
