/*
 * Handles "yes" on the overwrite prompt. It deletes the similar gesture that was matched, then
 * saves the new stroke through the same steps as a gesture with no match.
 */
package com.bramenex;

import android.content.DialogInterface;
import android.gesture.Gesture;
import android.graphics.Bitmap;

class OverwriteConfirmListener implements DialogInterface.OnClickListener {
    final String name;
    final Gesture gesture;
    final AddGestureListener addGestureListener;

    OverwriteConfirmListener(AddGestureListener addGestureListener, String name, Gesture gesture) {
        this.addGestureListener = addGestureListener;
        this.name = name;
        this.gesture = gesture;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        // The old entry is removed first; saveGesture then calls library.save(), which writes both
        // changes to the file.
        addGestureListener.util.removeGesture(name);
        // A thumbnail is drawn only for the callback path, matching AddGestureListener.
        Bitmap bitmap = addGestureListener.callback == null ? null : gesture.toBitmap(128, 128, 10, 0xFFFF0000);
        addGestureListener.util.saveGesture(gesture, addGestureListener.info, addGestureListener.dialog, bitmap);
        if (addGestureListener.callback != null) {
            addGestureListener.callback.onResult(null);
        } else {
            addGestureListener.util.saveGestureInfosAsync(addGestureListener.context);
        }
    }
}
