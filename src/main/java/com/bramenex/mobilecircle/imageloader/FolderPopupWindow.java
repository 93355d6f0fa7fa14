/*
 * Popup that lists image folders. initData finds the list view in the inflated content, sizes it
 * to the popup and binds a BaseListAdapter row showing each folder's name, cover image and count.
 * initListeners forwards a row tap to the registered OnFolderSelectListener with that folder. Both
 * run from the base constructor, initData first, so listView is set before the click listener is
 * attached.
 */
package com.bramenex.mobilecircle.imageloader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bramenex.R;

import java.util.List;

public class FolderPopupWindow  extends BasePopupWindow<ImageFolder>{

    private ListView listView;
    private int popupWidth, popupHeight;
    private OnFolderSelectListener folderListener;


    public interface OnFolderSelectListener {
        void onFolderSelected(ImageFolder folder);
    }

    public FolderPopupWindow(int w, int h,
                             List<ImageFolder> items, View parent) {
        super(parent, w, h, true, items);
        popupWidth = w;
        popupHeight = h;
    }

    public void setOnFolderSelectedListener(OnFolderSelectListener listener) {
        // The click listener reads folderListener at tap time, so the listener can be set after
        // construction. Taps before then do nothing.
        this.folderListener = listener;

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (folderListener != null) {
                    // position indexes items directly, which lines up with the rows because the
                    // adapter is built on the same list.
                    folderListener.onFolderSelected(items.get(position));
                }
            }
        });

    }

    @Override
    public void initData() {
        listView = (ListView) findView(R.id.id_list_dir);
        // initData runs inside the super constructor, before popupWidth and popupHeight are set,
        // so the size comes from the popup itself.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(getWidth(), getHeight());
        listView.setLayoutParams(layoutParams);
        listView.setAdapter(new BaseListAdapter<ImageFolder>(context, items, R.layout.view_list_dir_item) {
            @Override
            public void bindView(ViewHolder holder, ImageFolder obj) {
                holder.setText(R.id.id_dir_item_name, obj.getDirName());
                holder.setImageUrl(R.id.id_dir_item_image, obj.getCoverPath());

                // 张 follows the count, so a folder of 12 images shows "12张".
                holder.setText(R.id.id_dir_item_count, obj.getImageCount() + "张");
            }

        });
    }

    @Override
    protected void applyArgs(Object... args) {

    }



}
