package com.bramenex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * 用户自己建的文件夹（FolderInfo），条目可以拖出去。
 */
public class UserFolder extends Folder implements VisibilityListener {

    public UserFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    LauncherItem2 getInfo() {
        return info;
    }

    /**
     * Lists every shortcut put into the folder.
     */
    @Override
    void loadContents(LauncherItem2 folderInfo) {
        super.loadContents(folderInfo);
        setContentAdapter(new AppsAdapter(launcher, ((FolderInfo) folderInfo).items, null));
    }

    /**
     * DragLayer reports here whether the target took an item dragged out of this folder; when it
     * did, the item has left the folder's list, so the list is redrawn.
     */
    @Override
    public void onVisibilityChanged(View container, boolean visible) {
        if (visible && contentView.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) contentView.getAdapter()).notifyDataSetChanged();
        }
    }
}
