/*
 * Lists product entries in an adapter-backed list view; each row shows an image, a title, the
 * current price and a crossed-out original price. Rows are recycled through a holder stored in the
 * view's tag, so the view lookups and text styling run only when a new view is inflated, while
 * every call refills the contents.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.data.TaoBaoInfo;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;

public class TaoBaoAdapter extends SafeAdapter {

    Context context;
    List<TaoBaoInfo.TbkUatmFavoritesItemGetResponseBean.ResultsBean.UatmTbkItemBean> items = new ArrayList<>();
    /**
     * Icon edge length in pixels, applied to both width and height.
     */
    private int itemSize;

    public TaoBaoAdapter(Context context) {
        this.context = context;
        itemSize = Setting.size60;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Out-of-range positions return null instead of throwing.
        if (items.size() > i) {
            return items.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ItemHolder holder;
        // Read straight from the list, so position must be below getCount.
        final TaoBaoInfo.TbkUatmFavoritesItemGetResponseBean.ResultsBean.UatmTbkItemBean uatmTbkItemBean = items.get(position);
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_taobao_item, null);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.oldPrice = (TextView) convertView.findViewById(R.id.tv_oldPrice);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            // Text sizes are applied only to new views; recycled views keep them.
            holder.price.setTextSize(Setting.scaleMedium(16));
            holder.oldPrice.setTextSize(Setting.scaleMedium(12));
            holder.title.setTextSize(Setting.scaleMedium(14));
            holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // setFlags replaces the whole flag set, so only this call's value remains:
            // strike-through plus anti-aliasing.
            holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Applied on every call so recycled views also get the fixed icon size.
        AppIntents.setViewSize(holder.icon, itemSize, itemSize);
        // A null entry leaves the row's image and texts unchanged.
        if (uatmTbkItemBean != null) {
            GlideUtil.loadImage(context, uatmTbkItemBean.getPict_url(), holder.icon);
            holder.title.setText(uatmTbkItemBean.getTitle());
            holder.price.setText("￥" + uatmTbkItemBean.getZk_final_price_wap());
            holder.oldPrice.setText("￥" + uatmTbkItemBean.getReserve_price());
        }
        return convertView;
    }

    private class ItemHolder {
        public ImageView icon;
        TextView oldPrice;
        TextView title;
        TextView price;
    }
}
