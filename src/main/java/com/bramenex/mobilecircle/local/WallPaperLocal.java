/*
 * Builds the local wallpaper page: a pull-to-refresh grid of three fixed tiles followed by one
 * cell per entry in the wallpaper directory. refresh rebuilds the shared items list. The adapter
 * reads that same list by reference, so each change to it is followed by notifyDataSetChanged.
 * Taps on the fixed tiles reload the launcher, open the wallpaper center window or ask to reset to
 * the default wallpaper. Taps on file cells open a detail window, and long presses on them offer
 * deletion.
 */
package com.bramenex.mobilecircle.local;

import android.annotation.SuppressLint;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.bramenex.R;
import com.bramenex.control.BaseWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.ThemeWindow;
import com.bramenex.mobilecircle.WallpaperDetailWindow;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.SafeAdapter;
import com.ixvaria.DecorCatalog;
import com.ixvaria.DecorCatalog.WallpaperItem;
import com.ixvaria.ViewHelper;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.FileCopier;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;

/**
 * @功能:本机壁纸界面
 */
public class WallPaperLocal extends BaseLocal {

    /**
     * Backing list for the grid, shared with the adapter. After refresh its order is dtbz, bjxc,
     * mrbz, then the files, and click positions index straight into it.
     */
    ArrayList<DecorCatalog.WallpaperItem> items = new ArrayList<DecorCatalog.WallpaperItem>();
    WallpaperManager wallpaperManager;

    WallpaperAdapter adapter;
    PullToRefreshGridView gridView;

    private Context context;

    /**
     * Stores context before createView runs, because createView uses it for the manager, the
     * inflation and the adapter.
     */
    public WallPaperLocal(Context context) {
        super(context);
        this.context = context;
        createView();
    }
    
    private View rootView;
    
    /**
     * WallpaperManager.getWallpaperInfo returns null while a static wallpaper is set, so true
     * means a live wallpaper is active.
     */
    public static boolean hasLiveWallpaper(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        return wallpaperInfo != null;
    }

    /**
     * 创建本机壁纸界面
     */
    @SuppressLint("ServiceCast")
    public View createView() {
        wallpaperManager = WallpaperManager.getInstance(context);
        getWallpaperInfo2();

        rootView = FrameLayout.inflate(context, R.layout.fos_decor_theme_item, null);

        View root = rootView;

        // The adapter gets items by reference and is sized from wallpaperWidth and
        // wallpaperHeight; it stays empty until refresh(true) at the end of this method.
        adapter = new WallpaperAdapter(context, items, wallpaperWidth, wallpaperHeight);
        gridView = (PullToRefreshGridView) root.findViewById(R.id.gridbase);

        // The column count is derived from the same wallpaperWidth the adapter uses for each cell,
        // so cells and columns agree.
        gridView.j().setNumColumns(computeColumns(wallpaperWidth));

        gridView.j().setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.a(PullToRefreshBase.Mode.PULL_FROM_START);
        gridView.a(adapter);
        gridView.j().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Position 0 always holds the dtbz tile, because refresh inserts it last at index
                // 0; an exception from reloadAll is only printed.
                if (pos == 0) {
                    try {
                        Launcher.getInstance(context).reloadAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (pos == 1) {
                    // Position 1 is the bjxc tile. A window already registered as
                    // MobileWallpaperCenter is brought to front and reused; otherwise a new
                    // ThemeWindow is opened under that name, and either way the preview is shown.
                    ThemeWindow twin = null;
                    BaseWindow entity = WindowLauncher.findWindowByName(context, "MobileWallpaperCenter");
                    if (entity != null)
                        twin = (ThemeWindow) entity.getParentWindow();

                    if (twin != null) {
                        entity.bringToFront();
                        twin.showLauncherPreview();
                    } else if (Launcher.getInstance(context) != null) {
                        // The context is cast to Launcher here, so this branch needs the page to
                        // be created with the Launcher itself as context.
                        twin = new ThemeWindow(context,
                                ((Launcher) context).createWindowLayoutParams());
                        Launcher.getInstance(context).openWindow(twin,
                                "MobileWallpaperCenter",
                                context.getString(R.string.wallpaper_center), "");
                        twin.showLauncherPreview();
                    }
                } else if (pos != 0 && pos != 1) {
                    // Position 2 is the mrbz tile and gets the reset dialog; positions 3 and up
                    // are file paths and open the detail window.
                    final WallpaperItem item = items.get(pos);
                    if (item != null) {
                        if (item.dirName.equals("mrbz")) {
                            CommonDialog dialog = new CommonDialog(context);
                            dialog.setDialogTitle(context.getString(R.string.Alarm));
                            dialog.setMessageText(context.getResources().getString(
                                    R.string.decor_local_wallpaper_del1));
                            dialog.setIconId(R.drawable.icon_question);
                            dialog.setConfirmButton(context.getString(R.string.Confirm),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // On confirm, bg_v.jpg is deleted from storageDir if
                                            // present, mrbz is saved as DecorCurrentWallpaper, and
                                            // the update broadcast is sent with flag 6.
                                            File f = new File(Setting.storageDir + "bg_v.jpg");
                                            if (f.exists()) {
                                                f.delete();
                                            }
                                            Setting.saveSetting(context,
                                                    "DecorCurrentWallpaper", "mrbz");
                                            Intent intent = new Intent(
                                                    "com.bramenex.ACTION.FAVOR_ACTION_UPDATE_DATA");
                                            intent.putExtra(
                                                    "FAVOR_FLAG_UPDATE_DATA", 6);
                                            context.sendBroadcast(intent);
                                        }
                                    });
                            dialog.setCancelButton(context.getString(R.string.Cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int arg1) {
                                            dialog.cancel();
                                        }
                                    });
                            dialog.show();
                        } else {
                            WallpaperDetailWindow.openDetail(context, item);
                        }
                    }
                }
            }

        });

        // Read once when the view is built and not updated by later refreshes.
        currentTag = getCurrentTag(context);
        gridView.j().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View paramView,
                                           int position, long arg3) {
                // Only file entries, at index 3 and above, can be deleted; the three fixed tiles
                // are ignored. An entry whose dirName equals currentTag gets no dialog.
                if (position > 2) {
                    final WallpaperItem item = items.get(position);
                    if (!currentTag.equals(item.dirName)) {
                        CommonDialog dialog = new CommonDialog(context);
                        dialog.setDialogTitle(context.getString(R.string.Alarm));
                        dialog.setMessageText(context.getResources().getString(R.string.decor_local_wallpaper_del));
                        dialog.setIconId(R.drawable.icon_question);
                        dialog.setConfirmButton(context.getString(R.string.Confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Order matters: the file is deleted on disk, its item is
                                        // removed from the shared list, and only then is the
                                        // adapter told to redraw with the shorter list.
                                        FileCopier.deleteFile(item.dirName);
                                        removeWallpaper(context, items, item);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                        dialog.setCancelButton(context.getString(R.string.Cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int arg1) {
                                        dialog.cancel();
                                    }
                                });
                        dialog.show();
                    }
                }
                // Returning true consumes the long press, so no item click fires after it.
                return true;
            }
        });
        gridView.a(new PullToRefreshBase.f<GridView>() {

            @Override
            public void a(PullToRefreshBase<GridView> arg0) {
                Setting.checkNetworkError(context);
                refresh(false);
            }

            @Override
            public void b(PullToRefreshBase<GridView> arg0) {
                Setting.checkNetworkError(context);
            }
        });

        // First fill of the grid; without it the page shows no cells until a pull.
        refresh(true);

        return rootView;
    }

    /**
     * Returns dtbz while a live wallpaper is set, otherwise bjxc, matching the dirName tags of the
     * first two fixed tiles.
     */
    public static String getCurrentTag(Context sContext) {
        String currentSelectedWallpaper;
        if (hasLiveWallpaper(sContext))
            currentSelectedWallpaper = "dtbz";
        else {
            currentSelectedWallpaper = "bjxc";
        }
        return currentSelectedWallpaper;
    }

    String currentTag;
    
    /**
     * Returns null when wallpaperManager has not been set yet, instead of calling through a null
     * reference.
     */
    WallpaperInfo getWallpaperInfo2() {
        WallpaperInfo wallpaperInfo;
        if (wallpaperManager != null)
            wallpaperInfo = wallpaperManager.getWallpaperInfo();
        else
            wallpaperInfo = null;
        return wallpaperInfo;
    }


    /**
     * Rebuilds items in place. loadLocalFiles clears the list and adds the files, then each tag is
     * inserted at index 0, so the last insert comes first. Example: with files f1 and f2 the list
     * becomes dtbz, bjxc, mrbz, f1, f2.
     */
    public void refresh(boolean clear) {
        loadLocalFiles(context, items);
        WallpaperItem item0 = new WallpaperItem();
        item0.dirName = "mrbz";
        items.add(0, item0);
        WallpaperItem item01 = new WallpaperItem();
        item01.dirName = "bjxc";
        items.add(0, item01);
        WallpaperItem item1 = new WallpaperItem();
        item1.dirName = "dtbz";
        items.add(0, item1);
        new WallpaperItem();
        adapter.notifyDataSetChanged();
        gridView.t();
    }
    /**
     * Draws each cell from the dirName of its item: paths are loaded from disk, the three tags use
     * cached bitmaps, and any other name gets a placeholder.
     */
    private class WallpaperAdapter extends SafeAdapter {
        ArrayList<DecorCatalog.WallpaperItem> list;
        Context context;
        int itemWidth, itemHeight;
        final AQuery aq;
        /**
         * Decoded once in the constructor and reused by every getView call, so the fixed tiles are
         * not decoded again while scrolling.
         */
        Bitmap bjxcBitmap, dtbzBitmap, mrbzBitmap;

        public WallpaperAdapter(Context c, ArrayList<DecorCatalog.WallpaperItem> list, int itemWidth, int itemHeight) {
            context = c;
            this.list = list;
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
            aq = new AQuery(context);
            bjxcBitmap = Setting.getDrawableBitmap(c, R.drawable.fos_dc_bjxc);
            dtbzBitmap = Setting.getDrawableBitmap(c, R.drawable.fos_dc_dtbz);
            // The default wallpaper is loaded from the resource named wall, sampled against
            // itemWidth for a small cell.
            mrbzBitmap = Setting.loadResourceBitmapSampled(c, "wall", itemWidth);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows no cells instead of failing.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            // Gives no item; the click handlers read the items list by position instead.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        private class ViewHolder {
            MyImageView imageView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AQuery query = null;
            // Sizing and holder setup happen only for new views; recycled views keep the image
            // height, the cell width and the tag set here.
            if (convertView == null) {
                convertView = DecorCatalog.UrlBuilder.inflateWallpaperDecor(context);

                View imgView = convertView.findViewById(R.id.image);
                ViewGroup.LayoutParams laParams = imgView.getLayoutParams();
                laParams.height = itemHeight;
                imgView.setLayoutParams(laParams);

                convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                ViewHolder h = new ViewHolder();
                h.imageView = (MyImageView) convertView.findViewById(R.id.image);
                h.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                convertView.setTag(h);
            }
            // Binds the AQuery helper to this row so the image calls below act on this view.
            query = aq.recycle(convertView);
            WallpaperItem item = list.get(position);
            ViewHolder h = (ViewHolder) convertView.getTag();
            // Any dirName holding a slash is treated as a file path and loaded through GlideUtil.
            // For example, dir/a.jpg is loaded from disk, mrbz gets the cached bitmap, and a bare
            // unknown name falls through to fos_dc_none.
            if (item.dirName.contains("/")) {
                GlideUtil.loadImage(context, item.dirName, h.imageView);
            } else if (item.dirName.equals("bjxc"))
                query.id(h.imageView).image(bjxcBitmap);
            else if (item.dirName.equals("dtbz"))
                query.id(h.imageView).image(dtbzBitmap);
            else if (item.dirName.equals("mrbz")) {
                query.id(h.imageView).image(mrbzBitmap);
            } else
                query.id(h.imageView).image(R.drawable.fos_dc_none);
            return convertView;
        }
    }

    /**
     * Replaces the contents of list with one item per entry of wallpaperDir, using the full path
     * as dirName. Subdirectories are included, and the order is whatever listFiles returns.
     */
    public static void loadLocalFiles(Context c, ArrayList<DecorCatalog.WallpaperItem> list) {
        list.clear();

        // listFiles returns null when the path is not a directory or cannot be read, and the list
        // is then left empty.
        File[] files = new File(Setting.wallpaperDir).listFiles();
        if (files != null) {
            for (File f : files) {
                DecorCatalog.WallpaperItem item = new DecorCatalog.WallpaperItem();
                item.dirName = f.getPath();
                list.add(item);
            }
        }
    }

    /**
     * Only the context is passed on, to ViewHelper.refresh with argument 1; the item does not
     * affect the call.
     */
    public static void notifyChanged(Context context, DecorCatalog.WallpaperItem item) {
        ViewHelper.refresh(context, 1);
    }

    /**
     * ArrayList.remove drops the first element equal to item, then the same ViewHelper refresh as
     * notifyChanged runs. The caller must still notify its own adapter.
     */
    public static void removeWallpaper(Context c, ArrayList<DecorCatalog.WallpaperItem> list, DecorCatalog.WallpaperItem item) {
        list.remove(item);
        ViewHelper.refresh(c, 1);
    }

    /**
     * Wraps the path in a new item and routes it through notifyChanged.
     */
    public static void applyWallpaperPath(Context context,
                                          String wallpaperpath) {
        DecorCatalog.WallpaperItem item = new DecorCatalog.WallpaperItem();
        item.dirName = wallpaperpath;
        notifyChanged(context, item);
    }
    /**
     * Returns the view inflated in createView, which the constructor has already run.
     */
    public  View getRootView() {
        return rootView;
    }
}
