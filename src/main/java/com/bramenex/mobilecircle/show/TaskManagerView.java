/*
 * Builds a six-page task manager window: three app-list pages, a performance page, a memory page
 * and a user page, each a SubWindow in a ViewPager that six tab labels can select. A Timer thread
 * samples traffic, RAM and CPU figures once a second into shared fields and posts message 1 to
 * uiHandler. uiHandler copies those figures into pages 3 and 4 and the three bottom labels on the
 * thread that built the window. uiHandler and refreshTab rely on the page order set by
 * createPages. release, run from onRemoved, destroys every page and cancels the timer, and
 * onLayoutParamsChanged attaches the root view.
 */
package com.bramenex.mobilecircle.show;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.MobileCircleWindow2;
import com.bramenex.mobilecircle.SubWindow;
import com.bramenex.mobilecircle.adapter.MyPagerAdapter;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.sollanix.control.RuleViewPager;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TaskManagerView extends SuperWindow {

    private View rootView;
    private TextView memoryView;
    private TextView cpuView;
    private TextView processCountView;
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    private TextView fourthTab;
    private TextView fifthTab;
    private TextView sixthTab;
    private Context context;
    private RuleViewPager pager;
    private MyPagerAdapter pagerAdapter;
    private ArrayList<View> pageViews = new ArrayList<>();
    /**
     * Shares indices with pageViews: 0 to 2 are AppListView, 3 is PerformanceView, 4 is MemoryView
     * and 5 is UserView.
     */
    private ArrayList<SubWindow> pageControllers = new ArrayList<>();
    /**
     * Index of the page that last got onResume. switchPage pauses it when another page takes over.
     */
    private int currentPage = 0;
    /**
     * Runs refreshTask on its own background thread. release cancels and nulls it.
     */
    Timer refreshTimer = new Timer();
    /**
     * Previous traffic total in KB, written on the timer thread. It is 0 until the first sample,
     * which forces the minimum load.
     */
    long lastTickTime = 0;
    long tickDelta = 0;
    float cpuLoad = 0;
    /**
     * Read on the first sample and then reused. 0 means it has not been read yet.
     */
    long memoryTotal = 0;
    long memoryFree = 0;
    String cpuUsageText = "0";
    private TextView desktopSettingView;
    private TextView systemSettingView;
    private TextView helpView;

    public TaskManagerView(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
        setLayoutParams(layoutParams);
        // Inflated but not attached here. onLayoutParamsChanged adds it to this window.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_task_manager, null);

        processCountView = (TextView) rootView.findViewById(R.id.tv_bottom1);
        MobileCircleWindow2.applyStyle(processCountView, 10, 0, 0, new int[]{}, new int[]{});

        cpuView = (TextView) rootView.findViewById(R.id.tv_bottom2);
        MobileCircleWindow2.applyStyle(cpuView, 10, 0, 0, new int[]{}, new int[]{});

        memoryView = (TextView) rootView.findViewById(R.id.tv_bottom3);
        MobileCircleWindow2.applyStyle(memoryView, 10, 0, 0, new int[]{}, new int[]{});

        firstTab = (TextView) rootView.findViewById(R.id.tv_tab1);
        MobileCircleWindow2.applyStyle(firstTab, 14, 90, 32, new int[]{}, new int[]{});

        secondTab = (TextView) rootView.findViewById(R.id.tv_tab2);
        MobileCircleWindow2.applyStyle(secondTab, 14, 50, 32, new int[]{}, new int[]{});

        thirdTab = (TextView) rootView.findViewById(R.id.tv_tab3);
        MobileCircleWindow2.applyStyle(thirdTab, 14, 50, 32, new int[]{}, new int[]{});

        fourthTab = (TextView) rootView.findViewById(R.id.tv_tab4);
        MobileCircleWindow2.applyStyle(fourthTab, 14, 50, 32, new int[]{}, new int[]{});

        fifthTab = (TextView) rootView.findViewById(R.id.tv_tab5);
        MobileCircleWindow2.applyStyle(fifthTab, 14, 50, 32, new int[]{}, new int[]{});

        sixthTab = (TextView) rootView.findViewById(R.id.tv_tab6);
        MobileCircleWindow2.applyStyle(sixthTab, 14, 50, 32, new int[]{}, new int[]{});

        pager = (RuleViewPager) rootView.findViewById(R.id.pager);

        desktopSettingView = (TextView) rootView.findViewById(R.id.tv_desksetting);
        MobileCircleWindow2.applyStyle(desktopSettingView, 14, 0, 32, new int[]{}, new int[]{});

        systemSettingView = (TextView) rootView.findViewById(R.id.tv_systemsetting);
        MobileCircleWindow2.applyStyle(systemSettingView, 14, 0, 32, new int[]{}, new int[]{});

        helpView = (TextView) rootView.findViewById(R.id.tv_menuhelp);
        MobileCircleWindow2.applyStyle(helpView, 14, 0, 32, new int[]{}, new int[]{});

        desktopSettingView.setText(context.getString(R.string.MenuDesktopSetting) + "");
        systemSettingView.setText(context.getString(R.string.MenuSystemSetting) + "");
        helpView.setText(context.getString(R.string.MenuHelp));

        // Pages must exist before the adapter is built from pageViews and before the timer
        // delivers its first message, which casts pages by index.
        createPages(layoutParams);

        setCancelable(false);

        pagerAdapter = new MyPagerAdapter(pageViews);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
                // switchPage runs on every scroll callback, with the left-most visible page as
                // position, so pages are resumed and paused while dragging, not only when a page
                // settles.
                switchPage(position);
            }

            @Override
            public void onPageSelected(int position) {
            }

        });

        // Each tab selects its page, and the resulting scroll drives switchPage and the highlight.
        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(0);
            }
        });
        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(1);
            }
        });
        thirdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(2);
            }
        });
        fourthTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(3);
            }
        });
        fifthTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(4);
            }
        });
        sixthTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(5);
            }
        });

        desktopSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the screen position before opening the menu panel. If Launcher has no
                // instance, only the position is saved.
                saveMenuPosition(view);
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).showMenuPanel(Launcher.getInstance(context).getDesktopMenuItems());
                }
            }
        });
        systemSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveMenuPosition(view);
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).showMenuPanel(Launcher.getInstance(context).getSystemMenuItems());
                }
            }
        });
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveMenuPosition(view);
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).showMenuPanel(Launcher.getInstance(context).getMenuItems(), false);
                }
            }
        });

        // Samples immediately and then every 1000 ms. refreshTask is a field initializer, so it
        // already exists when the constructor body runs.
        refreshTimer.schedule(refreshTask, 0, 1000);
    }

    // Samples traffic and memory figures once a second and hands them to the UI thread.
    class SampleUpdater extends TimerTask {
        public void run() {
            long currentTick = MobileToolUtils.getTotalTrafficKb();
            // The traffic delta is divided by 3072 in floating point and then clamped. Example:
            // 1536 KB gives 0.5, 6000 KB gives 1.95 stored as 0.99, and the first sample, with
            // lastTickTime 0, gives 0.01.
            tickDelta = currentTick - lastTickTime;
            cpuLoad = (float) (tickDelta / (1024 * 3.0));
            if (cpuLoad < 0.01 || lastTickTime == 0)
                cpuLoad = 0.01f;
            if (cpuLoad > 1)
                cpuLoad = 0.99f;
            lastTickTime = currentTick;

            if (memoryTotal == 0)
                memoryTotal = MobileToolUtils.getTotalRamMb(context);
            memoryFree = MobileToolUtils.getAvailableMemoryMb(context);
            cpuUsageText = MobileToolUtils.getCpuUsage(context);


            // Only a signal is sent. The values travel through the shared fields, so uiHandler
            // shows whatever the latest sample wrote.
            Message msg = new Message();
            msg.what = 1;
            uiHandler.sendMessage(msg);
        }
    }

    TimerTask refreshTask = new SampleUpdater();
    /**
     * Created with the window, so it runs on the constructing thread's looper.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // pageControllers is null after release, so a message still queued when the
                    // timer stops is ignored.
                    if (pageControllers != null) {
                        ((MemoryView) pageControllers.get(4)).updateUsage(cpuLoad, tickDelta);
                        ((PerformanceView) pageControllers.get(3)).updateUsage(memoryFree, memoryTotal, cpuUsageText);
                        // The process count comes from the field of the AppListView at index 1.
                        processCountView.setText(context.getString(R.string.process_number) + ((AppListView) pageControllers.get(1)).itemCount);
                        cpuView.setText(context.getString(R.string.CPU_number) + BooleanUtils.safeString(cpuUsageText) + "%");
                        try {
                            // Used share of RAM. Example: total 4000 MB and free 1500 MB give
                            // 62.5, printed as "62.5%" with the ".##" pattern. An exception here
                            // leaves the label unchanged.
                            memoryView.setText(context.getString(R.string.physical_memory) + percentFormat.format((float) (memoryTotal - memoryFree) / (float) memoryTotal * 100f) + "%");
                        } catch (Exception ex3) {
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * Destroys each page, then drops both lists and the views, then stops the timer. After this,
     * methods that index pageControllers, such as switchPage and refreshTab, must not be called.
     */
    public void release() {
        if (pageControllers != null && pageControllers.size() > 0) {
            for (int i = 0; i < pageControllers.size(); i++) {
                SubWindow window = pageControllers.get(i);
                window.onDestroy();
            }
        }
        if (pageControllers != null) {
            pageControllers.clear();
            pageControllers = null;
        }
        if (pageViews != null) {
            pageViews.clear();
            pageViews = null;
        }
        removeAllViews();
        if (refreshTimer != null) {
            // Cancelling stops future runs. A run already in progress may still post one message,
            // which the null check in uiHandler absorbs.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    DecimalFormat percentFormat = new DecimalFormat(".##");

    /**
     * Builds the pages in a fixed order and gives each one onCreate, and the app list at index 1
     * also gets dismiss right away. The index order must match the casts in uiHandler and the
     * indices used by refreshTab.
     */
    private void createPages(AbsoluteLayout.LayoutParams layoutParams) {
        SubWindow fragmentController = null;
        for (int i = 0; i < 6; i++) {
            if (i == 0) {
                fragmentController = new AppListView(context, layoutParams, 0);
                fragmentController.onCreate();
            } else if (i == 1) {
                fragmentController = new AppListView(context, layoutParams, 1);
                fragmentController.onCreate();
                fragmentController.dismiss();
            } else if (i == 2) {
                fragmentController = new AppListView(context, layoutParams, 2);
                fragmentController.onCreate();
            } else if (i == 3) {
                fragmentController = new PerformanceView(context, layoutParams);
                fragmentController.onCreate();
            } else if (i == 4) {
                fragmentController = new MemoryView(context, layoutParams);
                fragmentController.onCreate();
            } else if (i == 5) {
                fragmentController = new UserView(context, layoutParams);
                fragmentController.onCreate();
            }
            if (fragmentController != null) {
                pageViews.add(fragmentController.getView());
                pageControllers.add(fragmentController);
            }
        }
    }

    /**
     * Resets all six tabs to the plain background, then marks the one at position. An out-of-range
     * position leaves none marked.
     */
    private void highlightTab(int position) {
        firstTab.setBackgroundResource(R.drawable.bg_tab_shape2);
        secondTab.setBackgroundResource(R.drawable.bg_tab_shape2);
        thirdTab.setBackgroundResource(R.drawable.bg_tab_shape2);
        fourthTab.setBackgroundResource(R.drawable.bg_tab_shape2);
        fifthTab.setBackgroundResource(R.drawable.bg_tab_shape2);
        sixthTab.setBackgroundResource(R.drawable.bg_tab_shape2);

        if (position == 0)
            firstTab.setBackgroundResource(R.drawable.bg_tab_shape1);
        else if (position == 1)
            secondTab.setBackgroundResource(R.drawable.bg_tab_shape1);
        else if (position == 2)
            thirdTab.setBackgroundResource(R.drawable.bg_tab_shape1);
        else if (position == 3)
            fourthTab.setBackgroundResource(R.drawable.bg_tab_shape1);
        else if (position == 4)
            fifthTab.setBackgroundResource(R.drawable.bg_tab_shape1);
        else if (position == 5)
            sixthTab.setBackgroundResource(R.drawable.bg_tab_shape1);
    }

    /**
     * Resumes the new page before pausing the one in currentPage, then records the new index.
     * Updating currentPage first would pause the new page instead.
     */
    private void switchPage(int position) {
        SubWindow controller = pageControllers.get(position);
        controller.onResume();
        controller = pageControllers.get(currentPage);
        controller.onPause();
        currentPage = position;
        highlightTab(position);
    }

    @Override
    public void onShown() {
        // While the inherited animating flag is false, shows a toast and sets the flag. Later
        // calls go to reportTag.
        if (animating) {
            reportTag();
        } else {
            ToastUtils.show(R.string.wnd_back_again);
            animating = true;
        }
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        windowSettings = Setting.getBounds(layoutParams);
        if (rootView != null) {
            // Re-adds the root view at the window origin at the new size, then resizes each page
            // controller and its view to the full window.
            removeAllViews();
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, 0, 0);
            addView(rootView, params);
        }

        ViewPager.LayoutParams params2 = new ViewPager.LayoutParams();
        params2.height = layoutParams.height;
        params2.width = layoutParams.width;
        if (pageControllers != null && pageControllers.size() > 0) {
            for (int i = 0; i < pageControllers.size(); i++) {
                SubWindow controller = pageControllers.get(i);
                controller.updateLayout(layoutParams);
                controller.getView().setLayoutParams(params2);
            }
        }
    }

    /**
     * Position 0 reloads all three app lists through dismiss, and position 5 reloads the user
     * page. Other positions do nothing.
     */
    public void refreshTab(int position) {
        if (position == 0) {
            pageControllers.get(0).dismiss();
            pageControllers.get(1).dismiss();
            pageControllers.get(2).dismiss();
        } else if (position == 5)
            pageControllers.get(5).dismiss();
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // Runs the base class removal first, then releases the pages and the timer.
        release();
    }

    /**
     * Records where a popup menu should appear: x is the view's left edge plus Setting.size4, and
     * y is its bottom edge, raised by Setting.scaleSmall(25) when the status bar shows. Example: a
     * view at (100, 400) that is 50 high gives y 450 without a status bar. Errors are ignored.
     */
    private void saveMenuPosition(View view) {
        try {
            int[] xy = new int[2];
            view.getLocationOnScreen(xy);
            Setting.popupX = (xy[0] + Setting.size4);
            Setting.popupY = (xy[1] + view.getHeight() - (Setting.showStatusBar ? Setting.scaleSmall(25) : 0));
        } catch (Exception ex) {
        }
    }
}
