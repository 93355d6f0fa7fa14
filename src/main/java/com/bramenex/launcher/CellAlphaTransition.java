/*
 * Runs a per-page cell animation while the workspace scrolls. Each page whose scroll progress lies
 * strictly between -1 and 1 is given mode 0, that progress and its own index, and is then redrawn.
 */
package com.bramenex.launcher;

import android.view.View;

public class CellAlphaTransition extends PageTransform {
    public CellAlphaTransition(int effect, String name, String superEffect) {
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
            // Pages a full page or more away are left untouched and keep whatever state they last
            // had.
            if (pageOffset > -1.0f && pageOffset < 1.0f) {
                ((CellLayout) child).setAnimation(0, pageOffset, i);
                child.invalidate();
            }
        }
    }
}
