/*
 * Shows a remote desktop connect panel as a window: a text field for a host, a drop-down of saved
 * manual bookmarks, and a status line with inline edit and delete links. The constructor loads
 * bookmarks through GlobalApp once the native library is present, preselects the last bookmark and
 * wires the click handlers. refreshSelection redraws the field and status line for
 * selectedBookmark and runs again after each edit, delete or list pick. toggleBookmarkList builds
 * the list and its adapter on first use and reloads bookmarks from the gateway on each call. The
 * connect and edit handlers first check NativeLibLoader; if the library is missing they start
 * loading it and return, so the user has to tap again.
 */
package com.bramenex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.freerdp.afreerdp.application.GlobalApp;
import com.freerdp.afreerdp.domain.BookmarkBase;
import com.freerdp.afreerdp.domain.ConnectionReference;
import com.freerdp.afreerdp.domain.ManualBookmark;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.ClickSpan;
import com.bramenex.mobilecircle.tool.NoUnderlineSpan;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.newmobiletool.AppIntents;
import com.ixvaria.ServerUrls;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A SuperWindow whose size comes from buildLayoutParams and whose content is re-attached at the
 * new size in onLayoutParamsChanged.
 */
public class RemoteDesktopWindow extends SuperWindow {
    private BookmarkListAdapter bookmarkAdapter;
    private TextView contentText;
    private View layoutView;
    private ListView bookmarkList;
    private FrameLayout editSelectLayout;
    private TextView connectButton;
    private TextView helpButton;
    private TextView editLink;
    private ImageView groupSelectButton;
    private EditText addressInput;
    private GlobalApp globalApp;
    /**
     * The bookmark the panel acts on. When null, connect builds a hostname reference from the
     * typed text; otherwise it connects to this bookmark whatever the text says.
     */
    BookmarkBase selectedBookmark;
    /**
     * Working list of bookmarks. Several places reassign it from the gateway's findAll, and it is
     * handed to the adapter through setBookmarks, so list item positions index into it.
     */
    public List<BookmarkBase> bookmarks = new ArrayList<>();

    public RemoteDesktopWindow(final Context context, AbsoluteLayout.LayoutParams params) {
        super(context);

        // When the native library is already loaded, the else branch creates GlobalApp and loads
        // bookmarks at once. Otherwise both happen in the onSuccess callback of ensurePlugins.
        if(!NativeLibLoader.isLoaded()) {
            NativeLibLoader.ensurePlugins(context, true, new MobileCircleApi.ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    globalApp=new GlobalApp(context);
                    globalApp.onCreate();
                    if(globalApp.getManualBookmarkGateway()!=null) {
                        bookmarks = globalApp.getManualBookmarkGateway().findAll();
                    }
                }

                @Override
                public void onStart(String msg) {

                }

                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onCancel(String msg) {

                }
            });
        }else{
            globalApp=new GlobalApp(context);
            globalApp.onCreate();
            if(globalApp.getManualBookmarkGateway()!=null){
                bookmarks=globalApp.getManualBookmarkGateway().findAll();
            }
        }

        setBackable(false);
        setLayoutParams(params);
        layoutView = View.inflate(context, R.layout.layout_remotedesktop, null);
        addView(layoutView, new AbsoluteLayout.LayoutParams(params.width, params.height, 0, 0));
        contentText=layoutView.findViewById(R.id.tv_content);
        editSelectLayout=layoutView.findViewById(R.id.rl_edit_select);
        connectButton=layoutView.findViewById(R.id.button_connect);
        helpButton=layoutView.findViewById(R.id.button_help);
        editLink=layoutView.findViewById(R.id.tv_edit);
        addressInput=layoutView.findViewById(R.id.edit_connect);
        groupSelectButton=layoutView.findViewById(R.id.group_select);

        contentText.setText(String.format(context.getString(R.string.content_remotedesktop), context.getString(R.string.no_appoint)));

        // Preselects the last bookmark returned by findAll; with three bookmarks, index 2 is
        // chosen. In the loading branch bookmarks are found here only if onSuccess has already
        // run. Otherwise the list is still the empty initial one and the default text set above
        // stays.
        if(bookmarks!=null&&bookmarks.size()>0) {
            selectedBookmark=bookmarks.get(bookmarks.size()-1);
            refreshSelection();
        }

        // Shows or hides the bookmark drop-down. The first tap only builds the list through
        // toggleBookmarkList. Later taps flip its visibility, and showing it also reloads
        // bookmarks from the gateway.
        groupSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(bookmarkList!=null){
                if(bookmarkList.getVisibility()==View.VISIBLE){
                    bookmarkList.setVisibility(View.GONE);
                }else{
                    bookmarkList.setVisibility(View.VISIBLE);
                    toggleBookmarkList();
                }
            }else{
                toggleBookmarkList();
            }
            }
        });

        // Same toggle as the group button, so tapping the selection area behaves like tapping the
        // arrow.
        editSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bookmarkList!=null){
                    if(bookmarkList.getVisibility()==View.VISIBLE){
                        bookmarkList.setVisibility(View.GONE);
                    }else{
                        bookmarkList.setVisibility(View.VISIBLE);
                        toggleBookmarkList();
                    }
                }else{
                    toggleBookmarkList();
                }
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppIntents.openBrowser(context, ServerUrls.remoteHelpUrl,"nobar");
            }
        });

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connecting needs the native library. If it is absent, this tap only starts
                // loading it and returns without connecting.
                if(!NativeLibLoader.isLoaded()) {
                    NativeLibLoader.ensurePlugins(context, true, new MobileCircleApi.ResultCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            globalApp=new GlobalApp(context);
                            globalApp.onCreate();
                        }

                        @Override
                        public void onStart(String msg) {

                        }

                        @Override
                        public void onFailure(String msg) {

                        }

                        @Override
                        public void onCancel(String msg) {

                        }
                    });
                    return;
                }
                if(globalApp==null) {
                    globalApp=new GlobalApp(context);
                    globalApp.onCreate();
                }

                String inputName=addressInput.getText().toString();
                // The field must be non-empty even when a bookmark is selected, because this check
                // runs before the bookmark branch.
                if(TextUtils.isEmpty(inputName)){
                    ToastUtils.show(R.string.error_connect);
                    return;
                }
                String conRef=null;
                // Without a selection the typed text is used as a hostname. With one, the typed
                // text is ignored and the bookmark's id identifies the connection.
                if(selectedBookmark==null){
                    conRef = ConnectionReference.getHostnameReference(inputName);
                }else {
                    conRef = ConnectionReference.getManualBookmarkReference(selectedBookmark.getId());
                }
                // Only a reference of one of the two known kinds starts SessionActivity, which
                // receives it under the extra key conRef.
                if(ConnectionReference.isManualBookmarkReference(conRef)||ConnectionReference.isHostnameReference(conRef)){
                    Bundle bundle=new Bundle();
                    bundle.putString("conRef",conRef);
                    Intent intent=new Intent(context, SessionActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });

        View.OnClickListener editClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!NativeLibLoader.isLoaded()) {
                    NativeLibLoader.ensurePlugins(context, true, new MobileCircleApi.ResultCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            globalApp=new GlobalApp(context);
                            globalApp.onCreate();
                        }

                        @Override
                        public void onStart(String msg) {

                        }

                        @Override
                        public void onFailure(String msg) {

                        }

                        @Override
                        public void onCancel(String msg) {

                        }
                    });
                    return;
                }
                // Called with no bookmark, unlike the edit link in refreshSelection. A non-null
                // result reloads every bookmark from the gateway and selects the last one, as the
                // constructor does.
                Launcher.getInstance(context).connectRemoteDesktop(null, new ResultCallback() {
                    @Override
                    public void onResult(Object s) {
                        if (s!=null){
                            if(bookmarks!=null){
                                bookmarks.clear();
                            }
                            if(globalApp.getManualBookmarkGateway()!=null) {
                                bookmarks = globalApp.getManualBookmarkGateway().findAll();
                            }
                            if(bookmarkAdapter!=null){
                                bookmarkAdapter.notifyDataSetChanged();
                            }
                            if(bookmarks!=null&&bookmarks.size()>0) {
                                selectedBookmark=bookmarks.get(bookmarks.size()-1);
                                refreshSelection();
                            }
                        }
                    }
                });
            }
        };
        String editText=context.getString(R.string.RemoteConnect_edit);
        SpannableString spannableString=new SpannableString(editText);
        ClickSpan editClickSpan=new ClickSpan(editClickListener);
        // The click span and the no-underline span both cover the whole edit string. The
        // LinkMovementMethod set below is what lets the TextView pass taps on to the ClickSpan.
        spannableString.setSpan(editClickSpan, 0, editText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        NoUnderlineSpan noUnderlineSpan=new NoUnderlineSpan(context.getResources().getColor(R.color.bg_window_btn_color),true);
        spannableString.setSpan(noUnderlineSpan, 0, editText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        editLink.setMovementMethod(LinkMovementMethod.getInstance());
        editLink.setText(spannableString);
    }

    /**
     * Redraws the input field and the status line for selectedBookmark and attaches edit and
     * delete links to words inside the status text. With nothing selected it returns early and the
     * current text stays.
     */
    private void refreshSelection(){
        if(selectedBookmark==null){
            return;
        }

        // Falls back to the hostname when the bookmark has no label. The cast requires the wrapped
        // object to be a ManualBookmark.
        if(TextUtils.isEmpty(selectedBookmark.getLabel())){
            addressInput.setText(((ManualBookmark)selectedBookmark.get()).getHostname());
        }else {
            addressInput.setText(selectedBookmark.getLabel());
        }

        String contentResult=null;
        // The emptiness check reads the username from the BookmarkBase, while the value shown is
        // read from the wrapped ManualBookmark.
        if(TextUtils.isEmpty(selectedBookmark.getUsername())){
            contentResult=String.format(context.getString(R.string.content_save_remotedesktop),context.getString(R.string.no_appoint));
        }else {
            contentResult=String.format(context.getString(R.string.content_save_remotedesktop), ((ManualBookmark)selectedBookmark.get()).getUsername());
        }
        contentText.setText(contentResult);

        // Picking or changing a bookmark also closes the drop-down.
        if(bookmarkList!=null){
            bookmarkList.setVisibility(View.GONE);
        }

        SpannableString spannableString=new SpannableString(contentResult);
        String editStr=context.getString(R.string.favorite_btn_edit);
        String delStr=context.getString(R.string.favorite_btn_delete);
        // The links are placed by searching the formatted status text for the localized edit and
        // delete words. If the edit word is absent, its span falls back to the start of the text;
        // an edit word of length 4 then covers characters 0 to 4.
        int editStart=contentResult.indexOf(editStr);
        if (editStart<0){
            editStart=0;
        }
        int editEnd=editStart+editStr.length();
        int deleteStart=contentResult.indexOf(delStr);
        int deleteEnd=deleteStart+delStr.length();

        View.OnClickListener editClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!NativeLibLoader.isLoaded()) {
                    NativeLibLoader.ensurePlugins(context, true, new MobileCircleApi.ResultCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            globalApp=new GlobalApp(context);
                            globalApp.onCreate();
                        }

                        @Override
                        public void onStart(String msg) {

                        }

                        @Override
                        public void onFailure(String msg) {

                        }

                        @Override
                        public void onCancel(String msg) {

                        }
                    });
                    return;
                }

                if(globalApp==null) {
                    globalApp=new GlobalApp(context);
                    globalApp.onCreate();
                }

                // Edits the current bookmark. On a non-null result the old entry is removed, and
                // the returned bookmark is put at index 0 and selected; the list is not reloaded
                // from the gateway.
                Launcher.getInstance(context).connectRemoteDesktop(selectedBookmark, new ResultCallback() {
                    @Override
                    public void onResult(Object s) {
                        if (s!=null){
                            if(selectedBookmark!=null&&bookmarks.size()>0) {
                                bookmarks.remove(selectedBookmark);
                            }
                            bookmarks.add(0, (BookmarkBase) s);
                            selectedBookmark = (BookmarkBase) s;
                            refreshSelection();
                        }
                    }
                });
            }
        };

        ClickSpan editClickSpan=new ClickSpan(editClickListener);
        spannableString.setSpan(editClickSpan, editStart, editEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        NoUnderlineSpan noUnderlineSpan=new NoUnderlineSpan(context.getResources().getColor(R.color.bg_window_btn_color),true);
        spannableString.setSpan(noUnderlineSpan, editStart, editEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        View.OnClickListener deleteClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is turned into a manual bookmark reference and back again, so the key
                // passed to the gateway delete is the id recovered from that reference.
                String conRef = ConnectionReference.getManualBookmarkReference(selectedBookmark.getId());
                if(ConnectionReference.isManualBookmarkReference(conRef)){
                    long key=ConnectionReference.getManualBookmarkId(conRef);
                    if(globalApp.getManualBookmarkGateway()!=null) {
                        globalApp.getManualBookmarkGateway().delete(key);
                    }
                    if(bookmarks!=null){
                        bookmarks.remove(selectedBookmark);
                    }
                    if(bookmarkAdapter!=null){
                        bookmarkAdapter.setBookmarks(bookmarks);
                    }

                    // After a delete, the first remaining bookmark is selected. With none left,
                    // the panel returns to its empty state: a cleared field, no selection and the
                    // default status text.
                    if(bookmarks!=null&&bookmarks.size()>0) {
                        selectedBookmark=bookmarks.get(0);
                        refreshSelection();
                    }else{
                        addressInput.setText("");
                        selectedBookmark=null;
                        contentText.setText(String.format(context.getString(R.string.content_remotedesktop), context.getString(R.string.no_appoint)));
                    }

                }
            }
        };

        ClickSpan deleteClickSpan=new ClickSpan(deleteClickListener);
        spannableString.setSpan(deleteClickSpan, deleteStart, deleteEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        NoUnderlineSpan deleteNoUnderlineSpan=new NoUnderlineSpan(context.getResources().getColor(R.color.bg_window_btn_color),true);
        spannableString.setSpan(deleteNoUnderlineSpan, deleteStart, deleteEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod is required for the ClickSpans in the status text to receive taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(spannableString);


    }

    /**
     * Builds the ListView and adapter on first use and refreshes bookmarks from the gateway on
     * every call, then pushes the list to the adapter. Item clicks index the bookmarks field by
     * the clicked position.
     */
    public void toggleBookmarkList(){
        if(bookmarkList==null) {
            bookmarkList = (ListView) layoutView.findViewById(R.id.group_list);
            bookmarkAdapter = new BookmarkListAdapter();
             // If globalApp has not been created yet, whatever bookmarks already holds is shown as
             // it is.
             if(globalApp!=null&&globalApp.getManualBookmarkGateway()!=null) {
                bookmarks = globalApp.getManualBookmarkGateway().findAll();
            }
            bookmarkList.setAdapter(bookmarkAdapter);
            bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedBookmark = bookmarks.get(position);
                    refreshSelection();
                }
            });
        }else {
            if(globalApp!=null&&globalApp.getManualBookmarkGateway()!=null) {
                bookmarks = globalApp.getManualBookmarkGateway().findAll();
            }
        }

       // bookmarkAdapter is non-null here, because it is created in the same branch that first
       // assigns bookmarkList.
       if(bookmarks!=null){
        bookmarkAdapter.setBookmarks(bookmarks);
       }
    }

    @Override
    public AbsoluteLayout.LayoutParams buildLayoutParams() {
        // Sizes are integer fractions of the screen. With maxHeight 1400 and screenWidth 1080 in
        // landscape: height is 600, Y is 233, width is 960 and x is 60, which centers the window
        // with 60 on each side. Portrait raises the height to 1400*5/6 = 1166.
        int height = Setting.maxHeight *3/7;
        int Y = Setting.maxHeight/6;

        // When the status bar offset flag is set, the window moves down by the status bar height.
        Y += Setting.addStatusBarOffset?Setting.statusBarHeight:0;
        if(Setting.isPortrait()) {
            height = Setting.maxHeight * 5/6;
        }
        return new AbsoluteLayout.LayoutParams(Setting.screenWidth*8/9, height, Setting.screenWidth/18,Y);
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
        // Re-adds the same inflated layoutView at the new size. Removing the views first is needed
        // because Android refuses to add a view that already has a parent.
        setLayoutParams(params);
        if (layoutView != null) {
            removeAllViews();
            addView(layoutView, new AbsoluteLayout.LayoutParams(params.width, params.height, 0, 0));
        }
    }

    @Override
    public void onRemoved() {
        // The GlobalApp is torn down and dropped when the window is removed. Handlers that run
        // later recreate it when they need it.
        if(globalApp!=null) {
            globalApp.onDestroy();
            globalApp=null;
        }
    }

    /**
     * Adapter for the drop-down. It starts with an empty list until setBookmarks hands it one, and
     * from then on it shares that list object with the window.
     */
    private class BookmarkListAdapter extends SafeAdapter {
        List<BookmarkBase> bookmarks = new ArrayList<>();

        /**
         * Stores the reference rather than a copy, so later changes to that list appear after the
         * next notifyDataSetChanged.
         */
        public void setBookmarks(List<BookmarkBase> bookmarks) {
            this.bookmarks = bookmarks;
            notifyDataSetChanged();
        }

        public int getCount() {
            return bookmarks.size();
        }

        public Object getItem(int row) {
            return bookmarks.get(row);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final BookmarkBase bookmark = bookmarks.get(position);
            TextView itemView=new TextView(context);
            itemView.setTextColor(Color.BLACK);
            if(TextUtils.isEmpty(bookmark.getLabel())){
                itemView.setText(((ManualBookmark)bookmark.get()).getHostname());
            }else {
                itemView.setText(bookmark.getLabel());
            }
            itemView.setTextSize(12f);
            itemView.setPadding(Setting.size3,0,0,0);
            return itemView;
        }

        /**
         * The row position doubles as the item id.
         */
        public long getItemId(int row) {
            return row;
        }

    }
}
