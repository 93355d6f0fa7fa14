/*
 * Fills a list with apprentice rows: a rank from the position, a circular head image, a nickname
 * that falls back to the user name, and a coin count formatted with one of two string resources.
 * setApprentices stores the list and the type together and then refreshes, and getView reads both.
 * Tapping a row opens that person's homepage window through the Launcher when a user is logged in,
 * and otherwise shows the login prompt.
 */
package com.bramenex.mobilecircle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.HostWindow;
import com.bramenex.mobilecircle.MobileCircleWindow2;
import com.bramenex.mobilecircle.entity.Apprentice;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;

public class ApprenticeViewAdapter extends SafeAdapter {
    private Context context;
    private ArrayList<Apprentice> apprentices;
    /**
     * Chooses the coin wording: 1 selects contribution_coin, any other value selects get_coin.
     */
    private int type;

    public ApprenticeViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Until setApprentices is called the list is null, so the count is 0 and getView is not
        // asked for rows.
        return apprentices == null ? 0 : apprentices.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApprenticeHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.view_list_item_apprentice, null);
            holder = new ApprenticeHolder();
            holder.rank = (TextView) convertView.findViewById(R.id.tv_rank);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.gold = (TextView) convertView.findViewById(R.id.tv_gold_number);

            // Styling runs only when a row is first inflated, so recycled rows keep it without
            // repeating these calls.
            MobileCircleWindow2.applyStyle(holder.rank, 12, 0, 0, new int[]{0, 0, 0, 0}, new int[]{10, 0, 0, 0});
            MobileCircleWindow2.applyStyle(holder.name, 16, 0, 0, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});
            MobileCircleWindow2.applyStyle(holder.gold, 13, 0, 0, new int[]{0, 0, 0, 0}, new int[]{0, 0, 10, 0});
            MobileCircleWindow2.applyStyle(holder.icon, 0, 60, 60, new int[]{0, 0, 0, 0}, new int[]{10, 0, 10, 0});

            convertView.setTag(holder);
        } else {
            holder = (ApprenticeHolder) convertView.getTag();
        }

        final Apprentice apprentice = apprentices.get(position);

        // parseColor of a fully transparent black gives 0, and a resource id of 0 clears the
        // rank's background.
        holder.rank.setBackgroundResource(Color.parseColor("#00000000"));
        // The rank is one-based: position 0 shows "1" and position 4 shows "5".
        holder.rank.setText((position + 1) + "");

        GlideUtil.loadCircleImage(context, apprentice.getHeadUrl(), R.drawable.icon, holder.icon);

        // When BooleanUtils.isEmpty reports the nickname empty, the user name is shown instead.
        if (!BooleanUtils.isEmpty(apprentice.getUserNick())) {
            holder.name.setText(apprentice.getUserNick());
        } else
            holder.name.setText(apprentice.getUserName());
        // The coin value fills the placeholder in the chosen format, so both resources must take
        // one argument of the coin's type.
        if (type == 1)
            holder.gold.setText(String.format(context.getString(R.string.contribution_coin), apprentice.getCoin()));
        else
            holder.gold.setText(String.format(context.getString(R.string.get_coin), apprentice.getCoin()));

        // A new listener is set on each bind so a recycled row acts on the apprentice it now
        // shows, captured here as final.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no logged-in user the tap only shows the login prompt.
                if (Setting.isUserNameSet()) {
                    // the own homepage is not opened from the list
                    if (!Setting.loadUserInfo(context).UserName.equals(apprentice.getUserName())) {
                        // Casting the context to Launcher requires the adapter to be built with a
                        // Launcher context.
                        Launcher.getInstance(context).openWindow(new HostWindow(context, apprentice.getUserName(), ((Launcher) context).createWindowLayoutParams()), "FriendViewControl", context.getString(R.string.personal_homepage), "");
                    }
                } else {
                    MobileToolUtils.showLogin(context);
                }
            }
        });

        return convertView;
    }

    class ApprenticeHolder {
        private TextView rank;
        private ImageView icon;
        private TextView name;
        private TextView gold;
    }

    /**
     * The list is kept by reference, so later edits by the caller show after the next refresh;
     * type and list are set together so a row never mixes one list with another list's wording.
     */
    public void setApprentices(ArrayList<Apprentice> apprentices, int type) {
        this.type = type;
        this.apprentices = apprentices;
        notifyDataSetChanged();
    }
}
