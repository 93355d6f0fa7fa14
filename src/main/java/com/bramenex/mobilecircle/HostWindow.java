/*
 * Hosts one ArticleListView2 page inside a window. The constructor builds the page with the given
 * title or code, runs onCreate and then onResume, and adds its view shifted by layoutParams.x.
 * Layout changes resize that view at the same x offset. Removing the window destroys the page
 * through destroyPage.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

public class HostWindow extends SuperWindow{
    SubWindow pageWindow;
    private View pageView;
    private Context hostContext;


    public HostWindow(Context context,String pageTitleOrCode,AbsoluteLayout.LayoutParams layoutParams){
        super(context);
        this.hostContext=context;
        setLayoutParams(layoutParams);
        pageWindow=new ArticleListView2(context,3,pageTitleOrCode,layoutParams);
        pageWindow.onCreate();
        pageWindow.onResume();
        pageView=pageWindow.getView();
        addView(pageView,new AbsoluteLayout.LayoutParams(
                layoutParams.width, layoutParams.height, layoutParams.x, 0
        ));

        // The window is created as not cancelable.
        setCancelable(false);
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams){
        this.windowSettings= Setting.getBounds(layoutParams);
        pageView.setLayoutParams(Setting.makeLayoutParams(
                layoutParams.x,0,layoutParams.width,layoutParams.height));
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        destroyPage();
    }
    @Override
    public void onShown(){

        // If the launcher had a picture browser open and dismissed it, nothing else happens.
        // Otherwise the first call shows the back-again hint, and the next one reports the tag and
        // resets the flag.
        if(!Launcher.getInstance(hostContext).dismissPictureBrowser()){

            if (animating) {
                reportTag();
                animating = false;
            } else {
                ToastUtils.show(R.string.wnd_back_again);
                animating = true;
            }
        }


    }

    public void destroyPage(){

        // Called from onRemoved, so the page is torn down when the window is.
        pageWindow.onDestroy();
    }

}
