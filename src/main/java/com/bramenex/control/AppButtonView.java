/*
 * Builds one app button: an app icon laid over either a single themed background or a three-slice
 * left, middle and right background stretched to the given size. The icon comes from the package
 * manager for a recommended item, or from the launcher for a package|class item, with a default
 * image when neither yields one. A touch listener swaps the slices to pressed images and nudges
 * the icon while pressed. setTint and setContentAlpha apply one filter or alpha to every part that
 * exists.
 */
package com.bramenex.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

class AppButtonView extends AbsoluteLayout {
    private Drawable icon = null;
    private Context context;
    /**
     * The three slices stay null when a theme package is set, so every method that touches them
     * checks for null; iconImage is always created by the constructor.
     */
    private com.sollanix.control.MyImageView middleImage, iconImage, leftImage, rightImage;
    private int size;
    String packageName;

    /**
     * The item is either a package name carrying a [pe] marker (isRecommend true) or a
     * package|class pair; a null item goes straight to the default icon. The touch listener keeps
     * using params to re-centre the icon.
     */
    AppButtonView(Context context, String item, final AbsoluteLayout.LayoutParams params, boolean isRecommend) {
        super(context);
        this.context = context;
        this.setLayoutParams(params);

        size = Setting.appIconSize;
        this.setClickable(true);
        this.setFocusable(true);
        if (item != null) {

            if (isRecommend) {
                // A missing package makes the package manager throw and a large icon may raise
                // OutOfMemoryError; both are swallowed, leaving icon null so the default image
                // below is used.
                try {
                    // Every [pe] occurrence is removed, so "[pe]a.b" becomes the package name
                    // "a.b".
                    packageName = item.replace("[pe]", "");
                    ApplicationInfo ai = Setting.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    if (ai != null) {
                        Setting.packageManager.getApplicationLabel(ai).toString();
                        icon = Setting.packageManager.getApplicationIcon(ai);
                        this.setTag(packageName);
                    }
                } catch (OutOfMemoryError ex) {
                } catch (Exception ex) {
                }
            } else {
                // Only the text before the first | is used as the package, so "a.b|a.b.Main" gives
                // "a.b". Without a | the package and icon stay null, and with no launcher instance
                // no icon is fetched.
                if (item.toString().contains("|")) {
                    packageName = item.toString().split("\\|")[0];
                    String className = item.toString().split("\\|")[1];

                    if (Launcher.getInstance(this.context) != null) {
                        icon = Launcher.getInstance(this.context).getAppIcon(packageName);
                    }
                }
            }
        }

        try {
            // Fallback for every path above that left icon null; if loading the default bitmap
            // also throws, icon stays null.
            if (icon == null) {
                icon = new BitmapDrawable(Setting.getDrawableBitmap(this.context, R.drawable.appbutton_defaultapp));
            }
        } catch (Exception ee) {
        }

        // A non-empty theme package uses one background resource and creates no slices; otherwise
        // the three slices are drawn from theme-resolved resources.
        if (!com.sollanix.mobiletool.Setting.themePackage.equals("")) {
            try {
                this.setBackgroundResource(R.drawable.appbuttonbg1);
            } catch (Exception ee) {
            }
        } else {
            leftImage = new com.sollanix.control.MyImageView(this.context);
            leftImage.setScaleType(ImageView.ScaleType.FIT_XY);
            leftImage.setImageBitmap(Setting.getDrawableBitmap(this.context, com.bramenex.Setting.resolveThemeResId(this.context, R.drawable.appbutton_left)));
            leftImage.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonEdgeWidth, params.height, 0, 0));
            this.addView(leftImage);

            middleImage = new com.sollanix.control.MyImageView(this.context);
            middleImage.setScaleType(ImageView.ScaleType.FIT_XY);
            middleImage.setImageBitmap(Setting.getDrawableBitmap(this.context, com.bramenex.Setting.resolveThemeResId(this.context, R.drawable.appbutton_middle)));
            // The middle slice fills what the two edges leave and starts at the left slice's right
            // bound; for example, width 100 and edge 10 give a middle slice 80 wide, so the left,
            // middle and right slices cover the full 100.
            middleImage.setLayoutParams(new AbsoluteLayout.LayoutParams(params.width - (Setting.buttonEdgeWidth * 2), params.height, Setting.getBounds(leftImage).right, 0));
            this.addView(middleImage);

            rightImage = new com.sollanix.control.MyImageView(this.context);
            rightImage.setScaleType(ImageView.ScaleType.FIT_XY);
            rightImage.setImageBitmap(Setting.getDrawableBitmap(this.context, com.bramenex.Setting.resolveThemeResId(this.context, R.drawable.appbutton_right)));
            rightImage.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonEdgeWidth, params.height, Setting.getBounds(middleImage).right, 0));
            this.addView(rightImage);
        }
        iconImage = new com.sollanix.control.MyImageView(this.context);
        iconImage.setImageDrawable(icon);
        // This size-based placement at the left edge is replaced below by the final buttonIconSize
        // placement.
        iconImage.setLayoutParams(new AbsoluteLayout.LayoutParams(size, size, Setting.buttonEdgeWidth, (params.height - size) / 2));
        this.addView(iconImage);

        Setting.getBounds(iconImage);

        this.setPadding(0, 0, 0, 0);

        // Final icon spot: centred horizontally and 2 px below the vertical centre; for example,
        // width 100, height 60 and icon 40 give x 30 and y 12.
        iconImage.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonIconSize, Setting.buttonIconSize, (params.width - Setting.buttonIconSize) / 2, (params.height - Setting.buttonIconSize) / 2 + 2));

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent moveEvent) {
                switch (moveEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The raw screen point of each press is stored in shared static fields,
                        // where code outside this view can read it.
                        com.sollanix.mobiletool.Setting.popupX = (int) moveEvent.getRawX();
                        com.sollanix.mobiletool.Setting.popupY = (int) moveEvent.getRawY();

                        // Pressed look: 2 px padding on every side, pressed slice images, and the
                        // icon's height set to scaleSmall(26) at the same position.
                        view.setPadding(2, 2, 2, 2);
                        if (leftImage != null) {
                            leftImage.setImageBitmap(Setting.getDrawableBitmap(context, com.bramenex.Setting.resolveThemeResId(context, R.drawable.appbutton_left1)));
                        }
                        if (middleImage != null) {
                            middleImage.setImageBitmap(Setting.getDrawableBitmap(context, com.bramenex.Setting.resolveThemeResId(context, R.drawable.appbutton_middle1)));
                        }
                        if (rightImage != null) {
                            rightImage.setImageBitmap(Setting.getDrawableBitmap(context, com.bramenex.Setting.resolveThemeResId(context, R.drawable.appbutton_right1)));
                        }
                        iconImage.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonIconSize, Setting.scaleSmall(26), (params.width - Setting.buttonIconSize) / 2, (params.height - Setting.buttonIconSize) / 2 + 2));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    // Cancel is handled like up, so the button does not stay in the pressed look
                    // when the gesture is taken away.
                    case MotionEvent.ACTION_UP:

                        view.setPadding(0, 0, 0, 0);
                        if (leftImage != null) {
                            leftImage.setImageBitmap(Setting.getDrawableBitmap(context, com.bramenex.Setting.resolveThemeResId(context, R.drawable.appbutton_left)));
                        }
                        if (middleImage != null) {
                            middleImage.setImageBitmap(Setting.getDrawableBitmap(context, com.bramenex.Setting.resolveThemeResId(context, R.drawable.appbutton_middle)));
                        }
                        if (rightImage != null) {
                            rightImage.setImageBitmap(Setting.getDrawableBitmap(context, com.bramenex.Setting.resolveThemeResId(context, R.drawable.appbutton_right)));
                        }
                        iconImage.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonIconSize, Setting.buttonIconSize, (params.width - Setting.buttonIconSize) / 2, (params.height - Setting.buttonIconSize) / 2 + 2));

                        break;
                }
                // Returning false lets the view's own click handling see the same events.
                return false;
            }
        });

        setPackage(com.bramenex.Setting.buttonPackage);

        // An appBarColor of -1 clears any filter; any other value multiplies every part by that
        // colour.
        if (com.bramenex.Setting.appBarColor == -1) {
            setTint((PorterDuffColorFilter) null);
        } else {
            setTint(new PorterDuffColorFilter(com.bramenex.Setting.appBarColor, PorterDuff.Mode.MULTIPLY));
        }

    }

    // 移除View时触发.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setIcon(Drawable drawable) {
        if (iconImage != null) {
            iconImage.setImageDrawable(drawable);
        }
    }

    public void setContentAlpha(int alphaNumber) {
        if (leftImage != null) {
            leftImage.setAlpha(alphaNumber);
        }
        if (middleImage != null) {
            middleImage.setAlpha(alphaNumber);
        }
        if (rightImage != null) {
            rightImage.setAlpha(alphaNumber);
        }
        // iconImage is set in the constructor, so unlike the slices it needs no null check.
        iconImage.setAlpha(alphaNumber);

    }

    public void setTint(PorterDuffColorFilter filter) {
        if (leftImage != null) {
            leftImage.setColorFilter(filter);
        }
        if (middleImage != null) {
            middleImage.setColorFilter(filter);
        }
        if (rightImage != null) {
            rightImage.setColorFilter(filter);
        }
        iconImage.setColorFilter(filter);

    }

    public void setPackage(String str) {

    }


}
