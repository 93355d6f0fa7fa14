// Stand-in for aFreeRDP, the FreeRDP remote-desktop client library (com.freerdp.afreerdp, not
// served by any registry). What a session connects to, as one string: a typed host name or a saved bookmark's id.
package com.freerdp.afreerdp.domain;

/**
 * 连接目标的引用：主机名或书签编号
 */
public class ConnectionReference {
    private static final String HOSTNAME = "host://";
    private static final String MANUAL_BOOKMARK = "bookmark://";

    public static String getHostnameReference(String hostname) {
        return HOSTNAME + hostname;
    }

    public static String getManualBookmarkReference(long bookmarkId) {
        return MANUAL_BOOKMARK + bookmarkId;
    }

    public static boolean isHostnameReference(String reference) {
        return reference != null && reference.startsWith(HOSTNAME);
    }

    public static boolean isManualBookmarkReference(String reference) {
        return reference != null && reference.startsWith(MANUAL_BOOKMARK);
    }

    public static long getManualBookmarkId(String reference) {
        return Long.parseLong(reference.substring(MANUAL_BOOKMARK.length()));
    }
}
