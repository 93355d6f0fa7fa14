/*
 * Builds a launcher window that shows one theme's details and comments, reached through
 * openThemeDetail or openTheme. The constructor shows a loading dialog and calls initViews, which
 * inflates the layout, wires the ding, download, favorite, share and comment buttons, and calls
 * loadDetail. loadDetail starts the detail request and then loadComments. Each clears its own
 * loaded flag, and finishRefresh acts only once both flags are set again. The parsed detail is
 * kept in the static currentTheme, which bindDetail and every click handler read. Posting a
 * comment goes through the input dialog, then submitComment, then the handler, which calls
 * sendComment and reloads the first comment page.
 */
package com.bramenex.mobilecircle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.twitter.Twitter;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.bramenex.LoginWindow;
import com.bramenex.R;
import com.bramenex.control.BaseWindow;
import com.bramenex.control.SuperWindow;
import com.bramenex.download.DownloadUtils;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.ChatMessageAdapter;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.chatface.ChatFaceRelativeLayout;
import com.bramenex.mobilecircle.chatface.ChatMessage;
import com.bramenex.mobilecircle.chatface.EmojiItem;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.mobilecircle.view.MyEditTextEx;
import com.ixvaria.DecorCatalog;
import com.ixvaria.ServerUrls;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.LayoutHelper;
import com.sollanix.control.MyImageView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模板详情界面
 */
@SuppressWarnings("deprecation")
public class ThemeDetailWindow extends SuperWindow{

	/**
	 * Read from the intent extra "DECORDETAIL_ID". While null, initViews builds nothing. It is put
	 * into the detail, comment, ding and share URLs.
	 */
	String themeId;
	Resources resources;
	Intent intent;
	Context context;

	/**
	 * Bound to rootView, so id(...) lookups resolve inside the inflated layout. It also issues the
	 * ding and comment ajax calls.
	 */
	AQuery query3;

	/**
	 * Stays null when initViews returns early; the constructor and onLayoutParamsChanged check for
	 * that.
	 */
	View rootView;
	View progressView;
	MyImageView emptyView;
	View contentView;

	/**
	 * The listener attached in initViews calls loadDetail(false) from its a and
	 * loadComments(false) from its b.
	 */
	PullToRefreshScrollView scrollView;
	ListView commentList;

	/**
	 * Each flag is cleared when its request starts and set in that request's onResponse.
	 * finishRefresh needs both to be true.
	 */
	boolean detailLoaded = false;
	boolean commentsLoaded = false;
	boolean refreshing;

	/**
	 * Two fixed decimals for the file size in megabytes. Half-up rounding is added only on SDK 9
	 * and later.
	 */
	DecimalFormat sizeFormat = new DecimalFormat("0.00");

	/**
	 * True means the next tap sends +1 and false means -1. It flips only after a reply that
	 * carries a count.
	 */
	boolean dingUp = true;
	/**
	 * Lets the review-count label be written once per loadDetail, from the first comment reply
	 * that has a count.
	 */
	boolean countShown = false;
	/**
	 * Blocks repeated taps while a ding request is in flight. It is set after the ajax call is
	 * issued and cleared in its callback.
	 */
	boolean dingBusy = false;

	private View shareView, saveView;

	private View dingView, dingCountView;
	private LoadingDialog loader;

	private PopupWindow popupWindow;


	/**
	 * The adapter reads this list directly. Each comment page is appended to it, and it is cleared
	 * by loadDetail and by the submit handler.
	 */
	private ArrayList<ChatMessage> pendingComments = new ArrayList<ChatMessage>();

	/**
	 * Each comment posted here is inserted at the front.
	 */
	ArrayList<ChatMessage> addedComments = new ArrayList<ChatMessage>();

	/**
	 * Zero-based page number sent with the comment request. It is reset to 0 by loadDetail and by
	 * the submit handler.
	 */
	int pageIndex=0;
	int pageSize=9;
	/**
	 * Static, so every instance shares it. It is null until the first detail reply parses, and
	 * each click handler checks it before use.
	 */
	public static DecorCatalog.ThemeDetail currentTheme;


	/**
	 * The window must be given a Context that is an Activity, because initViews casts it when it
	 * creates the AQuery.
	 */
	public ThemeDetailWindow(Context ctx, AbsoluteLayout.LayoutParams lp, Intent intent){
		super(ctx);
		context = ctx;
		this.intent = intent;
		setCancelable(true);
		setLayoutParams(lp);
		// The loading dialog is shown as soon as the window is built. It is dismissed and cleared
		// on the first detail response, or at once when initViews built nothing.
		if(loader == null) loader = new LoadingDialog();
		loader.show(ctx, true);
		initViews();
		// Without a theme id initViews builds no view. Its reportTag ran before the window had a
		// tag, so the window closes itself once it is on the desktop.
		if(rootView == null){
			loader.dismiss();
			loader = null;
			post(new Runnable() {
				public void run() {
					reportTag();
				}
			});
			return;
		}
		// The root view fills the window from its top-left corner, using the size taken from lp.
		addView(rootView, new AbsoluteLayout.LayoutParams(lp.width, lp.height, 0, 0));
	}

	/**
	 * initViews calls this right after the requests are issued, so the content area is shown
	 * without waiting for the replies.
	 */
	void showContent() {
		progressView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns until both the detail and the comment replies have arrived. It then passes
	 * scrollView a label made of the update string and the current date and time.
	 */
	void finishRefresh() {
		if(!commentsLoaded||!detailLoaded) return;
		String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		scrollView.b(true, false)
		.a(resources.getString(R.string.decor_last_update) + " " + label);
		scrollView.t();   
	}

	/**
	 * Every early return calls reportTag and leaves rootView null. The constructor relies on that
	 * null to close the window.
	 */
	public void initViews() {
		if(intent==null){
			reportTag();
			return;
		}
		try{
			themeId = intent.getStringExtra("DECORDETAIL_ID");
			// Both values are read and dropped, so only the theme id affects this window.
			intent.getStringExtra("DECORDETAIL_PNAME");
			intent.getBooleanExtra("DECORDETAIL_BACKCENTER", false);
		}catch(Exception ex){}

		if(themeId==null){
			reportTag();
			return;
		}

		// An Error or an Exception thrown while inflating both end the setup the same way.
		try{
			rootView = RelativeLayout.inflate(context, R.layout.fos_decor_main_detail, null);//获取根布局
		}catch(Error e){
			reportTag();
			return;
		}catch(Exception e){
			reportTag();
			return;
		}

		// This cast throws unless the window was built with an Activity.
		query3 = new AQuery((Activity)context, rootView);//参数：上下文activity对象，布局控件   


		resources = getResources();

		// The comment input panel is inflated on its own, outside rootView, before any view
		// lookups. showInputDialog later uses it as the dialog content.
		initInputPanel();
		
		progressView = rootView.findViewById(R.id.progress);
		emptyView = (MyImageView)rootView.findViewById(R.id.none);
		contentView = rootView.findViewById(R.id.content);

		shareView = rootView.findViewById(R.id.detail_share);//分享图标
		saveView = rootView.findViewById(R.id.detail_save);//收藏图标
		LinearLayout.LayoutParams saveviewparams;
		// This cast needs the save icon's parent to be a LinearLayout.
		saveviewparams= (LinearLayout.LayoutParams) saveView.getLayoutParams();
		saveviewparams.width=Setting.iconSize;
		saveviewparams.height=Setting.iconSize;
		saveView.setLayoutParams(saveviewparams);	
		shareView.setPadding(Setting.iconPadding, Setting.iconPadding, Setting.iconPadding, Setting.iconPadding);

		dingView = rootView.findViewById(R.id.detail_ding);//顶
		dingCountView = rootView.findViewById(R.id.detail_dingcount);//顶的数量
		dingCountView.setPadding(Setting.iconPadding, Setting.iconPadding, Setting.iconPadding, Setting.iconPadding);
		dingView.setPadding(Setting.iconPadding, Setting.iconPadding, Setting.iconPadding, Setting.iconPadding);

		// 布局完成后把顶的数量放到顶按钮旁边
		dingView.post(new Runnable() {

			public void run() {
				View count = rootView.findViewById(R.id.detail_dingcount);
				View bar = rootView.findViewById(R.id.main_bottom);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)count.getLayoutParams();
				int[] pos = new int[2];
				dingView.getLocationInWindow(pos);

				params.leftMargin = pos[0]+dingView.getWidth()/2;
				// The count sits countOffset pixels above the top of the ding button's content,
				// measured from the bottom bar's top.
				params.topMargin = bar.getTop()+dingView.getTop()-Setting.countOffset+dingView.getPaddingTop();

				count.setLayoutParams(params);

				bar.setPadding(Setting.iconPadding, Setting.barVerticalPadding, Setting.iconPadding, Setting.barVerticalPadding);
				RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bar.getLayoutParams();

				bottomParams.height = Setting.bottomBarHeight;
				bar.setLayoutParams(bottomParams);
			}

		});

		dingView.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				if(dingBusy) return;
				int num = 1;
				if(!dingUp) num = -1;
				// Sends the +1 or -1 with the theme id and the URL-encoded user name. The fourth
				// function argument is left null.
				String url = DecorCatalog.UrlBuilder.getFunctionUrl("AddThemeSurpportNum", themeId, String.valueOf(num), null ,Setting.urlEncode(Setting.loadUserInfo(context).getUserName()));
				query3.ajax(url, XmlDom.class, -1L, new AjaxCallback<XmlDom>(){
					@Override  
					public void callback(String url, XmlDom xml, AjaxStatus status) {
						dingBusy = false;
						// Success needs HTTP 200, a parsed document and a text value. Anything
						// else falls through to the failure toast below.
						if(status.getCode()==200&&xml!=null){
							DecorCatalog.TextValue cv = new DecorCatalog.TextValue();
							DecorCatalog.UrlBuilder.parseText(xml, cv);
							if(cv.text!=null){
								query3.id(R.id.detail_dingcount).visibility(View.VISIBLE);
								// The reply text is the new count. It is shown on the badge and
								// also copied into currentTheme.downloadNum.
								query3.id(R.id.detail_dingcount).text(cv.text);
								String toast;
								if(dingUp){
									toast = resources.getString(R.string.decor_detail_ding_success);
								}else{
									// When the tap was an undo, the Cancel string is put in front
									// of the usual success text.
									toast = resources.getString(R.string.Cancel)+ resources.getString(R.string.decor_detail_ding_success);
								}
								Setting.showToast(context, toast);
								dingUp = !dingUp;
								if(currentTheme!=null){
									currentTheme.downloadNum = cv.text;
								}
								return;
							}
						}
						String toast2;
						if(dingUp){
							toast2 = resources.getString(R.string.decor_detail_ding_fail);
						}else{
							toast2 = resources.getString(R.string.Cancel)+ resources.getString(R.string.decor_detail_ding_fail);
						}
						Setting.showToast(context, toast2);
					}
				});
				// Set after the request is issued, and cleared again in the callback.
				dingBusy = true;
			}

		});

		downloadText = (TextView) rootView.findViewById(R.id.detail_download);//顶布局的下载按钮
		downloadText.setTextSize(Setting.scaleMedium(18));//放大
		query3.id(R.id.detail_download).text(R.string.decor_detail_apply_title);

		query3.id(R.id.detail_download).clickable(true).clicked(new OnClickListener(){//给下载按钮添加监听器

			public void onClick(View v) {
				// Reads the static theme once, so a reload during this handler cannot swap it
				// midway.
				DecorCatalog.ThemeDetail theme = currentTheme;
				if(theme==null) return;
				if(!Setting.isUserNameSet()){
					MobileToolUtils.showLogin(context);   //未登陆
					return;
				}

				// The archive path is built from packageName twice. A key "abc" gives
				// serverBaseUrl + "themefile/abc/abc.zip".
				String url = Setting.serverBaseUrl + "themefile/" + theme.packageName + "/" + theme.packageName + ".zip";  
				// Local path where DownloadUtils stores this archive under the "theme" category.
				File dir = new File(DownloadUtils.buildSavePath(context, url, "theme"));

				// If the archive is already on disk, the theme directory is deleted and
				// re-extracted from that path, then the style is enabled by title. Otherwise a
				// download starts and an analytics event is logged.
				if(dir.exists()){
					ThemeManager.deleteThemeDir(dir.getAbsolutePath());
					ThemeManager.extractThemeArchive(dir.getAbsolutePath());
					ThemeManager.enableWindowsStyle(context,theme.title);
				}else{
					MobclickAgent.onEvent(context, "Buy_Theme_detail");
					MobileToolUtils.handleBookDownload(context,theme);
				}

			}

		});

		query3.id(R.id.detail_add).clickable(true).clicked(new OnClickListener(){//加载图标按钮

			public void onClick(View v) {
				// Comment entry needs a signed-in user name. Without one, the login screen is
				// shown instead of the input dialog.
				if(!Setting.isUserNameSet()){
					MobileToolUtils.showLogin(context);
					return;
				}

				showInputDialog(v);	
			}

		});

		query3.id(R.id.detail_save).clickable(true).clicked(new OnClickListener(){

			public void onClick(View v) {
				// favorite 0 sends an add request and any other value sends a cancel. A signed-out
				// user gets a dialog offering the login window.
				if(currentTheme==null) return;

				if(Setting.isLoggedInState(context)){
					if(currentTheme.favorite==0){
						addFavorite();
					}else{
						cancelFavorite();
					}
				}else{
					CommonDialog ad = new CommonDialog(context);
					ad.setDialogTitle(context.getString(R.string.Tips));
					ad.setMessageText(context.getResources().getString(R.string.ex_task_need_login));
					ad.setConfirmButton(context.getString(R.string.yes) , new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(Launcher.getInstance(context)!=null){
								Launcher.getInstance(context).openWindow(new LoginWindow(context, Launcher.getInstance(context).createWindowLayoutParams()), "UserLogin",context.getString(R.string.WndUserLogin),"");
							}
						}
					});
					ad.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});  
					ad.show();
				}

			}

		});

		// The share icon is hidden for the "package_special" channel. Its click listener is still
		// attached below.
		if(Launcher.getInstance(context).getPackageChannel().equals("package_special"))
		{
			query3.id(R.id.detail_share).visibility(View.GONE);
		}

		query3.id(R.id.detail_share).clickable(true).clicked(new OnClickListener(){

			public void onClick(View view) {  
				DecorCatalog.ThemeDetail theme = currentTheme;
				if(theme==null) return;
				shareTheme((Activity)context, "", DecorCatalog.UrlBuilder.getThemeCoverUrl(theme.packageName));                               
			}

		});

		// computeCardSize returns width then height. Both previews get that size, and the width is
		// kept for the image loads in bindDetail.
		int[] size = DecorCatalog.computeCardSize(context);//计算预览图片大小
		View pv1 = query3.id(R.id.detail_preview1).getView();
		ViewGroup.LayoutParams lp = pv1.getLayoutParams();
		lp.width = size[0];
		imageWidth = size[0];//图片宽度
		lp.height = size[1];//图片高度
		pv1.setLayoutParams(lp);

		View pv2 = query3.id(R.id.detail_preview2).getView();
		ViewGroup.LayoutParams lp2 = pv2.getLayoutParams();
		lp2.width = size[0];
		lp2.height = size[1];
		pv2.setLayoutParams(lp2);

		try{
			// Guarded by the SDK check and a catch, so a failure here only leaves the default
			// rounding.
			if(Setting.sdkVersion>=9) sizeFormat.setRoundingMode(RoundingMode.HALF_UP);
		}catch(Exception ex){}

		scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);
		scrollView.a(new PullToRefreshBase.f<ScrollView>(){

			public void a(PullToRefreshBase<ScrollView> refreshView) {
				loadDetail(false);
			}

			public void b(PullToRefreshBase<ScrollView> refreshView) {
				refreshing = false;
				loadComments(false);
			}

		});

		Setting.getDrawableBitmap(context, R.drawable.fos_dc_none);

		// The adapter wraps pendingComments itself, so changes show after notifyDataSetChanged.
		commentAdapter = new ChatMessageAdapter(context, pendingComments);
		commentList = (ListView) rootView.findViewById(R.id.mood_listview_detail);//评论列表
		commentList.setAdapter(commentAdapter);
		commentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

		contentView.setFocusable(false);
		commentList.setFocusable(false);

		// init is true here, so the fourth request flag (!init) is false for the first load and
		// true for the pull-refresh reloads.
		loadDetail(true);

		showContent();//显示内容
	}

	/**
	 * Resets paging, empties the comment list, re-arms the review-count label, issues the detail
	 * request and then issues loadComments. The two requests run at the same time.
	 */
	public void loadDetail(boolean init) {
		detailLoaded = false;
		pageIndex = 0;
		if(pendingComments != null && commentAdapter != null)//评论信息刷新
		{
			pendingComments.clear();
			commentAdapter.notifyDataSetChanged();
		}
		countShown = false;
		scrollView.a(PullToRefreshBase.Mode.BOTH);
		NetworkUtils.request(context, DecorCatalog.UrlBuilder.getThemeDetailUrl(themeId,context),//加载模板信息
				null, XmlDom.class, !init, true, new NetworkUtils.NetworkCallback<XmlDom>() {

					public void onRequestSent(String url) {
					}

					// Each reply is parsed into a new ThemeDetail that replaces the static
					// currentTheme before bindDetail runs.
					public void onSuccess(XmlDom r, String url) {
						if(r!=null){
							DecorCatalog.ThemeDetail cd = new DecorCatalog.ThemeDetail();//提取模板数据
							DecorCatalog.UrlBuilder.parseThemeDetail(r, cd);
							currentTheme = cd;
							bindDetail();//绑定数据
						}
					}

					public void onFailure(NetworkUtils.NetworkFialEnum error, String msg,
							String url) {
					}

					// The loader is closed and detailLoaded is set here rather than in onSuccess,
					// so these steps do not depend on the reply having parsed.
					public void onResponse(String url) {

						if(loader!=null){
							loader.dismiss();
							loader = null;
						}

						detailLoaded = true;
						finishRefresh();
					}

				});

		loadComments(init);
	}

	/**
	 * Reads currentTheme, so it must run only after a detail has been parsed. Both previews load
	 * at imageWidth, and a non-200 status shows the placeholder drawable.
	 */
	void bindDetail() {
		query3.id(R.id.detail_preview1).image(DecorCatalog.UrlBuilder.getThemeCoverUrl(currentTheme.packageName),
				false, true, imageWidth, 0, new BitmapAjaxCallback(){

					@Override
					protected void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						// The superclass sets the image first. The override then replaces it with
						// the placeholder on a failed status.
						super.callback(url, iv, bm, status);
						if(status!=null&&status.getCode()!=200){
							iv.setImageResource(R.drawable.fos_dc_none);
						}
					}

				});

		query3.id(R.id.detail_preview2).image(DecorCatalog.UrlBuilder.getThemeThumbUrl(currentTheme.packageName),
				false, true, imageWidth, 0, new BitmapAjaxCallback(){

					@Override
					protected void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						super.callback(url, iv, bm, status);
						if(status!=null&&status.getCode()!=200){
							iv.setImageResource(R.drawable.fos_dc_none);
						}
					}

				});

		// Any exception ends the remaining bindings for this pass. For example, a fileSize that is
		// not a number leaves the title, price and header unbound.
		try{
			// Looked up on the window itself, which also finds views inside rootView. The ad block
			// is shown only when shadows are enabled.
			LinearLayout ad = (LinearLayout)findViewById(R.id.detail_ad);
			if(Setting.enableShadow){
				LayoutHelper.applyLayout(context, ad);
			}else{
				ad.setVisibility(View.GONE);
			}

			query3.id(R.id.detail_author).text(currentTheme.nickName);
			query3.id(R.id.detail_cue).text(currentTheme.content);

			query3.id(R.id.detail_dingcount).visibility(View.VISIBLE);
			query3.id(R.id.detail_dingcount).text(currentTheme.attention);
			query3.id(R.id.detail_downed).text(resources.getString(R.string.decor_detail_downed, currentTheme.downloadNum));//downloads
			// Bytes divided by 1048576 as a float, then formatted. A fileSize of "1572864" shows
			// "1.50M".
			query3.id(R.id.detail_size).text(String.valueOf(sizeFormat.format((float)Integer.parseInt(currentTheme.fileSize)/1048576) + "M"));

			query3.id(R.id.detail_title).text(currentTheme.title);//detail_title
			if(currentTheme.favorite==0){
				query3.id(R.id.detail_save).background(R.drawable.fos_dc_save);
			}else{
				query3.id(R.id.detail_save).background(R.drawable.fos_dc_save_already);
			}
			// Status "buy" shows the bought label. Otherwise a price of 0 shows the free label,
			// and any other price is formatted into the string.
			if((currentTheme.status!=null)&&(currentTheme.status.equals("buy"))){
				query3.id(R.id.detail_money).text(R.string.new_task_app_modou_buy);
			}else{
				if(currentTheme.mobi==0)
					query3.id(R.id.detail_money).text(R.string.new_task_app_modou_0);
				else
					query3.id(R.id.detail_money).text(context.getString(R.string.new_task_app_modou,currentTheme.mobi));
			}

			// An empty avatar path uses the app icon. Otherwise the path is loaded with the icon
			// as its fallback.
			if(TextUtils.isEmpty(currentTheme.filePath))
				query3.id(R.id.de_header).image(R.drawable.icon);
			else
				query3.id(R.id.de_header).image(currentTheme.filePath,false, true, 0, R.drawable.icon);//de_header
			query3.id(R.id.de_panel).clicked(new OnClickListener(){//添加点击头像和昵称的响应事件

				@Override
				public void onClick(View v) {
					if(Setting.isUserNameSet()){
						// Opens the author's home page by currentTheme.userName. This casts
						// context to Launcher.
						Launcher.getInstance(context).openWindow(new HostWindow(context,currentTheme.userName, ((Launcher)context).createWindowLayoutParams()),"FriendViewControl",context.getString(R.string.personal_homepage),"");
					}else{
						MobileToolUtils.showLogin(context);	
					}
				}

			});//de_panel
		}catch(Exception ex){}
	}

	/**
	 * Requests page pageIndex of pageSize entries. init flips the fourth request flag in the same
	 * way as in loadDetail.
	 */
	void loadComments(boolean init) {//获取评论信息，并刷新评论数据
		commentsLoaded = false;
		NetworkUtils.request(context, DecorCatalog.UrlBuilder.getCommentListUrl(themeId,pageIndex,pageSize),//评论数据提取
				null, XmlDom.class, !init, true, new NetworkUtils.NetworkCallback<XmlDom>() {

					public void onRequestSent(String url) {
					}

					public void onSuccess(XmlDom r, String url) {//提取评论信息，并刷新评论数据
						if(r!=null){
							// Each comment tag becomes a ChatMessage with an empty emoji code.
							// Inside this loop the local named context holds the comment text, not
							// the field.
							List<XmlDom> cs = r.tags("comment");
							List<ChatMessage> com = new ArrayList<ChatMessage>();
							for(int i=0;i<cs.size();i++){
								String uName = cs.get(i).text("UserName");
								String date = cs.get(i).text("CommentDate");
								String nickName = cs.get(i).text("NickName");
								String pId = cs.get(i).text("id");
								String context = cs.get(i).text("ContentText");
								context = ThemeManager.stripHtmlTags(context);
								String headImg=cs.get(i).text("FilePath");
								EmojiItem emojiItem = new EmojiItem();
								emojiItem.setCode("");
								com.add(new ChatMessage(headImg,uName, nickName, pId, date,emojiItem, context));
							}
							String count = r.text("count");
							if(!countShown&&count!=null){
								countShown = true;
								query3.id(R.id.detail_reviewcount).text(resources.getString(R.string.comment_about, count));//review
							}
							// An empty page leaves the list and pageIndex unchanged.
							if (com.size() == 0) {
								return;
							} else {
								// Trims the tail of the last partial page before appending a fresh
								// batch, so a page that was reloaded is not shown twice. The
								// entries are removed from the end of the list. With pageSize 9
								// and 13 entries held, n is 4, so the last four entries go and
								// the new batch is appended after the first nine.
								int n=pendingComments.size()%pageSize;
								for (int i=0;i<n;i++)
								{
									pendingComments.remove(pendingComments.size()-1);
								}
								pendingComments.addAll(com);
								// The page index advances only after a full page. A short reply
								// leaves pageIndex unchanged, so the next request asks for the
								// same page again.
								if(com.size()>=pageSize)
									pageIndex++;
								commentAdapter.notifyDataSetChanged();
							}
						}
					}
					public void onFailure(NetworkUtils.NetworkFialEnum error, String msg, String url) {
					}
					// setY exists only from API 11. On older systems the Error is caught, and the
					// flag and finishRefresh still run.
					@TargetApi(11)
					public void onResponse(String url) {
						try{
							contentView.setY(0.0F);
						}catch(Error e){}
						commentsLoaded = true;
						finishRefresh();
					}
				});
	}
	private ChatMessageAdapter commentAdapter;
	private TextView downloadText;

	private ChatFaceRelativeLayout chatFacePanel;

	private MyEditTextEx inputEdit;
	
	private Dialog inputDialog;

	/**
	 * Copied from the edit box by submitComment and read when the handler processes message 1003.
	 */
	private String commentText;

	private  Button sendButton;
	int imageWidth;

	/**
	 * windowSettings is recomputed from the new bounds. The root view is resized to match when it
	 * exists.
	 */
	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams lp){
		setLayoutParams(lp);
		windowSettings = Setting.getBounds(lp);
		// A window without a theme id has no root view; it closes itself after framing.
		if(rootView != null) rootView.setLayoutParams(Setting.makeLayoutParams(0, 0, lp.width, lp.height));
	}

	/**
	 * Returns at once when the feature is unavailable. Otherwise it closes the launcher popup and
	 * fills the share card with the app title, the share text, the cover image and the share URL.
	 * The "package_eng" channel preselects Twitter.
	 */
	public void shareTheme(final Activity activity, final String shareContent, final String imageUrl) {//分享到各大平台
		if(MobileToolUtils.isFeatureUnavailable(context)){
			return;
		}
		if(Launcher.getInstance(context)!=null){
			Launcher.getInstance(context).dismissPopupView();
		}
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(activity.getString(R.string.share_app));//标题
		oks.setTitleUrl(getShareUrl());// 标题的超链接
		final String shareText = activity.getString(R.string.theme_share_content);
		oks.setText(shareText);
		oks.setImageUrl(imageUrl);
		if(Launcher.getInstance(context).getPackageChannel().equals("package_eng"))
			oks.setPlatform(Twitter.NAME);
		oks.setUrl(getShareUrl());
		oks.setComment(shareText);
		oks.setSite(activity.getString(R.string.share_app));
		oks.setSiteUrl(getShareUrl());
		// Each platform gets the share URL with "&type=" and its platform name appended. One named
		// platform uses the share text as its title, one gets the URL in its text, and all others
		// use the plain share title.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback(){

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 微信朋友圈用分享文案作为标题
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setTitle(shareText);
				} else if ("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setText(shareText+getShareUrl());
					paramsToShare.setTitle(activity.getString(R.string.share));
				} else {
					paramsToShare.setTitle(activity.getString(R.string.share));
				}
				paramsToShare.setUrl(getShareUrl()+"&type="+platform.getName());
				paramsToShare.setSiteUrl(getShareUrl()+"&type="+platform.getName());
				paramsToShare.setTitleUrl(getShareUrl()+"&type="+platform.getName());
			}

		});

		//监听到分享成功后 - 奖励魔豆
		oks.setCallback(new PlatformActionListener() {
			public void onError(Platform arg0, int arg1, Throwable arg2) {
			}
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				rewardShare();
			}
			public void onCancel(Platform arg0, int arg1) {
			}
		});
		oks.show(activity);
	}

	/**
	 * 分享后奖励魔豆
	 */
	protected void rewardShare() {
		// The task is reported only while the "ThemeShare" daily task is still due.
		if(MobileCircleApi.isDailyTaskDue(context,"ThemeShare")){
			UserInfo userInfo = Setting.loadUserInfo(context);
			MobileCircleApi.completeTask(context,userInfo.UserName,"ThemeShare");
		}
	}

	/**
	 * A theme id of 42 gives defaultServerUrl +
	 * "api/shareArticle.aspx?id=42&isFromThemeCenter=true".
	 */
	String getShareUrl(){
		return Setting.defaultServerUrl + "api/shareArticle.aspx?id="+themeId+"&isFromThemeCenter=true";
	}

	/**
	 * Sends the user name, a fingerprint of the user name plus the theme id, and the style id. The
	 * reply counts only when it echoes the same fingerprint. "1" clears favorite, and any other
	 * value keeps it at 1.
	 */
	void cancelFavorite(){
		UserInfo ui = Setting.loadUserInfo(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserName", ui.UserName);
		final String fingerPrint = UserInfo.getFingerPrint(ui.UserName+currentTheme.id);
		params.put("FingerPrint",fingerPrint);
		params.put("StyleId", currentTheme.id);
		NetworkUtils.NetworkCallback<XmlDom> callback = new NetworkUtils.NetworkCallback<XmlDom>(){
			public void onSuccess(XmlDom result, String url) {
				if(result!=null){
					String fprint = result.text("FingerPrint");
					String success = result.text("success");
					if(fprint.equals(fingerPrint)){
						if(success.equals("1")){
							currentTheme.favorite = 0;
							ToastUtils.show(R.string.new_task_app_cancel_collectscress);
						}else{
							currentTheme.favorite = 1;
							ToastUtils.show(R.string.new_task_app_cancel_collectfail);
						}
					}
					// The icon is redrawn from favorite even when the fingerprint did not match.
					if(currentTheme.favorite==0){
						query3.id(R.id.detail_save).background(R.drawable.fos_dc_save);
					}else{
						query3.id(R.id.detail_save).background(R.drawable.fos_dc_save_already);
					}
				}
			}
			public void onFailure(NetworkUtils.NetworkFialEnum error, String msg, String url) {
			}
			public void onRequestSent(String url) {
			}
			public void onResponse(String url) {
			}
		};
		NetworkUtils.request(context, ServerUrls.cancelCollectStyleUrl, params, XmlDom.class, true, false, callback);
	}

	/**
	 * Same as cancelFavorite but against the collect URL. "1" sets favorite to 1, and any other
	 * value leaves it at 0.
	 */
	void addFavorite(){
		UserInfo ui = Setting.loadUserInfo(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserName", ui.UserName);
		final String fingerPrint = UserInfo.getFingerPrint(ui.UserName+currentTheme.id);
		params.put("FingerPrint",fingerPrint);
		params.put("StyleId", currentTheme.id);
		NetworkUtils.NetworkCallback<XmlDom> callback = new NetworkUtils.NetworkCallback<XmlDom>(){
			public void onSuccess(XmlDom result, String url) {
				if(result!=null){
					String fprint = result.text("FingerPrint");
					String success = result.text("success");
					if(fprint.equals(fingerPrint)){
						if(success.equals("1")){
							currentTheme.favorite = 1;
							ToastUtils.show(R.string.new_task_app_collectscress);
						}else{
							currentTheme.favorite = 0;
							ToastUtils.show(R.string.new_task_app_collectfail);
						}
					}
					if(currentTheme.favorite==0){
						query3.id(R.id.detail_save).background(R.drawable.fos_dc_save);
					}else{
						query3.id(R.id.detail_save).background(R.drawable.fos_dc_save_already);
					}
				}
			}
			public void onFailure(NetworkUtils.NetworkFialEnum error, String msg, String url) {
			}
			public void onRequestSent(String url) {
			}
			public void onResponse(String url) {
			}
		};
		NetworkUtils.request(context, ServerUrls.collectStyleUrl, params, XmlDom.class, true, false, callback);
	}

	@Override
	public void reportTag(){
		super.reportTag();
	}

	/**
	 * The panel stays hidden until showInputDialog. Opening the emoji face panel hides the soft
	 * keyboard, using the edit box's window token.
	 */
	private void initInputPanel() {
		chatFacePanel = (ChatFaceRelativeLayout) LayoutInflater.from(context).inflate(R.layout.mobilecircle_chat_custom_facerelativelayout,null);
		inputEdit = (MyEditTextEx) chatFacePanel.findViewById(R.id.et_sendmessage);//评论输入
		sendButton = (Button) chatFacePanel.findViewById(R.id.btn_send);//发送按钮
		// 隐藏自定义表情界面
		chatFacePanel.setVisibility(View.GONE);
		chatFacePanel.setOnFacePanelListener(new ChatFaceRelativeLayout.OnFacePanelListener() {
			
			public void onFacePanelShow() {
				InputMethodManager inputmanger = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if(inputmanger!=null)
					inputmanger.hideSoftInputFromWindow(inputEdit.getWindowToken(),
							0);
			}
			
			public void onFacePanelHide() {
			}
		});

		sendButton.setOnClickListener(new android.view.View.OnClickListener(){//点击发送评论

			public void onClick(View arg0) {

				// 评论字数限制在15-50
				if (inputEdit.getText().toString().trim() != null && !inputEdit.getText().toString().trim().equals("") && inputEdit.getText().toString().trim().length() >= 15 && inputEdit.getText().toString().trim().length() <= 50) {
					submitComment(0);
					if (inputDialog.isShowing()) {
						inputDialog.dismiss();
					}
				} else if (inputEdit.getText().toString().trim().equals("") && !inputEdit.getText().toString().equals("")) {
					ToastUtils.show(R.string.publish_content_null);
				} else {
					ToastUtils.show(context.getString(R.string.mood_comment_empty, inputEdit.getText().toString().trim().length()));
				}


			}

		});


	}

	/**
	 * The dialog is created once and reused. Each call sets the panel as its content, full width
	 * and pinned to the bottom left. Any focus change on the edit box asks for the soft keyboard
	 * to stay visible.
	 */
	private void showInputDialog(View v) {
		chatFacePanel.setVisibility(View.VISIBLE);
		inputEdit.setFocusable(true);
		if(inputDialog==null)
			inputDialog = new Dialog(context, R.style.dialog);
		inputDialog.setCancelable(true);
		inputDialog.setCanceledOnTouchOutside(false); // 点击Dialog外部区域不关闭Dialog
		inputDialog.closeOptionsMenu();
		inputEdit.setOnFocusChangeListener(new OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
		inputEdit.requestFocus();
		inputDialog.setContentView(chatFacePanel, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		inputDialog.getWindow().setLayout(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		inputDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);

		if(!inputDialog.isShowing()){
			inputDialog.show();
		}
	}

	/**
	 * Copies the text into commentText and posts message 1003. The work then runs in the handler,
	 * on the looper of the thread that created it.
	 */
	private void submitComment(int id) {//点击发送按钮，提交评论

		com.sollanix.mobiletool.Setting.checkNetworkError(context);

		commentText = inputEdit.getText().toString().toString();
		Message msg = new Message();

		msg.what = 1003;

		handler.sendMessage(msg);

	}

	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch(msg.what){

			case 1003:
			{	
				// Paging is reset and the list is emptied before the comment is sent. loadComments
				// is then issued without waiting for sendComment's reply.
				pageIndex = 0;
				if(pendingComments != null && commentAdapter != null)//评论信息刷新
				{
					pendingComments.clear();
					commentAdapter.notifyDataSetChanged();
				}
				sendComment(commentText);
				loadComments(false);
			}
			break;
			}
		}
	};

	/**
	 * Uses decor_detail_nonename when the profile has no nickname. A null user name shows the
	 * login dialog and stops.
	 */
	private void sendComment(String c) {//点击发送按钮，提交评论
		String nickName;

		if(TextUtils.isEmpty(Setting.loadUserInfo(context).NickName)){
			nickName = resources.getString(R.string.decor_detail_nonename);
		}else{
			nickName = Setting.loadUserInfo(context).NickName;
		}

		if(Setting.loadUserInfo(context).getUserName()!=null){
			String msg = null;
			if(c!=null) msg=new String(c);
			c = msg;	
		}else{
			CommonDialog ad = new CommonDialog(context);
			ad.setDialogTitle(context.getString(R.string.Tips));
			ad.setMessageText(context.getResources().getString(R.string.ex_task_need_login));
			ad.setConfirmButton(context.getString(R.string.yes) , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(Launcher.getInstance(context)!=null){
						Launcher.getInstance(context).openWindow(new LoginWindow(context, Launcher.getInstance(context).createWindowLayoutParams()), "UserLogin",context.getString(R.string.WndUserLogin),"");
					}
				}
			});
			ad.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});  
			ad.show();
			return;
		}

		// The check uses the untrimmed text, so 10 characters or fewer are rejected with the hint
		// toast.
		if(TextUtils.isEmpty(c)||c.length()<=10){//评论为空或过短时
			Setting.showToastSafe(context, R.string.decor_detail_rev_hint);
			return;
		}else{
			final String tempNickName = nickName;
			final String comment = c;
			AjaxCallback<XmlDom> callback = new AjaxCallback<XmlDom>(){

				// Success needs HTTP 200, a parsed document and a text value. The count label is
				// then refreshed with the decor_detail_review string and a local entry is built.
				public void callback(String url, XmlDom r, AjaxStatus status) {
					//评论回馈信息，评论是否成功
					if(status.getCode()==200&&r!=null){
						DecorCatalog.TextValue cv1 = new DecorCatalog.TextValue();
						DecorCatalog.UrlBuilder.parseText(r, cv1);
						if(cv1.text!=null){
							query3.id(R.id.detail_reviewcount).text(resources.getString(R.string.decor_detail_review, cv1.text));//review

							ArrayList<ChatMessage> comments = new ArrayList<ChatMessage>();
							ChatMessage cc = new ChatMessage();
							cc.nickName = tempNickName;
							cc.setHeadImage(Setting.loadUserInfo(context).HeadIMG);//头像链接
							String compack = "";
							String contextTag;
							try{
								String value=ThemeManager.stripHtmlTags(comment);

								// The cleaned text is split at its first "_". "a_b_c" gives code
								// "a" and content "b_c", and "hello" gives "hello" for both.
								compack = extractId(value);
								contextTag = extractName(value);
							} catch (Exception ex) {

								contextTag = "";
							}
							EmojiItem emojiItem = new EmojiItem();
							emojiItem.setCode(compack);//提取评论的编号
							cc.setEmoji(emojiItem);
							cc.setContent(contextTag);
							cc.setDate(new SimpleDateFormat(
									"yyyy/MM/dd HH:mm:ss")
							.format(new Date(System.currentTimeMillis())));
							comments.add(cc);
							pendingText = "";
							addComments(comments);
							refreshing = true;
							showComments(comments);//显示评论


							Setting.showToastSafe(context, R.string.decor_detail_rev_success);
							return;
						}
					}

					Setting.showToastSafe(context, R.string.decor_detail_rev_fail);

				}


				private String extractId(String c2) {
					String[] value =c2.split("_");
					String text="";
					text=value[0];
					return text;
				}


				private String extractName(String c2) {
					return c2.substring(c2.indexOf("_")+1);
				}

			};

			// Sends the theme id with the nickname, the comment text and the user name, each
			// URL-encoded.
			String url = DecorCatalog.UrlBuilder.getFunctionUrl("AddThemeComment", themeId, Setting.urlEncode(nickName),
					Setting.urlEncode(c),Setting.urlEncode(Setting.loadUserInfo(context).getUserName()));

			query3.ajax(url, XmlDom.class, -1L, callback);

		}
	}

	/**
	 * Each item is inserted at index 0, so a batch [x, y] ends with y before x at the front.
	 */
	void addComments(ArrayList<ChatMessage> comments) {
		for (ChatMessage item : comments) {
			addedComments.add(0, item);
		}
	}

	void  showComments(ArrayList<ChatMessage> comments) {
		return;
	}
	private String pendingText;

	// 第一次按返回只提示，第二次才关闭并释放资源
	@Override
	public void onShown() {
		if (animating) {
			reportTag();
			progressView = null;
			contentView = null;
			dingView = null;
			emptyView = null;
			chatFacePanel = null;
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			inputEdit = null;
			sendButton = null;
			if (inputDialog != null) {
				inputDialog.dismiss();
				inputDialog = null;
			}
			if (loader != null) {
				loader.dismiss();
				loader = null;
			}
			scrollView = null;
			if (commentAdapter != null) {
				commentAdapter = null;
			}
			commentList = null;
			downloadText = null;
			// Pending 1003 messages are removed before the handler is set to null, and nothing may
			// post to it after this point.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		} else {
			RelativeLayout panel = chatFacePanel;
			if (panel != null && panel.getVisibility() == View.VISIBLE) {
				chatFacePanel.setVisibility(View.GONE);
			}
			ToastUtils.show(R.string.wnd_back_again);
			animating = true;
		}
	}

	/**
	 * Looks up the window registered as "MobileDecorThemeDetail" and runs reportTag on its parent.
	 * The cast requires that parent to be a ThemeDetailWindow.
	 */
	public static void closeExisting(Context context){
		BaseWindow existing = WindowLauncher.findWindowByName(context, "MobileDecorThemeDetail");//关闭模板详情
		ThemeDetailWindow existing2 = null;
		if(existing!=null) existing2 = (ThemeDetailWindow)existing.getParentWindow();
		if(existing2!=null){
			existing2.reportTag();
		}
	}

	/**
	 * Registers the window under the same name that closeExisting looks up. The context must be
	 * the Launcher.
	 */
	public static void openThemeDetail(Context context, String id, boolean backToCenter){//启动模板详情
		Intent intent = new Intent();
		// With a null id, no extra is set, and the new window closes itself.
		if(id!=null) intent.putExtra("DECORDETAIL_ID", id);
		intent.putExtra("DECORDETAIL_BACKCENTER", backToCenter);
		((Launcher)context).openWindow(new ThemeDetailWindow(context, ((Launcher)context).createWindowLayoutParams(), intent), "MobileDecorThemeDetail",context.getString(R.string.theme_detail), "");
	}
	/**
	 * Passes false for the back-to-center extra.
	 */
	public static void openTheme(Context context, String id){
		openThemeDetail(context, id, false);
	}
}
