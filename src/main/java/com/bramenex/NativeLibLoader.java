/*
 * Fetches an archive, unpacks it and loads a native library from it. ensurePlugins picks the step
 * to start from: it loads directly if the plugin folder exists, unpacks if the archive is already
 * saved, and otherwise downloads first. Unpacking runs on TaskExecutors and the load step is
 * posted back to the Launcher's handler. A successful load sets the static loaded flag and calls
 * onSuccess, after which ensurePlugins returns at once.
 */
package com.bramenex;

import android.content.Context;

import com.bramenex.download.DownloadUtils;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi.ResultCallback;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.data.FileUtils;
import com.sollanix.mobiletool.ArchiveExtractor;
import com.sollanix.mobiletool.NetworkUtils;

import java.io.File;

public class NativeLibLoader {
	private static String pluginUrl = Setting.defaultServerUrl + "resource/download/windowsplug_1.rar";
	/**
	 * Set only after System.load succeeds, and never reset.
	 */
	private static boolean loaded = false;

	/**
	 * If Launcher.getInstance returns null, the load step is skipped and the callback gets no
	 * result. OutOfMemoryError is an Error, not an Exception, so it needs its own catch for the
	 * cleanup to run.
	 */
	private static void extractInBackground(final Context context, final String archivePath, final String destDir,
			final ResultCallback callback) {
		TaskExecutors.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					ArchiveExtractor.extractRar(archivePath, destDir);

					if (Launcher.getInstance(context) != null) {
						Launcher.getInstance(context).getHandler().post(new Runnable() {

							@Override
							public void run() {
								loadLibrary(context, destDir, callback);
							}
						});
					}
				} catch (OutOfMemoryError e) {
					deleteArchive(context, callback);
				} catch (Exception e) {
					deleteArchive(context, callback);
				}
			}
		});
	}

	/**
	 * Returns without calling the callback when a load has already succeeded or when
	 * NetworkUtils.isMobileConnected is false.
	 */
	public static void ensurePlugins(final Context context, boolean testConect, final ResultCallback callback) {
		if (loaded || !NetworkUtils.isMobileConnected(context)) {
			return;
		}

		// without the flag, the plugins are only fetched over Wi-Fi
		if (!testConect) {
			if (!NetworkUtils.isWifiConnected(context)) {
				return;
			}
		}

		// The folder's existence alone chooses the path, and loadLibrary then checks for the
		// library file itself.
		final String dir = context.getFilesDir()+"/windowsplugs/";
		final File libDir = new File(dir);
		if (!libDir.exists()) {
			final String archivePath = DownloadUtils.buildSavePath(context, pluginUrl, "");
			if (!new File(archivePath).exists()) {
				FileDownloader downloader = new FileDownloader(context, pluginUrl, "", archivePath);
				// The listener does not inspect the event: any event from the downloader creates
				// the folder and starts unpacking.
				downloader.setListener(new EventPool().new NoOpListener() {
					@Override
					public void onOperate(EventPool.OperateEvent event) {
						if (!libDir.exists()) {
							libDir.mkdir();
						}
						extractInBackground(context, archivePath, dir, callback);
					}
				});
			} else {
				if (!libDir.exists()) {
					libDir.mkdir();
				}
				extractInBackground(context, archivePath, dir, callback);
			}
		} else {
			loadLibrary(context, dir, callback);
		}
	}

	public static boolean isLoaded() {
		return loaded;
	}

	/**
	 * lib must end with a separator, because the file path is made by concatenation:
	 * ".../windowsplugs/" + "armeabi/libfreerdp-android.so". A missing file or a failed load
	 * cleans up and returns false.
	 */
	public static boolean loadLibrary(Context context, String lib, ResultCallback callback) {
		if (!new File(lib + "armeabi/libfreerdp-android.so").exists()) {
			deleteArchive(context, callback);
			return false;
		}

		try {
			System.load(lib + "armeabi/libfreerdp-android.so");
		} catch(Exception e){
			deleteArchive(context, callback);
			return false;
		} catch(UnsatisfiedLinkError e) {
			deleteArchive(context, callback);
			return false;
		}

		loaded = true;
		if (callback != null) {
			callback.onSuccess(null);
		}

		return true;
	}

	// Every failure ends here: the archive and the plugin folder go, and the callback is told.
	private static void deleteArchive(Context context, ResultCallback callback) {
		// The path is built from pluginUrl in the same way as in ensurePlugins, so it names the
		// same saved archive.
		final String archivePath = DownloadUtils.buildSavePath(context, pluginUrl, "");
		File file = new File(archivePath);
		if (file.exists()) {
			file.delete();
		}
		// ensurePlugins downloads again only while the plugin folder is missing
		FileUtils.deleteDir(context.getFilesDir() + "/windowsplugs/");
		if (callback != null) {
			callback.onFailure(null);
		}
	}
}
