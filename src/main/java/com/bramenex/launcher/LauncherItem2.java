/*
 * Launcher item that adds a display title and an enabled flag to ItemInfo.
 */
package com.bramenex.launcher;

class LauncherItem2 extends ItemInfo {
    CharSequence title;
    boolean enabled;
}
