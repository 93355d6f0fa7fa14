/*
 * Shows a lyric search screen: a title bar, a web panel loaded with the song file name as a query,
 * and a row of confirm, back and cancel buttons below it. When the web panel reports a choice, or
 * confirm is pressed, the chosen value is checked and a download view is laid over the whole
 * window. The cancel button and a finished download both report to the listener set through
 * setCloseListener, which gets either "CloseEvent" or the saved path. That listener should be set
 * before the user can press cancel or finish a download. Layout is computed once in the
 * constructor and again in onLayoutParamsChanged, using the same steps.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bramenex.R;
import com.sollanix.control.DownloadView;
import com.sollanix.control.EventPool;
import com.sollanix.control.WindowButton;
import com.sollanix.mobiletool.Setting;

import java.util.Locale;

public class LyricSearchWindow extends SuperWindow {
    private Setting.LayoutBounds bounds;
    private WindowButton confirmButton, cancelButton, backButton;
    private TextView titleText;
    private ImageButton background;
    private WebPanel webControl;
    /**
     * Starts empty so that pressing confirm before the web panel has reported anything shows the
     * select-a-lyric alert instead of downloading.
     */
    private String selectedLyric = "";
    /**
     * Kept so that startDownload can build alerts and download views after construction.
     */
    private Context context13;
    private String savePath = "";
    private EventPool.NoOpListener closeListener;

    public LyricSearchWindow(final Context context, String filename, String savePath, AbsoluteLayout.LayoutParams winRect) {
        super(context);
        context13 = context;
        setLayoutParams(winRect);
        bounds = Setting.getBounds(winRect);
        setBackgroundColor(Color.WHITE);
        this.savePath = savePath;
        background = Setting.addImageButton(context, this, 0, 0, 0, bounds.width, bounds.height);
        background.setEnabled(false);
        background.setBackgroundColor(Color.WHITE);

        titleText = Setting.addFontedTextView(context, this, context.getString(R.string.ex_searchsongword_search), 0, 0, bounds.width, Setting.size60);
        titleText.setTextColor(Color.BLACK);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(Setting.scaleMedium(16));
        Setting.LayoutBounds textBounds = Setting.getBounds(titleText);
        // Falls back to the platform default encoding when GBK is not available; the exception is
        // swallowed and the default bytes are kept.
        byte[] bytesg = filename.getBytes();
        try {
            bytesg = filename.getBytes("gbk");
        } catch (Exception Ex) {
        }

        // The three buttons first get provisional positions so their sizes can be read; they are
        // placed again below once all widths are known.
        confirmButton = Setting.addWindowButton(context, this, R.drawable.btn_save, context.getString(R.string.Confirm),
                10, bounds.height - Setting.size70);
        Setting.LayoutBounds confirmBounds = Setting.getBounds(confirmButton.getLayoutParams());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the last value the web panel reported, so this downloads the same lyric
                // again or alerts when nothing was chosen.
                startDownload(selectedLyric);
            }
        });
        backButton = Setting.addWindowButton(context, this, R.drawable.btn_back, context.getString(R.string.TaskBack),
                confirmBounds.width + 10, confirmBounds.top);
        Setting.LayoutBounds backBounds = Setting.getBounds(backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webControl.goBack();
            }
        });
        cancelButton = Setting.addWindowButton(context, this, R.drawable.btn_close, context.getString(R.string.Cancel),
                confirmBounds.width + 10, confirmBounds.top);
        Setting.LayoutBounds cancelBounds = Setting.getBounds(cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends "CloseEvent" through a new dispatcher to whatever listener
                // setCloseListener stored.
                EventPool.EventDispatcher dispatcher = (new EventPool()).new EventDispatcher();
                dispatcher.addListener(closeListener);
                dispatcher.publish("CloseEvent");
            }
        });
        // With the confirm width forced to zero, the row is centred on the back and cancel widths
        // only, e.g. window 800, back 150, cancel 150 gives a left edge of (800-150-0-150-20)/2 =
        // 240.
        confirmBounds.width = 0;
        confirmButton.setLayoutParams(new AbsoluteLayout.LayoutParams(confirmBounds.width, confirmBounds.height,
                (winRect.width - cancelBounds.width - confirmBounds.width - backBounds.width - 20) / 2, bounds.height - confirmBounds.height));
        confirmBounds = Setting.getBounds(confirmButton.getLayoutParams());
        backButton.setLayoutParams(new AbsoluteLayout.LayoutParams(backBounds.width, backBounds.height, confirmBounds.right + 10, confirmBounds.top));
        backBounds = Setting.getBounds(backButton);
        cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(cancelBounds.width, cancelBounds.height, backBounds.right + 10, confirmBounds.top));

        // The panel fills the full width between the title's bottom and 10 pixels above the button
        // row; the file name is sent as GBK bytes, passed through Base64Codec.encode and then
        // URL-encoded.
        webControl = new WebPanel(context, new AbsoluteLayout.LayoutParams(bounds.width, confirmBounds.top - textBounds.bottom - 10, 0, textBounds.bottom),
                Setting.buildFlagUrl(context, "Tools/LrcSearch.aspx") + "&n=" + Setting.urlEncode(com.ixvaria.codec.Base64Codec.encode(bytesg)));
        webControl.bringToFront();
        webControl.setTag("WebControl");
        webControl.setCommandListener((new EventPool()).new NoOpListener() {
            /**
             * 事件中的操作
             *
             * @param event 事件对象
             */
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                // Stores the reported value so confirm can repeat it, then starts the download
                // right away.
                selectedLyric = event.getPara().toString();
                startDownload(selectedLyric);
            }
        });
        addView(webControl);
    }

    private void startDownload(String url){
        // Rejects an empty value and any value containing "undefined" in any letter case, and
        // shows an alert instead of downloading.
        if (url.equals("") || url.toLowerCase(Locale.getDefault()).indexOf("undefined") != -1) {
            Setting.showAlertDialogSimple(context13, context13.getString(R.string.ex_searchsongword_select));
            return;
        }
        // Drops the first four characters of the value, so it must be at least four characters
        // long or substring throws.
        DownloadView downProcess = new DownloadView(context13,
                url.substring(4), savePath,
                new AbsoluteLayout.LayoutParams(bounds.width, bounds.height, 0, 0));
        downProcess.setTag("DownloadProcessBar");
        downProcess.setListener((new EventPool()).new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String savepath = event.getPara().toString();
                // The progress view is removed on every outcome; "CloseEvent" only closes it, and
                // any other value is passed on as the saved path.
                removeTaggedView("DownloadProcessBar");
                if (savepath.equals("CloseEvent"))
                    return;
                EventPool.EventDispatcher dispatcher = (new EventPool()).new EventDispatcher();
                dispatcher.addListener(closeListener);
                dispatcher.publish(savepath);
            }
        });
        // Each call adds another covering view tagged "DownloadProcessBar"; bringToFront keeps it
        // above the web panel.
        addView(downProcess);
        downProcess.bringToFront();
    }

    @Override
    public void onLayoutParamsChanged(final AbsoluteLayout.LayoutParams rect) {
        setLayoutParams(rect);
        bounds = Setting.getBounds(rect);
        background.setLayoutParams(Setting.makeLayoutParams(0, 0, bounds.width, bounds.height));
        titleText.setLayoutParams(Setting.makeLayoutParams(0, 0, bounds.width, Setting.size60));
        Setting.LayoutBounds textBounds = Setting.getBounds(titleText);

        Setting.LayoutBounds confirmBounds = Setting.getBounds(confirmButton.getLayoutParams());
        Setting.LayoutBounds backBounds = Setting.getBounds(backButton);
        Setting.LayoutBounds cancelBounds = Setting.getBounds(cancelButton);
        confirmBounds.width = 0;
        confirmButton.setLayoutParams(new AbsoluteLayout.LayoutParams(confirmBounds.width, confirmBounds.height,
                (rect.width - cancelBounds.width - confirmBounds.width - backBounds.width - 20) / 2, bounds.height - confirmBounds.height));
        confirmBounds = Setting.getBounds(confirmButton.getLayoutParams());
        backButton.setLayoutParams(new AbsoluteLayout.LayoutParams(backBounds.width, backBounds.height, confirmBounds.right + 10, confirmBounds.top));
        backBounds = Setting.getBounds(backButton);
        cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(cancelBounds.width, cancelBounds.height, backBounds.right + 10, confirmBounds.top));

        webControl.updateLayout(new AbsoluteLayout.LayoutParams(bounds.width, confirmBounds.top - textBounds.bottom - 10, 0, textBounds.bottom));
        // Resizes every child whose tag starts with "DownloadProcessBar" to the full window;
        // children with no tag are skipped.
        for (int i = 0; i < this.getChildCount(); i++) {
            if (this.getChildAt(i).getTag() == null ||
                    !this.getChildAt(i).getTag().toString().startsWith("DownloadProcessBar"))
                continue;
            ((DownloadView) this.getChildAt(i)).resetLayout(
                    new AbsoluteLayout.LayoutParams(bounds.width, bounds.height, 0, 0));
        }
    }

    /**
     * The listener receives "CloseEvent" from the cancel button or a saved path from a finished
     * download.
     */
    public void setCloseListener(EventPool.NoOpListener listener) {
        closeListener = listener;
    }
}
