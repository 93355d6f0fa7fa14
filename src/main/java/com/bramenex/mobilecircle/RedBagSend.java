/*
 * Lists the red bags the current user has sent, fetched twenty at a time through
 * MobileCircleApi.getRecoveryList into a pull-to-refresh list, and opens a detail window for a
 * tapped row. initViews inflates the layout a second time after onCreate, keeps that view, shows
 * the never-sent message with a loading dialog and loads page 0. The pull listeners move pageIndex
 * and call loadRedBags. Its callbacks either pass the result to showRedBags or undo the page step
 * on failure, and showRedBags uses pageIndex to replace or extend the shown rows.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.RedBagDetailWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.RedBagRecoveryAdapter;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.RedBagEntity;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class RedBagSend implements SubWindow {
	private Context context;
	private View rootView;
	private TextView tvEmpty;
	private PullToRefreshListView pLvContent;
	private LoadingDialog loading;
	/**
	 * Rows per request; the first load in initViews passes the literal 20.
	 */
	private int pageSize = 20;
	/**
	 * Page number sent as start; at 0, showRedBags clears the rows before adding new ones.
	 */
	private int pageIndex = 0;
	private RedBagRecoveryAdapter adapter;
	/**
	 * Given to the adapter on the first result and changed in place afterwards.
	 */
	private ArrayList<RedBagEntity> items = new ArrayList<RedBagEntity>();
	public RedBagSend(Context context) {
		this.context = context;
	}
	@Override
	public View getView() {
		return rootView;
	}
	@Override
	public void onCreate() {
		rootView = FrameLayout.inflate(context, R.layout.recovery_redbag, null);
		initViews();
		bindListeners();
	}
	private void bindListeners() {
		pLvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to page 0 makes the result replace the current rows.
				pageIndex = 0;
				loadRedBags(pageIndex, pageSize);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page index itself goes out as start. It is incremented first and decremented
				// in onFailure.
				pageIndex++;
				loadRedBags(pageIndex, pageSize);
			}
		});
		pLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Row positions are taken one higher than item indexes, so position 1 opens
				// items[0].
				if(items.get(arg2-1)==null){
					return;
				}
				RedBagEntity entity=items.get(arg2-1);
				Launcher launcher=Launcher.getInstance(context);
				if(launcher!=null){
					// context must itself be the Launcher for this cast; the red bag id is passed
					// as a string.
					launcher.openWindow(new RedBagDetailWindow(context,((Launcher) context).createWindowLayoutParams(),entity.getRedBagId()+""),
							"QQRedbagDetail",context.getString(R.string.qq_redbag_detail),"");
				}

		
			}
		});
	}
	private void initViews() {
		rootView = FrameLayout.inflate(context, R.layout.recovery_redbag, null);
		tvEmpty = (TextView) rootView.findViewById(R.id.tv_empty);
		pLvContent = (PullToRefreshListView) rootView
				.findViewById(R.id.pl_content);
		tvEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setText(context.getString(R.string.redbag_never_send));
		pLvContent.setVisibility(View.GONE);
		if (loading == null) {
			loading = new LoadingDialog();
		}
		// Only onCancel closes this dialog.
		loading.show(context, true);
		loadRedBags(0, 20);

	}
	private void loadRedBags(int start, int count) {
		MobileCircleApi.getRecoveryList(context, Setting.loadUserInfo(context).UserName, start, count,
				new MobileCircleApi.ResultCallback() {
					@Override
					public void onCancel(String errorMsg) {
						// The dialog and the pull animation are ended only here, not in onSuccess
						// or onFailure.
						if (loading != null) {
							loading.dismiss();
							loading = null;
						}
						pLvContent.onRefreshComplete();

					}

					@Override
					public void onSuccess(Object obj) {
						@SuppressWarnings("unchecked")
						ArrayList<RedBagEntity> list = (ArrayList<RedBagEntity>) obj;
						showRedBags(list);

					}
					
					@Override
					public void onStart(String errorMsg) {
					
						
					}
					@Override
					public void onFailure(String errorMsg) {
						// A failed load at page 0 leaves the index at 0; a failed pull-up from 1
						// to 2 returns it to 1, so page 2 is asked for again next time.
						if (pageIndex != 0) {
							pageIndex--;
						}
					}

				});

	}
	protected void showRedBags(ArrayList<RedBagEntity> list) {
		// Rows replace the empty message only when some arrive; an empty result changes no
		// visibility.
		if (list != null && list.size() != 0) {
			pLvContent.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.GONE);
		}
		// Whatever page comes back first creates the adapter over items; later results replace or
		// append.
		if (adapter == null) {
			this.items.addAll(list);
			adapter = new RedBagRecoveryAdapter(context, this.items);
			pLvContent.setAdapter(adapter);
		} else {
			// With 40 rows from pages 0 and 1, a pull-down clears them and leaves just the new
			// page.
			if (pageIndex == 0) {
				this.items.clear();
			}
			this.items.addAll(list);
			adapter.notifyDataSetChanged();
		}

	}
	@Override
	public void onResume() {
		
		
	}
	@Override
	public void onPause() {
		
		
	}
	@Override
	public void onDestroy() {
		
		
	}
	@Override
	public void updateLayout(AbsoluteLayout.LayoutParams params) {
		
		
	}
	@Override
	public void dismiss() {
		
		
	}
}
