/*
 * Renders a mixed search screen from one list of SearchContentEntity. Each entity's getType()
 * picks one of nine row layouts: titles, history entries with a delete icon, file or app results,
 * separators, a clear row, search-on-network rows, and a waiting row with a cancel button. The
 * list given to the constructor is shrunk in place when a history entry is deleted or a pending
 * search is cancelled, and each change is followed by notifyDataSetChanged. Cancelling also calls
 * NewSearchCenter.markSearchFinished, and deleting history also rewrites the search_history string
 * in ConfigCache.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramenex.R;
import com.bramenex.mobilecircle.NewSearchCenter;
import com.bramenex.mobilecircle.entity.SearchContentEntity;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.ixvaria.ConfigCache;
import com.sollanix.mobiletool.Setting;

import java.util.List;

public class SearchResultAdapter extends com.bramenex.SafeAdapter {

	private Context context;
	/**
	 * Used only to report that a pending search was cancelled from a waiting row.
	 */
	private NewSearchCenter searchCenter;

	/**
	 * Holds the caller's list reference, so removals made here also change the list the caller
	 * passed in.
	 */
	private List<SearchContentEntity> data;
	
	public SearchResultAdapter(NewSearchCenter searchCenter,Context context,List<SearchContentEntity> data){
		this.context = context;
		this.searchCenter = searchCenter;

		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list shows no rows; the other methods read data without a null check.
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover every value getType() can return, 0 to 8, because the list recycles views per
		// type index.
		return 9;
	}
	
	@Override
	public int getItemViewType(final int position) {
		// Null or out-of-range entries fall back to the base view type instead of calling
		// getType().
		if(data==null||position>=data.size()||data.get(position)==null)
			return super.getItemViewType(position);
		return data.get(position).getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each case inflates its layout only when convertView is null. Reuse works because the
		// list hands back only views created for the same type, so the tag is always the holder
		// that case stored.
		switch(getItemViewType(position)){
		case 0:
			// This holder variable is declared in case 0 but stays in scope for the later cases,
			// which is why cases 6 to 8 assign it without redeclaring it.
			SearchViewHolder  holder = null;
			if(convertView == null){
				holder = new SearchViewHolder();
				convertView = RelativeLayout.inflate(context, R.layout.search_item_title, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.nameText.setTextSize(Setting.scaleMedium(14));
				
				holder.nameText.setPadding(Setting.size10, Setting.size15, Setting.size10, Setting.size15);
				convertView.setTag(holder);
			}else{
				holder =(SearchViewHolder) convertView.getTag();
			}
			
			holder.nameText.setText(data.get(position).getName());
		
			
			break;
		case 1://搜索历史记录
			
			final SearchViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new SearchViewHolder();
				convertView = RelativeLayout.inflate(context, R.layout.search_history_item, null);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_search_content);//显示搜索的历史纪录
				viewHolder.deleteIcon =(ImageView)convertView.findViewById(R.id.iv_delete);//历史的删除
				
				convertView.setTag(viewHolder);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// Setting.size30 square first; cases 5 to 7 size their icons the same way.
				Drawable leftDrawable = context.getResources().getDrawable(R.drawable.bg_histroy);
				int size = Setting.size30;
				leftDrawable.setBounds(0, 0, size, size);
				viewHolder.nameText.setTextSize(Setting.scaleMedium(14));
				viewHolder.nameText.setCompoundDrawables(leftDrawable, null, null, null);
				viewHolder.nameText.setCompoundDrawablePadding(Setting.size30);//每条的图标与文字之间的距离
				
				int padding = Setting.size10;
				convertView.setPadding(padding, padding, padding, padding);
				RelativeLayout.LayoutParams rlParams =(RelativeLayout.LayoutParams) viewHolder.deleteIcon.getLayoutParams();
				rlParams.height = Setting.size30;
				rlParams.width = Setting.size30;
				viewHolder.deleteIcon.setLayoutParams(rlParams);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Setting.size70);
				convertView.setLayoutParams(params);
			}else{
				viewHolder = (SearchViewHolder) convertView.getTag();
			}
			// The delete click captures this entity, so it removes the entry bound at the time of
			// the click.
			if(data.get(position) != null){
				final SearchContentEntity entity = data.get(position);
				viewHolder.nameText.setText(entity.getName());
				viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//点击item的删除，删除搜索历史
						removeHistory(entity.getName(),entity);
					}
				});
			}
			
			break;
			
		case 2:
		case 3:
			SearchViewHolder searchViewHolder;
			if(convertView == null){
				searchViewHolder =  new SearchViewHolder();
				convertView = View.inflate(context, R.layout.search_file_item, null);
				searchViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_search_content);
				searchViewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);

				
				searchViewHolder.nameText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				searchViewHolder.nameText.setMaxLines(2);
				searchViewHolder.nameText.setEllipsize(TextUtils.TruncateAt.END);
				searchViewHolder.nameText.setTextColor(Color.DKGRAY);
				searchViewHolder.nameText.setTextSize(Setting.scaleMedium(14));
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchViewHolder.icon.getLayoutParams();
				
				params.width = params.height =Setting.size40;
				searchViewHolder.icon.setLayoutParams(params);
				
				
				int padding = Setting.size10;
				convertView.setPadding(padding, padding, padding, padding);
				AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Setting.size70);
				convertView.setLayoutParams(listParams);
				
				convertView.setTag(searchViewHolder);
			}else{
				searchViewHolder = (SearchViewHolder) convertView.getTag();
			}
			
			SearchContentEntity entity = data.get(position);
			// A file name takes priority over an app name; with neither, the recycled row keeps
			// its previous text.
			if(entity!=null&&entity.getFileInfo()!=null){
				searchViewHolder.nameText.setText(entity.getFileInfo().showName);
			}else if(entity!=null&&entity.getAppInfo()!=null){
				searchViewHolder.nameText.setText(entity.getAppInfo().appname);
			}
			// Entities without a ready Drawable load their icon through GlideUtil from
			// getIcon(context).
			if(entity.getDrawable() == null){
				GlideUtil.loadImage(context, entity.getIcon(context), searchViewHolder.icon);
								
			}else{
				// Clearing Glide first cancels any load still pending for this recycled ImageView,
				// so that load cannot overwrite the drawable set below.
				Glide.clear(searchViewHolder.icon);
				searchViewHolder.icon.setBackgroundDrawable(null);
				searchViewHolder.icon.setImageDrawable(entity.getDrawable());
				
			}
			
			
			break;
		
		case 4://分隔符
			if(convertView == null){
				// A separator row is a plain coloured View, Setting.size5 high, with no data to
				// bind.
				convertView = new View(context);
				convertView.setBackgroundColor(Color.parseColor("#f1f4fb"));
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Setting.size5));
			}
			
		
			
			
			break;
		case 5:
			if(convertView == null){
				// The clear row is fully styled when it is created, and no entity data is bound to
				// it.
				convertView = View.inflate(context, R.layout.setting_item_clear, null);
				int padding = Setting.size12;
				convertView.setPadding(padding, padding, padding, padding);
				TextView textView = (TextView) convertView.findViewById(R.id.txt);
				textView.setTextSize(Setting.scaleMedium(14));
				Drawable clearDrawable = context.getResources().getDrawable(R.drawable.icon_clear);
				int size = Setting.size30;
				clearDrawable.setBounds(0, 0, size, size);
				textView.setCompoundDrawables(clearDrawable, null, null, null);
				textView.setCompoundDrawablePadding(Setting.size10);
				AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,Setting.size70);
				convertView.setLayoutParams(listParams);

			}
			break;
			
		case 6:
			if(convertView == null){
				holder = new SearchViewHolder();
				convertView = View.inflate(context, R.layout.search_local_net_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_search_content);
				convertView.setTag(holder);
				Drawable leftDrawable = context.getResources().getDrawable(R.drawable.bg_search);
				int size = Setting.size20;
				leftDrawable.setBounds(0, 0, size, size);
				holder.nameText.setCompoundDrawables(leftDrawable, null, null, null);
				holder.nameText.setCompoundDrawablePadding(Setting.size10);
				holder.nameText.setTextSize(Setting.scaleMedium(14));
				int padding = Setting.size10;
				convertView.setPadding(padding, padding, padding, padding);
				AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Setting.size60);
				convertView.setLayoutParams(listParams);
			}else{
				holder = (SearchViewHolder) convertView.getTag();
			}
			// Type 6 always shows the fixed search_in_net string; type 7 below uses the same
			// layout but shows the entity's name.
			holder.nameText.setText(context.getString(R.string.search_in_net));
			break;
		
		case 7:
			if(convertView == null){
				holder = new SearchViewHolder();
				convertView = View.inflate(context, R.layout.search_local_net_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_search_content);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Setting.size60));
				Drawable leftDrawable = context.getResources().getDrawable(R.drawable.bg_search);
				int size = Setting.size20;
				leftDrawable.setBounds(0, 0, size, size);
				holder.nameText.setCompoundDrawables(leftDrawable, null, null, null);
				holder.nameText.setCompoundDrawablePadding(Setting.size10);
				holder.nameText.setTextSize(Setting.scaleMedium(14));
				int padding = Setting.size10;
				convertView.setPadding(padding, padding, padding, padding);
				convertView.setTag(holder);
			}else{
				holder = (SearchViewHolder) convertView.getTag();
			}
			SearchContentEntity requestEntity = data.get(position);
			holder.nameText.setText(requestEntity.getName());
			break;
		
		case 8:
			if(convertView == null){
				holder = new SearchViewHolder();
				convertView = RelativeLayout.inflate(context, R.layout.search_file_waitting, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_title);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
				holder.cancelButton = (TextView) convertView.findViewById(R.id.cancel_search);
				holder.nameText.setTextSize(Setting.scaleMedium(14));
				holder.cancelButton.setTextSize(Setting.scaleMedium(10));
				int padding = Setting.size10;
				convertView.setPadding(padding, padding, padding, padding);
				convertView.setTag(holder);
			}else{
				holder = (SearchViewHolder) convertView.getTag();
			}
			
			final SearchContentEntity entity1 = data.get(position);
			holder.nameText.setText(entity1.getName());
			holder.progressBar.setVisibility(View.VISIBLE);
			// Cancel removes the waiting row from the list, redraws, and tells the search center
			// that the search is over.
			holder.cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					data.remove(entity1);
					notifyDataSetChanged();
					searchCenter.markSearchFinished();
				}
			});
			
			break;
		}
		return convertView;
	}
	
	/**
	 * One holder class serves every type, and each case fills only the fields its layout has.
	 */
	static class SearchViewHolder{
		TextView nameText;
		ImageView deleteIcon;
		ImageView icon;
		ProgressBar progressBar;
		TextView cancelButton;
	}
	
	//删除搜索历史数据
	private void removeHistory(String content,SearchContentEntity entity){
		String oldHistory = ConfigCache.getString(context, "search_history");
		StringBuffer buffer = new StringBuffer();
		if(!TextUtils.isEmpty(oldHistory)){
			String[] h = oldHistory.split("\\^-\\*");
			for(int i = 0; i< h.length;i++){
				if(!content.equals(h[i]) && !TextUtils.isEmpty(h[i])){
					if(buffer.length() != 0){
						buffer.append("^-*");
					}
					buffer.append(h[i]);
				}
			}
			//更新缓存
			ConfigCache.putString(context, "search_history", buffer.toString());
			
		}
		// The row is removed from the list even when no history was stored.
		data.remove(entity);
		notifyDataSetChanged();
		
	}
}
