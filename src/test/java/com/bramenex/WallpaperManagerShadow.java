package com.bramenex;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * Stands in for Robolectric's own shadow of WallpaperManager, whose methods name
 * android.app.wallpaper.WallpaperDescription, a class the SDK 35 android-all jar lacks: reflecting on
 * that shadow fails, so WallpaperManager.getInstance threw. The real WallpaperManager runs instead.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
}
