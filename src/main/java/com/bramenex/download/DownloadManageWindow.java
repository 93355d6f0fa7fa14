/*
 * Shows a window that lists download entries read from DownloadManageDB and lets the user pause,
 * resume, redownload, open or delete them through a bound DownLoadService. The constructor
 * inflates the layout, and initViews wires the buttons, builds the list adapter, starts loadTasks
 * and binds the service. Handler message 0 (service connected) and message 1 (tasks loaded) can
 * arrive in either order. Both call resumeUnfinished and push the shared taskList and
 * downloadService into the adapter. Destructive actions go through a popup built by
 * showDeletePopup, whose rows call back into onClick and are told apart by their label text.
 * onRemoved clears the service listeners and unbinds.
 */
package com.bramenex.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.mobiletool.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadManageWindow extends SuperWindow implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private View rootView;
	private ListView listView;
	private FrameLayout bottomLayout;
	private DownloadListAdapter adapter;
	DownloadManageDB manageDb;
	private View divider;
	private Button editButton;
	private Button dirButton;
	private Button clearAllButton;
	private Button deleteButton;
	private TextView emptyView;
	private AbsoluteLayout.LayoutParams layoutParams;
	private View popupView;
	PopupWindow popupWindow;
	/**
	 * Toggled by the edit button and forced on by a long click; each change is mirrored to the
	 * adapter, which the click handlers query through isEditMode.
	 */
	boolean editMode = false;
	/**
	 * Starts as an empty list handed to the adapter, then is replaced as a whole by loadTasks; it
	 * becomes null if the database returns null.
	 */
	private List<DownloadInfo> taskList = new ArrayList<>();
	private Context context21;
	/**
	 * Stays null until onServiceConnected delivers the LocalBinder's service.
	 */
	DownLoadService downloadService = null;

	public DownloadManageWindow(Context context,
								AbsoluteLayout.LayoutParams layoutParams) {
		super(context);
		context21 = context;
		setLayoutParams(layoutParams);
		this.layoutParams = layoutParams;
		createView(LayoutInflater.from(context));
		addView(rootView, Setting.makeLayoutParams(0, 0, layoutParams.width,
				layoutParams.height));

	}

	/**
	 * Created in initViews and kept so releaseService can unbind the same connection.
	 */
	public ServiceConnection serviceConnection;

	/**
	 * 启动下一个等待的任务，并刷新服务返回的链接对应的条目
	 */
	private void resumeDownload() {
		// Does nothing before the service is bound and the adapter exists; deletion of a selected
		// entry calls this so the freed slot goes to a waiting task.
		if (downloadService != null && adapter != null) {
			downloadService.startNextWaitingTask();
			String url = downloadService.getPausedUrl();
			if (url != null)
				adapter.refreshItem(url, DownloadTask.STATUS_DOWNLOADING);
		}
	}

	/**
	 * manageDb must exist before loadTasks, because its background runnable reads it. The handler
	 * belongs to the thread running the constructor, so message 1 is handled only after this
	 * method returns and the adapter is set.
	 */
	private void initViews() {
		editButton = (Button) rootView.findViewById(R.id.edit);
		bottomLayout = (FrameLayout) rootView.findViewById(R.id.fl_bottom);
		listView = (ListView) rootView.findViewById(R.id.download_listView);
		listView.setOnItemClickListener(this);
		clearAllButton = (Button) rootView.findViewById(R.id.clearALL);
		dirButton = (Button) rootView.findViewById(R.id.btn_godir);
		clearAllButton.setOnClickListener(this);
		deleteButton = (Button) rootView.findViewById(R.id.delete);
		divider = rootView.findViewById(R.id.line);
		deleteButton.setOnClickListener(this);

		clearAllButton.setTextSize(Setting.scaleMedium(14));
		dirButton.setTextSize(Setting.scaleMedium(14));
		deleteButton.setTextSize(Setting.scaleMedium(14));
		editButton.setTextSize(Setting.scaleMedium(14));
		clearAllButton.setPadding(Setting.size10, Setting.size3, Setting.size10,
				Setting.size3);
		dirButton.setPadding(Setting.size10, Setting.size3, Setting.size10,
				Setting.size3);
		deleteButton.setPadding(Setting.size10, Setting.size3, Setting.size10,
				Setting.size3);
		editButton.setPadding(Setting.size10, Setting.size3, Setting.size10,
				Setting.size3);
		manageDb = new DownloadManageDB(context21);
		loadTasks();

		updateButtonState();

		emptyView = (TextView) rootView.findViewById(R.id.text_empty);
		emptyView.setVisibility(View.GONE);
		emptyView.setTextSize(Setting.scaleMedium(12));
		listView.setEmptyView(emptyView);
		// The bottom bar is size50 high, the divider sits just above it, and the list's bottom
		// margin of size50 + size1 keeps its last row clear of both.
		FrameLayout.LayoutParams linearParams2 = (FrameLayout.LayoutParams) bottomLayout
				.getLayoutParams();
		linearParams2.height = Setting.size50;
		bottomLayout.setLayoutParams(linearParams2);
		FrameLayout.LayoutParams linearParams3 = (FrameLayout.LayoutParams) (divider)
				.getLayoutParams();
		linearParams3.bottomMargin = Setting.size50;
		divider.setLayoutParams(linearParams3);
		FrameLayout.LayoutParams listParams = (FrameLayout.LayoutParams) (listView)
				.getLayoutParams();
		listParams.bottomMargin = Setting.size50 + Setting.size1;
		listView.setLayoutParams(listParams);
		// downloadService is still null here since binding happens at the end of this method;
		// handler message 0 later passes the real service to the adapter.
		adapter = new DownloadListAdapter(context21, taskList, new DownloadListAdapter.OnCheckChangeListener() {

			@Override
			public void onCheckChanged(boolean isChecked, DownloadInfo info) {
				updateSelection(isChecked, info);
			}
		},
				downloadService, listView);
		listView.setAdapter(adapter);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The assignment flips editMode and tests the new value, so entering edit mode
				// shows "complete", reveals the redownload button and switches delete to
				// per-selection delete.
				if (editMode = !editMode) {
					editButton
							.setText(context21.getString(R.string.complete));
					clearAllButton.setVisibility(View.VISIBLE);
					deleteButton.setText(context21
							.getString(R.string.favorite_btn_delete));
					// The "#dedede" text colour marks delete and redownload as having no selection
					// yet; updateSelection switches both to "#52585c" once an entry is picked.
					deleteButton.setTextColor(Color.parseColor("#dedede"));
					clearAllButton
							.setText(context21.getString(R.string.re_download));
					clearAllButton.setTextColor(Color.parseColor("#dedede"));
				} else {
					editButton
							.setText(context21.getString(R.string.favorite_btn_edit));
					clearAllButton.setVisibility(View.GONE);
					deleteButton.setText(context21
							.getString(R.string.clear_all));
					deleteButton.setTextColor(Color.parseColor("#52585c"));
				}
				adapter.setEditMode(editMode);
			}

		});
		dirButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Launcher.getInstance(context21).showMyComputer(1);
			}

		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// Marks selected the first entry whose name equals the pressed entry's name, then
				// enters edit mode just as the edit button would.
				DownloadInfo info = taskList.get(position);
				for (int j = 0; j < taskList.size(); j++) {

					DownloadInfo model = taskList.get(j);
					if (model.getName().equals(info.getName())) {
						model.setSelected(true);
						break;
					}
				}
				editMode = true;

				editButton.setText(context21.getString(R.string.complete));
				clearAllButton.setVisibility(View.VISIBLE);
				deleteButton
						.setText(context21.getString(R.string.favorite_btn_delete));
				deleteButton.setTextColor(Color.parseColor("#dedede"));
				clearAllButton
						.setText(context21.getString(R.string.re_download));
				clearAllButton.setTextColor(Color.parseColor("#dedede"));

				// These override the colours set a few lines above, since one entry is now
				// selected.
				deleteButton.setTextColor(Color.parseColor("#52585c"));
				clearAllButton.setTextColor(Color.parseColor("#52585c"));
				adapter.setEditMode(editMode);

				return true;
			}

		});
		Intent intent = new Intent(context21, DownLoadService.class);
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className,
										   IBinder service) {
				// Only a DownLoadService.LocalBinder is accepted. The rest of the work is posted
				// as message 0 so it runs on the handler's thread, like message 1.
				if (service == null)
					return;
				if (service instanceof DownLoadService.LocalBinder) {
					DownLoadService.LocalBinder binder = (DownLoadService.LocalBinder) service;
					downloadService = binder.getService();
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
			}
		};
		// BIND_AUTO_CREATE creates the service if it is not running; the connection callback
		// arrives later.
		context21.bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Called by both handler messages. Whichever of "service bound" and "tasks loaded" comes
	 * second does the actual restart, because the first call either returns here or finds an empty
	 * list. The state is set to STATUS_PAUSED before startDownload, so that is the status
	 * sent.
	 */
	private synchronized void resumeUnfinished() {
		if (downloadService == null)
			return;
		for (DownloadInfo info : taskList) {
			// An entry stored as downloading that the service does not hold is restarted. Setting
			// it to STATUS_PAUSED first keeps the other handler message from matching it again.
			if (info.getState().equals(DownloadTask.STATUS_DOWNLOADING)
					&& !DownLoadService.isUrlQueued(info.getFilePath())) {
				info.setState(DownloadTask.STATUS_PAUSED);
				startDownload(info.getFilePath(), info.getType(),
						info.getState());
			}
		}
	}

	/**
	 * With no entries, edit and delete are dimmed to 0.8 alpha, and edit and redownload are
	 * disabled; otherwise all are restored.
	 */
	private void updateButtonState() {
		if (taskList.size() == 0) {
			ViewCompat.setAlpha(editButton, 0.8F);
			ViewCompat.setAlpha(deleteButton, 0.8F);
			editButton.setEnabled(false);
			clearAllButton.setEnabled(false);
		} else {
			ViewCompat.setAlpha(editButton, 1);
			ViewCompat.setAlpha(deleteButton, 1);
			editButton.setEnabled(true);
			clearAllButton.setEnabled(true);
		}
	}

	/**
	 * what 0 means the service just connected; what 1 means loadTasks replaced taskList. Both
	 * require the adapter, so a message handled earlier is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case 0:
					if (adapter != null) {
						resumeUnfinished();
						adapter.setDownloadService(downloadService);
					}
					break;
				case 1:
					if (adapter != null) {
						resumeUnfinished();
						// setData is needed because loadTasks swapped in a new list object that
						// the adapter does not yet hold.
						adapter.setData(taskList, downloadService);
						updateButtonState();
					}
					break;
			}
		};
	};

	/**
	 * The launcher's load toast is dismissed when there are no entries or the service reports no
	 * active tasks. The empty view is shown only for the no-entries case.
	 */
	public void checkEmptyState() {
		if (taskList == null || taskList.size() == 0
				|| (downloadService != null && downloadService
						.countActiveTasks() <= 0))
			Launcher.getInstance(context21).dismissLoadToast();
		if (taskList == null || taskList.size() == 0)
			emptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on TaskExecutors. For each entry, size comes from the saved file and progress is
	 * size/displaySize as a percent, e.g. "2.5MB" of "10MB" gives 25. A total of 0 or an
	 * unparsable total leaves progress at 0. A theme or font type such as "theme|x|y" yields alias
	 * "x" and extra "y".
	 */
	public void loadTasks() {
		TaskExecutors.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				final List<DownloadInfo> list = manageDb.loadAll();
				if (list != null) {
					for (DownloadInfo info : list) {
						info.setSize(DownloadUtils.getFileSizeText(context21,
								info.getSavePath()));
						if (info.getDisplaySize() != null)
							info.setTotalSize(info.getDisplaySize());
						if (info.getSize() != null
								&& info.getDisplaySize() != null) {
							String sizeStr = info.getSize();
							String totalStr = info.getDisplaySize();
							sizeStr = sizeStr.replace("MB", "");
							totalStr = totalStr.replace("MB", "");
							float size = 0;
							float total = 0;
							try {
								size = Float.valueOf(sizeStr);
							} catch (Exception e) {
							}
							try {
								total = Float.valueOf(totalStr);
							} catch (Exception e) {
							}
							int percent = 0;
							if (total != 0)
								percent = (int) (size / total * 100);
							info.setProgress(percent);
						}
						if (info.getType().startsWith("theme")
								|| info.getType().startsWith("font")) {
							String[] types = info.getType().split("\\|");
							if (types.length > 1) {
								info.setAlias(info.getType().split("\\|")[1]);
							}
							if (types.length > 2) {
								info.setExtra(info.getType().split("\\|")[2]);
							}
						}
					}
				}
				// The list is assigned on the executor thread; message 1 then moves the rest of
				// the work to the handler's thread.
				taskList = list;
				handler.sendEmptyMessage(1);
			}
		});
	}

	public void releaseService() {
		// Any failure while releasing the service is swallowed so removal of the window continues.
		try {
			// Listeners are cleared before unbinding so the service stops calling back into this
			// window.
			if (downloadService != null)
				downloadService.clearListeners();
			if (serviceConnection != null)
				context21.unbindService(serviceConnection);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// size is read before any removal. The reverse loops below index from it, so removing
		// entry i never shifts an unvisited index.
		int size = taskList.size();
		switch (v.getId()) {
			case R.id.clearALL:
				// The clear-all button acts only while it shows the redownload label, which it has
				// only in edit mode.
				if (clearAllButton.getText().equals(
						context21.getString(R.string.re_download))) {
					showDeletePopup(
							null,
							context21.getString(R.string.sure_to_redownload), "");
				}
				break;
			case R.id.delete:
				// Outside edit mode the delete button reads clear_all and offers to clear
				// everything; in edit mode it reads favorite_btn_delete and offers to delete the
				// selected entries.
				if (deleteButton
						.getText()
						.equals(context21
								.getString(R.string.clear_all))){
					showDeletePopup(
							null,
							context21.getString(R.string.clear_task),
							context21.getString(R.string.clear_task_and_file));}
				else if (deleteButton
						.getText()
						.equals(context21
								.getString(R.string.favorite_btn_delete)))
					showDeletePopup(null,
							context21.getString(R.string.delete_task),
							context21.getString(R.string.delete_task_and_file));
				break;
			case R.id.delete_task:
				// The popup's first row is told apart by its text: clear tasks only, delete
				// selected tasks only, redownload selected, or redownload one tagged entry.
				if (((TextView) v.findViewById(R.id.first)).getText()
						.equals(context21.getString(R.string.clear_task))) {
					// Only entries in STATUS_DOWNLOADING are paused and cleaned up in the service.
					// Saved files stay on disk.
					for (int i = 0; i < taskList.size(); i++) {
						DownloadInfo info = taskList.get(i);
						if (info.getState().equals(DownloadTask.STATUS_DOWNLOADING)) {
							if (downloadService != null) {
								downloadService.pauseTask(info.getFilePath());
								downloadService.cleanupTask(info.getFilePath());
							}
						}
					}
					taskList.clear();
					manageDb.deleteAll();
					checkEmptyState();
					adapter.notifyDataSetChanged();
				} else if (((TextView) v.findViewById(R.id.first)).getText()
						.equals(context21.getString(R.string.delete_task))) {
					// Selected entries are removed by object while walking backwards, and each
					// removal is also deleted from the database by savePath. Saved files stay on
					// disk.
					for (int i = size - 1; i >= 0; i--) {
						DownloadInfo info = taskList.get(i);
						if (info.isSelected()) {
							if (info.getState().equals(DownloadTask.STATUS_DOWNLOADING)) {
								if (downloadService != null)
									downloadService.pauseTask(info.getFilePath());
							}
							taskList.remove(info);
							manageDb.deleteByPath(info.getSavePath());
							if (downloadService != null)
								downloadService.cleanupTask(info.getFilePath());
							// Runs once per removed entry, so each freed slot can start a waiting
							// task.
							resumeDownload();
							checkEmptyState();
						}
					}
					adapter.notifyDataSetChanged();
				} else if (((TextView) v.findViewById(R.id.first)).getText()
						.equals(context21
								.getString(R.string.sure_to_redownload))) {
					// A first pass deletes each selected entry's saved file and clears it in the
					// service; the second pass below restarts them.
					for (int i = 0; i < taskList.size(); i++) {
						DownloadInfo info = taskList.get(i);
						if (info.isSelected()) {
							File file = new File(info.getSavePath());
							if (file.exists())
								file.delete();
							downloadService.cleanupTask(info.getFilePath());
						}
					}
					int needToWait = 0;
					for (int index = 0; index < taskList.size(); index++) {
						DownloadInfo info = taskList.get(index);
						if (info.isSelected()) {
							// At most 3 tasks are started at once. startService is delivered
							// later, so countActiveTasks does not yet include tasks started in
							// this loop, and needToWait counts them. With 1 active and 4 selected,
							// two start and two are marked STATUS_WAITING.
							if (needToWait
									+ downloadService.countActiveTasks() < 3) {
								needToWait++;
								startDownload(info.getFilePath(),
										info.getType(),
										DownloadTask.STATUS_DOWNLOADING);
								info.setSize("0MB");
								info.setProgress(0);
								info.setState(DownloadTask.STATUS_DOWNLOADING);
								adapter.saveItem(info);
								adapter.refreshItem(info.getFilePath(),
										DownloadTask.STATUS_DOWNLOADING);
							} else {
								// Marks the task enabled in the service before it is queued as
								// waiting.
								downloadService
										.setTaskEnabled(info.getFilePath(), true);
								startDownload(info.getFilePath(),
										info.getType(),
										DownloadTask.STATUS_WAITING);
								info.setState(DownloadTask.STATUS_WAITING);
								info.setSize("0MB");
								info.setProgress(0);
								adapter.saveItem(info);
								adapter.refreshItem(info.getFilePath(),
										DownloadTask.STATUS_WAITING);
							}
						}
					}
				} else if (((TextView) v.findViewById(R.id.first)).getText()
						.equals(context21.getString(R.string.re_download))) {
					// The tag is present only when onItemClick opened the popup for one finished
					// entry whose file is missing.
					if (v.getTag() != null) {
						DownloadInfo info = (DownloadInfo) v.getTag();
						File file = new File(info.getSavePath());
						if (file.exists())
							file.delete();
						info.setSize("0MB");
						info.setProgress(0);
						info.setState(DownloadTask.STATUS_DOWNLOADING);
						startDownload(info.getFilePath(), info.getType(),
								DownloadTask.STATUS_DOWNLOADING);
						adapter.saveItem(info);
						adapter.refreshItem(info.getFilePath(),
								DownloadTask.STATUS_DOWNLOADING);
					}
				}
				// An empty list restores the non-edit labels, and the edit and delete buttons are
				// disabled.
				if (taskList.size() == 0) {
					editButton
							.setText(context21.getString(R.string.favorite_btn_edit));
					ViewCompat.setAlpha(editButton, 0.8F);
					editButton.setEnabled(false);

					if (clearAllButton.getVisibility() == View.VISIBLE)
						clearAllButton.setVisibility(View.GONE);
					deleteButton
							.setText(context21.getString(R.string.clear_all));
					ViewCompat.setAlpha(clearAllButton, 0.8F);
					deleteButton.setEnabled(false);
				}
				if (popupWindow != null)
					popupWindow.dismiss();
				break;
			case R.id.delete_task_and_file:
				// The second row also removes saved files: either for every entry, followed by
				// clearing the list and database, or only for the selected entries.
				if (((TextView) v.findViewById(R.id.second)).getText()
						.equals(context21
								.getString(R.string.clear_task_and_file))) {
					for (int i = size - 1; i >= 0; i--) {
						DownloadInfo info = taskList.get(i);
						if (info.getState().equals(DownloadTask.STATUS_DOWNLOADING)) {
							if (downloadService != null) {
								downloadService.pauseTask(info.getFilePath());
								downloadService.cleanupTask(info.getFilePath());
							}
						}
						File file = new File(info.getSavePath());
						if (file.exists()) {
							file.delete();
						}
					}
					taskList.clear();
					manageDb.deleteAll();
					checkEmptyState();
					adapter.notifyDataSetChanged();
				} else if (((TextView) v.findViewById(R.id.second)).getText()
						.equals(context21
								.getString(R.string.delete_task_and_file))) {
					// Walks backwards for the same reason as the selected-delete branch, removing
					// each selected entry and its database row after pausing and deleting its
					// file.
					for (int i = size - 1; i >= 0; i--) {
						DownloadInfo info = taskList.get(i);
						if (info.isSelected()) {
							if (info.getState().equals(DownloadTask.STATUS_DOWNLOADING)) {
								if (downloadService != null) {
									downloadService.pauseTask(info.getFilePath());
									downloadService.cleanupTask(info
											.getFilePath());
								}
							}
							File file = new File(info.getSavePath());
							if (file.exists()) {
								file.delete();
							}
							taskList.remove(info);
							manageDb.deleteByPath(info.getSavePath());
						}
					}
					checkEmptyState();
					adapter.notifyDataSetChanged();
				}
				if (popupWindow != null)
					popupWindow.dismiss();
				if (taskList.size() == 0) {
					editButton
							.setText(context21.getString(R.string.favorite_btn_edit));
					ViewCompat.setAlpha(editButton, 0.8F);
					editButton.setEnabled(false);

					if (clearAllButton.getVisibility() == View.VISIBLE)
						clearAllButton.setVisibility(View.GONE);
					deleteButton
							.setText(context21.getString(R.string.clear_all));
					ViewCompat.setAlpha(clearAllButton, 0.8F);
					deleteButton.setEnabled(false);
				}
				break;
			case R.id.cancel:
				// The cancel row only closes the popup; nothing in the list changes.
				popupWindow.dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// In edit mode a tap flips the entry's selection and swaps the row's checkbox image
		// directly, then syncs the button colours.
		if (adapter.isEditMode()) {
			DownloadInfo info = taskList.get(position);
			boolean isSelect = info.isSelected();
			ImageView checkBoxImg = (ImageView) view.findViewById(R.id.check);
			info.setSelected(isSelect = !isSelect);
			if (info.isSelected()) {
				checkBoxImg.setImageResource(R.drawable.bg_selected);
			} else {
				checkBoxImg.setImageResource(R.drawable.bg_unselected);
			}

			updateSelection(info.isSelected(), info);
		} else {
			if (taskList != null) {
				DownloadInfo info = taskList.get(position);
				if (!adapter.isEditMode()) {
					// An entry in STATUS_DOWNLOADING is paused in the service and moves to
					// STATUS_PAUSED.
					if (info.getState().equals(DownloadTask.STATUS_DOWNLOADING)) {
						if (downloadService != null) {
							downloadService.pauseTask(info.getFilePath());
						}
						info.setState(DownloadTask.STATUS_PAUSED);
						adapter.saveItem(info);
						adapter.refreshItem(info.getFilePath(),
								DownloadTask.STATUS_PAUSED);
					} else if (info.getState().equals(
							DownloadTask.STATUS_PAUSED)) {
						// When the service is missing or cannot take another task, only the row is
						// shown as STATUS_WAITING. The entry's own state is left as it is and not
						// saved.
						if (downloadService == null
								|| !downloadService.canStartTask()) {
							if (downloadService != null)
								downloadService.setTaskEnabled(
										info.getFilePath(), true);
							adapter.refreshItem(info.getFilePath(),
									DownloadTask.STATUS_WAITING);
						} else {
							// A URL the service still has queued is resumed in place; otherwise a
							// fresh start request is sent.
							info.setState(DownloadTask.STATUS_DOWNLOADING);
							if (downloadService != null
									&& DownLoadService.isUrlQueued(info
											.getFilePath())) {
								downloadService.resumeTask(info.getFilePath());
							} else {
								startDownload(info.getFilePath(),
										info.getType(),
										DownloadTask.STATUS_DOWNLOADING);
							}
							adapter.saveItem(info);
							adapter.refreshItem(info.getFilePath(),
									DownloadTask.STATUS_DOWNLOADING);
						}
					} else if (info.getState().equals(DownloadTask.STATUS_WAITING)) {
						// A waiting entry starts only when the service can take another task;
						// otherwise the tap does nothing.
						if (downloadService != null
								&& downloadService.canStartTask()) {
							info.setState(DownloadTask.STATUS_DOWNLOADING);
							if (downloadService != null
									&& DownLoadService.isUrlQueued(info
											.getFilePath())) {
								downloadService.resumeTask(info.getFilePath());
							} else {
								startDownload(info.getFilePath(),
										info.getType(),
										DownloadTask.STATUS_DOWNLOADING);
							}
							adapter.saveItem(info);
							adapter.refreshItem(info.getFilePath(),
									DownloadTask.STATUS_DOWNLOADING);
						}
					} else {
						// For any other state, the saved file is opened if it exists; otherwise a
						// one-row redownload popup tagged with this entry is shown.
						File file = new File(info.getSavePath());
						if (file.exists()) {
							DownloadUtils.openDownloadedFile(info, context21);
						} else {
							if (info.getFilePath() != null) {
								showDeletePopup(info, context21.getString(R.string.re_download), "");
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onRemoved() {
		super.onRemoved();
		// Called when the window is taken down, so the service connection does not outlive it.
		releaseService();
	}

	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
		// The stored params also set the popup width in showDeletePopup.
		this.layoutParams = layoutParams;
		setLayoutParams(layoutParams);
		rootView.setLayoutParams(Setting.makeLayoutParams(0, 0,
				layoutParams.width, layoutParams.height));
	}

	public View createView(LayoutInflater inflater) {
		// initViews depends on rootView being assigned first, since it looks up every child view
		// through it.
		rootView = inflater
				.inflate(R.layout.download_manage_layout, null);
		initViews();
		return rootView;
	}

	/**
	 * Selecting marks every entry sharing this savePath as selected and darkens both action
	 * buttons. Deselecting counts the entries still selected and lightens the buttons only when
	 * the count reaches 0; for example, deselecting one of two selected entries leaves the buttons
	 * dark.
	 */
	private void updateSelection(boolean isSelect, DownloadInfo info) {
		if (isSelect) {
			deleteButton.setTextColor(Color.parseColor("#52585c"));
			clearAllButton.setTextColor(Color.parseColor("#52585c"));
			for (int i = 0, size = taskList.size(); i < size; i++) {
				DownloadInfo item = taskList.get(i);
				if (item.getSavePath().equals(info.getSavePath())) {
					item.setSelected(isSelect);
				}
			}
		} else {
			int count = 0;
			for (Iterator<DownloadInfo> iterator = taskList.iterator(); iterator
					.hasNext();) {
				DownloadInfo item = iterator.next();
				if (item.isSelected()) {
					count++;
				}
			}
			if (count == 0) {
				deleteButton.setTextColor(Color.parseColor("#dedede"));
				clearAllButton.setTextColor(Color.parseColor("#dedede"));
			}
		}
	}

	/**
	 * Sends the request as Intent extras "url", "type", "status" and "isShowWnd". startService
	 * delivers it to the service later, which is why callers cannot rely on countActiveTasks or
	 * isUrlQueued reflecting it right away.
	 */
	public void startDownload(String url, String type, String state) {
		Intent intent = new Intent();
		intent.setClass(context21, DownLoadService.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("type", type);
		bundle.putString("status", state);
		bundle.putBoolean("isShowWnd", true);
		intent.putExtras(bundle);
		context21.startService(intent);
		Launcher.getInstance(context21).hideLoadToast();
	}

	/**
	 * Each call inflates a new popup and replaces popupWindow, so onClick and cancel always
	 * dismiss the latest one. An empty secondText hides the second row and uses two-thirds of
	 * pop_height, e.g. 300 becomes 200.
	 */
	public void showDeletePopup(DownloadInfo info, String firstText,
	        String secondText) {
		popupView = LayoutInflater.from(context21).inflate(
		        R.layout.download_delete_pop_layout, null);
		popupWindow = new PopupWindow(popupView, layoutParams.width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setContentView(popupView);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The popup is given a background drawable so outside touches can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.dialog);
		RelativeLayout firstButton = (RelativeLayout) popupView
		        .findViewById(R.id.delete_task);
		RelativeLayout secondButton = (RelativeLayout) popupView
		        .findViewById(R.id.delete_task_and_file);
		RelativeLayout close = (RelativeLayout) popupView
		        .findViewById(R.id.cancel);// 关闭popup
		// popup高度
		int height = context21.getResources().getDimensionPixelSize(
		        R.dimen.pop_height);
		if (TextUtils.isEmpty(secondText)) {
			height = 2 * height / 3;
			secondButton.setVisibility(View.GONE);
		} else {
			height = context21.getResources().getDimensionPixelSize(
			        R.dimen.pop_height);
			secondButton.setVisibility(View.VISIBLE);
		}

		TextView firstTextView = ((TextView) popupView.findViewById(R.id.first));
		TextView secondTextView = ((TextView) popupView
		        .findViewById(R.id.second));

		firstTextView.setText(firstText);
		secondTextView.setText(secondText);
		if (info != null)
			firstButton.setTag(info);
		popupWindow.setHeight(height);
		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);
		close.setOnClickListener(this);
		// The negative y offset of bar height plus popup height places the popup directly above
		// the bottom bar instead of below it.
		popupWindow.showAsDropDown(bottomLayout, 0,
		        -(bottomLayout.getHeight() + height));
	}
}
