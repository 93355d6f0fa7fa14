/*
 * Builds the classic (non-Windows 10) start menu panel: an avatar, a column of shortcut buttons
 * read from a string array, a search box, a settings button, a pinned/all-apps toggle and a
 * one-column app grid. Both constructors run init, which adds the avatar and background, calls
 * buildViews and then starts the first data load. onDataChanged fills both app tables on a
 * background executor through loadApps. It then posts to uiHandler, which resets the toggle to
 * pinned mode and gives the grid a new adapter over the pinned table. Becoming visible triggers
 * the same reload, and the toggle button switches the grid between allApps and pinnedApps.
 */
package com.bramenex.control;

import com.ixvaria.theme.ThemeManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.download.DownloadUtils;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.ToolActions;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.control.AlwaysMarqueeTextView;
import com.sollanix.control.FontedTextView;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

import java.util.Map;

/**
 * 开始菜单页面（非Windows10样式）。
 */
public class StartMenuPage extends AppMenuLayout {
    /**
     * 上下文。
     */
    private Context context16;
    /**
     * 应用列表（全部）。
     */
    private NoSortHashtable allApps = new NoSortHashtable();
    /**
     * 应用列表（固定或常用）。
     */
    private NoSortHashtable pinnedApps;
    /**
     * Size and offset values handed to addResImageView for the avatar, taken from scaled 199 and
     * the global avatarTop and avatarSize settings.
     */
    private int logoWidth;
    private int logoHeight;
    private int logoPaddingX;
    private int logoPaddingY;
    /**
     * Bounds of this page, derived from its layout params in init; buildViews measures the toggle
     * button's y position up from its height.
     */
    private Setting.LayoutBounds sizeInfo;
    /**
     * 主视图(<see cref="GridView"/>)。
     */
    private GridView appGrid;
    /**
     * 背景图片。
     */
    private MyImageView backgroundImage;
    /**
     * 头像图片。
     */
    private MyImageView headIcon;
    /**
     * 应用搜索框。
     */
    private TextView searchBox;
    /**
     * 切换按钮（固定应用/所有应用）。
     */
    private ImageButtonEx toggleButton;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the page; the background loader posts here so the grid adapter is replaced on
     * that thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 切换后回到固定应用模式
            showingAllApps = true;
            // The flag is forced to true first because toggleMode flips it. After every reload the
            // page therefore lands in pinned mode, with the toggle showing the AppGroupAll label
            // and the next icon, whatever mode it was in before.
            toggleMode();
            // 设置视图
            if (appGrid != null) {
                // 设置应用列表
                appGrid.setAdapter(new AppListAdapter(context16, pinnedApps));
            }
        }
    };

    /**
     * 是否显示全部应用。
     */
    private boolean showingAllApps = false;

    /**
     * 构造函数。
     *
     * @param context Activity上下文
     * @param rect    布局参数
     */
    public StartMenuPage(Context context, AbsoluteLayout.LayoutParams rect) {
        super(context, rect);
        // Uses the launcher's root layout as the content container when a launcher instance
        // exists, otherwise the inherited contentView.
        ViewGroup top = contentView;
        if (Launcher.getInstance(context) != null) {
            top = Launcher.getInstance(context).rootLayout;
        }
        init(context, rect, top);
    }

    /**
     * 初始化开始菜单页。
     *
     * @param context Activity上下文
     * @param rect    布局参数
     * @param top     显示内容的容器ViewGroup
     */
    private void init(Context context, AbsoluteLayout.LayoutParams rect, ViewGroup top) {
        // Shared by both constructors, so the order of steps matters. buildViews needs context16
        // and sizeInfo, and onLayoutChanged needs backgroundImage and headIcon. The toggle button
        // must exist before the asynchronous first reload reaches uiHandler.
        context16 = context;
        contentView = top;
        this.setLayoutParams(rect);
        sizeInfo = Setting.getBounds(rect);
        // Keeps the pinned table non-null before the first load finishes, so if loadApps throws,
        // uiHandler still binds an empty table.
        if (pinnedApps == null) {
            pinnedApps = new NoSortHashtable();
        }
        // 设置图片
        logoWidth = Setting.scaleSmall(199);
        logoHeight = Setting.avatarTop;
        logoPaddingX = Setting.avatarSize;
        logoPaddingY = Setting.avatarSize;
        headIcon = com.bramenex.Setting.addResImageView(context, this, R.drawable.lockscreen_logo1, logoWidth, logoHeight, logoPaddingX, logoPaddingY);
        headIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);//截取创建最适合给定维度的居中图
        // 设置图片点击
        headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored user name opens the launcher's user center; without one the login
                // screen is shown instead.
                if (Setting.isUserNameSet()) {
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).openUserCenter();
                    }
                } else {
                    MobileToolUtils.showLogin(context);
                }
            }
        });
        // 记录按下位置
        headIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Stores the raw screen position of each press in Setting.popupX/popupY and
                // returns false, so the click listener still receives the tap.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    Setting.popupX = (int) ev.getRawX();
                    Setting.popupY = (int) ev.getRawY();
                }
                return false;
            }
        });
        // 背景图
        backgroundImage = com.bramenex.Setting.addResImageView(context, this, com.bramenex.Setting.resolveThemeResId(context, R.drawable.startmenu_bg), 0, 0, rect.width, rect.height);

        // 构建控件
        buildViews();
        // 重载数据
        onDataChanged();
        // 焦点
        setFocusableInTouchMode(false);
        setFocusable(false);
        // 设置头像
        loadHeadImage();
        // Applies the current tint and alpha right after the background and avatar exist.
        onLayoutChanged();
        // 设置
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).onStartMenuClicked();
                }
            }
        });
    }

    /**
     * 开始菜单页的构造函数。
     *
     * @param context    Activity上下文
     * @param rect       窗口布局参数
     * @param contentVeg 父控件（从开始菜单容器继承过来的）
     */
    StartMenuPage(Context context, AbsoluteLayout.LayoutParams rect, ViewGroup contentVeg) {
        super(context, rect);
        init(context, rect, contentVeg);
    }

    /**
     * 加载头像图片。
     */
    private void loadHeadImage() {
        // Only a non-empty head image value is passed to Glide; otherwise the bundled logo set in
        // init stays.
        String headImage = Setting.loadUserInfo(context16).HeadIMG;
        if (!TextUtils.isEmpty(headImage)) {
            if (context16 != null) {
                // 设置头像
                GlideUtil.loadImage(context16.getApplicationContext(), headImage, headIcon);
            }
        }
    }

    /**
     * 切换显示模式（全部应用/固定应用）。
     */
    private void toggleMode() {
        // In all-apps mode the toggle reads TaskBack with the previous icon, and in pinned mode it
        // reads AppGroupAll with the next icon. This uses toggleButton, so it must not run before
        // buildViews.
        showingAllApps ^= true;
        TextView label = toggleButton.getTextView();
        int titleRes;
        if (showingAllApps) {
            titleRes = R.string.TaskBack;
        } else {
            titleRes = R.string.AppGroupAll;
        }
        label.setText(context16.getString(titleRes));
        toggleButton.getImageView().setImageBitmap(Setting.getDrawableBitmap(context16, showingAllApps ? R.drawable.previous : R.drawable.next));
    }

    /**
     * 从窗口分离时触发。
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 显示/隐藏时触发。
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        //刷新布局
        refreshLayout();
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * 显示时重新加载应用列表。
     */
    @Override
    public void setVisibility(int visibility) {
        // Only VISIBLE starts a reload, a stat report and taskbar unfocus; INVISIBLE and GONE go
        // straight to the superclass. Because the reload is asynchronous, the grid keeps its
        // previous list until uiHandler runs.
        if (visibility != View.INVISIBLE && visibility == View.VISIBLE) {
            // 加载列表
            this.onDataChanged();
            // 上报统计
            if (Setting.statEnabled) {
                Setting.reportEvent(context16, "startmenu");
            }
            if (Launcher.getInstance(context16) != null) {
                Launcher.getInstance(context16).setTaskbarFocus(false);
            }
        }
        super.setVisibility(visibility);
    }

    /**
     * 刷新布局，目前无需处理。
     */
    private void refreshLayout() {
    }

    /**
     * 构建开始菜单页所有视图。
     */
    private void buildViews() {
        // 推荐项按钮
        String[] appsNames = context16.getResources().getStringArray(R.array.ex_ar_recom);
        // 按钮纵坐标
        int buttonTop = Setting.scaleSmall(Setting.systemStyle == Setting.SystemStyle.Vista ? 48 : 60) + Setting.topInset;
        // Shortcut buttons form one column at a fixed x. The starting y is scaled 48 under the
        // Vista style and scaled 60 otherwise, plus the top inset.
        int leftPadding = Setting.scaleSmall(172) + Setting.paddingSmall;
        // 按钮高度
        int buttonHeight = Setting.scaleSmall(36);
        // 按钮宽度
        int buttonWidth = Setting.scaleSmall(94) + (Setting.wideButtons ? 2 : 0);
        // 应用按钮
        int textColor = com.bramenex.Setting.isLightTheme(context16) ? Color.BLACK : Color.WHITE;
        // One button per entry of the ex_ar_recom array, each tagged with its index. buttonTop
        // grows by the height reported for the button just added, so the buttons stack without
        // gaps.
        for (int i = 0; i < appsNames.length; i++) {
            ImageButtonEx button0 = new ImageButtonEx(context16, appsNames[i], R.drawable.clearbg, 0, 0, false);
            button0.setTextColor(textColor);
            this.addView(button0, new AbsoluteLayout.LayoutParams(buttonWidth, buttonHeight, leftPadding, buttonTop));
            buttonTop += Setting.getBounds(button0).height;
            button0.setTag(i);
            // 设置图标文本点击
            button0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag index selects the action. 0, 3, 4 and 5 call a Launcher method when
                    // an instance exists; 1 opens the search center, 2 the download window, 6 the
                    // radar tool and 7 showMainMenu. Indices above 7 do nothing. Entries 0, 3 and
                    // 5 then call dismiss, 1, 2 and 4 call dismissContent(false), and 6 and 7 call
                    // neither. Any exception is swallowed.
                    try {
                        String stindex = v.getTag().toString();
                        int indexs = Integer.parseInt(stindex);
                        if (indexs == 0) {
                            if (Launcher.getInstance(context16) != null) {
                                Launcher.getInstance(context16).openComputer();
                            }
                            dismiss();
                        } else if (indexs == 1) {
                            MobileToolUtils.showSearchCenter(context16);
                            dismissContent(false);
                        } else if (indexs == 2) {
                            DownloadUtils.getDownloadWindow(context16);
                            dismissContent(false);
                        } else if (indexs == 3) {
                            if (Launcher.getInstance(context16) != null) {
                                Launcher.getInstance(context16).openInstalledApps();
                            }
                            dismiss();
                        } else if (indexs == 4) {
                            if (Launcher.getInstance(context16) != null) {
                                Launcher.getInstance(context16).showQQGuide();
                            }
                            dismissContent(false);
                        } else if (indexs == 5) {
                            if (Launcher.getInstance(context16) != null) {
                                Launcher.getInstance(context16).openFileManager();
                            }
                            dismiss();
                        } else if (indexs == 6) {
                            ToolActions.openRadar(context16);
                        } else if (indexs == 7) {
                            // 全部应用
                            showMainMenu();
                        }
                    } catch (Exception ignored) {

                    }
                }
            });
        }
        // 底部一行的纵坐标
        int bottomHeight = Setting.scaleSmall(32) * 10 + Setting.scaleSmall(26) + Setting.scaleSmall(36);
        // 应用搜索框
        searchBox = new FontedTextView(context16);
        searchBox.setBackgroundResource(R.drawable.start_search_shape);
        searchBox.setGravity(Gravity.CENTER_VERTICAL);
        searchBox.setTextColor(Color.parseColor("#666666"));
        searchBox.setTextSize(10);
        Drawable mSearchDrawable = context16.getResources().getDrawable(R.drawable.qqmainsearch);
        mSearchDrawable.setBounds(0, 0, Setting.scaleSmall(25), Setting.scaleSmall(25));  //左、上偏移为0，宽高为25
        searchBox.setCompoundDrawables(null, null, mSearchDrawable, null);//只放右边
        searchBox.setText(context16.getString(R.string.search_tip2));
        searchBox.setSingleLine();
        // 超长文本末尾省略
        searchBox.setEllipsize(TextUtils.TruncateAt.END);
        searchBox.setPadding(Setting.paddingMedium, 0, Setting.paddingMedium, 0);
        // 搜索页面点击监听
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobileToolUtils.showSearchCenter(context16);
            }
        });
        // The search box is 167 by 30 scaled units at x = 5. Its bounds are then read back so the
        // settings button sits 10 scaled units past its right edge on the same row.
        this.addView(searchBox, new AbsoluteLayout.LayoutParams(Setting.scaleSmall(167), Setting.scaleSmall(30), Setting.scaleSmall(5), bottomHeight));
        // 设置按钮，位于搜索框右侧
        Setting.LayoutBounds searchInfo = Setting.getBounds(searchBox);
        String title = context16.getString(R.string.setting);
        MenuButton button1 = new MenuButton(context16, R.drawable.btn_config, title, new AbsoluteLayout.LayoutParams(Setting.scaleSmall(88), Setting.scaleSmall(32), searchInfo.right + Setting.scaleSmall(10), bottomHeight));
        button1.setLabelColor(Color.WHITE);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the launcher's settings page only when a launcher instance exists.
                if (Launcher.getInstance(context16) != null) {
                    Launcher.getInstance(context16).showPage(Launcher.getInstance(context16).getSettingsPage());
                }
            }
        });
        this.addView(button1);
        // 底部按钮
        // 应用模式切换按钮
        String toggleTitle = context16.getString(R.string.AppGroupAll);
        int buttonSize = Setting.buttonSize;
        toggleButton = new ImageButtonEx(context16, toggleTitle, R.drawable.next, buttonSize, buttonSize, false);
        // The toggle button is measured 86 scaled units up from the page height in sizeInfo, not
        // from the bottom row.
        this.addView(toggleButton, new AbsoluteLayout.LayoutParams(Setting.scaleSmall(152), Setting.buttonSize, Setting.scaleSmall(12), sizeInfo.height - Setting.scaleSmall(86)));
        // 应用模式切换事件
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMode();
                // 设置数据源
                if (appGrid != null) {
                    // A new adapter is needed on every toggle because an adapter keeps the table
                    // it was built with: allApps in all-apps mode, pinnedApps otherwise.
                    appGrid.setAdapter(new AppListAdapter(context16, showingAllApps ? allApps : pinnedApps));
                }
            }
        });
        // 初始化视图
        try {
            // If creating the grid runs out of memory, buildViews returns here. The grid, its
            // listeners, the page's clickable flag and touch listener, and the final refreshLayout
            // call are then never set up; the appGrid null checks in the toggle and uiHandler keep
            // those paths running.
            appGrid = new GridView(context16);
        } catch (OutOfMemoryError err) {
            return;
        }
        if (appGrid != null) {
            //设置列数为1
            appGrid.setNumColumns(1);
        }
        // App的点击事件
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Items are SystemInfo.PInfo entries from the bound table; launching uses
                    // their pname and cname, and any failure is ignored.
                    SystemInfo.PInfo info = (SystemInfo.PInfo) parent.getItemAtPosition(position);
                    // 启动应用
                    ThemeManager.launchApp(context16, info.pname, info.cname);
                } catch (Exception ignored) {
                }
            }
        });
        // 长按
        appGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens showAppMenu for the pressed item and returns true, so the long press is
                // consumed and no item click follows.
                SystemInfo.PInfo info = (SystemInfo.PInfo) parent.getItemAtPosition(position);
                StartMenuPage.this.showAppMenu(info);
                return true;
            }
        });
        // Records the press position for the grid the same way as for the avatar, returning false
        // so item clicks still work.
        appGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    Setting.popupX = (int) ev.getRawX();
                    Setting.popupY = (int) ev.getRawY();
                }
                return false;
            }
        });
        if (appGrid != null) {
            // One column, 152 scaled units wide at (8, 24) scaled, with a height of scaleSmall(32)
            // times ten minus the small padding.
            this.addView(appGrid, new AbsoluteLayout.LayoutParams(Setting.scaleSmall(152), Setting.scaleSmall(32) * 10 - Setting.paddingSmall,
                    Setting.scaleSmall(8), Setting.scaleSmall(24)));
        }
        // 消费空白处的点击
        this.setClickable(true);
        // setClickable makes the page itself take taps on empty areas, and this listener records
        // their position like the grid and avatar listeners do.
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    Setting.popupX = (int) ev.getRawX();
                    Setting.popupY = (int) ev.getRawY();
                }
                return false;
            }
        });
        // 刷新样式
        refreshLayout();
    }

    /**
     * 加载列表。
     */
    private void loadApps() {
        // This runs on a background thread. Both lists are built into new tables and assigned to
        // the fields only at the end.
        try {
            // 获取全部已安装应用
            NoSortHashtable allApps = SystemInfo.getAppTable(context16);
            // 单独加载固定或最近使用的应用
            NoSortHashtable pinnedApps = new NoSortHashtable();
            // 读取已固定的应用
            String apps = Setting.readSetting(context16, "StartMenuAppList", "");
            // Pinned entries are stored comma-separated. Only entries containing "^" count, and
            // the text before the first "^" must equal "pname:cname" of an installed app. For
            // example, "com.a:com.a.Main^x" matches package com.a with class com.a.Main. An empty
            // setting splits into one empty entry and pins nothing.
            String[] appArray = apps.split(",");
            for (int i = 0; i < appArray.length; i++) {
                String app = appArray[i];
                if (app.contains("^")) {
                    String pk = app.split("\\^")[0];
                    for (int j = 0; j < allApps.size(); j++) {
                        SystemInfo.PInfo info = (SystemInfo.PInfo) allApps.getByIndex(j);
                        String pk2 = info.pname + ":" + info.cname;
                        if (pk.equals(pk2)) {
                            pinnedApps.put(pk, info);
                            break;
                        }
                    }
                }
            }
            // When no stored entry matched, falls back to the launch statistics from AppIntents,
            // matched on package name only rather than pname:cname.
            if (pinnedApps.size() <= 0) {
                // 默认方案：使用最常启动的应用
                Map.Entry[] statAppList = AppIntents.getAppExecuteStats(context16);
                if (statAppList != null) {
                    int pinnedCount = 0;
                    for (int i = 0; i < statAppList.length; i++) {
                        String pname = statAppList[i].getKey().toString();
                        // 和应用程序核对
                        if (pinnedCount > 6) {
                            break;
                        }
                        for (int j = 0; j < allApps.size(); j++) {
                            SystemInfo.PInfo item = (SystemInfo.PInfo) allApps.getByIndex(j);
                            if (pname.equals(item.pname)) {
                                if (!pinnedApps.containsKey(item.pname)) {
                                    pinnedApps.put(item.pname, item);
                                    pinnedCount++;
                                    break;
                                }
                            }
                        } // end for j
                    } // end for i
                }
            }
            // An exception anywhere above leaves both fields as they were; onDataChanged still
            // messages uiHandler, which rebinds whatever pinnedApps holds.
            this.allApps = allApps;
            this.pinnedApps = pinnedApps;
        } catch (Exception ignored) {
        }
    }

    /**
     * 在后台重新加载应用列表。
     */
    @Override
    public void onDataChanged() {
        // 加载应用
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadApps();
                // The empty message alone makes uiHandler reset pinned mode and rebind the grid;
                // it is sent even when loadApps failed.
                uiHandler.sendMessage(Message.obtain());
            }
        });
    }

    /**
     * 样式变化。
     */
    @Override
    public void onLayoutChanged() {
        // 透明度
        backgroundImage.setAlpha(com.bramenex.Setting.useAppBarTint ? com.bramenex.Setting.appBarAlpha : 255);
        // With app bar tint on, the background and avatar take appBarAlpha and a MULTIPLY filter
        // of appBarColor; with it off they go back to full opacity 255 and no filter.
        headIcon.setAlpha(com.bramenex.Setting.useAppBarTint ? com.bramenex.Setting.appBarAlpha : 255);
        //过滤颜色
        PorterDuffColorFilter mIconBgFilter = new PorterDuffColorFilter(com.bramenex.Setting.appBarColor, PorterDuff.Mode.MULTIPLY);
        backgroundImage.setColorFilter(com.bramenex.Setting.useAppBarTint ? mIconBgFilter : null);
        headIcon.setColorFilter(com.bramenex.Setting.useAppBarTint ? mIconBgFilter : null);
    }

    /**
     * 列表适配器。
     */
    private class AppListAdapter extends SafeAdapter {
        /**
         * 应用集合。
         */
        private NoSortHashtable apps;

        /**
         * 返回项数。
         */
        @Override
        public int getCount() {
            // Counts the table passed at construction; a table later assigned to allApps or
            // pinnedApps only shows once a new adapter is set.
            return apps.size();
        }

        /**
         * 构造函数。
         */
        public AppListAdapter(Context context, NoSortHashtable all) {
            apps = all;
        }

        /**
         * 获取项目。
         */
        @Override
        public Object getItem(int index) {
            // Positions map to the table's insertion order through getByIndex; the grid's click
            // handlers cast the result to SystemInfo.PInfo.
            return apps.getByIndex(index);
        }

        /**
         * 获取项目的ID。
         */
        @Override
        public long getItemId(int index) {
            // The position doubles as the ID, so IDs are not tied to a particular app once the
            // table changes.
            return index;
        }

        /**
         * 获取视图。
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is built only when no view is recycled: a size40 square icon with small
            // padding and a black single-line marquee label, with the holder kept in the row's
            // tag. Reused rows read the holder back from that tag.
            AppViewHolder holder;
            View result;
            // 检查列表
            if (convertView == null) {
                // 列表容器（水平）
                LinearLayout row = new LinearLayout(context16);
                result = row;
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                holder = new AppViewHolder();
                // 图标
                holder.icon = new MyImageView(context16);
                holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.size40, Setting.size40));
                holder.icon.setPadding(Setting.paddingSmall, Setting.paddingSmall, Setting.paddingSmall, Setting.paddingSmall);
                row.addView(holder.icon);
                // 标签
                holder.label = Setting.addMarqueeText(context16, row, "", 0, 0, 0, 0);
                holder.label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.label.setTextColor(Color.BLACK);
                holder.label.setSingleLine();
                holder.label.setTextSize(Setting.scaleMedium(12));
                row.addStatesFromChildren();
                // 附加控件
                result.setTag(holder);
            } else {
                result = convertView;
                holder = (AppViewHolder) convertView.getTag();
            }
            // 设置图标
            if (apps != null && apps.size() > position) {
                SystemInfo.PInfo item = (SystemInfo.PInfo) apps.getByIndex(position);
                if (item != null) {
                    holder.icon.setImageBitmap(SystemInfo.getAppIcon(context16, item));
                    holder.label.setText(item.appname);
                }
            }
            return result;
        }

        /**
         * 列表项结构。
         */
        private class AppViewHolder {
            public MyImageView icon;
            public AlwaysMarqueeTextView label;
        }
    }
}
