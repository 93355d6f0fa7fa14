/*
 * Shows a live folder whose contents come from a cursor loaded in the background. loadContents
 * cancels any running load and starts a LoadCursorTask, which queries through LiveFolderAdapter
 * and hands the cursor to a new adapter on the UI thread. onClose cancels a running load and
 * cleans up the adapter. Clicks launch either the base intent with the row id appended or the
 * item's own intent.
 */
package com.bramenex.launcher;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.bramenex.R;

import java.lang.ref.WeakReference;

/**
 * 实时文件夹，与Folder的定义一致
 * */
public class LiveFolder extends Folder {
	/**后台查询文件夹内容的异步任务*/
	private AsyncTask<LiveFolderInfo, Void, Cursor> loadTask;

	public LiveFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 根据文件夹信息创建文件夹，根据类型区别listview和gridview*/
	public static LiveFolder createLiveFolder(Context context, LauncherItem2 folderInfo) {
		// displayMode 2 selects the list layout and any other value the grid layout. folderInfo must
		// be a LiveFolderInfo, otherwise the cast throws.
		int layoutId = isListMode(folderInfo) ? R.layout.live_folder_list : R.layout.live_folder_grid;
		// The inflated root of either layout must be a LiveFolder, or the cast throws.
		return (LiveFolder) LayoutInflater.from(context).inflate(layoutId, null);
	}

	private static boolean isListMode(LauncherItem2 folderInfo) {
		return ((LiveFolderInfo) folderInfo).displayMode == 2;
	}

	@Override
	void onOpen() {
		super.onOpen();
		requestFocus();
	}

	/**
	 * 当前文件夹内Item被点击
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Every row view must carry a LiveFolderAdapter.ViewHolder tag, which says whether the row
		// came from the cursor.
		LiveFolderAdapter.ViewHolder holder = (LiveFolderAdapter.ViewHolder) view.getTag();
		// Cursor rows have no stored intent and launch the folder's base intent with this row's
		// id. Other rows launch the intent kept in the holder.
		if (holder.isCursorItem) {
			Intent baseIntent = ((LiveFolderInfo) this.info).baseIntent;
			if (baseIntent != null) {
				Intent intent = new Intent(baseIntent);
				Uri uri = baseIntent.getData();
				uri = uri.buildUpon().appendPath(Long.toString(holder.rowId)).build();
				intent.setData(uri);
				if (view != null) {
					Rect r = new Rect();
					view.getGlobalVisibleRect(r);
					// The launch proceeds even if setting the source bounds throws.
					try {
						intent.setSourceBounds(r);
					} catch (Throwable t) {
					}
				}
				launcher.startIntentSafely(intent, view);
				// The folder closes after a launch only when the launcher's fullScreen2 flag is
				// set.
				if (launcher.fullScreen2) {
					launcher.closeFolder(this);
				}
			}
		} else {
			// Rows without an intent do nothing on click.
			if (holder.intent != null) {
				if (view != null) {
					Rect r = new Rect();
					view.getGlobalVisibleRect(r);
					try {
						holder.intent.setSourceBounds(r);
					} catch (NoSuchMethodError e) { // setSourceBounds
					}
				}
				launcher.startIntentSafely(holder.intent, view);
				if (launcher.fullScreen2) {
					launcher.closeFolder(this);
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves long presses unconsumed, so this folder starts no drag from its
		// items.
		return false;
	}

	@Override
	void onClose() {
		super.onClose();
		// Only a task in the RUNNING state is cancelled.
		if(loadTask!=null&&loadTask.getStatus() == AsyncTask.Status.RUNNING){
			loadTask.cancel(true);
		}
		
		// The adapter may be absent if no load has finished, and cleanup runs only when one was
		// set.
		LiveFolderAdapter adapter = (LiveFolderAdapter) contentView.getAdapter();
		if (adapter != null) {
			adapter.cleanup();
		}
	}

	@Override
	void loadContents(LauncherItem2 folderInfo) {
		// A running load is cancelled so that an older cursor cannot replace the adapter for newer
		// contents.
		super.loadContents(folderInfo);
		if(loadTask!=null&&loadTask.getStatus() == AsyncTask.Status.RUNNING){
			// 取消正在后台执行的异步任务
			loadTask.cancel(true);
		}
		// folderInfo must be a LiveFolderInfo, otherwise the cast throws before the task starts.
		loadTask = new LoadCursorTask(this).execute((LiveFolderInfo) folderInfo);
	}

	/**实时文件夹数据库查询游标工具*/
	private static class LoadCursorTask extends AsyncTask<LiveFolderInfo, Void, Cursor> {
		/**实时文件夹数据*/
		private LiveFolderInfo info;
		/**实时文件夹*/
		private final WeakReference<LiveFolder> folderRef;

		/** 后台线程执行,获取一个后台线程用于查询cursor*/
		@Override
		protected Cursor doInBackground(LiveFolderInfo... params) {
			// The task holds the folder only weakly, so a folder that is gone yields a null cursor
			// instead of being kept alive.
			LiveFolder folder = folderRef.get();
			if (folder != null) {
				// info is stored here and read in onPostExecute, which AsyncTask runs after this
				// method returns.
				info = params[0];
				return LiveFolderAdapter.query(folder.launcher, info);
			}
			return null;
		}

		/**外面传操作对象*/
		private LoadCursorTask(LiveFolder folder) {
			folderRef = new WeakReference<LiveFolder>(folder);
		}

		/**在事件完成后重新初始化适配器*/
		@Override
		protected void onPostExecute(Cursor result) {
			// Every cursor that does not end up in an adapter is closed here or in onCancelled.
			if (!isCancelled()) {
				if (result != null) {
					// A live folder takes ownership of the cursor through the new adapter.
					LiveFolder folder = folderRef.get();
					if (folder != null) {
						Launcher launcher = folder.launcher;
						// 初始化该文件夹分组内的Items
						folder.setContentAdapter(new LiveFolderAdapter(launcher, info, result));
					} else {
						// The folder has been collected, so the cursor has no owner and is closed.
						result.close();
					}
				}
			} else if (result != null) {
				// A load cancelled after the query finished still closes its cursor.
				result.close();
			}
		}

		@Override
		protected void onCancelled(Cursor result) {
			// Runs instead of onPostExecute once the task is cancelled.
			if (result != null) {
				result.close();
			}
		}
	}
}
