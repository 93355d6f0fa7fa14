/*
 * Shows a full-screen lock screen that stays up until the user unlocks it with a drag slider, a
 * password or a gesture pattern, chosen by the stored UnlockType setting. onCreate prepares the
 * window and calls setupLayout, which creates every view once on an absolute layout and caches
 * their bounds; relayout later moves those same views using the current display size whenever the
 * orientation changes. Lock state is shared through static fields of com.bramenex.Setting, while
 * screen sizes, scaling helpers and stored preferences come from the imported Setting class. A
 * gesture-protected power button opens a menu that can switch the unlock mode, turn off the boot
 * lock screen, reset the lock or change the wallpaper. A phone state listener closes the screen
 * when a call rings or is answered.
 */
package com.bramenex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.control.ClockPanel;
import com.bramenex.control.GestureLock;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.UnlockPasswordView;
import com.bramenex.control.UnlockSlider;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.imageloader.SelectImagesHelper;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.newmobiletool.TaskExecutors;
import com.ixvaria.ConfigCache;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.MyImageView;
import com.sollanix.data.FileUtils;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for the lock screen; both the layout pass and the configuration handler depend on the
 * view fields below being filled in by setupLayout first.
 */
@TargetApi(5)
public class FlashWnd extends Activity {

    /**
     * Last orientation seen by onConfigurationChanged, starting at -1 so the first portrait or
     * landscape change always counts as new; being static, the value carries over to later
     * instances.
     */
    private static int orientation = -1;
    private ImageButton wallpaperView;
    TelephonyManager telephonyManager;

    private UnlockSlider dragUnlockView;
    private UnlockPasswordView passUnlockView;
    private MyImageView lockLayerView;
    private MyImageView lockLeftView;
    private MyImageView logoView;
    private MyImageView userHeadView;
    private MyImageView powerButtonView;
    private MyImageView logoNameView;
    private TextView shareAppText;
    private TextView productInfoText;
    private ClockPanel clockView;
    /**
     * Cached bounds of the views, read back by relayout and by later placement steps; unlockBounds
     * is only set in drag and password modes, so code that reads it has to be skipped in gesture
     * mode.
     */
    private Setting.LayoutBounds unlockBounds;
    private Setting.LayoutBounds logoBounds;
    private Setting.LayoutBounds userHeadBounds;
    private Setting.LayoutBounds logoNameBounds;
    private Setting.LayoutBounds clockBounds;
    /**
     * Set only in gesture mode; relayout uses null here to tell which unlock control exists.
     */
    private GestureLock gestureLock;
    private CallStateListener callStateListener;

    /**
     * Parent of every view on the screen; its children are placed by absolute x and y, so each
     * position below is computed by hand.
     */
    private AbsoluteLayout rootLayout;

    /**
     * Created while the activity is being constructed, so it runs on that thread's looper;
     * selectWallpaper's background task posts message 100 here so the wallpaper view is only
     * changed on the UI thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 100 means a new lock wallpaper file has been copied and registered, so the
            // drawable is reloaded from the stored setting.
            if (msg.what == 100) {
                Drawable wallpaper = com.bramenex.Setting.loadLockWallpaper(FlashWnd.this);
                wallpaperView.setImageDrawable(wallpaper);
            }
        }
    };

    /**
     * Turns the stored orientation name into a requested orientation; any value other than the two
     * known names lets the user's rotation setting decide, and failures are ignored so a bad
     * setting cannot stop the screen from opening.
     */
    private void applyOrientation() {
        try {
            if (com.bramenex.Setting.currentOrientation.equals("ScreenLandscape")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (com.bramenex.Setting.currentOrientation.equals("ScreenPortrait")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } catch (Exception e) {
        }
    }

    /**
     * Clears the shared showing flag before finishing, so other code sees the lock screen as gone
     * even before the activity is torn down.
     */
    private void dismiss() {
        com.bramenex.Setting.lockScreenShowing = false;
        finish();
    }

    /**
     * Builds the whole view tree once, in an order where later views are placed from the bounds of
     * earlier ones, then hands off to relayout for the final positions.
     */
    private void setupLayout() {
        com.bramenex.Setting.lockScreenShowing = true;
        if (Setting.densityDpi == 0)
            Setting.initStatusAndSizes(this);
        Setting.initStatusAndSizes(this);
        // Usable height leaves out the status bar; the lower controls are measured up from this
        // bottom edge.
        int contentHeight = Setting.screenHeight - Setting.statusBarHeight;
        int contentWidth = Setting.screenWidth;

        rootLayout = new AbsoluteLayout(this);
        try {
            setContentView(rootLayout, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT, 0, 0));
        } catch (Exception e) {
            finish();
            return;
        }
        // A missing setting falls back to drag mode; the flag call marks the chosen name as the
        // one active entry in the comma-separated list.
        String unlockMode = Setting.readSetting(this, "UnlockType", "UnlockByDrag");
        String availableFiles = "UnlockByDrag,UnlockByPass,UnlockByGesture";
        Setting.setExclusiveFlag(availableFiles, unlockMode);

        // The wallpaper is added first so it sits under everything else; it starts invisible and
        // relayout decides whether to show it.
        wallpaperView = Setting.addImageButton(this, rootLayout, 0, 0, 0,
                contentWidth, contentHeight);
        Drawable wallpaper = com.bramenex.Setting.loadLockWallpaper(this);
        wallpaperView.setImageDrawable(wallpaper);
        wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        wallpaperView.setPadding(0, 0, 0, 0);
        wallpaperView.setVisibility(View.INVISIBLE);

        // Dark strip across the bottom 105 scaled units of the screen, placed behind the power
        // button and the left label.
        lockLayerView = com.bramenex.Setting.addResImageView(this, rootLayout,
                R.drawable.lockscreen_layer, 0, contentHeight - Setting.scaleSmall(105),
                contentWidth, contentHeight);

        lockLeftView = com.bramenex.Setting.addResImageView(this, rootLayout,
                R.drawable.lockscreen_left, Setting.scaleSmall(35), contentHeight - Setting.scaleSmall(60),
                Setting.scaleSmall(82), Setting.scaleSmall(28));
        // The top of this small left label is used below as the baseline for the product name
        // image.
        Setting.LayoutBounds lockLeftRect = Setting.getBounds(lockLeftView);

        // Logo and user head are only built for drag and password modes; in gesture mode both stay
        // null and the gesture pad takes the middle of the screen.
        if (!unlockMode.equals("UnlockByGesture")) {
            logoView = com.bramenex.Setting.addResImageView(this, rootLayout,
                    R.drawable.lockscreen_logo, (contentWidth - Setting.scaleSmall(180)) / 2,
                    contentHeight - Setting.scaleSmall(400), Setting.scaleSmall(180), Setting.scaleSmall(180));
            logoBounds = Setting.getBounds(logoView);

            // The head image sits inside the logo frame, inset 27 scaled units from its left and
            // 24 from its top, so moving the logo means moving it too.
            userHeadView = com.bramenex.Setting.addResImageView(this, rootLayout,
                    R.drawable.lockscreen_logo1, logoBounds.left + Setting.scaleSmall(27),
                    logoBounds.top + Setting.scaleSmall(24), Setting.scaleSmall(128), Setting.scaleSmall(128));
            userHeadBounds = Setting.getBounds(userHeadView);
            userHeadView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // When the user has a head image and a non-empty URL, Glide loads it, with the default
            // logo drawable used while loading and on error.
            if (Setting.hasHeadImage()) {
                UserInfo ui = Setting.loadUserInfo(this);
                if (!TextUtils.isEmpty(ui.HeadIMG))
                    GlideUtil.loadWithError(this, ui.HeadIMG, R.drawable.lockscreen_logo1,
                            R.drawable.lockscreen_logo1, userHeadView);
            }
        }

        // Power button in the bottom-right corner, 90 scaled units in from the right edge and 60
        // up from the bottom.
        powerButtonView = com.bramenex.Setting.addResImageView(this, rootLayout,
                R.drawable.lockscreen_off, contentWidth - Setting.scaleSmall(90), contentHeight - Setting.scaleSmall(60)
                , Setting.scaleSmall(58), Setting.scaleSmall(29));

        logoNameView = com.bramenex.Setting.addResImageView(this, rootLayout,
                R.drawable.lockscreen_logoname,
                Setting.scaleSmall(16) + (contentWidth - Setting.scaleSmall(220)) / 2,
                lockLeftRect.top -
                        (Setting.isTablet() ? Setting.scaleSmall(10) : Setting.scaleSmall(20)),
                Setting.scaleSmall(220), Setting.scaleSmall(30));

        // The logo was added before the name image and the power button, so it is raised to stay
        // drawn above them.
        if (logoView != null)
            logoView.bringToFront();

        // Product text takes the name image's row, shifted right by the side margin and widened by
        // a panel height.
        logoNameBounds = Setting.getBounds(logoNameView);
        productInfoText = Setting.addFontedTextView(this, rootLayout,
                getString(R.string.flashwnd_productinfo),
                logoNameBounds.left + Setting.sideMargin, logoNameBounds.top,
                logoNameBounds.width + Setting.panelHeight, logoNameBounds.height);
        productInfoText.setTextColor(Color.WHITE);
        productInfoText.setTextSize(Setting.scaleMedium(11));
        productInfoText.setBackgroundColor(Color.argb(0, 0, 0, 0));
        productInfoText.setGravity(Gravity.CENTER_VERTICAL);

        // Clock x position: configured left margin, else right margin, else centered
        int cl = Setting.parseLeadingInt(Setting.readSetting(this, "ClockLeftMargin", "0"));
        if (cl > 0)
            cl = cl;
        else {
            // Example with identity scaling on a 1080 wide screen: a right margin of 20 gives x =
            // 1080 - 310 - 20 = 750, and no margins give (1080 - 310) / 2 = 385.
            cl = Setting.parseLeadingInt(Setting.readSetting(this, "ClockRightMargin", "0"));
            if (cl > 0)
                cl = Setting.screenWidth - Setting.scaleSmall(310) - Setting.scaleSmall(cl);
            else
                cl = (Setting.screenWidth - Setting.scaleSmall(310)) / 2;
        }

        // Clock is 310 scaled units wide, taller on phones than on tablets, with its top margin
        // read from ClockTopMargin or the side margin by default.
        clockView = new ClockPanel(
                this,
                new AbsoluteLayout.LayoutParams(Setting.scaleSmall(310), Setting.isTablet() ? Setting.panelHeight
                        : Setting.panelHeightLarge, cl,
                        Setting.scaleSmall(Setting.parseLeadingInt(Setting.readSetting(this, "ClockTopMargin", "" + Setting.sideMargin)))));

        rootLayout.addView(clockView);
        clockBounds = Setting.getBounds(clockView);

        // The touch listener stores the raw screen point of the press in shared Setting fields; it
        // returns false so the click listener still runs.
        powerButtonView.setClickable(true);
        powerButtonView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Setting.popupX = (int) event.getRawX();
                    Setting.popupY = (int) event.getRawY();
                }
                return false;
            }
        });
        powerButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens while the device reports itself locked; otherwise the menu can
                // only be reached by first drawing a gesture in a dialog.
                if (com.bramenex.Setting.isDeviceLocked(FlashWnd.this))
                    return;

                final CommonDialog commonDialog = new CommonDialog(FlashWnd.this);
                commonDialog.setIconId(R.drawable.icon_alert);
                commonDialog.setDialogTitle(getString(R.string.LockHintTips));
                commonDialog.setWithMargin(false);
                GestureLock unlockPanel = new GestureLock(
                        FlashWnd.this);
                unlockPanel.setBackgroundResource(R.drawable.toast_tip_bg);
                // A successful gesture closes this dialog and opens the settings menu;
                // auto-dismiss is turned off so other taps do not close it.
                unlockPanel.setResultCallback(new EventPool().new NoOpListener() {
                    @Override
                    public void onOperate(EventPool.OperateEvent evt) {
                        commonDialog.cancel();
                        showMenu();
                    }
                });
                commonDialog.setView(unlockPanel);
                // Tablets only get a fixed height, while phones get a square 490 scaled dp dialog.
                if (Setting.isTablet()) {
                    commonDialog.setHeight(Setting.scaleDp(490, false));
                } else {
                    commonDialog.setWidth(Setting.scaleDp(490, false));
                    commonDialog.setHeight(Setting.scaleDp(490, false));
                }
                commonDialog.setAutoDismiss(false);
                commonDialog.show();
            }
        });

        // Drag and password controls share the same 360 by 72 box, centered and 200 scaled units
        // above the bottom, so either one fills unlockBounds the same way.
        if (unlockMode.equals("UnlockByDrag")) {
            dragUnlockView = new UnlockSlider(
                    this, new AbsoluteLayout.LayoutParams(Setting.scaleSmall(360), Setting.scaleSmall(72),
                    (contentWidth - Setting.scaleSmall(360)) / 2, contentHeight - Setting.scaleSmall(200)));
            rootLayout.addView(dragUnlockView);
            unlockBounds = Setting.getBounds(dragUnlockView);

            // Unlock steps shared by all three modes: save the boot flag, mark the session
            // unlocked and not showing, run the startup action when auto boot is on, then finish.
            dragUnlockView.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent evt) {
                    Setting.saveBoolSetting(FlashWnd.this, "BootFlashWnd",
                            com.bramenex.Setting.bootFlashWnd);
                    com.bramenex.Setting.unlocked = true;
                    com.bramenex.Setting.lockScreenShowing = false;
                    if (com.bramenex.Setting.isAutoBoot)
                        Setting.runStartup(FlashWnd.this, "startup");
                    dismiss();
                }
            });
        }
        else if(unlockMode.equals("UnlockByPass")) {
            passUnlockView=new UnlockPasswordView(
                    this, new AbsoluteLayout.LayoutParams(Setting.scaleSmall(360), Setting.scaleSmall(72),
                    (contentWidth - Setting.scaleSmall(360)) / 2, contentHeight - Setting.scaleSmall(200)));
            rootLayout.addView(passUnlockView);
            unlockBounds = Setting.getBounds(passUnlockView);
            passUnlockView.setCallback(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent evt) {
                    Object obj = evt.getPara();
                    // Null or empty input returns without a message, so only non-empty wrong
                    // entries show the failure toast.
                    if (obj == null) {
                        return;
                    }
                    String s = obj.toString();
                    if (TextUtils.isEmpty(s)) {
                        return;
                    }
                    else {
                        // The stored password is compared as a whole string with the typed value;
                        // when nothing is stored a built-in fallback is used.
                        String pass = Setting.readSetting(FlashWnd.this, "new_unlock_password", "");
                        if (TextUtils.isEmpty(pass)) {
                            pass = "123456";//Default unlock password
                        }
                        if (s.equals(pass)) {//Compare full password
                            Setting.saveBoolSetting(FlashWnd.this, "BootFlashWnd",
                                    com.bramenex.Setting.bootFlashWnd);
                            com.bramenex.Setting.unlocked = true;
                            com.bramenex.Setting.lockScreenShowing = false;
                            if(com.bramenex.Setting.isAutoBoot)
                                Setting.runStartup(FlashWnd.this, "startup");
                            dismiss();
                        }
                        else {
                            Setting.showToast(FlashWnd.this, getString(R.string.UnlockFailureTips));
                        }
                    }
                }
            });
        }
        else {
            // Any UnlockType other than the two above ends up here, so an unknown value opens
            // gesture mode.
            gestureLock = new GestureLock(FlashWnd.this);

            gestureLock.setResultCallback(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent evt) {
                    Setting.saveBoolSetting(FlashWnd.this, "BootFlashWnd",
                            com.bramenex.Setting.bootFlashWnd);
                    com.bramenex.Setting.unlocked = true;
                    com.bramenex.Setting.lockScreenShowing = false;
                    if(com.bramenex.Setting.isAutoBoot)
                        Setting.runStartup(FlashWnd.this, "startup");
                    dismiss();
                }
            });

            // Example on a 1080x1920 screen with a 30 high name image and a 200 high clock: 1920 -
            // 30 - 200 = 1690 is wider than the screen, so the size drops to the smaller side,
            // 1080, placed at (0, 420).
            int unlockSize = Setting.screenHeight - logoNameBounds.height - clockBounds.height;
            if (unlockSize > Setting.screenWidth || unlockSize > Setting.screenHeight) {
                if (Setting.screenWidth < Setting.screenHeight)
                    unlockSize = Setting.screenWidth;
                else
                    unlockSize = Setting.screenHeight;
            }
            rootLayout.addView(
                    gestureLock,
                    new AbsoluteLayout.LayoutParams(unlockSize, unlockSize,
                            (Setting.screenWidth - unlockSize) / 2,
                            (Setting.screenHeight - unlockSize) / 2));
        }

        // Only drag and password modes have unlockBounds, so the share text and the logo moves
        // depend on it here.
        if (!unlockMode.equals("UnlockByGesture")) {
            shareAppText = Setting.addFontedTextView(
                    this,
                    rootLayout,
                    Setting.nickName.equals("") ? getString(R.string.share_app)
                            : Setting.nickName, 0, unlockBounds.top
                            - Setting.textLineHeight, Setting.screenWidth, Setting.textLineHeight);
            Setting.LayoutBounds shareAppBounds = Setting.getBounds(shareAppText);
            shareAppText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            shareAppText.setTextSize(Setting.scaleMedium(16));
            shareAppText.setTextColor(Setting.readColorSetting(this, "ClockColor", Color.WHITE));

            // Moves the logo so its bottom meets the top of the share text, shifted by logoOffset,
            // then moves the head image to keep its 24 unit inset.
            logoView.setLayoutParams(Setting.makeLayoutParams(logoBounds.left,
                    shareAppBounds.top - logoBounds.height +
                    Setting.logoOffset, logoBounds.width, logoBounds.height));
            logoBounds = Setting.getBounds(logoView);
            userHeadView.setLayoutParams(Setting.makeLayoutParams(userHeadBounds.left, logoBounds.top + Setting.scaleSmall(24),
                    userHeadBounds.width, userHeadBounds.height));
            updateUserThumb();
        }
        // All views exist at this point, so relayout can safely reposition them from the current
        // display size.
        relayout();

        // Taps on empty space or the wallpaper close any open menu panel.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMenuPanels();
            }
        });
        wallpaperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMenuPanels();
            }
        });

        // Counts how many times the lock screen layout has been built.
        com.bramenex.Setting.launchCount ++;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Lays out again only when the orientation really changes to portrait or landscape; other
     * values and repeats are ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newOrientation = getResources().getConfiguration().orientation;
        if (newOrientation != orientation
                && (newOrientation == Configuration.ORIENTATION_LANDSCAPE || newOrientation == Configuration.ORIENTATION_PORTRAIT)) {
            orientation = newOrientation;
            relayout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features and flags must be set before super.onCreate and setContentView, which is
        // why setupLayout runs only after them.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setTheme(android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen);

        // The orientation request is made before the content is built, so the first layout pass
        // already uses the final screen size.
        applyOrientation();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        super.onCreate(savedInstanceState);
        setupLayout();
        // Call-state listening is optional; any failure getting the telephony service is ignored
        // and the screen works without it.
        try {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            callStateListener = new CallStateListener();
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
        }
    }

    /**
     * Releases images in the view tree and unregisters the call listener, since LISTEN_NONE stops
     * the callbacks that would otherwise dismiss a finished activity.
     */
    @Override
    protected void onDestroy() {
        com.bramenex.Setting.clearImages(rootLayout);
        try {
            if (telephonyManager != null)
                telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
        }
        try {
            super.onDestroy();
        } catch (Exception e) {
        }
    }

    /**
     * Home, menu and back are consumed here so these keys do not leave the lock screen; other keys
     * go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each time the lock screen pauses, the launcher's floating view, if any, is made visible
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        setLauncherVisible(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setLauncherVisible(boolean visible) {
        if (Launcher.floatingView != null) {
            Launcher.floatingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Confirm turns off the boot lock screen in memory, in storage and in the flag table, stops
     * the flash service if one is running, restarts the launcher and returns RESULT_OK; cancel
     * returns RESULT_CANCELED.
     */
    private void showDisableDialog() {
        CommonDialog msgBox = new CommonDialog(this);
        msgBox.setDialogTitle(getString(R.string.Tips));
        msgBox.setMessageText(getString(R.string.ShowFlashWndTips));
        msgBox.setIconId(R.drawable.icon_question);
        msgBox.setConfirmButton(getString(R.string.Confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        com.bramenex.Setting.bootFlashWnd = false;
                        Setting.saveBoolSetting(FlashWnd.this, "BootFlashWnd",
                                false);
                        Setting.putBoolFlag("BootFlashWnd",
                                com.bramenex.Setting.bootFlashWnd);
                        // The service is stopped through both the application and the activity
                        // context, and any error is ignored so the launcher restart still happens.
                        if (com.bramenex.Setting.flashService != null) {
                            try {
                                getApplication().stopService(com.bramenex.Setting.flashService);
                                stopService(com.bramenex.Setting.flashService);
                            } catch (Exception e) {
                            }
                        }
                        com.bramenex.Setting.restartLauncher(FlashWnd.this);
                        setResult(RESULT_OK);
                    }
                });
        msgBox.setCancelButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        dialog.cancel();
                    }
                });
        msgBox.show();
    }

    /**
     * Menu panels are found by a tag starting with "MenuPanel_"; they are collected first because
     * removing children while walking by index would shift the indices and skip some.
     */
    private void removeMenuPanels() {
        if (rootLayout == null)
            return;
        List<View> list = new ArrayList<View>();
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            if (rootLayout.getChildAt(i).getTag() != null && rootLayout.getChildAt(i).getTag().toString().startsWith("MenuPanel_"))
                list.add(rootLayout.getChildAt(i));
        }
        for (View v : list) {
            try {
                rootLayout.removeView(v);
            } catch (Exception e) {
            }
        }
        list.clear();
    }

    /**
     * Removes any old panel first so only one menu is on screen at a time.
     */
    private void showMenu() {
        removeMenuPanels();

        // Each entry is "label:key", and the panel reports the key back to the listener; when
        // is_thirdlogin is "true" the three unlock-mode entries become empty strings.
        Object[] arr = new Object[]{
                Setting.readSettingText(this, "is_thirdlogin", false).equals("true") ? "" :
                        (getString(R.string.MenuUnlockByDrag) + ":UnlockByDrag"),
                Setting.readSettingText(this, "is_thirdlogin", false).equals("true") ? "" :
                        (getString(R.string.MenuUnlockByPass) + ":UnlockByPass"),
                Setting.readSettingText(this, "is_thirdlogin", false).equals("true") ? "" :
                        (getString(R.string.MenuUnlockByGesture) + "-:UnlockByGesture"),
                getString(R.string.MenuDisableBootFlashWnd) + "..:DisableBootFlashWnd",
                getString(R.string.resetlock) + "..:ResetLock",
                getString(R.string.set_lock_wallpaper) + ":SetLockWallpaper",
                getString(R.string.default_lock_wallpaper) + ":DefaultLockWallpaper"
        };
        MenuPanel mp = new MenuPanel(this, arr);
        mp.setTag("MenuPanel_1");
        mp.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent evt) {
                // The key from the panel picks the action; whatever it is, the panel is removed
                // afterwards.
                String o = evt.getPara().toString();
                if (o.equals("UnlockByDrag") || o.equals("UnlockByPass") || o.equals("UnlockByGesture")) {
                    applyUnlockType(o);
                } else if (o.equals("DisableBootFlashWnd")) {
                    showDisableDialog();
                } else if (o.equals("ResetLock")) {
                    com.bramenex.Setting.resetLockPassword(FlashWnd.this);
                } else if (o.equals("SetLockWallpaper")) {
                    selectWallpaper();
                } else if (o.equals("DefaultLockWallpaper")) {
                    // Storing an empty path clears the custom wallpaper, and the reload then uses
                    // whatever loadLockWallpaper returns without a stored file.
                    ConfigCache.putString(FlashWnd.this, "LOCKWALLPAPER", "");
                    Drawable wallpaper = com.bramenex.Setting.loadLockWallpaper(FlashWnd.this);
                    wallpaperView.setImageDrawable(wallpaper);
                }
                removeMenuPanels();
            }
        });
        try {
            rootLayout.addView(mp);
        } catch (Exception e) {
        }
    }


    /**
     * Replaces the head image with a scaled copy of the stored thumbnail when one exists, then
     * shows logo, head and share text; returns early in gesture mode, where those views are null.
     */
    private void updateUserThumb() {
        if (shareAppText == null)
            return;
        String userHeadFile = Setting.storageDir + "userthumb_logo.png";
        File f = new File(userHeadFile);
        if (Setting.hasHeadImage()) {
            if (f.exists()) {
                userHeadView.setImageBitmap(Setting.decodeScaledFile(userHeadFile, Setting.scaleSmall(128), Setting.scaleSmall(128)));
            }
        }
        userHeadView.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.VISIBLE);
        shareAppText.setVisibility(View.VISIBLE);
    }

    /**
     * The unlock mode is only read in setupLayout, so after saving it the screen is finished and a
     * new instance is started to build the new control.
     */
    private void applyUnlockType(String type) {
        Setting.saveSetting(this, "UnlockType", type);
        Setting.setExclusiveFlag("UnlockByDrag,UnlockByPass,UnlockByGesture", type);
        Setting.showToast(this, getString(R.string.setlock_success));
        dismiss();
        startActivity(new Intent(this, FlashWnd.class));
    }

    /**
     * Repositions the views created in setupLayout using the current display size, updating the
     * shared screen size fields and the cached bounds in the same order as the first build.
     */
    private void relayout() {
        if (Setting.densityDpi == 0)
            Setting.initStatusAndSizes(this);

        // The display size includes the status bar, unlike the content height used in setupLayout.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        int h = display.getHeight();
        int w = display.getWidth();
        Setting.screenHeight = h;
        Setting.screenWidth = w;

        setContentView(rootLayout, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, 0, 0));
        wallpaperView.setLayoutParams(Setting.makeLayoutParams(0, 0, w, h));

        lockLayerView.setLayoutParams(Setting.makeLayoutParams(0,
                h - Setting.scaleSmall(105), w, h));
        lockLeftView.setLayoutParams(Setting.makeLayoutParams(Setting.scaleSmall(35),
                h - Setting.scaleSmall(60), Setting.scaleSmall(82), Setting.scaleSmall(28)));
        Setting.LayoutBounds lockLeftRect = Setting.getBounds(lockLeftView);
        if (logoView != null) {
            logoView.setLayoutParams(Setting.makeLayoutParams((w - Setting.scaleSmall(180)) / 2,
                    h - Setting.scaleSmall(400), Setting.scaleSmall(180), Setting.scaleSmall(180)));
            logoBounds = Setting.getBounds(logoView);
        }

        if (userHeadView != null) {
            userHeadView.setLayoutParams(Setting.makeLayoutParams(logoBounds.left + Setting.scaleSmall(27),
                    logoBounds.top + Setting.scaleSmall(24), Setting.scaleSmall(128), Setting.scaleSmall(128)));
            userHeadBounds = Setting.getBounds(userHeadView);
        }

        powerButtonView.setLayoutParams(Setting.makeLayoutParams(w - Setting.scaleSmall(90),
                h - Setting.scaleSmall(60), Setting.scaleSmall(58), Setting.scaleSmall(29)));

        logoNameView.setLayoutParams(Setting.makeLayoutParams(Setting.scaleSmall(16) + (w - Setting.scaleSmall(220)) / 2,
                lockLeftRect.top -
                        Setting.scaleSmall(10), Setting.scaleSmall(220), Setting.scaleSmall(50)));
        Setting.LayoutBounds logoNameRect = Setting.getBounds(logoNameView);
        logoNameBounds = logoNameRect;

        productInfoText.setLayoutParams(Setting.makeLayoutParams(logoNameRect.left + Setting.sideMargin,
                logoNameRect.top, logoNameRect.width + Setting.panelHeight, logoNameRect.height));

        // Each unlock control is moved only if it exists, since only one of them is built for the
        // chosen mode.
        if (dragUnlockView != null) {
            dragUnlockView.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(360),
                    Setting.scaleSmall(72), (w - Setting.scaleSmall(360)) / 2, h - Setting.scaleSmall(200)));
            unlockBounds = Setting.getBounds(dragUnlockView);
        }

        clockBounds = Setting.getBounds(clockView);

        if (gestureLock != null) {
            // In gesture mode the pad fills the gap from the clock's bottom to the name image's
            // top, limited to the smaller screen side when it grows past either side, and centered
            // on the screen.
            int unlockSize = logoNameBounds.top - clockBounds.bottom;
            if (unlockSize > Setting.screenWidth || unlockSize > Setting.screenHeight) {
                if (Setting.screenWidth < Setting.screenHeight)
                    unlockSize = Setting.screenWidth;
                else
                    unlockSize = Setting.screenHeight;
            }
            gestureLock.setLayoutParams(
                    new AbsoluteLayout.LayoutParams(unlockSize, unlockSize,
                            (Setting.screenWidth - unlockSize) / 2,
                            (Setting.screenHeight - unlockSize) / 2));
        }

        if(passUnlockView != null) {
            passUnlockView.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(360),
                    Setting.scaleSmall(72), (w - Setting.scaleSmall(360)) / 2, h - Setting.scaleSmall(200)));
            unlockBounds = Setting.getBounds(passUnlockView);
        }

        // Share text exists only in drag and password modes, where unlockBounds has already been
        // refreshed above; the logo and head are stacked above it again.
        if (shareAppText != null) {
            shareAppText
                    .setLayoutParams(Setting.makeLayoutParams(0, unlockBounds.top
                            - Setting.textLineHeight, Setting.screenWidth, Setting.textLineHeight));
            Setting.LayoutBounds shareAppBounds = Setting.getBounds(shareAppText);
            logoView.setLayoutParams(Setting.makeLayoutParams(logoBounds.left,
                    shareAppBounds.top - logoBounds.height + Setting.logoOffset,
                    logoBounds.width, logoBounds.height));
            logoBounds = Setting.getBounds(logoView);

            userHeadView.setLayoutParams(Setting.makeLayoutParams(userHeadBounds.left, logoBounds.top + Setting.scaleSmall(24),
                    userHeadBounds.width, userHeadBounds.height));
        }

        // Same clock x rule as in setupLayout, but using the width just read from the display.
        int cl = Setting.parseLeadingInt(Setting.readSetting(this, "ClockLeftMargin", "0"));
        if (cl <= 0) {
            cl = Setting.parseLeadingInt(Setting.readSetting(this, "ClockRightMargin", "0"));
            if (cl > 0)
                cl = w - Setting.scaleSmall(310) - Setting.scaleSmall(cl);
            else
                cl = (w - Setting.scaleSmall(310)) / 2;
        }
        clockView.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(310),
                Setting.isTablet() ? Setting.panelHeight : Setting.panelHeightLarge, cl,
                Setting.scaleSmall(Setting.parseLeadingInt(Setting.readSetting(this, "ClockTopMargin", "" + Setting.sideMargin)))));

        // In portrait the wallpaper button is hidden, and in landscape it is shown.
        hideWallpaper(w < h ? true : false);
    }

    private void hideWallpaper(boolean hide) {
            wallpaperView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Lets the user pick an image; only the first selected path is used and it is copied to a
     * fixed file under storageDir.
     */
    public void selectWallpaper() {
        final SelectImagesHelper imageHelper = new SelectImagesHelper(this);
        int x = 1;
        imageHelper.init(x);
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setIconId(R.drawable.icon_alert);
        commonDialog.setDialogTitle(getString(R.string.shirtcuts_select_picture));
        commonDialog.setMessageText("");
        // Because auto-dismiss is off, confirming with nothing selected shows a toast and leaves
        // the dialog open.
        commonDialog.setConfirmButton(getString(R.string.Confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final ArrayList<String> list = imageHelper.getSelectedImages();
                if (list != null && list.size() > 0) {
                    // The file copy runs on a background executor; on success the path is saved
                    // and message 100 makes the handler reload the wallpaper on the UI thread, and
                    // on failure only the stack trace is printed.
                    TaskExecutors.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String targetFile = Setting.storageDir + "lock_wallpaper.jpg";
                                File from = new File(list.get(0));
                                File to = new File(targetFile);
                                FileUtils.copyFile(from, to);
                                ConfigCache.putString(FlashWnd.this, "LOCKWALLPAPER", targetFile);
                                messageHandler.sendEmptyMessage(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.cancel();
                } else {
                    ToastUtils.show(R.string.no_select_image);
                }
            }
        });
        commonDialog.setCancelButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        commonDialog.setView(imageHelper.getRootView());
        // Operation events from the dialog clear the image selection.
        commonDialog.setOperationListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent evt) {
                imageHelper.clearSelection();
            }
        });
        commonDialog.setAutoDismiss(false);
        commonDialog.setCancelable(true);
        commonDialog.setHeight(Setting.scaleDp(500, false));
        commonDialog.show();
    }

    /**
     * Keeps the shared inCall flag in step with the phone state and closes the lock screen when a
     * call starts.
     */
    private class CallStateListener extends PhoneStateListener {


        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // Ringing and off-hook both set inCall and dismiss the screen, so the call UI is not
            // covered.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:

                    com.bramenex.Setting.inCall = true;
                    dismiss();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    com.bramenex.Setting.inCall = true;
                    dismiss();
                    break;
                // Idle only clears the flag; the lock screen is not reopened from here.
                case TelephonyManager.CALL_STATE_IDLE:
                    com.bramenex.Setting.inCall = false;
                    break;
            }
        }

    }


}
