/*
 * Wraps ImageView so that a PhotoAttacher does the scaling. The view itself always draws through
 * its matrix, while scale type, long clicks and image changes are forwarded to the attacher, which
 * is detached when the view leaves its window.
 */
package com.bramenex.mobilecircle.picturebrowse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView implements ZoomableImage {

    private final PhotoAttacher attacher;
    private ScaleType pendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Calls the superclass directly so the view draws by matrix, bypassing the override below
        // that hands scale types to the attacher.
        super.setScaleType(ScaleType.MATRIX);
        attacher = new PhotoAttacher(this);
        // A setScaleType call that arrived while attacher was still null, such as one made from
        // the superclass constructor, was parked in pendingScaleType and is applied now.
        if (null != pendingScaleType) {
            setScaleType(pendingScaleType);
            pendingScaleType = null;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return attacher.getScaleType();
    }

    @Override
    protected void onDetachedFromWindow() {
        attacher.detach();
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // update attacher's drawable
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // update attacher's drawable
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // update attacher's drawable
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // The listener goes to the attacher rather than to the view.
        attacher.setLongClickListener(l);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (attacher != null) {
            attacher.setScaleType(scaleType);
        } else {
            pendingScaleType = scaleType;
        }
    }
}
