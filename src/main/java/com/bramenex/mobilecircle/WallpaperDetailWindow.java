/*
 * Shows one wallpaper in a launcher window. The image comes from one of three places: a local
 * path, a bundled resource when the directory is the "mrbz" marker, or a download into a cache
 * file. The constructor reads the item from Intent extras, decides whether it is local, then
 * builds the views and starts loading. The slider, share and download controls all check
 * hasBitmap, so they do nothing until a bitmap has been decoded. Applying copies the image into
 * the storage directory, saves settings and broadcasts a favor-update action, and the static
 * helpers open the window from a Launcher or apply a local path.
 */
package com.bramenex.mobilecircle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.local.WallPaperLocal;
import com.ixvaria.DecorCatalog.TextValue;
import com.ixvaria.DecorCatalog.UrlBuilder;
import com.ixvaria.ViewHelper;
import com.ixvaria.WallpaperSlider;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.MyImageView;
import com.sollanix.control.WallpaperImage;
import com.sollanix.mobiletool.AppInstallChecker;
import com.sollanix.mobiletool.FileCopier;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.StorageUtils;
import com.sollanix.mobiletool.ToastUtils;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * 图片详情
 */
public class WallpaperDetailWindow extends SuperWindow
{
    private View rootView;
    Resources resources;

    View contentView;
    MyImageView placeholderImage;

    WallpaperImage wallpaperImage;
    WallpaperSlider detailSlider;
    View dingView;
    int baseWidth;
    boolean isWindowSet = false;
    
    /**
     * Set only after a decoded bitmap has been handed to wallpaperImage; the slider and every
     * button handler check it first.
     */
    boolean hasBitmap = false;
    Bitmap wallpaperBitmap;
    
    /**
     * Download target for online wallpapers; the share handler and applyWallpaper read this same
     * file, so both depend on the download having finished.
     */
    File tempFile = new File(Setting.cacheDir, "wallpaper_temp.png");

    String url;
    /**
     * For local items a file path or the "mrbz" marker; for online items it is sent as a parameter
     * of the download-count request.
     */
    String dir;
    String parentDir;
    String name;
    AQuery query;
    /**
     * Decided once in the constructor and used to choose the load, share and apply paths.
     */
    boolean isLocal;

    Context context;

	public WallpaperDetailWindow(Context context, AbsoluteLayout.LayoutParams params, Intent data)
    {
        super(context);
        this.context = context;
        setCancelable(true);
        
        // Without extras, or below without a directory, the constructor returns before initViews,
        // so no views are built or added.
        if ( data == null )
        {
            reportTag();
            return;
        }
        
        // Failures while reading extras are swallowed; a dir left null is then caught by the check
        // below.
        try
        {
            url = data.getStringExtra("DECORWALLPAPERDETAIL_URL");
            dir = data.getStringExtra("DECORWALLPAPERDETAIL_DIR");
            parentDir = data.getStringExtra("DECORWALLPAPERDETAIL_PDIR");
            name = data.getStringExtra("DECORWALLPAPERDETAIL_NAME");
            data.getStringExtra("DECORWALLPAPERDETAIL_COUNT");
            isWindowSet = data.getBooleanExtra("DECORWALLPAPERDETAIL_KEY_ISWINDOWSET", false);
        }
        catch (Exception e)
        {
        }
        if ( dir == null )
        {
            reportTag();
            return;
        }
        
        // Local means the path contains the wallpaper directory, is the "mrbz" marker, or has no
        // URL to download from; anything else is fetched into tempFile.
        if ( dir.contains(Setting.wallpaperDir) || dir.equals("mrbz") )
            isLocal = true;

        else if (url == null)
            isLocal = true; 

        setLayoutParams(params);
        initViews();
        // The root view fills the window at offset 0,0 with the same width and height as the
        // window's params.
        addView(rootView, new AbsoluteLayout.LayoutParams(params.width, params.height, 0, 0));
    }

    /**
     * Broadcasts the favor update action carrying an int flag; applyWallpaper sends 6 after
     * applying a wallpaper and 7 after setting the window background.
     */
    private void sendFavorUpdate(int flag)
    {
        Intent i = new Intent("com.bramenex.ACTION.FAVOR_ACTION_UPDATE_DATA");
        i.putExtra("FAVOR_FLAG_UPDATE_DATA", flag);
        context.sendBroadcast(i);
    }

    private void initViews()
    {
        rootView = RelativeLayout.inflate(context, R.layout.fos_decor_main_detail_wallpaper, null);
        query = new AQuery((Activity)context, rootView);
        resources = getResources();

        rootView.findViewById(R.id.progress);
        placeholderImage = (MyImageView) rootView.findViewById(R.id.none);

        contentView = rootView.findViewById(R.id.content);

        // The content view is itself the WallpaperImage, so showing contentView shows the image.
        wallpaperImage = (WallpaperImage) contentView;

        detailSlider = (WallpaperSlider) rootView.findViewById(R.id.detail_slider);
        detailSlider.setListener(new WallpaperSlider.SliderListener()
        {
            @Override
            public void onStart()
            {
                setSliding(true);
            }

            @Override
            public void onPositionChanged(float ratio)
            {
                // Ratios are forwarded only once a bitmap exists, since before that the image has
                // no drawable to scroll.
                if (hasBitmap)
                    wallpaperImage.setScrollRatio(ratio);
            }

            @Override
            public void onSettle()
            {
                setSliding(false);
            }
        });

        dingView = rootView.findViewById(R.id.detail_ding);
        // Posted so it runs after layout, when getWidth and getLocationInWindow return real
        // values. The count bubble's left margin is the ding button's horizontal centre, e.g. x
        // 300 and width 80 give 340. Its top margin is the frame top plus the button top, minus
        // the ding height dimension, plus the top padding, e.g. 1000 + 20 - 60 + 8 = 968.
        dingView.post(new Runnable()
        {
            public void run()
            {
                View dingCount = rootView.findViewById(R.id.detail_dingcount);
                View frame = rootView.findViewById(R.id.main_bottom);
                baseWidth = rootView.findViewById(R.id.base).getWidth();

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dingCount.getLayoutParams();
                int[] mDingLoc = new int[2];
                dingView.getLocationInWindow(mDingLoc);
                params.leftMargin = mDingLoc[0] + dingView.getWidth() / 2;
                params.topMargin = frame.getTop() + dingView.getTop()
                    - resources.getDimensionPixelSize(R.dimen.decor_detail_ding_height) + dingView.getPaddingTop();
                dingCount.setLayoutParams(params);
            }
        });

        final ViewGroup reviewContent = (ViewGroup) query.id(R.id.detail_reviewcontent).getView();

        ((AbstractAQuery<AQuery>) query.id(R.id.detail_download)).text(R.string.decor_wallpaper_download);
        ((AbstractAQuery<AQuery>) query.id(R.id.detail_download).clickable(true)).clicked(new OnClickListener()
        {
			@Override
			public void onClick(View arg0) 
			{
				if ( !hasBitmap )
					return;
				// Random wallpaper is switched off before applying; passing true makes
				// applyWallpaper broadcast and call reportTag once it succeeds.
				Launcher.getInstance(context).setRandomWall(false);
				applyWallpaper(true);
			}
		}
        );
        // The "mrbz" item is loaded from a resource, not a file path, and its share and
        // title-right controls are hidden.
        if ( dir.equals("mrbz"))
        {
            ((AbstractAQuery<AQuery>) query.id(R.id.detail_share)).invisible();
            ((AbstractAQuery<AQuery>) query.id(R.id.title_right)).invisible();
        }
        else
        {
            ((AbstractAQuery<AQuery>) query.id(R.id.detail_share).clickable(true)).clicked(new OnClickListener()
            {
				@Override
				public void onClick(View arg0) 
				{
					if ( !hasBitmap )
						return;
					// Online images are shared from the downloaded cache file and local ones from
					// dir as a path; if that file is missing the click does nothing.
					if (!isLocal ) // 如果是在线图片，则为缓存图片
					{
						if ( tempFile.exists() )
							    AppInstallChecker.shareFile(context, Uri.fromFile(tempFile),
								resources.getString(R.string.decor_wallpaper_share_title), resources.getString(R.string.decor_wallpaper_share_content));
					}
					else{
						File f = new File(dir);
						if ( f.exists() )
							AppInstallChecker.shareFile(context, Uri.fromFile(f),
									resources.getString(R.string.decor_wallpaper_share_title), resources.getString(R.string.decor_wallpaper_share_content));
					}
						
				}
            });
        }
        

        Setting.getDrawableBitmap(context, R.drawable.fos_dc_none);

        showContent();
        loadWallpaper();
    }

    /**
     * 设置壁纸
     * 
     * @param finish 是否关闭详情界面
     */
    void applyWallpaper(boolean finish)
    {
        // Without a ready SD card a tips dialog is shown whose confirm button does nothing
        // further, and nothing is applied.
        if (StorageUtils.isSdCardReady() == false)
        {
            CommonDialog dlg = new CommonDialog(context);
            dlg.setDialogTitle(context.getString(R.string.Tips));
            dlg.setMessageText(context.getString(R.string.comm_decor_nosdcard));
            dlg.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {

                }
            });

            dlg.show();
            return;
        }

        FileCopier fc = new FileCopier();
        // Local items go through setWallpaper; a false result, meaning the copy or save threw,
        // stops before the broadcast and reportTag.
        if ( isLocal )
        {
            // 本地
            if ( !setWallpaper(context, dir) )
                return;
            if ( finish )
            {
                sendFavorUpdate(6);
                reportTag();
            }
            return;
        }

        String filename;
        try
        {
            // Online items need the finished download in tempFile; without it the call returns
            // silently.
            if ( !tempFile.exists() )
                return;

            // In window-set mode the image becomes the app list background. It is copied to
            // wndbg.jpg in the storage directory and that path is saved under AppListBg. The
            // method then ends without touching the current wallpaper settings.
            if (isWindowSet)
            {
                String aa = Setting.storageDir + "wndbg.jpg";
                File iff = new File(aa);
                fc.copyFile(tempFile, iff);
                // 保存背景地址
                Setting.saveSetting(context, "AppListBg", aa);
                sendFavorUpdate(7);
                reportTag();
                return;
            }

            // The kept copy is named from Setting.md5 of the URL under the wallpaper directory, so
            // its file name depends only on the URL.
            String newCheck = Setting.md5(url);
            filename = Setting.wallpaperDir + newCheck;
            File ff = new File(filename);
            File file = new File(Setting.storageDir);
            if ( !file.exists() )
                file.mkdir();

            File iff = new File(Setting.storageDir + "bg_v.jpg");
            if ( !iff.exists() )
                file.mkdir();
            
            // Two copies are made, one kept under the wallpaper directory and one at bg_v.jpg; any
            // exception in this block returns before the current-wallpaper setting is saved.
            fc.copyFile(tempFile, new File(filename));
            fc.copyFile(tempFile, iff);
            Setting.saveSetting(context, "FAVOR_SET_WALLPAPER", "true");
            if ( !ff.exists() )
                return;
        }
        catch (Exception e)
        {
            return;
        }

        // 文件存在才保存为当前壁纸
        try
        {
            // Reached only when the kept copy exists, since every catch path above returns;
            // failures while applying or refreshing are swallowed and the finish step below still
            // runs.
            Setting.saveSetting(context, "DecorCurrentWallpaper", filename);
            WallPaperLocal.applyWallpaperPath(context, filename);
            ViewHelper.refresh(context, 1);
            sendFavorUpdate(6);
        }
        catch (Exception e)
        {
        }
        if(finish)      
        {
            sendFavorUpdate(6);

            reportTag();
        }
    }

    /**
     * 加载图片
     */
    void loadWallpaper()
    {
        // Downloads into tempFile while the progress view is shown. When the reply is 200 and the
        // file exists, the callback decodes it scaled to the screen size. It then posts an
        // AddWallDownloadNum request whose returned text fills the download-count label.
        if (!isLocal) // 如果是在线图片，则需要先下载到缓存
        {
            ((AbstractAQuery<AQuery>) query.progress(R.id.progress)).download(url, tempFile,
                new AjaxCallback<File>()
                {                     
                    @Override
                    public void callback(String url, File object, AjaxStatus status)
                    {
                        if ( status.getCode() == HttpURLConnection.HTTP_OK )
                        {
                            if ( (object != null) && (object.exists()) )
                            {
                                // The count request below is sent whenever the file exists, even
                                // if decoding returned null and no image is shown.
                                wallpaperBitmap = Setting.decodeScaledFile(object.getPath(), Setting.screenWidth, Setting.screenHeight);
                                if ( wallpaperBitmap != null && wallpaperImage != null )
                                {
                                    hasBitmap = true;
                                    wallpaperImage.setBitmapDrawable(new BitmapDrawable(wallpaperBitmap));
                                }
                                query.ajax(UrlBuilder.getFunctionUrl(null, null, null, null, null),
                                		UrlBuilder.buildFunctionParams("AddWallDownloadNum", dir, name, parentDir),
                                		XmlDom.class, new AjaxCallback<XmlDom>()
                    	                {
                    	                	@Override
                    	                	public void callback(String url, XmlDom object, AjaxStatus status)
                    	                	{
                    	                		// Only a 200 reply with parsed non-null text shows
                    	                		// the count; otherwise the label keeps the
                    	                		// visibility it had from the layout.
                    	                		if ( status.getCode() == HttpURLConnection.HTTP_OK && object != null )
                    	                		{
                    	                			TextValue value = new TextValue();
                    	                			UrlBuilder.parseText(object, value);
                    	                			if ( value.text != null  )
                    	                			{
                    	                				((AbstractAQuery<AQuery>)query.id(R.id.detail_dingcount)).visibility(View.VISIBLE);
                    	                				((AbstractAQuery<AQuery>)query.id(R.id.detail_dingcount)).text(value.text);
                    	                			}	
                    	                		}
                    	                	}
                    	                });
                            }
                        }
                    }
                });
        }
        else
        {
        	// 本地的直接加载本地的图片
        	if ( dir.equals("mrbz"))
        		wallpaperBitmap = Setting.loadResourceBitmapSampled(context, "wall", Setting.screenWidth);
        	else 
        		wallpaperBitmap = Setting.decodeScaledFile(dir, Setting.screenWidth, Setting.screenHeight);

            // On a failed decode hasBitmap stays false, so the buttons and slider stay inert.
            if (wallpaperBitmap != null)
            {
                wallpaperImage.setBitmapDrawable(new BitmapDrawable(wallpaperBitmap));
                hasBitmap = true;
            }
        }
    }

    /**
     * Called before loading starts, so the image area is already visible while the bitmap is still
     * absent.
     */
    void showContent()
    {
        placeholderImage.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * windowSettings is recomputed from the new params, and the root view is resized at origin 0,0
     * to the same width and height.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params)
    {
    	setLayoutParams(params);
    	
        windowSettings = Setting.getBounds(params);

        rootView.setLayoutParams(Setting.makeLayoutParams(0, 0, params.width, params.height));
    }

	void setSliding(boolean sliding)
    {
    }

	/**
	 * The first call shows the wnd_back_again toast and sets animating. A call made while
	 * animating is already true calls reportTag and drops the view references, leaving those
	 * fields null afterwards.
	 */
	@Override
	public void onShown() 
	{

        if ( animating == true )
        {
            reportTag();
            contentView = null;
            dingView = null;
            placeholderImage = null;
            wallpaperImage = null;
            detailSlider = null;
            rootView = null;
        } 
        else 
        {
            ToastUtils.show(R.string.wnd_back_again);
            animating = true;
        }	
	}
	
    /**
     * Returns at once when checkNotInstalled reports true. A real path is copied to bg_v.jpg and
     * saved as current. "mrbz" deletes bg_v.jpg and saves the marker. Returns false only when
     * the copy or the save threw.
     */
    public static boolean setWallpaper(Context context, String url)
    {
        if ( Setting.checkNotInstalled(context, context.getResources().getString(R.string.not_install_moban)) )
            return true;
        
        try
        {
            FileCopier fc = new FileCopier();
            // An empty path matches neither branch's work and still returns true; a null path
            // reaches url.equals, and the exception it throws is reported as false.
            if (!TextUtils.isEmpty(url) && !url.equals("mrbz"))
            {
                File moban = new File(url);
                
                File ff = new File(Setting.storageDir + "bg_v.jpg");

                fc.copyFile(moban, ff);
                Setting.saveSetting(context, "DecorCurrentWallpaper", url);
            }
            else
            {
                if ( url .equals("mrbz"))
                {
                    File ff = new File(Setting.storageDir + "bg_v.jpg");
                    if (ff.exists())
                        ff.delete(); // 还原默认
                    Setting.saveSetting(context, "DecorCurrentWallpaper", "mrbz");
                }
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Opens the detail in normal mode, where applying an online image sets the wallpaper rather
     * than the app list background.
     */
    public static void openDetail(Context context, com.ixvaria.DecorCatalog.WallpaperItem _item)
    {
    	openDetailWithWindowSet(context, _item, false);
    }
    
    public static void openDetailWithWindowSet(Context context, com.ixvaria.DecorCatalog.WallpaperItem _item, boolean _keyWndset)
    {
        Intent intent = new Intent();
        // Only non-null fields become extras, so an item without dirName gives a window whose
        // constructor returns before building any views.
        if (_item.imageUrl != null)
            intent.putExtra("DECORWALLPAPERDETAIL_URL", _item.imageUrl);
        if (_item.parentDir != null)
            intent.putExtra("DECORWALLPAPERDETAIL_PDIR", _item.parentDir);
        if (_item.dirName != null)
            intent.putExtra("DECORWALLPAPERDETAIL_DIR", _item.dirName);
        if (_item.photoName != null)
            intent.putExtra("DECORWALLPAPERDETAIL_NAME", _item.photoName);
        if (_item.downloadNum != null)
            intent.putExtra("DECORWALLPAPERDETAIL_COUNT", _item.downloadNum);
        intent.putExtra("DECORWALLPAPERDETAIL_KEY_ISWINDOWSET", _keyWndset);
        // The context must be the Launcher activity; the cast throws ClassCastException for any
        // other context.
        Launcher mMainActivity = (Launcher)context;
        mMainActivity.openWindow(new WallpaperDetailWindow(context, mMainActivity.createWindowLayoutParams(),
                intent), "MobileDecorWallpaperDetail", context.getString(R.string.wallpaper_detail), "");
    }
    
}
