/*
 * Fills ProgressWebView's two bound fields by id from the inflated view and clears them again on
 * unbind; ButterKnife.bind in initView relies on it.
 */
package com.bramenex.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bramenex.R;

public class ProgressWebView_ViewBinding implements Unbinder {
    private ProgressWebView target;

    @UiThread
    public ProgressWebView_ViewBinding(ProgressWebView target, View source) {
        this.target = target;

        // Fails with the quoted field name if the id is missing or has the wrong view type.
        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", LinearLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProgressWebView target = this.target;
        // Target is cleared first, so a second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
        target.mProgressBar = null;
    }
}
