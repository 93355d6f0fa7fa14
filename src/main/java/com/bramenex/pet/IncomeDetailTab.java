/*
 * Shows five pull-to-refresh income lists in a tab pager, and fills each list page by page from an
 * XML income-detail request. initView builds the five list pages. A tab's first data loads when it
 * is selected and its list has no adapter yet. Pull-down resets that tab's page counter to 0 and
 * reloads, while pull-up asks for the next page. loadPage sends the URL from buildUrl and on
 * success hands the XML to the tab's IncomeAdapter, which replaces rows on page 0 and appends them
 * otherwise; then the counter advances. The per-tab counters are the shared state, read through
 * getPage and written through setPage.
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
 * 收益明细tab
 */

public class IncomeDetailTab extends BaseHolder {

	public CommonTabScrollView tabView;

	private ArrayList<View> pageViews;
	private MyPagerAdapter pagerAdapter;

	/**
	 * Next page number to request for each of the five tabs. Each starts at 0, is reset to 0 by
	 * pull-down and goes up by one after each successful answer that has XML.
	 */
	private int tabPage1 = 0, tabPage2 = 0, tabPage3 = 0, tabPage4 = 0, tabPage0 = 0;

	public IncomeDetailTab(Context ctx, int width) {
		super(ctx, width);
	}

	/**
	 * Builds one list page whose pull listeners hold the tab index. The empty view starts hidden
	 * with the loading text, and loadPage later swaps that text for the no-data string.
	 */
	private View createPageView(final int page) {
		final PullToRefreshListView pageView = (PullToRefreshListView) View.inflate(context, R.layout.layout_refreshlist,
				null);
		TextView emptyTv = new TextView(context);
		emptyTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyTv.setText(R.string.DataLoadingTips);
		emptyTv.setGravity(Gravity.CENTER);
		emptyTv.setTextSize(Setting.scaleMedium(16));
		emptyTv.setVisibility(View.GONE);
		pageView.setEmptyView(emptyTv);

		pageView.getRefreshableView().setDividerHeight(1);

		pageView.getRefreshableView().setDivider(context.getResources().getDrawable(R.drawable.bg_line_normal));
		pageView.getRefreshableView().setSelector(R.drawable.touch_bg);

		pageView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(com.sollanix.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
				// Resetting to 0 first makes buildUrl ask for the first page and makes the adapter
				// clear the old rows.
				setPage(page, 0);
				loadPage(page);
			}

			@Override
			public void onPullUpToRefresh(com.sollanix.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
				loadPage(page);
			}
		});
		return pageView;
	}

	/**
	 * initView must have filled pageViews first, since page is used as an index into it. The
	 * adapter is created on first load, and onTabSelected checks for that adapter to decide
	 * whether a tab has loaded.
	 */
	private void loadPage(final int page) {
		final PullToRefreshListView listView = (PullToRefreshListView) pageViews.get(page);
		if (listView.getRefreshableView().getAdapter() == null) {
			listView.setAdapter(new IncomeAdapter(context));
		}
		NetworkUtils.request(context, buildUrl(page), null, XmlDom.class, false, true,
				new NetworkUtils.NetworkCallback<XmlDom>() {
					@Override
					public void onRequestSent(String url) {

					}

					@Override
					public void onSuccess(XmlDom obj, String msg) {
						try {
							if (listView.z() != null) {
								((TextView) listView.z()).setText(R.string.no_data);
							}
							if (obj != null) {
								// page 0 replaces the rows, later pages append; the next pull-up asks for the next page
								IncomeAdapter adapter = (IncomeAdapter) listView.y();
								adapter.addPage(obj, getPage(page) == 0);
								setPage(page, getPage(page) + 1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onResponse(String msg) {
						// Stops the pull indicator once a response arrives.
						listView.onRefreshComplete();
					}

					@Override
					public void onFailure(NetworkUtils.NetworkFialEnum errCode, String errMsg, String url) {
						if (listView.z() != null) {
							((TextView) listView.z()).setText(R.string.no_data);
						}
						// The page counter is left unchanged on failure, so the next pull-up asks
						// for the same page again.
						ToastUtils.show(context, context.getString(R.string.net_error));
					}
				});
	}

	/**
	 * Maps the tab to the Date query value: tab 0 gives 1, tab 1 gives 2, tabs 2 to 4 give 0, and
	 * any other gives 1. PageSize is fixed at 20. The text passed to getFingerPrint is the user
	 * name followed by Date and Page; for example, tab 1 with counter 2 appends "2" and then "2".
	 */
	private String buildUrl(int page) {
		int pageNum = getPage(page);
		int index = 2;
		switch (page) {
		case 0:
			index = 1;
			break;
		case 1:
			index = 2;
			break;
		case 2:
		case 3:
		case 4:
			index = 0;
			break;
		default:
			index = 1;
			break;
		}
		return Setting.serverBaseUrl + "api/makemoney/GetIncomeDetail.aspx?UserName="
				+ Setting.loadUserInfo(context).getUserName() + "&Date=" + index + "&Page=" + pageNum
				+ "&PageSize=20&FingerPrint=" + UserInfo.getFingerPrint(Setting.loadUserInfo(context).getUserName()
						+ (index) + (pageNum));

	}

	/**
	 * Empty, so selecting this page from PetWindow loads nothing by itself; loading starts from
	 * tab selection or a pull.
	 */
	@Override
	public void bindData() {

	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_common_tab;
	}

	@Override
	public void initView() {
		tabView = (CommonTabScrollView) findView(R.id.tabview);
		String[] tabs = context.getResources().getStringArray(R.array.pet_shop_tabs);
		tabView.setTabs(tabs, layoutId);
		pageViews = new ArrayList<View>();

		// Page order must follow the tab order, because the tab position is used directly as the
		// index into pageViews and into the counters.
		pageViews.add(createPageView(0));
		pageViews.add(createPageView(1));
		pageViews.add(createPageView(2));
		pageViews.add(createPageView(3));
		pageViews.add(createPageView(4));

		pagerAdapter = new MyPagerAdapter(pageViews);
		tabView.getViewPager().setAdapter(pagerAdapter);
		tabView.setOnTabSelectListener(new CommonTabScrollView.OnTabSelectListener() {
			@Override
			public void onTabSelected(int position) {
				final PullToRefreshListView listView = (PullToRefreshListView) pageViews.get(position);
				// Loads only on a tab's first selection, since loadPage gives the list an adapter;
				// later selections keep the existing rows until the user pulls.
				if (listView.getRefreshableView().getAdapter() == null) {
					loadPage(position);
				}
			}

		});
	}

	/**
	 * Indexes outside 0 to 4 are ignored here, and getPage returns 0 for them.
	 */
	private void setPage(int tab, int page) {
		if (tab == 0) {
			tabPage0 = page;
		} else if (tab == 1) {
			tabPage1 = page;
		} else if (tab == 2) {
			tabPage2 = page;
		} else if (tab == 3) {
			tabPage3 = page;
		} else if (tab == 4) {
			tabPage4 = page;
		}
	}

	private int getPage(int tab) {
		return tab == 0 ? tabPage0 : tab == 1 ? tabPage1 : tab == 2 ? tabPage2 : tab == 3 ? tabPage3 : tab == 4 ? tabPage4 : 0;
	}

	/**
	 * Holds the rows of one tab; loadPage creates one for each list on its first load.
	 */
	private class IncomeAdapter extends BaseAdapter {
		private Context context;
		String coinSuffix;
		ArrayList<IncomeItem> items = new ArrayList<IncomeItem>();

		public IncomeAdapter(Context ctx) {
			context = ctx;
			coinSuffix = ctx.getString(R.string.gold_coin);
		}

		/**
		 * Adds the rows of one answer page, an IncomeInfo element each (Title, Describe, Coins,
		 * AddDate); the first page replaces the rows.
		 */
		void addPage(XmlDom dom, boolean firstPage) {
			if (firstPage) {
				items.clear();
			}
			// An answer without IncomeInfo elements adds nothing; on the first page the rows are
			// still cleared, so the list ends up empty.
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
			ViewHolder holder;
			// Rows are recycled. Text sizes and padding are set only when a new row is inflated,
			// and a reused row takes its holder from the tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.layout_income_detail_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				holder.descView = (TextView) convertView.findViewById(R.id.tv_des);
				holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
				holder.coinView = (TextView) convertView.findViewById(R.id.tv_coin);

				holder.titleView.setTextSize(Setting.scaleMedium(14));
				holder.coinView.setTextSize(Setting.scaleMedium(14));
				holder.descView.setTextSize(Setting.scaleMedium(10));
				holder.dateView.setTextSize(Setting.scaleMedium(10));

				holder.dateView.setPadding(0, Setting.size10, 0, 0);
				holder.descView.setPadding(0, Setting.size10, 0, 0);

				convertView.setPadding(Setting.size20, Setting.size20, Setting.size20, Setting.size20);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			IncomeItem item = items.get(position);

			// The coin text is "+", then the raw Coins text, then the coin suffix; Coins "15"
			// shows as "+15" followed by the suffix.
			holder.coinView.setText(
					"".concat("+").concat(String.valueOf(item.amount)).concat(coinSuffix));
			holder.titleView.setText(item.title);
			holder.descView.setText(item.desc);
			holder.dateView.setText(item.date);

			return convertView;
		}
	}

	/**
	 * Caches a row's four text views so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private TextView coinView;
		private TextView titleView;
		private TextView descView;
		private TextView dateView;
	}

	/**
	 * One row, kept as the raw strings read from the XML.
	 */
	private class IncomeItem {
		String title;
		String desc;
		String amount;
		String date;
	};

}
