/*
 * Supplies list rows for gesture entries, each showing an app name, a bitmap and a menu icon. The
 * adapter holds its own copy of the entries, filled once at construction and replaced as a whole
 * by setGestures, so changes to the caller's list do not show until setGestures is called again.
 * Rows are inflated once, sized from Setting's scale values and reused through a ViewHolder tag.
 * Tapping a row's menu icon hands that row's entry to the ResultCallback.
 */
package com.bramenex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.mobilecircle.tool.ResultCallback;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;

public class GestureListAdapter extends SafeAdapter {
    /**
     * Only this one list instance is used: it is cleared and refilled, never reassigned, so
     * getCount, getItem and getView all read the same contents.
     */
    private List<GestureListWnd.GestureInfo> gestures = new ArrayList<GestureListWnd.GestureInfo>();
    private LayoutInflater inflater;
	private final ResultCallback listener;

	/**
	 * The listView argument is not kept, and a null gestures list leaves the adapter with zero
	 * rows.
	 */
	public GestureListAdapter(Context context, List<GestureListWnd.GestureInfo> gestures, ListView listView, ResultCallback listener) {
		this.listener = listener;
        this.inflater = LayoutInflater.from(context);
		if (gestures != null) {
            this.gestures.addAll(gestures);
		}
	}

	@Override
	public int getCount() {
		return gestures.size();
	}

	@Override
	public Object getItem(int position) {
		return gestures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GestureListWnd.GestureInfo gestureInfo = gestures.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gesture_listview_item, null, false);
			holder = new ViewHolder();
			holder.menuIcon = (ImageView) convertView.findViewById(R.id.iv_menu);
			holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			holder.defaultIcon = (ImageView) convertView.findViewById(R.id.default_icon);

            holder.fileName.setTextSize(Setting.scaleMedium(14));
            // Sizing runs only when a row is first inflated, so a reused row keeps those sizes;
            // the casts require the icons and the name to sit directly inside a FrameLayout in
            // gesture_listview_item.
            FrameLayout.LayoutParams da = (FrameLayout.LayoutParams) holder.defaultIcon.getLayoutParams();
            // The app icon becomes a square of scaleSmall(70) on each side, and the menu icon a
            // square of scaleSmall(20).
            da.width = Setting.scaleSmall(70);
            da.height = Setting.scaleSmall(70);
            da.leftMargin = Setting.iconLeftMargin;
            holder.defaultIcon.setLayoutParams(da);
            FrameLayout.LayoutParams ca = (FrameLayout.LayoutParams) holder.menuIcon.getLayoutParams();
            ca.width = Setting.scaleSmall(20);
            ca.height = Setting.scaleSmall(20);

            holder.menuIcon.setLayoutParams(ca);
            FrameLayout.LayoutParams ba= (FrameLayout.LayoutParams) holder.fileName.getLayoutParams();
            ba.leftMargin = Setting.textLeftMargin;
            holder.fileName.setLayoutParams(ba);
            convertView.setPadding(0,Setting.itemPadding,0,Setting.itemPadding);
			// The holder travels with the row, so reuse skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is set on every bind, not only at inflation, because a recycled row must
		// report the entry it now shows rather than the one it was built for.
		holder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResult(gestureInfo);
                }
            }
        });

        holder.fileName.setText(gestureInfo.pInfo.appname);
		holder.defaultIcon.setImageBitmap(gestureInfo.bitmap);

		return convertView;
	}

	class ViewHolder {
		ImageView defaultIcon;
		TextView fileName;
		ImageView menuIcon;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * A null list is ignored and the current rows stay; an empty list clears every row.
	 */
	public void setGestures(List<GestureListWnd.GestureInfo> gestures) {
		if (gestures != null) {
			this.gestures.clear();
			this.gestures.addAll(gestures);
			notifyDataSetChanged();
		}
	}
}
