/*
 * Builds the control adjustment window from three stacked pieces: a menu bar across the top, a
 * left-aligned title placed from the menu's bounds, and a settings panel whose root view fills the
 * rest. The constructor and onLayoutParamsChanged compute the same geometry in the same order,
 * each step reading the bounds the previous one just set. onRemoved may complete a task for this
 * window and then releases the panel's setting receiver.
 */
package com.bramenex;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.control.SettingTopMenuBar;
import com.bramenex.control.SettingsPanel;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.sollanix.mobiletool.Setting;
import com.umeng.analytics.MobclickAgent;

/* 播放泉控制面板窗口 */
public class ControlPanelWindow extends SuperWindow {
	
	private TextView title; // 播放泉面板标题
	private SettingsPanel mPanel;
	private SettingTopMenuBar menu; // 窗口顶部菜单
	private Setting.LayoutBounds lay;
	
	public ControlPanelWindow(Context ctx,android.widget.AbsoluteLayout.LayoutParams b) {
		super(ctx);
		this.context = ctx;
		this.windowSettings = Setting.getBounds(b);
		this.setLayoutParams(b);
		
		// Logs an analytics event each time the window is constructed.
		MobclickAgent.onEvent(ctx, "Control_Panel");
		
		// 窗口顶部菜单
		menu = new SettingTopMenuBar(ctx, new AbsoluteLayout.LayoutParams(
				windowSettings.width, Setting.size120, 0, 0));
		this.addView(menu);
		// lay is reused as a cursor: the menu's bounds position the title, then the title's bounds
		// position the panel.
		lay = Setting.getBounds(menu);
		
		// 播放泉面板标题
		title = Setting.addFontedTextView(ctx, this, ctx.getString(R.string.ControlAdjust), Setting.size20, lay.top, b.width, Setting.scaleSmall(75));
		title.setTextColor(Color.parseColor("#003399"));
		title.setTextSize(Setting.scaleMedium(17));
		title.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		lay = Setting.getBounds(title);
		
		mPanel = new SettingsPanel(ctx, b.width, b.height);
		View rt = mPanel.getRootView();
		// The panel starts size40 above the title's top and its height grows by the same amount,
		// so its bottom always lands at b.height; e.g. lay.top 200 and size40 40 give y 160 and
		// height b.height minus 160.
		this.addView(rt, new AbsoluteLayout.LayoutParams(b.width, b.height - lay.top + Setting.size40, 0, lay.top - Setting.size40));
	}

	@Override
	public void onLayoutParamsChanged(
			android.widget.AbsoluteLayout.LayoutParams b) {
		this.setLayoutParams(b);
		this.windowSettings = Setting.getBounds(b);
		
		// Repeats the constructor's layout in the same order, since each step reads the bounds the
		// previous step just set; the menu is resized through applyLayoutParams rather than
		// setLayoutParams.
		menu.applyLayoutParams(new AbsoluteLayout.LayoutParams(windowSettings.width,Setting.size120,0,0));
		lay = Setting.getBounds(menu);
		title.setLayoutParams(new AbsoluteLayout.LayoutParams(
				b.width, Setting.scaleSmall(75), Setting.size20, lay.top));
		lay = Setting.getBounds(title);
		
		mPanel.getRootView().setLayoutParams(new AbsoluteLayout.LayoutParams(b.width, b.height - lay.top + Setting.size40, 0, lay.top - Setting.size40));
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onRemoved() {
		super.onRemoved();
		// The task is completed only when its flag reports disabled, and it is credited to the
		// saved user's name.
		if(MobileCircleApi.isFlagDisabled(context, "ControlPanel")){
			MobileCircleApi.completeTask(context, Setting.loadUserInfo(context).UserName, "ControlPanel");
		}
		// The receiver is unregistered only if the panel was created.
		if (mPanel!=null)
			mPanel.unregisterSettingReceiver();
	}
	
}
