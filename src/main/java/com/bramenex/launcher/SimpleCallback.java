/*
 * Callback for being shown and hidden.
 */
package com.bramenex.launcher;

interface SimpleCallback {
    void onShow();
    void onHide();
}
