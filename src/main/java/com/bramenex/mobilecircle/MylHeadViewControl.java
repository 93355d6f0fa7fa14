/*
 * Builds and runs the "my" header panel: it inflates the layout, looks up and styles the widgets,
 * wires their clicks and fills them from the user info saved on the device. The constructor
 * registers with EventBus and starts a server sync whose success posts the
 * "RERESHUSERINFO_SUCCESS" string, so message() redraws the panel a second time once fresh data is
 * saved; dismiss() repeats this cycle. Nearly every click first checks Setting.isUserNameSet and
 * opens a login window when no account is stored. Changing the cover is a chain of steps: the
 * click registers an image-pick callback on the Launcher, a dialog asks the Launcher for an album
 * pick or a photo, the callback posts the file path to coverHandler, and coverHandler uploads it.
 * onDestroy undoes the EventBus registration, the pick callback and any queued cover messages.
 */
package com.bramenex.mobilecircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.LoginWindow;
import com.bramenex.R;
import com.bramenex.RegisterWindow;
import com.bramenex.control.MenuPanel;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * 个人中心（我的）
 */
public class MylHeadViewControl implements SubWindow {

	/**
	 * Host context, cast to Launcher in many handlers, so clicks that use those casts work only
	 * when this object is built with the Launcher activity.
	 */
	private Context context;

	/**
	 * Root of view_my_head, inflated once in the constructor and returned by getView on every
	 * call.
	 */
	private View rootView;

	private ImageView coverImage;//封面图片

	private TextView modouMemberText;//莫豆会员

	private ImageView headImage;//头像

	private TextView nameText;//用户名

	private ImageView settingIcon;//设置

	private ImageView messageIcon;//消息

	private TextView attentionText;//求关注

	private ImageView activeIcon;//黄金会员

	/**
	 * Shows the golden member expiry time for golden members, and its click opens the upgrade
	 * center.
	 */
	private TextView expireText;//黄金会员

	/**
	 * Filled from the gold_member_tips format with ModouToGoldenMember and shown only to users who
	 * are not golden members.
	 */
	private TextView memberTipText;//成为黄金会员

	/**
	 * Holds one MemberLevelView, which refreshUserInfo replaces when the member type is known.
	 */
	private FrameLayout experienceContainer;//用户成长值布局容器

	private TextView aboutMeText;//关于我

	private TextView magicFriendText;//我的魔友

	private TextView myThemeText;//我的主题

	private TextView themeMakeText;//主题制作

	private TextView publishText;//发布

	private FontedTextView rechargeText;//充值

	private FontedTextView collageRechargeText;//拼充

	private FontedTextView myCollageText;//我的拼单

	private FontedTextView incomeText;//收入

	private FontedTextView giftExchangeText;//礼品兑换

	private TextView tipText;//点此发动态

	private TextView getBeanText;//邀请好友得魔豆

	private TextView fansText;//粉丝

	private TextView attentionCountText;//关注

	/**
	 * Filled from CoinsCurrentNum, while the field below shows MoBi, both built with setCountText.
	 */
	private TextView allMagicBeanText;//总魔豆

	private TextView currentMagicBeanText;//当前魔豆

	/**
	 * Sign-in widget built over rootView in initViews; dismiss and reloadMenu reload it with
	 * false, so neither may run before initViews.
	 */
	private SignView sectionControl;

	/**
	 * Opens a group taken from the "authority_group" setting, and does nothing when that setting
	 * is empty.
	 */
	private ImageView authorityGroupIcon;

	public MylHeadViewControl(Context context) {
		this.context = context;
		// The null parent means the XML root's layout_ attributes are not applied until the caller
		// adds the view somewhere.
		rootView = LayoutInflater.from(context).inflate(R.layout.view_my_head, null);
		// Registration comes before the sync so that the event posted by the sync callback always
		// finds this subscriber.
		EventBus.getDefault().register(this);
		// Does nothing when no account is stored, and calls back only on success, so a failed sync
		// leaves the cached display as it is.
		syncUserInfo(context, new ResultCallback() {
			@Override
			public void onResult(Object obj) {
				// The event goes through the bus instead of calling refreshUserInfo directly, so
				// message() handles it on the main thread even if the network callback runs
				// elsewhere.
				EventBus.getDefault().post("RERESHUSERINFO_SUCCESS");
			}
		});
		// Must run first, because the listener setup and the refresh both dereference the fields
		// that this call assigns.
		initViews();//加载控件
		initListeners();//点击事件
		refreshUserInfo();//刷新数据
	}

	@Override
	public View getView() {
		// Returns the same inflated tree each time; callers attach it, and this class never
		// re-inflates it.
		return rootView;
	}
	/**
	 * EventBus事件
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void message(final String message) {
		// Only this exact string triggers a redraw; any other String posted on the default bus is
		// ignored, and any class that posts this one refreshes the panel.
		if ("RERESHUSERINFO_SUCCESS".equals(message)) {
			refreshUserInfo();
		}
	}
	@Override
	public void onDestroy() {
		// Each step sits in one try block, so an exception at any step, such as a null Launcher
		// instance, skips the rest silently.
		try {
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
			// Clearing the Launcher's pick callback stops a later image pick from posting into
			// this panel's handler after it is gone.
			Launcher.getInstance(context).setImagePickCallback(null);
			// Drops queued upload messages; an upload whose request has already started is not
			// affected here.
			coverHandler.removeCallbacksAndMessages(null);
		} catch (Exception ex) {
		}
	}
	/**
	 * The lifecycle hooks below have no work to do; all setup happens in the constructor.
	 */
	@Override
	public void onCreate() {
	}
	@Override
	public void onPause() {
	}
	@Override
	public void onResume() {
	}
	@Override
	public void updateLayout(AbsoluteLayout.LayoutParams layoutParams) {
	}
	/**
	 * Redraws from the cached data right away, then again when the sync succeeds, and also reloads
	 * the sign-in info.
	 */
	@Override
	public void dismiss() {
		syncUserInfo(context, new ResultCallback() {
			@Override
			public void onResult(Object obj) {
				EventBus.getDefault().post("RERESHUSERINFO_SUCCESS");
			}
		});
		//  刷新下数据
		refreshUserInfo();
		sectionControl.loadSignInfo(false);
	}
	/**
	 * 打开消息中心,未登录时先登录
	 */
	public static void showNotifications(Context context) {
		// Static, so other screens can call it too; the context must be the Launcher, because the
		// else branch casts it.
		if (!Setting.isUserNameSet()) {//依据之前的保存账号判断
			MobileToolUtils.showLogin(context);//登录窗口
		} else {
			((Launcher) context).openWindow(new MessageListWindow(context, ((Launcher) context).createWindowLayoutParams()), "MobileMessageWnd", context.getString(R.string.msg_center),"");
		}
	}
	 /*
	 *  刷新签到信息
	 */
	public void reloadMenu() {
		// Reloads only the sign-in widget and leaves the user fields as they are.
		sectionControl.loadSignInfo(false);
	}

	/**
	 * Each widget is found and assigned to its field inside the styling call itself, so a field is
	 * null until the line that styles it has run.
	 */
	private void initViews(){
		/**LinearLayout的布局*/
		MobileCircleWindow2.styleView(((LinearLayout) rootView.findViewById(R.id.ll_3)),0,0,0,
				new int[]{0, 0, 0, 0},
				new int [] {10,14,0,14});
		/**我的分类的布局*/
		MobileCircleWindow2.applyStyle(((TextView) rootView.findViewById(R.id.my_category_text)),16,0,0,
				new int[]{0, 0, 0, 0},
				new int [] {0,0,0,0});
		/**封面图片的布局*/
		MobileCircleWindow2.styleView((coverImage = rootView.findViewById(R.id.iv_background)),0,0,280,
				new int[]{0, 0, 0, 0},
				new int []{0, 0, 0, 0});
		/**莫豆会员的布局*/
		MobileCircleWindow2.styleView((modouMemberText = rootView.findViewById(R.id.tv_modou_member)),14,0,0,
				new int[]{0, 0, 0, 0},
				new int []{0, 0, 10, 10});
		/**头像的布局*/
		MobileCircleWindow2.styleView((headImage = rootView.findViewById(R.id.iv_head)),0,90,90,
				new int[]{0, 0, 0, 0},
				new int[] {0,30,0,0});
		/**用户名的布局*/
		MobileCircleWindow2.styleView((nameText = rootView.findViewById(R.id.tv_head)),18,0,0,
				new int[]{0, 0, 0, 0},
				new int []{10, 10, 10, 10});
		/**设置的布局*/
		MobileCircleWindow2.styleView((settingIcon = rootView.findViewById(R.id.iv_setting)),0,30,30,
				new int[]{0, 0, 0, 0},
				new int [] {15,15,15,15});
		/**消息的布局*/
		MobileCircleWindow2.styleView((messageIcon = rootView.findViewById(R.id.iv_message)),0,35,35,
				new int[]{0, 0, 0, 0},
				new int [] {15,15,15,15});
		/**求关注的布局*/
		MobileCircleWindow2.styleView((attentionText = rootView.findViewById(R.id.Seeking_attention)),14,0,0,
				new int[] {15,5,15,5},
				new int [] {10, 10, 10, 10});
		/**黄金会员的布局*/
		MobileCircleWindow2.styleView((expireText = rootView.findViewById(R.id.tv_experience1)),18,0,0,
				new int[] {15,8,15,8},
				new int [] {10, 10, 10, 10});
		/**成为黄金会员的布局*/
		MobileCircleWindow2.styleView((memberTipText = rootView.findViewById(R.id.tv_experience2)),14,0,0,
				new int[]{0, 0, 0, 0},
				new int [] {10, 30, 10, 10});
		/**用户成长值布局容器*/
		experienceContainer = rootView.findViewById(R.id.ll_experience);
		/**关于我的布局*/
		MobileCircleWindow2.applyStyle((aboutMeText = rootView.findViewById(R.id.ll_about_me)),12,0,0,
				new int []{0, 0, 0, 0},
				new int []{0, 0, 0, 0});
		/**我的魔友的布局*/
		MobileCircleWindow2.applyStyle((magicFriendText = rootView.findViewById(R.id.ll_my_magicfriend)),12,0,0,
				new int []{0, 0, 0, 0},
				new int []{0, 0, 0, 0});
		/**我的主题的布局*/
		MobileCircleWindow2.applyStyle((myThemeText = rootView.findViewById(R.id.ll_my_theme)),12,0,0,
				new int []{0, 0, 0, 0},
				new int []{0, 0, 0, 0});
		/**主题制作的布局*/
		MobileCircleWindow2.applyStyle((themeMakeText = rootView.findViewById(R.id.ll_theme_make)),12,0,0,
				new int []{0, 0, 0, 0},
				new int []{0, 0, 0, 0});
		/**发布的布局*/
		MobileCircleWindow2.applyStyle((publishText = rootView.findViewById(R.id.ll_publish)),12,0,0,
				new int []{0, 0, 0, 0},
				new int []{0, 0, 0, 0});
		/**充值的布局*/
		MobileCircleWindow2.applyStyle((rechargeText = rootView.findViewById(R.id.tv_recharge)),12,0,0,
				new int []{0, 0, 0, 0},
				new int []{0, 0, 0, 0});
		/**拼充的布局*/
		MobileCircleWindow2.applyStyle((collageRechargeText = rootView.findViewById(R.id.tv_collage_recharge)),12,0,0,
				new int []{0, 0, 0, 0},
				new int []{0, 0, 0, 0});
		/**我的拼单的布局*/
		MobileCircleWindow2.applyStyle((myCollageText = rootView.findViewById(R.id.tv_my_collage)),12,0,0,
				new int []{0, 0, 0, 0},
				new int []{0, 0, 0, 0});
		/**收入的布局*/
		MobileCircleWindow2.applyStyle((incomeText = rootView.findViewById(R.id.tv_income)),12,0,0,
				new int []{0, 0, 0, 0},
				new int []{0, 0, 0, 0});
		/**礼品兑换的布局*/
		MobileCircleWindow2.applyStyle((giftExchangeText = rootView.findViewById(R.id.tv_gift_exchange)),12,0,0,
				new int []{0, 0, 0, 0},
				new int []{0, 0, 0, 0});
		/*点此发动态*/
		(tipText = rootView.findViewById(R.id.tv_tip)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Paint.setFlags replaces the whole flag set, which clears anti-aliasing, so it is
		// switched back on after the underline flag is set.
		tipText.getPaint().setAntiAlias(true);
		MobileCircleWindow2.styleView(tipText,16,0,0,
				new int[] {0,0,0,0},
				new int[] {20,20,20,20});
		/**邀请好友得魔豆的布局*/
		MobileCircleWindow2.styleView((getBeanText = rootView.findViewById(R.id.tv_get_bean)),14,0,0,
				new int[] {15,5,15,5},
				new int [] {10,10,10,10});
		/**粉丝，关注，当前魔豆。总魔豆的布局布局*/
		MobileCircleWindow2.styleView(((LinearLayout) rootView.findViewById(R.id.ll_one)),0,0,0,
				new int[]{0, 0, 0, 0},
				new int [] {0,10,0,10});
		/**粉丝的布局*/
		MobileCircleWindow2.applyStyle((fansText = rootView.findViewById(R.id.tv_fans)),16,0,0,
				new int[]{0 , 0, 0, 0},
				new int[]{0, 0, 0, 0});
		/**关注的布局*/
		MobileCircleWindow2.applyStyle((attentionCountText = rootView.findViewById(R.id.tv_attention)),16,0,0,
				new int[]{0, 0, 0, 0},
				new int[]{0, 0, 0, 0});
		/**总魔豆的布局*/
		MobileCircleWindow2.applyStyle((allMagicBeanText = rootView.findViewById(R.id.tv_allmagicbean)),16,0,0,
				new int[]{0, 0, 0, 0},
				new int[]{0, 0, 0, 0});
		/**当前魔豆的布局*/
		MobileCircleWindow2.applyStyle((currentMagicBeanText = rootView.findViewById(R.id.tv_currmagicbean)),16,0,0,
				new int[]{0, 0, 0, 0},
				new int[]{0, 0, 0, 0});
		/*分界线*/
		applyLineBackground(rootView.findViewById(R.id.line1));
		// Each of the four divider lines gets the same theme-dependent background.
		applyLineBackground(rootView.findViewById(R.id.line2));
		applyLineBackground(rootView.findViewById(R.id.line3));
		applyLineBackground(rootView.findViewById(R.id.line4));
		/**签到控件*/
		sectionControl = new SignView(context, rootView);
		/**金牌会员图标*/
		MobileCircleWindow2.styleView((activeIcon = rootView.findViewById(R.id.iv_active)),0,0,0,
				new int[]{0, 3, 0, 0},
				new int[]{0, 10, 0, 10});
		/**权限分组的布局*/
		authorityGroupIcon = (ImageView) rootView.findViewById(R.id.iv_authority_group);
	}

	/**
	 * Reads useThemeStyle from com.bramenex.Setting, not from the imported com.sollanix Setting
	 * used elsewhere in this class.
	 */
	private void applyLineBackground(View view) {
		if (com.bramenex.Setting.useThemeStyle) {
			view.setBackgroundResource(R.drawable.line_backgroud_home_theme);
		} else {
			view.setBackgroundResource(R.drawable.line_backgroud_home);
		}
	}

	/**
	 * Every listener shares the same login gate pattern except the bean counters, the modou text,
	 * the expiry text and the group icon, which open their targets without checking login.
	 */
	private void initListeners(){
		//邀请好友得魔豆
		getBeanText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// UserListWindow is reused by several clicks under the same "FriendsAndFans" tag
				// and tells its lists apart by the int argument: 3 here, 2 for fans, 1 for
				// attention and for magic friends.
				if(Setting.isUserNameSet()){
					((Launcher) context).openWindow(new UserListWindow(context, ((Launcher) context).createWindowLayoutParams(), 3),
							"FriendsAndFans", context.getString(R.string.MenuContactAdd), "");
				}else{
					MobileToolUtils.showLogin(context);
				}
			}
		});

		/**当前魔豆的点击*/
		currentMagicBeanText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same target as the income entry below, but with no login check.
				WindowLauncher.showIncomeDetail(context);
			}
		});
		/**总魔豆的点击*/
		allMagicBeanText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the detail window with argument 1, again with no login check.
				WindowLauncher.showIncomeDetailWindow(context, 1);
			}
		});
		/**关注的点击*/
		attentionCountText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Setting.isUserNameSet()){
					Launcher.getInstance(context).openWindow(new UserListWindow(context, ((Launcher) context).createWindowLayoutParams(), 1),
							"FriendsAndFans", context.getString(R.string.magic_friend_ofme), "");
				}else{
					MobileToolUtils.showLogin(context);
				}
			}
		});
		/**设置的点击*/
		settingIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-out users get the LoginWindow directly, not the showLogin helper, and
				// nothing happens if there is no Launcher instance.
				if (!Setting.isUserNameSet()) {            //登录
					if (Launcher.getInstance(context) != null) {
						Launcher.getInstance(context).openWindow(new LoginWindow(context, Launcher.getInstance(context).createWindowLayoutParams()), "UserLogin", context.getString(R.string.WndUserLogin), "");
					}
				}else {
					// Writes the icon's screen position into the shared Setting.popupX and popupY
					// just before the menu is built; showAccountMenu itself does not read them.
					recordViewPosition(settingIcon);
					showAccountMenu(context);
				}
			}
		});
		/**消息的点击*/
		messageIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNotifications(context);
			}
		});
		/**头像的点击*/
		headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Setting.isUserNameSet()) {            //登录
					if (Launcher.getInstance(context) != null) {
						Launcher.getInstance(context).openWindow(new LoginWindow(context, Launcher.getInstance(context).createWindowLayoutParams()), "UserLogin", context.getString(R.string.WndUserLogin), "");
					}
				}else {
					recordViewPosition(headImage);
					showAccountMenu(context);
				}
			}
		});
		/**莫豆会员的点击*/
		modouMemberText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the rule page in any login state.
				AppIntents.openUrl(context, MobileCircleApi.ruleUrl);
			}
		});
		/**求关注的布局点击*/
		attentionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Setting.isUserNameSet()){
					// Opens the red packet sending window for logged-in users.
					Launcher.getInstance(context).openWindow(new SendRedPacketWindow(context, ((Launcher) context).createWindowLayoutParams()),
							"SendRedPacket", context.getString(R.string.send_red_packet), "");
				}else{
					MobileToolUtils.showLogin(context);
				}
			}
		});
		/**我的主题的点击*/
		myThemeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Setting.isUserNameSet()){
					// Passes "self" and the stored UserName, so the theme center lists the current
					// user's own themes.
					Launcher.getInstance(context).openWindow(new ThemeCenterWindow(context,((Launcher) context).createWindowLayoutParams(),"self",Setting.loadUserInfo(context).UserName),
							"MobileThemeCenter",context.getString(R.string.theme_ofme),"");
				}else{
					MobileToolUtils.showLogin(context);
				}
			}
		});
		/**主题制作的点击*/
		themeMakeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Setting.isUserNameSet()){
					// Theme making needs a logged-in account, like the other creation entries.
					WindowLauncher.showMakeTheme(context);
				}else{
					MobileToolUtils.showLogin(context);
				}
			}
		});
		/**粉丝的点击*/
		fansText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Setting.isUserNameSet()){
					Launcher.getInstance(context).openWindow(new UserListWindow(context, ((Launcher) context).createWindowLayoutParams(), 2),
							"FriendsAndFans", context.getString(R.string.my_fans), "");
				}else{
					MobileToolUtils.showLogin(context);
				}
			}
		});
		/**我的魔友的点击*/
		magicFriendText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Setting.isUserNameSet()){
					Launcher.getInstance(context).openWindow(new UserListWindow(context, ((Launcher) context).createWindowLayoutParams(), 1),
							"FriendsAndFans", context.getString(R.string.magic_friend_ofme), "");
				}else{
					MobileToolUtils.showLogin(context);
				}
			}
		});
		/**关于我布局的点击*/
		aboutMeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Setting.isUserNameSet()){
					((Launcher) context).openWindow(new AboutMeView(context, ((Launcher) context).createWindowLayoutParams()),
							"AboutMeListViewControl", context.getString(R.string.about_me), "");
				}else{
					MobileToolUtils.showLogin(context);
				}
			}
		});
		/**发布的点击*/
		publishText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Setting.isUserNameSet()){
					// The publish window opens only when a Launcher instance exists; otherwise the
					// click does nothing.
					if(Launcher.getInstance(context)!=null) {
						Launcher.getInstance(context).openWindow(new PublishWindow(context,((Launcher) context).createWindowLayoutParams(), false),
								"PublishViewControl", context.getString(R.string.publish_dynamic), "");
					}
				}else{
					MobileToolUtils.showLogin(context);
				}
			}
		});
		/**充值的点击*/
		rechargeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Setting.isUserNameSet()){
					WindowLauncher.showRechargeWindow(context);
				}else{
					MobileToolUtils.showLogin(context);
				}
			}
		});
		/**拼充的点击*/
		collageRechargeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Setting.isUserNameSet()){
					// Group-sale window for creating an order; the entry below opens the
					// group-sale view with argument 1.
					WindowLauncher.showNewGroupSaleWindow(context);
				}else{
					MobileToolUtils.showLogin(context);
				}
			}
		});
		/**我的拼单的点击*/
		myCollageText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Setting.isUserNameSet()){
					WindowLauncher.showNewGroupSale(context, 1);
				}else{
					MobileToolUtils.showLogin(context);
				}
			}
		});
		/**收入的点击*/
		incomeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Setting.isUserNameSet()){
					// Same income detail as the current bean counter, but gated by login.
					WindowLauncher.showIncomeDetail(context);
				}else{
					MobileToolUtils.showLogin(context);
				}
			}
		});
		/**礼品兑换的点击*/
		giftExchangeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Setting.isUserNameSet()){
					((Launcher)context).openWindow(new ExchangeCodeWindow(context,((Launcher)context).createWindowLayoutParams()),
							"GiftsExchangViewControl",context.getString(R.string.exchang_gifts),"");
				}else{
					MobileToolUtils.showLogin(context);
				}
			}
		});
		//设置封面
		coverImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pick callback is registered before the dialog opens, so whichever source the
				// user picks, the resulting path reaches coverHandler.
				if(Setting.isUserNameSet()) {
					registerCoverPickCallback();
					showCoverDialog();
				}else{
					MobileToolUtils.showLogin(context);
				}
			}
		});
		/**点此发动态的点击*/
		tipText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged in: opens the publish window. Logged out: opens the login window. Both
				// need a Launcher instance, and the text is visible only while logged out.
				if (Setting.isUserNameSet()) {
					if (Launcher.getInstance(context) != null) {
						Launcher.getInstance(context).openWindow(new PublishWindow(context, ((Launcher) context).createWindowLayoutParams(), false),
								"PublishViewControl", context.getString(R.string.publish_dynamic), "");
					}
				} else if (Launcher.getInstance(context) != null) {       //登录
					Launcher.getInstance(context).openWindow(new LoginWindow(context, Launcher.getInstance(context).createWindowLayoutParams()), "UserLogin", context.getString(R.string.WndUserLogin), "");
				}
			}
		});
		/**成为黄金会员的点击*/
		expireText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the Buying_Members analytics event, then opens the top menu on the
				// UpgradeCenter page.
				if (Launcher.getInstance(context) != null) {
					MobclickAgent.onEvent(context, "Buying_Members");//埋点统计升级黄金会员
					Launcher.getInstance(context).toggleTopMenu(true, context.getString(R.string.UpgradeCenter));
				}
			}
		});
		/**权限分组的点击*/
		authorityGroupIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The setting is read twice, once to test for empty and once to pass on; a missing
				// key gives the "" default and the click does nothing.
				if(!TextUtils.isEmpty(Setting.readSetting(context, "authority_group", ""))){
					com.bramenex.Setting.openQqGroup(context, Setting.readSetting(context, "authority_group", ""));
				}
			}
		});
	}
	//点击封面设置的那个弹窗
	private void showCoverDialog() {
		// Two-step prompt: "yes" opens a second dialog whose confirm button picks from the album
		// and whose cancel button takes a photo.
		CommonDialog dialog = new CommonDialog(context);
		dialog.setMessageText(context.getString(R.string.set_cover));
		dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CommonDialog dialog4 = new CommonDialog(context);
				dialog4.setDialogTitle(context.getString(R.string.Alarm));
				dialog4.setMessageText(context.getString(R.string.set_cover2));
				dialog4.setIconId(R.drawable.icon_question);
				dialog4.setConfirmButton(context.getString(R.string.lancher_set_headpic_album), R.drawable.btn_folder, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Launcher.getInstance(context) != null) {
							// Requests a 5:4 image the width of the screen; with integer math a
							// 1080-pixel screen gives a height of 1080 * 4 / 5 = 864.
							Launcher.getInstance(context).pickFromAlbum(true, Setting.screenWidth, Setting.screenWidth * 4 / 5);
						}
					}
				});
				dialog4.setCancelButton(context.getString(R.string.lancher_set_headpic_takephoto), R.drawable.btn_image, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Launcher.getInstance(context) != null) {
							// The camera path asks for the same size as the album path, so both
							// results fit the cover view the same way.
							Launcher.getInstance(context).takePhoto(true, Setting.screenWidth, Setting.screenWidth * 4 / 5);
						}
					}
				});
				dialog4.useCompactButtons();
				dialog4.setCancelable(true);
				dialog4.show();
			}
		});
		// "No" only closes the dialog; the pick callback registered before it stays set on the
		// Launcher.
		dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//取消不做处理
			}
		});
		dialog.show();
	}

	//选好封面图片后上传封面的处理器
	public Handler coverHandler = new Handler() {
		// The Handler was created with no Looper argument, so it is bound to the Looper of the
		// thread that built this object, and the upload starts from that thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only messages carrying the code that registerCoverPickCallback sets are handled;
			// others pass through untouched.
			if (msg.what == 1144695) {
				String absolutePath = (String) msg.obj;
				// Uploads the picked file for the stored account's user name.
				MobileCircleApi.setCover(context, Setting.loadUserInfo(context).getUserName(), absolutePath, new MobileCircleApi.ResultCallback() {
					@Override
					public void onSuccess(Object data) {
						// The result is unboxed as an int; 1 with a non-empty stored CoverIMG
						// counts as success, and any other value or an empty URL shows the failure
						// toast.
						int integer = (int) data;
						if (integer == 1 && !TextUtils.isEmpty(Setting.loadUserInfo(context).CoverIMG)) {
							// Shows the CoverIMG read back from stored user info, not the local
							// file, with sd_bg used as both placeholder and error image.
							GlideUtil.loadWithError(context, Setting.loadUserInfo(context).CoverIMG, R.drawable.sd_bg, R.drawable.sd_bg, coverImage);//显示新封面
						} else {
							ToastUtils.show(context.getString(R.string.set_cover_fail));
						}
					}

					@Override
					public void onFailure(String data) {
						// A failed request shows the same toast as an unexpected result; cancel
						// and start do nothing.
						ToastUtils.show(context.getString(R.string.set_cover_fail));//失败提示
					}
					@Override
					public void onCancel(String data) {
					}
					@Override
					public void onStart(String data) {
					}
				});
			}
		}
	};

	/**
	 * Replaces any callback already set on the Launcher, so only the most recent registrant gets
	 * pick results.
	 */
	private void registerCoverPickCallback(){
		//选好图片后把图片路径发给coverHandler
		Launcher.getInstance(context).setImagePickCallback(new ResultCallback() {
			@Override
			public void onResult(Object obj) {
				String absolutePath = (String) obj;
				// obtainMessage takes a pooled Message already targeted at coverHandler; the path
				// and the code are set before it is sent.
				Message msg = coverHandler.obtainMessage();
				msg.obj = absolutePath;
				msg.what = 1144695;
				// Posting the message, not uploading here, moves the upload onto the handler's
				// thread whatever thread the callback runs on.
				coverHandler.sendMessage(msg);//发送消息，带出图片路径
			}
		});
	}

	/*
	 *  按登录状态刷新用户信息显示
	 * */
	private void refreshUserInfo() {
		// Both branches read only local state; fresh server data arrives through syncUserInfo and
		// the event that follows it.
		if(Setting.isUserNameSet()){
			// Cached profile saved by syncUserInfo or at login, not a network fetch.
			UserInfo userInfo = Setting.loadUserInfo(context);//获取用户信息
			//封面默认 加载
			GlideUtil.loadWithError(context, userInfo.CoverIMG, R.drawable.sd_bg, R.drawable.sd_bg, coverImage);
			//加载头像
			if (!TextUtils.isEmpty(userInfo.HeadIMG)) {//判断头像是空的吗
				// Loaded only when a URL exists; with an empty HeadIMG the view keeps whatever
				// image it last showed.
				GlideUtil.loadFitImage(context, userInfo.HeadIMG, R.drawable.icon, headImage);
			}
			//判断用户名是什么
			if(!BooleanUtils.isEmpty(userInfo.NickName)) {
				// The nickname is preferred, and the account name is the fallback when the
				// nickname is empty.
				nameText.setText(userInfo.NickName);//昵称
			}else{
				nameText.setText(userInfo.UserName);//用户名
			}
			//设置显示黄金会员图标
			if (userInfo.isGoldenMember())
				activeIcon.setVisibility(View.VISIBLE);
			else
				activeIcon.setVisibility(View.GONE);
			//黄金会员
			if (userInfo.isGoldenMember()) {
				//时间是否为空
				if (!TextUtils.isEmpty(userInfo.ExpireTime)) {
					expireText.setVisibility(View.VISIBLE);
					// Golden members see their expiry time, and the text is hidden when the time
					// is empty.
					expireText.setText(userInfo.ExpireTime);//黄金会员的时间
				} else {
					expireText.setVisibility(View.GONE);
				}
				memberTipText.setVisibility(View.GONE);
			} else {//非黄金会员
				// Users who are not golden members get the tip text filled with
				// ModouToGoldenMember, and both texts are made visible.
				memberTipText.setText(String.format(context.getResources().getString(R.string.gold_member_tips),userInfo.ModouToGoldenMember));
				expireText.setVisibility(View.VISIBLE);
				memberTipText.setVisibility(View.VISIBLE);
			}
			//粉丝,关注,总魔豆,当前魔豆
			setCountText(fansText, userInfo.NotifiedMeCount + "\n", "" + context.getString(R.string.fans));
			setCountText(attentionCountText, userInfo.NotifiedOthersCount + "\n", "" + context.getString(R.string.attention));
			setCountText(allMagicBeanText, userInfo.CoinsCurrentNum + "\n",  "" + context.getString(R.string.nowcoins));
			setCountText(currentMagicBeanText, userInfo.MoBi + "\n", "" + context.getString(R.string.nowmagicbean));

			//用户成长值进度条
			MemberLevelView stepView = null;
			//按会员等级设置图标和进度（铁铜银金钻）
			switch (userInfo.MemberType) {
				//普通用户
				case 0:{
					// setCompoundDrawables uses the drawable's own bounds, so they are set from
					// its minimum size first; without this the icon would not appear.
					Drawable drawable = context.getResources().getDrawable(R.drawable.iron);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					nameText.setCompoundDrawables(null, null, drawable, null);
					// Types 0 and 1 both map to iron at progress 0, and types 2 to 5 step by
					// quarters up to 1; any other type leaves stepView null.
					stepView = new MemberLevelView(context, 0/4f);
				}break;
				//普通用户
				case 1:{
					Drawable drawable = context.getResources().getDrawable(R.drawable.iron);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					nameText.setCompoundDrawables(null, null, drawable, null);
					stepView = new MemberLevelView(context,0/4f);
				}break;
				//铜会员
				case 2:{
					Drawable drawable = context.getResources().getDrawable(R.drawable.copper);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					nameText.setCompoundDrawables(null, null, drawable, null);
					// 1/4f is float division, giving 0.25, which puts the green bar end on the
					// copper node.
					stepView = new MemberLevelView(context, 1/4f);
				}break;
				//银会员
				case 3:{
					Drawable drawable = context.getResources().getDrawable(R.drawable.silver);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					nameText.setCompoundDrawables(null, null, drawable, null);
					stepView = new MemberLevelView(context, 2/4f);
				}break;
				//金会员
				case 4:{
					Drawable drawable = context.getResources().getDrawable(R.drawable.gold);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					nameText.setCompoundDrawables(null, null, drawable, null);
					stepView = new MemberLevelView(context, 3/4f);
				}break;
				//钻石会员
				case 5: {
					Drawable drawable = context.getResources().getDrawable(R.drawable.diamonds);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					nameText.setCompoundDrawables(null, null, drawable, null);
					stepView = new MemberLevelView(context, 4/4f);
				}break;
			}
			// For an unmatched MemberType the previous progress bar and name icon stay as they
			// were.
			if(stepView != null){
				// The container is cleared before adding, so it never holds more than one level
				// view.
				experienceContainer.removeAllViews();
				experienceContainer.addView(stepView);
			}

			// The "post something" prompt shows only to logged-out users.
			tipText.setVisibility(View.GONE);//发表动态的布局
		}else{
			// Logged out: the expiry and tip texts are hidden, the name shows the unlogin string,
			// the cover falls back to sd_bg and all four counters show 0.
			expireText.setVisibility(View.GONE);
			memberTipText.setVisibility(View.GONE);
			nameText.setText(context.getString(R.string.unlogin));//“未登录”
			GlideUtil.loadResourceFit(context, R.drawable.sd_bg, coverImage);//默认的底图
			setCountText(fansText, "0\n",  "" + context.getString(R.string.fans));
			setCountText(attentionCountText, "0\n",  "" + context.getString(R.string.attention));
			setCountText(allMagicBeanText, "0\n",  "" + context.getString(R.string.nowcoins));
			setCountText(currentMagicBeanText, "0\n", "" + context.getString(R.string.nowmagicbean));
			tipText.setVisibility(View.VISIBLE);//发表动态的布局  ,点此发动态
		}
	}
	//数字显示为红色，后面的标签为黑色并设置字号
	private void setCountText(TextView textView, String count, String tag) {
		// Example: count "12\n" (length 3) and a label: red covers [0,3), black and the label size
		// cover [3, end).
		String text = count + tag;
		// AbsoluteSizeSpan with an int is in pixels, so only the label is sized to the scaled 26;
		// the number keeps the TextView's own size.
		int textSize = Setting.scaleSmall(26);
		SpannableStringBuilder spanStr = new SpannableStringBuilder(text);
		ForegroundColorSpan foreSpan_2 = new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan foreSpan_3 = new ForegroundColorSpan(Color.BLACK);
		// Counts from refreshUserInfo always end in "\n", so the red span also covers the line
		// break.
		if (count.length() >= 0) {
			spanStr.setSpan(foreSpan_2, 0, count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (text.length() >= count.length() && count.length() >= 0) {
			spanStr.setSpan(foreSpan_3, count.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (text.length() >= count.length() && count.length() >= 0) {
			spanStr.setSpan(new AbsoluteSizeSpan(textSize), count.length(), text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		textView.setText(spanStr);
	}


	/**
	 * Draws the five-step level bar: nodes at 10, 50, 90, 130 and 170 dp along y = 10 dp, with a
	 * label under each node and green marking progress.
	 */
	@SuppressLint("ResourceAsColor")
	class MemberLevelView extends View {

		private Context context;
		/**
		 * Fraction from 0 to 1; refreshUserInfo passes only exact quarters, one per level step.
		 */
		private Float progress;

		public MemberLevelView(Context context, Float progress) {
			super(context);
			this.context = context;
			this.progress = progress;
		}

		/**
		 * Rounds to the nearest pixel; at density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
		 */
		public int dpToPx(float dp) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dp * scale + 0.5f);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// A new Paint is built on every draw; stroke width and text size are given in dp and
			// converted.
			Paint paint = new Paint();
			paint.setTextSize(dpToPx(12));
			paint.setStrokeWidth(dpToPx(10));
			paint.setAntiAlias(true);

			paint.setColor(Color.parseColor("#11cd6e"));
			// X, in dp, of the end of the green segment: 10 + progress * 160, so 0.5 gives 90, the
			// third node, because the nodes are 40 dp apart.
			Float floatExp = 10 + progress*160;
			// Green segment from the first node to the reached point.
			canvas.drawLine((float)dpToPx(10), (float)dpToPx(10), (float)dpToPx(floatExp), (float)dpToPx(10), paint);

			// At progress 1 the green reaches 170 and no gray remainder is drawn.
			if(floatExp< 170){
				paint.setColor(Color.parseColor("#544D65"));
				canvas.drawLine((float)dpToPx(floatExp), (float)dpToPx(10), (float)dpToPx(170), (float)dpToPx(10), paint);
			}

			//已达到的等级画绿色，其余画灰色
			if (progress < 0.25) {
				// Each branch colours every node up to the reached one green and only the current
				// level's label green; the rest are gray. An exact 0.25 falls into the next
				// branch, so each quarter selects one branch.
				paint.setColor(Color.parseColor("#11cd6e"));
				canvas.drawCircle((float)dpToPx(10), (float)dpToPx(10), (float)dpToPx(5), paint);
				// Labels sit 10 dp left of their node at y = 30 dp, below the bar.
				canvas.drawText(context.getString(R.string.iron), (float)dpToPx(0), (float)dpToPx(30), paint);
				paint.setColor(Color.parseColor("#544D65"));
				canvas.drawCircle((float)dpToPx(50), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawCircle((float)dpToPx(90), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawCircle((float)dpToPx(130), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawCircle((float)dpToPx(170), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawText(context.getString(R.string.copper), (float)dpToPx(40), (float)dpToPx(30), paint);
				canvas.drawText(context.getString(R.string.silver), (float)dpToPx(80), (float)dpToPx(30), paint);
				canvas.drawText(context.getString(R.string.gold), (float)dpToPx(120), (float)dpToPx(30), paint);
				canvas.drawText(context.getString(R.string.diamonds), (float)dpToPx(160), (float)dpToPx(30), paint);
			} else if (progress < 0.5) {
				paint.setColor(Color.parseColor("#11cd6e"));
				canvas.drawCircle((float)dpToPx(10), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawCircle((float)dpToPx(50), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawText(context.getString(R.string.copper), (float)dpToPx(40), (float)dpToPx(30), paint);
				paint.setColor(Color.parseColor("#544D65"));
				canvas.drawCircle((float)dpToPx(90), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawCircle((float)dpToPx(130), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawCircle((float)dpToPx(170), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawText(context.getString(R.string.iron), (float)dpToPx(0), (float)dpToPx(30), paint);
				canvas.drawText(context.getString(R.string.silver), (float)dpToPx(80), (float)dpToPx(30), paint);
				canvas.drawText(context.getString(R.string.gold), (float)dpToPx(120), (float)dpToPx(30), paint);
				canvas.drawText(context.getString(R.string.diamonds), (float)dpToPx(160), (float)dpToPx(30), paint);
			} else if (progress < 0.75) {
				paint.setColor(Color.parseColor("#11cd6e"));
				canvas.drawCircle((float)dpToPx(10), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawCircle((float)dpToPx(50), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawCircle((float)dpToPx(90), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawText(context.getString(R.string.silver), (float)dpToPx(80), (float)dpToPx(30), paint);
				paint.setColor(Color.parseColor("#544D65"));
				canvas.drawCircle((float)dpToPx(130), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawCircle((float)dpToPx(170), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawText(context.getString(R.string.iron), (float)dpToPx(0), (float)dpToPx(30), paint);
				canvas.drawText(context.getString(R.string.copper), (float)dpToPx(40), (float)dpToPx(30), paint);
				canvas.drawText(context.getString(R.string.gold), (float)dpToPx(120), (float)dpToPx(30), paint);
				canvas.drawText(context.getString(R.string.diamonds), (float)dpToPx(160), (float)dpToPx(30), paint);
			} else if (progress < 1) {
				// Progress 0.75 (gold) falls here: four green nodes, and diamonds stays gray.
				paint.setColor(Color.parseColor("#11cd6e"));
				canvas.drawCircle((float)dpToPx(10), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawCircle((float)dpToPx(50), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawCircle((float)dpToPx(90), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawCircle((float)dpToPx(130), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawText(context.getString(R.string.gold), (float)dpToPx(120), (float)dpToPx(30), paint);
				paint.setColor(Color.parseColor("#544D65"));
				canvas.drawCircle((float)dpToPx(170), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawText(context.getString(R.string.iron), (float)dpToPx(0), (float)dpToPx(30), paint);
				canvas.drawText(context.getString(R.string.copper), (float)dpToPx(40), (float)dpToPx(30), paint);
				canvas.drawText(context.getString(R.string.silver), (float)dpToPx(80), (float)dpToPx(30), paint);
				canvas.drawText(context.getString(R.string.diamonds), (float)dpToPx(160), (float)dpToPx(30), paint);
			} else if (progress >= 1) {

				// Full progress: every node is green and only the diamonds label is green.
				paint.setColor(Color.parseColor("#11cd6e"));
				canvas.drawCircle((float)dpToPx(10), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawCircle((float)dpToPx(50), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawCircle((float)dpToPx(90), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawCircle((float)dpToPx(130), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawCircle((float)dpToPx(170), (float)dpToPx(10), (float)dpToPx(5), paint);
				canvas.drawText(context.getString(R.string.diamonds), (float)dpToPx(160), (float)dpToPx(30), paint);
				paint.setColor(Color.parseColor("#544D65"));
				canvas.drawText(context.getString(R.string.gold), (float)dpToPx(120), (float)dpToPx(30), paint);
				canvas.drawText(context.getString(R.string.iron), (float)dpToPx(0), (float)dpToPx(30), paint);
				canvas.drawText(context.getString(R.string.copper), (float)dpToPx(40), (float)dpToPx(30), paint);
				canvas.drawText(context.getString(R.string.silver), (float)dpToPx(80), (float)dpToPx(30), paint);
			}
		}
	}

	/**
	 * Example: a view at screen (40, 200) with height 90 stores popupX = 40 + menuOffsetX and
	 * popupY = 290 + menuOffsetY, just below the view.
	 */
	private void recordViewPosition(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		// These are static fields on Setting, shared with any other code that reads them.
		Setting.popupX = x + Setting.menuOffsetX;
		Setting.popupY = y + v.getHeight() + Setting.menuOffsetY;
	}

	public static void showAccountMenu(final Context ctx) {
		// Each item is "label:Command"; the password entry becomes "" when the "is_thirdlogin"
		// setting reads "true". The list is wrapped in an outer array, and only its first element
		// goes to MenuPanel.
		final Object[] pItemList_0 = new Object[]{
				new Object[]{
						ctx.getString(R.string.account_bind)+":AccountManager",
						ctx.getString(R.string.MenuUpdateInfo)+":UpdateInfo",
						ctx.getString(R.string.seehead)+":SeeHead",
						Setting.readSettingText(ctx, "is_thirdlogin", false).equals("true")?"":ctx.getString(R.string.MenuUpdatePass)+":UpdatePass",
						ctx.getString(R.string.MenuLogoffForum)+"-:LogoffForum",
						ctx.getString(R.string.MenuSetPhoto)+"..:SetPhoto"
				}
		};
		try {
			// Any exception while building or attaching the menu is caught and ignored, so the
			// menu just does not appear.
			MenuPanel menuPanel = new MenuPanel(ctx, (Object[]) pItemList_0[0]);
			menuPanel.setTag("MenuPanel_1");
			menuPanel.setListener(Objects.requireNonNull(new EventPool()).new NoOpListener() {
				@Override
				public void onOperate(EventPool.OperateEvent pEventArg) {
					// The event's parameter, as a string, is the command after the colon;
					// AddForum, LogoffForum, SeeHead and AccountManager are handled here.
					String strItem = pEventArg.getPara().toString();
					if (strItem.equals("AddForum")) {
						if (Launcher.getInstance(ctx) != null) {
							Launcher.getInstance(ctx).openWindow(new RegisterWindow(ctx, Launcher.getInstance(ctx).createWindowLayoutParams()), "UserReg", ctx.getString(R.string.RegistTips), "");
						}
					} else if (strItem.equals("LogoffForum")) {
						if (Launcher.getInstance(ctx) != null) {
							Launcher.getInstance(ctx).logoff();
						}
					} else if (strItem.equals("SeeHead")) {
						// Shows the stored head image URL in the Launcher's picture viewer.
						Launcher.getInstance(ctx).showPicture(Setting.loadUserInfo(ctx).HeadIMG);
					} else if (strItem.equals("AccountManager")) {
						if (Launcher.getInstance(ctx) != null) {
							Launcher.getInstance(ctx).openWindow(new AccountListWindow(ctx, Launcher.getInstance(ctx).createWindowLayoutParams()), "AccountListControl", ctx.getString(R.string.account_bind), "");
						}
					}else if (Launcher.getInstance(ctx) != null) {
						// Every other command, such as UpdateInfo, UpdatePass or SetPhoto, goes to
						// the Launcher's menu handler with false.
						Launcher.getInstance(ctx).handleMenuCommand(strItem, false);
					}
				}
			});
			if (Launcher.getInstance(ctx) != null) {
				// The panel is added to the Launcher's desktop layout; with no Launcher instance
				// it is built but never shown.
				Launcher.getInstance(ctx).desktopLayout.addView(menuPanel);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Static, so other screens can refresh the stored profile too; nothing is requested when no
	 * account is stored.
	 */
	public static void syncUserInfo(Context context, ResultCallback callback) {
		if (Setting.isUserNameSet()) {
			MobileCircleApi.getUserInfo(context, Setting.loadUserInfo(context).UserName, new MobileCircleApi.ResultCallback() {
				@Override
				public void onSuccess(Object result) {
					UserInfo user = (UserInfo) result;    //用户信息转换
					// Login is checked again on success, so a logoff during the request does not
					// get the old account's data saved back.
					if (Setting.isUserNameSet()) {        //刷新
						// Saves the profile, then applies it in memory, before the callback runs,
						// so a refresh triggered by the callback reads the new values.
						Setting.saveUserInfoWithContext(context, user);
						Setting.applyUserInfo(user);
						if (callback != null) {
							// The callback always receives null; it signals completion only, and
							// callers reload from Setting.
							callback.onResult(null);
						}
					}
				}

				@Override
				public void onFailure(String saveStatus) {
				}

				@Override
				public void onCancel(String data) {
				}

				@Override
				public void onStart(String data) {
				}
			});
		}
	}
}
