/*
 * Shows a two-tab invitation window: the first tab has the user's invite code, share and copy
 * actions, and a banner carousel, and the second has a paged list of apprentices filtered by day.
 * The constructor builds all views once, wires the click handlers, then requests the invite info,
 * whose callback fills the code label and rebuilds the banners. The apprentice list is fetched
 * only when the second tab is first opened with no rows, and then again on pull gestures or a date
 * choice. Each of these paths sets dayRange and pageIndex before calling loadApprentices, and its
 * callback reads them back to decide whether to replace, append or roll back. onRemoved drops the
 * cached lists so a later load starts from fresh ones.
 */
package com.bramenex.mobilecircle;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.ApprenticeViewAdapter;
import com.bramenex.mobilecircle.adapter.MyPagerAdapter;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.api.MobileCircleApi.ResultCallback;
import com.bramenex.mobilecircle.entity.Apprentice;
import com.bramenex.mobilecircle.entity.Banner;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.view.CommonTabScrollView;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.EventPool;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds both tab pages and their data as fields, so the network callbacks and click handlers all
 * share the same state.
 */
public class InviteWindow extends SuperWindow {
	private TextView titleView;
	private TextView inviteCodeView;
	private TextView copyCodeView;
	private TextView descriptionView;
	private TextView shareWechatMomentsView;
	private TextView shareWechatView;
	private TextView shareQqView;
	private TextView shareFaceToFaceView;
	private TextView copyLinkView;
	private TextView showIncomeView;
	private ImageView imageView;
	private TextView ruleView;
	private TextView problemView;

	private ViewPager viewPager;
	private RadioGroup radioGroup;

	private TextView apprenticeCountView;
	private TextView dateFilterView;
	private PullToRefreshListView apprenticeListView;
	private ApprenticeViewAdapter apprenticeAdapter;
	private MyPagerAdapter pagerAdapter;

	/**
	 * Server values from the invite-info request; money and inviteCode stay null until that
	 * request succeeds, so the copy and show-income actions before then pass null along.
	 */
	private String money;
	private String inviteCode;
	private ArrayList<Banner> banners;
	private String todayCoinTips;
	private String apprenticeCount;
	private ArrayList<Apprentice> apprentices;

	// 0:今日(默认),1:昨日,2:全部
	private int dayRange = 0;
	/**
	 * Zero-based page of the apprentice request. Pull up raises it before the request, pull down
	 * and a date choice reset it to 0, and the callback lowers it again when a later page fails or
	 * comes back empty.
	 */
	private int pageIndex = 0;
	/**
	 * Fixed number of rows asked for per page, so page 2 covers rows 20 to 29 of the server's
	 * list.
	 */
	private int pageSize = 10;

	/**
	 * Tab pages in tab order: index 0 is the invite page, index 1 the apprentice page, which the
	 * position == 1 check in the tab listener relies on.
	 */
	private ArrayList<View> pages;
	private ArrayList<View> bannerViews;
	/**
	 * One indicator dot per banner, rebuilt in refreshBanners; each dot's id equals its index so
	 * radioGroup.check can take a page number.
	 */
	private RadioButton[] radioButtons;

	private View rootView;
	private View inviteView;
	private View secondPage;
	private Context context;
	private CommonTabScrollView tabScrollView;
	private AbsoluteLayout.LayoutParams layoutParams;

	/**
	 * initViews must run first because bindClickListeners attaches to the views it creates, and
	 * loadInviteInfo's callback writes into inviteCodeView and the banner pager.
	 */
	public InviteWindow(Context context, AbsoluteLayout.LayoutParams layoutParams) {
		super(context);
		this.context = context;
		this.layoutParams = layoutParams;
		this.setLayoutParams(layoutParams);
		initViews();
		bindClickListeners();
		loadInviteInfo();
	}

	/**
	 * Sends the current dayRange, pageIndex and pageSize, so callers must set those fields before
	 * calling; the callback then uses pageIndex to choose between replacing and appending rows.
	 */
	private void loadApprentices() {
		MobileCircleApi.getApprenticeTributeInfos(context, dayRange, pageIndex, pageSize, new ResultCallback() {
			@Override
			public void onFailure(String desc) {
				// Undoes the increment made by a pull up so the same page is asked for again next
				// time: a failed request for page 2 leaves pageIndex at 1. Page 0 is never lowered
				// below zero.
				if (pageIndex != 0)
					pageIndex--;
				apprenticeListView.onRefreshComplete();
				ToastUtils.show(R.string.net_error);
			}

			@Override
			public void onStart(String desc) {
			}

			@Override
			public void onCancel(String desc) {
				// A cancelled request only stops the refresh indicator; the shown rows and counts
				// stay as they were.
				apprenticeListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(Object result) {
				apprenticeListView.onRefreshComplete();
				XmlDom dom = (XmlDom) result;
				todayCoinTips = BooleanUtils.safeString(dom.text("TotayCoinTips"));
				apprenticeCount = BooleanUtils.safeString(dom.text("ApprenticeCount"));

				XmlDom list = dom.tag("ApprenticeList");
				ArrayList<Apprentice> temp = new ArrayList<Apprentice>();
				// A response without an ApprenticeList tag or without Apprentice children leaves
				// temp empty, which is then handled like an empty page.
				if (list != null) {
					List<XmlDom> appes = list.tags("Apprentice");
					if (appes != null) {
						for (XmlDom ap : appes) {
							Apprentice appe = new Apprentice();
							appe.setCoin(BooleanUtils.safeString(ap.text("Coin")));
							appe.setUserName(BooleanUtils.safeString(ap.text("UserName")));
							appe.setUserNick(BooleanUtils.safeString(ap.text("UserNick")));
							appe.setHeadUrl(BooleanUtils.safeString(ap.text("HeadUrl")));
							temp.add(appe);
						}
					}
				}

				// Joins the tip text, four spaces, the localized count label and the count, e.g.
				// tips "Earned 30" and count "5" give "Earned 30    <label>5".
				apprenticeCountView.setText(
						todayCoinTips + "    " + context.getString(R.string.apprentice_Count) + apprenticeCount);

				// An empty later page leaves the shown list as it is, so pulling up past the last page
				// keeps the rows already loaded. The count label above is still updated first.
				if (temp.size() == 0 && pageIndex != 0) {
					pageIndex--;
					return;
				}
				// The first response creates the list. A page-0 response replaces its rows, and
				// later pages append: 10 rows on page 0 plus 4 rows on page 1 show 14 rows.
				if (apprentices == null) {
					apprentices = new ArrayList<Apprentice>();
				} else if (pageIndex == 0) {
					apprentices.clear();
				}
				apprentices.addAll(temp);
				apprenticeAdapter.setApprentices(apprentices, 1);
			}
		});
	}

	/**
	 * Parses the invite code, money and TopBanner entries from the response. Failure and cancel do
	 * nothing, so the code label stays empty and the carousel keeps whatever it showed.
	 */
	private void loadInviteInfo() {
		MobileCircleApi.getInviteInfo(context, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				XmlDom dom = (XmlDom) result;
				inviteCode = BooleanUtils.safeString(dom.text("InviteCode"));
				XmlDom list = dom.tag("BannerList");
				money = BooleanUtils.safeString(dom.text("Money"));

				// The banner list is rebuilt on every success, so a repeated call never duplicates
				// entries; missing BannerList or TopBanner tags give an empty list.
				banners = new ArrayList<Banner>();
				if (list != null) {
					List<XmlDom> ads = list.tags("TopBanner");
					if (ads != null) {
						for (XmlDom ad : ads) {
							String imgUrl = BooleanUtils.safeString(ad.text("imgUrl"));
							String url = BooleanUtils.safeString(ad.text("url"));
							banners.add(new Banner(imgUrl, url));
						}
					}
				}

				refreshBanners();
				inviteCodeView.setText(inviteCode);
			}

			@Override
			public void onStart(String desc) {
			}

			@Override
			public void onFailure(String desc) {
			}

			@Override
			public void onCancel(String desc) {
			}
		});
	}

	private void bindClickListeners() {
		// After the share listener reports a result, the "new_CircleOfFriends" daily task is
		// completed for the logged-in user, but only when isDailyTaskDue says it is still open.
		shareWechatMomentsView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobileToolUtils.shareWithListener(context,
						AppIntents.appendUserParams(Setting.defaultServerUrl + "api/makemoney/help/index.aspx"),
						context.getString(R.string.share_teacher_title), context.getString(R.string.share_teacher_text),
						WechatMoments.NAME, new com.bramenex.mobilecircle.tool.ResultCallback() {
							@Override
							public void onResult(Object result) {
								if (MobileCircleApi.isDailyTaskDue(context, "new_CircleOfFriends")) {
									MobileCircleApi.completeTask(context, Setting.loadUserInfo(context).UserName,
											"new_CircleOfFriends");
								}
							}
						});
			}
		});

		// Same flow as the Moments share, but it reports the "new_WeixinGroup" task.
		shareWechatView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobileToolUtils.shareWithListener(context,
						AppIntents.appendUserParams(Setting.defaultServerUrl + "api/makemoney/help/index.aspx"),
						context.getString(R.string.share_teacher_title), context.getString(R.string.share_teacher_text),
						Wechat.NAME, new com.bramenex.mobilecircle.tool.ResultCallback() {
							@Override
							public void onResult(Object result) {
								if (MobileCircleApi.isDailyTaskDue(context, "new_WeixinGroup")) {
									MobileCircleApi.completeTask(context, Setting.loadUserInfo(context).UserName,
											"new_WeixinGroup");
								}
							}
						});
			}
		});
		// QQ sharing passes a null listener, so no daily task is reported for it.
		shareQqView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobileToolUtils.shareWithListener(context,
						AppIntents.appendUserParams(Setting.defaultServerUrl + "api/makemoney/help/index.aspx"),
						context.getString(R.string.share_teacher_title), context.getString(R.string.share_teacher_text),
						QQ.NAME, null);
			}
		});
		// Opens a ShareWindow with an empty amount; the show-income button below opens the same
		// window with the loaded money value and a different title.
		shareFaceToFaceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Launcher) context).openWindow(
						new ShareWindow(context, ((Launcher) context).createWindowLayoutParams(), ""),
						"InComeShare", context.getString(R.string.facetoface), "");
			}
		});
		copyLinkView.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Uses the older android.content.ClipboardManager text API, hence the deprecation
				// suppression; the copied link has the user parameters appended like the shared
				// one.
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(AppIntents.appendUserParams(Setting.defaultServerUrl + "api/makemoney/help/index.aspx"));
				ToastUtils.show(R.string.Click_Copy_tip);
			}
		});
		copyCodeView.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(inviteCode);
				ToastUtils.show(R.string.Click_Copy_tip);
			}
		});
		showIncomeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Launcher) context).openWindow(
						new ShareWindow(context, ((Launcher) context).createWindowLayoutParams(), money),
						"InComeShare", context.getString(R.string.show), "");
			}
		});
		problemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppIntents.openBrowser(context, AppIntents
						.appendUserParams(Setting.defaultServerUrl + "api/makemoney/help/problem.aspx"),
						"nobar");
			}
		});
		dateFilterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateMenu();
			}
		});
	}

	/**
	 * The rootView null check makes the build run once. Three layouts are inflated: the root with
	 * the banner pager and tab strip, the invite page, and the apprentice page.
	 */
	private void initViews() {
		if (rootView == null) {
			rootView = View.inflate(context, R.layout.view_invitation_apprentice, null);
			viewPager = (ViewPager) rootView.findViewById(R.id.home_myGallery);
			radioGroup = (RadioGroup) rootView.findViewById(R.id.home_galleryRaidoGroup);
			MarginLayoutParams params = (MarginLayoutParams) viewPager.getLayoutParams();
			params.width = layoutParams.width;
			// Banner height is a third of the window width, e.g. a 720-pixel-wide window gives a
			// 240-pixel-high carousel.
			params.height = layoutParams.width / 3;
			viewPager.setLayoutParams(params);
			MobileCircleWindow2.applyStyle(radioGroup, 0, 0, 12, new int[]{0, 0, 0, 0}, new int[]{0, -15, 0, 0});
			tabScrollView = (CommonTabScrollView) rootView.findViewById(R.id.tabview);

			inviteView = View.inflate(context, R.layout.view_invitation, null);
			titleView = (TextView) inviteView.findViewById(R.id.tv_1);
			MobileCircleWindow2.applyStyle(titleView, 14, 0, 0, new int[]{0, 0, 0, 0}, new int[]{0, 20, 0, 10});
			inviteCodeView = (TextView) inviteView.findViewById(R.id.tv_2);
			MobileCircleWindow2.applyStyle(inviteCodeView, 30, 0, 0, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 10});
			copyCodeView = (TextView) inviteView.findViewById(R.id.tv_3);
			MobileCircleWindow2.applyStyle(copyCodeView, 18, 0, 0, new int[]{10, 0, 10, 0}, new int[]{0, 0, 0, 10});
			RelativeLayout rl_line = (RelativeLayout) inviteView.findViewById(R.id.rl_line);
			descriptionView = (TextView) inviteView.findViewById(R.id.tv_4);
			MobileCircleWindow2.applyStyle(descriptionView, 12, 0, 0, new int[]{10, 0, 10, 0}, new int[]{0, 0, 0, 0});

			LinearLayout ll_share = (LinearLayout) inviteView.findViewById(R.id.ll_share);
			shareWechatMomentsView = (TextView) inviteView.findViewById(R.id.tv_share1);
			shareWechatView = (TextView) inviteView.findViewById(R.id.tv_share2);
			shareQqView = (TextView) inviteView.findViewById(R.id.tv_share3);
			shareFaceToFaceView = (TextView) inviteView.findViewById(R.id.tv_share4);
			copyLinkView = (TextView) inviteView.findViewById(R.id.tv_share5);
			MobileCircleWindow2.applyStyle(shareWechatMomentsView, 12, 0, 0, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});
			MobileCircleWindow2.applyStyle(shareWechatView, 12, 0, 0, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});
			MobileCircleWindow2.applyStyle(shareQqView, 12, 0, 0, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});
			MobileCircleWindow2.applyStyle(shareFaceToFaceView, 12, 0, 0, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});
			MobileCircleWindow2.applyStyle(copyLinkView, 12, 0, 0, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});

			showIncomeView = (TextView) inviteView.findViewById(R.id.tv_5);
			MobileCircleWindow2.applyStyle(showIncomeView, 16, 0, 70, new int[]{0, 0, 0, 0}, new int[]{30, 20, 30, 20});
			imageView = (ImageView) inviteView.findViewById(R.id.iv_6);
			MobileCircleWindow2.applyStyle(imageView, 0, 0, 0, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 10});

			ruleView = (TextView) inviteView.findViewById(R.id.tv_7);
			MobileCircleWindow2.applyStyle(ruleView, 15, 0, 0, new int[]{0, 0, 0, 0}, new int[]{20, 10, 20, 10});
			problemView = (TextView) inviteView.findViewById(R.id.tv_8);
			MobileCircleWindow2.applyStyle(problemView, 12, 0, 0, new int[]{10, 10, 10, 20}, new int[]{0, 0, 0, 0});

			secondPage = View.inflate(context, R.layout.view_invitation2, null);

			apprenticeCountView = (TextView) secondPage.findViewById(R.id.tv_10);
			MobileCircleWindow2.applyStyle(apprenticeCountView, 15, 0, 0, new int[]{0, 0, 0, 0},
					new int[]{10, 10, 10, 10});
			dateFilterView = (TextView) secondPage.findViewById(R.id.tv_position);
			MobileCircleWindow2.applyStyle(dateFilterView, 15, 0, 0, new int[]{0, 0, 0, 0},
					new int[]{10, 10, 10, 10});
			dateFilterView.setCompoundDrawables(null, null, AppIntents.getScaledDrawable(context,
					R.drawable.bg_down2, Setting.size15, Setting.size15), null);
			// Sets the filter label from the initial dayRange of 0 so it shows "today" before any
			// choice.
			updateDateLabel();

			TextView t2 = (TextView) secondPage.findViewById(R.id.line2);
			apprenticeListView = (PullToRefreshListView) secondPage.findViewById(R.id.lv);

			// Placeholder text handed to the list as its empty view, created hidden with centered
			// text filling the list area.
			TextView tvNoData = new TextView(context);
			tvNoData.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			tvNoData.setText(R.string.no_data);
			tvNoData.setGravity(Gravity.CENTER);
			tvNoData.setTextSize(Setting.scaleMedium(16));
			tvNoData.setVisibility(View.GONE);
			apprenticeListView.setEmptyView(tvNoData);
			apprenticeAdapter = new ApprenticeViewAdapter(context);
			apprenticeListView.setAdapter(apprenticeAdapter);
			// Hands a PullRefreshListener to the list, whose two methods move pageIndex and
			// reload.
			apprenticeListView.a(new PullRefreshListener());

			pages = new ArrayList<View>();
			pages.add(inviteView);
			pages.add(secondPage);
			pagerAdapter = new MyPagerAdapter(pages);
			tabScrollView.setTabs(
					new String[] { context.getString(R.string.Invite_apprentice),
							context.getString(R.string.myApprentice) },
					layoutParams.width);
			tabScrollView.getViewPager().setAdapter(pagerAdapter);
			tabScrollView.setOnTabSelectListener(new CommonTabScrollView.OnTabSelectListener() {
				@Override
				public void onTabSelected(int position) {
					// Loads only when the apprentice tab opens with no rows, so switching back and
					// forth keeps already-loaded pages; a list that came back empty is fetched
					// again on the next visit.
					if (position == 1) {
						if (apprentices == null || apprentices.size() == 0) {
							loadApprentices();
						}
					}
				}
			});

			addView(rootView);
		}
	}

	/**
	 * Maps dayRange 0, 1 and 2 to the today, yesterday and all labels; any other value leaves the
	 * label unchanged.
	 */
	private void updateDateLabel() {
		if (dayRange == 0) {
			dateFilterView.setText(context.getString(R.string.today));
		} else if (dayRange == 1) {
			dateFilterView.setText(context.getString(R.string.yesterday));
		} else if (dayRange == 2) {
			dateFilterView.setText(context.getString(R.string.all));
		}
	}

	/**
	 * Rebuilds one image view per banner and, when there is at least one, a new pager adapter and
	 * set of dots. It returns at once while banners is null, which is the case before the first
	 * success and after onRemoved.
	 */
	private void refreshBanners() {
		if (banners == null)
			return;
		if (bannerViews != null) {
			bannerViews.clear();
		} else {
			bannerViews = new ArrayList<View>();
		}
		for (int i = 0; i < banners.size(); i++) {
			ImageView imageView = new MyImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Copied into a final local so each click handler opens the url of its own banner.
			final Banner banner = banners.get(i);
			GlideUtil.loadWithError(context, banner.imgUrl, R.color.bg_line, R.drawable.icon_picture_fail, imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppIntents.openUrl(context, banner.url);
				}
			});
			bannerViews.add(imageView);
		}

		// With no banners the old adapter and dots are left in place.
		if (bannerViews != null && bannerViews.size() > 0) {
			PagerAdapter adapter = new MyPagerAdapter(bannerViews);
			viewPager.setAdapter(adapter);
			viewPager.requestLayout();
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Reduces the page position to a dot index, e.g. position 4 with 3 dots
					// selects dot 1.
					int idx = position % radioButtons.length;
					radioGroup.check(radioButtons[idx].getId());
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});

			// Dots are re-created for every rebuild, and the group is emptied first so the dot
			// count always matches the banner count.
			radioButtons = new RadioButton[bannerViews.size()];
			radioGroup.removeAllViews();
			for (int i = 0; i < radioButtons.length; i++) {
				LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.gallery_icon,
						null);
				radioButtons[i] = (RadioButton) layout.findViewById(R.id.gallery_radiobutton);
				// Giving each dot its index as id lets check(0) and
				// check(radioButtons[idx].getId()) address dots by position.
				radioButtons[i].setId(i);
				radioButtons[i].setBackgroundResource(R.drawable.gallery_icon_bg2);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(Setting.size8, Setting.size8);
				radioButtons[i].setLayoutParams(params);
				params.setMargins(Setting.scaleSmall(4), 0, Setting.scaleSmall(4), 0);
				radioButtons[i].setClickable(false);
				// The dot is detached from its inflated parent first, because Android refuses to
				// add a view that already has a parent.
				layout.removeView(radioButtons[i]);
				radioGroup.addView(radioButtons[i]);
			}
			// A single banner needs no indicator, so the dots are hidden unless there are at least
			// two.
			if (bannerViews.size() > 1) {
				radioGroup.setVisibility(View.VISIBLE);
			} else {
				radioGroup.setVisibility(View.GONE);
			}

			// Marks the first dot half a second after the rebuild, on the main-thread Handler
			// created here.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					radioGroup.check(0);
				}
			}, 500);
		}
	}

	/**
	 * Each menu entry is "label:key", and the listener matches the event parameter against the
	 * keys today, yesterday and all. A choice sets dayRange, updates the label and reloads from
	 * page 0, so the new range replaces the old rows. Exceptions while building the panel are
	 * swallowed, and the panel is shown only when a Launcher instance exists.
	 */
	public void showDateMenu() {
		Object[] menuItems = new Object[] { new Object[] {
				context.getString(R.string.today) + ":" + "today",
				context.getString(R.string.yesterday) + ":" + "yesterday",
				context.getString(R.string.all) + ":" + "all" } };
		try {
			MenuPanel panel = new MenuPanel(context, (Object[]) menuItems[0]);
			panel.setTag("MenuPanel_1");
			panel.setListener(new EventPool().new NoOpListener() {
				@Override
				public void onOperate(EventPool.OperateEvent event) {
					Object para = event.getPara();
					String str = para.toString();
					if (str.equals("today")) {
						dayRange = 0;
						updateDateLabel();
						pageIndex = 0;
						loadApprentices();
					} else if (str.equals("yesterday")) {
						dayRange = 1;
						updateDateLabel();
						pageIndex = 0;
						loadApprentices();
					} else if (str.equals("all")) {
						dayRange = 2;
						updateDateLabel();
						pageIndex = 0;
						loadApprentices();
					}
				}
			});
			if (Launcher.getInstance(context) != null)
				Launcher.getInstance(context).desktopLayout.addView(panel);
		} catch (Exception e) {
		}
	}

	/**
	 * Resizes the window and its root view to the new bounds and re-sizes the tab strip to the new
	 * width.
	 */
	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
		this.setLayoutParams(layoutParams);
		this.windowSettings = Setting.getBounds(layoutParams);
		rootView.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width, layoutParams.height));
		tabScrollView.setTabWidth(layoutParams.width);
		tabScrollView.updateIndicator();
	}

	/**
	 * Drops the cached lists and dots. Because apprentices becomes null, a later load builds a new
	 * list; because banners becomes null, refreshBanners does nothing until invite info arrives
	 * again.
	 */
	@Override
	public void onRemoved() {
		super.onRemoved();
		if (apprentices != null) {
			apprentices.clear();
			apprentices = null;
		}
		if (banners != null) {
			banners.clear();
			banners = null;
		}
		if (bannerViews != null) {
			bannerViews.clear();
			bannerViews = null;
		}
		if (pages != null) {
			pages.clear();
			pages = null;
		}
		if (radioButtons != null) {
			radioButtons = null;
		}
	}

	/**
	 * Drives paging from the list's two pull callbacks. Example: with page 1 shown, a pull up asks
	 * for page 2; if that page is empty or fails, loadApprentices sets pageIndex back to 1 and
	 * keeps the shown rows.
	 */
	class PullRefreshListener implements PullToRefreshBase.f<ListView> {

		// pull down: reload from the first page
		@Override
		public void a(PullToRefreshBase<ListView> refreshView) {
			pageIndex = 0;
			loadApprentices();
		}

		// pull up: load the next page
		@Override
		public void b(PullToRefreshBase<ListView> refreshView) {
			pageIndex++;
			loadApprentices();
		}
	}
}
