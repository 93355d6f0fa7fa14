/*
 * Lays out a tool window's children each time its layout parameters change. The children are a
 * full-size back button, a title strip, a bottom row of window buttons, the panel between title
 * and buttons, and any download progress views. onLayoutParamsChanged applies the new params and
 * caches their bounds. It then places each child from the bounds of children already placed, so
 * its steps must keep their order. On detach, the back button's image is cleared before the
 * superclass runs.
 */
package com.bramenex.control;

import android.graphics.Bitmap;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollanix.control.DownloadView;
import com.sollanix.control.WindowButton;
import com.sollanix.mobiletool.Setting;

public class ToolWindow extends SuperWindow
{
    private ImageButton backButton;
    private TextView titleView;
    private WindowButton minimizeButton, maximizeButton, closeButton;
    private Bitmap background;
    private Setting.LayoutBounds bounds;
    private WebPanel titleBar;

    protected ToolWindow() {
        super(null);
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
        this.setLayoutParams(params);
        bounds = Setting.getBounds(params);
        backButton.setLayoutParams(Setting.makeLayoutParams(0, 0, bounds.width, bounds.height));
        titleView.setLayoutParams(Setting.makeLayoutParams(0, 0, bounds.width, Setting.size60));
        Setting.LayoutBounds titleBounds = Setting.getBounds(titleView);
        Setting.LayoutBounds minimizeBounds = Setting.getBounds(minimizeButton.getLayoutParams());
        Setting.LayoutBounds maximizeBounds = Setting.getBounds(maximizeButton);
        Setting.LayoutBounds closeBounds = Setting.getBounds(closeButton);
        // Forcing the minimize width to 0 drops it from the visible row, but it still anchors the
        // row's left edge and maximize starts 10 pixels after it.
        minimizeBounds.width = 0;
        // Buttons sit in a row centred along the bottom edge
        minimizeButton.setLayoutParams(new AbsoluteLayout.LayoutParams(minimizeBounds.width, minimizeBounds.height, (params.width-closeBounds.width-minimizeBounds.width-maximizeBounds.width-20)/2, bounds.height-minimizeBounds.height));
        Setting.LayoutBounds currentBounds = Setting.getBounds(minimizeButton.getLayoutParams());
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(maximizeBounds.width, maximizeBounds.height, currentBounds.right+10, currentBounds.top);
        maximizeButton.setLayoutParams(layoutParams);
        Setting.LayoutBounds maximizeCurrentBounds = Setting.getBounds(maximizeButton);
        layoutParams = new AbsoluteLayout.LayoutParams(closeBounds.width, closeBounds.height, maximizeCurrentBounds.right+10, currentBounds.top);
        closeButton.setLayoutParams(layoutParams);
        // Content fills the space between the title and the buttons
        int webPanelTop = titleBounds.bottom;
        // Height is the gap from the title's bottom to the button row's top, less 10; a title
        // bottom of 60 and buttons at 500 give 430 pixels.
        layoutParams = new AbsoluteLayout.LayoutParams(bounds.width, currentBounds.top-webPanelTop-10, 0, webPanelTop);
        titleBar.updateLayout(layoutParams);
        for (int i=0; i<this.getChildCount(); i++) {
            // Download views are found by a tag starting with DownloadProcessBar and are stretched
            // over the whole window, not fitted to the content area.
            if (this.getChildAt(i).getTag() != null && this.getChildAt(i).getTag().toString().startsWith("DownloadProcessBar")) {
                DownloadView download = (DownloadView)this.getChildAt(i);
                layoutParams = new AbsoluteLayout.LayoutParams(bounds.width, bounds.height, 0, 0);
                download.resetLayout(layoutParams);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (background != null) {
            backButton.setImageBitmap(null);
        }
        super.onDetachedFromWindow();
    }

}
