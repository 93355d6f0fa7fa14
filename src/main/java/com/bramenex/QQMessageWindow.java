/*
 * Lists the launcher dock's conversations in a white ListView that fills the window, and lets the
 * user open or clear them. The adapter is created on the first onShown2, and every call reloads it
 * from the dock's item list. The window registers with the default EventBus in its constructor and
 * unregisters in onRemoved. A sticky "getRoomList_" string event removes the named group entry
 * from that shared dock list. The long-press menu deletes stored messages and can also drop the
 * entry from the same list the adapter reloads from.
 */
package com.bramenex;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.control.MenuPanel;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.QQMessageStore;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.sollanix.control.EventPool;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QQMessageWindow extends SuperWindow {
    ListView listView;
    MessageAdapter adapter;

    public QQMessageWindow(Context context, AbsoluteLayout.LayoutParams layoutParams){
        super(context);
        this.context = context;
        setLayoutParams(layoutParams);
        // The inflated root is cast straight to ListView, so the layout's root view must be one.
        listView =(ListView) View.inflate(context, R.layout.list_view, null);
        addView(listView, new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, 0, 0));
        this.setBackgroundColor(Color.WHITE);
        // Pairs with the unregister in onRemoved; sticky events posted earlier are delivered to
        // message as soon as registration happens.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onRemoved() {
        // The check turns a repeated onRemoved into a no-op.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

    }

    private class MessageAdapter extends BaseAdapter{
        /**
         * The adapter's own list: updateItems copies references into it, so changes to the source
         * list appear only after the next update.
         */
        List<QQBaseInfo> items = new ArrayList<QQBaseInfo>();
        private Context context;
        public MessageAdapter(Context context){
            this.context= context;
        }
        /**
         * With clear true the list is emptied first, and a null source then leaves it empty; each
         * step notifies the list view, so clearing and refilling notify twice.
         */
        public void updateItems(List<QQBaseInfo> items,boolean clear){
            if(clear){
                this.items.clear();
                notifyDataSetChanged();
            }
            if(items!=null){
                this.items.addAll(items);
                notifyDataSetChanged();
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
            // The position doubles as the id, so ids are not stable across updates.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageViewHolder holder;
            // Rows are recycled: child lookups and text sizing happen only once per inflated row,
            // and the holder carries the views after that.
            if(convertView==null){
                convertView = View.inflate(context, R.layout.qq_message_item, null);
                holder = new MessageViewHolder();
                holder.titleView = convertView.findViewById(R.id.tv_title);
                holder.iconView = convertView.findViewById(R.id.iv_icon);
                holder.dateView = convertView.findViewById(R.id.tv_date);
                holder.nearMsgView = convertView.findViewById(R.id.tv_nearmsg);
                holder.titleView.setTextSize(Setting.scaleMedium(12));
                holder.dateView.setTextSize(Setting.scaleMedium(8));
                holder.nearMsgView.setTextSize(Setting.scaleMedium(10));
                // Rows fill the list width and take the height of their content.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                convertView.setTag(holder);
            }else{
                holder = (MessageViewHolder) convertView.getTag();
            }
            QQBaseInfo info = items.get(position);
            holder.nearMsgView.setText(info.getNearestMsg());
            holder.titleView.setText(info.getTitle());
            holder.dateView.setText(info.getTime());
            // User entries load their icon through GlideUtil with R.drawable.icon passed as both
            // fallback images; every other entry gets the fixed group icon.
            if(info instanceof QQUserInfo){
                GlideUtil.loadWithError(context,((QQUserInfo)info).getIcon(), R.drawable.icon,
                        R.drawable.icon,  holder.iconView);
            }else{
                GlideUtil.loadResourceFit(context, R.drawable.bg_group_default_icon, holder.iconView);
            }
            return convertView;
        }

    }
    private class MessageViewHolder{
        private ImageView iconView;
        private TextView titleView;
        private TextView dateView;
        public TextView nearMsgView;
    }
    @Override
    public void onShown2() {
        // Listeners are attached only once; later calls just reload the rows.
        if(adapter==null){
            adapter = new MessageAdapter(context);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    QQBaseInfo item = (QQBaseInfo) adapter.getItem(i);
                    // Opens the chat for the tapped entry under the current Setting.userName.
                    Launcher.getInstance(context).openQQChatWindowFor(Setting.userName,item);
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    showItemMenu((QQBaseInfo) adapter.getItem(i));
                    return true;
                }
            });
        }
        // Reloads with clear set to true, so the rows mirror the dock list's current content.
        adapter.updateItems(Launcher.getInstance(context).getDock().items.getItems(),true);
    }

    // Drops the group conversation whose id follows the "getRoomList_" prefix
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void message(String event){
        if(event.startsWith("getRoomList_")){
            ArrayList<QQBaseInfo> items = Launcher.getInstance(context).getDock().items.getItems();
            // replace strips every occurrence of the prefix, so "getRoomList_42" gives the room id
            // "42".
            String roomId = event.replace("getRoomList_","");
            for(int i=0;i<items.size();i++){
                QQBaseInfo info = items.get(i);
                if(info instanceof QQGroupListInfo){
                   if(info!=null&&info.getId()!=null&&info.getId().equals(roomId)){
                       // Removes the entry from the dock's shared list itself, reloads the
                       // adapter, and returns at the first match, so at most one group is removed
                       // per event.
                       items.remove(info);
                       if(adapter!=null){
                           adapter.updateItems(items,true);
                       }
                       return;
                   }
                }
            }
        }
    }
    /**
     * Menu entries take the form "label:tag", and the listener receives the tag. Both choices
     * clear the nearest message and delete the stored messages: user entries via deleteByUser,
     * others via deleteByTag. Only delete_conversation also removes the entry from the dock list. Afterwards
     * the list reloads and an open chat panel refreshes.
     */
    private void showItemMenu(final QQBaseInfo item) {
        Object[] items = new Object[] {
                context.getString(R.string.delete_message) + ":delete_message",
                context.getString(R.string.delete_conversation) + ":delete_conversation" };
        try {
            final MenuPanel panelMenu = new MenuPanel(context, items);
            panelMenu.setTag("MenuPanel_1");
            panelMenu.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent e) {
                    String tag = e.getPara().toString();
                    QQMessageStore ins =  QQMessageStore.getInstance(context);
                    // Clears the preview on the item object itself, which is the same object held
                    // in the dock list.
                    item.setNearestMsg("");
                    if(item instanceof QQUserInfo){
                        ins.deleteByUser(item.getId());
                    }else{
                        ins.deleteByTag(item.getId());
                    }
                    if (tag.equals("delete_conversation")) {
                        Launcher.getInstance(context).getDock().items.getItems().remove(item);
                    }
                    // Reloads this list after the change; onShown2 reuses the existing adapter.
                    onShown2();
                    // Only a chat panel that exists (non-null) is refreshed.
                    MainChatPanel panel = Launcher.getInstance(context).getQQBaseChatWnd();
                    if(panel!=null){
                        panel.refreshChatPanel();
                    }
                }
            });
            // The menu is shown only when a launcher instance exists; any exception while building
            // it is ignored.
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(panelMenu);
            }
        } catch (Exception e) {
        }
    }
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        // Only the window's own params change; the list keeps the size it was given at
        // construction.
        setLayoutParams(layoutParams);
    }
}
