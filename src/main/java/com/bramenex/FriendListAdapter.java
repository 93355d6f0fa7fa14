/*
 * Backs a flat list of contacts and groups, with each row drawn the same way as a child row in
 * FriendExpandableAdapter: a title with an optional second line for the nearest message, plus an
 * icon. setItems copies entries into its own list and refreshes the view.
 */
package com.bramenex;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bramenex.mobilecircle.tool.GlideUtil;
import com.sollanix.control.MyImageView;

import java.util.ArrayList;
import java.util.List;

class FriendListAdapter extends SafeAdapter {

    private Context context;
    private List<QQBaseInfo> items = new ArrayList<QQBaseInfo>();

    FriendListAdapter(Context context) {
        this.context = context;
    }


    /**
     * A null argument is ignored and the current items stay shown. Otherwise the list is copied,
     * so later changes to the caller's list do not affect this adapter.
     */
    public void setItems(List<QQBaseInfo> items){
        if(items!=null
                ) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ItemViewHolder {
        TextView text;
        MyImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemViewHolder holder;

        if (convertView == null) {
        	convertView=View.inflate(context, R.layout.qq_listview_item, null);
            holder = new ItemViewHolder();
            holder.image = (MyImageView) convertView.findViewById(R.id.item_image);
            holder.text = (TextView) convertView.findViewById(R.id.item_text);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // Row height comes from a dimension resource and is reapplied on every call, so recycled
        // rows also get it.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,context.getResources().getDimensionPixelSize(R.dimen.color_picker_radius)));
        QQBaseInfo info = items.get(position);

        if (info != null) {
        	// A user with an empty title shows the user name; a status of 0 shows the login
        	// placeholder without graying. Any other entry is cast to QQGroupListInfo and shows
        	// its head image.
        	if (info instanceof QQUserInfo) {
        		QQUserInfo friend = ((QQUserInfo) info);
        		if(TextUtils.isEmpty(friend.getTitle())){
					holder.text.setText(friend.getUserName()+ (TextUtils.isEmpty(info.getNearestMsg()) ? "" : "\n"+info.getNearestMsg()));
				}else{
					holder.text.setText(info.getTitle()+ (TextUtils.isEmpty(info.getNearestMsg()) ? "" : "\n"+info.getNearestMsg()));
				}
				if (friend.getStatus() == 0) {
					GlideUtil.loadGrayable(context, friend.getIcon(), R.drawable.qq_login,false,holder.image);
				} else {
					GlideUtil.loadGrayable(context, friend.getIcon(), R.drawable.qq_unlogin,true,holder.image);
				}
        	}else{        		
				holder.text.setText(info.getTitle());
				GlideUtil.loadGrayable(context, ((QQGroupListInfo)info).getHeadUrl(), R.drawable.bg_group_default_icon, false, holder.image);

        	}
        }
        return convertView;
    }
}
