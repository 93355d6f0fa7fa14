/*
 * Renders group-sale entries as list rows, each with a countdown clock, a remaining-count line, an
 * avatar and an action button styled by the entry's status code. updateList replaces or appends
 * the backing list and redraws. getView reuses rows through an ItemHolder kept in the view tag, so
 * each status branch must reset every widget that another branch changes. Tapping a row opens the
 * detail window or the result prompt, depending on the multiSelect flag and the status. When a
 * row's clock finishes, a fixed string event is posted on the default EventBus so a subscriber can
 * reload the list.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.mobilecircle.entity.GroupSaleList.GroupInfoListBean;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.widget.CustomDigitalClock;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GroupSaleListAdapter extends BaseAdapter {

    private List<GroupInfoListBean> groups = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private boolean multiSelect = false;
    /**
     * Scaled once in the constructor to a Setting.size15 square and shared by all rows;
     * setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws a drawable with the
     * bounds it already carries.
     */
    Drawable surplusIcon;

    public GroupSaleListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        int size = Setting.size15;
        surplusIcon = AppIntents.getScaledDrawable(
                context, R.drawable.icon_surplus,
                size, size);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ItemHolder itemHolder;
        View view;
        if (convertView == null) {
            itemHolder = new ItemHolder();
            // Inflating with a null root drops the layout params from the XML, so explicit
            // AbsListView params with a fixed height from resources are set below.
            view = inflater.inflate(
                    R.layout.adapter_clock_item, null);
            itemHolder.clock = (CustomDigitalClock) view.findViewById(R.id.remainTime);
            itemHolder.stillCountText = view.findViewById(R.id.tv_stillcount);
            itemHolder.goButton = view.findViewById(R.id.tv_go);
            itemHolder.groupTitle = view.findViewById(R.id.tv_group_title);
            itemHolder.captain = view.findViewById(R.id.tv_captain);
            itemHolder.nick = view.findViewById(R.id.tv_nick);
            itemHolder.avatar = view.findViewById(R.id.iv_head);
            itemHolder.tipsIcon = view.findViewById(R.id.iv_tips);
            itemHolder.startTimeOrTips = view.findViewById(R.id.tv_starttime_or_tips);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, context.getResources()
                    .getDimensionPixelSize(R.dimen.scroll_groupsale_list_item_height)));
            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
            view = convertView;
        }
        final GroupInfoListBean info = groups.get(position);
        // Set on every bind because a recycled row's clock may still count toward another entry's
        // end time.
        itemHolder.clock.setEndTime(AppIntents.parseDateMillis(info.getEndDate()));

        itemHolder.nick.setText(info.getNickName());
        itemHolder.groupTitle.setText(info.getTitle());
        GlideUtil.loadCircleImage(context, info.getHeadUrl(), R.drawable.ic_setting_user, itemHolder
                .avatar);
        // Statuses 0 and 1 show the running clock and the remaining count, while 2 and 3 hide the
        // clock and show the end date. Any other value leaves whatever styling the recycled row
        // last had.
        if (info.getStatus() == 0) {
            itemHolder.goButton.setText("去拼团");
            // The count sits in a font tag so only the number takes the accent colour; for a
            // stillCount of 2 the markup has 2 between the font tags.
            itemHolder.stillCountText.setText(Html.fromHtml("还差<font color= '#f6344c'>" + info
                    .getStillCount() + "</font>人拼成"));
            itemHolder.stillCountText.setTextColor(Color.DKGRAY);
            itemHolder.startTimeOrTips.setTextColor(0xff666666);
            itemHolder.startTimeOrTips.setText("剩余");
            itemHolder.startTimeOrTips.setCompoundDrawables(surplusIcon, null, null, null);
            itemHolder.captain.setBackgroundResource(R.drawable.bg_comm_btn_yellow);
            itemHolder.goButton.setBackgroundResource(R.drawable.bg_comm_btn_red);
            itemHolder.clock.setVisibility(View.VISIBLE);
            itemHolder.tipsIcon.setVisibility(View.GONE);
        } else if (info.getStatus() == 1) {
            itemHolder.goButton.setText("正在拼团");
            itemHolder.stillCountText.setTextColor(Color.DKGRAY);
            itemHolder.startTimeOrTips.setText("剩余");
            itemHolder.startTimeOrTips.setTextColor(0xff666666);
            itemHolder.startTimeOrTips.setCompoundDrawables(surplusIcon, null, null, null);
            itemHolder.clock.setVisibility(View.VISIBLE);
            itemHolder.stillCountText.setText(Html.fromHtml("还差<font color= '#f6344c'>" + info
                    .getStillCount() + "</font>人拼成"));
            itemHolder.captain.setBackgroundResource(R.drawable.bg_comm_btn_yellow);
            itemHolder.goButton.setBackgroundResource(R.drawable.bg_comm_btn_red);
            itemHolder.tipsIcon.setVisibility(View.GONE);
        } else if (info.getStatus() == 2) {
            // The clock is hidden here, and the raw end-date string from the entry takes the place
            // of the countdown label, with its icon cleared.
            itemHolder.goButton.setText("已失效");
            itemHolder.stillCountText.setTextColor(0xff999999);
            itemHolder.stillCountText.setText("结束时间");
            itemHolder.clock.setVisibility(View.GONE);
            itemHolder.startTimeOrTips.setText(info.getEndDate());
            itemHolder.startTimeOrTips.setTextColor(0xff999999);
            itemHolder.startTimeOrTips.setCompoundDrawables(null, null, null, null);
            itemHolder.captain.setBackgroundResource(R.drawable.bg_comm_btn_grey);
            itemHolder.goButton.setBackgroundResource(R.drawable.bg_comm_btn_grey);
            itemHolder.tipsIcon.setVisibility(View.VISIBLE);
            itemHolder.tipsIcon.setImageResource(R.drawable.bg_groupsale_tips_invalid);
        } else if (info.getStatus() == 3) {
            itemHolder.goButton.setText("拼团成功");
            itemHolder.stillCountText.setTextColor(0xff999999);
            itemHolder.startTimeOrTips.setTextColor(0xff999999);
            itemHolder.stillCountText.setText("结束时间");
            itemHolder.startTimeOrTips.setText(info.getEndDate());
            itemHolder.startTimeOrTips.setCompoundDrawables(null, null, null, null);
            itemHolder.clock.setVisibility(View.GONE);
            itemHolder.captain.setBackgroundResource(R.drawable.bg_comm_btn_grey);
            itemHolder.goButton.setBackgroundResource(R.drawable.bg_comm_btn_grey);
            itemHolder.tipsIcon.setImageResource(R.drawable.bg_groupsale_tips_success);
            itemHolder.tipsIcon.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind so it captures this position's entry; otherwise a
        // recycled row would open the previous entry's id.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With multiSelect on, every row opens the detail window. Otherwise only status 1
                // opens it, and every other status opens the result prompt.
                if (multiSelect) {
                    WindowLauncher.showCollageDetail(context, info.getId() + "");
                } else {
                    if (info.getStatus() == 1) {//正在拼团
                        WindowLauncher.showCollageDetail(context, info.getId() + "");
                    } else {
                        WindowLauncher.showCollageResultPrompt(context, info.getId() + "");
                    }
                }
            }
        });

        // Replaced on every bind, so only the entry bound most recently drives the refresh when
        // this row's countdown reaches its end.
        itemHolder.clock.setListener(new CustomDigitalClock.ClockListener() {
            @Override
            public void onNearEnd() {

            }

            @Override
            public void onFinished() {
                requestRefresh(info);
            }

        });
        return view;
    }

    /**
     * 布局数据填充
     */
    private class ItemHolder {

        private CustomDigitalClock clock;
        private TextView stillCountText;
        private TextView goButton;
        private TextView groupTitle;
        public TextView captain;
        private TextView nick;
        private TextView startTimeOrTips;
        private ImageView avatar;
        public ImageView tipsIcon;
    }

    /**
     * No redraw is triggered; the click listener reads this field at click time, so the change
     * applies to the next tap.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }


    /**
     * With clear true the list is replaced, and with false the new entries are appended after the
     * current ones; duplicates are not filtered. A null list makes addAll throw.
     */
    public void updateList(List<GroupInfoListBean> list, boolean clear) {

        if (clear) {
            groups.clear();
        }

        groups.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * Subscribers must match this exact string to react; the event carries no entry data.
     */
    public void requestRefresh(GroupInfoListBean bean) {
        EventBus.getDefault().post("REFRESH_GROUP_SALE_LIST");
    }
}
