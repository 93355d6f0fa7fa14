package com.bramenex.mobilecircle.chatface;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.mobilecircle.tool.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 带表情面板的评论输入框：表情按钮打开或收起表情面板，点一个表情就插到输入框的光标处。
 */
public class ChatFaceRelativeLayout extends RelativeLayout {

	/**
	 * 表情面板打开（此时应收起软键盘）和收起时的通知
	 */
	public interface OnFacePanelListener {
		void onFacePanelShow();

		void onFacePanelHide();
	}

	private OnFacePanelListener listener;
	private View facePanel;
	private ViewPager facePager;
	private EditText input;

	public ChatFaceRelativeLayout(Context context) {
		super(context);
	}

	public ChatFaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		input = (EditText) findViewById(R.id.et_sendmessage);
		facePanel = findViewById(R.id.ll_facechoose);
		facePager = (ViewPager) findViewById(R.id.vp_contains);
		findViewById(R.id.btn_face).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (facePanel.getVisibility() == VISIBLE) {
					resetFacePanel();
				} else {
					showFacePanel();
				}
			}
		});
	}

	public void setOnFacePanelListener(OnFacePanelListener listener) {
		this.listener = listener;
	}

	/**
	 * 收起表情面板
	 */
	public void resetFacePanel() {
		if (facePanel != null && facePanel.getVisibility() == VISIBLE) {
			facePanel.setVisibility(GONE);
			if (listener != null) {
				listener.onFacePanelHide();
			}
		}
	}

	private void showFacePanel() {
		// 表情在后台读取，所以每次打开时按当前已读到的表情建页
		ArrayList<View> pageViews = new ArrayList<View>();
		List<List<EmojiItem>> loaded;
		synchronized (ChatFaceManager.getInstance()) {
			loaded = new ArrayList<List<EmojiItem>>(ChatFaceManager.getInstance().pages);
		}
		for (List<EmojiItem> page : loaded) {
			GridView grid = new GridView(getContext());
			grid.setNumColumns(6);
			grid.setAdapter(new FaceAdapter(page));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					EmojiItem item = (EmojiItem) parent.getAdapter().getItem(position);
					SpannableString face = ChatFaceManager.getInstance().createSpannable(getContext(), item.getUrl(), item.getCode());
					input.getText().insert(Math.max(input.getSelectionStart(), 0), face);
				}
			});
			pageViews.add(grid);
		}
		facePager.setAdapter(new ChatViewPagerAdapter(pageViews));
		facePanel.setVisibility(VISIBLE);
		if (listener != null) {
			listener.onFacePanelShow();
		}
	}

	private class FaceAdapter extends SafeAdapter {
		private final List<EmojiItem> faces;

		FaceAdapter(List<EmojiItem> faces) {
			this.faces = faces;
		}

		@Override
		public int getCount() {
			return faces.size();
		}

		@Override
		public Object getItem(int position) {
			return faces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView faceView = (ImageView) convertView;
			if (faceView == null) {
				int size = getResources().getDimensionPixelSize(R.dimen.listview_item_emoji_size) * 2;
				faceView = new ImageView(getContext());
				faceView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			}
			GlideUtil.loadImage(getContext(), faces.get(position).getUrl(), faceView);
			return faceView;
		}
	}
}
