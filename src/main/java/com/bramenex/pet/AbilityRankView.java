/*
 * Shows a paged ranking of pet ability in one pull-to-refresh list. initView finds the list and
 * sets up its empty view and refresh listeners. bindData starts the first load. Each load asks
 * GetAbilityRankList.aspx for 20 rows and hands the XML answer to the inner adapter. The pageNo
 * field is shared by the URL builder, the success callback and the pull-down listener, so a
 * pull-down starts again at page 0 and a pull-up continues from the last page that loaded.
 * initView has to run before bindData, because loading reads listView.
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
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class AbilityRankView extends BaseHolder {

	public AbilityRankView(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	public void bindData() {
		// On a fresh holder pageNo is still 0, so this first answer fills an empty list instead of
		// appending to one.
		loadRankList();
	}
	
	private void loadRankList(){
		/**
		 * 网络加载能力排行列表
		 */
		if(listView.getRefreshableView().getAdapter() == null){
			// The adapter is created only once and kept across refreshes, so later pages land in
			// the same row list.
			AbilityRankAdapter pageAdapter = new AbilityRankAdapter(context );
			listView.setAdapter(pageAdapter);
		}
		NetworkUtils.request(context, buildUrl(), null, XmlDom.class, false, true, new NetworkUtils.NetworkCallback<XmlDom>() {
			@Override
			public void onSuccess(XmlDom resultObj, String resultJsonStr) {
				try {
					if(listView.z()!=null){
						((TextView)listView.z()).setText(R.string.no_data);
					}
					// A null answer leaves both the rows and pageNo unchanged, so the next pull-up
					// asks for the same page again.
					if (resultObj != null) {
						// page 0 replaces the rows, later pages append; the next pull-up asks for the next page
						((AbilityRankAdapter) listView.y()).addPage(resultObj, pageNo == 0);
						// Example: a pull-down sets pageNo to 0, the answer replaces the rows and
						// pageNo becomes 1; the next pull-up sends Page=1 and appends its rows.
						pageNo++;
					}
				} catch (Exception e) {
					// Errors are only printed. If addPage throws, the increment above is skipped
					// and the page will be requested again.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String resultCode, String resultMessgae) {
				if(listView.z()!=null){
					((TextView)listView.z()).setText(R.string.no_data);
				}
				// A failure does not touch pageNo, so a retry asks for the same page.
				ToastUtils.show(context, context.getString(R.string.net_error));
			}
			@Override
			public void onRequestSent(String taskId) {
			}
			@Override
			public void onResponse(String url) {
				// Called on success and on failure alike, so the refresh indicator stops either
				// way.
				listView.onRefreshComplete();
			}

		});
	}
	
	
	/**
	 * Zero-based index of the page the next request asks for.
	 */
	private int pageNo = 0;
	
	PullToRefreshListView listView;
	
	
	private String buildUrl(){
		// The fingerprint input is the user name, then "1" (the IsAll value), then pageNo. For
		// user "u" on page 2 the input is "u12".
		return Setting.serverBaseUrl+
				"api/makemoney/GetAbilityRankList.aspx?UserName=" + Setting.loadUserInfo(context).getUserName()
				+"&IsAll=1&Page="+pageNo
				+"&PageSize=20&FingerPrint="
				+UserInfo.getFingerPrint(Setting.loadUserInfo(context).getUserName()
						+"1"+pageNo);
	}

	@Override
	
	public void initView() {
		// The cast requires list_content in layout_refreshlist to be a PullToRefreshListView.
		listView = (PullToRefreshListView) findView(R.id.list_content);
		setupList();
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
		// The empty view starts hidden with the loading tip.
		emptyView.setVisibility(View.GONE);
		listView.setEmptyView(emptyView);
		listView.getRefreshableView().setDividerHeight(1);
		listView.getRefreshableView().setDivider(context
				.getResources().getDrawable(R.drawable.bg_line_normal));
		listView.getRefreshableView().setSelector(R.drawable.touch_bg);

		// OnRefreshListener2 gives separate callbacks for pull-down and pull-up, so each direction
		// can treat pageNo differently.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新
				pageNo = 0;
				loadRankList();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// pageNo is not changed here; it already points one past the last page that
				// loaded.
				loadRankList();
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_refreshlist;
	}

	/**
	 * Keeps its rows in items in the order the pages arrived and draws them with the income-detail
	 * row layout.
	 */
	private class AbilityRankAdapter extends BaseAdapter {
		ArrayList<AbilityRankItem> items = new ArrayList<AbilityRankItem>();
		private Context context;
		private String coinSuffix;

		public AbilityRankAdapter(Context context) {
			this.context = context;
			// The coin suffix is read once and appended to every coin value.
			coinSuffix = context.getString(R.string.gold_coin);
		}

		/**
		 * Adds the rows of one answer page, a RankInfo element each (Ranking, NickName, PetName,
		 * Ability, Coins); the first page replaces the rows.
		 */
		void addPage(XmlDom dom, boolean firstPage) {
			if (firstPage) {
				// Clearing happens before the answer is parsed, so a first page with no RankInfo
				// elements leaves the list empty.
				items.clear();
			}
			List<XmlDom> infos = dom.tags("RankInfo");
			// When there are no RankInfo tags nothing is added, but the adapter still notifies, so
			// a cleared list is redrawn.
			if (infos != null) {
				for (XmlDom info : infos) {
					AbilityRankItem item = new AbilityRankItem();
					item.ranking = info.text("Ranking");
					item.nickName = info.text("NickName");
					item.petName = info.text("PetName");
					item.ability = info.text("Ability");
					item.coins = info.text("Coins");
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
			// Row ids are only positions and are not stable across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AbilityRankViewHolder holder = null;
			// Text sizes and paddings are set only when a row is inflated. Recycled rows keep them
			// and just take their holder from the tag.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.layout_income_detail_item, null);
				holder = new AbilityRankViewHolder();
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
				holder = (AbilityRankViewHolder) convertView.getTag();
			}
			AbilityRankItem item = items.get(position);
			// 昵称和宠物、能力值在左，金币和名次在右
			holder.titleView.setText(item.nickName);
			holder.descView.setText(item.petName + "  " + String.format(context.getString(R.string.pet_ability), item.ability));
			holder.coinView.setText("+" + item.coins + coinSuffix);
			holder.dateView.setText(String.format(context.getString(R.string.pet_rank_no), item.ranking));

			return convertView;
		}

	}
	
	/**
	 * Caches the four TextViews of one row so that recycled rows skip the findViewById calls.
	 */
	private class AbilityRankViewHolder {
		private TextView titleView;

		private TextView descView;
		private TextView dateView;
		private TextView coinView;
	}

}
