/*
 * Connects IntegralActivity's view fields to its layout. The constructor finds each required view
 * by id in source, checks its type and stores it on the activity. unbind later sets those fields
 * to null so the activity no longer holds the views.
 */
package com.bramenex.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bramenex.R;

public class IntegralActivity_ViewBinding implements Unbinder {
    private IntegralActivity target;

    @UiThread
    public IntegralActivity_ViewBinding(IntegralActivity target, View source) {
        this.target = target;

        target.ll_webcontent = Utils.findRequiredViewAsType(source, R.id.ll_webcontent, "field 'll_webcontent'", LinearLayout.class);
        target.notify_view = Utils.findRequiredView(source, R.id.notify_view, "field 'notify_view'");
        target.ll_Share = Utils.findRequiredView(source, R.id.ll_Share, "field 'll_Share'");
        target.notify_view_text = Utils.findRequiredViewAsType(source, R.id.notify_view_text, "field 'notify_view_text'", TextView.class);
        target.ll_fail_loading = Utils.findRequiredViewAsType(source, R.id.ll_fail_laoding, "field 'll_fail_loading'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        IntegralActivity target = this.target;
        // target is cleared on the first unbind, so a second call throws IllegalStateException
        // instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ll_webcontent = null;
        target.notify_view = null;
        target.ll_Share = null;
        target.notify_view_text = null;
        target.ll_fail_loading = null;
    }
}
