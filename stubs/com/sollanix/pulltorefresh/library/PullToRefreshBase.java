// Stand-in for PullToRefreshBase of the Android-PullToRefresh library, which the maker vendored
// as com.sollanix.pulltorefresh.library from a ProGuard build (so callers use short names as well:
// a(Mode) = setMode, j() = getRefreshableView, t() = onRefreshComplete, b(..) =
// getLoadingLayoutProxy, f = OnRefreshListener2). A vertical layout of a header label, the
// refreshable view and a footer label: pulling the view past its start (or, in Mode.BOTH, its end)
// and letting go calls the refresh listener until onRefreshComplete. The mode may come from the
// layout's ptrMode attribute, as in the library.
package com.sollanix.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends of the view may be pulled. */
    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** OnRefreshListener2 under its short names: a = pulled down, b = pulled up. */
    public interface f<V extends View> {
        void a(PullToRefreshBase<V> refreshView);

        void b(PullToRefreshBase<V> refreshView);
    }

    /** The labels of the header and/or footer. */
    public class LoadingLayoutProxy {
        private final boolean start, end;

        LoadingLayoutProxy(boolean start, boolean end) {
            this.start = start;
            this.end = end;
        }

        public void setLastUpdatedLabel(CharSequence label) {
            if (start) startUpdated = label;
            if (end) endUpdated = label;
            updateLabels();
        }

        public void a(CharSequence label) {
            setLastUpdatedLabel(label);
        }
    }

    private final T refreshableView;
    protected final FrameLayout refreshableViewWrapper;
    private final TextView header, footer;
    private CharSequence startUpdated, endUpdated;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private f<T> shortListener;
    private final int touchSlop;
    /** Pull (in pixels of header or footer) past which letting go refreshes. */
    private final int refreshHeight;
    private float startY;
    private boolean dragging, fromStart, refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, mode.ordinal())];
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = createLabel(context);
        footer = createLabel(context);
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.NO_ID);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(refreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        updateLabels();
    }

    private TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.GRAY);
        return label;
    }

    /** The view that is pulled: made from the same XML attributes as this one. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view shows its first content, so that a pull down starts. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the view shows its last content, so that a pull up starts. */
    protected abstract boolean isReadyForPullEnd();

    /** Children from XML go into the refreshable view, as in the library. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final T j() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void a(Mode mode) {
        setMode(mode);
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public final void a(f<T> listener) {
        shortListener = listener;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new LoadingLayoutProxy(includeStart, includeEnd);
    }

    public final LoadingLayoutProxy b(boolean includeStart, boolean includeEnd) {
        return getLoadingLayoutProxy(includeStart, includeEnd);
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Ends the refresh: the header and footer close. */
    public final void onRefreshComplete() {
        refreshing = false;
        showPull(0);
    }

    public final void t() {
        onRefreshComplete();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            startDrag(ev.getY() - startY);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        float dy = ev.getY() - startY;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startY = ev.getY();
            dragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!dragging) {
                startDrag(dy);
            }
            if (dragging) {
                // Half the finger's travel, and only in the direction the pull started.
                showPull(Math.max(0, (int) ((fromStart ? dy : -dy) / 2)));
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                dragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && (fromStart ? dy : -dy) / 2 >= refreshHeight) {
                    startRefresh();
                } else {
                    showPull(0);
                }
            }
            return true;
        }
        return false;
    }

    private void startDrag(float dy) {
        if (dy > touchSlop && isReadyForPullStart()) {
            dragging = true;
            fromStart = true;
        } else if (dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
            dragging = true;
            fromStart = false;
        }
    }

    private void startRefresh() {
        refreshing = true;
        showPull(refreshHeight);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
        if (onRefreshListener2 != null) {
            if (fromStart) onRefreshListener2.onPullDownToRefresh(this);
            else onRefreshListener2.onPullUpToRefresh(this);
        }
        if (shortListener != null) {
            if (fromStart) shortListener.a(this);
            else shortListener.b(this);
        }
    }

    /** Opens the header (pull from the start) or the footer to height. */
    private void showPull(int height) {
        TextView shown = fromStart ? header : footer;
        TextView other = fromStart ? footer : header;
        shown.getLayoutParams().height = Math.min(height, refreshHeight * 2);
        other.getLayoutParams().height = 0;
        updateLabels();
        shown.requestLayout();
        other.requestLayout();
    }

    private void updateLabels() {
        header.setText(label(header, "下拉刷新", startUpdated));
        footer.setText(label(footer, "上拉加载更多", endUpdated));
    }

    private CharSequence label(TextView view, String pull, CharSequence updated) {
        String text = refreshing ? "正在加载..." : view.getLayoutParams() != null && view.getLayoutParams().height >= refreshHeight ? "松开立即刷新" : pull;
        return updated == null ? text : text + "\n" + updated;
    }
}
