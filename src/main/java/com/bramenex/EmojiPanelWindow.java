/*
 * Shows the chat emoji faces as swipeable pages of ten-column grids, with an icon indicator bound
 * to the pager. The constructor inflates the layout and looks up the pager and indicator inside
 * it. It then takes the shared page list from the ChatFaceManager singleton and builds one grid
 * page per entry. Tapping a face with a non-empty code turns it into a SpannableString and posts
 * it to the parent ChatWindow's handler as message 1001. Each cell's image is loaded through
 * GlideUtil.
 */
package com.bramenex;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.chatface.ChatFaceManager;
import com.bramenex.mobilecircle.chatface.ChatViewPagerAdapter;
import com.bramenex.mobilecircle.chatface.EmojiItem;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.sollanix.control.MyImageView;
import com.sollanix.lib.viewpagerindicator.IconPageIndicator;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;

public class EmojiPanelWindow extends SuperWindow{
	
	private View emojiView;
	private ViewPager emojiPager;
	private IconPageIndicator pageIndicator;
	private List<List<EmojiItem>> emojiData;
	private ArrayList<View> pageViews;
	private ArrayList<EmojiGridAdapter> pageAdapters;
	/**
	 * Last tapped face; only the grid click listener writes it.
	 */
	private EmojiItem selectedEmoji=null;
	/**
	 * May be null, in which case taps are consumed without posting anything.
	 */
	private ChatWindow parentWindow;
	
	public EmojiPanelWindow(ChatWindow par,Context context, String title,android.widget.AbsoluteLayout.LayoutParams b) {
		super(context);
		this.context = context;
		this.parentWindow=par;
		this.setLayoutParams(b);
		
		if (emojiView==null) {
			emojiView = View.inflate(context, R.layout.chat_emoji_icon,null);
		}
		this.addView(emojiView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
		// These lookups search this window's children, so they must follow the addView above.
		pageIndicator = (IconPageIndicator) findViewById(R.id.mood_emoji_indicator);
		emojiPager = (ViewPager) findViewById(R.id.mood_emoji_viewpager);
		loadEmojiData();
		// The page list belongs to the manager singleton, so building the pages holds its monitor
		// while iterating that list.
		synchronized (ChatFaceManager.getInstance()) {
			setupPager();
		}
	}

	@Override
	public void onLayoutParamsChanged(android.widget.AbsoluteLayout.LayoutParams b) {
		this.setLayoutParams(b);
		// Only the window's own params change; the inflated view fills it through MATCH_PARENT.
		this.windowSettings = Setting.getBounds(b);
		
	}
	
	/**
	 * 加载表情数据
	 */
	private void loadEmojiData() {
		// The field refers to the manager's own list object; nothing is copied here.
		emojiData = ChatFaceManager.getInstance().pages;
	}

	/**
	 * 装填界面数据
	 */
	private void setupPager() {
		pageViews = new ArrayList<View>();
		pageAdapters = new ArrayList<EmojiGridAdapter>();
		
		// One GridView and one adapter per page, in page order, so pager position i shows the
		// faces of emojiData.get(i).
		for (int i = 0; i < emojiData.size(); i++) {
			GridView view = new GridView(context);
			EmojiGridAdapter adapter = new EmojiGridAdapter(context, emojiData.get(i));
			view.setAdapter(adapter);
			pageAdapters.add(adapter);
			view.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The item comes from the clicked grid's own adapter, so it always belongs to
					// that grid's page.
					selectedEmoji=(EmojiItem)parent.getAdapter().getItem(position);
					
					// Faces whose code is null or empty are ignored.
					if(!TextUtils.isEmpty(selectedEmoji.getCode())){
						SpannableString face=ChatFaceManager.getInstance().createSpannable(context, selectedEmoji.getUrl(), selectedEmoji.getCode());
						if(parentWindow!=null)
							parentWindow.handler.sendMessage(parentWindow.handler.obtainMessage(1001,face)); //发送一条插入表情的消息;
					}						
				}});
			
			// Ten faces per row; getView then sets each cell's height to the resulting column
			// width.
			view.setNumColumns(10);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			pageViews.add(view);
		}
		// Pages are handed to the pager only after every grid is built.
		emojiPager.setAdapter(new ChatViewPagerAdapter(pageViews));
		pageIndicator.setViewPager(emojiPager);
	}
	
	/**
	 * Backs one grid page with its list of faces; the constructor swaps a null list for an empty
	 * one, so getCount returns 0 instead of failing.
	 */
	private class EmojiGridAdapter extends SafeAdapter {
		
		private List<EmojiItem> emojiList = null;
		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return emojiList.size();
		}

		@Override
		public Object getItem(int i) {
			return emojiList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the item id.
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			EmojiItem emoji = emojiList.get(i);
			EmojiViewHolder holder;
			// A new cell is inflated and tagged with a holder; a recycled cell reuses its holder
			// and skips the findViewById.
			if (convertView == null) {
				holder = new EmojiViewHolder();
				convertView = inflater.inflate( R.layout.chat_emoji_icon_item, parent, false);
				holder.iconView = (MyImageView) convertView
						.findViewById(R.id.item_iv_face);
				convertView.setTag(holder);
			} else {
				holder = (EmojiViewHolder) convertView.getTag();
			}
			// Square cells of the column's width, so each face fits its column; set on the cell's own
			// params, as new ones would lose the grid's forceAdd mark and leave the cell it measures
			// unattached to the window (its face then never loads).
			convertView.getLayoutParams().height = ((GridView) parent).getColumnWidth();
			// A null entry leaves the image view as it is.
			if (emoji != null) {
				GlideUtil.loadImage(context,emoji.getUrl(),holder.iconView);
			}
			return convertView;
		}

		private EmojiGridAdapter(Context context, List<EmojiItem> emojiList) {
			inflater = LayoutInflater.from(context);
			this.emojiList = emojiList;
			if (this.emojiList == null) {
				this.emojiList = new ArrayList<EmojiItem>();
			}
		}
		
		private class EmojiViewHolder{
			MyImageView iconView;
		}
	}
	
}
