/*
 * A bound and started service that runs DownloadTask downloads keyed by URL, with at most three
 * counted as started at once. The static lists downloadTasks and taskUrls are parallel: the task
 * at index i belongs to the URL at index i. findTask depends on that, so additions and removals
 * touch both. onStartCommand builds tasks from intent extras and either starts each one or leaves
 * it waiting with its force-download flag set. As each task's callback, the service forwards
 * progress, errors and finishes to a general listener and to per-URL listeners. When a task
 * finishes, the service removes it, starts the next waiting task and updates its DownloadManageDB
 * record.
 */
package com.bramenex.download;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.ixvaria.theme.ThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadService extends Service implements DownloadTask.DownloadCallback {

	// 可控制的下载任务
	static List<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
	/**
	 * Per-URL callbacks, at most one per URL because addListener replaces any existing one.
	 */
	static Map<String, DownloadTask.DownloadCallback> taskListeners = Collections.synchronizedMap(new HashMap<String, DownloadTask.DownloadCallback>());
	// 某一队列的任务信息
	public static Map<String, DownloadInfo> taskInfos = Collections.synchronizedMap(new HashMap<String, DownloadInfo>());
	// 任务队列的url
	static List<String> taskUrls = new ArrayList<String>();

	protected Context appContext;
	private DownloadTask.DownloadCallback listener;

	public static boolean isUrlQueued(String url) {
		if (taskUrls != null && taskUrls.size() > 0 && url != null) {
			for (int i = 0; i < taskUrls.size(); i++) {
				if (url.equals(taskUrls.get(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts tasks whose isStarted is true; this class sets and clears that flag through
	 * setStartedValue.
	 */
	public int countActiveTasks() {
		int count = 0;
		if (downloadTasks != null) {
			for (DownloadTask task : downloadTasks) {
				if (task.isStarted()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Relies on the parallel lists: the index of the first matching URL is the index of its task.
	 */
	public DownloadTask findTask(String url) {
		if (url != null) {
			for (int i = 0; i < taskUrls.size(); i++) {
				String p = taskUrls.get(i);
				if (p != null && p.equals(url)) {
					return downloadTasks.get(i);
				}
			}
		}
		return null;
	}

	public class LocalBinder extends Binder {
		public DownLoadService getService() {
			return DownLoadService.this;
		}
	}

	private LocalBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent paramIntent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	/**
	 * Asks the system to start this service again; any failure is ignored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			Intent mIntent = new Intent(getApplicationContext(), DownLoadService.class);
			startService(mIntent);
		} catch (Exception e) {

		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	// 同时最多运行 3 个下载任务
	public boolean canStartTask() {
		return countActiveTasks() < 3;
	}

	/**
	 * Clearing the started flag frees a slot, but no waiting task is started here.
	 */
	public void pauseTask(String url) {
		DownloadTask task = findTask(url);
		if (task != null) {
			task.togglePause();
			task.setStartedValue(false);
		}
	}

	/**
	 * With no free slot nothing happens and nothing is reported. Clearing the force flag keeps
	 * startNextWaitingTask from starting it again.
	 */
	public void resumeTask(String url) {
		DownloadTask task = findTask(url);
		if (task != null && canStartTask()) {
			task.resume();
			task.setForceDownload(false);
			task.setStartedValue(true);
		}
	}

	// 可能已经有任务存在了
	@SuppressLint("WrongConstant")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 一个服务多个任务
		if (intent == null) {
			return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
		}

		Bundle bundle = intent.getExtras();

		if (bundle == null) {
			return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
		}

		String url = bundle.getString("url");// 接受传递过来的相应的数据
		String type = bundle.getString("type");
		String status = bundle.getString("status");
		boolean isShowWnd = bundle.getBoolean("isShowWnd");
		DownloadTask task = findTask(url);

		// A stopped task is resumed before any limit check, even when its URL is already queued.
		if (task != null && task.isStopped()) {
			task.resume();
		}

		// A URL already queued goes no further.
		if (!TextUtils.isEmpty(url) && !isUrlQueued(url)) {
			if (!canStartTask()) {
				// At the limit, only a request without a status is queued, unstarted and waiting,
				// and stored as STATUS_WAITING. A request with a status is dropped.
				if (TextUtils.isEmpty(status) && !TextUtils.isEmpty(url)) {
					DownloadTask task2 = new DownloadTask(appContext, url, type, false);
					task2.setCallback(this);
					task2.setForceDownload(true);
					task2.setStartedValue(false);
					downloadTasks.add(task2);
					taskUrls.add(url);
					saveTaskInfo(url, DownloadTask.STATUS_WAITING, type, isShowWnd);
				}
				return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
			}

			DownloadTask task2 = new DownloadTask(appContext, url, type, false);
			if (downloadTasks != null && downloadTasks.size() > 0) {
				// Every task added while others exist gets a pool size of 2; the first keeps
				// DownloadTask's default.
				task2.setThreadPoolSize(2);
			}
			// 将当前instance 传递进去,末尾自动调用service事件
			task2.setCallback(this);
			downloadTasks.add(task2);
			taskUrls.add(url);

			// A request with a status restores a known task: it is started, then paused and marked
			// waiting if the status says so. It is cached in taskInfos but not written to the
			// database.
			if (!TextUtils.isEmpty(status)) {
				task2.start();
				task2.setStartedValue(true);
				if (status.equals(DownloadTask.STATUS_PAUSED) || status.equals(DownloadTask.STATUS_WAITING)) {
					task2.setStartedValue(false);
					task2.togglePause();
					task2.setForceDownload(true);
				}
				DownloadInfo downInfo = createTaskInfo(url, status, type, isShowWnd);

				taskInfos.put(url, downInfo);
			} else {
				if (canStartTask()) {
					task2.setStartedValue(true);
					task2.start();
					saveTaskInfo(url, DownloadTask.STATUS_DOWNLOADING, type, isShowWnd);
				} else {
					task2.setStartedValue(false);
					saveTaskInfo(url, DownloadTask.STATUS_WAITING, type, isShowWnd);
					task2.setForceDownload(true);
				}

			}
			return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
		}
		return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
	}

	/**
	 * The per-URL listener stays registered; cleanupTask also removes it.
	 */
	public void removeTask(String url) {
		DownloadTask task = findTask(url);
		if (task != null) {
			task.cancel();
			downloadTasks.remove(task);
			taskUrls.remove(url);
			taskInfos.remove(url);
		}
	}

	/**
	 * Type strings for themes and fonts carry extra fields after '|': "font|Sans|x" sets alias
	 * "Sans" and extra "x".
	 */
	private DownloadInfo createTaskInfo(String url, String status, String type, boolean isShowWnd) {
		DownloadInfo downloadInfo = new DownloadInfo();
		String fname = DownloadUtils.buildFileName(this, url, type);
		downloadInfo.setFilePath(url);
		downloadInfo.setName(fname);
		downloadInfo.setType(type);
		downloadInfo.setState(status);
		downloadInfo.setEnabled(isShowWnd);

		downloadInfo.setSavePath(DownloadUtils.buildSavePath(this, url, type));
		if (downloadInfo.getType().startsWith("theme") || downloadInfo.getType().startsWith("font")) {
			String[] arr = downloadInfo.getType().split("\\|");
			if (arr.length > 1) {
				downloadInfo.setAlias(downloadInfo.getType().split("\\|")[1]);
			}
			if (arr.length > 2) {
				downloadInfo.setExtra(downloadInfo.getType().split("\\|")[2]);
			}
		}
		return downloadInfo;
	}

	/**
	 * Persists the record, caches it by URL and reloads an open download window.
	 */
	private void saveTaskInfo(String url, String status, String type, boolean isShowWnd) {
		DownloadInfo info = createTaskInfo(url, status, type, isShowWnd);
		DownloadManageDB downloadManageDB = new DownloadManageDB(appContext);
		downloadManageDB.saveDownload(info);
		taskInfos.put(url, info);
		refreshWindow();
	}

	/**
	 * 下载管理窗口开着时重新读入任务列表，新的和下完的任务随之显示
	 */
	private void refreshWindow() {
		DownloadManageWindow window = DownloadUtils.findDownloadWindow(appContext);
		if (window != null) {
			window.loadTasks();
		}
	}

	/**
	 * Runs only when a slot is free, and starts at most one waiting task: the first in list order.
	 */
	public void startNextWaitingTask() {
		if (canStartTask()) {
			for (DownloadTask task : downloadTasks) {
				if (task.isForceDownload()) {
					task.setForceDownload(false);
					task.start();
					// Holds the URL of the task this method just started.
					pausedUrl = task.getUrl();
					updateTaskStatus(task.getUrl(), DownloadTask.STATUS_DOWNLOADING);
					break;
				}
			}
		}
	}

	private String pausedUrl;

	public String getPausedUrl() {
		return pausedUrl;
	}

	@Override
	public synchronized void onFinished(String key, String fileName) {
		onTaskFinished(key, fileName);
	}

	/**
	 * removeTask runs before startNextWaitingTask so the finished task no longer counts against
	 * the limit. The per-URL listener was fetched earlier and is called last, after the database
	 * update.
	 */
	private void onTaskFinished(String key, String fileName) {
		// 下完了
		if (listener != null) {
			listener.onFinished(key, fileName);
		}
		DownloadTask.DownloadCallback tasklistener = taskListeners.get(key);

		removeTask(key);

		startNextWaitingTask();// 开启下next waiting task
		updateTaskInfo(key, fileName);
		if (tasklistener != null) {
			tasklistener.onFinished(key, fileName);
		}
	}

	/**
	 * The state is "1" when the package in the downloaded file is already installed, otherwise
	 * "0". The url field is set to the package name read from the info's save path, and the record
	 * is updated by the download URL.
	 */
	private void updateTaskInfo(String key, String fileName) {
		DownloadInfo downloadInfo = new DownloadInfo();

		DownloadUtils.fillFileSize(appContext, fileName, downloadInfo);

		if (isPackageInstalled(appContext, fileName)) {
			downloadInfo.setState("1");
		} else {
			downloadInfo.setState("0");
		}
		downloadInfo.setUrl(getPackageNameFromApk(appContext, downloadInfo.getSavePath()));

		DownloadManageDB downloadManageDB = new DownloadManageDB(appContext);

		downloadManageDB.updateByUrl(key, downloadInfo);
		refreshWindow();
	}

	/**
	 * Unlike removeTask, this also drops the per-URL listener; a null id is ignored.
	 */
	public void cleanupTask(String taskId) {
		if (taskId == null) {
			return;
		}

		if (downloadTasks != null) {
			if (findTask(taskId) != null) {
				DownloadTask task = findTask(taskId);
				downloadTasks.remove(task);
				task.cancel();
			}
		}
		taskInfos.remove(taskId);
		if (taskUrls != null) {
			taskUrls.remove(taskId);
		}
		if (taskListeners != null) {
			taskListeners.remove(taskId);
		}
	}

	public void setListener(DownloadTask.DownloadCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onError(String key, String fileName, String msg) {
		// The message "completely" is handled as a finish. Any other error leaves the task in the
		// lists.
		if (msg.equals("completely")) {
			onTaskFinished(key, fileName);
		} else {
			DownloadTask.DownloadCallback tasklistener = taskListeners.get(key);
			if (tasklistener != null) {
				tasklistener.onError(key, fileName, msg);
			}
			if (listener != null) {
				listener.onError(key, fileName, msg);
			}
		}

	}

	@Override
	public void onProgress(String key, String fileName, String filePath, int progress) {
		DownloadTask task = findTask(key);
		// Only the first progress event with no tag stores filePath as the tag and writes the
		// paths to the database.
		if (task != null && task.getTag() == null) {
			task.setTagValue(filePath);
			saveTaskField(key, filePath, task.getFilePath());
		}

		DownloadTask.DownloadCallback tasklistener = taskListeners.get(key);
		if (tasklistener != null) {
			tasklistener.onProgress(key, fileName, filePath, progress);
		}
		DownloadInfo info = taskInfos.get(key);
		// The general listener gets progress only for tasks whose info was enabled by isShowWnd;
		// per-URL listeners always get it.
		if (info != null && info.isEnabled()) {
			if (listener != null) {
				listener.onProgress(key, fileName, filePath, progress);
			}
		}
	}

	public void addListener(String url, DownloadTask.DownloadCallback listener) {
		removeListener(url);
		taskListeners.put(url, listener);
	}

	/**
	 * Reads the package name from the archive, then checks whether a package of that name is
	 * installed. A lookup failure or an unreadable archive gives false.
	 */
	public static boolean isPackageInstalled(Context context, String filePath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(appInfo.packageName, 0);
				if (pInfo == null) {
					return false;
				} else {
					return true;
				}
			} catch (Exception e) {
				return false;
			}

		} else {
			return false;
		}
	}

	public void clearListeners() {
		if (taskListeners != null) {
			taskListeners.clear();
		}
	}

	public void removeListener(String url) {
		DownloadTask.DownloadCallback l = taskListeners.get(url);
		if (l != null) {
			taskListeners.remove(url);
		}
	}

	public static void installApk(Context context, File file) {
		ThemeManager.installApk(context, file.getPath());
	}

	public void updateTaskStatus(String url, String status) {
		DownloadManageDB downloadManageDB = new DownloadManageDB(appContext);
		downloadManageDB.updateStatus(url, status);
	}

	/**
	 * Returns null when the archive cannot be parsed.
	 */
	public static String getPackageNameFromApk(Context context, String apkName) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkName, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				return packageInfo.applicationInfo.packageName;
			}
		} catch (Exception e) {

		}
		return null;
	}

	private void saveTaskField(String url, String filePath, String savePath) {
		DownloadManageDB downloadManageDB = new DownloadManageDB(appContext);
		downloadManageDB.updateSizeAndPath(url, filePath, savePath);
	}

	/**
	 * Sets the force flag on the first task with this URL: true marks it for startNextWaitingTask,
	 * false takes it out of that pick.
	 */
	public void setTaskEnabled(String key, boolean b) {
		if (key == null) {
			return;
		}

		if (downloadTasks.size() > 0) {
			for (DownloadTask task : downloadTasks) {
				if (task.getUrl().equals(key)) {
					task.setForceDownload(b);
					return;
				}
			}
		}
	}

}
