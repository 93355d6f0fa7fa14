/*
 * Binds a list of ranked users to rows that show a rank badge or number, avatar, name, a sign or
 * red-packet line, one chosen statistic and a follow button. getView reuses rows through a view
 * holder and fills them from the UserEntity at that position, with rankStyle and statType (both
 * fixed at construction) picking the rank and statistic formats. Tapping the avatar opens that
 * user's homepage window. Tapping the follow button goes through onAttentionClick, which can ask
 * for confirmation first, and then addFriend, whose callback updates the entity's relationship,
 * the button and the cached UserInfo counters. Rows appear only after setUsers supplies data.
 */
package com.bramenex.mobilecircle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.QQUserInfo;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.HostWindow;
import com.bramenex.mobilecircle.entity.UserEntity;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.CommonDialog;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;

public class RankListAdapter extends SafeAdapter {


    /**
     * Stays null until setUsers is called, and getCount reports 0 until then.
     */
    private ArrayList<UserEntity> users;
    private Context context;
    LayoutInflater inflater;
    /**
     * Picks the statistic that bindStatText writes: 1 for bean count, 2 for post count, 3 for
     * theme count; the constructor always replaces the initial value.
     */
    private int statType = 1;  // 这里是为设置 魔豆财富/帖子/主题 而预留的区分参数
    /**
     * With style 0 the first three rows get medals and later rows get plain numbers; style 1
     * writes numbers starting at 4; any other value leaves the rank cell untouched.
     */
    private int rankStyle; //排行榜的样式， 0代表普通样式（用于魔豆财富/帖子/主题），1代表只有绑定关系的样式


    public RankListAdapter(Context context, int statType, int rankStyle) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.statType = statType;
        this.rankStyle = rankStyle;

    }

    /**
     * Each case gives the icon bounds equal to its minimum size, since setCompoundDrawables draws
     * nothing without bounds, then writes label, space and count; an unmatched statType leaves the
     * recycled row's old icon and text.
     */
    private void bindStatText(RankViewHolder holder, UserEntity entity) {
        switch (statType) {
            case 1: {
                Drawable drawable = context.getResources().getDrawable(R.drawable.magic_bean_glod);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.beanView.setCompoundDrawables(drawable, null, null, null);
                holder.beanView.setText(context.getString(R.string.num_of_bean) + " "+entity.getBeanNum());
                break;
            }
            case 2: {
                Drawable drawable = context.getResources().getDrawable(R.drawable.post_glod);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.beanView.setCompoundDrawables(drawable, null, null, null);
                holder.beanView.setText(context.getString(R.string.num_of_post) + " "+entity.getPostNum());
                break;
            }

            case 3: {
                Drawable drawable = context.getResources().getDrawable(R.drawable.theme_glod);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.beanView.setCompoundDrawables(drawable, null, null, null);
                holder.beanView.setText(context.getString(R.string.num_of_theme) + " "+entity.getThemeNum());
                break;
            }


        }
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes setUsers has already supplied a list.
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_list_item_rank, null);
            holder = new RankViewHolder();
            holder.rankText = (TextView) convertView.findViewById(R.id.tv_rank);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.signView = (TextView) convertView.findViewById(R.id.tv_sign);
            holder.beanView = (TextView) convertView.findViewById(R.id.tv_magicbean_number);
            holder.attentionView = (TextView) convertView.findViewById(R.id.tv_attention);
            // Mutating gives this row its own background state, so the stroke colour set in
            // updateAttentionView does not leak into other rows sharing the same drawable.
            holder.attentionView.getBackground().mutate();

            // Sizes and margins are applied only when the view is inflated; recycled rows keep
            // them.
            holder.rankText.setTextSize(Setting.scaleMedium(12));
            holder.nameView.setTextSize(Setting.scaleMedium(16));
            holder.signView.setTextSize(Setting.scaleMedium(12));
            holder.beanView.setTextSize(Setting.scaleMedium(12));
            holder.attentionView.setTextSize(Setting.scaleMedium(12));
            // The cast requires the icon's parent in view_list_item_rank to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.iconView.getLayoutParams();
            layoutParams.width = layoutParams.height = Setting.size50;
            layoutParams.setMargins(Setting.size10, Setting.size15, Setting.size10, Setting.size15);
            holder.iconView.setLayoutParams(layoutParams);

            convertView.setTag(holder);
        } else {
            holder = (RankViewHolder) convertView.getTag();
        }

        final UserEntity entity = users.get(position);

        if(rankStyle == 0){ // 样式0只适用于非关系型排行榜，
            // Position 0 gets the gold medal with empty text; position 4 clears the background to
            // 0 and shows "5", which removes any medal left by a recycled row.
            if (position+1 == 1) {
                holder.rankText.setBackgroundResource(R.drawable.medal_glod);
                holder.rankText.setText("");
            } else if (position+1 == 2) {
                holder.rankText.setBackgroundResource(R.drawable.medal_silver);
                holder.rankText.setText("");
            } else if (position+1 == 3) {
                holder.rankText.setBackgroundResource(R.drawable.medal_copper);
                holder.rankText.setText("");
            } else {
                holder.rankText.setBackgroundResource(0);
                holder.rankText.setText(position+1 + "");
            }
        }else if(rankStyle == 1){ //样式1只适用于关系型
            // Position 0 shows "4", position 1 shows "5"; the background is not changed here.
            holder.rankText.setText(position+4 + "");
        }


        GlideUtil.loadCircleImage(context, entity.getHeadUrl(), R.drawable.icon, holder.iconView);
        // The nickname is used when present, otherwise the login name.
        if (!BooleanUtils.isEmpty(entity .getNickName())) {
            holder.nameView.setText(entity .getNickName());
        } else {
            holder.nameView.setText(entity .getName());
        }

        // The red-packet line appears only for relationship 2 or 4 with a nonzero bean reward; for
        // example, obtainBean 20 gives attention_get text, "20", then the magicbean text.
        if(entity.getObtainBean() != 0 && (entity.getRelationship() == 2 || entity.getRelationship() == 4) ){


            Drawable drawable = context.getResources().getDrawable(R.drawable.red_packets);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.signView.setCompoundDrawables(drawable, null, null, null);
            // On a density 2.0 screen, dpToPx(5) gives 10 pixels of padding.
            holder.signView.setCompoundDrawablePadding(dpToPx(5));

            holder.signView.setText(context.getString(R.string.attention_get) + entity.getObtainBean() + context.getString(R.string.magicbean));

        }else {

           // The icon must be cleared because a recycled row may still carry another user's
           // red-packet icon.
           holder.signView.setCompoundDrawables(null,null,null,null);

            if (BooleanUtils.isEmpty(entity.getSign())) {
                holder.signView.setText(context.getString(R.string.no_sign));
            } else {
                holder.signView.setText(entity.getSign());
            }

        }

        // 如果是本人，则不显示关注按钮
        if (Setting.loadUserInfo(context).UserName.equals(entity.getName())) {
            // INVISIBLE keeps the button's space, so the row layout stays the same as for other
            // users.
            holder.attentionView.setVisibility(View.INVISIBLE);

        } else {
            holder.attentionView.setVisibility(View.VISIBLE);
            updateAttentionView(holder, entity.getRelationship());
        }
        bindStatText(holder,entity);

        // 查看头像个人主页
         holder.iconView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 if (Setting.isUserNameSet()) {
                     // Own avatar clicks do nothing; the cast to Launcher requires the adapter's
                     // context to be a Launcher.
                     if (!Setting.loadUserInfo(context).UserName.equals(entity.getName())) {
                         // 进入该用户的圈子
                         Launcher.getInstance(context).openWindow(new HostWindow(context, entity.getName(), ((Launcher) context).createWindowLayoutParams()), "FriendViewControl", context.getString(R.string.personal_homepage), "");

                     }
                 }
                 else {
                     MobileToolUtils.showLogin(context);
                 }

             }
         });

        // 点击关注按钮
        final RankViewHolder finalHolder = holder;
        // The listener is set again on every bind so it acts on the entity now shown in the reused
        // row.
        holder.attentionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!entity.getName().equals(Setting.loadUserInfo(context).UserName)) {
                    onAttentionClick(finalHolder,entity);
                }

            }
        });

        return convertView;
    }

    /**
     * Relationship 3 opens a chat window, 2 and 4 follow at once, 1 asks for confirmation before
     * following again; other values do nothing.
     */
    private void onAttentionClick(final RankViewHolder holder,final UserEntity entity){
        if (entity.getRelationship() == 3) {
            // 好友
            if (Setting.isUserNameSet()) {
                QQUserInfo info = new QQUserInfo();
                info.setUserName(entity.getName());
                info.setNickName(entity.getNickName());
                info.setIcon(entity.getHeadUrl());
                if (Launcher.getInstance(context)!= null) {
                    Launcher.getInstance(context).openQQChatWindowFor(Setting.userName, info);

                }
            }
            else {
                MobileToolUtils.showLogin(context);
            }
        }

        // 关注类型是关注好友、 互相关注
        else if ((entity.getRelationship() == 2) || (entity.getRelationship() == 4) || (entity.getRelationship() == 1)) {

            // 判断是否提示
            if (entity.getRelationship() == 1) {

                String message;
                // Both a red packet id and a bean reward must be nonzero for the reward wording.
                if (entity.getRedPacketId() != 0 && entity.getObtainBean() != 0) {
                    message = context.getString(R.string.add_again_bean);
                } else {
                    message = context.getString(R.string.add_again);
                }
                CommonDialog dialog = new CommonDialog(context);
                dialog.setDialogTitle(context.getString(R.string.Tips));
                dialog.setMessageText(message);
                dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int di) {
                        addFriend(holder,entity);
                    }
                });
                dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                dialog.show();
                // Returning here means addFriend runs for relationship 1 only through the confirm
                // button.
                return;
            }
            addFriend(holder,entity);
        }
    }

    /**
     * Keeps the caller's list and redraws all rows.
     */
    public void setUsers(ArrayList<UserEntity> users) {
        this.users = users;
        notifyDataSetChanged();
    }


    /**
     * Only codes 1 to 4 restyle the button; the cast requires tv_attention's background to be a
     * GradientDrawable. The stroke is 2 pixels wide.
     */
    private void updateAttentionView(final RankViewHolder holder, int relationship) {

        if (relationship == 3) {
            // 好友
            int color = Color.parseColor("#01a8f0");

            GradientDrawable gradientDrawable = (GradientDrawable) holder.attentionView.getBackground();
            gradientDrawable.setStroke(2, color);
            holder.attentionView.setText(context.getString(R.string.send_message));
            holder.attentionView.setTextColor(color);
        }

        // 关注类型是关注好友、 互相关注
        else if ((relationship == 2) || (relationship == 4)) {

            holder.attentionView.setText(context.getString(R.string.attention_add));
            int color = Color.parseColor("#17bc1b");
            GradientDrawable gradientDrawable = (GradientDrawable) holder.attentionView.getBackground();
            gradientDrawable.setStroke(2, color);
            holder.attentionView.setTextColor(color);
        }

        //　互相关注 , 已关注
        else if (relationship == 1) {

            int color = Color.parseColor("#808080");
            GradientDrawable gradientDrawable = (GradientDrawable) holder.attentionView.getBackground();
            gradientDrawable.setStroke(2, color);

            holder.attentionView.setText(context.getString(R.string.attention_had));

            holder.attentionView.setTextColor(color);
        }

    }

    private int dpToPx(final float dp) {
        // The 0.5 rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Requires a logged-in user; otherwise the login prompt is shown and nothing is posted.
     */
    private void addFriend(final RankViewHolder holder, final UserEntity entity){

        if (Setting.isUserNameSet()) {

            AppIntents.postWithCallback(context, entity.getName(), new ResultCallback() {
                @Override
                public void onResult(Object data) {

                    // A follow moves relationship 2 to 3 and 4 to 1, so the button then shows
                    // send_message or attention_had.
                    if (entity.getRelationship() == 2) {
                        entity.setRelationship(3);
                    } else if (entity.getRelationship() == 4) {
                        entity.setRelationship(1);
                    }
                    updateAttentionView(holder, entity .getRelationship());

                    UserInfo info = Setting.loadUserInfo(context);

                    // With MoBi 100 and obtainBean 20, the cached balance becomes 120, but only
                    // when the reward flag is set and both the packet id and the reward are
                    // nonzero.
                    if (entity.getRedPacketId() != 0 && entity.getObtainBean() != 0 && com.bramenex.Setting.attentionRewardEnabled) {
                        info.MoBi += entity.getObtainBean();
                        info.setModouAllNum(Setting.loadUserInfo(context).ModouAllNum + entity.getObtainBean());
                    }

                    // The flag is set back to true after every follow result, whether or not a
                    // reward was added.
                    com.bramenex.Setting.attentionRewardEnabled = true;

                    // 被我关注的人数
                    info.setNotifiedOthersCount(info.NotifiedOthersCount + 1L);
                }
            });

        }
        else {
            MobileToolUtils.showLogin(context);
        }
    }

    /**
     * Caches the row's child views so reused rows skip findViewById.
     */
    private class RankViewHolder {
        private TextView rankText;
        private ImageView iconView;
        private TextView nameView;
        private TextView signView;
        private TextView beanView;
        private TextView attentionView;
    }
}
