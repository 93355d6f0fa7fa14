/*
 * Shows, behind a gesture lock, a grid of the apps that SystemInfo.getHiddenApps returns.
 * initViews builds the grid and its adapter over an empty list. initListeners then either shows a
 * dialog holding a GestureLock or, once unlocked, starts loading. Loading runs on TaskExecutors,
 * and the grid update is posted to the handler so that views change on the handler's thread.
 * setTitle treats the title as a search query that narrows the grid by name or pinyin.
 */
package com.bramenex;

import com.ixvaria.theme.ThemeManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bramenex.control.GestureLock;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.mobiletool.SystemInfo.PInfo;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.TaskExecutors;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsPane extends AbstractWindow implements View.OnClickListener {
	/**
	 * Set only when a gesture succeeds and never cleared, so later initListeners calls on this
	 * pane skip the dialog.
	 */
	private boolean unlocked = false;
	private GridView appsGrid;
	private AppGridAdapter appsAdapter;
	private GridView contentView;
	/**
	 * Written by the background load, read on the handler thread and by filterApps; release sets
	 * it to null.
	 */
	private ArrayList<PInfo> apps;

	public InstalledAppsPane(Context context, Handler handler, AbsoluteLayout.LayoutParams layoutParams, InstalledAppsWnd w) {
		super(context, handler, layoutParams, w);
	}

	/**
	 * A null result from getHiddenApps becomes an empty list, so the adapter and filterApps
	 * receive a list.
	 */
	private void loadApps() {
		TaskExecutors.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				apps = SystemInfo.getHiddenApps(context);
				if (apps == null) {
					apps = new ArrayList<PInfo>();
				}

				refreshGrid();
			}
		});
	}

	private void refreshGrid() {
		handler.post(new Runnable() {
            @Override
            public void run() {
                // The column count is the pane width divided by the column width with integer
                // division: a width of 1000 with gridColumnWidth 240 gives 4 columns, and a width
                // narrower than one column gives 0.
                appsGrid.setNumColumns(layoutParams.width / Setting.gridColumnWidth);
                appsAdapter.setItems(apps, layoutParams);
            }
        });
	}

	public void filterApps(String filterStr) {
    	// Before initViews has created the adapter, the query is ignored.
    	if(null != appsAdapter) {
			if (null != filterStr) {
                filterStr.replace(" ", "");
                // Every run of whitespace is removed, so "my app" is searched as "myapp".
                filterStr = filterStr.replaceAll("\\s*", "");
			}
    		List<PInfo> showList=new ArrayList<PInfo>();
			if (TextUtils.isEmpty(filterStr)) {
				// An empty or null query shows the whole list, passed as the apps instance itself
				// rather than as a copy.
				showList = apps;
			} else {
				int iSize = apps.size();
				for (int i = 0; i < iSize; i++) {
					PInfo info = apps.get(i);
					String name = info.appname.toString().trim();
					// An app is kept when its trimmed name contains the query as a case-sensitive
					// substring, or when the pinyin of the name contains the pinyin of the query.
					if (name.indexOf(filterStr.toString()) != -1 || PinyinHelper.getInstance().toPinyin(name).indexOf(PinyinHelper.getInstance().toPinyin(filterStr)) != -1) {
						showList.add(info);
					}
				}
			}
			appsAdapter.setItems(showList, layoutParams);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public View getView() {
		return contentView;
	}

	@Override
	public void initListeners() {
		if (!unlocked) {
			final CommonDialog dialog = new CommonDialog(context);
			dialog.setIconId(R.drawable.icon_alert);
			dialog.setDialogTitle(context.getString(R.string.LockHintTips));
			dialog.setWithMargin(false);

			SharedPreferences preferences = context.getSharedPreferences("lock", Activity.MODE_PRIVATE);
			preferences.getString("lock_key", null);
			GestureLock view = new GestureLock(context);
			view.setBackgroundColor(0x70000000);
			// Any result other than "cancel" counts as a correct gesture: the dialog closes, the
			// pane is marked unlocked and the apps load. "cancel" closes the dialog and makes the
			// window reload its mode and rebuild its list.
			view.setResultCallback(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent event) {
                    dialog.cancel();
                    if (!event.getPara().equals("cancel")) {
                        unlocked = true;
                        loadApps();
                    }else{
						window.loadMode();
						window.rebuildList();
					}
				}
            });
			
			dialog.setOperationListener(new EventPool().new NoOpListener() {
				
				@Override
				public void onOperate(EventPool.OperateEvent event) {
					// Only the "Close" operation gets a reaction here, and it is the same window
					// reload that a cancelled gesture performs.
					if("Close".equals(event.getPara())){
						window.loadMode();
						window.rebuildList();
					}
					
				}
			});
			dialog.setView(view);
			dialog.setHeight(Setting.scaleDp(500, false));
			dialog.setAutoDismiss(false);
			dialog.show();
		} else {
			loadApps();
		}
	}

	@Override
	public void initViews() {
		contentView = (GridView) GridView.inflate(context, R.layout.fos_vertical_apps_customize_pane, null);
		appsGrid = (GridView) contentView.findViewById(R.id.apps_customize_grid_content);
		// Keeps a list that was already loaded; otherwise it starts empty so that the adapter has
		// a list to show.
		if (apps == null) {
			apps = new ArrayList<PInfo>();
		}
		appsAdapter = new AppGridAdapter(context, apps, layoutParams, this);
		appsGrid.setNumColumns(layoutParams.width / Setting.gridColumnWidth);
		appsGrid.setAdapter(appsAdapter);
		appsGrid.setSelector(R.color.transparent);
		appsGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				PInfo info = (PInfo) appsAdapter.getItem(position);
				// Returning true consumes the long press, so onItemClick does not also fire and
				// launch the app.
				getWindow().showAppMenu(info, null);
				return true;
			}
		});
		appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				getWindow().hideToolBar();
				PInfo info = (PInfo) appsAdapter.getItem(position);
				// Hides the toolbar first, then launches the app by its package name and class
				// name.
				ThemeManager.launchApp(context, info.pname, info.cname);
			}
		});
	}

	@Override
	public void relayout(AbsoluteLayout.LayoutParams layoutParams) {
		// The field is stored first because refreshGrid and filterApps read it. The adapter then
		// receives the full list, which drops any active filter, and the column count is not
		// recomputed here.
		this.layoutParams = layoutParams;
		contentView.setLayoutParams(layoutParams);
		if (appsAdapter != null) {
			appsAdapter.setItems(apps, layoutParams);
		}
	}

	@Override
	public void release() {
		// Only the list reference is dropped; the grid and the adapter stay in place.
		apps = null;
		
	}

	@Override
	public void setTitle(String title) {
		filterApps(title);
	}

}
