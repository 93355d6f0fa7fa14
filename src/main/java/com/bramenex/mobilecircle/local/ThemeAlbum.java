/*
 * Shows a paged, pull-to-refresh grid of theme album subjects fetched as XML from a catalog URL.
 * Pulling down calls reload, which resets paging and fetches page 0; pulling up calls loadMore,
 * which fetches the current page and appends it. Both go through loadAlbums. Its callback marks
 * updatePending, stamps the header or footer through updateHeader, parses the XML into albums, and
 * advances page only after a full page. The page size is the columns value that computeColumns
 * sets while init sizes the grid.
 */
package com.bramenex.mobilecircle.local;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.mobilecircle.adapter.WallpaperAlbumAdapter;
import com.ixvaria.DecorCatalog;
import com.ixvaria.DecorCatalog.SubjectItem;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

public class ThemeAlbum extends BaseLocal {

	WallpaperAlbumAdapter adapter;
	ArrayList<SubjectItem> albums = new ArrayList<SubjectItem>();
	/**
	 * Cleared before each request and set when a response arrives, so updateHeader stamps the
	 * label only for a request that has answered.
	 */
	boolean updatePending = false;
	/**
	 * Index of the next page to request.
	 */
	int page = 0;
	String platform;
	PullToRefreshGridView gridView;
	private AQuery query;
	private View view;
	private Context context60;
	
	public ThemeAlbum(Context context) {
		super(context);
		context60 = context;
		init();
	}
	
	public void init() {
		view = LinearLayout.inflate(context60, R.layout.fos_decor_album, null);
        adapter = new WallpaperAlbumAdapter(context60, albums, albumWidth, albumHeight);      
        query = new AQuery(view);
        
        gridView = (PullToRefreshGridView) view.findViewById(R.id.gridbase);
        gridView.getRefreshableView().setNumColumns(
                computeColumns(albumWidth));
        gridView.getRefreshableView().setSelector(
                new ColorDrawable(Color.TRANSPARENT));
        gridView.setAdapter(adapter);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            	Setting.checkNetworkError(context60);
                reload(false);
            }

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				Setting.checkNetworkError(context60);
                loadMore(false);
			}
			
        });
        // Must be set before reload, because loadAlbums skips the request while type is null.
        platform = SystemInfo.getPlatformName();
        reload(true);
	}
	
	public void reload(final boolean networkOnly) {
		updatePending = false;
        page = 0;
        // Turns pull-up back on, since a short last page may have switched it off.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
       
        loadAlbums(platform, page, false, networkOnly);
 
    }
	 
    public void loadMore(boolean networkOnly) {
        updatePending = false;
        loadAlbums(platform, page, true, networkOnly);
    }
    
    /**
     * The page parameter shadows the field, so the callback increments ThemeAlbum.this.page. The
     * URL uses "windowsmore" when the platform is "windows" and "androidmore" otherwise, plus the
     * page index and columns as the page size. NetworkUtils receives the inverse of networkOnly.
     */
    void loadAlbums(final String type, int page, final boolean loadMore, boolean networkOnly) {
        if (query != null && type != null) {
            final String url = DecorCatalog.UrlBuilder.getThemeSubjectListUrl((type.equals("windows") ? "windowsmore" : "androidmore"),
                    page, columns);
            NetworkUtils.request(context60, url, null, XmlDom.class, !networkOnly, true, 
            		new NetworkUtils.NetworkCallback<XmlDom>() {

						@Override
						public void onResponse(String url) {
							updatePending = true;                   
				            // A reload stamps the pull-down header; loadMore stamps the pull-up
				            // footer.
				            updateHeader(!loadMore);
						}

						@Override
						public void onSuccess(XmlDom xmlDom, String url) {
							if (xmlDom != null) {
	                            if (!loadMore) {
	                                DecorCatalog.UrlBuilder.parseSubjects(xmlDom, albums, type);
	                                // A short page means there is nothing more to load.
	                                if (albums.size() < columns) {
	                                    gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	                                } else {
	                                    // With columns at 18, a first page of 18 subjects moves
	                                    // page to 1, so the next pull-up asks for page 1. A page
	                                    // of 7 switches pull-up off and leaves page unchanged.
	                                    ThemeAlbum.this.page++;
	                                }
	                                adapter.notifyDataSetChanged();
	                                
	                            } else {
	                                // New subjects are parsed into a separate list so that the
	                                // short-page test counts only this page; they are then
	                                // appended.
	                                ArrayList<SubjectItem> newSubjects = new ArrayList<SubjectItem>();
	                                DecorCatalog.UrlBuilder.parseSubjects(xmlDom, newSubjects, type);
	                                if (newSubjects.size() < columns) {
	                                    gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	                                } else {
	                                    ThemeAlbum.this.page++;
	                                }
	                                addAlbums(newSubjects);      
	                                adapter.notifyDataSetChanged();
	                                
	                            }
	                        }
						}

						@Override
						public void onFailure(NetworkUtils.NetworkFialEnum failEum,
								String source, String url) {
							
						}

						@Override
						public void onRequestSent(String networkSource) {
							
						}
					});
            
        }
    }
    
    /**
     * Appends in response order after the albums already shown.
     */
    void addAlbums(ArrayList<SubjectItem> newAblums) {
        for (SubjectItem subjectItem : newAblums) {
            albums.add(subjectItem);
        }
    }
    
    /**
     * Does nothing unless a response has arrived since the last request. The label shows the
     * abbreviated current date and time. isHeaderReload selects the header proxy (true) or the
     * footer proxy (false), and onRefreshComplete then ends the pull animation.
     */
    void updateHeader(Boolean isHeaderReload) {

        if (updatePending) {

            String label = DateUtils.formatDateTime(context60,
                    System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            if (isHeaderReload) {
                gridView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(resources.getString(R.string.decor_last_update) + " " + label);
            } else {
                gridView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(resources.getString(R.string.decor_last_update) + " " + label);
            }           
            gridView.onRefreshComplete();
        }
    }  
}
