/*
 * A floating window holding one pull-to-refresh list of income details, loaded a page at a time
 * through GetIncomeDetail.aspx. The constructor sizes the window and the list from the given
 * layout params, sets up the list and starts the first load right away. Loads reuse one
 * PetListAdapter. pageNo is shared by the URL builder, the success callback and the pull-down
 * listener. onLayoutParamsChanged keeps the list filling the window when its size changes.
 */
package com.bramenex.pet;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

/**
 * 收益明细window
 */
public class PetIncomeWindow extends SuperWindow {
	private Context context;

	public PetIncomeWindow(Context context, AbsoluteLayout.LayoutParams layoutParams) {
		super(context);
		this.context = context;

		setLayoutParams(layoutParams);
		// The params are kept so later size changes can resize the list to match.
		this.layoutParams = layoutParams;

		// containerView and listView refer to the same inflated list.
		containerView = listView = (PullToRefreshListView) View.inflate(context, R.layout.layout_refreshlist, null);
		// The list fills the window from its top-left corner.
		containerView.setLayoutParams(new AbsoluteLayout.LayoutParams(this.layoutParams.width,
				this.layoutParams.height, 0, 0));
		this.addView(containerView);

		this.setClickable(true);
		this.setFocusable(true);

		// setupList runs before loadData, so the empty view and the refresh listeners are in place
		// before the first answer arrives.
		setupList();
		loadData();
	}

	private int pageNo = 0;

	private AbsoluteLayout.LayoutParams layoutParams;


	/**
	 * 从网络加载数据
	 */

	private void loadData(){
		// Runs when the window opens and from the refresh listeners. The adapter is created on
		// the first load and reused afterwards.
		if(listView.getRefreshableView().getAdapter() == null){
			PetListAdapter pageAdapter = new PetListAdapter(context );
			listView.setAdapter(pageAdapter);
		}
		NetworkUtils.request(context, buildUrl(), null, XmlDom.class, false, true, new NetworkUtils.NetworkCallback<XmlDom>() {
			@Override
			public void onSuccess(XmlDom resultObj, String resultJsonStr) {
				try {
					if(listView.z()!=null){
						((TextView)listView.z()).setText(R.string.no_data);
					}
					if (resultObj != null) {
						// page 0 replaces the rows, later pages append; the next pull-up asks for the next page
						((PetListAdapter) listView.y()).addPage(resultObj, pageNo == 0);
						// Example: the first load sends Page=0 and pageNo then becomes 1, so the
						// first pull-up sends Page=1.
						pageNo++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String resultCode, String resultMessgae) {
				if(listView.z()!=null){
					((TextView)listView.z()).setText(R.string.no_data);
				}
				// A failure leaves pageNo unchanged, so a retry asks for the same page.
				ToastUtils.show(context, context.getString(R.string.net_error));
			}
			@Override
			public void onRequestSent(String taskId) {
			}
			@Override
			public void onResponse(String url) {
				listView.onRefreshComplete();
			}

		});
	}


	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
		super.onLayoutParamsChanged(layoutParams);

		this.setLayoutParams(layoutParams);
		this.layoutParams = layoutParams;
		// The list is re-sized at offset 0,0 with the new width and height, so it keeps filling
		// the window.
		containerView.setLayoutParams(new AbsoluteLayout.LayoutParams(this.layoutParams.width,
				this.layoutParams.height, 0, 0));
	}

	PullToRefreshListView listView;
	View containerView;

	/**
	 * 构建收益明细url
	 * @return
	 */
	private String buildUrl(){
		// The fingerprint input is the user name followed by pageNo. For user "u" on page 3 it is
		// "u3". No Date value is part of it.
		return Setting.serverBaseUrl+
				"api/makemoney/GetIncomeDetail.aspx?UserName=" + Setting.loadUserInfo(context).getUserName()
				+"&Date=&Page="+pageNo
				+"&PageSize=20&FingerPrint="+UserInfo.getFingerPrint(Setting.loadUserInfo(context).getUserName()+pageNo);
	}

	@Override
	public void onRemoved() {
		// Nothing beyond the base removal. A request already sent still reports to its callback.
		super.onRemoved();

	}

	private void setupList(){
		// 设置没有数据时提示内容
		TextView emptyView=new TextView(context);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setText(R.string.DataLoadingTips);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextSize(Setting.scaleMedium(16));
		emptyView.setVisibility(View.GONE);
		listView.setEmptyView(emptyView);
		listView.getRefreshableView().setDividerHeight(1);
		listView.getRefreshableView().setDivider(context
				.getResources().getDrawable(R.drawable.bg_line_normal));
		listView.getRefreshableView().setSelector(R.drawable.touch_bg);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新
				pageNo = 0;
				// pageNo is reset before loading, so the answer replaces the rows.
				loadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
	}

}
