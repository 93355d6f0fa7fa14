/*
 * Base for holders that inflate a layout into rootView and look up views in it. The constructor
 * calls getLayoutId and then initView, so subclass overrides run before the subclass's own field
 * initializers; layoutId is already set by then.
 */
package com.bramenex.pet;

import android.content.Context;
import android.view.View;

public abstract class BaseHolder{

    protected int layoutId;
    protected Context context;
    protected View rootView;
    public BaseHolder(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        rootView = View.inflate(context, getLayoutId(), null);
        initView();
    }

    public abstract int getLayoutId();
    public abstract void initView();
    public abstract void bindData();

    public View findView(int id) {
        return rootView.findViewById(id);
    }
    public View getRootView() {
        return rootView;
    }
}
