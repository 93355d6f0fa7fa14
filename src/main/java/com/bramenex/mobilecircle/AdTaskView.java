/*
 * Displays a web page that is reloaded from the money-hall URL, with user parameters added,
 * whenever the "refresh_taskinfo" string is posted on EventBus. onCreate must run first: it builds
 * the view, finds the web view and registers for events, and onDestroy unregisters.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.task.AppConfig;
import com.bramenex.task.ProgressWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdTaskView implements SubWindow {
    private View rootView;
	ProgressWebView webView;
    private Context context;

    /**
     * The layout parameters are ignored, and the view is not built until onCreate.
     */
    public AdTaskView(Context context, AbsoluteLayout.LayoutParams params){
        this.context = context;
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void updateLayout(AbsoluteLayout.LayoutParams params) {

    }

    @Override
    public View getView() {
        // Returns null until onCreate has run.
        return rootView;
    }

    @Override
    public void dismiss() {

    }

    @Override
    public void onCreate() {
        rootView = View.inflate(context,R.layout.adtask,null);
        webView = (ProgressWebView) rootView.findViewById(R.id.web);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(String msg) {
        Log.e("dev", "AdTaskViewControl:"+msg);
        // Every posted string is logged, but only this exact string reloads the page.
        if("refresh_taskinfo".equals(msg)) {
			webView.loadUrl(AppIntents.appendUserParams(AppConfig.moneyHallUrl));
        }
    }
}
