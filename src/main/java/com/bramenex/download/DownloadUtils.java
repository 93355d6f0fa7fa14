/*
 * Works out where a download is stored, measures saved files as MB text, and opens, applies or
 * starts downloads. buildSavePath joins a folder chosen by URL extension and type with a name from
 * buildFileName. startDownload looks the URL up in the download table; it either opens an existing
 * file through openDownloadedFile or starts a download through Launcher.downloadWithPrompt.
 * openDownloadedFile unzips sound packs after checking their entries, passes theme, font and
 * wallpaper types to applyDownloadedResource, copies web photos into the album and installs
 * anything else as an APK.
 */
package com.bramenex.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import codec.Base64Encoder;

import com.bramenex.QQDatabaseHelper;
import com.bramenex.R;
import com.bramenex.control.AlbumTile;
import com.bramenex.control.BaseWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.local.FontLocal;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.mobiletool.VideoWallpaperHelper;
import com.ixvaria.DecorCatalog.WallpaperItem;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.CommonDialog;
import com.sollanix.mobiletool.ArchiveExtractor;
import com.sollanix.mobiletool.FileCopier;
import com.sollanix.mobiletool.Setting;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownloadUtils {

	/**
	 * Shared by buildSavePath and buildFileName; the first suffix that matches wins.
	 */
	public static String[] IMAGE_EXTENSIONS = {".bmp", ".gif", ".jpeg",".jpg", ".png"};
	public static String[] MEDIA_EXTENSIONS = {".mp3", ".3gp", ".avi", ".m3u", ".m4a", ".m4b",
				".m4p", ".m4u", ".m4v", ".mov", ".mp2", ".mp3", ".mpc", ".mpe", ".mpeg", ".mpg",
				".mpg4", ".rmvb" }; 
	/**
	 * The folder is first chosen by URL extension: images go to wallpaperDir and the rest to
	 * cacheDir. A type prefix then overrides it, sending "wall_vedio" to wallpaperVideoDir and
	 * theme, font and other "wall" types to cacheDir. The buildFileName result, stripped of
	 * slashes, is appended directly, so each Setting folder needs its own trailing separator.
	 */
	public static String buildSavePath(Context context,String url, String type) {
		String filePath = buildFileName(context,url, type);		
		String savePath=Setting.cacheDir;
		boolean isFindSavePath=false;
		if(url.toLowerCase().contains(".apk")){
			savePath=Setting.cacheDir;
			isFindSavePath=true;
		}
		if(!isFindSavePath){
			for (int i = 0; i < IMAGE_EXTENSIONS.length; i++) {
				if(url.toLowerCase().endsWith(IMAGE_EXTENSIONS[i])){
					savePath=Setting.wallpaperDir;
					isFindSavePath=true;
					break;
				} 
			}
		}
		if(!isFindSavePath){
			for (int i = 0; i < MEDIA_EXTENSIONS.length; i++) {
				if(url.toLowerCase().endsWith(MEDIA_EXTENSIONS[i])){
					savePath=Setting.cacheDir;
					isFindSavePath=true;
					break;
				} 
			}
		}
		if (!isFindSavePath &&  url.toLowerCase().endsWith(".ttf")) {
			savePath=Setting.cacheDir;
			isFindSavePath=true;
		}
		if (!isFindSavePath) {
			savePath=Setting.cacheDir;
		}		
		if(type!=null){
			if(type.startsWith("theme")){
				savePath=Setting.cacheDir;
			}
			else if(type.startsWith("font")){
				savePath=Setting.cacheDir;
			}
			else if(type.startsWith("wall_vedio")){
				savePath=Setting.wallpaperVideoDir;
			}
			else if(type.startsWith("wall")){
				savePath=Setting.cacheDir;
			}
		}
		return savePath + filePath.replace("/", "");
	}

	/**
	 * 桌面下载 (Launcher.download) 存放文件的位置: 给了文件名时是下载目录下的这个名字, 否则按网址算出。
	 */
	public static String getLocalPath(Context context, String url, String fileName) {
		if (!TextUtils.isEmpty(fileName)) {
			return com.bramenex.Setting.windowsDownloadDir + fileName;
		}
		return buildSavePath(context, url, com.bramenex.Setting.windowsDownloadDir);
	}

	/**
	 * The name starts as the last URL segment with its leading slash. "UpdateVersion" types give
	 * the share_app string, the text after the first underscore and ".apk"; "memevedio" types give
	 * that text plus ".apk". Otherwise a segment ending in .apk is kept; if not, the name is the
	 * Base64 of the whole URL plus a matched extension. Names over 30 characters keep their last
	 * 30. Any exception, such as a URL with no slash or a type with no underscore, returns the URL
	 * itself.
	 */
	public static String buildFileName(Context context,String url, String type) {
		try {
			String filename = url.substring(url.lastIndexOf("/"));			
			boolean isFindSavePath=false;
			if(type!=null && type.startsWith("UpdateVersion")){
				String version = type.split("_")[1];
				return context.getString(R.string.share_app)+"_"+version+".apk";
			} else if(type!=null && type.startsWith("memevedio")){
				return type.split("_")[1]+".apk";
			} else if(filename.endsWith(".apk")){
				return filename.replace("/", "");
			} else {
				String uid=Base64Encoder.encode(url.getBytes());
				if(url.toLowerCase().contains(".apk")){
					filename=uid+".apk";
					isFindSavePath=true;
				}
				if(!isFindSavePath){
					for (int i = 0; i < IMAGE_EXTENSIONS.length; i++) {
						if(url.toLowerCase().endsWith(IMAGE_EXTENSIONS[i])){
							filename=uid+IMAGE_EXTENSIONS[i];
							isFindSavePath=true;
							break;
						} 
					}
				}
				if(!isFindSavePath){
					for (int i = 0; i < MEDIA_EXTENSIONS.length; i++) {
						if(url.toLowerCase().endsWith(MEDIA_EXTENSIONS[i])){
							filename=uid+MEDIA_EXTENSIONS[i];
							isFindSavePath=true;
							break;
						} 
					}
				}
				if (!isFindSavePath &&  url.toLowerCase().endsWith(".ttf") && TextUtils.isEmpty(filename)) {
					filename=uid+".ttf";
				}				
			}
			// For example, a 40-character Base64 name plus ".png" is 44 characters and keeps
			// characters 14 to 43, still ending in ".png".
			if (filename.length() > 30) {
				filename = filename.substring(filename.length() - 30,
						filename.length());
			}
			return filename;
		} catch (Exception ex) {
			
		}
		return url;
	}
		
	/**
	 * The length comes from FileInputStream.available() on a fresh stream; a missing file or any
	 * exception gives 0.
	 */
	public static float getFileLength(String path){
		File fileToDelete = new File(path);
		float fileSize=0;
		if (!fileToDelete.exists())
			return 0;
		try{
			FileInputStream fis=new FileInputStream(fileToDelete);			
			fileSize=fis.available();
			fis.close();
		}catch(Exception e){
			
		}
		return fileSize;
	}
	
	/**
	 * savePath is recorded even when the file is missing, but the display size is set only when
	 * the file exists, e.g. 1,572,864 bytes is 1.5 MB, shown as "1.50MB".
	 */
	public static DownloadInfo fillFileSize(Context context,String savePath, DownloadInfo info) {
		info.setSavePath(savePath);
		File fileToDelete = new File(savePath);
		float fileSize=0;
		if (!fileToDelete.exists())
			return info;
		try{
			FileInputStream fis=new FileInputStream(fileToDelete);			
			fileSize=fis.available();
			float fileMB=fileSize/1024f/1024f;
			String sizeText=formatSize(fileMB+"")+"MB";
			info.setDisplaySize(sizeText);
			fis.close();
			
		}catch(Exception e){
			
		}
		return info;
	}
	
	/**
	 * Reuses and shows the "DownloadWnd" window when it is open, and otherwise creates and opens
	 * one; the context is cast to Launcher. Returns null when there is no launcher instance.
	 */
	public static DownloadManageWindow getDownloadWindow(Context context)
	{
		DownloadManageWindow window = null;
		if(Launcher.getInstance(context)!=null){
			BaseWindow win=WindowLauncher.findWindowByName(context, "DownloadWnd");
			if(win!=null){
				window=(DownloadManageWindow)win.getParentWindow();
			}
			if (window!=null){											
				win.bringToFront();
				win.setVisibility(View.VISIBLE);				
			}
			else
			{
				window = new DownloadManageWindow(context , ((Launcher)context).createWindowLayoutParams());		
				if(Launcher.getInstance(context)!=null){
					Launcher.getInstance(context).openWindow(window, "DownloadWnd", context.getString(R.string.downloadwnd),"");	
				}
			}
		}
		return window;
	}
	
	/**
	 * Rounds the numeric text to two decimals using DecimalFormat's default half-even mode. Null
	 * or empty gives "0.00", and non-numeric text throws NumberFormatException.
	 */
	public static String formatSize(String param1)
	{
		if (param1 == null || "".equals(param1)) {
			return "0.00";
		}
		DecimalFormat	localDecimalFormat	= new DecimalFormat("0.00");	
		return localDecimalFormat.format(Double.valueOf(param1));
		
	}
	
	/**
	 * Like fillFileSize but returns the text: "0MB" when the file is missing, and e.g. "0.50MB"
	 * for 524,288 bytes.
	 */
	public static String getFileSizeText(Context context,String savePath)
	{		
		File fileToDelete = new File(savePath);
		
		float fileSize=0;
		String sizeText="0MB";
		if (!fileToDelete.exists())
			return sizeText;
		try{
			FileInputStream fis=new FileInputStream(fileToDelete);			
			fileSize=fis.available();
		
			double fileMB=fileSize/1024.0/1024.0;
		
			sizeText=formatSize(fileMB+"")+"MB";
		
			fis.close();
			}catch(Exception  ex){}
		
		return sizeText;
	}
	
	/**
	 * Nothing happens if the saved file is missing. The sound branch tests the source URL and the
	 * other branches test the type prefix; anything unmatched is installed as an APK.
	 */
	public static void openDownloadedFile(DownloadInfo info,final Context context) {
		final File file = new File(info.getSavePath());
		if (!file.exists())
		{
			return;
		}
		else
		{
			if(info.getFilePath().toLowerCase(Locale.getDefault()).contains("/resource/sound/")){
				try {
					// If any entry would land outside storageDir, nothing is extracted, no toast
					// appears and the alarm type is unchanged.
					if (entriesStayInside(info.getSavePath(), Setting.storageDir)) {
						ArchiveExtractor.unzip(info.getSavePath(), Setting.storageDir);
						Setting.showToast(context,context.getString(R.string.WebAlarmSetSuccess));
						
						if(Launcher.getInstance(context)!=null){
							Launcher.getInstance(context).setAlarmType("VoiceAlarm");
						}
					}
				} catch (Exception e) {
					
				}
			}else if(info.getType().startsWith("theme") || info.getType().startsWith("font") ||  info.getType().startsWith("wall_vedio") || info.getType().startsWith("wall")){
				applyDownloadedResource(info, context);
			}else if(info.getType().startsWith("SetPhotoFromWeb")){
				// Each web photo is copied to the same file name, replacing the previous one; a
				// failed copy is ignored and the album still points at that path.
				String sourcePath=info.getSavePath();		
				FileCopier copier = new FileCopier();
				try {
					copier.copyFile(new File(sourcePath), new File(Setting.storageDir + "webpicframe.jpg"));
				} catch (Exception e) {}
									
				if(Launcher.getInstance(context)!=null){
					Launcher.getInstance(context).setAlbumPhoto(AlbumTile.currentAlbumId, Setting.storageDir + "webpicframe.jpg");
				}
			}
			else{
				DownLoadService.installApk(context, file);
			}
		}
	}
	
	/**
	 * Each entry name is resolved against the canonical base and must equal it or start with the
	 * base plus a separator. The separator stops a sibling such as /data/store2 from passing for
	 * /data/store, and an entry like "../x" fails.
	 */
	private static boolean entriesStayInside(String zipPath, String baseDir) throws IOException
	{
		File base = new File(baseDir).getCanonicalFile();
		String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				File target = new File(base, entries.nextElement().getName()).getCanonicalFile();
				if (!target.equals(base) && !target.getPath().startsWith(prefix)) {
					return false;
				}
			}
		} finally {
			zip.close();
		}
		return true;
	}
	
	/**
	 * Yes calls startDownload with an empty type and the window shown; both buttons log a
	 * MobclickAgent event.
	 */
	public static void showWebDownloadDialog(final String url, final Context context)
	{
		CommonDialog dialog=new CommonDialog(context);	
		dialog.setDialogTitle(context.getString(R.string.ex_download_tips));	
		dialog.setMessageText(context.getString(R.string.tip_web_download));
		dialog.setIconId(R.drawable.icon_question);		
		dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {						
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startDownload(url, "",true, context);
				MobclickAgent.onEvent(context,"Download_Yes");
			}
		});	
		dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {						
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				MobclickAgent.onEvent(context, "Download_Yo");
		   }
		});	
		dialog.show();	
	}
	
	
	/**
	 * A stored download row wins: its path, or the computed save path when that is empty, is
	 * opened if the file exists, and otherwise the download restarts. With no row, a file already
	 * at the computed path prompts to delete it and download again; declining keeps the file.
	 * Exceptions are swallowed, and the cursor and database close in finally.
	 */
	public static void startDownload(final String url,final String type,final boolean isShowWnd,final Context context)
	{		 
		try{
			QQDatabaseHelper dbHelper = new QQDatabaseHelper(context);

			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			Cursor wisCursor_Result = db.query("download",DownloadManageDB.columns , "url =?", new String[] { url }, null, null, null);
			try {
													
			if(wisCursor_Result.getCount()>0)
			{
				if(wisCursor_Result.moveToNext()){
					String path=wisCursor_Result.getString(wisCursor_Result.getColumnIndex("path"));
					String downloadedAlias=wisCursor_Result.getString(wisCursor_Result.getColumnIndex("name"));
					if(TextUtils.isEmpty(path))
					{
						path=DownloadUtils.buildSavePath(context,url, type);
					}
					File file=new File(path);
					if(file.exists())
					{		
						DownloadInfo info=new DownloadInfo();
						info.setFilePath(url);
						info.setType(type);
						info.setAlias(downloadedAlias);
						info.setSavePath(path);
						DownloadUtils.openDownloadedFile(info, context);					
					}
					else
					{
						Launcher.getInstance(context).downloadWithPrompt(url, type,isShowWnd, context);
					}
				}
			}
			else
			{
				String savePath=DownloadUtils.buildSavePath(context,url, type);		
				if(savePath!=null)
				{
					final File file=new File(savePath);
					if(file.exists())
					{		
						CommonDialog dialog=new CommonDialog(context);	
						dialog.setDialogTitle(context.getString(R.string.download_tip));	
						dialog.setMessageText(context.getString(R.string.download_file_msg));
						dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {						
							@Override
							public void onClick(DialogInterface dialog, int which) {
								file.delete();
								Launcher.getInstance(context).downloadWithPrompt(url, type,isShowWnd, context);
							}
						});	
						dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {						
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
						   }
						});	
						dialog.show();			
					}
					else
					{
						Launcher.getInstance(context).downloadWithPrompt(url, type,isShowWnd, context);
					}
				}		
			}	
			} finally {
				wisCursor_Result.close();
				db.close();
			}
		}catch(Exception e){}
	}
	
	/**
	 * Packs url, type and isShowWnd into extras under those key names and starts DownLoadService.
	 */
	public static void startDownloadService(String url,String type,Context context,boolean isShowWnd)
	{
		Intent msgIntent = new Intent();
		msgIntent.setClass(context, DownLoadService.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("type", type);
		bundle.putBoolean("isShowWnd", isShowWnd);
		msgIntent.putExtras(bundle);
		context.startService(msgIntent);
	}
	
	/**
	 * Lookup only: unlike getDownloadWindow, it never creates or shows the window.
	 */
	public static DownloadManageWindow findDownloadWindow(Context context)
	{
		DownloadManageWindow window =null ;
		if(Launcher.getInstance(context)!=null){
			BaseWindow win=WindowLauncher.findWindowByName(context, "DownloadWnd");
			if(win!=null){
				window=(DownloadManageWindow)win.getParentWindow();
			}
		}
		return window;
	}
	
	public static void applyDownloadedResource(DownloadInfo info,final Context context){
		if(info.getType().startsWith("theme")){
			// The old theme folder is deleted before extraction, resources reload only after both
			// steps, and the style is then enabled by the item's alias.
			ThemeManager.deleteThemeDir(info.getSavePath());
			ThemeManager.extractThemeArchive(info.getSavePath());
			Setting.loadThemeResources(context);
			ThemeManager.enableWindowsStyle(context, info.getAlias());
		}else if(info.getType().startsWith("font")){
			WallpaperItem font=new WallpaperItem();
			// The type is split on '|': part 1 becomes photoName and part 2 smallUrl. Fewer than
			// three parts throws ArrayIndexOutOfBoundsException, which is not caught here.
			font.photoName=info.getType().split("\\|")[1];
			font.dirName=DownloadUtils.buildSavePath(context , info.getFilePath(), info.getType());
			font.smallUrl=info.getType().split("\\|")[2];
			FontLocal.addFont(context, font);
			Setting.saveSetting(context, "DecorCurrentFont", font.dirName);							
			Setting.startLauncherWithPath(context, "DecorCurrentFont_"+font.dirName);	
		}else if(info.getType().startsWith("wall_vedio")) {
			VideoWallpaperHelper.applyVideoWallpaper(context, info.getSavePath());
		}else if(info.getType().startsWith("wall")){ 
			if(Launcher.getInstance(context)!=null){
				Launcher.getInstance(context).sendFavorUpdate(info.getSavePath());
			}
		}
	}
}
