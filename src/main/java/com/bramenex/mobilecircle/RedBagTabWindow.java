/*
 * Hosts two pages, a send page and a received page, inside a TabScrollView whose ViewPager is fed
 * by a pager adapter over the pages' views. createBagWindows builds both sub-windows and fills
 * bagWindows and pageViews in the same order, so tab index i refers to the same page in both lists
 * and in the tab titles. Selecting a tab resumes the new page and pauses the one recorded in
 * currentPage before currentPage is updated. Layout changes are pushed down to the tabs and to
 * every sub-window, and onRemoved destroys the sub-windows and drops both lists.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.adapter.MyPagerAdapter;
import com.bramenex.mobilecircle.view.TabScrollView;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.util.ArrayList;

public class RedBagTabWindow extends SuperWindow {

    private MyPagerAdapter pagerAdapter;
    /**
     * Page views in tab order; the pager adapter is built over this list after createBagWindows
     * has filled it.
     */
    private ArrayList<View> pageViews = new ArrayList();
    private Context context;
    private ArrayList<SubWindow> bagWindows = new ArrayList<SubWindow>();
    public TabScrollView tabScrollView;
    /**
     * Tab that is currently resumed; read by switchPage before the listener overwrites it.
     */
    private int currentPage = 0;

    public RedBagTabWindow(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;

        setLayoutParams(layoutParams);
        tabScrollView = new TabScrollView(context);
        // Must run before the adapter is created, because the adapter is given pageViews, which
        // this call fills.
        createBagWindows(layoutParams);
        setCancelable(true);
        pagerAdapter = new MyPagerAdapter(pageViews);
        tabScrollView.setTabs(new String[]{context.getString(R.string.redbag_send),
                context.getString(R.string.redbag_get)}, layoutParams.width);
        tabScrollView.getViewPager().setAdapter(pagerAdapter);
        addView(tabScrollView, new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, 0, 0));
        tabScrollView.setOnTabSelectListener(new TabScrollView.OnTabSelectListener() {
            @Override
            public void onTabSelected(int i) {
                // switchPage runs while currentPage still holds the old tab, so the old page is
                // the one paused. Reselecting the same tab resumes and then pauses that same page.
                switchPage(i);
                currentPage = i;
            }
        });
    }

    private SubWindow getBagWindow(int page) {
        return bagWindows.get(page);
    }

    private void switchPage(int page) {
        getBagWindow(page).onResume();
        getBagWindow(currentPage).onPause();
    }

    /**
     * Destroys every sub-window, then clears and nulls both lists; after this,
     * onLayoutParamsChanged skips the sub-windows because of its null check.
     */
    public void release() {
        if (bagWindows != null && bagWindows.size() > 0) {
            int count = bagWindows.size();
            for (int i = 0; i < count; i++) {
                bagWindows.get(i).onDestroy();
            }
        }

        if (bagWindows != null) {
            bagWindows.clear();
            bagWindows = null;
        }

        if (pageViews != null) {
            pageViews.clear();
            pageViews = null;
        }
        removeAllViews();
    }

    private void createBagWindows(AbsoluteLayout.LayoutParams layoutParams) {
        // Index 0 is the send page and index 1 the received page, matching the order of the tab
        // titles; each sub-window gets onCreate before its view is taken.
        for (int i = 0; i < 2; i++) {
            SubWindow subWindow;
            if (i == 0) {
                subWindow = new RedBagSend(context);
                subWindow.onCreate();
            } else {
                subWindow = new RedBagRecieved(context);
                subWindow.onCreate();
            }
            pageViews.add(subWindow.getView());
            bagWindows.add(subWindow);
        }
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        windowSettings = Setting.getBounds(layoutParams);
        tabScrollView.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width,
                layoutParams.height));
        if (null != tabScrollView) {
            // The tabs are rebuilt with the new width so that their widths follow the window.
            tabScrollView.setTabs(new String[]{context.getString(R.string
                    .redbag_send),
                    context.getString(R.string.redbag_get)}, layoutParams.width);
        }
        if (bagWindows != null && bagWindows.size() > 0) {
            int countNum = bagWindows.size();
            for (int i = 0; i < countNum; i++) {
                SubWindow subWindow = bagWindows.get(i);
                subWindow.updateLayout(layoutParams);
                // Each page view gets fresh ViewPager params sized to the whole window, after the
                // sub-window has updated its own layout.
                ViewGroup.LayoutParams lp = new ViewPager.LayoutParams();
                lp.height = layoutParams.height;
                lp.width = layoutParams.width;
                subWindow.getView().setLayoutParams(lp);
            }
        }
    }

    @Override
    public void onShown() {
        // The first call only shows the wnd_back_again toast and sets animating; later calls,
        // while animating stays true, call reportTag.
        if (animating)
            reportTag();
        else {
            ToastUtils.show(R.string.wnd_back_again);
            animating = true;
        }
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        release();
    }


}
