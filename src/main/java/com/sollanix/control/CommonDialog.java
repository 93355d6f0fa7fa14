/*
 * Builds a modal Android dialog with a title, an HTML message, an optional custom view and up to
 * two buttons, then reports how it closed. Chained setters store texts, listeners, sizes and
 * flags, and the size setters also write the window attributes at once. On first show, onCreate
 * wraps a fixed-size AbsoluteLayout in a LinearLayout. It fills it either with hand-placed views
 * (legacyLayout, chosen in initWindow when the UI is not modern) or from an inflated layout.
 * Button handlers set resultAction and call dismiss, which publishes that string through a fresh
 * EventPool dispatcher to the operation listener.
 */
package com.sollanix.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramenex.R;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.Setting.SystemStyle;
import com.sollanix.mobiletool.SystemInfo;
import android.webkit.JsResult;

/**
 * onCreate reads the stored texts, listeners, custom view and size only once, on the first show,
 * so they must be set before show for the built layout to use them.
 */
public class CommonDialog extends AlertDialog {
	/**
	 * Holds every child view and stays null until onCreate, so the setContentView overrides work
	 * only after the first show.
	 */
	private AbsoluteLayout contentLayer = null;
	private TextView titleView = null;
	private TextView messageView = null;
	
	private Context context = null;
	private ScrollView messageScroll;
	private DialogInterface.OnClickListener confirmListener = null;
	private DialogInterface.OnClickListener cancelListener = null;
	/**
	 * Receives the result string in dispatchEvent; if it was never set, the null entry is skipped
	 * when events are delivered.
	 */
	private EventPool.NoOpListener operationListener;
	private View customView = null;
	private String confirmText = "";
	private String cancelText = "";
	private String messageText = "";
	private String titleText = "";
	/**
	 * When false, a confirm click runs the listener but leaves the dialog open; cancel clicks
	 * still dismiss.
	 */
	private boolean autoDismiss = true;
	/**
	 * True when SystemInfo.isModernUi() is false; it selects buildDialogContent over
	 * bindCustomLayout and a fixed rather than wrap-content height.
	 */
	private boolean legacyLayout;
	/**
	 * Held as Object and cancelled only if it is a JsResult, and only from the legacy close
	 * button.
	 */
	private Object jsResult = null;
	/**
	 * Both sizes are replaced in initWindow; they feed the window attributes and the contentLayer
	 * size.
	 */
	private int dialogWidth = 0;
	private int dialogHeight = 300;
	private int confirmBackground = R.drawable.dialog_final_selector;
	private int cancelBackground = R.drawable.dialog_btn_selector;
	/**
	 * String published on dismiss; it starts as "Cancel" and is set to "Confirm" or "Close" by
	 * those buttons, so a later dismiss from any path reports the last value set.
	 */
	private String resultAction = "Cancel";
	private boolean compactButtons = false;
	/**
	 * Legacy layout only: false gives both buttons zero height and drops the custom view's bottom
	 * margin.
	 */
	private boolean withMargin = true;
	private LinearLayout rootLayout;
	
	public CommonDialog(Context context) {
		super(context, R.style.dialog);
		initWindow(context);
	}

	/**
	 * Hides the keyboard for the custom view and publishes resultAction only while still showing,
	 * so a second dismiss does not report again; any exception from the framework dismiss is
	 * swallowed.
	 */
	@Override
	public void dismiss() {
		if(customView != null){
			Setting.hideSoftInput(context, customView);
		}
		if (isShowing()) {
			dispatchEvent(resultAction);
		}
		try {
			super.dismiss();
		} catch (Exception e) {
		}	
	}

	/**
	 * Sizes contentLayer from dialogWidth and dialogHeight as they stand at first show, so later
	 * size setters change only the window, not this layer. Any exception goes to
	 * Setting.reportError and leaves the dialog partly built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			rootLayout = new LinearLayout(context);
			rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			AbsoluteLayout.LayoutParams rootParams = new AbsoluteLayout.LayoutParams(dialogWidth, dialogHeight, 0, 0);
			contentLayer = new AbsoluteLayout(context);
			contentLayer.setLayoutParams(rootParams);
			rootLayout.addView(contentLayer);
			addContentView(rootLayout, new ViewGroup.LayoutParams(dialogWidth, dialogHeight));
			if (legacyLayout) {
				buildDialogContent();
			} else {
				bindCustomLayout(getContext());
			}
		} catch (Exception e) {
			Setting.reportError(context, e.getLocalizedMessage());
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates without a parent and hands the view to the overload that adds it into
		// contentLayer.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setOperationListener(EventPool.NoOpListener listener) {
		operationListener = listener;
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
		contentLayer.addView(view, layoutParams);
	}

	/**
	 * Builds a new dispatcher on each call, so only the current operationListener gets the event;
	 * the event source is that dispatcher, not this dialog.
	 */
	public void dispatchEvent(String param) {
		EventPool eventPool = new EventPool();
		EventPool.EventDispatcher eventDispatcher = eventPool.new EventDispatcher();
		EventPool.OperateListener operateListener = operationListener;
		eventDispatcher.addListener(operateListener);
		eventDispatcher.publish(param);
	}

	@Override
	public void setContentView(View contentView) {
		contentLayer.addView(contentView);
	}

	@Override
	public void setView(View view) {
		// The view is only stored for onCreate to place, and the height is set to
		// Setting.customViewDialogHeight.
		customView = view;
		setHeight(Setting.customViewDialogHeight);
	}

	@Override
	public void show() {
		// Exceptions from the framework show are swallowed, so a failed show gives the caller no
		// error.
		try {
			super.show();
		} catch (Exception e) {
		}
	}

	private void cancelJsResult() {
		if (jsResult != null && (jsResult instanceof JsResult)) {
			((JsResult) jsResult).cancel();
		}
	}

	/**
	 * Fills the inflated layout; each button frame is hidden when its listener is null, so a
	 * dialog with no listeners shows no buttons.
	 */
	private void bindCustomLayout(Context context) {
		View dialogRoot = LayoutInflater.from(context).inflate(R.layout.fos_common_dialog, null);
		// Copies contentLayer's size so the inflated root fills the layer.
		dialogRoot.setLayoutParams(new AbsoluteLayout.LayoutParams(contentLayer.getLayoutParams()));
		contentLayer.addView(dialogRoot);
		TextView titleTextView = (TextView) dialogRoot.findViewById(R.id.title);
		TextView messageTextView = (TextView) dialogRoot.findViewById(R.id.message);
		ScrollView scrollView = (ScrollView) dialogRoot.findViewById(R.id.scroll);
		LinearLayout customContainer = (LinearLayout) dialogRoot.findViewById(R.id.common);
		LinearLayout messageLayout = (LinearLayout) dialogRoot.findViewById(R.id.fmessage);
		FrameLayout confirmLayout = (FrameLayout) dialogRoot.findViewById(R.id.l_confirm);
		FrameLayout cancelLayout = (FrameLayout) dialogRoot.findViewById(R.id.l_cancle);
		TextView confirmView = (TextView) dialogRoot.findViewById(R.id.confirm);
		TextView cancelView = (TextView) dialogRoot.findViewById(R.id.cancle);
		messageLayout.setBackgroundColor(Setting.readColorSetting(context, "MenuBgColor", Color.parseColor("#FFFFFF")));

		titleTextView.setText(titleText);
		// Message text is parsed as HTML, so markup in messageText is rendered rather than shown
		// as typed.
		messageTextView.setText(Html.fromHtml(messageText));
		if (confirmListener == null) {
			confirmLayout.setVisibility(View.GONE);
		} else {
			confirmView.setText(confirmText);
			confirmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resultAction = "Confirm";
					confirmListener.onClick(CommonDialog.this, 0);
					if (autoDismiss) {
						dismiss();
					}
				}
			});
		}
		if (cancelListener == null) {
			cancelLayout.setVisibility(View.GONE);
		} else {
			cancelView.setText(cancelText);
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the confirm handler, this leaves resultAction unchanged and always
					// dismisses, whatever autoDismiss says.
					cancelListener.onClick(CommonDialog.this, 0);
					dismiss();
				}
			});
		}
		messageTextView.setText(Html.fromHtml(messageText));

		if (customView != null) {
			if(customView instanceof EditText)
				((EditText) customView).setSingleLine(true);
			// A blank message hides the whole message block so the custom view takes the space;
			// messageText must not be null here.
			if (messageText.trim().length() < 1) {
				messageLayout.setVisibility(View.GONE);
			} else {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.rightMargin = Setting.standardPadding;
				layoutParams.leftMargin = Setting.standardPadding;
				layoutParams.topMargin = Setting.standardPadding;
				layoutParams.bottomMargin = Setting.standardPadding;
				scrollView.setLayoutParams(layoutParams);
			}
			customContainer.addView(customView);
		} else {
			// Without a custom view the scroll gets a fixed height from resources and the custom
			// container is hidden.
			LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					context.getResources().getDimensionPixelSize(R.dimen.uc_dialog_message_full_height));
			scrollParams.rightMargin = Setting.standardPadding;
			scrollParams.leftMargin = Setting.standardPadding;
			scrollParams.topMargin = Setting.standardPadding;
			scrollParams.bottomMargin = Setting.standardPadding;
			scrollView.setLayoutParams(scrollParams);
			messageTextView.setGravity(Gravity.TOP | Gravity.LEFT);
			customContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Places every view at absolute coordinates from dialogWidth, dialogHeight and Setting
	 * metrics; later views are positioned from the bounds of earlier ones, so the order of these
	 * steps matters.
	 */
	private void buildDialogContent() {
		// Close button sits top-right: x is dialogWidth less its own width and edgeMargin, y is
		// edgeMargin.
		ImageButtonEx closeImageButton = new ImageButtonEx(context, R.drawable.btnclose, R.drawable.btnclose_over, new AbsoluteLayout.LayoutParams(Setting.scaleSmall(46), Setting.scaleSmall(19), dialogWidth - Setting.scaleSmall(46) - Setting.edgeMargin, Setting.edgeMargin));
		closeImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultAction = "Close";
				cancelJsResult();
				dismiss();
			}
		});
		contentLayer.addView(closeImageButton);

		titleView = Setting.addFontedTextView(context, contentLayer, titleText, Setting.edgeMargin, Setting.contentInset, dialogWidth, Setting.titleBarHeight);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextSize(Setting.scaleMedium(14));
		// Grey title only for the Windows10 style with themeMode 0; every other case uses white.
		if (Setting.systemStyle == SystemStyle.Windows10 && Setting.themeMode == 0) {
			titleView.setTextColor(0xFF666666);
		} else {
			titleView.setTextColor(Color.WHITE);
		}
		Setting.LayoutBounds titleViewBounds = Setting.getBounds(titleView);
		// Posted so it runs after layout, when contentLayer.getHeight() gives the real height used
		// to pick tall or short backgrounds.
		contentLayer.post(new Runnable() {
			@Override
			public void run() {
				// Stored style defaults to "5"; a non-zero themeMode replaces it with
				// Setting.systemStyle. Styles not matched below leave contentLayer without a
				// background.
				Object wssObj = Setting.readSetting(context, "SystemStyleWindow", "5");
				int windowStyle = BooleanUtils.toInt(wssObj);
				SystemStyle systemStyle = SystemStyle.fromValue(windowStyle);
				if (Setting.themeMode != 0){
					systemStyle = Setting.systemStyle;
				}
				if (systemStyle == SystemStyle.Windows7) {
					contentLayer.setBackgroundResource(R.drawable.bg_basewindow_win7);
				} else if (systemStyle == SystemStyle.Vista) {
					contentLayer.setBackgroundResource(R.drawable.bg_basewindow_vista);
				} else if (systemStyle == SystemStyle.XP) {
					if (contentLayer.getHeight() > Setting.xpHeightThreshold) {
						contentLayer.setBackgroundResource(R.drawable.bg_basewindow_xp);
					} else {
						contentLayer.setBackgroundResource(R.drawable.bg_basewindow_xp2);
					}
				} else if (systemStyle == SystemStyle.DefaultWindow || systemStyle == SystemStyle.Windows10) {
					if (Setting.themeMode != 0) {
						// Passes eight corner radii, all equal to cornerRadius, so every corner is
						// rounded alike.
						contentLayer.setBackgroundDrawable(ThemeManager.createGradientBackground(new int[0],
								new float[] { Setting.cornerRadius, Setting.cornerRadius, Setting.cornerRadius, Setting.cornerRadius, Setting.cornerRadius, Setting.cornerRadius, Setting.cornerRadius, Setting.cornerRadius }));
					} else {
						if (systemStyle == SystemStyle.Windows10) {
							contentLayer.setBackgroundResource(R.drawable.bg_basewindow_win10);
						} else {
							if (contentLayer.getHeight() > Setting.defaultHeightThreshold) {
								contentLayer.setBackgroundResource(R.drawable.bg_basewindow_xp);
							} else {
								contentLayer.setBackgroundResource(R.drawable.bg_basewindow_xp2);
							}
						}
					}
				}
			}
		});
		try {
			this.messageScroll = new ScrollView(context);
		} catch (OutOfMemoryError oome) {
			// On OutOfMemoryError the build stops here, leaving only the close button and title.
			Setting.handleOutOfMemory(context);
			return;
		}
		// An empty message leaves the scroll view empty but still placed and sized.
		if (!TextUtils.isEmpty(messageText)) {
			messageView = new CustomTextView(context, null);
			messageView.setGravity(Gravity.TOP | Gravity.LEFT);
			messageView.setTextColor(Color.DKGRAY);
			messageView.setBackgroundColor(Setting.readColorSetting(context, "MenuBgColor", Color.parseColor("#FFFFFF")));
			messageView.setPadding(10, 0, 10, 0);
			messageView.setTextSize(Setting.scaleMedium(13));
			messageView.setText(Html.fromHtml(messageText));
			messageScroll.addView(messageView);
		}
		TextView cancelTextView = new FontedTextView(context);
		cancelTextView.setBackgroundResource(cancelBackground);
		cancelTextView.setText(cancelText);
		cancelTextView.setGravity(Gravity.CENTER);
		cancelTextView.setTextColor(Color.parseColor("#333333"));
		cancelTextView.setTextSize(Setting.scaleMedium(10));
		cancelTextView.setSingleLine();
		cancelTextView.setMaxWidth(Setting.buttonMaxWidth);
		cancelTextView.setPadding(Setting.standardPadding, Setting.smallPadding, Setting.standardPadding, Setting.smallPadding);
		// First placement only; the block further down replaces both buttons' layout params.
		contentLayer.addView(cancelTextView, new AbsoluteLayout.LayoutParams(Setting.scaleSmall(90), Setting.scaleSmall(35), dialogWidth - Setting.scaleSmall(10), dialogHeight - Setting.buttonBottomOffset));
		Setting.LayoutBounds cancelBounds = Setting.getBounds(cancelTextView);
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when cancelListener is null, so the button then neither reports nor
				// dismisses.
				if (cancelListener != null) {
					resultAction = "Cancel";
					cancelListener.onClick(CommonDialog.this, 0);
					dismiss();
				}
			}
		});
		TextView confirmTextView = new FontedTextView(context);
		confirmTextView.setBackgroundResource(confirmBackground);
		confirmTextView.setText(confirmText);
		confirmTextView.setGravity(Gravity.CENTER);
		confirmTextView.setTextColor(Color.parseColor("#333333"));
		confirmTextView.setTextSize(Setting.scaleMedium(10));
		confirmTextView.setPadding(Setting.standardPadding, Setting.smallPadding, Setting.standardPadding, Setting.smallPadding);
		confirmTextView.setSingleLine();
		confirmTextView.setMaxWidth(Setting.buttonMaxWidth);
		contentLayer.addView(confirmTextView, new AbsoluteLayout.LayoutParams(Setting.scaleSmall(90), Setting.scaleSmall(30), cancelBounds.left - Setting.scaleSmall(10), dialogHeight - Setting.buttonBottomOffset));
		confirmTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					resultAction = "Confirm";
					confirmListener.onClick(CommonDialog.this, 0);
					if (autoDismiss) {
						dismiss();
					}
				}
			}
		});
		if (TextUtils.isEmpty(confirmText)) {
			// Invisible rather than gone, so the button keeps its place in the layout.
			confirmTextView.setVisibility(View.INVISIBLE);
		}
        Setting.LayoutBounds confirmBounds = Setting.getBounds(confirmTextView);
		if (!withMargin) {
			// This zero height is copied to both buttons below, collapsing them.
			confirmBounds.height = 0;
		}
        int cancelWidth = cancelBounds.width;
        if (cancelListener == null) {
            // A null cancel listener gives cancel zero width and no gap, so confirm moves to the
            // right edge.
            cancelWidth = 0;
        }
        int confirmWidth = confirmBounds.width;
        int buttonHeight = confirmBounds.height;
        // Buttons sit at the right edge by default, or centered side by side when compact
        if (!compactButtons) {
            // With dialogWidth 600, cancel width 90 and buttonGap 10, cancel starts at x 500 and
            // confirm ends standardPadding to its left, at 500 - confirmWidth - standardPadding.
            int buttonX = dialogWidth - cancelWidth - (cancelListener == null ? 0 : Setting.buttonGap);
            int buttonY = dialogHeight - Setting.buttonBottomOffset;
            cancelTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(cancelWidth, buttonHeight, buttonX, buttonY));
            cancelBounds = Setting.getBounds(cancelTextView);
            int confirmX = cancelBounds.left - confirmWidth - Setting.standardPadding;
            int confirmY = cancelBounds.top;
            confirmTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(confirmWidth, buttonHeight, confirmX, confirmY));
        } else {
            // With dialogWidth 600 and two buttons 90 wide, totalWidth is 420, confirm starts at
            // 210 and cancel follows at confirm's right edge plus standardPadding.
            int totalWidth = dialogWidth - cancelWidth - confirmWidth;
            int buttonX = totalWidth / 2;
            int buttonY = dialogHeight - Setting.buttonBottomOffset;
            confirmTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(confirmWidth, buttonHeight, buttonX, buttonY));
            confirmBounds = Setting.getBounds(confirmTextView);
            int cancelX = confirmBounds.right + Setting.standardPadding;
            cancelTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(cancelWidth, confirmBounds.height, cancelX, confirmBounds.top));
            cancelBounds = Setting.getBounds(cancelTextView);
        }
		BorderTextView titleBorder = new BorderTextView(context, null);
		titleBorder.setBackgroundColor(Color.parseColor("#F0F0F0"));
		BorderTextView headerBorder = new BorderTextView(context, null);
		headerBorder.setBackgroundColor(Color.LTGRAY);
		// With neither button text the lower border is hidden.
		if (TextUtils.isEmpty(confirmText) && TextUtils.isEmpty(cancelText)) {
			headerBorder.setVisibility(View.INVISIBLE);
		}
		// Starts just below the title and reaches the bottom less borderInset and cornerRadius.
		contentLayer.addView(titleBorder, new AbsoluteLayout.LayoutParams(dialogWidth - 2 * Setting.borderInset, dialogHeight - titleViewBounds.bottom - Setting.borderInset - Setting.cornerRadius, Setting.borderInset, titleViewBounds.bottom + Setting.smallPadding));
		Setting.LayoutBounds titleBorderBounds = Setting.getBounds(titleBorder);
		// Height runs from title bottom to cancel top less buttonTopGap, so it depends on the
		// button placement above.
		contentLayer.addView(messageScroll, new AbsoluteLayout.LayoutParams(dialogWidth - (Setting.scrollInset + titleViewBounds.left) * 2, cancelBounds.top - Setting.buttonTopGap - titleViewBounds.bottom, titleViewBounds.left + Setting.scrollInset, titleViewBounds.bottom + Setting.borderInset));
		Setting.LayoutBounds messageScrollBounds = Setting.getBounds(messageScroll);
		// Fills from the scroll's bottom to the dialog bottom; its top then limits the custom
		// view's height.
		contentLayer.addView(headerBorder, new AbsoluteLayout.LayoutParams(titleBorderBounds.width, dialogHeight - messageScrollBounds.bottom - Setting.borderInset, titleBorderBounds.left, messageScrollBounds.bottom));
		Setting.LayoutBounds headerBorderBounds = Setting.getBounds(headerBorder);
		if (customView != null) {
			// An EditText custom view limits the message to one line.
			if(customView instanceof EditText){
				if(messageView != null)
					messageView.setMaxLines(1);
			}
			// A non-empty message pushes the custom view down and shortens it by standardPadding.
			int messageHeight = 0;
			if (messageText != null && !messageText.equals(""))
				messageHeight = Setting.standardPadding;
			contentLayer.addView(customView, Setting.makeLayoutParams(messageScrollBounds.left + Setting.contentInset, titleViewBounds.bottom + Setting.customViewTop + messageHeight,
					messageScrollBounds.width - Setting.contentInset * 2, headerBorderBounds.top - titleViewBounds.bottom - messageHeight - (withMargin ? Setting.customViewBottomMargin : 0)));
			customView.setVisibility(View.VISIBLE);
		}
		// AbsoluteLayout draws children in list order; moving these to the end keeps scroll,
		// custom view and then buttons above the borders.
		messageScroll.bringToFront();
		if (customView != null) {
			customView.bringToFront();
		}
		cancelTextView.bringToFront();
		confirmTextView.bringToFront();
	}

	/**
	 * Only the listener decides whether cancel is shown (modern layout) or acts (legacy layout).
	 */
	public CommonDialog setCancelButton(String text, DialogInterface.OnClickListener listener) {
		cancelText = text;
		cancelListener = listener;
		return this;
	}

	public CommonDialog setCancelButton(String text, int color, DialogInterface.OnClickListener listener) {
		cancelText = text;
		cancelListener = listener;
		return this;
	}

	public CommonDialog setCustomView(CheckBoxGroup groupView) {
		customView = groupView;
		return this;
	}

	/**
	 * Styles the EditText with the grey edit background and scaled text size; bindCustomLayout
	 * also makes it single-line.
	 */
	public CommonDialog setCustomView(EditText editText) {
		customView = editText;
		if (editText != null) {
			editText.setBackgroundResource(R.drawable.bg_gray_edit);
			editText.setTextSize(Setting.scaleMedium(14));
		}
		return this;
	}

	public CommonDialog setCustomView(View view) {
		customView = view;
		return this;
	}

	public CommonDialog setCustomView(SeekBar seekBar) {
		customView = seekBar;
		// Fixes the height at scaleSmall(190) and applies it to the window at once.
		dialogHeight = Setting.scaleSmall(190);
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		layoutParams.width = dialogWidth;
		layoutParams.height = dialogHeight;
		this.getWindow().setAttributes(layoutParams);
		return this;
	}

	public CommonDialog setIconId(int resId) {
		return this;
	}

	public CommonDialog setJsResult(Object result) {
		jsResult = result;
		return this;
	}

	public CommonDialog setWithMargin(boolean margin) {
		withMargin = margin;
		return this;
	}

	/**
	 * Size setters push width and height to the window immediately; contentLayer uses them only if
	 * they are set before the first show.
	 */
	public CommonDialog setHeight(int height) {
		dialogHeight = height;
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		layoutParams.width = dialogWidth;
		layoutParams.height = dialogHeight;
		this.getWindow().setAttributes(layoutParams);
		return this;
	}

	public CommonDialog setSize(int width, int height){
		dialogHeight = height;
		dialogWidth = width;
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		layoutParams.width = dialogWidth;
		layoutParams.height = dialogHeight;
		this.getWindow().setAttributes(layoutParams);
		return this;
	}

	/**
	 * A null listener hides (modern) or disables (legacy) confirm; an empty text makes it
	 * invisible in the legacy layout.
	 */
	public CommonDialog setConfirmButton(String text, DialogInterface.OnClickListener listener) {
		confirmText = text;
		confirmListener = listener;
		return this;
	}

	public CommonDialog setConfirmButton(String text, int color, DialogInterface.OnClickListener listener) {
		confirmText = text;
		confirmListener = listener;
		return this;
	}

	public CommonDialog setMessageText(String message) {
		messageText = message;
		return this;
	}

	/**
	 * setDialogTitle and setTitleText write the same field, so the last call wins; the two message
	 * setters behave the same way.
	 */
	public CommonDialog setDialogTitle(String title) {
		titleText = title;
		return this;
	}

	public CommonDialog setTitleText(String title) {
		titleText = title;
		return this;
	}

	public CommonDialog setDialogMessage(String message) {
		messageText = message;
		return this;
	}

	public CommonDialog setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
		return this;
	}

	public CommonDialog setWidth(int width) {
		dialogWidth = width;
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		layoutParams.width = dialogWidth;
		layoutParams.height = dialogHeight;
		this.getWindow().setAttributes(layoutParams);
		return this;
	}

	public CommonDialog useCompactButtons(){
		compactButtons = true;
		return this;
	}

	/**
	 * Called from the constructor: fixes the width at scaleDp(373, false), picks the legacy or
	 * modern layout, and blocks cancel on outside touch while the back key still cancels.
	 */
	private void initWindow(Context context) {
		try {
			this.context = context;
			Window window = this.getWindow();
			dialogWidth = Setting.scaleDp(373, false);
			boolean legacy = true;
			if (SystemInfo.isModernUi()) {
				legacy = false;
			}
			legacyLayout = legacy;
			// Legacy uses a fixed default height; modern wraps its content.
			dialogHeight = legacy ? Setting.dialogDefaultHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.width = dialogWidth;
			layoutParams.height = dialogHeight;
			window.setAttributes(layoutParams);
			this.setCanceledOnTouchOutside(false);
			this.setCancelable(true);
		} catch (Exception e) {
			Setting.reportError(context, e.getLocalizedMessage());
		}
	}
}
