/*
 * Shows one category of tasks in a pull-to-refresh list, with type 0 for beginner tasks and type 1
 * for today's tasks. The constructor must build the views before filling the data and wiring the
 * click listener, since both need listView. A tap opens a TaskDetailWindow through the Launcher
 * context. onTaskStatusChanged moves a task whose status changed to the end of the list.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.TaskAdapter;
import com.bramenex.mobilecircle.entity.TaskEntity;
import com.bramenex.mobilecircle.entity.TaskListEntity;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class TaskListWindow extends SuperWindow {
	private View rootView;

	private PullToRefreshListView listView;
	private TextView titleView;
	private int type;
	private Context context;
	private TaskListEntity taskListEntity;
	private TaskAdapter adapter;
	private ArrayList<TaskEntity> tasks;
	/**
	 * Index into tasks of the last tapped row, after the list's offset of one is removed.
	 */
	private int selectedIndex;

	public TaskListWindow(Context context,
			AbsoluteLayout.LayoutParams layoutParams, TaskListEntity entity,
			int type) {
		super(context);
		this.context = context;
		taskListEntity = entity;
		this.type = type;
		setCancelable(true);
		setLayoutParams(layoutParams);
		if (tasks == null) {
			tasks = new ArrayList<TaskEntity>();
		}
		initViews();
		fillTasks();
		setListeners();
		addView(rootView, new AbsoluteLayout.LayoutParams(
				layoutParams.width, layoutParams.height, 0, 0));
	}

	/**
	 * 根据类别填充数据
	 */
	private void fillTasks() {
		// Not-completed tasks go first and completed ones after, so the completed entries sit at
		// the end. Any type other than 0 or 1 leaves the adapter unset and the list empty.
		if (type == 0) {
			tasks = new ArrayList<TaskEntity>();
			if (null != taskListEntity) {
				ArrayList<TaskEntity> bnNotCompleted = taskListEntity
						.getBnTaskNotConpleted();
				ArrayList<TaskEntity> bnCompleted = taskListEntity
						.getBnTaskConpleted();
				tasks.addAll(bnNotCompleted);
				tasks.addAll(bnCompleted);
			}
			adapter = new TaskAdapter(context, tasks);
			listView.setAdapter(adapter);
		} else if (type == 1) {
			tasks = new ArrayList<TaskEntity>();
			if (null != taskListEntity) {
				ArrayList<TaskEntity> tdNotCompleted = taskListEntity
						.getTdTaskNotConpleted();
				ArrayList<TaskEntity> tdCompleted = taskListEntity
						.getTdTaskConpleted();
				tasks.addAll(tdNotCompleted);
				tasks.addAll(tdCompleted);
			}
			adapter = new TaskAdapter(context, tasks);
			listView.setAdapter(adapter);
		}
	}

	private void setListeners() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions are one ahead of tasks: position 1 opens tasks[0], and position
				// 0 gives -1 and is ignored.
				selectedIndex = position - 1;
				if (tasks == null || selectedIndex < 0) {
					return;
				}
				// Casts the context to Launcher, so this window only works when created with a
				// Launcher.
				Launcher launcher = (Launcher) context;
				TaskDetailWindow taskDetailWindow = new TaskDetailWindow(
						context, ((Launcher) context)
								.createWindowLayoutParams(), tasks
								.get(selectedIndex));
				launcher.openWindow(taskDetailWindow, "TaskDetail",
						context.getString(R.string.task_detail), "");
			}
		});

	}

	private void initViews() {
		rootView = LinearLayout.inflate(context,
				R.layout.task_beginner_layout, null);
		titleView = (TextView) rootView.findViewById(R.id.tv_task_type);
		if (type == 0) {
			titleView.setText(context.getString(R.string.beginner_task));
		} else if (1 == type) {
			titleView.setText(context.getString(R.string.today_task));
		}
		titleView.setTextSize(Setting.scaleMedium(14));
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_task_content);

	}

	@Override
	public void onShown() {
		// Runs in two steps: the first call only shows the "back again" toast and sets animating.
		// The next call reports the tag and drops the views, list and adapter.
		if (animating) {
			reportTag();
			rootView = null;
			listView = null;
			if (null != tasks) {
				tasks.clear();
				tasks = null;
			}
			titleView = null;
			adapter = null;
		} else {
			ToastUtils.show(R.string.wnd_back_again);
			animating = true;
		}
	}

	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
		setLayoutParams(layoutParams);
		// Keeps windowSettings in step with the new layout params.
		windowSettings = Setting.getBounds(layoutParams);
		rootView.setLayoutParams(Setting.makeLayoutParams(0, 0,
				layoutParams.width, layoutParams.height));
	}

	/**
	 * 任务状态改变时
	 * @param taskCode 任务标识
	 */
	public void onTaskStatusChanged(String taskCode) {
		if (tasks != null) {
			int index = -1;
			for (int i = 0; i < tasks.size(); i++) {
				if (tasks.get(i).getTaskCode().equals(taskCode)) {
					index = i;
				}
			}
			if (index != -1) {
				TaskEntity entity = tasks.get(index);
				tasks.remove(index);
				entity.setStatus(1);
				tasks.add(entity);
				adapter.notifyDataSetChanged();
			}
		}
	}

}
