/*
 * Base page transition: it keeps only the effect id, and its transformPage does nothing.
 */
package com.bramenex.launcher;

public class PageTransform {
    int effect;

    public PageTransform(int effect, String name, String superEffect) {
        this.effect = effect;
    }

    void transformPage(PagedView view, int page) {
    }
}
