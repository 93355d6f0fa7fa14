/*
 * Builds a horizontal menu strip of text items from two arrays that a subclass supplies, pairing
 * the label at index i with the click listener at index i. Every constructor calls buildItems(),
 * so the subclass's getLabels() and getClickListeners() run during super-construction, before the
 * subclass's own field initializers and constructor body. Those methods can still use the context
 * field, because buildItems() sets it first. Each item click records the widget position through
 * WindowLauncher before handing off to the subclass listener.
 */
package com.bramenex.mobilecircle.topmenubar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.sollanix.control.FontedTextView;
import com.sollanix.mobiletool.Setting;

/**
 * 顶部菜单条基类，子类提供命令文字和对应的点击事件
 */
public abstract class CommonTopMenuBar extends LinearLayout {

    protected Context context;

    public CommonTopMenuBar(Context context) {
        super(context);
        buildItems();
    }

    public CommonTopMenuBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildItems();
    }

    public CommonTopMenuBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildItems();
    }

    /**
     * 获取命令文字集合
     */
    public abstract String[] getLabels();

    /**
     * 获取命令点击事件集合
     */
    public abstract OnClickListener[] getClickListeners();

    /**
     * 设置布局参数
     */
    public void applyLayoutParams(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
    }

    /**
     * 构造菜单项
     */
    public void buildItems() {
        // Assigned before getLabels() is called, because subclasses read context while this object
        // is still being constructed.
        context = getContext();
        //根据命令数构造菜单条：
        setBackgroundResource(R.drawable.menubg);
        setOrientation(LinearLayout.HORIZONTAL);//水平放置
        String[] labels = getLabels();
        final OnClickListener[] clickListeners = getClickListeners();
        // The labels drive the loop, so the listener array must be at least as long, or a click on
        // an extra item throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < labels.length; i++) {
            final String label = labels[i];
            TextView menuItem = new FontedTextView(getContext());
            menuItem.setGravity(Gravity.CENTER_VERTICAL);
            menuItem.setText(label);
            menuItem.setTextColor(0xff555555);
            menuItem.setTextSize(Setting.scaleMedium(13));
            final int position = i;
            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WindowLauncher.saveWidgetPosition(v);
                    clickListeners[position].onClick(v);
                }
            };
            menuItem.setOnClickListener(clickListener);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // The first item gets a size10 left margin and later ones size12, which spaces the
            // items apart along the strip.
            if (0 == i)
                layoutParams.leftMargin = Setting.size10;//分隔
            else
                layoutParams.leftMargin = Setting.size12;
            try {
                ViewCompat.setElevation(menuItem, Setting.size8);
            } catch (Exception e) {
                //不做任何处理
            }
            // Items are only ever appended, so calling buildItems() a second time adds a second
            // set beside the first.
            addView(menuItem, layoutParams);//水平向右增加
        }
    }
}
