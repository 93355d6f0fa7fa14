/*
 * Shows a single square icon in an absolute layout and answers the ClickCallback events. The
 * constructor applies the given layout params, adds the icon sized from their width, then runs
 * refresh and onCancel, both of which have empty bodies. A click either calls showLogin or asks
 * AppUtils to open the game app, depending on whether a user name is set.
 */
package com.bramenex.control;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bramenex.R;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.AppUtils;
import com.sollanix.control.ClickCallback;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

public class FreePlayView extends AbsoluteLayout implements ClickCallback {
    private ImageView icon;
    private Context context;
    private AbsoluteLayout.LayoutParams layoutParams;
    public FreePlayView(Context context, LayoutParams layoutParams) {
        super(context);
        this.context = context;
        this.layoutParams = layoutParams;
        this.setLayoutParams(layoutParams);
        initIcon();
        refresh();
        onCancel();
    }

    private void initIcon() {
        this.icon = new ImageView(context);
        this.icon.setImageResource(R.drawable.icon_dl_free_play);
        this.icon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Uses the params' width for both sides, so the icon is square and the height in the
        // params does not affect it.
        AppIntents.setViewSize(this.icon, this.layoutParams.width, this.layoutParams.width);
        addView(this.icon);
    }
    @Override
    public void onShow(){
        refresh();
    }
    private void refresh() {
    }

    @Override
    public void onClick() {
        // Without a user name the click leads to showLogin instead of openGameApp.
        if (!Setting.isUserNameSet()) {
            MobileToolUtils.showLogin(context);
        } else {
            AppUtils.openGameApp(context, 2, "2");
        }
    }

    @Override
    public void onDismiss() {
        // Dismissal only shows a toast built from a string resource.
        ToastUtils.show(context.getString(R.string.recycle_delete_icon));
    }

    @Override
    public void onCancel() {
    }

}
