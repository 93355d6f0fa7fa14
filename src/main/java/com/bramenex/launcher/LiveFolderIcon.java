/*
 * Builds the desktop icon for a live folder and acts as a drop target that accepts nothing, since
 * its drag callbacks are empty and onDrop returns false.
 */
package com.bramenex.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bramenex.R;

public class LiveFolderIcon extends FolderIcon {
	public LiveFolderIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	static LiveFolderIcon createIcon(int layoutId, Launcher launcher, ViewGroup container,
			LiveFolderInfo folderInfo) {
		// The layout's root must be a LiveFolderIcon. Attaching is left to the caller, since
		// attachToRoot is false.
		LiveFolderIcon icon = (LiveFolderIcon) LayoutInflater.from(launcher).inflate(layoutId, container, false);
		final Resources resources = launcher.getResources();
		Drawable d = folderInfo.icon;
		// Without its own icon, the folder uses the default folder drawable and iconSet is marked
		// true on the info.
		if (d == null) {
			d = resources.getDrawable(R.drawable.ic_launcher_folder);
			folderInfo.iconSet = true;
		}
		icon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
		// The label is set only when CellSizeHelper does not hide icon text.
		if (!CellSizeHelper.isIconTextHidden(launcher)) {
			icon.setText(folderInfo.title);
		}
		// The tag carries the folder info to the launcher, which is the click listener for this
		// view.
		icon.setTag(folderInfo);
		icon.setOnClickListener(launcher);
		return icon;
	}

	public LiveFolderIcon(Context context) {
		super(context);
	}

	/**
	 * The drag callbacks give no highlight or feedback.
	 */
	@Override
	public void onDragStart(VisibilityListener source, int x, int y, int xOffset, int yOffset, Object dragInfo) {

	}

	@Override
	public void onDragMove(VisibilityListener source, int x, int y, int xOffset, int yOffset, Object dragInfo) {

	}

	@Override
	public void onDragEnter(VisibilityListener source, int x, int y, int xOffset, int yOffset, Object dragInfo) {

	}

	@Override
	public void onDragLeave(VisibilityListener source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	@Override
	public boolean onDrop(VisibilityListener source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		// Every drop is refused, so dragged items are not added to a live folder.
		return false;
	}
}
