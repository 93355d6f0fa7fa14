/*
 * Shows one leaderboard window: a podium for the three leading users above a pull-to-refresh list
 * of the rest, with the icon, list adapter and podium count chosen by the rank type given at
 * construction. Pages of ten users come from MobileCircleApi.getRankItemList; the success callback
 * stores the page in fetchedList and posts message 0 to the handler, which rebuilds or extends
 * listData and topThree and rebinds the views. The refresh listener sets refreshMode and page
 * before each request, and the handler reads both to decide whether a page replaces the lists or
 * is appended. Tapping a podium avatar or a list row opens that user's home page unless it is the
 * signed-in user. The first call to onShown shows a hint and sets a flag; a later call with the
 * flag set releases the views, lists and dialog.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.RankListAdapter;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.UserEntity;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

public class RankWindow extends SuperWindow {

	/**
	 * Created in a field initializer, so the no-argument Handler binds to the Looper of the thread
	 * that constructs the window; the API callback only posts message 0 here, keeping list and
	 * view changes on that thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// 请求榜单成功
					// A fetch that ends after the second back press released the lists is dropped.
					if (listData == null) {
						break;
					}
					// A page-0 result replaces everything. Example: ten users A to J give topThree
					// A, B, C and listData D to J, so list row 0 shows the fourth-placed user. A
					// null or empty result matches no branch, so the old lists stay and
					// onRefreshComplete is not called.
					if (page == 0
							&& fetchedList != null && fetchedList.size() > 0) {
						// 第一页数据
						listData.clear();
						topThree.clear();
						listData.addAll(fetchedList);
						if (fetchedList.size() >= 3) {
							for (int i = 0; i < 3; i++) {
								topThree.add(fetchedList.get(i));
							}
							// Removed from the highest index down so each removal leaves the
							// indexes still to be removed in place; with fewer than three users
							// nothing moves to topThree and the podium views keep their previous
							// content.
							listData.remove(2);
							listData.remove(1);
							listData.remove(0);
						}
						adapter.setUsers(listData);
						bindTopThree();
						scrollView.onRefreshComplete();
					} else if (refreshMode == 201 && fetchedList != null
							&& fetchedList.size() > 0) {
						// 页面数据 - 下拉刷新
						listData.clear();
						topThree.clear();
						listData.addAll(fetchedList);
						if (fetchedList.size() >= 3) {
							for (int i = 0; i < 3; i++) {
								topThree.add(fetchedList.get(i));
							}
							listData.remove(2);
							listData.remove(1);
							listData.remove(0);
						}
						adapter.setUsers(listData);
						bindTopThree();
						scrollView.onRefreshComplete();
					} else if (refreshMode == 202 && fetchedList != null
							&& fetchedList.size() > 0) {
						// 页面数据 - 上拉加载
						listData.addAll(fetchedList);
						adapter.setUsers(listData);
						scrollView.onRefreshComplete();
					}
					break;
			}
		}
	};
	private RankListAdapter adapter;
	private View rootView;// 根View
	private Context context;
	/**
	 * listData holds ranks four onward and is both the adapter's data and the index space of list
	 * clicks; topThree holds the podium entries. Both become null on release, which the handler
	 * and click listeners check.
	 */
	private ArrayList<UserEntity> listData = new ArrayList<UserEntity>();
	private ArrayList<UserEntity> topThree = new ArrayList<UserEntity>();

	private ImageView starsIcon, headFirst, headSecond, headThird;
	private TextView nameFirst, nameSecond, nameThird;
	private TextView beanNumberFirst, beanNumberSecond, beanNumberThird;
	private ListView rankList;
	private PullToRefreshScrollView scrollView;
	private String userName;
	private int rankType;
	/**
	 * Latest page handed from the API callback to the handler; it starts null and is created in
	 * the constructor.
	 */
	private ArrayList<UserEntity> fetchedList;
	/**
	 * page is the zero-based page last requested; refreshMode is 201 after a pull-down and 202
	 * after a pull-up or before any pull.
	 */
	private int page = 0;
	private int refreshMode = 202;
	private LoadingDialog loadingDialog;

	public RankWindow(final Context context, AbsoluteLayout.LayoutParams p,
					  int itemType) {
		super(context);
		this.context = context;
		this.rankType = itemType;
		setCancelable(true);
		setLayoutParams(p);

		if (listData == null) {
			this.listData = new ArrayList<>();
		}
		if (topThree == null) {
			this.topThree = new ArrayList<>();
		}
		if (fetchedList == null) {
			fetchedList = new ArrayList<>();
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog();
		}
		// The dialog is shown before the first request starts and is dismissed only in the
		// request's cancel callback or on release.
		loadingDialog.show(context, true);
		// initViews builds rootView, so it must run before addView; it also starts the first page
		// load.
		initViews();
		addView(rootView,
				new AbsoluteLayout.LayoutParams(p.width, p.height, 0, 0));
	}

	private void loadInitialPage() {
		// First page: page 0, ten users, with the flag true where refresh loads pass false.
		loadPage(0, 10, true);
	}

	private void bindListeners() {
		rankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapt, View view, int pos,
									long id) {
				// pos indexes listData, which excludes the podium, so row 0 is the fourth-ranked
				// user.
				if (listData != null && listData.get(pos) != null
						&& listData.get(pos).getName() != null) {
					String name = listData.get(pos).getName();
					UserInfo userInfo = Setting.loadUserInfo(context);
					// A row for the signed-in user does nothing; any other opens a HostWindow for
					// that name. context is cast to Launcher here, so the window must be created
					// with the Launcher as its context.
					if (!userInfo.UserName.equals(name)) {
						Launcher.getInstance(context).openWindow(new HostWindow(context, name,
								((Launcher) context).createWindowLayoutParams()), "FriendViewControl",
								context.getString(R.string.personal_homepage),
								"");
					}
				}
			}
		});

		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// A pull-down restarts from page 0 and, through the handler's page-0 branch,
				// replaces the podium and the list.
				refreshMode = 201;
				// 下拉
				page = 0;
				loadPage(page, 10, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// A pull-up advances page before requesting; onFailure steps it back so the next
				// pull asks for the same page again.
				refreshMode = 202;
				// 上拉加载更多
				page++;
				loadPage(page, 10, false);
			}
		});

		// 头像点击事件
		headSecond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Avatar listeners check topThree's size because the podium can be empty or
				// released; headSecond maps to index 1, headFirst to 0 and headThird to 2.
				if (topThree != null && topThree.size() > 1
						&& topThree.get(1) != null
						&& topThree.get(1).getName() != null) {
					String name = topThree.get(1).getName();
					UserInfo userInfo = Setting.loadUserInfo(context);
					if (!userInfo.UserName.equals(name)) {
						Launcher.getInstance(context).openWindow(
								new HostWindow(context, name, ((Launcher) context).createWindowLayoutParams()),
								"FriendViewControl",
								context.getString(R.string.personal_homepage), "");
					}
				}
			}
		});

        headFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topThree != null && topThree.size() > 0
						&& topThree.get(0) != null
						&& topThree.get(0).getName() != null) {
					String name = topThree.get(0).getName();
					UserInfo userInfo = Setting.loadUserInfo(context);
					if (!userInfo.UserName.equals(name)) {
						Launcher.getInstance(context).openWindow(
								new HostWindow(context, name, ((Launcher) context).createWindowLayoutParams()),
								"FriendViewControl",
								context.getString(R.string.personal_homepage), "");
					}
				}
            }
        });
        headThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topThree != null && topThree.size() > 2
						&& topThree.get(2) != null
						&& topThree.get(2).getName() != null) {
					String name = topThree.get(2).getName();
					UserInfo userInfo = Setting.loadUserInfo(context);
					if (!userInfo.UserName.equals(name)) {
						Launcher.getInstance(context).openWindow(
                                new HostWindow(context, name, ((Launcher) context).createWindowLayoutParams()),
								"FriendViewControl",
								context.getString(R.string.personal_homepage), "");
					}
				}
            }
        });
	}

	private void initViews() {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.view_rank_second, null);
		scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.sv_content);
		starsIcon = (ImageView) rootView.findViewById(R.id.iv_mobile_stars);
		headSecond = (ImageView) rootView.findViewById(R.id.iv_head_second);
		nameSecond = (TextView) rootView.findViewById(R.id.tv_name_second);
		beanNumberSecond = (TextView) rootView.findViewById(R.id.tv_beannumber_second);
        headFirst = (ImageView) rootView.findViewById(R.id.iv_head_frist);
		nameFirst = (TextView) rootView.findViewById(R.id.tv_name_frist);
		beanNumberFirst = (TextView) rootView.findViewById(R.id.tv_beannumber_frist);
		headThird = (ImageView) rootView.findViewById(R.id.iv_head_third);
		nameThird = (TextView) rootView.findViewById(R.id.tv_name_third);
		beanNumberThird = (TextView) rootView.findViewById(R.id.tv_beannumber_third);
		rankList = (ListView) rootView.findViewById(R.id.lv_mobilestars);
		// Rank types 1 and 2 get their own icon and adapter type; any other value falls to the
		// theme icon and adapter type 3, while bindTopThree fills podium counts only for 1, 2 and
		// 3.
		switch (rankType) {
			case 1:
				starsIcon.setImageResource(R.drawable.mobile_stars);
				adapter = new RankListAdapter(context, 1, 1);
				break;
			case 2:
				starsIcon.setImageResource(R.drawable.mobilecircle_mastars);
				adapter = new RankListAdapter(context, 2, 1);
				break;
			default:
				starsIcon.setImageResource(R.drawable.theme_master);
				adapter = new RankListAdapter(context, 3, 1);
				break;
		}
		rankList.setAdapter(adapter);
		// userName is read once here and sent with every page request; it stays null if no user
		// info is stored.
		UserInfo userInfo = Setting.loadUserInfo(context);
		if (userInfo != null) {
			userName = userInfo.UserName;
		}
		// The first request starts before the listeners are attached.
		loadInitialPage();
		bindListeners();
	}

	/**
	 * 将榜单中前三名的信息绑定
	 */
	protected void bindTopThree() {
		// Needs all three podium entries; with fewer it returns and leaves the podium views
		// unchanged.
		if (topThree == null || topThree.size() < 3) {
			return;
		}
		final UserEntity user1 = topThree.get(0);
		final UserEntity user2 = topThree.get(1);
		final UserEntity user3 = topThree.get(2);
		// The count under each avatar depends on rankType: bean count for 1, post count for 2,
		// theme count for 3.
		if (rankType == 1) {
			//设置魔法豆
			Drawable drawable = context.getResources().getDrawable(R.drawable.magic_bean_brown);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first; one drawable instance is shared by all three count views.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			beanNumberFirst.setCompoundDrawables(drawable, null, null, null);
			beanNumberSecond.setCompoundDrawables(drawable, null, null, null);
			beanNumberThird.setCompoundDrawables(drawable, null, null, null);
			beanNumberFirst.setText("" + user1.getBeanNum());
			beanNumberSecond.setText("" + user2.getBeanNum());
			beanNumberThird.setText("" + user3.getBeanNum());
		} else if (rankType == 2) {
			//设置爆文
			Drawable drawable = context.getResources().getDrawable(R.drawable.post_glod);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			beanNumberFirst.setCompoundDrawables(drawable, null, null, null);
			beanNumberSecond.setCompoundDrawables(drawable, null, null, null);
			beanNumberThird.setCompoundDrawables(drawable, null, null, null);
			beanNumberFirst.setText("" + user1.getPostNum());
			beanNumberSecond.setText("" + user2.getPostNum());
			beanNumberThird.setText("" + user3.getPostNum());
		} else if (rankType == 3) {
			//设置热门话题
			Drawable drawable = context.getResources().getDrawable(R.drawable.theme_glod);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			beanNumberFirst.setCompoundDrawables(drawable, null, null, null);
			beanNumberSecond.setCompoundDrawables(drawable, null, null, null);
			beanNumberThird.setCompoundDrawables(drawable, null, null, null);
			beanNumberFirst.setText("" + user1.getThemeNum());
			beanNumberSecond.setText("" + user2.getThemeNum());
			beanNumberThird.setText("" + user3.getThemeNum());
		}
		// An avatar is loaded as a circular image with R.drawable.icon as placeholder only when a
		// URL is present; otherwise the image view keeps what it showed.
		if(!BooleanUtils.isEmpty(user1.getHeadUrl())) {
            GlideUtil.loadCircleImage(context, user1.getHeadUrl(), R.drawable.icon, headFirst);
        }
		if(!BooleanUtils.isEmpty(user2.getHeadUrl())) {
            GlideUtil.loadCircleImage(context, user2.getHeadUrl(), R.drawable.icon, headSecond);
        }
		if(!BooleanUtils.isEmpty(user3.getHeadUrl())) {
            GlideUtil.loadCircleImage(context, user3.getHeadUrl(), R.drawable.icon, headThird);
        }

		// The nickname is shown when non-empty, otherwise the account name.
		if(BooleanUtils.isEmpty(user1.getNickName())) {
            nameFirst.setText(user1.getName());
        }else {
            nameFirst.setText(user1.getNickName());
        }
        if(BooleanUtils.isEmpty(user2.getNickName())) {
            nameSecond.setText(user2.getName());
        }else {
            nameSecond.setText(user2.getNickName());
        }
        if(BooleanUtils.isEmpty(user3.getNickName())) {
            nameThird.setText(user3.getName());
        }else {
            nameThird.setText(user3.getNickName());
        }
	}

	@Override
	public void onShown() {
		// animating is inherited and acts as a two-step gate here: the first call shows a hint and
		// sets it, the next call reports and drops every view, list, adapter and the loading
		// dialog, after which the handler ignores late results.
		if (animating) {
			reportTag();
			if (rootView != null) {
				rootView = null;
			}
			if (adapter != null) {
				adapter = null;
			}
			if (fetchedList != null) {
				fetchedList.clear();
				fetchedList = null;
			}
			if (listData != null) {
				listData.clear();
				listData = null;
			}
			if (topThree != null) {
				topThree.clear();
				topThree = null;
			}

			starsIcon = null;
			headSecond = null;
			nameSecond = null;
			beanNumberSecond = null;
			headFirst = null;
			nameFirst = null;
			beanNumberFirst = null;
			headThird = null;
			nameThird = null;
			beanNumberThird = null;
			rankList = null;
			scrollView = null;
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} else {
			ToastUtils.show(R.string.wnd_back_again);
			animating = true;
		}
	}

	public void onShown3() {

	}

	@Override
	public void onRemoved() {
		super.onRemoved();
		// onShown3 has an empty body, so removal does only what the superclass does.
		onShown3();
	}

	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
		setLayoutParams(params);
		// Keeps windowSettings in step with the new bounds and resizes rootView to fill the window
		// from its top-left corner.
		windowSettings = Setting.getBounds(params);
		rootView.setLayoutParams(Setting.makeLayoutParams(0, 0, params.width,
				params.height));
	}

	/**
	 * 向服务器端请求榜单信息
	 */
	private void loadPage(int pageNumber, int pageCount, boolean suss) {
		// Every load goes through this one request; userName and rankType select the board,
		// pageNumber and pageCount the slice.
		MobileCircleApi.getRankItemList(context, userName, rankType, pageNumber, pageCount, suss, new MobileCircleApi.ResultCallback() {
			@Override
			public void onStart(String str) {

			}

			@Override
			public void onSuccess(Object obj) {
				// The cast relies on the API delivering an ArrayList of UserEntity; the handler
				// reads fetchedList when message 0 runs, not when it is sent.
				fetchedList = (ArrayList<UserEntity>) obj;
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(String str) {
                // Steps page back by one, undoing the increment a pull-up made before requesting.
                page--;
			}

			@Override
			public void onCancel(String reason) {
				// The dialog is dismissed once and then dropped, so any later cancel skips it. The
				// scroll view is gone too once the window released its views.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				if (scrollView != null) {
					scrollView.onRefreshComplete();
				}
			}
		});
	}
}
