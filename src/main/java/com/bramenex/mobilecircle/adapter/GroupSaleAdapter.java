/*
 * Feeds an endlessly repeating list of group-buy entries to a scrolling list view. refreshData
 * fills groupList, getCount reports Integer.MAX_VALUE, and getItem and getView wrap each position
 * with a modulo so the rows cycle through the same entries. Each row's countdown clock runs to the
 * entry's end date. When a clock finishes, removeGroup drops that entry, and once groupList is
 * empty it asks the GroupSaleBanner to load more through loadGroupSales. getView restyles every
 * recycled row according to the entry's status.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.mobilecircle.entity.GroupSaleList;
import com.bramenex.mobilecircle.GroupSaleBanner;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.widget.CustomDigitalClock;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;

public class GroupSaleAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Backing list, changed only by refreshData and removeGroup; each change is followed by
	 * notifyDataSetChanged so the list redraws.
	 */
	private List<GroupSaleList.GroupInfoListBean> groupList = new ArrayList<GroupSaleList.GroupInfoListBean>();
	/**
	 * Told to reload through loadGroupSales once removeGroup has emptied groupList.
	 */
	private GroupSaleBanner emptyListener;
	/**
	 * One scaled icon, Setting.size15 on each side, shared as the left drawable of the time label
	 * in every status 0 and 1 row.
	 */
	Drawable leftIcon;
	
	public GroupSaleAdapter(Context context,GroupSaleBanner emptyListener){
		this.context = context;
		this.emptyListener = emptyListener;
		inflater = LayoutInflater.from(context);
		int size = Setting.size15;
		leftIcon = AppIntents.getScaledDrawable(context, R.drawable.icon_surplus, size, size);
		
	}
	
	/**
	 * With clear true the new entries replace the old ones; with clear false they are appended
	 * after them.
	 */
	public void refreshData(List<GroupSaleList.GroupInfoListBean> list,boolean clear){
		if(clear){
			groupList.clear();
		}
		groupList.addAll(list);
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		// Reports an effectively unbounded row count so the list can keep scrolling; real entries
		// are reached by wrapping the position modulo groupList.size().
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		int size = groupList.size();
		
		// Wraps the position: with 3 groups, position 7 gives 7 % 3 = 1, the second group.
		return groupList.get(position%size);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so no row identity is available from this adapter.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		View v = null;
		if(convertView == null){
			// A new row gets the status 0 styling as its default before any data is bound.
			holder = new GroupViewHolder();
			v = inflater.inflate(R.layout.adapter_clock_item, null);
			holder.clock = (CustomDigitalClock) v.findViewById(R.id.remainTime);
			holder.stillCountText = (TextView) v.findViewById(R.id.tv_stillcount);
			holder.goButton = (TextView) v.findViewById(R.id.tv_go);
			holder.groupTitle = (TextView) v.findViewById(R.id.tv_group_title);
			holder.captainTag = (TextView) v.findViewById(R.id.tv_captain);
			holder.nickName = (TextView) v.findViewById(R.id.tv_nick);
			holder.headImage = (ImageView) v.findViewById(R.id.iv_head);
			holder.tipsImage = (ImageView) v.findViewById(R.id.iv_tips);
			
			holder.timeOrTips = (TextView) v.findViewById(R.id.tv_starttime_or_tips);
			holder.goButton.setText("去拼团");
			holder.stillCountText.setTextColor(0xff444444);
			holder.timeOrTips.setTextColor(0xff666666);
			holder.timeOrTips.setText("剩余");
			holder.timeOrTips.setCompoundDrawables(leftIcon, null, null, null);
			holder.captainTag.setBackgroundResource(R.drawable.bg_comm_btn_yellow);
			holder.goButton.setBackgroundResource(R.drawable.bg_comm_btn_red);
			holder.clock.setVisibility(View.VISIBLE);
			
			holder.tipsImage.setVisibility(View.GONE);
			
			// Inflating with a null parent leaves the root without list layout params, so the row
			// height is set here from scroll_groupsale_list_item_height.
			v.setLayoutParams(new AbsListView.LayoutParams(
	                AbsListView.LayoutParams.MATCH_PARENT, this.context.getResources().getDimensionPixelSize(R.dimen.scroll_groupsale_list_item_height)));
			
			v.setTag(holder);
			
		}else{
			holder = (GroupViewHolder) convertView.getTag();
			v = convertView;
		}
		
		int size = groupList.size();
		// Uses the same wrapping as getItem; an empty list yields null, and the row is returned
		// unbound instead of taking a modulo by zero.
		final GroupSaleList.GroupInfoListBean group = size == 0 ? null : groupList.get(position%size);
		if(group != null){
			long endtime = AppIntents.parseDateMillis(group.getEndDate());
			// The clock counts down to the parsed end date, but only status 0 and 1 keep it
			// visible.
			holder.clock.setEndTime(endtime);
			
			holder.nickName.setText(group.getNickName());
			holder.groupTitle.setText(group.getTitle());
			GlideUtil.loadCircleImage(context, group.getHeadUrl(), R.drawable.ic_setting_user, holder.headImage);
			
			
			// Each status branch sets every text, colour, background and visibility that the other
			// branches touch, because a recycled row may still carry another status's styling;
			// only statuses 0 to 3 are restyled.
			if(group.getStatus()==0){
				holder.goButton.setText("去拼团");
				// The missing-member count is wrapped in a font tag, so only the number is drawn
				// in #f6344c.
				holder.stillCountText.setText(Html.fromHtml("还差<font color= '#f6344c'>" + group.getStillCount() + "</font>人拼成"));
				holder.stillCountText.setTextColor(0xff444444);
				holder.timeOrTips.setTextColor(0xff666666);
				holder.timeOrTips.setText("剩余");
				holder.timeOrTips.setCompoundDrawables(leftIcon, null, null, null);
				holder.captainTag.setBackgroundResource(R.drawable.bg_comm_btn_yellow);
				holder.goButton.setBackgroundResource(R.drawable.bg_comm_btn_red);
				holder.clock.setVisibility(View.VISIBLE);
				
				holder.tipsImage.setVisibility(View.GONE);
				
			}else if(group.getStatus()==1){
				holder.goButton.setText("正在拼团");
				holder.stillCountText.setTextColor(0xff444444);
				holder.timeOrTips.setText("剩余");
				holder.timeOrTips.setTextColor(0xff666666);
				holder.timeOrTips.setCompoundDrawables(leftIcon, null, null, null);
				holder.clock.setVisibility(View.VISIBLE);
				
				holder.stillCountText.setText(Html.fromHtml("还差<font color= '#f6344c'>" + group.getStillCount() + "</font>人拼成"));
				
				holder.captainTag.setBackgroundResource(R.drawable.bg_comm_btn_yellow);
				holder.goButton.setBackgroundResource(R.drawable.bg_comm_btn_red);
				holder.tipsImage.setVisibility(View.GONE);
				
			}else if(group.getStatus() == 2){
				// Statuses 2 and 3 hide the clock, show the raw end date string in grey and turn
				// on the tips image; they differ only in the button text and the image.
				holder.goButton.setText("已失效");
				holder.stillCountText.setTextColor(0xff999999);
				holder.stillCountText.setText("结束时间");
				holder.clock.setVisibility(View.GONE);
				
				holder.timeOrTips.setText(group.getEndDate());
				holder.timeOrTips.setTextColor(0xff999999);
				holder.timeOrTips.setCompoundDrawables(null, null, null, null);
				holder.captainTag.setBackgroundResource(R.drawable.bg_comm_btn_grey);
				holder.goButton.setBackgroundResource(R.drawable.bg_comm_btn_grey);
				
				
				holder.tipsImage.setVisibility(View.VISIBLE);
				holder.tipsImage.setImageResource(R.drawable.bg_groupsale_tips_invalid);
			}else if(group.getStatus() == 3){
				holder.goButton.setText("拼团成功");
				holder.stillCountText.setTextColor(0xff999999);
				holder.timeOrTips.setTextColor(0xff999999);
				holder.stillCountText.setText("结束时间");
				holder.timeOrTips.setText(group.getEndDate());
				holder.timeOrTips.setCompoundDrawables(null, null, null, null);
				holder.clock.setVisibility(View.GONE);
				holder.captainTag.setBackgroundResource(R.drawable.bg_comm_btn_grey);
				holder.goButton.setBackgroundResource(R.drawable.bg_comm_btn_grey);
				
				holder.tipsImage.setImageResource(R.drawable.bg_groupsale_tips_success);
				holder.tipsImage.setVisibility(View.VISIBLE);
			}
			
			// The listener is replaced on every bind, so a recycled clock reports the group
			// currently bound to this row, not one it showed earlier.
			holder.clock.setListener(new CustomDigitalClock.ClockListener() {
				
				@Override
				public void onNearEnd() {
					
				}
				
				@Override
				public void onFinished() {
					// A finished countdown removes this group from the list.
					removeGroup(group);
					
				}
			});
		}
		
		return v;
	}
	
	/**
	 * Removes the group by equals on the bean and redraws the list. When nothing is left, it asks
	 * emptyListener to load fresh group sales. Each row's clock calls it from onFinished.
	 */
	public void removeGroup(GroupSaleList.GroupInfoListBean group) {
		groupList.remove(group);
		notifyDataSetChanged();
		if(groupList.size() == 0){
			emptyListener.loadGroupSales();
		}
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	private class GroupViewHolder{
		private CustomDigitalClock clock;//倒计时
		private TextView stillCountText;//还差几人
		private TextView goButton;//去拼团
		
		private TextView groupTitle;
		private TextView nickName;
		
		public TextView captainTag;//是否团长
		private ImageView headImage;
		
		public ImageView tipsImage;//拼团成功或者拼团失败的图片提示
		
		private TextView timeOrTips;//剩余或者结束时间
		
	}
	

}
