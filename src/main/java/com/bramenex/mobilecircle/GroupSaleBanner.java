/*
 * Shows a group-sale list that scrolls itself one row at a time inside a given container.
 * loadGroupSales fetches the first page of the user's group list. The first non-empty reply
 * creates a Timer-driven AutoScroller and attaches the view; later replies only swap the adapter
 * data. An EventBus string message triggers a reload, and onDestroy stops callbacks, unregisters
 * and cancels the timer.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.mobilecircle.adapter.GroupSaleAdapter;
import com.bramenex.mobilecircle.entity.GroupSaleList;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupSaleBanner {

	View rootView ;
	ListView listView ;
	private final TextView tipsView ;
	private final TextView moreView;
	private LinearLayout container ;
	private AutoScroller scroller;
	private Timer scrollTimer ;
	private Context context ;
	/**
	 * Set by onDestroy so late network replies are dropped; loadGroupSales clears it again.
	 */
	private boolean stopped ;
	
	
	public GroupSaleBanner(Context context, LinearLayout container) {
		this.context = context ;
		rootView = View.inflate(context, R.layout.scroll_groupsale_list_view, null) ;
		// Registered here for the refresh message and unregistered in onDestroy; a banner that is
		// never destroyed stays on the bus.
		EventBus.getDefault().register(this) ;
		
		this.container = container ;
		listView = (ListView) rootView.findViewById(R.id.list_view) ;
		tipsView = rootView.findViewById(R.id.tv_tips) ;
		moreView = rootView.findViewById(R.id.tv_more) ;
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WindowLauncher.showNewGroupSaleWindow(context);
			}
		});

		int size = Setting.size25 ;
		
		Drawable drawable = AppIntents.getScaledDrawable(context, R.drawable.icon_groupsale_on, size, size) ;
		tipsView.setCompoundDrawables(drawable, null, null, null) ;
		listView.setDividerHeight(0);
		loadGroupSales() ;
	}

	/**
	 * Delivered on the main thread; any other string is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void message(String message){
		if("REFRESH_GROUP_SALE_LIST".equals(message)){
			loadGroupSales();
		}
	}


	public void loadGroupSales() {
		stopped = false ;
		Map<String,Object> params = new HashMap<String, Object>() ;
		// The fingerprint is computed from the user name with "0" appended, next to the plain user
		// name.
		String fingerPrint = UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName + "0");
		params.put("UserName", Setting.loadUserInfo(context).UserName) ;
		params.put("fingerPrint", fingerPrint) ;
		params.put("Page", 0) ;
		params.put("PageSize", "10") ;
		
		final String url = Setting.serverBaseUrl + "api/GroupSale/GetGroupAttendList.aspx" ;
		NetworkUtils.request(context, url, params, String.class, false, new NetworkUtils.NetworkCallback<String>() {

			@Override
			public void onSuccess(String data, String key) {
				if(stopped) return ;
				
				GroupSaleList sales = AppIntents.parseJson(GroupSaleList.class, data) ;
				
				// A null, unparsable or empty list leaves the banner as it is, with no view
				// attached on the first call.
				if(sales != null && sales.getGroupInfoList() != null && sales.getGroupInfoList().size() > 0) {
					if(scroller == null) { //如果是第一次请求，则创建数据
						scrollTimer = new Timer() ;
						scroller = new AutoScroller(context, GroupSaleBanner.this, listView, sales.getGroupInfoList()) ;
						// Rows advance every 4 seconds, starting 4 seconds after the first reply.
						scrollTimer.schedule(scroller, 4000, 4000) ;
						
						// The parent check keeps repeated loads from adding the view twice.
						if(rootView.getParent() == null) {
							container.addView(rootView, LinearLayout.LayoutParams.FILL_PARENT, context.getResources().getDimensionPixelSize(R.dimen.scroll_groupsale_height));
						}
					} else {
						scroller.setItems(sales.getGroupInfoList());
					}

					String tips = sales.getTips() ;

					//处理tips
					Pattern pattern = Pattern.compile("[^0-9]") ;
					Matcher matcher = pattern.matcher(tips) ;
					if(matcher.find()){
						// Removing every non-digit leaves the digits joined. In "已有12人参团" this
						// gives "12", which is then wrapped in red bold markup. If the digits sit
						// in two places, as in "3 of 12", the joined "312" is not found and the
						// text stays plain. Text with no non-digit is left unmarked.
						String str = matcher.replaceAll("") ;
						tips = tips.replace(str,"<font color= '#f6344c'><big><b>"+str+"</b></big></font>");
					}
					tipsView.setText(Html.fromHtml(tips)) ;
					
				}
				
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String message, String key) {
			}

			@Override
			public void onRequestSent(String key) {
			}

			@Override
			public void onResponse(String key) {
			}
		}) ;
	}
	
	/**
	 * 延迟定时任务每4秒执行一次
	 */
	public class AutoScroller extends TimerTask {

		private ListView listView ;
		boolean paused = false ;
		GroupSaleAdapter adapter;
		int scrollStep ;

		/**
		 * The second argument is the banner, handed to the adapter; the third is the list that is
		 * scrolled.
		 */
		public AutoScroller(Context context, GroupSaleBanner listView, ListView listView2, List<GroupSaleList.GroupInfoListBean> list) {
			this.listView = listView2;
			this.adapter = new GroupSaleAdapter(context,listView) ;
			adapter.refreshData(list,true);
			//装载数据
			listView2.setAdapter(adapter) ;
			// The scroll step is one row's height from resources, so each tick moves exactly one
			// row.
			scrollStep = context.getResources().getDimensionPixelSize(R.dimen.scroll_groupsale_list_height);
			listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					GroupSaleList.GroupInfoListBean item = (GroupSaleList.GroupInfoListBean) adapter.getItem(i);
					// Status 1 opens the detail window; any other status opens the result prompt.
					if(item.getStatus() == 1){
						WindowLauncher.showCollageDetail(context,item.getId()+"");
					}else {
						WindowLauncher.showCollageResultPrompt(context,item.getId()+"");
					}
				}
			});
		}
		
		public void pause(){
			paused = true ;
		}
		
		public void resume(){
			paused = false ;
		}

		/**
		 * Runs on the Timer thread. While paused it sleeps in 1 s steps and holds up later ticks,
		 * then posts one message so scrolling happens on the Handler's Looper.
		 */
		public void run() {
			
			while(paused){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			Message message = handler.obtainMessage();
			handler.sendMessage(message);
		}

		/**
		 * Bound to the Looper of the thread that constructs the scroller. If the list sits between
		 * rows, it scrolls only the remainder, so it snaps back onto a row boundary.
		 */
		private Handler handler = new Handler(){
					public void handleMessage(Message msg) {
						int dy = computeScrollOffset();
						int existError = dy % scrollStep;
						if(existError == 0){
							listView.smoothScrollBy(scrollStep, 500);
						}else{
							// For example, an offset of 340 with a 100-pixel step leaves 40, so it
							// scrolls 60 to reach 400.
							listView.smoothScrollBy(scrollStep - existError, 500);
						}
					};
				};
		
		public void setItems(List<GroupSaleList.GroupInfoListBean> list){
			adapter.refreshData(list,true);
		}
		
		/**
		 * Assumes every row is as tall as the first visible one. With row 3 first, height 100 and
		 * top -40, the result is 3*100 + 40 = 340, and an empty list gives 0.
		 */
		public int computeScrollOffset() {
			View firstChild = listView.getChildAt(0);
			if (firstChild == null) {
				return 0;
			}
			int firstVisiblePos = listView.getFirstVisiblePosition();
			int height = firstChild.getHeight();
			int firstTop = firstChild.getTop();
			return -firstTop + firstVisiblePos * height;
		};
	}

	public void onResume() {
		if(scroller != null)
			scroller.pause() ;
	}

	public void onPause() {
		if(scroller != null)
			scroller.resume() ;
	}

	public void onDestroy() {
		stopped = true ;
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this) ;
		}
		if(scrollTimer != null) {
			// purge drops cancelled tasks, and cancel stops the timer so the scroller posts no
			// more ticks; the Timer cannot be reused afterwards.
			scrollTimer.purge();
			scrollTimer.cancel() ;
		}
	}
}
