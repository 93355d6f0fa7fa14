/*
 * Shows a detail card for one file: its icon, a title made of the base name plus a label, and
 * lines for name, path, size and modification time. The constructor inflates the layout into this
 * view and fills it from the IconifiedText right away. The close button removes the card from the
 * launcher's desktop layout and then runs onRemoved.
 */
package com.bramenex;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

public class FileDetailWindow extends SuperWindow {
    /**
     * Kept for string lookups and for reaching the launcher in close.
     */
    private Context windowContext;
    private View rootView;
    private TextView contentView;
    private TextView titleView;
    private MyImageView titlePhoto, closeButton;

    public FileDetailWindow(Context context, IconifiedText text,
                            AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.windowContext = context;
        setLayoutParams(layoutParams);
        setClickable(true);
        setFocusable(true);
        rootView = View.inflate(context, R.layout.view_file_detail, this);
        rootView.setOnTouchListener(dragListener);
        // Must run after the inflation above, because populate finds every child view in rootView.
        populate(text);
    }

    /**
     * Drops the extension at the last dot of the final segment, then keeps the text after the last slash. For example,
     * "/sdcard/docs/a.txt" gives "/sdcard/docs/a" and then "a". A name with neither character is
     * returned unchanged.
     */
    private String getBaseName(String fileName) {
        // The +1 keeps a leading dot: for "/x/.hidden" the dot sits right after the slash, so the
        // name stays whole, and ".bashrc" is likewise kept.
        if (fileName.lastIndexOf(".") > fileName.lastIndexOf("/") + 1) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        if (fileName.indexOf("/") != -1) {
            // split drops trailing empty strings, so "/a/b/" yields the segment "b".
            String[] all = fileName.split("/");
            fileName = all[all.length - 1];
        }
        return fileName;
    }

    private void close() {
        // Removal is skipped when no launcher instance exists, but onRemoved still runs.
        if (Launcher.getInstance(windowContext) != null) {
            Launcher.getInstance(windowContext).desktopLayout.removeView(this);
        }
        onRemoved();
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
    }

    private void populate(IconifiedText iconifiedText) {
        titlePhoto = (MyImageView) rootView.findViewById(R.id.iv_title_photo);

        titleView = (TextView) rootView.findViewById(R.id.title);

        closeButton = (MyImageView) rootView.findViewById(R.id.iv_close);

        contentView = (TextView) rootView.findViewById(R.id.tv_context);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                close();
            }
        });

        // The icon and the name lines are derived from mText, while the path line uses getText().
        titlePhoto.setImageBitmap(Setting.getPathIcon(windowContext, iconifiedText.mText));
        titleView.setText(getBaseName(iconifiedText.mText) + " " + windowContext.getString(R.string.file_attribute));
        // Each line is a localized label, a colon and three spaces, then the value; size and time
        // go through Setting's formatters.
        contentView.setText(windowContext.getString(R.string.file_name) + ":   " + getBaseName(iconifiedText.mText) + "\n" +
                windowContext.getString(R.string.file_path) + ":   " + iconifiedText.getText() + "\n" +
                windowContext.getString(R.string.file_sice) + ":   " + Setting.formatSizeString(iconifiedText.fileSize) + "\n" +
                windowContext.getString(R.string.edit_time) + ":   " + Setting.formatDateMillis(iconifiedText.modifyDate) + "\n"
        );
    }

}
