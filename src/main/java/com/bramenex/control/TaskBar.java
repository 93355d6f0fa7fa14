/*
 * Builds a horizontal task bar from absolutely positioned children: a start button at the left
 * edge, a clock at the right edge, status widgets packed leftward from the clock, and an AppBar
 * stretched over the gap between the left and middle split bars. init creates every child once.
 * layoutViews runs computeSizes again and repositions those same children; it runs after
 * setBarParams and after a long press on the clock toggles alternateMode. Appearance comes from
 * shared Setting fields, which applyAlpha and applyColorFilter push onto the panels, split bars,
 * clock and app items. The AppBar's listener writes new colour or alpha values back to the
 * settings and then refreshes.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.sollanix.control.EventPool;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

import java.util.Objects;

public class TaskBar extends AbsoluteLayout {
    public AppBar appBar;

    private BatteryView widgetOne;
    public WifiSignalView widgetTwo;
    public SignalView widgetThree;
    public VolumeButton widgetFour;
    public MobileQQIconView widgetFive;

    /**
     * Pixel sizes filled in by computeSizes. A size of 0 hides its piece while keeping the
     * right-to-left chain of positions intact.
     */
    private int startWidth;
    private int splitWidth;
    private int clockWidth;
    private int warningSize;
    private int widget1Size;
    private int widget2Size;
    private int widget3Size;
    private int widget4Size;
    private int widget5Size;
    private int moreWidth;

    private Context context;
    private AbsoluteLayout.LayoutParams bar;
    private ImageView warningIcon;
    private ImageButtonEx start;
    private ClockView clock;
    private MyImageView left;
    private MyImageView mid;
    private MyImageView right;
    private MyImageView leftSplitBar;
    private MyImageView rightSplitBar;
    private MyImageView midSplitBar;

    /**
     * Static, so shared by every TaskBar. The latest init writes it and layoutViews reads it to
     * choose between one background panel and three.
     */
    static boolean skinned;
    private EventPool.NoOpListener listener;
    /**
     * Toggled by a long press on the clock. While it is true, computeSizes zeroes the warning icon
     * and all status widgets.
     */
    private boolean alternateMode = false;

    public TaskBar(Context context, AbsoluteLayout.LayoutParams bar) {
        super(context);

        this.context = context;
        Launcher self = Launcher.getInstance(context);

        // Builds the bar only when a Launcher instance exists. It always uses non-alternate mode
        // and hosts child popups in the launcher's desktopLayout.
        if (self != null) {
            this.init(context, bar, false, Launcher.getInstance(context).desktopLayout);
        }
    }

    private void layoutViews() {
        // Sizes are recomputed first because every position below is derived from them and from
        // bar.
        this.computeSizes();
        this.start.setLayoutParams(new AbsoluteLayout.LayoutParams(this.startWidth, this.bar.height, 0, 0));
        this.leftSplitBar.setLayoutParams(new AbsoluteLayout.LayoutParams(this.splitWidth, this.bar.height, this.startWidth, 0));
        // Children are placed right to left: the clock sits flush with the right edge, and each
        // piece's x is its right neighbour's x minus its own width.
        this.clock.setLayoutParams(new AbsoluteLayout.LayoutParams(this.clockWidth, this.bar.height, this.bar.width - this.clockWidth, 0));
        this.rightSplitBar.setLayoutParams(new AbsoluteLayout.LayoutParams(this.moreWidth, this.bar.height, this.bar.width - this.clockWidth - this.moreWidth, 0));
        this.warningIcon.setLayoutParams(new AbsoluteLayout.LayoutParams(this.warningSize, this.warningSize, this.bar.width - this.clockWidth - this.moreWidth - this.warningSize, (this.bar.height - this.warningSize) / 2));
        // Example with scaled sizes clock 102, more 0, warning 28 and battery 38 on a 720-wide
        // bar: the battery's x is 720 - 102 - 0 - 28 - 38 = 552.
        this.widgetOne.updateLayout(new AbsoluteLayout.LayoutParams(this.widget1Size, this.widget1Size, this.bar.width - this.clockWidth - this.moreWidth - this.warningSize - this.widget1Size, (this.bar.height - this.widget1Size) / 2));
        // From here on, each widget's x comes from the actual left bound of its right neighbour,
        // so a zero-size widget leaves no gap.
        this.widgetTwo.layoutContent(new AbsoluteLayout.LayoutParams(this.widget2Size, this.widget2Size, Setting.getBounds(this.widgetOne).left - this.widget2Size, (this.bar.height - this.widget2Size) / 2));
        this.widgetThree.updateLayout(new AbsoluteLayout.LayoutParams(this.widget3Size, this.widget3Size, Setting.getBounds(this.widgetTwo).left - this.widget3Size, (this.bar.height - this.widget3Size) / 2));
        // The volume button spans the full bar height. The other widgets are square and centred
        // vertically by (height - size) / 2; for example, height 48 and size 38 give y = 5.
        this.widgetFour.applyLayout(new AbsoluteLayout.LayoutParams(this.widget4Size, this.bar.height, Setting.getBounds(this.widgetThree).left - this.widget4Size, 0));
        this.widgetFive.setBarParams(new AbsoluteLayout.LayoutParams(this.widget5Size, this.widget5Size, Setting.getBounds(this.widgetFour).left - this.widget5Size, (this.bar.height - this.widget5Size) / 2));
        // The middle split bar shrinks to width 0 when battery, signal, audio and QQ are all
        // hidden.
        this.midSplitBar.setLayoutParams(new AbsoluteLayout.LayoutParams(!com.bramenex.Setting.showBattery && !com.bramenex.Setting.showSignal && !com.bramenex.Setting.showAudio && !com.bramenex.Setting.showQq ? 0 : this.splitWidth, this.bar.height, Setting.getBounds(this.widgetFive).left - this.splitWidth, 0));

        // The app bar fills exactly the span from the left split bar's right edge to the middle
        // split bar's left edge. Its x, startWidth + splitWidth, equals that right edge.
        int generatedSize = Setting.getBounds(this.midSplitBar).left - Setting.getBounds(this.leftSplitBar).right;
        this.appBar.resize(new AbsoluteLayout.LayoutParams(generatedSize, this.bar.height, this.startWidth + this.splitWidth, 0));
        if (skinned) {
            // A skinned bar stretches one panel over the full width. mid and right stay invisible
            // from init and are not moved here.
            this.left.setLayoutParams(new AbsoluteLayout.LayoutParams(this.bar.width, this.bar.height, 0, 0));
        } else {
            Setting.LayoutBounds b1 = Setting.getBounds(this.leftSplitBar);
            Setting.LayoutBounds b2 = Setting.getBounds(this.midSplitBar);
            Setting.LayoutBounds b3 = Setting.getBounds(this.rightSplitBar);
            // Unskinned, three panels fill the gaps: left under the start button, mid from the
            // middle split bar to the right one, and right from the right split bar to the bar's
            // end, under the clock.
            this.left.setLayoutParams(new AbsoluteLayout.LayoutParams(b1.left, this.bar.height, 0, 0));
            this.mid.setLayoutParams(new AbsoluteLayout.LayoutParams(b3.left - b2.right, this.bar.height, b2.right, 0));
            this.right.setLayoutParams(new AbsoluteLayout.LayoutParams(this.bar.width - b3.right, this.bar.height, b3.right, 0));
        }

    }

    private void applyAlpha() {
        int alpha = com.bramenex.Setting.appBarAlpha;
        // With tinting off, every piece is forced fully opaque (255); with it on, they all share
        // Setting.appBarAlpha.
        this.left.setAlpha(com.bramenex.Setting.useAppBarTint ? alpha : 255);
        this.mid.setAlpha(com.bramenex.Setting.useAppBarTint ? alpha : 255);
        this.right.setAlpha(com.bramenex.Setting.useAppBarTint ? alpha : 255);
        this.leftSplitBar.setAlpha(com.bramenex.Setting.useAppBarTint ? alpha : 255);
        this.midSplitBar.setAlpha(com.bramenex.Setting.useAppBarTint ? alpha : 255);
        this.rightSplitBar.setAlpha(com.bramenex.Setting.useAppBarTint ? alpha : 255);
        this.clock.getBackgroundImage().setAlpha(com.bramenex.Setting.useAppBarTint ? alpha : 255);
        this.appBar.setItemAlpha(!com.bramenex.Setting.useAppBarTint ? 255 : alpha);
    }

    private void applyColorFilter() {
        int color = com.bramenex.Setting.appBarColor;
        PorterDuffColorFilter filter = null;
        // -1 means no colour; the app bar listener stores it for the bare "color" command. Every
        // filter is then cleared, including the start button's, even when tinting is on.
        if (color == -1) {
            this.left.setColorFilter(null);
            this.mid.setColorFilter(null);
            this.right.setColorFilter(null);
            this.leftSplitBar.setColorFilter(null);
            this.midSplitBar.setColorFilter(null);
            this.rightSplitBar.setColorFilter(null);
            this.clock.getBackgroundImage().setColorFilter(null);
            this.start.setImageColorFilter((PorterDuffColorFilter) null);
            this.appBar.setItemColorFilter((PorterDuffColorFilter) null);
        } else {
            // One MULTIPLY filter instance is shared by all targets. It is applied only when
            // tinting is enabled; otherwise each target's filter is cleared.
            filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            this.left.setColorFilter(com.bramenex.Setting.useAppBarTint ? filter : null);
            this.mid.setColorFilter(com.bramenex.Setting.useAppBarTint ? filter : null);
            this.right.setColorFilter(com.bramenex.Setting.useAppBarTint ? filter : null);
            this.leftSplitBar.setColorFilter(com.bramenex.Setting.useAppBarTint ? filter : null);
            this.midSplitBar.setColorFilter(com.bramenex.Setting.useAppBarTint ? filter : null);
            this.rightSplitBar.setColorFilter(com.bramenex.Setting.useAppBarTint ? filter : null);
            this.appBar.setItemColorFilter(com.bramenex.Setting.useAppBarTint ? filter : null);
            this.clock.getBackgroundImage().setColorFilter(com.bramenex.Setting.useAppBarTint ? filter : null);
            this.start.setImageColorFilter(com.bramenex.Setting.useAppBarTint ? filter : null);
        }
    }

    private void computeSizes() {
        // Widths are scaled through Setting.scaleSmall, and later blocks overwrite earlier ones,
        // so the last matching rule decides startWidth and splitWidth.
        this.startWidth = Setting.scaleSmall(66);
        this.splitWidth = Setting.readBoolSetting(this.context, "HasSplitBar", false) ? Setting.scaleSmall(23) : 0;
        // The custom style widens the start button to fit its larger image and forces split bars
        // on.
        if (com.bramenex.Setting.shouldUseCustomStyle(this.context)) {
            this.startWidth = Setting.scaleSmall(146);
            this.splitWidth = Setting.scaleSmall(21);
        }

        if (Setting.systemStyle == Setting.SystemStyle.Vista && Setting.isTablet()) {
            this.splitWidth = Setting.scaleSmall(21);
        }

        // With a theme package loaded, split bars exist only when the theme defines a positive
        // wndpanel dimension and HasSplitBar is true. For example, a positive dimension with
        // HasSplitBar false gives 0.
        if (!Setting.themePackage.equals("")) {
            this.splitWidth = Setting.getPanelDimension("wndpanel") > 0 ? Setting.scaleSmall(21) : 0;
            if (this.splitWidth > 0) {
                this.splitWidth = Setting.readBoolSetting(this.context, "HasSplitBar", false) ? Setting.scaleSmall(21) : 0;
            }
        }

        this.clockWidth = Setting.scaleSmall(102);
        // Long-pressing the clock collapses the warning icon and status widgets
        if (this.alternateMode) {
            this.warningSize = 0;
            this.widget1Size = 0;
            this.widget3Size = 0;
            this.widget4Size = 0;
            this.widget5Size = 0;
            this.widget2Size = 0;
            this.moreWidth = 0;
        } else {
            // Golden members never get space for the warning icon; each other widget gets its size
            // only when its show flag is set.
            this.warningSize = Setting.loadUserInfo(this.context).isGoldenMember() ? 0 : Setting.scaleSmall(28);
            this.widget1Size = com.bramenex.Setting.showBattery ? Setting.scaleSmall(38) : 0;
            this.widget3Size = com.bramenex.Setting.showSignal ? Setting.scaleSmall(38) : 0;
            this.widget4Size = com.bramenex.Setting.showAudio ? Setting.scaleSmall(28) : 0;
            this.widget5Size = com.bramenex.Setting.showQq ? Setting.scaleSmall(32) : 0;
            this.widget2Size = com.bramenex.Setting.showWifi ? Setting.scaleSmall(38) : 0;
            this.moreWidth = this.splitWidth;
        }

        // The final moreWidth depends only on the custom style: scaleSmall(23) with it and 0
        // without, whatever the branch above assigned.
        this.moreWidth = com.bramenex.Setting.shouldUseCustomStyle(this.context) ? Setting.scaleSmall(23) : 0;
    }

    public void refreshAppearance() {
        // Applies alpha, then colour filters, then asks the launcher to refresh its widgets. An
        // exception from that last step is swallowed.
        this.applyAlpha();
        this.applyColorFilter();

        try {
            Launcher self = Launcher.getInstance(this.context);
            if (self != null) {
                self.refreshAllWidgets();
            }
        } catch (Exception ignored) {
        }
    }

    public void showWarning() {
        if (!Setting.loadUserInfo(this.context).isGoldenMember()) {
            // Opens the panel only when the icon exists and has a nonzero size, and anchors the
            // panel at the icon's left x.
            if (this.warningIcon != null && this.warningSize > 0) {
                Setting.LayoutBounds bounds = Setting.getBounds(this.warningIcon);
                Launcher self = Launcher.getInstance(this.context);
                if (self != null) {
                    Launcher.getInstance(this.context).showWarningPanel(bounds.left);
                }
            }

        }
    }

    public void applyTheme() {
        if (Setting.SystemStyle.Windows10 == Setting.systemStyle) {
            // A nonzero Setting.scaledZero is drawn as a solid ColorDrawable on all three panels;
            // otherwise the win10_bar_color resource is used.
            if (Setting.scaledZero != 0) {
                this.left.setImageDrawable(new ColorDrawable(Setting.scaledZero));
                this.mid.setImageDrawable(new ColorDrawable(Setting.scaledZero));
                this.right.setImageDrawable(new ColorDrawable(Setting.scaledZero));
            } else {
                this.left.setImageResource(R.color.win10_bar_color);
                this.mid.setImageResource(R.color.win10_bar_color);
                this.right.setImageResource(R.color.win10_bar_color);
            }
        }

        // Rebuilds the app items so they pick up the current theme.
        this.appBar.rebuildItems(true);
    }

    public AppBar getAppBar() {
        return this.appBar;
    }

    public void release() {
        // The null checks let this run even if init never created the widgets. Only these three
        // widgets' receivers are unregistered here.
        if (this.widgetOne != null) {
            this.widgetOne.unregisterReceiver();
        }

        if (this.widgetTwo != null) {
            this.widgetTwo.unregisterReceivers();
        }

        if (this.widgetFour != null) {
            this.widgetFour.unregisterReceiver();
        }

    }

    public void setBarParams(AbsoluteLayout.LayoutParams p) {
        this.bar = p;
        // bar has to be replaced before layoutViews, because every computed position reads
        // bar.width and bar.height.
        this.setLayoutParams(p);
        this.layoutViews();
    }

    TaskBar(Context context, AbsoluteLayout.LayoutParams bar, boolean alternate, ViewGroup parent) {
        super(context);
        // With alternate true, the start button publishes an event through dispatchEvent instead
        // of calling the launcher.
        this.init(context, bar, alternate, parent);
    }

    private void dispatchEvent(String name) {
        // Each event gets a new dispatcher that carries only the listener stored by setListener.
        EventPool.EventDispatcher sender = (new EventPool()).new EventDispatcher();
        sender.addListener(this.listener);
        sender.publish(name);
    }

    private void init(final Context context, final AbsoluteLayout.LayoutParams bar, final boolean alternate, final ViewGroup parent) {
        this.bar = bar;
        this.context = context;
        this.setLayoutParams(bar);
        // Sizes are computed before any child exists because each child below is created at its
        // final position.
        this.computeSizes();
        int startIcon = com.bramenex.Setting.resolveThemeResId(context, R.drawable.startmenu);
        int startIconOver = com.bramenex.Setting.resolveThemeResId(context, R.drawable.startmenu_over);
        // A foreign locale under the custom style takes the English XP start images; otherwise
        // Windows10 takes its own images, and all other cases keep the theme-resolved pair.
        if (Setting.isForeignLocale && com.bramenex.Setting.shouldUseCustomStyle(context)) {
            startIcon = R.drawable.xp_startmenu_eng;
            startIconOver = R.drawable.xp_startmenu_eng_over;
        } else if (Setting.systemStyle == Setting.SystemStyle.Windows10) {
            startIcon = R.drawable.win10_startmenu;
            startIconOver = R.drawable.win10_startmenu_over;
        }

        this.start = new ImageButtonEx(context, startIcon, startIconOver, new AbsoluteLayout.LayoutParams(this.startWidth, bar.height, 0, 0));
        this.start.setTag("StartBtn");
        if (Setting.systemStyle == Setting.SystemStyle.Windows10) {
            this.start.setBackgroundResource(R.drawable.startmenu_listview_item_click_selector);
            this.start.setImagePadding(Setting.size7, Setting.size7, Setting.size7, Setting.size7);
        }

        this.start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // In alternate mode the press is published as a StartBtn event; otherwise the
                    // launcher refreshes its start menu. Exceptions from either path are
                    // swallowed.
                    if (alternate) {
                        TaskBar.this.dispatchEvent("StartBtn");
                    } else if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).refreshStartMenu();
                    }
                } catch (Exception ignored) {
                }
            }
        });
        this.addView(this.start);
        this.leftSplitBar = this.addBarImage(com.bramenex.Setting.resolveThemeResId(context, R.drawable.wndpanel), this.startWidth, this.splitWidth);
        this.clock = new ClockView(context, new AbsoluteLayout.LayoutParams(this.clockWidth, bar.height, bar.width - this.clockWidth, 0), parent);
        this.clock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Launcher.getInstance(context).toggleCalendarPanel();
            }
        });
        this.clock.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TaskBar.this.alternateMode = !TaskBar.this.alternateMode;
                if (TaskBar.this.alternateMode) {
                    // Under the custom style, the more-apps image shows which mode is active:
                    // moreapp3 for alternate and moreapp2 for normal.
                    if (com.bramenex.Setting.shouldUseCustomStyle(context) && TaskBar.this.rightSplitBar != null) {
                        TaskBar.this.rightSplitBar.setImageBitmap(Setting.getDrawableBitmap(context, R.drawable.xp_appbutton_moreapp3));
                    }
                } else if (com.bramenex.Setting.shouldUseCustomStyle(context) && TaskBar.this.rightSplitBar != null) {
                    TaskBar.this.rightSplitBar.setImageBitmap(Setting.getDrawableBitmap(context, R.drawable.xp_appbutton_moreapp2));
                }

                // Relays out with the new sizes, then passes the press on to the launcher as a
                // desktop click.
                TaskBar.this.layoutViews();
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).handleDesktopClick();
                }

                // Returning true consumes the long press, so the clock's click handler (the
                // calendar panel) does not also fire.
                return true;
            }
        });
        this.addView(this.clock);
        int moreIcon = com.bramenex.Setting.shouldUseCustomStyle(context) ? com.bramenex.Setting.resolveThemeResId(context, R.drawable.appbutton_moreapp2) : com.bramenex.Setting.resolveThemeResId(context, R.drawable.wndpanel);
        // Placed just left of the clock. Under the custom style it shows the more-apps image that
        // the clock's long press swaps.
        this.rightSplitBar = this.addBarImage(moreIcon, bar.width - this.clockWidth - this.splitWidth, this.splitWidth);
        this.warningIcon = new ImageView(context);
        this.warningIcon.setScaleType(ImageView.ScaleType.FIT_XY);

        try {
            // A failure to load the warning image is ignored, which leaves the icon without a
            // background.
            this.warningIcon.setBackgroundResource(R.drawable.warning);
        } catch (Exception ignored) {
        }

        this.addView(this.warningIcon, new AbsoluteLayout.LayoutParams(this.warningSize, this.warningSize, bar.width - this.clockWidth - this.splitWidth - this.warningSize, (bar.height - this.warningSize) / 2));
        this.warningIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Setting.loadUserInfo(context).isGoldenMember()) {
                    Setting.LayoutBounds bounds = Setting.getBounds(v);
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).showWarningPanel(bounds.left);
                    }
                }

            }
        });
        // Widgets are created right to left, each positioned from its right neighbour's left bound
        // just as in layoutViews, so this order has to be kept.
        this.addView(this.widgetOne = new BatteryView(context, new AbsoluteLayout.LayoutParams(this.widget1Size, this.widget1Size, bar.width - this.clockWidth - this.splitWidth - this.warningSize - this.widget1Size, (bar.height - this.widget1Size) / 2), parent));
        this.addView(this.widgetTwo = new WifiSignalView(context, new AbsoluteLayout.LayoutParams(this.widget2Size, this.widget2Size, Setting.getBounds(this.widgetOne).left - this.widget2Size, (bar.height - this.widget2Size) / 2), parent));
        this.addView(this.widgetThree = new SignalView(context, new AbsoluteLayout.LayoutParams(this.widget3Size, this.widget3Size, Setting.getBounds(this.widgetTwo).left - this.widget3Size, (bar.height - this.widget3Size) / 2), parent));
        this.addView(this.widgetFour = new VolumeButton(context, new AbsoluteLayout.LayoutParams(this.widget4Size, bar.height, Setting.getBounds(this.widgetThree).left - this.widget4Size, 0), parent));
        this.addView(this.widgetFive = new MobileQQIconView(context, new AbsoluteLayout.LayoutParams(this.widget5Size, this.widget5Size, Setting.getBounds(this.widgetFour).left - this.widget5Size, (bar.height - this.widget5Size) / 2), parent));
        this.midSplitBar = this.addBarImage(com.bramenex.Setting.resolveThemeResId(context, R.drawable.wndpanel), Setting.getBounds(this.widgetFive).left - this.splitWidth, !com.bramenex.Setting.showBattery && !com.bramenex.Setting.showSignal && !com.bramenex.Setting.showAudio && !com.bramenex.Setting.showQq ? 0 : this.splitWidth);
        int appBarWidth = Setting.getBounds(this.midSplitBar).left - Setting.getBounds(this.leftSplitBar).right;
        this.appBar = new AppBar(context, appBarWidth, parent);
        this.appBar.setLayoutParams(new AbsoluteLayout.LayoutParams(appBarWidth, bar.height, this.startWidth + this.splitWidth, 0));
        // The AppBar sends text commands. For example, "color" stores -1, "color123" stores
        // parseLeadingInt("123") as the colour, and "200" stores alpha 200. Each value is
        // persisted before refreshAppearance reapplies it.
        this.appBar.setListener(Objects.requireNonNull(new EventPool()).new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent e) {
                String text = e.getPara().toString();
                if (text.indexOf("color") != -1) {
                    int color = text.equals("color") ? -1 : Setting.parseLeadingInt(text.replace("color", ""));
                    com.bramenex.Setting.appBarColor = color;
                    Setting.saveSetting(context, "AppBarColor", color + "");
                } else {
                    com.bramenex.Setting.appBarAlpha = Setting.parseLeadingInt(text);
                    Setting.saveSetting(context, "AppBarAlpha", com.bramenex.Setting.appBarAlpha + "");
                }

                TaskBar.this.refreshAppearance();
            }
        });
        this.addView(this.appBar);
        // Any theme package or the Windows10 style switches to a single full-width background
        // panel.
        skinned = !Setting.themePackage.equals("") || Setting.SystemStyle.Windows10 == Setting.systemStyle;
        if (skinned) {
            // Background panels are added after the app bar and are never brought to the front, so
            // they stay below every other child.
            this.left = this.addPanelImage(0, bar.width);
            this.mid = this.addPanelImage(0, 0);
            this.right = this.addPanelImage(0, 0);
            this.mid.setVisibility(View.INVISIBLE);
            this.right.setVisibility(View.INVISIBLE);
        } else {
            Setting.LayoutBounds leftBounds = Setting.getBounds(this.leftSplitBar);
            Setting.LayoutBounds midBounds = Setting.getBounds(this.midSplitBar);
            Setting.LayoutBounds rightBounds = Setting.getBounds(this.rightSplitBar);
            this.left = this.addPanelImage(0, leftBounds.left);
            this.mid = this.addPanelImage(midBounds.right, rightBounds.left - midBounds.right);
            this.right = this.addThemedPanelImage(rightBounds.right, bar.width - rightBounds.right, com.bramenex.Setting.shouldUseCustomStyle(context));
        }

        if (Setting.SystemStyle.Windows10 == Setting.systemStyle) {
            if (Setting.scaledZero != 0) {
                this.left.setImageDrawable(new ColorDrawable(Setting.scaledZero));
                this.mid.setImageDrawable(new ColorDrawable(Setting.scaledZero));
                this.right.setImageDrawable(new ColorDrawable(Setting.scaledZero));
            } else {
                this.left.setImageResource(R.color.win10_bar_color);
                this.mid.setImageResource(R.color.win10_bar_color);
                this.right.setImageResource(R.color.win10_bar_color);
            }
        }

        // Each bringToFront call moves its view to the top of the stacking order, so the last call
        // (the app bar) ends up uppermost.
        this.leftSplitBar.bringToFront();
        this.midSplitBar.bringToFront();
        this.rightSplitBar.bringToFront();
        this.start.bringToFront();
        this.warningIcon.bringToFront();
        this.widgetOne.bringToFront();
        this.widgetThree.bringToFront();
        this.widgetFour.bringToFront();
        this.widgetFive.bringToFront();
        this.widgetTwo.bringToFront();
        this.clock.bringToFront();
        this.appBar.bringToFront();
        // Applies the stored alpha and colour to the newly built children.
        this.refreshAppearance();
    }

    public void resetAppBar() {
        if (this.appBar != null) {
            // Does nothing when the app bar has not been created.
            this.appBar.refresh();
        }

    }

    /**
     * Adds a full-height image at x with the given width, stretched by FIT_XY; a width of 0 leaves
     * it invisible.
     */
    private MyImageView addBarImage(int drawableId, int x, int width) {
        MyImageView imageView = new MyImageView(this.context);
        imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, this.bar.height, x, 0));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(Setting.getDrawableBitmap(this.context, drawableId));
        this.addView(imageView);
        return imageView;
    }

    public void setListener(EventPool.NoOpListener listener) {
        // Used by dispatchEvent; it must be set before a start press in alternate mode is
        // published.
        this.listener = listener;
    }

    private MyImageView addPanelImage(int startX, int width) {
        return this.addThemedPanelImage(startX, width, false);
    }

    private MyImageView addThemedPanelImage(int startX, int width, boolean useXpBar) {
        MyImageView imageView = new MyImageView(this.context);
        imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, this.bar.height, startX, 0));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // useXpBar picks the theme's appmenubar1 image instead of appmenubar, and the image is
        // stretched over the given span.
        imageView.setImageBitmap(Setting.getDrawableBitmap(this.context, com.bramenex.Setting.resolveThemeResId(this.context, useXpBar ? R.drawable.appmenubar1 : R.drawable.appmenubar)));
        this.addView(imageView);
        return imageView;
    }
}
