/*
 * Shows a full-screen image browser over the launcher's desktop layout. showImages builds one
 * matrix-scaled ImageView per entity, pages them with an ImagePagerAdapter and tracks the visible
 * index in currentPosition. GestureTracker reads raw touches: a plain tap closes the popup and a
 * long press opens a menu that saves the picture, decodes a QR code from the current page, or
 * downloads the picture as the desktop or window wallpaper. popupView, imageViews, currentPosition
 * and handler are shared by all of these, so showImages must run before the menu actions, and
 * dismissPopup clears the popup and any pending handler work.
 */
package com.bramenex.mobilecircle.picturebrowse;

import com.ixvaria.theme.ThemeManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bramenex.R;
import com.bramenex.control.MenuPanel;
import com.bramenex.download.DownloadUtils;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.entity.Article2FileEntity;
import com.bramenex.mobilecircle.local.WallPaperLocal;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.TaskExecutors;
import com.ixvaria.ViewHelper;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.control.RuleViewPager;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.mobiletool.FileCopier;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import shared.codec.util.base64.Base64Encoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowPictureHelper {
    private Context context;
    /**
     * One view per entity, built in showImages and reused by the adapter; the QR action reads the
     * one at currentPosition.
     */
    private List<ImageView> imageViews;
    int    currentPosition;
    /**
     * Null whenever no browser is showing; each closing path sets it back to null after removing
     * it from its parent.
     */
    View   popupView;
    private ProgressBar loadingBar;
    AQuery aQuery;
    File   tempFile;
    /**
     * Bound to the looper of the thread that builds the helper; long-press checks and QR results
     * are posted here.
     */
    Handler handler = new Handler();


    public ShowPictureHelper(Context context) {
        this.context = context;
    }

    private ImageView createImageView() {
        ImageView iv = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                Setting.screenWidth, Setting.screenHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv.setLayoutParams(params);
        // Each page fills the screen and places its picture through the image matrix.
        iv.setScaleType(ImageView.ScaleType.MATRIX);
        return iv;
    }

    public void showSingleImage(String url) {
        List<Article2FileEntity> entities = new ArrayList<Article2FileEntity>();
        Article2FileEntity entity = new Article2FileEntity();
        entity.setmUrl(url);
        entities.add(entity);
        // Opens a one-element list at index 0.
        showImages(entities, 0);
    }

    final void showImageMenu(final String url) {
        // Each entry joins a localized label with a key after the colon; onOperate compares
        // evt.getPara() against those keys.
        Object[] imageMenus = {
            new Object[]{
                context.getString(R.string.SaveImagee) + ":SaveImagee",
                context.getString(R.string.findTwoDCode) + ":findTwoDCode",
                context.getString(R.string.set_Desktop_Wallpaper) + ":Desktop_Wallpaper",
                context.getString(R.string.set_wind_Wallpaper) + ":wind_Wallpaper"
            },
        };
        try {
            MenuPanel menu = new MenuPanel(context, (Object[]) imageMenus[0]);
            menu.setTag("MenuPanel_1");
            menu.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent evt) {
                    String para = evt.getPara().toString();
                    if (para.equals("SaveImagee")) {
                        if (url != null) {
                            // Builds a local file name from the URL: for a URL ending in /cat.jpg,
                            // tempStr is "/cat.jpg" with the slash included and suffix is ".jpg",
                            // so the name is the Base64 of "/cat.jpg" followed by ".jpg", placed
                            // at the root of external storage.
                            int index = url.lastIndexOf("/");
                            String tempStr = "";
                            if (index >= 0) {
                                tempStr = url.substring(index);
                            }
                            index = url.lastIndexOf(".");
                            String suffix = "";
                            if (index >= 0) {
                                suffix = url.substring(index);
                            }
                            byte[] bufferBytes = tempStr.getBytes();
                            String fileName = Base64Encoder.encode(bufferBytes) + suffix;
                            String photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName;
                            FileDownloader fd = new FileDownloader(context, url, context.getString(R.string.ex_downloading), photoPath);
                            // The toast with the saved path appears when the downloader reports
                            // through this listener.
                            fd.setListener(new EventPool().new NoOpListener() {
                                @Override
                                public void onOperate(EventPool.OperateEvent event) {
                                    ToastUtils.show(context.getString(R.string.save_picture_success) + photoPath);
                                }
                            });
                        }
                    } else if (para.equals("findTwoDCode")) {
                        // Decoding runs on a background executor, and its result is posted back
                        // through handler so that the popup and toasts are handled on handler's
                        // thread.
                        TaskExecutors.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                //识别二维码部分...
                                final String qrText = MobileToolUtils.decodeQrFromImage(context, imageViews.get(currentPosition));
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Decoded text is opened as a URL and then the browser and
                                        // menus close; an empty result only shows a failure toast.
                                        if (!TextUtils.isEmpty(qrText)) {
                                            //跳转二维码地址
                                            openFileOrUrl(qrText, "");
                                            //关闭图片浏览
                                            if (popupView != null && popupView.getParent() != null) { //窗口已显示才移除
                                                ((ViewGroup) popupView.getParent()).removeView(popupView);
                                                popupView = null;
                                            }
                                            //关闭菜单
                                            if (Launcher.getInstance(context) != null) {
                                                Launcher.getInstance(context).removeMenuPanels();
                                            }
                                        } else {
                                            ToastUtils.show(context.getString(R.string.find_TwoDCode_fail));
                                        }
                                    }
                                });

                            }
                        });

                    } else if (para.equals("Desktop_Wallpaper")) {
                        setWallpaper(url, false);
                    } else if (para.equals("wind_Wallpaper")) {
                        setWallpaper(url, true);
                    }
                }
            });
            // Without a launcher instance the menu is built but never shown; any exception while
            // building it is swallowed.
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(menu);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Returns true only when it removed a popup that was attached. Removing every handler callback
     * also drops pending long-press checks and QR results.
     */
    public boolean dismissPopup() {
        if (popupView != null && popupView.getParent() != null) {
            ((ViewGroup) popupView.getParent()).removeView(popupView);
            popupView = null;
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).removeMenuPanels(); //确保删除菜单
            }
            handler.removeCallbacksAndMessages(null);
            return true;
        }
        return false;
    }


    public void showImages(final List<Article2FileEntity> entities, final int position) {
        // A null list shows nothing; an empty one still opens a popup with no pages and a 1/0
        // label.
        if (entities == null) return;
        currentPosition = position;
        popupView = LayoutInflater.from(context).inflate(R.layout.view_pop_showimg, null);
        RuleViewPager vp = (RuleViewPager) popupView.findViewById(R.id.vp);
        final TextView tv_position = (TextView) popupView.findViewById(R.id.tv_position);
        loadingBar = (ProgressBar) popupView.findViewById(R.id.loading);
        imageViews = new ArrayList<ImageView>();
        for (int i = 0; i < entities.size(); i++) {
            ImageView iv = createImageView();
            imageViews.add(iv);
        }
        // The popup is added before the pager gets its adapter; without a launcher instance it is
        // built but not attached.
        if (Launcher.getInstance(context) != null) {
            Launcher.getInstance(context).desktopLayout.addView(popupView);
        }
        vp.setTouchListener(new GestureTracker(entities));

        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(entities, imageViews);
        vp.setAdapter(imagePagerAdapter);
        vp.setCurrentItem(position);
        // Labels are one-based, so position 0 of 5 shows 1/5.
        tv_position.setText((position + 1) + "/" + entities.size());
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Kept current so that the long-press menu and QR decoding act on the page in
                // view.
                currentPosition = position;
                tv_position.setText((position + 1) + "/" + entities.size());
            }
        });
    }

    /**
     * Tells taps from long presses using raw screen coordinates. DOWN records the start and
     * schedules a LongPressChecker, MOVE marks a drag, and UP with neither a drag nor a long press
     * closes the browser.
     */
    class GestureTracker implements RuleViewPager.TouchListener {
        long    downTime;
        /**
         * Delay in ms before each LongPressChecker runs; the checker itself accepts 100 ms less of
         * elapsed time.
         */
        long    longPressTime = 500;  //长按的判定时间
        float   downX, downY;
        boolean longPressed;
        boolean moved;
        final List entities;

        GestureTracker(List entities) {
            this.entities = entities;
            downTime = 0;
            longPressed = false;
        }

        @Override
        public void onTouch(MotionEvent ev) {
            switch (ev.getAction()) {
            //第一次按下
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                moved = false;
                downX = ev.getRawX();
                downY = ev.getRawY();
                downTime = System.currentTimeMillis();
                handler.postDelayed(new LongPressChecker(), longPressTime);
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = ev.getRawX() - downX;
                float deltaY = ev.getRawY() - downY;
                // Moving 10 px or more on either axis counts as a drag; returning inside that box
                // clears the flag again.
                if (Math.abs(deltaX) < 10 && Math.abs(deltaY) < 10) {
                    moved = false;
                } else {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release before the long press fired and without dragging closes the browser,
                // and dismissPopup also cancels the pending checker.
                if (!moved && !longPressed) {
                    longPressed = false;
                    dismissPopup();
                }
                break;
            }
        }

        class LongPressChecker implements Runnable {
            @Override
            public void run() {
                if (!longPressed && !moved) {
                    // Compares against the latest DOWN, so a checker left from an earlier press is
                    // ignored: with DOWN at 0 ms and again at 300 ms, the first checker runs at
                    // 500 ms with only 200 ms elapsed, below the 400 ms threshold.
                    if (System.currentTimeMillis() - downTime > longPressTime - 100
                            && popupView != null
                            && popupView.getParent() != null) {
                        longPressed = true;
                        // Guards the index before reading the URL of the page in view.
                        if (currentPosition >= 0 && entities != null && entities.size() > currentPosition) {
                            showImageMenu(((Article2FileEntity) entities.get(currentPosition)).getmUrl());
                        }
                    }
                }
            }
        }
    }

    class ImagePagerAdapter extends PagerAdapter {
        private List<ImageView> imageViews;
        private List<Article2FileEntity> entities;

        public ImagePagerAdapter(List<Article2FileEntity> entities, List<ImageView> imageViews) {
            this.entities = entities;
            this.imageViews = imageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views stay in imageViews and are only detached here, so paging back re-adds the same
            // instance.
            container.removeView(imageViews.get(position));
        }

        @Override
        public int getCount() {
            // Equals the entity count, since showImages builds one view per entity.
            return imageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView view = imageViews.get(position);
            container.addView(view);
            if (entities != null) {
                // One loading bar serves every page; it is shown here and hidden when this page's
                // load reports back or when the page has no URL.
                loadingBar.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(entities.get(position).getmUrl())) {
                    GlideUtil.loadWithListener(context, entities.get(position).getmUrl(), R.color.bg_line,
                            R.drawable.icon_picture_fail, view, new ResultCallback() {
                                @Override
                                public void onResult(Object obj) {
                                    loadingBar.setVisibility(View.GONE);
                                    // Zoom handling is attached only after the picture arrives,
                                    // through a fresh PhotoAttacher on the view.
                                    new PhotoAttacher(view).update();
                                }
                            });
                } else {
                    loadingBar.setVisibility(View.GONE);
                    // Pages without a URL show the app icon instead.
                    view.setImageResource(R.drawable.icon);
                    new PhotoAttacher(view).update();
                }
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself, so identity is the match test.
            return arg0 == arg1;
        }
    }

    private void openFileOrUrl(String url, String modulePackage) {
        // URLs containing .apk launch modulePackage if it is installed and are otherwise
        // downloaded; any other URL opens in the browser.
        if (url.contains(".apk")) {
            if (modulePackage != null && SystemInfo.isPackageInstalled(context, modulePackage)) {
                //检测是否安装某个应用,如果安装,直接打开该应用
                ThemeManager.launchPackage(context, modulePackage);
            } else {
                DownloadUtils.startDownload(url, "", true, context);
            }
        } else {
            AppIntents.openBrowser(context, url, "nobar");
        }
    }

    private void setWallpaper(final String url, final boolean isWindowBackground) {
        Launcher appLauncher = Launcher.getInstance(context);
        // Random wallpaper is turned off before the download starts, and the context must be an
        // Activity for the AQuery cast below.
        appLauncher.setRandomWall(false);
        tempFile = new File(Setting.cacheDir, "wallpaper_temp.png");
        aQuery = new AQuery((Activity) context);
        // Downloads into the fixed cache file wallpaper_temp.png, showing progress in the view
        // with id progress.
        aQuery.progress(R.id.progress).download(url, tempFile, new AjaxCallback<File>() {
            @Override
            public void callback(String u, File object, AjaxStatus status) {
                // Only a 200 response with an existing file continues; otherwise the popup stays
                // open.
                if (status.getCode() == 200 && object != null && object.exists()) {
                    FileCopier fc = new FileCopier();
                    try {
                        if (tempFile.exists()) {
                            if (isWindowBackground) {   //设置下载图为整个bg
                                String wallpaperPath = null;
                                // For the window background, the picture is copied to wndbg.jpg,
                                // that path is saved under AppListBg, and flag 7 is broadcast.
                                wallpaperPath = Setting.storageDir + "wndbg.jpg";        //默认整个背景图片文件路径
                                fc.copyFile(tempFile, new File(wallpaperPath));
                                Setting.saveSetting(context, "AppListBg", wallpaperPath);
                                sendUpdateBroadcast(7);
                            } else {    //设置下载图为桌面
                                // For the desktop, the picture is stored under the MD5 of the URL
                                // in the wallpaper directory and also copied to bg_v.jpg.
                                String fileName = Setting.md5(u);
                                String filepath = Setting.wallpaperDir + fileName;
                                File file = new File(filepath);
                                File wallpaper = new File(Setting.storageDir);
                                if (!wallpaper.exists()) {
                                    wallpaper.mkdir();
                                }
                                File bgFile = new File(Setting.storageDir + "bg_v.jpg");
                                if (!bgFile.exists()) {
                                    wallpaper.mkdir();
                                }
                                fc.copyFile(tempFile, new File(filepath));
                                fc.copyFile(tempFile, bgFile);
                                Setting.saveSetting(context, "FAVOR_SET_WALLPAPER", "true");
                                // The wallpaper is applied, the views are refreshed and flag 6 is
                                // broadcast only if the copy under wallpaperDir exists.
                                if (file.exists()) {
                                    Setting.saveSetting(context, "DecorCurrentWallpaper", filepath);
                                    WallPaperLocal.applyWallpaperPath(context, filepath);
                                    ViewHelper.refresh(context, 1);
                                    // 通知主界面更新状态
                                    sendUpdateBroadcast(6);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failed copy shows the exception message and returns before the popup
                        // is closed.
                        ToastUtils.show(String.valueOf(e.getMessage()));
                        return;
                    }
                    //关闭图片浏览
                    if (popupView != null && popupView.getParent() != null) { //窗口已显示才移除
                        ((ViewGroup) popupView.getParent()).removeView(popupView);
                        popupView = null;
                    }
                    //关闭菜单
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).removeMenuPanels();
                    }
                }
            }
        });
    }

    /**
     * Broadcasts FAVOR_ACTION_UPDATE_DATA with the flag as an extra; setWallpaper passes 6 after a
     * desktop wallpaper and 7 after a window background.
     */
    private void sendUpdateBroadcast(int flag) {
        Intent intent = new Intent();
        intent.setAction("com.bramenex.ACTION.FAVOR_ACTION_UPDATE_DATA");
        intent.putExtra("FAVOR_FLAG_UPDATE_DATA", flag);
        context.sendBroadcast(intent);
    }

}
