/*
 * Window that lists saved gestures with thumbnails and lets the user add, rebind, delete or clear
 * them. On construction it inflates its layout, wires up the buttons and starts a background load.
 * That load builds a thumbnail for each GestureInfo and then installs the adapter on the
 * launcher's handler thread. Every edit goes through the launcher's GestureUtil, which owns the
 * list. The window's gestureInfos field refers to that same list, so the window only refreshes the
 * adapter after an edit. When the window is removed, the thumbnails are dropped and the list is
 * persisted.
 */
package com.bramenex;

import android.content.Context;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.control.BaseWindow;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.CustomTextView;
import com.sollanix.control.EventPool;
import com.sollanix.mobiletool.IconCache;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GestureListWnd extends SuperWindow implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {

    private View contentView;
    private GestureListAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private Button clearButton;
    private Button addButton;
    private LinearLayout bottomLayout;
    /**
     * After loadGestures this is the same list object held by GestureUtil, so removals and
     * additions made there show up here without reassignment.
     */
    List<GestureInfo> gestureInfos;
    /**
     * Context kept for listeners and background tasks, because they outlive the constructor.
     */
    private Context context2;

    public GestureListWnd(Context context, AbsoluteLayout.LayoutParams params) {
        super(context);
        context2 = context;
        setLayoutParams(params);
        LayoutInflater localLayoutInflater = LayoutInflater.from(context);
        // createView runs initViews, which already starts loadGestures, so the adapter may arrive
        // after the constructor returns.
        View localView = createView(localLayoutInflater);
        addView(localView, Setting.makeLayoutParams(0, 0, params.width, params.height));
    }

    private void initViews() {
        bottomLayout = (LinearLayout) contentView.findViewById(R.id.fl_bottom);
        ViewGroup.LayoutParams params = bottomLayout.getLayoutParams();
        params.height = Setting.size40;
        bottomLayout.setLayoutParams(params);
        listView = (ListView) contentView.findViewById(R.id.download_listView);
        listView.setOnItemClickListener(this);
        clearButton = (Button) contentView.findViewById(R.id.clearALL);
        addButton = (Button) contentView.findViewById(R.id.btn_add);
        clearButton.setOnClickListener(this);
        addButton.setText(R.string.MenuNewAdd);
        emptyView = (TextView) contentView.findViewById(R.id.text_empty);
        emptyView.setText(R.string.text_nogesture);
        emptyView.setVisibility(View.GONE);
        // The ListView shows this text whenever the adapter reports no items; it starts GONE so it
        // stays hidden until the list view decides.
        listView.setEmptyView(emptyView);
        addButton.setTextSize(Setting.scaleMedium(14));
        clearButton.setTextSize(Setting.scaleMedium(14));
        emptyView.setTextSize(Setting.scaleMedium(14));
        // The list is pushed down by size40, the same height given to the bottom bar above, so the
        // two do not overlap.
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
        frameParams.topMargin = Setting.size40;
        listView.setLayoutParams(frameParams);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGesture();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // A long press opens the delete/modify menu for that row's GestureInfo; returning
                // true stops a click from also firing.
                GestureInfo pInfo = (GestureInfo) adapter.getItem(position);
                showItemMenu(pInfo);
                return true;
            }
        });
        loadGestures();
    }

    /**
     * Thumbnails are built on the executor thread. The adapter is created and attached only inside
     * the posted Runnable, so that view work happens on the launcher handler's thread.
     */
    public void loadGestures() {
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // getGestureInfos never returns null, because it creates an empty list on demand;
                // the null check is a guard only.
                gestureInfos = Launcher.getInstance(context2).getGestureUtil().getGestureInfos();
                if (gestureInfos != null) {
                    for (GestureInfo info : gestureInfos) {
                        ArrayList<Gesture> gestures = Launcher.getInstance(context2).getGestureUtil().getLibrary().getGestures(info.name);
                        if (gestures != null && gestures.size() > 0) {
                            Gesture gesture = gestures.get(0);
                            // Only the first stored stroke of each entry is drawn, as a 128x128
                            // bitmap with a 10-pixel inset in opaque red.
                            info.bitmap = gesture.toBitmap(128, 128, 10, 0xFFFF0000);
                        }
                    }
                }

                if (Launcher.getInstance(context2) != null) {
                    // The adapter is replaced with a new one on every load rather than updated.
                    Launcher.getInstance(context2).getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            adapter = new GestureListAdapter(context2, gestureInfos, listView, GestureListWnd.this);
                            listView.setAdapter(adapter);
                        }
                    });
                }
            }
        });
    }

    //先清空缩略图再保存手势列表(列表中有缩略图时不会保存)
    public void clearBitmaps() {
        // Thumbnails are cleared on the shared list, so saveGestureInfos will accept it; any
        // exception, including from a missing launcher, is swallowed.
        try {
            List<GestureInfo> gestureInfos = Launcher.getInstance(context2).getGestureUtil().getGestureInfos();
            if (gestureInfos != null) {
                for (GestureInfo info : gestureInfos) {
                    info.bitmap = null;
                }
            }
            Launcher.getInstance(context2).getGestureUtil().saveGestureInfosAsync(context2);
        } catch (Exception e) {
        }
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
        // Both the window and its inflated content are resized, so the content keeps filling the
        // window at its new width and height.
        setLayoutParams(params);
        contentView.setLayoutParams(Setting.makeLayoutParams(0, 0, params.width, params.height));
    }

    public View createView(LayoutInflater inflater) {
        // Inflated without a parent; the constructor adds it with explicit absolute layout params.
        contentView = inflater.inflate(R.layout.gesture_manage_layout, null);
        initViews();
        return contentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
                            long id) {
    }

    /**
     * Two steps: the user first picks an app, then draws the gesture for it. A callback is passed
     * on purpose, so AddGestureListener makes a thumbnail and skips writing the file; the list is
     * saved when the window is removed.
     */
    public void addGesture() {
        com.bramenex.Setting.showAddAppDialog(context2, new ResultCallback() {
            @Override
            public void onResult(Object data) {
                Launcher.getInstance(context2).getGestureUtil().showAddGestureDialogWithCallback(context2, (SystemInfo.PInfo) data, new ResultCallback() {
                    @Override
                    public void onResult(Object data) {
                        // The new GestureInfo has already been appended to the shared list by
                        // saveGesture; this only redraws.
                        adapter.setGestures(gestureInfos);
                    }
                });
            }
        }, true);
    }


    @Override
    public void onClick(View v) {
        // Only clearALL is routed here; the add button has its own listener.
        switch (v.getId()) {
            case R.id.clearALL:
                final CommonDialog dialog = new CommonDialog(context2);
                dialog.setDialogTitle(context2.getString(R.string.Tips));
                dialog.setMessageText(context2.getString(R.string.clear_gesture));
                dialog.setIconId(R.drawable.icon_question);
                dialog.setConfirmButton(context2.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (gestureInfos != null) {
                            // The loop ends only because removeGesture deletes the first entry
                            // from this same list object, so each pass shrinks it by one.
                            while (gestureInfos.size() > 0) {
                                GestureInfo info = gestureInfos.get(0);
                                Launcher.getInstance(context2).getGestureUtil().removeGesture(info.name);
                            }
                            adapter.setGestures(gestureInfos);
                        }
                    }
                });
                dialog.setCancelButton(context2.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Thumbnails are dropped and the list is saved once the window goes away, which persists edits
     * made while it was open.
     */
    @Override
    public void onRemoved() {
        super.onRemoved();
        clearBitmaps();
    }

    /**
     * Reuses an open window by looking it up under the name "GestureListWnd", which must match the
     * name passed to openWindow below; otherwise a new window is created.
     */
    public static void show(Context context) {
        Launcher launcher = Launcher.getInstance(context);
        if (launcher != null) {
            // The found BaseWindow is a frame whose parent window is expected to be this class; it
            // is the frame that is brought to front and made visible.
            BaseWindow window = WindowLauncher.findWindowByName(context, "GestureListWnd");
            GestureListWnd downloadListWnd = null;
            if (window != null) {
                downloadListWnd = (GestureListWnd) window.getParentWindow();
            }
            if (downloadListWnd != null) {
                window.bringToFront();
                window.setVisibility(View.VISIBLE);
            } else {
                Launcher.getInstance(context).openWindow(new GestureListWnd(context, Launcher.getInstance(context).createWindowLayoutParams()), "GestureListWnd", context.getString(R.string.GestureListTitle), "");
            }
        }
    }

    private void showItemMenu(final GestureInfo info) {
        // Each entry is a label followed by an action key after the colon; the listener below
        // picks the action by substring on the event parameter.
        Object[] menus = new Object[]{context2.getString(R.string.delete) + ":delete", context2.getString(R.string.modify) + ":modify"};
        MenuPanel menuPanel = new MenuPanel(context2, menus);
        menuPanel.setTag("MenuPanel_1");
        menuPanel.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent operateEvent) {
                String para = operateEvent.getPara().toString();
                if (para.contains("delete")) {
                    Launcher.getInstance(context2).getGestureUtil().removeGesture(info.name);
                    adapter.setGestures(gestureInfos);
                } else if (para.contains("modify")) {
                    com.bramenex.Setting.showAddAppDialog(context2, new ResultCallback() {
                        @Override
                        public void onResult(Object data) {
                            // Rebinding changes only the in-memory GestureInfo; it reaches the
                            // file when the window is removed.
                            Launcher.getInstance(context2).getGestureUtil().bindAppToGesture(info.name, (SystemInfo.PInfo) data);
                            adapter.setGestures(gestureInfos);
                        }
                    }, true);
                }
            }
        });
        try {
            Launcher launcher = Launcher.getInstance(context2);
            if (launcher != null) {
                // The menu is shown by adding it to the launcher's desktop layout; any failure is
                // swallowed, and no menu appears.
                launcher.desktopLayout.addView(menuPanel);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Passed to GestureListAdapter as its ResultCallback; the data must be a GestureInfo,
     * otherwise the cast fails.
     */
    @Override
    public void onResult(Object data) {
        showItemMenu((GestureInfo) data);
    }

    /**
     * Adapter over a NoSortHashtable of SystemInfo.PInfo, reading items by position through
     * getByIndex.
     */
    public static class AppListAdapter extends SafeAdapter {
        private NoSortHashtable items;
        private Context context;

        public AppListAdapter(Context context, NoSortHashtable items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.getByIndex(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A row is built in code the first time; reused rows take their icon and title views
            // from the ViewHolder tag.
            if (view == null) {
                LinearLayout itemLayout = new LinearLayout(context);
                LinearLayout.LayoutParams params;
                view = itemLayout;
                itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                itemLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder = new ViewHolder();
                holder.icon = new ImageView(context);
                params = new LinearLayout.LayoutParams(Setting.scaleSmall(50), Setting.scaleSmall(50));
                holder.icon.setLayoutParams(params);
                holder.title = new CustomTextView(context);
                holder.title.setTextColor(Color.BLACK);
                holder.title.setGravity(Gravity.CENTER_VERTICAL);
                holder.title.setSingleLine();
                holder.title.setEllipsize(TextUtils.TruncateAt.END);
                holder.title.setTextSize(Setting.scaleMedium(13));
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = Setting.size3;
                holder.title.setLayoutParams(params);
                itemLayout.addView(holder.icon);
                itemLayout.addView(holder.title);
                int size = Setting.size10;
                itemLayout.setPadding(0, size, 0, size);
                view.setBackgroundResource(R.drawable.touch_bg);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Object object = items.getByIndex(position);
            if (object != null) {
                SystemInfo.PInfo pInfo = (SystemInfo.PInfo) object;
                String title = pInfo.appname;
                holder.title.setText(title);
                // "custom" entries load their icon through IconCache, using a loader that finds a
                // drawable resource named iconName. Other entries are cached by package and class
                // name.
                if (pInfo.type.equals("custom")) {
                    Bitmap bitmap = IconCache.getInstance(context).getIcon(pInfo.iconName, new IconCache.IconLoader() {
                        @Override
                        public Bitmap load() {
                            int resId = context.getResources().getIdentifier(pInfo.iconName, "drawable", context.getPackageName());
                            return SystemInfo.getCustomIconBitmap(context, pInfo.pname, new BitmapDrawable(Setting.getDrawableBitmap(context, resId)));
                        }
                    });
                    holder.icon.setImageBitmap(bitmap);
                } else {
                    Bitmap bitmap = IconCache.getInstance(context).getIcon(pInfo.pname, pInfo.cname);
                    holder.icon.setImageBitmap(bitmap);
                }
            }
            return view;
        }

        private class ViewHolder {
            ImageView icon;
            TextView title;
        }
    }

    /**
     * Links a GestureLibrary entry name to the app it launches. Bitmap is not Serializable, so a
     * list can only be serialized while every bitmap is null.
     */
    public static class GestureInfo implements Serializable {
        String name;
        SystemInfo.PInfo pInfo;
        Bitmap bitmap;
    }
}
