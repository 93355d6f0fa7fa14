/*
 * Pairs a name string with a View; both are set once in the constructor and exposed only through
 * getters.
 */
package com.bramenex.views;

import android.view.View;

public class NamedView {
    private String name;
    private View view;

    public NamedView(String name, View view) {
        this.name = name;
        this.view = view;
    }

    public String getName() {
        return name;
    }

    public View getView() {
        return view;
    }
}
