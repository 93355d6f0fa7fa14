/*
 * Fades each page by its distance from the scroll position. Pages within one page get alpha 1 -
 * |offset|, so a page 0.3 away is drawn at 0.7.
 */
package com.bramenex.launcher;

import android.view.View;
import android.view.animation.LinearInterpolator;

public class FadePageTransition extends PageTransform {

    private LinearInterpolator interpolator = new LinearInterpolator();

    public FadePageTransition(int effect, String name, String superEffect) {
        super(effect, name, superEffect);
    }

    @Override
    void transformPage(PagedView view, int page) {
        // The base transform does nothing, so this call has no visible effect.
        super.transformPage(view, page);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getPageAt(i);
            if (child == null) {
                continue;
            }
            float pageOffset = view.getScrollProgress(page, child, i);
            if (pageOffset > -1.0f && pageOffset < 1.0f) {
                // A linear interpolator returns its input unchanged, so the alpha equals 1 -
                // |offset|.
                float alpha = interpolator.getInterpolation((1.0f - Math.abs(pageOffset)));
                child.setAlpha(alpha);
            } else {
                // Pages a full page or more away get alpha |offset|, for example 1 at exactly one
                // page.
                child.setAlpha(interpolator.getInterpolation(Math.abs(pageOffset)));
            }
        }
    }
}
