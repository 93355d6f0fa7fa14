/*
 * Shows a paged, pull-to-refresh list of users in a launcher window, in a mode picked by the type
 * passed in: type 1 shows a search bar, and types 2 and 3 show a header row. The search button
 * switches the window to mode 4. The constructor builds the views and binds the listeners, then
 * requests page 0. Network callbacks store the returned page in userList and post message 100, and
 * the handler merges that page into users, which the adapter displays. pageIndex is shared by
 * pulls, searches and failure callbacks: page 0 replaces the list, while later pages are appended.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.FriendsFansAdapter;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.UserEntity;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class UserListWindow extends SuperWindow {
	private View rootView;
	private LinearLayout searchLayout;
	private EditText searchInput;
	private TextView searchButton;
	private RelativeLayout fansLayout;
	private TextView recommendText, fansText;
	private PullToRefreshListView listView;
	/**
	 * Chooses the layout in initViews and the request made by the refresh listeners; in mode 4,
	 * pulls go to searchUsers with the current search text.
	 */
	private int listType;
	private Context launcherContext;
	private String userName;

	private FriendsFansAdapter userAdapter;
	private LoadingDialog loadingDialog;
	/**
	 * Page currently requested; reset to 0 on pull-down, refresh or a new search, incremented on
	 * pull-up and decremented when a request fails.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * Backing list given to the adapter; the handler clears and refills it in place rather than
	 * replacing it, so the adapter keeps seeing the same object.
	 */
	private ArrayList<UserEntity> users = new ArrayList<UserEntity>();
	/**
	 * Most recent page from a callback, handed to the handler through this field because message
	 * 100 carries no data.
	 */
	private ArrayList<UserEntity> userList;

	public UserListWindow(Context context, AbsoluteLayout.LayoutParams layoutParams, int type) {
		super(context);
		launcherContext = context;
		listType = type;
		setLayoutParams(layoutParams);
		setCancelable(true);
		if (users == null)
			users = new ArrayList<>();
		initViews();
		// The first load passes isFirst as true; later loads from pulls and refresh pass false.
		loadData();
		addView(rootView);
	}

	private void loadData() {
		loadUsers(pageIndex, true);
	}

	private void bindEvents() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (Setting.isUserNameSet()) {
					// Item positions are one ahead of indexes in users, so position 1 opens
					// users.get(0).
					if (users != null && users.size() > position - 1) {
						// Tapping your own entry does nothing; tapping any other entry opens that
						// user's home page in a new window.
						if (!Setting.loadUserInfo(launcherContext).UserName.equals(users.get(position - 1).getName())) {
							Launcher.getInstance(launcherContext)
									.openWindow(new HostWindow(launcherContext, users.get(position - 1).getName(),
													((Launcher) launcherContext).createWindowLayoutParams()), "FriendViewControl",
											launcherContext.getString(R.string.personal_homepage), "");
						}
					}
				} else {
					// Without a stored user name, a tap asks the user to log in instead.
					MobileToolUtils.showLogin(launcherContext);
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Outside search mode, a pull-down reloads page 0 of the list; in mode 4 it reruns
				// the search with the text now in the box.
				if (listType != 4) {
					pageIndex = 0;
					loadUsers(pageIndex, false);
				} else {
					pageIndex = 0;
					String key = searchInput.getText().toString();
					searchUsers(key, pageIndex);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request; the failure callbacks step it back, so the next
				// pull-up asks for the same page again.
				pageIndex++;
				if (listType != 4) {
					loadUsers(pageIndex, false);
				} else {
					String key = searchInput.getText().toString();
					searchUsers(key, pageIndex);
				}
			}
		});
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search mode is entered even when the key turns out to be empty, so later pulls
				// search instead of loading the list.
				listType = 4;
				String key = searchInput.getText().toString();
				if (BooleanUtils.isEmpty(key)) {
					ToastUtils.show("关键字不能为空");
					return;
				}
				pageIndex = 0;
				if (loadingDialog == null)
					loadingDialog = new LoadingDialog();
				loadingDialog.show(launcherContext, true);
				searchUsers(key, pageIndex);
			}
		});
	}

	private void initViews() {
		rootView = LinearLayout.inflate(launcherContext, R.layout.friends_fans_list_layout, null);
		searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);
		searchInput = (EditText) rootView.findViewById(R.id.et_search);
		searchButton = (TextView) rootView.findViewById(R.id.tv_search);
		fansLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fans);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_content);
		recommendText = (TextView) rootView.findViewById(R.id.tv_recommend_friends);
		fansText = (TextView) rootView.findViewById(R.id.tv_getfans);
		// Types 2 and 3 share the header row; type 3 also gets an underlined link that opens the
		// red-packet window for a logged-in user. Other types leave both layouts as inflated.
		if (1 == listType) {
			searchLayout.setVisibility(View.VISIBLE);
			fansLayout.setVisibility(View.GONE);
		} else if (2 == listType || 3 == listType) {
			searchLayout.setVisibility(View.GONE);
			fansLayout.setVisibility(View.VISIBLE);
			if (2 == listType) {
				recommendText.setText(launcherContext.getString(R.string.my_fans));
			} else if (3 == listType) {
				recommendText.setText(launcherContext.getString(R.string.att_getbean));
				fansText.setText(launcherContext.getString(R.string.red_packets_name) + ">>");
				fansText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
				fansText.getPaint().setAntiAlias(true);
				fansText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Setting.isUserNameSet()) {
							Launcher.getInstance(launcherContext).openWindow(
									new SendRedPacketWindow(launcherContext, ((Launcher) launcherContext).createWindowLayoutParams()),
									"SendRedPacket", launcherContext.getString(R.string.send_red_packet), "");
						} else {
							MobileToolUtils.showLogin(launcherContext);
						}
					}
				});
			}
		}
		// userName is read once here and sent with every request; it stays null when no user info
		// is stored.
		UserInfo userInfo = Setting.loadUserInfo(launcherContext);
		if (userInfo != null)
			userName = userInfo.UserName;
		// Listeners are bound only after all the views are found, since they use searchInput,
		// searchButton and listView.
		bindEvents();
	}

	/**
	 * Reloads from page 0, so the handler replaces the list rather than appending to it.
	 */
	public void refresh() {
		pageIndex = 0;
		loadUsers(0, false);
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The first result creates the adapter over users. Later results replace the contents
			// when pageIndex is 0 and append otherwise; for example, page 0 with 10 users followed
			// by page 1 with 10 users gives 20 rows.
			if (msg.what == 100) {
				// Returns early once onShown has released the views and lists.
				if (users == null || listView == null)
					return;
				if (userList != null) {
					if (userAdapter == null) {
						users.clear();
						users.addAll(userList);
						userAdapter = new FriendsFansAdapter(launcherContext, users, listType);
						listView.setAdapter(userAdapter);
					} else {
						if (pageIndex == 0) {
							users.clear();
							users.addAll(userList);
							userAdapter.notifyDataSetChanged();
						} else {
							users.addAll(userList);
							userAdapter.notifyDataSetChanged();
						}
					}
				}
				// Ends the pull indicator even when userList is null.
				listView.onRefreshComplete();
			}
		}
	};

	@Override
	public void onShown() {
		// The first call only shows the wnd_back_again toast and sets animating. A call with
		// animating already set reports the tag, drops queued messages and releases the lists,
		// views and loading dialog.
		if (animating) {
			reportTag();
			// Removing pending messages keeps handleMessage from running against the views after
			// they are set to null.
			handler.removeCallbacksAndMessages(null);
			if (users != null) {
				users.clear();
				users = null;
			}
			if (userList != null) {
				userList.clear();
				userList = null;
			}
			rootView = null;
			searchLayout = null;
			searchInput = null;
			searchButton = null;
			fansLayout = null;
			listView = null;
			userAdapter = null;
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} else {
			ToastUtils.show(R.string.wnd_back_again);
			animating = true;
		}
	}

	@Override
	public void onRemoved() {
		super.onRemoved();
		// When the FriendsAndFans flag check passes, the task is reported as done for the stored
		// user.
		if (MobileCircleApi.isFlagDisabled(launcherContext, "FriendsAndFans")) {
			MobileCircleApi.completeTask(launcherContext, Setting.loadUserInfo(launcherContext).UserName, "FriendsAndFans");
		}
	}

	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
		setLayoutParams(layoutParams);
		windowSettings = Setting.getBounds(layoutParams);
		rootView.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width, layoutParams.height));
	}

	/**
	 * The pageIndex parameter shadows the field, so the failure callback names the field
	 * explicitly.
	 */
	private void searchUsers(String key, int pageIndex) {
		MobileCircleApi.searchFriends(launcherContext, userName, key, pageIndex, pageSize, new MobileCircleApi.ResultCallback() {
			@Override
			public void onStart(String msg) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object obj) {
				// Unlike loadUsers, a search posts message 100 even for an empty page, so page 0
				// of an empty search clears the list.
				userList = (ArrayList<UserEntity>)obj;
				Message msg = new Message();
				msg.what = 100;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String msg) {
				UserListWindow.this.pageIndex--;
			}

			@Override
			public void onCancel(String msg) {
				// On cancel, the search's loading dialog is dismissed and dropped, and the pull
				// indicator is ended.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				listView.onRefreshComplete();
			}
		});
	}

	private void loadUsers(int pageIndex, final boolean isFirst) {
		MobileCircleApi.getFriendsAndFans(launcherContext, userName, listType, pageIndex, pageSize, isFirst,
				new MobileCircleApi.ResultCallback() {
					@Override
					public void onStart(String msg) {
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object obj) {
						userList = (ArrayList<UserEntity>)obj;
						// An empty page posts nothing, so the rows stay as they were.
						if (userList.size() > 0) {
							Message msg = new Message();
							msg.what = 100;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(String msg) {
						UserListWindow.this.pageIndex--;
					}

					@Override
					public void onCancel(String msg) {
						listView.onRefreshComplete();
					}
				});
	}
}
