package com.bramenex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.bramenex.R;

/**
 * 打开的文件夹：一个列表或网格（id folder_content），点击条目启动它。
 */
public class Folder extends LinearLayout implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    Launcher launcher;
    /** 文件夹的数据 */
    LauncherItem2 info;
    /** 显示文件夹内容的列表或网格 */
    AbsListView contentView;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        launcher = Launcher.getInstance(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = (AbsListView) findViewById(R.id.folder_content);
        contentView.setOnItemClickListener(this);
        contentView.setOnItemLongClickListener(this);
    }

    /**
     * The items are shortcuts; a click starts the shortcut's intent, or runs the desktop function
     * of an "android.wincustome." shortcut as a desktop icon does.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ShortcutInfo && ((ShortcutInfo) item).intent != null) {
            String uri = ((ShortcutInfo) item).intent.toUri(0);
            if (uri.contains("android.wincustome.")) {
                launcher.handleShortcutAction(view, (ShortcutInfo) item, uri);
            } else {
                launcher.startIntentSafely(((ShortcutInfo) item).intent, view);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    void setContentAdapter(ListAdapter adapter) {
        contentView.setAdapter(adapter);
    }

    void onOpen() {
        contentView.requestFocus();
    }

    /**
     * The desktop takes the focus back.
     */
    void onClose() {
        if (launcher != null && launcher.getWorkspace() != null) {
            launcher.getWorkspace().requestFocus();
        }
    }

    void loadContents(LauncherItem2 folderInfo) {
        this.info = folderInfo;
    }
}
