/*
 * Shows a channel editor with two grids: the user's chosen channels (DragGrid) and the remaining
 * channels (OtherGridView), both first loaded from ChannelManage's database. Tapping a tile moves
 * that channel to the other grid. A snapshot of the tile flies across a temporary layer on the
 * launcher's decor view, and only when that animation ends is the item removed from its source
 * adapter. The animating2 flag blocks further taps until then. Tapping the default-sort text
 * fetches the server's shortcut menu and replaces both lists. When the window is removed with
 * edits pending, both lists are rewritten to the database and, if the user is logged in, sent to
 * the server.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.Setting;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.ChannelAdapter;
import com.bramenex.mobilecircle.adapter.ChannelListAdapter;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.ChannelItem;
import com.bramenex.mobilecircle.entity.ChannelManage;
import com.bramenex.mobilecircle.view.DragGrid;
import com.bramenex.mobilecircle.view.OtherGridView;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道设置页面
 *
 */
public class ChannelWindow extends SuperWindow implements AdapterView.OnItemClickListener {
	private View channelView;
	private OtherGridView otherGrid;
	private DragGrid userGrid;
	/** 是否正在执行移动动画 */
	boolean animating2 = false;
	ArrayList<ChannelItem> otherChannels = new ArrayList<ChannelItem>();
	ArrayList<ChannelItem> userChannels = new ArrayList<ChannelItem>();
	ChannelAdapter otherAdapter;
	ChannelListAdapter userAdapter;

	/**
	 * initViews must run before bindAdapters, because bindAdapters sets adapters and listeners on
	 * the grids that initViews looks up.
	 */
	public ChannelWindow(Context context,AbsoluteLayout.LayoutParams layoutParams) {
		super(context);
		this.context=context;
		setLayoutParams(layoutParams);
		
		initViews();
		bindAdapters();
		
		addView(channelView,new AbsoluteLayout.LayoutParams(
	            layoutParams.width, layoutParams.height, 0, 0
	    ));
		
	}
	
	/**
	 * 加载频道列表
	 */
	private void loadChannels(){
		// Fetches the server's shortcut menu and hands the parsed XML to parseChannels. Failure
		// and cancel callbacks do nothing, so the current lists stay unchanged.
		MobileCircleApi.getShortcutMenu(context, "", new MobileCircleApi.ResultCallback() {
			
			@Override
			public void onSuccess(Object result) {
				XmlDom xmlDom = (XmlDom) result;
				parseChannels(context , xmlDom);
			}
			
			@Override
			public void onStart(String url) {
			}
			
			@Override
			public void onFailure(String url) {
			}
			
			@Override
			public void onCancel(String url) {
			}
		});
	}

	/**
	 * 创建用于移动动画的图层
	 */
	private ViewGroup createDecorLayer() {
		// The layer sits on the launcher's decor view, so the snapshot can fly over both grids.
		// Each call adds a new layer, which is removed when its animation ends.
		ViewGroup decorView = (ViewGroup) Launcher.getInstance(context)
				.getWindow().getDecorView();
		// The layer fills the decor view, so the margins that addToLayer sets work as window
		// coordinates.
		LinearLayout layer = new LinearLayout(context);
		layer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		decorView.addView(layer);
		return layer;
	}


	/**
	 * 绑定适配器
	 */
	private void bindAdapters() {
		// The adapters are built on these same list instances. parseChannels later clears and
		// refills them in place instead of replacing them.
		userChannels = ((ArrayList<ChannelItem>) ChannelManage.getManage(Setting.getInstance().getDatabase())
				.getUserChannel());
		otherChannels = ((ArrayList<ChannelItem>) ChannelManage.getManage(
				Setting.getInstance().getDatabase()).getOtherChannel());
		userAdapter = new ChannelListAdapter(context, userChannels);
		userGrid.setAdapter(userAdapter);
		otherAdapter = new ChannelAdapter(context, otherChannels);
		otherGrid.setAdapter(otherAdapter);
		// 设置GRIDVIEW的ITEM的点击监听
		otherGrid.setOnItemClickListener(this);
		userGrid.setOnItemClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		channelView = LayoutInflater.from(context).inflate(
				R.layout.channel, null);
		userGrid = (DragGrid) channelView.findViewById(R.id.userGridView);
		otherGrid = (OtherGridView) channelView.findViewById(R.id.otherGridView);

		// 我的频道初始化
		MobileCircleWindow2.applyStyle((RelativeLayout) channelView.findViewById(R.id.ll_1),
				0, 0, 0, new int[]{0, 0, 0, 0}, new int[]{10,14,0,14});
		MobileCircleWindow2.applyStyle((TextView) channelView.findViewById(R.id.my_category_text),
				16, 0, 0, new int[]{0, 0, 0, 0}, new int[]{0,0,0,0});
		MobileCircleWindow2
				.applyStyle((TextView) channelView.findViewById(R.id.my_category_tip_text), 11,
						0, 0, new int[]{0, 0, 0, 0}, new int[]{12,0,0,0});
		
		TextView defaultText = (TextView) channelView.findViewById(R.id.default_sort);
		MobileCircleWindow2.applyStyle(defaultText,
				12, 0, 0, new int[]{0, 0, 0, 0}, new int[]{0,0,15,0});
		
		// 更多频道初始化
		MobileCircleWindow2.applyStyle((LinearLayout) channelView.findViewById(R.id.ll_2),
				0, 0, 0, new int[]{0, 0, 0, 0}, new int[]{10,14,0,14});
		MobileCircleWindow2.applyStyle((TextView) channelView.findViewById(R.id.more_category_text),
				13, 0, 0, new int[]{0, 0, 0, 0}, new int[]{0,0,0,0});
		MobileCircleWindow2
				.applyStyle((TextView) channelView.findViewById(R.id.more_category_tip_text), 11,
						0, 0, new int[]{0, 0, 0, 0},new int[]{12,0,0,0});
		
		defaultText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadChannels();
			}
		});
	}


	/**
	 * 保存频道(如果编辑过)
	 */
	private void saveChannels() {
		// The server sync runs first. The database is then cleared and refilled from the adapters'
		// current item lists, so the stored order matches what is on screen.
		syncChannels();
		// 先删除原有的数据
		ChannelManage.getManage(Setting.getInstance().getDatabase()).deleteAllChannel();
		// 保存排序好的
		ChannelManage.getManage(Setting.getInstance().getDatabase()).saveUserChannel(userAdapter.getItems());
		ChannelManage.getManage(Setting.getInstance().getDatabase()).saveOtherChannel(otherAdapter.getItems());
	}
	
	/**
	 * 如果用户已登录，同步保存用户最新选择的频道数据到服务器
	 */
	private void syncChannels(){
		List<ChannelItem> userItems = userAdapter.getItems();
		// Uploads only when the user is logged in and has at least 7 channels. For example, 6
		// selected channels are saved locally but not sent. The result callbacks are all empty.
		if (com.sollanix.mobiletool.Setting.isLoggedInState(context) && userItems != null
				&& userItems.size() >= 7) {
			MobileCircleApi.saveShortcutMenu(context, userItems, new MobileCircleApi.ResultCallback() {
				@Override
				public void onSuccess(Object result) {
				}
				@Override
				public void onStart(String url) {
				}
				@Override
				public void onFailure(String url) {
				}
				@Override
				public void onCancel(String url) {
				}
			});
		}
	}

	/**
	 * 关闭时执行的操作
	 */
	public void onHide() {
		// Nothing is written unless the user adapter reports changes; after saving, the launcher's
		// circle tab is told to update.
		if (userAdapter.hasChanges()) {
			saveChannels();
			if (Launcher.getInstance(context) != null) {
				Launcher.getInstance(context).updateCircleTab(6);
			}
		}
	}

	/**
	 * 点击ITEM移动动画效果
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position,
			long id) {
		// A tap that arrives while a move animation is running is dropped.
		if (animating2)
			return;
		switch (parent.getId()) {
		case R.id.userGridView:
			// A user channel moves out only while userChannels holds more than 7 items. With
			// exactly 7, the tap does nothing.
			if (userChannels.size() > 7) {
				final ImageView moveImageView = snapshot(view);
				if (moveImageView != null) {
					animating2 = true;
					TextView newTextView = (TextView) view.findViewById(R.id.text_item);
					final int[] startLocation = new int[2];
					newTextView.getLocationInWindow(startLocation);
					final ChannelItem offItem = ((ChannelListAdapter) parent.getAdapter())
							.getItem(position);
					// The channel is appended to the other grid right away with its label hidden,
					// so the new last cell exists as the flight target. The label is shown again
					// when the animation ends.
					otherAdapter.setShowLastItemText(false);//先去掉添加项的字，然后等待GridView加载完再加上字（加载了新的item）
					otherAdapter.addItem(offItem);// 添加到另一个列表Gridview中
					// The 50 ms delay lets the grid lay out the new cell before its window
					// position is read as the end point.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								int[] endLocation = new int[2];
								// 获取终点的坐标bottom
								otherGrid.getChildAt(otherGrid.getLastVisiblePosition()).getLocationInWindow(endLocation);
								
								animateMove(moveImageView, startLocation, endLocation, offItem, userGrid);
								// The source item is only marked here; removePendingItem deletes
								// it in onAnimationEnd.
								userAdapter.setPendingRemove(position);
							} catch (Exception localException) {
								// If anything in this step throws, such as a missing last child,
								// the flag is cleared so taps work again.
								animating2 = false;
							}
						}
					}, 50L);
				}
			}
			break;
			
		// Moving from the other grid into the user grid has no count limit.
		case R.id.otherGridView:
			final ImageView moveImageView = snapshot(view);
			if (moveImageView != null) {
				animating2 = true;
				TextView newTextView = (TextView) view.findViewById(R.id.text_item);
				final int[] startLocation = new int[2];
				newTextView.getLocationInWindow(startLocation);
				final ChannelItem offItem = ((ChannelAdapter) parent.getAdapter())
						.getItem(position);
				userAdapter.setShowLastItem(false);//先去掉文字，再遍历userGrid等，重新设置为有字
				userAdapter.addItem(offItem);// 添加到另一个列表Gridview中
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							int[] endLocation = new int[2];
							// 获取终点的坐标
							userGrid.getChildAt(userGrid.getLastVisiblePosition()).getLocationInWindow(endLocation);
							animateMove(moveImageView, startLocation, endLocation, offItem, otherGrid);
							// Marks the tapped item; removeSelectedItem drops it from the other
							// grid after the animation.
							otherAdapter.setSelectedPosition(position);
						} catch (Exception localException) {
							animating2 = false;
						}
					}
				}, 50L);
			}
			break;
		}

	}

	@Override
	public void onRemoved() {
		super.onRemoved();
		// Removing the window goes through onHide, so pending edits are saved on close.
		onHide();
	}
	
	@Override
    public void onShown(){
        // The first call shows the back-again hint and sets the inherited animating flag. Any
        // later call reports the tag.
        if (animating) {
            reportTag();
        } else {
            ToastUtils.show(R.string.wnd_back_again);
            animating = true;
        }
    }
	
	
	/**
	 * 获取给定 View 的快照
	 * 
	 * @param v
	 *            可视化组件
	 * @return View 快照
	 */
	private ImageView snapshot(View v) {
		// An old cache is destroyed first so the snapshot reflects the view's current state.
		v.destroyDrawingCache();
		v.setDrawingCacheEnabled(true);
		// The cache is copied into a separate bitmap before caching is turned off, so the image
		// does not depend on the view's cache.
		Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false);
		ImageView image = new ImageView(context);
		image.setImageBitmap(bitmap);
		return image;
	}

	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams){
		// The content view keeps its origin at 0,0 and takes the new width and height.
		this.windowSettings= com.sollanix.mobiletool.Setting.getBounds(layoutParams);
		channelView.setLayoutParams(
				com.sollanix.mobiletool.Setting.makeLayoutParams(
						0, 0,
						layoutParams.width, layoutParams.height
				)
		);
	}

	/**
	 * 点击子项动画效果的实现
	 * 
	 * @param moveView 要移动的快照
	 * @param startLocation 起点坐标
	 * @param endLocation 终点坐标
	 * @param moveChannel 移动的频道
	 * @param clickGridView 被点击的GridView
	 */
	private void animateMove(final View moveView, int[] startLocation,
			int[] endLocation, final ChannelItem moveChannel,
			final GridView clickGridView) {
		int[] initLocation = new int[2];
		// 获取传递过来的VIEW的坐标
		moveView.getLocationInWindow(initLocation);
		// 得到要移动的VIEW,并放入对应的容器中
		final ViewGroup moveViewGroup = createDecorLayer();
		// The snapshot is added to a new decor layer at initLocation. The translation's start and
		// end values are offsets from that spot.
		final View mMoveView = addToLayer(moveViewGroup, moveView, initLocation);
		// 创建移动动画
		TranslateAnimation moveAnimation = new TranslateAnimation(
				startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
		moveAnimation.setDuration(300L);// 动画时间
		// 动画配置
		AnimationSet moveAnimationSet = new AnimationSet(true);
		moveAnimationSet.setFillAfter(false);// 动画效果执行完毕后，View对象不保留在终止的位置
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// The snapshot and its layer are both removed, so each tap leaves no overlay
				// behind.
				moveViewGroup.removeView(mMoveView);
				((ViewGroup) moveViewGroup.getParent()).removeView(moveViewGroup);
				// instanceof 方法判断2边实例是不是一样，判断点击的是DragGrid还是OtherGridView
				if (clickGridView instanceof DragGrid) {
					otherAdapter.setShowLastItemText(true);
					otherAdapter.notifyDataSetChanged();
					userAdapter.removePendingItem();
				} else {
					userAdapter.setShowLastItem(true);
					userAdapter.notifyDataSetChanged();
					otherAdapter.removeSelectedItem();
				}
				// This is the only place, besides the delayed-step exception handlers, where taps
				// are re-enabled.
				animating2 = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				// Already set when the tap happens; kept set while the animation runs.
				animating2 = true;
			}

		});
	}

	/**
	 * 添加到动画容器方法
	 */
	private View addToLayer(ViewGroup parent, View view, int[] location) {
		int x = location[0];
		int y = location[1];
		parent.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The margins put the view at the given window position because the layer fills the decor
		// view.
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}
	
	/**
	 * 解析频道数据
	 * @param context
	 * @param xmlDom
	 */
	private void parseChannels(Context context , XmlDom xmlDom){
		// A null document or one with no Shortcut tags leaves both lists as they are.
		if(xmlDom==null)
			return  ;

		List<XmlDom> channelList = xmlDom.tags("Shortcut");
		if(channelList!=null && channelList.size()>0){
			List<ChannelItem> parsedUser = new ArrayList<ChannelItem>();
			List<ChannelItem> parsedOther = new ArrayList<ChannelItem>();
			
			int channelId = 1;
			int userOrderId = 1;//用户排序
			int otherOrderId = 1;
			for (XmlDom someChannel : channelList) {
				ChannelItem channelItem = new ChannelItem();
				// Ids count only the kept entries, because the skip below happens before
				// channelId++. For example, entries A, MemberUpgrade and B give A id 1 and B id 2
				// for a member of type 5.
				channelItem.setId(channelId);
				
				String code = BooleanUtils.safeString(someChannel.text("Code"));
				if(com.sollanix.mobiletool.Setting.loadUserInfo(context).MemberType==5 && "MemberUpgrade".equals(code)){
					//如果是已经是高级会员，就不显示高级会员菜单
					continue;
				}
				channelItem.setCode(code);
				
				channelItem.setName(BooleanUtils.safeString(someChannel.text("Title")));
				channelItem.setImage(BooleanUtils.safeString(someChannel.text("Image")));
				int isSelected = BooleanUtils.toInt(someChannel.text("Isselected"));
				channelItem.setSelected(isSelected);
				// Isselected 1 sends the item to the user list and anything else to the other
				// list. Each list numbers its order from 1.
				if(isSelected==1){
					channelItem.setOrderId(userOrderId);
					parsedUser.add(channelItem);
					userOrderId++;
				}else{
					channelItem.setOrderId(otherOrderId);
					parsedOther.add(channelItem);
					otherOrderId++;
				}
				channelId++;
			}
			
			// The lists are replaced only if the server marked at least one channel as selected.
			// Saving then also triggers the server sync.
			if(parsedUser.size()>0){
				if(userChannels!=null) {
					userChannels.clear();
				}else {
					userChannels = new ArrayList<ChannelItem>();
				}
				userChannels.addAll(parsedUser);
				if(otherChannels!=null) {
					otherChannels.clear();
				}else {
					otherChannels = new ArrayList<ChannelItem>();
				}
				otherChannels.addAll(parsedOther);
				userAdapter.setItems(userChannels);
				otherAdapter.setItems(otherChannels);
				
				saveChannels();
				
				if (Launcher.getInstance(context) != null) {
					Launcher.getInstance(context).updateCircleTab(6);
				}
			}
		}
	}
}
