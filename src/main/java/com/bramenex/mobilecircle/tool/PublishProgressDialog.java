/*
 * Shows a publish progress dialog with a close icon, a progress bar and a percentage text. show
 * builds the dialog and stores its views in fields on the first call or after a dismiss.
 * setProgress and setOnDismissListener act on those fields, so both need show to have run first.
 * dismiss clears only the dialog field; the bar and text fields keep pointing at the old views
 * until the next build.
 */
package com.bramenex.mobilecircle.tool;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramenex.R;

/**
 * 发布进度对话框
 */
public class PublishProgressDialog {
    private Dialog dialog;
    private ImageView closeButton;
    private ProgressBar progressBar;
    private TextView progressText;
    private View contentView;

    public void show(Context context, boolean isLoading) {
        // isLoading takes effect only when the dialog is built here.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            contentView = layoutInflater.inflate(R.layout.view_pubilsh_progress, null);
            ImageView titlePhoto = (ImageView) contentView.findViewById(R.id.iv_title_photo);
            TextView title = (TextView) contentView.findViewById(R.id.title);
            closeButton = (ImageView) contentView.findViewById(R.id.iv_close);
            progressText = (TextView) contentView.findViewById(R.id.tv_progress);
            progressBar = (ProgressBar) contentView.findViewById(R.id.progress_publish);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(isLoading);
            dialog.closeOptionsMenu();
            dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    public void setProgress(int progress) {
        // Passing 0 sets the bar's scale to 200 and resets it, so a run has to begin with
        // setProgress(0) for the doubled values below to fill the bar. Before show the bar field
        // is null and this call throws.
        if (progress == 0) {
            progressBar.setMax(200);
            progressBar.setProgress(0);
            progressText.setText("完成：" + (progress) + "%");
        } else {
            // Values 1 to 100 map to twice their value on the 200 scale, e.g. 37 becomes 74 and
            // 100 fills the bar; values outside 0 to 100 are ignored.
            if (progress <= 100 && progress > 0) {
                progressBar.setProgress(progress * 2);
                progressText.setText("完成：" + (progress) + "%");
            }
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        // Attaches only to an existing dialog; after dismiss, show builds a new dialog without
        // this listener, so it has to be set again.
        if (dialog != null) {
            dialog.setOnDismissListener(dismissListener);
        }
    }
}
