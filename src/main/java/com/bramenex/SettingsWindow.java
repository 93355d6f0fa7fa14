/*
 * Builds a launcher settings panel and applies its choices. The constructor inflates the config
 * layout, sizes the titles and option labels, loads the current global values into pending fields
 * through loadCurrentSettings, and then routes every click to onClick. Most clicks only rewrite a
 * pending field and call the matching refresh method, which repaints the checked and unchecked
 * icons through setCheckIcon. The confirm button reaches applySettings. It validates the page
 * count, compares each pending field with its global, and calls a launcher method or flips and
 * persists the global where they differ. It then reloads or refreshes the desktop. The pending
 * string fields must be loaded before any refresh or apply runs, because several of them are
 * compared with equals.
 */
package com.bramenex;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bramenex.control.MobileEffect;
import com.bramenex.control.MouseCursorControl;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppIntents;
import com.ixvaria.ConfigCache;
import com.sollanix.control.CommonDialog;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Settings panel whose choices are kept in fields and written out only by applySettings when
 * confirm is pressed. Circle scroll, the left custom screen and the two notification items act at
 * once when clicked, so confirm and cancel have no effect on them. The bare name Setting is
 * com.sollanix.mobiletool.Setting. Fields written as com.bramenex.Setting belong to a second
 * class with the same simple name, so the qualifier decides which global is read or written.
 */
public class SettingsWindow extends SuperWindow implements View.OnClickListener {
	/**
	 * Link-style item that is underlined in the constructor. Clicking it opens the launcher's
	 * alarm hours dialog instead of changing a pending field; onlineBellItem below behaves the
	 * same way but opens the ring page.
	 */
	private final TextView strikingTimeItem;
	private final TextView onlineBellItem;
	private final TextView styleTitle;
	private TextView styleXp;
	private TextView styleWin7;
	private TextView styleWin10;
	private TextView styleVista;
	/**
	 * Pending style choice. It starts as Setting.systemStyle and is compared with that global by
	 * identity in applySettings, so switchSystemStyle runs only when a different enum constant was
	 * picked.
	 */
	private Setting.SystemStyle systemStyle;

	private ScrollView scrollView;
	private TextView circleScrollOn;
	private TextView circleScrollOff;
	private final TextView circleScrollTitle;
	private final TextView iconSizeTitle;
	private TextView iconSizeDefault;
	private TextView iconSize1Item;
	private TextView iconSize2Item;
	private TextView iconSize3Item;
	private TextView iconSize4Item;
	private TextView iconSize5Item;
	/**
	 * Pending icon size key, set by onClick to "DefaultIconSize" or "AdjustScreen1" to
	 * "AdjustScreen5". It must be non-null once loaded, because applySettings calls equals on it.
	 */
	private String iconSize;
	/**
	 * Page count read from the workspace in loadCurrentSettings. applySettings uses it as the
	 * baseline for deciding how many pages to add or remove.
	 */
	private int screenCount;
	/**
	 * Free text box for the page count. Only applySettings reads it, and the scroll view's touch
	 * listener clears its focus whenever the list is dragged.
	 */
	private EditText screenCountInput;
	/**
	 * One of "ScreenPortrait", "ScreenLandscape" or "ScreenAuto" as written by onClick. On confirm
	 * it is compared with com.bramenex.Setting.currentOrientation.
	 */
	private String screenRotation;
	private final TextView reverseTitle;
	private TextView reversePortrait;
	private TextView reverseLandscape;
	private TextView reverseAuto;
	/**
	 * Pending page slide effect name. refreshScreenEffect and applySettings both call equals on it
	 * directly, so it must hold a non-null value from loadCurrentSettings onward.
	 */
	private String screenEffect;
	private TextView deskSettingTab;
	private TextView systemSettingTab;
	private TextView menuHelpTab;
	private View configView;
	private final LinearLayout topMenuLayout;
	private final TextView screenEffectTitle;
	private TextView effectClassic;
	private TextView effectStack;
	private TextView effectFade;
	private TextView effectFaecher;
	private TextView effectFlip;
	private TextView effectCube;
	private TextView floatingTool1On;
	private TextView floatingTool1Off;
	private final TextView floatingToolTitle;
	private TextView floatingTool2On;
	private TextView floatingTool2Off;
	/**
	 * Pending float bar choice. On confirm it is applied through toggleFloatBar and marks the
	 * change for a full reload.
	 */
	private boolean floatingToolOn;
	/**
	 * Pending float ball choice. applySettings flips and persists
	 * com.bramenex.Setting.isShowFloatBall itself instead of calling a launcher method.
	 */
	private boolean floatBallShown;
	private final TextView iconOpenTitle;
	private TextView iconOpenOn;
	private TextView iconOpenOff;
	/**
	 * Pending double-click-to-open choice. Its item pair is inverted: tv_iconopen1 (iconOpenOn)
	 * sets false and tv_iconopen2 (iconOpenOff) sets true, and refreshIconOpen checks the items to
	 * match.
	 */
	private boolean iconOpen;
	private final TextView mouseSettingItem;
	private TextView mouseItem;
	private TextView magicItem;
	/**
	 * Value of com.bramenex.Setting.doubleClickToOpen when the panel loaded. applySettings
	 * compares iconOpen with this snapshot, not the live global, so toggleDoubleClickToOpen runs
	 * once and only when the user's choice differs from the loaded value.
	 */
	private boolean originalIconOpen;
	private final TextView magicSettingItem;
	private final TextView gestureSettingTitle;
	private final TextView gestureItem;
	private TextView qqBubbleSetting;
	private TextView notifyBubbleSetting;
	private TextView notifyOpenItem;
	private TextView notifyCloseItem;
	private final TextView displayTitle;
	private TextView displayHms;
	private TextView displayHm;
	private TextView displayYmd;
	private TextView displayLuner;
	private TextView displayWeek;
	private TextView displayAlternate;
	private TextView strikingNoClock;
	private TextView strikingHalfClock;
	private TextView strikingOClock;
	private final TextView strikingTitle;
	private final TextView iconStyleTitle;
	private TextView iconStyleOn;
	private TextView iconStyleOff;
	private final TextView scrollTextTitle;
	private TextView scrollTextOn;
	private TextView scrollTextOff;
	private final TextView systemSoundTitle;
	private TextView systemSoundOn;
	private TextView systemSoundOff;
	private final TextView openLockTitle;
	private TextView openLockOn;
	private TextView openLockOff;
	private TextView lockDragItem;
	private TextView lockPassItem;
	private TextView lockGestureItem;
	private TextView statusMenuOnItem;
	private TextView statusMenuOffItem;
	private TextView bottomControl1Item;
	private TextView bottomControl2Item;
	private TextView bottomControl3Item;
	private TextView bottomControl4Item;
	private TextView bottomControl5Item;
	private TextView bootAnimationTitle;
	private TextView bootAnimationOnItem;
	private TextView bootAnimationOffItem;
	private final TextView fuScreenTitle;
	private final TextView fuScreenLeftOn;
	private final TextView fuScreenLeftOff;
	/**
	 * Clock display key: "HMS", "HM", "YMD", "Luner", "Week" or "Alternate", exactly as onClick
	 * writes them and refreshClockFormat matches them.
	 */
	private String clockFormat;
	/**
	 * Chime key: "NoClock", "HalfClock" or "OClock". applySettings compares it with
	 * com.bramenex.Setting.alarmModeValue.
	 */
	private String strikingMode;
	private boolean iconStyleFlag;
	private boolean scrollTextFlag;
	private boolean systemSoundFlag;
	private boolean openLockFlag;
	/**
	 * Unlock style name. It is loaded from the stored "UnlockType" setting, not from a global
	 * field, and on confirm it is compared with that same stored value.
	 */
	private String unlockType;
	/**
	 * Pending status bar choice. On confirm it is compared with Setting.showStatusBar.
	 */
	private boolean statusMenuOn;
	/**
	 * Pending status-area toggles. applySettings maps them as 1 signal, 2 audio, 3 QQ, 4 wifi and
	 * 5 battery. Each toggle has a single item that flips on every click, not an on/off pair.
	 */
	private boolean bottomControl1On;
	private boolean bottomControl2On;
	private boolean bottomControl3On;
	private boolean bottomControl4On;
	private boolean bottomControl5On;
	/**
	 * Pending boot animation choice. On confirm it is applied through toggleBootAnimation when it
	 * differs from com.bramenex.Setting.showBootAnimation.
	 */
	private boolean bootAnimationOn;
	private TextView defaultButton;
	private TextView confirmButton;
	private TextView cancelButton;

	/**
	 * Inflates view_config without a parent and adds it as a child of this window. All views are
	 * looked up and sized first, the current values are loaded next, and only then are click
	 * listeners attached. A click can therefore never reach onClick before the pending fields hold
	 * values.
	 */
	public SettingsWindow(Context context, AbsoluteLayout.LayoutParams absoluteLayoutParams) {
		super(context);
		// Must be assigned before refreshNotifyState and loadCurrentSettings run, since both read
		// through this.context and setCheckIcon loads its drawables from it.
		this.context = context;
		// Records a Umeng analytics event each time the panel is constructed.
		MobclickAgent.onEvent(context, "Setup_wizard");
		setLayoutParams(absoluteLayoutParams);
		configView = LayoutInflater.from(context).inflate(R.layout.view_config, null);
		scrollView = (ScrollView) configView.findViewById(R.id
			.scrollview);
		this.topMenuLayout = (LinearLayout) configView.findViewById(R.id
			.ll_topmenu);
		ViewGroup.LayoutParams topMenuParams = topMenuLayout.getLayoutParams();
		// Forces the tab row height to Setting.size40, overriding whatever height the layout file
		// gives it.
		topMenuParams.height = Setting.size40;
		topMenuLayout.setLayoutParams(topMenuParams);
		this.deskSettingTab = (TextView) configView.findViewById(R.id.tv_desksetting);
		this.systemSettingTab = (TextView) configView.findViewById(R.id
			.tv_systemsetting);
		this.menuHelpTab = (TextView) configView.findViewById(R.id.tv_menuhelp);
		// Throughout the constructor, titles and tabs use scaleMedium(14) and option items use
		// scaleMedium(12).
		deskSettingTab.setTextSize(Setting.scaleMedium(14));
		systemSettingTab.setTextSize(Setting.scaleMedium(14));
		menuHelpTab.setTextSize(Setting.scaleMedium(14));
		// The desktop and system tabs get a "(D)" and "(S)" suffix after their localized label.
		// The help tab gets no suffix.
		deskSettingTab.setText(context.getString(R.string
			.MenuDesktopSetting) + "(D)");
		systemSettingTab.setText(context.getString(R.string
			.MenuSystemSetting) + "(S)");
		menuHelpTab.setText(context.getString(R.string.MenuHelp));
		this.styleTitle = (TextView) configView.findViewById(R.id.tv_style);
		// tv_style1 is Vista, tv_style2 XP, tv_style3 Windows7 and tv_style4 Windows10, the same
		// order that onClick uses.
		this.styleVista = (TextView) configView.findViewById(R.id.tv_style1);
		this.styleXp = (TextView) configView.findViewById(R.id.tv_style2);
		this.styleWin7 = (TextView) configView.findViewById(R.id.tv_style3);
		this.styleWin10 = (TextView) configView.findViewById(R.id.tv_style4);

		this.styleTitle.setTextSize(Setting.scaleMedium(14));
		this.styleVista.setTextSize(Setting.scaleMedium(12));
		this.styleXp.setTextSize(Setting.scaleMedium(12));
		this.styleWin7.setTextSize(Setting.scaleMedium(12));
		this.styleWin10.setTextSize(Setting.scaleMedium(12));
		this.circleScrollTitle = (TextView) configView.findViewById(R.id
			.tv_circle_scroll);
		this.circleScrollOn = (TextView) configView.findViewById(R.id
			.tv_circle_scroll1);
		this.circleScrollOff = (TextView) configView.findViewById(R.id
			.tv_circle_scroll2);
		circleScrollTitle.setTextSize(Setting.scaleMedium(14));
		circleScrollOn.setTextSize(Setting.scaleMedium(12));
		circleScrollOff.setTextSize(Setting.scaleMedium(12));
		this.fuScreenTitle = (TextView) configView.findViewById(R.id
			.tv_fu_screen_title);
		// Left custom screen pair. It has no pending field; onClick writes the setting immediately
		// and loadCurrentSettings paints it from the launcher.
		this.fuScreenLeftOn = (TextView) configView.findViewById(R.id
			.tv_fu_screen1);
		this.fuScreenLeftOff = (TextView) configView.findViewById(R.id
			.tv_fu_screen2);
		fuScreenTitle.setTextSize(Setting.scaleMedium(14));
		fuScreenLeftOn.setTextSize(Setting.scaleMedium(12));
		fuScreenLeftOff.setTextSize(Setting.scaleMedium(12));
		((TextView) configView.findViewById(R.id.tv_screen))
			.setTextSize(Setting.scaleMedium(14));
		// The tv_screen title above is only sized. It has no field, and the page count itself is
		// typed into this EditText.
		this.screenCountInput = (EditText) configView.findViewById(R.id
			.tv_screen1);
		this.reverseTitle = (TextView) configView.findViewById(R.id.tv_reverse);
		this.reversePortrait = (TextView) configView.findViewById(R.id
			.tv_reverse1);
		this.reverseLandscape = (TextView) configView.findViewById(R.id
			.tv_reverse2);
		this.reverseAuto = (TextView) configView.findViewById(R.id
			.tv_reverse3);
		this.reverseTitle.setTextSize(Setting.scaleMedium(14));
		this.reversePortrait.setTextSize(Setting.scaleMedium(12));
		this.reverseLandscape.setTextSize(Setting.scaleMedium(12));
		this.reverseAuto.setTextSize(Setting.scaleMedium(12));

		this.iconSizeTitle = (TextView) configView.findViewById(R.id
			.tv_iconsize);
		// The IDs are offset by one: tv_iconsize1 is the default item, and tv_iconsize2 to
		// tv_iconsize6 map to AdjustScreen1 to AdjustScreen5 in onClick.
		this.iconSizeDefault = (TextView) configView.findViewById(R.id
			.tv_iconsize1);
		this.iconSize1Item = (TextView) configView.findViewById(R.id
			.tv_iconsize2);
		this.iconSize2Item = (TextView) configView.findViewById(R.id
			.tv_iconsize3);
		this.iconSize3Item = (TextView) configView.findViewById(R.id
			.tv_iconsize4);
		this.iconSize4Item = (TextView) configView.findViewById(R.id
			.tv_iconsize5);
		this.iconSize5Item = (TextView) configView.findViewById(R.id
			.tv_iconsize6);
		this.iconSizeTitle.setTextSize(Setting.scaleMedium(14));
		this.iconSizeDefault.setTextSize(Setting.scaleMedium(12));
		this.iconSize1Item.setTextSize(Setting.scaleMedium(12));
		this.iconSize2Item.setTextSize(Setting.scaleMedium(12));
		this.iconSize3Item.setTextSize(Setting.scaleMedium(12));
		this.iconSize4Item.setTextSize(Setting.scaleMedium(12));
		this.iconSize5Item.setTextSize(Setting.scaleMedium(12));
		this.screenEffectTitle = (TextView) configView.findViewById(R.id
			.tv_screeneffect);
		// tv_screeneffect1 to tv_screeneffect6 map in order to the Classic, Stack, Fade, Faecher,
		// Flip and Cube effect names used by refreshScreenEffect.
		this.effectClassic = (TextView) configView.findViewById(R.id
			.tv_screeneffect1);
		this.effectStack = (TextView) configView.findViewById(R.id
			.tv_screeneffect2);
		this.effectFade = (TextView) configView.findViewById(R.id
			.tv_screeneffect3);
		this.effectFaecher = (TextView) configView.findViewById(R.id
			.tv_screeneffect4);
		this.effectFlip = (TextView) configView.findViewById(R.id
			.tv_screeneffect5);
		this.effectCube = (TextView) configView.findViewById(R.id
			.tv_screeneffect6);
		this.screenEffectTitle.setTextSize(Setting.scaleMedium(14));
		this.effectClassic.setTextSize(Setting.scaleMedium(12));
		this.effectStack.setTextSize(Setting.scaleMedium(12));
		this.effectFade.setTextSize(Setting.scaleMedium(12));
		this.effectFaecher.setTextSize(Setting.scaleMedium(12));
		this.effectFlip.setTextSize(Setting.scaleMedium(12));
		this.effectCube.setTextSize(Setting.scaleMedium(12));

		// tv_floatingtool1 is the float bar title. The tv_floatingtool2 title for the float ball
		// has no field and is only sized. Items 11 and 12 drive floatingToolOn, and items 21 and
		// 22 drive floatBallShown.
		this.floatingToolTitle = (TextView) configView.findViewById(R.id
			.tv_floatingtool1);
		((TextView) configView.findViewById(R.id.tv_floatingtool2))
			.setTextSize(Setting.scaleMedium(14));
		this.floatingTool1On = (TextView) configView.findViewById(R.id
			.tv_floatingtool11);
		this.floatingTool1Off = (TextView) configView.findViewById(R.id
			.tv_floatingtool12);
		this.floatingTool2On = (TextView) configView.findViewById(R.id
			.tv_floatingtool21);
		this.floatingTool2Off = (TextView) configView.findViewById(R.id
			.tv_floatingtool22);

		this.floatingToolTitle.setTextSize(Setting.scaleMedium(14));
		this.floatingTool1On.setTextSize(Setting.scaleMedium(12));
		this.floatingTool1Off.setTextSize(Setting.scaleMedium(12));
		this.floatingTool2On.setTextSize(Setting.scaleMedium(12));
		this.floatingTool2Off.setTextSize(Setting.scaleMedium(12));
		this.iconOpenTitle = (TextView) configView.findViewById(R.id
			.tv_iconopen);
		this.iconOpenOn = (TextView) configView.findViewById(R.id
			.tv_iconopen1);
		this.iconOpenOff = (TextView) configView.findViewById(R.id
			.tv_iconopen2);
		this.iconOpenTitle.setTextSize(Setting.scaleMedium(14));
		this.iconOpenOn.setTextSize(Setting.scaleMedium(12));
		this.iconOpenOff.setTextSize(Setting.scaleMedium(12));

		// Titles of the mouse and magic rows. The underlined mouseItem and magicItem below open
		// their own windows when clicked.
		this.mouseSettingItem = (TextView) configView.findViewById(R.id
			.mouse_setting);
		this.magicSettingItem = (TextView) configView.findViewById(R.id
			.magic_setting);
		//Mouse and Magic settings
		this.mouseItem = (TextView) configView.findViewById(R.id.mouse);
		this.magicItem = (TextView) configView.findViewById(R.id.magic);
		//GestureListWnd
		this.gestureSettingTitle = (TextView) configView.findViewById(R.id
			.shoushi_setting);
		this.gestureItem = (TextView) configView.findViewById(R.id.shoushi);

		this.gestureSettingTitle.setTextSize(Setting.scaleMedium(14));
		this.gestureItem.setTextSize(Setting.scaleMedium(12));
		// setFlags replaces every paint flag with UNDERLINE_TEXT_FLAG alone, so antialiasing is
		// switched back on afterwards. Swapping the two calls would leave the text without
		// antialiasing.
		this.gestureItem.getPaint()
			.setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		this.gestureItem.getPaint()
			.setAntiAlias(true); // 抗锯齿
		this.gestureItem.setOnClickListener(this);

		this.mouseSettingItem.setTextSize(Setting.scaleMedium(14));
		this.magicSettingItem.setTextSize(Setting.scaleMedium(14));
		this.mouseItem.setTextSize(Setting.scaleMedium(12));
		this.magicItem.setTextSize(Setting.scaleMedium(12));

		// The QQ bubble and notify bubble items are underlined links that open launcher dialogs.
		// Their section titles are looked up only to be sized.
		this.qqBubbleSetting = (TextView) configView.findViewById(R.id
			.qq_bubble_setting);
		this.notifyBubbleSetting = (TextView) configView.findViewById(R.id
			.notify_bubble_setting);
		this.qqBubbleSetting.setTextSize(Setting.scaleMedium(12));
		this.notifyBubbleSetting.setTextSize(Setting.scaleMedium(12));
		((TextView) configView.findViewById(R.id.qq_bubble))
			.setTextSize(Setting.scaleMedium(14));

		this.notifyOpenItem = (TextView) configView.findViewById(R.id
			.tv_open_notify);
		this.notifyCloseItem = (TextView) configView.findViewById(R.id
			.tv_close_notify);
		((TextView) configView.findViewById(R.id.notify_bubble))
			.setTextSize(Setting.scaleMedium(14));
		this.notifyOpenItem.setTextSize(Setting.scaleMedium(12));
		this.notifyCloseItem.setTextSize(Setting.scaleMedium(12));
		// Runs before loadCurrentSettings and before the notify items get listeners. It only needs
		// notifyOpenItem and notifyCloseItem, which are assigned just above, and this.context.
		refreshNotifyState();
		this.displayTitle = (TextView) configView.findViewById(R.id
			.tv_display);
		this.displayHms = (TextView) configView.findViewById(R.id
			.tv_display1);
		this.displayHm = (TextView) configView.findViewById(R.id
			.tv_display2);
		this.displayYmd = (TextView) configView.findViewById(R.id
			.tv_display3);
		this.displayLuner = (TextView) configView.findViewById(R.id
			.tv_display4);
		this.displayWeek = (TextView) configView.findViewById(R.id
			.tv_display5);
		this.displayAlternate = (TextView) configView.findViewById(R.id
			.tv_display6);
		((TextView) configView.findViewById(R.id.tv_time))
			.setTextSize(Setting.scaleMedium(14));
		this.displayTitle.setTextSize(Setting.scaleMedium(14));
		this.displayHms.setTextSize(Setting.scaleMedium(12));
		this.displayHm.setTextSize(Setting.scaleMedium(12));
		this.displayYmd.setTextSize(Setting.scaleMedium(12));
		this.displayLuner.setTextSize(Setting.scaleMedium(12));
		this.displayWeek.setTextSize(Setting.scaleMedium(12));
		this.displayAlternate.setTextSize(Setting.scaleMedium(12));
		this.strikingTitle = (TextView) configView.findViewById(R.id
			.tv_striking);
		this.strikingNoClock = (TextView) configView.findViewById(R.id
			.tv_striking1);
		this.strikingHalfClock = (TextView) configView.findViewById(R.id
			.tv_striking2);
		this.strikingOClock = (TextView) configView.findViewById(R.id
			.tv_striking3);
		// strikingTimeItem and onlineBellItem sit with the chime choices but are links: they carry
		// no pending value and are underlined further down.
		this.strikingTimeItem = (TextView) configView.findViewById(R.id
			.tv_striking_time);
		this.onlineBellItem = (TextView) configView.findViewById(R.id
			.tv_online_bell);
		this.strikingTitle.setTextSize(Setting.scaleMedium(14));
		this.strikingNoClock.setTextSize(Setting.scaleMedium(12));
		this.strikingHalfClock.setTextSize(Setting.scaleMedium(12));
		this.strikingOClock.setTextSize(Setting.scaleMedium(12));
		this.strikingTimeItem.setTextSize(Setting.scaleMedium(12));
		this.onlineBellItem.setTextSize(Setting.scaleMedium(12));

		this.iconStyleTitle = (TextView) configView.findViewById(R.id
			.icon_styl);
		this.iconStyleOn = (TextView) configView.findViewById(R.id
			.icon_styl1);
		this.iconStyleOff = (TextView) configView.findViewById(R.id
			.icon_styl2);
		this.iconStyleTitle.setTextSize(Setting.scaleMedium(14));
		this.iconStyleOn.setTextSize(Setting.scaleMedium(12));
		this.iconStyleOff.setTextSize(Setting.scaleMedium(12));

		// Boot animation on/off pair. It writes bootAnimationOn, which is applied through a
		// launcher toggle on confirm.
		this.bootAnimationTitle = (TextView) configView.findViewById(R.id
			.showBootAnimation);
		this.bootAnimationOnItem = (TextView) configView.findViewById(R.id
			.showBootAnimation1);
		this.bootAnimationOffItem = (TextView) configView.findViewById(R
			.id.showBootAnimation2);
		this.bootAnimationTitle.setTextSize(Setting.scaleMedium(14));
		this.bootAnimationOnItem.setTextSize(Setting.scaleMedium(12));
		this.bootAnimationOffItem.setTextSize(Setting.scaleMedium(12));

		this.scrollTextTitle = (TextView) configView.findViewById(R.id
			.scrollText);
		this.scrollTextOn = (TextView) configView.findViewById(R.id
			.scrollText1);
		this.scrollTextOff = (TextView) configView.findViewById(R.id
			.scrollText2);
		this.scrollTextTitle.setTextSize(Setting.scaleMedium(14));
		this.scrollTextOn.setTextSize(Setting.scaleMedium(12));
		this.scrollTextOff.setTextSize(Setting.scaleMedium(12));

		this.systemSoundTitle = (TextView) configView.findViewById(R.id
			.systemSound);
		this.systemSoundOn = (TextView) configView.findViewById(R.id
			.systemSound1);
		this.systemSoundOff = (TextView) configView.findViewById(R.id
			.systemSound2);
		this.systemSoundTitle.setTextSize(Setting.scaleMedium(14));
		this.systemSoundOn.setTextSize(Setting.scaleMedium(12));
		this.systemSoundOff.setTextSize(Setting.scaleMedium(12));

		// Open-lock pair. It drives openLockFlag, which applySettings compares with
		// com.bramenex.Setting.bootFlashWnd.
		this.openLockTitle = (TextView) configView.findViewById(R.id
			.open_lock);
		this.openLockOn = (TextView) configView.findViewById(R.id
			.open_lock1);
		this.openLockOff = (TextView) configView.findViewById(R.id
			.open_lock2);
		this.openLockTitle.setTextSize(Setting.scaleMedium(14));
		this.openLockOn.setTextSize(Setting.scaleMedium(12));
		this.openLockOff.setTextSize(Setting.scaleMedium(12));

		// Both lock titles are locals or anonymous lookups that are only sized. Items 1 to 3
		// select drag, password and gesture unlock.
		TextView lockStyleTitle = (TextView) configView.findViewById(R.id
			.lock_style);
		this.lockDragItem = (TextView) configView.findViewById(R.id
			.lock_style1);
		this.lockPassItem = (TextView) configView.findViewById(R.id
			.lock_style2);
		this.lockGestureItem = (TextView) configView.findViewById(R.id
			.lock_style3);
		((TextView) configView.findViewById(R.id.lock_screen))
			.setTextSize(Setting.scaleMedium(14));
		lockStyleTitle.setTextSize(Setting.scaleMedium(14));
		this.lockDragItem.setTextSize(Setting.scaleMedium(12));
		this.lockPassItem.setTextSize(Setting.scaleMedium(12));
		this.lockGestureItem.setTextSize(Setting.scaleMedium(12));

		TextView statusMenuTitle = (TextView) configView.findViewById(R
			.id.statusMenu);
		this.statusMenuOnItem = (TextView) configView.findViewById(R.id
			.statusMenu1);
		this.statusMenuOffItem = (TextView) configView.findViewById(R.id
			.statusMenu2);
		statusMenuTitle.setTextSize(Setting.scaleMedium(14));
		this.statusMenuOnItem.setTextSize(Setting.scaleMedium(12));
		this.statusMenuOffItem.setTextSize(Setting.scaleMedium(12));

		// Five single-item toggles for the status area. Unlike the other rows, none of them has an
		// off item.
		TextView bottomControlTitle = (TextView) configView.findViewById
			(R.id.bottomControl);
		this.bottomControl1Item = (TextView) configView.findViewById(R.id
			.bottomControl1);
		this.bottomControl2Item = (TextView) configView.findViewById(R.id
			.bottomControl2);
		this.bottomControl3Item = (TextView) configView.findViewById(R.id
			.bottomControl3);
		this.bottomControl4Item = (TextView) configView.findViewById(R.id
			.bottomControl4);
		this.bottomControl5Item = (TextView) configView.findViewById(R.id
			.bottomControl5);
		bottomControlTitle.setTextSize(Setting.scaleMedium(14));
		this.bottomControl1Item.setTextSize(Setting.scaleMedium(12));
		this.bottomControl2Item.setTextSize(Setting.scaleMedium(12));
		this.bottomControl3Item.setTextSize(Setting.scaleMedium(12));
		this.bottomControl4Item.setTextSize(Setting.scaleMedium(12));
		this.bottomControl5Item.setTextSize(Setting.scaleMedium(12));

		// Default, confirm and cancel get the same padding, Setting.size20 horizontally and
		// Setting.size5 vertically.
		this.defaultButton = (TextView) configView.findViewById(R.id
			.tv_default);
		this.confirmButton = (TextView) configView.findViewById(R.id
			.tv_Confirm);
		this.cancelButton = (TextView) configView.findViewById(R.id
			.tv_cancel);
		this.defaultButton.setTextSize(Setting.scaleMedium(14));
		this.confirmButton.setTextSize(Setting.scaleMedium(14));
		this.cancelButton.setTextSize(Setting.scaleMedium(14));
		this.defaultButton.setPadding(Setting.size20, Setting.size5,
			Setting.size20, Setting.size5);
		this.confirmButton.setPadding(Setting.size20, Setting.size5,
			Setting.size20, Setting.size5);
		this.cancelButton.setPadding(Setting.size20, Setting.size5,
			Setting.size20, Setting.size5);
		// The remaining link items use the same replace-then-antialias order as gestureItem.
		mouseItem.getPaint()
			.setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mouseItem.getPaint()
			.setAntiAlias(true); // 抗锯齿
		magicItem.getPaint()
			.setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		magicItem.getPaint()
			.setAntiAlias(true); // 抗锯齿
		this.qqBubbleSetting.getPaint()
			.setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		this.qqBubbleSetting.getPaint()
			.setAntiAlias(true); // 抗锯齿
		this.notifyBubbleSetting.getPaint()
			.setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		this.notifyBubbleSetting.getPaint()
			.setAntiAlias(true); // 抗锯齿
		this.strikingTimeItem.getPaint()
			.setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		this.strikingTimeItem.getPaint()
			.setAntiAlias(true); // 抗锯齿
		this.onlineBellItem.getPaint()
			.setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		this.onlineBellItem.getPaint()
			.setAntiAlias(true); // 抗锯齿
		// On the "package_eng" channel the third status-area toggle (QQ in applySettings) is
		// hidden. Its pending value is still loaded from com.bramenex.Setting.showQq, and because
		// the item cannot be clicked there, it never differs on confirm.
		if (Launcher.getInstance(context)
			.getPackageChannel()
			.equals("package_eng")) {
			bottomControl3Item.setVisibility(View.GONE);
		} else {
			bottomControl3Item.setVisibility(View.VISIBLE);

		}

		addView(configView);
		// Fills every pending field from the globals and paints its icons. It must come before the
		// listeners so that onClick and applySettings never meet unset string fields.
		loadCurrentSettings();
		// Every option item, button and tab shares this window as its listener, and onClick tells
		// them apart by view id.
		this.styleVista.setOnClickListener(this);
		this.styleXp.setOnClickListener(this);
		this.styleWin7.setOnClickListener(this);
		this.styleWin10.setOnClickListener(this);
		this.circleScrollOn.setOnClickListener(this);
		this.circleScrollOff.setOnClickListener(this);
		this.fuScreenLeftOn.setOnClickListener(this);
		this.fuScreenLeftOff.setOnClickListener(this);
		this.reversePortrait.setOnClickListener(this);
		this.reverseLandscape.setOnClickListener(this);
		this.notifyOpenItem.setOnClickListener(this);
		this.notifyCloseItem.setOnClickListener(this);
		this.reverseAuto.setOnClickListener(this);
		this.iconSizeDefault.setOnClickListener(this);
		this.iconSize1Item.setOnClickListener(this);
		this.iconSize2Item.setOnClickListener(this);
		this.iconSize3Item.setOnClickListener(this);
		this.iconSize4Item.setOnClickListener(this);
		this.iconSize5Item.setOnClickListener(this);
		this.effectClassic.setOnClickListener(this);
		this.effectStack.setOnClickListener(this);
		this.effectFade.setOnClickListener(this);
		this.effectFaecher.setOnClickListener(this);
		this.effectFlip.setOnClickListener(this);
		this.effectCube.setOnClickListener(this);
		this.floatingTool1On.setOnClickListener(this);
		this.floatingTool1Off.setOnClickListener(this);
		this.floatingTool2On.setOnClickListener(this);
		this.floatingTool2Off.setOnClickListener(this);
		this.iconOpenOn.setOnClickListener(this);
		this.iconOpenOff.setOnClickListener(this);
		this.mouseItem.setOnClickListener(this);
		this.magicItem.setOnClickListener(this);
		this.notifyBubbleSetting.setOnClickListener(this);
		this.qqBubbleSetting.setOnClickListener(this);
		this.displayHms.setOnClickListener(this);
		this.displayHm.setOnClickListener(this);
		this.displayYmd.setOnClickListener(this);
		this.displayLuner.setOnClickListener(this);
		this.displayWeek.setOnClickListener(this);
		this.displayAlternate.setOnClickListener(this);
		this.strikingNoClock.setOnClickListener(this);
		this.strikingHalfClock.setOnClickListener(this);
		this.strikingOClock.setOnClickListener(this);
		this.strikingTimeItem.setOnClickListener(this);
		this.onlineBellItem.setOnClickListener(this);
		this.iconStyleOn.setOnClickListener(this);
		this.iconStyleOff.setOnClickListener(this);
		this.scrollTextOn.setOnClickListener(this);
		this.scrollTextOff.setOnClickListener(this);
		this.systemSoundOn.setOnClickListener(this);
		this.systemSoundOff.setOnClickListener(this);
		this.openLockOn.setOnClickListener(this);
		this.openLockOff.setOnClickListener(this);
		this.lockDragItem.setOnClickListener(this);
		this.lockPassItem.setOnClickListener(this);
		this.lockGestureItem.setOnClickListener(this);
		this.statusMenuOnItem.setOnClickListener(this);
		this.statusMenuOffItem.setOnClickListener(this);
		this.bottomControl1Item.setOnClickListener(this);
		this.bottomControl2Item.setOnClickListener(this);
		this.bottomControl3Item.setOnClickListener(this);
		this.bottomControl4Item.setOnClickListener(this);
		this.bottomControl5Item.setOnClickListener(this);
		this.bootAnimationOnItem.setOnClickListener(this);
		this.bootAnimationOffItem.setOnClickListener(this);
		this.defaultButton.setOnClickListener(this);
		this.confirmButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		this.deskSettingTab.setOnClickListener(this);
		this.systemSettingTab.setOnClickListener(this);
		this.menuHelpTab.setOnClickListener(this);
		// Dragging the list takes focus away from the page count box. Returning false leaves the
		// event to the ScrollView, so scrolling still works.
		this.scrollView.setOnTouchListener(new View
			.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						SettingsWindow.this.screenCountInput.clearFocus();
						break;
				}
				return false;
			}
		});
	}

	/**
	 * Paints the scroll text pair from scrollTextFlag, so exactly one of the two items shows the
	 * checked icon.
	 */
	private void refreshScrollText() {
		if (scrollTextFlag) {
			setCheckIcon(scrollTextOn, true);
			setCheckIcon(scrollTextOff, false);
			return;
		}

		setCheckIcon(scrollTextOn, false);
		setCheckIcon(scrollTextOff, true);
	}

	/**
	 * Paints the status bar pair from statusMenuOn. The value is written out only on confirm.
	 */
	private void refreshStatusMenu() {
		if (statusMenuOn) {
			setCheckIcon(statusMenuOnItem, true);
			setCheckIcon(statusMenuOffItem, false);
			return;
		}

		setCheckIcon(statusMenuOnItem, false);
		setCheckIcon(statusMenuOffItem, true);
	}

	/**
	 * Checks one of the four style items. Any value other than Windows7, XP or Windows10,
	 * including Vista and null, falls to the last branch and checks Vista.
	 */
	private void refreshSystemStyle() {

		if (systemStyle == Setting.SystemStyle.Windows7) {
			setCheckIcon(styleVista, false);
			setCheckIcon(styleXp, false);
			setCheckIcon(styleWin7, true);
			setCheckIcon(styleWin10, false);

		} else if (systemStyle == Setting.SystemStyle.XP) {
			setCheckIcon(styleVista, false);
			setCheckIcon(styleXp, true);
			setCheckIcon(styleWin7, false);
			setCheckIcon(styleWin10, false);

		} else if (systemStyle == Setting.SystemStyle.Windows10) {
			setCheckIcon(styleVista, false);
			setCheckIcon(styleXp, false);
			setCheckIcon(styleWin7, false);
			setCheckIcon(styleWin10, true);

		} else {
			setCheckIcon(styleVista, true);
			setCheckIcon(styleXp, false);
			setCheckIcon(styleWin7, false);
			setCheckIcon(styleWin10, false);
		}

	}

	/**
	 * Paints the sound pair from systemSoundFlag. The value reaches the launcher only on confirm,
	 * through toggleSystemSound.
	 */
	private void refreshSystemSound() {
		if (systemSoundFlag) {
			setCheckIcon(systemSoundOn, true);
			setCheckIcon(systemSoundOff, false);
			return;
		}

		setCheckIcon(systemSoundOn, false);
		setCheckIcon(systemSoundOff, true);
	}

	/**
	 * Checks the one item whose key matches clockFormat by an exact, case-sensitive string. An
	 * unknown or null value matches no branch and leaves all six icons as they were.
	 */
	private void refreshClockFormat() {
		if ("HMS".equals(clockFormat)) {
			setCheckIcon(displayHms, true);
			setCheckIcon(displayHm, false);
			setCheckIcon(displayYmd, false);
			setCheckIcon(displayLuner, false);
			setCheckIcon(displayWeek, false);
			setCheckIcon(displayAlternate, false);
		} else if ("HM".equals(clockFormat)) {
			setCheckIcon(displayHms, false);
			setCheckIcon(displayHm, true);
			setCheckIcon(displayYmd, false);
			setCheckIcon(displayLuner, false);
			setCheckIcon(displayWeek, false);
			setCheckIcon(displayAlternate, false);
		} else if ("YMD".equals(clockFormat)) {
			setCheckIcon(displayHms, false);
			setCheckIcon(displayHm, false);
			setCheckIcon(displayYmd, true);
			setCheckIcon(displayLuner, false);
			setCheckIcon(displayWeek, false);
			setCheckIcon(displayAlternate, false);
		} else if ("Luner".equals(clockFormat)) {
			setCheckIcon(displayHms, false);
			setCheckIcon(displayHm, false);
			setCheckIcon(displayYmd, false);
			setCheckIcon(displayLuner, true);
			setCheckIcon(displayWeek, false);
			setCheckIcon(displayAlternate, false);
		} else if ("Week".equals(clockFormat)) {
			setCheckIcon(displayHms, false);
			setCheckIcon(displayHm, false);
			setCheckIcon(displayYmd, false);
			setCheckIcon(displayLuner, false);
			setCheckIcon(displayWeek, true);
			setCheckIcon(displayAlternate, false);
		} else if ("Alternate".equals(clockFormat)) {
			setCheckIcon(displayHms, false);
			setCheckIcon(displayHm, false);
			setCheckIcon(displayYmd, false);
			setCheckIcon(displayLuner, false);
			setCheckIcon(displayWeek, false);
			setCheckIcon(displayAlternate, true);

		}

	}

	/**
	 * Validates the page count and returns before touching anything else if it is out of range. It
	 * then goes through each setting, compares the pending field with its global and acts only on
	 * a difference. At the end it reloads or refreshes the desktop and calls reportTag.
	 */
	private void applySettings() {
		int settingsChanged = 0;
		boolean screenCountChanged = false;
		// Empty or blank input counts as 0, which the range check rejects. Example: "3 " trims to
		// "3" and gives 3, while "" gives 0 and shows screen_count_fail.
		int newScreenCount = !TextUtils.isEmpty(this.screenCountInput.getText()
			.toString()
			.trim()) ? Integer.valueOf(this.screenCountInput.getText()
			.toString()
			.trim())
			.intValue() : 0;
		// Only 1 to 5 pages pass. A rejection also skips every other setting in this call, and
		// reportTag is not reached.
		if (newScreenCount <= 0 || newScreenCount > 5) {
			Setting.showToast(this.context, this.context.getString(R
				.string.screen_count_fail));
			return;
		}
		// When pages are added, each new index from screenCount upward gets addRecycleClearIcons
		// with its one-based number, but only where the workspace already returns a page. Example:
		// screenCount 2 and input 4 check pages 2 and 3 and pass 3 and 4.
		if (newScreenCount > this.screenCount) {
			for (int i = 0; i < newScreenCount - this.screenCount; i++) {
				if (Launcher.getInstance(this.context).workspace.getPage(this.screenCount +
					i) != null) {
					com.bramenex.Setting.addRecycleClearIcons(this.context, this.screenCount + i + 1);
				}
			}
			screenCountChanged = true;
		} else if (newScreenCount < this.screenCount) {
			// Shrinking to one page removes pages from the end down to index 2 and then index 0,
			// so the page at index 1 is the one kept. Example: screenCount 4 removes 3, then 2,
			// then 0, and screenCount 2 removes only 0.
			if (newScreenCount == 1) {
				for (int i = 1; i < this.screenCount - newScreenCount; i++) {
					Launcher.getInstance(this.context).workspace.removePage(this.screenCount - i);
				}
				Launcher.getInstance(this.context).workspace.removePage(0);
			} else {
				// Otherwise the last screenCount minus newScreenCount pages are removed, highest
				// index first. Example: screenCount 5 and input 3 remove index 4 and then index 3.
				for (int i = 0; i < this.screenCount - newScreenCount; i++) {
					Launcher.getInstance(this.context).workspace.removePage((this.screenCount - 1) -
						i);
				}
			}
		}
		// Enum constants are compared by identity, so switchSystemStyle runs only when the choice
		// differs from Setting.systemStyle.
		if (this.systemStyle != Setting.systemStyle) {
			Launcher.getInstance(this.context)
				.switchSystemStyle(this.systemStyle);
		}
		// A changed orientation or effect is handed to the launcher. The effect branch also writes
		// com.bramenex.Setting.slipEffect here, while this method does not write the orientation
		// global.
		if (!this.screenRotation.equals(com.bramenex.Setting.currentOrientation)) {
			Launcher.getInstance(this.context)
				.setOrientation(this.screenRotation);
		}
		if (!this.screenEffect.equals(com.bramenex.Setting.slipEffect)) {
			Launcher.getInstance(this.context)
				.setSlipEffect(this.screenEffect);
			com.bramenex.Setting.slipEffect = this.screenEffect;
		}
		// Because toggleDoubleClickToOpen takes no value, the comparison with the loaded snapshot
		// decides whether it runs at all.
		if (this.iconOpen != this.originalIconOpen) {
			Launcher.getInstance(this.context)
				.toggleDoubleClickToOpen();
		}
		// A new icon size goes to setAdjustScreen and marks the change for a full reload.
		if (!this.iconSize.equals(com.bramenex.Setting.adjustScreenMode)) {
			Launcher.getInstance(this.context)
				.setAdjustScreen(this.iconSize);
			settingsChanged = 1;
		}
		if (this.floatingToolOn != com.bramenex.Setting.isShowFloatBar) {
			Launcher.getInstance(this.context)
				.toggleFloatBar();
			settingsChanged = 1;
		}
		// The branch runs only when the two values differ, so negating the global yields exactly
		// the pending value. The result is then saved under "IsShowFloatBall" through both
		// saveBoolSetting and putBoolFlag. The same negate-then-save pattern is used for
		// ScrollText, BootFlashWnd and ShowQQ below.
		if (this.floatBallShown != com.bramenex.Setting.isShowFloatBall) {
			com.bramenex.Setting.isShowFloatBall = !com.bramenex.Setting.isShowFloatBall;
			Setting.saveBoolSetting(this.context, "IsShowFloatBall", com.bramenex.Setting.isShowFloatBall);
			Setting.putBoolFlag("IsShowFloatBall", com.bramenex.Setting.isShowFloatBall);
			settingsChanged = 1;
		}
		// Clock format and chime mode are passed straight to launcher setters, and neither sets
		// settingsChanged.
		if (!this.clockFormat.equals(com.bramenex.Setting.timeFormat)) {
			Launcher.getInstance(this.context)
				.setTimeFormat(this.clockFormat);
		}
		if (!this.strikingMode.equals(com.bramenex.Setting.alarmModeValue)) {
			Launcher.getInstance(this.context)
				.setAlarmMode(this.strikingMode);
		}
		// toggleIconMask takes no argument, so the difference check is what makes it land on the
		// chosen value.
		if (this.iconStyleFlag != Setting.showIconMask) {
			Setting.toggleIconMask();
			settingsChanged = 1;
		}
		if (this.scrollTextFlag != Setting.marqueeEnabled) {
			Setting.marqueeEnabled = !Setting.marqueeEnabled;
			Setting.saveBoolSetting(this.context, "ScrollText", Setting.marqueeEnabled);
			Setting.putBoolFlag("ScrollText", Setting.marqueeEnabled);
			settingsChanged = 1;
		}
		if (this.systemSoundFlag != Setting.soundEnabled) {
			Launcher.getInstance(this.context)
				.toggleSystemSound();
		}
		// After the flag is flipped and saved, startFlashWindow runs whenever the flag changed,
		// whether it was turned on or off.
		if (this.openLockFlag != com.bramenex.Setting.bootFlashWnd) {
			com.bramenex.Setting.bootFlashWnd = !com.bramenex.Setting.bootFlashWnd;
			Setting.saveBoolSetting(this.context, "BootFlashWnd", com.bramenex.Setting.bootFlashWnd);
			Setting.putBoolFlag("BootFlashWnd", com.bramenex.Setting.bootFlashWnd);
			com.bramenex.Setting.startFlashWindow(this.context);
		}
		// The stored UnlockType, defaulting to UnlockByDrag, is the baseline. On a change the
		// choice is saved, and setExclusiveFlag receives the comma-separated list of all three
		// names together with the chosen one.
		if (!Setting.readSetting(this.context, "UnlockType", "UnlockByDrag")
			.equals(this.unlockType)) {
			Setting.saveSetting(this.context, "UnlockType", this.unlockType);
			Setting.setExclusiveFlag("UnlockByDrag,UnlockByPass,UnlockByGesture",
				this.unlockType);
		}

		// Writes the flag and the stored string "true" or "false". Setting.showStatusBar itself is
		// not assigned in this method.
		if (this.statusMenuOn != Setting.showStatusBar) {
			Setting.putBoolFlag("ShowStatusMenu", this.statusMenuOn);
			Setting.saveSetting(this.context, "ShowStatusMenu", this
				.statusMenuOn ?
				"true" : "false");
			settingsChanged = 1;
		}
		// QQ visibility follows the same negate, save and flag pattern as the float ball and
		// requests a full reload.
		if (this.bottomControl3On != com.bramenex.Setting.showQq) {
			com.bramenex.Setting.showQq = !com.bramenex.Setting.showQq;
			Setting.saveBoolSetting(this.context, "ShowQQ", com.bramenex.Setting.showQq);
			Setting.putBoolFlag("ShowQQ", com.bramenex.Setting.showQq);
			settingsChanged = 1;
		}
		// Status-area items 2, 1, 4 and 5 map to audio, signal, wifi and battery. Each launcher
		// toggle runs once, and only when the pending value differs from its global.
		if (this.bottomControl2On != com.bramenex.Setting.showAudio) {
			Launcher.getInstance(this.context)
				.toggleAudio();
		}
		if (this.bottomControl1On != com.bramenex.Setting.showSignal) {
			Launcher.getInstance(this.context)
				.toggleSignalIcon();
		}
		if (this.bottomControl4On != com.bramenex.Setting.showWifi) {
			Launcher.getInstance(this.context)
				.toggleWifiIcon();
		}
		if (this.bottomControl5On != com.bramenex.Setting.showBattery) {
			Launcher.getInstance(this.context)
				.toggleBattery();
		}
		if (this.bootAnimationOn != com.bramenex.Setting.showBootAnimation) {
			Launcher.getInstance(this.context)
				.toggleBootAnimation();
		}
		// A settings change wins: when settingsChanged is set, reloadAll runs and
		// refreshDesktop does not, even if pages were also added. Branches that call a launcher
		// setter or toggle directly (style, rotation, effect, clock, alarm, sound, audio, signal,
		// wifi, battery, boot animation) leave settingsChanged at 0.
		if (settingsChanged != 0) {
			Launcher.getInstance(this.context)
				.reloadAll();
		} else if (screenCountChanged) {
			Launcher.getInstance(this.context)
				.refreshDesktop();
		}
		// Reached only after a valid page count. Cancel also calls reportTag, without applying
		// anything.
		reportTag();
	}

	/**
	 * Copies each global into its pending field and paints that field's items right after, so the
	 * fields and icons start out matching. Circle scroll and the left screen have no pending field
	 * and are painted straight from the launcher state.
	 */
	private void loadCurrentSettings() {
		this.systemStyle = Setting.systemStyle;
		refreshSystemStyle();
		// The page count comes from the workspace, not from a stored setting, and is shown as text
		// in the input box.
		this.screenCount = Launcher.getInstance(this.context)
			.getWorkspacePageCount();
		this.screenCountInput.setText(this.screenCount + "");
		if (com.bramenex.Setting.enablePageCycle) {
			setCheckIcon(this.circleScrollOn, true);
			setCheckIcon(this.circleScrollOff, false);
		} else {
			setCheckIcon(this.circleScrollOn, false);
			setCheckIcon(this.circleScrollOff, true);
		}
		if (Launcher.getInstance(this.context)
			.hasCustomContentToLeft()) {
			setCheckIcon(this.fuScreenLeftOn, true);
			setCheckIcon(this.fuScreenLeftOff, false);
		} else {
			setCheckIcon(this.fuScreenLeftOn, false);
			setCheckIcon(this.fuScreenLeftOff, true);
		}
		this.screenRotation = com.bramenex.Setting.currentOrientation;
		this.refreshScreenRotation();
		this.iconSize = com.bramenex.Setting.adjustScreenMode;
		this.refreshIconSize();
		this.screenEffect = com.bramenex.Setting.slipEffect;
		this.refreshScreenEffect();
		this.floatingToolOn = com.bramenex.Setting.isShowFloatBar;
		this.refreshFloatingTool1();
		this.floatBallShown = com.bramenex.Setting.isShowFloatBall;
		this.refreshFloatingTool2();
		// The value is kept twice: originalIconOpen is the snapshot that applySettings compares
		// with, and iconOpen is the copy that clicks edit.
		this.originalIconOpen = com.bramenex.Setting.doubleClickToOpen;
		this.iconOpen = this.originalIconOpen;
		this.refreshIconOpen();
		this.clockFormat = com.bramenex.Setting.timeFormat;
		this.refreshClockFormat();
		this.strikingMode = com.bramenex.Setting.alarmModeValue;
		this.refreshStrikingMode();
		this.iconStyleFlag = Setting.showIconMask;
		this.refreshIconStyle();
		this.scrollTextFlag = Setting.marqueeEnabled;
		this.refreshScrollText();
		this.systemSoundFlag = Setting.soundEnabled;
		this.refreshSystemSound();
		this.openLockFlag = com.bramenex.Setting.bootFlashWnd;
		this.refreshOpenLock();
		// The unlock type is read from stored settings with UnlockByDrag as the default, the same
		// default that applySettings uses.
		this.unlockType = Setting.readSetting(this.context, "UnlockType", "UnlockByDrag");
		this.refreshUnlockType();
		this.statusMenuOn = Setting.showStatusBar;
		this.refreshStatusMenu();
		// Each bottom control has a single item, so setCheckIcon is called directly instead of
		// through a refresh helper.
		this.bottomControl3On = com.bramenex.Setting.showQq;
		setCheckIcon(this.bottomControl3Item, this.bottomControl3On);
		this.bottomControl2On = com.bramenex.Setting.showAudio;
		setCheckIcon(this.bottomControl2Item, this.bottomControl2On);
		this.bottomControl1On = com.bramenex.Setting.showSignal;
		setCheckIcon(this.bottomControl1Item, this.bottomControl1On);
		this.bottomControl4On = com.bramenex.Setting.showWifi;
		setCheckIcon(this.bottomControl4Item, this.bottomControl4On);
		this.bottomControl5On = com.bramenex.Setting.showBattery;
		setCheckIcon(this.bottomControl5Item, this.bottomControl5On);
		this.bootAnimationOn = com.bramenex.Setting.showBootAnimation;
		this.refreshBootAnimation();
	}

	/**
	 * Checks the chime item matching strikingMode. Any other value, including null, leaves the
	 * three icons unchanged.
	 */
	private void refreshStrikingMode() {
		if ("NoClock".equals(this.strikingMode)) {
			setCheckIcon(this.strikingNoClock, true);
			setCheckIcon(this.strikingHalfClock, false);
			setCheckIcon(this.strikingOClock, false);
		} else if ("HalfClock".equals(this.strikingMode)) {
			setCheckIcon(this.strikingNoClock, false);
			setCheckIcon(this.strikingHalfClock, true);
			setCheckIcon(this.strikingOClock, false);
		} else if ("OClock".equals(this.strikingMode)) {
			setCheckIcon(this.strikingNoClock, false);
			setCheckIcon(this.strikingHalfClock, false);
			setCheckIcon(this.strikingOClock, true);
		}
	}

	/**
	 * Paints the boot animation pair from bootAnimationOn.
	 */
	private void refreshBootAnimation() {
		if (this.bootAnimationOn) {
			setCheckIcon(this.bootAnimationOnItem, true);
			setCheckIcon(this.bootAnimationOffItem, false);
			return;
		}
		setCheckIcon(this.bootAnimationOnItem, false);
		setCheckIcon(this.bootAnimationOffItem, true);
	}

	/**
	 * Paints the float bar pair from floatingToolOn.
	 */
	private void refreshFloatingTool1() {
		if (this.floatingToolOn) {
			setCheckIcon(this.floatingTool1On, true);
			setCheckIcon(this.floatingTool1Off, false);
			return;
		}
		setCheckIcon(this.floatingTool1On, false);
		setCheckIcon(this.floatingTool1Off, true);
	}

	/**
	 * Paints the float ball pair from floatBallShown.
	 */
	private void refreshFloatingTool2() {
		if (this.floatBallShown) {
			setCheckIcon(this.floatingTool2On, true);
			setCheckIcon(this.floatingTool2Off, false);
			return;
		}
		setCheckIcon(this.floatingTool2On, false);
		setCheckIcon(this.floatingTool2Off, true);
	}

	/**
	 * Paints the icon mask pair from iconStyleFlag.
	 */
	private void refreshIconStyle() {
		if (this.iconStyleFlag) {
			setCheckIcon(this.iconStyleOn, true);
			setCheckIcon(this.iconStyleOff, false);
			return;
		}

		setCheckIcon(this.iconStyleOn, false);
		setCheckIcon(this.iconStyleOff, true);
	}

	/**
	 * The mapping is inverted: iconOpen true checks iconOpenOff (tv_iconopen2), and false checks
	 * iconOpenOn (tv_iconopen1), which matches the values onClick assigns.
	 */
	private void refreshIconOpen() {
		if (this.iconOpen) {
			setCheckIcon(this.iconOpenOn, false);
			setCheckIcon(this.iconOpenOff, true);

		} else {
			setCheckIcon(this.iconOpenOn, true);
			setCheckIcon(this.iconOpenOff, false);

		}

	}

	/**
	 * Any value other than AdjustScreen1 to AdjustScreen5, including DefaultIconSize, null or an
	 * unknown key, checks the default item.
	 */
	private void refreshIconSize() {
		if ("AdjustScreen1".equals(this.iconSize)) {
			setCheckIcon(this.iconSizeDefault, false);
			setCheckIcon(this.iconSize1Item, true);
			setCheckIcon(this.iconSize2Item, false);
			setCheckIcon(this.iconSize3Item, false);
			setCheckIcon(this.iconSize4Item, false);
			setCheckIcon(this.iconSize5Item, false);
		} else if ("AdjustScreen2".equals(this.iconSize)) {
			setCheckIcon(this.iconSizeDefault, false);
			setCheckIcon(this.iconSize1Item, false);
			setCheckIcon(this.iconSize2Item, true);
			setCheckIcon(this.iconSize3Item, false);
			setCheckIcon(this.iconSize4Item, false);
			setCheckIcon(this.iconSize5Item, false);
		} else if ("AdjustScreen3".equals(this.iconSize)) {
			setCheckIcon(this.iconSizeDefault, false);
			setCheckIcon(this.iconSize1Item, false);
			setCheckIcon(this.iconSize2Item, false);
			setCheckIcon(this.iconSize3Item, true);
			setCheckIcon(this.iconSize4Item, false);
			setCheckIcon(this.iconSize5Item, false);
		} else if ("AdjustScreen4".equals(this.iconSize)) {
			setCheckIcon(this.iconSizeDefault, false);
			setCheckIcon(this.iconSize1Item, false);
			setCheckIcon(this.iconSize2Item, false);
			setCheckIcon(this.iconSize3Item, false);
			setCheckIcon(this.iconSize4Item, true);
			setCheckIcon(this.iconSize5Item, false);
		} else if ("AdjustScreen5".equals(this.iconSize)) {
			setCheckIcon(this.iconSizeDefault, false);
			setCheckIcon(this.iconSize1Item, false);
			setCheckIcon(this.iconSize2Item, false);
			setCheckIcon(this.iconSize3Item, false);
			setCheckIcon(this.iconSize4Item, false);
			setCheckIcon(this.iconSize5Item, true);
		} else {
			setCheckIcon(this.iconSizeDefault, true);
			setCheckIcon(this.iconSize1Item, false);
			setCheckIcon(this.iconSize2Item, false);
			setCheckIcon(this.iconSize3Item, false);
			setCheckIcon(this.iconSize4Item, false);
			setCheckIcon(this.iconSize5Item, false);
		}
	}

	/**
	 * Checks the unlock item matching unlockType. An unrecognised stored value leaves all three
	 * icons unchanged.
	 */
	private void refreshUnlockType() {
		if ("UnlockByDrag".equals(this.unlockType)) {
			setCheckIcon(this.lockDragItem, true);
			setCheckIcon(this.lockPassItem, false);
			setCheckIcon(this.lockGestureItem, false);
		} else if ("UnlockByPass".equals(this.unlockType)) {
			setCheckIcon(this.lockDragItem, false);
			setCheckIcon(this.lockPassItem, true);
			setCheckIcon(this.lockGestureItem, false);
		} else if ("UnlockByGesture".equals(this.unlockType)) {
			setCheckIcon(this.lockDragItem, false);
			setCheckIcon(this.lockPassItem, false);
			setCheckIcon(this.lockGestureItem, true);
		}
	}

	/**
	 * Paints the open-lock pair from openLockFlag.
	 */
	private void refreshOpenLock() {
		if (this.openLockFlag) {
			setCheckIcon(this.openLockOn, true);
			setCheckIcon(this.openLockOff, false);
			return;
		}

		setCheckIcon(this.openLockOn, false);
		setCheckIcon(this.openLockOff, true);
	}

	/**
	 * Checks the rotation item matching screenRotation. Any other value, including null, leaves
	 * the three icons unchanged.
	 */
	private void refreshScreenRotation() {
		if ("ScreenPortrait".equals(this.screenRotation)) {
			setCheckIcon(this.reversePortrait, true);
			setCheckIcon(this.reverseLandscape, false);
			setCheckIcon(this.reverseAuto, false);
		} else if ("ScreenLandscape".equals(this.screenRotation)) {
			setCheckIcon(this.reversePortrait, false);
			setCheckIcon(this.reverseLandscape, true);
			setCheckIcon(this.reverseAuto, false);
		} else if ("ScreenAuto".equals(this.screenRotation)) {
			setCheckIcon(this.reversePortrait, false);
			setCheckIcon(this.reverseLandscape, false);
			setCheckIcon(this.reverseAuto, true);
		}
	}

	/**
	 * equals is called on the field itself, so a null screenEffect throws NullPointerException. An
	 * unknown name leaves all six icons unchanged.
	 */
	private void refreshScreenEffect() {
		if (this.screenEffect.equals("ClassicSlipEffect")) {
			setCheckIcon(this.effectClassic, true);
			setCheckIcon(this.effectStack, false);
			setCheckIcon(this.effectFade, false);
			setCheckIcon(this.effectFaecher, false);
			setCheckIcon(this.effectFlip, false);
			setCheckIcon(this.effectCube, false);
		} else if (this.screenEffect.equals("StackSlipEffect")) {
			setCheckIcon(this.effectClassic, false);
			setCheckIcon(this.effectStack, true);
			setCheckIcon(this.effectFade, false);
			setCheckIcon(this.effectFaecher, false);
			setCheckIcon(this.effectFlip, false);
			setCheckIcon(this.effectCube, false);
		} else if (this.screenEffect.equals("FadeSlipEffect")) {
			setCheckIcon(this.effectClassic, false);
			setCheckIcon(this.effectStack, false);
			setCheckIcon(this.effectFade, true);
			setCheckIcon(this.effectFaecher, false);
			setCheckIcon(this.effectFlip, false);
			setCheckIcon(this.effectCube, false);
		} else if (this.screenEffect.equals("FaecherSlipEffect")) {
			setCheckIcon(this.effectClassic, false);
			setCheckIcon(this.effectStack, false);
			setCheckIcon(this.effectFade, false);
			setCheckIcon(this.effectFaecher, true);
			setCheckIcon(this.effectFlip, false);
			setCheckIcon(this.effectCube, false);
		} else if (this.screenEffect.equals("FlipSlipEffect")) {
			setCheckIcon(this.effectClassic, false);
			setCheckIcon(this.effectStack, false);
			setCheckIcon(this.effectFade, false);
			setCheckIcon(this.effectFaecher, false);
			setCheckIcon(this.effectFlip, true);
			setCheckIcon(this.effectCube, false);
		} else if (this.screenEffect.equals("CubeSlipEffect")) {
			setCheckIcon(this.effectClassic, false);
			setCheckIcon(this.effectStack, false);
			setCheckIcon(this.effectFade, false);
			setCheckIcon(this.effectFaecher, false);
			setCheckIcon(this.effectFlip, false);
			setCheckIcon(this.effectCube, true);
		}
	}

	/**
	 * Shows notifications as open only when the cached NOTIFICATIONOPEN string is exactly "true"
	 * and AppIntents reports the accessibility service enabled; otherwise the closed item is
	 * checked. The checked item is disabled, so only the opposite item can be clicked, and both
	 * items lead to onNotifyToggle.
	 */
	public void refreshNotifyState() {
		if ("true".equals(ConfigCache.getString(this.context, "NOTIFICATIONOPEN")) && AppIntents
			.isAccessibilityServiceEnabled(this.context)) {
			setCheckIcon(this.notifyOpenItem, true);
			setCheckIcon(this.notifyCloseItem, false);
			this.notifyOpenItem.setEnabled(false);
			this.notifyCloseItem.setEnabled(true);

		} else {
			setCheckIcon(this.notifyOpenItem, false);
			setCheckIcon(this.notifyCloseItem, true);
			this.notifyOpenItem.setEnabled(true);
			this.notifyCloseItem.setEnabled(false);
		}
	}

	/**
	 * Both notify items land here. The launcher dialog decides the new state, and this window
	 * changes nothing itself.
	 */
	public void onNotifyToggle() {
		if (Launcher.getInstance(this.context) != null) {
			Launcher.getInstance(this.context)
				.showNotificationDialog();
		}
	}

	/**
	 * Dispatches on view id. Most cases only set a pending field and repaint it. The confirm,
	 * default, tab, link, notify, circle scroll and left screen cases call into the launcher.
	 * Every case returns, so nothing falls through, and an unknown id does nothing.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_style1:
				this.systemStyle = Setting.SystemStyle.Vista;
				refreshSystemStyle();
				return;
			// Saves HasCustomContentToLeft and asks the launcher to update, then paints the pair
			// directly, since this setting has no pending field.
			case R.id.tv_fu_screen1:
				Setting.saveBoolSetting(this.context, "HasCustomContentToLeft", true);
				Launcher.getInstance(this.context)
					.updateOneMinusControl();
				setCheckIcon(this.fuScreenLeftOff, false);
				setCheckIcon(this.fuScreenLeftOn, true);
				return;
			case R.id.tv_fu_screen2:
				Setting.saveBoolSetting(this.context, "HasCustomContentToLeft", false);
				Launcher.getInstance(this.context)
					.updateOneMinusControl();
				setCheckIcon(this.fuScreenLeftOn, false);
				setCheckIcon(this.fuScreenLeftOff, true);
				return;
			// setPageCycleEnabled is called with the new value. loadCurrentSettings later reads
			// com.bramenex.Setting.enablePageCycle to paint this pair.
			case R.id.tv_circle_scroll1:
				Launcher.getInstance(this.context)
					.setPageCycleEnabled(true);
				setCheckIcon(this.circleScrollOff, false);
				setCheckIcon(this.circleScrollOn, true);
				return;
			case R.id.tv_circle_scroll2:
				Launcher.getInstance(this.context)
					.setPageCycleEnabled(false);
				setCheckIcon(this.circleScrollOff, true);
				setCheckIcon(this.circleScrollOn, false);
				return;
			case R.id.tv_style2:
				this.systemStyle = Setting.SystemStyle.XP;
				this.refreshSystemStyle();
				return;
			case R.id.tv_style3:
				this.systemStyle = Setting.SystemStyle.Windows7;
				this.refreshSystemStyle();
				return;
			case R.id.tv_style4:
				this.systemStyle = Setting.SystemStyle.Windows10;
				this.refreshSystemStyle();
				return;
			case R.id.tv_reverse1:
				this.screenRotation = "ScreenPortrait";
				this.refreshScreenRotation();
				return;
			case R.id.tv_reverse2:
				this.screenRotation = "ScreenLandscape";
				this.refreshScreenRotation();
				return;
			case R.id.tv_reverse3:
				this.screenRotation = "ScreenAuto";
				this.refreshScreenRotation();
				return;
			// Both notify items do the same thing, and refreshNotifyState decides which of them
			// can be clicked.
			case R.id.tv_open_notify:
				this.onNotifyToggle();
				return;
			case R.id.tv_close_notify:
				this.onNotifyToggle();
				return;
			// tv_iconsize1 selects the default size, and the following IDs select AdjustScreen1 to
			// AdjustScreen5, one step behind their numbers.
			case R.id.tv_iconsize1:
				this.iconSize = "DefaultIconSize";
				this.refreshIconSize();
				return;
			case R.id.tv_iconsize2:
				this.iconSize = "AdjustScreen1";
				this.refreshIconSize();
				return;
			case R.id.tv_iconsize3:
				this.iconSize = "AdjustScreen2";
				this.refreshIconSize();
				return;
			case R.id.tv_iconsize4:
				this.iconSize = "AdjustScreen3";
				this.refreshIconSize();
				return;
			case R.id.tv_iconsize5:
				this.iconSize = "AdjustScreen4";
				this.refreshIconSize();
				return;
			case R.id.tv_iconsize6:
				this.iconSize = "AdjustScreen5";
				this.refreshIconSize();
				return;
			case R.id.tv_screeneffect1:
				this.screenEffect = "ClassicSlipEffect";
				this.refreshScreenEffect();
				return;
			case R.id.tv_screeneffect2:
				this.screenEffect = "StackSlipEffect";
				this.refreshScreenEffect();
				return;
			case R.id.tv_screeneffect3:
				this.screenEffect = "FadeSlipEffect";
				this.refreshScreenEffect();
				return;
			case R.id.tv_screeneffect4:
				this.screenEffect = "FaecherSlipEffect";
				this.refreshScreenEffect();
				return;
			case R.id.tv_screeneffect5:
				this.screenEffect = "FlipSlipEffect";
				this.refreshScreenEffect();
				return;
			case R.id.tv_screeneffect6:
				this.screenEffect = "CubeSlipEffect";
				this.refreshScreenEffect();
				return;
			case R.id.tv_floatingtool11:
				this.floatingToolOn = true;
				this.refreshFloatingTool1();
				return;
			case R.id.tv_floatingtool12:
				this.floatingToolOn = false;
				this.refreshFloatingTool1();
				return;
			case R.id.tv_floatingtool21:
				this.floatBallShown = true;
				this.refreshFloatingTool2();
				return;
			case R.id.tv_floatingtool22:
				this.floatBallShown = false;
				this.refreshFloatingTool2();
				return;
			// tv_iconopen1 sets iconOpen to false and tv_iconopen2 sets it to true, matching the
			// inverted painting in refreshIconOpen.
			case R.id.tv_iconopen1:
				this.iconOpen = false;
				this.refreshIconOpen();
				return;
			case R.id.tv_iconopen2:
				this.iconOpen = true;
				this.refreshIconOpen();
				return;
			// Constructing MouseCursorControl or MobileEffect is the whole action, and the
			// instance is not kept here.
			case R.id.mouse:
				new MouseCursorControl(this.context);
				return;
			// GestureListWnd.show is a static call with the context and needs no field of this
			// window.
			case R.id.shoushi:
				GestureListWnd.show(context);
				return;
			case R.id.magic:
				new MobileEffect(this.context);
				return;
			// These links check the launcher for null before opening their dialogs, and nothing
			// pending changes.
			case R.id.qq_bubble_setting:
				if (Launcher.getInstance(this.context) != null) {
					Launcher.getInstance(this.context)
						.showQqBubbleDialog();
				}
				return;
			case R.id.notify_bubble_setting:
				if (Launcher.getInstance(this.context) != null) {
					Launcher.getInstance(this.context)
						.showBubbleChooser();
				}
				return;
			case R.id.tv_display1:
				this.clockFormat = "HMS";
				this.refreshClockFormat();
				return;

			case R.id.tv_display2:
				this.clockFormat = "HM";
				this.refreshClockFormat();
				return;
			case R.id.tv_display3:
				this.clockFormat = "YMD";
				this.refreshClockFormat();
				return;
			case R.id.tv_display4:
				this.clockFormat = "Luner";
				this.refreshClockFormat();
				return;
			case R.id.tv_display5:
				this.clockFormat = "Week";
				this.refreshClockFormat();
				return;
			case R.id.tv_display6:
				this.clockFormat = "Alternate";
				this.refreshClockFormat();
				return;
			case R.id.tv_striking1:
				this.strikingMode = "NoClock";
				this.refreshStrikingMode();
				return;
			case R.id.tv_striking2:
				this.strikingMode = "HalfClock";
				this.refreshStrikingMode();
				return;
			case R.id.tv_striking3:
				this.strikingMode = "OClock";
				this.refreshStrikingMode();
				return;
			case R.id.tv_striking_time:
				if (Launcher.getInstance(this.context) != null) {
					Launcher.getInstance(this.context)
						.showAlarmHoursDialog();
				}
				return;
			case R.id.icon_styl1:
				this.iconStyleFlag = true;
				this.refreshIconStyle();
				return;
			case R.id.icon_styl2:
				this.iconStyleFlag = false;
				this.refreshIconStyle();
				return;
			case R.id.showBootAnimation1:
				this.bootAnimationOn = true;
				this.refreshBootAnimation();
				return;
			case R.id.showBootAnimation2:
				this.bootAnimationOn = false;
				this.refreshBootAnimation();
				return;
			case R.id.scrollText1:
				this.scrollTextFlag = true;
				this.refreshScrollText();
				return;
			case R.id.scrollText2:
				this.scrollTextFlag = false;
				this.refreshScrollText();
				return;
			case R.id.systemSound1:
				this.systemSoundFlag = true;
				this.refreshSystemSound();
				return;
			case R.id.systemSound2:
				this.systemSoundFlag = false;
				this.refreshSystemSound();
				return;
			case R.id.open_lock1:
				this.openLockFlag = true;
				this.refreshOpenLock();
				return;
			case R.id.open_lock2:
				this.openLockFlag = false;
				this.refreshOpenLock();
				return;
			case R.id.lock_style1:
				this.unlockType = "UnlockByDrag";
				this.refreshUnlockType();
				return;
			// Password unlock first needs a stored password. If new_unlock_password is empty, a
			// dialog with a text box asks for one; otherwise the choice is made at once.
			case R.id.lock_style2:
				if (TextUtils.isEmpty(Setting.readSetting(this.context, "new_unlock_password", ""))) {
					final EditText editText = new EditText(this.context);
					CommonDialog dialog = new CommonDialog(this.context);
					dialog.setIconId(R.drawable.icon_alert);
					dialog.setDialogTitle(this.context.getString(R.string.InputTips));
					dialog.setMessageText(this.context.getString(R.string.set_unlock_pass));
					dialog.setConfirmButton(this.context.getString(R.string.confirm), new
						DialogInterface.OnClickListener() {

						// An entered password is trimmed and saved right away, before the panel's
						// confirm is pressed, and only then is UnlockByPass selected. Blank input
						// shows a toast, and this listener does not cancel the dialog.
						public void onClick(DialogInterface dialogInterface, int i) {
							String password = editText.getText()
								.toString()
								.trim();
							if (!TextUtils.isEmpty(password)) {
								Setting.saveSetting(SettingsWindow.this.context,
									"new_unlock_password", password);
								SettingsWindow.this.unlockType = "UnlockByPass";
								SettingsWindow.this.refreshUnlockType();
								dialogInterface.cancel();
								return;
							}
							ToastUtils
								.show("" + SettingsWindow.this.context.getString(R.string
									.input_unlock_pass));
						}
					});
					dialog.setCancelButton(this.context.getString(R.string.cancel), new
						DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialogInterface, int i) {
							// Cancelling the dialog leaves unlockType and its icons as they were.
							dialogInterface.cancel();
						}
					});
					dialog.setCustomView(editText);
					dialog.show();
					return;
				}
				this.unlockType = "UnlockByPass";
				this.refreshUnlockType();
				return;
			case R.id.lock_style3:
				this.unlockType = "UnlockByGesture";
				this.refreshUnlockType();
				return;
			case R.id.statusMenu1:
				this.statusMenuOn = true;
				this.refreshStatusMenu();
				return;
			case R.id.statusMenu2:
				this.statusMenuOn = false;
				this.refreshStatusMenu();
				return;
			// Each click flips the toggle and repaints its single item. The launcher sees the
			// change only on confirm.
			case R.id.bottomControl3:
				this.bottomControl3On = !this.bottomControl3On;
				setCheckIcon(this.bottomControl3Item, this.bottomControl3On);
				return;
			case R.id.bottomControl2:
				this.bottomControl2On = !this.bottomControl2On;
				setCheckIcon(this.bottomControl2Item, this.bottomControl2On);
				return;
			case R.id.bottomControl1:
				this.bottomControl1On = !this.bottomControl1On;
				setCheckIcon(this.bottomControl1Item, this.bottomControl1On);
				return;
			case R.id.bottomControl4:
				this.bottomControl4On = !this.bottomControl4On;
				setCheckIcon(this.bottomControl4Item, this.bottomControl4On);
				return;
			case R.id.bottomControl5:
				this.bottomControl5On = !this.bottomControl5On;
				setCheckIcon(this.bottomControl5Item, this.bottomControl5On);
				return;
			// Restoring defaults is handled by a launcher dialog, and the pending fields in this
			// window are not touched.
			case R.id.tv_default:
				if (Launcher.getInstance(this.context) != null) {
					Launcher.getInstance(this.context)
						.showRestoreDefaultDialog();
				}
				return;
			case R.id.tv_Confirm:
				this.applySettings();
				return;
			// Pending fields are not reset here, and reportTag is the only call.
			case R.id.tv_cancel:
				this.reportTag();
				return;
			// recordClickPosition runs before showMenuPanel, so Setting.popupX and popupY hold
			// this tab's position when the panel opens. The help tab passes false as a second
			// argument, which the other two tabs omit.
			case R.id.tv_desksetting:
				this.recordClickPosition(view);
				if (Launcher.getInstance(this.context) != null) {
					Launcher.getInstance(this.context)
						.showMenuPanel(Launcher.getInstance(this.context)
							.getDesktopMenuItems());
				}
				return;
			case R.id.tv_systemsetting:
				this.recordClickPosition(view);
				if (Launcher.getInstance(this.context) != null) {
					Launcher.getInstance(this.context)
						.showMenuPanel(Launcher.getInstance(this.context)
							.getSystemMenuItems());
					return;
				}
				return;
			case R.id.tv_menuhelp:
				this.recordClickPosition(view);
				if (Launcher.getInstance(this.context) != null) {
					Launcher.getInstance(this.context)
						.showMenuPanel(Launcher.getInstance(this.context)
							.getMenuItems(), false);
					return;
				}
				return;
			// Opens the launcher's ring page when a launcher instance is available. Nothing
			// pending changes.
			case R.id.tv_online_bell:
				if (Launcher.getInstance(this.context) != null) {
					Launcher.getInstance(this.context)
						.openRingPage();
					return;
				}
				return;
			default:
		}
	}

	// Stores the screen position below the clicked tab so the menu panel opens there.
	private void recordClickPosition(View view) {
		// Any exception is swallowed, which leaves popupX and popupY at their previous values.
		try {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// popupX is the tab's left edge plus size4. popupY is the tab's bottom edge, less
			// scaleSmall(25) when the status bar is shown. Example: a tab at y 30 and height 40,
			// with the status bar shown and scaleSmall(25) returning 25, gives 45.
			Setting.popupX = location[0] + Setting.size4;
			Setting.popupY = (location[1] + view.getHeight()) - (Setting.showStatusBar ?
				Setting.scaleSmall(25) : 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Applies the new layout parameters and stores the bounds that Setting.getBounds derives from
	 * them in windowSettings.
	 */
	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams absoluteLayoutParams) {
		setLayoutParams(absoluteLayoutParams);
		this.windowSettings = Setting.getBounds(absoluteLayoutParams);
	}

	/**
	 * Draws the checked or unchecked box at the left of the text. setCompoundDrawables uses the
	 * drawable's own bounds, so they are first set to its minimum size; without setBounds the box
	 * would have empty bounds and not show. Passing null for the other three sides clears any
	 * drawable there.
	 */
	private void setCheckIcon(TextView textView, boolean checked) {
		Drawable drawable;
		if (checked) {
			drawable = this.context.getResources()
				.getDrawable(R.drawable.auth_follow_cb_chd);
		} else {
			drawable = this.context.getResources()
				.getDrawable(R.drawable.auth_follow_cb_unc);
		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
			.getMinimumHeight());
		textView.setCompoundDrawables(drawable, null, null, null);
	}
}
