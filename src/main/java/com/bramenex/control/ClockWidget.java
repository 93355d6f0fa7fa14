/*
 * Draws an analog clock from six image layers of equal size, stacked in one AbsoluteLayout: a skin
 * background, three rotating hands (hour, minute and second) and two overlays on top. The
 * constructor builds the layers, applies the app-bar tint through onCancel and registers with the
 * Launcher, whose onResult calls move the hands. When the view is attached, it reads its skin from
 * a setting keyed by its SideBarView parent's name and loads the matching background. A click
 * opens a MenuPanel that picks a skin or deletes the shortcut, and detaching removes the widget
 * from the Launcher.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.Setting;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.SideBarView;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.sollanix.control.ClickCallback;
import com.sollanix.control.EventPool;
import com.sollanix.control.MyImageView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Analog clock made from stacked full-size layers. The launcher drives it through onResult after
 * it registers as a ResultCallback.
 */
public class ClockWidget extends AbsoluteLayout implements ClickCallback, ResultCallback
{
    /**
     * Minute seen on the previous update. The start value -1 matches no real minute, so the first
     * update always sets the hour and minute hands.
     */
    private int lastMinute = -1;

    /**
     * Skin key such as CustomStyle. It picks the clock_bg_ drawable and is saved separately for
     * each clock.
     */
    private String skinName;

    public ClockWidget(Context context, AbsoluteLayout.LayoutParams absoluteLayoutParams)
    {
        super(context);
        this.context = context;
        setLayoutParams(absoluteLayoutParams);
        // Each layer fills the widget's full width and height at 0,0, so the order of adding
        // decides what covers what. Later children draw above earlier ones, which puts the hands
        // over the background and both overlays above the hands.
        this.background = Setting.addResImageView(context, this, R.drawable.clearbg, 0, 0, absoluteLayoutParams.width, absoluteLayoutParams.height);
        this.hourHand = Setting.createRotateImage(context, this, R.drawable.clock_h, 0, 0, absoluteLayoutParams.width, absoluteLayoutParams.height);
        this.minuteHand = Setting.createRotateImage(context, this, R.drawable.clock_m, 0, 0, absoluteLayoutParams.width, absoluteLayoutParams.height);
        this.secondHand = Setting.createRotateImage(context, this, R.drawable.clock_s, 0, 0, absoluteLayoutParams.width, absoluteLayoutParams.height);
        this.faceOverlay = Setting.addResImageView(context, this, R.drawable.clock_a, 0, 0, absoluteLayoutParams.width, absoluteLayoutParams.height);
        this.dialOverlay = Setting.addResImageView(context, this, R.drawable.clock_b, 0, 0, absoluteLayoutParams.width, absoluteLayoutParams.height);
        // Applies the current tint settings before the widget is first shown.
        onCancel();
        // Registers for onResult callbacks; onDetachedFromWindow undoes this with removeItem.
        Launcher.getInstance(context).addSelectedEntry((ResultCallback) this);
    }

    /**
     * Requires skinName to be set, so loadSkin must run before this.
     */
    private void applySkin()
    {
        // Passes the full list of skin keys together with the chosen one to the shared flag
        // helper.
        com.sollanix.mobiletool.Setting.setExclusiveFlag("ModernStyle,CustomStyle,BlackStyle,FlowerStyle,CartoonStyle,BlueStyle,GlassStyle,BlueFlower", this.skinName);
        // Builds the resource name from the lower-cased key, so CustomStyle gives
        // drawable/clock_bg_customstyle. getIdentifier returns 0 when no such drawable exists.
        int identifier = this.clockBgId = getResources().getIdentifier(this.context.getPackageName() + ":drawable/clock_bg_" + this.skinName.toLowerCase(Locale.getDefault()), null, null);
        this.background.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(this.context, identifier));
    }

    private void loadSkin()
    {
        // Falls back to CustomStyle when this clock has no saved skin.
        this.skinName = com.sollanix.mobiletool.Setting.readSetting(this.context, "ClockSkin" + this.clockId, "CustomStyle");
    }

    @Override
    protected void onAttachedToWindow()
    {
        // Requires the parent to be a SideBarView. Its name makes the setting key unique to each
        // host, so a parent named left yields ClockSkin_idleft. clockId must be set before
        // loadSkin reads it.
        this.clockId = "_id" + ((SideBarView) getParent()).name;
        loadSkin();
        applySkin();
        super.onAttachedToWindow();
    }

    @Override
    public void onClick()
    {
        onDismiss();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Launcher.getInstance may return null, in which case there is nothing to unregister.
        if (Launcher.getInstance(this.context) != null)
        {
            Launcher.getInstance(this.context).removeItem(this);
        }
    }

    /**
     * The hour and minute hands move only when the minute changes, while the second hand moves on
     * every call.
     */
    private void updateClockHands()
    {
        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR runs 0 to 11, so noon and midnight both give 0.
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        if (this.lastMinute != minute)
        {
            this.lastMinute = minute;
            // The hour hand turns 30 degrees per hour plus half a degree per minute, with integer
            // division dropping odd halves, and gets the same 270 offset as the other hands. At
            // 3:30 this is 90 + 270 + 15 = 375.
            this.hourHand.setAngle((hour * 30) + 270 + ((minute * 30) / 60));
            // 6 degrees per minute, so 30 minutes gives 180 + 270 = 450.
            this.minuteHand.setAngle((minute * 6) + 270);
        }
        this.secondHand.setAngle((second * 6) + 270);
    }

    @Override
    public void onDismiss()
    {
        // Each entry is a label joined to a key after the last colon, and the listener below
        // receives only the key.
        MenuPanel menuPanel = new MenuPanel(this.context, new Object[]{this.context.getString(R.string.MenuModernStyle) + ":ModernStyle", this.context.getString(R.string.MenuCustomStyle) + ":CustomStyle", this.context.getString(R.string.MenuBlackStyle) + ":BlackStyle", this.context.getString(R.string.MenuFlowerStyle) + ":FlowerStyle", this.context.getString(R.string.MenuCartoonStyle) + ":CartoonStyle", this.context.getString(R.string.MenuBlueStyle) + ":BlueStyle", this.context.getString(R.string.MenuGlassStyle) + ":GlassStyle", this.context.getString(R.string.ex_sidebarclock_blueflower) + "-:BlueFlower", this.context.getString(R.string.MenuButtonDelete) + ":ButtonDelete"});
        menuPanel.setTag("MenuPanel_1");
        menuPanel.setListener(new EventPool().new NoOpListener()
        {
            @Override
            public void onOperate(EventPool.OperateEvent operateEvent)
            {
                // The chosen key is stored into skinName before the delete check, so the delete
                // entry overwrites it as well.
                ClockWidget.this.skinName = operateEvent.getPara().toString();
                if (ClockWidget.this.skinName.equals("ButtonDelete"))
                {
                    if (Launcher.getInstance(ClockWidget.this.context) != null)
                    {
                        // Deletion goes through the Launcher's confirmation, and no skin is saved
                        // on this path.
                        Launcher.getInstance(ClockWidget.this.context).confirmDeleteShortcut();
                        return;
                    }
                    return;
                }
                // Saved under the same per-clock key that loadSkin reads, then shown at once.
                com.sollanix.mobiletool.Setting.saveSetting(ClockWidget.this.context, "ClockSkin" + ClockWidget.this.clockId, ClockWidget.this.skinName);
                ClockWidget.this.applySkin();
            }
        });
        // Failures while adding the menu are swallowed, and the menu then simply does not appear.
        try
        {
            if (Launcher.getInstance(this.context) != null)
            {
                Launcher.getInstance(this.context).desktopLayout.addView(menuPanel);
            }
        } catch (Exception e2)
        {
        }
    }

    @Override
    public void onCancel()
    {
        int i;
        // With useAppBarTint on, the background and both overlays take appBarAlpha and a MULTIPLY
        // filter of appBarColor. With it off, they return to full opacity 255 and no filter. The
        // hand layers keep their own alpha and filter either way.
        this.background.setAlpha(Setting.useAppBarTint ? Setting.appBarAlpha : 255);
        this.dialOverlay.setAlpha(Setting.useAppBarTint ? Setting.appBarAlpha : 255);
        MyImageView myImageView = this.faceOverlay;
        if (Setting.useAppBarTint)
        {
            i = Setting.appBarAlpha;
        } else
        {
            i = 255;
        }
        myImageView.setAlpha(i);
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(Setting.appBarColor, PorterDuff.Mode.MULTIPLY);
        this.background.setColorFilter(Setting.useAppBarTint ? porterDuffColorFilter : null);
        this.dialOverlay.setColorFilter(Setting.useAppBarTint ? porterDuffColorFilter : null);
        MyImageView myImageView2 = this.faceOverlay;
        if (!Setting.useAppBarTint)
        {
            porterDuffColorFilter = null;
        }
        myImageView2.setColorFilter(porterDuffColorFilter);
    }

    @Override
    public void onShow()
    {
    }

    @Override
    public void onResult(Object obj)
    {
        // Every Launcher callback refreshes the hands, whatever obj holds.
        updateClockHands();
    }

    private Context context;
    private MyImageView background;
    private RotateImageView hourHand;
    private RotateImageView minuteHand;
    private RotateImageView secondHand;
    private MyImageView faceOverlay;
    private MyImageView dialOverlay;
    private String clockId;
    /**
     * Resource id from the last applySkin call, or 0 if the drawable was not found.
     */
    private int clockBgId;
}
