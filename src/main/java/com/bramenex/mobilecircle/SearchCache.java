/*
 * Keeps six static lists of search entries for apps, pictures, documents, videos, music and zip
 * archives. It fills them by querying MediaStore or by walking a directory tree, and stores each
 * list in its own file under Setting.decorConfigDir with Java serialization. refreshCache rebuilds
 * the categories one at a time: scan, save, then clear and null the list. After a refresh the
 * fields are therefore normally null until loadCaches reads the files back. The scanners add
 * entries only to a non-null list, so they depend on refreshCache creating the lists first. A
 * separate pair of methods saves and loads IconifiedText lists under a file name the caller gives.
 */
package com.bramenex.mobilecircle;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bramenex.IconifiedText;
import com.bramenex.mobilecircle.entity.SearchContentEntity;
import com.bramenex.mobilecircle.videoloader.Video;
import com.bramenex.mobilecircle.videoloader.VideoProvider;
import com.sollanix.mobiletool.Setting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings(value = { "unchecked", "rawtypes" })
public class SearchCache {

	// Shared by every method here; null means not loaded, and every entry built in this class gets
	// type 3 with a FileInfo holding the path and display name.
	public static List<SearchContentEntity> apkList ;
	public static List<SearchContentEntity> picList ;
	public static List<SearchContentEntity> docList ;
	public static List<SearchContentEntity> videoList ;
	public static List<SearchContentEntity> musicList ;
	public static List<SearchContentEntity> zipList ;
	
	// Deletes any old file, creates a fresh one and serializes the whole list as one object; every
	// failure is swallowed, so a failed write can leave an empty or partial file behind.
	public static void writeList(File souFile,List listS){
		try {
			if (souFile.exists()) {
				souFile.delete();
			}
			if (!souFile.exists()) {
				souFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(souFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(listS);
			oos.close();
			fos.close();
		} catch (Exception e) {
		}
	}
	
	public static void refreshCache(Context context,File scanDir){
		try {
			// The timestamp is stored as a millisecond string before any scan runs, so it is
			// recorded even if the scans later fail.
			Setting.saveSetting(context, "SearchHistroyLastTime", System.currentTimeMillis() + "");
			// Each list is cleared or created in its own try block, so a failure on one list does
			// not keep the others from being prepared.
			if(apkList != null )
				apkList.clear();
			else
				apkList = new ArrayList<SearchContentEntity>();
		} catch (Exception e) {
		}
		try {
			if(videoList != null )
				videoList.clear();
			else
				videoList = new ArrayList<SearchContentEntity>();
		} catch (Exception e) {
		}
		try {
			if(musicList != null )
				musicList.clear();
			else
				musicList = new ArrayList<SearchContentEntity>();
		} catch (Exception e) {
		}
		try {
			if(zipList != null )
				zipList.clear();
			else
				zipList = new ArrayList<SearchContentEntity>();
		} catch (Exception e) {
		}
		try {
			if(docList != null )
				docList.clear();
			else
				docList = new ArrayList<SearchContentEntity>();
		} catch (Exception e) {
		}
		try {
			if(picList != null )
				picList.clear();
			else
				picList = new ArrayList<SearchContentEntity>();
		} catch (Exception e) {
		}
		
		// Each category is scanned, saved and released before the next one starts, so only one
		// filled list is held in memory at a time.
		scanImages(context);
		// loadCaches reads these exact file names, including the "Vedio" spelling, so a name
		// changed here must be changed there too.
		String savaPath = Setting.decorConfigDir + "allListPic_filedata" ;
		saveList(new File(savaPath),picList);
		try {
			if(picList != null ){
				picList.clear();
				picList = null;
			}
		} catch (Exception e) {
		}
		
		scanDocs(context);
		savaPath = Setting.decorConfigDir + "allListDoc_filedata" ;
		saveList(new File(savaPath),docList);
		try {
			if(docList != null ){
				docList.clear();
				docList = null ;
			}
		} catch (Exception e) {
		}
		
		scanVideos(context);
		savaPath = Setting.decorConfigDir + "allListVedio_filedata" ;
		saveList(new File(savaPath),videoList);
		try {
			if(videoList != null ){
				videoList.clear();
				videoList = null ;
			}
		} catch (Exception e) {
		}
		
		scanMusic(context);
		savaPath = Setting.decorConfigDir + "allListMusic_filedata" ;
		saveList(new File(savaPath),musicList);
		try {
			if(musicList != null ){
				musicList.clear();
				musicList = null ;
			}
		} catch (Exception e) {
		}
		
		scanZips(context);
		savaPath = Setting.decorConfigDir + "allListZip_filedata" ;
		saveList(new File(savaPath),zipList);
		try {
			if(zipList != null ){
				zipList.clear();
				zipList = null ;
			}
		} catch (Exception e) {
		}
		
		// scanApks recurses once per directory level, at most 50 levels. Should the stack overflow
		// all the same, the error is caught here, and the partial APK list is then neither saved
		// nor released.
		try {
			scanApks(context,scanDir);
			savaPath = Setting.decorConfigDir + "allListApk_filedata" ;
			saveList(new File(savaPath),apkList);
			if(apkList != null ){
				apkList.clear();
				apkList = null ;
			}
		} catch (Exception e) {
		}
		catch (StackOverflowError e) {
		}
	}
	
	// Returns null when the file is missing or when reading or the ArrayList cast fails (the
	// exception is printed); otherwise it returns the deserialized list.
	public static List readList(File souFile){
		if(!souFile.exists()){
			return null;
		}
		List listS  = null;
		try {
			FileInputStream fis = new FileInputStream(souFile);
			ObjectInputStream ois = new ObjectInputStream(fis);
			listS = (ArrayList) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listS;
	}
	
	// Works like readList but also closes the file stream in finally. The unchecked cast does not
	// check element types, so a file holding other objects only fails later, when an element is
	// used.
	public static List<SearchContentEntity> readEntities(File souFile){
		if(!souFile.exists()){
			return null;
		}
		List<SearchContentEntity> listS  = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(souFile);
			ObjectInputStream ois = new ObjectInputStream(fis);
			listS = (ArrayList) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
		}
		return listS;
	}
	
	// Adds each JPEG or PNG from external storage in ascending date_modified order. A row is kept
	// only if its _data path still exists on disk, and the title column becomes the display name.
	public static void scanImages(Context context) {
		Cursor mCursor = null;
		try {
			Uri mImageUri;
			mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			String key_MIME_TYPE = "mime_type";
			String key_DATE_MODIFIED = "date_modified";
			String key_DATA = "_data";
			String key_TITLE = "title";
			final String jpg_type = "image/jpeg";
			final String png_type = "image/png";
			ContentResolver mContentResolver = context.getContentResolver();

			// The two ? placeholders are bound to the JPEG and PNG MIME types given in the
			// selection arguments.
			mCursor = mContentResolver.query(mImageUri, null,
					key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=?",
					new String[] { jpg_type, png_type }, key_DATE_MODIFIED);

			while (mCursor.moveToNext()) {
				String path = mCursor.getString(mCursor.getColumnIndex(key_DATA));
				String showName = mCursor.getString(mCursor.getColumnIndex(key_TITLE));
				File file = null;
				file = new File(path);
				if (file.exists()) {
					NewSearchCenter.FileInfo fileInfo = new NewSearchCenter.FileInfo();
					fileInfo.path = file.getPath();
					fileInfo.showName = showName ;
					SearchContentEntity homeContentEntity = new SearchContentEntity();
					homeContentEntity.setType(3);
					homeContentEntity.setFileInfo(fileInfo);
					if(picList != null)
						picList.add(homeContentEntity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (mCursor != null)
					mCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// Writes to decorConfigDir plus the given file name through writeList; every error is
	// swallowed.
	public static void saveIconifiedList(Context context,String fileName,List<IconifiedText> listS){
		try {
			String savePath = Setting.decorConfigDir+fileName ;
			writeList(new File(savePath), listS);
		} catch (Exception e) {

		}
	}
	
	// Returns null when the file is missing or cannot be read as an ArrayList.
	public static List<IconifiedText> loadIconifiedList(Context context,String fileName){
		List<IconifiedText> listS = null;
		try {
			String savePath = Setting.decorConfigDir+fileName ;
			listS = loadIconifiedFile(savePath);

		} catch (Exception e) {

		}
		return listS;
	}
	
	private static List<IconifiedText> loadIconifiedFile(String path){
		List<IconifiedText> readList = null;
		try {
			File file = new File(path);
			readList = readIconifiedList(file);

		} catch (Exception e) {

		}
		return readList;
	}
	
	// Loads only the lists that are currently null, so a list already in memory is kept and not
	// reread. A missing file leaves its field null.
	public static void loadCaches(Context context){
		if (docList == null ){
			String savePath = Setting.decorConfigDir+"allListDoc_filedata" ;
			docList = readEntities(new File(savePath));
		}
		if (videoList == null ){
			String savePath = Setting.decorConfigDir+"allListVedio_filedata" ;
			videoList = readEntities(new File(savePath));
		}
		
		if (musicList == null ){
			String savePath = Setting.decorConfigDir+"allListMusic_filedata" ;
			musicList = readEntities(new File(savePath));
		}
		
		if (zipList == null ){
			String savePath = Setting.decorConfigDir+"allListZip_filedata" ;
			zipList = readEntities(new File(savePath));
		}
			
		if (picList == null ){
			String savePath = Setting.decorConfigDir+"allListPic_filedata" ;
			picList = readEntities(new File(savePath));
		}
		if (apkList == null ){
			String savePath = Setting.decorConfigDir+"allListApk_filedata" ;
			apkList = readEntities(new File(savePath));
		}
	}

	// clear() runs before nulling, so any caller still holding one of these list objects also sees
	// it emptied.
	public static void clearCaches() {
		try {
			if (apkList != null ){
				apkList.clear();
				apkList = null;
			}
			if (videoList != null ){
				videoList.clear();
				videoList = null ;
			}
			if (musicList != null ){
				musicList.clear();
				musicList = null ;
			}
			if (zipList != null ){
				zipList.clear();
				zipList = null ;
			}
			if (docList != null ){
				docList.clear();
				docList = null ;
			}
			if (picList != null ){
				picList.clear();
				picList = null ;
			}
		}catch (Exception e) {
		}
		
	}
	
	// Depth of the directory being scanned; directories more than 50 levels deep are skipped
	private static int scanDepth = 0 ;
	// For a file, adds an entry only for a non-empty file whose name ends in ".apk" in any letter
	// case. For a directory, recurses into each child; an unreadable or empty directory adds
	// nothing.
	private static void scanApks(Context context ,File dir ) {
		try {
			if (dir.isFile() ) {
				String fileName = dir.getName();
				String fullPath = dir.getAbsolutePath();

				// Lowercasing first means "Game.APK" matches just as "game.apk" does.
				if (!fileName.toLowerCase().endsWith(".apk")) {
					return;
				}
				if (!dir.exists() || dir.length() <= 0) {
					return;
				}
				SearchContentEntity homeContentEntity = createEntity( context,fileName,fullPath);
				if(apkList != null)
					apkList.add(homeContentEntity);
			}else if (dir.isDirectory()) {
				// scanDepth goes up on entering a directory and down on leaving it, so it is back
				// at 0 when a scan ends. A directory 51 levels deep is skipped with its subtree.
				if( scanDepth >= 50 ){
					return;
				}else{
					scanDepth ++ ;
				}
				File[] subFiles = dir.listFiles();
				if (subFiles != null && subFiles.length > 0) {
					for (File file : subFiles) {
						scanApks( context,file);
					}
				}
				scanDepth -- ;
			}
		} catch (Exception e) {
		}
	}
	
	// Same delete-create-serialize sequence as writeList, but it prints exceptions and closes the
	// file stream in finally.
	public static void saveList(File souFile,List<SearchContentEntity> listS){
		FileOutputStream fos = null;
		try {
			if (souFile.exists()) {
				souFile.delete();
			}
			if (!souFile.exists()) {
				souFile.createNewFile();
			}
			fos = new FileOutputStream(souFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(listS);
			oos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}
	}
	
	// Same reading logic as readList, for IconifiedText lists: returns null on a missing file or
	// on any read error.
	public static List<IconifiedText> readIconifiedList(File souFile){
		if(!souFile.exists()){
			return null;
		}
		List<IconifiedText> listS  = null;
		try {
			FileInputStream fis = new FileInputStream(souFile);
			ObjectInputStream ois = new ObjectInputStream(fis);
			listS = (ArrayList) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listS;
	}
	
	// Uses the full path as the FileInfo path and the bare file name as the display name, with the
	// same type 3 as the MediaStore entries.
	public static   SearchContentEntity createEntity(Context context ,String fileName,String fullPath){
		NewSearchCenter.FileInfo fileInfo = new NewSearchCenter.FileInfo();
		fileInfo.path = fullPath;
		fileInfo.showName = fileName ;
		SearchContentEntity homeContentEntity = new SearchContentEntity();
		homeContentEntity.setType(3);
		homeContentEntity.setFileInfo(fileInfo);
		return homeContentEntity ;
	}
	
	// Takes the videos from VideoProvider and keeps those whose path exists on disk, using the
	// video title as the display name; a null or empty result adds nothing.
	public static void scanVideos(Context context ) {
		try {
			VideoProvider videoProvider = new VideoProvider(context);
			List<Video> finalVideo = videoProvider.getVideos();
			if(finalVideo != null && finalVideo.size()> 0){
				for (Video video : finalVideo) {
					File file = null;
					String path = video.getPath();
					String showName = video.getTitle();
					file = new File(path);
					if (file.exists()) {
						NewSearchCenter.FileInfo fileInfo = new NewSearchCenter.FileInfo();
						fileInfo.path = file.getPath();
						fileInfo.showName = showName ;
						SearchContentEntity homeContentEntity = new SearchContentEntity();
						homeContentEntity.setType(3);
						homeContentEntity.setFileInfo(fileInfo);
						if(videoList != null)
							videoList.add(homeContentEntity);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

   // MediaStore.Files requires API level 11, which this annotation declares.
   @TargetApi(11)
public static void scanDocs(Context context) {
		try {
			Uri mDocUri;
			mDocUri = MediaStore.Files.getContentUri("external");
			final String key_DATA = "_data";
			final String key_TITLE = "title";
			final String key_DATE_MODIFIED = "date_modified";
			final String txt = "'text/plain'"; //".txt"
			final String pdf = "'application/pdf'" ;//".pdf" 
			final String word = "'application/msword'" ;//".doc"
			final String key_MIME_TYPE = "mime_type"; 
			
			ContentResolver mContentResolver = context.getContentResolver();
			Cursor mCursor ;
			// Quoted MIME literals are written straight into an IN clause instead of bound
			// arguments; this matches text/plain, PDF, MS Word and text/txt rows, ordered by
			// date_modified.
			mCursor = mContentResolver.query(mDocUri,null, key_MIME_TYPE + " in ("+txt+","+pdf+", "+word+", 'text/txt')",null, key_DATE_MODIFIED);
			while (mCursor.moveToNext()) {
				String path = mCursor.getString(mCursor.getColumnIndex(key_DATA));
				File file = null  ;
				file = new File(path);
				String showName = mCursor.getString(mCursor.getColumnIndex(key_TITLE));

				if (file.exists()) {
					NewSearchCenter.FileInfo fileInfo = new NewSearchCenter.FileInfo();
					fileInfo.path = file.getPath();
					fileInfo.showName = showName ;
					SearchContentEntity homeContentEntity = new SearchContentEntity();
					homeContentEntity.setType(3);
					homeContentEntity.setFileInfo(fileInfo);
					if(docList != null)
						docList.add(homeContentEntity);
				}
			}
			try {
				mCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

   @TargetApi(11)
private static void scanZips(Context context) {
		try {
			Uri mDocUri;
			mDocUri = MediaStore.Files.getContentUri("external");
			final String key_DATA = "_data";
			final String key_TITLE = "title";
			final String key_DATE_MODIFIED = "date_modified";
			final String zip = "application/zip";//".zip"
			final String key_MIME_TYPE = "mime_type"; 
			ContentResolver mContentResolver = context.getContentResolver();
			Cursor mCursor ;
			mCursor = mContentResolver.query(mDocUri,null, key_MIME_TYPE + "=?",new String[]{zip}, key_DATE_MODIFIED);
			while (mCursor.moveToNext()) {
				String path = mCursor.getString(mCursor.getColumnIndex(key_DATA));
				File file = null  ;
				file = new File(path);
				String showName = mCursor.getString(mCursor.getColumnIndex(key_TITLE));

				if (file.exists()) {
					NewSearchCenter.FileInfo fileInfo = new NewSearchCenter.FileInfo();
					fileInfo.path = file.getPath();
					fileInfo.showName = showName ;
					SearchContentEntity homeContentEntity = new SearchContentEntity();
					homeContentEntity.setType(3);
					homeContentEntity.setFileInfo(fileInfo);
					if(zipList != null)
						zipList.add(homeContentEntity);
				}
			}
			try {
				mCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    // Queries every external audio row with no filter, ordered by TITLE_KEY, and keeps rows whose
    // file exists, with TITLE as the display name.
    public static void scanMusic(Context context) {
		Cursor mCursor = null;
		try {
			Uri mMusicUri;
			mMusicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			final String key_DATA = "_data";

			ContentResolver mContentResolver = context.getContentResolver();
			mCursor = mContentResolver.query(mMusicUri, null, null, null, android.provider.MediaStore.Audio.Media.TITLE_KEY);

			while (mCursor.moveToNext()) {
				String path = mCursor.getString(mCursor.getColumnIndex(key_DATA));
				File file = new File(path);
				
				// getColumnIndexOrThrow throws if the TITLE column is missing; the catch below
				// then ends the scan, and musicList keeps whatever rows were added before.
				String showName = mCursor.getString(mCursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.TITLE));
				if (file.exists()) {
					NewSearchCenter.FileInfo fileInfo = new NewSearchCenter.FileInfo();
					fileInfo.path = file.getPath();
					fileInfo.showName = showName ;
					SearchContentEntity homeContentEntity = new SearchContentEntity();
					homeContentEntity.setType(3);
					homeContentEntity.setFileInfo(fileInfo);
					if(musicList != null)
						musicList.add(homeContentEntity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (mCursor != null)
					mCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
