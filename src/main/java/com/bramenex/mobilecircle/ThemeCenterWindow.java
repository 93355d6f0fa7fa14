/*
 * Shows themes either from the network, in a pull-to-refresh grid, or from a ThemeLocal view. The
 * dataSource field records which one is on screen and which one onLayoutParamsChanged resizes.
 * initView builds the grid and immediately calls refresh. refresh resets to page 0, and loadMore
 * requests the next page. Both go through requestThemes, whose callbacks fill themeItems, advance
 * pageIndex and toggle the empty view. onRemoved nulls most fields, and the callbacks check those
 * fields for null so that a late response does nothing.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.adapter.ThemeGridAdapter;
import com.bramenex.mobilecircle.local.ThemeLocal;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.topmenubar.ThemeTopMenuBar;
import com.ixvaria.DecorCatalog;
import com.sollanix.control.FontedTextView;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 主题中心窗口
 * 网络主题以可上下拉刷新的网格显示，标签为 local 时显示本地主题
 */
public class ThemeCenterWindow extends SuperWindow  {

	/**
	 * windowKind and tabName are passed into the theme-list URL. A tabName of "local" switches to
	 * the local theme view.
	 */
	String windowKind="windows";//窗口类型参数
	String tabName="";//当前标签，local 表示本地
	public ArrayList<DecorCatalog.ThemeItem> themeItems=new ArrayList<DecorCatalog.ThemeItem>();
	ThemeGridAdapter themeAdapter;
	PullToRefreshGridView themeGrid;
	ThemeLoadListener loadListener;
	/**
	 * Set by each response; updateFooter acts only when it is true.
	 */
	boolean hasLoaded =false;
	/**
	 * The page that the next loadMore requests. It advances only after a full page arrives.
	 */
	int pageIndex=0;
	public int itemWidth;
	public int itemHeight;
	public Resources resources;
	private boolean fullScreen=false;
	private TextView emptyView;
	private FrameLayout contentView;
	private LoadingDialog loadingDialog;
	private ThemeTopMenuBar topMenuBar;
	private AbsoluteLayout.LayoutParams layoutParams;
	private String dataSource="net";
	private Context windowContext;
	private Setting.LayoutBounds titleSetting;
	private ThemeLocal themeLocal;
	String userName;
	String extraA;
	String extraB;


    public ThemeCenterWindow(Context context,AbsoluteLayout.LayoutParams params){
        super(context);
        this.windowContext=context;
        // Only this constructor logs the Theme_Center analytics event.
        MobclickAgent.onEvent(context,"Theme_Center");
        setCancelable(true);
        setLayoutParams(params);
        userName= Setting.loadUserInfo(context).UserName;

        initView();
        topMenuBar=new ThemeTopMenuBar(context,
                new AbsoluteLayout.LayoutParams(params.width, Setting.size40,0,0));
        addView(topMenuBar);

        Setting.LayoutBounds j1= Setting.getBounds(topMenuBar);
        // The content area is as wide as the window, shorter by the top bar's height, and placed
        // at the bar's top value.
        layoutParams=new AbsoluteLayout.LayoutParams(
                params.width, params.height-j1.height,
                0, j1.top
        );
        if(themeLocal!=null)
            removeView(themeLocal.getView());
        addView(contentView,layoutParams);

    }

    public ThemeCenterWindow(Context context,AbsoluteLayout.LayoutParams params
            , String windowKind,String tabName,String extraA,String extraB){

        super(context);

        this.windowContext=context;
        this.windowKind=windowKind;
        this.tabName=tabName;
        this.extraA=extraA;
        this.extraB=extraB;
        userName=Setting.loadUserInfo(context).UserName;
        setCancelable(true);
        setLayoutParams(params);

        initView();
        topMenuBar=new ThemeTopMenuBar(context,
                new AbsoluteLayout.LayoutParams(params.width, Setting.size40,0,0));
        addView(topMenuBar);

        Setting.LayoutBounds j1= Setting.getBounds(topMenuBar);
        layoutParams=new AbsoluteLayout.LayoutParams(
                params.width, params.height-j1.height,
                0, j1.top
        );

        if(themeLocal!=null)
            removeView(themeLocal.getView());
        addView(contentView, layoutParams);

    }


    /**
     * tabName must be non-null here. "local" shows ThemeLocal built with the default windowKind.
     * Any other value builds the network grid, which starts a request at once.
     */
    public ThemeCenterWindow(Context context,AbsoluteLayout.LayoutParams params,String tabName,String userName){
        super(context);
        this.windowContext=context;
        this.tabName=tabName;
        this.userName=userName;
        setCancelable(true);
        setLayoutParams(params);

        topMenuBar=new ThemeTopMenuBar(context,
                new AbsoluteLayout.LayoutParams(params.width, Setting.size40,0,0));
        addView(topMenuBar);

        titleSetting = Setting.getBounds(topMenuBar);
        layoutParams=new AbsoluteLayout.LayoutParams(
                params.width, params.height-titleSetting.height,
                0, titleSetting.top
        );
		if(tabName.equals("local")){
			dataSource="local";
			themeLocal=new ThemeLocal(context,windowKind);
			if(contentView!=null)
				removeView(contentView);
			addView(themeLocal.getView(), layoutParams);
		}else{
			dataSource="net";
        	initView();
			if(themeLocal!=null)
				removeView(themeLocal.getView());
			addView(contentView, layoutParams);
		}

    }


    public void loadMore(boolean showLoading){
		hasLoaded = false;
        // Uses the current pageIndex, which onSuccess advanced after the previous full page.
        requestThemes(windowKind,tabName,extraA,extraB,pageIndex,true,showLoading);
    }


    public void refresh(boolean showLoading){
		dataSource="net";
		hasLoaded = false;
		pageIndex=0;
		// Mode BOTH re-enables pull-up loading after a short page turned it off.
		if (themeGrid!=null)
			themeGrid.setMode(PullToRefreshBase.Mode.BOTH);

        requestThemes(windowKind,tabName,extraA,extraB,pageIndex,false,showLoading);

    }


	public void switchToLocal(){
		// Only acts when showing network themes. A new ThemeLocal view replaces the grid at the
		// same layout.
		if(dataSource.equals("net")){
			themeLocal=new ThemeLocal(windowContext,windowKind);
			if(contentView!=null)
				removeView(contentView);
			addView(themeLocal.getView(),layoutParams);
			dataSource="local";

		}

	}


    public void initView(){
	    if(!TextUtils.isEmpty(tabName)&&tabName.equals("local")){
			dataSource="local";
		}else{
			dataSource="net";
		}
        resources = windowContext.getResources();
        // itemWidth adds both paddings twice to the base width. With base 100, content padding 8
        // and item padding 4, it is 100 + 16 + 8 = 124. itemHeight uses the unpadded base at 16:9,
        // so base 90 gives 160.
        int padding=
                resources.getDimensionPixelSize(R.dimen.decor_content_padding)*2
                        +resources.getDimensionPixelSize(R.dimen.decor_item_padding) * 2;

		itemWidth=resources.getDimensionPixelSize(R.dimen.decor_theme_item_width);
		itemWidth+=padding;

		itemHeight=(int)(resources.getDimensionPixelSize(R.dimen.decor_theme_item_width)/9.0f*16.0f);
				
        contentView = (FrameLayout) FrameLayout.inflate(windowContext,R.layout.fos_decor_theme_item, null);
        bindQuery(contentView);
		

        // onRemoved sets the list to null, so a rebuilt grid gets a fresh list.
        if (themeItems == null)
            themeItems= new ArrayList<DecorCatalog.ThemeItem>();

        themeAdapter = new ThemeGridAdapter(windowContext,themeItems,itemWidth,itemHeight);
        themeGrid = (PullToRefreshGridView)contentView.findViewById(R.id.gridbase);

        // The empty-state text sits over the grid, hidden until a response leaves the list empty.
        emptyView=new FontedTextView(windowContext);
        emptyView.setText(windowContext.getString(R.string.no_theme));
        emptyView.setTextSize(16);
        emptyView.setTextColor(Color.BLACK);
        emptyView.setGravity(Gravity.CENTER);
        contentView.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setVisibility(View.GONE);
		
        themeGrid.getRefreshableView().setNumColumns(layoutGrid(itemWidth));
		themeGrid.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));


        themeGrid.setAdapter(themeAdapter);
        themeGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Each pull runs the network check before requesting: pull-down reloads page 0,
                // and pull-up appends the next page.
                Setting.checkNetworkError(windowContext);
                refresh(false);

            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                Setting.checkNetworkError(windowContext);
                loadMore(false);

            }
        });

        // Every initView call starts a request and shows the loading dialog.
        refresh(true);


    }


    @Override
    public void onRemoved(){
        super.onRemoved();

        // Clearing and nulling these lets the null checks in requestThemes' callbacks ignore
        // responses that arrive after removal.
        if (themeItems != null) {
            themeItems.clear();
            themeItems=null;
        }

        if (themeAdapter != null) themeAdapter = null;
        themeGrid = null;
        emptyView = null;
        contentView = null;
        topMenuBar = null;
        if (themeLocal != null) {
            themeLocal.release();
            themeLocal = null;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        removeAllViews();
    }


    @Override
    public void onShown(){

        // The first call shows the back-again hint and sets animating. Later calls report the tag.
        if (animating)
            reportTag();
        else {
            ToastUtils.show(R.string.wnd_back_again);
            animating = true;
        }

    }


    /**
     * 切换标签
     * @param tabName
     */
    public void changeTab(String tabName){
		// The tabs self, save, buy and friends need a user name. Without one, the login screen
		// opens and the current tab is kept.
		if(!Setting.isUserNameSet()&&(tabName.equals("self")||tabName.equals("save")||tabName.equals("buy")||tabName.equals("friends"))){
			MobileToolUtils.showLogin(windowContext);
			
		}else{
			this.tabName=tabName;
	        // "new" is stored as the empty tab name.
	        if (tabName.equals("new"))
	            this.tabName = "";
	        this.userName=Setting.loadUserInfo(windowContext).UserName;
	        
	        if(dataSource.equals("net")){
	        	refresh(true);
	        	
	        }else if(dataSource.equals("local")){
				// From local, initView rebuilds the grid, sets dataSource from the new tab and
				// starts a request; the local view is then released.
				initView();
				if(themeLocal!=null){
					removeView(themeLocal.getView());
					themeLocal.release();
					themeLocal=null;
				}
				addView(contentView, layoutParams);
	        	
	        }

	        
		}
       

    }


    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params){

        setLayoutParams(params);
        this.windowSettings= Setting.getBounds(params);
        topMenuBar.applyLayoutParams(
                new AbsoluteLayout.LayoutParams(this.windowSettings.width,
                        (fullScreen? 0: Setting.size40),0,0));
        Setting.LayoutBounds j1=Setting.getBounds(topMenuBar);
        // Only the view matching dataSource is resized.
        if (dataSource.equals("net"))
			contentView.setLayoutParams(
		            Setting.makeLayoutParams(
		                    0, j1.top,
		                    params.width, params.height-j1.height
		            ));
		else if(dataSource.equals("local"))
			themeLocal.getView().setLayoutParams(
					Setting.makeLayoutParams(
							0, j1.top,
							params.width, params.height-j1.height
					));
			
		
    }


    //加载主题
    void requestThemes(String windowKind,String tabName,String extraA,String extraB,final int pageIndex, final boolean loadMore, boolean showLoading) {

        // An existing dialog is reused; a new one is made only when the field is null.
        if (showLoading) {
            if (loadingDialog == null)
                loadingDialog = new LoadingDialog();
            loadingDialog.show(windowContext,true);
        }

        // The arguments are passed with extraB before extraA.
        String requestUrl = DecorCatalog.UrlBuilder.getThemeListUrl(tabName, extraB, extraA, pageIndex,mediumSpan,windowKind,userName);

        NetworkUtils.request(windowContext, requestUrl, null, XmlDom.class, !showLoading, true, new NetworkUtils.NetworkCallback<XmlDom>() {
            @Override
            public void onRequestSent(String url) {

            }

            @Override
            public void onResponse(String url) {
                // The dialog is dismissed and the footer label updated on response, before
                // onSuccess or onFailure handle the data.
                if (loadingDialog!=null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                hasLoaded = true;


                // updateFooter gets true for a refresh, which labels the pull-down header, and
                // false for loadMore, which labels the pull-up footer.
                if (themeGrid != null)
                    updateFooter(!loadMore);

            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum nfe, String url, String err) {

                if (emptyView != null) {
                    // After a failure the empty text appears only if no themes are shown yet.
                    if (themeItems == null || themeItems.size() == 0)
                        emptyView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onSuccess(XmlDom xmlDom, String url) {

                // Data is ignored if the window was removed, since onRemoved nulls themeGrid and
                // themeItems.
                if (xmlDom != null && themeGrid != null && themeItems != null) {

                    if (!loadMore) {
                        DecorCatalog.UrlBuilder.parseThemeList(xmlDom, themeItems);
                        // A page shorter than mediumSpan ends paging by allowing only pull-down.
                        // For example, if mediumSpan were 20, a full 20-item page moves pageIndex
                        // from 0 to 1, while 12 items disable pull-up until refresh sets BOTH
                        // again.
                        if (themeItems.size() < mediumSpan)
                            themeGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        else
                            ThemeCenterWindow.this.pageIndex++;

                        themeAdapter.notifyDataSetChanged();

                    } else {
                        //append
                        ArrayList<DecorCatalog.ThemeItem> moreThemes = new ArrayList<DecorCatalog.ThemeItem>();
                        DecorCatalog.UrlBuilder.parseThemeList(xmlDom, moreThemes);
                        if (moreThemes.size() < mediumSpan)
                            themeGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        else
                            ThemeCenterWindow.this.pageIndex++;

                        appendThemes(moreThemes);
                        themeAdapter.notifyDataSetChanged();
                    }

                    // The listener receives the whole accumulated list, not just the new page.
                    if (loadListener != null)
                        loadListener.onThemesLoaded(themeItems);
                }
                if (emptyView != null) {
                    if (themeItems == null || themeItems.size() == 0)
                        emptyView.setVisibility(View.VISIBLE);
                    else
                        emptyView.setVisibility(View.GONE);
                }

            }
        });
    }


    /**
     * The parameter shadows the field; items are appended to this.themeItems in order.
     */
    void appendThemes(ArrayList<DecorCatalog.ThemeItem> themeItems){

        for (DecorCatalog.ThemeItem themeItem : themeItems) {
            this.themeItems.add(themeItem);
        }
    }


    void updateFooter(Boolean refreshList){
        // Does nothing until a response has arrived, so the refresh spinner is completed only
        // after a reply.
        if (hasLoaded) {
            String updateString = DateUtils.formatDateTime(windowContext,
                    System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

            // The last-updated label goes on the start loading layout for a refresh and on the end
            // layout for loadMore. onRefreshComplete then stops the pull indicator.
            if (refreshList)
                themeGrid.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(resources.getString(R.string.decor_last_update) + " " + updateString);
            else
                themeGrid.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(resources.getString(R.string.decor_last_update) + " " + updateString);

            themeGrid.onRefreshComplete();
        }
    }


	/**
	 * Called with the full theme list after each successful parse.
	 */
	interface ThemeLoadListener {
        void onThemesLoaded(ArrayList<DecorCatalog.ThemeItem> themeItems);
    }

}
