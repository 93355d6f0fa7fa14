/*
 * Binds WechatBindActivity's annotated fields from a source view and routes clicks on the back,
 * account and confirm views to onViewClicked. The three clickable views are kept so unbind can
 * detach their listeners. unbind also nulls every bound field and can succeed only once.
 */
package com.bramenex.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramenex.R;
import com.sollanix.control.FontedTextView;

public class WechatBindActivity_ViewBinding implements Unbinder {
  private WechatBindActivity target;

  private View topBackView;

  private View wechatView;

  private View ensureView;

  @UiThread
  public WechatBindActivity_ViewBinding(final WechatBindActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // exception message names the field.
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", FontedTextView.class);
    view = Utils.findRequiredView(source, R.id.top_back, "field 'top_back' and method 'onViewClicked'");
    target.top_back = Utils.castView(view, R.id.top_back, "field 'top_back'", ImageView.class);
    topBackView = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable step runs on the main
    // thread, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", RelativeLayout.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.tvWeichatName = Utils.findRequiredViewAsType(source, R.id.tv_weichat_name, "field 'tvWeichatName'", FontedTextView.class);
    target.img_user_head = Utils.findRequiredViewAsType(source, R.id.img_user_head, "field 'img_user_head'", CircularImage.class);
    view = Utils.findRequiredView(source, R.id.rl_wechat, "method 'onViewClicked'");
    wechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ensure, "method 'onViewClicked'");
    ensureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WechatBindActivity target = this.target;
    // The target is cleared first, so a second unbind fails with this exception instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.top_back = null;
    target.titleBar = null;
    target.etName = null;
    target.tvWeichatName = null;
    target.img_user_head = null;

    // Removing the listeners drops the references their anonymous classes hold to the activity.
    topBackView.setOnClickListener(null);
    topBackView = null;
    wechatView.setOnClickListener(null);
    wechatView = null;
    ensureView.setOnClickListener(null);
    ensureView = null;
  }
}
