/*
 * Grid adapter for the images of one folder. Each cell loads dirPath/name through GlideUtil, and a
 * tap toggles that full path in the static selectedPaths list, capped at
 * SelectImagesHelper.maxSelectCount. Because the list is static, selections survive switching to
 * another folder's adapter and are counted together. Every change that is accepted calls the
 * SelectionChangeListener, so the caller can refresh its count.
 */
package com.bramenex.mobilecircle.imageloader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bramenex.R;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.sollanix.mobiletool.ToastUtils;

import java.util.LinkedList;
import java.util.List;

public class ImageGridAdapter extends BaseListAdapter<String> {

    /**
     * The list stores full paths rather than bare names, so files with the same name in different
     * folders stay distinct.
     */
    public static List<String> selectedPaths = new LinkedList<String>();
    private SelectionChangeListener selectListener;
    private Context adapterContext;
    private String dirPath;

    public interface SelectionChangeListener {
        void onSelectionChanged();
    }

    public ImageGridAdapter(Context context, List<String> items, int itemLayout, String dirPath, SelectionChangeListener listener) {
        super(context, items, itemLayout);
        this.dirPath = dirPath;
        this.adapterContext = context;
        this.selectListener = listener;
    }

    @Override
    public void bindView(ViewHolder holder, final String name) {

        final ImageView imageView = (ImageView) holder.findView(R.id.id_item_image);
        final ImageView selectView = (ImageView) holder.findView(R.id.id_item_select);

        GlideUtil.loadImage(adapterContext, dirPath + "/" + name, imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt here because SelectImagesHelper.clearSelection sets it to
                // null.
                if (selectedPaths == null) {
                    selectedPaths = new LinkedList<String>();
                }
                if (selectedPaths.contains(dirPath + "/" + name)) {
                    selectedPaths.remove(dirPath + "/" + name);
                    selectView.setImageResource(R.drawable.picture_unselected);
                    selectListener.onSelectionChanged();
                } else if (SelectImagesHelper.maxSelectCount == 1) {
                    selectedPaths.clear();
                    selectedPaths.add(dirPath + "/" + name);
                    selectView.setImageResource(R.drawable.pictures_selected);
                    selectListener.onSelectionChanged();
                    notifyDataSetChanged();
                } else if (selectedPaths.size() < SelectImagesHelper.maxSelectCount) {
                    selectedPaths.add(dirPath + "/" + name);
                    selectView.setImageResource(R.drawable.pictures_selected);
                    selectListener.onSelectionChanged();
                } else {
                    // The limit is passed as the format argument of dialog_message1.
                    ToastUtils.show(String.format(adapterContext.getString(R.string.dialog_message1), "" + SelectImagesHelper.maxSelectCount));
                }
            }
        });
        // The tick is set on every bind because cells are reused; this keeps a recycled cell from
        // showing another image's mark.
        if (selectedPaths != null && selectedPaths.contains(dirPath + "/" + name)) {
            selectView.setImageResource(R.drawable.pictures_selected);
        } else {
            selectView.setImageResource(R.drawable.picture_unselected);
        }
    }
}
