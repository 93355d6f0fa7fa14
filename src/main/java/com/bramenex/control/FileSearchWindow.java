/*
 * Shows a white panel with a one-line status label above a one-column list of file paths, fills
 * that list by walking a folder tree on a background executor, and lets the user open, copy, move,
 * delete or rename any listed path. startSearch builds searchHandler on the thread that calls it.
 * The walk in searchDirectory writes its progress into shared fields (results, matchCount,
 * progressText, cancelled, searching) and posts to updateHandler and searchHandler, which hand
 * copies of results to the grid. A long press opens a command menu on the launcher desktop, and
 * each command leads to a dialog or a folder chooser. Copy and move run their file work on the
 * executor and report back through transferOk and a one-shot Handler.
 */
package com.bramenex.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.CustomTextView;
import com.sollanix.control.EventPool;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.FileCopier;
import com.sollanix.mobiletool.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Layout is absolute: the label sits at the top left, and the grid and any folder choosers are
 * placed at explicit positions computed from sizeInfo.
 */
public class FileSearchWindow extends SuperWindow {
    /**
     * Layout params given at construction; later code reads only their width, to size each list
     * row.
     */
    private AbsoluteLayout.LayoutParams windowParams;
    /**
     * Bounds of the window, recomputed on each layout change; the grid and the folder choosers are
     * sized from its width and height.
     */
    private Setting.LayoutBounds sizeInfo;
    private TextView pathLabel;
    private GridView fileGrid;
    /**
     * Paths matched by the running walk, written on the executor thread; the UI only receives
     * copies made with new ArrayList, and startSearch clears this list before each walk.
     */
    private List<String> results = new ArrayList<>();
    /**
     * Substring the walk looks for in lower-cased file names; set by startSearch.
     */
    private String keyword = "";
    /**
     * Matches so far in the current walk; reaching 50 ends it.
     */
    private int matchCount = 0;
    /**
     * Label text the walk writes before each post to updateHandler.
     */
    private String progressText = "";
    /**
     * Outcome of the last copy or move, written by the worker before it posts to its Handler,
     * which reads it to choose the toast.
     */
    private boolean transferOk = false;
    /**
     * Created anew by each startSearch; receives the final list when the walk ends or reaches 50
     * matches.
     */
    private Handler searchHandler;
    /**
     * Created when the field is initialised, so it runs on the thread that builds the window. The
     * search thread posts to it. The text travels in the progressText field, not in the message,
     * so the label shows whatever was written last. what == 1 also rebuilds the grid from the copy
     * of results that the message carries; what == 0 only updates the label.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            pathLabel.setText(progressText);
            if (m.what == 1) {
                fileGrid.setAdapter(new FileAdapter(context19, (List<String>) m.obj));
            }
        }
    };
    /**
     * Set when the progress dialog is cancelled; the walk checks it before each directory entry
     * and stops.
     */
    private boolean cancelled = false;
    /**
     * Keeps startSearch from starting a second walk while one runs; the walk clears it when it
     * stops early, and the worker clears it after the walk returns.
     */
    private boolean searching = false;
    /**
     * Context the window was built with; the adapter, the dialogs and the handlers all use it.
     */
    private Context context19;

    /**
     * Builds the label across the full width at height size30 and the one-column grid below it:
     * with window height H and label bottom B, the grid starts at B + size6 and is H - B - size6
     * high, so it ends at the window's bottom edge. Click handlers read the path from the adapter,
     * so they act on whichever list is shown at that moment.
     */
    public FileSearchWindow(final Context c, AbsoluteLayout.LayoutParams param) {
        super(c);
        context19 = c;
        setLayoutParams(param);
        windowParams = param;
        sizeInfo = Setting.getBounds(param);
        setBackgroundColor(Color.WHITE);
        final Context context = c;
        pathLabel = Setting.addFontedTextView(c, this, c.getString(R.string.InputKeywordTips), 0, 0, param.width, Setting.size30);
        pathLabel.setTextColor(Color.BLACK);
        pathLabel.setSingleLine();
        pathLabel.setTextSize(Setting.scaleMedium(11));
        pathLabel.setEllipsize(TextUtils.TruncateAt.END);
        Setting.LayoutBounds b2 = Setting.getBounds(pathLabel);
        fileGrid = new GridView(c);
        // A single column turns the grid into a plain list with one path per row.
        fileGrid.setNumColumns(1);
        fileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v,
                                    int position, long id) {
                // getItemAtPosition returns the full path string that FileAdapter.getItem gives.
                AppIntents.openFile(context, a.getItemAtPosition(position).toString());
            }
        });
        fileGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> a, View v,
                                           int position, long id) {
                String path = a.getItemAtPosition(position).toString();
                showFileMenu(path);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        fileGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each press the launcher is told of a desktop click first, with any failure
                // ignored, and the raw screen position is then stored in Setting.popupX and
                // popupY.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        if (Launcher.getInstance(context) != null)
                            Launcher.getInstance(context).handleDesktopClick();
                    } catch (Exception ex) {
                    }
                    Setting.popupX = (int) event.getRawX();
                    Setting.popupY = (int) event.getRawY();
                }
                // Returning false passes the event on to the grid, so scrolling, clicks and long
                // presses still work.
                return false;
            }
        });
        // the grid fills the space below the label
        addView(fileGrid, new AbsoluteLayout.LayoutParams(sizeInfo.width, sizeInfo.height - b2.bottom - Setting.size6, 0, b2.bottom + Setting.size6));
    }

    /**
     * Removes the folder choosers that showMoveDialog and showCopyDialog add with the tag
     * "SelectDir"; children without a tag are left alone.
     */
    private void removeSelectDirViews() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().startsWith("SelectDir")) {
                removeViewAt(i);
            }
        }
    }

    /**
     * Adapter for the result list; each row holds a thumbnail icon and the full path.
     */
    private class FileAdapter extends SafeAdapter {
        private List<String> paths;

        /**
         * Keeps the list it is given: a copy of results that the search thread made, so the list
         * the grid reads never changes under it.
         */
        private FileAdapter(Context c, List<String> paths) {
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; the paths come from getItem.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are built once and then recycled: a new row stores a ViewHolder in its tag, and
            // a recycled row gets that holder back from the tag.
            if (view == null) {
                LinearLayout v = new LinearLayout(context19);
                view = v;
                v.setOrientation(LinearLayout.HORIZONTAL);
                holder = new ViewHolder();
                holder.icon = new MyImageView(context19);
                holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.size36, Setting.size36));
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.icon.setPadding(Setting.size8, Setting.size8, Setting.size8, Setting.size8);
                holder.name = new CustomTextView(context19);
                holder.name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.name.setTextColor(Color.BLACK);
                holder.name.setTextSize(Setting.scaleMedium(14));
                holder.name.setSingleLine();
                // Cut at the start, so the file name at the end of a long path stays visible.
                holder.name.setEllipsize(TextUtils.TruncateAt.START);
                // The name takes the row width less the space kept for the icon, at the icon's
                // height of size36.
                holder.name.setLayoutParams(new AbsListView.LayoutParams(windowParams.width - Setting.listIconSpace, Setting.size36));
                v.addView(holder.icon);
                v.addView(holder.name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // A failure while loading the thumbnail or setting the text is swallowed, and the row
            // keeps what it showed before.
            try {
                String filePath = paths.get(position);
                Bitmap fileicon = Setting.getFileThumbnail(context19, new File(filePath));
                holder.icon.setImageBitmap(fileicon);
                holder.name.setText(filePath);
            } catch (Exception ex) {
            }
            return view;
        }

        private class ViewHolder {
            MyImageView icon;
            TextView name;
        }
    }

    /**
     * Asks for a new name in an edit box filled with the current name, then renames within the
     * same parent folder. The new path is parentPath followed directly by the typed text, with no
     * separator added here. If that path already exists, a second dialog asks before the rename is
     * tried; otherwise the rename runs at once and only a failure is reported.
     */
    private void showRenameDialog(final String path) {
        final String parentPath = FileCopier.getParentDir(path);
        final String fileName = FileCopier.getFileName(path);
        final File file = new File(path);
        // Chooses the folder or file wording used in every message this dialog shows.
        final String typeName = file.isDirectory() ? context19.getString(R.string.Foler) : context19.getString(R.string.File);
        final EditText input = new EditText(context19);
        input.setText(fileName);
        final CommonDialog dlg = new CommonDialog(context19);
        dlg.setIconId(R.drawable.icon_notify);
        dlg.setDialogTitle(context19.getString(R.string.InputTips));
        dlg.setMessageText(String.format(context19.getString(R.string.RenameFileTips), typeName));
        dlg.setConfirmButton(context19.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read when confirm is pressed, so the text typed at that moment is used.
                File newFile = new File(parentPath + input.getText().toString());
                if (newFile.exists()) {
                    final CommonDialog dlg2 = new CommonDialog(context19);
                    dlg2.setDialogTitle(context19.getString(R.string.Alarm));
                    dlg2.setMessageText(String.format(context19.getString(R.string.RenameFileExists), typeName, parentPath + input.getText().toString()));
                    dlg2.setIconId(R.drawable.icon_question);
                    dlg2.setConfirmButton(context19.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (file.renameTo(newFile)) {
                                    Setting.showToast(context19, String.format(context19.getString(R.string.RenameFileSuccess), typeName));
                                } else {
                                    Setting.showToast(context19, String.format(context19.getString(R.string.RenameFileFailure), typeName));
                                }
                            } catch (Exception e) {
                                Setting.showToast(context19, String.format(context19.getString(R.string.RenameFileFailure), typeName));
                            }
                        }
                    });
                    dlg2.setCancelButton(context19.getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dlg2.show();
                } else {
                    try {
                        if (!file.renameTo(newFile)) {
                            Setting.showToast(context19, String.format(context19.getString(R.string.RenameFileFailure), typeName));
                        }
                    } catch (Exception e) {
                        Setting.showToast(context19, String.format(context19.getString(R.string.RenameFileFailure), typeName));
                    }
                }
                // Closes the input dialog in both branches; the question dialog, if one was shown,
                // stays open on its own.
                dialog.cancel();
            }
        });
        dlg.setCancelButton(context19.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dlg.setCustomView(input);
        dlg.setAutoDismiss(false);
        dlg.show();
    }

    /**
     * Opens the command menu for a long-pressed path on the launcher's desktop layout. Each entry
     * is a label followed by a colon and a command word; the listener receives a command word and
     * opens the matching dialog for path. If the launcher is absent or anything throws, no menu
     * appears.
     */
    private void showFileMenu(final String path) {
        try {
            Object[] main = new Object[4];
            main[0] = context19.getString(R.string.MenuCopyToFolder) + ":" + "CopyToFolder";
            main[1] = context19.getString(R.string.MenuMoveToFolder) + "-:" + "MoveToFolder";
            main[2] = context19.getString(R.string.MenuDeleteFile) + ":" + "DeleteFile";
            main[3] = context19.getString(R.string.MenuRenameFile) + ":" + "RenameFile";
            MenuPanel menuView = new MenuPanel(context19, main);
            menuView.setTag("MenuPanel_1");
            menuView.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent e) {
                    String cmd = e.getPara().toString();
                    if (cmd.equals("CopyToFolder")) {
                        showCopyDialog(path);
                    } else if (cmd.equals("MoveToFolder")) {
                        showMoveDialog(path);
                    } else if (cmd.equals("DeleteFile")) {
                        showDeleteDialog(path);
                    } else if (cmd.equals("RenameFile")) {
                        showRenameDialog(path);
                    }
                }
            });
            if (Launcher.getInstance(context19) != null)
                Launcher.getInstance(context19).desktopLayout.addView(menuView);
        } catch (Exception ex) {
        }
    }

    /**
     * Asks before deleting path through FileCopier.deleteFile; success is reported unless that
     * call throws, so only an exception counts as a failure.
     */
    private void showDeleteDialog(final String path) {
        final File file = new File(path);
        final String typeName = file.isDirectory() ? context19.getString(R.string.Foler) : context19.getString(R.string.File);
        final CommonDialog dlg = new CommonDialog(context19);
        dlg.setDialogTitle(context19.getString(R.string.Tips));
        dlg.setMessageText(String.format(context19.getString(R.string.ConfirmDeleteFile), typeName, path));
        dlg.setIconId(R.drawable.icon_question);
        dlg.setConfirmButton(context19.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    FileCopier.deleteFile(file.getPath());
                    Setting.showToast(context19, String.format(context19.getString(R.string.DeleteFileSuccess), typeName));
                } catch (Exception e) {
                    Setting.showToast(context19, String.format(context19.getString(R.string.DeleteFileFailure), typeName));
                }
            }
        });
        dlg.setCancelButton(context19.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dlg.show();
    }

    /**
     * Lets the user pick a target folder in a chooser that starts at the storage root and covers
     * the window, then moves the file there on the executor. Moving is a copy to the target
     * followed by deleting the source.
     */
    private void showMoveDialog(final String path) {
        final File source = new File(path);
        final String typeName = source.isDirectory() ? context19.getString(R.string.Foler) : context19.getString(R.string.File);
        SelectDir selectDir = new SelectDir(context19, "MoveDir", context19.getString(R.string.SelectMoveFoler), Setting.sdcardRoot, SelectDir.SelectMode.Dir, new AbsoluteLayout.LayoutParams(sizeInfo.width, sizeInfo.height, 0, 0));
        selectDir.bringToFront();
        selectDir.setTag("SelectDir");
        selectDir.setListener2(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent e) {
                // The chooser passes either the chosen folder path or the word CloseEvent.
                final String target = e.getPara().toString();
                // The chooser is removed in both cases before anything else runs.
                removeSelectDirViews();
                if (target.equals("CloseEvent")) {
                    return;
                }
                final ProgressDialog progDlg = ProgressDialog.show(context19, context19.getString(R.string.Tips), context19.getString(R.string.MoveFileTips), true);
                // Created on the listener's thread, so the toast appears there; it reads
                // transferOk, which the worker sets before it posts.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message m) {
                        progDlg.dismiss();
                        if (transferOk) {
                            Setting.showToast(context19, String.format(context19.getString(R.string.MoveFileSuccess), typeName));
                        } else {
                            Setting.showToast(context19, String.format(context19.getString(R.string.MoveFileFailure), typeName));
                        }
                    }
                };
                TaskExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FileCopier copier = new FileCopier();
                            String targetS = target;
                            if (!targetS.endsWith("/")) targetS += "/";
                            // The target keeps the source's name: the substring starts at the last
                            // slash, so source /sdcard/a/b.txt and target /sdcard/x give
                            // /sdcard/x/ + /b.txt, which java.io.File collapses to
                            // /sdcard/x/b.txt. A path with no slash makes substring(-1) throw, and
                            // that is reported as a failure.
                            File targetFile = new File(targetS + source.getPath().substring(source.getPath().lastIndexOf("/")));
                            // A target that resolves to the source itself leaves the file in place.
                            if (!targetFile.getCanonicalPath().equals(source.getCanonicalPath())) {
                                copier.copy(source, targetFile);
                                // The source is deleted only after copy returns without throwing.
                                source.delete();
                            }
                            // Also reached when target and source are the same, so that case is
                            // reported as a success.
                            transferOk = true;
                        } catch (Exception e) {
                            transferOk = false;
                        }
                        // Posted on success and on failure alike, so the progress dialog is
                        // dismissed either way.
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });
        // Added last, so the chooser lies on top of the label and the grid.
        addView(selectDir);
    }

    /**
     * Same flow and target naming as showMoveDialog, but the source is kept and the copy runs
     * without comparing the target and source paths.
     */
    private void showCopyDialog(final String path) {
        final File source = new File(path);
        final String typeName = source.isDirectory() ? context19.getString(R.string.Foler) : context19.getString(R.string.File);
        SelectDir selectDir = new SelectDir(context19, "CopyDir", context19.getString(R.string.SelectCopyFoler), Setting.sdcardRoot, SelectDir.SelectMode.Dir, new AbsoluteLayout.LayoutParams(sizeInfo.width, sizeInfo.height, 0, 0));
        selectDir.bringToFront();
        selectDir.setTag("SelectDir");
        selectDir.setListener2(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent e) {
                final String target = e.getPara().toString();
                removeSelectDirViews();
                if (target.equals("CloseEvent")) {
                    return;
                }
                final ProgressDialog progDlg = ProgressDialog.show(context19, context19.getString(R.string.Tips), context19.getString(R.string.CopyTips), true);
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message m) {
                        progDlg.dismiss();
                        if (transferOk) {
                            Setting.showToast(context19, String.format(context19.getString(R.string.CopyFileSuccess), typeName));
                        } else {
                            Setting.showToast(context19, String.format(context19.getString(R.string.CopyFileFailure), typeName));
                        }
                    }
                };
                TaskExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FileCopier copier = new FileCopier();
                            String targetS = target;
                            if (!targetS.endsWith("/")) targetS += "/";
                            File targetFile = new File(targetS + source.getPath().substring(source.getPath().lastIndexOf("/")));
                            copier.copy(source, targetFile);
                            transferOk = true;
                        } catch (Exception e) {
                            transferOk = false;
                        }
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });
        addView(selectDir);
    }

    /**
     * Lays the window out again after a size change: label across the top, grid below it with the
     * same gap as in the constructor, and every open folder chooser resized to cover the window.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams param) {
        setLayoutParams(param);
        sizeInfo = Setting.getBounds(param);
        pathLabel.setLayoutParams(Setting.makeLayoutParams(0, 0, param.width, Setting.size30));
        Setting.LayoutBounds b2 = Setting.getBounds(pathLabel);
        fileGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(sizeInfo.width, sizeInfo.height - b2.bottom - Setting.size6, 0, b2.bottom + Setting.size6));
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().startsWith("SelectDir")) {
                SelectDir c = (SelectDir) getChildAt(i);
                c.onLayoutParamsChanged(new AbsoluteLayout.LayoutParams(sizeInfo.width, sizeInfo.height, 0, 0));
            }
        }
    }

    /**
     * Starts a walk of searchPath for names containing key; while a walk is running the call does
     * nothing. Cancelling the progress dialog only sets cancelled, and the walk notices it at its
     * next directory entry. The final list reaches the grid through searchHandler, which also
     * dismisses the dialog and writes the match count into the label.
     */
    public void startSearch(final String key, final String searchPath, final String condition) {
        if (searching) return;
        keyword = key;
        searching = true;
        matchCount = 0;
        // Results from the previous walk are dropped before the new one starts.
        results.clear();
        cancelled = false;
        final ProgressDialog progDlg = new ProgressDialog(context19);
        progDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDlg.setMessage(context19.getString(R.string.FindFilesProcess));
        progDlg.setCancelable(true);
        progDlg.setIndeterminate(true);
        progDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }
        });
        progDlg.show();
        // Bound to the calling thread, so that thread needs a Looper.
        searchHandler = new Handler() {
            @Override
            public void handleMessage(Message m) {
                progDlg.dismiss();
                fileGrid.setAdapter(new FileAdapter(context19, (List<String>) m.obj));
                pathLabel.setText(String.format(context19.getString(R.string.FindFilesRes), matchCount, key));
            }
        };
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                searchDirectory(new File(searchPath));
                // Cleared only after the whole walk returns, whether it finished, was cancelled or
                // reached 50 matches.
                searching = false;
                // A copy is sent, so the adapter never holds the list that a later walk clears and
                // refills.
                searchHandler.obtainMessage(0, new ArrayList<>(results)).sendToTarget();
            }
        });
    }

    /**
     * Depth-first walk of dir that checks each entry in listing order. A null listing, as for an
     * unreadable folder or a plain file, ends this level at once. Hidden entries are neither
     * entered nor matched. Each visible file first posts its own path to the label; if its
     * lower-cased name contains keyword, it is added to results and the whole list is posted.
     */
    private void searchDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // On cancel this level posts the partial results and returns; each enclosing level
            // with entries left sees the flag on its next entry and does the same.
            if (cancelled) {
                progressText = String.format(context19.getString(R.string.FindFilesRes), matchCount, keyword);
                updateHandler.obtainMessage(1, new ArrayList<>(results)).sendToTarget();
                searching = false;
                return;
            }
            // Hidden folders fall to the else branch, where the isHidden test skips them.
            if (file.isDirectory() && !file.isHidden()) {
                searchDirectory(file);
                // the 50th match in a sub-folder ends the whole walk, not only that folder's
                if (matchCount >= 50) return;
            } else {
                String fileName;
                // Any exception while handling one file is swallowed, and the walk moves on to the
                // next entry.
                try {
                    if (!file.isHidden()) {
                        progressText = context19.getString(R.string.FindFileProcessTips) + file.getPath();
                        updateHandler.sendEmptyMessage(0);
                        // Default-locale lower-casing, then a plain substring test: keyword abc
                        // matches MyABCfile.txt, because the name becomes myabcfile.txt.
                        fileName = file.getName().toLowerCase(Locale.getDefault());
                        if (fileName.contains(keyword)) {
                            matchCount++;
                            progressText = String.format(context19.getString(R.string.FindFilesRes), matchCount, keyword);
                            results.add(file.getPath());
                            updateHandler.obtainMessage(1, new ArrayList<>(results)).sendToTarget();
                            // stop after 50 matches
                            if (matchCount >= 50) {
                                // At the 50th match the final list is posted to searchHandler from
                                // here; the worker posts the list again once the walk has unwound.
                                searchHandler.obtainMessage(0, new ArrayList<>(results)).sendToTarget();
                                searching = false;
                                return;
                            }
                        }
                    }
                } catch (Exception ex1) {
                }
            }
        }
    }
}
