/*
 * Records a new gesture for an app and handles the case where it is too close to one already
 * stored. When a stroke is finished in the capture dialog, it is matched against the shared
 * GestureLibrary. If it matches an existing entry, the user is asked whether to replace it.
 * Otherwise the gesture is saved straight away. After saving, a caller-supplied callback is
 * notified; with no callback, the gesture list is written to disk instead.
 */
package com.bramenex;

import android.content.Context;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;

import com.bramenex.mobilecircle.tool.ResultCallback;
import com.sollanix.control.CommonDialog;
import com.sollanix.mobiletool.SystemInfo;

import java.util.ArrayList;

class AddGestureListener implements GestureOverlayView.OnGesturePerformedListener {
    final GestureUtil util;
    final Context context;
    final SystemInfo.PInfo info;
    /**
     * The capture dialog that hosts the overlay; it is handed to saveGesture, which dismisses it
     * only after the library save succeeds.
     */
    final CommonDialog dialog;
    final ResultCallback callback;

    AddGestureListener(GestureUtil util, Context context, SystemInfo.PInfo info, CommonDialog dialog, ResultCallback callback) {
        this.util = util;
        this.context = context;
        this.info = info;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, final Gesture gesture) {
        ArrayList<Prediction> result = util.library.recognize(gesture);
        String matchName = null;
        if (result != null && result.size() > 0) {
            double best = 0;
            for (Prediction prediction : result) {
                // Keeps the highest score above 2.0, whatever the list order; e.g. scores 1.5, 3.2
                // and 2.4 give the 3.2 entry, while 1.5 and 1.9 leave matchName null.
                if (prediction.score > 2.0 && prediction.score > best) {
                    matchName = prediction.name;
                    best = prediction.score;
                }
            }
        }
        if (matchName != null) {
            // A separate yes/no dialog; the capture dialog is not touched here, and on yes
            // OverwriteConfirmListener removes the matched entry and saves this gesture.
            final CommonDialog dialog = new CommonDialog(context);
            dialog.setDialogTitle(context.getString(R.string.Tips));
            dialog.setMessageText(context.getString(R.string.GestureListExist));
            dialog.setIconId(R.drawable.icon_question);
            dialog.setConfirmButton(context.getString(R.string.yes), new OverwriteConfirmListener(this, matchName, gesture));
            dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } else {
            // A thumbnail is drawn only when a callback exists, because saveGestureInfos refuses
            // to write while any GestureInfo holds a bitmap.
            Bitmap bitmap = callback == null ? null : gesture.toBitmap(128, 128, 10, 0xFFFF0000);
            util.saveGesture(gesture, info, dialog, bitmap);
            // With a callback the caller refreshes its own view, and the list is persisted later;
            // without one, the list is written now.
            if (callback != null) {
                callback.onResult(null);
            } else {
                util.saveGestureInfosAsync(context);
            }
        }
    }
}
