/*
 * Edits a remote desktop bookmark, or creates one when none is given, in a form sized from the
 * screen. The constructor fills the fields from an existing ManualBookmark. Save writes the fields
 * back, inserts or updates through the bookmark gateway, hands the bookmark to the callback and
 * calls reportTag, while cancel only calls reportTag.
 */
package com.bramenex;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.freerdp.afreerdp.application.GlobalApp;
import com.freerdp.afreerdp.domain.BookmarkBase;
import com.freerdp.afreerdp.domain.ManualBookmark;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.sollanix.mobiletool.BooleanUtils;

public class RemoteDesktopEditWindow extends SuperWindow {

    private TextView saveButton;
    private TextView cancelButton;
    private EditText hostEdit;
    private EditText portEdit;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText labelEdit;
    private View rootView;
    BookmarkBase bookmark;
    private ResultCallback callback;

    public RemoteDesktopEditWindow(Context context, BookmarkBase bookmark, ResultCallback callback) {
        super(context);
        this.bookmark = bookmark;
        this.callback = callback;

        // The unqualified Setting here is the com.bramenex one, and the rest come from
        // com.sollanix.
        int maxBitmapSize = com.sollanix.mobiletool.Setting.maxHeight;
        int halfMaximumSize = maxBitmapSize / 2;
        int statusBarHeight = Setting.showStatusBar ? com.sollanix.mobiletool.Setting.statusBarHeight : 0;
        // The top starts one sixth of the maximum height below the status bar, whose height counts
        // only when the bar is shown.
        int top_start = statusBarHeight + maxBitmapSize / 6;
        // The form's lower bound is half the maximum height in landscape and five sixths of it in
        // portrait.
        int top_double_start = !com.sollanix.mobiletool.Setting.isPortrait() ? halfMaximumSize : maxBitmapSize * 5 / 6;
        int size5 = com.sollanix.mobiletool.Setting.size5;
        // Width is eight ninths of the screen less 4, with a left margin of one eighteenth that
        // centres it; a 1080 screen gives width 956 at x 60. The top is pushed down by gapMedium,
        // and the height is reduced by gapMedium and size5.
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(com.sollanix.mobiletool.Setting.screenWidth * 8 / 9 - 4, top_double_start - com.sollanix.mobiletool.Setting.gapMedium - size5, com.sollanix.mobiletool.Setting.screenWidth / 18, top_start + com.sollanix.mobiletool.Setting.gapMedium);

        setBackable(false);
        setLayoutParams(layoutParams);

        rootView = View.inflate(context, R.layout.layout_remotedesktop_edit, null);

        saveButton = (TextView) rootView.findViewById(R.id.button_save);
        cancelButton = (TextView) rootView.findViewById(R.id.button_cancel);
        hostEdit = (EditText) rootView.findViewById(R.id.edit_host);
        portEdit = (EditText) rootView.findViewById(R.id.edit_port);
        usernameEdit = (EditText) rootView.findViewById(R.id.edit_username);
        passwordEdit = (EditText) rootView.findViewById(R.id.edit_password);
        labelEdit = (EditText) rootView.findViewById(R.id.edit_label);

        if (bookmark != null) {
            // An existing bookmark is read as a ManualBookmark through get().
            hostEdit.setText(((ManualBookmark) bookmark.get()).getHostname());
            portEdit.setText(((ManualBookmark) bookmark.get()).getPort() + "");
            usernameEdit.setText(((ManualBookmark) bookmark.get()).getUsername());
            passwordEdit.setText(((ManualBookmark) bookmark.get()).getPassword());
            labelEdit.setText(((ManualBookmark) bookmark.get()).getLabel());
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new ManualBookmark is made only in the create case; the field then holds it
                // for the rest of this click.
                if (RemoteDesktopEditWindow.this.bookmark == null)
                    RemoteDesktopEditWindow.this.bookmark = new ManualBookmark();

                RemoteDesktopEditWindow.this.bookmark.setPassword(passwordEdit.getText().toString());
                RemoteDesktopEditWindow.this.bookmark.setUsername(usernameEdit.getText().toString());
                ((ManualBookmark) RemoteDesktopEditWindow.this.bookmark.get()).setHostname(hostEdit.getText().toString());
                ((ManualBookmark) RemoteDesktopEditWindow.this.bookmark.get()).setLabel(labelEdit.getText().toString());
                // A parsed port of 0 falls back to the number in the field's hint.
                int port = BooleanUtils.toInt(portEdit.getText().toString());
                if (port == 0)
                    port = BooleanUtils.toInt(portEdit.getHint().toString());
                ((ManualBookmark) RemoteDesktopEditWindow.this.bookmark.get()).setPort(port);

                // This bookmark is the constructor argument, which stays as passed, so a window
                // opened without one inserts and one opened with a bookmark updates, even after
                // the field was filled above.
                if (bookmark == null)
                    GlobalApp.getManualBookmarkGateway().insert(RemoteDesktopEditWindow.this.bookmark);
                else
                    GlobalApp.getManualBookmarkGateway().update(RemoteDesktopEditWindow.this.bookmark);

                if (RemoteDesktopEditWindow.this.callback != null)
                    RemoteDesktopEditWindow.this.callback.onResult(RemoteDesktopEditWindow.this.bookmark);

                reportTag();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportTag();
            }
        });

        addView(rootView, new AbsoluteLayout.LayoutParams(
                layoutParams.width,
                layoutParams.height,
                0, 0
        ));
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        if (rootView != null) {
            // rootView is detached first because a view that already has a parent cannot be added
            // again; it is then re-added at the new size.
            removeAllViews();
            addView(rootView, new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, 0, 0));
        }
    }

    @Override
    public void onRemoved() {

    }

    @Override
    public AbsoluteLayout.LayoutParams buildLayoutParams() {
        // Uses the same screen-derived geometry as the constructor but without the gapMedium,
        // size5 and 4-pixel insets: width is eight ninths of the screen and height is
        // top_double_start, placed at (screenWidth / 18, top_start).
        int maxBitmapSize = com.sollanix.mobiletool.Setting.maxHeight;
        int halfMaximumSize = maxBitmapSize / 2;
        int statusBarHeight = Setting.showStatusBar ? com.sollanix.mobiletool.Setting.statusBarHeight : 0;
        int top_start = statusBarHeight + maxBitmapSize / 6;
        int top_double_start = !com.sollanix.mobiletool.Setting.isPortrait() ? halfMaximumSize : maxBitmapSize * 5 / 6;
        int screenWidth = com.sollanix.mobiletool.Setting.screenWidth;
        return new AbsoluteLayout.LayoutParams(screenWidth * 8 / 9, top_double_start, screenWidth / 18, top_start);
    }
}
