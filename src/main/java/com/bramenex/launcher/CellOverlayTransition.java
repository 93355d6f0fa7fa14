/*
 * Uses the same scroll loop as the alpha transition, but passes mode 2 to each nearby CellLayout,
 * with -1 in place of the page index.
 */
package com.bramenex.launcher;

import android.view.View;

public class CellOverlayTransition extends PageTransform {
    public CellOverlayTransition(int effect, String name, String superEffect) {
        super(effect, name, superEffect);
    }

    @Override
    void transformPage(PagedView view, int page) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getPageAt(i);
            if (child == null) {
                continue;
            }
            float pageOffset = view.getScrollProgress(page, child, i);
            if (pageOffset > -1.0f && pageOffset < 1.0f) {
                ((CellLayout) child).setAnimation(2, pageOffset, -1);
                child.invalidate();
            }
        }
    }
}
