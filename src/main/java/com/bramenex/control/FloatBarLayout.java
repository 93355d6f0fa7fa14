/*
 * Builds the content of a floating bar window: a task bar with a toggle button at its right end,
 * and clicks on the button alternately collapse the window to the button alone and expand it to
 * full width. Each visibility or size change goes through refreshLayout, which resizes the hosting
 * window by writing Launcher.sLayoutParams and calling updateViewLayout; onLayout then repositions
 * the children. When the task bar reports its start button, a separate start menu window is
 * created once and then toggled, and it is removed when this view detaches. On first run a help
 * image is shown until the first toggle saves HasShowHelpTips as true.
 */
package com.bramenex.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.sollanix.control.EventPool;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

/**
 * 窗口的内容
 */
@SuppressLint("DrawAllocation")
public class FloatBarLayout extends AbsoluteLayout {
	/**
	 * click counter; odd values show the start bar
	 */
	private int toggleState = -1;

	/**
	 * Toggle button at the right end of the expanded bar, or at the origin when collapsed; its
	 * click runs toggleMenu.
	 */
	private ImageButtonEx floatButton;
	/**
	 * width of the toggle button
	 */
	private int buttonSize;

	/**
	 * window manager object
	 */
	private WindowManager windowManager;
	/**
	 * layout parameter
	 */
	private WindowManager.LayoutParams menuWindowParams;
	/**
	 * Separate overlay window for the start menu, created lazily by setStartMenuVisible and
	 * removed and nulled in onDetachedFromWindow; it stays null until the task bar first reports
	 * its start button.
	 */
	private StartMenuContainer menuWindow;

	/**
	 * Help image, added only on first run; it stays null otherwise, and toggleMenu checks that
	 * before hiding it and saving the setting.
	 */
	private MyImageView tipsImage = null;

	/**
	 * start place holder
	 */
	private TaskBar startMenu;
	/**
	 * whether the help tips were already shown
	 */
	private static boolean helpTipsShown;
	/**
	 * is showing help tips
	 */
	private boolean tipsActive = false;
	private Context context;

	/**
	 * Initialize the object
	 * 
	 * @param context
	 *            the context
	 * @param pLayoutParams
	 *            layout parameter
	 */
	public FloatBarLayout(Context context, AbsoluteLayout.LayoutParams pLayoutParams,
			WindowManager windowManager) {
		super(context);
		this.context = context;
		setLayoutParams(pLayoutParams);

		this.windowManager = windowManager;

		// The bar takes the given width minus the button, so a width of 1080 with a button size of
		// 42 gives a 1038 wide bar and puts the button at x 1038.
		buttonSize = Setting.scaleSmall(21);
		startMenu = new TaskBar(context, new AbsoluteLayout.LayoutParams(pLayoutParams.width
				- buttonSize, Setting.titleBarHeight, 0, 0), true, this);
		startMenu.setTag("floatStartMenu");
		// Only an operation whose parameter text is StartBtn opens the start menu; other task bar
		// operations are ignored here.
		startMenu.setListener(new EventPool().new NoOpListener() {
			@Override
			public void onOperate(EventPool.OperateEvent pOperateEvent) {
				if (pOperateEvent.getPara().toString().equals("StartBtn")) {
					setStartMenuVisible(true);
				}
			}
		});
		addView(startMenu);

		floatButton = new ImageButtonEx(context, com.bramenex.Setting.loadDrawableRes(context,
				R.drawable.floatbar_btn_toright), com.bramenex.Setting.loadDrawableRes(context,
				R.drawable.floatbar_btn_toright), new AbsoluteLayout.LayoutParams(buttonSize,
				Setting.titleBarHeight, pLayoutParams.width - buttonSize, 0));
		// In the Windows10 style the arrow image is replaced by a plain color: Setting.scaledZero
		// when it is non-zero, otherwise the win10_bar_color resource.
		if (Setting.SystemStyle.Windows10 == Setting.systemStyle) {
			if(Setting.scaledZero!=0){
				floatButton.getImageView().setImageDrawable(new ColorDrawable(Setting.scaledZero));
			}else{
				floatButton.getImageView().setImageResource(R.color.win10_bar_color);
			}	
		}	
		floatButton.setTag("floatbarBtn");
		floatButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				toggleMenu();
			}
		});
		addView(floatButton);
		// The bar starts out visible, so the button starts with the expanded alpha, the same value
		// an odd toggle count gives later.
		updateButtonAlpha(true);

		// This must run after startMenu exists, because it calls refreshLayout, which reads the
		// task bar's visibility.
		showHelpTipsIfNeeded();
	}

	/**
	 * check for help tips status
	 */
	private void showHelpTipsIfNeeded() {
		// The flag is static, so all instances share it, and it is read again from storage on each
		// construction.
		helpTipsShown = Setting.readSetting(context, "HasShowHelpTips", "false").equals(
				"true");
		if (!helpTipsShown) {
			// tipsActive makes refreshLayout and layoutViews add 79 scaled pixels of height above
			// the bar for the tip image, so the window grows before the image is added.
			tipsActive = true;
			refreshLayout();
			tipsImage = com.bramenex.Setting.addResImageView(context, this, R.drawable.floattips, Setting.screenWidth
					- Setting.scaleSmall(319), 0, Setting.scaleSmall(319), Setting.scaleSmall(79));
			tipsImage.setTag("ImageTips");

			// While tips are up, a tap anywhere on this layout shows a help toast, hides the tip
			// and performs the same toggle as the button.
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ToastUtils.show(R.string.FloatHelpTips);
					tipsImage.setVisibility(View.GONE);

					toggleMenu();
				}
			});
		}
	}

	/**
	 * toggleState starts at -1, so the first click makes it 0 and collapses the bar, the second
	 * makes it 1 and expands it, and so on; the parity picks both the visibility and the button
	 * alpha.
	 */
	private void toggleMenu() {
		toggleState++;
		// Any toggle ends tips mode, so later layout passes drop the extra tip height.
		helpTipsShown = true;
		tipsActive = false;
		applyToggleState(toggleState % 2 == 1);
		updateButtonAlpha(toggleState % 2 == 1);
		// The tip image exists only on first run; hiding it here also saves the flag so the tip is
		// not shown again.
		if (tipsImage != null) {
			tipsImage.setVisibility(View.INVISIBLE);
			Setting.saveSetting(context, "HasShowHelpTips", "true");
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// The window size is applied again on configuration, attach and visibility events, so the
		// hosting window matches the current expanded or collapsed state.
		refreshLayout();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onAttachedToWindow() {
		refreshLayout();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The start menu lives in its own overlay window; it is removed here and created again
		// lazily on the next request.
		if (menuWindow != null && windowManager != null) {
			windowManager.removeView(menuWindow);
			menuWindow = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {
			refreshLayout();
		}
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * change button visibility
	 */
	private void applyToggleState(boolean showStart) {
		// show or hide the start place holder and switch the button image
		if (menuWindow != null) {
			// Any toggle also hides the start menu window if it exists.
			menuWindow.setVisibility(View.INVISIBLE);
		}
		startMenu.setVisibility(showStart ? View.VISIBLE : View.INVISIBLE);
		// The expanded state shows the toright image and the collapsed state the toleft one.
		floatButton.setImage(
				context,
				com.bramenex.Setting.loadDrawableRes(context, showStart ? R.drawable.floatbar_btn_toright
						: R.drawable.floatbar_btn_toleft));
		// This runs after the visibility change because refreshLayout picks the window size from
		// the task bar's visibility.
		refreshLayout();
	}

	/**
	 * update the layout size
	 */
	private void refreshLayout() {
		// the expanded bar spans the full width, otherwise only the button is shown
		if (startMenu.getVisibility() == View.VISIBLE) {
			// Expanded means full width and the bar height, plus 79 scaled pixels while tips are
			// active; a bar height of 48 and a tip height of 158 give 206.
			updateLauncherSize(LayoutParams.MATCH_PARENT, Setting.titleBarHeight
					+ (tipsActive ? Setting.scaleSmall(79) : 0));
		} else {
			// Collapsed, the window shrinks to the button alone.
			updateLauncherSize(buttonSize, Setting.titleBarHeight);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// resize for the float bar when show
		if (visibility == View.VISIBLE) {
			refreshLayout();
		}
		// A visibility change of either kind hides the start menu window.
		if (menuWindow != null) {
			menuWindow.setVisibility(View.INVISIBLE);
		}
		super.onVisibilityChanged(changedView, visibility);
	}

	// resize the window size
	private void updateLauncherSize(int width, int height) {
		// Any exception from the resize is swallowed, which leaves the window at its previous
		// size.
		try {
			// Nothing happens until the launcher has set its shared window params; they are
			// changed in place, so the new width and height stay in that shared object.
			if (Launcher.sLayoutParams != null) {
				Launcher.sLayoutParams.width = width;
				Launcher.sLayoutParams.height = height;
				windowManager.updateViewLayout(this, Launcher.sLayoutParams);
			}
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are repositioned only when the bounds changed and the launcher params, task bar
		// and window manager are all available.
		if (changed) {
			if (Launcher.sLayoutParams != null && startMenu != null && windowManager != null) {
				layoutViews();
			}
		}
		super.onLayout(changed, l, t, r, b);
	}

	private void updateButtonAlpha(boolean paramBoolean) {
		// Expanded uses the configured app bar alpha, and collapsed is fully opaque at 255.
		floatButton.setButtonAlpha(paramBoolean ? com.bramenex.Setting.appBarAlpha : 255);
		// An appBarColor of -1 clears the filter; any other color is multiplied over the button
		// image, but only when useAppBarTint is set.
		if (com.bramenex.Setting.appBarColor == -1) {
			floatButton.setImageColorFilter(null);
		} else {
			PorterDuffColorFilter f = new PorterDuffColorFilter(com.bramenex.Setting.appBarColor,
					PorterDuff.Mode.MULTIPLY);
			floatButton.setImageColorFilter(com.bramenex.Setting.useAppBarTint ? f : null);
		}
	}

	// layout the float bar windows
	private void layoutViews() {
		if (startMenu.getVisibility() == View.VISIBLE) {
			// y is the bottom edge of the bar: with tips active the bar and button move down by
			// the tip height, otherwise they sit at 0.
			int y = Setting.titleBarHeight + (tipsActive ? Setting.scaleSmall(79) : 0);
			// The display metrics are read again so the bar width follows the current screen
			// width, for example after a rotation.
			Setting.readDisplayMetrics(context);
			startMenu.setBarParams(new AbsoluteLayout.LayoutParams(Setting.screenWidth
					- buttonSize, Setting.titleBarHeight, 0, y - Setting.titleBarHeight));

			floatButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize, Setting.titleBarHeight,
					Setting.screenWidth - buttonSize, y - Setting.titleBarHeight));
			// The tip image keeps its right-aligned place at the top, 319 by 79 scaled pixels,
			// until it has been dismissed.
			if (helpTipsShown == false && tipsImage != null)
				tipsImage.setLayoutParams(Setting.makeLayoutParams(Setting.screenWidth - Setting.scaleSmall(319), 0,
						Setting.scaleSmall(319), Setting.scaleSmall(79)));
		} else {
			// Collapsed, the window is only as wide as the button, so the button moves to the
			// origin.
			floatButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize, Setting.titleBarHeight,
					0, 0));
		}

	}

	public void hideStartMenu() {
		// Passing false always hides the menu window if it exists.
		setStartMenuVisible(false);
	}

	private void setStartMenuVisible(boolean paramBoolean) {
		// With the menu disabled, the window is neither created nor toggled.
		if (com.bramenex.Setting.menuEnabled == false) {
			return;
		}
		// init menu window
		if (menuWindow == null && windowManager != null && context != null) {
			// The window is full width and 426 scaled pixels tall, anchored bottom-left and offset
			// from the bottom by the bar height; FLAG_NOT_FOCUSABLE keeps key input going to other
			// windows.
			menuWindow = new StartMenuContainer(context, new AbsoluteLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Setting.scaleSmall(426), 0, 0), windowManager);
			menuWindowParams = new WindowManager.LayoutParams();
			menuWindowParams.width = LayoutParams.MATCH_PARENT;
			menuWindowParams.height = Setting.scaleSmall(426);
			menuWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			menuWindowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			menuWindowParams.format = PixelFormat.TRANSLUCENT;
			menuWindowParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
			menuWindowParams.x = 0;
			menuWindowParams.y = Setting.titleBarHeight;
			windowManager.addView(menuWindow, menuWindowParams);
			// It is added hidden, so the toggle just below shows it on the first request.
			menuWindow.setVisibility(View.INVISIBLE);
		}
		// show the menu when available
		if (menuWindow != null) {
			// A true request flips the menu, so visible becomes hidden and hidden becomes visible,
			// and pressing the start button twice closes it; a false request always hides it.
			menuWindow.setVisibility(paramBoolean && menuWindow.getVisibility() != View.VISIBLE ? View.VISIBLE
					: View.INVISIBLE);
		}
	}
}
