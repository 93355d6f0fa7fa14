/*
 * Hosts one ArticleListView2 page that fills the window. The constructor builds the page with 5
 * and the saved user name, then calls onCreate and onResume before adding its view at the window's
 * origin. Window resizes are passed on to that view, and removing the window destroys the page.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

public class ContainerWindow extends SuperWindow {

	private View pageView;
	SubWindow page;
	public ContainerWindow(Context context, AbsoluteLayout.LayoutParams layoutParams) {
		super(context);
		setLayoutParams(layoutParams);
		page = new ArticleListView2(context, 5, Setting.loadUserInfo(context).UserName,layoutParams);
		page.onCreate();
		page.onResume();
		pageView = page.getView();
		addView(pageView, new AbsoluteLayout.LayoutParams(layoutParams.width,layoutParams.height,0,0));
		setCancelable(false);
	}

	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
		windowSettings = Setting.getBounds(layoutParams);
		pageView.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width,layoutParams.height));
	}
	
	@Override
	public void onRemoved() {
		super.onRemoved();
		destroyPage();
	}
	
	
	@Override
	public void onShown() {
		// The first call shows the "back again" toast and sets animating; a second call while
		// animating is still true goes to reportTag instead.
		if (animating) {
			reportTag();
		} else {
			ToastUtils.show(R.string.wnd_back_again);
			animating = true;
		}
	}
	
	/**
	 * Only calls the page's onDestroy; onRemoved calls it after super.onRemoved.
	 */
	public void destroyPage(){
		page.onDestroy();
	}
}
