/*
 * Draws one row of a pop-up menu: a highlight background, a check or dot icon, a single-line label
 * and a right-hand arrow shown when the row carries a tag. The highlight starts hidden, and
 * setSelectedState switches it, the label color and the arrow image together. While it is being
 * built, the row also reads the stored user name and, when the current task key equals this row's
 * key, reports that task as complete.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.sollanix.control.MyImageView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;

class MenuItemView extends AbsoluteLayout {
    private Context context;
    private String userName;
    /**
     * Setting key for the row; it decides whether the check mark shows and whether the CustomMenu_
     * dot style is used.
     */
    String menuKey;
    /**
     * Non-null when the row leads further; it makes the arrow visible.
     */
    Object tag;
    private MyImageView backgroundView;
    private TextView labelView;
    private MyImageView checkView;
    private MyImageView moreView;

    MenuItemView(Context context, String menuKey, String label, Object tag, LinearLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
        this.tag = tag;
        this.menuKey = menuKey;
        // Runs before any view is built, so merely creating the row reports the task.
        loadUserInfo();
        Drawable drawable = Setting.loadThemeDrawableRes(context, R.drawable.btnbg);
        if (drawable != null) {
            // A theme button background is shown inset: 5 in from the left, 15 narrower and 10
            // shorter than the row.
            backgroundView = com.bramenex.Setting.addResImageView(context, this, R.drawable.clearbg, Setting.size5, 0, layoutParams.width - Setting.size15, layoutParams.height - Setting.size10);
            backgroundView.setBackgroundDrawable(drawable);
        } else {
            backgroundView = com.bramenex.Setting.addResImageView(context, this, R.drawable.menubutton, 0, Setting.size4, layoutParams.width, layoutParams.height);
            Bitmap bitmapDrawable = Setting.drawableToBitmap(backgroundView.getDrawable());
            // Reads the alpha of pixel (1,1): a transparent corner gets right padding size5, an
            // opaque one size10.
            int pixelColor = bitmapDrawable != null ? Color.alpha(bitmapDrawable.getPixel(1, 1)) : 0;
            backgroundView.setPadding(Setting.size5, 0, pixelColor == 0 ? Setting.size5 : Setting.size10, 0);
        }
        // The highlight shows only while the row is selected.
        backgroundView.setVisibility(View.INVISIBLE);
        // Centred vertically and then raised by size2: a 40-pixel row with size16 of 16 and size2
        // of 2 gives y 10.
        checkView = com.bramenex.Setting.addResImageView(context, this, R.drawable.menu_checked, Setting.size6, ((layoutParams.height - Setting.size16) / 2) - Setting.size2, Setting.size16, Setting.size16);
        checkView.setVisibility(Setting.isSettingTrue(menuKey) ? View.VISIBLE : View.INVISIBLE);
        // Custom entries replace the check with a larger dot that is always shown and sits at x 0.
        if (menuKey.startsWith("CustomMenu_")) {
            checkView.setImageBitmap(Setting.getDrawableBitmap(context, R.drawable.menudot));
            checkView.setVisibility(View.VISIBLE);
            checkView.setLayoutParams(new LayoutParams(Setting.size24, Setting.size24, 0, ((layoutParams.height - Setting.size24) / 2) - Setting.size8));
        }
        labelView = Setting.addFontedTextView(context, this, label, Setting.size30, 0, layoutParams.width - (Setting.size16 * 2), layoutParams.height);
        labelView.setTextColor(Color.BLACK);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        labelView.setTextSize(Setting.scaleMedium(15));
        labelView.setSingleLine();
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        moreView = com.bramenex.Setting.addResImageView(context, this, R.drawable.menu_buttonmore, layoutParams.width - Setting.size36, ((layoutParams.height - Setting.size16) / 2) - Setting.size2, Setting.size16, Setting.size16);
        moreView.setVisibility(tag == null ? View.INVISIBLE : View.VISIBLE);
        setLayoutParams(layoutParams);
    }

    private void loadUserInfo() {
        String taskKey = com.bramenex.Setting.getTaskKey();
        UserInfo userinfo = Setting.loadUserInfo(context);
        if (userinfo != null) {
            userName = userinfo.UserName;
        }
        if (!BooleanUtils.isEmpty(taskKey) && taskKey.equals(menuKey)) {
            MobileCircleApi.completeTask(context, userName, taskKey);
        }
    }

    /**
     * A selected row has white text, the visible highlight and the pressed arrow; deselecting
     * restores black text, hides the highlight and shows the normal arrow.
     */
    void setSelectedState(boolean selected) {
        if (selected) {
            labelView.setTextColor(Color.WHITE);
            backgroundView.setVisibility(View.VISIBLE);
            moreView.setImageBitmap(Setting.getDrawableBitmap(context, R.drawable.menu_buttonmore_pressed));
            return;
        }
        labelView.setTextColor(Color.BLACK);
        backgroundView.setVisibility(View.INVISIBLE);
        moreView.setImageBitmap(Setting.getDrawableBitmap(context, R.drawable.menu_buttonmore));
    }
}
