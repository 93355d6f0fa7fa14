/*
 * Builds a window view for browsing the file system and picking a directory, an image file, or a
 * folder plus a file name to save. The constructor lays out fixed controls (background button,
 * optional name input, title, confirm, clear and cancel buttons, and a path tip bar), then opens a
 * start path with navigate. navigate resolves ".", ".." or a path and passes it to enterPath,
 * which either records a picked file or makes the folder current and posts dismissTask;
 * dismissTask calls loadFiles, whose FileLoader sorts the entries and calls showItems to rebuild
 * the paged grids. tipView's tag holds the current selection, which the confirm button reads
 * before publishing to listener2 and calling onRemoved.
 */
package com.bramenex.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.Launcher;
import com.sollanix.control.AlwaysMarqueeTextView;
import com.sollanix.control.EventPool;
import com.sollanix.control.LabeledEditText;
import com.sollanix.control.MyImageView;
import com.sollanix.control.ScrollLayout;
import com.sollanix.control.WindowButton;
import com.sollanix.mobiletool.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 选择目录组件
 */
public class SelectDir extends SuperWindow {

    //上下文
    private Context context12;
    //背景图片
    private Bitmap background;
    //背景按钮
    private ImageButton backgroundView;
    //所有目录列表
    private List<FileItem> dirList = new ArrayList<>();
    //所有文件列表
    private List<FileItem> fileList = new ArrayList<>();
    //排序字段（ SortByName, SortByDate SortBySize均表示不同的排序字段）
    private String sortField;
    //排序方式（SortASC 为升序，其他为降序）
    private String sortOrder;

    //复选框列表
    private List<CheckBox> checkBoxes = new ArrayList<>();

    //当前目录的缩略图显示
    private ScrollLayout scrollLayout;
    /**
     * Bounds of the current scroll area; showItems divides its height by the cell size to get the
     * number of rows per page.
     */
    private Setting.LayoutBounds scrollLayoutParams;
    /**
     * Replaced on every showItems call; the old one is removed from the view first.
     */
    private DotIndicator pageIndicator;

    //监听器（参数选择情况提交通知侦听器）
    private EventPool.NoOpListener listener2;

    //视图的尺寸
    private Setting.LayoutBounds layoutSize;

    //视图的模式：图片、目录、文件
    private SelectMode mode;


    /**
     * 目录选择框 构造函数
     *
     * @param context     Context
     * @param settingKey  键
     * @param dialogDirection       标题文字
     * @param dirName    初始目录或文件路径
     * @param trueMode    选择模式
     * @param layoutParams LayoutParams
     */
    public SelectDir(Context context, String settingKey, String dialogDirection, String dirName, SelectMode trueMode, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context12 = context;
        this.mode = trueMode;
        setLayoutParams(layoutParams);
        // layoutSize must be set before any child is created, because every child size and
        // position below is derived from its width and height.
        this.layoutSize = Setting.getBounds(layoutParams);
        this.setBackgroundColor(Color.parseColor("#E7E7E7"));

        //默认排序：按名称升序
        initSortOrder();

        //主页背景图（背景按钮）：尺寸根据整个视图尺寸来设置
        backgroundView = Setting.addImageButton(context, this, 0, 0, 0, layoutSize.width, layoutSize.height);
        backgroundView.setBackgroundColor(Color.parseColor("#E7E7E7"));
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backgroundView.setPadding(0, 0, 0, 0);

        //图标起始布局坐标初始值
        Setting.LayoutBounds app_selector_xy_0 = Setting.getBounds(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        //根据视图的模式来设置文件名称（仅仅文件模式，下面有效）
        if (mode == SelectMode.DirFile) {
            // In DirFile mode dirName is treated as a file path: its base name pre-fills the
            // input, and its extension is kept in fileSuffix and appended to the typed name on
            // confirm. dirName is then replaced by the documents folder, so the folder part of the
            // passed path is not used as the start path.
            fileName = Setting.baseNameOf(dirName);
            //文件的后缀名
            fileSuffix = Setting.fileExtension(dirName);

            //带有边框的输入框、文字设置为黑色、设置背景
            inputBox = Setting.addLabeledControl(context, this, context.getString(R.string.InputSavedFile), fileName, " ", 0, 0, layoutSize.width, Setting.inputRowHeight);
            // The input box height sets app_selector_xy_0.bottom, which pushes the title bar down
            // below it; in other modes the title starts at y = 0.
            inputBox.getInput().setTextColor(Color.BLACK);
            inputBox.setBackgroundResource(R.drawable.appbutton_middle1_win7);
            //左上角布局坐标（增量）
            app_selector_xy_0 = Setting.getBounds(inputBox);
            //默认目录
            dirName = com.bramenex.Setting.storageDir + Setting.getDocumentDirName() + "/";
            //路径不存在则创建
            if (!new File(dirName).exists()) {
                // If mkdirs fails, the existence checks near the end of the constructor fall back
                // to sdcardRoot or "/".
                new File(dirName).mkdirs();
            }
        }

        //标题
        dirLabel = Setting.addLabelView(context, this, dialogDirection, 0, app_selector_xy_0.bottom, layoutSize.width, Setting.titleBarHeight, true);
        dirLabel.setTextColor(Color.BLACK);
        dirLabel.setBackgroundDrawable(new BitmapDrawable(Setting.getDrawableBitmap(context, R.drawable.computer_bottom_bar)));
        // dirLabelParams.bottom is the top edge of the scrolling grid area built in showItems.
        dirLabelParams = Setting.getBounds(dirLabel);

        //按下时记录触摸坐标并通知桌面
        backgroundView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent motEvt) {
                // Only ACTION_DOWN records the raw screen coordinates in the shared popupX and
                // popupY fields; returning false leaves the touch unconsumed, and any exception
                // from the launcher call is ignored.
                if (motEvt.getAction() == MotionEvent.ACTION_DOWN) {
                    Setting.popupX = (int) motEvt.getRawX();
                    Setting.popupY = (int) motEvt.getRawY();
                    try {
                        if (Launcher.getInstance(context) != null) {
                            Launcher.getInstance(context).handleDesktopClick();
                        }
                    } catch (Exception ex) {
                    }
                }
                return false;
            }
        });

        //保存按钮
        confirmButton = Setting.addWindowButton(context, this, R.drawable.btn_save, context.getString(R.string.Confirm), 10, layoutSize.height - Setting.buttonBottomOffset);
        // These first bounds only give the button sizes; the final centred positions are set after
        // all three buttons exist.
        confirmParams = Setting.getBounds(confirmButton);
        confirmButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //选择了目录或者文件才保存
                if (tipView.getTag() != null) {
                    String dir = tipView.getText().toString();
                    if (!dir.equals("")) {
                        //保存的路径（末尾含有/）
                        dir = Setting.nullSafeString(tipView.getTag());
                        // Only the folder part is saved: a file tag "/sdcard/Pictures/a.jpg" is
                        // stored as "/sdcard/Pictures/", while a folder tag already ends with "/"
                        // and is stored unchanged.
                        if (!dir.endsWith("/")) {
                            dir = dir.substring(0, dir.lastIndexOf("/") + 1);
                        }
                        //更新配置信息
                        Setting.saveSetting(context, settingKey, dir);
                        //选择框通知：选择结果
                        EventPool ep = new EventPool();
                        EventPool.EventDispatcher ee = ep.new EventDispatcher();
                        ee.addListener(listener2);
                        // The published value differs from the saved one: it is the full tag, and
                        // in DirFile mode the typed name plus fileSuffix is appended. For example,
                        // tag "/docs/" and input "notes" give "/docs/notes" followed by the
                        // suffix.
                        dir = Setting.nullSafeString(tipView.getTag()) + (mode == SelectMode.DirFile ? inputBox.getText() + fileSuffix : "");
                        ee.publish(dir);
                        //生命周期结束
                        onRemoved();
                        return;
                    }
                }

                //未选择时提示
                Setting.showToast(context, String.format(context.getString(R.string.ConfirmSelectDir), mode == SelectMode.Dir || mode == SelectMode.DirFile ? context.getString(R.string.Foler) : context.getString(R.string.File)));
            }
        });

        //重置按钮
        clearButton = Setting.addWindowButton(context, this, R.drawable.btn_repeat, context.getString(R.string.Clear), confirmParams.width + 10, confirmParams.top);
        Setting.LayoutBounds clearParams = Setting.getBounds(clearButton);
        clearButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                EventPool ep = new EventPool();
                EventPool.EventDispatcher ee = ep.new EventDispatcher();
                ee.addListener(listener2);
                // An empty string tells the listener the value was reset, as distinct from
                // "CloseEvent" from cancel; neither path writes to the settings.
                ee.publish("");
                onRemoved();
            }
        });

        //取消按钮
        cancelButton = Setting.addWindowButton(context, this, R.drawable.btn_close, context.getString(R.string.Cancel), confirmParams.width + 10, confirmParams.top);
        Setting.LayoutBounds cancelParams = Setting.getBounds(cancelButton);
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                EventPool ep = new EventPool();
                EventPool.EventDispatcher ee = ep.new EventDispatcher();
                ee.addListener(listener2);
                // "CloseEvent" marks a dismissal without any choice.
                ee.publish("CloseEvent");
                onRemoved();
            }
        });

        //文件路径提示：动态更新
        tipView = Setting.addFontedTextView(context, this, context.getString(R.string.SelectDirResTips), 0, layoutSize.height - Setting.tipBarHeight, layoutSize.width, Setting.tipBarHeight);
        tipView.setTextColor(Color.BLACK);
        tipView.setTextSize(Setting.scaleMedium(14));
        tipView.setGravity(Gravity.TOP);
        tipView.setBackgroundDrawable(new BitmapDrawable(Setting.getDrawableBitmap(context, R.drawable.computer_bottom_bar)));
        Setting.LayoutBounds tipSize = Setting.getBounds(tipView);

        //非 ImageHasReset 模式下重置按钮不占宽度
        if (mode != SelectMode.ImageHasReset) {
            // Zero width both removes the clear button from the centring sum and gives it
            // zero-width layout params, so cancel ends up two buttonGap widths to the right of
            // confirm.
            clearParams.width = 0;
        }

        //重置保存、取消按钮的缩放与定位
        confirmButton.setLayoutParams(new AbsoluteLayout.LayoutParams(confirmParams.width, confirmParams.height, (layoutParams.width - confirmParams.width - cancelParams.width - clearParams.width - Setting.buttonGapTotal) / 2, layoutSize.height - confirmParams.height - tipSize.height));
        confirmParams = Setting.getBounds(confirmButton);
        clearButton.setLayoutParams(new AbsoluteLayout.LayoutParams(clearParams.width, clearParams.height, confirmParams.right + Setting.buttonGap, confirmParams.top));
        Setting.LayoutBounds clearParams2 = Setting.getBounds(clearButton);
        cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(cancelParams.width, cancelParams.height, clearParams2.right + Setting.buttonGap, confirmParams.top));

        //按钮前置
        confirmButton.bringToFront();
        cancelButton.bringToFront();

        //图片预览
        if (mode == SelectMode.Image || mode == SelectMode.ImageHasReset) {
            // The preview exists only in the two Image modes; enterPath shows it when a file is
            // tapped in those modes.
            previewView = new PreviewLayout(context);
            previewView.setVisibility(View.INVISIBLE);
            previewView.bringToFront();
            addView(previewView);
        }

        //非保存文件模式下从配置读取初始路径
        String file = dirName;
        // Only modes other than DirFile restore the last saved folder under settingKey; an empty
        // setting falls back to the passed path.
        if (mode != SelectMode.DirFile) {
            file = Setting.readSetting(context, settingKey, dirName);
            //无配置时使用传入路径
            if (file.equals("")) {
                file = dirName;
            }
        }

        //路径不存在时依次退回到 sdcardRoot 与根目录
        if (!new File(file).exists()) {
            // Fallback chain: the stored or passed path, then sdcardRoot, then the file-system
            // root.
            file = Setting.sdcardRoot;
        }
        if (!new File(file).exists()) {
            file = "/";
        }

        //导航并加载背景图
        navigate(file);
        // The background is loaded after navigate, so the grid is built before the bitmap is
        // decoded.
        loadBackground();
    }


    /**
     * 移除布局
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 对于文本长度缩短处理
     *
     * @param name 名称
     * @return 缩短后的字符串
     */
    private String shortenName(String name) {
        // Only paths are shortened, to their last segment truncated by truncateText with limit 8
        // and marker ".."; "." and ".." contain no "/" and are returned unchanged. split drops a
        // trailing empty segment, so "/a/b/" yields "b".
        if (name.indexOf("/") != -1) {
            String[] envs = name.split("/");
            name = Setting.truncateText(envs[envs.length - 1], 8, "..");
        }
        return name;
    }

    /**
     * 导航：相对路径导航，支持./ ../
     *
     * @param pathname 路径名称
     */
    private void navigate(String pathname) {
        File current;
        // "." re-enters currentDir, which onLayoutParamsChanged uses to rebuild the grid; ".."
        // moves to the parent, and at the root getParentFile returns null, which enterPath treats
        // as a non-folder.
        if (pathname.equals(".")) {
            current = currentDir;
        } else if (pathname.equals("..")) {
            current = currentDir.getParentFile();
        } else {
            // Grid items carry full paths, so a tap on any entry other than "." or ".." lands
            // here.
            current = new File(pathname);
        }
        enterPath(current);
    }

    //标题
    private TextView dirLabel;
    private Setting.LayoutBounds dirLabelParams;
    //一键操作按钮：保存
    private WindowButton confirmButton;
    private Setting.LayoutBounds confirmParams;
    //一键操作按钮：重置
    private WindowButton clearButton;
    //一键操作按钮：不保存
    private WindowButton cancelButton;
    //动态提示更新（文件路径）
    private TextView tipView;
    //输入框：文件名，文件后缀名
    private LabeledEditText inputBox;
    /**
     * Set only in DirFile mode; they stay empty in other modes.
     */
    private String fileName = "";
    private String fileSuffix = "";
    //当前的一级页面
    private int pageIndex = 0;
    //当前目录
    private File currentDir = new File("/");
    //当前路径上面的所有子目录、文件（对应子目录）
    private File[] files;
    //文件加载器：完成文件子目录的排列
    private FileLoader fileLoader;
    //进度框：文件较多时显示
    private ProgressDialog progressDialog;
    //目标目录
    private File pendingDir;
    //文件浏览预览窗口
    private PreviewLayout previewView = null;

    //分页显示配置
    private int itemsPerPage = 16;
    /**
     * The list shown in the grids, with "." and ".." at its front; each FileGridAdapter copies its
     * page slice from it.
     */
    private List<FileItem> items;
    /**
     * One GridView per page, indexed by page number so the page listeners can attach adapters
     * lazily.
     */
    private GridView[] gridViews;

    /**
     * 排序对象与排序方式
     */
    private void initSortOrder() {
        // compareTo treats any field other than SortByDate or SortBySize as name order, and any
        // order other than SortASC as descending.
        sortField = "SortByName";
        sortOrder = "SortASC";
    }

    /**
     * 加载背景图
     */
    private void loadBackground() {
        // Detaches the old bitmap from the button before a new one is loaded.
        if (background != null) {
            backgroundView.setImageBitmap(null);
        }
        background = Setting.loadBitmapFromKey(context12, "AppListBg", "wndbg", layoutSize.width, layoutSize.height);
        backgroundView.setImageBitmap(background);
    }


    /**
     * 小部件销毁时：生命周期结束
     */
    @Override
    public void onRemoved() {
        // Releases list contents and the background image; the view itself stays attached.
        if (dirList != null) {
            dirList.clear();
        }
        if (fileList != null) {
            fileList.clear();
        }
        if (background != null) {
            backgroundView.setImageBitmap(null);
        }
    }


    /**
     * 小部件布局变化：更新布局
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams src) {
        // Recomputes all fixed controls from the new size in the same order as the constructor, so
        // the title and tip bar bounds are current before the grid is rebuilt.
        setLayoutParams(src);
        //动态调校数值：主要是调整尺寸
        this.layoutSize = Setting.getBounds(src);
        //背景铺满
        backgroundView.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutSize.width, layoutSize.height));
        //图标起始布局坐标初始值
        Setting.LayoutBounds app_selector_xy_0 = Setting.getBounds(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        //根据不同的选择模式来动态开启文件名称
        if (mode == SelectMode.DirFile) {
            inputBox.updateLayout(Setting.makeLayoutParams(0, 0, layoutSize.width, Setting.inputRowHeight));
            app_selector_xy_0 = Setting.getBounds(inputBox);
        }
        //标题
        dirLabel.setLayoutParams(Setting.makeLayoutParams(0, app_selector_xy_0.bottom, layoutSize.width, Setting.titleBarHeight));
        dirLabelParams = Setting.getBounds(dirLabel);
        //文件路径提示
        tipView.setLayoutParams(Setting.makeLayoutParams(0, layoutSize.height - Setting.tipBarHeight, layoutSize.width, Setting.tipBarHeight));
        Setting.LayoutBounds tipSize = Setting.getBounds(tipView);

        //重置导航、文件夹、文件列表的缩略图显示
        navigate(".");

        //保存按钮
        confirmParams = Setting.getBounds(confirmButton);
        //重置按钮
        Setting.LayoutBounds clearParams2 = Setting.getBounds(clearButton);
        //取消按钮
        Setting.LayoutBounds cancelParams = Setting.getBounds(cancelButton);
        //非 ImageHasReset 模式下重置按钮不占宽度
        if (mode != SelectMode.ImageHasReset) {
            // Same zero-width rule as the constructor, so the clear button takes no space outside
            // ImageHasReset mode.
            clearParams2.width = 0;
        }
        //重置保存、取消按钮的缩放与定位
        confirmButton.setLayoutParams(new AbsoluteLayout.LayoutParams(confirmParams.width, confirmParams.height, (src.width - confirmParams.width - cancelParams.width - clearParams2.width - Setting.buttonGapTotal) / 2, layoutSize.height - confirmParams.height - tipSize.height));
        confirmParams = Setting.getBounds(confirmButton);
        clearButton.setLayoutParams(new AbsoluteLayout.LayoutParams(clearParams2.width, clearParams2.height, confirmParams.right + Setting.buttonGap, confirmParams.top));
        clearParams2 = Setting.getBounds(clearButton);
        cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(cancelParams.width, cancelParams.height, clearParams2.right + Setting.buttonGap, confirmParams.top));
    }


    /**
     * 选择框通知：选择结果
     *
     * @param src 监听器
     */
    public void setListener2(EventPool.NoOpListener src) {
        // Each button click builds a fresh dispatcher around this listener, so it must be set
        // before the user can click.
        this.listener2 = src;
    }


    /**
     * 进入当前目录
     *
     * @param current 当前目录
     */
    private void enterPath(File current) {
        try {
            // A null File (the parent of the root) or a regular file takes this branch.
            if (current == null || !current.isDirectory()) {
                // In Dir and DirFile modes, tapping a file does nothing and leaves the selection
                // unchanged.
                if (mode == SelectMode.Dir || mode == SelectMode.DirFile) {
                    return;
                } else if (mode == SelectMode.Image || mode == SelectMode.ImageHasReset) {
                    previewView.showPreview(current.getPath());
                    previewView.bringToFront();
                }
                // The text is for display; confirm reads the tag, which holds the raw path.
                tipView.setText(context12.getString(R.string.TheSelectFile) + "\n" + current.getPath());
                tipView.setTag(current.getPath());
                return;
            }
            //目录：记录当前目录并异步加载内容
            currentDir = current;
            // Only folder modes treat entering a folder as a selection. The trailing "/" makes
            // confirm save the path as is, so "/sdcard" becomes "/sdcard/".
            if (mode == SelectMode.Dir || mode == SelectMode.DirFile) {
                String path = current.getPath();
                if (!path.endsWith("/")) {
                    path += "/";
                }
                tipView.setText(context12.getString(R.string.TheSelectDir) + "\n" + path);
                tipView.setTag(path);
            }
            // pendingDir carries the folder to dismissTask, which runs later on the handler.
            pendingDir = current;
            //文件较多时显示进度框
            if (pendingDir.listFiles() != null && pendingDir.listFiles().length > 20) {
                progressDialog = ProgressDialog.show(context12, context12.getString(R.string.Tips), context12.getString(R.string.LoadingFileTips), false, true);
            }
            // Posting rather than loading directly lets enterPath return first, so the dialog can
            // be drawn before the listing is built on the same thread.
            handler.postDelayed(dismissTask, 100);
        } catch (Exception ex) {
        }
    }

    /**
     * 加载目录内容并通知关闭进度框
     */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // loadFiles queues the FileLoader message on this same looper before message 1 is
            // sent, so the dialog closes only after the grid has been built.
            loadFiles(pendingDir.listFiles());
            handler.sendEmptyMessageDelayed(1, 0);
        }
    };

    /**
     * 关闭进度框
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one handled; it closes and clears the dialog so a later load
            // can open a new one.
            if (msg.what == 1) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    };

    /**
     * 加载文件
     *
     * @param src 目录中的文件
     */
    private void loadFiles(File[] src) {
        //清除缓存
        dirList.clear();
        // Both lists are reused across loads; FileLoader appends to them, so they must be empty
        // first.
        fileList.clear();
        //为空时仅显示 . 与 ..
        files = src;
        // listFiles returns null when the folder cannot be read; the grid then shows only "." and
        // "..".
        if (files == null) {
            showItems(dirList);
            return;
        }
        //含图片文件时显示进度框
        if (progressDialog == null) {
            // Skipped if the entry-count dialog is already showing; otherwise a folder with any
            // image file (extensions checked by endsWithAny) gets a dialog, since icon loading may
            // be slower.
            boolean bFound = false;
            for (File f : src) {
                if (f.isFile() && Setting.endsWithAny(f.getPath(), new String[]{"png", "gif", "jpg", "jpeg", "bmp"})) {
                    bFound = true;
                    break;
                }
            }
            if (bFound) {
                progressDialog = ProgressDialog.show(context12, context12.getString(R.string.Tips), context12.getString(R.string.LoadingFileTips), false, true);
            }
        }
        //加载目录
        Looper looper = Looper.myLooper();
        // Bound to the calling thread's looper, so sorting runs after this call returns, once the
        // current message has finished.
        fileLoader = new FileLoader(looper);
        fileLoader.sendMessage(Message.obtain());
    }

    /**
     * 文件加载器：完成文件子目录的排列
     */
    private class FileLoader extends Handler {
        private FileLoader(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            //按照排序规则对列表进行排列并展示（跳过隐藏目录）
            for (File f : files) {
                // Hidden folders are skipped, but hidden files are kept.
                if (f.isDirectory()) {
                    if (!f.isHidden()) {
                        dirList.add(new FileItem(f.getPath(), f.lastModified(), f.length()));
                    }
                } else {
                    fileList.add(new FileItem(f.getPath(), f.lastModified(), f.length()));
                }
            }
            //目录、文件分别排序
            Collections.sort(dirList);
            // Both sorts use FileItem.compareTo, which reads the current sortField and sortOrder.
            Collections.sort(fileList);
            //文件添加到目录中
            for (int i = 0; i < fileList.size(); i++) {
                // Appending files after folders keeps every folder ahead of every file whatever
                // the sort key; dirList then holds the full display order.
                dirList.add(fileList.get(i));
            }
            //文件缓存清理
            fileList.clear();
            //展示
            showItems(dirList);
        }
    }

    /**
     * 展示项
     * 文件分页、文件夹分页
     *
     * @param src 文件列表
     */
    private void showItems(List<FileItem> src) {
        //判空过滤
        items = src;
        // items aliases the passed list (dirList), so the "." and ".." entries added below land in
        // dirList too; after both inserts at index 0 the order is ".", "..", then the entries.
        if (items == null) {
            items = new ArrayList<>();
        }
        //插入".."项
        items.add(0, new FileItem("..", 0, 0));
        //插入"."项
        items.add(0, new FileItem(".", 0, 0));
        //缓存清理
        checkBoxes.clear();
        //重置组件：父类组件移除和自身移除
        if (scrollLayout != null) {
            // The old grid is dropped entirely; every call builds a new scroll layout and new
            // pages.
            scrollLayout.removeAllViews();
            removeView(scrollLayout);
            scrollLayout = null;
        }
        //开启滚动组件，并计算每一页的显示条目数目
        scrollLayout = new ScrollLayout(context12, null);
        // The grid fills the band between the title bar's bottom and the confirm button's top.
        addView(scrollLayout, new AbsoluteLayout.LayoutParams(layoutSize.width, confirmParams.top - dirLabelParams.bottom, 0, dirLabelParams.bottom));
        scrollLayoutParams = Setting.getBounds(scrollLayout);
        // Rows times columns: with height 400, gridCellSize 100 and gridWidth 400, this gives 4 ×
        // 4 = 16 items per page; 35 items then need ceil(35/16) = 3 pages.
        itemsPerPage = (scrollLayoutParams.height / Setting.gridCellSize) * (Setting.gridWidth / Setting.gridCellSize);
        //显示页数
        int pageCount = (int) Math.ceil((float) items.size() / itemsPerPage);
        //超过50页不显示
        if (pageCount > 50) {
            // Past 50 pages, no indicator or grids are built and the new scroll layout stays
            // empty.
            return;
        }
        //页数不超过5时的滚动设置
        scrollLayout.setLayoutWhenChanged(pageCount <= 5);
        //重置页面指示器
        if (pageIndicator != null) {
            removeView(pageIndicator);
        }
        //创建页面指示器
        final int pageCount12 = pageCount;
        // The indicator sits indicatorBottomOffset above the bottom edge across the full width;
        // pageCount12 is a final copy so the listeners can read it.
        pageIndicator = new DotIndicator(context12, new AbsoluteLayout.LayoutParams(layoutSize.width, Setting.indicatorHeight, 0, layoutSize.height - Setting.indicatorBottomOffset), pageCount);
        pageIndicator.setListener(new EventPool().new NoOpListener() {
            //页面指示器：切换页面UI跟随
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String index = event.getPara().toString();
                // The event parameter carries the page number as text.
                pageIndex = Integer.parseInt(index);
                // For more than 5 pages only page 0 gets an adapter up front, so a page's adapter
                // is attached when it is first selected.
                if (pageCount12 > 5) {
                    gridViews[pageIndex].setAdapter(new FileGridAdapter(context12, items, pageIndex));
                }
                scrollLayout.jumpToPage(pageIndex);
                if (pageIndicator != null) {
                    pageIndicator.setSelected(pageIndex);
                }
            }
        });
        //页面指示器：显示
        addView(pageIndicator);
        // A single page hides the dots but keeps the indicator in the view.
        pageIndicator.setVisibility(pageCount == 1 ? View.INVISIBLE : View.VISIBLE);
        pageIndicator.bringToFront();
        //创建GridView
        gridViews = new GridView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            //逐页内容填充
            gridViews[i] = new GridView(context12);
            //页数较多时仅预先填充第一页
            if (i == 0 || pageCount <= 5) {
                // Same lazy rule as the listeners: every page is filled now only when there are 5
                // pages or fewer.
                gridViews[i].setAdapter(new FileGridAdapter(context12, items, i));
            }
            //设置列数
            gridViews[i].setNumColumns(Setting.gridWidth / Setting.gridCellSize);
            //每一个文件图标点击事件
            gridViews[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from this page's adapter, and its name is a full path or "."
                    // or "..", all of which navigate accepts.
                    FileItem fileItem = (FileItem) parent.getItemAtPosition(position);
                    navigate(fileItem.getName());
                }
            });
            //按下时记录触摸坐标并通知桌面
            gridViews[i].setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent motEvt) {
                    if (motEvt.getAction() == MotionEvent.ACTION_DOWN) {
                        Setting.popupX = (int) motEvt.getRawX();
                        Setting.popupY = (int) motEvt.getRawY();
                        try {
                            if (Launcher.getInstance(context12) != null) {
                                Launcher.getInstance(context12).handleDesktopClick();
                            }
                        } catch (Exception ex) {
                        }
                    }
                    return false;
                }
            });
            //滑动面板滑动事件
            scrollLayout.setPageListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent event) {
                    //当前一级页面索引、菜单指示器切换
                    String index = event.getPara().toString();
                    // This listener is set on every loop pass, and each replaces the last; all are
                    // identical, so the final one handles swipes.
                    pageIndex = Integer.parseInt(index);
                    if (pageCount12 > 5) {
                        gridViews[pageIndex].setAdapter(new FileGridAdapter(context12, items, pageIndex));
                    }
                    if (pageIndicator != null) {
                        pageIndicator.setSelected(pageIndex);
                    }
                }
            });
            //当前页的滑动面板组件实现
            scrollLayout.addView(gridViews[i]);
        }
        //子视图中的 SelectDir 同步布局并前置
        for (int i = 0; i < getChildCount(); i++) {
            // Child views whose tag starts with "SelectDir" are cast to SelectDir and resized to
            // fill this view, then brought above the new grid.
            if (getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().startsWith("SelectDir")) {
                ((SelectDir) getChildAt(i)).onLayoutParamsChanged(new AbsoluteLayout.LayoutParams(layoutSize.width, layoutSize.height, 0, 0));
                ((SelectDir) getChildAt(i)).bringToFront();
            }
        }
    }

    //视图的模式：图片、目录、文件、压缩文件
    public enum SelectMode {Dir, Image, ImageHasReset, DirFile, Zip}

    /**
     * 文件项目：格式化、比较
     */
    private class FileItem implements Comparable<FileItem> {
        //文件名称
        private String name = "";
        //修改时间（补零至15位）
        private String modifiedText = "";
        //文件尺寸（补零至15位）
        private String sizeText = "";

        /**
         * 文件修改时间（补零至15位）
         *
         * @return modifiedText
         */
        private String getModifiedText() {
            return modifiedText;
        }

        /**
         * 文件名称
         *
         * @return 文件名称
         */
        public String getName() {
            return name;
        }

        /**
         * 文件项 构造函数
         *
         * @param name         文件路径
         * @param lastModified 文件最后修改时间（毫秒）
         * @param length       文件的尺寸（字节）
         */
        private FileItem(String name, long lastModified, long length) {
            //文件尺寸（补零至15位）
            this.sizeText = String.format("%015d", length);
            //修改时间（补零至15位）
            this.modifiedText = String.format("%015d", lastModified);
            //文件名称
            this.name = name;
        }

        /**
         * 文件尺寸
         *
         * @return sizeText
         */
        private String getSizeText() {
            return sizeText;
        }

        /**
         * 按排序字段与排序方式比较
         *
         * @param another the object to be compared.
         * @return int
         */
        public int compareTo(FileItem another) {
            //按照文件修改时间排序——01
            if (sortField.equals("SortByDate")) {
                // Sizes and times are zero-padded to 15 digits, so string order matches numeric
                // order for non-negative values: "000000000000009" sorts before "000000000000010".
                if (sortOrder.equals("SortASC")) {
                    return getModifiedText().compareTo(another.getModifiedText());
                } else {
                    return another.getModifiedText().compareTo(getModifiedText());
                }

            } else if (sortField.equals("SortBySize")) {
                //按照文件尺寸排序——02
                if (sortOrder.equals("SortASC")) {
                    return getSizeText().compareTo(another.getSizeText());
                } else {
                    return another.getSizeText().compareTo(getSizeText());
                }
            } else {
                //按照文件名称排序——03
                String name1 = name.toLowerCase(Locale.getDefault());
                String name2 = another.getName().toLowerCase(Locale.getDefault());
                // Names are compared as full lowercased paths using the default locale; entries in
                // one folder share a prefix, so the order follows the file names.
                if (sortOrder.equals("SortASC")) {
                    return name1.compareTo(name2);
                } else {
                    return name2.compareTo(name1);
                }
            }
        }
    }

    /**
     * GridView 文件夹、文件Adapter 适配器
     */
    private class FileGridAdapter extends SafeAdapter {

        /**
         * Holds only this page's slice, so positions run from 0 within the page.
         */
        private List<FileItem> items = new ArrayList<>();

        public FileGridAdapter(Context context, List<FileItem> items, int index) {
            // Index -1 yields an empty adapter.
            if (index == -1) {
                return;
            }
            //每页列出的文件夹、文件数量
            int start = index * itemsPerPage;
            int end = start + itemsPerPage;
            // The page takes items [index × itemsPerPage, +itemsPerPage), stopping at the end of
            // the list: index 2 with 16 per page copies items 32 to 47, or fewer on the last page.
            while (start < items.size() && start < end) {
                this.items.add(items.get(start));
                start++;
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position within the page, not within the full list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //创建ViewHolder对象备用
            ViewHolder viewHolder = null;
            // A new cell is built only when there is no recycled view; the holder in its tag saves
            // looking up the icon and label again.
            if (convertView == null) {
                //布局组件初始化与设定
                viewHolder = new ViewHolder();
                LinearLayout linearLayout = new LinearLayout(context12);
                convertView = linearLayout;
                //图标
                viewHolder.image = new MyImageView(context12);
                viewHolder.image.setLayoutParams(new AbsListView.LayoutParams(Setting.size72, Setting.size72));
                viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                viewHolder.image.setPadding(Setting.paddingSmall, Setting.paddingSmall, Setting.paddingSmall, 0);
                linearLayout.addView(viewHolder.image);
                //标签
                viewHolder.label = Setting.addMarqueeText(context12, linearLayout, "", 0, 0, 0, 0);
                viewHolder.label.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL | Gravity.CLIP_HORIZONTAL);
                viewHolder.label.setTextColor(Color.BLACK);
                viewHolder.label.setTextSize(Setting.scaleMedium(14));
                viewHolder.label.setPadding(Setting.paddingSmall, Setting.paddingSmall, 0, 0);
                //垂直的线性布局
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.addStatesFromChildren();
                convertView.setTag(viewHolder);
            } else {
                // Recycled cells are already set up; only the icon and text below change.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //获取文件项
            FileItem fileItem = items.get(position);
            //设置图标
            viewHolder.image.setImageBitmap(Setting.getPathIcon(context12, fileItem.name));
            //设置标签
            viewHolder.label.setText(shortenName(fileItem.name));

            // The same view is returned after both fields have been refreshed for this position.
            return convertView;
        }

        /**
         * ViewHolder
         */
        private class ViewHolder {
            /**
             * The icon and label of one cell, kept in the cell's tag.
             */
            MyImageView image;
            AlwaysMarqueeTextView label;
        }
    }
}
