/*
 * Shows wallpaper subjects fetched from the server in a pull-to-refresh grid backed by the shared
 * wallpapers list. Pulling down calls refresh, which resets paging and requests page zero through
 * requestRefreshPage; pulling up calls loadFirstPage, which requests the page at pageIndex through
 * requestPage and appends it. Each successful parse advances pageIndex, or switches the grid to
 * pull-down only when the result holds fewer items than one row of columns. onResponse in both
 * requests sets hasLoaded so updateLastRefreshLabel stamps the time and ends the pull animation.
 */
package com.bramenex.mobilecircle.local;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.mobilecircle.adapter.WallpaperAlbumAdapter;
import com.ixvaria.DecorCatalog;
import com.ixvaria.DecorCatalog.SubjectItem;
import com.ixvaria.DecorCatalog.UrlBuilder;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

public class WallPaperAlbum extends BaseLocal {
	WallpaperAlbumAdapter adapter;
	ArrayList<SubjectItem> wallpapers = new ArrayList<DecorCatalog.SubjectItem>();
	PullToRefreshGridView gridView;
	boolean hasLoaded = false;
	int pageIndex = 0;
	private Context context;
	private View rootView;

	public WallPaperAlbum(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	public void initView(){
		rootView = LinearLayout.inflate(context, R.layout.fos_decor_album, null);
		adapter = new WallpaperAlbumAdapter(context, wallpapers,albumWidth, albumHeight);
		gridView = (PullToRefreshGridView) rootView.findViewById(R.id.gridbase);
		gridView.getRefreshableView().setNumColumns(computeColumns(albumWidth));
		gridView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(adapter);
		
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				Setting.checkNetworkError(context);
				refresh(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				Setting.checkNetworkError(context);
				loadFirstPage(false);
			}

		});
		// The first load runs from construction with showTip true.
		refresh(true);
	}
	/**
	 * Despite the name it requests the page at the current pageIndex, which earlier full pages
	 * have advanced.
	 */
	public void loadFirstPage(boolean showTip) {
		hasLoaded = false;
		requestPage(UrlBuilder
				.getWallpaperSubjectListUrl(pageIndex, columns), showTip);
	}

	public void requestPage(final String u, final boolean showTip) {
		NetworkUtils.request(context,
				u, null, XmlDom.class, !showTip, true,
				new NetworkUtils.NetworkCallback<XmlDom>() {
					@Override
					public void onResponse(String response) {
						hasLoaded = true;
						updateLastRefreshLabel(false);
					}

					@Override
					public void onSuccess(XmlDom x, String url) {
						handleResult(x);
					}
					private void handleResult(XmlDom x) {
						if (x != null) {
							ArrayList<SubjectItem> tmps = new ArrayList<SubjectItem>();
							UrlBuilder.parseSubjects(x, tmps,"wallpaper");
							int cs = tmps.size();
							// A short page, e.g. 2 items with 3 columns, counts as the last one
							// and disables pull-up; a full page moves pageIndex on.
							if (cs < columns) {
								gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								pageIndex++;
							}
							appendWallpapers(tmps);
							adapter.notifyDataSetChanged();
						}
					}
					@Override
					public void onFailure(NetworkUtils.NetworkFialEnum reason, String rDescribe,
							String u) {
					}

					@Override
					public void onRequestSent(String u) {
					}
				});
	}

	/**
	 * Keeps server order by adding each item at the end.
	 */
	void appendWallpapers(ArrayList<SubjectItem> newWallpapers) {
		for (SubjectItem item : newWallpapers) {
			wallpapers.add(item);
		}
	}
	/**
	 * True sets the label on the pull-down (start) layout, false on the pull-up (end) one. Nothing
	 * happens until hasLoaded is set, and onRefreshComplete then ends the running pull animation.
	 */
	void updateLastRefreshLabel(Boolean isUp) {
		if (hasLoaded) {
			String time = DateUtils.formatDateTime(context,
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			if(isUp){
				gridView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(resources.getString(R.string.decor_last_update) + " " + time);
			}else{
				gridView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(resources.getString(R.string.decor_last_update) + " " + time);
			}
			gridView.onRefreshComplete();
		}
	}

	public void refresh(boolean showTip) {
		hasLoaded = false;
		pageIndex = 0;
		// BOTH re-enables pull-up, which an earlier short page may have switched off.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		requestRefreshPage(
				UrlBuilder.getWallpaperSubjectListUrl(pageIndex, columns),
				showTip);
	}
	
	public View getView() {
		return rootView;
	}

	public void requestRefreshPage(final String u2, final boolean showTip) {
		NetworkUtils.request(context,
				u2, null, XmlDom.class, !showTip, true,
				new NetworkUtils.NetworkCallback<XmlDom>() {
					@Override
					public void onResponse(String response) {
						hasLoaded = true;
						updateLastRefreshLabel(true);
					}

					@Override
					public void onSuccess(XmlDom xml, String url) {
						handleResult(xml);
					}
					private void handleResult(XmlDom x) {
						if (x != null) {
							// Parses straight into the shared list, so the row check below counts
							// every item in it, not just this page.
							UrlBuilder.parseSubjects(x, wallpapers,"wallpaper");
							int cs = wallpapers.size();
							if (cs < columns) {
								gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								pageIndex++;
							}
							adapter.notifyDataSetChanged();
						}
					}
					@Override
					public void onFailure(NetworkUtils.NetworkFialEnum reason, String rDescribe,
							String u2) {
					}

					@Override
					public void onRequestSent(String u2) {
						
					}
				});
	}

}
