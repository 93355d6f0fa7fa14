// Stand-in for PullToRefreshAdapterViewBase of the Android-PullToRefresh library (vendored by the
// maker as com.sollanix.pulltorefresh.library, ProGuard short names kept for its callers: a(adapter)
// = setAdapter, a(View) = setEmptyView, y() = getAdapter, z() = the empty view). The pull-to-refresh
// base of a list or grid: the adapter, the empty view and item clicks are the inner view's; y() is
// the adapter that was set, not the wrapper that a list with a header row holds.
package com.sollanix.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {
    private View emptyView;

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void a(ListAdapter adapter) {
        setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        ListAdapter adapter = getRefreshableView().getAdapter();
        return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    public ListAdapter y() {
        return getAdapter();
    }

    /** Shows view over the list while the list is empty (it leaves its old parent). */
    public final void setEmptyView(View view) {
        if (emptyView != null) {
            refreshableViewWrapper.removeView(emptyView);
        }
        emptyView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            refreshableViewWrapper.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        getRefreshableView().setEmptyView(view);
    }

    public final void a(View view) {
        setEmptyView(view);
    }

    public final View z() {
        return emptyView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        return view.getChildCount() == 0 || (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T view = getRefreshableView();
        int count = view.getChildCount();
        return count == 0 || (view.getLastVisiblePosition() == view.getCount() - 1
                && view.getChildAt(count - 1).getBottom() <= view.getHeight() - view.getPaddingBottom());
    }
}
