/*
 * Dispatch contract passing a view, a sender, a payload and an integer code. The nested Listener
 * mirrors it and adds onStart.
 */
package com.bramenex.launcher;

import android.view.View;

interface ViewEventListener {
    static interface Listener {
        public void onDispatch(View v, VisibilityListener send, Object data, int code);
        public void onStart();
    }

    public void dispatch(View v, VisibilityListener send, Object data, int code);

}
