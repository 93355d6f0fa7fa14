package com.bramenex.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页的容器：每个子视图占满一页，左右滑动翻页，松手后滚动到最近的一页。
 * While scrolling, the page transform (if any) is applied to the pages before they draw.
 */
public abstract class PagedView extends ViewGroup {
    /** 屏幕密度 */
    float density;
    /** 当前页 */
    int currentPage;
    /** 正在显示的滚动位置 */
    int currentScrollX;
    /** 手指拖动要到达的滚动位置 */
    int targetScrollX;
    /** 0 静止，1 正在拖动 */
    int touchState;
    /** 上一次平滑滚动的时间（秒） */
    float smoothingTime;
    Scroller scroller;
    /** 用翻页的触摸阈值（大于普通阈值）判断是否开始拖动 */
    boolean usePagingTouchSlop = true;
    /** 拖动时只记下目标位置，由 computeScroll 平滑地跟上 */
    boolean deferScrollUpdate;

    private PageTransform pageTransform;
    private VelocityTracker velocityTracker;
    private float lastMotionX;
    private int touchSlop;
    private int pagingTouchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /** 滚动结束后成为当前页的页，-1 表示没有 */
    private int nextPage = -1;

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        scroller = new Scroller(getContext());
        density = getResources().getDisplayMetrics().density;
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        pagingTouchSlop = configuration.getScaledPagingTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    View getPageAt(int index) {
        return getChildAt(index);
    }

    /**
     * The scroll position at which the page fills the view.
     */
    int getPageScrollX(int page) {
        return page * getWidth();
    }

    /**
     * How far the page is from the centre of the screen, in pages: 0 when centred, -1 a page to
     * the right of it, 1 a page to the left, clamped to [-1, 1].
     */
    float getScrollProgress(int screenCenter, View page, int index) {
        int width = getWidth();
        if (width == 0) {
            return 0f;
        }
        float delta = screenCenter - (getPageScrollX(index) + width / 2);
        float progress = delta / width;
        return Math.max(-1f, Math.min(1f, progress));
    }

    void setPageTransform(PageTransform transform) {
        pageTransform = transform;
        invalidate();
    }

    /**
     * The page nearest to the current scroll position.
     */
    int getDestinationPage() {
        int width = getWidth();
        if (width == 0) {
            return currentPage;
        }
        int page = (currentScrollX + width / 2) / width;
        return Math.max(0, Math.min(page, getChildCount() - 1));
    }

    protected void snapToDestination() {
        snapToPage(getDestinationPage());
    }

    protected void snapToPage(int page) {
        snapToPageWithVelocity(page, 0);
    }

    /**
     * A fling faster than 1000 px/s shortens the 400 ms scroll in proportion, down to 150 ms.
     */
    protected void snapToPageWithVelocity(int page, int velocity) {
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        int delta = getPageScrollX(page) - currentScrollX;
        int duration = 400;
        velocity = Math.abs(velocity);
        if (velocity > 1000) {
            duration = Math.max(150, duration * 1000 / velocity);
        }
        startPageScroll(page, delta, duration);
    }

    void startPageScroll(int page, int delta, int duration) {
        nextPage = page;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scroller.startScroll(currentScrollX, 0, delta, 0, duration);
        invalidate();
    }

    /**
     * Moves the view along the running scroll. Returns true while the scroll runs or has just
     * ended, when the page it went to becomes the current page.
     */
    boolean computeScrollHelper() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
            return true;
        } else if (nextPage != -1) {
            currentPage = nextPage;
            nextPage = -1;
            return true;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        computeScrollHelper();
        if (deferScrollUpdate && touchState == 1 && scroller.isFinished()
                && currentScrollX != targetScrollX) {
            scrollTo(targetScrollX, 0);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        currentScrollX = x;
        if (!deferScrollUpdate || touchState != 1) {
            targetScrollX = x;
        }
        super.scrollTo(x, y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, height);
        }
        // After a size change the current page stays in view.
        if (changed && scroller.isFinished()) {
            scrollTo(getPageScrollX(currentPage), 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (pageTransform != null) {
            pageTransform.transformPage(this, getScrollX() + getWidth() / 2);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                // A touch during a running scroll takes the pages over at once.
                touchState = scroller.isFinished() ? 0 : 1;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = usePagingTouchSlop ? pagingTouchSlop : touchSlop;
                if (touchState == 0 && Math.abs(ev.getX() - lastMotionX) > slop) {
                    touchState = 1;
                    lastMotionX = ev.getX();
                    targetScrollX = currentScrollX;
                    smoothingTime = System.nanoTime() / 1e9f;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchState = 0;
                break;
        }
        return touchState == 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = ev.getX();
                targetScrollX = currentScrollX;
                touchState = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == 1) {
                    int delta = (int) (lastMotionX - ev.getX());
                    lastMotionX = ev.getX();
                    if (deferScrollUpdate) {
                        targetScrollX += delta;
                        smoothingTime = System.nanoTime() / 1e9f;
                        invalidate();
                    } else {
                        scrollBy(delta, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == 1) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    // A fling goes one page on from the current page; anything slower settles on
                    // the nearest page.
                    if (velocity > minFlingVelocity * 10 && currentPage > 0) {
                        snapToPageWithVelocity(currentPage - 1, velocity);
                    } else if (velocity < -minFlingVelocity * 10 && currentPage < getChildCount() - 1) {
                        snapToPageWithVelocity(currentPage + 1, velocity);
                    } else if (com.bramenex.Setting.enablePageCycle && velocity > minFlingVelocity * 10 && getChildCount() > 1) {
                        // 循环翻页：第一页再往回翻到最后一页
                        snapToPageWithVelocity(getChildCount() - 1, velocity);
                    } else if (com.bramenex.Setting.enablePageCycle && velocity < -minFlingVelocity * 10 && getChildCount() > 1) {
                        // 最后一页再往后翻回到第一页
                        snapToPageWithVelocity(0, velocity);
                    } else {
                        snapToDestination();
                    }
                }
                touchState = 0;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (touchState == 1) {
                    snapToDestination();
                }
                touchState = 0;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }
}
