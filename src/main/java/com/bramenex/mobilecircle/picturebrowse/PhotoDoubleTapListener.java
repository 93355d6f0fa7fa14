/*
 * Turns double taps on a zoomable photo into a three-step zoom cycle and single taps into
 * callbacks. It reads scales, the displayed image rectangle and the tap listeners from the
 * PhotoAttacher it holds. The attacher can be swapped or cleared through setAttacher, and with
 * none set both tap handlers return false.
 */
package com.bramenex.mobilecircle.picturebrowse;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoDoubleTapListener implements GestureDetector.OnDoubleTapListener {

    private PhotoAttacher attacher;

    public PhotoDoubleTapListener(PhotoAttacher attacher) {
        setAttacher(attacher);
    }

    public void setAttacher(PhotoAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (attacher == null) return false;
        try {
            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();
            // Cycles minimum to mid to max and back, zooming about the tap point: with mid 2 and
            // max 3, a scale of 1.5 goes to 2, a scale of 2 goes to 3, and 3 or more goes back to
            // the minimum.
            if (scale < attacher.getMidScale()) {
                attacher.setScale(attacher.getMidScale(), x, y, true);
            } else if (scale >= attacher.getMidScale() && scale < attacher.getMaxScale()) {
                attacher.setScale(attacher.getMaxScale(), x, y, true);
            } else {
                attacher.setScale(attacher.getMinScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        // Reports the double tap as handled even when the index exception above was swallowed.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (attacher == null) return false;
        ImageView imageView = attacher.getImageView();
        if (null != attacher.getOnPhotoTapListener()) {
            final RectF displayRect = attacher.getDisplayRect();
            if (null != displayRect) {
                final float x = event.getX(), y = event.getY();
                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {
                    // Tap position relative to the displayed photo
                    float relativeX = (x - displayRect.left) / displayRect.width();
                    // Gives the tap as a fraction of the photo's size: with left 100 and width
                    // 400, a tap at x 300 becomes 0.5.
                    float relativeY = (y - displayRect.top) / displayRect.height();
                    attacher.getOnPhotoTapListener().onPhotoTap(imageView, relativeX, relativeY);
                    return true;
                }
            }
        }
        // Reached for taps outside the photo or when no photo listener is set; it returns false
        // even after the view listener fires.
        if (null != attacher.getOnViewTapListener()) attacher.getOnViewTapListener().onViewTap(imageView, event.getX(), event.getY());
        return false;
    }
}
