package com.bramenex.task;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * 任务页面里的 X5 网页视图; 设置、客户端和 JS 接口由使用它的页面给定
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
    }
}
