/*
 * Makes the workspace pages look like faces of a turning cube. For each page within one page of
 * the scroll position, it starts the CellLayout animation with mode -1. It then derives scale, Y
 * rotation and horizontal shift from the scroll progress and hides any face turned past 90
 * degrees. Pages farther away fall through with identity values, which undoes any earlier cube
 * transform.
 */
package com.bramenex.launcher;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class CubePageTransition extends PageTransform {
    /**
     * Base camera distance, multiplied by the view's density on every frame before it is applied.
     */
    private static float cameraDistance = 6500f;
    /**
     * Scale a page reaches at offset ±1; the scale falls linearly from 1 at offset 0.
     */
    private static float depth = 0.5f;

    public CubePageTransition(int effect, String name, String superEffect) {
        super(effect, name, superEffect);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    void transformPage(PagedView view, int page) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getPageAt(i);
            if (child == null) {
                continue;
            }
            float pageOffset = view.getScrollProgress(page, child, i);
            float alpha = 1.0f;
            float rotationY = 0.0f;
            float translationX = 0.0f;
            float scale = 1.0f;
            float pivotY;
            float pivotX;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();

            if (pageOffset > -1.0f && pageOffset < 1.0f) {
                ((CellLayout) child).setAnimation(-1, pageOffset, i);
                child.invalidate();

                if (pageOffset > 0) {
                    // Right-hand pages: at offset 0.25, scale = 0.75 + 0.125 = 0.875, rotationY =
                    // -45, and the page shifts right by a quarter of its width.
                    scale = 1.0f - pageOffset + pageOffset * depth;
                    // The rotation reaches -90 at offset 0.5, so past halfway the alpha check
                    // below hides the page.
                    rotationY = -90.0f * pageOffset * 2;
                    translationX = w * pageOffset;
                } else {
                    // Left-hand pages mirror this: at offset -0.25, scale is 0.875, rotationY =
                    // 180 - 0.75*180 = 45, and translationX = -w + 0.75w = -0.25w.
                    scale = (1.0f - Math.abs(pageOffset)) + Math.abs(pageOffset) * depth;
                    rotationY = 180.0f - (1.0f - Math.abs(pageOffset)) * 180.0f;
                    translationX = -w + w * (1.0f - Math.abs(pageOffset));
                }

                // Rotate and scale about the center of the page
                pivotX = w / 2.0f;
                pivotY = h / 2.0f;

                float cameraDistance = view.density * CubePageTransition.cameraDistance;
                child.setCameraDistance(cameraDistance);

                // Hide the page once it faces away from the viewer
                if (rotationY >= -90.0f && rotationY <= 90.0f) {
                    alpha = 1.0f;
                } else {
                    alpha = 0.0f;
                }
            } else {
                // Out-of-range pages keep the defaults set above: scale 1, alpha 1 and no rotation
                // or shift.
                pivotX = w / 2.0f;
                pivotY = h / 2.0f;
            }
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(alpha);
            child.setRotationY(rotationY);
            child.setPivotX(pivotX);
            child.setPivotY(pivotY);
            child.setTranslationX(translationX);
        }
    }
}
