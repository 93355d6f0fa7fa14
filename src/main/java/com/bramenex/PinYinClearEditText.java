/*
 * An EditText that shows a clear icon at its right edge while it has focus and holds text, and
 * empties itself when a touch is released over that icon. init takes the icon from the right
 * compound drawable, or from a resource if there is none, and then registers the view as its own
 * focus and text listener. onFocusChange and onTextChanged both go through setClearIconVisible,
 * which swaps only the right compound drawable. onTouchEvent therefore treats a non-null right
 * slot as proof that the icon is showing.
 */
package com.bramenex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 实现删除文本功能
 */
public class PinYinClearEditText extends EditText implements
        View.OnFocusChangeListener, TextWatcher {
    //定义清除按钮的图片
    private Drawable clearDrawable;

    public PinYinClearEditText(Context context) {
        this(context, null);
    }

    public PinYinClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PinYinClearEditText(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        //获取EditText右侧的Drawable，下标为2
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(
                    R.drawable.emotionstore_progresscancelbtn);
        }
        // setCompoundDrawables uses the drawable's own bounds, so the intrinsic size is fixed once
        // here and reused each time the icon is shown.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());
        //默认设置成不可见
        setClearIconVisible(false);
        //设置焦点改变的监听
        setOnFocusChangeListener(this);
        //添加文本改变的监听
        addTextChangedListener(this);
    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟它
     * 所以我们要判断手指抬起时的位置是否落在清除图标上
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A null right slot means the icon is hidden, and then a touch in the icon area is not
        // treated as a clear tap.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit zone is the horizontal band from the icon's left edge to the right
                // padding. For example, width 400, padding 10 and an icon 40 wide give x strictly
                // between 350 and 390. The vertical position is not checked.
                boolean isInnerWight = (event.getX() > (getWidth()
                        - getPaddingRight()
                        - clearDrawable.getIntrinsicWidth()))
                        && (event.getX() < (getWidth() -
                        getPaddingRight()));
                if (isInnerWight) {
                    //设置输入框中的内容为空
                    setText("");
                }
            }
        }
        // The event still reaches the superclass, so a clear tap also moves the cursor and focus
        // as a normal touch would.
        return super.onTouchEvent(event);
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面是字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(Boolean.FALSE);
        }
    }

    /**
     * 设置清除图标的显示与隐藏
     *
     * @param visible 是否显示清除图标
     */
    protected void setClearIconVisible(boolean visible) {
        // Only the right slot changes, and the other three are read back so any left, top or
        // bottom drawables are kept.
        Drawable right = visible ? clearDrawable : null;
        //其实就是调用setCompoundDrawables(下标为0的左边图片，1的上边图片，2的右边图片，3的下边图片)
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                right, getCompoundDrawables()[3]);
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int count,
                              int after) {
        // Runs on every edit, including the setText("") from a clear tap, which hides the icon
        // again. Focus is not checked here.
        setClearIconVisible(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
