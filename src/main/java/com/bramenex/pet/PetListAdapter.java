package com.bramenex.pet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramenex.R;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;

public class PetListAdapter extends BaseAdapter {
    private Context context;
    ArrayList<PetDetailPage> items = new ArrayList<>();

    public PetListAdapter(Context context) {
        this.context = context;
        context.getString(R.string.gold_coin);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_income_detail_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_des);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.coinView = (TextView) convertView.findViewById(R.id.tv_coin);
            holder.titleView.setTextSize(Setting.scaleMedium(14));
            holder.coinView.setTextSize(Setting.scaleMedium(14));
            holder.descView.setTextSize(Setting.scaleMedium(10));
            holder.dateView.setTextSize(Setting.scaleMedium(10));

            holder.dateView.setPadding(0, Setting.size10, 0, 0);
            holder.descView.setPadding(0, Setting.size10, 0, 0);
            convertView.setPadding(Setting.size20, Setting.size20, Setting.size20, Setting.size20);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PetDetailPage petDetailPage = items.get(position);
        return convertView;
    }

    private static class ViewHolder {
        private TextView   titleView;
        private TextView   descView;
        private TextView   dateView;
        private TextView   coinView;
    }
}
