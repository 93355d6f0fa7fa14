/*
 * Shows a task center as a RecyclerView of section title rows and task rows, where each entry's
 * own type picks the row kind. setData hands in both the entries and the full task list. Title
 * rows pass that task list to a list window, and task rows open a detail window for their own
 * task. Both actions cast the context to Launcher, so the context given to the constructor must be
 * a Launcher.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.TaskDetailWindow;
import com.bramenex.mobilecircle.TaskListWindow;
import com.bramenex.mobilecircle.entity.NewTaskCenterEntity;
import com.bramenex.mobilecircle.entity.TaskEntity;
import com.bramenex.mobilecircle.entity.TaskListEntity;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.sollanix.control.FontedTextView;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;

public class TaskCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * After setData this is the caller's own list, not a copy, so the caller's later changes show
     * up on the next refresh.
     */
    private ArrayList<NewTaskCenterEntity> items = new ArrayList<>();
    /**
     * Kept only to hand to TaskListWindow when a title row is tapped.
     */
    private TaskListEntity taskList;

    public TaskCenterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder class rather than the view type, so the content always matches
        // how the holder was built.
        if (holder instanceof TitleHolder) {
            TitleHolder titleHolder = (TitleHolder) holder;
            titleHolder.title.setText(items.get(position).getTypeName());
            // The listener looks up the entry by the position captured at bind time.
            titleHolder.moreTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A title entry of type 0 (beginner) opens the list with mode 0, any other title
                    // type (today) mode 1. Both windows use the same tag.
                    if (items.get(position).getType() == 0) {
                        ((Launcher) context).openWindow(new TaskListWindow(context, ((Launcher) context).createWindowLayoutParams(), taskList, 0), "BeginnerTask", context.getString(R.string.beginner_task), "");
                    } else {
                        ((Launcher) context).openWindow(new TaskListWindow(context, ((Launcher) context).createWindowLayoutParams(), taskList, 1), "BeginnerTask", context.getString(R.string.today_task), "");
                    }
                }
            });
        } else if (holder instanceof TaskHolder) {
            TaskHolder taskHolder = (TaskHolder) holder;
            // Task rows are expected to carry a TaskEntity; its icon URL, name, status and reward
            // fill the row.
            final TaskEntity taskEntity = items.get(position).getTaskEntity();
            GlideUtil.loadCircleImage(context, taskEntity.getIconUrl(), R.drawable.bind_phone_task, taskHolder.icon);
            taskHolder.taskName.setText(taskEntity.getTaskName());
            // Status 0 shows the reward in red and status 1 shows a grey finished label; any other
            // status leaves the reward view as it was last bound.
            if (taskEntity.getStatus() == 0) {
                int color = Color.parseColor("#ff4c4c");
                // The stroke is changed on this row's own background, which the holder mutated
                // when it was built.
                final GradientDrawable drawable = (GradientDrawable) taskHolder.rewardView.getBackground();
                drawable.setStroke(1, color);
                taskHolder.rewardView.setTextColor(color);
                // The two branches differ only by a space after the plus sign, e.g. a reward of 10
                // shows "+10" or "+ 10" before the coin label.
                if (!Setting.isForeignLocale) {
                    taskHolder.rewardView.setText("+" + taskEntity.getRewardBean() + context.getString(R.string.gold_coin));
                } else {
                    taskHolder.rewardView.setText("+ " + taskEntity.getRewardBean() + context.getString(R.string.gold_coin));
                }

            } else if (taskEntity.getStatus() == 1) {
                int color = Color.parseColor("#808080");
                final GradientDrawable drawable = (GradientDrawable) taskHolder.rewardView.getBackground();
                drawable.setStroke(1, color);
                taskHolder.rewardView.setTextColor(color);
                taskHolder.rewardView.setText(context.getString(R.string.finished));
            }

            // Reset on every bind so a recycled row opens the task it now shows; the detail window
            // receives the same TaskEntity instance.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Launcher) context).openWindow(new TaskDetailWindow(context, ((Launcher) context).createWindowLayoutParams(), taskEntity), "TaskDetail", context.getString(R.string.task_detail), "");
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // types 0 and 1 are section titles, everything else is a task row
        if (viewType == 0 || viewType == 1) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.task_title_item, null);
            return new TitleHolder(convertView);
        } else {
            View convertView = LayoutInflater.from(context).inflate(R.layout.task_listview_item, null);
            return new TaskHolder(convertView);
        }
    }

    /**
     * Replaces both the task list and the entries, then redraws everything.
     */
    public void setData(TaskListEntity taskListEntity, ArrayList<NewTaskCenterEntity> items) {
        this.taskList = taskListEntity;
        this.items = items;
        notifyDataSetChanged();
    }


    /**
     * Text sizes are applied once per holder; the row spans the full width and takes its height
     * from its content.
     */
    class TitleHolder extends RecyclerView.ViewHolder {

        FontedTextView title;
        FontedTextView moreTask;


        public TitleHolder(View itemView) {
            super(itemView);
            title = (FontedTextView) itemView.findViewById(R.id.tv_title_name);
            moreTask = (FontedTextView) itemView.findViewById(R.id.tv_more_task);
            title.setTextSize(Setting.scaleMedium(14));
            moreTask.setTextSize(Setting.scaleMedium(14));
            itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    class TaskHolder extends RecyclerView.ViewHolder {

        TextView taskName;
        ImageView icon;
        TextView rewardView;

        public TaskHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon_task);
            taskName = (TextView) itemView.findViewById(R.id.tv_task_item);
            rewardView = (TextView) itemView.findViewById(R.id.tv_reward_bean);
            // Drawables loaded from the same resource share state; mutate gives this row's
            // background its own state, so the stroke colour set while binding does not change
            // other rows.
            rewardView.getBackground().mutate();

            // Forces a square icon, Setting.size50 on each side, in place of the layout's own
            // size.
            ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
            layoutParams.width = layoutParams.height = Setting.size50;
            icon.setLayoutParams(layoutParams);
            taskName.setTextSize(Setting.scaleMedium(14));
            rewardView.setTextSize(Setting.scaleMedium(12));
            rewardView.setPadding(Setting.size15, Setting.size10, Setting.size15, Setting.size10);
            // Each task row gets a fixed height of Setting.size80.
            itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Setting.size80));

        }
    }
}
