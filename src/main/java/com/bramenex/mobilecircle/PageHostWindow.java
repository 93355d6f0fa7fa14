/*
 * Hosts an ArticleListView2 page as a full-size window and drives the page's lifecycle: create and
 * resume on construction, destroy when the window is removed.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

public class PageHostWindow extends SuperWindow {

    SubWindow page;

    private View pageView;

    public PageHostWindow(Context context, String title, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        setLayoutParams(layoutParams);

        // The page is created and resumed before it is asked for its view, which is added at 0,0
        // with the window's full size.
        page = new ArticleListView2(context, 4, title, layoutParams);
        page.onCreate();
        page.onResume();
        pageView = page.getView();
        addView(pageView, new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, 0, 0));
        setCancelable(true);
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        // windowSettings is refreshed from the new params, and the page view is resized to match
        // them.
        windowSettings = Setting.getBounds(layoutParams);
        pageView.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width, layoutParams.height));
    }


    @Override
    public void onRemoved() {
        super.onRemoved();
        releasePage();
    }

    @Override
    public void onShown() {
        // a second press closes the window, the first only shows a hint
        if (animating) {

            reportTag();
        } else {
            ToastUtils.show(R.string.wnd_back_again);
            animating = true;
        }
    }

    public void releasePage() {
        page.onDestroy();
        pageView = null;
    }

}
