/*
 * Builds content URIs for the moban table of the com.bramenex.settings provider, with a notify
 * query flag. For example, buildUri(7, false) gives .../moban/7?notify=false.
 */
package com.bramenex.launcher;

import android.net.Uri;

public final class MobanContract implements MobanColumns {
    static final Uri CONTENT_URI=Uri.parse("content://com.bramenex.settings/moban?notify=true");
    static final Uri CONTENT_URI_NO_NOTIFY=Uri.parse("content://com.bramenex.settings/moban?notify=false");

    static Uri buildUri(long id, boolean notify) {
        return Uri.parse("content://com.bramenex.settings/moban" + "/"+ id+"?notify="+notify);
    }
}
