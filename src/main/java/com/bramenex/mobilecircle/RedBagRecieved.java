/*
 * Lists the red bags the current user has received in a pull-to-refresh list, twenty per request,
 * and opens a detail window when a row is tapped. onCreate inflates the layout, then initViews
 * inflates it again, keeps that second view, shows the empty message and a loading dialog and
 * fetches page 0. bindListeners wires pull-down, pull-up and row taps. Every fetch goes through
 * loadRedBags: its success callback hands the list to showRedBags, and its failure callback rolls
 * pageIndex back. showRedBags reads pageIndex to choose between replacing and appending rows.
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
import com.bramenex.mobilecircle.adapter.RedBagReceivedAdapter;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.RedBagEntity;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class RedBagRecieved implements SubWindow {
	private Context context;
	private View rootView;
	private TextView tvEmpty;
	private PullToRefreshListView pLvContent;
	private LoadingDialog loading;
	/**
	 * Rows per request; initViews passes the literal 20 for the first load instead.
	 */
	private int pageSize = 20;
	/**
	 * Page number sent as start; 0 makes showRedBags replace the rows instead of appending.
	 */
	private int pageIndex = 0;
	private RedBagReceivedAdapter adapter;
	/**
	 * Handed to the adapter on the first result and changed in place afterwards.
	 */
	private ArrayList<RedBagEntity> items = new ArrayList<RedBagEntity>();
	public RedBagRecieved(Context context) {
		this.context = context;
	}
	@Override
	public View getView() {
		return rootView;
	}
	@Override
	public void onCreate() {
		rootView = FrameLayout.inflate(context, R.layout.recovery_redbag, null);
		if (items == null) {
			items = new ArrayList<RedBagEntity>();
		}
		initViews();
		bindListeners();
	}
	private void bindListeners() {
		pLvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Back to page 0 so the result replaces the existing rows.
				pageIndex = 0;
				loadRedBags(pageIndex, pageSize);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number, not an item offset, is passed as start. It is raised before the
				// request and undone in onFailure.
				pageIndex++;
				loadRedBags(pageIndex, pageSize);
			}
		});
		pLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The position is shifted by one before indexing, so position 1 opens items[0].
				if(items.get(arg2-1)==null){
					return;
				}
				RedBagEntity entity=items.get(arg2-1);
				Launcher launcher=Launcher.getInstance(context);
				if(launcher!=null){
					// The cast needs context to be the Launcher itself; the detail window gets the
					// red bag id as a string.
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
		tvEmpty.setText(context.getString(R.string.redbag_never_recieved));
		pLvContent.setVisibility(View.GONE);
		if (loading == null) {
			loading = new LoadingDialog();
		}
		// Closed only in onCancel, which also ends the pull animation.
		loading.show(context, true);
		loadRedBags(0, 20);

	}
	private void loadRedBags(int start, int count) {
		MobileCircleApi.getReceivedList(context, Setting.loadUserInfo(context).UserName, start, count,
				new MobileCircleApi.ResultCallback() {
					@Override
					public void onCancel(String errorMsg) {
						// Only this callback closes the loading dialog and ends the pull
						// animation; onSuccess and onFailure leave both as they are.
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
						// The guard keeps the index at 0 when a first load or pull-down fails; a
						// failed pull-up from 2 to 3 returns it to 2, so the next pull-up asks for
						// 3 again.
						if (pageIndex != 0) {
							pageIndex--;
						}
					}

				});

	}
	protected void showRedBags(ArrayList<RedBagEntity> list) {
		// The empty message is hidden only when rows arrive; an empty result leaves whichever view
		// was already showing.
		if (list != null && list.size() != 0) {
			pLvContent.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.GONE);
		}
		// The first result, from any page, builds the adapter over items; later results replace
		// the rows when pageIndex is 0 and append otherwise.
		if (adapter == null) {
			this.items.addAll(list);
			adapter = new RedBagReceivedAdapter(context, this.items);
			pLvContent.setAdapter(adapter);
		} else {
			// After pages 0 and 1 give 40 rows, a pull-down clears them and shows only the new 20.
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
