/*
 * Shows the avatars of the people who joined a group sale, taken from the attend list of a
 * GroupSaleDetail, and marks the first entry with the captain label. setDetail stores the detail
 * and triggers a full rebind. Entries that are null or have no user name show a question-mark
 * image and ignore taps; the rest load a circular head image and open that user's homepage on tap.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.HostWindow;
import com.bramenex.mobilecircle.entity.GroupSaleDetail;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.sollanix.control.FontedTextView;

public class CollagePeopleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private GroupSaleDetail detail;

    public CollagePeopleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Precondition: setDetail must already have supplied a detail with a non-null attend list,
        // since detail is read here without a null check.
        return detail.getAttendUserInfoList().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PeopleHolder peopleHolder = (PeopleHolder) holder;
        // Visibility is set in both branches because holders are reused, so a former captain row
        // must be hidden again.
        if (position == 0) {
            peopleHolder.captain.setVisibility(View.VISIBLE);
        } else
            peopleHolder.captain.setVisibility(View.GONE);
        // TextUtils.isEmpty treats both null and "" as empty, so only a non-null entry with a real
        // user name gets a loaded avatar.
        if (detail.getAttendUserInfoList().get(position) != null && !TextUtils.isEmpty(detail.getAttendUserInfoList().get(position).getUserName()))
            GlideUtil.loadCircleImage(context, detail.getAttendUserInfoList().get(position).getHeadUrl(), R.drawable.ic_setting_user, peopleHolder.avatar);
        else
            peopleHolder.avatar.setImageResource(R.drawable.questionmark);

        // The tap repeats the same check, so placeholder entries do nothing when tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Launcher, so the adapter must be built with a Launcher
                // context.
                if (detail.getAttendUserInfoList().get(position) != null && !TextUtils.isEmpty(detail.getAttendUserInfoList().get(position).getUserName()))
                    Launcher.getInstance(context).openWindow(new HostWindow(context, detail.getAttendUserInfoList().get(position).getUserName(), ((Launcher) context).createWindowLayoutParams()), "FriendViewControl", context.getString(R.string.personal_homepage), "");
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row does not receive layout parameters from the
        // RecyclerView.
        return new PeopleHolder(LayoutInflater.from(context).inflate(R.layout.collage_head_item, null));
    }

    public void setDetail(GroupSaleDetail detail) {
        this.detail = detail;
        // A full refresh rebinds every row, which also refreshes the captured positions in the
        // click listeners.
        this.notifyDataSetChanged();
    }


    class PeopleHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private FontedTextView captain;

        public PeopleHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_head);
            captain = (FontedTextView) itemView.findViewById(R.id.tv_captain);
        }
    }
}
