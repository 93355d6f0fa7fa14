package com.bramenex.mobilecircle.show;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * 瀑布流：固定列数，每个格子接在当前最矮的一列下面，头部视图在所有列的上面。
 * 格子一次建好 (不复用)，适配器的数据一变就重排。
 * 调用方用的是混淆后的短名字：a(View) = 加头部视图，d(View) = 去掉头部视图，c(boolean) = 重新布局 (true 时回到顶部)。
 */
public class StaggeredGridView extends ScrollView {
    /** 列数 */
    private static final int COLUMNS = 3;
    private final LinearLayout headers;
    private final LinearLayout[] columns = new LinearLayout[COLUMNS];
    private final LinearLayout content;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutItems();
        }

        @Override
        public void onInvalidated() {
            layoutItems();
        }
    };

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        headers = new LinearLayout(context);
        headers.setOrientation(LinearLayout.VERTICAL);
        content.addView(headers, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < COLUMNS; i++) {
            columns[i] = new LinearLayout(context);
            columns[i].setOrientation(LinearLayout.VERTICAL);
            row.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        content.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        layoutItems();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /** 加一个头部视图 */
    public void a(View header) {
        if (header.getParent() == null) {
            headers.addView(header);
        }
    }

    /** 去掉头部视图 */
    public void d(View header) {
        headers.removeView(header);
    }

    /** 按新的大小重新布局；toTop 为 true 时回到顶部 */
    public void c(boolean toTop) {
        if (toTop) {
            scrollTo(0, 0);
        }
        requestLayout();
    }

    /** 已经滚到最上面 */
    boolean isAtTop() {
        return getScrollY() <= 0;
    }

    /** 已经滚到最下面 */
    boolean isAtBottom() {
        return getScrollY() + getHeight() >= content.getHeight();
    }

    private void layoutItems() {
        int[] heights = new int[COLUMNS];
        for (LinearLayout column : columns) {
            column.removeAllViews();
        }
        if (adapter == null) {
            return;
        }
        int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth() / COLUMNS, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            int shortest = 0;
            for (int c = 1; c < COLUMNS; c++) {
                if (heights[c] < heights[shortest]) {
                    shortest = c;
                }
            }
            View item = adapter.getView(i, null, columns[shortest]);
            columns[shortest].addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            item.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heights[shortest] += item.getMeasuredHeight();
        }
    }
}
