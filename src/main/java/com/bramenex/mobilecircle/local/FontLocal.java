/*
 * Builds the local-fonts page, a pull-to-refresh grid listing the default font followed by the
 * fonts recorded in the "DecorFontList" setting. A tap applies a font; a long tap, or a tap on the
 * default entry, asks for confirmation before deleting or resetting. The list is stored as one
 * delimited string that the static loadFonts, saveFonts, addFont and removeFont read and rewrite.
 * refresh reloads it into the fonts list, which the inner FontAdapter shares by reference.
 * BaseLocal's constructor computes fontWidth and fontHeight before init uses them, and the host
 * takes the built view from getView2.
 */
package com.bramenex.mobilecircle.local;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.ixvaria.DecorCatalog;
import com.ixvaria.DecorCatalog.WallpaperItem;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.FileCopier;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

public class FontLocal extends BaseLocal {

	PullToRefreshGridView gridView;
	FontAdapter adapter;
	/**
	 * The same list instance is handed to FontAdapter. After each refresh, index 0 holds the
	 * default "mrbz" entry, so stored fonts start at position 1.
	 */
	ArrayList<WallpaperItem> fonts = new ArrayList<WallpaperItem>();
	/**
	 * Directory of the applied font, or "mrbz" when the stored setting is empty.
	 */
	String currentFont;
	private View view;
	private AQuery query;
	private Context context59;
	
	public FontLocal(Context context) {
		super(context);
		context59 = context;
		init();
	}
	
	public void init() {
		view = FrameLayout.inflate(context59, R.layout.fos_decor_theme_item, null);
		query = new AQuery(view);

        // The adapter gets fonts by reference, so refresh only has to refill the list and call
        // notifyDataSetChanged.
        adapter = new FontAdapter(context59, fonts, fontWidth, fontHeight);

        gridView = (PullToRefreshGridView) view.findViewById(R.id.gridbase);
        // The column count is the number of fontWidth cells that fit the screen; computeColumns
        // also sets the inherited page size.
        gridView.getRefreshableView().setNumColumns(
                computeColumns(fontWidth));
        gridView.getRefreshableView().setSelector(
                new ColorDrawable(Color.TRANSPARENT));      
        // Only pull-down is enabled; pulling down reloads the list from the stored setting.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        gridView.setAdapter(adapter);
        
       
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int positon, long arg3) {
				// Position 0 is the default entry that refresh inserts; tapping it opens the reset
				// confirmation instead of applying a font.
				if (positon == 0) {
                    confirmDelete(context59, fonts, fonts.get(positon));
                } else {
                    WallpaperItem item = fonts.get(positon);
                    // A downloaded font keeps its title and id (the "font|title|id" download
                    // tag); applyFont applies the file or offers to download it again.
                    DecorCatalog.ThemeItem font = new DecorCatalog.ThemeItem();
                    font.title = item.photoName;
                    font.id = item.smallUrl;
                    MobileToolUtils.applyFont(context59, font);
                }
			}
        });
        gridView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position 0 is excluded here. The setting is read again so that a font applied
				// after init is respected: the applied font is never offered for deletion by a
				// long press.
				if (position > 0) {
                    WallpaperItem item = fonts.get(position);
                    String savedFont = Setting.readSetting(context59, "DecorCurrentFont", "");
                    currentFont = TextUtils.isEmpty(savedFont) ? "mrbz" : savedFont;
                    if (!currentFont.equals(item.dirName)) {
                        confirmDelete(context59, fonts, fonts.get(position));
                    }
                }
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
			}
        });
        // An empty setting means the built-in default, which this page calls "mrbz".
        String curFontDir = Setting.readSetting(context59, "DecorCurrentFont", "");
        if (TextUtils.isEmpty(curFontDir)) {
            currentFont = "mrbz";
        } else {
            currentFont = curFontDir;
        }

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            	Setting.checkNetworkError(context59);
                // Reloads from the stored setting only; no request is made.
                refresh(false);
                
            }

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				Setting.checkNetworkError(context59);
			}
			
        });
        // Fills the grid once, during construction.
        refresh(true);
	}
	
	 // Entries are separated by "$@", fields by "#$": name, directory, preview url.
	 public static void loadFonts(Context context, ArrayList<WallpaperItem> fonts) {
	        // Clears the list first so repeated calls don't duplicate entries. Empty entries, such
	        // as the one before a leading "$@" written by addFont, are skipped, as is any entry
	        // without exactly three fields. "A#$d1/x#$u1$@B#$d2" yields only A.
	        fonts.clear();
	        String str = Setting.readSetting(context, "DecorFontList", "");
	        if (!TextUtils.isEmpty(str)) {
	            String[] dirs = str.split("\\$\\@");
	            for (String string : dirs) {
	                if (!TextUtils.isEmpty(string)) {
	                    String[] arr0 = string.split("\\#\\$");
	                    if (arr0 != null && arr0.length == 3) {
	                        WallpaperItem item = new WallpaperItem();
	                        item.photoName = arr0[0];
	                        item.dirName = arr0[1];
	                        item.smallUrl = arr0[2];
	                        fonts.add(item);
	                    }
	                }
	            }
	        }
	    }
	    
	    /**
	     * Writes only entries whose dirName contains "/", so the "mrbz" default at index 0 is
	     * never stored. A separator follows every written entry except at the list's last index,
	     * so a skipped last item leaves a trailing "$@", which loadFonts ignores.
	     */
	    public static void saveFonts(Context context, ArrayList<WallpaperItem> fonts) {
	        StringBuffer stringBuffer = new StringBuffer("");
	        for (int i = 0; i < fonts.size(); i++) {
	            WallpaperItem item = fonts.get(i);
	            if (item.dirName.contains("/")) {
	                stringBuffer.append(item.photoName).append("#$").append(item.dirName).append("#$").append(item.smallUrl);
	                if (i < fonts.size() - 1) {
	                    stringBuffer.append("$@");
	                }
	            }
	        }
	        Setting.saveSetting(context, "DecorFontList", stringBuffer.toString());
	    }
	    
	    /**
	     * Appends to the stored string without loading the list. The entry is skipped when the
	     * stored text already contains its dirName anywhere in it. With an empty setting the
	     * result starts with "$@", which loadFonts tolerates.
	     */
	    public static void addFont(Context context, WallpaperItem item) {
	        String str = Setting.readSetting(context, "DecorFontList", "");
	        if (!str.contains(item.dirName)) {
	            str = new StringBuffer(str).append("$@").append(item.photoName).append("#$").append(item.dirName).append("#$").append(item.smallUrl).toString();
	            Setting.saveSetting(context, "DecorFontList", str);
	        }
	    }
	    
	    /**
	     * The whole setting is rebuilt from the in-memory list after the removal, so fonts must
	     * hold the full loaded list and not a subset.
	     */
	    public static void removeFont(Context context, ArrayList<WallpaperItem> fonts, WallpaperItem item) {
	        fonts.remove(item);
	        saveFonts(context, fonts);
	    }
	    
	    /**
	     * The message differs for the default entry. On confirm, a downloaded font's file at
	     * dirName is deleted, the font is dropped from data and from the setting, and the grid
	     * redraws. For "mrbz" only the current-font setting is cleared, which reverts to the
	     * default. Both paths send a font-change notification.
	     */
	    public void confirmDelete(final Context context, final ArrayList<WallpaperItem> data,
                final WallpaperItem item) {
            CommonDialog cdialog = new CommonDialog(context);
            cdialog.setDialogTitle(context.getString(R.string.Alarm));
            if (item.dirName.equals("mrbz")) {
                cdialog.setMessageText(context59.getResources().getString(R.string.decor_local_font_del1));
            } else {
                cdialog.setMessageText(context59.getResources().getString(R.string.decor_local_font_del));
            }

            cdialog.setIconId(R.drawable.icon_question);
            DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
					
                    if (!item.dirName.equals("mrbz")) {
                        FileCopier.deleteFile(item.dirName);
                        removeFont(context, data, item);
                        // data is the same list the adapter shows, so the grid drops the entry
                        // without a refresh.
                        adapter.notifyDataSetChanged();
                        Setting.notifyFontChanged(context);
                    } else {
                    	// The currentFont field is left unchanged; a long press reads the setting
                    	// again.
                    	Setting.saveSetting(context, "DecorCurrentFont", "");
                        Setting.notifyFontChanged(context);
                    }
                    
                }
            };
            cdialog.setConfirmButton(context.getString(R.string.yes), confirmListener);
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.cancel();
                }

            };
            cdialog.setCancelButton(context.getString(R.string.no), cancelListener);
            cdialog.show();
        }

        public void refresh(boolean isNetworked) {
            // Order matters: loadFonts clears the list, then the default entry is put in front,
            // which is where the click listeners expect it.
            loadFonts(context59, fonts);

            WallpaperItem font = new WallpaperItem();
            font.photoName = context59.getResources().getString(R.string.decor_local_font_default);
            font.dirName = "mrbz";
            fonts.add(0, font);

            adapter.notifyDataSetChanged();      
            // Ends the pull-down animation started by onPullDownToRefresh.
            gridView.onRefreshComplete();
        }      

        /**
         * Grid adapter over the shared font list. getItem returns null and getItemId returns 0, so
         * the click listeners read fonts by position instead.
         */
        private class FontAdapter extends SafeAdapter {
            int itemWidth;
            int itemHeight;
            ArrayList<WallpaperItem> fonts;
            final  AQuery query;
            Context context;
            Bitmap defaultImage;

            public FontAdapter(Context context, ArrayList<WallpaperItem> fonts, int itemWidth,
                    int itemHeight) {
                this.context = context;
                this.fonts = fonts;
                this.itemWidth = itemWidth;
                this.itemHeight = itemHeight;
                this.query = new AQuery(context);
                // The default font's preview is decoded once here, sampled to the cell width, and
                // reused for every "mrbz" cell.
                this.defaultImage = Setting.loadResourceBitmapSampled(context,
                        "fos_dc_mrzt", itemWidth);
            }
            
            private class ItemHolder {
                TextView name;
                MyImageView image;
            }

            @Override
            public int getCount() {
                return fonts != null ? fonts.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                 // Sizing and holder setup run only when a new cell is inflated; recycled cells
                 // keep them.
                 if (convertView == null) {
                    convertView = DecorCatalog.UrlBuilder.inflateThemeDecor(context);

                    View imageContainer = convertView.findViewById(R.id.theme_image);
                    ViewGroup.LayoutParams layoutParams = imageContainer.getLayoutParams();
                    // The image height is fixed to the ratio-derived itemHeight, and the cell
                    // width to itemWidth below.
                    layoutParams.height = itemHeight;
                    imageContainer.setLayoutParams(layoutParams);

                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                            itemWidth,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    convertView.setLayoutParams(params);
                    ItemHolder holder = new ItemHolder();
                    holder.name = (TextView) convertView.findViewById(R.id.theme_name);
                    holder.image = (MyImageView) convertView.findViewById(R.id.theme_image);

                    View bottomLayer = convertView.findViewById(R.id.bottom);
                    View downloadIndicator = convertView.findViewById(R.id.theme_download);
                    bottomLayer.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Local entries never show the download indicator.
                    downloadIndicator.setVisibility(View.GONE);

                    convertView.setTag(holder);
                }
                // recycle rebinds the one AQuery instance to this cell instead of creating a new
                // one.
                AQuery aq = query.recycle(convertView);
                WallpaperItem item = fonts.get(position);
                ItemHolder holder = (ItemHolder) convertView.getTag();

                aq.id(holder.name).text(item.photoName);
                
                // The preview source is chosen by dirName: a path containing "/" loads smallUrl
                // through Glide, "mrbz" shows the bundled default bitmap, and anything else shows
                // a placeholder drawable.
                if (item.dirName.contains("/")) {
                	GlideUtil.loadImage(context, item.smallUrl, holder.image); 
                } else {
                    if (item.dirName.equals("mrbz")) {
                        FontLocal.this.query.id(holder.image).image(defaultImage);
                    } else {
                        FontLocal.this.query.id(holder.image).image(R.drawable.fos_dc_none);
                    }
                }
                return convertView;
            }
        }
        
        /**
         * Returns the root built in init, for the host to attach.
         */
        public View getView2() {
        	return view;
        }
}
