/*
 * Tilts the workspace pages while scrolling. Each CellLayout within one page of the scroll
 * position is given mode 3, its scroll progress and its index, and is then redrawn.
 */
package com.bramenex.launcher;

import android.view.View;
import android.view.animation.LinearInterpolator;

public class TiltPageTransition extends PageTransform {
    public TiltPageTransition(int effect, String name, String superEffect) {
        super(effect, name, superEffect);
        LinearInterpolator interpolator = new LinearInterpolator();
        Workspace.TiltInterpolator tiltInterpolator = new Workspace.TiltInterpolator(0.5f);

        double maxTiltAngle = Math.toRadians(60.0);
    }

    @Override
    void transformPage(PagedView view, int page) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getPageAt(i);
            if (child == null) {
                continue;
            }
            float pageOffset = view.getScrollProgress(page, child, i);
            // Unlike the other cell transitions, a page exactly at offset 0 is skipped, so a page
            // at rest is neither animated nor redrawn.
            if (pageOffset > -1.0f && pageOffset < 1.0f && pageOffset != 0.0f) {
                ((CellLayout) child).setAnimation(3, pageOffset, i);
                child.invalidate();
            }
        }
    }
}
