/*
 * When the retry dialog is confirmed, the score is submitted again through the callback's window,
 * with the callback's alert setting.
 */
package com.bramenex.minesweeper;

import android.content.DialogInterface;

class RetryListener implements DialogInterface.OnClickListener {
    final SubmitCallback callback;

    RetryListener(SubmitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.window.submitRecord(callback.loading);
    }
}
