/*
 * Shows recharge options in a RecyclerView, with each item's flag doubling as its view type: -1 is
 * a custom-amount input, -2 a banner image, -3 a spacer that hosts a keyboard helper, and any
 * other value a fixed-price option. Selection is single across all items: a click clears every
 * flag, selects the clicked item and redraws. The fixed option and the input also post the item on
 * the default EventBus. getSelectedItem reads that state back. setListWidth must run before any
 * banner holder is created, because the banner's size is fixed in its constructor.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.mobilecircle.GroupSaleBanner;
import com.bramenex.mobilecircle.entity.RechargeInfo;
import com.bramenex.mobilecircle.tool.StringUtils;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppIntents;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RechargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<RechargeInfo.RechargeListBean> items = new ArrayList<>();
    private Context context;
    /**
     * Created by the first SpacerHolder and shared by later ones; releaseKeyboard destroys and
     * clears it so the next SpacerHolder builds a new helper.
     */
    GroupSaleBanner keyboardHelper;
    /**
     * Pixel width taken from setListWidth; it stays 0 until then, which gives a banner of zero
     * size.
     */
    int listWidth;

    public RechargeAdapter(Context context) {
        this.context = context;
    }

    public RechargeInfo.RechargeListBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Items with the same flag share holders, and the same value selects the holder in
        // onCreateViewHolder and the bind path in onBindViewHolder.
        return items.get(position).getFlag();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        RechargeInfo.RechargeListBean item = getItem(position);

        if (-1 == item.getFlag()) {
            bindInputItem(holder, item);
        } else if (-2 == item.getFlag()) {
            bindBanner(holder);
        } else if (-3 == item.getFlag()) {
            bindSpacer(holder);
        } else {
            bindRechargeItem(holder, item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(-1 == viewType) {
            //充值自定义
            View view = LayoutInflater.from(context).inflate(R.layout.recharge_item_input, null);
            return new InputHolder(view);
        } else if (-2 == viewType ) {
            //拼团banner
            ImageView view = new ImageView(context);
            return new BannerHolder(view);
        } else if (-3 == viewType) {
            //键盘站位
            LinearLayout secondLevelChildView = new LinearLayout(context);
            return new SpacerHolder(secondLevelChildView);
        }

        // Every flag other than -1, -2 and -3 falls through to the fixed-price layout.
        View view = LayoutInflater.from(context).inflate(R.layout.recharge_item, null);
        return new RechargeHolder(view);
    }

    private void bindRechargeItem(RecyclerView.ViewHolder holder, final RechargeInfo.RechargeListBean item) {

        RechargeHolder viewHolder = (RechargeHolder) holder;
        viewHolder.title.setText(item.getTitle());

        // A null or empty tip hides the label; a recycled row therefore never shows the previous
        // option's tip.
        if(TextUtils.isEmpty(item.getTips())) {
            viewHolder.titleTips.setVisibility(View.GONE);
        }else {
            viewHolder.titleTips.setVisibility(View.VISIBLE);
            viewHolder.titleTips.setText(item.getTips());
        }

        // When both prices match, the struck-through original price is hidden. INVISIBLE keeps its
        // space, so rows stay aligned; for 30 and 30 it hides, and for 30 and 50 the second value
        // is shown.
        if (item.getRealPrice() == item.getOrgPrice()) {
            viewHolder.oldMoney.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.oldMoney.setVisibility(View.VISIBLE);
            viewHolder.oldMoney.setText("\uffe5" + item.getOrgPrice());
        }
        viewHolder.money.setText("\uffe5" + item.getRealPrice());

        if (item.isSelected()) {
            viewHolder.content.setBackgroundResource(R.drawable.bg_pay_select);
        } else {
            viewHolder.content.setBackgroundResource(R.drawable.bg_pay_normal);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop also clears the clicked item, so the toggle that follows always leaves
                // it selected; tapping a selected option does not deselect it.
                for (RechargeInfo.RechargeListBean bean : items) {
                    bean.setSelected(false);
                }
                item.setSelected(!item.isSelected());
                // The item itself is posted, so subscribers receive its current price and
                // selection.
                EventBus.getDefault().post(item);
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Appends only; nothing here removes items.
     */
    public void addItems(List<RechargeInfo.RechargeListBean> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void releaseKeyboard() {
        if (keyboardHelper != null) {
            keyboardHelper.onDestroy();
            keyboardHelper = null;
        }
    }

    private void bindInputItem(RecyclerView.ViewHolder holder, final RechargeInfo.RechargeListBean item) {

        final InputHolder inputHolder = (InputHolder) holder;
        inputHolder.title.setText(item.getTitle());
        // The tip is shown as a hint inside the empty input, not as a separate label.
        inputHolder.priceInput.setHint(item.getTips());

        if (item.isSelected()) {
            inputHolder.content.setBackgroundResource(R.drawable.bg_pay_select);
            // The cursor is shown only while this input is the selected option.
            inputHolder.priceInput.setCursorVisible(true);
        } else {
            inputHolder.content.setBackgroundResource(R.drawable.bg_pay_normal);
            inputHolder.priceInput.setCursorVisible(false);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (RechargeInfo.RechargeListBean bean : items) {
                    bean.setSelected(false);
                }
                // As with fixed options, the preceding loop makes this toggle always select the
                // item; no event is posted for this click.
                item.setSelected(!item.isSelected());
                notifyDataSetChanged();
            }
        });

        // The holder is rebound to other items, so the previous watcher is removed first;
        // otherwise it would keep updating an older item and post events twice.
        if (inputHolder.priceWatcher != null) {
            inputHolder.priceInput.removeTextChangedListener(inputHolder.priceWatcher);
        }
        inputHolder.priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-parses the whole field into the item's real price and posts
                // the item, so subscribers track the typed amount live.
                item.setRealPrice(StringUtils.parseIntSafe(inputHolder.priceInput.getText()
                        .toString()));
                EventBus.getDefault().post(item);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        inputHolder.priceInput.addTextChangedListener(inputHolder.priceWatcher);

        // Runs for each touch event, not once per tap, so a drag can post the item several times.
        // Returning false lets the EditText still handle focus and cursor placement.
        inputHolder.priceInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Only an unselected input clears the other options and redraws, which avoids a
                // redraw on every touch while it is already selected.
                if (!item.isSelected()) {
                    for (RechargeInfo.RechargeListBean bean : items) {
                        bean.setSelected(false);
                    }
                    item.setSelected(!item.isSelected());
                    notifyDataSetChanged();
                }
                item.setRealPrice(StringUtils.parseIntSafe(inputHolder.priceInput.getText()
                        .toString()));
                EventBus.getDefault().post(item);
                AppIntents.showKeyboardFor(inputHolder.priceInput, context);
                return false;
            }
        });
    }

    /**
     * Returns the first selected item. With none selected it falls back to the first item whatever
     * its flag, and returns null for an empty list.
     */
    public RechargeInfo.RechargeListBean getSelectedItem() {
        for (RechargeInfo.RechargeListBean item : items) {
            if (item.isSelected()) {
                return item;
            }
        }
        return items.size() > 0 ? items.get(0) : null;
    }

    class InputHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private EditText priceInput;
        private TextWatcher priceWatcher;
        private View content;

        public InputHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            priceInput = (EditText) itemView.findViewById(R.id.et_price);
            content = itemView.findViewById(R.id.rl_content);
            // Forces the content area to match its parent's width, whatever width the XML gives.
            ViewGroup.LayoutParams params = content.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            content.setLayoutParams(params);
        }
    }

    class SpacerHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;

        public SpacerHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView;
            // Only the first spacer holder creates the helper; later spacers get an empty layout
            // until releaseKeyboard clears the field.
            if (keyboardHelper == null) {
                keyboardHelper = new GroupSaleBanner(context, layout);
            }
        }
    }

    class BannerHolder extends RecyclerView.ViewHolder {
        ImageView banner;

        public BannerHolder(View itemView) {
            super(itemView);
            banner = (ImageView) itemView;
            banner.setScaleType(ImageView.ScaleType.FIT_XY);
            banner.setImageResource(R.drawable.icon_banner_groudsale);
            // Height follows a 1080:189 ratio with integer division: a width of 1080 gives 189,
            // and 720 gives 126. It is computed once, so a later setListWidth does not resize
            // banners that already exist.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(listWidth,
                    listWidth * 189 / 1080);
            banner.setLayoutParams(params);
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WindowLauncher.showNewGroupSaleWindow(context);
                }
            });
        }
    }

    /**
     * Nothing to bind: the banner is fully set up in BannerHolder's constructor.
     */
    private void bindBanner(RecyclerView.ViewHolder holder) {
    }

    /**
     * Nothing to bind: the spacer's content is handled by the keyboard helper created in
     * SpacerHolder.
     */
    private void bindSpacer(RecyclerView.ViewHolder holder) {
    }

    /**
     * Only the width of the given params is kept; it feeds the banner size.
     */
    public void setListWidth(AbsoluteLayout.LayoutParams layoutParams) {
        listWidth = layoutParams.width;
    }

    class RechargeHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView titleTips;
        private View content;
        private TextView money;
        private TextView oldMoney;

        public RechargeHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            titleTips = (TextView)itemView.findViewById(R.id.tv_title_tips);
            content = itemView.findViewById(R.id.rl_content);
            money = (TextView) itemView.findViewById(R.id.tv_money);
            oldMoney = (TextView) itemView.findViewById(R.id.tv_old_money);
            // setFlags replaces every paint flag with these two, giving strike-through text with
            // anti-aliasing.
            oldMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
    }
}
