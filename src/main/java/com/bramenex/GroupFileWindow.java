/*
 * Shows one group's file messages in a draggable window with a pull-to-refresh list, and opens or
 * downloads the file a tapped row points to. The constructor builds the views, starts the first
 * page request and then wires the listeners. The request's callback passes each page to
 * setMessages, which merges it into the shared messages list behind a single adapter. The page
 * field is shared by the refresh listeners, the request and its failure callback. The bottom
 * button hands off to Launcher's file picker with this group's ID and closes the window.
 */
package com.bramenex;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.control.QQWebApi;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.QQMsg;
import com.bramenex.launcher.catalogue.MessageListAdapter;
import com.bramenex.mobilecircle.api.MobileCircleApi.ResultCallback;
import com.bramenex.newmobiletool.AppIntents;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupFileWindow extends SuperWindow {
    private Context context;
    private RelativeLayout bottomBar;
    private View titleBar, rootView;
    private QQGroupListInfo groupInfo;
    private MyImageView closeButton, hideButton;
    private ProgressBar progressBar;
    private PullToRefreshListView fileList;
    private TextView titleText, emptyText;
    /**
     * Zero-based page number sent with each request; pageSize is the number of rows asked for per
     * page.
     */
    private int page = 0, pageSize = 20;
    /**
     * Holds every loaded page in order; the adapter gets this same list and row clicks index into
     * it.
     */
    private List<QQMsg> messages = new ArrayList<>();
    private MessageListAdapter adapter;
    private Button updateButton;

    /**
     * initViews must run before loadMessages because the request callbacks use progressBar,
     * fileList and emptyText; bindListeners also needs the inflated views.
     */
    public GroupFileWindow(final Context context, AbsoluteLayout.LayoutParams layoutParams, QQGroupListInfo groupInfo) {
        super(context);
        this.context = context;
        this.groupInfo = groupInfo;
        setLayoutParams(layoutParams);
        initViews();
        loadMessages();
        bindListeners();
        addView(rootView);
    }

    private void closeWindow() {
        // The window sits in its BaseWindow frame; closing that by this window's tag removes both.
        reportTag();
    }

    private void loadMessages() {
        // Asks for page `page` of pageSize records for the logged-in user name and this group's
        // ID, reporting back through the ResultCallback below.
        QQWebApi.getMessageRecord(context, Setting.loadUserInfo(context).UserName, 0, 3,
                groupInfo.getGroupID(), page, pageSize, new ResultCallback() {
                    @Override
                    public void onCancel(String url) {
                        // A cancelled request hides the loading spinner.
                        progressBar.setVisibility(View.GONE);
                        fileList.t();
                    }

                    @Override
                    public void onSuccess(Object Tag) {
                        // The payload is cast to List<QQMsg>, so an object of any other type
                        // throws ClassCastException here.
                        List<QQMsg> qqMsgs = (List<QQMsg>) Tag;
                        setMessages(qqMsgs);
                    }

                    @Override
                    public void onStart(String url) {

                    }

                    @Override
                    public void onFailure(String url) {
                        // A failed pull-up steps page back so the next pull-up asks for the same
                        // page again, e.g. a failed page 2 leaves page at 1 and the next pull-up
                        // requests 2.
                        if (page > 0) {
                            page--;
                        }
                        // The empty view is shown only when nothing was ever loaded; rows already
                        // on screen stay when a later page fails.
                        if (page == 0 && messages.size() == 0) {
                            showEmptyView();
                        }
                    }
                });
    }

    private void bindListeners() {
        // Touching anywhere on the root view drags the window through SuperWindow's dragListener.
        rootView.setOnTouchListener(dragListener);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//关闭按钮事件
                closeWindow();
            }
        });
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//隐藏按钮事件
                closeWindow();
            }
        });
        fileList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {//下拉刷新事件
                // Restarting at page 0 makes setMessages clear the list before adding the fresh
                // rows.
                page = 0;
                loadMessages();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // The increment comes before the request, so the request and the failure callback
                // both see the page being fetched.
                page++;
                loadMessages();
            }
        });
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {//列表点击事件
                if (messages == null || messages.size() == 0) {
                    return;
                }
                final ProgressBar itemProgress = (ProgressBar) view.findViewById(R.id.progressbar);
                // The row's own spinner starts hidden and is shown only while a download for that
                // row runs.
                itemProgress.setVisibility(View.GONE);
                //列表带有下拉刷新头部，位置需减一
                String selectedUrl = messages.get(i - 1).getContent();
                // A content string that is a path under Setting.sdcardRoot is opened in place, and
                // only if the file exists; otherwise the click does nothing.
                if (!TextUtils.isEmpty(selectedUrl) && selectedUrl.startsWith(Setting.sdcardRoot)
                        && (!selectedUrl.endsWith("") || !selectedUrl.endsWith(".jpg") || !selectedUrl.endsWith(".png"))) {
                    File contentFile = new File(selectedUrl);
                    if ((contentFile.exists())) {
                        AppIntents.openFile(context, contentFile);
                    }
                } else if (!TextUtils.isEmpty(selectedUrl) && selectedUrl.startsWith("http")
                        && (!selectedUrl.endsWith("") || !selectedUrl.endsWith(".jpg") || !selectedUrl.endsWith(".png"))
                        && isEditApkUrl(selectedUrl)) {
                    // An http link under the server base URL is saved into bramenex/files. name
                    // keeps the leading slash from lastIndexOf, so a URL ending in /a.doc gives
                    // name "/a.doc" and target path + "/a.doc".
                    final String path = Setting.sdcardRoot + "bramenex/files";
                    final String name = selectedUrl.substring(selectedUrl.lastIndexOf("/"));
                    //检查本地文件夹
                    if (new File(path + name).exists()) {
                        // A copy already saved under that name is opened with no new download.
                        AppIntents.openFile(context, new File(path + name));
                        return;
                    }
                    //开始下载
                    itemProgress.setVisibility(View.VISIBLE);
                    // When the downloader's listener fires, the row spinner is hidden and a yes/no
                    // dialog, naming the /bramenex/files folder, asks before opening the saved
                    // file.
                    new FileDownloader(context, selectedUrl, "", path + name).setListener(new EventPool().new NoOpListener() {
                        @Override
                        public void onOperate(EventPool.OperateEvent event) {
                            itemProgress.setVisibility(View.GONE);
                            CommonDialog myDialog = new CommonDialog(context);
                            myDialog.setDialogTitle(context.getString(R.string.Alarm));
                            myDialog.setMessageText(String.format(context.getString(R.string.ConfirmOpenFile), "/bramenex/files"));
                            myDialog.setIconId(R.drawable.icon_question);
                            myDialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppIntents.openFile(context, new File(path + name));
                                }
                            });
                            myDialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            myDialog.show();
                        }
                    });
                } else if (!TextUtils.isEmpty(selectedUrl) && selectedUrl.startsWith("http")
                        && (selectedUrl.endsWith("") || selectedUrl.endsWith("") || selectedUrl.endsWith(""))
                        && isEditApkUrl(selectedUrl)) {
                    // Saves the file the same way as the branch above, but opens it as soon as the
                    // downloader's listener fires, with no dialog.
                    final String path = Setting.sdcardRoot + "bramenex/files";
                    final String name = selectedUrl.substring(selectedUrl.lastIndexOf("/"));
                    //检查本地文件夹
                    if (new File(path + name).exists()) {
                        AppIntents.openFile(context, new File(path + name));
                        return;
                    }
                    //开始下载
                    itemProgress.setVisibility(View.VISIBLE);
                    new FileDownloader(context, selectedUrl, "", path + name).setListener(new EventPool().new NoOpListener() {
                        @Override
                        public void onOperate(EventPool.OperateEvent event) {
                            itemProgress.setVisibility(View.GONE);
                            AppIntents.openFile(context, new File(path + name));
                        }
                    });
                }
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//上传按钮事件
                // When getInstance returns null the click does nothing. Otherwise Launcher's
                // static currentPath is set to this group's ID, lastSearchText is cleared, and the
                // window closes.
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).pickFile();
                    Launcher.currentPath = groupInfo.getGroupID();
                    Launcher.lastSearchText = "";
                    closeWindow();
                }
            }
        });
    }

    private void initViews() {
        rootView = RelativeLayout.inflate(context, R.layout.room_file, null);
        titleBar = rootView.findViewById(R.id.rl_title);
        bottomBar = (RelativeLayout) rootView.findViewById(R.id.rl_bottom);
        // Page 0 uses fixed shape drawables. Any other page number is passed twice as the int
        // array to createGradientBackground. The title bar gets Setting.size6 in the first four of
        // its eight floats, and the bottom bar in the last four.
        if (Launcher.getInstance(context).getCurrentPage() == 0) {//根据背景调整 主题皮肤
            titleBar.setBackgroundResource(R.drawable.add_friend_shape_top);
            bottomBar.setBackgroundResource(R.drawable.add_friend_shape_bottom);
        } else {
            int page = Launcher.getInstance(context).getCurrentPage();
            titleBar.setBackgroundDrawable(ThemeManager.createGradientBackground(new int[]{page, page}, new float[]{Setting.size6, Setting.size6, Setting.size6, Setting.size6, 0, 0, 0, 0}));
            bottomBar.setBackgroundDrawable(ThemeManager.createGradientBackground(new int[]{page, page}, new float[]{0, 0, 0, 0, Setting.size6, Setting.size6, Setting.size6, Setting.size6,}));
        }
        //初始化控件
        titleText = (TextView) rootView.findViewById(R.id.title);
        closeButton = (MyImageView) rootView.findViewById(R.id.iv_close);
        hideButton = (MyImageView) rootView.findViewById(R.id.iv_hide);
        updateButton = (Button) rootView.findViewById(R.id.btn_update_file);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        fileList = (PullToRefreshListView) rootView.findViewById(R.id.pl_content_file);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        // Starting state: spinner visible, list and empty text hidden, until setMessages or
        // showEmptyView changes them.
        progressBar.setVisibility(View.VISIBLE);
        titleText.setText(groupInfo.getTitle() + "-" + context.getString(R.string.file_managemant));
        emptyText.setVisibility(View.GONE);
        fileList.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        fileList.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(context.getString(R.string.no_room_file));
    }

    private boolean isEditApkUrl(String weburl) {
        // Both sides are lower-cased with the default locale, so the prefix check ignores case,
        // e.g. an upper-case scheme still matches a lower-case base URL.
        String url = weburl.toLowerCase(Locale.getDefault());
        return url.startsWith(Setting.serverBaseUrl.toLowerCase(Locale.getDefault()));
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        // Only the bounds record and rootView are resized here; rootView is stretched to the new
        // width and height at 0,0.
        windowSettings = Setting.getBounds(layoutParams);
        rootView.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width, layoutParams.height));
    }

    /*
    设置文件消息列表的值
     */
    protected void setMessages(List<QQMsg> msgs) {

        // A null result shows the empty view only for the first page; on later pages the current
        // rows are kept.
        if (msgs == null) {
            if (page == 0) {
                showEmptyView();
            }
            return;
        }
        if (msgs != null && msgs.size() > 0) {
            // Page 0 replaces the list and later pages append, e.g. two full pages give 40 rows.
            if (page == 0) {
                messages.clear();
            }
            messages.addAll(msgs);
            if (messages.size() == 0) {
                showEmptyView();
            } else {
                emptyText.setVisibility(View.GONE);
                fileList.setVisibility(View.VISIBLE);
                // The adapter is created once around the messages list; later pages hand the same
                // list back through adapter.setMessages.
                if (adapter == null) {
                    adapter = new MessageListAdapter(GroupFileWindow.this, context, messages, groupInfo, true);
                    fileList.setAdapter(adapter);
                } else {
                    adapter.setMessages(messages);
                }
            }

        } else if (messages.size() == 0) {
            // An empty, non-null page shows the empty view only when no rows were loaded before.
            showEmptyView();
        }
    }
}
