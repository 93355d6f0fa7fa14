/*
 * Provides a dropdown path picker: a text field showing the chosen entry cut at its first slash, a
 * button that opens a popup list of entries, and a listener that receives the full entry. A row
 * tap posts message 1 to a Handler on this view's thread. handleMessage then updates the field,
 * keeps the full path in the field's tag, closes the popup and publishes the path. Message 2
 * removes an entry by index and refreshes the list.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.sollanix.control.EventPool;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;

public class PathSelector extends AbsoluteLayout implements Handler.Callback {

	private Context context;
	private TextView inputView;
	private MyImageView dropButton;
	
	private PopupWindow popup = null;
	private ItemAdapter adapter = null;
	private ArrayList<String> items = new ArrayList<String>();
	private ListView listView = null;
	private int width;
	private Handler handler;
	private EventPool.NoOpListener listener;

	public PathSelector(Context context, LayoutParams params) {
		super(context);
		this.setLayoutParams(params);
		this.context = context;
		handler = new Handler(this);
		// The field and the popup are the layout width minus the scaleSmall(22) drop button on the
		// right. The field is centered vertically; for example, a height of 40 with size24 at 24
		// gives a top of 8.
		width = params.width - Setting.scaleSmall(22);
		inputView = Setting.addFontedTextView(
				context, this, "", 0, 
				(params.height - Setting.size24) / 2, 
				width, Setting.size24);
		inputView.setBackgroundResource(R.drawable.selinputbg);
		inputView.setTextColor(Color.BLACK);
		Setting.LayoutBounds b = Setting.getBounds(inputView);
		dropButton = com.bramenex.Setting.addResImageView(context, this, R.drawable.selbtn,
						params.width - Setting.scaleSmall(22), 
						b.top, 
						Setting.scaleSmall(22),
						Setting.size24);
		dropButton.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				showPopup();
			}});
		buildPopup();
	}
	
	private void dismissPopup() {
		popup.dismiss();
	}
	
	private void buildPopup() {
		LinearLayout layout = new LinearLayout(context);
		listView = new ListView(context);
		try {
			// If loading the list background runs out of memory, the list is kept without a
			// background.
			listView.setBackgroundResource(R.drawable.sellistbg);
		} catch (OutOfMemoryError oomE) {
		}
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		layout.addView(listView);
		// The popup is focusable.
		popup = new PopupWindow(layout, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setOutsideTouchable(true);
		// A background drawable is set because PopupWindow needs one for outside touches to
		// dismiss it.
		popup.setBackgroundDrawable(new BitmapDrawable());
	}
	
	private void showPopup() {
		// Drops below the field, shifted 3 pixels up so it overlaps the field's bottom edge.
		popup.showAsDropDown(inputView, 0, -3);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
			case 1:
				int selIndex = data.getInt("selIndex");
				// The field shows the shortened name, while its tag keeps the full entry that
				// getSelectedPath returns and the listener receives.
				inputView.setText(trimAfterSlash(items.get(selIndex)));
				inputView.setTag(items.get(selIndex));
				dismissPopup();
				if (listener != null) {
					EventPool.EventDispatcher dispatcher = new EventPool().new EventDispatcher();
					dispatcher.addListener(listener);
					dispatcher.publish(items.get(selIndex));
				}
				break;
			case 2:
				int delIndex = data.getInt("delIndex");
				items.remove(delIndex);
				adapter.notifyDataSetChanged();
				break;
		}
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}
	
	/**
	 * Keeps the text before the first slash: "Docs/Work" gives "Docs", and text without a slash is
	 * returned unchanged.
	 */
	private String trimAfterSlash(String path) {
		if (path.contains("/"))
			path = path.substring(0, path.indexOf("/"));
		return path;
	}
	
	private class ItemAdapter extends SafeAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public View getView(final int position, View convertView, android.view.ViewGroup parent) {
			// A row is reused when convertView is a TextView. Its click listener is reset each
			// time so that it carries the row's current position.
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			row.setText(trimAfterSlash(items.get(position)));
			row.setTextColor(Color.BLACK);
			row.setPadding(Setting.size5, Setting.size5, Setting.size5, Setting.size5);
			// A tap selects the row through message 1 (see handleMessage).
			row.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Message msg = handler.obtainMessage(1);
					msg.getData().putInt("selIndex", position);
					handler.sendMessage(msg);
				}
			});
			return row;
		}
	}
	
	/**
	 * Returns an empty string until a row has been picked.
	 */
	public String getSelectedPath() {
		if (inputView.getTag() == null) {
			return "";
		} else {
			return inputView.getTag().toString();
		}
	}

	/**
	 * The listener gets the full path of the item the user picks.
	 */
	public void setListener(EventPool.NoOpListener noOpListener) {
		this.listener = noOpListener;
	}
}
