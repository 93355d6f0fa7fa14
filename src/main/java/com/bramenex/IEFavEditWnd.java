/*
 * Shows a window that lists saved favourite name and URL pairs, and lets the user add, edit,
 * delete or clear them. All entries live in the single setting "IEFavorate" as name, field
 * separator, URL, record separator, repeated. Add, edit and delete rewrite that string, save it,
 * pass it to WindowsIE.syncBrowseCache and call loadFavorites, which re-parses it into favList and
 * hands the list to the adapter. Clear empties the setting and calls MobileCircleApi.clearIeUrl. A
 * long press, or onResult, opens a menu whose choices route to deleteFavorite or showEditDialog.
 */
package com.bramenex;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.control.BaseWindow;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class IEFavEditWnd extends SuperWindow implements View.OnClickListener, AdapterView.OnItemClickListener,
        ResultCallback {
    private Button clearButton, addButton;
    private ListView listView;
    private LinearLayout bottomLayout;
    private TextView emptyText;
    private View rootView;
    /**
     * Created on the first loadFavorites call, then only cleared and refilled, never replaced.
     */
    List<FavInfo> favList;
    private FavInfoAdapter adapter;
    private Context mContext;

    /**
     * One parsed entry; both fields come from splitting a stored record and are rebuilt on every
     * load, not edited in place.
     */
    public static class FavInfo implements Serializable {
        String name;
        String url;
    }

    /**
     * createView runs initViews, which already calls loadFavorites, so the list is filled before
     * the window opens; params must be non-null because its width and height size the content.
     */
    public IEFavEditWnd(Context context, AbsoluteLayout.LayoutParams params) {
        super(context);
        mContext = context;
        setLayoutParams(params);

        View contentView = createView(LayoutInflater.from(context));
        addView(contentView, Setting.makeLayoutParams(0, 0, params.width, params.height));
    }

    /**
     * Needs rootView set first, which createView does; every view lookup below reads from it.
     */
    private void initViews() {

        bottomLayout = rootView.findViewById(R.id.fl_bottom);
        ViewGroup.LayoutParams parm = bottomLayout.getLayoutParams();
        parm.height = Setting.size40;
        bottomLayout.setLayoutParams(parm);

        listView = rootView.findViewById(R.id.download_listView);
        listView.setOnItemClickListener(this);
        clearButton = rootView.findViewById(R.id.clearALL);
        addButton = rootView.findViewById(R.id.btn_add);
        clearButton.setOnClickListener(this);
        addButton.setText(R.string.MenuNewAdd);
        emptyText = rootView.findViewById(R.id.text_empty);
        emptyText.setText(R.string.no_data);
        emptyText.setVisibility(View.GONE);
        // The list view shows or hides emptyText itself from the adapter's count, so GONE above is
        // only the starting state.
        listView.setEmptyView(emptyText);
        addButton.setTextSize(Setting.scaleMedium(14));
        clearButton.setTextSize(Setting.scaleMedium(14));
        emptyText.setTextSize(Setting.scaleMedium(14));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
        params.topMargin = Setting.size40;
        listView.setLayoutParams(params);

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }

        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The position indexes the adapter's items; returning true consumes the long press
                // so a plain item click is not also delivered.
                FavInfo info = (FavInfo) adapter.getItem(arg2);
                showItemMenu(info);
                return true;
            }
        });
        // Runs last because it binds the adapter to listView, which must already be looked up.
        loadFavorites();
    }

    /**
     * Parses the stored string: with F as field separator and R as record separator, "Home F h.com
     * R News F n.com R" splits on R into two pieces, each trimmed and split on F into name and
     * URL, giving two FavInfo. String.split drops trailing empty pieces, so the final R adds
     * nothing. A piece that does not split into exactly two parts is skipped, e.g. "Home F" gives
     * one part. An empty setting gives one empty piece and an empty list.
     */
    public void loadFavorites() {
        String favorate = Setting.readSetting(mContext, "IEFavorate", "");
        String[] kArray = favorate.split("tesufengefu");
        if (favList == null) {
            favList = new ArrayList<>();
        } else {
            favList.clear();
        }
        for (String aK : kArray) {
            aK = aK.trim();
            if (aK.contains("tesudefengefu")) {
                String[] temparray = aK.split("tesudefengefu");
                if (temparray.length == 2) {
                    FavInfo tpm = new FavInfo();
                    tpm.name = temparray[0];
                    tpm.url = temparray[1];
                    favList.add(tpm);
                }
            }
        }
        // Only the first call creates the adapter and binds it; later calls just hand over the
        // refilled list.
        if (adapter == null) {
            adapter = new FavInfoAdapter(mContext, favList,listView, this);
            listView.setAdapter(adapter);
        } else {
            adapter.setFavInfos(favList);
        }
    }

    /**
     * Checks run in order: empty name, empty URL, then AppIntents.isUrlLike; only the success
     * branch calls dialog.cancel(), so a failed check leaves the dialog open after its toast.
     */
    public void showAddDialog() {
        View inflate = View.inflate(mContext, R.layout.layout_iefav_add, null);
        EditText et_name = inflate.findViewById(R.id.et_name);
        EditText et_url = inflate.findViewById(R.id.et_url);
        et_name.setHint(R.string.hint_add_ie_name);
        et_url.setHint(R.string.hint_add_ie_url);

        et_name.setTextSize(14);
        et_url.setTextSize(14);

        et_name.setPadding(Setting.size5,Setting.size5,Setting.size5,Setting.size5);
        et_url.setPadding(Setting.size5,Setting.size5,Setting.size5,Setting.size5);

        CommonDialog builder = new CommonDialog(mContext);
        builder.setIconId(R.drawable.icon_notify);
        builder.setTitleText( mContext.getString(R.string.Tips));
        builder.setMessageText("");

        builder.setConfirmButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The setting is read at confirm time, not when the dialog opened, so changes made
                // in between are kept.
                String favorate = Setting.readSetting(mContext, "IEFavorate", "");
                String name = et_name.getText().toString().trim();
                String url = et_url.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(mContext, mContext.getString(R.string.hint_add_ie_name));
                } else if (TextUtils.isEmpty(url)) {
                    ToastUtils.show(mContext, mContext.getString(R.string.hint_add_ie_url));
                } else if (AppIntents.isUrlLike(url)) {
                    // The new record always ends with the record separator so the next append
                    // starts a fresh record; an equal pair already stored is appended again, and
                    // delete and edit later act on all copies.
                    String newString = favorate + name + "tesudefengefu" + url + "tesufengefu";
                    Setting.saveSetting(mContext, "IEFavorate", newString);
                    WindowsIE.syncBrowseCache(mContext, newString);
                    loadFavorites();
                    dialog.cancel();
                } else {
                    ToastUtils.show(mContext, R.string.UrlIsWrong);
                }
            }
        });
        builder.setCancelButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setView(inflate);
        // Not cancelable by outside touch or back, so the dialog closes only through its buttons.
        builder.setCancelable(false);
        builder.setHeight(Setting.size200 + Setting.size70);
        builder.show();
    }

    @Override
    public void onClick(View view) {
        // Only the clear button uses this listener; the add button has its own.
        if (view.getId() == R.id.clearALL) {
            CommonDialog builder = new CommonDialog(mContext);
            builder.setTitleText( mContext.getString(R.string.Tips));
            builder.setMessageText(mContext.getString(R.string.clear_iefav));
            builder.setIconId(R.drawable.icon_question);

            builder.setConfirmButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The local list and setting are emptied first, whatever the remote call
                    // returns; onFailure only shows a toast.
                    if (favList != null) {
                        favList.clear();
                        adapter.setFavInfos(favList);
                        Setting.saveSetting(mContext, "IEFavorate", "");
                        MobileCircleApi.clearIeUrl(mContext, new MobileCircleApi.ResultCallback() {

                            @Override
                            public void onSuccess(Object data) {
                                Setting.showToast(mContext, mContext.getString(R.string.clear_iefav_tips));

                            }

                            @Override
                            public void onFailure(String msg) {
                                ToastUtils.show(mContext, mContext.getString(R.string.net_error));

                            }

                            @Override
                            public void onStart(String loadingText) {

                            }

                            @Override
                            public void onCancel(String cancelText) {

                            }
                        });
                    }

                }
            });
            builder.setCancelButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Reuses the add layout, prefilled with the chosen entry, and places the cursor at the end of
     * the name.
     */
    private void showEditDialog(final FavInfo fav) {
        View inflate = View.inflate(mContext, R.layout.layout_iefav_add, null);
        EditText et_name = inflate.findViewById(R.id.et_name);
        EditText et_url = inflate.findViewById(R.id.et_url);
        et_name.setHint(R.string.hint_add_ie_name);
        et_url.setHint(R.string.hint_add_ie_url);

        et_name.setText(fav.name);
        et_url.setText(fav.url);

        et_name.setSelection(fav.name.length());

        et_name.setTextSize(14);
        et_url.setTextSize(14);

        et_name.setPadding(Setting.size5,Setting.size5,Setting.size5,Setting.size5);
        et_url.setPadding(Setting.size5,Setting.size5,Setting.size5,Setting.size5);

        CommonDialog builder = new CommonDialog(mContext);
        builder.setIconId(R.drawable.icon_notify);
        builder.setTitleText( mContext.getString(R.string.Tips));
        builder.setMessageText("");

        builder.setConfirmButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = et_name.getText().toString().trim();
                String url = et_url.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(mContext, mContext.getString(R.string.hint_add_ie_name));
                } else if (TextUtils.isEmpty(url)) {
                    ToastUtils.show(mContext, mContext.getString(R.string.hint_add_ie_url));
                } else if (AppIntents.isUrlLike(url)) {
                    // Built from the entry the menu was opened for, in the same form replaceEntry
                    // compares against each trimmed record.
                    String oldStr = fav.name + "tesudefengefu" + fav.url;
                    String newStr = name + "tesudefengefu" + url;
                    String saved = Setting.readSetting(mContext, "IEFavorate", "");
                    // Every stored entry equal to the old pair is changed. If none matches, the
                    // other entries are still synced and saved.
                    saved = replaceEntry(saved, oldStr, newStr);
                    // Unlike add and delete, this syncs before saving; both get the same string.
                    WindowsIE.syncBrowseCache(mContext, saved);
                    Setting.saveSetting(mContext, "IEFavorate", saved);
                    loadFavorites();
                    dialog.cancel();
                } else {
                    ToastUtils.show(mContext, R.string.UrlIsWrong);
                }
            }
        });
        builder.setCancelButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setView(inflate);
        builder.setCancelable(false);
        builder.setHeight(Setting.size200 + Setting.size70);
        builder.show();
    }

    /**
     * Does nothing when no Launcher instance exists. An existing window found by name is brought
     * forward and made visible; otherwise a new one is built with the launcher's window layout
     * parameters and opened under the same name.
     */
    public static void show(Context mContext) {


        Launcher launcher = Launcher.getInstance(mContext);
        if (launcher != null) {
            // The lookup name must match the name passed to openWindow, or a second window opens
            // each time.
            BaseWindow wnd1 = WindowLauncher.findWindowByName(mContext, "IEFavEditWnd");
            IEFavEditWnd parentWindow = null;
            if (wnd1 != null)
                parentWindow = (IEFavEditWnd) wnd1.getParentWindow();
            if (parentWindow != null) {
                wnd1.bringToFront();
                wnd1.setVisibility(View.VISIBLE);
            } else {
                parentWindow =new IEFavEditWnd(mContext, Launcher.getInstance(mContext)
                        .createWindowLayoutParams());
                Launcher.getInstance(mContext).openWindow(parentWindow, "IEFavEditWnd", mContext.getString(R.string.ie_fav_title), "");

            }
        }

    }


    /**
     * Has no body; onRemoved calls it after the superclass removal.
     */
    public void onPostShow() {

    }

    /**
     * A plain tap has no effect; item actions come only from the long press or onResult.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {


    }

    private void deleteFavorite(FavInfo favInfo) {
        String oldStr = favInfo.name + "tesudefengefu" + favInfo.url;
        // Only whole entries equal to the pair are removed, together with their record separator,
        // which keeps the rest well formed. Duplicates of the entry are removed as well.
        String favitestr = Setting.readSetting(mContext, "IEFavorate", "");
        favitestr = replaceEntry(favitestr, oldStr, null);
        // Saves before syncing, then reloads so the list matches the stored string.
        Setting.saveSetting(mContext, "IEFavorate", favitestr);
        WindowsIE.syncBrowseCache(mContext, favitestr);
        loadFavorites();
    }

    /**
     * Rebuilds the string record by record, with F and R as field and record separators. For saved
     * "a F x R b F y R" and oldStr "a F x": with newStr null the result is "b F y R"; with newStr
     * "c F z" it is "c F z R b F y R". Empty pieces are dropped, kept pieces stay untrimmed, and
     * every kept piece ends with R. An empty saved string returns "".
     */
    private static String replaceEntry(String saved, String oldStr, String newStr) {
        StringBuilder sb = new StringBuilder();
        for (String piece : saved.split("tesufengefu")) {
            // Trimmed like in loadFavorites, so whitespace around a record does not stop a match.
            if (piece.trim().equals(oldStr)) {
                if (newStr != null) {
                    sb.append(newStr).append("tesufengefu");
                }
            } else if (!piece.isEmpty()) {
                sb.append(piece).append("tesufengefu");
            }
        }
        return sb.toString();
    }

    /**
     * Resizes both this window and the content view added in the constructor, so the content keeps
     * filling the window.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
        setLayoutParams(params);
        rootView.setLayoutParams(Setting.makeLayoutParams(0,0, params.width,
                params.height));

    }

    /**
     * Assigns rootView before initViews, which reads it.
     */
    public View createView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.gesture_manage_layout, null);
        initViews();
        return rootView;
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        onPostShow();
    }

    private void showItemMenu(final FavInfo fav) {
        // Each item is a label followed by a tag; onOperate tests the event parameter's text for
        // the words delete and modify.
        Object[] items = new Object[]{mContext.getString(R.string.delete) + ":delete",
                mContext.getString(R.string.modify) + ":modify"};
        MenuPanel menuPanel = new MenuPanel(mContext, items);
        menuPanel.setTag("MenuPanel_1");
        // A fresh EventPool exists only to create the inner listener; requireNonNull on a new
        // object never throws.
        menuPanel.setListener(Objects.requireNonNull(new EventPool()).new NoOpListener() {

            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String bb = event.getPara().toString();
                if (bb.contains("delete")) {
                   deleteFavorite(fav);
                } else if (bb.contains("modify")) {
                    showEditDialog(fav);
                }


            }
        });
        // The menu is added to the launcher's desktop layout; with no launcher it is not shown,
        // and any exception from adding is ignored.
        try {
        if (Launcher.getInstance(mContext) != null)
            Launcher.getInstance(mContext).desktopLayout.addView(menuPanel);
    } catch (Exception e) {

    }
    }

    /**
     * This window is passed to the adapter as its ResultCallback; para must be a FavInfo or the
     * cast throws.
     */
    @Override
    public void onResult(Object para) {

        showItemMenu((FavInfo) para);
    }
}
