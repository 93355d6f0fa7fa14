/*
 * Shows text at maxLines height when it runs longer, and toggles to the full text on each click.
 * The internal click listener flips expanded, notifies OnExpandListener, requests a layout and
 * forwards to the caller's listener. onMeasure picks the height from two cached measurements, and
 * onTextChanged clears both so they are taken again.
 */
package com.ixvaria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.bramenex.R;
import com.sollanix.control.FontedTextView;

/**
 * ExpandableTextView (基于 TextView)
 * 特点：
 * 1. 可选的最大行数 maxLines
 * 2. expandable 为 true，文本超过 maxLines 时点击可展开；再次点击收起
 * 3. 若 expandable 为 false，则不截断、直接显示全部行
 */
public class ExpandableTextView extends FontedTextView {
    private boolean expandable = true; // 是否允许展开
    private boolean expanded = false;  // 当前展开状态
    private int maxLines = 3;          // 折叠态最大行数
    /**
     * Holds the unrestricted height of all lines, which is used as is when expanded or when not
     * expandable.
     */
    private int collapsedHeight = -1;  // 首次测量得到的高度(像素)
    private int fullHeight = -1;       // 限制为 maxLines 行时的高度(像素)
    private boolean needsRemeasure = false; // 需要重新测量限制行数后的高度

    public interface OnExpandListener {
        void onExpandChanged(ExpandableTextView view, boolean expanded); // 展开状态变化回调
    }

    private OnExpandListener expandListener; // 外部监听

    private View.OnClickListener userClickListener;

    /**
     * Keeps the caller's listener but skips the internal one, so it never ends up forwarding to
     * itself; the caller's listener gets clicks directly only when expandable is false.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // 保存外部监听；可展开时使用内部的展开/收起监听并转发，否则直接使用外部监听
        if (l != toggleListener) userClickListener = l;
        super.setOnClickListener(expandable ? toggleListener : l);
    }

    private final View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            expanded = !expanded;
            if (expandListener != null)
                expandListener.onExpandChanged(ExpandableTextView.this, expanded);
            // Triggers onMeasure so the height switches between the full and the maxLines
            // measurement.
            requestLayout();
            if (userClickListener != null) userClickListener.onClick(v);
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Captured on the first pass and again after each text change; width changes alone do not
        // alter it.
        if (collapsedHeight == -1) {
            collapsedHeight = getMeasuredHeight();
        }
        // Width is always the spec size whatever its mode; the height mode is reused when forcing
        // a height below.
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, collapsedHeight);

        if (!expandable || expanded) return;

        // Measures once more with exactly maxLines lines to get the collapsed height, then lifts
        // the limit so later passes measure all the text.
        if (fullHeight == -1 || needsRemeasure) {
            setLines(maxLines);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            fullHeight = getMeasuredHeight();
            setLines(Integer.MAX_VALUE);
            needsRemeasure = false;
        }

        // setLines gives exactly maxLines lines, so a smaller natural height means the text fits:
        // with maxLines 3 and 40px lines, 2 lines keep 80px while 5 lines are cut to 120px.
        if (collapsedHeight < fullHeight) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(collapsedHeight, specMode));
            setMeasuredDimension(width, collapsedHeight);
        } else {
            if (!expanded) {
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(fullHeight, specMode));
                setMeasuredDimension(width, fullHeight);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Resetting both caches makes the next measure pass take fresh heights for the new text.
        collapsedHeight = -1;
        needsRemeasure = true;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are read by index: 1 expandable, 2 expanded, 0 maxLines, with defaults
            // matching the field initializers.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
            expandable = ta.getBoolean(1, true);
            expanded = ta.getBoolean(2, false);
            maxLines = ta.getInt(0, 3);
            ta.recycle();
        }
        setClickable(true); // 初始即可点击
        attachClickListener();
    }

    private void attachClickListener() {
        if (expandable) {
            setOnClickListener(toggleListener);
        }
    }

    public ExpandableTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }
}
