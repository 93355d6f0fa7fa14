/*
 * Shows a list of payment methods, each with an icon, its type name and a status line. setPayList
 * copies the given entries into the adapter's own list and redraws. getView then picks the status
 * text and color from whether the method is bound and from the withdrawMode fixed at construction.
 */
package com.bramenex.mobilecircle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramenex.R;
import com.bramenex.mobilecircle.entity.LoginDate.PayListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式列表
 */

public class PayWayAdapter extends BaseAdapter {
    private int withdrawMode;
    /**
     * Owned by the adapter and never reassigned, so it is never null; setPayList only replaces its
     * contents.
     */
    private ArrayList<PayListBean> payList = new ArrayList<>();
    private Context context;

    public PayWayAdapter(Context context, int withdrawMode) {
        this.withdrawMode = withdrawMode;
        this.context = context;
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the adapter. A null
     * argument makes addAll throw.
     */
    public void setPayList(List<PayListBean> list) {
        payList.clear();
        payList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return payList == null ? 0 : payList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the bean at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayWayViewHolder viewHolder;
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.list_item_payway, null);
            viewHolder = new PayWayViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PayWayViewHolder) convertView.getTag();
        }
        PayListBean info = payList.get(position);
        Glide.with(context).load(info.getIcon()).centerCrop().placeholder(R.color.detail_icon_color)
                .crossFade().into(viewHolder.icon);
        viewHolder.title.setText(info.getPayType());
        // There are three outcomes. A bound method shows "点击提现" when withdrawMode is 0 and "已开通"
        // for any other mode, both in grey. An unbound method shows "未开通" in red. The color is set
        // on every path because recycled rows keep their previous color.
        if (info.isHasBind()) {
            if (withdrawMode == 0) {
                viewHolder.status.setText("点击提现");
            } else {
                viewHolder.status.setText("已开通");
            }
            viewHolder.status.setTextColor(context.getResources().getColor(R.color.text_color_666));
        } else {
            viewHolder.status.setText("未开通");
            viewHolder.status.setTextColor(context.getResources().getColor(R.color.red));
        }
        return convertView;
    }

    private class PayWayViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView status;
    }
}
