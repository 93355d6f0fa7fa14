/*
 * Binds a list of ChatMessage objects to rows inflated from signin_item_msg, and reuses each row's
 * MessageViewHolder through the view tag. getView fills in the send time, a display name, the
 * message text and optional emoji text. It loads the sender's head image through GlideUtil and
 * attaches a click handler that opens the sender's personal homepage window in the Launcher. The
 * constructor stores the caller's list as is, so rows change when that list is edited and the
 * adapter is notified.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.HostWindow;
import com.bramenex.mobilecircle.chatface.ChatMessage;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.view.MyTextViewEx;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

import java.util.List;

public class ChatMessageAdapter extends SafeAdapter {

	/**
	 * Backing list for getCount, getItem and getView; each position is an index into it.
	 */
	private List<ChatMessage> faces;
	private Context context;
	private LayoutInflater inflater;

	public ChatMessageAdapter(Context context, List<ChatMessage> faces) {
		this.faces = faces;
		this.context = context;
		inflater = LayoutInflater.from(context);
		new AQuery(this.context);
	}

	public int getCount() {
		return faces.size();
	}

	public Object getItem(int position) {
		return faces.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatMessage chatMessage = faces.get(position);
		MessageViewHolder holder;
		// A new row is built, and its child views are cached in a holder, only when no recycled
		// view is offered; otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			try {
				convertView = inflater
						.inflate(R.layout.signin_item_msg, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			
			holder = new MessageViewHolder();
			holder.sendTimeText = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			holder.usernameText = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.msgText = (MyTextViewEx) convertView
					.findViewById(R.id.tv_msg);
			holder.emojiText = (MyTextViewEx) convertView
					.findViewById(R.id.tv_emoji);
			holder.userHeadImage = (MyImageView) convertView
					.findViewById(R.id.iv_userhead);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}

		holder.sendTimeText.setText(chatMessage.getSendTime());
		// An empty or null nickname falls back to the user name.
		if(TextUtils.isEmpty(chatMessage.getNickName())){
			holder.usernameText.setText(chatMessage.getUserName());
		}else{
			holder.usernameText.setText(chatMessage.getNickName());
		}
		holder.msgText.setTextWithSchema(chatMessage.getMessage());
		// Visibility is set in both branches because a recycled row may still show the previous
		// message's emoji.
		if (!TextUtils.isEmpty(chatMessage.getEmoji().getText())) {
			holder.emojiText.setVisibility(View.VISIBLE);
			holder.emojiText.setTextWithSchema(chatMessage.getEmoji().getText());
		}else {
			holder.emojiText.setVisibility(View.GONE);
		}
		
		// Returning true marks every touch on the emoji view as handled, so the view's own touch
		// processing never runs.
		holder.emojiText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		GlideUtil.loadCropped(context, chatMessage.headUrl,
				holder.userHeadImage, R.drawable.icon);

		holder.userHeadImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on the current user's own avatar does nothing; the cast below requires
				// the adapter's context to be a Launcher.
				if (!Setting.loadUserInfo(context).UserName.equals(chatMessage
						.getUserName())) {
					Launcher.getInstance(context).openWindow(
							new HostWindow(context, chatMessage.getUserName(),
									((Launcher)context).createWindowLayoutParams()),
							"FriendViewControl",
							context.getString(R.string.personal_homepage), "");
				}
			}
		});

		return convertView;
	}

	// 列表项视图缓存
	class MessageViewHolder {
		public TextView sendTimeText;
		public TextView usernameText;
		public MyTextViewEx msgText;
		public MyImageView userHeadImage;
		public MyTextViewEx emojiText;
	}
}
