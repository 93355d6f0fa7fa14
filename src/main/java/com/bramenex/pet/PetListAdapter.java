/*
 * Backs a list of pet income rows with PetDetailPage items read from the IncomeInfo elements of
 * paged server answers. addPage appends a page, or replaces all rows when firstPage is true, and
 * then notifies the list. getView fills a recycled row through a ViewHolder.
 */
package com.bramenex.pet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;

public class PetListAdapter extends BaseAdapter {
    private Context context;
    ArrayList<PetDetailPage> items = new ArrayList<>();
    /**
     * Loaded once from resources and appended to every coin amount.
     */
    private String coinSuffix;

    public PetListAdapter(Context context) {
        this.context = context;
        coinSuffix = context.getString(R.string.gold_coin);
    }

    /**
     * Adds the pets of one answer page, an IncomeInfo element each (read by PetData.read); the
     * first page replaces the rows.
     */
    public void addPage(XmlDom dom, boolean firstPage) {
        if (firstPage) {
            items.clear();
        }
        // An answer without IncomeInfo elements adds nothing, but a first page still clears the
        // list.
        List<XmlDom> infos = dom.tags("IncomeInfo");
        if (infos != null) {
            for (XmlDom info : infos) {
                PetDetailPage page = new PetDetailPage();
                page.read(info);
                items.add(page);
            }
        }
        notifyDataSetChanged();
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
        // Ids are the positions, so a new first page reuses the ids of the rows it replaced.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Text sizes and padding are set only when a row is first inflated; recycled rows keep
        // them and only get new text.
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
        holder.titleView.setText(petDetailPage.title);
        holder.descView.setText(petDetailPage.describe);
        holder.dateView.setText(petDetailPage.addDate);
        // Coins "20" shows as "+20" followed by the gold_coin string.
        holder.coinView.setText("+" + petDetailPage.coins + coinSuffix);
        return convertView;
    }

    /**
     * Stored in the row's tag, so findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        private TextView   titleView;
        private TextView   descView;
        private TextView   dateView;
        private TextView   coinView;
    }
}
