// Stand-in for PullToRefreshScrollView of the Android-PullToRefresh library (vendored by the maker
// as com.sollanix.pulltorefresh.library): a ScrollView that refreshes when pulled; its child from
// XML goes into the ScrollView.
package com.sollanix.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView view = getRefreshableView();
        return view.getChildCount() == 0 || view.getScrollY() >= view.getChildAt(0).getHeight() - view.getHeight();
    }
}
