package com.bramenex.mobilecircle.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bramenex.R;
import com.bramenex.mobilecircle.chatface.ChatFaceManager;
import com.bramenex.mobilecircle.chatface.ChatViewPagerAdapter;
import com.bramenex.mobilecircle.chatface.EmojiItem;
import com.bramenex.mobilecircle.tool.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表窗口的表情面板：表情分页显示，点一个表情告诉监听器。面板的底边在给定的纵坐标上。
 */
public class FacePanel extends LinearLayout {
	/** 每页的列数和行数 */
	private static final int COLUMNS = 6;
	private static final int ROWS = 3;

	/** 选中一个表情 */
	public interface OnFaceSelectedListener {
		void onFaceSelected(EmojiItem emojiItem);
	}

	private OnFaceSelectedListener listener;

	/**
	 * @param bottom 面板底边在窗口里的纵坐标
	 */
	public FacePanel(Context context, int bottom) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		final int cellSize = getResources().getDimensionPixelSize(R.dimen.listview_item_emoji_size) * 2;
		int height = cellSize * ROWS;
		setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, Math.max(0, bottom - height)));

		ArrayList<View> pages = new ArrayList<View>();
		List<List<EmojiItem>> loaded;
		synchronized (ChatFaceManager.getInstance()) {
			loaded = new ArrayList<List<EmojiItem>>(ChatFaceManager.getInstance().pages);
		}
		for (final List<EmojiItem> page : loaded) {
			GridView grid = new GridView(context);
			grid.setNumColumns(COLUMNS);
			grid.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return page.size();
				}

				@Override
				public Object getItem(int position) {
					return page.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ImageView faceView = (ImageView) convertView;
					if (faceView == null) {
						faceView = new ImageView(getContext());
						faceView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
					}
					GlideUtil.loadImage(getContext(), page.get(position).getUrl(), faceView);
					return faceView;
				}
			});
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (listener != null) {
						listener.onFaceSelected(page.get(position));
					}
				}
			});
			pages.add(grid);
		}
		ViewPager pager = new ViewPager(context);
		pager.setAdapter(new ChatViewPagerAdapter(pages));
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, height));
	}

	public void setOnFaceSelectedListener(OnFaceSelectedListener listener) {
		this.listener = listener;
	}
}
