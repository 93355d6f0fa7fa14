/*
 * Computes grid cell sizes for the font, wallpaper and album pages from dimension resources, and
 * derives a column count and a page size from the screen width. Subclasses call this constructor
 * first, so the sizes are ready when they build their adapters and call computeColumns while
 * setting up a grid.
 */
package com.bramenex.mobilecircle.local;

import android.content.Context;
import android.content.res.Resources;

import com.bramenex.R;
import com.sollanix.mobiletool.Setting;

public class BaseLocal {

	/**
	 * Each width is the item width plus padding; each height is scaled from the bare item width by
	 * a fixed ratio.
	 */
	int wallpaperWidth, wallpaperHeight, fontWidth, fontHeight, albumWidth,
            albumHeight;
	    Resources resources;
	    private Context context;
	    
	    public BaseLocal(Context context) {
	        this.context = context;
	        resources = context.getResources();
	        // Padding counts both sides of the content padding and both sides of the item padding.
	        final int padding = resources.getDimensionPixelSize(R.dimen.decor_content_padding) *2 + resources.getDimensionPixelSize(R.dimen.decor_item_padding) * 2;
	        int themeWidth = resources.getDimensionPixelSize(R.dimen.decor_theme_item_width);

	        fontWidth = resources.getDimensionPixelSize(R.dimen.decor_font_item_width) + padding;
	        // Height is width × 15 / 31, truncated; an item width of 310 px gives 150.
	        fontHeight = (int) (resources.getDimensionPixelSize(R.dimen.decor_font_item_width) / 31f * 15f);

	        themeWidth = resources.getDimensionPixelSize(R.dimen.decor_theme_item_width);
	        wallpaperWidth = resources.getDimensionPixelSize(R.dimen.decor_wallpaper_item_width) + padding;
	        wallpaperHeight = (int) (resources.getDimensionPixelSize(R.dimen.decor_wallpaper_item_width) / 63f * 47f);

	        albumWidth = resources.getDimensionPixelSize(R.dimen.decor_album_item_width) + padding;
	        albumHeight = (int) (resources.getDimensionPixelSize(R.dimen.decor_album_item_width) / 76f * 23f);
	    }

	    // Page size for loading, derived from the number of columns.
	    int columns = 9;
	    public int computeColumns(int width) {	        
	        // Integer division of the usable width by the cell width. For example, screen width
	        // 1080 and decor_padding 16 give 1048; a 300 px cell gives 3 columns, so the page size
	        // becomes 18. Two columns give 10, one column gives 4, and a cell wider than the
	        // content gives 0 for both.
	        int contentWidth = Setting.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.decor_padding) * 2;
	        int numColumns = contentWidth / width;
	        if (numColumns < 3) {
	            if (numColumns >= 2) {
	                columns = numColumns * 5;
	            } else {
	                columns = numColumns * 4;
	            }
	        } else {
	            columns = numColumns * 6;
	        }
	        return numColumns;
	    }
}
