/*
 * Holds one app's icon, package, label, class name and category, which starts empty.
 */
package com.bramenex.control;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public Drawable icon;
    public String packageName;
    public String label;
    public String className;
    public String category = "";
}
