/*
 * Base for pages that hold a context, a handler, absolute-layout params and an InstalledAppsWnd,
 * plus started and edit-mode flags that callers set and read. The constructor stores these, takes
 * the WindowFactory instance, then calls the subclass hooks initViews and initListeners in that
 * order.
 */
package com.bramenex;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;

public abstract class AbstractWindow {
    protected Context context;
    public Handler handler;
    protected AbsoluteLayout.LayoutParams layoutParams;
    protected InstalledAppsWnd window;
    protected WindowFactory windowFactory;
    protected boolean started=false;
    protected boolean editMode=false;
    public AbstractWindow(Context context,Handler handler,AbsoluteLayout.LayoutParams lp,InstalledAppsWnd window){
        this.context=context;
        this.handler=handler;
        this.layoutParams=lp;
        this.window=window;
        windowFactory=WindowFactory.getInstance();
        // These hooks run before the subclass constructor body and its field initializers, so
        // implementations can rely only on the fields assigned above.
        initViews();
        initListeners();
    }
    public abstract void initViews();
    public abstract void initListeners();
    public abstract View getView();
    public abstract void setTitle(String text);
    public abstract void relayout(AbsoluteLayout.LayoutParams lp);
    public abstract void release();
    public void setStarted(boolean started){
        this.started=started;
    }
    public InstalledAppsWnd getWindow(){
        return window;
    };
    public boolean isStarted() {
        return started;
    }
    public boolean isEditMode() {
        return editMode;
    }
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
    /**
     * Loads the list again; the pages load it in initListeners.
     */
    public void refresh() {
        initListeners();
    }
}
