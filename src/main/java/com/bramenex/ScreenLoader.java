/*
 * An activity with no UI that applies a theme or a font passed in its Intent and then finishes in
 * onCreate. When the Intent carries a ThemeData extra, applyThemeFromIntent records the theme name
 * and package in Setting and copies theme resources through the sdcard tree into the cache
 * directory. It then saves style settings, resets font and wallpaper settings, clears the image
 * and background caches and sends a theme-changed broadcast. Without that extra, only a font
 * choice in the Para extra is saved. Any exception ends the work at that step, and the activity
 * still finishes.
 */
package com.bramenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bramenex.mobiletool.ThemeData;
import com.sollanix.data.FileUtils;
import com.sollanix.mobiletool.Setting;

import java.io.File;

public class ScreenLoader extends Activity {
	/**
	 * Copies theme resources in two hops: from the storage root to the sdcard tree, then from the
	 * sdcard tree into a fresh cache directory. The second hop runs whenever the sdcard tree
	 * exists, even if the first hop found no source or threw.
	 */
	private void copyThemeResources() {
		File srcFiles = new File(Setting.getStorageRoot(this)
				+ "/theme_res/win/");
		File dstFiles = new File(Setting.sdcardRoot + "/theme_res/win/");
		if (srcFiles.exists()) {
			try {
				FileUtils.copyDirectory(srcFiles, dstFiles);
			} catch (Exception e) {
			}
		}

		// 主题资源放到手机缓存目录
		File themeRes = new File(this.getCacheDir() + "/theme_res/win/");
		// The cache copy is deleted first so files from a previous theme are not mixed with the
		// new ones.
		FileUtils.deleteDir(themeRes.getAbsolutePath());
		if (!themeRes.exists()) {
			themeRes.mkdirs();
		}

		// 拷贝主题
		if (dstFiles.exists()) {
			try {
				FileUtils.copyDirectory(dstFiles, themeRes);
				// themeResRoot points to the cache only if the copy finished; after a failed copy it
				// points to the sdcard tree.
				Setting.themeResRoot = themeRes.getPath();
			} catch (Exception e) {
				Setting.themeResRoot = dstFiles.getPath();
			}
		}
	}

	/**
	 * Clears the user data path and the font and wallpaper choices, turns the icon mask and
	 * notifications back on, and deletes the saved background image. Setting.loadThemeSettings is
	 * called last, after all of these saves.
	 */
	private void resetSettings() {
		Setting.userDataPath = "";

		Setting.saveSetting(this, "CurrentFontName", "");
		Setting.saveSetting(this, "DecorCurrentWallpaper", "");
		Setting.saveSetting(this, "DecorCurrentFont", "");
		Setting.showIconMask = true;
		Setting.saveBoolSetting(this, "isShowIconMask",
				true);
		// The icon mask flag is recorded both as a saved setting and through putBoolFlag.
		Setting.putBoolFlag("isShowIconMask", Setting.showIconMask);

		Setting.hasNotification = true;
		Setting.saveBoolSetting(this, "isShowWorkspaceText", true);

		Setting.saveSetting(this, "FAVOR_SET_WALLPAPER", "true");

		// 删除已保存的桌面背景
		File mwall = new File(Setting.storageDir + "bg_v.jpg");
		if (mwall.exists()) {
			mwall.delete();
		}
		Setting.loadThemeSettings(this);
	}

	private void applyFontFromIntent() {
		// 以下是切换字体的代码
		Intent intent = getIntent();
		String apply = intent.getStringExtra("Para");
		// Para values have the form DecorCurrentFont_<name>. For example, DecorCurrentFont_Sans
		// saves Sans, while DecorCurrentFont_Delete saves an empty font name. Any other value is
		// left alone.
		if (apply != null && apply.startsWith("DecorCurrentFont_")) {
			if (apply.equals("DecorCurrentFont_Delete")) {
				Setting.saveSetting(this, "DecorCurrentFont", "");
			} else {
				String font = apply.substring("DecorCurrentFont_".length());
				Setting.saveSetting(this, "DecorCurrentFont", font);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 以下是切换主题的代码
		applyThemeFromIntent(getIntent());
		// finish runs right after the work, so the activity does not stay on screen. The boolean
		// result of applyThemeFromIntent is not used.
		finish();
	}

	private boolean applyThemeFromIntent(Intent intent) {
		try {
			if (intent != null
					&& intent
							.hasExtra("{00D2DF54-B448-415F-AB7C-E0C6B6D3E608}")) {
				ThemeData themeData = intent
						.getParcelableExtra("{00D2DF54-B448-415F-AB7C-E0C6B6D3E608}");

				boolean disableRestart = intent.getBooleanExtra(
						"ScreenLoader.DISABLE_RESTART", false);

				// 把主题包名跟主题名设置进去
				Setting.themeName = themeData.primary;
				Setting.themePackage = themeData.secondary;

				Setting.themeStateFlag = false;
				Setting.themeAppliedFlag = true;

				// 拷贝主题到当前资源路径
				copyThemeResources();

				Setting.saveSetting(this, "ThemeName", Setting.themeName);
				Setting.saveSetting(this, "ThemePackage", Setting.themePackage);

				// 分别保留Windows与Favor风格的主题包设置
				if (Setting.themePackage.contains("windowsstyle")) {
					Setting.saveSetting(this, "ThemePackageForWindows",
							Setting.themePackage);
				}
				if (Setting.themePackage.contains("favorstyle")) {
					Setting.saveSetting(this, "ThemePackageForFavor",
							Setting.themePackage);
				}

				// Desktop font styling is cleared only for packages whose name contains
				// windowsstyle.
				if (Setting.themePackage.contains("windowsstyle")) {
					// 清除桌面字体的样式设置
					Setting.saveSetting(this, "DesktopFontColor", "");
					Setting.saveSetting(this, "DesktopFontBold", "");
					Setting.saveSetting(this, "DesktopFontUnderLine", "");
					Setting.saveSetting(this, "DesktopFontItalic", "");
					Setting.saveSetting(this, "DesktopFontShadow", "");
					Setting.saveSetting(this, "DesktopFontSize", "");
				}

				// Windows10 is kept as it is. Any other current style is saved as "4" and switched
				// to DefaultWindow.
				if (Setting.systemStyle != Setting.SystemStyle.Windows10) {
					Setting.saveSetting(this, "SystemStyle", "4");
					Setting.systemStyle = Setting.SystemStyle.DefaultWindow;
				} else {
					Setting.saveSetting(this, "SystemStyle", "5");
					Setting.systemStyle = Setting.SystemStyle.Windows10;
				}

				// 重置一些设置
				resetSettings();

				// 更新图标缓存
				Setting.clearImageCache(this);

				// Runs after every setting and cache step above, so all of those are done before
				// the broadcast goes out.
				notifyThemeChanged(disableRestart);

				return true;
			} else {
				applyFontFromIntent();
			}
		} catch (Exception e) {
		}

		return false;
	}

	private void notifyThemeChanged(boolean disableRestart) {
        Setting.deleteBackgroundCache(this);

        Intent intent = new Intent();
        // An implicit broadcast with this action and no extras.
        intent.setAction("com.moban.theme.changed");
        sendBroadcast(intent);
	}
}
