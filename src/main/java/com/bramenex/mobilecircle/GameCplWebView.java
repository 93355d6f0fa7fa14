/*
 * Wraps a ProgressWebView page as a SubWindow and reloads the game URL from AppUtils whenever a
 * "refresh_gamecpl" EventBus message arrives. The view is inflated and EventBus registration
 * happens in onCreate, so getView returns null until onCreate has run. onDestroy undoes the
 * registration, so onCreate and onDestroy must be called in pairs.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.newmobiletool.AppUtils;
import com.bramenex.task.ProgressWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameCplWebView implements SubWindow {

	private Context context;
	private View view;
	ProgressWebView webView;

	public GameCplWebView(Context context, AbsoluteLayout.LayoutParams layoutParams) {
		this.context = context;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void updateLayout(AbsoluteLayout.LayoutParams layoutParams) {

	}

	@Override
	public void dismiss() {

	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void message(String message) {
		if ("refresh_gamecpl".equals(message)) {
			webView.loadUrl(AppUtils.getGameCplUrl(context));
		}
	}

	@Override
	public void onCreate() {
		view = View.inflate(context, R.layout.adtask, null);
		webView = (ProgressWebView) view.findViewById(R.id.web);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

}
