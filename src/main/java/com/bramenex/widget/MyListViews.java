/*
 * Extends a ListView with a pull-to-refresh header that is hidden above the first row by a
 * negative top padding equal to its measured height. While the list shows its first item, vertical
 * drags move the header into view at one third of the finger distance. A drag of three header
 * heights switches the header to its release state, with a flipped arrow. A release in that state
 * shows a progress bar and calls the refresh listener. A release before the threshold hides the
 * header again. onScroll tracks whether the top is visible, onTouchEvent drives the state changes,
 * and updateHeaderState shows each state.
 */
package com.bramenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramenex.R;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

public class MyListViews extends ListView implements AbsListView.OnScrollListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Inflated with no parent, so it has no layout params until addHeaderView; measureView
     * supplies defaults for that case.
     */
    private LinearLayout headerView;
    private TextView lastUpdatedText;
    private TextView tipsText;
    private FrameLayout refreshContainer;
    private MyImageView arrowImage;
    private ProgressBar progressBar;

    /**
     * Rotates the arrow 0 to -180 degrees in 250 ms when the pull passes the threshold.
     * flipDownAnimation turns it back in 200 ms when the pull drops below. Both keep their end
     * angle.
     */
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;

    /**
     * Measured once in initHeader; it sets both the hidden padding and the pull threshold.
     */
    private int headerHeight;

    private int refreshState;

    private RefreshListener refreshListener;

    /**
     * Updated by onScroll; touch handling for the header runs only while this is true.
     */
    private boolean isAtTop;

    /**
     * Finger Y at which the current pull began; each pull distance is tempY - startY.
     */
    private int startY;
    /**
     * Stops startY from being overwritten on later MOVE events; it is cleared on UP and CANCEL.
     */
    private boolean isDragging;
    /**
     * Entered when the pull reaches the threshold. It shows the release text, and a release from
     * here starts a refresh.
     */
    private static final int STATE_NORMAL = 0;

    /**
     * A pull below the threshold; a release from here hides the header.
     */
    private static final int STATE_READY = 1;

    /**
     * Header fully shown with the progress bar; drags and releases change nothing while in this
     * state.
     */
    private static final int STATE_REFRESHING = 2;

    /**
     * Header hidden; this is the starting state.
     */
    private static final int STATE_DONE = 3;

    private static final int STATE_BACK = 4;

    // 下拉超过临界点后置位，回落时让箭头转回
    private boolean releasedForRefresh;

    public MyListViews(Context context) {
        super(context);
        this.context = context;
        initHeader(context);
    }

    public MyListViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initHeader(context);
    }

    private void initHeader(Context context) {
        // 加载头布局
        inflater = LayoutInflater.from(context);
        headerView = (LinearLayout) inflater.inflate(R.layout.lv_header, null);
        tipsText = (TextView) headerView.findViewById(R.id.lvHeaderTipsTv);
        refreshContainer = (FrameLayout) headerView
                .findViewById(R.id.fl_refresh);
        ViewGroup.LayoutParams flpUpdate = refreshContainer.getLayoutParams();
        // Fixes the refresh area at size35 square and the arrow at size25 square before measuring,
        // so the measured height already includes them.
        flpUpdate.width = flpUpdate.height = Setting.size35;
        refreshContainer.setLayoutParams(flpUpdate);
        lastUpdatedText = (TextView) headerView
                .findViewById(R.id.lvHeaderLastUpdatedTv);
        tipsText.setTextSize(Setting.scaleMedium(12));
        lastUpdatedText.setLines(1);
        lastUpdatedText.setTextSize(Setting.scaleMedium(12));
        arrowImage = (MyImageView) headerView.findViewById(R.id.lvHeaderArrowIv);
        ViewGroup.LayoutParams flp = arrowImage.getLayoutParams();
        flp.width = flp.height = Setting.size25;
        arrowImage.setLayoutParams(flp);
        arrowImage.setMinimumWidth(Setting.size25);
        arrowImage.setMinimumHeight(Setting.size25);
        progressBar = (ProgressBar) headerView
                .findViewById(R.id.lvHeaderProgressBar);
        // The header is not yet laid out, so it is measured by hand to get a usable height.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
             // 设置内边距，正好是距离顶部为头布局的高度的负值
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();
             // 将下拉刷新的头布局加入到ListView的顶部
        addHeaderView(headerView, null, false);
             // 设置滚动监听
        setOnScrollListener(this);

        // Pivots at the centre of the arrow (0.5, 0.5 relative to itself).
        flipUpAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200);
        flipDownAnimation.setFillAfter(true);

        refreshState = STATE_DONE;
        isAtTop = false;
    }



    /**
     * Does nothing if no listener has been set.
     */
    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The header occupies position 0, so this is true whenever the header row is on screen,
        // even while it is hidden.
        if (firstVisibleItem == 0) {
            isAtTop = true;
        } else
            isAtTop = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isAtTop)
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // A release does nothing while refreshing.
                    if (refreshState != STATE_REFRESHING
                            && refreshState != STATE_BACK) {
                        // READY is handled first and changes to DONE, so the NORMAL check below
                        // only sees a state that really was NORMAL.
                        if (refreshState == STATE_READY) {
                            refreshState = STATE_DONE;
                            updateHeaderState();
                        }
                        if (refreshState == STATE_NORMAL) {
                            refreshState = STATE_REFRESHING;
                            updateHeaderState();
                            notifyRefresh();
                        }
                    }
                    isDragging = false;
                    releasedForRefresh = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // If the DOWN event came before the list reached the top, the first MOVE here
                    // becomes the start of the pull.
                    int tempY = (int) event.getY();
                    if (!isDragging) {
                        isDragging = true;
                        startY = tempY;
                    }
                    if (refreshState != STATE_REFRESHING && isDragging
                            && refreshState != STATE_BACK) {

                             // 释放刷新状态
                        if (refreshState == STATE_NORMAL) {
                            // Pins the list to its first row while pulling. From NORMAL, falling
                            // back below the threshold returns to READY, which plays the
                            // flip-back, and pulling back to or past the start hides the header.
                            setSelection(0);
                            // 下拉距离回落到临界点以下
                            if (((tempY - startY) / 3 < headerHeight)
                                    && (tempY - startY) > 0) {
                                refreshState = STATE_READY;
                                updateHeaderState();
                            }
                            // 推回到顶部
                            else if (tempY - startY <= 0) {
                                refreshState = STATE_DONE;
                                updateHeaderState();
                            }
                        }
                        // 下拉刷新状态
                        if (refreshState == STATE_READY) {
                            setSelection(0);
                            // 下拉刷新状态达到临界点
                            if ((tempY - startY) / 3 >= headerHeight) {
                                refreshState = STATE_NORMAL;
                                releasedForRefresh = true;
                                updateHeaderState();
                            } else if (tempY - startY <= 0) {
                                refreshState = STATE_DONE;
                                updateHeaderState();
                            }
                        }
                        // 刷新完成状态
                        if (refreshState == STATE_DONE) {
                            // From the hidden state, any downward movement starts a new pull; the
                            // READY block below then sets the padding in the same event.
                            if ((tempY - startY) > 0) {
                                refreshState = STATE_READY;
                                updateHeaderState();
                            }
                        }
                        // The padding follows the pull. With headerHeight 60 and a 90 px pull it
                        // is -30, so half the header shows; past 180 px it is positive, leaving a
                        // gap above the header.
                        if (refreshState == STATE_READY) {
                                 // 设置header高度
                            headerView.setPadding(
                                    0,
                                    -1 * headerHeight + (tempY - startY) / 3,
                                    0, 0);
                        }
                        if (refreshState == STATE_NORMAL) {
                            // 设置header高度
                            headerView.setPadding(0, -headerHeight
                                    + (tempY - startY) / 3, 0, 0);
                        }
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    if (!isDragging) {
                        isDragging = true;
                        startY = (int) event.getY();
                    }

                    break;
            }
        // Runs even when the list is not at the top, so a pull never keeps a stale start point.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isDragging = false;
        }
        // The list still scrolls and handles clicks normally after the header logic runs.
        return super.onTouchEvent(event);
    }

    // 根据refreshState的状态，控制界面刷新
    private void updateHeaderState() {
        switch (refreshState) {
            case STATE_NORMAL:
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                lastUpdatedText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.startAnimation(flipUpAnimation);
                tipsText.setText(context.getString(R.string.qq_release_refresh));
                break;
            case STATE_READY:
                progressBar.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                lastUpdatedText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.VISIBLE);
                // Set only when a pull falls back from past the threshold, so the arrow turns back
                // only when it had been turned.
                if (releasedForRefresh) {
                    releasedForRefresh = false;
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(flipDownAnimation);
                    tipsText.setText(context.getString(R.string.qq_pull_refresh));
                } else {
                    tipsText.setText(context.getString(R.string.qq_pull_refresh));
                }
                break;

            case STATE_REFRESHING:
                // Zero padding shows the whole header while the refresh runs.
                headerView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
                tipsText.setText(context.getString(R.string.qq_refreshing));
                lastUpdatedText.setVisibility(View.VISIBLE);
                break;
            case STATE_DONE:
                // Hides the header again and stops any arrow rotation.
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                arrowImage.setImageResource(R.drawable.default_ptr_rotate);
                tipsText.setText(context.getString(R.string.qq_pull_refresh));
                lastUpdatedText.setVisibility(View.VISIBLE);
                break;
        }
    }

    // 测量headerView的宽高
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Width and height are measured unbounded, except that a positive fixed height in the
        // params is used exactly.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        if (lpHeight > 0)
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Called once for each release made past the threshold, through notifyRefresh.
     */
    public interface RefreshListener {
        public void onRefresh();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


}
