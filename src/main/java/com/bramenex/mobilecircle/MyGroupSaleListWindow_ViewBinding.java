/*
 * Binds the list, the swipe layout and the empty-state text of MyGroupSaleListWindow by resource
 * id into its fields, and clears them on unbind. Each lookup is required and cast to the field's
 * type; unbind nulls target first, so a second call throws IllegalStateException.
 */
package com.bramenex.mobilecircle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bramenex.R;
import com.sollanix.control.FontedTextView;

public class MyGroupSaleListWindow_ViewBinding implements Unbinder {
  private MyGroupSaleListWindow target;

  @UiThread
  public MyGroupSaleListWindow_ViewBinding(MyGroupSaleListWindow target, View source) {
    this.target = target;

    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.tv_empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tv_empty'", FontedTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyGroupSaleListWindow target = this.target;
    // A second unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.swipeLayout = null;
    target.tv_empty = null;
  }
}
