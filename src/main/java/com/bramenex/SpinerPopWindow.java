/*
 * A drop-down popup that lists strings and reports the chosen row. initView inflates
 * spiner_window_layout, finds its ListView and attaches the inner ItemAdapter, and setItems hands
 * a list to that adapter. A click dismisses the popup and then passes the row position to
 * OnItemSelectedListener. getView reuses row views through ViewHolder tags.
 */
package com.bramenex;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpinerPopWindow extends PopupWindow implements
		AdapterView.OnItemClickListener {

	private ItemAdapter<String> adapter;
	private ListView listView;
	private Context context;
	private OnItemSelectedListener listener;

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public SpinerPopWindow(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public interface OnItemSelectedListener {
		public void onItemSelected(int position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dismisses first and then notifies, so the listener runs with the popup already closed.
		dismiss();
		if (listener != null) {
			listener.onItemSelected(position);
		}
	}

	private void initView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SpinerPopWindow可获取焦点
		setFocusable(true);
		// A transparent background keeps the inflated layout's own look.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		listView = (ListView) view.findViewById(R.id.listview);
		adapter = new ItemAdapter<String>(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void setItems(List<String> list, int pos) {
		// A null list or a position of -1 leaves the current items unchanged.
		if (list == null || pos == -1) {
			return;
		}
		adapter.updateItems(list, pos);
	}

	public class ItemAdapter<T> extends SafeAdapter {
		private List<T> items = new ArrayList<T>();

		private LayoutInflater inflater;

		public ItemAdapter(Context context) {
			initInflater(context);
		}

		/**
		 * Stores the caller's list reference without copying it, so the caller's later changes
		 * show in the adapter.
		 */
		public void updateItems(List<T> items, int pos) {
			this.items = items;
			int position = Math.max(pos, 0);
			if (position >= items.size()) {
				position = items.size();
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			// Each item is returned as its toString, which getView casts back to String. A null
			// element throws NullPointerException here.
			return items.get(i).toString();
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the id, so an id stays tied to an item only while the list
			// order is unchanged.
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when the ListView offers no recycled view. Otherwise the
			// holder stored in the view's tag saves another findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.spiner_item_layout,
						null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.
				findViewById(R.id.textView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 获取数据
			String item = (String) getItem(position);
			holder.textView.setText(item);
			return convertView;
		}

		private void initInflater(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	/**
	 * The class is static, so holders keep no reference to a popup instance.
	 */
	public static class ViewHolder {
		public TextView textView;
	}
}
