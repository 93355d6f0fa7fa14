/*
 * BaseWindow is a movable, corner-resizable frame that hosts one SuperWindow content view under a
 * title bar with close, maximize and minimize buttons. The constructor adds the children in a
 * fixed chain: the close button sits at the right edge, maximize sits left of close, minimize sits
 * left of maximize, and the title ends before minimize. It then sizes the background image and the
 * hosted content to the area below the title. One touch listener, shared by the frame and a
 * translucent strip under the title, moves or resizes the frame and calls applyLayout to rebuild
 * that chain for the new size. Launcher's singleton handles desktop clicks, closing and resizing,
 * and positions are saved under "BaseWindow_position_" plus windowId plus a suffix. The analytics
 * page begun in the constructor is ended by onPageEnd.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.BrowserWindow;
import com.bramenex.MyComputer;
import com.bramenex.R;
import com.bramenex.WindowsIE;
import com.bramenex.ad.AdHelper;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.ShortcutInfo;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.newmobiletool.AppIntents;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.EventPool;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.umeng.analytics.MobclickAgent;

public class BaseWindow extends AbsoluteLayout {
    private Context context;
    private ImageView bgImage;
    private TextView titleText;
    private View divider = null;
    private MyImageView touchMask;
    private Bitmap background;
    private int padding;
    private AbsoluteLayout.LayoutParams layoutParams;
    /**
     * Static, so one count is shared by every window in the process. Windows whose key is not
     * excluded increment it, and an interaction ad is requested when the count mod 10 is 6: the
     * 6th, 16th, 26th such window, and so on.
     */
    private static int adCounter = 0;

    private ImageView closeButton;
    private ImageButtonEx maxButton;
    private ImageButtonEx minButton;
    /**
     * Starts as the constructor key; when a parent is hosted, "_Para_" plus a parameter is
     * appended. That extended key is the parent's tag and is what closeWindow and the double-tap
     * maximize receive.
     */
    private String windowKey;
    /**
     * Used as the analytics page name, the title text (underscores become hyphens) and part of the
     * saved-position key.
     */
    public String windowId;
    private EventPool.NoOpListener titleListener = null;
    private SuperWindow parentWindow = null;
    /**
     * False marks a fixed or maximized frame; updateMaxButtonIcon shows the restore icon only
     * while this is false and the frame is screen-wide.
     */
    private boolean isNormal = true;
    public Object extra;
    private Drawable backgroundDrawable = null;

    /**
     * Same as the full constructor with the divider requested; some keys still suppress it.
     */
    public BaseWindow(SuperWindow parent, Context context, String key, String id, Object extra, LayoutParams layoutParams) {
        this(parent, context, key, id, extra, layoutParams, true);
    }

    private void updateMaxButtonIcon() {
        if (maxButton == null) return;

        int iconRes;
        // Both conditions are needed: a 1080-wide frame on a 1080-wide screen still shows the
        // maximize icon while isNormal is true.
        if (layoutParams.width == Setting.screenWidth && !isNormal) {
            iconRes = R.drawable.btnrestore;  // 恢复按钮
        } else {
            iconRes = R.drawable.btnmax;      // 最大化按钮
        }
        maxButton.changeImage(context, iconRes);
    }

    /**
     * Called after each corner-resize step. It reads back the params setFrameBounds just gave
     * windowView, re-lays out the children and hands the parent the content rectangle. It
     * dereferences parentWindow and windowView without a check, so both must be set.
     */
    private void relayoutContent() {
        this.layoutParams = (LayoutParams) windowView.getLayoutParams();
        // Read before applyLayout, but the title's top and height do not depend on the frame size,
        // so its bottom is the same afterwards.
        Setting.LayoutBounds titleBounds = Setting.getBounds(titleText);
        applyLayout(this.layoutParams);
        // Content height is frame height minus title bottom, padding and windowInset, plus
        // contentOffset. With height 800, title bottom 60, padding 4, inset 2 and offset 0, the
        // content is 734 high at x=4, y=60.
        parentWindow.onLayoutParamsChanged(new LayoutParams(
                layoutParams.width - this.padding * 2,
                layoutParams.height - titleBounds.bottom - this.padding - Setting.windowInset + Setting.contentOffset,
                this.padding,
                titleBounds.bottom + Setting.contentOffset
        ));
    }

    /**
     * Assigned to this frame on the first touch; until then setFrameBounds does nothing.
     */
    private View windowView;
    /**
     * Its fields keep state across one gesture (down, moves, up) and across gestures for
     * double-tap timing. The frame and touchMask share this one instance.
     */
    private View.OnTouchListener dragListener = new View.OnTouchListener() {
        int rawX;
        int rawY;
        int startTop;
        int startLeft;
        int startWidth;
        int startHeight;
        int downX;
        int downY;
        boolean doubleTap;
        int dragEdge = 0; // 0-center 1-left top 2-right top 3-left bottom 4-right bottom
        long lastTapTime;

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            if (windowView == null) {
                windowView = BaseWindow.this;
            }

            int left, top;
            switch (e.getAction()) {
                case MotionEvent.ACTION_UP:
                    // A second quick tap toggles maximize on release and skips saving the
                    // position.
                    if (doubleTap) {
                        doubleTap = false;
                        toggleMaximize(windowKey);
                    } else {
                        // Saved as "width,height,left,top", e.g. "600,400,100,50"; dragEdge is
                        // cleared so the next gesture starts with a move.
                        Setting.saveSetting(context,
                                "BaseWindow_position_" + windowId + Setting.positionKeySuffix(),
                                windowView.getWidth() + "," + windowView.getHeight() + "," + windowView.getLeft() + "," + windowView.getTop());

                        dragEdge = 0;
                    }

                    break;

                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used so deltas stay correct while the frame
                    // itself moves under the finger.
                    downX = (int) e.getRawX();
                    downY = (int) e.getRawY();
                    startWidth = windowView.getWidth();
                    startHeight = windowView.getHeight();
                    startLeft = windowView.getLeft();
                    windowView.getRight();
                    startTop = windowView.getTop();
                    windowView.getBottom();
                    dragEdge = 0;
                    // Measured from the previous down: downs at 1000 ms and 1300 ms mark a double
                    // tap, while 1000 ms and 1600 ms do not.
                    if (System.currentTimeMillis() - lastTapTime < 500) {
                        doubleTap = true;
                    } else {
                        doubleTap = false;
                    }
                    lastTapTime = System.currentTimeMillis();
                    if (windowView != null) {
                        // Raises the frame above sibling windows in its container on every press.
                        windowView.bringToFront();
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    // Moves are ignored during a double tap so the frame does not shift before the
                    // release toggles maximize.
                    if (doubleTap) {
                        break;
                    }
                    rawX = (int) e.getRawX();
                    rawY = (int) e.getRawY();
                    int dx = rawX - downX;
                    int dy = rawY - downY;

                    // A frame that started screen-wide neither moves nor resizes.
                    if (startWidth != Setting.screenWidth) {
                        // Once a corner is latched in dragEdge, later moves keep resizing from it
                        // even after the finger leaves the corner zone. Top-left subtracts dx from
                        // the width and adds it to left, so the right edge stays put: dx of -20
                        // widens the frame by 20 and moves left by 20.
                        if (dragEdge == 1) {
                            setFrameBounds(startWidth - dx, startHeight - dy, startLeft + dx, startTop + dy);
                            relayoutContent();
                        } else if (rawX < windowView.getLeft() + Setting.dragBarHeight && rawY < windowView.getTop() + Setting.dragBarHeight) {
                            setFrameBounds(startWidth - dx, startHeight - dy, startLeft + dx, startTop + dy);
                            relayoutContent();
                            dragEdge = 1;
                        } else if (dragEdge == 2) {
                            // Top-right keeps left fixed and grows width by dx, while the top edge
                            // moves with dy.
                            setFrameBounds(startWidth + dx, startHeight - dy, startLeft, startTop + dy);
                            relayoutContent();
                        } else if (rawX > windowView.getRight() - Setting.dragBarHeight && rawY < windowView.getTop() + Setting.dragBarHeight) {
                            setFrameBounds(startWidth + dx, startHeight - dy, startLeft, startTop + dy);
                            relayoutContent();
                            dragEdge = 2;
                        } else if (dragEdge == 3) {
                            // Bottom-left keeps top fixed: width shrinks by dx while left follows
                            // it.
                            setFrameBounds(startWidth - dx, startHeight + dy, startLeft + dx, startTop);
                            relayoutContent();
                        } else if (rawX < windowView.getLeft() + Setting.dragBarHeight && rawY > windowView.getBottom() - Setting.dragBarHeight) {
                            setFrameBounds(startWidth - dx, startHeight + dy, startLeft + dx, startTop);
                            relayoutContent();
                            dragEdge = 3;
                        } else if (dragEdge == 4) {
                            // Bottom-right changes only width and height; left and top stay at
                            // their start values.
                            setFrameBounds(startWidth + dx, startHeight + dy, startLeft, startTop);
                            relayoutContent();
                        } else if (rawX > windowView.getRight() - Setting.dragBarHeight && rawY > windowView.getBottom() - Setting.dragBarHeight) {
                            setFrameBounds(startWidth + dx, startHeight + dy, startLeft, startTop);
                            relayoutContent();
                            dragEdge = 4;
                        } else if (dragEdge == 0) {
                            left = startLeft + dx;
                            top = startTop + dy;
                            setFrameBounds(startWidth, startHeight, left, top);
                        }
                    }
                    break;
            }

            // Consuming every event, including ACTION_DOWN, is what makes the later MOVE and UP
            // events arrive here.
            return true;
        }
    };

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // Any exception while drawing the children is caught and dropped, ending the frame's
            // draw pass quietly.
            super.dispatchDraw(canvas);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each press anywhere in the window first notifies the launcher; the event still continues
        // to the children unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).handleDesktopClick();
                }
            } catch (Exception e) {
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public SuperWindow getParentWindow() {
        return this.parentWindow;
    }

    /**
     * Reports the parent's isCancelable; with no parent it returns true.
     */
    public boolean isParentNormal() {

        if (this.parentWindow != null) {
            return this.parentWindow.isCancelable();
        }
        return true;
    }

    /**
     * Hides rather than detaches, so setShown(true) can bring the window back. The "minimuswnd"
     * sound plays only when sound is enabled.
     */
    public void minimize() {
        try {
            if (Launcher.getInstance(context) != null) {

                Launcher.getInstance(context).handleDesktopClick();
            }
        } catch (Exception e) {
        }
        if (this.parentWindow != null) {
            this.parentWindow.setVisibility(View.INVISIBLE);
        }
        // The setVisibility override also forwards to the parent, so the parent is set INVISIBLE
        // twice here.
        this.setVisibility(View.INVISIBLE);
        if (Setting.soundEnabled) {
            Setting.startAudioService(context, "minimuswnd");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        try {
            if (Launcher.getInstance(context) != null) {

                // Hides the soft keyboard and refreshes the app bar whenever a window appears;
                // failures are ignored.
                Launcher.getInstance(context).toggleSoftInput(false);
            }
            if (Launcher.getInstance(context) != null) {

                Launcher.getInstance(context).refreshAppBar();
            }
        } catch (Exception e) {
        }

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {

        // Unlike attach, this call is not wrapped in a try block.
        if (Launcher.getInstance(context) != null) {

            Launcher.getInstance(context).toggleSoftInput(false);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        // Forwarding keeps the hosted content's visibility in step with the frame.
        super.setVisibility(visibility);
        if (getParentWindow() != null) {
            getParentWindow().setVisibility(visibility);
        }
    }

    /**
     * Children are built in dependency order because each button's position is taken from the
     * bounds of the one added before it. Z-order is set by add order and then adjusted with
     * bringToFront near the end.
     */
    public BaseWindow(SuperWindow parent, final Context context, String key, final String id, Object extra, LayoutParams layoutParams, boolean showDivider) {
        super(context);
        // A parent that is not backable and supplies its own params overrides the passed layout
        // and starts the frame non-normal.
        if (parent != null && !parent.isBackable() && parent.buildLayoutParams() != null) {
            isNormal = false;
            layoutParams = parent.buildLayoutParams();
        }
        this.extra = extra;
        setLayoutParams(layoutParams);
        this.layoutParams = layoutParams;
        this.context = context;
        final int margin = Setting.windowMargin;
        this.padding = Setting.windowPadding;

        parentWindow = parent;
        windowKey = key;
        this.windowId = id;
        // Keys containing "WindowsIE" or "MyComputer" never get the divider.
        if (this.windowKey.indexOf("WindowsIE") != -1 || this.windowKey.indexOf("MyComputer") != -1) {
            showDivider = false;
        }

        this.bgImage = new ImageView(context);
        this.bgImage.setEnabled(true);
        this.bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.bgImage.setPadding(0, 0, 0, 0);
        addView(this.bgImage);
        initLayout();

        // Drops the first four characters and anything from '#': "Win_Notepad#2" becomes
        // "Notepad". The key must be at least four characters long.
        String tmpKey = key.substring(4);
        if (tmpKey.indexOf("#") != -1)
            tmpKey = tmpKey.substring(0, tmpKey.indexOf("#"));
        if (parent != null) {
            // The button's tag must be a ShortcutInfo whose intent URI contains "CustomeFolder";
            // the key gets that URI from that word onward.
            if (extra instanceof ImageButtonEx) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) ((ImageButtonEx) extra).getTag();
                String uri = shortcutInfo.intent.toUri(0);
                this.windowKey = this.windowKey + "_Para_" + uri.substring(uri.indexOf("CustomeFolder"));
            } else {
                // extra must not be null here; an empty string leaves the key unchanged, while
                // "docs" yields key "..._Para_docs".
                if (!extra.toString().equals("")) {
                    this.windowKey = this.windowKey + "_Para_" + extra.toString();
                }
            }
            parent.setTag(this.windowKey);
            EventPool eventPool = new EventPool();
            // Each event the parent raises is unwrapped to its para and relayed to titleListener
            // through dispatchEvent.
            parent.setListener(eventPool.new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent event) {
                    dispatchEvent(event.getPara());
                }
            });
            if (parent != null) {
                addView(parent);
            }
        }

        // Taken after any override above, so the children fit the geometry the parent dictated.
        final int baseWidth = layoutParams.width;
        final int baseHeight = layoutParams.height;
        this.touchMask = new MyImageView(context);

        this.setClickable(true);
        this.setFocusable(true);
        this.touchMask.setImageResource(R.color.translucent);
        this.touchMask.setOnTouchListener(dragListener);
        // A drag strip dragBarHeight tall, inset by padding on the left, right and top.
        addView(this.touchMask, new AbsoluteLayout.LayoutParams(baseWidth - this.padding * 2, Setting.dragBarHeight, this.padding, this.padding));
        // The frame also listens so that touches on its border, which no child consumes, drive
        // moving and corner resizing.
        this.setOnTouchListener(dragListener);

        this.closeButton = new ImageView(context);
        this.closeButton.setImageResource(R.drawable.bg_close_selector);
        this.closeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Pinned to the top-right: width scaleSmall(46), x = baseWidth - scaleSmall(46) -
        // buttonInset, y = 0. The top padding below pushes the image down by buttonInset.
        this.closeButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(46), Setting.buttonInset + Setting.scaleSmall(26), baseWidth - Setting.scaleSmall(46) - Setting.buttonInset,

                0));
        this.closeButton.setPadding(0, Setting.buttonInset, 0, 0);
        this.closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The music player is only hidden, so that it plays on (its back key hides it too).
                if (windowKey.contains("MusicPlay")) {
                    try {
                        if (Launcher.getInstance(context) != null) {

                            Launcher.getInstance(context).handleDesktopClick();
                        }
                    } catch (Exception e) {
                    }
                    if (parentWindow != null) {
                        parentWindow.setVisibility(View.INVISIBLE);
                    }
                    setVisibility(View.INVISIBLE);
                    if (Setting.soundEnabled) {
                        Setting.startAudioService(context, "minimuswnd");
                    }
                    return;
                }
                // A non-touchable parent is closed through its own onLoad; otherwise the launcher
                // closes the window by its extended key.
                if (parentWindow != null && !parentWindow.isTouchable()) {
                    closeParent();
                } else {
                    try {
                        if (Launcher.getInstance(context) != null) {


                            Launcher.getInstance(context).handleDesktopClick();
                        }
                        if (Launcher.getInstance(context) != null) {


                            Launcher.getInstance(context).closeWindow(windowKey);
                        }
                        if (Setting.soundEnabled) {
                            Setting.startAudioService(context, "startmenu");

                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        addView(this.closeButton);
        // Maximize is placed just left of close, buttonInset lower and buttonInset shorter than
        // it.
        Setting.LayoutBounds windowBounds = Setting.getBounds(this.closeButton);
        int maxButtonResId = R.drawable.btnmax;

        final Drawable maxDrawable = Setting.loadThemeDrawableRes(context, R.drawable.btnmax);
        // Replaces any earlier value: the frame counts as normal only when the theme supplies a
        // maximize drawable.
        isNormal = maxDrawable != null;

        // Only frames with no parent or a backable parent get a working maximize button; others
        // get one at 0.3 alpha with no click handler and no hover image.
        if (parent == null || parent.isBackable()) {
            if (!isNormal) {
                maxButtonResId = R.drawable.btnrestore;
            }
            maxButton = new ImageButtonEx(context, maxButtonResId, isNormal ? R.drawable.btnmax_over : R.drawable.btnrestore_over, new AbsoluteLayout.LayoutParams(Setting.scaleSmall(26), windowBounds.height - Setting.buttonInset, windowBounds.left - Setting.scaleSmall(26), windowBounds.top + Setting.buttonInset));
            this.maxButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the constructor key, not the extended windowKey that the double tap
                    // uses.
                    toggleMaximize(key);
                }
            });
            this.maxButton.setAlpha(1f);
        } else {
            isNormal = false;
            maxButton = new ImageButtonEx(context, R.drawable.btnmax, -1, new AbsoluteLayout.LayoutParams(Setting.scaleSmall(26), windowBounds.height - Setting.buttonInset, windowBounds.left - Setting.scaleSmall(26), windowBounds.top + Setting.buttonInset));
            this.maxButton.setAlpha(0.3F);
        }
        this.addView(this.maxButton);
        Setting.LayoutBounds headerShadowBounds = Setting.getBounds(this.maxButton);
        // Minimize sits left of maximize with the same top and height as maximize.
        this.minButton = new ImageButtonEx(context, R.drawable.btnmin, R.drawable.btnmin_over, new AbsoluteLayout.LayoutParams(Setting.scaleSmall(27), windowBounds.height - Setting.buttonInset, headerShadowBounds.left - Setting.scaleSmall(27), windowBounds.top + Setting.buttonInset));
        this.minButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                minimize();
            }
        });
        addView(this.minButton);
        headerShadowBounds = Setting.getBounds(this.minButton);

        // Shows windowId with underscores turned into hyphens, e.g. "My_Docs" becomes "My-Docs";
        // its extent stops short of the minimize button by three button insets plus
        // titleRightMargin.
        this.titleText = Setting.addFontedTextView(context, this, id.replace("_", "-"), Setting.titleLeft,
                Setting.windowInset, headerShadowBounds.left - (Setting.buttonInset * 3) - Setting.titleRightMargin, Setting.titleBarHeight);
        this.titleText.setGravity(Gravity.CENTER_VERTICAL);
        this.titleText.setTextSize(Setting.scaleMedium(12));
        Drawable titleDrawable = context.getResources().getDrawable(R.drawable.window_icon);

        titleDrawable.setBounds(0, 0, Setting.titleIconSize, Setting.titleIconSize);
        this.titleText.setCompoundDrawablePadding(Setting.titleIconPadding);
        this.titleText.setCompoundDrawables(titleDrawable, null, null, null);
        // Dark grey text is used for one system style with theme mode 0; every other combination
        // uses translucent white.
        if (Setting.systemStyle == Setting.SystemStyle.Windows10 && Setting.themeMode == 0) {
            this.titleText.setTextColor(0xff666666);

        } else {
            this.titleText.setTextColor(0xBBFFFFFF);
        }
        this.titleText.setEllipsize(TextUtils.TruncateAt.END);
        this.titleText.setSingleLine();
        // From here windowBounds holds the title's bounds, so the content area starts at the
        // title's bottom.
        windowBounds = Setting.getBounds(this.titleText);
        if (parent != null) {
            parent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (Launcher.getInstance(context) != null) {
                            Launcher.getInstance(context).handleDesktopClick();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
        this.updateBackground();
        // Covers the same rectangle the parent receives below, so the background image sits behind
        // the hosted content.
        this.bgImage.setLayoutParams(new AbsoluteLayout.LayoutParams(baseWidth - this.padding * 2, baseHeight - windowBounds.bottom - this

                        .padding - Setting.windowInset + Setting.contentOffset,
                this.padding, windowBounds.bottom + Setting.contentOffset));
        this.bgImage.bringToFront();
        if (showDivider) {
            //增加分割线
            this.divider = new View(context);
            this.divider.setBackgroundColor(0xFFEBEBEB);
            // Full content width, one pixel plus dividerTop below the title's bottom.
            this.divider.setLayoutParams(new AbsoluteLayout.LayoutParams(baseWidth - this.padding * 2, Setting.dividerHeight, this.padding, windowBounds
                    .bottom + Setting.dividerTop + 1));
            addView(this.divider);
        }

        if (parent != null) {
            parent.onLayoutParamsChanged(new AbsoluteLayout
                    .LayoutParams(baseWidth - this.padding * 2, baseHeight - windowBounds.bottom - this.padding - Setting.windowInset + Setting.contentOffset,
                    this.padding,
                    windowBounds.bottom + Setting.contentOffset));
            // Raised after bgImage, so the content draws above the background image; the divider
            // is then raised above the content.
            parent.bringToFront();
        }
        if (this.divider != null) {
            this.divider.bringToFront();
        }
        // Syncs the icon with the final isNormal and width, since isNormal may have changed after
        // the button was created.
        updateMaxButtonIcon();

        // 页面统计接口
        MobclickAgent.onPageStart(id);
        // Excluded windows neither show an ad nor advance the shared counter.
        if (tmpKey.contains("UserReg") || tmpKey.contains("MobileCircle") || tmpKey.contains("UserLogin") || tmpKey.contains("FindPass")) {
            // 不展示广告
        } else {
            adCounter++;
            int adShow = adCounter % 10;
            if (adShow == 6) {
                AdHelper adHelper = new AdHelper();
                adHelper.showInteractionAd("", tmpKey, context);
            }
        }

    }

    /**
     * Text size is reapplied with each new title.
     */
    public void setTitle(String key) {
        this.titleText.setText(key);
        this.titleText.setTextSize(Setting.scaleMedium(12));
    }

    /**
     * Called from the constructor before bgImage is sized and public for later refreshes. It loads
     * the "AppListBg" bitmap at frame size; without one, bgImage falls back to a plain white
     * background.
     */
    public void updateBackground() {
        if (this.background != null) {
            this.bgImage.setImageBitmap(null);
        }
        this.background = Setting.loadBitmapFromKey(this.context, "AppListBg", "", this.layoutParams.width, this.layoutParams.height);
        if (this.bgImage != null && this.background != null) {
            this.bgImage.setImageBitmap(this.background);
            this.bgImage.setBackgroundResource(R.color.translucent);
        } else {
            this.bgImage.setImageBitmap(null);
            this.bgImage.setBackgroundResource(R.color.white);
        }

        // The stored style defaults to "5"; any non-zero theme mode replaces it with the global
        // style.
        Setting.SystemStyle style = Setting.SystemStyle.fromValue(BooleanUtils.toInt(Setting.readSetting(this.context, "SystemStyleWindow",
                "5")));
        if (Setting.themeMode != 0) {
            style = Setting.systemStyle;
        }
        if (style == Setting.SystemStyle.Windows7) {
            this.setBackgroundResource(R.drawable.bg_basewindow_win7);
        } else if (style == Setting.SystemStyle.Vista) {
            this.setBackgroundResource(R.drawable.bg_basewindow_vista);
        } else if (style == Setting.SystemStyle.XP) {
            this.setBackgroundResource(R.drawable.bg_basewindow_xp);
        } else if (style == Setting.SystemStyle.DefaultWindow || style == Setting.SystemStyle.Windows10) {
            if (Setting.themeMode != 0) {
                // Eight equal radii give every corner windowInset rounding in both x and y.
                Drawable bg = ThemeManager.createGradientBackground(new int[]{}, new float[]{Setting.windowInset, Setting.windowInset, Setting.windowInset, Setting.windowInset,
                        Setting.windowInset, Setting.windowInset, Setting.windowInset, Setting.windowInset});
                setBackgroundDrawable(bg);
            } else if (style == Setting.SystemStyle.Windows10) {
                this.setBackgroundResource(R.drawable.bg_basewindow_win10);
            } else {
                this.setBackgroundResource(R.drawable.bg_basewindow_xp);
            }
        }
    }

    /**
     * Closing through the parent is delegated to its onLoad; with no parent nothing happens.
     */
    public void closeParent() {
        if (getParentWindow() != null) {
            getParentWindow().onLoad();
        }
    }

    /**
     * Builds a fresh dispatcher per event holding only titleListener; with no listener the event
     * is dropped.
     */
    private void dispatchEvent(Object event) {
        if (this.titleListener != null) {
            EventPool.EventDispatcher dispatcher = (new EventPool()).new EventDispatcher();
            dispatcher.addListener(this.titleListener);
            dispatcher.publish(event);
        }
    }

    /**
     * Re-lays out every child for a new frame size in the same chain order as the constructor.
     * When the parent is not backable, its own geometry is written into the passed object, which
     * the caller may still hold.
     */
    public void applyLayout(LayoutParams layoutParams) {
        if (parentWindow != null && !parentWindow.isBackable()) {
            LayoutParams lp = parentWindow.buildLayoutParams();
            layoutParams.width = lp.width;
            layoutParams.height = lp.height;
            layoutParams.x = lp.x;
            layoutParams.y = lp.y;
        }
        this.setLayoutParams(layoutParams);
        this.layoutParams = layoutParams;
        int baseWidth = layoutParams.width;
        int baseHeight = layoutParams.height;


        this.touchMask.setLayoutParams(Setting.makeLayoutParams(this.padding, this.padding, baseWidth - this.padding * 2, Setting.dragBarHeight));
        // Read before the title is repositioned; its bottom does not depend on width, so the value
        // still holds.
        Setting.LayoutBounds titleBounds = Setting.getBounds(this.titleText);
        this.closeButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(46), Setting.buttonInset + Setting.scaleSmall(26), baseWidth - Setting.scaleSmall(46)
                - Setting.buttonInset, 0));
        Setting.LayoutBounds windowBounds = Setting.getBounds(this.closeButton);
        this.maxButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(26), windowBounds.height - Setting.buttonInset,
                windowBounds.left - Setting.scaleSmall(26),
                windowBounds.top + Setting.buttonInset));
        Setting.LayoutBounds headerShadowBounds = Setting.getBounds(this.maxButton);
        this.minButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(27), windowBounds.height - Setting.buttonInset, headerShadowBounds.left -
                Setting.scaleSmall(27),
                windowBounds.top + Setting.buttonInset));
        headerShadowBounds = Setting.getBounds(this.minButton);

        this.titleText.setLayoutParams(Setting.makeLayoutParams(Setting.titleLeft, Setting.windowInset,
                headerShadowBounds.left - (Setting.buttonInset * 3) - Setting.titleRightMargin,
                Setting.titleBarHeight));
        this.bgImage.setLayoutParams(new AbsoluteLayout
                .LayoutParams(baseWidth - this.padding * 2, baseHeight - titleBounds.bottom - this.padding - Setting.windowInset + Setting.contentOffset, this
                .padding, titleBounds.bottom + Setting.contentOffset));
        if (getParentWindow() != null) {
            // The parent is resized and raised only when its width changes; height-only changes
            // reach it through relayoutContent.
            if (Setting.getBounds(getParentWindow()).width != baseWidth - this.padding * 2) {


                getParentWindow().onLayoutParamsChanged(new LayoutParams(
                        baseWidth - this.padding * 2,
                        baseHeight - titleBounds.bottom - this.padding - Setting.windowInset + Setting.contentOffset,
                        this.padding,
                        titleBounds.bottom + Setting.contentOffset
                ));
                getParentWindow().bringToFront();
            }
        }


        if (this.divider != null) {
            this.divider.setLayoutParams(new AbsoluteLayout
                    .LayoutParams(baseWidth - this.padding * 2, Setting.dividerHeight, this.padding, titleBounds.bottom +
                    Setting.dividerTop + 1));
            this.divider.bringToFront();
        }

        // Raised last so the close button stays above the title and the drag strip.
        this.closeButton.bringToFront();
    }

    /**
     * Delegates to the parent's onShown; with no parent nothing happens.
     */
    public void refreshParent() {
        if (getParentWindow() != null) {
            getParentWindow().onShown();
        }
    }

    /**
     * Direction comes from the current width: anything other than screen width asks the launcher
     * to maximize. The global maximized flag is flipped and saved, the window's saved position is
     * set to an empty string, and any exception drops the remaining steps.
     */
    private void toggleMaximize(String key) {
        try {
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).handleDesktopClick();
            }
            LayoutParams originalParams = (LayoutParams) getLayoutParams();
            if (Launcher.getInstance(context) != null) {
                boolean isMaximize = (originalParams.width != Setting.screenWidth);
                Launcher.getInstance(context).resizeWindow(key, isMaximize);
            }
            com.bramenex.Setting.windowMaximized = !com.bramenex.Setting.windowMaximized;
            Setting.saveBoolSetting(context, "WindowMaximized", com.bramenex.Setting.windowMaximized);
            Setting.saveSetting(context, "BaseWindow_position_" + this.windowId + Setting.positionKeySuffix(), "");
            updateMaxButtonIcon();
        } catch (Exception e) {
        }
    }


    /**
     * Keeps the text before the first '|' and replaces whatever follows. "abc|old" gives
     * "abc|new", "abc" gives "abc|new", "a|b|c" gives "a|new", and a null tag gives "|new".
     */
    public void appendTag(String suffix) {
        String rawText = getTag() == null ? "" : getTag().toString();
        if (rawText.contains("|")) {
            String[] parts = rawText.split("\\|");
            setTag(parts[0] + "|" + suffix);
        } else {
            setTag(rawText + "|" + suffix);
        }
    }

    /**
     * Only stored for getBackgroundDrawable; it is not applied to the view here.
     */
    public void setWindowBackground(Drawable drawable) {
        this.backgroundDrawable = drawable;
    }

    public void setTitleListener(EventPool.NoOpListener listener) {
        this.titleListener = listener;
    }

    /**
     * Routes a trimmed non-empty string by the window's key: a page URL, a URL to show, or a
     * URL-decoded disk path. The parent must be of the class matching the key, since it is cast
     * directly.
     */
    public void sendToApp(Object appKey) {
        if (appKey == null) return;
        String key = appKey.toString().trim();
        if (!key.equals("")) {
            if (this.windowKey.indexOf("WindowsIE") != -1) {
                ((WindowsIE) getParentWindow()).loadPageUrl(key);
            } else if (this.windowKey.indexOf("PayBrowser") != -1) {
                ((BrowserWindow) getParentWindow()).showUrl(key);
            } else if (this.windowKey.indexOf("MyComputer") != -1) {
                ((MyComputer) getParentWindow()).navigateToDisk(Setting.urlDecode(key));
            }
        }
    }

    public void setShown(boolean visible) {
        this.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * End-of-life hook: it releases the background, tells the parent it was removed, clears the
     * bitmap, and closes the analytics page opened in the constructor.
     */
    public void onPageEnd() {
        AppIntents.recycleBackground(this);
        if (getParentWindow() != null) {
            getParentWindow().onRemoved();
        }
        if (this.background != null) {
            this.bgImage.setImageBitmap(null);
        }
        MobclickAgent.onPageEnd(this.windowId);
        MobileCircleApi.countRandomTask(this.context);
    }

    /**
     * Positions the frame within its container; it does nothing until the first touch has set
     * windowView.
     */
    private void setFrameBounds(int width, int height, int left, int top) {
        if (windowView != null) {
            windowView.setLayoutParams(new LayoutParams(width, height, left, top));
        }
    }

    private void initLayout() {

    }
}
