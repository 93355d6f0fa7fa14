/*
 * Empty subclass of Android's Intent that adds no fields or behaviour.
 */
package com.bramenex.content;

import android.content.Intent;

public class LauncherIntent extends Intent {
}
