/*
 * Drives the task center page: it inflates the task layout, shows a coin header, loads the user's
 * task list and turns it into header and task rows for a RecyclerView adapter. loadTaskList tracks
 * progress in loadState, and onResume and dismiss read it to decide whether to reload. The success
 * callback stores the list and posts message 100 to handler, which shows or removes a red notice
 * about another user doing tasks and builds taskItems from the beginner and daily lists. onCreate
 * must run first, because it creates the views that the load and refresh callbacks use.
 */
package com.bramenex.mobilecircle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bramenex.R;
import com.bramenex.mobilecircle.adapter.TaskCenterAdapter;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.NewTaskCenterEntity;
import com.bramenex.mobilecircle.entity.TaskEntity;
import com.bramenex.mobilecircle.entity.TaskListEntity;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

/**
 * 任务控制器
 */
public class MobileCircleTaskControl implements SubWindow {
    private Context context;
    private View rootView;
    private FontedTextView otherUserTips;
    /**
     * 远程任务列表
     */
    private TaskListEntity taskList;
    /**
     * 任务列表项
     */
    private ArrayList<NewTaskCenterEntity> taskItems = new ArrayList<>();
    private PullToRefreshScrollView scrollView;
    private TaskCenterAdapter adapter;
    private RecyclerView recyclerView;
    private UserHeadView coinHeader;
    /**
     * 0 means nothing loaded or the last request failed, 1 a request is in flight, 2 a list was
     * loaded; onResume loads only at 0 and dismiss reloads only at 2.
     */
    public int loadState = 0;
    /**
     * 登录用户名
     */
    private String userName;
    private LinearLayout headLayout;

    public MobileCircleTaskControl(Context context) {
        this.context = context;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void updateLayout(AbsoluteLayout.LayoutParams layoutParams) {

    }

    @Override
    public void onCreate() {
        rootView = LayoutInflater.from(context).inflate(R.layout.task_center_layout, null);
        // Views are created before loading because the request callbacks write to coinHeader and
        // scrollView.
        initViews();
        loadTaskList();
        bindRefreshListeners();
    }

    @Override
    public void dismiss() {
        if (null != coinHeader) {
            coinHeader.refresh();
        }
        // Reloads only after an earlier success, so a pull while a request is in flight (state 1)
        // or after a failure (state 0) starts no new request; onResume covers the failed case.
        if (2 == loadState) {
            loadTaskList();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        stopHeader();
        // Loads only when nothing has loaded or the last attempt failed, so returning to the page
        // does not repeat a request that succeeded or is still running.
        if (loadState == 0) loadTaskList();
    }

    @Override
    public void onDestroy() {

    }

    private void removeOtherUserTips() {
        if (null != otherUserTips) {
            // Nulling the field after removal lets showOtherUserTips create and animate a new
            // notice next time.
            headLayout.removeView(otherUserTips);
            otherUserTips = null;
        }
    }

    private void loadTaskList() {
        UserInfo userInfo = Setting.loadUserInfo(context);
        // If no user info is stored, the user name from an earlier load is reused, or null on the
        // first call.
        if (userInfo != null) userName = userInfo.UserName;
        MobileCircleApi.getTaskList(context, userName, true, new MobileCircleApi.ResultCallback() {
            @Override
            public void onStart(String api) {
                loadState = 1;
            }

            @Override
            public void onFailure(String api) {
                loadState = 0;
            }

            @Override
            public void onCancel(String api) {
                // A cancelled request only calls t on the scroll view and leaves loadState
                // unchanged.
                scrollView.t();
            }

            @Override
            public void onSuccess(Object obj) {
                loadState = 2;
                taskList = (TaskListEntity) obj;
                // The coin header is updated straight from the callback, while the rows are
                // rebuilt through handler.
                if (null != taskList) coinHeader.setCoinText(taskList.getCurCoins());
                Message msg = new Message();
                // 100 is the only message code handleMessage acts on.
                msg.what = 100;
                handler.sendMessage(msg);
            }
        });
    }

    private void bindRefreshListeners() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                dismiss();
            }
        });
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // This listener replaces the plain one above, so the pull reloads here.
                dismiss();
                scrollView.t();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-up only calls t on the scroll view and loads nothing.
                scrollView.t();
            }
        });
    }

    private void initViews() {
        headLayout = (LinearLayout) rootView.findViewById(R.id.ll_task_head);
        coinHeader = new UserHeadView(context, UserHeadView.defaultDelay);
        // Index 0 puts the coin header first in the head layout; the notice added later at index 0
        // then sits above it.
        headLayout.addView(coinHeader.getHeadView(), 0);
        scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.ps_content);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayout.VERTICAL));
        adapter = new TaskCenterAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    private void showOtherUserTips() {
        // The null check keeps at most one notice in the head layout.
        if(otherUserTips==null){
            otherUserTips = new FontedTextView(context);
            otherUserTips.setTextColor(Color.RED);
            otherUserTips.setText(R.string.OtherUserTips);
            otherUserTips.setGravity(Gravity.CENTER_VERTICAL);
            otherUserTips.setBackgroundColor(0xFFE8E8E8);
            headLayout.addView(otherUserTips,0);
            otherUserTips.setTextSize(Setting.scaleMedium(10));
            otherUserTips.setPadding(Setting.size15,0,0,0);

            // A final copy is needed for the anonymous listener, and it keeps pointing at this
            // view even if the field is cleared later.
            final FontedTextView tips = otherUserTips;
            // The height animates from 0 to Setting.size45 over 400 ms with an
            // accelerate-decelerate curve, so the notice slides open; each frame sets the notice
            // height to the current value, passing -1 for the width.
            ValueAnimator va = ValueAnimator.ofFloat(0, Setting.size45);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    AppIntents.setViewSize(tips, -1, (int) value);
                }
            });
            va.setInterpolator(new AccelerateDecelerateInterpolator());
            va.setDuration(400);
            va.start();
        }
    }

    public void stopHeader() {
        if (null != coinHeader) {
            coinHeader.refresh();
        }
    }

    /**
     * Created with no looper argument, so the handler runs its messages on the looper of the
     * thread that constructs this control.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (null != taskList) {
                        // A value of 1 shows the notice; any other value removes it.
                        if (taskList.getIsOtherDoTask() == 1) {
                            showOtherUserTips();
                        } else {
                            removeOtherUserTips();
                        }
                        //根据不同类型分类数据
                        ArrayList<TaskEntity> bnTaskNotConpleted = taskList.getBnTaskNotConpleted();
                        // The list is cleared and rebuilt on every message, so repeated loads do
                        // not duplicate rows; types 0 and 1 are the beginner and daily headers, 2
                        // and 3 their task rows.
                        taskItems.clear();
                        // The daily section is nested in this check, so when the beginner list is
                        // null no daily rows are added either, and the adapter gets an empty list.
                        if (null != bnTaskNotConpleted) {
                            // The beginner section shows at most 4 tasks: 7 unfinished give a
                            // header and the first 4, 3 give a header and all 3, and none gives no
                            // header.
                            if (bnTaskNotConpleted.size() > 4) {
                                taskItems.add(new NewTaskCenterEntity(0, context.getString(R.string.beginner_task)));//添加新手任务头
                                for (int i = 0; i < 4; i++) {
                                    taskItems.add(new NewTaskCenterEntity(2, bnTaskNotConpleted.get(i)));//添加新手任务
                                }
                            } else if (bnTaskNotConpleted.size() <= 4 && bnTaskNotConpleted.size() > 0) {
                                taskItems.add(new NewTaskCenterEntity(0, context.getString(R.string.beginner_task)));//添加新手任务头
                                for (int i = 0; i < bnTaskNotConpleted.size(); i++) {
                                    taskItems.add(new NewTaskCenterEntity(2, bnTaskNotConpleted.get(i)));//添加新手任务
                                }
                            }
                            ArrayList<TaskEntity> tdTaskNotConpleted = taskList.getTdTaskNotConpleted();
                            // Daily tasks are also capped at 4 rows, with unfinished ones first.
                            if (tdTaskNotConpleted.size() > 4) {
                                taskItems.add(new NewTaskCenterEntity(1, context.getString(R.string.today_task)));//添加日常任务头
                                for (int i = 0; i < 4; i++) {
                                    taskItems.add(new NewTaskCenterEntity(3, tdTaskNotConpleted.get(i)));//添加日常任务(未完成)
                                }
                            } else if (tdTaskNotConpleted.size() <= 4 && tdTaskNotConpleted.size() > 0) {//未完成任务不足4项
                                taskItems.add(new NewTaskCenterEntity(1, context.getString(R.string.today_task)));//添加日常任务头
                                for (int i = 0; i < tdTaskNotConpleted.size(); i++) {
                                    taskItems.add(new NewTaskCenterEntity(3, tdTaskNotConpleted.get(i)));//添加日常任务(未完成)
                                }
                                // Completed tasks fill the remaining slots up to 4, but only when
                                // there are enough to fill all of them: 1 unfinished gives residue
                                // 3, so 5 completed add the first 3 for 4 rows, while 2 completed
                                // add none and leave 1 row.
                                int residue = 4 - tdTaskNotConpleted.size();
                                if (taskList.getTdTaskConpleted().size() >= residue) {
                                    for (int i = 0; i < residue; i++) {
                                        taskItems.add(new NewTaskCenterEntity(3, taskList.getTdTaskConpleted().get(i)));//添加日常任务(已完成)
                                    }
                                }
                            } else if (tdTaskNotConpleted.size() == 0) {//日常任务全部完成
                                // When every daily task is done, the section appears only if at
                                // least 4 completed tasks exist, and then it shows the first 4.
                                if (taskList.getTdTaskConpleted().size() >= 4) {
                                    taskItems.add(new NewTaskCenterEntity(1, context.getString(R.string.today_task)));//添加日常任务头
                                    for (int i = 0; i < 4; i++) {
                                        taskItems.add(new NewTaskCenterEntity(3, taskList.getTdTaskConpleted().get(i)));//添加日常任务(已完成)
                                    }
                                }
                            }
                        }
                        // Passed even when taskItems ended up empty, so the adapter always
                        // receives the newest list.
                        adapter.setData(taskList, taskItems);
                    }
                    break;
            }
        }
    };
}
