/*
 * Shows received red bags, one row each, with message, time, amount received and a type label.
 * getView reuses rows through a view holder and writes every text field on each bind, so a reused
 * row never keeps a previous bag's text. The list is passed in at construction and read directly
 * by position.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.mobilecircle.entity.RedBagEntity;

import java.util.ArrayList;

public class RedBagReceivedAdapter extends SafeAdapter {

	private ArrayList<RedBagEntity> redBags;
	private Context context;


	public RedBagReceivedAdapter(Context context, ArrayList<RedBagEntity> redBags){
		this.redBags = redBags;
		this.context = context;
	}

	@Override
	public int getCount() {
		return redBags.size();
	}

	@Override
	public Object getItem(int position) {
		return redBags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ReceivedViewHolder holder;
		if(convertView == null){
			holder = new ReceivedViewHolder();
			// The layout is inflated with no parent, so it is not attached here.
			convertView = RelativeLayout.inflate(context, R.layout.redbag_recieved, null);
			holder.messageView = (TextView) convertView.findViewById(R.id.tv_redbag_message);
			holder.typeView = (TextView)convertView.findViewById(R.id.tv_redbag_type_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_redbag_time_content);
			holder.receivedView = (TextView)convertView.findViewById(R.id.tv_redbag_recieved_content);
			convertView.setTag(holder);
		}

		else
		{
			holder = (ReceivedViewHolder) convertView.getTag();
		}

		if(redBags != null)
		{
			if(redBags.get(position) != null)
			{
				RedBagEntity redBag = redBags.get(position);

				// An empty message is written as "", which clears text left from a reused row.
				if(!TextUtils.isEmpty(redBag.getMessage()))
				{
					holder.messageView.setText(redBag.getMessage());
				}
				else
				{
					holder.messageView.setText("");
				}

				holder.timeView.setText(redBag.getSendTime());
				// Writes the bean count followed by the magicbean string, for example "15" and
				// then that text.
				holder.receivedView.setText(redBag.getRecievedBean() + context.getString(R.string.magicbean));

				// 红包类型
				String type = "";
				switch (redBag.getRedBagType()) {
					case 1:
						// 关注好友红包
						if (TextUtils.isEmpty(redBag.getSendNickName())) {
							type = context.getString(R.string.redbag_type_attention);
						} else {
							// With a sender nickname, redbag_recieved_type is filled with the
							// nickname first and the type label second; without one, only the type
							// label is shown.
							type = String.format(context.getString(R.string.redbag_recieved_type), redBag.getSendNickName(),
									context.getString(R.string.redbag_type_attention));
						}
						break;
					case 2:
						// 个人红包
						if (TextUtils.isEmpty(redBag.getSendNickName())) {
							type = context.getString(R.string.redbag_type_self);
						} else {
							type = String.format(context.getString(R.string.redbag_recieved_type), redBag.getSendNickName(),
									context.getString(R.string.redbag_type_self));
						}
						break;
					case 3:
						// 谈话室红包
						if (TextUtils.isEmpty(redBag.getSendNickName())) {
							type = context.getString(R.string.redbag_type_room);
						} else {
							type = String.format(context.getString(R.string.redbag_recieved_type), redBag.getSendNickName(),
									context.getString(R.string.redbag_type_room));
						}
						break;
				}

				holder.typeView.setText(type);
			}
		}

		return convertView;
	}

	/**
	 * Holds the four text views found at inflation.
	 */
	static class ReceivedViewHolder{
		public TextView messageView;
		public TextView typeView;
		public TextView timeView;
		public TextView receivedView;
	}
}
