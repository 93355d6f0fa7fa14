/*
 * Fills a grid with wallpaper thumbnails. Each cell is inflated from DecorCatalog, sized to
 * itemWidth with its image forced to itemHeight, and bound to the WallpaperItem's smallUrl through
 * GlideUtil. getItem and getItemId return null and 0 for every position, so callers work from
 * positions and the list directly.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.ixvaria.DecorCatalog;
import com.sollanix.control.MyImageView;

import java.util.ArrayList;

/**
 * 图集列表
 */
public class ImageListAdapter extends SafeAdapter {
    ArrayList<DecorCatalog.WallpaperItem> imageList;
    int itemWidth;
    int itemHeight;
    Context context;

    /**
     * The list is kept by reference. itemWidth and itemHeight are pixel sizes, applied only when a
     * cell is first created.
     */
    public ImageListAdapter(Context context, ArrayList<DecorCatalog.WallpaperItem> imageList, int itemWidth,
            int itemHeight) {
        this.context = context;
        this.imageList = imageList;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public int getCount() {
        if (imageList != null) {
            return imageList.size();
        } else {
            return 0;
        }
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ImageViewHolder holder;
        if (view == null) {
            view = DecorCatalog.UrlBuilder.inflateWallpaperDecor(context);

            View imageView = view.findViewById(R.id.image);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = itemHeight;
            imageView.setLayoutParams(params);

            view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT));
            holder = new ImageViewHolder();
            holder.image = (MyImageView) view.findViewById(R.id.image);
            // The image is made non-focusable and non-clickable so it does not take the touch or
            // focus the grid needs to report item clicks.
            holder.image.setFocusable(false);
            holder.image.setFocusableInTouchMode(false);
            holder.image.setClickable(false);
            view.setTag(holder);
        }

        final DecorCatalog.WallpaperItem item = imageList.get(position);
        // The holder is read back from the tag on both the new-cell and recycled paths.
        holder = (ImageViewHolder) view.getTag();
        GlideUtil.loadImage(context, item.smallUrl, holder.image);
        return view;
    }

    private class ImageViewHolder {
        MyImageView image;
    }
}
