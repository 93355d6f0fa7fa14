/*
 * Shows a modal spinner dialog whose one Dialog and animated ImageView are kept in fields shared
 * by show and showWithText. Either method builds the dialog only when the field is null. The first
 * caller's layout, message and isLoading setting therefore stay in force until dismiss stops the
 * animation and clears both fields, and later calls just show the existing dialog again.
 * Exceptions from showing and dismissing are swallowed.
 */
package com.bramenex.mobilecircle.tool;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.sollanix.control.FontedTextView;
import com.sollanix.mobiletool.Setting;

/**
 * @Description: 加载的进度提醒框
 */
public class LoadingDialog {
    private Dialog dialog;
    private ImageView animView;

    public void show(Context context, boolean isLoading) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog);
            animView = new ImageView(context);
            try {
                // If loading the animation runs out of memory, a static drawable is put on the
                // view and the remaining steps of this block are skipped.
                animView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.anim_progress));
                AnimationDrawable animationDrawable = (AnimationDrawable) animView.getBackground();
                dialog.setCancelable(true);
                // isLoading only decides whether an outside touch cancels; cancelling by back
                // press is always allowed.
                dialog.setCanceledOnTouchOutside(isLoading);
                dialog.closeOptionsMenu();
                dialog.setContentView(animView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                animationDrawable.start();
            } catch (OutOfMemoryError e) {
                animView.setBackgroundResource(R.drawable.f1);
            }
        }
        try {
            // The isShowing check avoids showing twice, and exceptions from show, such as one for
            // a context whose window is gone, are ignored.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    public void showWithText(Context context, String msg, boolean isLoading) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog);
            LinearLayout wrapLayout = new LinearLayout(context);
            wrapLayout.setOrientation(LinearLayout.VERTICAL);

            animView = new ImageView(context);
            TextView text = new FontedTextView(context);
            text.setGravity(Gravity.CENTER);
            wrapLayout.addView(animView, new LinearLayout.LayoutParams(Setting.loadingIconSize, Setting.loadingIconSize));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = Setting.verticalSpacing;
            wrapLayout.addView(text, params);
            wrapLayout.setPadding(Setting.toastPadding, Setting.toastPadding, Setting.toastPadding, Setting.toastPadding);
            text.setTextColor(Color.WHITE);
            // The message is set only while building, so a later call with another msg keeps the
            // old text until dismiss clears the dialog.
            text.setText(msg);
            wrapLayout.setGravity(Gravity.CENTER);
            wrapLayout.setBackgroundResource(R.drawable.toast_tip_bg);

            animView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.anim_progress));
            AnimationDrawable animationDrawable = (AnimationDrawable) animView.getBackground();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(isLoading);
            dialog.closeOptionsMenu();
            dialog.setContentView(wrapLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            animationDrawable.start();
        }
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    public void dismiss() {

        try {
            if (dialog != null) {
                // Only a showing dialog is stopped and cleared; a built but hidden one keeps its
                // fields and is reused by the next show.
                if (dialog.isShowing()) {
                    Drawable mAnim = animView.getBackground();
                    if (mAnim != null && mAnim instanceof AnimationDrawable) {
                        AnimationDrawable mAnimation = (AnimationDrawable) animView.getBackground();
                        mAnimation.stop();
                    }
                    dialog.dismiss();
                    dialog = null;
                    animView = null;
                }
            }
        } catch (Exception e) {
        }
    }


}
