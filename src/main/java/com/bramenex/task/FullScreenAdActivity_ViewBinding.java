package com.bramenex.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bramenex.R;

public class FullScreenAdActivity_ViewBinding implements Unbinder {
  private FullScreenAdActivity target;

  @UiThread
  public FullScreenAdActivity_ViewBinding(FullScreenAdActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or is not a RelativeLayout; the quoted
    // text names the field in that error.
    target.rlAdd = Utils.findRequiredViewAsType(source, R.id.rl_add, "field 'rlAdd'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FullScreenAdActivity target = this.target;
    // A second call to unbind throws, because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlAdd = null;
  }
}
