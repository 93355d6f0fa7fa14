/*
 * Builds a pop-up start-menu panel with three parts: a narrow side menu that widens when tapped,
 * an alphabetical app list with letter header rows and a letter-jump grid, and a grid of
 * resizable, draggable tiles held in magnetList. onDataChanged runs loadApps on a task executor;
 * loadApps assigns first letters, sorts, calls sortApps to insert header rows and the pinned start
 * apps, loads the tiles, and then posts the adapter update and tile drawing to the launcher's
 * handler. magnetList is the shared tile model: layout, drag, menu and add code change it, and
 * saveMagnets writes it to a serialized file. The constructors must build the background, then
 * call initViews, then setupChildViews, then onLayoutChanged.
 */
package com.bramenex.control;

import com.ixvaria.theme.ThemeManager;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bramenex.AppListAdapter;
import com.bramenex.PInfoComparator;
import com.bramenex.PinyinHelper;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.CellLayout;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.ShortcutInfo;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.TaskExecutors;
import com.bramenex.widget.MagnetImageView;
import com.bramenex.widget.ShortcutAndWidgetContainer;
import com.sollanix.control.EventPool;
import com.sollanix.control.FavorApplication;
import com.sollanix.control.FontedTextView;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.IconCache;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.mobiletool.SystemInfo.PInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Panel state is split between the app-list side (appList, letterKeys, appAdapter) and the tile
 * side (magnetList, container, colors, dragView). All sizes come from params, the layout params
 * passed to the constructor.
 */
public class StartMenuView extends AppMenuLayout {
    /**
     * Shared by every instance and writable from outside. populateMagnets copies it into the first
     * three tile colours, and puts the initial value back if it has been set to 0.
     */
    public static int defaultColor = 0xff2675ec;
    private ShortcutAndWidgetContainer container;
    /**
     * Five icons, one per side-menu row. Their order must match menuLabels and the 0 to 4
     * positions handled by the side-menu click listener.
     */
    private int[] iconIds2 = new int[] {R.drawable.icon_startmenu11, R.drawable.icon_startmenu4,
            R.drawable.icon_startmenu3, R.drawable.icon_startmenu2, R.drawable.icon_startmenu1};
    /**
     * Kept for later sizing. The side column is width/10, the menu block is width/2.2 wide, and
     * the tile area starts at x = width/2.2.
     */
    private AbsoluteLayout.LayoutParams params;
    private AppListAdapter appAdapter;
    private PInfoComparator appComparator;
    /**
     * Built on the executor thread by loadApps. After sortApps it holds app rows mixed with header
     * rows whose appname is "Letter", with the start apps and their own header at the front.
     */
    private List<PInfo> appList;
    ListView menuListView;
    private ListView appListView;
    ImageView menuIconView;
    private PinyinHelper pinyinHelper;
    MenuAdapter menuAdapter;
    private Context context17;
    /**
     * Sort letters that have a header row in the list. showLetterGrid marks only these cells as
     * selected and clickable.
     */
    private List<String> letterKeys;
    MyImageView background;
    private FontedTextView titleView;
    /**
     * Tile being dragged. The drag callback in addMagnetView sets it, and ACTION_DRAG_ENDED clears
     * it, so it is non-null only during a drag.
     */
    MagnetImageView dragView;

    /**
     * Used when the launcher hosts the panel: its desktopLayout becomes contentView if a launcher
     * instance exists, and otherwise contentView is left unchanged.
     */
    public StartMenuView(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context, layoutParams);
        params = layoutParams;
        if (Launcher.getInstance(context) != null) {
            contentView = Launcher.getInstance(context).desktopLayout;
        }
        context17 = context;
        background = new MyImageView(context);
        // Added first so that every child added later draws above it, and sized to the whole panel
        // at its origin.
        addView(background, new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, 0, 0));
        background.setImageResource(R.drawable.bg_startmenu);
        // Five labels whose indices match iconIds2 and the side-menu click positions. They must be
        // set before initViews creates the MenuAdapter, because its getView reads them.
        menuLabels = new String[]{context.getString(R.string.MenuUserCenter),
                context.getString(R.string.DeskConfig), context.getString(R.string.menu_help),
                context.getString(R.string.menu_app_settings), context.getString(R.string.MenuReboot)};
        // initViews needs context17 and params already set; setupChildViews creates the tile
        // container that loadMagnets and the other tile methods depend on; onLayoutChanged needs
        // background.
        initViews();
        setupChildViews(context, layoutParams);
        onLayoutChanged();
    }

    /**
     * Same build as the first constructor, except that the caller supplies contentView instead of
     * taking it from the launcher.
     */
    public StartMenuView(Context context, AbsoluteLayout.LayoutParams layoutParams, ViewGroup parentView) {
        super(context, layoutParams);
        this.contentView = parentView;
        context17 = context;
        params = layoutParams;
        menuLabels = new String[]{context.getString(R.string.MenuUserCenter),
                context.getString(R.string.DeskConfig), context.getString(R.string.menu_help),
                context.getString(R.string.menu_app_settings), context.getString(R.string.MenuReboot)};
        background = new MyImageView(context);
        addView(background, new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, 0, 0));
        background.setImageResource(R.drawable.bg_startmenu);
        initViews();
        setupChildViews(context, layoutParams);
        onLayoutChanged();
    }

    /**
     * Repacks every tile from scratch. The container is emptied, then each tile in list order is
     * re-added at the first spot findCell reports for its span, so tiles fill gaps in list order
     * and earlier ones sit higher. The row count is set to the lowest bottom edge, and the new
     * positions are saved.
     */
    private void relayoutMagnets() {
        container.removeAllViews();
        // Child animation is on only while the views are re-added, so the moves animate and later
        // single changes do not.
        container.setAnimateChildren(true);
        int rows = 0;
        for (int index = 0; index < magnetList.size(); ++index) {
            PInfo info = magnetList.get(index);
            if (info != null) {
                int[] cell = findCell(info.spanX, info.spanY);
                info.cellX = cell[0];
                info.cellY = cell[1];
                // Bottom edge in rows. For example, a 2x2 tile placed at cellY 1 gives 1 + 2 = 3,
                // so the container needs at least 3 rows.
                int bottom = info.cellY + info.spanY;
                if (rows < bottom) {
                    rows = bottom;
                }
                // The list index doubles as the colour index, so a tile's colour follows its
                // position in magnetList.
                addMagnetView(info, index);
            }
        }
        container.setAnimateChildren(false);
        container.setRowCount(rows);
        saveMagnets();
    }

    /**
     * Sets the row count from the model alone, without moving any view. For example, tiles at
     * cellY 3 span 1 and cellY 1 span 2 give max(4, 3) = 4 rows.
     */
    private void updateContainerRows() {
        int rows = 0;
        for (int index = 0; index < magnetList.size(); ++index) {
            PInfo info = magnetList.get(index);
            if (info != null) {
                int bottom = info.cellY + info.spanY;
                if (rows < bottom) {
                    rows = bottom;
                }
            }
        }
        container.setRowCount(rows);
    }

    /**
     * One cell of the letter grid: its text, and whether the app list has a header row for it.
     */
    private class LetterItem {
        String letter;
        boolean selected;
    }

    /**
     * Adapter for the letter grid. The Context argument is not stored; views are built with the
     * outer context17.
     */
    private class LetterAdapter extends SafeAdapter {
        private ArrayList<LetterItem> items;

        public LetterAdapter(Context context, ArrayList<LetterItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        class LetterHolder {
            public FontedTextView label;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            LetterHolder holder;
            View v;
            // Standard view recycling. A new cell stores its holder in the tag, and a reused cell
            // takes the holder back from it.
            if (view == null) {
                holder = new LetterHolder();
                view = v = holder.label = new FontedTextView(context17);
                holder.label.setGravity(Gravity.CENTER);
                holder.label.setSingleLine();
                holder.label.setTextSize(Setting.scaleMedium(11));
                holder.label.setPadding(0, Setting.size8, 0, Setting.size8);
                holder.label.setBackgroundResource(R.drawable.startmenu_listview_item_click_selector);
                view.setTag(holder);
            } else {
                v = view;
                holder = (LetterHolder) view.getTag();
            }
            final LetterItem item = items.get(position);
            // Letters with a header row are drawn white. The others are drawn in a dimmed
            // translucent white, and clicking them does nothing.
            if (item.selected) {
                holder.label.setTextColor(Color.WHITE);
            } else {
                holder.label.setTextColor(0x60ffffff);
            }

            holder.label.setText(item.letter);
            return v;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Builds a fresh three-column grid of 28 cells: the common_tips string, then "#", then A to Z
     * (1 + 1 + 26). The grid is placed just right of the side column, at x = width/10, and
     * animates in over the app list. The loop bound 28 must match the array length.
     */
    private void showLetterGrid() {
        final String[] letters = new String[]{
                context17.getString(R.string.common_tips),
                "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
                "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        final ArrayList<LetterItem> letterItems = new ArrayList<LetterItem>();
        for (int index = 0; index < 28; ++index) {
            LetterItem item = new LetterItem();
            item.letter = letters[index];
            // letterKeys can be null before the first sortApps run, and then every cell is
            // unselected.
            if (letterKeys != null && letterKeys.contains(item.letter)) {
                item.selected = true;
            } else {
                item.selected = false;
            }
            letterItems.add(item);
        }
        LetterAdapter letterAdapter = new LetterAdapter(context17, letterItems);
        final GridView grid = new GridView(context17);
        grid.setNumColumns(3);
        grid.setSelector(R.color.translucent);
        grid.setAdapter(letterAdapter);
        addView(grid, new AbsoluteLayout.LayoutParams(Setting.scaleSmall(155), Setting.scaleSmall(426), params.width / 10, Setting.size10));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click handler acts only on selected letters. An unselected letter leaves the
                // grid showing.
                if (letterItems != null && letterItems.size() > position) {
                    final LetterItem item = letterItems.get(position);
                    if (item.selected) {
                        String letter = letterItems.get(position).letter;
                        // Scans the adapter for the header row of that letter. Header rows are the
                        // items with appname "Letter", and setSelection moves the list to that
                        // row. For example, the header for "B" might sit at index 12, after the
                        // start apps and the A group.
                        for (int index = 0; index < appAdapter.getCount(); ++index) {
                            PInfo info = (PInfo) appAdapter.getItem(index);
                            if (info != null && !TextUtils.isEmpty(info.getSortLetters())) {
                                if (letter.equals(info.getSortLetters())) {
                                    // jump to the letter header of this group
                                    if (("Letter").equals(info.appname)) {
                                        appListView.setSelection(index);
                                        break;
                                    }
                                }
                            }
                        }
                        // The grid animates out and is removed at the end of the animation, so
                        // each showLetterGrid call adds a new grid.
                        animateLetterGrid(grid, false);
                    }
                }
            }

        });
        animateLetterGrid(grid, true);
    }


    /**
     * Frees the lists when the panel leaves the window. Because magnetList becomes null, the next
     * loadMagnets reads the tiles from the file again instead of reusing the ones in memory.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (appList != null) {
            appList.clear();
            appList = null;
        }
        if (letterKeys != null) {
            letterKeys.clear();
            letterKeys = null;
        }
        if (magnetList != null) {
            magnetList.clear();
            magnetList = null;
        }
    }

    @Override
    protected void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
    }

    /**
     * Becoming INVISIBLE collapses the side menu if it is expanded. Becoming VISIBLE first moves
     * the panel down by a scaled 476, makes it transparent and stretches it to 1.7 vertically,
     * then animates it back. super.setVisibility runs last in both cases.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.INVISIBLE) {
            if (menuAdapter != null) {
                if (menuAdapter.dismiss()) {
                    animateListWidth(menuAdapter, menuListView);
                }
            }
        } else if (visibility == View.VISIBLE) {
            setTranslationY(Setting.scaleSmall(476));
            setAlpha(0.0F);
            setScaleY(1.7F);
            setPivotY(0.7F);
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY", 0.0F);
            anim.setDuration(200L);
            anim.setInterpolator(new DecelerateInterpolator());
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(this, "alpha", 1.0F);
            anim2.setDuration(200L);
            ObjectAnimator anim3 = ObjectAnimator.ofFloat(this, "scaleY", 1.0F);
            anim3.setInterpolator(new OvershootInterpolator());
            anim3.setDuration(350L);
            AnimatorSet set = new AnimatorSet();
            // The three animators start together. Position and alpha take 200 ms, and the vertical
            // scale takes 350 ms with an overshoot, so it settles after the panel is already in
            // place.
            set.play(anim).with(anim3).with(anim2);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // App data is reloaded only after the entry animation ends, so the background
                    // load starts after each show.
                    onDataChanged();
                    if (Setting.soundEnabled) {
                        Setting.startAudioService(context17, "startmenu");
                    }
                    if (Launcher.getInstance(context17) != null) {
                        Launcher.getInstance(context17).setSearchBarVisible(false);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
            set.start();
        }
        super.setVisibility(visibility);
    }

    /**
     * Returns the first empty single cell, scanning rows top to bottom and columns left to right.
     * When every cell is taken and z is true, it adds one row and returns its first cell. For
     * example, with 2 full rows the row count becomes 3 and {0, 2} is returned. When z is false it
     * returns null.
     */
    private int[] findFreeCell(boolean z) {
        int y = 0;
        while (y < container.getRowCount()) {
            int x = 0;
            while (true) {
                if (x >= container.getCountX()) {
                    break;
                }
                if (container.getViewAtCell(x, y) == null) {
                    return new int[]{x, y};
                } else {
                    x++;
                }
            }
            y++;
        }
        if (z) {
            // a new line in Layout
            container.setRowCount(container.getRowCount() + 1);
            return new int[]{0, container.getRowCount() - 1};
        } else {
            return null;
        }
    }

    /**
     * Inflates the side menu, its toggle icon and the app list, and wires all of their listeners.
     * Sizes come from params.width. For example, a width of 600 gives a 60 px side column, a 60 px
     * app-list margin, a 40 px icon and a 10 px icon margin that centres it in the column.
     */
    private void initViews() {
        View menuLayout = View.inflate(context17, R.layout.layout_windows10_startmenu, null);
        menuIconView = (ImageView) menuLayout.findViewById(R.id.iv_menu);
        menuListView = (ListView) menuLayout.findViewById(R.id.lv_menu);
        appListView = (ListView) menuLayout.findViewById(R.id.lv_apps);
        appAdapter = new AppListAdapter(context17, appList);
        menuAdapter = new MenuAdapter(context17, iconIds2);
        // The menu block is width/2.2 wide and starts height/71 from the top, which is also the
        // amount taken off its height.
        addView(menuLayout, new AbsoluteLayout.LayoutParams((int) (params.width / 2.2F), params.height - params.height / 71, 0, params.height / 71));

        appListView.setAdapter(appAdapter);
        menuListView.setAdapter(menuAdapter);

        menuIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateListWidth(menuAdapter, menuListView);
            }
        });

        // Any touch on the menu block collapses an expanded side menu. Returning true consumes
        // every touch that reaches this view.
        menuLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (menuAdapter.dismiss()) {
                    animateListWidth(menuAdapter, menuListView);
                }
                return true;
            }
        });

        ViewGroup.LayoutParams frameParams11 = menuListView.getLayoutParams();
        // Collapsed width of the side menu. animateListWidth uses the same width/10 as its base
        // and widens the menu to five times this value.
        frameParams11.width = params.width / 10;
        menuListView.setLayoutParams(frameParams11);

        FrameLayout.LayoutParams frameParams22 = (FrameLayout.LayoutParams) appListView.getLayoutParams();
        frameParams22.leftMargin = params.width / 10;
        appListView.setLayoutParams(frameParams22);

        FrameLayout.LayoutParams frameParams33 = (FrameLayout.LayoutParams) menuIconView.getLayoutParams();
        frameParams33.width = params.width / 15;
        frameParams33.height = params.width / 15;
        frameParams33.topMargin = Setting.size8;
        frameParams33.leftMargin = (params.width / 10 - params.width / 15) / 2;
        menuIconView.setLayoutParams(frameParams33);

        // View type 1 marks an app row, and tapping it launches that app. Header rows and null
        // items open the letter grid instead.
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int flag, long id) {
                PInfo info = (PInfo) appAdapter.getItem(flag);
                if (info != null) {
                    if (appAdapter.getItemViewType(flag) == 1) {
                        ThemeManager.launchApp(context17, info.pname, info.cname);
                    } else {
                        showLetterGrid();
                    }
                } else {
                    showLetterGrid();
                }
            }
        });

        // Only app rows open the app menu. The long press is consumed in every case, so a normal
        // click never follows it.
        appListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int flag, long id) {
                PInfo info = (PInfo) adapterView.getItemAtPosition(flag);
                if (info != null) {
                    if (appAdapter.getItemViewType(flag) == 1) {
                        showAppMenu(info);
                    }
                }
                return true;
            }
        });

        // Positions follow menuLabels. Position 0 opens the photo menu when a user name is set and
        // the login otherwise; 1 to 4 open config, help, the system menu panel and the reboot
        // prompt. Every launcher call except help is skipped when no launcher instance exists.
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int flag, long id) {
                if (flag == 0) {
                    if (Setting.isUserNameSet()) {
                        if (Launcher.getInstance(context17) != null) {
                            Launcher.getInstance(context17).showStartMenuPhotoMenu();
                        }
                    } else {
                        MobileToolUtils.showLogin(context17);
                    }
                } else if (flag == 1) {
                    if (Launcher.getInstance(context17) != null) {
                        Launcher.getInstance(context17).showMobileConfigWnd();
                    }
                } else if (flag == 2) {
                    showMainMenu();
                } else if (flag == 3) {
                    if (Launcher.getInstance(context17) != null) {
                        Launcher.getInstance(context17).showMenuPanel(Launcher.getInstance(context17).getSystemMenuItems());
                    }
                } else if (flag == 4) {
                    if (Launcher.getInstance(context17) != null) {
                        Launcher.getInstance(context17).confirmReboot();
                    }
                }
            }
        });
    }

    /**
     * Runs on the executor thread. Any sorting exception is swallowed, leaving the original order.
     * The adapter update and tile drawing are posted to the launcher's handler, so they are
     * skipped when no launcher instance exists, and any exception in tile loading is swallowed.
     */
    private void loadApps() {
        appList = assignLetters(SystemInfo.getVisibleApps(context17));
        if (appList == null) {
            return;
        }

        try {
            Collections.sort(appList, appComparator);
        } catch (Exception e) {
        }

        // sortApps changes appList in place by inserting header rows and then the start apps, so
        // its return value is not needed here.
        sortApps(appList);
        try {
            loadMagnets();
            if (Launcher.getInstance(context17) != null) {
                Launcher.getInstance(context17).getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        appAdapter.setApps(appList);
                        populateMagnets();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the comma-separated "StartMenuAppList" setting. Only entries that contain "^" are
     * used: the part before "^" is matched against "pname:cname" of each app in the table. For
     * example, "pkg:pkg.Main^x" matches the app whose pname is "pkg" and whose cname is
     * "pkg.Main". Matches are put at the front of appList, under a header row labelled with
     * common_tips. On any exception it returns null, and appList keeps whatever had been added
     * before the failure.
     */
    private ArrayList<PInfo> loadStartApps() {
        try {
            NoSortHashtable pInfoTable = SystemInfo.getAppTable(context17);
            ArrayList<PInfo> pInfoList = new ArrayList<PInfo>();
            String settings = Setting.readSetting(context17, "StartMenuAppList", "");
            String[] configItems = settings.split(",");

            int index;
            int length;
            for (index = 0; index < configItems.length; ++index) {
                String item = configItems[index];
                if (item.contains("^")) {
                    item = item.split("\\^")[0];
                    for (length = 0; length < pInfoTable.size(); ++length) {
                        PInfo info = (PInfo) pInfoTable.getByIndex(length);
                        if ((info != null) && (item.equals(info.pname + ":" + info.cname))) {
                            pInfoList.add(info);
                            break;
                        }
                    }
                }
            }
            if (pInfoList.size() <= 0) {//若没有获取到setting的列表 则读取默认列表
                // Fallback when the setting gives no match: apps are taken in the order of their
                // execution stats, and each stat key is matched against pname only.
                Map.Entry[] execStats = AppIntents.getAppExecuteStats(context17);
                if (execStats != null) {
                    index = 0;
                    for (length = 0; length < execStats.length; ++length) {
                        if (index <= 6) {//最多取7个 其它无效
                            String exePkg = execStats[length].getKey().toString();
                            for (int tableIndex = 0; tableIndex < pInfoTable.size(); ++tableIndex) {
                                PInfo info = (PInfo) pInfoTable.getByIndex(tableIndex);
                                if (info != null && exePkg.equals(info.pname)) {
                                    pInfoList.add(info);
                                    ++index;
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
            }

            // The start apps go in first at index 0, and the header goes in after that at index 0,
            // so the final order is header, start apps, then the alphabetical groups.
            appList.addAll(0, pInfoList);
            // letter header placed before the start apps
            PInfo headerInfo = new PInfo();
            headerInfo.setSortLetters(context17.getString(R.string.common_tips));
            headerInfo.appname = "Letter";
            appList.add(0, headerInfo);
            // Registering the tips label makes the first cell of the letter grid selectable, so it
            // can jump back to the top.
            letterKeys.add(headerInfo.getSortLetters());
            return pInfoList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws the tiles at their stored cells without repacking them, unlike relayoutMagnets. The
     * first three colour slots are reset to defaultColor, so tiles 0 to 2 share that colour and
     * later tiles use the fixed palette.
     */
    private void populateMagnets() {
        container.removeAllViews();
        if (defaultColor == 0) {
            defaultColor = 0xff2675ec;
        }
        colors[0] = defaultColor;
        colors[1] = defaultColor;
        colors[2] = defaultColor;
        int rows = 0;
        if (magnetList != null) {
            for (int index = 0; index < magnetList.size(); ++index) {
                PInfo magnet = magnetList.get(index);
                if (magnet != null) {
                    int bottom = magnet.cellY + magnet.spanY;
                    if (rows < bottom) {
                        rows = bottom;
                    }
                    addMagnetView(magnet, index);
                }
            }
        }
        container.setRowCount(rows);
    }

    /**
     * Single-cell search that adds a row when the grid is full, so it never returns null.
     */
    private int[] allocateCell() {
        return findFreeCell(true);
    }

    private List<PInfo> magnetList;

    /**
     * On the first call (magnetList null) the tiles are read from the file with child animation
     * on. On later calls the loaded list is kept and animation is turned off. If the file is
     * missing or unreadable, defaults are built: eight fixed tiles that fill rows 0 to 3 of a
     * 3-column grid, then one row 4 from the favourites.
     */
    private void loadMagnets() {
        if (magnetList == null) {
            container.setAnimateChildren(true);
            final String configPath = Setting.decorConfigDir + "startmenu_magnets_file";
            magnetList = loadMagnetFile(new File(configPath));
        } else {
            container.setAnimateChildren(false);
        }

        int index = 0;
        if (magnetList == null) {
            magnetList = new ArrayList<PInfo>();
            // The indices used need at least 7 entries in this array (index 6 is used by slot 3).
            String[] recommendArray = context17.getResources().getStringArray(R.array.ex_ar_recom);

            // Default layout as (x, y, span): (0,0,1x1), (1,0,2x1), (0,1,2x2), (2,1,1x1),
            // (2,2,1x1), (0,3,1x1), (1,3,1x1), (2,3,1x1). In 3 columns these cover rows 0 to 3
            // with no gaps.
            for (int slot = 0; slot < 8; ++slot) {
                if (slot == 0) {
                    // Custom tiles store an intent URI as pname, built from "action##label". Any
                    // "##" is removed from the label so the separator appears only once. The click
                    // handler later passes this string to handleShortcutAction.
                    String cmd = "android.wincustome.DeskMyComputer##" + context17.getString(R.string.DeskMyComputer).replace("##", "");
                    magnetList.add(createShortcut(0, 0, 1, 1, recommendArray[0], (new Intent(cmd)).toUri(0).toString(), "", "custom", "desktop_mycomputer"));
                } else if (slot == 1) {
                    String cmd = "android.wincustome.MenuApplist##" + context17.getString(R.string.MenuApplist).replace("##", "");
                    magnetList.add(createShortcut(1, 0, 2, 1, recommendArray[3], (new Intent(cmd)).toUri(0).toString(), "", "custom", "desktop_applist"));
                } else if (slot == 2) {
                    String cmd = "android.wincustome.DeskPhone##" + Setting.getLocalizedString(context17, "DeskPhone").replace("##", "");
                    magnetList.add(createShortcut(0, 1, 2, 2, Setting.getLocalizedString(context17, "DeskPhone"), (new Intent(cmd)).toUri(0).toString(), "", "custom", "desktop_phone"));
                } else if (slot == 3) {
                    String cmd = "android.wincustome.classic_game##" + context17.getString(R.string.classic_game).replace("##", "");
                    magnetList.add(createShortcut(2, 1, 1, 1, recommendArray[6], (new Intent(cmd)).toUri(0).toString(), "", "custom", "icon_game"));
                } else if (slot == 4) {
                    String cmd = "android.wincustome.group_search##" + context17.getString(R.string.group_search).replace("##", "");
                    magnetList.add(createShortcut(2, 2, 1, 1, recommendArray[1], (new Intent(cmd)).toUri(0).toString(), "", "custom", "search"));
                } else if (slot == 5) {
                    String cmd = "android.wincustome.downloadwnd##" + context17.getString(R.string.downloadwnd).replace("##", "");
                    magnetList.add(createShortcut(0, 3, 1, 1, recommendArray[2], (new Intent(cmd)).toUri(0).toString(), "", "custom", "icon_download"));
                } else if (slot == 6) {
                    String cmd = "android.wincustome.DeskIE##" + context17.getString(R.string.DeskIE).replace("##", "");
                    magnetList.add(createShortcut(1, 3, 1, 1, context17.getString(R.string.DeskIE), (new Intent(cmd)).toUri(0).toString(), "", "custom", "desktop_ie"));
                } else if (slot == 7) {
                    String cmd = "android.wincustome.DeskThemeCenter##" + context17.getString(R.string.DeskThemeCenter).replace("##", "");
                    magnetList.add(createShortcut(2, 3, 1, 1, recommendArray[4], (new Intent(cmd)).toUri(0).toString(), "", "custom", "desktop_themecenter"));
                }
            }

            // Favourite entries are walked in order, and index is the next free column in row 4.
            // Entry id 18 always takes the single chat slot, and reuses the last column if an
            // earlier entry had taken it. Entry id 17 is used only while the slot is empty. Ids 1
            // and 3 add tiles directly. For example, [18, 1] gives the camera tile at column 1 and
            // the chat tile at column 0, added last.
            PInfo chatInfo = null;
            FavorApplication favor = FavorApplication.getInstance(context17);
            if (favor != null) {
                for (int i = 0; i < favor.favorMap.size(); i++) {
                    FavorApplication.AppEntry app = (FavorApplication.AppEntry) favor.favorMap.getByIndex(i);
                    if (app.entryId == 18) {
                        if (chatInfo != null) {
                            --index;
                        }

                        chatInfo = createShortcut(index, 4, 1, 1, context17.getString(R.string.comm_weixin), app.packageName, app.className, "app", "");
                        index++;
                    } else if (app.entryId == 17) {
                        if (chatInfo == null) {
                            chatInfo = createShortcut(index, 4, 1, 1, "QQ", app.packageName, app.className, "app", "");
                            index++;
                        }
                    } else if (app.entryId == 1) {
                        magnetList.add(createShortcut(index, 4, 1, 1, context17.getString(R.string.comm_camera), app.packageName, app.className, "app", ""));
                        index++;
                    } else if (app.entryId == 3) {
                        magnetList.add(createShortcut(index, 4, 1, 1, context17.getString(R.string.music), app.packageName, app.className, "app", ""));
                        // The loop stops once an id 3 tile has been placed at column 3. No tile
                        // from later favourites is added after that.
                        if (index == 3) {
                            break;
                        }
                        index++;
                    }
                }
                // When no favourite filled the chat slot, a control-panel tile takes it at the
                // current column. Either tile is added only when a FavorApplication instance
                // exists.
                if (chatInfo == null) {
                    String cmd = "android.wincustome.DeskControlPanel##" + context17.getString(R.string.DeskControlPanel).replace("##", "");
                    chatInfo = createShortcut(index, 4, 1, 1, context17.getString(R.string.DeskControlPanel), (new Intent(cmd)).toUri(0).toString(), "", "custom", "desktop_controlpanel");
                }
                magnetList.add(chatInfo);
            }
        }

    }

    /**
     * Every reload goes through the shared executor, so loadApps and its file and package reads
     * run off the calling thread.
     */
    @Override
    public void onDataChanged() {
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadApps();
            }
        });
    }

    @Override
    public void onLayoutChanged() {
        // The background uses the configured app-bar alpha while tinting is on, and is fully
        // opaque (255) otherwise.
        int alpha = com.bramenex.Setting.useAppBarTint ? com.bramenex.Setting.appBarAlpha : 255;
        this.background.setAlpha(alpha);
    }

    /**
     * Replaces the file with a Java serialization of the whole magnetList, so every PInfo it holds
     * must be Serializable. Errors are only printed, so a failed save leaves the file missing or
     * partly written while the tiles in memory stay as they are.
     */
    public void saveMagnets() {
        String path = Setting.decorConfigDir + "startmenu_magnets_file";
        File magnetsFile = new File(path);

        try {
            if (magnetsFile.exists()) {
                magnetsFile.delete();
            }
            if (!magnetsFile.exists()) {
                magnetsFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(magnetsFile);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(magnetList);
            oos.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves at most one tile of exactly the given span up into the first hole that fits it. The
     * hole search does not add a position row. A hole in the last row is ignored. The scan goes
     * bottom-up and right-to-left, so the lowest matching tile below the hole moves. For example,
     * with 5 rows, a 2x1 hole at (0,1) and a 2x1 tile at (1,4), the tile moves to (0,1). Both the
     * model and the layout params are updated.
     */
    private void shiftMagnet(int spanX, int spanY) {
        int[] newPos = findCellSpan(spanX, spanY, false);
        if (newPos != null) {
            if (newPos[1] >= container.getRowCount() - 1) {
                return;
            }
            for (int row = container.getRowCount() - 1; row >= 0; --row) {
                for (int col = container.getCountX() - 1; col >= 0; --col) {
                    View view = container.getViewAtCell(col, row);
                    if (view != null) {
                        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
                        if (lp.spanX == spanX && lp.spanY == spanY && lp.cellY > newPos[1]) {
                            PInfo info = (PInfo) view.getTag();
                            if (info != null) {
                                info.cellX = newPos[0];
                                info.cellY = newPos[1];
                                lp.cellX = newPos[0];
                                lp.cellY = newPos[1];
                                view.setLayoutParams(lp);
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Cross-fades the grid and the app list over 200 ms. Showing starts the grid at scale 1.8,
     * transparent, and brings it to 1.0 and opaque while the list shrinks to 0.2 and fades out.
     * Hiding reverses this: the grid grows to 1.8 and fades, the list returns to 1.0 and opaque,
     * and the grid is removed at the end.
     */
    private void animateLetterGrid(final GridView grid, final boolean show) {
        float listStartScaleX = 0.0F;
        float listStartScaleY = 0.0F;
        float listStartAlpha = 1.0F;
        float gridEndScaleY = 0.0F;
        float gridEndScaleX = 0.0F;
        float gridAlpha = 0.0F;

        if (show) {
            gridAlpha = 1.0F;
            listStartAlpha = 0.0F;
            gridEndScaleY = 1.0F;
            gridEndScaleX = 1.0F;
            listStartScaleX = 0.2F;
            listStartScaleY = 0.2F;
            grid.setScaleX(1.8F);
            grid.setScaleY(1.8F);
            grid.setAlpha(0.0F);
        } else {
            gridAlpha = 0.0F;
            listStartAlpha = 1.0F;
            gridEndScaleY = 1.8F;
            gridEndScaleX = 1.8F;
            listStartScaleX = 1.0F;
            listStartScaleY = 1.0F;
        }
        ObjectAnimator gridScaleXAnim = ObjectAnimator.ofFloat(grid, "scaleX", gridEndScaleX);
        gridScaleXAnim.setDuration(200L);
        ObjectAnimator gridScaleYAnim = ObjectAnimator.ofFloat(grid, "scaleY", gridEndScaleY);
        gridScaleYAnim.setDuration(200L);
        ObjectAnimator gridAlphaAnim = ObjectAnimator.ofFloat(grid, "alpha", gridAlpha);
        gridAlphaAnim.setDuration(200L);
        ObjectAnimator listScaleXAnim = ObjectAnimator.ofFloat(this.appListView, "scaleX", listStartScaleX);
        listScaleXAnim.setDuration(200L);
        ObjectAnimator listScaleYAnim = ObjectAnimator.ofFloat(this.appListView, "scaleY", listStartScaleY);
        listScaleYAnim.setDuration(200L);
        ObjectAnimator listAlphaAnim = ObjectAnimator.ofFloat(this.appListView, "alpha", listStartAlpha);
        listAlphaAnim.setDuration(200L);
        AnimatorSet set = new AnimatorSet();
        set.play(gridScaleXAnim).with(gridScaleYAnim).with(gridAlphaAnim).with(listScaleXAnim).with(listScaleYAnim).with(listAlphaAnim);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                if (!show) {
                    removeView(grid);
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        set.start();
    }

    /**
     * Attached to every tile. v is the tile under the pointer, and the local state is the dragged
     * tile view that startDrag passed in.
     */
    class MagnetDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:  // 拖动开始
                    // Returning true here is what makes Android deliver the later drag events,
                    // including ACTION_DRAG_ENDED, to this tile.
                    return true;
                case DragEvent.ACTION_DRAG_ENTERED: {
                    // swap the dragged magnet with the one it enters
                    View draggedView = (View) event.getLocalState();
                    if (v == null) {
                        break;
                    }
                    MagnetImageView dropView = (MagnetImageView) v;
                    PInfo dropInfo = (PInfo) dropView.getTag();
                    if (dropInfo == null) {
                        break;
                    }

                    // Bottom-right cell of the tile under the pointer, which becomes the dragged
                    // tile's new top-left. For example, a 1x1 drop tile at (2,1) gives (2,1), and
                    // a 2x1 dragged tile at (0,0) gives (1,0) as the drop tile's new top-left.
                    int nx = dropInfo.cellX + dropInfo.spanX - 1;
                    int ny = dropInfo.cellY + dropInfo.spanY - 1;

                    if (draggedView == null) {
                        break;
                    }

                    PInfo dragInfo = (PInfo) draggedView.getTag();
                    int ox = 0;
                    int oy = 0;
                    if (dragInfo != null) {
                        ox = dragInfo.cellX + dragInfo.spanX - 1;
                        oy = dragInfo.cellY + dragInfo.spanY - 1;

                        dragInfo.cellX = nx;
                        dragInfo.cellY = ny;
                    }

                    dropInfo.cellX = ox;
                    dropInfo.cellY = oy;

                    // keep the magnet inside the grid
                    if (dragInfo != null && (dragInfo.cellX + dragInfo.spanX) > container.getCountX()) {
                        dragInfo.cellX -= 1;
                    }

                    // Tiles covered by either new area are collected, excluding the dragged tile.
                    // Tiles with a span of 2 in either direction go to largeCells, so they are
                    // moved last, after the small tiles have been given spots.
                    ArrayList<View> dropAreaCells = new ArrayList<View>();
                    ArrayList<View> dragAreaCells = new ArrayList<View>();
                    ArrayList<View> largeCells = new ArrayList<View>();

                    // collect the views covered by the dragged magnet's new place
                    if (dragInfo != null) {
                        for (int x = dragInfo.cellX; x < dragInfo.cellX + dragInfo.spanX; ++x) {
                            for (int y = dragInfo.cellY; y < dragInfo.cellY + dragInfo.spanY; ++y) {
                                View cell = container.getViewAtCell(x, y);
                                if ((cell != null) && (cell != draggedView)) {
                                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cell.getLayoutParams();
                                    if (lp.spanY == 2 || lp.spanX == 2) {
                                        largeCells.add(cell);
                                    } else {
                                        dragAreaCells.add(cell);
                                    }
                                }
                            }
                        }
                    }

                    if (dropView != null) {
                        // keep the magnet inside the grid
                        if ((dropInfo.cellX + dropInfo.spanX) > container.getCountX()) {
                            dropInfo.cellX -= 1;
                        }

                        for (int x = dropInfo.cellX; x < dropInfo.cellX + dropInfo.spanX; ++x) {
                            for (int y = dropInfo.cellY; y < dropInfo.cellY + dropInfo.spanY; ++y) {
                                View cell = container.getViewAtCell(x, y);
                                if ((cell != null) && (cell != draggedView)) {
                                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cell.getLayoutParams();
                                    if (lp.spanY == 2 || lp.spanX == 2) {
                                        largeCells.add(cell);
                                    } else {
                                        dropAreaCells.add(cell);
                                    }
                                }
                            }
                        }

                        // The dragged tile's view is moved before the covered tiles, so their spot
                        // searches see it in its new place.
                        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(dragInfo.cellX, dragInfo.cellY,
                                dragInfo.spanX, dragInfo.spanY);
                        draggedView.setLayoutParams(lp);

                        // move the covered views to free cells
                        for (View cell : dropAreaCells) {
                            PInfo cellInfo = (PInfo) cell.getTag();
                            int[] newPos = findCell(cellInfo.spanX, cellInfo.spanY);
                            cellInfo.cellX = newPos[0];
                            cellInfo.cellY = newPos[1];
                            CellLayout.LayoutParams lp2 = new CellLayout.LayoutParams(cellInfo.cellX, cellInfo.cellY,
                                    cellInfo.spanX, cellInfo.spanY);
                            cell.setLayoutParams(lp2);
                        }

                        for (View cell : dragAreaCells) {
                            PInfo cellInfo = (PInfo) cell.getTag();
                            int[] newPos = findCell(cellInfo.spanX, cellInfo.spanY);
                            cellInfo.cellX = newPos[0];
                            cellInfo.cellY = newPos[1];
                            CellLayout.LayoutParams lp2 = new CellLayout.LayoutParams(cellInfo.cellX, cellInfo.cellY,
                                    cellInfo.spanX, cellInfo.spanY);
                            cell.setLayoutParams(lp2);
                        }

                        for (View cell : largeCells) {
                            PInfo cellInfo = (PInfo) cell.getTag();
                            int[] newPos = findCell(cellInfo.spanX, cellInfo.spanY);
                            cellInfo.cellX = newPos[0];
                            cellInfo.cellY = newPos[1];
                            CellLayout.LayoutParams lp2 = new CellLayout.LayoutParams(cellInfo.cellX, cellInfo.cellY,
                                    cellInfo.spanX, cellInfo.spanY);
                            cell.setLayoutParams(lp2);
                        }
                        // The row count is recomputed from the model, because findCell may have
                        // added rows that are no longer needed.
                        updateContainerRows();
                    }
                }
                break;
                case DragEvent.ACTION_DRAG_EXITED:
                    return true;
                case DragEvent.ACTION_DROP: // 拖动结束，落到正确位置
                    if (dragView != null) {
                        // Makes the dragged tile visible again as soon as it is dropped. The tile
                        // was hidden when the drag started.
                        dragView.setAlpha(1.0F);
                    }
                    return true;
                case DragEvent.ACTION_DRAG_ENDED: {
                    // 更换后做偏移到第一行操作
                    if (dragView != null) {
                        shiftMagnet(2, 1);
                        shiftMagnet(2, 2);
                        updateContainerRows();
                        dragView.setAlpha(1.0F);
                        dragView = null;
                        saveMagnets();
                    }
                    return false;
                }
            }
            // ACTION_DRAG_ENTERED and any other action return false.
            return false;
        }
    }

    /**
     * Side-menu adapter. expanded is true while the menu is widened, dismiss() reports it, and
     * dismissContent sets it.
     */
    private class MenuAdapter extends SafeAdapter {
        private int[] iconIds = null;
        private boolean expanded = false;

        public MenuAdapter(Context context, int[] iconIds) {
            this.iconIds = iconIds;
        }

        public boolean dismiss() {
            return expanded;
        }

        @Override
        public int getCount() {
            return iconIds.length;
        }

        @Override
        public Object getItem(int pos) {
            return iconIds[pos];
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        class MenuHolder {
            MyImageView icon;
            public FontedTextView label;
        }

        @Override
        public View getView(final int position, View view, ViewGroup p3) {
            MenuHolder holder;
            View v;
            if (view == null) {
                holder = new MenuHolder();
                LinearLayout layout = new LinearLayout(context17);
                view = layout;
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                v = layout;

                holder.icon = new MyImageView(context17);
                holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(params.width / 15, params.width / 15);
                iconParams.gravity = Gravity.CENTER_VERTICAL;
                holder.icon.setLayoutParams(iconParams);
                // Left padding centres the width/15 icon in the width/10 collapsed column, with
                // the same arithmetic as menuIconView, so the icons line up with the toggle icon
                // above them.
                layout.setPadding((params.width / 10 - params.width / 15) / 2,
                        Setting.size12, 0, Setting.size12);
                layout.addView(holder.icon);
                holder.label = new FontedTextView(context17);
                holder.label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.label.setTextColor(Color.WHITE);
                holder.label.setSingleLine();
                holder.label.setTextSize(Setting.scaleMedium(12));
                holder.label.setPadding(Setting.size10, 0, 0, 0);
                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                labelParams.gravity = Gravity.CENTER_VERTICAL;
                holder.label.setLayoutParams(labelParams);
                layout.addView(holder.label);
                layout.setBackgroundResource(R.drawable.startmenu_listview_item_click_selector);
                v.setTag(holder);
            } else {
                v = view;
                holder = (MenuHolder) view.getTag();
            }
            if (iconIds != null) {
                holder.icon.setImageResource(iconIds[position]);
            }

            // When logged in, the first row shows the nickname instead of its label.
            if (position == 0 && Setting.isLoggedInState(context17)) {
                holder.label.setText(Setting.nickName);
            } else {
                holder.label.setText(menuLabels[position]);
            }

            if (expanded) {
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            } else {
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            }
            return v;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public void dismissContent(boolean dismiss) {
            expanded = dismiss;
        }
    }

    /**
     * Toggles the expanded flag first, then reads the new state. Expanding sets a grey background,
     * refreshes the rows and targets five column widths. Collapsing targets one column width and
     * clears the background and refreshes only at the end. The animation starts from the current
     * width. For example, a width of 600 gives a 60 px column and a 300 px expanded menu.
     */
    private void animateListWidth(final MenuAdapter menu, final ListView list) {
        menu.dismissContent(!menu.dismiss());
        // Brings the menu list to the front so that, while it widens, it draws over the app list
        // sharing the same block.
        list.bringToFront();
        int start = params.width / 10;

        final ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
        int endWidth = start;
        if (menu.dismiss()) {
            list.setBackgroundColor(0xff222222);//灰色背景
            endWidth = start * 5;
            menu.notifyDataSetChanged();
        }
        ValueAnimator anim = ValueAnimator.ofFloat(layoutParams.width, endWidth);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                layoutParams.width = (int) value;
                list.setLayoutParams(layoutParams);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                if (!menu.dismiss()) {
                    list.setBackgroundColor(Color.TRANSPARENT);//透明背景
                    menu.notifyDataSetChanged();
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        anim.setDuration(200L);
        anim.start();
    }

    /**
     * Creates the title and the tile container to the right of the menu block, both at x =
     * width/2.2. The container starts just below the title's bounds plus height/71, and uses
     * square cells of width/6. For example, a width of 660 gives x = 300, a 440 px container and
     * 110 px cells.
     */
    private void setupChildViews(final Context context, AbsoluteLayout.LayoutParams params) {
        context17 = context;
        appComparator = new PInfoComparator();
        pinyinHelper = PinyinHelper.getInstance();
        titleView = new FontedTextView(context);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setPadding(0, Setting.size5, 0, 0);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(Setting.scaleMedium(11));
        titleView.setText(R.string.title_life);
        addView(titleView, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                Setting.size30, (int) (params.width / 2.2), Setting.size8));

        // The bounds are read right after addView and decide the container's top.
        Setting.LayoutBounds bounds = Setting.getBounds(titleView);

        container = new ShortcutAndWidgetContainer(context);
        container.setCellGeometry(params.width / 6, params.width / 6, Setting.size4, Setting.size4, 3, 18);
        addView(container, new AbsoluteLayout.LayoutParams(
                (int) (params.width / 1.5), params.height, (int) (params.width / 2.2), bounds.bottom + params.height / 71));

        setPadding(0, 0, 0, 1);
    }

    /**
     * Tile palette. addMagnetView picks the entry at index mod 8, and populateMagnets overwrites
     * slots 0 to 2 with defaultColor.
     */
    int[] colors = {0xff2675ec, 0xff2675ec, 0xff2675ec, 0xff107c0f, 0xffdc3c00, 0xff80397b, 0xfffdd116, 0xff505050};

    /**
     * Type "custom" means pname holds an intent URI and iconName names a drawable. Type "app"
     * means pname and cname name a launchable app.
     */
    private PInfo createShortcut(int cellX, int cellY,
                                 int spanX, int spanY,
                                 String appname, String pname,
                                 String cname, String type, String iconName) {
        PInfo shortcut = new PInfo();
        shortcut.cellX = cellX;
        shortcut.cellY = cellY;
        shortcut.spanX = spanX;
        shortcut.spanY = spanY;
        shortcut.appname = appname;
        shortcut.pname = pname;
        shortcut.cname = cname;
        shortcut.iconName = iconName;
        shortcut.type = type;
        return shortcut;
    }

    /**
     * Builds one tile view. Its colour comes from colorIndex mod the palette size, so index 9 uses
     * colors[1]. The PInfo is stored as the tag, and the drag listener and the resize menu read
     * and change it through that tag. The icon size level follows spanY.
     */
    private void addMagnetView(final PInfo info, int colorIndex) {
        if (info == null) {
            return;
        }

        final MagnetImageView view = new MagnetImageView(context17);
        view.setBackgroundColor(colors[colorIndex % colors.length]);

        if (info.type.equals("custom")) {
            // Custom icons are cached under iconName. On a cache miss, the drawable is looked up
            // by that name in this package and passed through getCustomIconBitmap with pname.
            view.setImageBitmap(IconCache.getInstance(context17).getIcon(info.iconName, new IconCache.IconLoader() {
                @Override
                public Bitmap load() {
                    int resId = context17.getResources().getIdentifier(info.iconName,
                            "drawable", context17.getPackageName());
                    return SystemInfo.getCustomIconBitmap(context17, info.pname,
                            new BitmapDrawable(Setting.getDrawableBitmap(context17, resId)));
                }
            }));
        } else {
            view.setImageBitmap(IconCache.getInstance(context17).getIcon(info.pname, info.cname));
        }
        view.setTag(info);
        view.setImageSizeLevel(info.spanY);
        view.setClickListener(new MagnetImageView.ClickCallback() {
            @Override
            public void onClick() {
                // Custom tiles are dispatched by their intent URI, and the panel closes
                // afterwards. App tiles launch by package name, and the panel stays open.
                if (info.type.equals("custom")) {
                    Launcher.getInstance(context17).handleShortcutAction((View) null, (ShortcutInfo) null, info.pname);
                    dismiss();
                } else {
                    ThemeManager.launchPackage(context17, info.pname);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMagnetMenu(info, view);
                return true;
            }
        });
        view.setMagnetListener(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // Called by the tile when it starts a drag. Open menu panels are removed, then a
                // drag starts with an empty clip and this view as local state. The tile is hidden
                // until ACTION_DROP or ACTION_DRAG_ENDED makes it visible again.
                Launcher.getInstance(context17).removeMenuPanels();

                ClipData cd = ClipData.newPlainText("", "");
                view.startDrag(cd, new View.DragShadowBuilder(view), view, 0);
                dragView = view;
                dragView.setAlpha(0.0F);
            }
        });
        // String concatenation turns a null appname into the text "null" instead of throwing.
        view.setLabelText("" + info.appname);
        view.setLayoutParams(new CellLayout.LayoutParams(info.cellX, info.cellY, info.spanX, info.spanY));
        container.addView(view);
        view.setOnDragListener(new MagnetDragListener());
    }

    /**
     * Each menu item is "label:command", and a nested array forms the resize submenu. The listener
     * compares the event parameter against the command names that follow the colons.
     */
    private void showMagnetMenu(final PInfo info, final MagnetImageView view) {
        if (info == null) {
            return;
        }
        Object[] magnetMenuItems = new Object[]{
                context17.getString(R.string.menu_remove_magnet) + ":menu_remove_magnet",
                context17.getString(R.string.startmenu_resize) + ":startmenu_resize",
                context17.getString(R.string.MenuRestoreToDefault) + ":MenuRestoreToDefault",
                new Object[]{
                        context17.getString(R.string.menu_resize) + ":menu_resize",
                        new Object[]{
                                context17.getString(R.string.menu_resize_small) + ":menu_resize_small",
                                context17.getString(R.string.menu_resize_in) + ":menu_resize_in",
                                context17.getString(R.string.menu_big) + ":menu_big"}},};

        MenuPanel magnetMenu = new MenuPanel(context17, magnetMenuItems);
        magnetMenu.setTag("MenuPanel_1");

        magnetMenu.setListener((new EventPool()).new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String command = event.getPara().toString();
                // The resize commands change the span in the model and reuse the tile's top-left
                // cell: big gives 2x2 at level 2, small gives 1x1 at level 0, and resize_in gives
                // 2x1 at level 1.
                if (command.equals("menu_big")) {
                    info.spanX = 2;
                    info.spanY = 2;
                    view.setImageSizeLevel(2);
                    applyMagnetLayout(view, info);
                } else if (command.equals("menu_resize_small")) {
                    info.spanX = 1;
                    info.spanY = 1;
                    view.setImageSizeLevel(0);
                    applyMagnetLayout(view, info);
                } else if (command.equals("menu_resize_in")) {
                    info.spanX = 2;
                    info.spanY = 1;
                    view.setImageSizeLevel(1);
                    applyMagnetLayout(view, info);
                } else if (command.equals("menu_remove_magnet")) {
                    container.setAnimateChildren(true);
                    magnetList.remove(info);
                    container.removeView(view);
                    saveMagnets();
                    container.setAnimateChildren(false);
                } else if (command.equals("startmenu_resize")) {
                    relayoutMagnets();
                } else if (command.equals("MenuRestoreToDefault")) {
                    // Clearing the list and deleting the file makes the next loadMagnets rebuild
                    // the defaults, and onDataChanged triggers that reload.
                    magnetList.clear();
                    magnetList = null;
                    String configPath = Setting.decorConfigDir + "startmenu_magnets_file";
                    new File(configPath).delete();
                    onDataChanged();
                }
            }
        });
        // The menu goes onto the launcher's desktop layout. When no launcher exists, or adding it
        // fails, no menu is shown.
        try {
            if (Launcher.getInstance(context17) != null) {
                Launcher.getInstance(context17).desktopLayout.addView(magnetMenu);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies the model's current cell and span to the view, then saves. Only this tile moves, so
     * neighbouring tiles keep their cells.
     */
    private void applyMagnetLayout(MagnetImageView imageView, PInfo info) {
        if (info == null) {
            return;
        }
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(info.cellX, info.cellY, info.spanX, info.spanY);
        imageView.setLayoutParams(lp);
        container.invalidate();
        saveMagnets();
    }

    /**
     * Adds a 1x1 tile at the first empty cell, adding a row when the grid is full. It relies on
     * magnetList having been loaded. The new tile's colour index is its list position.
     */
    @Override
    public void onAddMagnet(String appname, String pname, String cname, String type, String iconName) {
        int[] position = allocateCell();
        container.setAnimateChildren(true);
        // The same PInfo goes into the list and onto the view, so later edits of the tile find it.
        PInfo magnet = createShortcut(position[0], position[1], 1, 1, appname, pname, cname, type, iconName);
        magnetList.add(magnet);
        addMagnetView(magnet, magnetList.size() - 1);
        updateContainerRows();
        saveMagnets();
        container.setAnimateChildren(false);
    }

    /**
     * Span search that adds rows, so it always returns a position.
     */
    private int[] findCell(int spanX, int spanY) {
        return findCellSpan(spanX, spanY, true);
    }

    /**
     * Returns the first top-left cell, scanning rows top to bottom and columns left to right,
     * where no view overlaps the span and the span fits across. Only the top row is checked
     * against the row count. When nothing fits, the count grows by spanY. With appendRow, the
     * first cell of that new block is returned: 4 full rows and a 2x2 tile give 6 rows and {0, 4}.
     * Without appendRow, null is returned.
     */
    private int[] findCellSpan(int spanX, int spanY, boolean appendRow) {
        int y = 0;
        while (y < container.getRowCount()) {
            for (int x = 0; x < container.getCountX(); ++x) {
                if (container.getViewOverlapping(x, y, spanX, spanY) == null) {
                    if (x + spanX <= container.getCountX()) {
                        return new int[]{x, y};
                    }
                }
            }
            ++y;
        }
        container.setRowCount(container.getRowCount() + spanY);
        if (appendRow) {
            return new int[]{0, container.getRowCount() - spanY};
        }
        return null;
    }

    /**
     * Static so that other code can read the same file. It returns null when the file is missing
     * or reading fails, and otherwise whatever ArrayList was stored. The cast to PInfo elements is
     * unchecked.
     */
    public static List<PInfo> loadMagnetFile(File magnetsFile) {
        List magnets = null;
        if (!magnetsFile.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(magnetsFile);
            ObjectInputStream ois = new ObjectInputStream(fis);
            magnets = (ArrayList) ois.readObject();
            ois.close();
            fis.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return magnets;
    }

    private String[] menuLabels;

    /**
     * Expects apps already sorted by sort letter. It inserts a "Letter" header before the first
     * group and at each change of letter, rebuilds letterKeys, then adds the start apps. For
     * example, [A1, A2, B1] becomes [hA, A1, A2, hB, B1]. At index 2, nextIndex 3 is the last
     * slot, A2 and B1 differ, and hB is inserted before loadStartApps runs.
     */
    private List<PInfo> sortApps(List<PInfo> apps) {
        if (apps == null || apps.size() <= 0) {
            return apps;
        }

        letterKeys = new ArrayList<String>();

        PInfo prevInfo = apps.get(0);
        PInfo nextInfo;
        if (prevInfo != null) {
            nextInfo = new PInfo();
            nextInfo.setSortLetters(prevInfo.getSortLetters());
            nextInfo.appname = "Letter";
            apps.add(0, nextInfo);
            letterKeys.add(nextInfo.getSortLetters());
        }

        for (int index = 0; index < apps.size(); ++index) {
            prevInfo = apps.get(index);
            nextInfo = apps.get(index + 1);
            int nextIndex = index + 1;
            if (nextIndex == apps.size() - 1) {
                if (prevInfo != null && nextInfo != null) {
                    if (!prevInfo.getSortLetters().equals(nextInfo.getSortLetters())) {
                        PInfo letterInfo = new PInfo();
                        letterInfo.setSortLetters(nextInfo.getSortLetters());
                        letterInfo.appname = "Letter";
                        apps.add(nextIndex, letterInfo);
                        letterKeys.add(letterInfo.getSortLetters());
                    }
                }
                loadStartApps();
                return apps;
            }

            if (prevInfo != null && nextInfo != null) {
                if (!prevInfo.getSortLetters().equals(nextInfo.getSortLetters())) {
                    PInfo letterInfo = new PInfo();
                    letterInfo.setSortLetters(nextInfo.getSortLetters());
                    letterInfo.appname = "Letter";
                    apps.add(nextIndex, letterInfo);
                    letterKeys.add(letterInfo.getSortLetters());
                    // Skips the header just inserted, so the next comparison starts from the
                    // header and the first app of the new group.
                    ++index;
                }
            }
        }

        loadStartApps();
        return apps;
    }

    /**
     * Returns a new list of the non-null items, each tagged with a sort letter: the uppercased
     * first character of its pinyin when that is A to Z, and "#" otherwise. For example, a pinyin
     * string starting with "3", a null name or an empty result all give "#". The PInfo objects
     * themselves are changed.
     */
    private List<PInfo> assignLetters(ArrayList<PInfo> resolveInfos) {
        if (resolveInfos == null) {
            return null;
        } else {
            List<PInfo> sortedList = new ArrayList<PInfo>();

            for (int index = 0; index < resolveInfos.size(); ++index) {
                PInfo info = resolveInfos.get(index);
                if (info != null) {
                    String letters = null;
                    if (info != null && info.appname != null) {
                        letters = pinyinHelper.toPinyin(info.appname.toString());
                    }
                    if (info != null && !TextUtils.isEmpty(letters)) {
                        String letter = letters.substring(0, 1).toUpperCase();
                        if (letter.matches("[A-Z]")) {
                            info.setSortLetters(letter.toUpperCase());
                        } else {
                            info.setSortLetters("#");
                        }
                    } else {
                        info.setSortLetters("#");
                    }
                    sortedList.add(info);
                }
            }
            return sortedList;
        }
    }
}
