/*
 * Hosts the start menu in a layout that picks one of two menu views from the global system style,
 * and hides itself when the area around the menu is tapped. The content is built once in the
 * constructor. The Windows 10 style gets a StartMenuView 425 scaled units wide, and every other
 * style gets a StartMenuPage 284 wide. Both are 426 high, placed at the origin, and take this
 * container as their parent.
 */
package com.bramenex.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.sollanix.mobiletool.Setting;

/**
 * 开始菜单容器类。
 */
@SuppressLint("DrawAllocation")
class StartMenuContainer extends AbsoluteLayout {
    private Context context;
    private AppMenuLayout content;

    /**
     * 构造函数。
     */
    StartMenuContainer(Context context, LayoutParams rect, WindowManager windowManager) {
        super(context);
        this.context = context;
        this.setLayoutParams(rect);
        // 添加内容控件
        if (Setting.systemStyle == Setting.SystemStyle.Windows10) {
            // 显示Win10样式的开始菜单
            this.content = new StartMenuView(this.context, new LayoutParams(Setting.scaleSmall(425),
                    Setting.scaleSmall(426), 0, 0), this);
        } else {
            // 显示其他样式的开始菜单
            this.content = new StartMenuPage(this.context, new LayoutParams(Setting.scaleSmall(284),
                    Setting.scaleSmall(426), 0, 0), this);
        }
        this.content.setTag("StartMenu");
        this.addView(this.content);
        this.content.setVisibility(View.VISIBLE);
        this.setClickable(true);
        // The listener is on the container, so v is the container itself, and the tap hides the
        // whole menu. Taps that the content view consumes never reach this listener.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {// 点击隐藏开始菜单
                v.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 隐藏开始菜单。
     */
    void hide() {
        StartMenuContainer.this.setVisibility(View.INVISIBLE);
    }
}
