package com.bramenex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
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

    /** 拖出去的条目 */
    private ShortcutInfo dragged;

    /**
     * A long-press drags the item out (to the desktop or the recycle bin) and closes the folder.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        dragged = (ShortcutInfo) parent.getItemAtPosition(position);
        launcher.dragLayer.dispatch(view, this, dragged, 0);
        launcher.closeFolder(this);
        return true;
    }

    /**
     * DragLayer reports here whether the target took an item dragged out of this folder; when it
     * did, the item has left the folder's list, so the list is redrawn.
     */
    @Override
    public void onVisibilityChanged(View container, boolean visible) {
        // 放进回收站：这一项删掉
        if (visible && container instanceof DeleteZone) {
            LauncherModel.deleteItem(launcher, dragged);
        }
        if (visible && contentView.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) contentView.getAdapter()).notifyDataSetChanged();
        }
    }
}
