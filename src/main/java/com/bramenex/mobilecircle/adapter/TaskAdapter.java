/*
 * Shows a list of tasks, each with a circular icon, a name and a reward badge. The badge's outline
 * colour, text colour and text depend on the task's status. The list passed to the constructor is
 * displayed as given, and a null list is replaced by an empty one.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.mobilecircle.entity.TaskEntity;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends com.bramenex.SafeAdapter {
	private Context context;
	private List<TaskEntity> taskList = new ArrayList<TaskEntity>();
	
	public TaskAdapter(Context context, List<TaskEntity> taskList){
		this.context = context;
		// Keeps the empty default list when null is passed, so getCount and getItem never see
		// null.
		if(taskList!=null){
			this.taskList = taskList;
		}
	}
	
	
	@Override
	public int getCount() {
		return taskList.size();
	}

	@Override
	public Object getItem(int position) {
		return taskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskViewHolder holder;
		View v;
		if(convertView == null){
			holder = new TaskViewHolder();
			
			v = View.inflate(context, R.layout.task_listview_item, null);
			holder.icon = (ImageView) v.findViewById(R.id.iv_icon_task);
			holder.titleText = (TextView) v.findViewById(R.id.tv_task_item);
			holder.rewardText = (TextView) v.findViewById(R.id.tv_reward_bean);
			// mutate() gives this view its own drawable state, so the per-row setStroke calls
			// below do not recolour other views that share the same background resource.
			holder.rewardText.getBackground().mutate();
			
			ViewGroup.LayoutParams iconParams = holder.icon.getLayoutParams();
			iconParams.height = iconParams.width = Setting.size50;
			holder.icon.setLayoutParams(iconParams);
			holder.titleText.setTextSize(Setting.scaleMedium(14));
			holder.rewardText.setTextSize(Setting.scaleMedium(12));
			holder.rewardText.setPadding(Setting.size15, Setting.size10, Setting.size15,  Setting.size10);
			
			// The root is inflated without a parent, so the row height of Setting.size80 is set
			// here.
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Setting.size80));
			v.setTag(holder);
		}else{
			holder = (TaskViewHolder) convertView.getTag();
			v = convertView;
		}
		
		if(taskList != null && taskList.get(position) != null){
			TaskEntity entity = taskList.get(position);
			GlideUtil.loadCircleImage(context, entity.getIconUrl(), R.drawable.bind_phone_task, holder.icon);
			holder.titleText.setText(entity.getTaskName());
			// Status 0 draws a red outline and shows a plus sign, the reward count and the
			// gold_coin string. Status 1 draws a grey outline and shows the finished string. Any
			// other status leaves the recycled row's badge as it was.
			if(entity.getStatus() == 0){
				int color = Color.parseColor("#ff4c4c");
				((GradientDrawable)(holder.rewardText.getBackground())).setStroke(1, color);
				holder.rewardText.setTextColor(color);
				// When Setting.isForeignLocale is set, a space is added after the "+".
				if(!Setting.isForeignLocale){
					holder.rewardText.setText("+"+entity.getRewardBean()+context.getString(R.string.gold_coin));
				}else{
					holder.rewardText.setText("+" +" "+entity.getRewardBean()+context.getString(R.string.gold_coin));
				}
				
			}else if(entity.getStatus() == 1){
				int color = Color.parseColor("#808080");
				((GradientDrawable)(holder.rewardText.getBackground())).setStroke(1, color);
				holder.rewardText.setTextColor(color);
				holder.rewardText.setText(context.getString(R.string.finished));
			}
		}
		
		return v;
	}
	
	static class TaskViewHolder{
		ImageView icon;
		TextView titleText;
		TextView rewardText;
	}
	
}
