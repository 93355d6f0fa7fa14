package com.bramenex.launcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bramenex.AboutWindow;
import com.bramenex.AddFriendWindow;
import com.bramenex.AddRoomMemberWindow;
import com.bramenex.AppGridWindow;
import com.bramenex.AppIconPicker;
import com.bramenex.ControlPanelWindow;
import com.bramenex.CustomDirWindow;
import com.bramenex.DesktopIconWindow;
import com.bramenex.GestureUtil;
import com.bramenex.GroupFileWindow;
import com.bramenex.GroupSearchWindow;
import com.bramenex.InstalledAppsWnd;
import com.bramenex.LayoutWatcher;
import com.bramenex.MainChatPanel;
import com.bramenex.MapNavigator;
import com.bramenex.MimcManager;
import com.bramenex.MyComputer;
import com.bramenex.FindPasswordWindow;
import com.bramenex.PasswordUpdateWindow;
import com.bramenex.RegisterWindow;
import com.bramenex.QQBaseInfo;
import com.bramenex.QQGroupListInfo;
import com.bramenex.QQUserInfo;
import com.bramenex.QqMainPanel;
import com.bramenex.R;
import com.bramenex.RemoteDesktopEditWindow;
import com.bramenex.RemoteDesktopWindow;
import com.bramenex.SettingsWindow;
import com.bramenex.UpdateInfoWindow;
import com.bramenex.UsageHelpWindow;
import com.bramenex.VIPCenterWindow;
import com.bramenex.ValidationView;
import com.bramenex.WindowsIE;
import com.bramenex.content.RecorderVideoActivity;
import com.bramenex.content.VideoRecorderActivity;
import com.bramenex.control.AppMenuLayout;
import com.bramenex.control.BaseWindow;
import com.bramenex.control.CalendarPanel;
import com.bramenex.control.DesktopIconButton;
import com.bramenex.control.FloatBarLayout;
import com.bramenex.control.FloatingBubbleView;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.MobileQQIconView;
import com.bramenex.control.NewsPopupView;
import com.bramenex.control.NoteHistoryWindow;
import com.bramenex.control.OneMinusControl;
import com.bramenex.control.StartMenuPage;
import com.bramenex.control.StartMenuView;
import com.bramenex.control.SuperWindow;
import com.bramenex.control.TaskBar;
import com.bramenex.control.VolumeSlider;
import com.bramenex.control.WarningPanel;
import com.bramenex.control.WifiPanel;
import com.bramenex.download.DownloadTask;
import com.bramenex.download.DownloadUtils;
import com.bramenex.download.LoadToast;
import com.bramenex.game.GameInfo;
import com.bramenex.game.GameLauncher;
import com.bramenex.mobilecircle.MobileCircleWindow;
import com.bramenex.mobilecircle.MobileCircleWindow2;
import com.bramenex.mobilecircle.ResetPasswordWindow;
import com.bramenex.mobilecircle.SmsVerificationWindow;
import com.bramenex.mobilecircle.TaskSuspensionView;
import com.bramenex.mobilecircle.ThemeCenterWindow;
import com.bramenex.mobilecircle.entity.Article2FileEntity;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.bramenex.mobilecircle.entity.GameApp;
import com.bramenex.mobilecircle.findfriend.FriendListWindow;
import com.bramenex.mobilecircle.local.WallPaperLocal;
import com.bramenex.mobilecircle.picturebrowse.ShowPictureHelper;
import com.bramenex.mobilecircle.show.TaskManagerView;
import com.bramenex.mobilecircle.tool.Marker;
import com.bramenex.mobilecircle.tool.MemberRechargeDialog;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.mobilecircle.MylHeadViewControl;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.InstallReceiver;
import com.bramenex.widget.FingerRenderView;
import com.bramenex.widget.LauncherAbsoluteLayout;
import com.freerdp.afreerdp.domain.BookmarkBase;
import com.ixvaria.ConfigCache;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.mobiletool.IconCache;
import com.sollanix.mobiletool.IconInfo;
import com.sollanix.mobiletool.LauncherResultActivity;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.mobiletool.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The home activity: the desktop with its icons, windows, start menu and task bar, and the hub that
 * the windows reach through {@link #getInstance(android.content.Context)}.
 */
public class Launcher extends Activity implements View.OnClickListener {

	// ---- core ----

	/** 正在运行的桌面；onCreate 里设置，onDestroy 里清空 */
	public static Launcher instance;
	/** onDestroy 之后为 true，QQ 图标与面板据此提前返回 */
	public static boolean destroyed;
	/** 待上传聊天文件的目标群号（一对一聊天时为 ""） */
	public static String currentPath = "";
	/** 待上传聊天文件的目标账号（群聊时为 ""） */
	public static String lastSearchText = "";
	/** 悬浮任务栏的窗口参数 */
	public static WindowManager.LayoutParams sLayoutParams;
	/** LauncherResultActivity 代为启动的 Intent 与请求码 */
	public static Intent pendingIntent;
	public static int lastPageIndex = 0;
	/** 悬浮在其他应用上的任务栏或悬浮球 */
	public static View floatingView;
	/** 开始菜单关闭后重新回到桌面时置位，下次 HOME 键不再关闭菜单 */
	public static boolean launchedFromHome;
	/** 桌面数据模型 */
	private static LauncherModel model;

	/** 所有窗口、菜单和弹出层都加在这一层上 */
	public AbsoluteLayout desktopLayout;
	/** 根布局：壁纸、桌面页、窗口层 */
	public FrameLayout rootLayout;
	/** 分页桌面 */
	public Workspace workspace;
	/** 上滑/下滑的动作（9 为启动指定的应用） */
	public int swipeUpAction;
	public int swipeDownAction;
	/** 为 true 时文件夹里启动应用后文件夹自动关闭 */
	public boolean fullScreen2;
	/** 通知气泡的皮肤图片 */
	public String notifyBubblePath;
	/** 全屏播放器打开前置位（桌面只在启动时显示开机动画，回到桌面时不显示） */
	public boolean bootAnimationEnabled;
	/** 打开了聊天标签的联系人 */
	public List<QQBaseInfo> qqBaseInfoList;
	public List<QQBaseInfo> chatContacts;
	public NotificationManager notificationManager;

	private Handler handler;
	private TaskBar taskBar;
	private AppMenuLayout startMenu;
	private ImageView cursorView;
	private FingerRenderView fingerView;
	private GestureUtil gestureUtil;
	private OneMinusControl oneMinusControl;
	private ShowPictureHelper pictureHelper;
	private TaskSuspensionView taskView;
	private LoadToast loadToast;
	private ProgressDialog progressDialog;
	private LauncherWidgetHost widgetHost;
	DragLayer dragLayer;
	/** 回收站图标里的删除区（每次重新绑定桌面都换成新的） */
	private DeleteZone deleteZone;
	private CounterReceiver counterReceiver;
	private final Dock dock = new Dock();
	private final MainView mainView = new MainView();
	/** 定时刷新的时钟、日历、天气小部件 */
	private final ArrayList<ResultCallback> tickWidgets = new ArrayList<ResultCallback>();
	/** 窗口标签到任务栏图标 */
	private final HashMap<String, Drawable> windowIcons = new HashMap<String, Drawable>();
	/** 主题色（0 表示默认皮肤）与壁纸取色 */
	private int themeColor;
	private int wallpaperColor;
	/** 长按选中的桌面项目 */
	View selectedItem;
	private Marker qqMainPanel;
	private List<QQGroupListInfo> groupList;

	/** 选图、拍照、裁剪的回调 */
	private ResultCallback toolHandle;
	private ResultCallback imagePickCallback;
	private ResultCallback shareTarget;
	private ResultCallback pendingCallback;
	private boolean pendingCrop;
	private int cropWidth, cropHeight;
	private int pickTarget;
	private int pickLimit;
	private File captureFile;
	private File cropFile;
	private String iconPackage, iconClass;
	private boolean iconRefresh;

	private static final int TARGET_TOOL = 1, TARGET_PICK = 2, TARGET_CHAT = 3, TARGET_ICON = 4, TARGET_WALLPAPER = 5, TARGET_APP_BG = 6, TARGET_BUBBLE = 7;
	private static final int REQ_PICK_IMAGE = 4101, REQ_CAPTURE = 4102, REQ_CROP = 4103, REQ_PICK_IMAGES = 4104, REQ_PICK_FILE = 4105,
			REQ_USAGE = 4106, REQ_OVERLAY = 4107;
	private static final int QQ_NOTIFICATION_ID = 120;

	/**
	 * 返回正在运行的桌面；没有或已销毁时返回 null。Context 只是查找的提示。
	 */
	public static Launcher getInstance(Context context) {
		return instance;
	}

	public static Launcher getInstance() {
		return instance;
	}

	/** 桌面数据模型 */
	public static LauncherModel getFolderRegistry() {
		return model;
	}

	/** 当前桌面页 */
	public static int getMode() {
		if (instance != null && instance.workspace != null) {
			return instance.workspace.currentPage;
		}
		return 0;
	}

	/**
	 * 把 INSTALL_SHORTCUT 广播带来的快捷方式放到给定的空格子并存入桌面数据库。
	 */
	public static ShortcutInfo createShortcutItem(Context context, Intent data, CellLayout.CellInfo cell, boolean notify) {
		Intent intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		if (intent == null) {
			return null;
		}
		ShortcutInfo info = new ShortcutInfo();
		String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		info.title = TextUtils.isEmpty(name) ? cell.label : name;
		info.intent = intent;
		info.itemType = 1;
		Parcelable bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		if (bitmap instanceof Bitmap) {
			// 位图图标只用于这次显示；customIcon 表示桌面自己的图标文件，不用于它
			info.icon = new BitmapDrawable(context.getResources(), (Bitmap) bitmap);
		} else {
			Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			if (extra instanceof Intent.ShortcutIconResource) {
				info.iconResource = (Intent.ShortcutIconResource) extra;
			}
		}
		// 同一次广播放到两种方向上的两份拷贝共用这个标记
		info.groupTag = cell.label == null ? "" : cell.label;
		LauncherModel.insertItem(context, info, -100L, cell.cellIndex, cell.anchorX, cell.cellX, cell.cellY, false);
		if (notify && instance != null) {
			instance.refreshDesktop();
		}
		return info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		destroyed = false;
		handler = new Handler();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Setting.screenWidth <= 0 || Setting.titleBarHeight <= 0) {
			Setting.initStatusAndSizes(this);
		}
		// 第一次启动写入默认桌面
		com.bramenex.Setting.initFirstRun(this);
		applyOrientation(com.bramenex.Setting.currentOrientation);

		// 根布局：壁纸在最底层，上面是桌面页，再上面是窗口层（任务栏要先有窗口层）
		rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundDrawable(com.bramenex.Setting.loadWallpaperDrawable(this));
		// 桌面页放在拖放层（也是手势层）里：长按拖动图标，在桌面上画的手势启动绑定的应用
		dragLayer = new DragLayer(this, null);
		dragLayer.setGestureVisible(false);
		dragLayer.setEventsInterceptionEnabled(false);
		workspace = new Workspace(this);
		workspace.setSlipEffect(com.bramenex.Setting.slipEffect);
		dragLayer.addView(workspace, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// 拖到左右边缘停一会儿：翻到前一页或后一页
		dragLayer.setEdgeScrollListener(new SimpleCallback() {
			@Override
			public void onHide() {
				workspace.snapToPage(workspace.currentPage - 1);
			}

			@Override
			public void onShow() {
				workspace.snapToPage(workspace.currentPage + 1);
			}
		});
		getGestureUtil().setupGestureOverlay(this, dragLayer);
		rootLayout.addView(dragLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Setting.maxHeight > 0 ? Setting.maxHeight : ViewGroup.LayoutParams.MATCH_PARENT));
		// 页码圆点在任务栏上面
		workspace.pager = new PreviewPager(this);
		FrameLayout.LayoutParams dots = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Setting.size20, Gravity.BOTTOM);
		dots.bottomMargin = Setting.titleBarHeight;
		rootLayout.addView(workspace.pager, dots);
		desktopLayout = new LauncherAbsoluteLayout(this);
		rootLayout.addView(desktopLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(rootLayout);
		// 开了开机动画时，桌面先盖上所选风格的开机画面，过一会儿自己消失
		if (com.bramenex.Setting.showBootAnimation) {
			new com.bramenex.control.WelcomeScreen(this, null);
		}

		taskBar = new TaskBar(this, taskBarLayoutParams());
		taskBar.setTag("TaskBar");
		desktopLayout.addView(taskBar);
		updateMouseCursor();
		refreshMobileEffect();
		updateOneMinusControl();

		((com.bramenex.Setting) getApplication()).onLauncherReady(this);
		LayoutWatcher.attach(rootLayout, this);

		// 桌面数据
		widgetHost = new LauncherWidgetHost(this, 1024);
		widgetHost.startListening();
		if (model == null) {
			model = new LauncherModel();
		}
		// 应用列表在桌面读完后接着读
		boolean loadApps = model.loadApps(true, this, false);
		model.loadWorkspace(true, this, false, loadApps);

		registerReceivers();
		EventBus.getDefault().register(this);
		InstallReceiver.register(this);
		if (com.bramenex.Setting.isShowFloatBar) {
			showFloatBar(true);
		}
		// 悬浮球（系统设置里打开，重启桌面后显示）
		if (com.bramenex.Setting.isShowFloatBall) {
			desktopLayout.addView(new FloatingBubbleView(this, new AbsoluteLayout.LayoutParams(Setting.bubbleSize,
					Setting.bubbleSize, Setting.screenWidth - Setting.bubbleSize, Setting.screenHeight / 2)));
		}
		com.bramenex.Setting.requestStoragePermission(this);
		// 以前的启动已给了存储权限时不再询问：直接建目录、读用户
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
			com.bramenex.Setting.initAfterPermission(this);
		}
		// 开了锁屏时先显示锁屏
		com.bramenex.Setting.startFlashWindow(this);
		readStartIntent(getIntent());
	}

	/** 任务栏固定在桌面底部 */
	private AbsoluteLayout.LayoutParams taskBarLayoutParams() {
		return new AbsoluteLayout.LayoutParams(Setting.screenWidth, Setting.titleBarHeight, 0, getDesktopHeight() - Setting.titleBarHeight);
	}

	/** 窗口层的高度（含任务栏） */
	private int getDesktopHeight() {
		if (desktopLayout != null && desktopLayout.getHeight() > 0) {
			return desktopLayout.getHeight();
		}
		return Setting.workHeight > 0 ? Setting.workHeight : Setting.screenHeight;
	}

	private void registerReceivers() {
		IntentFilter tick = new IntentFilter();
		tick.addAction(Intent.ACTION_TIME_TICK);
		tick.addAction(Intent.ACTION_TIME_CHANGED);
		tick.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(timeReceiver, tick);
		IntentFilter own = new IntentFilter();
		own.addAction("com.bramenex.com_download");
		own.addAction("com.bramenex.ACTION.FAVOR_ACTION_UPDATE_DATA");
		own.addAction("com.moban.theme.changed");
		// Android 13 起非系统广播的接收者要说明是否对别的应用开放：这几条只由本应用发出
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(appReceiver, own, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(appReceiver, own, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		// 未读数：应用发来的计数显示在它桌面图标的名字后面
		counterReceiver = new CounterReceiver(this);
		counterReceiver.setListener(new CounterReceiver.CounterListener() {
			@Override
			public void onCounter(String packageName, int count) {
				showUnreadCount(packageName, count);
			}
		});
		// 计数由别的应用发来
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(counterReceiver, counterReceiver.createFilter(), Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(counterReceiver, counterReceiver.createFilter());
		}
	}

	private void showUnreadCount(String packageName, int count) {
		if (workspace == null || packageName == null) {
			return;
		}
		for (int i = 0; i < workspace.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) workspace.getChildAt(i);
			for (int j = 0; j < page.getChildCount(); j++) {
				View child = page.getChildAt(j);
				Object tag = child.getTag();
				if (child instanceof DesktopIconButton && tag instanceof ShortcutInfo && ((ShortcutInfo) tag).intent != null
						&& ((ShortcutInfo) tag).intent.getComponent() != null
						&& packageName.equals(((ShortcutInfo) tag).intent.getComponent().getPackageName())) {
					String title = ((ShortcutInfo) tag).title == null ? "" : ((ShortcutInfo) tag).title.toString();
					((DesktopIconButton) child).setLabel(count > 0 ? title + "(" + count + ")" : title, desktopIconInfo());
				}
			}
		}
	}

	/** 时钟节拍：通知登记过的小部件 */
	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			notifyTickWidgets(intent.getAction());
		}
	};

	/** 把时钟节拍交给登记过的每个小部件 */
	private void notifyTickWidgets(String action) {
		for (ResultCallback widget : new ArrayList<ResultCallback>(tickWidgets)) {
			try {
				widget.onResult(action);
			} catch (Exception e) {
			}
		}
	}

	/** 下载请求、壁纸与窗口背景更新、主题切换 */
	private final BroadcastReceiver appReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.bramenex.com_download".equals(action)) {
				DownloadUtils.startDownload(intent.getStringExtra("url"), intent.getStringExtra("type"),
						intent.getBooleanExtra("isShowWnd", true), Launcher.this);
			} else if ("com.bramenex.ACTION.FAVOR_ACTION_UPDATE_DATA".equals(action)) {
				int flag = intent.getIntExtra("FAVOR_FLAG_UPDATE_DATA", 6);
				if (flag == 7) {
					refreshWindows();
				} else {
					refreshWallpaper();
				}
			} else if ("com.moban.theme.changed".equals(action)) {
				reloadAll();
			}
		}
	};

	/** 读取启动本活动的 Intent 带来的附加信息 */
	private void readStartIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (intent.getBooleanExtra("isQQMessage", false)) {
			notificationManager.cancel(QQ_NOTIFICATION_ID);
			showQQGuide();
		}
		if (intent.getBooleanExtra("wifi_browser", false)) {
			openWindow(new WindowsIE(this, createWindowLayoutParams()), "WindowsIE", getString(R.string.DeskIE), intent.getDataString());
		}
		String font = intent.getStringExtra("DecorCurrentFont");
		if (!TextUtils.isEmpty(font)) {
			Setting.saveSetting(this, "DecorCurrentFont", font);
			Setting.loadCustomFont(this);
			refreshDesktop();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (launchedFromHome) {
			launchedFromHome = false;
		} else if (Intent.ACTION_MAIN.equals(intent.getAction())) {
			// 再按一次 HOME：关闭开始菜单和弹出层
			handleDesktopClick();
		}
		readStartIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (oneMinusControl != null) {
			oneMinusControl.resume();
		}
		if (LauncherResultActivity.requestCode != -1) {
			int code = LauncherResultActivity.requestCode;
			LauncherResultActivity.requestCode = -1;
			onActivityResult(code, LauncherResultActivity.resultCode, LauncherResultActivity.resultIntent);
		}
		refreshAppBar();
		if (taskBar != null) {
			taskBar.refreshAppearance();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (oneMinusControl != null) {
			oneMinusControl.pause();
		}
		// 到了后台，进程随时可能结束：已登录用户待存的聊天消息和最近会话写下来
		if (taskBar != null && Setting.isLoggedInState(this)) {
			taskBar.widgetFive.flushPendingMsgs();
		}
	}

	/** 别处改了用户的魔币、会员之后发 "RERESHUSERINFO"：从服务器重读用户资料，再通知各处刷新 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserInfoChanged(String message) {
		if ("RERESHUSERINFO".equals(message)) {
			MylHeadViewControl.syncUserInfo(this, new ResultCallback() {
				@Override
				public void onResult(Object obj) {
					EventBus.getDefault().post("RERESHUSERINFO_SUCCESS");
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		EventBus.getDefault().unregister(this);
		try {
			unregisterReceiver(timeReceiver);
			unregisterReceiver(appReceiver);
			unregisterReceiver(counterReceiver);
		} catch (Exception e) {
		}
		InstallReceiver.unregister(getApplicationContext());
		if (widgetHost != null) {
			try {
				widgetHost.stopListening();
			} catch (Exception e) {
			}
		}
		if (model != null) {
			model.stopLoaders();
		}
		if (oneMinusControl != null) {
			oneMinusControl.destroy();
		}
		if (taskBar != null) {
			taskBar.release();
		}
		showFloatBar(false);
		if (notificationManager != null) {
			notificationManager.cancel(QQ_NOTIFICATION_ID);
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// 桌面是 HOME，返回键从不结束它：先关图片浏览，再让最上面的窗口后退一步，最后关菜单
		if (dismissPictureBrowser()) {
			return;
		}
		if (openFolder != null) {
			closeFolder(openFolder);
			return;
		}
		if (oneMinusControl != null && oneMinusControl.getView().getVisibility() == View.VISIBLE) {
			oneMinusControl.getView().setVisibility(View.GONE);
			return;
		}
		if (startMenu != null && startMenu.getVisibility() == View.VISIBLE) {
			hideStartMenu();
			return;
		}
		for (int i = desktopLayout.getChildCount() - 1; i >= 0; i--) {
			View child = desktopLayout.getChildAt(i);
			if (child instanceof BaseWindow && child.getVisibility() == View.VISIBLE) {
				((BaseWindow) child).refreshParent();
				return;
			}
		}
		handleDesktopClick();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 桌面与任务栏的重新排布由 LayoutWatcher 在根视图大小变了时做
		Setting.initStatusAndSizes(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 233) {
			com.bramenex.Setting.initAfterPermission(this);
		}
	}

	private View lastClicked;
	private long lastClickTime;

	/** 桌面图标与文件夹的单击；设了"双击打开"时第二次单击才打开 */
	@Override
	public void onClick(View v) {
		handleDesktopClick();
		long now = System.currentTimeMillis();
		if (com.bramenex.Setting.doubleClickToOpen && (v != lastClicked || now - lastClickTime > 500)) {
			lastClicked = v;
			lastClickTime = now;
			return;
		}
		lastClicked = null;
		Object tag = v.getTag();
		if (tag instanceof ShortcutInfo) {
			ShortcutInfo info = (ShortcutInfo) tag;
			if (info.intent == null) {
				return;
			}
			String uri = info.intent.toUri(0);
			if (uri.contains("android.wincustome.")) {
				handleShortcutAction(v, info, uri);
			} else {
				startIntentSafely(info.intent, v);
			}
		} else if (tag instanceof FolderInfo) {
			// 用户文件夹：列出放进去的快捷方式
			UserFolder folder = (UserFolder) getLayoutInflater().inflate(R.layout.user_folder, null);
			showFolder(folder, (FolderInfo) tag);
		} else if (tag instanceof LiveFolderInfo) {
			LiveFolder folder = LiveFolder.createLiveFolder(this, (LiveFolderInfo) tag);
			if (folder != null) {
				showFolder(folder, (LiveFolderInfo) tag);
			}
		}
	}

	/** 把文件夹铺在桌面上并读入它的内容 */
	private void showFolder(Folder folder, LauncherItem2 info) {
		if (openFolder != null) {
			closeFolder(openFolder);
		}
		openFolder = folder;
		// 在拖放层里：条目可以从文件夹拖到桌面上
		dragLayer.addView(folder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		folder.loadContents(info);
		folder.onOpen();
	}

	private Folder openFolder;

	/** 关闭打开着的（实时）文件夹 */
	public void closeFolder(Folder folder) {
		if (folder == null) {
			return;
		}
		folder.onClose();
		if (folder.getParent() != null) {
			((ViewGroup) folder.getParent()).removeView(folder);
		}
		if (openFolder == folder) {
			openFolder = null;
		}
	}

	/** 启动 Intent，失败时提示 */
	public void startIntentSafely(Intent intent, View source) {
		try {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			ToastUtils.show(getString(R.string.core_activity_not_found));
		}
	}

	// ------------------------------------------------------------------ 窗口

	/** 新窗口的默认框 */
	public AbsoluteLayout.LayoutParams createWindowLayoutParams() {
		return windowFrame(com.bramenex.Setting.windowMaximized);
	}

	/** 窗口框：最大化时占满任务栏以上的桌面，否则居中留边 */
	private AbsoluteLayout.LayoutParams windowFrame(boolean maximized) {
		int width = Setting.screenWidth;
		int height = getDesktopHeight() - Setting.titleBarHeight;
		if (maximized) {
			return new AbsoluteLayout.LayoutParams(width, height, 0, 0);
		}
		int margin = Setting.size10;
		return new AbsoluteLayout.LayoutParams(width - margin * 2, height - margin * 2, margin, margin);
	}

	/**
	 * 把窗口包进带标题栏的 BaseWindow（键 "Wnd_"+key），标签为 键[_Para_参数]|标题，加到桌面上并返回窗口。
	 * 同一标签的旧窗口先关掉。
	 */
	public SuperWindow openWindow(SuperWindow window, String key, String title, String extra) {
		if (window == null) {
			return null;
		}
		String frameKey = key.startsWith("Wnd_") ? key : "Wnd_" + key;
		AbsoluteLayout.LayoutParams lp = window.getLayoutParams() instanceof AbsoluteLayout.LayoutParams
				? (AbsoluteLayout.LayoutParams) window.getLayoutParams() : createWindowLayoutParams();
		if (!com.bramenex.Setting.windowMaximized) {
			// 窗口拖动后存下的位置与大小："宽,高,左,上"
			String saved = Setting.readSetting(this, "BaseWindow_position_" + title + Setting.positionKeySuffix(), "");
			String[] parts = saved.split(",");
			if (parts.length == 4) {
				try {
					lp = new AbsoluteLayout.LayoutParams(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
							Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
				} catch (NumberFormatException e) {
				}
			}
		}
		BaseWindow frame = addFrame(window, frameKey, title, extra == null ? "" : extra, lp);
		if (extra != null && !extra.equals("")) {
			frame.sendToApp(extra);
		}
		bringBgImageToFront();
		refreshAppBar();
		return window;
	}

	/**
	 * 把窗口包进 BaseWindow，标签为 键[_Para_参数]|标题，替换同一标签的旧窗口，放到桌面最上面。
	 * 参数是 ImageButtonEx（自定义文件夹图标）时 BaseWindow 从它取文件夹路径。
	 */
	private BaseWindow addFrame(SuperWindow window, String frameKey, String title, Object extra, AbsoluteLayout.LayoutParams lp) {
		BaseWindow frame = new BaseWindow(window, this, frameKey, title, extra, lp);
		String tag = window.getTag() == null ? frameKey : window.getTag().toString();
		removeSameWindow(tag);
		frame.setTag(tag + "|" + title);
		desktopLayout.addView(frame);
		frame.bringToFront();
		return frame;
	}

	/** 新窗口替换标签完全相同的旧窗口 */
	private void removeSameWindow(String tag) {
		for (int i = desktopLayout.getChildCount() - 1; i >= 0; i--) {
			View child = desktopLayout.getChildAt(i);
			if (child instanceof BaseWindow && child.getTag() != null && child.getTag().toString().split("\\|")[0].equals(tag)) {
				((BaseWindow) child).onPageEnd();
				desktopLayout.removeView(child);
			}
		}
	}

	/** 按在桌面空白处（没有窗口、菜单、任务栏的地方）时收起菜单和弹出层 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			bareDown = desktopLayout != null && !hitsDesktopChild(ev);
			downX = ev.getRawX();
			downY = ev.getRawY();
			longPressed = null;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN && bareDown) {
			handleDesktopClick();
			selectedItem = itemUnder(ev);
		} else if (bareDown) {
			// 空白桌面上的触摸：窗口层只收到了按下，手指轨迹要跟着之后的每次移动
			int[] origin = new int[2];
			desktopLayout.getLocationInWindow(origin);
			ev.offsetLocation(-origin[0], -origin[1]);
			((LauncherAbsoluteLayout) desktopLayout).trackTouch(ev);
			ev.offsetLocation(origin[0], origin[1]);
		}
		boolean handled = super.dispatchTouchEvent(ev);
		// 长按侧边栏小部件后没移动就抬起：小部件的菜单
		if (ev.getAction() == MotionEvent.ACTION_UP && longPressed instanceof SideBarView
				&& Math.hypot(ev.getRawX() - downX, ev.getRawY() - downY) < ViewConfiguration.get(this).getScaledTouchSlop()) {
			selectedItem = longPressed;
			((SideBarView) longPressed).onDismiss();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && longPressed == null && bareDown) {
			swipe(ev.getRawX() - downX, ev.getRawY() - downY);
		}
		return handled;
	}

	/** 空白桌面上竖直滑动：上滑、下滑的动作是 9 时启动为它选的应用（包名/类名） */
	private void swipe(float dx, float dy) {
		if (Math.abs(dy) < Setting.screenHeight / 6 || Math.abs(dy) < 2 * Math.abs(dx)) {
			return;
		}
		String key = dy < 0 ? "SwipeUp" : "SwipeDown";
		ComponentName app = ComponentName.unflattenFromString(Setting.readSetting(this, key + "App", ""));
		if ("9".equals(Setting.readSetting(this, key + "Action", "")) && app != null) {
			startIntentSafely(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(app), null);
		}
	}

	/** 这次触摸按下的位置，和长按拖动的桌面项目 */
	private float downX, downY;
	private View longPressed;

	/** 这次触摸按在了空白桌面上（不是窗口、菜单、任务栏） */
	private boolean bareDown;

	/** 当前桌面页上按到的项目（小部件的删除菜单删的就是它） */
	private View itemUnder(MotionEvent ev) {
		if (workspace == null || workspace.getChildCount() == 0) {
			return null;
		}
		ViewGroup page = (ViewGroup) workspace.getChildAt(Math.min(getMode(), workspace.getChildCount() - 1));
		int[] origin = new int[2];
		page.getLocationOnScreen(origin);
		int x = (int) ev.getRawX() - origin[0], y = (int) ev.getRawY() - origin[1];
		Rect rect = new Rect();
		for (int i = page.getChildCount() - 1; i >= 0; i--) {
			View child = page.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				return child;
			}
		}
		return null;
	}

	private boolean hitsDesktopChild(MotionEvent ev) {
		int[] origin = new int[2];
		desktopLayout.getLocationOnScreen(origin);
		int x = (int) ev.getRawX() - origin[0], y = (int) ev.getRawY() - origin[1];
		Rect rect = new Rect();
		for (int i = 0; i < desktopLayout.getChildCount(); i++) {
			View child = desktopLayout.getChildAt(i);
			if (child == fingerView || child == cursorView || child.getVisibility() != View.VISIBLE) {
				continue;
			}
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	/** 标签（"|" 之前的部分）等于 tag 的子视图；没有时取以 tag 开头的第一个 */
	private List<View> findByTag(String tag) {
		List<View> exact = new ArrayList<View>();
		View prefixed = null;
		if (desktopLayout == null || tag == null) {
			return exact;
		}
		for (int i = 0; i < desktopLayout.getChildCount(); i++) {
			View child = desktopLayout.getChildAt(i);
			if (child.getTag() == null) {
				continue;
			}
			String childTag = child.getTag().toString();
			String head = childTag.split("\\|")[0];
			if (head.equals(tag) || childTag.equals(tag)) {
				exact.add(child);
			} else if (prefixed == null && childTag.startsWith(tag)) {
				prefixed = child;
			}
		}
		if (exact.isEmpty() && prefixed != null) {
			exact.add(prefixed);
		}
		return exact;
	}

	/** 关闭标签为 tag 的窗口或菜单 */
	public void closeWindow(String tag) {
		if (TextUtils.isEmpty(tag)) {
			return;
		}
		boolean closed = false;
		for (View child : findByTag(tag)) {
			if (child instanceof BaseWindow) {
				((BaseWindow) child).onPageEnd();
				closed = true;
			}
			desktopLayout.removeView(child);
		}
		if (closed) {
			refreshAppBar();
		}
	}

	/** 标签以 tag 开头的窗口层子视图 */
	public AbsoluteLayout findLayoutByTag(String tag) {
		List<View> found = findByTag(tag);
		for (View v : found) {
			if (v instanceof AbsoluteLayout) {
				return (AbsoluteLayout) v;
			}
		}
		return null;
	}

	/** 已打开的名为 name 的窗口，没有时为 null */
	private SuperWindow findOpenWindow(String name) {
		BaseWindow frame = MobileToolUtils.findWindow(this, name);
		return frame == null ? null : frame.getParentWindow();
	}

	/** 已打开时拉到最前面并显示，返回是否打开着 */
	private boolean raiseWindow(String name) {
		BaseWindow frame = MobileToolUtils.findWindow(this, name);
		if (frame == null) {
			return false;
		}
		frame.setShown(true);
		frame.bringToFront();
		refreshAppBar();
		return true;
	}

	public Handler getHandler() {
		return handler;
	}

	/** 最大化或还原窗口 */
	public void resizeWindow(String key, boolean maximize) {
		BaseWindow frame = null;
		for (View v : findByTag(key)) {
			if (v instanceof BaseWindow) {
				frame = (BaseWindow) v;
				break;
			}
		}
		if (frame == null) {
			return;
		}
		// applyLayout also gives the window inside the frame its new size
		frame.applyLayout(windowFrame(maximize));
	}

	/** 任务栏按钮菜单的最大化/最小化 */
	public void setWindowsVisibleByTag(String tag, boolean visible) {
		for (int i = 0; i < desktopLayout.getChildCount(); i++) {
			View child = desktopLayout.getChildAt(i);
			if (child instanceof BaseWindow && child.getTag() != null && child.getTag().toString().startsWith(tag)) {
				if (visible) {
					((BaseWindow) child).setShown(true);
					child.bringToFront();
				} else {
					((BaseWindow) child).minimize();
				}
			}
		}
		refreshAppBar();
	}

	/** 任务栏按钮单击：隐藏或不在最上面时显示并置顶，否则最小化 */
	public void toggleWindow(String tag) {
		View top = null;
		for (int i = desktopLayout.getChildCount() - 1; i >= 0; i--) {
			View child = desktopLayout.getChildAt(i);
			if (child instanceof BaseWindow && child.getVisibility() == View.VISIBLE) {
				top = child;
				break;
			}
		}
		for (View v : findByTag(tag)) {
			if (!(v instanceof BaseWindow)) {
				continue;
			}
			BaseWindow frame = (BaseWindow) v;
			if (frame.getVisibility() != View.VISIBLE || frame != top) {
				frame.setShown(true);
				frame.bringToFront();
			} else {
				frame.minimize();
			}
		}
		refreshAppBar();
	}

	/** 应用改名或安装卸载后刷新各窗口背景与任务栏 */
	public void refreshWindows() {
		for (int i = 0; i < desktopLayout.getChildCount(); i++) {
			View child = desktopLayout.getChildAt(i);
			if (child instanceof BaseWindow) {
				((BaseWindow) child).updateBackground();
			}
		}
		refreshAppBar();
	}

	/** 重建任务栏上的窗口按钮 */
	public void refreshAppBar() {
		if (taskBar != null && taskBar.getAppBar() != null) {
			taskBar.getAppBar().rebuildItems(false);
		}
	}

	public void updateWindowIcon(String windowTag, Drawable icon) {
		if (windowTag == null) {
			return;
		}
		windowIcons.put(windowTag.split("\\|")[0], icon);
		refreshAppBar();
	}

	/** 任务栏窗口按钮的图标；没有时 null（用默认图标） */
	public Drawable getAppIcon(String windowTag) {
		if (windowTag == null) {
			return null;
		}
		return windowIcons.get(windowTag.split("\\|")[0]);
	}

	/** 改写窗口在任务栏上的标题 */
	public void setAppLabel(String windowTag, String title) {
		for (View v : findByTag(windowTag)) {
			if (v instanceof BaseWindow) {
				((BaseWindow) v).appendTag(title);
				((BaseWindow) v).setTitle(title);
			}
		}
		refreshAppBar();
	}

	/** 关闭桌面上所有窗口 */
	public void closeAllWindows() {
		for (int i = desktopLayout.getChildCount() - 1; i >= 0; i--) {
			View child = desktopLayout.getChildAt(i);
			if (child.getTag() != null && child.getTag().toString().startsWith("Wnd_")) {
				if (child instanceof BaseWindow) {
					((BaseWindow) child).onPageEnd();
				}
				desktopLayout.removeView(child);
			}
		}
		refreshAppBar();
	}

	/** 资料修改后关闭用户中心窗口 */
	public void closeMainWindow() {
		closeWindow("Wnd_MobileCircle");
		closeWindow("Wnd_UpdateInfo");
	}

	/** 重新登录后让打开的窗口按新用户刷新 */
	public void refreshChildWindows() {
		for (int i = 0; i < desktopLayout.getChildCount(); i++) {
			View child = desktopLayout.getChildAt(i);
			if (child instanceof BaseWindow && ((BaseWindow) child).getParentWindow() != null) {
				((BaseWindow) child).getParentWindow().onShown2();
			}
		}
		refreshUserViews();
	}

	/** 连接无线网络后移除无线面板和菜单 */
	public void removeAbsoluteLayouts() {
		closeWindow("WifiPanel");
		removeMenuPanels();
	}

	/** 窗口关闭时以 null 调用；桌面不记当前窗口，没有要清的 */
	public void setActiveWindow(Object window) {
	}

	// ------------------------------------------------------------------ 菜单、弹出层、开始菜单

	/** 桌面或窗口上的任何按下：关开始菜单、弹出层、菜单、面板，收起键盘 */
	public void handleDesktopClick() {
		hideStartMenu();
		closePopups();
		toggleSoftInput(false);
	}

	/** 关闭菜单和弹出面板 */
	public void closePopups() {
		removeMenuPanels();
		closeWindow("CalendarPanel");
		closeWindow("VolumePanel");
		closeWindow("WifiPanel");
		closeWindow("WarningPanel");
		closeWindow("StatusBarAdjust");
	}

	/** 任务栏时钟与 QQ 图标按下时：先收起菜单与弹出层 */
	public void restartActivity() {
		hideStartMenu();
		closePopups();
	}

	public void removeMenuPanels() {
		closeWindow("MenuPanel_3");
		closeWindow("MenuPanel_2");
		closeWindow("MenuPanel_1");
	}

	/** 关闭托管任务栏小部件的弹出层；容器就是桌面时什么也不做 */
	public void dismissPopup(ViewGroup container) {
		if (container == null || container == desktopLayout) {
			return;
		}
		if (container.getParent() == desktopLayout) {
			desktopLayout.removeView(container);
		} else {
			container.setVisibility(View.GONE);
		}
	}

	/** 按类型移除弹出层：1 新闻，2 回复 */
	public void removePopup(View popup, int type) {
		if (popup != null && popup.getParent() instanceof ViewGroup) {
			((ViewGroup) popup.getParent()).removeView(popup);
		}
	}

	/** 在最后按下的位置弹出菜单，命令交给 handleMenuCommand */
	public void showMenuPanel(Object[] items) {
		showMenuPanel(items, true);
	}

	public void showMenuPanel(Object[] items, final boolean flag) {
		popupMenu(items, new ResultCallback() {
			@Override
			public void onResult(Object command) {
				handleMenuCommand(command.toString(), flag);
			}
		});
	}

	/** 弹出菜单（"MenuPanel_1"）：选中一项后菜单关闭，再把它的命令交给 onCommand */
	private void popupMenu(Object[] items, final ResultCallback onCommand) {
		try {
			MenuPanel menu = new MenuPanel(this, items);
			menu.setTag("MenuPanel_1");
			menu.setListener(new EventPool().new NoOpListener() {
				@Override
				public void onOperate(EventPool.OperateEvent event) {
					removeMenuPanels();
					onCommand.onResult(event.getPara().toString());
				}
			});
			desktopLayout.addView(menu);
		} catch (Exception e) {
		}
	}

	/** 系统菜单 */
	public Object[] getSystemMenuItems() {
		return new Object[]{
				getString(R.string.DeskConfig) + ":DeskConfig",
				getString(R.string.DeskControlPanel) + ":DeskControlPanel",
				getString(R.string.core_menu_task_manager) + "-:TaskManager",
				getString(R.string.core_menu_style) + ":SwitchStyle",
				getString(R.string.core_menu_restore) + "-:RestoreDefault",
				getString(R.string.MenuReboot) + ":MenuReboot"};
	}

	/** 桌面（长按）菜单：个性化入口，再加上 "DesktopMenuList" 里登记的应用 */
	public Object[] getDesktopMenuItems() {
		ArrayList<Object> items = new ArrayList<Object>();
		items.add(getString(R.string.DeskThemeCenter) + ":DeskThemeCenter");
		items.add(getString(R.string.core_menu_wallpaper) + ":DeskWallpaper");
		items.add(getString(R.string.core_menu_font) + "-:DeskFont");
		items.add(getString(R.string.core_menu_add_icon) + ":BaiduRecommend");
		items.add(new Object[]{getString(R.string.core_menu_add_widget) + ":AddSideBar", getResources().getStringArray(R.array.core_sidebar_widgets)});
		items.add(getString(R.string.core_menu_refresh) + "-:RefreshDesktop");
		String list = Setting.readSetting(this, "DesktopMenuList", "");
		for (String entry : list.split("\\^,")) {
			String app = entry.replace(",", "").trim();
			if (!app.contains(":")) {
				continue;
			}
			String pkg = app.split(":")[0];
			Intent launch = getPackageManager().getLaunchIntentForPackage(pkg);
			if (launch != null) {
				try {
					CharSequence label = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(pkg, 0));
					items.add(label + ":App_" + pkg);
				} catch (Exception e) {
				}
			}
		}
		items.add(getString(R.string.DeskConfig) + ":DeskConfig");
		return items.toArray();
	}

	/** 帮助菜单 */
	public Object[] getMenuItems() {
		return new Object[]{
				getString(R.string.MenuUsage) + ":Usage",
				getString(R.string.MenuCheckNewVersion) + "-:CheckNewVersion",
				getString(R.string.comm_help) + ":CommHelp",
				getString(R.string.MenuAboutMe) + ":AboutMe"};
	}

	public void handleMenuCommand(String command) {
		handleMenuCommand(command, true);
	}

	public void handleMenuCommand(String command, boolean flag) {
		if (command == null) {
			return;
		}
		if (command.equals("ScreenLandscape") || command.equals("ScreenPortrait") || command.equals("ScreenAuto")) {
			setOrientation(command);
		} else if (command.equals("Logoff")) {
			confirmLogoff();
		} else if (command.startsWith("Adjust_")) {
			toggleAdjustOption(command);
		} else if (command.equals("Usage")) {
			openWindow(new UsageHelpWindow(this, createWindowLayoutParams()), "UsageHelp", getString(R.string.MenuUsage), "");
		} else if (command.equals("CheckNewVersion")) {
			// 向服务器查新版本（checkForUpdate 是换回默认主题，不是查新版本）
			com.bramenex.Setting.checkVersion(this, Setting.parseLeadingInt(Setting.versionCode), true, true, false);
		} else if (command.equals("ReInstall")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Setting.serverBaseUrl + "resource/download/bramenexAndroid.apk"));
			startIntentSafely(intent, null);
		} else if (command.equals("CommHelp")) {
			openWindow(new UsageHelpWindow(this, createWindowLayoutParams()), "UsageHelp", getString(R.string.comm_help), "");
		} else if (command.equals("AboutMe")) {
			openWindow(new AboutWindow(this, createWindowLayoutParams()), "AboutMe", getString(R.string.MenuAboutMe), "");
		} else if (command.equals("UpdateInfo")) {
			openWindow(new UpdateInfoWindow(this, createWindowLayoutParams()), "UpdateInfo", getString(R.string.MenuUpdateInfo), "");
		} else if (command.equals("UpdatePass")) {
			openWindow(new PasswordUpdateWindow(this, createWindowLayoutParams()), "UpdatePass", getString(R.string.MenuUpdatePass), "");
		} else if (command.equals("SetPhoto")) {
			pickImageForResult(true, Setting.size200, Setting.size200);
		} else if (command.equals("AddForum")) {
			WindowLauncher.showMobileCircleWindow(this);
		} else if (command.equals("TaskManager")) {
			openTaskManager();
		} else if (command.equals("SwitchStyle")) {
			showStyleMenu();
		} else if (command.equals("RestoreDefault")) {
			showRestoreDefaultDialog();
		} else if (command.equals("MenuReboot")) {
			confirmReboot();
		} else if (command.equals("RefreshDesktop")) {
			refreshDesktop();
		} else if (command.equals("CustomDir") || command.startsWith("CustomDir_")) {
			// 自定义文件夹：新建，或 "_Para_<名称>" 编辑、删除那一个
			openWindow(new CustomDirWindow(this, createWindowLayoutParams()), "CustomDir", getString(R.string.custom_dir),
					command.startsWith("CustomDir_") ? command.substring("CustomDir_".length()) : "");
		} else if (command.startsWith("CustomMenu_")) {
			openWindow(new AppGridWindow(this, createWindowLayoutParams()), "AppGrid", command.substring("CustomMenu_".length()), command);
		} else if (command.startsWith("AddSideBar_")) {
			// 同 LauncherProvider.addCustomWidget 写的行：标题是新分配的小部件 id
			if (!addShortcut("" + widgetHost.allocateAppWidgetId(), new Intent("android.customwidget." + command.substring(11)), 10002, null)) {
				ToastUtils.show(getString(R.string.core_no_free_cell));
			}
		} else if (command.startsWith("App_")) {
			Intent launch = getPackageManager().getLaunchIntentForPackage(command.substring(4));
			if (launch != null) {
				startIntentSafely(launch, null);
			}
		} else {
			handleShortcutAction(null, null, "#Intent;action=android.wincustome." + command + ";end");
		}
	}

	/** MenuPanel 加到桌面后把光标和触摸轨迹层重新置顶 */
	public void bringBgImageToFront() {
		if (cursorView != null) {
			cursorView.bringToFront();
		}
		if (fingerView != null) {
			fingerView.bringToFront();
		}
	}

	/** 开始按钮：开始菜单开着就关，否则打开 */
	public void refreshStartMenu() {
		if (startMenu != null && startMenu.getVisibility() == View.VISIBLE && startMenu.getParent() != null) {
			hideStartMenu();
		} else {
			showStartMenu();
		}
	}

	/** 显示开始菜单：Windows10 风格用 StartMenuView，其余用 StartMenuPage，贴着任务栏左上角 */
	public void showStartMenu() {
		removeMenuPanels();
		if (startMenu == null || startMenu.getParent() == null) {
			int menuHeight = Setting.scaleSmall(426);
			int top = getDesktopHeight() - Setting.titleBarHeight - menuHeight;
			if (Setting.systemStyle == Setting.SystemStyle.Windows10) {
				startMenu = new StartMenuView(this, new AbsoluteLayout.LayoutParams(Setting.scaleSmall(425), menuHeight, 0, top < 0 ? 0 : top));
			} else {
				startMenu = new StartMenuPage(this, new AbsoluteLayout.LayoutParams(Setting.scaleSmall(284), menuHeight, 0, top < 0 ? 0 : top));
			}
			startMenu.setTag("StartMenu");
			desktopLayout.addView(startMenu);
		}
		startMenu.setVisibility(View.VISIBLE);
		startMenu.bringToFront();
		setTaskbarFocus(true);
		if (Setting.soundEnabled) {
			Setting.startAudioService(this, "startmenu");
		}
	}

	private void hideStartMenu() {
		if (startMenu != null && startMenu.getVisibility() == View.VISIBLE) {
			startMenu.setVisibility(View.INVISIBLE);
			setTaskbarFocus(false);
		}
	}

	/** 资料修改后重建开始菜单 */
	public void createStartMenu() {
		if (startMenu != null) {
			desktopLayout.removeView(startMenu);
			startMenu = null;
		}
	}

	/** 开始按钮的高亮 */
	public void setTaskbarFocus(boolean focused) {
		if (taskBar != null) {
			View start = taskBar.findViewWithTag("StartBtn");
			if (start != null) {
				start.setSelected(focused);
			}
		}
	}

	public void onStartMenuClicked() {
		hideStartMenu();
	}

	/** 开始菜单的设置页 */
	public Object getSettingsPage() {
		return "DeskConfig";
	}

	public void showPage(Object page) {
		hideStartMenu();
		if (page != null) {
			handleMenuCommand(page.toString());
		}
	}

	/** 桌面搜索栏（-1 屏）的显示 */
	public void setSearchBarVisible(boolean visible) {
		if (!visible && oneMinusControl != null) {
			oneMinusControl.getView().setVisibility(View.GONE);
		}
	}

	/** 开始页磁贴：我的电脑 */
	public void openComputer() {
		hideStartMenu();
		openWindow(new MyComputer(this, createWindowLayoutParams()), "MyComputer", codeTitle("DeskMyComputer"), "");
	}

	public void showMyComputer(int mode) {
		hideStartMenu();
		String path = mode == 1 ? com.bramenex.Setting.windowsDownloadDir : "";
		openWindow(new MyComputer(this, createWindowLayoutParams()), "MyComputer", codeTitle("DeskMyComputer"), path);
	}

	/** 开始页磁贴：文件管理，打开存储根目录 */
	public void openFileManager() {
		hideStartMenu();
		openWindow(new MyComputer(this, createWindowLayoutParams()), "MyComputer", codeTitle("DeskMyComputer"), Setting.sdcardRoot);
	}

	/** 开始页头像（已登录）：用户中心 */
	public void openUserCenter() {
		hideStartMenu();
		WindowLauncher.showMobileCircleTab(this, 1);
	}

	/** 开始菜单第一项（已登录）：头像菜单 */
	public void showStartMenuPhotoMenu() {
		showMenuPanel(new Object[]{
				getString(R.string.MenuUpdateInfo) + ":UpdateInfo",
				getString(R.string.MenuUpdatePass) + ":UpdatePass",
				getString(R.string.MenuSetPhoto) + "-:SetPhoto",
				getString(R.string.MenuLogoffForum) + ":Logoff"});
	}

	/** 桌面设置窗口 */
	public void showMobileConfigWnd() {
		hideStartMenu();
		openWindow(new SettingsWindow(this, createWindowLayoutParams()), "MobileConfig", codeTitle("DeskConfig"), "");
	}

	public void openControlPanel() {
		hideStartMenu();
		openWindow(new ControlPanelWindow(this, createWindowLayoutParams()), "ControlPanel", codeTitle("DeskControlPanel"), "");
	}

	public void openInstalledApps() {
		hideStartMenu();
		openWindow(new InstalledAppsWnd(this, createWindowLayoutParams()), "InstalledApps", codeTitle("MenuApplist"), "");
	}

	public void openTaskManager() {
		openWindow(new TaskManagerView(this, createWindowLayoutParams()), "TaskManager", getString(R.string.core_menu_task_manager), "");
	}

	/** 确认后重启桌面 */
	public void confirmReboot() {
		hideStartMenu();
		confirm(R.string.core_confirm_reboot, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				com.bramenex.Setting.restartLauncher(Launcher.this);
			}
		});
	}

	/** 是/否确认框："是"时执行 onYes */
	private void confirm(int messageId, DialogInterface.OnClickListener onYes) {
		CommonDialog dialog = new CommonDialog(this);
		dialog.setDialogTitle(getString(R.string.Tips));
		dialog.setMessageText(getString(messageId));
		dialog.setConfirmButton(getString(R.string.yes), onYes);
		dialog.setCancelButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				d.cancel();
			}
		});
		dialog.show();
	}

	/** 任务栏警告图标：非金牌会员才有的提示面板 */
	public void showWarningPanel(int x) {
		closeWindow("WarningPanel");
		int width = Setting.scaleSmall(300), height = Setting.scaleSmall(180);
		WarningPanel panel = new WarningPanel(this, anchoredParams(x, width, height));
		panel.setTag("WarningPanel");
		desktopLayout.addView(panel);
	}

	public void hideWarningPanel() {
		closeWindow("WarningPanel");
	}

	/** 贴在任务栏上方、左边对准 x 的面板位置 */
	private AbsoluteLayout.LayoutParams anchoredParams(int x, int width, int height) {
		int left = Math.max(0, Math.min(x, Setting.screenWidth - width));
		int top = Math.max(0, getDesktopHeight() - Setting.titleBarHeight - height);
		return new AbsoluteLayout.LayoutParams(width, height, left, top);
	}

	public void showWifiPanel(int x) {
		closeWindow("WifiPanel");
		WifiPanel panel = new WifiPanel(this, anchoredParams(x, Setting.scaleSmall(300), Setting.scaleSmall(400)));
		panel.setTag("WifiPanel");
		desktopLayout.addView(panel);
	}

	/** 任务栏音量按钮：音量滑块 */
	public void positionMenuPanel(int x) {
		if (!findByTag("VolumePanel").isEmpty()) {
			closeWindow("VolumePanel");
			return;
		}
		VolumeSlider slider = new VolumeSlider(this, anchoredParams(x, Setting.scaleSmall(80), Setting.scaleSmall(240)));
		slider.setTag("VolumePanel");
		desktopLayout.addView(slider);
	}

	/** 任务栏时钟：日历面板开关 */
	public void toggleCalendarPanel() {
		if (!findByTag("CalendarPanel").isEmpty()) {
			closeWindow("CalendarPanel");
			return;
		}
		int width = Setting.scaleSmall(360), height = Setting.scaleSmall(420);
		CalendarPanel panel = new CalendarPanel(this, anchoredParams(Setting.screenWidth - width, width, height));
		panel.setTag("CalendarPanel");
		desktopLayout.addView(panel);
	}

	/** 下一条待显示的新闻弹窗 */
	public void showNewsPopup(LauncherMessage message) {
		int width = getResources().getDimensionPixelSize(R.dimen.news_pop_width);
		NewsPopupView popup = new NewsPopupView(this, anchoredParams(Setting.screenWidth - width, width, Setting.scaleSmall(160)), message);
		popup.setTag("NewsPopup");
		desktopLayout.addView(popup);
	}

	/** 通知面板（气泡）的显示 */
	public void setPanelShown(boolean shown) {
		for (View v : findByTag("NotificationBubble")) {
			v.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	/** 下载通知气泡的皮肤图片并应用 */
	public void downloadImage(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		final String path = com.bramenex.Setting.windowsImageDir + url.substring(url.lastIndexOf('/') + 1);
		new FileDownloader(this, url, "", path).setListener(new EventPool().new NoOpListener() {
			@Override
			public void onOperate(EventPool.OperateEvent event) {
				notifyBubblePath = path;
				Setting.saveSetting(Launcher.this, "NotifyBubble", path);
			}
		});
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	/** 任务栏菜单：调整状态栏位置 */
	public void showStatusBarAdjustDialog() {
		showMenuPanel(new Object[]{
				getString(R.string.core_adjust_statusbar) + ":Adjust_IsAdjustStatusBar",
				getString(R.string.core_adjust_sidebar) + ":Adjust_IsAdjustSiderBar",
				getString(R.string.core_adjust_startbutton) + ":Adjust_IsAdjustStartButton",
				getString(R.string.core_adjust_startmenu) + ":Adjust_IsAdjustStartMenu"});
	}

	/** 切换一项位置调整选项并重新布局 */
	public void toggleAdjustOption(String option) {
		if (option == null) {
			return;
		}
		option = option.replace("Adjust_", "");
		if (option.equals("IsAdjustSiderBar")) {
			com.bramenex.Setting.isAdjustSiderBar = !com.bramenex.Setting.isAdjustSiderBar;
			Setting.saveSetting(this, option, String.valueOf(com.bramenex.Setting.isAdjustSiderBar));
		} else if (option.equals("IsAdjustStatusBar")) {
			com.bramenex.Setting.isAdjustStatusBar = !com.bramenex.Setting.isAdjustStatusBar;
			Setting.saveSetting(this, option, String.valueOf(com.bramenex.Setting.isAdjustStatusBar));
		} else if (option.equals("IsAdjustStartButton")) {
			com.bramenex.Setting.isAdjustStartButton = !com.bramenex.Setting.isAdjustStartButton;
			Setting.saveSetting(this, option, String.valueOf(com.bramenex.Setting.isAdjustStartButton));
		} else if (option.equals("IsAdjustStartMenu")) {
			com.bramenex.Setting.isAdjustStartMenu = !com.bramenex.Setting.isAdjustStartMenu;
			Setting.saveSetting(this, option, String.valueOf(com.bramenex.Setting.isAdjustStartMenu));
		}
		if (taskBar != null) {
			taskBar.setBarParams(taskBarLayoutParams());
		}
		createStartMenu();
	}

	/** QQ 通知发出后：停止任务栏按钮的闪烁 */
	public void stopAppBarJob() {
		if (taskBar != null) {
			taskBar.resetAppBar();
		}
	}

	/** 便签侧栏：历史便签 */
	public void addNoteHistoryView() {
		openWindow(new NoteHistoryWindow(this, createWindowLayoutParams()), "NoteHistory", getString(R.string.note_history), "");
	}

	/** 任务提示浮层 */
	public void showPreview(String title, String detail) {
		dismissPopupView();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.TOP;
		taskView = new TaskSuspensionView(this, lp);
		taskView.setTaskInfo(title, detail);
		rootLayout.addView(taskView, lp);
	}

	public void dismissPopupView() {
		if (taskView != null) {
			rootLayout.removeView(taskView);
			taskView = null;
		}
	}

	// ------------------------------------------------------------------ 桌面图标与桌面页

	/**
	 * LauncherModel 读完桌面数据库后在界面线程回调：按当前方向把快捷方式、文件夹和小部件放进各桌面页。
	 */
	public void bindWorkspaceItems(ArrayList<ItemInfo> items, ArrayList<AppWidgetItem> widgets) {
		if (workspace == null) {
			return;
		}
		int direction = Setting.getScreenOrientation();
		int pages = 1;
		for (ItemInfo info : items) {
			if (info.direction == direction && info.screen + 1 > pages) {
				pages = info.screen + 1;
			}
		}
		for (AppWidgetItem info : widgets) {
			if (info.direction == direction && info.screen + 1 > pages) {
				pages = info.screen + 1;
			}
		}
		for (int i = 0; i < pages; i++) {
			CellLayout page = workspace.getPage(i);
			if (page == null) {
				page = new CellLayout(this);
				workspace.addView(page);
			} else {
				page.removeAllViews();
			}
		}
		while (workspace.getChildCount() > pages) {
			workspace.removePage(workspace.getChildCount() - 1);
		}
		for (ItemInfo info : items) {
			if (info.direction != direction) {
				continue;
			}
			CellLayout page = workspace.getPage(info.screen < 0 ? 0 : info.screen);
			View view = createItemView(info, page);
			if (view != null) {
				view.setOnLongClickListener(dragStarter);
				page.addView(view, new CellLayout.LayoutParams(info.cellX, info.cellY, info.spanX, info.spanY));
			}
		}
		for (AppWidgetItem info : widgets) {
			if (info.direction != direction) {
				continue;
			}
			try {
				AppWidgetProviderInfo provider = AppWidgetManager.getInstance(this).getAppWidgetInfo(info.appWidgetId);
				if (provider == null) {
					continue;
				}
				AppWidgetHostView hostView = widgetHost.createView(this, info.appWidgetId, provider);
				hostView.setTag(info);
				hostView.setOnLongClickListener(dragStarter);
				info.hostView = hostView;
				workspace.getPage(info.screen).addView(hostView,
						new CellLayout.LayoutParams(info.cellX, info.cellY, info.spanX, info.spanY));
			} catch (Exception e) {
			}
		}
		// 侧边栏小部件显示各自的内容（日历的日期、用户名…）
		showSideBarItems(workspace);
		workspace.requestLayout();
		workspace.invalidate();
	}

	/** 一个桌面项目的视图 */
	private View createItemView(ItemInfo info, CellLayout page) {
		if (info instanceof FolderInfo) {
			return FolderIcon.createFolderIcon(R.layout.core_folder_icon, this, page, (FolderInfo) info);
		}
		if (info instanceof LiveFolderInfo) {
			return LiveFolderIcon.createIcon(R.layout.core_live_folder_icon, this, page, (LiveFolderInfo) info);
		}
		if (!(info instanceof ShortcutInfo)) {
			return null;
		}
		final ShortcutInfo shortcut = (ShortcutInfo) info;
		String uri = shortcut.intent == null ? "" : shortcut.intent.toUri(0);
		if (uri.contains("android.customwidget.")) {
			// 侧边栏小部件：android.customwidget.<类型>
			String type = uri.substring(uri.indexOf("android.customwidget.") + "android.customwidget.".length());
			if (type.contains(";")) {
				type = type.substring(0, type.indexOf(";"));
			}
			// 名称是这一格的标题（桌面库给它分配的小部件 id）：各格的设置按 "_id"+名称 分开存
			final SideBarView sideBar = new SideBarView(this, type, String.valueOf(shortcut.title), info.spanX, info.spanY);
			sideBar.setTag(shortcut);
			// 点一下交给小部件；长按不动是它的菜单，按住移动是拖动
			sideBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sideBar.onClick();
				}
			});
			return sideBar;
		}
		boolean recycleBin = uri.contains("android.wincustome.RecycleClear");
		DesktopIconButton button = new DesktopIconButton(this, shortcut.title == null ? "" : shortcut.title.toString(),
				shortcut.icon, true, desktopIconInfo(), recycleBin);
		button.setTag(shortcut);
		button.setOnClickListener(this);
		if (recycleBin) {
			// 回收站就是删除区：拖到上面删除图标、文件夹、小部件，或停留一秒卸载应用
			if (deleteZone != null) {
				dragLayer.removeDragListener(deleteZone);
			}
			deleteZone = (DeleteZone) button.getImageView();
			deleteZone.setLauncher(this);
			deleteZone.setDragLayer(dragLayer);
			dragLayer.addDragListener(deleteZone);
		}
		return button;
	}

	/** 长按桌面项目：开始拖动 */
	private final View.OnLongClickListener dragStarter = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			selectedItem = v;
			longPressed = v;
			dragLayer.dispatch(v, dragSource, v.getTag(), 0);
			return true;
		}
	};

	/** 拖动的来源是桌面页：放进文件夹后图标从桌面上拿掉 */
	private final VisibilityListener dragSource = new VisibilityListener() {
		@Override
		public void onVisibilityChanged(View target, boolean accepted) {
			if (accepted && target instanceof FolderIcon && selectedItem != null && selectedItem.getParent() instanceof ViewGroup) {
				if (model != null) {
					model.removeWorkspaceItem((ItemInfo) selectedItem.getTag());
				}
				((ViewGroup) selectedItem.getParent()).removeView(selectedItem);
				selectedItem = null;
			}
		}
	};

	/** 桌面图标文字的字体设置 */
	private IconInfo desktopIconInfo() {
		return new IconInfo(com.bramenex.Setting.desktopFontName, com.bramenex.Setting.desktopFontColor,
				com.bramenex.Setting.desktopFontSize, com.bramenex.Setting.desktopFontBold, com.bramenex.Setting.desktopFontItalic,
				com.bramenex.Setting.desktopFontShadow, com.bramenex.Setting.desktopFontUnderLine);
	}

	/** 桌面数据库变了：重新读入并绑定 */
	public void refreshDesktop() {
		if (model != null) {
			model.loadWorkspace(false, this, false, false);
		}
	}

	/** 根视图大小变了（旋转、状态栏）：重新排布桌面页与任务栏 */
	public void reloadWorkspace() {
		if (taskBar != null) {
			taskBar.setBarParams(taskBarLayoutParams());
		}
		refreshDesktop();
	}

	/** 存储权限到位后全部刷新（可能在后台线程调用） */
	public void refreshAll() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshWallpaper();
				refreshDesktop();
				refreshAppBar();
				createStartMenu();
			}
		});
	}

	/** 换回默认壁纸后重新装载桌面 */
	public void reloadAll() {
		refreshWallpaper();
		createStartMenu();
		if (taskBar != null) {
			taskBar.applyTheme();
			taskBar.refreshAppearance();
		}
		refreshWindows();
		refreshDesktop();
	}

	/** 新用户登录后重新装载 */
	public void reloadLauncher() {
		refreshUser();
		reloadAll();
	}

	/** 刷新桌面小部件与任务栏 */
	public void refreshAllWidgets() {
		notifyTickWidgets(Intent.ACTION_TIME_TICK);
		if (workspace != null) {
			workspace.invalidate();
		}
	}

	/** 重画某个桌面小部件的格子 */
	public void refreshCellItems(String itemId) {
		refreshAllWidgets();
		refreshDesktop();
	}

	/** 相册小部件的"默认照片"：删掉缩略图并重画 */
	public void clearAlbumThumb(String itemId) {
		new File(Setting.storageDir + "albumthumb" + itemId + ".png").delete();
		refreshCellItems(itemId);
	}

	/** 把下载的图片设为相册小部件的照片：存成小部件读的缩略图，同相册菜单的"设置照片" */
	public void setAlbumPhoto(String albumId, String path) {
		Setting.saveBitmapPng(Setting.decodeScaledFile(path, Setting.scaleSmall(210), Setting.scaleSmall(157)),
				Setting.storageDir + "albumthumb" + albumId + ".png");
		refreshCellItems(albumId);
	}

	/** 时钟、日历、天气小部件登记时钟节拍 */
	public void addSelectedEntry(ResultCallback widget) {
		if (widget != null && !tickWidgets.contains(widget)) {
			tickWidgets.add(widget);
		}
	}

	public void removeItem(ResultCallback widget) {
		tickWidgets.remove(widget);
	}

	/** 确认后删除长按选中的桌面项目或小部件 */
	public void confirmDeleteShortcut() {
		final View item = selectedItem;
		confirm(R.string.core_confirm_delete_icon, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				deleteItemView(item);
			}
		});
	}

	private void deleteItemView(View item) {
		if (item == null) {
			return;
		}
		View cell = item;
		while (cell != null && !(cell.getTag() instanceof ItemInfo) && cell.getParent() instanceof View) {
			cell = (View) cell.getParent();
		}
		if (cell != null && cell.getTag() instanceof ItemInfo) {
			ItemInfo info = (ItemInfo) cell.getTag();
			if (info instanceof AppWidgetItem && widgetHost != null) {
				widgetHost.deleteAppWidgetId(((AppWidgetItem) info).appWidgetId);
			}
			LauncherModel.deleteItem(this, info);
			if (cell.getParent() instanceof ViewGroup) {
				((ViewGroup) cell.getParent()).removeView(cell);
			}
		}
		selectedItem = null;
	}

	/** 拖拽结束 */
	public void onDragFinished() {
		selectedItem = null;
		if (workspace != null) {
			workspace.invalidate();
		}
	}

	public View getAppBackground() {
		return cursorView;
	}

	public FingerRenderView getFingerView() {
		return fingerView;
	}

	/** 按 "MouseCursorPath" 载入或去掉鼠标光标 */
	public void updateMouseCursor() {
		String path = Setting.readSetting(this, "MouseCursorPath", "nomouse");
		if (path.equals("nomouse")) {
			if (cursorView != null) {
				desktopLayout.removeView(cursorView);
				cursorView = null;
			}
			return;
		}
		if (cursorView == null) {
			cursorView = new ImageView(this);
			cursorView.setScaleType(ImageView.ScaleType.FIT_XY);
			cursorView.setTag("MouseCursor");
			desktopLayout.addView(cursorView, new AbsoluteLayout.LayoutParams(Setting.size32, Setting.size32, -Setting.size32, -Setting.size32));
		}
		Bitmap bitmap = Setting.decodeBitmapPath(path);
		if (bitmap != null) {
			cursorView.setImageBitmap(bitmap);
		}
		cursorView.bringToFront();
	}

	/** 按 "MobileEffectPath" 载入或关掉触摸轨迹 */
	public void refreshMobileEffect() {
		String path = Setting.readSetting(this, "MobileEffectPath", "star");
		if (path.equals("noeffect")) {
			if (fingerView != null) {
				desktopLayout.removeView(fingerView);
				fingerView = null;
			}
			return;
		}
		if (fingerView == null) {
			fingerView = new FingerRenderView(this);
			fingerView.setTag("FingerView");
			desktopLayout.addView(fingerView, new AbsoluteLayout.LayoutParams(Setting.screenWidth, getDesktopHeight(), 0, 0));
		}
		fingerView.loadBrush();
	}

	public GestureUtil getGestureUtil() {
		if (gestureUtil == null) {
			gestureUtil = new GestureUtil(this);
		}
		return gestureUtil;
	}

	public OneMinusControl getOneMinusControl() {
		return oneMinusControl;
	}

	/** "-1 屏"是否打开 */
	public boolean hasCustomContentToLeft() {
		return Setting.readSetting(this, "HasCustomContentToLeft", "false").equals("true");
	}

	/** 按设置加上或去掉 -1 屏 */
	public void updateOneMinusControl() {
		if (hasCustomContentToLeft()) {
			if (oneMinusControl == null) {
				oneMinusControl = new OneMinusControl(this);
				View view = oneMinusControl.getView();
				view.setVisibility(View.GONE);
				rootLayout.addView(view, rootLayout.indexOfChild(desktopLayout),
						new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				oneMinusControl.updateLayout();
			}
		} else if (oneMinusControl != null) {
			rootLayout.removeView(oneMinusControl.getView());
			oneMinusControl.destroy();
			oneMinusControl = null;
		}
	}

	/** 频道"资讯"：打开 -1 屏，没有时打开搜索中心 */
	public void handleSearchKey() {
		if (oneMinusControl != null) {
			oneMinusControl.getView().setVisibility(View.VISIBLE);
			oneMinusControl.show();
		} else {
			MobileToolUtils.showSearchCenter(this);
		}
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	public int getWorkspacePageCount() {
		return workspace == null ? 0 : workspace.getChildCount();
	}

	public int getColumnCount() {
		return CellSizeHelper.getColumnCount();
	}

	/** 横屏时桌面另有布局 */
	public boolean isNightMode() {
		return Setting.getScreenOrientation() != 1;
	}

	/** 桌面小部件宿主（删除小部件时用） */
	public AppWidgetHost getTopBar() {
		return widgetHost;
	}

	/** 桌面页循环滚动 */
	public void setPageCycleEnabled(boolean on) {
		com.bramenex.Setting.enablePageCycle = on;
		Setting.saveSetting(this, "IsEnablePageCycle", String.valueOf(on));
	}

	/** 翻页动画 */
	public void setSlipEffect(String effect) {
		com.bramenex.Setting.slipEffect = effect;
		Setting.saveSetting(this, "SetCurrentSlipEffect", effect);
		if (workspace != null) {
			workspace.setSlipEffect(effect);
		}
	}

	/** 图标大小模式 */
	public void setAdjustScreen(String iconSizeMode) {
		com.bramenex.Setting.adjustScreenMode = iconSizeMode;
		Setting.saveSetting(this, "AdjustScreen", iconSizeMode);
		Setting.setExclusiveFlag("AdjustScreen1,AdjustScreen2,AdjustScreen3,AdjustScreen4,AdjustScreen5,DefaultIconSize,CustomIconSize", iconSizeMode);
		CellSizeHelper.reset();
		refreshDesktop();
	}

	/** 至少还有一个空格子 */
	public boolean hasFreeSpace() {
		return getFreeIconSlots() > 0;
	}

	public int getFreeIconSlots() {
		return com.bramenex.Setting.countFreeCells(getMode(), Setting.getScreenOrientation(), true);
	}

	/** 把应用快捷方式放到第一个空格子 */
	public boolean addAppShortcut(String pkg, String cls, Object icon) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(pkg, cls));
		CharSequence title = cls;
		try {
			title = getPackageManager().getActivityInfo(new ComponentName(pkg, cls), 0).loadLabel(getPackageManager());
		} catch (Exception e) {
		}
		return addShortcut(title, intent, 0, icon instanceof Drawable ? (Drawable) icon : null);
	}

	/** 网页或地图链接放到桌面 */
	public boolean addFileFolderShortcut(String name, CharSequence url, Drawable icon) {
		// "名称^网址" 原样放进动作：存库与点击时 toUri 编码它，读取处各解码一次（同 addFileShortcut）
		return addShortcut(name, new Intent("android.wincustome.DesktopIcon_" + name + "^" + url), 10001, icon);
	}

	/** 文件或文件夹（以 "/" 结尾）放到桌面 */
	public void addFileShortcut(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		String name = path.endsWith("/") ? new File(path.substring(0, path.length() - 1)).getName() : new File(path).getName();
		// 路径原样放进动作：存库与点击时 toUri 编码它，读取处（handleShortcutAction、LauncherModel 的图标）各解码一次
		if (addShortcut(name, new Intent("android.wincustome.CustomeFileFolder" + path), 10001, null)) {
			ToastUtils.show(getString(R.string.core_shortcut_added));
		} else {
			ToastUtils.show(getString(R.string.core_no_free_cell));
		}
	}

	/** 存入第一个空格子并刷新桌面 */
	private boolean addShortcut(CharSequence title, Intent intent, int itemType, Drawable icon) {
		int direction = Setting.getScreenOrientation();
		CellLayout.CellInfo cell = com.bramenex.Setting.findFreeCellAt(getMode(), direction, true);
		// 没有空格子时 findFreeCellAt 返回未填的格子（spanX 为 0）
		if (cell.spanX == 0) {
			return false;
		}
		ShortcutInfo info = new ShortcutInfo();
		info.title = title;
		info.intent = intent;
		info.itemType = itemType;
		if (icon != null) {
			info.icon = icon;
			info.customIcon = true;
		}
		LauncherModel.insertItem(this, info, -100L, getMode(), direction, cell.cellX, cell.cellY, false);
		refreshDesktop();
		return true;
	}

	/** 批量添加图标："favorite,包,类:" 与 "fixshortcut,代码,图标:" */
	public void addDesktopIcons(String entries) {
		if (entries == null) {
			return;
		}
		for (String entry : entries.split(":")) {
			String[] parts = entry.split(",");
			if (parts.length < 3) {
				continue;
			}
			if (parts[0].equals("favorite")) {
				addAppShortcut(parts[1], parts[2], null);
			} else if (parts[0].equals("fixshortcut")) {
				String code = parts[1].replace("android.wincustome.", "");
				int res = getResources().getIdentifier(parts[2], "drawable", getPackageName());
				addShortcut(codeTitle(code), new Intent("android.wincustome." + code), 10001,
						res == 0 ? null : getResources().getDrawable(res));
			}
		}
	}

	/** 桌面上所有项目的 Intent，供查找已有图标 */
	public String getDesktopIconList() {
		StringBuilder sb = new StringBuilder();
		if (workspace != null) {
			for (int i = 0; i < workspace.getChildCount(); i++) {
				ViewGroup page = (ViewGroup) workspace.getChildAt(i);
				for (int j = 0; j < page.getChildCount(); j++) {
					Object tag = page.getChildAt(j).getTag();
					if (tag instanceof ShortcutInfo && ((ShortcutInfo) tag).intent != null) {
						Intent intent = ((ShortcutInfo) tag).intent;
						sb.append(intent.toUri(0)).append(';');
						if (intent.getComponent() != null) {
							sb.append(intent.getComponent().flattenToShortString()).append(';');
						}
					}
				}
			}
		}
		return sb.toString();
	}

	/** 卸载后移除该包的桌面图标 */
	public void onPackageRemoved(String pkg) {
		if (workspace == null || pkg == null) {
			return;
		}
		// 图标的行也删掉：LauncherModel 只报一次（报过就从 removedPackages 里去掉）
		getContentResolver().delete(MobanContract.CONTENT_URI_NO_NOTIFY, "intent like ?", new String[]{"%component=" + pkg + "/%"});
		for (int i = 0; i < workspace.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) workspace.getChildAt(i);
			for (int j = page.getChildCount() - 1; j >= 0; j--) {
				Object tag = page.getChildAt(j).getTag();
				if (tag instanceof ShortcutInfo && ((ShortcutInfo) tag).intent != null
						&& ((ShortcutInfo) tag).intent.getComponent() != null
						&& pkg.equals(((ShortcutInfo) tag).intent.getComponent().getPackageName())) {
					page.removeViewAt(j);
				}
			}
		}
	}

	/** 隐藏或显示应用后刷新列表与桌面 */
	public void setAppHidden(boolean hidden, SystemInfo.PInfo app) {
		// 应用表按 HideApps_config 重读，开着的应用列表跟着刷新
		SystemInfo.resetAppCache();
		SystemInfo.clearAppInfoCache();
		for (int i = 0; i < desktopLayout.getChildCount(); i++) {
			View child = desktopLayout.getChildAt(i);
			if (child instanceof BaseWindow && ((BaseWindow) child).getParentWindow() instanceof InstalledAppsWnd) {
				((InstalledAppsWnd) ((BaseWindow) child).getParentWindow()).refreshList();
			}
		}
		// -1 屏上的应用列表也是
		if (oneMinusControl != null && oneMinusControl.appsWnd != null) {
			oneMinusControl.appsWnd.refreshList();
		}
		refreshWindows();
		refreshDesktop();
	}

	/** 删除自定义图标，恢复默认 */
	public void restoreDesktopIcon(String pkg, String cls, boolean refresh) {
		new File(customIconPath(pkg, cls)).delete();
		IconCache.getInstance(this).remove(pkg + cls);
		if (refresh) {
			refreshWindows();
		}
		refreshDesktop();
	}

	/** 应用自定义图标的文件（与 AppIconPicker 存的位置相同） */
	private static String customIconPath(String pkg, String cls) {
		return TextUtils.isEmpty(cls) ? Setting.buildPngCachePath(pkg) : Setting.getLaunchIconPath(pkg, cls);
	}

	/** 选好新图标后刷新 */
	public void applySystemInfo(String appKey, String appType, boolean refresh) {
		IconCache.getInstance(this).remove(appKey + appType);
		if (refresh) {
			refreshWindows();
		}
		refreshDesktop();
	}

	/** 在线换图标 */
	public void showDialog2(String pkg, String cls, boolean refresh) {
		new AppIconPicker(this, pkg, cls, refresh);
	}

	/** 本地图片做图标：选图裁成方形，存好后 applySystemInfo */
	public void showProgressThenRun(String pkg, String cls, boolean refresh) {
		iconPackage = pkg;
		iconClass = cls;
		iconRefresh = refresh;
		startPick(TARGET_ICON, true, Setting.size96, Setting.size96);
	}

	/** 换掉桌面自定义文件夹图标并保存 */
	public void updateShortcutIcon(ImageButtonEx shortcut, Drawable icon) {
		if (shortcut == null || icon == null) {
			return;
		}
		shortcut.setImage(this, icon);
		Object tag = shortcut.getTag();
		if (tag instanceof ShortcutInfo && ((ShortcutInfo) tag).intent != null) {
			Setting.saveBitmapPng(drawableToBitmap(icon), Setting.buildPngCachePath(((ShortcutInfo) tag).intent.toUri(0)));
		}
	}

	private static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	// ------------------------------------------------------------------ 主题色、壁纸

	/** 主题色，0 表示默认皮肤 */
	public int getCurrentPage() {
		return themeColor;
	}

	public void setCurrentPage(int color) {
		themeColor = color;
	}

	/** 从壁纸取来的颜色 */
	public int getPageIndex() {
		return wallpaperColor;
	}

	/** Setting.applyPaletteColor 从壁纸取色后调用 */
	public void setSelectedPage(int color) {
		wallpaperColor = color;
		themeColor = color;
	}

	/** 主题色（没有时用壁纸取色）随后在界面线程交给 done */
	public void applyThemeColorAsync(final ResultCallback done) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (done != null) {
					done.onResult(themeColor != 0 ? themeColor : wallpaperColor);
				}
			}
		});
	}

	/** 按设置重新读入壁纸 */
	public void refreshWallpaper() {
		if (rootLayout != null) {
			Drawable wallpaper = com.bramenex.Setting.loadWallpaperDrawable(this);
			rootLayout.setBackgroundDrawable(wallpaper);
			if (wallpaper instanceof BitmapDrawable && ((BitmapDrawable) wallpaper).getBitmap() != null) {
				com.bramenex.Setting.applyPaletteColor(this, ((BitmapDrawable) wallpaper).getBitmap());
			}
		}
	}

	public void applyWallpaper(boolean refresh) {
		refreshWallpaper();
		if (refresh) {
			refreshWindows();
		}
	}

	/** 随机壁纸开关 */
	public void setRandomWall(boolean on) {
		com.bramenex.Setting.randomWall = on;
		Setting.saveSetting(this, "RandomWall", String.valueOf(on));
		refreshWallpaper();
	}

	/** 把文件设为桌面壁纸 */
	public void setBackgroundImage(String path) {
		setRandomWall(false);
		WallPaperLocal.applyWallpaperPath(this, path);
		refreshWallpaper();
	}

	/** 下载好的壁纸：应用并通知 */
	public void sendFavorUpdate(String path) {
		WallPaperLocal.applyWallpaperPath(this, path);
		Intent intent = new Intent("com.bramenex.ACTION.FAVOR_ACTION_UPDATE_DATA");
		intent.putExtra("FAVOR_FLAG_UPDATE_DATA", 6);
		sendBroadcast(intent);
	}

	/** 随机壁纸窗口"添加本地" */
	public void importFiles() {
		startMultiPick(TARGET_WALLPAPER, 20);
	}

	/** 应用列表/窗口背景图：选图或清除 */
	public void setAppListBackground(boolean set) {
		if (set) {
			startPick(TARGET_APP_BG, false, 0, 0);
		} else {
			Setting.saveSetting(this, "AppListBg", "");
			com.bramenex.Setting.hasAppListBg = false;
			refreshWindows();
		}
	}

	public void showWallpaperCenter2() {
		WindowLauncher.showWallpaperCenter(this);
	}

	/** 切换窗口风格，重建任务栏、开始菜单和窗口 */
	public void switchSystemStyle(Setting.SystemStyle style) {
		Setting.systemStyle = style;
		Setting.saveSetting(this, "SystemStyle", String.valueOf(style.getValue()));
		// 窗口框、对话框与"关于"按 SystemStyleWindow 取风格
		Setting.saveSetting(this, "SystemStyleWindow", String.valueOf(style.getValue()));
		Setting.setExclusiveFlag("Windows10Style,Windows7Style,VistaStyle,XPStyle,DefaultWindowStyle", com.bramenex.Setting.resolveStylePrefix());
		if (taskBar != null) {
			taskBar.widgetFive.flushPendingMsgs();
			desktopLayout.removeView(taskBar);
			taskBar.release();
		}
		taskBar = new TaskBar(this, taskBarLayoutParams());
		// the new chat icon takes the messages over from the removed one
		MimcManager.getInstance().setListener(taskBar.widgetFive);
		taskBar.setTag("TaskBar");
		desktopLayout.addView(taskBar);
		createStartMenu();
		refreshWallpaper();
		refreshWindows();
		refreshDesktop();
	}

	/** 选择窗口风格 */
	public void showStyleMenu() {
		Object[] items = new Object[Setting.SystemStyle.values().length];
		for (int i = 0; i < items.length; i++) {
			Setting.SystemStyle style = Setting.SystemStyle.values()[i];
			items[i] = style.name() + ":Style_" + style.name();
		}
		popupMenu(items, new ResultCallback() {
			@Override
			public void onResult(Object command) {
				switchSystemStyle(Setting.SystemStyle.valueOf(command.toString().replace("Style_", "")));
			}
		});
	}

	// ------------------------------------------------------------------ 用户与登录

	/** 已登录时 true，否则提示登录并返回 false */
	public boolean ensureLoggedIn() {
		if (Setting.isLoggedInState(this)) {
			return true;
		}
		MobileToolUtils.showLogin(this);
		return false;
	}

	/** 询问后注销 */
	public void confirmLogoff() {
		confirm(R.string.core_confirm_logoff, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				logoff();
			}
		});
	}

	/** 直接注销：清掉保存的用户并刷新用户界面 */
	public void logoff() {
		clearUserData();
		closeWindow("Wnd_MobileCircle");
		refreshUserViews();
	}

	/** 清除保存的用户 */
	public void clearUserData() {
		if (taskBar != null) {
			taskBar.widgetFive.releaseUser();
		}
		Setting.deleteUserFile(this);
		Setting.applyUserInfo(null);
		Setting.userName = "";
		Setting.password = "";
		Setting.nickName = "";
		Setting.isGoldenMember = false;
		groupList = null;
		chatContacts = null;
		qqBaseInfoList = null;
	}

	/** 登录后重新读入当前用户 */
	public void refreshUser() {
		Setting.applyUserInfo(Setting.readStoredUser(this));
		Setting.isGoldenMember = Setting.loadUserInfo(this).isGoldenMember();
	}

	/** 登录或资料变化后刷新开始菜单、侧边栏、任务栏上的用户信息 */
	public void refreshUserViews() {
		createStartMenu();
		refreshSideBarItems();
		if (taskBar != null) {
			taskBar.refreshAppearance();
		}
		refreshAppBar();
		// 任务管理器的"用户"页
		BaseWindow taskManager = MobileToolUtils.findWindow(this, "TaskManager");
		if (taskManager != null) {
			((TaskManagerView) taskManager.getParentWindow()).refreshTab(5);
		}
	}

	/** 注册成功后保存登录 */
	public void saveUserLogin(boolean flag) {
		Setting.saveUserInfo(Setting.loadUserInfo(this));
		refreshUser();
		if (flag) {
			refreshUserViews();
		}
	}

	/** 刷新侧边栏小部件 */
	public void refreshSideBarItems() {
		refreshAllWidgets();
		showSideBarItems(workspace);
	}

	/** 侧边栏小部件重读用户信息与内容（onShow） */
	private void showSideBarItems(ViewGroup group) {
		if (group == null) {
			return;
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof SideBarView) {
				((SideBarView) child).onShow();
			} else if (child instanceof ViewGroup) {
				showSideBarItems((ViewGroup) child);
			}
		}
	}

	/** 登录后打开移动圈 */
	public void showMainWindow() {
		WindowLauncher.showMobileCircleTab(this, 0);
	}

	/** 注册（登录窗口的"注册"）；注册后转到 redirectTarget */
	public void showRegister(String redirectTarget) {
		openWindow(new RegisterWindow(this, createWindowLayoutParams(), redirectTarget), "UserReg", getString(R.string.RegistTips), "");
	}

	/** 找回密码（登录窗口的"忘记密码"）：按邮箱找回 */
	public void showForgotPassword() {
		openWindow(new FindPasswordWindow(this, createWindowLayoutParams()), "FindPassword", getString(R.string.core_find_password), "");
	}

	/** 绑定手机 */
	public void showBindPhoneDialog() {
		openWindow(new SmsVerificationWindow(this, createWindowLayoutParams(), 4, ""), "SmsVerification", getString(R.string.core_bind_phone), "");
	}

	/** 短信验证通过后：设置密码（4 绑定，1 注册，其余重置） */
	public void showSetPasswordControl(int type, String extraInfo, String phone) {
		closeWindow("Wnd_SmsVerification");
		int title = type == 4 ? R.string.core_bind_phone : (type == 1 ? R.string.RegistTips : R.string.core_find_password);
		openWindow(new ResetPasswordWindow(this, createWindowLayoutParams(), type, extraInfo, phone), "ResetPassword", getString(title), "");
	}

	/** 模态进度框 */
	public void showProgress(String message) {
		dismissProgressDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = null;
		}
	}

	// ------------------------------------------------------------------ 聊天

	/** 聊天栏：最近会话 */
	public Dock getDock() {
		return dock;
	}

	public MainView getMainView() {
		return mainView;
	}

	/** 打开（或切到）与 target 的聊天 */
	public void openQQChatWindowFor(String ownerUser, QQBaseInfo target) {
		if (target == null) {
			return;
		}
		dock.messageBar.touch(target);
		MainChatPanel panel = getQQBaseChatWnd();
		if (panel != null) {
			panel.selectContact(target, "");
			raiseWindow("QQChatWindow");
			return;
		}
		openWindow(new MainChatPanel(this, createWindowLayoutParams(), ownerUser == null ? "" : ownerUser, target, ""),
				"QQChatWindow", target.getTitle() == null ? getString(R.string.core_chat) : target.getTitle(), "");
	}

	public void openQQChat(QQBaseInfo target) {
		openQQChatWindowFor(Setting.userName, target);
	}

	public MainChatPanel getQQBaseChatWnd() {
		SuperWindow window = findOpenWindow("QQChatWindow");
		return window instanceof MainChatPanel ? (MainChatPanel) window : null;
	}

	/** QqMainPanel 显示时登记自己，关闭时传 null */
	public void onItemSelected2(Marker panel) {
		qqMainPanel = panel;
	}

	public QqMainPanel getQQMainWnd() {
		return qqMainPanel instanceof QqMainPanel ? (QqMainPanel) qqMainPanel : null;
	}

	/** 任务栏 QQ 图标：打开联系人面板 */
	public void showQQGuide() {
		if (!ensureLoggedIn()) {
			return;
		}
		if (!raiseWindow("QQMainPanel")) {
			openWindow(new QqMainPanel(this, createWindowLayoutParams()), "QQMainPanel", getString(R.string.core_chat), "");
		}
	}

	/** 验证消息处理完后关闭联系人面板 */
	public void hideQQMainWnd() {
		BaseWindow frame = MobileToolUtils.findWindow(this, "QQMainPanel");
		if (frame != null) {
			frame.minimize();
		}
	}

	/** 第一次打开 QQ：推荐好友 */
	public void addSuggestFriendView() {
		Setting.saveSetting(this, "isFirstOpenQQ", "false");
		openWindow(new AddFriendWindow(this, "", createWindowLayoutParams()), "AddFriend", getString(R.string.core_add_friend), "");
	}

	/** 联系人面板的"查找好友" */
	public void clearInput() {
		openWindow(new AddFriendWindow(this, "", createWindowLayoutParams()), "AddFriend", getString(R.string.core_add_friend), "");
	}

	/** 群管理员邀请成员 */
	public void showAddFriendsWindow(QQGroupListInfo group) {
		openWindow(new AddRoomMemberWindow(this, group.getGroupID(), createWindowLayoutParams()), "AddRoomMember",
				getString(R.string.core_add_member), "");
	}

	/** 查找并加入群 */
	public void showQQAddRoomsWnd() {
		openWindow(new GroupSearchWindow(this, Setting.isNonChinese ? "en" : "zh", createWindowLayoutParams()), "GroupSearch",
				getString(R.string.core_group_search), "");
	}

	/** 好友（1）或群（2）验证消息 */
	public void showValidationWnd(int mode) {
		ValidationView window = new ValidationView(this, createWindowLayoutParams());
		openWindow(window, "Validation", getString(R.string.core_validation), String.valueOf(mode));
		window.switchTab(mode);
	}

	/** 群文件 */
	public void showGroupFiles(QQGroupListInfo group) {
		openWindow(new GroupFileWindow(this, createWindowLayoutParams(), group), "GroupFile", getString(R.string.core_group_file), group.getGroupID());
	}

	/** 聊天机器人：打开与机器人账号的会话 */
	public void showRobot() {
		QQUserInfo robot = new QQUserInfo();
		robot.setId("robot");
		robot.setUserName("robot");
		robot.setNickName(getString(R.string.core_robot));
		robot.setTitle(getString(R.string.core_robot));
		openQQChatWindowFor(Setting.userName, robot);
	}

	/** 选聊天气泡皮肤 */
	public void showQqBubbleDialog() {
		WindowLauncher.showThemeCenter(this);
	}

	/** 加入的群 */
	public List<QQGroupListInfo> getQQGroupList() {
		return groupList;
	}

	public List<QQGroupListInfo> getQQGroupList2() {
		if (groupList == null) {
			groupList = new ArrayList<QQGroupListInfo>();
		}
		return groupList;
	}

	/** 加入了一个群 */
	public void sendQQGroupInfo(QQGroupListInfo group) {
		List<QQGroupListInfo> groups = getQQGroupList2();
		for (QQGroupListInfo g : groups) {
			if (g.getGroupID() != null && g.getGroupID().equals(group.getGroupID())) {
				return;
			}
		}
		groups.add(group);
		if (getQQMainWnd() != null) {
			getQQMainWnd().refreshUserInfo();
		}
	}

	/** 好友备注或昵称改了 */
	public void sendQQUserInfo(QQUserInfo user) {
		for (QQBaseInfo item : dock.messageBar.getItems()) {
			if (item instanceof QQUserInfo && item.getId() != null && item.getId().equals(user.getId())) {
				((QQUserInfo) item).setNickName(user.getNickName());
				item.setTitle(user.getTitle());
			}
		}
		if (getQQMainWnd() != null) {
			getQQMainWnd().refreshUserInfo();
		}
		MainChatPanel panel = getQQBaseChatWnd();
		if (panel != null) {
			panel.refreshChatPanel();
		}
	}

	/** 删掉好友后去掉他的会话 */
	public void deleteOtherItem(String userName) {
		Iterator<QQBaseInfo> it = dock.messageBar.getItems().iterator();
		while (it.hasNext()) {
			QQBaseInfo item = it.next();
			if (item instanceof QQUserInfo && userName != null && userName.equals(((QQUserInfo) item).getUserName())) {
				it.remove();
			}
		}
		if (chatContacts != null) {
			Iterator<QQBaseInfo> c = chatContacts.iterator();
			while (c.hasNext()) {
				QQBaseInfo item = c.next();
				if (item instanceof QQUserInfo && userName != null && userName.equals(((QQUserInfo) item).getUserName())) {
					c.remove();
				}
			}
		}
	}

	/**
	 * 任务栏上的聊天栏：最近的会话，消息栏和会话列表是同一份数据。
	 */
	public class Dock {
		public final ConversationBar messageBar = new ConversationBar();
		public final ConversationBar items = messageBar;
	}

	/** 聊天主视图：关闭聊天窗口时通知聊天栏 */
	public class MainView {
		public final ConversationBar chatDock = dock.messageBar;
	}

	/** 最近会话：新消息把会话挪到最前；就是任务栏聊天图标的那份会话列表（存在用户的文件里） */
	public class ConversationBar {
		public ArrayList<QQBaseInfo> getItems() {
			return taskBar.widgetFive.getInfoList();
		}

		/** 群消息 */
		public void addGroupMessage(QQMsg msg) {
			String groupId = msg.getTag();
			QQBaseInfo info = find(groupId);
			if (info == null) {
				QQGroupListInfo group = new QQGroupListInfo();
				group.setId(groupId);
				group.setGroupID(groupId);
				group.setTitle(msg.getRoomName());
				info = group;
			}
			info.setNearestMsg(msg.getContent());
			info.setTime(MobileQQIconView.formatTime(msg.getTime()));
			moveToFront(info);
		}

		/** 一对一消息 */
		public void addMessage(String id, String nick, String content, String time, String headUrl) {
			QQBaseInfo info = find(id);
			if (info == null) {
				QQUserInfo user = new QQUserInfo();
				user.setId(id);
				user.setUserName(id);
				user.setNickName(nick);
				user.setIcon(headUrl);
				info = user;
			}
			info.setTitle(nick);
			info.setNearestMsg(content);
			info.setTime(MobileQQIconView.formatTime(time));
			moveToFront(info);
		}

		/** 打开聊天时把会话放进列表 */
		void touch(QQBaseInfo target) {
			if (find(target.getId()) == null) {
				getItems().add(0, target);
			}
		}

		/** 聊天窗口关闭 */
		public void onChatWindowClosed() {
			qqBaseInfoList = null;
			refreshAppBar();
		}

		private QQBaseInfo find(String id) {
			for (QQBaseInfo info : getItems()) {
				if (info.getId() != null && info.getId().equals(id)) {
					return info;
				}
			}
			return null;
		}

		private void moveToFront(QQBaseInfo info) {
			ArrayList<QQBaseInfo> items = getItems();
			items.remove(info);
			items.add(0, info);
		}
	}

	// ------------------------------------------------------------------ 移动圈、主题、会员

	/** 刷新移动圈窗口的页（1 全部，2 我的 ... 6 首页） */
	public void updateCircleTab(int code) {
		BaseWindow frame = MobileToolUtils.findWindow(this, "MobileCircle");
		if (frame != null && frame.getParentWindow() instanceof MobileCircleWindow2) {
			((MobileCircleWindow2) frame.getParentWindow()).refreshPages(code);
		}
	}

	/** 支付中心：true 会员升级中心，false 充值中心 */
	public void toggleTopMenu(boolean vip, String title) {
		if (vip) {
			openWindow(new VIPCenterWindow(this, createWindowLayoutParams()), "VIPCenter",
					TextUtils.isEmpty(title) ? getString(R.string.UpgradeCenter) : title, "");
		} else {
			WindowLauncher.showRechargeWindow(this);
		}
	}

	/** 魔币不够：提示充值 */
	public void showRechargeDialog() {
		new MemberRechargeDialog().showMemberRecharge(this, 1);
	}

	/** 移动圈回复详情 */
	public void showCircleReplyDetail(ArticleEntity article) {
		openWindow(new MobileCircleWindow(this, createWindowLayoutParams(), article, null), "MobilCircleReplyDetail",
				getString(R.string.core_reply_detail), "");
	}

	/** 打开文章详情 */
	public void openArticle(String articleId) {
		openWindow(new MobileCircleWindow(this, createWindowLayoutParams(), null, articleId), "MobilCircleReplyDetail",
				getString(R.string.core_reply_detail), "");
	}

	/** 任务"安装应用"：打开任务页 */
	public void onSettingRefresh(String id, boolean flag) {
		WindowLauncher.showMobileCircleTab(this, 0);
	}

	/** 漂流瓶：扔完后重新读打开着的"我的瓶子"列表 */
	public void refreshBottleList() {
		for (int i = 0; i < desktopLayout.getChildCount(); i++) {
			View child = desktopLayout.getChildAt(i);
			if (child instanceof BaseWindow && ((BaseWindow) child).getParentWindow() instanceof FriendListWindow) {
				((FriendListWindow) ((BaseWindow) child).getParentWindow()).refresh();
			}
		}
	}

	public void launchGameApp(Context c, GameApp game) {
		openUrlOrApp(game.getPackageName(), game.getUrl(), game.getName());
	}

	// ------------------------------------------------------------------ 图片浏览

	private ShowPictureHelper getPictureHelper() {
		if (pictureHelper == null) {
			pictureHelper = new ShowPictureHelper(this);
		}
		return pictureHelper;
	}

	public void showPictures(List<Article2FileEntity> files, int index) {
		getPictureHelper().showImages(files, index);
	}

	public void showPicture(String url) {
		getPictureHelper().showSingleImage(url);
	}

	/** 有图片浏览开着时关掉它并返回 true */
	public boolean dismissPictureBrowser() {
		return pictureHelper != null && pictureHelper.dismissPopup();
	}

	// ------------------------------------------------------------------ 选图、拍照、录像、文件

	/** 选图、拍照、裁剪得到的路径交给它 */
	public void setToolHandle(ResultCallback callback) {
		toolHandle = callback;
	}

	public void setImagePickCallback(ResultCallback callback) {
		imagePickCallback = callback;
	}

	/** 多选图片的结果交给它 */
	public void setShareTarget(ResultCallback callback) {
		shareTarget = callback;
	}

	public void pickImageForResult(boolean crop, int width, int height) {
		startPick(TARGET_TOOL, crop, width, height);
	}

	public void pickFromAlbum(boolean crop, int width, int height) {
		startPick(TARGET_PICK, crop, width, height);
	}

	/** 聊天里发图片：结果以 "com.upload.success" 广播出去 */
	public void pickImage(boolean crop, int width, int height) {
		startPick(TARGET_CHAT, crop, width, height);
	}

	public void startImageCapture(boolean crop, int width, int height) {
		startCapture(TARGET_TOOL, crop, width, height);
	}

	public void takePhoto(boolean crop, int width, int height) {
		startCapture(TARGET_PICK, crop, width, height);
	}

	/** 多选最多 max 张图片 */
	public void pickImages(int max) {
		startMultiPick(0, max);
	}

	/** 聊天发文件 */
	public void pickFile() {
		pickTarget = TARGET_CHAT;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startForResult(intent, REQ_PICK_FILE);
	}

	/** 裁剪已有图片，结果像 pickImage 一样广播 */
	public void cropImage2(String path) {
		pickTarget = TARGET_CHAT;
		startCrop(fileUri(new File(path)), 0, 0);
	}

	/** 聊天里录像 */
	public void showVideoRecorder() {
		startForResult(new Intent(this, VideoRecorderActivity.class), -1);
	}

	/** 发布或视频壁纸里录像 */
	public void startVideoCapture() {
		startForResult(new Intent(this, RecorderVideoActivity.class), -1);
	}

	private void startPick(int target, boolean crop, int width, int height) {
		pickTarget = target;
		pendingCrop = crop;
		cropWidth = width;
		cropHeight = height;
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startForResult(intent, REQ_PICK_IMAGE);
	}

	private void startMultiPick(int target, int max) {
		pickTarget = target;
		pickLimit = max;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startForResult(intent, REQ_PICK_IMAGES);
	}

	private void startCapture(int target, boolean crop, int width, int height) {
		pickTarget = target;
		pendingCrop = crop;
		cropWidth = width;
		cropHeight = height;
		captureFile = new File(mediaDir(), "capture_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = fileUri(captureFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startForResult(intent, REQ_CAPTURE);
	}

	private void startCrop(Uri source, int width, int height) {
		cropFile = new File(mediaDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		if (width > 0 && height > 0) {
			intent.putExtra("aspectX", width);
			intent.putExtra("aspectY", height);
			intent.putExtra("outputX", width);
			intent.putExtra("outputY", height);
		}
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		Uri output = fileUri(cropFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.setClipData(ClipData.newRawUri("", output));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		if (getPackageManager().resolveActivity(intent, 0) == null || !startForResult(intent, REQ_CROP)) {
			// 没有裁剪程序时用原图
			deliverPath(resolvePath(source));
		}
	}

	/**
	 * 桌面是 singleTask 的 HOME，自己收不到别的程序返回的结果：由 LauncherResultActivity 代为启动并收下，
	 * onResume 时交给 onActivityResult。不要结果的（请求码为负）直接启动。
	 */
	private boolean startForResult(Intent intent, int requestCode) {
		try {
			if (requestCode < 0) {
				startActivity(intent);
			} else {
				pendingIntent = intent;
				lastPageIndex = requestCode;
				startActivity(new Intent(this, LauncherResultActivity.class));
			}
			return true;
		} catch (Exception e) {
			ToastUtils.show(getString(R.string.core_activity_not_found));
			return false;
		}
	}

	/** 拍照与裁剪的临时文件目录 */
	private File mediaDir() {
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		dir.mkdirs();
		return dir;
	}

	/** 交给别的程序读写的文件地址 */
	private Uri fileUri(File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
		}
		return Uri.fromFile(file);
	}

	/** 内容地址对应的文件路径；取不到时复制到缓存 */
	private String resolvePath(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (!TextUtils.isEmpty(path) && new File(path).exists()) {
					return path;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		String name = uri.getLastPathSegment() == null ? "picked" : uri.getLastPathSegment().replaceAll("[^\\w.]", "_");
		File copy = new File(mediaDir(), System.currentTimeMillis() + "_" + name);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(copy);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return copy.getAbsolutePath();
		} catch (Exception e) {
			return null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/** 把得到的图片或文件路径交给登记的接收者 */
	private void deliverPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		switch (pickTarget) {
			case TARGET_TOOL:
				if (toolHandle != null) {
					toolHandle.onResult(path);
				}
				break;
			case TARGET_PICK:
				if (imagePickCallback != null) {
					imagePickCallback.onResult(path);
				}
				break;
			case TARGET_CHAT:
				Intent intent = new Intent("com.upload.success");
				intent.putExtra("filePath", path);
				sendBroadcast(intent);
				break;
			case TARGET_ICON:
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap != null) {
					Setting.saveBitmapPng(bitmap, customIconPath(iconPackage, iconClass));
					applySystemInfo(iconPackage, iconClass, iconRefresh);
				}
				break;
			case TARGET_BUBBLE:
				notifyBubblePath = path;
				Setting.saveSetting(this, "NotifyBubble", path);
				break;
			case TARGET_APP_BG:
				Setting.saveSetting(this, "AppListBg", path);
				com.bramenex.Setting.hasAppListBg = true;
				refreshWindows();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1990:
				// 动态壁纸选择器返回
				refreshWallpaper();
				break;
			case REQ_USAGE:
				refreshAppBar();
				break;
			case REQ_OVERLAY:
				if (com.bramenex.Setting.isShowFloatBar) {
					showFloatBar(true);
				}
				break;
			case REQ_PICK_IMAGE:
				if (resultCode == RESULT_OK && data != null && data.getData() != null) {
					if (pendingCrop) {
						startCrop(data.getData(), cropWidth, cropHeight);
					} else {
						deliverPath(resolvePath(data.getData()));
					}
				}
				break;
			case REQ_CAPTURE:
				if (resultCode == RESULT_OK && captureFile != null && captureFile.exists()) {
					if (pendingCrop) {
						startCrop(fileUri(captureFile), cropWidth, cropHeight);
					} else {
						deliverPath(captureFile.getAbsolutePath());
					}
				}
				break;
			case REQ_CROP:
				if (resultCode == RESULT_OK) {
					if (cropFile != null && cropFile.exists()) {
						deliverPath(cropFile.getAbsolutePath());
					} else if (data != null && data.getData() != null) {
						deliverPath(resolvePath(data.getData()));
					}
				}
				break;
			case REQ_PICK_FILE:
				if (resultCode == RESULT_OK && data != null && data.getData() != null) {
					deliverPath(resolvePath(data.getData()));
				}
				break;
			case REQ_PICK_IMAGES:
				if (resultCode == RESULT_OK && data != null) {
					ArrayList<String> paths = new ArrayList<String>();
					if (data.getClipData() != null) {
						for (int i = 0; i < data.getClipData().getItemCount() && paths.size() < pickLimit; i++) {
							String p = resolvePath(data.getClipData().getItemAt(i).getUri());
							if (p != null) {
								paths.add(p);
							}
						}
					} else if (data.getData() != null) {
						String p = resolvePath(data.getData());
						if (p != null) {
							paths.add(p);
						}
					}
					if (pickTarget == TARGET_WALLPAPER) {
						addRandomWallpapers(paths);
					} else if (shareTarget != null) {
						shareTarget.onResult(paths);
					}
				}
				break;
			default:
				break;
		}
	}

	/** 随机壁纸集合里加上这些图片 */
	private void addRandomWallpapers(ArrayList<String> paths) {
		StringBuilder sb = new StringBuilder(ConfigCache.getString(this, "RandomWallPaper"));
		for (String p : paths) {
			if (sb.indexOf(p) == -1) {
				if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ';') {
					sb.append(';');
				}
				sb.append(p).append(';');
			}
		}
		ConfigCache.putString(this, "RandomWallPaper", sb.toString());
		setRandomWall(true);
	}

	// ------------------------------------------------------------------ 系统与设置

	/** 版本渠道：英文版 "package_eng"，特别渠道 "package_special"，其余 "package_normal" */
	public String getPackageChannel() {
		if (Setting.isNonChinese) {
			return "package_eng";
		}
		if (Setting.getChannel(this).startsWith("package_special")) {
			return "package_special";
		}
		return "package_normal";
	}

	/** 弹出或收起输入法 */
	public void toggleSoftInput(boolean show) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		View focus = getCurrentFocus();
		if (show) {
			if (focus != null) {
				imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
			}
		} else if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		} else if (rootLayout != null) {
			imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
		}
	}

	/** 是否有使用情况访问权限（任务栏最近应用需要） */
	public boolean hasUsageStatsPermission() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return true;
		}
		AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
		if (appOps == null) {
			return false;
		}
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
		return mode == AppOpsManager.MODE_ALLOWED;
	}

	public void openUsageAccessSettings() {
		try {
			startActivityForResult(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS), REQ_USAGE);
		} catch (Exception e) {
			ToastUtils.show(getString(R.string.core_activity_not_found));
		}
	}

	/** 在线铃声页 */
	public void openRingPage() {
		openWindow(new WindowsIE(this, createWindowLayoutParams()), "WindowsIE", getString(R.string.DeskIE),
				Setting.serverBaseUrl + "ring/index.aspx");
	}

	/** 整点报时方式 NoClock / HalfClock / OClock */
	public void setAlarmMode(String mode) {
		com.bramenex.Setting.alarmModeValue = mode;
		Setting.saveSetting(this, "AlarmMode", mode);
		Setting.setExclusiveFlag("NoClock,HalfClock,OClock", mode);
		com.bramenex.Setting.scheduleAlarm(this);
	}

	/** 报时声音 VoiceAlarm / MusicAlarm */
	public void setAlarmType(String type) {
		com.bramenex.Setting.isMusicAlarm = "MusicAlarm".equals(type);
		Setting.saveSetting(this, "AlarmBeep", type);
		Setting.setExclusiveFlag("VoiceAlarm,MusicAlarm", type);
	}

	/** 时钟显示格式 */
	public void setTimeFormat(String format) {
		com.bramenex.Setting.timeFormat = format;
		Setting.saveSetting(this, "TimeFormat", format);
		Setting.setExclusiveFlag("HMS,HM,YMD,Luner,Week,Alternate", format);
		refreshAllWidgets();
	}

	/** 选择报时的钟点，存成 ",07,08," 的样子 */
	public void showAlarmHoursDialog() {
		final String[] hours = new String[24];
		final boolean[] checked = new boolean[24];
		for (int i = 0; i < 24; i++) {
			hours[i] = (i < 10 ? "0" : "") + i;
			checked[i] = com.bramenex.Setting.alarmHours.contains("," + hours[i] + ",");
		}
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.MenuAlarmHoursSet))
				.setMultiChoiceItems(hours, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				})
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuilder sb = new StringBuilder(",");
						for (int i = 0; i < 24; i++) {
							if (checked[i]) {
								sb.append(hours[i]).append(',');
							}
						}
						com.bramenex.Setting.alarmHours = sb.toString();
						Setting.saveSetting(Launcher.this, "AlarmHours", sb.toString());
						com.bramenex.Setting.scheduleAlarm(Launcher.this);
					}
				})
				.setNegativeButton(getString(R.string.no), null)
				.show();
	}

	/** 任务栏图标开关后重新布局任务栏 */
	private void relayoutTaskBar() {
		if (taskBar != null) {
			taskBar.setBarParams(taskBarLayoutParams());
		}
		refreshAppBar();
	}

	public void toggleAudio() {
		com.bramenex.Setting.showAudio = !com.bramenex.Setting.showAudio;
		Setting.saveBoolSetting(this, "ShowAudio", com.bramenex.Setting.showAudio);
		Setting.putBoolFlag("ShowAudio", com.bramenex.Setting.showAudio);
		relayoutTaskBar();
	}

	public void toggleBattery() {
		com.bramenex.Setting.showBattery = !com.bramenex.Setting.showBattery;
		Setting.saveBoolSetting(this, "ShowBattary", com.bramenex.Setting.showBattery);
		Setting.putBoolFlag("ShowBattary", com.bramenex.Setting.showBattery);
		relayoutTaskBar();
	}

	public void toggleSignalIcon() {
		com.bramenex.Setting.showSignal = !com.bramenex.Setting.showSignal;
		Setting.saveBoolSetting(this, "ShowSignal", com.bramenex.Setting.showSignal);
		Setting.putBoolFlag("ShowSignal", com.bramenex.Setting.showSignal);
		relayoutTaskBar();
	}

	public void toggleWifiIcon() {
		com.bramenex.Setting.showWifi = !com.bramenex.Setting.showWifi;
		Setting.saveBoolSetting(this, "ShowWifi", com.bramenex.Setting.showWifi);
		Setting.putBoolFlag("ShowWifi", com.bramenex.Setting.showWifi);
		relayoutTaskBar();
	}

	public void toggleQQ() {
		com.bramenex.Setting.showQq = !com.bramenex.Setting.showQq;
		Setting.saveBoolSetting(this, "ShowQQ", com.bramenex.Setting.showQq);
		Setting.putBoolFlag("ShowQQ", com.bramenex.Setting.showQq);
		relayoutTaskBar();
	}

	public void toggleSystemSound() {
		Setting.soundEnabled = !Setting.soundEnabled;
		Setting.saveBoolSetting(this, "PlaySystemSound", Setting.soundEnabled);
		Setting.putBoolFlag("PlaySystemSound", Setting.soundEnabled);
	}

	public void toggleDoubleClickToOpen() {
		com.bramenex.Setting.doubleClickToOpen = !com.bramenex.Setting.doubleClickToOpen;
		Setting.saveBoolSetting(this, "DoubleClickToOpen", com.bramenex.Setting.doubleClickToOpen);
		Setting.putBoolFlag("DoubleClickToOpen", com.bramenex.Setting.doubleClickToOpen);
	}

	/** 开机动画开关 */
	public void toggleBootAnimation() {
		com.bramenex.Setting.showBootAnimation = !com.bramenex.Setting.showBootAnimation;
		Setting.saveBoolSetting(this, "ShowBootAnimation", com.bramenex.Setting.showBootAnimation);
		Setting.putBoolFlag("ShowBootAnimation", com.bramenex.Setting.showBootAnimation);
	}

	/** 屏幕方向 ScreenLandscape / ScreenPortrait / ScreenAuto */
	public void setOrientation(String mode) {
		com.bramenex.Setting.currentOrientation = mode;
		Setting.saveSetting(this, "CurrentOrientation", mode);
		Setting.setExclusiveFlag("ScreenLandscape,ScreenPortrait,ScreenAuto", mode);
		applyOrientation(mode);
	}

	private void applyOrientation(String mode) {
		if ("ScreenLandscape".equals(mode)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if ("ScreenPortrait".equals(mode)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/** 悬浮任务栏开关 */
	public void toggleFloatBar() {
		com.bramenex.Setting.isShowFloatBar = !com.bramenex.Setting.isShowFloatBar;
		Setting.saveBoolSetting(this, "IsShowFloatBar", com.bramenex.Setting.isShowFloatBar);
		Setting.putBoolFlag("IsShowFloatBar", com.bramenex.Setting.isShowFloatBar);
		showFloatBar(com.bramenex.Setting.isShowFloatBar);
	}

	/** 把悬浮任务栏加到（或移出）其他应用之上的窗口；没有悬浮窗权限时先去申请 */
	private void showFloatBar(boolean show) {
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		if (!show) {
			if (floatingView != null) {
				try {
					wm.removeView(floatingView);
				} catch (Exception e) {
				}
				floatingView = null;
			}
			return;
		}
		if (floatingView != null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !android.provider.Settings.canDrawOverlays(this)) {
			try {
				startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName())), REQ_OVERLAY);
			} catch (Exception e) {
			}
			return;
		}
		sLayoutParams = new WindowManager.LayoutParams();
		sLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		sLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		sLayoutParams.format = PixelFormat.TRANSLUCENT;
		sLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		sLayoutParams.width = Setting.screenWidth;
		sLayoutParams.height = Setting.titleBarHeight;
		FloatBarLayout bar = new FloatBarLayout(this, new AbsoluteLayout.LayoutParams(Setting.screenWidth, Setting.titleBarHeight, 0, 0), wm);
		try {
			wm.addView(bar, sLayoutParams);
			floatingView = bar;
		} catch (Exception e) {
			floatingView = null;
		}
	}

	/** 通知气泡的皮肤：选一张图 */
	public void showBubbleChooser() {
		startPick(TARGET_BUBBLE, false, 0, 0);
	}

	/** 通知使用权设置 */
	public void showNotificationDialog() {
		confirm(R.string.core_notification_access, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				startIntentSafely(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), null);
			}
		});
	}

	/** 确认后恢复默认的字体、壁纸与风格 */
	public void showRestoreDefaultDialog() {
		confirm(R.string.core_confirm_restore, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				com.bramenex.Setting.resetDesktopFont(Launcher.this);
				com.bramenex.Setting.resetWallpaper(Launcher.this);
				com.bramenex.Setting.clearCaches(Launcher.this);
				com.bramenex.Setting.loadSettings(Launcher.this);
				reloadAll();
			}
		});
	}

	// ------------------------------------------------------------------ 应用、下载、分享、远程桌面

	/** 装了就启动，否则打开下载地址 */
	public void openUrlOrApp(String pkg, String downloadUrl, String title) {
		Intent launch = TextUtils.isEmpty(pkg) ? null : getPackageManager().getLaunchIntentForPackage(pkg);
		if (launch != null) {
			startIntentSafely(launch, null);
		} else if (!TextUtils.isEmpty(downloadUrl)) {
			if (downloadUrl.toLowerCase(Locale.getDefault()).endsWith(".apk")) {
				downloadWithPrompt(downloadUrl, "apk|" + (title == null ? "" : title), true, this);
			} else {
				openWindow(new WindowsIE(this, createWindowLayoutParams()), "WindowsIE",
						TextUtils.isEmpty(title) ? getString(R.string.DeskIE) : title, downloadUrl);
			}
		}
	}

	/** 交给下载服务下载，按需打开下载窗口 */
	public void downloadWithPrompt(String url, String type, boolean showWindow, Context c) {
		DownloadUtils.startDownloadService(url, type, this, showWindow);
		if (showWindow) {
			DownloadUtils.getDownloadWindow(this);
		} else {
			showLoadToast();
		}
	}

	/** 下载文件到下载目录 */
	public void download(String url, String fileName, boolean showWindow, DownloadTask.DownloadCallback callback, Context c) {
		DownloadTask task = new DownloadTask(this, url, com.bramenex.Setting.windowsDownloadDir, showWindow);
		if (!TextUtils.isEmpty(fileName)) {
			task.setFilePath(com.bramenex.Setting.windowsDownloadDir + fileName);
		}
		task.setCallback(callback);
		task.start();
		if (showWindow) {
			showLoadToast();
		}
	}

	private void showLoadToast() {
		if (loadToast == null) {
			loadToast = new LoadToast(this);
			loadToast.setText(getString(R.string.downloading));
		}
		loadToast.show();
	}

	/** 没有下载任务时收起下载提示 */
	public void dismissLoadToast() {
		if (loadToast != null) {
			LoadToast toast = loadToast;
			loadToast = null;
			toast.dismiss();
		}
	}

	public void hideLoadToast() {
		if (loadToast != null) {
			LoadToast toast = loadToast;
			loadToast = null;
			toast.hideLoading();
		}
	}

	/** 分享新闻 */
	public void share(String url, String text, String title, String imageUrl) {
		MobileToolUtils.shareText(this, url, title + " " + text);
	}

	/** 浏览器分享菜单"分享给朋友" */
	public void launchTarget(Object shareTarget) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(shareTarget));
		startIntentSafely(Intent.createChooser(intent, getString(R.string.share)), null);
	}

	/** 浏览器分享菜单：把网页发到 value（"标题_群号"）的群里 */
	public void handleAction(Object shareTarget, String value) {
		if (value == null || !value.contains("_")) {
			return;
		}
		String groupId = value.substring(value.lastIndexOf('_') + 1);
		for (QQGroupListInfo group : getQQGroupList2()) {
			if (groupId.equals(group.getGroupID())) {
				openQQChatWindowFor(Setting.userName, group);
				MainChatPanel panel = getQQBaseChatWnd();
				if (panel != null) {
					panel.selectContact(group, String.valueOf(shareTarget));
				}
				return;
			}
		}
	}

	/** 新建或编辑远程桌面书签 */
	public void connectRemoteDesktop(BookmarkBase bookmark, ResultCallback callback) {
		openWindow(new RemoteDesktopEditWindow(this, bookmark, callback), "RemoteDesktopEdit", codeTitle("DeskRemoteConnect"), "");
	}

	// ------------------------------------------------------------------ 桌面功能

	/** 桌面功能代码对应的字符串资源（与代码同名） */
	private String codeTitle(String code) {
		String title = Setting.getLocalizedString(this, code);
		return title == null || title.equals("null") ? code : title;
	}

	/**
	 * 执行桌面功能："#Intent;action=android.wincustome.代码[##名称];end"。代码来自 Setting.buildDesktopIconMap，
	 * 还有自定义文件夹、文件快捷方式、网址图标与清理内存。
	 */
	public void handleShortcutAction(View v, ShortcutInfo info, String intentUri) {
		hideStartMenu();
		if (intentUri == null) {
			return;
		}
		String value = intentUri;
		if (value.contains("android.wincustome.")) {
			value = value.substring(value.indexOf("android.wincustome.") + "android.wincustome.".length());
		}
		if (value.contains(";")) {
			value = value.substring(0, value.indexOf(";"));
		}
		String raw = value;
		value = Uri.decode(value);
		String label = "";
		if (value.contains("##")) {
			label = value.substring(value.indexOf("##") + 2);
			value = value.substring(0, value.indexOf("##"));
		}
		String title = info != null && info.title != null ? info.title.toString() : (label.equals("") ? codeTitle(value) : label);
		if (value.startsWith("CustomeFolder")) {
			addFrame(new AppGridWindow(this, createWindowLayoutParams()), "Wnd_AppGrid", title,
					v instanceof ImageButtonEx && v.getTag() instanceof ShortcutInfo ? v : "", createWindowLayoutParams());
			refreshAppBar();
		} else if (value.startsWith("CustomeFileFolder")) {
			String path = Setting.urlDecode(raw.substring("CustomeFileFolder".length())).split("\\^")[0].replace("##", "");
			openFilePath(path, title);
		} else if (value.startsWith("DesktopIcon_")) {
			String custom = Setting.urlDecode(raw.substring("DesktopIcon_".length()));
			String target = custom.contains("^") ? custom.substring(custom.indexOf('^') + 1) : custom;
			if (target.startsWith("map://")) {
				openWindow(new MapNavigator(this, createWindowLayoutParams()), "MapNavigator", title, "");
			} else if (target.contains("://")) {
				openWindow(new WindowsIE(this, createWindowLayoutParams()), "WindowsIE", title, target);
			} else if (target.contains("/")) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setComponent(ComponentName.unflattenFromString(target));
				startIntentSafely(intent, v);
			}
		} else if (value.equals("DeskMyComputer")) {
			openComputer();
		} else if (value.equals("DeskControlPanel")) {
			openControlPanel();
		} else if (value.equals("DeskConfig")) {
			showMobileConfigWnd();
		} else if (value.equals("RecycleClear")) {
			openWindow(new MyComputer(this, createWindowLayoutParams()), "MyComputer", codeTitle("RecycleClear"), Setting.recycleBinDir);
		} else if (value.equals("MenuApplist")) {
			openInstalledApps();
		} else if (value.equals("DeskIE")) {
			openWindow(new WindowsIE(this, createWindowLayoutParams()), "WindowsIE", codeTitle("DeskIE"), "");
		} else if (value.equals("DeskPhone")) {
			startIntentSafely(new Intent(Intent.ACTION_DIAL), v);
		} else if (value.equals("DeskMessage")) {
			Intent sms = new Intent(Intent.ACTION_MAIN);
			sms.addCategory(Intent.CATEGORY_APP_MESSAGING);
			startIntentSafely(sms, v);
		} else if (value.equals("DeskThemeCenter")) {
			WindowLauncher.showThemeCenter(this);
		} else if (value.equals("DeskWallpaper")) {
			showWallpaperCenter2();
		} else if (value.equals("DeskFont")) {
			openWindow(new com.bramenex.FontSettingWindow2(this, createWindowLayoutParams()), "DeskFont", codeTitle("DeskFont"), "");
		} else if (value.equals("DeskThemeDiy")) {
			WindowLauncher.showMakeTheme(this);
		} else if (value.equals("DeskTheme")) {
			openWindow(new ThemeCenterWindow(this, createWindowLayoutParams(), "local", Setting.userName), "MobileThemeLocal", codeTitle("DeskTheme"), "");
		} else if (value.equals("wallpaper_vedio")) {
			WindowLauncher.showVideoWallpaperCenter(this);
		} else if (value.equals("Forum")) {
			WindowLauncher.showMobileCircleWindow(this);
		} else if (value.equals("DeskRemoteConnect")) {
			openWindow(new RemoteDesktopWindow(this, createWindowLayoutParams()), "RemoteDesktop", codeTitle("DeskRemoteConnect"), "");
		} else if (value.equals("downloadwnd")) {
			DownloadUtils.getDownloadWindow(this);
		} else if (value.equals("group_search")) {
			MobileToolUtils.showSearchCenter(this);
		} else if (value.equals("classic_game")) {
			showClassicGames();
		} else if (value.equals("desktop_pet")) {
			WindowLauncher.showPetWindow(this);
		} else if (value.equals("DeskMusicVideo")) {
			openWindow(new com.bramenex.MusicPlayWindow(this, createWindowLayoutParams()), "MusicPlay", codeTitle("DeskMusicVideo"), "");
		} else if (value.equals("BaiduRecommend")) {
			openWindow(new DesktopIconWindow(this, createWindowLayoutParams()), "DesktopIcon", codeTitle("BaiduRecommend"), "");
		} else if (value.equals("DeskEasyLife")) {
			openWindow(new MapNavigator(this, createWindowLayoutParams()), "MapNavigator", codeTitle("DeskEasyLife"), "");
		} else if (value.equals("ClearMemory")) {
			clearMemory();
		}
	}

	/** 文件夹在"我的电脑"里打开，文件交给系统 */
	private void openFilePath(String path, String title) {
		File file = new File(path);
		if (file.isDirectory()) {
			openWindow(new MyComputer(this, createWindowLayoutParams()), "MyComputer", title, path);
		} else if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
			String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.getDefault()));
			intent.setDataAndType(fileUri(file), type == null ? "*/*" : type);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startIntentSafely(intent, null);
		} else {
			ToastUtils.show(getString(R.string.core_file_missing));
		}
	}

	/** 经典游戏：扫雷、俄罗斯方块、2048 */
	private void showClassicGames() {
		Object[] items = new Object[]{
				getString(R.string.wnd_saolei) + ":saolei",
				getString(R.string.wnd_tetris) + ":tetris",
				getString(R.string.header) + ":2048"};
		popupMenu(items, new ResultCallback() {
			@Override
			public void onResult(Object command) {
				String item = command.toString();
				GameInfo gameInfo = new GameInfo();
				if (item.equals("saolei")) {
					gameInfo.gameType = 0;
					GameLauncher.openMineClearance(Launcher.this, gameInfo);
				} else if (item.equals("tetris")) {
					gameInfo.gameType = 1;
					GameLauncher.openTetris(Launcher.this, gameInfo);
				} else if (item.equals("2048")) {
					gameInfo.gameType = 2;
					GameLauncher.open2048(Launcher.this, gameInfo);
				}
			}
		});
	}

	/** 结束后台进程，提示释放了多少内存 */
	public void clearMemory() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		if (am == null) {
			return;
		}
		ActivityManager.MemoryInfo before = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(before);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				if (p.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE && p.pkgList != null) {
					for (String pkg : p.pkgList) {
						if (!pkg.equals(getPackageName())) {
							am.killBackgroundProcesses(pkg);
						}
					}
				}
			}
		}
		ActivityManager.MemoryInfo after = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(after);
		long freed = Math.max(0, after.availMem - before.availMem) / (1024 * 1024);
		ToastUtils.show(getString(R.string.core_memory_cleared, freed));
	}

	// ---- end core ----

	// ---- part setting ----
	// ---- end setting ----

	// ---- part sharedA ----
	// ---- end sharedA ----

	// ---- part sharedB ----
	// ---- end sharedB ----

	// ---- part control ----
	// ---- end control ----

	// ---- part rootA ----
	// ---- end rootA ----

	// ---- part rootB ----
	// ---- end rootB ----

	// ---- part launcher ----
	// ---- end launcher ----

	// ---- part services ----
	// ---- end services ----

	// ---- part games ----
	// ---- end games ----

	// ---- part circle ----
	// ---- end circle ----

	// ---- part circlesub ----
	// ---- end circlesub ----
}
