/*
 * Builds a file-manager window with a navigation bar, a sort bar, a sidebar of categories and
 * disks, and a root screen that shows one tile per detected storage volume. Choosing a disk or
 * folder switches to a grid of files. Folder listings run openPath → openDirectory → refreshTask →
 * onFilesListed → FileScanHandler → showFileList. Category views (videos, pictures, documents,
 * music, archives, APKs) query MediaStore or walk storage on a background executor, then post
 * their list to uiHandler as a RecycleBinReady message. curDir selects what refresh reloads, and
 * editMode gates every selection action. File operations open a SelectDir overlay or a
 * CommonDialog, then report back through a one-shot Handler that reads the shared operationSuccess
 * flag.
 */
package com.bramenex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.control.DiskView;
import com.bramenex.control.FileSearchWindow;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.NaviBarLayout;
import com.bramenex.control.SelectDir;
import com.bramenex.control.MenuButtonBar;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.SearchCache;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.RecycleBinUtil;
import com.bramenex.mobilecircle.videoloader.Video;
import com.bramenex.mobilecircle.videoloader.VideoProvider;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.control.AlwaysMarqueeTextView;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FontedTextView;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.FileCopier;
import com.sollanix.mobiletool.StorageUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.mobiletool.ArchiveExtractor;
import com.sollanix.mobiletool.ZipUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * 我的电脑
 */

public class MyComputer extends SuperWindow {
    /**
     * Static, so every instance and every other class reads the same value. It is loaded from the
     * SortType setting in loadSettings, with SortByName as the default, and is replaced and
     * persisted by setSortType.
     */
    public static String sortType;
    /**
     * Static like sortType. It holds SortASC or SortDESC, is loaded from the SortSequcenceType
     * setting, and is replaced and persisted by setSortOrder.
     */
    public static String sortSequence;
    /**
     * Static, so the depth is shared between scans and between instances.
     */
    private static int scanDepth;//当前扫描的目录深度

    /**
     * Path of the system partition from Environment.getRootDirectory(). It serves as the root of
     * drive C in the tile click handler, in the sidebar and as the fallback in navigateToDisk.
     */
    private final String systemRootPath;
    /**
     * diskFree and diskTotal hold the byte counts of drive C only. The fields below them (title,
     * size text, used percent) are overwritten for each disk tile that is built: first for C in
     * the constructor, then for every volume in DiskHandler.
     */
    private long diskFree;
    private long diskTotal;
    private String diskTitle;
    private String diskSizeText;
    private int diskUsedPercent;
    /**
     * Default means a real folder is on screen. Every other value names a category view. refresh
     * dispatches on this field, and each background loader re-checks it so that a result is
     * dropped when the user has already switched to another category.
     */
    public CurDir curDir = CurDir.Default;
    /**
     * Reused for each disk tile as it is created; only the most recent tile's parameters remain
     * here.
     */
    private AbsoluteLayout.LayoutParams diskItemParams;
    /**
     * 当前是否显示磁盘根界面
     */
    public boolean isRootDir = true;
    /**
     * Candidate mount points from buildMountList. DiskHandler probes each one and keeps only those
     * that look like distinct, usable volumes. onRemoved nulls the list.
     */
    private List<File> diskFiles = new ArrayList<>();
    /**
     * Total sizes of accepted volumes, kept as decimal strings and used only to reject duplicates.
     * Two paths on the same volume report the same total, so the second path is skipped.
     */
    private List<String> diskKeys = new ArrayList<>();
    /**
     * Accepted volumes, in tile order. After DiskHandler removes volumes whose free space equals
     * their total, index i corresponds to drive letter 'D'+i. The sidebar disk group relies on
     * this by reading diskInfos.get(childPos - 1).
     */
    private List<FileCopier.DiskInfo> diskInfos = new ArrayList<>();
    /**
     * Maps a drive letter to its root path. searchFiles reads the "D" entry when a search starts
     * from the root screen.
     */
    private Hashtable<String, String> diskPathMap = new Hashtable<>();
    /**
     * Entries take the form letter=path; and start with C=/. DiskHandler saves the string under
     * the DiskList setting, and navigateToDisk splits it again on ';' and '='.
     */
    private String diskListConfig = "";//分号分隔的磁盘信息配置字符串
    Context context9;
    /**
     * Navigation history with 1-based integer keys. The constructor stores the root screen ("") at
     * key 1. openDirectory appends every folder it opens at size()+1 and points historyIndex at
     * that newest key.
     */
    private Hashtable<Integer, String> pathHistory = new Hashtable<>();
    private int historyIndex;
    /**
     * One of ShowBigIcon, ShowSmallIcon, ShowDirList or Showdetail. It decides the row layout in
     * FileListAdapter.getView, the column width in showFileList and whether updateDetailHeader
     * builds a header.
     */
    private String listType;
    private MyImageView sideBar;
    /**
     * Display toggles. loadSettings sets each from a stored "true"/"false" string, and the
     * matching toggle method flips and persists it.
     */
    private boolean showStatusBar, showNavigateBar, showSidebar, showExtName = false;
    private Setting.LayoutBounds sideBarSize, navBarSize, sortBarSize;
    private Setting.LayoutBounds statusTextSize, diskItemSize, screenSize;

    /**
     * The list the grid shows. For a folder, FileScanHandler fills it with sub-folders and then
     * appends files. For a category, uiHandler copies the posted result into it. showFileList then
     * inserts "." and ".." at its front for folder views.
     */
    private List<IconifiedText> fileItems = new ArrayList<>();
    private File currentDirFile = new File("/");
    /**
     * Holds the files of a folder scan apart from the folders, so they can be sorted on their own
     * and appended after every folder. It is cleared after each scan.
     */
    private List<IconifiedText> tmpFileItems = new ArrayList<>();
    private GridView gridView = null;
    private FontedTextView emptyView;
    /**
     * Written by the background task of move, zip and unzip. The task's one-shot Handler reads it
     * after the task sends its empty message, which decides between the success toast (plus
     * opening the target) and the failure toast.
     */
    boolean operationSuccess = false;
    private String rootPath, currentDiskTag;//当前磁盘的根目录,当前磁盘的标识ID
    private FileScanHandler fileScanHandler;
    private NaviBarLayout navBar;
    public MenuButtonBar sortBar;
    private ExpandableListView sideList;
    /**
     * currentRootPath is where ".." in openPath stops and returns to the root screen.
     * currentDiskKey is the drive letter; showItemMenu and showRecycleItemMenu do nothing while it
     * is "C". searchKeyword is set by navigateToDisk; while it is non-empty, disk tiles built
     * afterwards stay invisible.
     */
    private String currentRootPath, currentDiskKey, searchKeyword = "";
    /**
     * currentDir is the folder that refreshTask lists. currentFiles is the raw listing that
     * FileScanHandler turns into items; onRemoved clears it to null.
     */
    private File currentDir;
    private File[] currentFiles;
    private DiskView diskItemView;
    /**
     * The list handed to the current FileListAdapter. Callers pass fileItems, so this is usually
     * the same object, and the "." and ".." entries are inserted into fileItems itself.
     */
    private List<IconifiedText> displayedItems;
    private List<IconifiedText> apkItems;//保存SD卡所有Apk文件

    /**
     * Message codes for uiHandler. ScanEnd closes the loading dialog. RecycleBinReady carries a
     * finished list in msg.obj, and every category loader uses it, not only the recycle bin.
     */
    private final static int ScanEnd = 1;
    private final static int RecycleBinReady = 11024;
    private TextView statusText;
    /**
     * Created by onFilesListed when some image lacks a thumbnail, and dismissed and cleared on
     * ScanEnd. Because the field is non-null while a dialog is showing, a second dialog is not
     * opened.
     */
    private ProgressDialog progressDialog;
    private GridView[] gridViews;
    private boolean[] groupExpanded = new boolean[]{true, true, true};//侧边栏各分组的展开状态
    private FileListAdapter fileAdapter;

    private MyComputerAdapter diskListAdapter;
    private FileSearchWindow searchWindow;//搜索窗体对象
    private AbsoluteLayout.LayoutParams pageLayoutParams;
    private boolean editMode = false;//是否为编辑模式
    private boolean hasLoaded = false;//当前列表是否来自分类查询结果
    private int displayMode = 0;
    /**
     * When true, refresh and onShown return at once. openPath resets it to false.
     */
    private boolean navigating = false;
    private LinearLayout detailHeader;
    /**
     * A DiskHandler bound to the constructing thread's looper. initHandler posts one empty message
     * to it to build the disk tiles. The recycle-bin restore tasks post 11020 and 11027–11029 to
     * it from background threads.
     */
    Handler handler;//磁盘处理引擎

    //刷新回调方法
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Runs on uiHandler's looper 100 ms after openDirectory posts it. It lists the folder
            // and queues the scan message.
            onFilesListed(currentDir.listFiles());
            // Queued after the scan message that onFilesListed sends to the same looper, so the
            // loading dialog closes once the scan has been handled.
            uiHandler.sendEmptyMessageDelayed(ScanEnd, 0);
        }
    };

    //定义消息通知
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ScanEnd:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
                case RecycleBinReady:
                    // Marks the list as a category result. showItemMenu then offers the
                    // open-file-path entry for each item.
                    hasLoaded = true;
                    if (fileItems != null) {
                        fileItems.clear();
                    } else {
                        fileItems = new ArrayList<IconifiedText>();
                    }

                    // After its items are copied into fileItems, the posted list is emptied,
                    // unless apkItems is null or the posted list is apkItems itself. In those
                    // cases the list is left intact, and apkItems keeps its contents for later APK
                    // views.
                    List<IconifiedText> fileList = (List<IconifiedText>) msg.obj;
                    if (fileList != null) {
                        fileItems.addAll(fileList);
                        if (apkItems != null && apkItems != fileList) {
                            fileList.clear();
                        }
                        // The message is ignored when the loader's query failed before creating
                        // its list (msg.obj is null), so the current grid stays unchanged.
                        showFileList(fileItems);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 是否为根目录
     *
     * @return true是 false不是
     */
    public boolean isRootDir() {
        return isRootDir;
    }

    /**
     * 文件浏览和文件管理主窗体构造函数
     *
     * @param context
     * @param layoutParams
     */
    public MyComputer(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        setCancelable(false);
        context9 = context;
        this.setLayoutParams(layoutParams);
        pageLayoutParams = layoutParams;
        // Parent bounds of this window. Every bar, list and overlay below is sized from them.
        screenSize = Setting.getBounds(layoutParams);
        //友盟统计
        MobclickAgent.onEvent(context, "File_management");
        systemRootPath = Environment.getRootDirectory().getPath();
        // Must run before the bars are built, because the navigation bar's height (34 scaled, or
        // 0) and the status bar's visibility depend on the loaded flags.
        loadSettings();
        // Starts the APK scan in the background right away. While curDir is still Default, the
        // task only fills apkItems and saves the cache, and does not post a list.
        loadApks();
        // Seeds history with the root screen at key 1, so historyIndex starts at 1.
        pathHistory.put(1, "");
        historyIndex = pathHistory.size();
        this.diskFiles = buildMountList();//加载本机存储分区列表到内存中
        //创建导航条
        navBar = new NaviBarLayout(context, new AbsoluteLayout.LayoutParams(screenSize.width, showNavigateBar ? Setting.scaleSmall(34) : 0, 0, 0));
        this.addView(navBar);
        navBarSize = Setting.getBounds(navBar);

        //创建排序条
        sortBar = new MenuButtonBar(context, new AbsoluteLayout.LayoutParams(screenSize.width, Setting.size40, 0, navBarSize.bottom));
        this.addView(sortBar);
        sortBarSize = Setting.getBounds(sortBar);
        //创建侧边栏
        sideBar = Setting.addResImageView(context, this, R.drawable.trans_black, Setting.scaleSmall(130), sortBarSize.bottom, Setting.size2, screenSize.height - navBarSize.height);
        sideBarSize = Setting.getBounds(sideBar);
        sideBar.setAlpha(50);

        //加载C盘分区信息
        FileCopier copier = new FileCopier();
        // Drive C's tile is built only when the system partition reports a non-zero total. This
        // also avoids dividing by zero in the percentage below.
        FileCopier.DiskInfo diskInfo = copier.getDiskUsage(systemRootPath);
        diskFree = diskInfo.free;
        diskTotal = diskInfo.total;
        if (diskTotal != 0L) {
            diskTitle = context.getString(R.string.DiskC);
            diskSizeText = String.format(context.getString(R.string.DiskSize), StorageUtils.formatSize(diskFree), StorageUtils.formatSize(diskTotal));
            double p = (double) diskFree;
            double p2 = (double) diskTotal;
            // Used percent is one minus the free share. For example, 2 GB free of 8 GB gives (1 −
            // 0.25) × 100 = 75, and the int cast truncates any fraction.
            diskUsedPercent = (int) ((1.0 - (p / p2)) * 100.0);
            // Tile width is the space right of the sidebar minus 10 scaled pixels, and its height
            // is 80 scaled. It starts 5 scaled pixels right of the sidebar and 10 below the sort
            // bar.
            diskItemParams = new AbsoluteLayout.LayoutParams(screenSize.width - sideBarSize.right - Setting.scaleSmall(10), Setting.scaleSmall(80), sideBarSize.right + Setting.scaleSmall(5), sortBarSize.bottom + Setting.scaleSmall(10));
            diskItemView = new DiskView(context, diskTitle, diskSizeText, diskUsedPercent, "\\", diskItemParams);
            this.addView(diskItemView);
            // DiskHandler stacks the D, E, … tiles below this one using its bottom and height.
            diskItemSize = Setting.getBounds(diskItemView);
            diskPathMap.put("C", systemRootPath);
            // C is recorded with path "/". navigateToDisk skips entries whose path is "/", so C is
            // reached there only through its fallback branch.
            diskListConfig += "C=/;";
            diskItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the drive key, both root fields and the disk tag so that ".", ".." and
                    // refresh all work against the system partition once the folder opens.
                    currentDiskKey = "C";
                    currentRootPath = systemRootPath;
                    rootPath = currentRootPath;
                    currentDiskTag = currentDiskKey;
                    openPath(currentRootPath);
                }
            });
        }
        //加载其他磁盘分区及侧边栏
        initHandler();

        //侧边栏的设置
        sideList = new ExpandableListView(context);
        sideList.setGroupIndicator(null);
        sideList.setDivider(null);
        sideList.setCacheColorHint(0x00000000);
        sideList.setSelector(new ColorDrawable(0x00000000));
        // The list's width is the sidebar panel's right edge minus 10 scaled pixels. It fills the
        // height below the sort bar and starts at x = 0.
        this.addView(sideList, new AbsoluteLayout.LayoutParams(sideBarSize.right - Setting.scaleSmall(10), layoutParams.height - sortBarSize.bottom, 0, sortBarSize.bottom));
        this.addStatesFromChildren();

        navBar.setVisibility(showNavigateBar ? View.VISIBLE : View.INVISIBLE);
        sortBar.setMode(1);

        //增加状态栏上说明信息
        statusText = Setting.addFontedTextView(context, this, context.getString(Setting.isHalfScale ? R.string.MyComputerTipsShort : R.string.MyComputerTips), 0, screenSize.height - Setting.size100, screenSize.width, Setting.size56);
        statusText.setTextColor(Color.BLACK);
        statusText.setVisibility(View.INVISIBLE);
        statusText.setGravity(Gravity.LEFT | Gravity.TOP);
        statusText.setTextSize(Setting.scaleMedium(11));
        statusText.setBackgroundDrawable(new BitmapDrawable(Setting.getDrawableBitmap(context, R.drawable.computer_bottom_bar)));
        statusTextSize = Setting.getBounds(statusText);
        // The status line appears only in file view. On the root screen, where isRootDir is true,
        // it stays invisible.
        if (showStatusBar) {
            statusText.setVisibility(isRootDir ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * 获取存储分区信息
     */
    private String[] getStoragePaths() {
        // Calls StorageManager's getVolumePaths through reflection. Any failure, including the
        // method not being found, prints the stack trace and returns null, which buildMountList
        // treats as no extra paths.
        StorageManager storageManager = (StorageManager) context9.getSystemService(Context.STORAGE_SERVICE);
        String[] paths;
        try {
            Method method3 = StorageManager.class.getMethod("getVolumePaths");
            method3.setAccessible(true);
            paths = (String[]) method3.invoke(storageManager);
        } catch (Exception e) {
            e.printStackTrace();
            paths = null;
        }
        return paths;
    }

    /**
     * 收集可能的存储挂载路径
     */
    private List<File> buildMountList() {
        // Gathers every candidate path without checking it: children of /mnt and /mnt/sdcard,
        // those two folders, several fixed mount paths and any volume paths the system reports.
        // Duplicates and ordinary folders are expected here, because DiskHandler filters by
        // content, size and a unique total.
        List<File> list = new ArrayList<>();
        File mnt = new File("/mnt/");
        if (mnt.listFiles() != null) {
            for (File file : mnt.listFiles()) {
                list.add(file);
            }
        }
        list.add(mnt);
        File sdcard = new File("/mnt/sdcard/");
        if (sdcard.listFiles() != null) {
            for (File file : sdcard.listFiles()) {
                list.add(file);
            }
        }
        list.add(sdcard);
        list.add(new File("/sdcard/"));
        list.add(new File("/usb1/"));
        list.add(new File("/mnt/usb/system_usb/"));
        list.add(new File("/mnt/usb/docking_usb/"));
        String[] paths = getStoragePaths();
        if (paths != null) {
            for (String path : paths) {
                list.add(new File(path));
            }
        }
        return list;
    }

    /**
     * 加载用户设置参数
     */
    private void loadSettings() {
        //是否显示扩展名
        String showExtNameSetting = Setting.readSetting(context9, "IsShowExtName", "true");
        // Each flag is stored as the string "true" or "false" with "true" as the default. Anything
        // else read back counts as false.
        showExtName = showExtNameSetting.equals("true");
        Setting.putBoolFlag("IsShowExtName", showExtName);
        //是否显示状态栏
        String showStatusBarSetting = Setting.readSetting(context9, "IsShowDirStatusBar", "true");
        showStatusBar = showStatusBarSetting.equals("true");
        Setting.putBoolFlag("IsShowDirStatusBar", showStatusBar);
        //是否显示导航条
        String showNavigateBarSetting = Setting.readSetting(context9, "IsShowDirNavigateBar", "true");
        showNavigateBar = showNavigateBarSetting.equals("true");
        Setting.putBoolFlag("IsShowDirNavigateBar", showNavigateBar);
        //是否显示侧边栏
        String showSidebarSetting = Setting.readSetting(context9, "IsShowSideBar", "true");
        showSidebar = showSidebarSetting.equals("true");
        Setting.putBoolFlag("IsShowSidebar", showSidebar);
        //列表显示类型
        String listStyle = Setting.readSetting(context9, "ListType", "ShowDirList");
        listType = listStyle;
        // The comma list names mutually exclusive options, and the chosen one is marked set. Menus
        // can then show the current list style as checked.
        Setting.setExclusiveFlag("ShowBigIcon,ShowSmallIcon,ShowDirList,Showdetail", listType);
        //文件排序类型
        sortType = Setting.readSetting(context9, "SortType", "SortByName");
        Setting.setExclusiveFlag("SortByName,SortByDate,SortBySize", sortType);
        //文件排序顺序
        sortSequence = Setting.readSetting(context9, "SortSequcenceType", "SortASC");
        Setting.setExclusiveFlag("SortASC,SortDESC", sortSequence);

        // The window always starts outside edit mode, whatever the stored EditMode flag held
        // before.
        exitEditMode();
    }

    /**
     * 移除选择路径的视图
     */
    final void removeSelectDirViews() {
        // Removes every child whose tag text starts with SelectDir, which is how each
        // folder-picker overlay is tagged. Children without a tag are skipped.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() == null) {
                continue;
            }
            if (getChildAt(i).getTag().toString().startsWith("SelectDir")) {
                removeViewAt(i);
            }

        }
    }

    private void initHandler() {
        // The handler is bound to the calling thread's looper. Its empty message (what = 0) falls
        // through every result code in DiskHandler into the disk-building branch.
        Looper looper = Looper.myLooper();
        handler = new DiskHandler(looper);
        handler.sendMessage(Message.obtain());
    }

    //文件扫描线程处理器
    private class FileScanHandler extends Handler {

        private FileScanHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A single pass: the body ends with return, so the loop never repeats. A null
            // currentFiles does nothing.
            while (currentFiles != null) {
                // The list about to be built is a real folder listing, so the open-file-path menu
                // entry is withdrawn.
                hasLoaded = false;
                for (File file : currentFiles) {
                    if (file == null) {
                        continue;
                    }
                    String filePath = file.getPath();
                    if (file.isDirectory()) {
                        //只有非隐藏的文件夹才添加到列表
                        if (!file.isHidden() && fileItems != null) {
                            // Only non-hidden folders are listed, each with the recursive size
                            // from FileCopier.getDirectorySize. Files below are listed whether
                            // hidden or not.
                            fileItems.add(new IconifiedText(filePath, file.lastModified(), FileCopier.getDirectorySize(file)));
                        }

                    } else {

                        if (tmpFileItems != null) {
                            //非文件夹
                            tmpFileItems.add(new IconifiedText(filePath, file.lastModified(), file.length()));
                        }
                    }
                }

                if (fileItems != null) {
                    // Folders and files are sorted separately, using IconifiedText's natural
                    // ordering, which the sort-type settings feed.
                    Collections.sort(fileItems);
                }

                if (tmpFileItems != null) {
                    Collections.sort(tmpFileItems);
                }

                //文件排在文件夹之后
                for (int i = 0; i < tmpFileItems.size(); i++) {
                    if (tmpFileItems == null || fileItems == null) {
                        continue;
                    }
                    IconifiedText temp = tmpFileItems.get(i);
                    fileItems.add(temp);
                }
                if (tmpFileItems != null) {
                    // Cleared so the next scan starts empty. The items now live in fileItems.
                    tmpFileItems.clear();
                }
                if (fileItems != null) {
                    showFileList(fileItems);
                }
                return;
            }
        }
    }//线程定义结束

    /**
     * 磁盘分区加载及回收站操作结果的消息处理器
     */
    private class DiskHandler extends Handler {

        private DiskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The restore tasks in showRecycleItemMenu send 11029 or 11020 for a single file and
            // 11027 or 11028 for restore-all. On success the view and the desktop are refreshed.
            // Any code not listed here rebuilds the disk tiles.
            if (msg.what == 11025) {
                //回收站删除文件成功
                refresh();
                Setting.showToast(context9, context9.getString(R.string.RemoveRecycleSuccess));
                return;
            } else if (msg.what == 11026) {
                Setting.showToast(context9, context9.getString(R.string.RemoveRecycleFail));
                return;
            } else if (msg.what == 11027) {
                //回收站还原全部文件成功
                refresh();
                Launcher.getInstance(context9).refreshDesktop();
                Setting.showToast(context9, context9.getString(R.string.reductionAllFileSuccess));
                return;
            } else if (msg.what == 11028) {
                Setting.showToast(context9, context9.getString(R.string.reductionAllFileFail));
                return;
            } else if (msg.what == 11029) {
                //回收站还原文件成功
                refresh();
                Launcher.getInstance(context9).refreshDesktop();
                Setting.showToast(context9, context9.getString(R.string.reductionFileSuccess));
                return;
            } else if (msg.what == 11020) {
                Setting.showToast(context9, context9.getString(R.string.reductionFileFail));
                return;
            }

            // Probes each candidate. A path counts only if it exists, is a non-hidden folder and
            // lists at least one entry.
            FileCopier copier = new FileCopier();
            if (diskFiles != null) {
                for (File file : diskFiles) {
                    String[] names = file.list();
                    if (file.exists() && file.isDirectory() && !file.isHidden() && names != null && names.length > 0) {
                        FileCopier.DiskInfo info = copier.getDiskUsage(file.getPath());
                        //只保留容量大于250MB且未重复的分区
                        if (diskKeys != null && info != null && info.total / 1024L / 1024L > 250L && diskKeys.contains("" + info.total) == false) {
                            diskInfos.add(info);
                            diskKeys.add("" + info.total);
                        }
                    }
                }
            }

            // Sidebar names for the disk group, starting with C. Each tile built below adds its
            // letter, so child 0 is C and child n is 'D'+n−1.
            ArrayList<String> diskDirs = new ArrayList<String>();
            diskDirs.add(String.format(context9.getString(R.string.Disk), "C"));

            // Counts the tiles placed so far, starting at -1. The title letter 'D'+index+1 is
            // therefore the next letter: 'D' for the first tile, 'E' for the second.
            int index = -1;
            for (int i = 0; i < diskInfos.size(); i++) {
                final FileCopier.DiskInfo info = diskInfos.get(i);
                diskTitle = String.format(context9.getString(R.string.DiskD), (char) ('D' + index + 1));
                diskSizeText = String.format(context9.getString(R.string.DiskSize), StorageUtils.formatSize(info.free), StorageUtils.formatSize(info.total));
                double p = (double) info.free;
                double p2 = (double) info.total;
                diskUsedPercent = (int) ((1.0 - (p / p2)) * 100.0);
                // A volume whose free space equals its total gets no tile and is removed from
                // diskInfos. The i-- makes the next volume, which shifts into slot i, get checked
                // instead of skipped.
                if (info.free == info.total) {
                    diskInfos.remove(info);
                    i--;
                } else {
                    index = index + 1;
                    //计算每个磁盘项目视图的纵向位置
                    int top = diskItemSize.bottom + diskItemSize.height * index + ((index + 1) * Setting.size10);
                    diskItemParams = new AbsoluteLayout.LayoutParams(screenSize.width - sideBarSize.right - Setting.scaleSmall(10), Setting.scaleSmall(80), sideBarSize.right + Setting.scaleSmall(5), top);
                    DiskView itemView = new DiskView(context9, diskTitle, diskSizeText, diskUsedPercent, "\\", diskItemParams);
                    addView(itemView);
                    char letter = (char) ('D' + index);
                    // The DiskX tag lets setDiskVisibility and onLayoutParamsChanged find the
                    // tiles. The click handler reads the drive letter from its last character.
                    itemView.setTag("Disk" + letter);
                    //只有没有搜索关键字时才显示磁盘项目
                    itemView.setVisibility(searchKeyword.equals("") ? View.VISIBLE : View.INVISIBLE);
                    diskDirs.add(String.format(context9.getString(R.string.Disk), letter));
                    //磁盘根目录
                    currentRootPath = info.path;
                    if (currentRootPath.endsWith("/") == false) {
                        currentRootPath += "/";
                    }
                    String k = "" + letter;
                    diskPathMap.put(k, currentRootPath);
                    diskListConfig += k + "=" + currentRootPath + ";";
                    // After the loop, rootPath and currentDiskTag point at the last tile built.
                    // refresh reopens that disk when called from the root screen.
                    rootPath = currentRootPath;
                    currentDiskTag = k;

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v != null && v.getTag() != null) {
                                currentDiskKey = v.getTag().toString();
                                currentDiskKey = currentDiskKey.substring(currentDiskKey.length() - 1);
                                // info is the final local of this iteration, so each tile opens
                                // its own volume even though the fields were overwritten by later
                                // iterations.
                                currentRootPath = info.path;
                                if (currentRootPath.endsWith("/") == false) {
                                    currentRootPath += "/";
                                }
                                openPath(currentRootPath);
                                sortBar.setMode(3);
                            }
                        }
                    });
                }
            }
            // Persists the letter-to-path list for navigateToDisk.
            Setting.saveSetting(context9, "DiskList", diskListConfig);
            diskListAdapter = new MyComputerAdapter(context9, diskDirs);
            sideList.setAdapter(diskListAdapter);
            diskListAdapter.setOnItemSelectedListener(new MyComputerAdapter.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int groupPos, int childPos) {
                    //是否进入文件列表界面
                    boolean enterDir = true;
                    try {
                        if (childPos < 0) {
                            if (groupExpanded[groupPos]) {
                                groupExpanded[groupPos] = false;
                                sideList.collapseGroup(groupPos);
                            } else {
                                groupExpanded[groupPos] = true;
                                sideList.expandGroup(groupPos);
                            }
                        }
                        // Cleared so category views are not taken for drive C, which would make
                        // showItemMenu return without a menu.
                        currentDiskKey = "";

                        if (groupPos == 0 && childPos == 0) {//下载目录
                            curDir = CurDir.Download;
                            if (sortBar != null) {
                                sortBar.setMode(2);
                            }

                        } else if (groupPos == 0 && childPos == 1) {
                            curDir = CurDir.Apk;
                            if (navBar != null) {
                                navBar.showPath(context9.getString(R.string.apk));
                            }
                            if (sortBar != null) {
                                sortBar.setMode(2);
                            }

                        } else if (groupPos == 0 && childPos == 2) {
                            curDir = CurDir.RecycleBin;
                            if (sortBar != null) {
                                sortBar.setMode(1);
                            }
                        } else if (groupPos == 1 && childPos == 0) {
                            curDir = CurDir.Vedio;
                            if (navBar != null) {
                                navBar.showPath(context9.getString(R.string.video));
                            }
                            if (sortBar != null) {
                                sortBar.setMode(2);
                            }
                        } else if (groupPos == 1 && childPos == 1) {
                            curDir = CurDir.Picture;
                            if (navBar != null) {
                                navBar.showPath(context9.getString(R.string.picture));
                            }
                            if (sortBar != null) {
                                sortBar.setMode(2);
                            }

                        } else if (groupPos == 1 && childPos == 2) {
                            curDir = CurDir.Doc;
                            if (navBar != null) {
                                navBar.showPath(context9.getString(R.string.document));
                            }
                            if (sortBar != null) {
                                sortBar.setMode(2);
                            }
                        } else if (groupPos == 1 && childPos == 3) {
                            curDir = CurDir.Music;
                            if (navBar != null) {
                                navBar.showPath(context9.getString(R.string.music));
                            }
                            if (sortBar != null) {
                                sortBar.setMode(2);
                            }
                        } else if (groupPos == 1 && childPos == 4) {
                            curDir = CurDir.Rar;
                            if (navBar != null) {
                                navBar.showPath(context9.getString(R.string.CompressionPackage));
                            }
                            if (sortBar != null) {
                                sortBar.setMode(2);
                            }
                        } else if (groupPos == 2) {//磁盘

                            curDir = CurDir.Default;
                            if (childPos == 0) {//C盘
                                currentDiskKey = "C";
                                currentRootPath = systemRootPath;
                                rootPath = currentRootPath;
                                currentDiskTag = currentDiskKey;
                                openPath(currentRootPath);

                            } else if (childPos > 0) {
                                // Uses the same childPos−1 index into diskInfos as the tiles, so
                                // sidebar entry n opens drive 'D'+n−1.
                                FileCopier.DiskInfo info = diskInfos.get(childPos - 1);
                                currentDiskKey = "" + (char) ('D' + childPos - 1);
                                currentRootPath = info.path;
                                if (currentRootPath.endsWith("/") == false) {
                                    currentRootPath += "/";
                                }
                                openPath(currentRootPath);
                                if (sortBar != null) {
                                    sortBar.setMode(3);
                                }
                            } else {
                                // A header tap in the disk group keeps the root screen, because
                                // enterDir becomes false.
                                enterDir = false;
                            }

                        }
                        // Disk entries have already opened their folder, so only category views
                        // reload here.
                        if (curDir != CurDir.Default) {
                            refresh();
                        }
                        // Exceptions, such as an index past the end of diskInfos, are swallowed by
                        // the empty catch below, so a failed tap changes nothing.
                        setNavigating(enterDir);

                    } catch (Exception e) {
                    }
                }
            });
            // Expands every group at start, which matches groupExpanded being all true.
            for (int i = 0; i < diskListAdapter.getGroupCount(); i++) {
                sideList.expandGroup(i);
            }

        }
    }//线程定义结束


    //加载我的文档中的文件信息
    private void loadDocuments() {
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                List<IconifiedText> filesList = null;
                try {
                    Uri uri = MediaStore.Files.getContentUri("external");
                    // Queries the external Files table for plain text, PDF, Word and text/txt
                    // types, ordered by modification date. A query failure leaves filesList null,
                    // and uiHandler then ignores the message.
                    cursor = context9.getContentResolver().query(uri, null,
                            "mime_type in ('text/plain'," + "'application/pdf', 'application/msword', 'text/txt')",
                            null, MediaStore.Images.Media.DATE_MODIFIED);
                    filesList = new ArrayList<IconifiedText>();
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        if (path == null) continue;
                        File file = new File(path);
                        // A file is listed only if recycleBinDir is set, the file still exists and
                        // its path is outside the recycle bin. When recycleBinDir is null, nothing
                        // is listed.
                        if (Setting.recycleBinDir != null && file.exists() && file.getAbsolutePath().contains(Setting.recycleBinDir) == false) {
                            filesList.add(new IconifiedText(file.getPath(), file.lastModified(), file.length()));
                        }
                    }
                    try {
                        cursor.close();
                    } catch (Exception e2) {
                    }
                } catch (Exception e) {
                }

                // The result is posted only if the user is still on documents. Otherwise it is
                // dropped.
                if (curDir == CurDir.Doc) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = RecycleBinReady;
                    msg.obj = filesList;
                    uiHandler.sendMessage(msg);
                }

            }
        });
    }

    private void openDownloadDir() {
        currentDiskKey = "DiskD";
        // The drive key becomes "D", the last character of "DiskD", so openPath's ".." compares
        // against the current root path and not drive C. The cache folder is then opened as a
        // normal directory.
        currentDiskKey = currentDiskKey.substring(currentDiskKey.length() - 1);
        openPath(Setting.cacheDir);
    }

    //扫描手机中的音乐
    private void loadMusic() {
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                List<IconifiedText> filesList = null;
                try {
                    // Reads every audio row in MediaStore's default order and applies the same
                    // existence and recycle-bin filters as documents.
                    cursor = context9.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            null,
                            null,
                            null,
                            MediaStore.Audio.Media.DEFAULT_SORT_ORDER
                    );
                    filesList = new ArrayList<IconifiedText>();
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        File file = new File(path);
                        if (Setting.recycleBinDir != null && file.exists() && file.getAbsolutePath().contains(Setting.recycleBinDir) == false) {
                            filesList.add(new IconifiedText(file.getPath(), file.lastModified(), file.length()));
                        }
                    }
                    try {
                        cursor.close();
                    } catch (Exception e2) {
                    }
                } catch (Exception e) {
                }

                if (curDir == CurDir.Music) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = RecycleBinReady;
                    msg.obj = filesList;
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 扫描手机里的图片
     */
    private void loadPictures() {
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                List<IconifiedText> filesList = new ArrayList<IconifiedText>();
                try {
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                    // Only JPEG and PNG images are listed, newest modification date last.
                    cursor = context9.getContentResolver().query(uri, null, "mime_type=? or mime_type=?",
                            new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                    while (cursor.moveToNext()) {
                        // Checked on every row, so switching away from pictures ends the walk
                        // early without posting anything.
                        if (curDir != CurDir.Picture) {
                            //已切换到其他分类，放弃本次结果
                            filesList.clear();
                            try {
                                cursor.close();
                            } catch (Exception e2) {
                            }
                            return;
                        }
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        if (path == null) continue;
                        File file = new File(path);
                        if (Setting.recycleBinDir != null && file.exists() && path.contains(Setting.recycleBinDir) == false) {
                            filesList.add(new IconifiedText(file.getPath(), file.lastModified(), file.length()));
                        }
                    }
                    cursor.close();
                } catch (Exception e) {

                }

                if (curDir == CurDir.Picture) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = RecycleBinReady;
                    msg.obj = filesList;
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    private void openRecycleBin() {
        currentDiskKey = "DiskD";
        currentDiskKey = currentDiskKey.substring(currentDiskKey.length() - 1);
        openPath("" + Setting.recycleBinDir);
    }

    private void loadVideos() {
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<IconifiedText> filesList = new ArrayList<IconifiedText>();
                try {
                    // Reads videos from VideoProvider instead of a cursor. An empty or null result
                    // posts an empty list, which shows the empty view.
                    VideoProvider provider = new VideoProvider(context9);
                    List<Video> videos = provider.getVideos();
                    if (videos == null || videos.size() <= 0) {
                        //没有查询到视频文件
                    } else {
                        for (Video item : videos) {
                            File f = new File(item.getPath());
                            if (Setting.recycleBinDir != null && f.exists() && f.getAbsolutePath().contains(Setting.recycleBinDir) == false) {
                                filesList.add(new IconifiedText(f.getPath(), f.lastModified(), f.length()));
                            }
                        }
                    }
                } catch (Exception e) {

                }

                if (curDir == CurDir.Vedio) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = RecycleBinReady;
                    msg.obj = filesList;
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    //加载压缩包文件信息
    private void loadArchives() {
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                List<IconifiedText> filesList = null;
                try {
                    Uri uri = MediaStore.Files.getContentUri("external");
                    // Only application/zip is queried, so RAR files do not appear in this
                    // category.
                    cursor = context9.getContentResolver().query(uri, null,
                            "mime_type=?",
                            new String[]{"application/zip"}, MediaStore.Images.Media.DATE_MODIFIED);
                    filesList = new ArrayList<IconifiedText>();
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        File file = new File(path);
                        // Like pictures, the walk ends on any row where the category has changed.
                        // Nothing is posted then.
                        if (curDir != CurDir.Rar) {
                            //已切换到其他分类，放弃本次结果
                            try {
                                cursor.close();
                            } catch (Exception e2) {
                            }
                            return;
                        }
                        if (Setting.recycleBinDir != null && file.exists() && file.getAbsolutePath().contains(Setting.recycleBinDir) == false) {
                            filesList.add(new IconifiedText(file.getPath(), file.lastModified(), file.length()));
                        }
                    }
                    try {
                        cursor.close();
                    } catch (Exception e2) {
                    }
                } catch (Exception e) {
                }

                if (curDir == CurDir.Rar) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = RecycleBinReady;
                    msg.obj = filesList;
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Rebuilds the APK cache from the list currently shown and saves it under key_listApks.
     * loadApks reads that key first. The first two entries are dropped only when more than two
     * exist and the first one is the . entry.
     */
    private void saveApkList() {
        if (apkItems != null) {
            apkItems.clear();
        } else {
            apkItems = new ArrayList<IconifiedText>();
        }
        if (fileItems != null && apkItems != null) {
            apkItems.addAll(fileItems);
        }

        //清除最开头的两个项目
        if (apkItems != null && apkItems.size() > 2 && ".".equals(apkItems.get(0).mText)) {
            apkItems.remove(0);
            apkItems.remove(0);
        }
        //再重新保存内存中的应用程序列表
        SearchCache.saveIconifiedList(context9, "key_listApks", apkItems);
    }

    /**
     * 根据内存中的修改过的类型设置显示列表的大小及方式
     */
    private void layoutFileView() {

        // Nothing is done until showFileList has created the grid.
        if (gridView != null) {
            int statusBarHeight = 0;
            if (showStatusBar) {
                statusBarHeight = statusTextSize.height;
            }
            AbsoluteLayout.LayoutParams params = null;
            // Four layouts: with or without the sidebar, and with or without the detail header.
            // The header takes size50 off the top. The status bar height is subtracted from the
            // bottom only when it is shown.
            if (showSidebar) {
                if (detailHeader == null || detailHeader.getVisibility() == View.GONE) {
                    params = new AbsoluteLayout.LayoutParams(screenSize.width - sideBarSize.right, screenSize.height - sortBarSize.bottom - statusBarHeight, sideBarSize.right, sortBarSize.bottom);

                } else {
                    params = new AbsoluteLayout.LayoutParams(screenSize.width - sideBarSize.right, screenSize.height - sortBarSize.bottom - statusBarHeight - Setting.size50, sideBarSize.right, sortBarSize.bottom + Setting.size50);
                }
            } else {
                if (detailHeader == null || detailHeader.getVisibility() == View.GONE) {
                    params = new AbsoluteLayout.LayoutParams(screenSize.width, screenSize.height - sortBarSize.bottom - statusBarHeight, 0, sortBarSize.bottom);

                } else {
                    params = new AbsoluteLayout.LayoutParams(screenSize.width, screenSize.height - sortBarSize.bottom - statusBarHeight - Setting.size50, 0, sortBarSize.bottom + Setting.size50);
                }

            }
            gridView.setLayoutParams(params);
            // The empty view gets the same bounds as the grid, so its text appears in place of an
            // empty grid.
            emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
            emptyView.setPadding(0, Setting.size40, 0, 0);
            emptyView.setTextColor(Color.DKGRAY);

            emptyView.setLayoutParams(params);
        }
    }

    /**
     * 显示详细信息头部
     */
    private void updateDetailHeader() {
        // Always removes the old header first, so every list-type or sidebar change rebuilds it
        // from scratch.
        if (detailHeader != null) {
            removeView(detailHeader);
            detailHeader = null;
        }
        if ("Showdetail".equals(listType)) {
            AbsoluteLayout.LayoutParams params = null;
            if (showSidebar) {

                params = new AbsoluteLayout.LayoutParams(screenSize.width - sideBarSize.right, Setting.size50, sideBarSize.right, sortBarSize.bottom);

            } else {
                params = new AbsoluteLayout.LayoutParams(screenSize.width, Setting.size50, 0, sortBarSize.bottom);
            }
            detailHeader = new LinearLayout(context9);
            TextView fileName = Setting.addMarqueeText(context9, detailHeader, "", 0, 0, 0, 0);
            fileName.setText(context9.getString(R.string.file_name));
            fileName.setTextColor(Color.BLACK);
            fileName.setTextSize(Setting.scaleMedium(14));
            fileName.setPadding(Setting.size8, Setting.size8, 0, 0);
            TextView fileEditInfo = Setting.addFontedTextView(context9, detailHeader, "", 0, 0, 0, 0);
            fileEditInfo.setText(context9.getString(R.string.edit_time));
            fileEditInfo.setWidth(Setting.size130);
            fileEditInfo.setTextColor(Color.BLACK);
            fileEditInfo.setTextSize(Setting.scaleMedium(14));
            fileEditInfo.setPadding(0, Setting.size8, 0, 0);
            TextView fileSize = Setting.addFontedTextView(context9, detailHeader, "", 0, 0, 0, 0);
            fileSize.setText(context9.getString(R.string.file_sice));
            fileSize.setWidth(Setting.size100);
            fileSize.setTextColor(Color.BLACK);
            fileSize.setTextSize(Setting.scaleMedium(14));
            fileSize.setPadding(0, Setting.size8, 0, 0);
            // When not portrait, the edit-time column is hidden and the name column takes the
            // width minus the size column. When portrait, the name column also gives up size130
            // for edit time, matching the row widths in getView.
            if (!Setting.isPortrait()) {
                fileName.setWidth(params.width - Setting.size100);
                fileEditInfo.setVisibility(View.GONE);
            } else {
                fileName.setWidth(params.width - Setting.size130 - Setting.size100);
                fileEditInfo.setVisibility(View.VISIBLE);
            }
            addView(detailHeader, params);
        }

    }

    /**
     * 提示用户首先需要选择文件
     */
    private void showSelectFirstTip() {
        Setting.showToast(context9, context9.getString(R.string.SelectDirFirst));
        // On the root screen, refresh opens rootPath, so the tip is followed by the last-built
        // disk's folder.
        if (isRootDir) {
            refresh();
        }
    }


    /**
     * 编辑模式是否开启
     */
    public void toggleEditMode() {
        // The flag is mirrored into Setting. refresh then rebuilds the grid, because edit mode
        // forces the one-column list row layout and changes what a tap does.
        editMode = !editMode;
        Setting.putBoolFlag("EditMode", editMode);
        refresh();
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        editMode = false;
        Setting.putBoolFlag("EditMode", false);
    }

    /**
     * 选择全部
     */
    public void selectAll() {
        // Every selection action below first requires edit mode. Without it, showEditModeHint
        // offers to turn edit mode on, and nothing else happens.
        if (!editMode) {
            showEditModeHint();
            return;
        }
        fileAdapter.selectAllItems();
    }

    /**
     * 取消选择
     */
    public void clearSelection() {
        if (!editMode) {
            showEditModeHint();
            return;
        }
        fileAdapter.clearSelection();
    }

    /**
     * 反选
     */
    public void invertSelection() {
        if (!editMode) {
            showEditModeHint();
            return;
        }
        fileAdapter.toggleAllItems();
    }

    /**
     * 彻底删除已选择的文件
     */
    public void copySelected() {
        if (!editMode) {
            showEditModeHint();
            return;
        }
        // Permanently deletes the checked items after a confirmation dialog. Nothing is copied.
        List<IconifiedText> selectedFiles = fileAdapter.getSelectedItems();
        if (selectedFiles.size() <= 0) {
            showSelectFirstTip();
            return;
        }
        confirmDelete(selectedFiles);

    }

    /**
     * 移动已选择的文件到回收站
     */
    public void moveSelectedToRecycle() {
        if (!editMode) {
            showEditModeHint();
            return;
        }
        // Asks before moving the checked items to the recycle bin; the move itself is done by
        // TransferConfirmListener.
        List<IconifiedText> selectedFiles = fileAdapter.getSelectedItems();
        if (selectedFiles.size() <= 0) {
            showSelectFirstTip();
            return;
        }
        confirmMoveToRecycle(selectedFiles);

    }

    /**
     * 复制已选择的文件到其他文件夹
     */
    public void copySelectedToFolder() {
        if (!editMode) {
            showEditModeHint();
            return;
        }
        // Copies the checked paths to a folder picked in the SelectDir overlay.
        List<String> selectedFiles = fileAdapter.getSelectedPaths();
        if (selectedFiles.size() <= 0) {
            showSelectFirstTip();
            return;
        }
        copyFiles(selectedFiles);
    }

    /**
     * 移动已选择的文件到其他文件夹
     */
    public void compressSelected() {
        if (!editMode) {
            showEditModeHint();
            return;
        }
        // Moves the checked paths into a picked folder through moveFiles. Nothing is compressed.
        List<String> selectedFiles = fileAdapter.getSelectedPaths();
        if (selectedFiles.size() <= 0) {
            showSelectFirstTip();
            return;
        }
        moveFiles(selectedFiles);

    }

    /**
     * 压缩已选择的文件
     */
    public void deleteSelected() {
        if (!editMode) {
            showEditModeHint();
            return;
        }
        // Compresses the checked paths into one zip through zipFiles. Nothing is deleted.
        List<String> selectedFiles = fileAdapter.getSelectedPaths();
        if (selectedFiles.size() <= 0) {
            showSelectFirstTip();
            return;
        }
        zipFiles(selectedFiles);

    }

    /**
     * 为已选择的文件创建桌面快捷方式
     */
    public void createShortcutsForSelected() {
        if (!editMode) {
            showEditModeHint();
            return;
        }
        List<String> selectedFiles = fileAdapter.getSelectedPaths();
        if (selectedFiles == null || (selectedFiles != null && selectedFiles.size() <= 0)) {
            showSelectFirstTip();
            return;
        }
        // Each selected path becomes a desktop shortcut. pathOf adds a trailing slash to folders
        // so the launcher can tell them apart from files.
        for (String la : selectedFiles) {
            if (Launcher.getInstance(context9) == null) continue;
            Launcher.getInstance(context9).addFileShortcut(pathOf(new File(la)));
        }
    }

    /**
     * 切换是否显示状态栏
     */
    public void toggleStatusBar() {
        showStatusBar = !showStatusBar;
        Setting.putBoolFlag("IsShowDirStatusBar", showStatusBar);
        // Every toggle updates the in-memory flag and the stored setting, so the choice survives
        // until the next start.
        Setting.saveBoolSetting(context9, "IsShowDirStatusBar", showStatusBar);
        statusText.setVisibility(showStatusBar ? View.VISIBLE : View.INVISIBLE);
        refresh();
    }

    /**
     * 切换文件是否显示扩展名
     */
    public void toggleExtName() {
        showExtName = !showExtName;
        Setting.putBoolFlag("IsShowExtName", showExtName);
        Setting.saveBoolSetting(context9, "IsShowExtName", showExtName);
        refresh();
    }

    /**
     * 切换导航条是否显示
     */
    public void toggleNavigateBar() {
        showNavigateBar = !showNavigateBar;
        Setting.putBoolFlag("IsShowDirNavigateBar", showNavigateBar);
        Setting.saveBoolSetting(context9, "IsShowDirNavigateBar", showNavigateBar);
        navBar.setVisibility(showNavigateBar ? View.VISIBLE : View.INVISIBLE);
        // onLayoutParamsChanged repositions every bar and list under the navigation bar, whose height now becomes
        // 0 or its full size.
        onLayoutParamsChanged(pageLayoutParams);
    }

    /**
     * 切换是否显示侧边栏
     */
    public void toggleSidebar() {
        showSidebar = !showSidebar;
        Setting.putBoolFlag("IsShowSidebar", showSidebar);
        Setting.saveBoolSetting(context9, "IsShowSideBar", showSidebar);
        // On the root screen the sidebar is always visible. The flag only takes effect in file
        // view, where setNavigating applies it too.
        if (isRootDir) {
            sideList.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.VISIBLE);
        } else {
            sideBar.setVisibility(showSidebar ? View.VISIBLE : View.INVISIBLE);
            sideList.setVisibility(showSidebar ? View.VISIBLE : View.INVISIBLE);
        }
        // The header's width and the grid's width both depend on the sidebar, so both are rebuilt
        // before the rows are redrawn.
        updateDetailHeader();
        layoutFileView();
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 选择侧边栏相应项目,在主菜单项目中使用
     *
     * @param id 项目的位置
     */
    public void clickSideItem(final int id) {
        if (id < 0) {
            return;
        }
        if (sideList != null) {
            // Runs after the list has laid out. getChildAt counts only the rows currently on
            // screen, group headers included, so id is a visible row position and not a category
            // number.
            sideList.post(new Runnable() {
                @Override
                public void run() {
                    if (sideList != null && sideList.getChildCount() > id) {
                        sideList.getChildAt(id).performClick();
                    }

                }
            });
        }
    }

    /**
     * 选择目标文件夹后移动文件
     *
     * @param selectedFiles 需要移动的文件路径
     */
    private void moveFiles(final List<String> selectedFiles) {
        // The picker starts at the storage root and covers the whole window. Its "SelectDir" tag
        // lets removeSelectDirViews find it again.
        final SelectDir sDir = new SelectDir(context9, "MoveDir", context9.getString(R.string.SelectMoveFoler), Setting.getStorageRoot(context9), SelectDir.SelectMode.Dir, new AbsoluteLayout.LayoutParams(screenSize.width, screenSize.height, 0, 0));
        sDir.bringToFront();
        sDir.setTag("SelectDir");
        sDir.setListener2(new EventPool().new NoOpListener() {

            @Override
            public void onOperate(EventPool.OperateEvent event) {
                final String target = event.getPara().toString();
                removeSelectDirViews();
                // The picker reports CloseEvent when it is dismissed. Any other value is the
                // chosen folder.
                if (target.equals("CloseEvent")) {
                    return;
                }
                final ProgressDialog dialog = ProgressDialog.show(context9, context9.getString(R.string.Tips), context9.getString(R.string.MoveFileTips), true);
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {

                        }
                        if (operationSuccess) {
                            // On success the target folder is opened so the moved items can be
                            // seen.
                            openPath(target);
                            Setting.showToast(context9, context9.getString(R.string.MoveFileSuccess));
                        } else {
                            Setting.showToast(context9, context9.getString(R.string.MoveFileFailure));
                        }
                    }
                };
                TaskExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean allMoved = true;
                        for (String path : selectedFiles) {
                            File file = new File(path);
                            try {
                                FileCopier copier = new FileCopier();
                                //如果是文件夹，则增加文件夹名称后缀
                                if (file.isDirectory()) {
                                    // A folder is copied to target/<folder name> and the source
                                    // tree is deleted afterwards. The delete runs only if the copy
                                    // did not throw.
                                    copier.copy(file, new File(target + (file.isDirectory() ? ("/" + FileCopier.getFileName(path)) : "")));
                                    FileCopier.deleteFile(file.getPath());
                                } else {
                                    String finalTarget = target;
                                    if (!finalTarget.endsWith("/")) {
                                        finalTarget += "/";
                                    }
                                    // A file keeps its name. For example, /a/b.txt moved to /x
                                    // becomes /x/b.txt; the slash is added only when target lacks
                                    // one.
                                    finalTarget += file.getPath().substring(file.getPath().lastIndexOf("/"));
                                    copier.copyFile(file, new File(finalTarget));
                                    file.delete();
                                }
                                // Set for each file; the combined outcome of all files is
                                // stored after the loop.
                                operationSuccess = true;
                            } catch (Exception e) {
                                operationSuccess = false;
                                allMoved = false;
                            }
                        }
                        operationSuccess = allMoved;
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });
        addView(sDir);//选择路径提示页面

    }

    /**
     * 将当前选择的路径和文件名称压缩为新的zip文件
     *
     * @param selectedFiles
     */
    private void zipFiles(final List<String> selectedFiles) {
        // The suggested archive is the last selected path plus ".zip". For example, selecting
        // /s/docs suggests /s/docs.zip.
        final String defZipName = selectedFiles.get(selectedFiles.size() - 1) + ".zip";
        final SelectDir sDir = new SelectDir(context9, "SetZipDir", context9.getString(R.string.SetZipDirTips), defZipName, SelectDir.SelectMode.DirFile, new AbsoluteLayout.LayoutParams(screenSize.width, screenSize.height, 0, 0));
        sDir.bringToFront();
        sDir.setTag("SelectDir");
        sDir.setListener2(new EventPool().new NoOpListener() {

            @Override
            public void onOperate(EventPool.OperateEvent event) {
                final String target = event.getPara().toString();
                removeSelectDirViews();
                if (target.equals("CloseEvent")) {
                    return;
                }
                final ProgressDialog dialog = ProgressDialog.show(context9, context9.getString(R.string.Tips), context9.getString(R.string.SelectZipDirTips), true);
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        dialog.dismiss();
                        if (operationSuccess) {
                            // On success, opens the folder that Setting.stripFileName derives from
                            // the chosen archive path.
                            openPath(Setting.stripFileName(target));
                            Setting.showToast(context9, context9.getString(R.string.ZipSuccess));
                        } else {
                            Setting.showToast(context9, context9.getString(R.string.ZipFailure));
                        }
                    }
                };
                TaskExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File[] files = new File[selectedFiles.size()];
                            for (int i = 0; i < selectedFiles.size(); i++) {
                                files[i] = new File(selectedFiles.get(i));
                            }
                            // The archive's base name, from Setting.baseNameOf, is passed along
                            // with the files. Any exception counts as failure.
                            ZipUtil.zip(new File(target), Setting.baseNameOf(target), files);
                            operationSuccess = true;
                        } catch (Exception e) {
                            operationSuccess = false;
                        }
                        handler.sendEmptyMessage(0);

                    }
                });

            }
        });
        addView(sDir);//选择要压缩到哪里的目录,提示页面
    }

    /**
     * 确定是否移动到回收站
     */
    private void confirmMoveToRecycle(final List<IconifiedText> items) {
        CommonDialog dialog = new CommonDialog(context9);
        dialog.setDialogTitle(context9.getString(R.string.Tips));
        dialog.setMessageText(context9.getString(R.string.RecycleBinFile));
        dialog.setIconId(R.drawable.icon_question);
        // "Yes" hands the items and this window to TransferConfirmListener.
        dialog.setConfirmButton(context9.getString(R.string.yes), new TransferConfirmListener(this, items));
        dialog.setCancelButton(context9.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void onShown() {
        // Handles a return request. In a disk folder it goes up one level. Elsewhere, the first
        // call shows a press-again toast and sets animating, and a call while animating is set
        // calls reportTag.
        if (navigating) {
            return;
        }
        if (!isRootDir && curDir == CurDir.Default) {
            animating = false;

            openPath("..");

        } else if (animating) {
            reportTag();

        } else {
            ToastUtils.show(R.string.wnd_back_again);
            animating = true;
        }

    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        // Bars are rebuilt from top to bottom, because each one is placed at the bottom of the one
        // above it.
        pageLayoutParams = layoutParams;
        setLayoutParams(layoutParams);
        screenSize = Setting.getBounds(layoutParams);
        navBar.updateLayout(new AbsoluteLayout.LayoutParams(screenSize.width, showNavigateBar ? Setting.scaleSmall(34) : 0, 0, 0));
        navBarSize = Setting.getBounds(navBar);
        sortBar.updateLayout(new AbsoluteLayout.LayoutParams(screenSize.width, Setting.size40, 0, navBarSize.bottom));
        sortBarSize = Setting.getBounds(sortBar);
        sideBar.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.sideBarWidth, screenSize.height - navBarSize.height, Setting.scaleSmall(130), sortBarSize.bottom));
        sideBarSize = Setting.getBounds(sideBar);
        statusText.setLayoutParams(new AbsoluteLayout.LayoutParams(screenSize.width, Setting.statusBarHeight, 0, screenSize.bottom - Setting.statusBarHeight));
        if (diskItemView != null) {
            diskItemView.updateLayout(new AbsoluteLayout.LayoutParams(screenSize.width - sideBarSize.right - Setting.scaleSmall(10), Setting.scaleSmall(80), sideBarSize.right + Setting.scaleSmall(5), sortBarSize.bottom + Setting.scaleSmall(10)));
        }
        // In file view the listing is reopened so the grid and header follow the new size.
        if (!isRootDir) {
            refresh();
        }
        sideList.setLayoutParams(new AbsoluteLayout.LayoutParams(sideBarSize.right - Setting.scaleSmall(10), screenSize.height - navBarSize.height - sortBarSize.height - statusText.getHeight(), 0, sortBarSize.bottom));
        int index = -1;
        // Disk tiles are found by their Disk tag and restacked at diskItemSize.bottom +
        // diskItemSize.height × index, starting at index 0. Folder pickers are resized to the full
        // window and raised.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() != null) {
                String tag = getChildAt(i).getTag().toString();
                if (tag.startsWith("Disk")) {
                    index++;
                    try {
                        ((DiskView) getChildAt(i)).updateLayout(new AbsoluteLayout.LayoutParams(screenSize.width - sideBarSize.right - Setting.scaleSmall(10), Setting.scaleSmall(80), sideBarSize.right + Setting.scaleSmall(5), diskItemSize.bottom + diskItemSize.height * index));
                    } catch (Exception e) {
                    }
                } else if (tag.startsWith("SelectDir")) {
                    ((SelectDir) getChildAt(i)).onLayoutParamsChanged(new AbsoluteLayout.LayoutParams(screenSize.width, screenSize.height, 0, 0));
                    ((SelectDir) getChildAt(i)).bringToFront();
                }
            }
        }
        if (searchWindow != null) {
            searchWindow.onLayoutParamsChanged(new AbsoluteLayout.LayoutParams(screenSize.width, screenSize.height - sortBarSize.bottom, 0, sortBarSize.bottom));
            searchWindow.bringToFront();
        }
    }

    /**
     * 在当前目录下创建文件夹
     */
    public void goRoot() {
        // Creates a new folder inside the current directory. pathOf gives the folder path with a
        // trailing slash and isSelfPath is true. Nothing navigates to a root.
        createFolder(currentDirFile, true);
    }

    /**
     * 往后跳转，显示下一个文件夹
     */
    public void goForward() {
        // The index is capped at the history size, and openDirectory appends every folder it
        // opens. At the newest entry, for example history {1:"", 2:"/a"} with index 2, the call
        // reopens /a and history grows to three entries.
        if (pathHistory.size() <= 0) {
            return;
        }
        historyIndex++;
        if (historyIndex > pathHistory.size()) {
            historyIndex = pathHistory.size();
        }
        openPath(pathHistory.get(historyIndex));
    }

    /**
     * 向上跳转，显示上一个文件夹
     */
    public void goUp() {
        openPath("..");
    }

    /**
     * 刷新当前视图
     */
    public void refresh() {
        // In a folder view, "." reopens the current folder. On the root screen it opens rootPath,
        // which is the last-built disk, or C after a C tile tap. Category views call their own
        // loader.
        if (navigating) {
            return;
        }
        if (curDir == CurDir.Default) {
            String target = ".";
            if (isRootDir) {
                currentDiskKey = currentDiskTag;
                target = rootPath;
                currentRootPath = target;
            }
            openPath(target);
            return;
        }
        if (curDir == CurDir.Download) {
            openDownloadDir();
            return;
        }
        if (curDir == CurDir.RecycleBin) {
            openRecycleBin();
            return;
        }

        if (curDir == CurDir.Vedio) {
            loadVideos();
            return;
        }
        if (curDir == CurDir.Picture) {
            loadPictures();
            return;
        }
        if (curDir == CurDir.Doc) {
            loadDocuments();
            return;
        }
        if (curDir == CurDir.Music) {
            loadMusic();
            return;
        }
        if (curDir == CurDir.Rar) {
            loadArchives();
            return;
        }
        if (curDir == CurDir.Apk) {
            loadApks();
            return;
        }
    }

    /**
     * 设置排序类型
     *
     * @param sort 排序类型
     */
    public void setSortType(String sort) {
        sortType = sort;
        Setting.saveSetting(context9, "SortType", sort);
        //设置新的排序方式到缓存中去
        Setting.setExclusiveFlag("SortByName,SortByDate,SortBySize", sortType);
        // A full refresh rescans the folder, and FileScanHandler re-sorts it with the new setting.
        refresh();
    }

    /**
     * 设置排序顺序
     *
     * @param type 排序顺序
     */
    public void setSortOrder(String type) {
        sortSequence = type;
        Setting.saveSetting(context9, "SortSequcenceType", type);
        //设置新的顺序方式到缓存中去
        Setting.setExclusiveFlag("SortASC,SortDESC", sortSequence);
        refresh();
    }

    /**
     * 设置文件夹列表的显示样式
     *
     * @param type 样式类型
     */
    public void setListType(String type) {
        listType = type;
        Setting.saveSetting(context9, "ListType", type);
        //设置新的显示样式的选定项到内存中
        Setting.setExclusiveFlag("ShowBigIcon,ShowSmallIcon,ShowDirList,Showdetail", listType);
        // Edit mode is dropped because the new style decides the row layout from here on.
        exitEditMode();
        refresh();

    }

    /**
     * 在磁盘根界面和文件列表界面之间切换
     *
     * @param b 是否显示文件列表
     */
    private void setNavigating(final boolean b) {
        // b true shows the file grid, header and status line, and hides drive C's tile plus every
        // DiskX tile. b false does the reverse and keeps the sidebar visible whatever showSidebar
        // says.
        isRootDir = !b;
        int state = View.VISIBLE;
        if (b) {
            state = View.INVISIBLE;
        }
        diskItemView.setVisibility(state);
        setDiskVisibility(b);
        if (gridView != null) {
            gridView.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        }
        if (detailHeader != null) {
            detailHeader.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        }
        if (showStatusBar && statusText != null) {
            statusText.setVisibility(isRootDir ? View.INVISIBLE : View.VISIBLE);
        }
        if (!b && this.sideList != null && this.sideBar != null) {
            this.sideList.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.VISIBLE);
        } else if (this.sideList != null && this.sideBar != null) {
            //设置是否显示侧边栏
            sideList.setVisibility(showSidebar ? View.VISIBLE : View.INVISIBLE);
            sideBar.setVisibility(showSidebar ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void searchFiles(final String keyword) {
        // Keywords need at least two characters; "a" is rejected with a toast.
        if (keyword.length() <= 1) {
            Setting.showToast(context9, context9.getString(R.string.KeywordLessTwo));
            return;
        }
        if (isRootDir) {
            //根目录仅搜索D盘，询问是否确定搜索D盘
            final CommonDialog dialog = new CommonDialog(context9);
            dialog.setDialogTitle(context9.getString(R.string.Tips));
            dialog.setMessageText(context9.getString(R.string.mycomputer_search_inroot));
            dialog.setIconId(R.drawable.icon_question);
            dialog.setConfirmButton(context9.getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // From the root screen only drive D is searched. If no D volume was found, the
                    // lookup gives null and showSearchResult returns without a message.
                    showSearchResult(keyword, diskPathMap.get("D"), "D");
                }
            });
            dialog.setCancelButton(context9.getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
        } else {
            showSearchResult(keyword, currentRootPath, currentDiskKey);
        }
    }

    /**
     * 专门显示在编辑模式下提示
     */
    private void showEditModeHint() {
        CommonDialog dialog = new CommonDialog(context9);
        dialog.setDialogTitle(context9.getString(R.string.Tips));
        dialog.setMessageText(context9.getString(R.string.MustSwitchSelectMode));
        dialog.setIconId(R.drawable.icon_question);
        dialog.setConfirmButton(context9.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Answering yes turns edit mode on and refreshes the grid. The action that
                // triggered the hint is not repeated.
                toggleEditMode();
            }
        });
        dialog.setCancelButton(context9.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void copyFiles(final List<String> selectedFiles) {
        final SelectDir sDir = new SelectDir(context9, "CopyDir", context9.getString(R.string.SelectCopyFoler), Setting.getStorageRoot(context9), SelectDir.SelectMode.Dir, new AbsoluteLayout.LayoutParams(screenSize.width, screenSize.height, 0, 0));
        sDir.bringToFront();
        sDir.setTag("SelectDir");
        // The copy itself and its result handling are done by CopyEventListener, which receives
        // this window, a new EventPool and the paths.
        sDir.setListener2(new CopyEventListener(this, new EventPool(), selectedFiles));
        addView(sDir);//选择拷贝路径时会使用到的提示页面
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // Child views are removed and the lists nulled. onFilesListed and the adapter-facing
        // loaders check these lists for null, so late background results do not refill them.
        removeAllViews();
        if (fileItems != null) {
            fileItems.clear();
            fileItems = null;
        }
        if (tmpFileItems != null) {
            tmpFileItems.clear();
            tmpFileItems = null;
        }
        if (apkItems != null) {
            apkItems.clear();
            apkItems = null;
        }
        if (diskFiles != null) {
            diskFiles.clear();
            diskFiles = null;
        }
        if (displayedItems != null) {
            displayedItems.clear();
            displayedItems = null;
        }
        if (currentFiles != null) {
            currentFiles = null;
        }
        if (gridViews != null) {
            gridViews = null;
        }
        sortBar = null;
        navBar = null;
        searchWindow = null;
    }

    /**
     * 在currentPath创建文件夹
     *
     * @param currentPath 在何处创建文件夹
     * @param isSelfPath  是否在其所在的文件夹中创建
     */
    private void createFolder(final String currentPath, final boolean isSelfPath) {
        // An empty currentPath means the current folder. Otherwise p0 is FileCopier.getParentDir
        // of the given path.
        final String path = currentPath.equals("") ? currentDirFile.getPath() : FileCopier.getParentDir(currentPath);
        final File target = new File(currentPath);
        final EditText input = new EditText(context9);
        CommonDialog dialog = new CommonDialog(context9);
        dialog.setIconId(R.drawable.icon_notify);
        dialog.setDialogTitle(context9.getString(R.string.InputTips));
        dialog.setMessageText(context9.getString(R.string.CreateDirTips));
        final String p0 = path;
        dialog.setConfirmButton(context9.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // When target is a folder or currentPath is empty, the name goes under p0 or
                // currentPath (per isSelfPath) plus "/". Otherwise it is appended straight to p0.
                // For example, current folder /s/docs with the menu's empty item and input "new"
                // gives /s/docs/new.
                final String s = (target.isDirectory() || currentPath.equals("") ? (isSelfPath ? p0 : currentPath) + "/" : p0) + input.getText().toString();
                File newPathFile = new File(s);
                if (newPathFile.exists()) {
                    Setting.showToast(context9, String.format(context9.getString(R.string.CreatDirExists), s));
                } else {
                    try {

                        // mkdirs returning false, for example for a read-only place, is turned
                        // into an exception and ends in the failure toast.
                        if (!newPathFile.mkdirs()) {
                            throw new IOException(s);
                        }
                        openPath(isSelfPath ? "." : currentPath);

                        Setting.showToast(context9, context9.getString(R.string.CreatDirSuccess));
                    } catch (Exception e) {
                        Setting.showToast(context9, context9.getString(R.string.CreatDirFailure));
                    }
                }


                dialog.cancel();
            }
        });
        dialog.setCancelButton(context9.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.setCustomView(input);
        // With auto-dismiss off, the dialog stays open until a button calls cancel. Both buttons
        // do so.
        dialog.setAutoDismiss(false);
        dialog.show();
    }

    private void createFolder(IconifiedText f, boolean isSub) {
        createFolder(f.getText(), isSub);
    }

    private void createFolder(final File f, final boolean isSub) {
        createFolder(pathOf(f), isSub);
    }

    /**
     * 重命名文件
     *
     * @param item 需要修改名称的文件对象
     */
    private void showRenameDialog(final IconifiedText item) {
        final String path = item.getText();

        final String parentDir = FileCopier.getParentDir(path);
        String name = FileCopier.getFileName(path);
        final File oldFile = new File(path);
        final String typeName = oldFile.isDirectory() ? context9.getString(R.string.Foler) : context9.getString(R.string.File);

        final EditText input = new EditText(context9);
        input.setText(name);
        CommonDialog dialog = new CommonDialog(context9);
        dialog.setIconId(R.drawable.icon_notify);
        dialog.setDialogTitle(context9.getString(R.string.InputTips));
        dialog.setMessageText(String.format(context9.getString(R.string.RenameFileTips), typeName));
        dialog.setConfirmButton(context9.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The new name replaces only the last segment and stays in the same parent folder.
                final String newPath = parentDir + input.getText().toString();
                // An empty name shows a toast and returns before cancel, so the dialog stays open
                // for another try.
                if (TextUtils.isEmpty(input.getText())) {
                    ToastUtils.show(R.string.keyword_cannot_empty);
                    return;
                }
                final File newFile = new File(newPath);
                if (newFile.exists()) {
                    //新文件名称存在，询问是否覆盖
                    final CommonDialog dialog2 = new CommonDialog(context9);
                    dialog2.setDialogTitle(context9.getString(R.string.Alarm));
                    dialog2.setMessageText(String.format(context9.getString(R.string.RenameFileExists), typeName, parentDir + input.getText().toString()));
                    dialog2.setIconId(R.drawable.icon_question);
                    dialog2.setConfirmButton(context9.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (!oldFile.renameTo(newFile)) {
                                    throw new IOException(newPath);
                                }
                                // In the APK view the item's path is updated in place and the
                                // cached list resaved, instead of rescanning storage.
                                if (curDir == CurDir.Apk) {
                                    item.mText = newPath;
                                    saveApkList();
                                    fileAdapter.notifyDataSetChanged();
                                } else {
                                    refresh();
                                }
                                Setting.showToast(context9, String.format(context9.getString(R.string.RenameFileSuccess), typeName));
                            } catch (Exception e) {
                                Setting.showToast(context9, String.format(context9.getString(R.string.RenameFileFailure), typeName));
                            }
                            dialog.cancel();
                        }
                    });
                    dialog2.setCancelButton(context9.getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog2.show();
                } else {
                    try {
                        //修改名称
                        if (!oldFile.renameTo(newFile)) {
                            throw new IOException(newPath);
                        }
                        // Same APK shortcut as the overwrite branch, with the cache saved on a
                        // background thread. In a folder view the current folder is reopened; in
                        // other categories they are reloaded.
                        if (curDir == CurDir.Apk) {
                            item.mText = parentDir + input.getText().toString();
                            TaskExecutors.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    //重新保存内存中的应用程序列表
                                    SearchCache.saveIconifiedList(context9, "key_listApks", fileItems);
                                }
                            });
                            fileAdapter.notifyDataSetChanged();
                        } else if (curDir == CurDir.Default) {
                            openPath(".");
                        } else {
                            refresh();
                        }
                        Setting.showToast(context9, String.format(context9.getString(R.string.RenameFileSuccess), typeName));
                    } catch (Exception e) {
                        Setting.showToast(context9, String.format(context9.getString(R.string.RenameFileFailure), typeName));
                    }
                }
                dialog.cancel();
            }
        });
        dialog.setCancelButton(context9.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.setCustomView(input);
        dialog.setAutoDismiss(false);
        dialog.show();
    }

    /**
     * 显示文件详细信息窗
     *
     * @param item 文件夹信息
     */
    private void showDetailWindow(IconifiedText item) {
        // Width is two thirds of the shorter screen side; a 1080×1920 screen gives 720. Height is
        // 490 scaled, or the maximum height minus size40 if 490 does not fit. The window is
        // centered horizontally, a sixth of the way down.
        int width = Math.min(Setting.screenWidth, Setting.screenHeight) * 4 / 6;
        int height = Setting.maxHeight < Setting.scaleSmall(490) ? (Setting.maxHeight - Setting.size40) : Setting.scaleSmall(490);
        FileDetailWindow wnd = new FileDetailWindow(context9, item, new AbsoluteLayout.LayoutParams(width, height, (Setting.screenWidth - width) / 2, Setting.screenHeight / 6));
        wnd.setTag("FileDetailWnd");
        Launcher.getInstance(context9).desktopLayout.addView(wnd);
    }

    /**
     * 显示回收站上下文菜单
     *
     * @param item
     */
    private void showRecycleItemMenu(final IconifiedText item) {
        // Nothing is offered for ".", "..", an item without text, or while the drive key is C.
        if (item == null || item.getText() == null || item.getText().equals(".") || item.getText().equals("..")) {
            return;
        }
        if (currentDiskKey != null && currentDiskKey.equals("C")) {
            return;
        }

        // Each entry is "label:command". The text after the colon comes back as the event
        // parameter tested below.
        Object[] objs = {context9.getString(R.string.reductionFile) + ":ReductionFile",
                context9.getString(R.string.MenuDeleteFile) + ":DeleteFile",
                context9.getString(R.string.reductionAllFile) + ":ReductionAllFile",
                context9.getString(R.string.clearRecycle) + ":ClearRecycle"
        };
        MenuPanel menuPanel_1 = new MenuPanel(context9, objs);
        menuPanel_1.setTag("MenuPanel_1");
        menuPanel_1.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String cmd = event.getPara().toString();
                if (cmd.equals("ReductionFile")) {
                    //还原文件
                    TaskExecutors.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Restoring an APK, or restoring everything, drops apkItems to
                                // null, so the next loadApks rescans storage and sees the restored
                                // files.
                                if (item.mText.endsWith(".apk") && apkItems != null) {
                                    apkItems.clear();
                                    apkItems = null;
                                }
                                RecycleBinUtil.restoreFile(item.getText());
                                // Results go to DiskHandler, which refreshes the view and the
                                // desktop on success and shows a toast either way.
                                handler.sendEmptyMessage(11029);

                            } catch (Exception e) {
                                handler.sendEmptyMessage(11020);
                                e.printStackTrace();
                            }
                        }
                    });

                } else if (cmd.equals("DeleteFile")) {
                    //删除文件
                    List<IconifiedText> list = new ArrayList<>();
                    list.add(item);
                    confirmDelete(list);
                    Launcher.getInstance(context9).refreshDesktop();
                } else if (cmd.equals("ClearRecycle")) {
                    //清空回收站
                    try {

                        // Clearing runs on the calling thread, followed by a refresh of the view
                        // and the desktop. Failures are only printed.
                        RecycleBinUtil.clearRecycle();
                        refresh();
                        Launcher.getInstance(context9).refreshDesktop();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                } else if (cmd.equals("ReductionAllFile")) {
                    //还原全部文件
                    TaskExecutors.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (apkItems != null) {
                                    apkItems.clear();
                                    apkItems = null;
                                }
                                RecycleBinUtil.restoreAll();
                                handler.sendEmptyMessage(11027);
                            } catch (Exception e) {
                                handler.sendEmptyMessage(11028);
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        });
        try {
            if (Launcher.getInstance(context9) != null) {
                Launcher.getInstance(context9).desktopLayout.addView(menuPanel_1);
            }
        } catch (Exception e) {
        }

    }


    /**
     * 显示文件夹上下文菜单
     *
     * @param item
     */
    private void showItemMenu(final IconifiedText item) {
        if (item == null || item.getText() == null || item.getText().equals(".") || item.getText().equals("..")) {
            return;
        }
        if (currentDiskKey != null && currentDiskKey.equals("C")) {
            return;
        }

        Object[] objs;
        // An item with empty text gets the folder menu: new folder, refresh and back. Real items
        // get the file menu.
        if (item.getText().equals("")) {
            objs = new Object[]{
                    context9.getString(R.string.MenuCreateFolder) + "-:CreateFolderInCurrentDir",
                    context9.getString(R.string.MenuRefresh) + ":FolderRefresh",
                    context9.getString(R.string.MenuBack) + ":FolderBack",

            };
        } else {
            String openFilePathStr = "";
            // Open-file-path is offered only for category results, where the parent folder is not
            // already on screen.
            if (hasLoaded) {
                openFilePathStr = context9.getString(R.string.open_file_path) + ":OpenFilePath";
            }
            //rar压缩包不能被加压缩，可以加Zip文件
            objs = new Object[]{
                    context9.getString(R.string.MenuCopyToFolder) + ":CopyToFolder",
                    context9.getString(R.string.MenuMoveToFolder) + ":MoveToFolder",
                    openFilePathStr,
                    new Object[]{
                            context9.getString(R.string.MenuDeleteFile) + ":DeleteFile",
                            new Object[]{
                                    context9.getString(R.string.Removecompletely) + ":Removecompletely",
                                    context9.getString(R.string.RemoveRecycle) + ":RemoveRecycle"
                            }
                    },

                    context9.getString(R.string.MenuRenameFile) + "-:RenameFile",
                    context9.getString(R.string.MenuCreateDesktopShortCut) + ":CreateDesktopShortCut",
                    item.getText().toLowerCase(Locale.getDefault()).endsWith(".zip") || item.getText().toLowerCase(Locale.getDefault()).endsWith(".rar") ? "" : context9.getString(R.string.MenuAddZipFile) + ":AddZipFile",
                    item.getText().toLowerCase(Locale.getDefault()).endsWith(".zip") || item.getText().toLowerCase(Locale.getDefault()).endsWith(".rar") ? context9.getString(R.string.MenuUnZipFile) + "..:UnZipFile" : "",
                    context9.getString(R.string.file_attribute) + ":FileAttribute"

            };
        }
        MenuPanel menuPanel_1 = new MenuPanel(context9, objs);
        menuPanel_1.setTag("MenuPanel_1");
        menuPanel_1.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String cmd = event.getPara().toString();

                // Each command acts on this one item's path, wrapped in a list so the multi-file
                // helpers can be reused.
                List<String> selectedFiles = new ArrayList<>();
                selectedFiles.add(item.getText());
                if (cmd.equals("CopyToFolder")) {
                    copyFiles(selectedFiles);

                } else if (cmd.equals("MoveToFolder")) {
                    //移动文件
                    moveFiles(selectedFiles);
                } else if (cmd.equals("Removecompletely")) {
                    //删除文件
                    List<IconifiedText> list = new ArrayList<>();
                    list.add(item);
                    confirmDelete(list);
                } else if (cmd.equals("RemoveRecycle")) {
                    //移动文件到回收站

                    List<IconifiedText> list = new ArrayList<>();
                    list.add(item);
                    confirmMoveToRecycle(list);
                } else if (cmd.equals("RenameFile")) {
                    //重命名
                    showRenameDialog(item);
                } else if (cmd.equals("CreateFolderInCurrentDir")) {
                    //在当前文件夹下创建文件夹
                    createFolder(item, true);

                } else if (cmd.equals("CreateFolderInSubDir")) {
                    //在选择的文件夹下创建文件夹
                    createFolder(item, false);

                } else if (cmd.equals("FolderRefresh")) {
                    //文件刷新
                    openPath(".");
                } else if (cmd.equals("FolderBack")) {
                    //返回上级目录
                    openPath("..");
                } else if (cmd.equals("AddZipFile")) {
                    //添加到压缩包
                    zipFiles(selectedFiles);
                } else if (cmd.equals("CreateDesktopShortCut")) {
                    //创建快捷方式
                    if (Launcher.getInstance(context9) != null) {
                        Launcher.getInstance(context9).addFileShortcut(pathOf(new File(item.getText())));
                    }
                } else if (cmd.equals("UnZipFile")) {
                    //解压文件
                    showUnzipDialog(item.getText());
                } else if (cmd.equals("FileAttribute")) {
                    //文件属性
                    showDetailWindow(item);
                } else if (cmd.equals("OpenFilePath")) {
                    //打开路径
                    hasLoaded = false;
                    String filePath = item.getText();
                    // Drops the last path segment, so /s/a/b.mp3 opens /s/a. hasLoaded is cleared
                    // first because a real folder is about to be shown.
                    filePath = filePath.substring(0, filePath.lastIndexOf("/"));
                    getDisplayName(filePath);
                }
            }
        });
        try {
            if (Launcher.getInstance(context9) != null) {
                Launcher.getInstance(context9).desktopLayout.addView(menuPanel_1);
            }
        } catch (Exception e) {
        }

    }

    /**
     * 显示解压文件对话框
     *
     * @param currentPath
     */
    private void showUnzipDialog(final String currentPath) {
        // The picker starts at Setting.sdcardRoot and only allows folders.
        final SelectDir sDir = new SelectDir(context9, "SetZipDir", context9.getString(R.string.SetUnZipDirTips), Setting.sdcardRoot, SelectDir.SelectMode.Dir, new AbsoluteLayout.LayoutParams(screenSize.width, screenSize.height, 0, 0));
        sDir.bringToFront();
        sDir.setTag("SelectDir");
        sDir.setListener2(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                final String target = event.getPara().toString();
                removeSelectDirViews();
                if (target.equals("CloseEvent")) {
                    return;
                }
                final ProgressDialog dialog = ProgressDialog.show(context9, context9.getString(R.string.Tips), context9.getString(R.string.UnZipProcessTips), true);
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {

                        }
                        if (operationSuccess) {
                            // On success the destination folder is opened to show the extracted
                            // files.
                            openPath(target);
                            Setting.showToast(context9, context9.getString(R.string.UnZipSuccess));
                        } else {
                            Setting.showToast(context9, context9.getString(R.string.UnZipFailure));
                        }
                    }
                };
                TaskExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 菜单对 zip 和 rar 都给"解压"：rar 用 rar 的解法（zip 的解法遇错会删掉压缩包）
                            if (currentPath.toLowerCase(Locale.getDefault()).endsWith(".rar")) {
                                ArchiveExtractor.extractRar(currentPath, target);
                            } else {
                                ArchiveExtractor.unzip(currentPath, target);
                            }
                            operationSuccess = true;
                        } catch (Exception e) {
                            operationSuccess = false;
                        }
                        handler.sendEmptyMessage(0);

                    }
                });
            }
        });
        addView(sDir);//选择路径提示页面
    }

    /**
     * 显示搜索结果
     *
     * @param keyword  关键字
     * @param rootPath 根路径
     * @param diskKey  磁盘Key
     */
    private void showSearchResult(String keyword, String rootPath, String diskKey) {
        // A null root returns silently. An empty or unreadable root shows the initial-directory
        // hint.
        if (rootPath == null) {
            return;
        }
        if (rootPath.equals("")) {
            Setting.showToast(context9, context9.getString(R.string.InitialDirHint));
            return;
        }
        //根目录无法读取时提示
        File file = new File(rootPath);
        if (file.listFiles() == null) {
            Setting.showToast(context9, context9.getString(R.string.InitialDirHint));
            return;
        }

        // The search window is created once and reused. openPath removes and clears it when
        // navigation happens, so the next search builds a new one.
        if (searchWindow == null) {
            searchWindow = new FileSearchWindow(context9, new AbsoluteLayout.LayoutParams(screenSize.width, screenSize.height - sortBarSize.bottom, 0, sortBarSize.bottom));
            addView(searchWindow);//增加文件搜索结果界面
        }
        searchWindow.bringToFront();

        searchWindow.startSearch(keyword, rootPath, diskKey);
    }


    /**
     * Default (0) is a real folder. Each other constant is a category view with its own loader in
     * refresh.
     */
    public enum CurDir {Download(1), Vedio(2), Picture(3), Doc(4), Music(5), Rar(6), Apk(7), RecycleBin(8), Default(0);

        private int value;

        private CurDir(int value) {
            this.value = value;
        }
    }

    private void loadApks() {
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<IconifiedText> list = null;
                    // In the APK view, the list saved under key_listApks is posted first, so
                    // results appear before any rescan finishes.
                    if (curDir == CurDir.Apk) {
                        //优先从缓存中读取以前扫描出来的应用程序列表
                        list = SearchCache.loadIconifiedList(context9, "key_listApks");
                        if (list != null && list.size() > 0) {
                            Message msg = uiHandler.obtainMessage();
                            msg.what = RecycleBinReady;
                            msg.obj = list;
                            uiHandler.sendMessage(msg);
                        }
                    }
                    // A null apkItems means no scan has run, or a restore invalidated it. Storage
                    // is walked from its root, and the result is shown (if still in the APK view)
                    // and saved to the cache.
                    if (apkItems == null) {
                        apkItems = new ArrayList<IconifiedText>();
                        scanApks(new File(Setting.getStorageRoot(context9)));
                        if (apkItems != null) {
                            //先执行更新UI
                            if (curDir == CurDir.Apk) {
                                Message msg = uiHandler.obtainMessage();
                                msg.what = RecycleBinReady;
                                msg.obj = apkItems;
                                uiHandler.sendMessage(msg);
                            }
                            //再更新到缓存
                            SearchCache.saveIconifiedList(context9, "key_listApks", apkItems);
                        }
                    } else {
                        // With apkItems already in memory, it is posted only when the cache gave
                        // nothing, so a view is never left empty.
                        if (curDir == CurDir.Apk && (list == null || list.size() == 0)) {
                            Message msg = uiHandler.obtainMessage();
                            msg.what = RecycleBinReady;
                            msg.obj = apkItems;
                            uiHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private class FileListAdapter extends SafeAdapter {

        private List<IconifiedText> items;

        public FileListAdapter(Context context, List<IconifiedText> items, int id) {
            // Keeps a reference to the list, not a copy. Selection state lives on the
            // IconifiedText objects themselves.
            this.items = items;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items != null && items.size() > 0) {
                return items.get(position);
            } else {
                return null;
            }

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            View rowView;
            FileViewHolder holder;
            // The row layout is chosen when the row is first built. A recycled row keeps that
            // layout and only its visibility and text change below.
            if (convertView == null) {
                LinearLayout layout = new LinearLayout(context9);
                rowView = layout;
                holder = new FileViewHolder();
                holder.icon = new MyImageView(context9);
                // Detail, list and edit mode use a 40 px icon in a horizontal row. Big and small
                // icon modes use their configured square sizes in a vertical cell.
                if (listType.equals("Showdetail") || listType.equals("ShowDirList") || editMode) {
                    holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.size40, Setting.size40));
                } else {
                    if (listType.equals("ShowBigIcon")) {
                        holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.bigIconSize, Setting.bigIconSize));
                    } else {
                        holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.smallIconSize, Setting.smallIconSize));
                    }
                }
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.icon.setPadding(Setting.size8, Setting.size8, Setting.size8, 0);
                layout.addView(holder.icon);
                holder.name = Setting.addMarqueeText(context9, layout, "", 0, 0, 0, 0);
                holder.name.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL | Gravity.CLIP_HORIZONTAL);
                holder.name.setTextColor(Color.BLACK);
                holder.name.setTextSize(Setting.scaleMedium(14));
                holder.name.setPadding(Setting.size8, Setting.size8, 0, 0);

                if (listType.equals("Showdetail") || listType.equals("ShowDirList") || editMode) {
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setGravity(Gravity.LEFT);
                    if (!Setting.isPortrait()) {
                        // The name column is the window width minus size100 for the size column
                        // and size200 of margin. Portrait also subtracts size130 for the date
                        // column, matching updateDetailHeader.
                        holder.name.setWidth(pageLayoutParams.width - Setting.size100 - Setting.size200);
                    } else {
                        holder.name.setWidth(pageLayoutParams.width - Setting.size130 - Setting.size100 - Setting.size200);
                    }
                    holder.name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    holder.name.setHeight(Setting.size50);
                    holder.name.setPadding(Setting.size8, Setting.size8, 0, 0);
                    holder.dateView = Setting.addFontedTextView(context9, layout, "", 0, 0, 0, 0);
                    holder.dateView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    holder.dateView.setTextColor(Color.BLACK);
                    holder.dateView.setTextSize(Setting.scaleMedium(14));
                    holder.dateView.setPadding(Setting.size8, 0, 0, 0);
                    holder.dateView.setSingleLine();
                    holder.dateView.setWidth(Setting.size130);
                    holder.dateView.setHeight(Setting.size50);
                    holder.sizeView = Setting.addFontedTextView(context9, layout, "", 0, 0, 0, 0);
                    holder.sizeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    holder.sizeView.setTextColor(Color.BLACK);
                    holder.sizeView.setTextSize(Setting.scaleMedium(14));
                    holder.sizeView.setPadding(Setting.size8, 0, 0, 0);
                    holder.sizeView.setWidth(Setting.size100);
                    holder.sizeView.setHeight(Setting.size50);
                    holder.sizeView.setSingleLine();
                } else {
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER);
                }
                layout.addStatesFromChildren();
                layout.setBackgroundResource(R.drawable.touch_bg);
                rowView.setTag(holder);

            } else {
                rowView = convertView;
                holder = (FileViewHolder) rowView.getTag();
            }
            //显示列表的显示模式
            if ((listType.equals("Showdetail") || listType.equals("ShowDirList") || editMode)) {
                if (listType.equals("ShowDirList")) {
                    //设置列表中时间标签和尺寸标签不可见
                    if (holder.dateView != null) holder.dateView.setVisibility(View.GONE);
                    if (holder.sizeView != null) holder.sizeView.setVisibility(View.GONE);
                } else {
                    //设置详细列表中时间标签和尺寸标签显示
                    if (!Setting.isPortrait()) {
                        if (showSidebar) {
                            if (holder.dateView != null)
                                holder.dateView.setVisibility(View.GONE);
                        } else {
                            if (holder.dateView != null)
                                holder.dateView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (holder.dateView != null) holder.dateView.setVisibility(View.VISIBLE);
                    }
                    if (holder.sizeView != null) holder.sizeView.setVisibility(View.VISIBLE);
                }
            }
            if (position >= items.size()) {
                return rowView;
            }
            IconifiedText curItem = items.get(position);
            // Pictures and videos get Glide thumbnails of the file. Everything else gets the type
            // icon for its path.
            if (CurDir.Picture == curDir) {
                GlideUtil.loadImage(context9, curItem.mText, holder.icon);
            } else if (CurDir.Vedio == curDir) {
                GlideUtil.loadLocalFile(context9, curItem.mText, holder.icon);
            } else {
                holder.icon.setImageBitmap(Setting.getPathIcon(context9, curItem.mText));
            }

            holder.name.setText(getBaseName(curItem.mText));

            // Selected items are highlighted, except "." and "..", which are never highlighted.
            if (curItem.isSelsed && !curItem.mText.equals(".") && !curItem.mText.equals("..")) {
                rowView.setBackgroundResource(R.drawable.bg_touch);
            } else {
                rowView.setBackgroundColor(Color.parseColor("#00000000"));
            }
            // "." and ".." carry zero date and size, so their columns are left untouched.
            if ((listType.equals("Showdetail") || listType.equals("ShowDirList") || editMode) && !curItem.mText.equals(".") && !curItem.mText.equals("..")) {
                try {
                    if (holder.dateView != null)
                        holder.dateView.setText(Setting.formatDateMillis(curItem.modifyDate));
                    holder.sizeView.setText(Setting.formatSizeString(curItem.fileSize));
                } catch (Exception e) {

                }
            }
            return rowView;
        }

        private void toggleAllItems() {
            // Inverts isSelsed on the items. "." and ".." may get flagged too, but getView never
            // highlights them and the getSelected methods never return them.
            if (items == null && items.size() == 0) {
                return;
            }
            for (IconifiedText item : items) {
                if (item.mText.equals(".") && item.mText.equals("..")) {
                    continue;
                }
                item.isSelsed = !item.isSelsed;
            }
            notifyDataSetChanged();
        }

        private void selectAllItems() {
            if (items == null && items.size() == 0) {
                return;
            }
            for (IconifiedText item : items) {
                if (item.mText.equals(".") && item.mText.equals("..")) {
                    continue;
                }
                item.isSelsed = true;
            }
            notifyDataSetChanged();
        }

        /**
         * Returns the paths of checked items, leaving out "." and "..". An empty result makes
         * every caller show the select-first tip.
         */
        private List<String> getSelectedPaths() {
            List<String> selectedFiles = new ArrayList<String>();
            if (items == null && items.size() == 0) {
                return selectedFiles;
            }
            for (IconifiedText item : items) {
                if (item.isSelsed && !item.mText.equals(".") && !item.mText.equals("..")) {
                    selectedFiles.add(item.mText);
                }
            }
            return selectedFiles;
        }

        private List<IconifiedText> getSelectedItems() {
            List<IconifiedText> selectedFiles = new ArrayList<IconifiedText>();
            if (items == null && items.size() == 0) {
                return selectedFiles;
            }
            for (IconifiedText item : items) {
                if (item.isSelsed && !item.mText.equals(".") && !item.mText.equals("..")) {
                    selectedFiles.add(item);
                }
            }
            return selectedFiles;
        }

        private void toggleItem(int position) {
            // Flips one item in edit mode and redraws. Taps and long presses both route here while
            // editMode is on.
            if (items == null && position > items.size()) {
                return;
            }
            IconifiedText item = items.get(position);
            item.isSelsed = !item.isSelsed;
            notifyDataSetChanged();
        }

        private void clearSelection() {
            if (items == null && items.size() == 0) {
                return;
            }
            for (IconifiedText item : items) {
                item.isSelsed = false;
            }
            notifyDataSetChanged();
        }

        private class FileViewHolder {
            /**
             * dateView and sizeView exist only in the horizontal layouts, so the null checks in
             * getView cover the icon layouts.
             */
            MyImageView icon;
            AlwaysMarqueeTextView name;
            TextView dateView;//文件修改日期时间
            TextView sizeView;//文件尺寸
        }
    }

    /**
     * 显示文件列表
     *
     * @param fileItems
     */
    private void showFileList(final List<IconifiedText> fileItems) {

        // For folder views the given list itself gets "." at index 0 and ".." at index 1.
        // Inserting ".." first and then "." at position 0 gives that order.
        this.displayedItems = fileItems;
        if (fileItems == null) {
            this.displayedItems = new ArrayList<IconifiedText>();
        }
        if (curDir == CurDir.RecycleBin || curDir == CurDir.Download || curDir == CurDir.Apk || curDir == CurDir.Vedio || curDir == CurDir.Picture || curDir == CurDir.Doc || curDir == CurDir.Music || curDir == CurDir.Rar) {
            //分类列表不增加.和..项目
        } else {
            displayedItems.add(0, new IconifiedText("..", 0L, 0L));
            displayedItems.add(0, new IconifiedText(".", 0L, 0L));
        }

        // The header is rebuilt before layoutFileView, which reads its visibility to place the
        // grid.
        updateDetailHeader();
        if (gridView == null) {
            gridView = new GridView(context9);
            gridView.setSelector(R.drawable.bg_touch);
            addView(gridView);
        }
        if (emptyView == null) {
            emptyView = new FontedTextView(context9);
            emptyView.setText("该文件夹为空");
            addView(emptyView);
        }
        gridView.setEmptyView(emptyView);
        layoutFileView();
        Setting.getBounds(gridView);

        // Column count is the screen width divided by the cell width. In the list modes, cells
        // span the space right of the sidebar; for example 1080 wide with the sidebar ending at
        // 260 gives 820, so one column.
        int w = Setting.iconCellWidth;
        if (listType != null) {
            if (listType.equals("Showdetail") || listType.equals("ShowDirList") || editMode) {
                w = screenSize.width - sideBarSize.right;
                if (w == 0) w = Setting.iconCellWidth;
            } else if (listType.equals("ShowBigIcon")) {
                w = Setting.bigIconCellWidth;
            } else if (listType.equals("ShowSmallIcon")) {
                w = Setting.iconCellWidth;
            }
        }
        int n = Setting.screenWidth / w;
        fileAdapter = new FileListAdapter(context9, displayedItems, displayMode);
        gridView.setAdapter(fileAdapter);
        gridView.setNumColumns(n);
        gridView.setSelector(R.color.translucent);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id) {
                if (editMode) {
                    fileAdapter.toggleItem(position);
                    return;
                }
                IconifiedText sf = (IconifiedText) parent.getItemAtPosition(position);
                // Tapping an item inside the recycle bin does nothing. Other items, including "."
                // and "..", go through getDisplayName, which opens them.
                if (Setting.recycleBinDir != null && sf != null && sf.getText() != null && !sf.getText().contains(Setting.recycleBinDir)) {
                    getDisplayName(sf.getText());

                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                if (editMode) {
                    fileAdapter.toggleItem(position);
                } else if (position < parent.getCount()) {
                    IconifiedText sf = (IconifiedText) parent.getItemAtPosition(position);
                    if (sf != null) {
                        // Long-pressing a recycle-bin item gives the restore menu; other items get
                        // the file menu.
                        if (Setting.recycleBinDir != null && sf.getText() != null && sf.getText().contains(Setting.recycleBinDir)) {
                            showRecycleItemMenu(sf);
                        } else {
                            showItemMenu(sf);
                        }
                    }
                }
                return true;
            }
        });
        //移除选择路径的视图
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() == null) continue;
            if (getChildAt(i).getTag().toString().startsWith("SelectDir")) {
                removeViewAt(i);
            }
        }
    }

    private String getBaseName(String fileName) {
        // Keeps only the last path segment. With extensions hidden, "/s/a/photo.jpg" shows
        // "photo", while ".thumb" (dot at index 0) and ".." are left whole.
        if (fileName.indexOf("/") != -1) {
            String[] temp = fileName.split("/");
            fileName = temp[temp.length - 1];
        }
        if (fileName != null && showExtName == false && fileName.lastIndexOf(".") > 0 && !fileName.equals("..")) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        return fileName;
    }

    /**
     * 根据路径所在的磁盘，显示不同的磁盘界面
     *
     * @param key
     */
    public void navigateToDisk(String key) {
        // key is a full path. It is also stored as searchKeyword, which keeps disk tiles built
        // after this call invisible.
        searchKeyword = key;
        boolean ok = false;
        String[] diskList = Setting.readSetting(context9, "DiskList", "").split(";");
        for (String item : diskList) {
            if (item == null) {
                break;
            }
            if (item.contains("=")) {
                String[] disks = item.split("=");
                String k = disks[0];//磁盘显示符
                String path = disks[1];//磁盘的路径
                // The first drive whose root path is a prefix of key wins. For example, D=/v/
                // matches key /v/Music. The "/" entry of C is skipped, so C is reached only
                // through the fallback below.
                if (key.startsWith(path) && !path.equals("/")) {
                    currentDiskKey = k;
                    currentRootPath = path;
                    ok = true;
                    break;
                }
            }
        }
        if (!ok) {
            currentDiskKey = "C";
            currentRootPath = systemRootPath;
        }
        openPath(key);
    }

    /**
     * 打开指定的路径
     *
     * @param path 路径
     */
    public void openPath(String path) {
        // Nothing happens without a Launcher instance, because open menus are removed through it
        // first.
        if (Launcher.getInstance(context9) == null) return;

        if (Launcher.getInstance(context9) != null) {
            Launcher.getInstance(context9).removeMenuPanels();
        }
        if (searchWindow != null) {
            //确保搜索中的面板被移除
            removeView(searchWindow);
            searchWindow = null;
        }
        // Any navigation clears the navigating guard, so refresh and onShown work again.
        navigating = false;
        try {
            // An empty path returns to the root screen with an empty navigation-bar label.
            if (path.equals("")) {//转到初始页面
                setNavigating(false);
                navBar.showPath("");
                return;
            }
            File dir;
            if (path.equals(".")) {
                dir = currentDirFile;
            } else if (path.equals("..")) {//转到上层目录
                String curPath = currentDirFile.getPath();

                if (!curPath.endsWith("/")) {
                    curPath += "/";
                }
                String cpath = currentRootPath.toLowerCase(Locale.getDefault());
                if (!cpath.endsWith("/")) {
                    cpath += "/";
                }
                // ".." stops at "/" or at the current disk root. The comparison ignores case and
                // trailing slashes, so /V/x and /v/x/ count as the same. Reaching the root shows
                // the root screen instead of the parent.
                if (curPath.equals("/") || curPath.toLowerCase(Locale.getDefault()).equals(cpath)) {
                    setNavigating(false);
                    navBar.showPath("");
                    return;
                }
                dir = currentDirFile.getParentFile();//定位到父目录
            } else {
                dir = new File(path);
            }
            openDirectory(dir);
        } catch (Exception e) {
        }
    }

    /**
     * 打开文件夹或文件
     *
     * @param dir 文件夹或文件
     */
    private void openDirectory(File dir) {
        try {
            // File view is shown before the folder is checked, so an unreadable folder leaves file
            // view up with the previous list.
            setNavigating(true);
            if (dir.isDirectory()) {
                if (dir.listFiles() == null) {
                    return;
                }
                currentDirFile = dir;
                // Each opened folder is appended to history, duplicates included, and the index
                // moves to it.
                pathHistory.put(pathHistory.size() + 1, currentDirFile.getPath());
                historyIndex = pathHistory.size();
                if (curDir == CurDir.RecycleBin) {
                    navBar.showPath(context9.getString(R.string.RecycleClear));
                } else if (curDir == CurDir.Download) {
                    navBar.showPath(context9.getString(R.string.download));
                } else {
                    navBar.showNaviBar(currentDirFile.getPath(), currentRootPath, currentDiskKey);
                }
                currentDir = dir;
                Setting.prepareFileListing();
                // The listing runs in refreshTask 100 ms later on uiHandler's thread.
                uiHandler.postDelayed(refreshTask, 100L);
            } else {
                // Anything that is not a directory, including a missing path, is opened with the
                // system's app for its type.
                AppIntents.openFile(context9, dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 打开路径并在状态栏显示其信息
     *
     * @param path
     */
    private void getDisplayName(String path) {
        // Opens the path first and then describes it on the status line: usage help for ".", ".."
        // and " ", otherwise name and date for a folder, or name, size and date for a file.
        if (path.equals("")) return;
        openPath(path);
        if (path.equals(".") || path.equals("..") || path.equals(" ")) {
            statusText.setText(Setting.isHalfScale ? context9.getString(R.string.MyComputerUsageShort) : context9.getString(R.string.MyComputerUsage));
            return;
        }
        File curFile = new File(path);
        if (curFile.isDirectory()) {
            //当前文件为文件夹
            statusText.setText(String.format(context9.getString(R.string.DirDesc), curFile.getName(), Setting.formatDateTime(curFile.lastModified())));
        } else {
            //当前文件为文件
            statusText.setText(String.format(context9.getString(R.string.FileDesc), curFile.getName(), StorageUtils.formatSize(curFile.length()), Setting.formatDateTime(curFile.lastModified())));
        }
    }

    /**
     * 设置各个磁盘项目是否隐藏
     */
    private void setDiskVisibility(boolean visibility) {
        // Finds tiles by their DiskX tag. A true argument means file view is showing, so the tiles
        // are hidden.
        for (int i = 0; i < getChildCount(); i++) {

            if (getChildAt(i) == null) continue;
            if (getChildAt(i).getTag() == null) continue;

            String tag = getChildAt(i).getTag().toString();
            if (tag == null) continue;
            if (tag.startsWith("Disk")) {
                try {
                    getChildAt(i).setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
                } catch (Exception e2) {
                }
            }
        }
    }

    void removeApkItems(List<IconifiedText> items) {
        if (curDir == CurDir.Apk) {
            // Removes the deleted items from the displayed list without a rescan, then saves the
            // shortened list as the APK cache through saveApkList.
            if (fileItems != null && items != null && items.size() > 0) {
                for (IconifiedText item : items) {
                    fileItems.remove(item);
                }
            }
            fileAdapter.notifyDataSetChanged();
            //再更新到缓存
            saveApkList();
        }
    }

    private String pathOf(File file) {
        // Adds a trailing slash to folder paths only. For example, folder /s/a gives /s/a/ and
        // file /s/a.txt stays unchanged.
        String path = file.getPath();
        return !path.endsWith("/") && file.isDirectory() ? path + "/" : path;
    }

    /**
     * 确定是否删除文件
     */
    private void confirmDelete(final List<IconifiedText> items) {
        CommonDialog dialog = new CommonDialog(context9);
        dialog.setDialogTitle(context9.getString(R.string.Tips));
        dialog.setMessageText(context9.getString(R.string.ConfirmDeleteFile));
        dialog.setIconId(R.drawable.icon_question);
        dialog.setConfirmButton(context9.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Each item is deleted through FileCopier.deleteFile. The first exception
                    // stops the loop and shows the failure toast, so later items are left in
                    // place.
                    if (items != null && items.size() > 0) {
                        for (IconifiedText item : items) {
                            String path = item.getText();
                            File file = new File(path);
                            FileCopier.deleteFile(file.getPath());
                        }
                    }
                    // The APK view updates its list in place; every other view reloads.
                    if (curDir == CurDir.Apk) {
                        removeApkItems(items);//apk刷新不需要像其他类型一样全部刷新
                    } else {
                        refresh();
                    }
                    Setting.showToast(context9, context9.getString(R.string.DeleteFileSuccess));
                    //播放文件删除音效
                    if (Setting.soundEnabled) {
                        Setting.startAudioService(context9, "delete");
                    }
                } catch (Exception e) {
                    Setting.showToast(context9, context9.getString(R.string.DeleteFileFailure));
                }
            }
        });
        dialog.setCancelButton(context9.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * 递归检测路径下符合条件的apk文件信息
     *
     * @param target 路径
     */
    public void scanApks(File target) {
        try {
            // Collects non-empty .apk files (matched case-insensitively) that exist and lie
            // outside the recycle bin. If recycleBinDir is null, nothing is collected.
            if (target.isFile()) {
                String name = target.getName();
                if (Setting.recycleBinDir != null && name != null && name.toLowerCase().endsWith(".apk") && !target.getAbsolutePath().contains(Setting.recycleBinDir) && target.exists() && target.length() > 0L) {
                    // apkItems becomes null when a restore invalidates the cache or the window is
                    // removed, and the walk then stops adding.
                    if (apkItems == null) return;
                    apkItems.add(new IconifiedText(target.getPath(), target.lastModified(), target.length()));
                }
            } else {
                // scanDepth is the current folder nesting depth. Folders nested 50 deep or more
                // are not entered.
                if (scanDepth >= 50) {
                    return;
                }
                // The depth is raised before entering a folder and lowered in finally, so it
                // returns to its starting value even when a branch throws.
                scanDepth++;
                try {
                    File[] files = target.listFiles();
                    if (files != null && files.length > 0) {
                        for (File tempFile : files) {
                            scanApks(tempFile);
                        }
                    }
                } finally {
                    scanDepth--;
                }
            }
        } catch (StackOverflowError e) {

        }
    }

    private void onFilesListed(File[] files) {
        // After onRemoved has nulled the lists, a late refreshTask does nothing.
        if (fileItems == null || tmpFileItems == null) {
            return;
        }
        fileItems.clear();
        tmpFileItems.clear();
        currentFiles = files;
        // A folder that could not be listed shows an empty grid, with "." and ".." only.
        if (currentFiles == null) {
            showFileList(fileItems);
            return;
        }
        if (progressDialog == null) {
            //有图片还未生成缩略图时显示加载提示
            boolean needShowDialog = false;
            for (File file : currentFiles) {
                // The loading dialog is shown if any PNG, GIF, JPEG or BMP file in the folder has
                // no thumbnail. For /s/p/a.jpg the expected thumbnail is /s/p/.thumb/a.jpg.png.
                if (file.isFile() && Setting.endsWithAny(file.getPath(), new String[]{"png", "gif", "jpg", "jpeg", "bmp"})) {
                    String parentPath = file.getParent() + "/.thumb/";
                    String curPath = parentPath + file.getName() + ".png";
                    if (!new File(curPath).exists()) {
                        needShowDialog = true;
                        break;
                    }
                }
            }
            if (needShowDialog) {
                try {
                    progressDialog = ProgressDialog.show(context9, context9.getString(R.string.Tips), context9.getString(R.string.LoadingFileTips), false, true);
                } catch (Error error) {

                } catch (Exception e) {

                }
            }
        }
        // The scan handler is created once on the current looper and reused. The scan runs as its
        // own message, after this method and refreshTask return.
        Looper looper = Looper.myLooper();
        if (fileScanHandler == null) {
            fileScanHandler = new FileScanHandler(looper);
        }
        fileScanHandler.sendMessage(Message.obtain());
    }
}
