/*
 * Lays out an explorer navigation row with absolute coordinates and routes its clicks to the
 * parent MyComputer. Each piece is placed from the bounds of the piece before it: the back button
 * at the origin, the forward button to its right, a left background strip, the address bar pinned
 * to the right edge, a narrow right strip just left of that, and a middle strip filling the gap.
 * The middle slot holds either a PathBar or a plain message TextView, and showPath and showNaviBar
 * swap between the two. updateLayout repeats the placement chain and moves whichever view is in
 * the slot.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.MyComputer;
import com.bramenex.R;
import com.sollanix.control.EventPool;
import com.sollanix.control.FontedTextView;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

import java.util.Locale;

public class NaviBarLayout extends AbsoluteLayout {

	private Context context;
	
	private ImageButtonEx backButton;
	private ImageButtonEx forwardButton;
	private MyImageView leftBackground;
	private MyImageView rightBackground;
	private MyImageView middleBackground;
	private SearchBarLayout addressBar;
	private PathBar naviBar;
	private TextView messageView;
	
	/**
	 * Bounds kept from the last placement. middleBounds sizes whichever view fills the middle
	 * slot, so the constructor sets it before its own showPath call.
	 */
	private Setting.LayoutBounds backButtonBounds;;
	private Setting.LayoutBounds addressBounds;
	private Setting.LayoutBounds middleBounds;
	
	public NaviBarLayout(Context context, LayoutParams params) {
		super(context);
		this.context = context;
		setLayoutParams(params);
		Setting.getBounds(params);
		backButton = new ImageButtonEx(
				context, R.drawable.ieback, R.drawable.ieback, 
				new AbsoluteLayout.LayoutParams(
					Setting.scaleSmall(31), Setting.scaleSmall(34), 0, 0));
		// Clicks are ignored while the layout is detached. Once it is attached, the parent must be
		// a MyComputer for the cast to succeed.
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (getParent() != null)
					((MyComputer)getParent()).goUp();
			}});
		super.addView(backButton);
		backButtonBounds = Setting.getBounds(backButton);
		forwardButton = new ImageButtonEx(
				context, R.drawable.iepre, R.drawable.iepre, 
				new AbsoluteLayout.LayoutParams(
					Setting.scaleSmall(28), 
					backButtonBounds.height, 
					backButtonBounds.right, 
					backButtonBounds.top));
		forwardButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (getParent() != null)
					((MyComputer)getParent()).goForward();;
			}});
		super.addView(forwardButton);
		Setting.LayoutBounds forwardB = Setting.getBounds(forwardButton);
		leftBackground = com.bramenex.Setting.addResImageView(
				context, this, R.drawable.explorer_bg_left, 
				forwardB.right, forwardB.top, Setting.scaleSmall(46), forwardB.height);
		Setting.LayoutBounds leftB = Setting.getBounds(leftBackground);
		// The address bar is a fixed scaleSmall(150) wide, and its left edge is params.width minus
		// that width, so its right edge meets the layout's right edge at any width.
		addressBar = new SearchBarLayout(
				context, 
				new AbsoluteLayout.LayoutParams(
					Setting.scaleSmall(150), forwardB.height, 
					params.width - Setting.scaleSmall(150), 
					forwardB.top));
		super.addView(addressBar);
		addressBounds = Setting.getBounds(addressBar);
		
		rightBackground = com.bramenex.Setting.addResImageView(
				context, this, R.drawable.explorer_bg_right, 
				addressBounds.left - Setting.size8, forwardB.top, 
				Setting.size8, forwardB.height);
		Setting.LayoutBounds rightB = Setting.getBounds(rightBackground);
		// The middle strip runs from the left strip's right edge to the right strip's left edge.
		// Suppose scaleSmall returned its argument, size8 were 8 and the width were 480. The
		// forward button ends at 31+28=59 and the left strip ends at 105. The address bar starts
		// at 330 and the right strip at 322, so the middle strip is 322-105=217 wide.
		middleBackground = com.bramenex.Setting.addResImageView(
				context, this, R.drawable.iemid, 
				leftB.right, forwardB.top, rightB.left - leftB.right, forwardB.height);
		middleBounds = Setting.getBounds(middleBackground);
		showPath("");
	}
	
	/**
	 * A null or empty address switches to the PathBar. Any other text removes the PathBar and
	 * shows the text in the middle slot; the message view is created once and afterwards only has
	 * its text updated.
	 */
	public void showPath(String address) {
		if (TextUtils.isEmpty(address)) {
			showNaviBar("", "", "");
		} else {
			if (naviBar != null) {
				removeView(naviBar);
				naviBar = null;
			}
			if (messageView == null) {
				messageView = new FontedTextView(context);
				messageView.setText(address);
				messageView.setTextColor(Color.BLACK);
				messageView.setTextSize(Setting.scaleMedium(12));
				messageView.setGravity(Gravity.CENTER_VERTICAL);
				messageView.setLayoutParams(new LayoutParams(
						middleBounds.width, middleBounds.height, 
						middleBounds.left, middleBounds.top));
				addView(messageView);
			} else {
				messageView.setText(address);
			}
		}
	}

	public void showNaviBar(String filePath, String fileIconPath, String folderIconPath) {
		// Removing every child whose tag starts with ExplorerNaviBar is what takes the previous
		// PathBar (tagged below) off before a new one is added.
		if (messageView != null) {
			removeView(messageView);
			messageView = null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getTag() != null)
			if (getChildAt(i).getTag().toString().startsWith("ExplorerNaviBar")) {
				removeViewAt(i);
			}
		}
		// While a parent is attached, folderIconPath must be non-null. sortBar is switched to mode
		// 1 when that value is "c" in either case, or when the parent reports the root directory.
		if (getParent() != null) {
			if (((MyComputer)getParent()).sortBar != null &&
					(folderIconPath.toLowerCase(Locale.getDefault()).equals("c") ||
					((MyComputer)getParent()).isRootDir)) {
				((MyComputer)getParent()).sortBar.setMode(1);
			}
		}
		naviBar = new PathBar(
			context, filePath, fileIconPath, folderIconPath,
			new AbsoluteLayout.LayoutParams(
				middleBounds.width, middleBounds.height, 
				middleBounds.left, middleBounds.top));
		naviBar.setTag("ExplorerNaviBar");
		// The PathBar publishes the chosen path as the event parameter. The path is opened through
		// the parent, which must be a MyComputer by then.
		naviBar.setListener(new EventPool().new NoOpListener() {
			@Override
			public void onOperate(EventPool.OperateEvent event) {
				String path = event.getPara().toString();
				((MyComputer)NaviBarLayout.this.getParent()).openPath(path);
			}
		});
		addView(naviBar);
	}
	
	/**
	 * Runs the constructor's bounds chain in the same order, because each position reads the
	 * bounds computed just before it. Reordering the steps would place views from stale bounds.
	 */
	public void updateLayout(LayoutParams params) {
		setLayoutParams(params);
		Setting.getBounds(params);
		backButton.setLayoutParams(new LayoutParams(
				Setting.scaleSmall(31), Setting.scaleSmall(34), 0, 0));
		backButtonBounds = Setting.getBounds(backButton);
		forwardButton.setLayoutParams(new LayoutParams(
				Setting.scaleSmall(28), 
				backButtonBounds.height, backButtonBounds.right, backButtonBounds.top));
		Setting.LayoutBounds forwardB = Setting.getBounds(forwardButton);
		if (leftBackground != null)
			leftBackground.setLayoutParams(Setting.makeLayoutParams(
					forwardB.right, forwardB.top, Setting.scaleSmall(46), forwardB.height));
		Setting.LayoutBounds leftB = Setting.getBounds(leftBackground);
		addressBar.relayout(new AbsoluteLayout.LayoutParams(
				Setting.scaleSmall(150), forwardB.height,
				params.width - Setting.scaleSmall(150), forwardB.top));
		addressBounds = Setting.getBounds(addressBar);
		rightBackground.setLayoutParams(Setting.makeLayoutParams(
				addressBounds.left - Setting.size8, forwardB.top, 
				Setting.size8, forwardB.height));
		Setting.LayoutBounds rightB = Setting.getBounds(rightBackground);
		middleBackground.setLayoutParams(Setting.makeLayoutParams(
				leftB.right, forwardB.top, rightB.left - leftB.right, forwardB.height));
		middleBounds = Setting.getBounds(middleBackground);
		// The path bar or the message view follows the new middle slot here.
		if (messageView != null) {
			messageView.setLayoutParams(new LayoutParams(
				middleBounds.width, middleBounds.height, 
				middleBounds.left, middleBounds.top));
		}
		if (naviBar != null) {
			naviBar.setLayoutParams(new LayoutParams(
				middleBounds.width, middleBounds.height, 
				middleBounds.left, middleBounds.top));
		}
	}
}
