/*
 * Hosts chats with one or more contacts: a ChatWindow, a background image behind it and, once two
 * or more contacts are open, a narrow contact list on the left. The contact list is the Launcher's
 * chatContacts object itself, not a copy. Selecting, adding and removing contacts here therefore
 * changes what the Launcher holds, and clearing the list on removal empties it there too. The
 * selected flag on each contact marks the one being chatted with, and currentContactId follows it.
 * selectContact and removeContact keep the selection, the ChatWindow target and the layout in
 * step.
 */
package com.bramenex;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;
import com.ixvaria.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class MainChatPanel extends SuperWindow {
    private ChatWindow chatPanel;
    private ListView listView;
    private AbsoluteLayout.LayoutParams windowParams;
    private String currentContactId;
    /**
     * Same list object as Launcher.chatContacts. When the Launcher has none, a new list is created
     * here and stored there.
     */
    List<QQBaseInfo> contacts;
    private ContactListAdapter contactAdapter;
    private ImageView backgroundView;
    private String themePath;

    public MainChatPanel(Context context, AbsoluteLayout.LayoutParams layoutParams, String extra,
                         QQBaseInfo targetContact, String textToSend) {
        super(context);
        windowParams = layoutParams;

        contacts = Launcher.getInstance(context).chatContacts;
        if (contacts == null) {
            contacts = new ArrayList<QQBaseInfo>();
            Launcher.getInstance(context).chatContacts = contacts;
        }
        setLayoutParams(layoutParams);
        // Marks the target selected and every other contact unselected. The target is appended
        // only if no entry has the same id.
        boolean isNew = true;
        if (contacts != null && contacts.size() > 0) {
            for (int i = 0; i < contacts.size(); i++) {
                QQBaseInfo contact = contacts.get(i);
                if (contact != null && contact.getId() != null && contact.getId().equals(targetContact.getId())) {
                    contact.setSelected(true);
                    isNew = false;
                } else {
                    contact.setSelected(false);
                }
            }
        }
        if (isNew) {
            contacts.add(targetContact);
            targetContact.setSelected(true);
        }
        currentContactId = targetContact.getId();
        // The panel bounds depend on contacts.size() at this point, so the panel is offset when
        // the list already held another contact.
        chatPanel = new ChatWindow(context, createPanelParams(), extra, targetContact, this);
        addView(chatPanel);

        backgroundView = new ImageView(context);
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The background is added after the chat panel and the panel is then brought to front, so
        // the image stays behind it at full window size.
        addView(backgroundView, new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, 0, 0));
        chatPanel.bringToFront();

        if (textToSend != null && !"".equals(textToSend)) {
            chatPanel.sendText(textToSend);
        }
        initContactList(context, layoutParams, targetContact);

        themePath = Setting.readSetting(context, "QQ_chat_theme_path", "");
        // A custom background is used only when a path is saved and the user is a golden member.
        // Otherwise the default image is shown and the buttons are restyled at once. In the custom
        // case, the callback runs once the Launcher has applied the theme colour asynchronously.
        if (!TextUtils.isEmpty(themePath) && Setting.isGoldenMember) {
            loadThemeBackground(new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    // onRemoved may have set chatPanel to null before this asynchronous callback
                    // arrives.
                    if (chatPanel != null) {
                        chatPanel.updateButtonBackground();
                    }
                    GlideUtil.loadRoundedWithRadius(context, themePath, R.color.transparent, Setting.size2, backgroundView);
                }
            });
        } else {
            backgroundView.setImageResource(R.drawable.bg_qqchat);
            chatPanel.updateButtonBackground();
        }
    }

    /**
     * Chat panel bounds: with more than one contact, a size60-wide strip is left at the left for
     * the list. For example, with a window 800 wide and size60 of 60, the panel is 740 wide at x =
     * 60. With a single contact it is 800 wide at x = 0.
     */
    private AbsoluteLayout.LayoutParams createPanelParams() {
        int i = 0;
        if (contacts.size() > 1) {
            i = Setting.size60;
        }
        return new AbsoluteLayout.LayoutParams(windowParams.width - i, windowParams.height, i, 0);
    }

    /**
     * Colours the contact list for the launcher's current page. Page 0 uses the default drawable.
     * Any other page builds a gradient from the page value, with radius size6 in the first and
     * last pairs of the radii array and 0 in the middle four.
     */
    private void applyListBackground() {
        if (listView != null) {
            if (Launcher.getInstance(context).getCurrentPage() != 0) {
                int page = Launcher.getInstance(context).getCurrentPage();
                listView.setBackgroundDrawable(ThemeManager.createGradientBackground(new int[]{page, page}, new float[]{Setting.size6, Setting.size6, 0.0f, 0.0f, 0.0f, 0.0f, Setting.size6, Setting.size6}));
            } else {
                listView.setBackgroundResource(R.drawable.bg_qqchat_left);
            }
        }
    }

    /**
     * Picks a new background image. The callback is registered with the Launcher before the picker
     * opens, so the picked path is delivered to it. The path is saved, and once the theme colour
     * is applied the background, list, buttons and main panel are refreshed.
     */
    public void changeTheme() {
        Launcher.getInstance(context).setToolHandle(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                themePath = (String) result;
                Setting.saveSetting(context, "QQ_chat_theme_path", themePath);
                loadThemeBackground(new ResultCallback() {
                    @Override
                    public void onResult(Object result2) {
                        GlideUtil.loadRoundedWithRadius(context, themePath, R.drawable.transparent, Setting.size2, backgroundView);
                        applyListBackground();
                        chatPanel.updateButtonBackground();
                        QqMainPanel mainPanel = Launcher.getInstance(context).getQQMainWnd();
                        if (mainPanel != null) {
                            mainPanel.applyThemeBackground(context);
                        }
                    }
                });
            }
        });
        // The picker is given the window's width and height.
        Launcher.getInstance(context).pickImageForResult(true, windowParams.width, windowParams.height);
    }

    public void resetTheme() {
        themePath = null;
        // applyListBackground reads getCurrentPage, so this reset decides which list background is
        // used below.
        Launcher.getInstance(context).setCurrentPage(Launcher.getInstance(context).getPageIndex());
        Setting.saveSetting(context, "QQ_chat_theme_path", "");
        // Cancels any pending Glide load into the view, so it cannot replace the default image set
        // on the next line.
        Glide.clear(backgroundView);
        backgroundView.setImageResource(R.drawable.bg_qqchat);
        applyListBackground();
        chatPanel.updateButtonBackground();
        QqMainPanel mainPanel = Launcher.getInstance(context).getQQMainWnd();
        if (mainPanel != null) {
            mainPanel.applyThemeBackground(context);
        }
    }

    /** 是否用了自选的聊天背景 (只有金牌会员能用) */
    public boolean hasThemeBackground() {
        return Setting.isGoldenMember && !TextUtils.isEmpty(Setting.readSetting(context, "QQ_chat_theme_path", ""));
    }

    public String getCurrentContactId() {
        return currentContactId;
    }

    public ChatWindow getChatPanel() {
        return chatPanel;
    }

    public boolean hasMultipleContacts() {
        return contacts != null && contacts.size() > 1;
    }

    public void refreshChatPanel() {
        chatPanel.refreshMessages();
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        removeAllViews();
        if (chatPanel != null) {
            chatPanel.onRemoved();
            chatPanel = null;
        }
        contactAdapter = null;
        listView = null;
        if (contacts != null) {
            contacts.clear();
            contacts = null;
        }
        Launcher.getInstance(context).getMainView().chatDock.onChatWindowClosed();
    }

    @Override
    public void reportTag() {
        super.reportTag();
        onRemoved();
    }

    private void loadThemeBackground(ResultCallback callback) {
        if (Launcher.getInstance(context) != null) {
            Launcher.getInstance(context).applyThemeColorAsync(callback);
        }
    }

    /**
     * With closeAll, the list is emptied and the window closes, and removing the only contact does
     * the same. With more contacts, the selected one is removed and the first remaining contact
     * becomes selected and the chat target. When only one remains, the list is removed and the
     * layout is redone so the chat panel takes the full width.
     */
    public void removeContact(boolean closeAll) {
        if (closeAll && Launcher.getInstance(context) != null) {
            contacts.clear();
            reportTag();
        } else if (contacts == null || contacts.size() <= 1) {
            if (contacts != null && contacts.size() == 1) {
                contacts.clear();
                reportTag();
            }
        } else {
            for (int i = 0; i < contacts.size(); i++) {
                QQBaseInfo contact = contacts.get(i);
                if (contact.isSelected()) {
                    // The method returns right after this removal, so the loop never continues
                    // over the shortened list.
                    contacts.remove(contact);
                    contacts.get(0).setSelected(true);
                    chatPanel.setTarget(contacts.get(0));
                    if (contacts.size() == 1 && listView != null) {
                        removeView(listView);
                        listView = null;
                        // listView is null by now and one contact remains, so createPanelParams
                        // gives a zero offset.
                        onLayoutParamsChanged((AbsoluteLayout.LayoutParams) getLayoutParams());
                    }
                    if (contactAdapter != null) {
                        contactAdapter.setContacts(contacts);
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Creates the list only once and only when there are at least two contacts; calls made while
     * the list exists do nothing. The adapter keeps its own copy, filled from the Launcher's
     * chatContacts, which is the same object as contacts.
     */
    private void initContactList(Context context, AbsoluteLayout.LayoutParams layoutParams, QQBaseInfo contact) {
        if (listView == null && contacts != null && contacts.size() > 1) {
            listView = new ListView(context);
            addView(listView, new AbsoluteLayout.LayoutParams(Setting.size60, layoutParams.height, 0, 0));
            listView.setDivider(null);
            listView.setSelector(R.drawable.transparent);
            applyListBackground();
            listView.setPadding(Setting.size6, Setting.size10, Setting.size6, 0);
            contactAdapter = new ContactListAdapter(context);
            listView.setAdapter(contactAdapter);
            contactAdapter.setContacts(Launcher.getInstance(context).chatContacts);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    // The click position indexes into contacts, which the adapter mirrors. The
                    // size check skips a position past its end.
                    if (contacts != null && contacts.size() > i) {
                        selectContact(contacts.get(i), "");
                    }
                }
            });
        }
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        super.onLayoutParamsChanged(layoutParams);
        setLayoutParams(layoutParams);
        if (listView != null) {
            listView.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.size60, layoutParams.height, 0, 0));
        }
        chatPanel.onLayoutParamsChanged(createPanelParams());
    }

    /**
     * Looks for contact among the open ones by id, or by group id when both are groups. A match is
     * selected and, if it was not already selected, becomes currentContactId and the chat target.
     * Other entries that have an id are unselected, and entries with an empty id keep their flag.
     * Returns true after refreshing the adapter if anything matched. Otherwise it marks the passed
     * contact selected and returns false, so the caller adds it.
     */
    private boolean selectExistingContact(QQBaseInfo contact) {
        boolean matched;
        if (contacts == null || contacts.size() <= 0) {
            return false;
        }
        int i = 0;
        boolean found = false;
        while (i < contacts.size()) {
            QQBaseInfo contactItem = contacts.get(i);
            if (!TextUtils.isEmpty(contactItem.getId())) {
                if (contactItem.getId().equals(contact.getId()) || ((contactItem instanceof QQGroupListInfo) && (contact instanceof QQGroupListInfo) && ((QQGroupListInfo) contactItem).getGroupID().equals(((QQGroupListInfo) contact).getGroupID()))) {
                    if (!contactItem.isSelected()) {
                        contactItem.setSelected(true);
                        currentContactId = contactItem.getId();
                        chatPanel.setTarget(contactItem);
                    }
                    matched = true;
                } else {
                    contactItem.setSelected(false);
                    matched = found;
                }
            } else {
                matched = found;
            }
            i++;
            // found stays true once any entry has matched.
            found = matched;
        }
        if (found) {
            if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }
            return true;
        }
        contact.setSelected(true);
        return false;
    }

    /**
     * Opens a chat with contact: adds it when new, sends text if given, and makes it the chat
     * target. The list is created once a second contact arrives. The layout is redone at sizes 1
     * and 2: at 2 the panel shifts right of the new list, and at 1 it spans the full width.
     */
    public void selectContact(QQBaseInfo contact, String text) {
        if (contact != null) {
            currentContactId = contact.getId();
            if (!selectExistingContact(contact)) {
                contacts.add(contact);
            }
            if (text != null && !"".equals(text)) {
                chatPanel.sendText(text);
            }
            chatPanel.setTarget(contact);
            initContactList(context, windowParams, contact);
            if (contactAdapter != null) {
                contactAdapter.setContacts(contacts);
            }
            if (contacts.size() == 1 || contacts.size() == 2) {
                onLayoutParamsChanged(windowParams);
            }
        }
    }

    /**
     * Keeps its own copy of the contacts, refreshed by setContacts, so changes to the panel's list
     * show only after that call.
     */
    class ContactListAdapter extends SafeAdapter {
        private Context context;
        private List<QQBaseInfo> contacts = new ArrayList<QQBaseInfo>();

        ContactListAdapter(Context context) {
            this.context = context;
        }

        public void setContacts(List<QQBaseInfo> list) {
            if (list != null) {
                contacts.clear();
                contacts.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int i) {
            return contacts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ContactViewHolder contactViewHolder;
            View itemView;
            if (view == null) {
                itemView = View.inflate(context, R.layout.qq_listview_chat_left_item, null);
                contactViewHolder = new ContactViewHolder();
                contactViewHolder.avatarView = (MyImageView) itemView.findViewById(R.id.item_image);
                contactViewHolder.nameView = (TextView) itemView.findViewById(R.id.item_text);
                itemView.setTag(contactViewHolder);
            } else {
                contactViewHolder = (ContactViewHolder) view.getTag();
                itemView = view;
            }
            // Row height is set on every bind from a dimension resource.
            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.chat_custom_viewpager_grid_item_emoji_height)));
            QQBaseInfo contact = contacts.get(i);
            // The selected contact gets a highlighted background and the others are transparent,
            // reset on each bind because rows are recycled.
            if (contact.isSelected()) {
                itemView.setBackgroundResource(R.drawable.bg_qqchat_left_selected);
            } else {
                itemView.setBackgroundResource(R.color.transparent);
            }
            if (contact != null) {
                // User rows show the title, or the user name when the title is empty, plus the
                // newest message on a second line when there is one. Any contact that is not a
                // user is cast to QQGroupListInfo.
                if (contact instanceof QQUserInfo) {
                    QQUserInfo userInfo = (QQUserInfo) contact;
                    if (TextUtils.isEmpty(userInfo.getTitle())) {
                        contactViewHolder.nameView.setText(new StringBuilder().append(userInfo.getUserName())
                                .append(!TextUtils.isEmpty(contact.getNearestMsg()) ? "\n" + contact.getNearestMsg() : "").toString());
                    } else {
                        contactViewHolder.nameView.setText(new StringBuilder().append(contact.getTitle())
                                .append(!TextUtils.isEmpty(contact.getNearestMsg()) ? "\n" + contact.getNearestMsg() : "").toString());
                    }
                    // Status 0 loads the avatar with the login placeholder and the flag false. Any
                    // other status uses the unlogin placeholder with the flag true.
                    if (userInfo.getStatus() == 0) {
                        GlideUtil.loadGrayable(context, userInfo.getIcon(), R.drawable.qq_login, false, contactViewHolder.avatarView);
                    } else {
                        GlideUtil.loadGrayable(context, userInfo.getIcon(), R.drawable.qq_unlogin, true, contactViewHolder.avatarView);
                    }
                } else {
                    QQGroupListInfo groupInfo = (QQGroupListInfo) contact;
                    contactViewHolder.nameView.setText(contact.getTitle());
                    GlideUtil.loadGrayable(context, groupInfo.getHeadUrl(), R.drawable.bg_group_default_icon, false, contactViewHolder.avatarView);
                }
            }
            return itemView;
        }

        private class ContactViewHolder {
            MyImageView avatarView;
            TextView nameView;
        }
    }
}
