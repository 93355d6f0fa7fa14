/*
 * Shows one mixed list of recharge packages, group-sale offers, section titles and a top banner in
 * a RecyclerView, choosing the row kind from each item's runtime type. The caller supplies the
 * items through setItems, where a null entry stands for the banner and a String for a title.
 * Selection lives in the beans themselves: tapping a recharge or group row moves the selection
 * within that kind, posts the tapped bean on the default EventBus and redraws every row.
 * getSelectedRecharge and getSelectedGroupSale read that flag back later. setLayoutWidth must be
 * called before the banner row is created, because its holder sizes the image from itemWidth.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bramenex.R;
import com.bramenex.mobilecircle.entity.GroupMBInfo;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.FontedTextView;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RechargeGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter; setItems copies entries into it rather than keeping the caller's list.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Width in pixels, read only when a top holder is built; it stays 0 until setLayoutWidth is
     * called.
     */
    int itemWidth;

    private Context context;

    public RechargeGroupAdapter(Context context) {
        this.context = context;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null item maps to the banner before any instanceof test, and any other unmatched object
     * falls back to the recharge type.
     */
    @Override
    public int getItemViewType(int position) {
        Object obj = items.get(position);
        if (obj == null)
            return DataType.Top.getValue();
        if (obj instanceof GroupMBInfo.GroupSaleListBean)
            return DataType.Group_Item.getValue();
        if (obj instanceof GroupMBInfo.RechargeListBean)
            return DataType.Recharge_Item.getValue();
        if (obj instanceof String)
            return DataType.Title.getValue();
        return DataType.Recharge_Item.getValue();
    }

    /**
     * Recomputes the view type from the item and casts the item to the matching bean type, so the
     * item and holder kinds line up with getItemViewType.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        int type = getItemViewType(position);
        if (DataType.Top.getValue() == type) {
            bindTopItem(holder);
        } else if (DataType.Recharge_Item.getValue() == type) {
            bindRechargeItem(holder, (GroupMBInfo.RechargeListBean) item);
        } else if (DataType.Group_Item.getValue() == type) {
            bindGroupItem(holder, (GroupMBInfo.GroupSaleListBean) item);
        } else if (DataType.Title.getValue() == type) {
            bindTitle(holder, (String) item);
        }
    }

    /**
     * Title rows need no layout file: they are a plain FontedTextView built in code and styled in
     * TitleHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (DataType.Top.getValue() == viewType) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.recharge_group_item_top, null);
            return new ViewTopHolder(convertView);
        }
        if (DataType.Recharge_Item.getValue() == viewType) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.recharge_item, null);
            return new ViewHolder(convertView);
        }
        if (DataType.Group_Item.getValue() == viewType) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.recharge_group_item, null);
            return new ViewGroupHolder(convertView);
        }
        if (DataType.Title.getValue() == viewType) {
            FontedTextView title = new FontedTextView(context);
            return new TitleHolder(title);
        }
        return null;
    }

    /**
     * Clears before adding so old and new entries never mix, then redraws the whole list.
     */
    public void setItems(List<Object> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    /**
     * Returns the first recharge bean whose flag is set, or null when none is selected or the list
     * is empty.
     */
    public GroupMBInfo.RechargeListBean getSelectedRecharge() {
        for (int i = 0; i < items.size(); i++) {
            Object item = getItem(i);
            if (item != null && item instanceof GroupMBInfo.RechargeListBean) {
                GroupMBInfo.RechargeListBean rechargeBean = (GroupMBInfo.RechargeListBean) item;
                if (rechargeBean.isSelected()) {
                    return rechargeBean;
                }
            }
        }
        return null;
    }

    /**
     * Only the width is kept; the height in the params is ignored.
     */
    public void setLayoutWidth(AbsoluteLayout.LayoutParams layoutParams) {
        itemWidth = layoutParams.width;
    }


    /**
     * The numbers are the view-type ids handed to RecyclerView, so each must stay distinct.
     */
    public enum DataType {
        Top(1),
        Recharge_Item(2),
        Title(3),
        Group_Item(4);

        private int value;

        DataType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Styling is set once at creation; binding only changes the text.
     */
    class TitleHolder extends RecyclerView.ViewHolder {

        FontedTextView title;

        public TitleHolder(View itemView) {
            super(itemView);
            title = (FontedTextView) itemView;
            title.setTextSize(Setting.scaleMedium(14));
            title.setTextColor(Color.DKGRAY);
            title.setPadding(Setting.size20, Setting.size15, Setting.size15, Setting.size15);
        }
    }

    private void bindTitle(RecyclerView.ViewHolder holder, String item) {
        TitleHolder titleHolder = (TitleHolder) holder;
        titleHolder.title.setText(item);

    }

    private void bindRechargeItem(RecyclerView.ViewHolder holder, final GroupMBInfo.RechargeListBean rechargeBean) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_title.setText(rechargeBean.getMoBi() + "云豆");
        // An empty tip hides the tips view entirely, so it takes no space in the row.
        if (TextUtils.isEmpty(rechargeBean.getTips())) {
            viewHolder.tv_title_tips.setVisibility(View.GONE);
        } else {
            viewHolder.tv_title_tips.setVisibility(View.VISIBLE);
            viewHolder.tv_title_tips.setText(rechargeBean.getTips());
        }
        viewHolder.tv_money.setText("￥" + rechargeBean.getPrice());
        viewHolder.tv_old_money.setText("￥" + rechargeBean.getOrgPrice());
        // Both branches set a background because a recycled view may still carry the other state.
        if (rechargeBean.isSelected()) {
            viewHolder.rl_content.setBackgroundResource(R.drawable.bg_pay_select);
        } else {
            viewHolder.rl_content.setBackgroundResource(R.drawable.bg_pay_normal);
        }
        // The listener is replaced on every bind so it always refers to the bean now shown in this
        // row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the first selected recharge bean, which keeps a single selection as
                // long as at most one was selected before. Group beans are left alone, so one
                // recharge and one group offer can be selected at the same time.
                for (int i = 0; i < items.size(); i++) {
                    Object item = getItem(i);
                    if (item != null && item instanceof GroupMBInfo.RechargeListBean) {
                        GroupMBInfo.RechargeListBean _rechargeBean = (GroupMBInfo.RechargeListBean) item;
                        if (_rechargeBean.isSelected()) {
                            _rechargeBean.setSelected(false);
                            break;
                        }
                    }
                }
                // Example: if the tapped bean was already selected, the loop above clears it and
                // this toggle sets it back, so tapping the selected row leaves it selected;
                // tapping another row moves the selection there.
                rechargeBean.setSelected(!rechargeBean.isSelected());
                // Listeners receive the tapped bean itself, with its new flag already set.
                EventBus.getDefault().post(rechargeBean);
                // The whole list is redrawn because the previously selected row also changes
                // background.
                notifyDataSetChanged();
            }
        });
    }

    private void bindGroupItem(RecyclerView.ViewHolder holder, final GroupMBInfo.GroupSaleListBean groupBean) {
        ViewGroupHolder groupHolder = (ViewGroupHolder) holder;
        groupHolder.tv_title.setText(groupBean.getTitle());
        // The ratio is shown as a percentage inside brackets, e.g. a ratio of 5 appears as 5%.
        groupHolder.tv_title_tips.setText("(返" + groupBean.getRatio() + "%云豆)");
        if (groupBean.isSelected()) {
            groupHolder.ll_content.setBackgroundResource(R.drawable.bg_pay_select);
        } else {
            groupHolder.ll_content.setBackgroundResource(R.drawable.bg_pay_normal);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same single-selection step as for recharge rows, limited to group-sale beans;
                // tapping the selected offer leaves it selected.
                for (int i = 0; i < items.size(); i++) {
                    Object item = getItem(i);
                    if (item != null && item instanceof GroupMBInfo.GroupSaleListBean) {
                        GroupMBInfo.GroupSaleListBean _rechargeBean = (GroupMBInfo.GroupSaleListBean) item;
                        if (_rechargeBean.isSelected()) {
                            _rechargeBean.setSelected(false);
                            break;
                        }
                    }
                }
                groupBean.setSelected(!groupBean.isSelected());
                EventBus.getDefault().post(groupBean);
                notifyDataSetChanged();

            }
        });
    }

    /**
     * Only the click target is set here; the banner's size is fixed when the holder is created.
     */
    private void bindTopItem(RecyclerView.ViewHolder holder) {
        ViewTopHolder viewHolder = (ViewTopHolder) holder;
        viewHolder.iv_collage_handbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help page under the configured server base URL.
                AppIntents.openUrl(context, Setting.defaultServerUrl + "help/GroupSale/index.html");
            }
        });
    }

    class ViewTopHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_collage_handbook)
        ImageView iv_collage_handbook;

        public ViewTopHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            iv_collage_handbook.setScaleType(ImageView.ScaleType.FIT_XY);
            // Keeps a 1019:72 width-to-height ratio with integer division, e.g. an itemWidth of
            // 500 gives a height of 35; with itemWidth still 0, both sides are 0.
            AppIntents.setViewSize(iv_collage_handbook, itemWidth, itemWidth * 72 / 1019);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        FontedTextView tv_title;
        @BindView(R.id.tv_title_tips)
        FontedTextView tv_title_tips;
        @BindView(R.id.ll_content)
        LinearLayout ll_content;
        @BindView(R.id.tv_money)
        FontedTextView tv_money;
        @BindView(R.id.tv_old_money)
        FontedTextView tv_old_money;
        @BindView(R.id.rl_content)
        RelativeLayout rl_content;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // setFlags replaces the paint's whole flag set, so anti-aliasing is passed again
            // alongside the strike-through on the original price.
            tv_old_money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        }
    }

    /**
     * ll_content is bound as a plain View because only its background changes.
     */
    class ViewGroupHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        FontedTextView tv_title;
        @BindView(R.id.tv_title_tips)
        FontedTextView tv_title_tips;
        @BindView(R.id.ll_content)
        View ll_content;

        public ViewGroupHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Same scan as getSelectedRecharge, but for group-sale beans; returns null when none is
     * selected.
     */
    public GroupMBInfo.GroupSaleListBean getSelectedGroupSale() {

        for (int i = 0; i < items.size(); i++) {
            Object item = getItem(i);
            if (item != null && item instanceof GroupMBInfo.GroupSaleListBean) {
                GroupMBInfo.GroupSaleListBean rechargeBean = (GroupMBInfo.GroupSaleListBean) item;
                if (rechargeBean.isSelected()) {
                    return rechargeBean;
                }
            }
        }
        return null;
    }

}
