/*
 * Binds the views of GroupSaleListWindow by resource id into its fields and clears them again on
 * unbind. The constructor looks up five required views in the given source view, casting four to
 * their field types and taking rl_top as a plain View. unbind may run once only; a second call
 * throws IllegalStateException.
 */
package com.bramenex.mobilecircle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bramenex.R;

public class GroupSaleListWindow_ViewBinding implements Unbinder {
  private GroupSaleListWindow target;

  @UiThread
  public GroupSaleListWindow_ViewBinding(GroupSaleListWindow target, View source) {
    this.target = target;

    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.tv_tips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tv_tips'", TextView.class);
    target.tv_groupsale_on = Utils.findRequiredViewAsType(source, R.id.tv_groupsale_on, "field 'tv_groupsale_on'", TextView.class);
    target.rl_top = Utils.findRequiredView(source, R.id.rl_top, "field 'rl_top'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupSaleListWindow target = this.target;
    // Clearing target before nulling the fields makes a repeated unbind fail here at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.swipeLayout = null;
    target.tv_tips = null;
    target.tv_groupsale_on = null;
    target.rl_top = null;
  }
}
