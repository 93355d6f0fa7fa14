/*
 * Shows a window with a grid of the images in the wallpaper folder, lets the user mark which ones
 * take part in random wallpaper, and saves the marked paths on confirm. The constructor first
 * loads the saved selection from ConfigCache, then starts a background scan. The scan posts its
 * result to the handler, which replaces the path list, dismisses the progress dialog and rebuilds
 * the grid adapter. The adapter's click toggles and the confirm button share selectedPaths;
 * confirm writes it back as a semicolon-separated string and tells Launcher whether random
 * wallpaper is on.
 */
package com.bramenex;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.newmobiletool.TaskExecutors;
import com.ixvaria.ConfigCache;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RandomWallpaperWindow extends SuperWindow {
    private Context context;
    private View rootView;
    private GridView gridView;
    private TextView addLocalView, addNetView, emptyView;
    private TextView confirmView;
    private List<String> imagePaths;
    private WallpaperAdapter adapter;
    private ProgressDialog progressDialog;
    private List<String> selectedPaths = new ArrayList<String>();
    /**
     * Built without a looper argument, so it runs on the thread that creates the window. It
     * ignores the message code, and it dismisses progressDialog, so it relies on scanImages having
     * created that dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            refreshGrid();
        }
    };

    public RandomWallpaperWindow(Context context, AbsoluteLayout.LayoutParams params) {
        super(context);
        this.context = context;
        setLayoutParams(params);
        setCancelable(true);
        rootView = LayoutInflater.from(context).inflate(R.layout.view_random_wallpaper, null);
        addView(rootView);
        gridView = (GridView) rootView.findViewById(R.id.id_gridView);
        addLocalView = (TextView) rootView.findViewById(R.id.tv_addlocal);
        addNetView = (TextView) rootView.findViewById(R.id.tv_addnet);
        confirmView = (TextView) rootView.findViewById(R.id.tv_confirm);
        emptyView = (TextView) rootView.findViewById(R.id.tv_nodata);
        imagePaths = new ArrayList<String>();
        // The saved value is a list of paths, each followed by ';'. For example, "/a.jpg;/b.png;"
        // splits into two entries, and empty pieces from doubled separators are skipped. Saved
        // paths need not be in the folder; they stay selected and are written back on confirm.
        String configRandomWall = ConfigCache.getString(context, "RandomWallPaper");
        String[] configs = configRandomWall.split(";");
        for (String config : configs) {
            if (!TextUtils.isEmpty(config)) selectedPaths.add(config);
        }
        scanImages();
        initEventEvent();
    }

    private void refreshGrid() {
        // With no images only the empty view is shown. Otherwise a new adapter is attached on each
        // refresh, which rebinds every visible cell.
        if (imagePaths == null || imagePaths.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            adapter = new WallpaperAdapter();
            gridView.setAdapter(adapter);
        }
    }

    private void scanImages() {
        // Without mounted external storage a toast is shown and neither the dialog nor the scan
        // starts, so the grid keeps whatever it showed before.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.show("暂无外部存储");
            return;
        }
        progressDialog = ProgressDialog.show(context, null, "正在加载...");
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<String> found = new ArrayList<String>();
                File file = new File(Setting.wallpaperDir);
                // listFiles returns null when the folder is missing or unreadable, which leaves
                // found empty and leads to the empty view.
                File[] allFiles = file.listFiles();
                if (allFiles != null) {
                    for (int i = 0; i < allFiles.length; i++) {
                        String file_path = allFiles[i].getAbsolutePath();
                        // The suffix test is case-sensitive, so a file named "IMG.JPG" is not
                        // listed.
                        if (file_path.endsWith(".jpg") || file_path.endsWith(".png") || file_path.endsWith(".jpeg")) {
                            found.add(file_path);
                        }
                    }
                }
                // Posting back lets the list be replaced and the grid be rebuilt on the handler's
                // thread once the scan ends.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imagePaths.clear();
                        imagePaths.addAll(found);
                        // handleMessage never reads this code; any message triggers the refresh.
                        handler.sendEmptyMessage(0x0110);
                    }
                });
            }
        });
    }

    private void initEventEvent() {
        addLocalView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Launcher.getInstance(context).importFiles();
            }
        });
        addNetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Launcher.getInstance(context).showWallpaperCenter2();
            }
        });
        confirmView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection turns random wallpaper off and stores an empty string.
                // Otherwise each non-empty path is followed by ';', so [/a.jpg, /b.png] becomes
                // "/a.jpg;/b.png;", the format the constructor parses. The config is saved before
                // applyWallpaper runs.
                String newConfig = "";
                if (selectedPaths == null || selectedPaths.size() == 0) {
                    Launcher.getInstance(context).setRandomWall(false);
                } else {
                    for (String item : selectedPaths) {
                        if (!TextUtils.isEmpty(item)) {
                            newConfig += item + ";";
                        }
                    }
                    Launcher.getInstance(context).setRandomWall(true);
                }
                ConfigCache.putString(context, "RandomWallPaper", newConfig);
                Launcher.getInstance(context).applyWallpaper(true);
                reportTag();
            }
        });
    }

    /**
     * Rescans the folder and replaces imagePaths, while selectedPaths is left as it is.
     */
    public void reload() {
        scanImages();
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
        // Recomputes the stored bounds, then sizes the root view to fill the window from its
        // origin.
        windowSettings = Setting.getBounds(params);
        setLayoutParams(params);
        rootView.setLayoutParams(Setting.makeLayoutParams(0, 0, params.width, params.height));
    }

    @Override
    public void onShown() {
        // animating is an inherited flag. The first call while it is clear shows a toast and sets
        // it; later calls run reportTag and return without the toast.
        if (animating) {
            reportTag();
            return;
        }
        ToastUtils.show(R.string.wnd_back_again);
        animating = true;
    }

    class WallpaperAdapter extends SafeAdapter {

        @Override
        public int getCount() {
            return imagePaths == null ? 0 : imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths == null ? null : imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The position indexes imagePaths directly, so a grid position past the list's end
            // throws.
            final String path = imagePaths.get(position);
            final WallpaperViewHolder holderCopy;
            View rootView;
            if (convertView == null) {
                holderCopy = new WallpaperViewHolder();
                rootView = LayoutInflater.from(context).inflate(R.layout.view_imgrid_item, null);
                holderCopy.image = (ImageView) rootView.findViewById(R.id.id_item_image);
                holderCopy.selectButton = (ImageButton) rootView.findViewById(R.id.id_item_select);
                rootView.setTag(holderCopy);
            } else {
                holderCopy = (WallpaperViewHolder) convertView.getTag();
                rootView = convertView;
            }

            // The marker is set from membership in selectedPaths on every bind, so a recycled cell
            // never shows another image's state.
            GlideUtil.loadImage(context, path, holderCopy.image);
            if (selectedPaths.contains(path)) {
                holderCopy.selectButton.setImageResource(R.drawable.pictures_selected);
            } else {
                holderCopy.selectButton.setImageResource(R.drawable.picture_unselected);
            }

            // Each click toggles membership. The contains check means a path is never added twice,
            // and the change is only saved when confirm is pressed.
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPaths.contains(path)) {
                        selectedPaths.remove(path);
                        holderCopy.selectButton.setImageResource(R.drawable.picture_unselected);
                    } else {
                        selectedPaths.add(path);
                        holderCopy.selectButton.setImageResource(R.drawable.pictures_selected);
                    }
                }
            });
            return rootView;
        }

        class WallpaperViewHolder {
            ImageView image;
            ImageButton selectButton;
        }
    }
}
