/*
 * Binds the single image of the list's top banner row into its holder and clears it on unbind; a
 * second unbind throws because the holder reference is already gone.
 */
package com.bramenex.mobilecircle.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bramenex.R;

public class RechargeGroupAdapter$ViewTopHolder_ViewBinding implements Unbinder {
  private RechargeGroupAdapter.ViewTopHolder target;

  @UiThread
  public RechargeGroupAdapter$ViewTopHolder_ViewBinding(RechargeGroupAdapter.ViewTopHolder target,
      View source) {
    this.target = target;

    // The id must exist and be an ImageView, or construction fails.
    target.iv_collage_handbook = Utils.findRequiredViewAsType(source, R.id.iv_collage_handbook, "field 'iv_collage_handbook'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeGroupAdapter.ViewTopHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_collage_handbook = null;
  }
}
