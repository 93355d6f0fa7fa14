package com.bramenex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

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
     * The folder shows or hides with the container it was dragged from.
     */
    @Override
    public void onVisibilityChanged(View container, boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }
}
