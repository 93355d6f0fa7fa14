/*
 * Builds the local theme grid: setupView measures cells, registers a package broadcast receiver,
 * wires pull, tap and long-press handlers, then queues loadThemes. loadThemes fills the shared
 * themes table through collectThemes from the bundled default plus theme download records, and
 * rebuilds a ThemeAdapter over that same table. Taps go to applyTheme and long presses to
 * uninstallTheme; package broadcasts prune the table through removeThemeByPackage. Grid positions
 * index the themes table directly, so the table's order is the grid's order.
 */
package com.bramenex.mobilecircle.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.download.DownloadInfo;
import com.bramenex.download.DownloadManageDB;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.ixvaria.DecorCatalog.ThemeItem;
import com.ixvaria.DecorCatalog.UrlBuilder;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

/**
 * Lists local themes in a pull-to-refresh grid and applies one on tap or offers to uninstall it on
 * long press. Each instance registers a package receiver when it is built, and release()
 * unregisters it.
 */
public class ThemeLocal extends BaseLocal{
	private Context context;
	private Resources res;
	protected String defaultTheme;
	protected String currentTheme;
	protected IntentFilter packageFilter;
	protected NoSortHashtable themes=new NoSortHashtable();
	private ThemeAdapter adapter;
	int itemWidth;
	int itemHeight;
	private View rootView;
	private PullToRefreshGridView themeGrid;
	/**
	 * Both the added and removed actions land here; either one drops the entry whose package
	 * matches the broadcast's package: URI and redraws the grid.
	 */
	BroadcastReceiver packageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			String packageName = intent.getData().getSchemeSpecificPart();
			removeThemeByPackage(packageName);
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * Only this constructor sets defaultTheme; without it collectThemes returns an empty table.
	 */
	public ThemeLocal(Context context,String defaultTheme){
		super(context);
		this.context=context;
		this.defaultTheme=defaultTheme;
		setupView();
	}

	/**
	 * An empty Setting.themePackage falls back to "jdfg", or to "clfg" when
	 * SystemInfo.isDisabledFeature() is true.
	 */
	public static String getCurrentThemeName() {
		if(TextUtils.isEmpty(Setting.themePackage)){
			if(!SystemInfo.isDisabledFeature()){
				return "jdfg";
			}else{
				return "clfg";
			}
			
		}else {
			return Setting.themePackage;
		}
	}

	/**
	 * The receiver registered here stays active until release() is called.
	 */
	public void initDimensions() {
		// 注册包监听广播
		packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Read once per instance, so the highlight mask and the long-press guard use the theme
		// active at construction.
		currentTheme = getCurrentThemeName();
		context.registerReceiver(packageReceiver, packageFilter);

		res = context.getResources();
		// Cell width is the item width plus padding on both sides, e.g. content padding 8, item
		// padding 4 and width 160 give 2*8+2*4+160 = 184 px.
		int cWidth =  2 * res.getDimensionPixelSize(R.dimen.decor_content_padding)+2 * res.getDimensionPixelSize(R.dimen.decor_item_padding);
		itemWidth = cWidth+res.getDimensionPixelSize(R.dimen.decor_theme_item_width);
		// Height keeps a 9:16 ratio from the item width alone, e.g. 180 px wide gives 180/9*16 =
		// 320 px, truncated to int.
		itemHeight = (int)(res.getDimensionPixelSize(R.dimen.decor_theme_item_width)/9.0F*16.0F);//图片长宽比为9：16
	}
	public void setupView(){
		// Must run first, because computeColumns below needs itemWidth.
		initDimensions();
		rootView = FrameLayout.inflate(context, R.layout.fos_decor_theme_item, null);
		themeGrid=(PullToRefreshGridView) rootView.findViewById(R.id.gridbase);
		themeGrid.getRefreshableView().setNumColumns(computeColumns(itemWidth));
		themeGrid.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		themeGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		themeGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				Setting.checkNetworkError(context);
				loadThemes(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				Setting.checkNetworkError(context);
			}
			
		});
		themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// getItem always returns null, so the table is read by position instead.
				ThemeItem tmpTi = (ThemeItem)themes.getByIndex(position);
				applyTheme(context, tmpTi);
			}
			
		});
		themeGrid.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The built-in theme is excluded from uninstalling. The active theme is never offered for
				// uninstall.
				if(position>=0){
					try {
						ThemeItem ti=(ThemeItem) themes.getByIndex(position);
						if(!"jdfg".equals(ti.packageName) && !currentTheme.equals(ti.packageName)){
							uninstallTheme(ti);
						}
					} catch (Exception e) {
					}
				}
				// Returning true consumes the press, so a long press never also applies the theme.
				return true;
			}
			
		});
		loadThemes(true);
	}
	
	/**
	 * Stops at the first match, so at most one entry is removed, and returning right away avoids
	 * reading on after removal shifts the indexes.
	 */
	public void removeThemeByPackage(String packageName){
		for(int i=0;i<themes.size();i++){
			ThemeItem it = (ThemeItem) themes.getByIndex(i);
			if (it.packageName.equals(packageName)) {
				this.themes.remove(it);
				return;
			}
		}
	}
	
	/**
	 * defaultTheme stays null here, so the grid loads empty.
	 */
	public ThemeLocal(Context context){
		super(context);
		this.context=context;
		setupView();
	}
	
	/**
	 * Re-selecting the active theme only returns to the home screen. "jdfg" switches back to the
	 * system style; any other theme's archive at resource is deleted, extracted, loaded into
	 * Setting, then enabled by its title, in that order.
	 */
	public static void applyTheme(Context context,ThemeItem tmpTi){
		//判断是否为当前主题
		if(!TextUtils.isEmpty(Setting.themePackage) && Setting.themePackage.equals(tmpTi.packageName)){
			Setting.launchHomeLauncher(context);
		}else{
			
			if(tmpTi.packageName.equals("jdfg")){
				Launcher.getInstance(context).switchSystemStyle(Setting.systemStyle);
			}else{
				com.ixvaria.theme.ThemeManager.deleteThemeDir(tmpTi.resource);
				com.ixvaria.theme.ThemeManager.extractThemeArchive(tmpTi.resource);
				Setting.loadThemeResources(context);
				com.ixvaria.theme.ThemeManager.enableWindowsStyle(context, tmpTi.title);
			}
		}
	}
	
    /**
     * The package: URI carries the title as its fragment. NEW_TASK is needed because context need
     * not be an Activity.
     */
    void uninstallTheme(ThemeItem ti) {
        String packageName = ti.packageName;
        String label = ti.title;
		Uri packageURI = Uri.fromParts(
				"package", packageName, label);
		Intent uninstallIntent = new Intent(
				Intent.ACTION_DELETE, packageURI);
		uninstallIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(uninstallIntent);
    	
    }
	
	/**
	 * Posting to the grid's queue defers loading until after construction; a new adapter is bound
	 * each time, then the pull indicator is closed.
	 */
	public void loadThemes(final boolean showTip){
		themeGrid.getRefreshableView().post(new Runnable() {
			@Override
			public void run() {
				collectThemes(context, themes, defaultTheme);
				adapter = new ThemeAdapter(context, themes,itemWidth,itemHeight);
				themeGrid.setAdapter(adapter);
				themeGrid.onRefreshComplete();
			}
		});
	}

	private class ThemeAdapter extends SafeAdapter {
		Context context;
		NoSortHashtable themes;
		int columnWidth;
		int itemHeight;

		public ThemeAdapter(Context context, NoSortHashtable themeTable,int itemWidth,int itemHeight){
			this.context = context;
			this.themes = themeTable;
			columnWidth = itemWidth;
			this.itemHeight = itemHeight;
		}

		@Override
		public int getCount() {
			if (themes != null) {
				return themes.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Sizing, the holder and hiding the download button happen only for new views; recycled
		 * views keep them and only get rebound below.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = UrlBuilder.inflateThemeDecor(context);
				MyImageView themeImage= (MyImageView)view.findViewById(R.id.theme_image);
				ViewGroup.LayoutParams param=themeImage.getLayoutParams();
				param.height=itemHeight;
				themeImage.setLayoutParams(param);
				view.setLayoutParams(new AbsListView.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				ThemeViewHolder holder = new ThemeViewHolder();
				holder.title = (TextView) view.findViewById(R.id.theme_name);
				holder.image = (MyImageView) view.findViewById(R.id.theme_image);
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.mask = (MyImageView) view.findViewById(R.id.mask);
				View bottom=view.findViewById(R.id.bottom);
				View download=view.findViewById(R.id.theme_download);
				bottom.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				download.setVisibility(View.GONE);
				view.setTag(holder);
			}
			ThemeItem tmpTi = (ThemeItem) themes.getByIndex(position);
			ThemeViewHolder cVH = (ThemeViewHolder) view.getTag();
			cVH.title.setText(tmpTi.title);
			new AQuery(view);
			// The built-in entry's imageUrl is a drawable name, so it uses the bundled image
			// instead of loading a URL.
			if(tmpTi.packageName.equals("jdfg")) {
				cVH.image.setImageResource(R.drawable.fos_decor_jdfg);
			} else {
				GlideUtil.loadImage(context, tmpTi.imageUrl, cVH.image);
			}
			// Exactly the entry matching currentTheme gets the mask; others reset it, since
			// recycled views may still show it.
			if(currentTheme.equals(tmpTi.packageName)){
				cVH.mask.setVisibility(View.VISIBLE);
			}else {
				cVH.mask.setVisibility(View.GONE);
			}
			return view;
		}
		
		private class ThemeViewHolder {
			TextView title;
			MyImageView image;
			MyImageView mask;
		}

	}

	public static class InstalledTheme{
		public String packageName;
		public String label;
	}
	/**
	 * Clears the table first, so a null defaultTheme yields an empty list. The built-in "jdfg"
	 * entry is added only when defaultTheme ends with "windows". Any exception while reading
	 * records is swallowed, keeping the entries already added.
	 */
	public static void collectThemes(Context context,NoSortHashtable themeTable,String defaultTheme){
		themeTable.clear();
		if(null == defaultTheme){
			return;
		}
		if(defaultTheme.endsWith("windows")){
			ThemeItem t=new ThemeItem();
			t.title=context.getResources().getString(R.string.decor_local_default);
			t.packageName="jdfg";
			t.imageUrl="fos_decor_jdfg";
			themeTable.put("jdfg", t);
		}
		try {
			DownloadManageDB db = new DownloadManageDB(context);
			List<DownloadInfo> list = db.loadAll();
			for(DownloadInfo info : list){
				// Type holds '|'-separated fields, e.g. "theme|Blue|img" gives alias "Blue" and
				// extra "img"; missing fields leave alias or extra as stored.
				if(info.getType().startsWith("theme")){
					String[] tmps = info.getType().split("\\|");
					if(tmps.length>1){
						info.setAlias(info.getType().split("\\|")[1]);
					}
					if(tmps.length>2){
						info.setExtra(info.getType().split("\\|")[2]);
					}
					ThemeItem t=new ThemeItem();
					// The record's URL field serves as the package name, and the item is keyed by
					// it.
					t.packageName=info.getUrl();
					t.imageUrl=info.getExtra();
					t.title=info.getAlias();
					t.resource=info.getSavePath();
					themeTable.put(t.packageName, t);
				}
			}
		} catch (Exception e) {
		}
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Call once per instance; it balances the registration made in initDimensions.
	 */
	public void release() {
		context.unregisterReceiver(packageReceiver);
	}

}
