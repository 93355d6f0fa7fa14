/*
 * Shows wallpaper albums as tiles built from DecorCatalog's album layout, sized from the item
 * width and height given to the constructor. getView sizes a new tile once and binds the title,
 * description and preview image through AQuery. It also makes each tile open a ThemeWindow for the
 * album's dir in the Launcher, titled by getAlbumTitle. The preview comes from the item's
 * imageUrl, or from a URL that DecorCatalog builds from dir when imageUrl is null; a response
 * other than 200 swaps in a placeholder.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.ThemeWindow;
import com.ixvaria.DecorCatalog;
import com.ixvaria.DecorCatalog.SubjectItem;
import com.sollanix.control.MyImageView;

import java.util.ArrayList;

public class WallpaperAlbumAdapter extends SafeAdapter {
  final AQuery aQuery;
  Context context;
  ArrayList<SubjectItem> albums;
  /**
   * padding is a tile's total horizontal inset, which is subtracted from itemWidth to size the
   * image.
   */
  int itemWidth, itemHeight, padding;

  public WallpaperAlbumAdapter(Context context, ArrayList<SubjectItem> albums, int itemWidth, int itemHeight) {
    this.context = context;
    this.albums = albums;

    this.itemWidth = itemWidth;
    this.itemHeight = itemHeight;

    aQuery = new AQuery(context);

    // Each dimension counts twice, once per side: with 8 px content padding and 4 px item padding,
    // padding is 24, so a 300 px tile gets a 276 px image.
    padding = context.getResources().getDimensionPixelSize(R.dimen.decor_content_padding) * 2
        + context.getResources().getDimensionPixelSize(R.dimen.decor_item_padding) * 2;
  }

  @Override
  public int getCount() {
    return albums != null ? albums.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  private class AlbumViewHolder {
    MyImageView image;
    TextView titleText;
    TextView cueText;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // Sizing and holder creation happen only on inflation; recycled tiles keep their layout params
    // and tag.
    if (convertView == null) {
      LinearLayout view = DecorCatalog.UrlBuilder.inflateAlbumDecor(context);
      convertView =  view;
      View imageLayout = view.findViewById(R.id.album_image);
      View decorLayout = view.findViewById(R.id.album_layout);
      
      ViewGroup.LayoutParams layoutLayoutParams = decorLayout.getLayoutParams();
      layoutLayoutParams.width = itemWidth;
      decorLayout.setLayoutParams(layoutLayoutParams);
      
      ViewGroup.LayoutParams imageLayoutParams=imageLayout.getLayoutParams();
      imageLayoutParams.height = itemHeight;
      imageLayoutParams.width = itemWidth - padding;
      imageLayout.setLayoutParams(imageLayoutParams);

     
      
      AlbumViewHolder holder = new AlbumViewHolder();
      holder.image = (MyImageView) view.findViewById(R.id.album_image);
      holder.titleText = (TextView) view.findViewById(R.id.album_title);
      holder.cueText = (TextView) view.findViewById(R.id.album_cue);
      
      view.setTag(holder);
    }
    // recycle binds the shared AQuery to this row, so the id() calls below look up views inside
    // it.
    AQuery aq = aQuery.recycle(convertView);
    AlbumViewHolder holder = (AlbumViewHolder) convertView.getTag();
    final SubjectItem item = albums.get(position);

    aq.id(holder.titleText).text(item.title);
    aq.id(holder.cueText).text(item.content);

    // The arguments turn the memory cache off and the file cache on, set the target width to
    // itemWidth and give no fallback resource; the callback handles failures instead.
    aq.id(holder.image).image(
        item.imageUrl == null ? DecorCatalog.UrlBuilder.getWallpaperPreviewUrl(item.dir) : item.imageUrl, false, true, itemWidth, 0,
        new BitmapAjaxCallback() {
          protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
            // The superclass call applies the result first; only a non-200 status then replaces it
            // with the placeholder.
            super.callback(url, iv, bm, status);
            if (status != null)
              if (status.getCode() != 200)
                iv.setImageResource(R.drawable.fos_dc_none);
          }
        });
    convertView.setClickable(true);
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The cast requires the adapter's context to be a Launcher.
        Launcher launcher = (Launcher) context;
        launcher.openWindow(new ThemeWindow(context, launcher.createWindowLayoutParams(), null, "WallPaperSubject", item.dir),
            "MobileWallpaperCenter", getAlbumTitle(context, item.title, null, item.dir), "");
      }
    });
    return convertView;
  }

  /**
   * n is checked first and url second; getView passes a null n and the album dir, so a non-null
   * dir gives decor_wallpaper_album_title formatted with the title, and a null dir gives an empty
   * string.
   */
  public String getAlbumTitle(Context c, String id, String n, String url) {
    if (n != null)
      return c.getResources().getString(R.string.decor_wallpaper_album_title1, id);
    if (url != null)
      return c.getResources().getString(R.string.decor_wallpaper_album_title, id);
    return "";
  }
}
