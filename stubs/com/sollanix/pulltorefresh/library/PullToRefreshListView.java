// Stand-in for PullToRefreshListView of the Android-PullToRefresh library (vendored by the maker
// as com.sollanix.pulltorefresh.library): a ListView that refreshes when pulled. As in the library,
// the list's first row is a header that is no data and takes no taps (the library's frame for its
// refreshing indicator; here the indicator stays above the list, so the frame is empty), so a row's
// position in the list runs one ahead of its adapter's.
package com.sollanix.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        list.addHeaderView(new FrameLayout(context), null, false);
        return list;
    }
}
