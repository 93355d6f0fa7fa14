/*
 * Callback told when a container view becomes visible or hidden.
 */
package com.bramenex.launcher;

import android.view.View;

interface VisibilityListener {
    public void onVisibilityChanged(View container, boolean visible);
}
