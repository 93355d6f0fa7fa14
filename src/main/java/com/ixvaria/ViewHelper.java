/*
 * Holds one static hook taking a Context and a resource id.
 */
package com.ixvaria;

import android.content.Context;

public class ViewHelper {
    // Does nothing.
    public static void refresh(Context context, int defaultPicResId) {
    }

}
