/*
 * Shows a floating image preview near a popup point and hides it again once previews stop
 * arriving. The constructor sizes and places the box from Setting values, stacks a background
 * image and an inner image view, and starts a repeating hide task on a Handler. showPreview
 * decodes a file into the inner view and sets the shown flag. Every 3000 ms the task hides the box
 * unless that flag was set since the last tick, then clears it.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bramenex.R;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

class PreviewLayout extends AbsoluteLayout
{
    private MyImageView imageView;
    private Bitmap previewBitmap;
    private boolean shown = false;
    PreviewLayout(Context context) {
        super(context);
        int previewWidth = Setting.scaleSmall(256);
        int previewHeight = Setting.scaleSmall(256);
        int x = Setting.popupX;
        int y = Setting.popupY;
        // Flip the preview to the other side when it would run past the edge
        if (Setting.screenWidth - x < previewWidth) {
            // Example: with screenWidth 1080, popupX 900 and a width of 256, only 180 pixels
            // remain, so x becomes 644 and the box sits left of the point.
            x = x - previewWidth;
        }
        if (Setting.maxHeight - y < previewHeight) {
            y = y - previewHeight;
        }
        setLayoutParams(new AbsoluteLayout.LayoutParams(previewWidth, previewHeight, x, y));
        com.bramenex.Setting.addResImageView(context, this, R.drawable.explorer_previewbg, 0, 0, Setting.scaleSmall(256), Setting.scaleSmall(256));
        imageView = com.bramenex.Setting.addResImageView(context, this, R.drawable.clearbg, Setting.scaleSmall(33), Setting.scaleSmall(44), Setting.scaleSmall(190), Setting.scaleSmall(140));
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        handler.postDelayed(hideTask, 3000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already posted hideTask, so it is removed before reposting; this keeps a
        // single 3000 ms chain running, timed from attach.
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, 3000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(hideTask);
    }

    private Handler handler = new Handler();
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            // shown is true if showPreview ran since the previous tick.
            if (shown == false) {
                setVisibility(View.INVISIBLE);
                if (previewBitmap != null) {
                    imageView.setImageBitmap(null);
                }
            }
            // Clearing the flag on each tick gives a grace period: a preview shown at 2.9 s
            // survives the 3 s tick and is hidden at 6 s, so the box stays up 3 to 6 seconds after
            // the last call.
            shown = false;
            handler.postDelayed(hideTask, 3000);
        }
    };

    void showPreview(String path) {
        shown = true;
        setVisibility(View.VISIBLE);
        try {
            // The old image is detached before decoding; if decoding throws, the exception is
            // dropped and the box stays visible with an empty image.
            if (previewBitmap != null) {
                imageView.setImageBitmap(null);
            }
            previewBitmap = Setting.decodeScaledFile(path, Setting.scaleSmall(190), Setting.scaleSmall(140));
            imageView.setImageBitmap(previewBitmap);
        }catch (Exception e) { }
    }
}
