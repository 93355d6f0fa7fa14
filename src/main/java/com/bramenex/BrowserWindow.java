/*
 * Shows a web page below a one-row toolbar and keeps both laid out as the window resizes. showUrl
 * writes the URL into the address field and hands it to loadUrl, which loads only network URLs.
 * onLayoutParamsChanged places each control from the bounds of the one before it and gives the web
 * panel the space under the back button. The back key and onShown step back through web history
 * while there is any; when there is none, onShown calls reportTag instead.
 */
package com.bramenex;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.URLUtil;
import android.widget.AbsoluteLayout;

import com.bramenex.control.SuperWindow;
import com.bramenex.control.WebPanel;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.LabeledEditText;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.Setting.LayoutBounds;

public class BrowserWindow extends SuperWindow {
    /**
     * Container for the web view
     */
    private WebPanel webContainer;

    private ImageButtonEx backButton, forwardButton;

    private MyImageView reloadButton;

    private ImageButtonEx closeButton;

    private MyImageView homeButton;

    private MyImageView zoomButton;

    private MyImageView menuButton;

    /**
     * Holds the back button's bounds after layout; its top, height and bottom anchor the forward
     * button, the address field and the web panel.
     */
    private com.sollanix.mobiletool.Setting.LayoutBounds layoutParams;

    /**
     * Address field
     */
    private LabeledEditText addressField;

    private String currentUrl = "";

    protected BrowserWindow() {
        super(null);
    }

    private Context context;

    private void loadUrl(String url) {
        try {
            // Only http and https addresses are loaded; anything else shows the UrlIsWrong toast
            // and leaves the current page as it is.
            if (URLUtil.isNetworkUrl(url)) {
                if (currentUrl.equals(""))
                    currentUrl = url;

                webContainer.webView.loadUrl(url);
            } else {
                Setting.showToast(webContainer.webView.getContext(), webContainer.webView.getContext().getString(R.string.UrlIsWrong));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        windowSettings = Setting.getBounds(layoutParams);

        // Controls are placed left to right, each from the measured bounds of a neighbour, so this
        // order must be kept: back at the origin, forward at back's right edge, reload at
        // forward's right edge.
        backButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(41), Setting.scaleSmall(45), 0, 0));
        this.layoutParams = Setting.getBounds(backButton);
        forwardButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(37), this.layoutParams.height, this.layoutParams.right, this.layoutParams.top));
        LayoutBounds layoutParams2 = Setting.getBounds(forwardButton);
        reloadButton.setLayoutParams(Setting.makeLayoutParams(layoutParams2.right, layoutParams2.top, Setting.scaleSmall(61), layoutParams2.height));
        LayoutBounds layoutParams3 = Setting.getBounds(reloadButton);
        int size24 = Setting.size24;
        // The zoom icon sits inside reload's right end, inset by scaleSmall(5) and centred
        // vertically; with a reload height of 45 and size24 of 24, its y is (45 - 24) / 2 = 10.
        zoomButton.setLayoutParams(Setting.makeLayoutParams(layoutParams3.right - Setting.scaleSmall(5) - size24, (layoutParams3.height - size24) / 2, size24, size24));
        // Menu is pinned to the window's right edge and close sits just left of it, so home
        // stretches over whatever width is left between reload and close.
        menuButton.setLayoutParams(Setting.makeLayoutParams(windowSettings.width - Setting.scaleSmall(11), layoutParams2.top, Setting.scaleSmall(11), layoutParams2.height));
        LayoutBounds layoutParams4 = Setting.getBounds(menuButton);
        closeButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(34), layoutParams2.height, layoutParams4.left - Setting.scaleSmall(34), layoutParams2.top));
        LayoutBounds layoutParams5 = Setting.getBounds(closeButton);
        homeButton.setLayoutParams(Setting.makeLayoutParams(layoutParams3.right, layoutParams2.top, layoutParams5.left - layoutParams3.right, layoutParams2.height));
        LayoutBounds layoutParams6 = Setting.getBounds(homeButton);
        addressField.setLayoutParams(Setting.makeLayoutParams(layoutParams6.left, this.layoutParams.top, (layoutParams5.left - layoutParams6.left) - Setting.size4, this.layoutParams.height));

        int i = this.layoutParams.bottom;
        // Here layoutParams is the method argument, not the field, so the web panel takes the full
        // new window width and the height below the back button; a window 800 high with a bottom
        // of 45 gives 755 at y 45.
        webContainer.updateLayout(new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height - i, 0, i));

        // The address field starts at home's left edge and zoom sits over reload, so these
        // overlapping controls are raised to draw on top.
        closeButton.bringToFront();
        zoomButton.bringToFront();
        addressField.bringToFront();
    }

    @Override
    public void onRemoved() {
        if (webContainer.webView != null)
            webContainer.webView.loadUrl("about:blank");
    }

    @Override
    public void onShown() {
        if (webContainer.webView != null && webContainer.webView.canGoBack())
            webContainer.webView.goBack();
        else {
            reportTag();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webContainer.webView.canGoBack()) {
            webContainer.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showUrl(String url) {
        addressField.getInput().setText(url);
        loadUrl(url);
    }

    @Override
    public void removeTaggedView(String tag) {
        // Walking from the last child down keeps the indices of children not yet visited valid
        // after each removal; views without a tag are skipped.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().equals(tag))
                try {
                    removeViewAt(i);
                } catch (Exception e) {
                }
        }
    }
}
