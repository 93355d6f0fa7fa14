/*
 * Binds game score records to list rows in three layouts: a ranking row, a plain row with the
 * viewer's own result, and a head-to-head row against an opponent. setData supplies the list and
 * the showRank flag. getItemViewType picks a layout from them, and getView hands each position to
 * the matching builder, which reuses a recycled view through its holder tag. gameType, given at
 * construction, chooses the units and labels for scores. Ranking rows pass their action button to
 * ShareOrPkClickListener, which reads this adapter's context and gameType.
 */
package com.bramenex.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.HostWindow;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.NoUnderlineSpan;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;

public class GameListAdapter extends SafeAdapter {
    /**
     * Held by reference from setData and null until then, which getCount reports as zero rows.
     */
    private ArrayList<GameInfo> items;
    /**
     * When true every row is a ranking row, whatever the record holds.
     */
    private boolean showRank;
    /**
     * Also read by ShareOrPkClickListener: 0 shows scores in seconds, while 1 and 2 show minutes
     * or a plain score. The constructor always overwrites this default.
     */
    int gameType = 1;
    /**
     * Package-visible so ShareOrPkClickListener and PkConfirmListener can load user info, strings
     * and dialogs with it. getRankView also casts it to Launcher, so it must be one when a rank
     * row's avatar or name is tapped.
     */
    Context context;
    LayoutInflater inflater;

    public GameListAdapter(Context context, int gameType) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.gameType = gameType;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every getItemViewType result to be below this count; the types used are 1
        // to 3, so 4 covers them.
        return 4;
    }

    /**
     * Each type has its own layout and holder class, so a recycled view passed back to getView
     * came from the same builder and its tag cast holds.
     */
    private int VIEW_TYPE_RANK = 1;
    private int VIEW_TYPE_MINE = 2;
    private int VIEW_TYPE_PK = 3;


    @Override
    public int getItemViewType(int position) {
        GameInfo info = items.get(position);
        // showRank is checked first, so when it is set even records with an opponent use the rank
        // layout. Otherwise an empty otherUserName, null or "", means there is no opponent.
        if (showRank) {
            return VIEW_TYPE_RANK;
        } else if (TextUtils.isEmpty(info.otherUserName)) {
            return VIEW_TYPE_MINE;
        } else {
            return VIEW_TYPE_PK;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameInfo item = items.get(position);
        // Dispatch follows getItemViewType, so each builder only sees convertViews it made itself.
        if (this.getItemViewType(position) == VIEW_TYPE_RANK) {
            return getRankView(convertView, item);
        } else if (this.getItemViewType(position) == VIEW_TYPE_MINE) {
            return getMineView(convertView, item, position);
        } else {
            return getPkView(convertView, item, position);
        }
    }

    /**
     * Builds the head-to-head row as seen by the signed-in user (Setting.userName). The first text
     * shows that user's own result plus coins won or lost. The second shows the opponent's name, a
     * verb and the opponent's result.
     */
    private View getPkView(View convertView, final GameInfo item, int pos) {
        MineViewHolder viewHolder;
        if (convertView == null) {
            // Child views are looked up once per inflated view and kept in the tag; recycled views
            // skip this.
            convertView = inflater.inflate(R.layout.layout_game_pk_item, null);
            viewHolder = new MineViewHolder();
            viewHolder.scoreView = (TextView) convertView.findViewById(R.id.tv_score);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.otherTimeView = (TextView) convertView.findViewById(R.id.tv_time1);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_left);
            viewHolder.otherIconView = (ImageView) convertView.findViewById(R.id.iv_otherIcon);
            viewHolder.otherScoreView = (TextView) convertView.findViewById(R.id.tv_score1);
            convertView.setBackgroundColor(0xFFFFFFFF);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MineViewHolder) convertView.getTag();
        }
        // Only the first row gets the icon_xq image. Every other row sets bg_round_white
        // explicitly, so a recycled first-row view does not keep the marker.
        if (pos == 0) {
            viewHolder.iconView.setImageResource(R.drawable.icon_xq);
        } else {
            viewHolder.iconView.setImageResource(R.drawable.bg_round_white);
        }
        String sourceNick = "";
        String sourceScore = "";
        String targetNick = "";
        String desc = "";
        viewHolder.otherTimeView.setText(item.otherAddTime);
        viewHolder.timeView.setText(item.addTime);
        // Coins are read as an int. A positive value means the signed-in user gained that many;
        // anything else is shown as a loss of its negation.
        int modouFinal = BooleanUtils.toInt(item.coins);
        if (gameType == 0) {
            // If the signed-in user owns the record, score is theirs and otherScore the
            // opponent's, the opponent is otherNickName and desc is pk_to. Otherwise the sides
            // swap, so the user's own score always comes first. A gameType other than 0, 1 or 2
            // leaves all four strings empty.
            if (item.userName.equals(Setting.userName)) {
                sourceNick = item.score + context.getString(R.string.ucinfo_Secs);
                sourceScore = item.otherScore + context.getString(R.string.ucinfo_Secs);
                targetNick = item.otherNickName;
                desc = context.getString(R.string.pk_to);
            } else {
                sourceNick = item.otherScore + context.getString(R.string.ucinfo_Secs);
                sourceScore = item.score + context.getString(R.string.ucinfo_Secs);
                targetNick = item.nickName;
                desc = context.getString(R.string.pk_by);
            }
        } else if (gameType == 1 || gameType == 2) {
            if (item.userName.equals(Setting.userName)) {
                sourceNick = item.score + context.getString(R.string.ucinfo_Mins);
                sourceScore = item.otherScore + context.getString(R.string.ucinfo_Mins);
                targetNick = item.otherNickName;
                desc = context.getString(R.string.pk_to);
            } else {
                sourceNick = item.otherScore + context.getString(R.string.ucinfo_Mins);
                sourceScore = item.score + context.getString(R.string.ucinfo_Mins);

                targetNick = item.nickName;
                desc = context.getString(R.string.pk_by);
            }
        }
        String modou = "";
        // Coins text is added only when the signed-in user owns the record. Example: coins "-5"
        // gives modouFinal -5, so pk_coin_fail is formatted with "5"; coins "0" also takes the
        // fail branch, with "0".
        if (item.userName.equals(Setting.userName)) {
            if (modouFinal > 0) {
                modou = String.format(context.getString(R.string.pk_coin_success), "" + modouFinal);
            } else {
                modou = String.format(context.getString(R.string.pk_coin_fail), "" + -modouFinal);
            }
        }
        String str = sourceNick + modou;
        // The own result is red; the coin suffix is grey and at the secondary text size.
        SpannableString spannable = new SpannableString(str);
        if (sourceNick.length() >= 0) {
            spannable.setSpan(new NoUnderlineSpan(Color.RED), 0, sourceNick.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (str.length() >= sourceNick.length() && sourceNick.length() >= 0) {
            spannable.setSpan(new NoUnderlineSpan(0xff999999), sourceNick.length(), str.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (str.length() >= sourceNick.length() && sourceNick.length() >= 0) {
            spannable.setSpan(new AbsoluteSizeSpan(Setting.secondaryTextSize), sourceNick.length(), str.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        viewHolder.scoreView.setText(spannable);
        // Opponent line: the name in default style, desc grey and smaller, then a line break and
        // the opponent's result in red. Example: targetNick "abc" with a 4-character desc gives
        // grey over 3 to 7 and red from 7 to the end, which includes the "\n".
        str = targetNick + desc + "\n" + sourceScore;
        spannable = new SpannableString(str);
        if ((targetNick + desc).length() >= targetNick.length()) {
            spannable.setSpan(new AbsoluteSizeSpan(Setting.secondaryTextSize), targetNick.length(), (targetNick + desc).length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if ((targetNick + desc).length() >= targetNick.length()) {
            spannable.setSpan(new NoUnderlineSpan(0xff999999), targetNick.length(), (targetNick + desc).length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (str.length() >= (targetNick + desc).length()) {
            spannable.setSpan(new NoUnderlineSpan(Color.RED), (targetNick + desc).length(), str.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        viewHolder.otherScoreView.setText(spannable);
        // otherIconView always shows the opponent: the other head when the signed-in user owns the
        // record, the owner's head otherwise, with R.drawable.icon as placeholder.
        if (item.userName.equals(Setting.userName)) {
            GlideUtil.loadCircleImage(context, item.otherUserHead, R.drawable.icon, viewHolder.otherIconView);
        } else {
            GlideUtil.loadCircleImage(context, item.userHead, R.drawable.icon,
                    viewHolder.otherIconView);
        }
        return convertView;
    }

    /**
     * The list is kept, not copied. showRank switches every row's type at once, and
     * notifyDataSetChanged redraws with the new types.
     */
    public void setData(ArrayList<GameInfo> items, boolean showRank) {
        this.items = items;
        this.showRank = showRank;
        this.notifyDataSetChanged();
    }

    /**
     * Builds a ranking row: avatar, name block, medal or rank number, score, and a share or PK
     * button.
     */
    private View getRankView(View convertView, final GameInfo item) {
        RankViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_gamelist_item, null);
            viewHolder = new RankViewHolder();
            viewHolder.rankView = (TextView) convertView.findViewById(R.id.tv_rank);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.signView = (TextView) convertView.findViewById(R.id.tv_sign);
            viewHolder.beanView = (TextView) convertView.findViewById(R.id.tv_magicbean_number);
            viewHolder.attentionView = (TextView) convertView.findViewById(R.id.tv_attention);
            convertView.setBackgroundColor(0xFFFFFFFF);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RankViewHolder) convertView.getTag();
        }
        // The name block is name, add time and description (or the no_sign text) on three lines.
        // nickName is used unless BooleanUtils.isEmpty reports it empty, else userName. nameLength
        // marks where the grey, smaller detail text begins; e.g. nickName "abc" gives grey from
        // index 3 on.
        String contentText = "";
        int nameLength = 0;
        if (!BooleanUtils.isEmpty(item.nickName)) {
            if (TextUtils.isEmpty(item.describe)) {
                contentText = item.nickName + "\n" + item.addTime + "\n" + context.getString(R.string.no_sign);
            } else {
                contentText = item.nickName + "\n" + item.addTime + "\n" + item.describe;
            }
            nameLength = item.nickName.length();
        } else {
            if (TextUtils.isEmpty(item.describe)) {
                contentText = item.userName + "\n" + item.addTime + "\n" + context.getString(R.string.no_sign);
            } else {
                contentText = item.userName + "\n" + item.addTime + "\n" + item.describe;
            }
            nameLength = item.userName.length();
        }
        SpannableString spannable = new SpannableString(contentText);
        if (contentText.length() >= nameLength && nameLength >= 0) {
            spannable.setSpan(new NoUnderlineSpan(0xff999999), nameLength, contentText.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (contentText.length() >= nameLength && nameLength >= 0) {
            spannable.setSpan(new AbsoluteSizeSpan(Setting.detailTextSize), nameLength, contentText.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        viewHolder.nameView.setText(spannable);
        // Every branch sets both background and text, since a recycled view may still carry a
        // medal or number from another row.
        if (!showRank) {
            viewHolder.rankView.setVisibility(View.GONE);
        } else {
            viewHolder.rankView.setVisibility(View.VISIBLE);
            // Ranks 1 to 3 show gold, silver and copper medals with no text. Any other value
            // removes the background and shows the raw rank string, or nothing when it is null.
            if (BooleanUtils.toInt(item.rank) == 1) {
                viewHolder.rankView.setBackgroundResource(R.drawable.medal_glod);
                viewHolder.rankView.setText("");
            } else if (BooleanUtils.toInt(item.rank) == 2) {
                viewHolder.rankView.setBackgroundResource(R.drawable.medal_silver);
                viewHolder.rankView.setText("");
            } else if (BooleanUtils.toInt(item.rank) == 3) {
                viewHolder.rankView.setBackgroundResource(R.drawable.medal_copper);
                viewHolder.rankView.setText("");
            } else {
                viewHolder.rankView.setBackgroundDrawable(null);
                viewHolder.rankView.setText(item.rank == null ? "" : item.rank);
            }
        }
        // Type 0 shows a time in seconds; types 1 and 2 show a plain score.
        if (gameType == 0) {
            viewHolder.beanView.setText(context.getString(R.string.game_time) + item.score + context.getString(R.string.ucinfo_Secs));
        } else if (gameType == 1 || gameType == 2) {
            viewHolder.beanView.setText(context.getString(R.string.tetris_score) + item.score);
        }
        // Uses the same ownership test as ShareOrPkClickListener: the user's own row reads
        // game_share and others read game_pk, so the click takes the path the label names.
        if (Setting.loadUserInfo(context).UserName.equals(item.userName)) {
            viewHolder.attentionView.setText(R.string.game_share);
        } else {
            viewHolder.attentionView.setText(R.string.game_pk);
        }
        GlideUtil.loadCircleImage(context, item.userHead, R.drawable.icon, viewHolder.iconView);
        // Listeners are set on every bind, not only on inflation, so a recycled row acts on its
        // current record.
        viewHolder.attentionView.setOnClickListener(new ShareOrPkClickListener(this, item));
        // Tapping the avatar or the name opens the row user's personal homepage window through the
        // Launcher.
        viewHolder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Launcher.getInstance(context).openWindow(new HostWindow(context,
                                item.userName, ((Launcher) context).createWindowLayoutParams()),
                        "FriendViewControl", context.getString(R.string.personal_homepage), "");
            }
        });
        viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Launcher.getInstance(context).openWindow(new HostWindow(context,
                                item.userName, ((Launcher) context).createWindowLayoutParams()),
                        "FriendViewControl", context.getString(R.string.personal_homepage), "");
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        // Zero until setData has supplied a list.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int item) {
        return items.get(item);
    }

    @Override
    public long getItemId(int item) {
        // The position serves as the id.
        return item;
    }

    /**
     * Shared by mine and PK rows. The mine layout fills only iconView, timeView and scoreView and
     * leaves the other fields null, so only getPkView may use them.
     */
    private class MineViewHolder {
        public ImageView iconView;
        public ImageView otherIconView;
        public TextView timeView;
        public TextView otherTimeView;
        public TextView scoreView;
        public TextView otherScoreView;
    }


    /**
     * Holder for ranking rows, kept as the view tag.
     */
    private class RankViewHolder {
        private ImageView iconView;
        private TextView rankView;
        private TextView nameView;
        private TextView signView;
        private TextView beanView;
        private TextView attentionView;
    }

    /**
     * Builds a row with only the signed-in user's own result: time, and score in seconds for type
     * 0 or in minutes for any other type.
     */
    private View getMineView(View convertView, final GameInfo item, int pos) {
        MineViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_game_mine_item, null);
            viewHolder = new MineViewHolder();
            viewHolder.scoreView = (TextView) convertView.findViewById(R.id.tv_score);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_left);
            convertView.setBackgroundColor(0xFFFFFFFF);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MineViewHolder) convertView.getTag();
        }
        // First-row marker, reset on other rows because views are recycled.
        if (pos == 0) {
            viewHolder.iconView.setImageResource(R.drawable.icon_xq);
        } else {
            viewHolder.iconView.setImageResource(R.drawable.bg_round_white);
        }
        viewHolder.timeView.setText(item.addTime);
        if (gameType == 0) {
            viewHolder.scoreView.setText(item.score + context.getString(R.string.ucinfo_Secs));
        } else {
            viewHolder.scoreView.setText(item.score + context.getString(R.string.ucinfo_Mins));
        }
        return convertView;
    }
}
