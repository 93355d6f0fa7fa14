/*
 * A five-tab pager of income details. initView creates one pull-to-refresh list per tab up front.
 * Selecting a tab loads it only while its list has no adapter, and after that loads come from pull
 * gestures on that list. loadTab makes the adapter on first use (PetListAdapter for tab 0,
 * IncomeAdapter for the others), requests GetIncomeDetail.aspx with a Date value derived from the
 * tab and that tab's page counter, and passes the answer to the adapter. The five page counters
 * are read and written only through getPage and setPage, so each tab pages on its own.
 */
package com.bramenex.pet;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.mobilecircle.adapter.MyPagerAdapter;
import com.bramenex.mobilecircle.view.CommonTabScrollView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 收益明细的tab多页框
 */
public class PetIncomeTabView extends BaseHolder {

	/**
	 * 宠物商城的tab
	 */
	public CommonTabScrollView tabView;

	public PetIncomeTabView(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_common_tab;
	}

	private MyPagerAdapter pagerAdapter;

	private ArrayList<View> pageViews;

	/**
	 * Nothing loads here. The first request for a tab comes from selecting it.
	 */
	@Override
	public void bindData() {

	}

	@Override
	public void initView() {
		tabView=(CommonTabScrollView) findView(R.id.tabview);
		String[] tabs=context.getResources().getStringArray(R.array.pet_shop_tabs);
		// The tab titles come from pet_shop_tabs. Their order has to match the five pages added
		// below.
		tabView.setTabs(tabs,layoutId);
		
		pageViews=new ArrayList<View>();
		// The index in pageViews is the tab index used by loadTab, buildUrl and the page counters,
		// so the order 0 to 4 matters.
		pageViews.add(createTabPage(0));
		pageViews.add(createTabPage(1));
		pageViews.add(createTabPage(2));
		pageViews.add(createTabPage(3));
		pageViews.add(createTabPage(4));
		
		pagerAdapter=new MyPagerAdapter(pageViews);
		tabView.getViewPager().setAdapter(pagerAdapter);
		tabView.setOnTabSelectListener(new CommonTabScrollView.OnTabSelectListener() {
			
			@Override
			public void onTabSelected(int index) {
				// The cast works because every page was built by createTabPage.
				ListView listView = ((PullToRefreshListView) pageViews.get(index))
						.getRefreshableView();
				// An adapter means the tab has loaded before, so coming back to it does not send
				// another request.
				if (listView.getAdapter() == null) {
					loadTab(index);
				}

			}
		});
	}
	
	
	
	
	// 构造单个tab界面的listView
	private PullToRefreshListView createTabPage(final int page) {
		// page is captured by the listeners below, so each list refreshes only its own tab.
		final PullToRefreshListView listView = (PullToRefreshListView) View.inflate(
				context, R.layout.layout_refreshlist, null);
		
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
				setPage(page, 0);
				loadTab(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The counter is left as it is, so the next page of this tab is requested.
				loadTab(page);
			}
		});

		return listView;
	}
	
	/**
	 * Zero-based index of the next page to request, one per tab.
	 */
	private int pageOfTab1 = 0;
	private int pageOfTab2 = 0;
	private int pageOfTab3 = 0;
	private int pageOfTab4 = 0;
	private int pageOfTab0 = 0;
	
	private void setPage(int tab,int value){
		// Tab values outside 0 to 4 are ignored.
		if(tab==0){
			pageOfTab0=value;
		}else if(tab==1){
			pageOfTab1=value;
		}else if(tab==2){
			pageOfTab2=value;
		}else if(tab==3){
			pageOfTab3=value;
		}else if(tab==4){
			pageOfTab4=value;
		}
	}
	
	private int getPage(int tab){
		if(tab==0){
			return pageOfTab0;
		}else if(tab==1){
			return pageOfTab1;
		}else if(tab==2){
			return pageOfTab2;
		}else if(tab==3){
			return pageOfTab3;
		}else if(tab==4){
			return pageOfTab4;
		}
		// Tab values outside 0 to 4 read as page 0.
		return 0;
	}
	
	// 加载tab内容
	private void loadTab(final int tab) {
		final PullToRefreshListView listView = (PullToRefreshListView) pageViews.get(tab);
		if (listView.getRefreshableView().getAdapter() == null) {
			// Tab 0 shows its rows with PetListAdapter; tabs 1 to 4 show IncomeInfo rows with
			// IncomeAdapter.
			if(tab==0){
				listView.setAdapter(new PetListAdapter(context) );
			}else{
				IncomeAdapter pageAdapter = new IncomeAdapter(context );
				listView.setAdapter(pageAdapter);	
			}
		}
		NetworkUtils.request(context, buildUrl(tab), null, XmlDom.class, false, true,
				new NetworkUtils.NetworkCallback<XmlDom>() {
					@Override
					public void onSuccess(XmlDom resultObj, String resultJsonStr) {
						try {
							if(listView.z()!=null){
								((TextView)listView.z()).setText(R.string.no_data);
							}
							if (resultObj != null) {
								// page 0 replaces the rows, later pages append; the next pull-up asks for the next page
								Object adapter = listView.y();
								// The same callback serves both adapter types, so the adapter's
								// type decides which addPage runs.
								if (adapter instanceof PetListAdapter) {
									((PetListAdapter) adapter).addPage(resultObj, getPage(tab) == 0);
								} else {
									((IncomeAdapter) adapter).addPage(resultObj, getPage(tab) == 0);
								}
								// Example: on tab 2 with counter 0, the answer replaces the rows
								// and the counter becomes 1, so the next pull-up on tab 2 sends
								// Page=1.
								setPage(tab, getPage(tab) + 1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(NetworkUtils.NetworkFialEnum failType, String resultCode,
							String resultMessgae) {
						// A failure leaves the tab's counter unchanged, so a retry asks for the
						// same page.
						if (listView.z() != null) {
							((TextView) listView.z()).setText(R.string.no_data);
						}
						ToastUtils.show(context, context.getString(R.string.net_error));
					}

					@Override
					public void onRequestSent(String taskId) {

					}

					@Override
					public void onResponse(String url) {
						// Called on both outcomes, so the refresh indicator always stops.
						listView.onRefreshComplete();
					}

				});
	}
	
	// 构建收益明细的url
	private String buildUrl(int tab) {
		String url = "";
		// Tab-to-Date mapping: tab 0 gives 1, tab 1 gives 2, tabs 2 to 4 give 0, and any other
		// value gives 1. The starting 2 is always overwritten.
		int type =2;
		if(tab==0){
			type=1;
		}else if(tab==1){
			type=2;
		}else if(tab==2 ||tab==3||tab==4){
			type=0;
		}else{
			type=1;
		}
		int page=getPage(tab);
		
		 // The fingerprint input is the user name, then Date, then page. On tab 3, page 1, for
		 // user "u", that is Date=0&Page=1 with fingerprint input "u01".
		 url = Setting.serverBaseUrl +
		 "api/makemoney/GetIncomeDetail.aspx?UserName=" +
				 Setting.loadUserInfo(context).getUserName()
				 +"&Date="+type+"&Page="
				 +page+"&PageSize=20&FingerPrint="
				 +UserInfo.getFingerPrint(Setting.loadUserInfo(context).getUserName()+type+page);
		return url;
	}
	
	/**
	 * Rows are kept in arrival order, one IncomeItem per IncomeInfo element.
	 */
	public class IncomeAdapter extends BaseAdapter {
		ArrayList<IncomeItem> items = new ArrayList<PetIncomeTabView.IncomeItem>();
		private Context context;
		String coinSuffix;

		public IncomeAdapter(Context context) {
			this.context = context;
			// The coin suffix is read once and added to every amount.
			coinSuffix = context.getString(R.string.gold_coin);
		}

		/**
		 * Adds the rows of one answer page, an IncomeInfo element each (Title, Describe, Coins,
		 * AddDate); the first page replaces the rows.
		 */
		void addPage(XmlDom dom, boolean firstPage) {
			if (firstPage) {
				// Rows are cleared before parsing, so a first page without IncomeInfo elements
				// empties the list.
				items.clear();
			}
			List<XmlDom> infos = dom.tags("IncomeInfo");
			if (infos != null) {
				for (XmlDom info : infos) {
					IncomeItem item = new IncomeItem();
					item.title = info.text("Title");
					item.desc = info.text("Describe");
					item.amount = info.text("Coins");
					item.date = info.text("AddDate");
					items.add(item);
				}
			}
			// Notifies even when nothing was added, so a cleared list is redrawn.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IncomeViewHolder holder = null;
			// Sizes and paddings are applied only to newly inflated rows. Recycled rows already
			// have them.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.layout_income_detail_item, null);
				holder = new IncomeViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.descView = (TextView) convertView
						.findViewById(R.id.tv_des);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.coinView = (TextView) convertView
						.findViewById(R.id.tv_coin);
				holder.titleView.setTextSize(Setting.scaleMedium(14));
				holder.coinView.setTextSize(Setting.scaleMedium(14));
				holder.descView.setTextSize(Setting.scaleMedium(10));
				holder.dateView.setTextSize(Setting.scaleMedium(10));
				
				holder.dateView.setPadding(0, Setting.size10, 0, 0);
				holder.descView.setPadding(0, Setting.size10, 0, 0);
				int padding = Setting.size20;
				convertView.setPadding(padding, padding, padding, padding);
				convertView.setTag(holder);
			} else {
				holder = (IncomeViewHolder) convertView.getTag();
			}
			IncomeItem item = items.get(position);
			// The amount is shown as sent, with "+" in front and the coin suffix after it.
			holder.coinView.setText("+" + item.amount + coinSuffix);
			holder.titleView.setText(item.title);
			holder.descView.setText(item.desc);
			holder.dateView.setText(item.date);

			return convertView;
		}

	}

	/**
	 * One income row. The fields hold the element texts unchanged, with no parsing.
	 */
	private class IncomeItem {
		String title;
		String desc;
		String date;
		String amount;

	}

	/**
	 * Caches a row's four TextViews in the row's tag.
	 */
	public static class IncomeViewHolder {
		private TextView titleView;

		private TextView descView;
		private TextView dateView;
		private TextView coinView;
	}
	
}
