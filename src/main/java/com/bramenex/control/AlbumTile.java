/*
 * Shows an album tile in a side bar: a photo thumbnail under a full-size frame image, both read
 * from per-tile PNG files in the shared storage directory, with bundled images as fallbacks. When
 * the view is attached it builds its key from the parent side bar's name, and every image path
 * comes from that key, so images can be loaded only after attachment. A tap records the key and
 * opens a menu whose entries pick or reset the thumbnail, open the gallery or a web album, delete
 * the tile, or open a web picker that downloads a new frame image. Tint from the shared app-bar
 * settings is applied at construction and again on onCancel.
 */
package com.bramenex.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bramenex.R;
import com.bramenex.Setting;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.SideBarView;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.ClickCallback;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.FileCopier;

import java.io.File;

@SuppressLint("DefaultLocale")
public class AlbumTile extends AbsoluteLayout implements ClickCallback {
    /**
     * Per-tile key, "_id" plus the parent side bar's name; it stays null until onAttachedToWindow
     * and is the suffix of both image file names.
     */
    private String itemId;
    private Context context;
    private LayoutParams layoutParams;
    private MyImageView thumbView;
    private MyImageView sidebarView;

    public AlbumTile(Context context, LayoutParams layoutParams) {
        super(context);
        this.layoutParams = layoutParams;
        this.context = context;
        setLayoutParams(layoutParams);
        // The thumbnail spans the tile width and covers 70% of its height, starting 10% down; for
        // a 200-pixel tall tile that is y 20 with height 140.
        thumbView = Setting.addResImageView(context, this, R.drawable.album_nopic, 0, (int)(layoutParams.height * 0.1), layoutParams.width, (int)(layoutParams.height * 0.7));
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added after the thumbnail, so the full-size frame is drawn over it.
        sidebarView = Setting.addResImageView(context, this, R.drawable.sidebar_allbum, 0, 0, layoutParams.width, layoutParams.height);
        // Applies the current tint settings once at creation.
        onCancel();
    }

    /**
     * Last thumbnail decoded from file; kept so the view can be cleared before it is replaced or
     * detached.
     */
    private Bitmap thumbBitmap;
    private void refreshImages() {
        // With itemId "_idPhotos" this reads albumthumb_idPhotos.png from the storage directory;
        // if the file is missing, the bundled placeholder is shown.
        String filePath = com.sollanix.mobiletool.Setting.storageDir + "albumthumb" + itemId + ".png";
        if (new File(filePath).exists()) {
            if (thumbBitmap != null) {
                // Drops the view's hold on the previous bitmap before a new one is decoded.
                thumbView.setImageBitmap(null);
            }
            // Decoded at the size of the thumbnail area, so the file is not loaded larger than it
            // is shown.
            thumbBitmap = com.sollanix.mobiletool.Setting.decodeScaledFile(filePath, layoutParams.width, (int)(layoutParams.height * 0.7));
            thumbView.setImageBitmap(thumbBitmap);
        } else {
            thumbView.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context, R.drawable.album_nopic));
        }

        String sidebarImagePath = com.sollanix.mobiletool.Setting.storageDir + "sidebar_allbum_" + itemId + ".png";
        // Frame lookup order: a downloaded per-tile PNG, then a theme drawable, then the bundled
        // resource.
        if (new File(sidebarImagePath).exists()) {
            sidebarView.setImageBitmap(com.sollanix.mobiletool.Setting.decodeScaledFile(sidebarImagePath, com.sollanix.mobiletool.Setting.scaleSmall(210), com.sollanix.mobiletool.Setting.scaleSmall(217)));
        } else {
            Drawable drawable = com.sollanix.mobiletool.Setting.loadThemeDrawableRes(context, R.drawable.sidebar_allbum);
            if (drawable == null) {
                sidebarView.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context, R.drawable.sidebar_allbum));
            } else {
                sidebarView.setImageDrawable(drawable);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The parent must be a SideBarView; any other parent makes this cast throw. The key has to
        // be set before refreshImages builds its paths.
        itemId = "_id" + ((SideBarView) getParent()).name;
        refreshImages();
        super.onAttachedToWindow();
    }

    /**
     * Shared by all tiles: the key of the tile last tapped or last used to open the web album.
     */
    public static String currentAlbumId = "";
    @Override
    public void onClick() {
        currentAlbumId = itemId;
        // A tap opens the same options menu as onDismiss.
        onDismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching clears the image from the view; the field still references the bitmap until
        // the next refresh.
        if (thumbBitmap != null) {
            thumbView.setImageBitmap(null);
        }
        super.onDetachedFromWindow();
    }

    private void showAlbumPicker() {
        // The panel loads the classic album page and reports the chosen frame through commands.
        WebPanel webPanel = new WebPanel(context, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0), com.sollanix.mobiletool.Setting.buildFlagUrl(context, "/Tools/GetClassicAlbum.aspx"));
        webPanel.bringToFront();
        webPanel.setTag("WebControl");
        webPanel.setCommandListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String paraTag = event.getPara().toString();
                // Only commands starting with the 15-character prefix cmd:setalbumbg: are used,
                // and the rest is stored; cmd:setalbumbg:a.png|3 stores a.png|3.
                if (paraTag.startsWith("cmd:setalbumbg:")) {
                    pendingBackground = paraTag.substring(15);
                }
            }
        });
        webPanel.setBackgroundColor(Color.TRANSPARENT);
        webPanel.webView.setBackgroundColor(Color.TRANSPARENT);

        CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setIconId(R.drawable.icon_alert);
        commonDialog.setDialogTitle(context.getString(R.string.ex_sidebaralbum_select0));
        commonDialog.setMessageText("");
        commonDialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With nothing chosen, a toast is shown and, because auto-dismiss is off, the
                // dialog stays open.
                if (pendingBackground.equals("")) {
                    com.sollanix.mobiletool.Setting.showToast(context, context.getString(R.string.ex_sidebaralbum_select1));
                } else {
                    // The pattern escapes the pipe, so the text before the first | is the download
                    // address: a.png|3 gives a.png.
                    String backgroundUrl = pendingBackground.split(String.format("\\%1$s", "|"))[0];
                    downloadSidebarImage(backgroundUrl);
                    // Reset so that the next confirm needs a new choice from the page.
                    pendingBackground = "";
                    dialog.cancel();
                }
            }
        });
        commonDialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        commonDialog.setView(webPanel);
        // Keeps the dialog open after a button press, so the confirm handler decides when to close
        // it.
        commonDialog.setAutoDismiss(false);
        commonDialog.setCancelable(true);
        // Three quarters of the screen height, e.g. 960 pixels on a 1280-pixel screen.
        commonDialog.setHeight((com.sollanix.mobiletool.Setting.screenHeight * 3) / 4);
        commonDialog.show();
    }

    @Override
    public void onDismiss() {
        try {
            // Each entry is a label plus a tag after the colon; the listener below compares the
            // event parameter against these tags.
            MenuPanel menuPanel = new MenuPanel(context, new Object[]{context.getString(R.string.ToAlbum) + "..:ToAlbum", context.getString(R.string.ToWebAlbum) + "..-:ToWebAlbum", context.getString(R.string.MenuSetPhoto) + "..:SetPhoto", context.getString(R.string.MenuDefaultIconSize) + "-:DefaultPhoto", context.getString(R.string.ex_view_style_switch) + ":AlbumStyles", context.getString(R.string.MenuButtonDelete) + ":ButtonDelete"});
            menuPanel.setTag("MenuPanel_1");
            menuPanel.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent event) {
                    String paraTag = event.getPara().toString();
                    if (paraTag.equals("SetPhoto")) {
                        if (Launcher.getInstance(context) != null) {
                            // Asks the launcher to pick an image; the callback set next receives
                            // the path of the picked file.
                            Launcher.getInstance(context).pickImageForResult(true, 210, 157);
                            Launcher.getInstance(context).setToolHandle(new ResultCallback() {
                                @Override
                                public void onResult(Object data) {
                                    try {
                                        // The picked file is scaled to 210 by 157 small-scale
                                        // units and saved as this tile's thumbnail, then the
                                        // launcher refreshes the cells for this key; any failure
                                        // is printed and the old thumbnail remains.
                                        Bitmap scaledBitmap = com.sollanix.mobiletool.Setting.decodeScaledFile((String)data, com.sollanix.mobiletool.Setting.scaleSmall(210), com.sollanix.mobiletool.Setting.scaleSmall(157));
                                        com.sollanix.mobiletool.Setting.saveBitmapPng(scaledBitmap, com.sollanix.mobiletool.Setting.storageDir + "albumthumb" + itemId + ".png");
                                        Launcher.getInstance(context).refreshCellItems(itemId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else if (paraTag.equals("DefaultPhoto")) {
                        if (Launcher.getInstance(context) != null) {
                            Launcher.getInstance(context).clearAlbumThumb(itemId);
                        }
                    } else if (paraTag.equals("AlbumStyles")) {
                        showAlbumPicker();
                    } else if (paraTag.equals("ButtonDelete")) {
                        if (Launcher.getInstance(context) != null) {
                            Launcher.getInstance(context).confirmDeleteShortcut();
                        }
                    } else if (paraTag.equals("ToAlbum")) {
                        AppIntents.openMediaLibrary(context);
                    } else if (paraTag.equals("ToWebAlbum")) {
                        // Recorded in the shared field before the browser opens the image search
                        // page for a fixed, URL-encoded keyword.
                        currentAlbumId = itemId;
                        AppIntents.openUrl(context, com.sollanix.mobiletool.Setting.buildFlagUrl(context, "imagehome.aspx?keyword=" + com.sollanix.mobiletool.Setting.urlEncode("girl")));
                    }
                }
            });
            // The menu appears only when a launcher instance exists; any exception while building
            // it is swallowed.
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(menuPanel);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Downloads the given image, copies the file to this tile's sidebar_allbum_ path and reloads
     * both images; a failed copy is ignored and the previous frame stays.
     */
    private void downloadSidebarImage(String imageUrl) {
        new FileDownloader(context, imageUrl, context.getString(R.string.ex_sidebaralbum_download)).setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String filePath = event.getPara().toString();
                FileCopier fileCopier = new FileCopier();
                try {
                    fileCopier.copy(new File(filePath), new File(com.sollanix.mobiletool.Setting.storageDir + "sidebar_allbum_" + itemId + ".png"));
                    onShow();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onShow() {
        refreshImages();
    }

    private String pendingBackground = "";
    @Override
    public void onCancel() {
        // Alpha is appBarAlpha when tinting is on, and fully opaque 255 otherwise.
        thumbView.setAlpha(Setting.useAppBarTint ? Setting.appBarAlpha : 255);
        sidebarView.setAlpha(Setting.useAppBarTint ? Setting.appBarAlpha : 255);
        // Multiply mixes the image colors with appBarColor; when tinting is on, both views share
        // this one filter object, and null removes the tint.
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(Setting.appBarColor, PorterDuff.Mode.MULTIPLY);
        thumbView.setColorFilter(Setting.useAppBarTint ? porterDuffColorFilter : null);
        MyImageView myImageView = sidebarView;
        if (!Setting.useAppBarTint) {
            porterDuffColorFilter = null;
        }
        myImageView.setColorFilter(porterDuffColorFilter);
    }
}
