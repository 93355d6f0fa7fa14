/*
 * Shows a folder on the launcher and acts as a drop target for items dragged onto it.
 * createFolderIcon inflates the icon, picks its closed and open drawables from the selected theme
 * with built-in fallbacks, and sets the launcher and folder fields the drag methods need. While a
 * drag hovers over the icon it switches to the open drawable, and it switches back to the closed
 * one when the drag leaves. An accepted drop adds the item to the folder and records the move
 * through the model.
 */
package com.bramenex.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bramenex.R;
import com.sollanix.mobiletool.Setting;

public class FolderIcon extends BubbleTextView implements DragHandler {
    private Drawable closedIcon;
    private Drawable openIcon;
    private Launcher launcher;
    private FolderInfo folderInfo;

    public FolderIcon(Context context) {
        super(context);
    }

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static FolderIcon createFolderIcon(int layoutResId, Launcher launcher, ViewGroup group,
                                       FolderInfo folderInfo) {
        FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(layoutResId, group, false);
        Drawable closedFolderDrawable = null;
        Drawable openFolderDrawable = null;
        Resources resources = launcher.getResources();
        // A theme equal to the default string uses the built-in drawables. Any other value is
        // treated as a package name, and each of the two drawables falls back on its own.
        String theme = CellSizeHelper.getThemePackage(launcher, "Windows.Default theme");
        if (theme.equals("Windows.Default theme")) {
            closedFolderDrawable = resources.getDrawable(R.drawable.ic_launcher_folder);
            openFolderDrawable = resources.getDrawable(R.drawable.ic_launcher_folder_open);
        } else {
            closedFolderDrawable = loadThemeDrawable(launcher, launcher.getPackageManager(), theme, "ic_launcher_folder");
            if (closedFolderDrawable == null) {
                closedFolderDrawable = resources.getDrawable(R.drawable.ic_launcher_folder);
            }
            openFolderDrawable = loadThemeDrawable(launcher, launcher.getPackageManager(), theme, "ic_launcher_folder_open");
            if (openFolderDrawable == null) {
                openFolderDrawable = resources.getDrawable(R.drawable.ic_launcher_folder_open);
            }
        }
        icon.closedIcon = closedFolderDrawable;
        icon.openIcon = openFolderDrawable;
        icon.setCompoundDrawablesWithIntrinsicBounds(null, closedFolderDrawable, null, null);
        if (!CellSizeHelper.isIconTextHidden(launcher)) {
            icon.setText(folderInfo.title);
        }
        icon.setTag(folderInfo);
        icon.setOnClickListener(launcher);
        icon.folderInfo = folderInfo;
        icon.launcher = launcher;
        return icon;
    }

    /**
     * Returns null when the package cannot be loaded or has no drawable with that name;
     * getIdentifier returns 0 for a missing name.
     */
    static Drawable loadThemeDrawable(Context context, PackageManager packageManager, String theme, String drawableName) {
        Drawable drawable = null;
        Resources resources = null;
        try {
            resources = packageManager.getResourcesForApplication(theme);
        } catch (Exception e) { // package does not exist
        }
        if (resources != null) {
            int resourceId = resources.getIdentifier(drawableName, "drawable", theme);
            if (resourceId != 0) {
                drawable = resources.getDrawable(resourceId);
            }
        }
        return drawable;
    }


    @Override
    public void onDragStart(VisibilityListener dragSource, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // Called by the drag layer only after onDrop has accepted the item. dragInfo must be a
        // ShortcutInfo, or the cast throws.
        ShortcutInfo item = (ShortcutInfo) dragInfo;
        folderInfo.addItem(item);
        LauncherModel.moveItem(launcher, item, folderInfo.id, 0, Setting.getScreenOrientation(), 0, 0, false);
    }

    @Override
    public void onDragEnter(VisibilityListener dragSource, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    @Override
    public void onDragMove(VisibilityListener dragSource, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        setCompoundDrawablesWithIntrinsicBounds(null, openIcon, null, null);
    }

    @Override
    public void onDragLeave(VisibilityListener dragSource, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        setCompoundDrawablesWithIntrinsicBounds(null, closedIcon, null, null);
    }

    @Override
    public boolean onDrop(VisibilityListener dragSource, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // Also called as a probe while the drag layer hit-tests, so it only decides and changes
        // nothing. Items of types 0, 1, 10001 and 10002 are accepted unless their container is
        // already this folder. Every other type is refused.
        ItemInfo item = (ItemInfo) dragInfo;
        switch (item.itemType) {
            case 0:
            case 1:
            case 10001:
            case 10002:
                if (item.container != folderInfo.id) {
                    return true;
                }
                break;
        }
        return false;
    }
}
