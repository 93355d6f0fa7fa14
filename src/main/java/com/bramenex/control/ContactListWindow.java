/*
 * Shows a two-pane contact window: the left list holds the user's groups, parsed from a server XML
 * group list plus a few entries added in code, and the right list holds either the members of the
 * selected group or the user's chat rooms. A tap on a group records it in currentCode,
 * currentGroupId and selectedGroupIndex, then loads members through loadMemberPage and
 * handleMemberList, or rooms through loadRoomList; both paths show a cached copy first and then
 * replace it with the network result. Long presses and the per-row "more" buttons open MenuPanel
 * menus whose listener classes open confirmation or input dialogs, call ChatHelper.manageGroup
 * with a numeric operation, and patch the adapters in result callbacks. The constructor must
 * inflate the root view, then bind views, then initialise the lists, because each step reads
 * fields set by the one before. While attached, the window listens on EventBus for string events
 * that ask it to reload rooms or redraw the group rows.
 */
package com.bramenex.control;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramenex.MimcManager;
import com.bramenex.QQGroupListInfo;
import com.bramenex.QQUserInfo;
import com.bramenex.R;
import com.bramenex.SelectMemberWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mimc.MimcStatus;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.mobilecircle.tool.StringUtils;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.TaskExecutors;
import com.ixvaria.CjkLengthFilter;
import com.ixvaria.ConfigCache;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.RoomInfo;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xml.sax.SAXException;

/**
 * The window keeps its selection state in fields shared by both adapters, the scroll and refresh
 * listeners and the menu listener classes. Those classes reach this state through their owner
 * reference.
 */
public class ContactListWindow extends SuperWindow {

    /**
     * Group id passed to the most recent loadMemberPage call. Swipe refresh and scroll paging
     * reuse it, and network responses for any other id are dropped.
     */
    private String currentGroupId;
    /**
     * Opens the create-room dialog. It is only visible while the room entry ("group") is selected
     * and is hidden for every other group.
     */
    private TextView editButton;
    private FrameLayout titleLayout;
    /**
     * Cleared when a member page returns fewer than pageSize rows or none at all. While it is
     * false, reaching the end of the list loads nothing more.
     */
    private boolean hasMoreMembers=true;



    /**
     * Group the user last tapped. It stays null until a tap, because the initial selection in
     * initContactList only sets the index and code. The move and delete callbacks change its count
     * text in place.
     */
    AppInfo currentGroup;




    /**
     * Asks only the network for the group list (cache=false), so cached data is not shown again
     * before the fresh reply arrives.
     */
    final void reloadGroups() {
        loadGroups(false);
    }









    /**
     * Header above the member list, written as "name  (count)" from an AppInfo's category and
     * packageName.
     */
    FontedTextView titleText;
    /**
     * Parsed from NewNotifyCount in each group-list reply. Any nonzero value shows the unread
     * badge on the "myfans" row, and tapping that row resets it to 0.
     */
    int newNotifyCount = 0;
    /**
     * Kept from the latest parse so handleGroupList can append the fans entry after the
     * create-group row instead of leaving it where the server listed it.
     */
    private AppInfo fansGroup;
    /**
     * Kept from the latest parse so handleGroupList can move the notification entry to the front,
     * and so the header can be refreshed while "mynotify" is selected.
     */
    private AppInfo notifyGroup;



    /**
     * Binds two kinds of rows into one list: TextInfo objects for group members and
     * RoomInfo.DataBean objects for chat rooms. getView chooses the layout filling by the runtime
     * type of each item.
     */
    class MemberAdapter extends BaseAdapter {

        /**
         * Holds either members or rooms, never both at once, because every room load and every
         * page-0 member load replaces the contents with clear=true.
         */
        List<Object> items = new ArrayList();

        private Context context;

        public MemberAdapter(Context context) {
            super();
            this.context = context;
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
            return position;
        }

        /**
         * Rows are recycled, so each branch below sets the visibility, text and click listener of
         * every subview it uses. Otherwise a row could keep the invite button or menu action of
         * the item it showed before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.ease_member_item, null);
                viewHolder = new MemberViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.more = (TextView)convertView.findViewById(R.id.tv_more);
                viewHolder.follow = (TextView) convertView.findViewById(R.id.tv_follow);
                viewHolder.title.setTextSize(Setting.scaleMedium(10));
                viewHolder.more.setTextSize(Setting.scaleMedium(8));
                viewHolder.follow.setTextSize(Setting.scaleMedium(8));
                // Each member row gets the fixed height Setting.size50, whatever the inflated
                // layout declares.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, Setting.size50));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MemberViewHolder) convertView.getTag();
            }
            Object obj=items.get(position);
            if(obj instanceof TextInfo) {
                final TextInfo item = (TextInfo)obj;


                // Loads the avatar from the member's HeadUrl (value) and shows the app icon until
                // the image arrives or if it fails. Images are cached on disk in every form Glide
                // supports.
                Glide.with(context)
                        .load(item.value)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.icon)
                        .into(viewHolder.avatar);

                // Tapping a member opens a one-to-one chat. The UserName (label) is the chat
                // identity and the NickName (path) is passed as the nickname.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        QQUserInfo userInfo = new QQUserInfo();
                        userInfo.setUserName(item.label);
                        userInfo.setNickName(item.path);
                        userInfo.setTitle(item.label);
                        userInfo.setIcon(item.value);
                        if(Launcher.getInstance(context)!=null)
                            Launcher.getInstance(context).openQQChatWindowFor(Setting.userName, userInfo);

                    }
                });



                // Made visible before the branches. The phone-list branch for registered contacts
                // then sets it to INVISIBLE.
                viewHolder.more.setVisibility(View.VISIBLE);
                // currentCode is read when the row is bound, not when the item was loaded. After
                // the selection changes, a notifyDataSetChanged call re-binds existing rows under
                // the new rules.
                if(currentCode.equals("phonelist")) {
                    // An empty UserName means the phone contact has no account. The row shows the
                    // stored name and offers an invitation instead of follow status.
                    if(TextUtils.isEmpty(item.label)){
                        // contact without an account: offer an invitation
                        viewHolder.title.setText(item.path);
                        viewHolder.follow.setVisibility(View.GONE);
                        viewHolder.more.setText(R.string.invite_friends_coins);
                        viewHolder.more.setVisibility(View.VISIBLE);
                        viewHolder.more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the invitation to the contact's Phone value (extra). On
                                // success the result is cast to String and shown as a toast;
                                // start, failure and cancel are ignored.
                                QQWebApi.sendMessage(context,Setting.userName,item.extra,new MobileCircleApi.ResultCallback(){

                                    @Override
                                    public void onSuccess(Object result) {
                                        ToastUtils.show((String)result);
                                    }

                                    @Override
                                    public void onStart(String url) {

                                    }

                                    @Override
                                    public void onFailure(String url) {

                                    }

                                    @Override
                                    public void onCancel(String url) {

                                    }
                                });

                            }
                        });

                    }else {
                        // A contact that already has an account shows only its name. "more" is
                        // made INVISIBLE rather than GONE, so it still takes up its space, and its
                        // listener is replaced with a no-op so a recycled row cannot still send an
                        // invite.
                        viewHolder.follow.setVisibility(View.GONE);
                        viewHolder.title.setText(item.path);
                        viewHolder.more.setVisibility(View.INVISIBLE);
                        viewHolder.more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                }else{
                    // The Follow text is parsed with parseIntSafe. Codes 0, 1 and 2 each set one
                    // of the three fixed labels, and any other value leaves the label text the
                    // view already had.
                    int followActionType = StringUtils.parseIntSafe(item.name);
                    if(followActionType==0){
                        viewHolder.follow.setText("未关注");
                    }else if(followActionType==1){
                        viewHolder.follow.setText("√已关注");
                    }else if(followActionType==2){
                        viewHolder.follow.setText("互相关注");
                    }

                    viewHolder.follow.setVisibility(View.VISIBLE);
                    // Falls back to the UserName when the member has no NickName.
                    viewHolder.title.setText(TextUtils.isEmpty(item.path) ? item.label : item.path);
                    // In ordinary groups "more" opens showFriendMenu with this member, so the menu
                    // listener can act on the member's UserName later.
                    viewHolder.more.setText(R.string.more);
                    viewHolder.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showFriendMenu(item);
                        }
                    });
                }

            }else if(obj instanceof RoomInfo.DataBean){
                // Room rows always use the default group icon. Tapping one opens the group chat,
                // using the topic name as the title and the topic id as the group id.
                final RoomInfo.DataBean item = (RoomInfo.DataBean)obj;


                viewHolder.title.setText(item.getTopicName());
                viewHolder.avatar.setImageResource(R.drawable.bg_group_default_icon);
                
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QQGroupListInfo groupListInfo = new QQGroupListInfo();
                        groupListInfo.setTitle(item.getTopicName());
                        groupListInfo.setGroupID(item.getTopicId());
                        if(Launcher.getInstance(context)!=null)
                            Launcher.getInstance(context).openQQChatWindowFor(Setting.userName,groupListInfo);
                        
                    }
                });



                viewHolder.more.setText(R.string.more);
                viewHolder.more.setVisibility(View.VISIBLE);
                viewHolder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The owner account is passed on so showRoomMenu can offer dismissing the
                        // room to its owner and leaving it to everyone else.
                        showRoomMenu(context,item.getOwnerAccount(),item.getTopicName(),item.getTopicId());
                    }
                });
                // Room rows never show follow status, so the label hidden here stays hidden until
                // a member row re-binds the view.
                viewHolder.follow.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * With isClear=false the new items are appended, which handleMemberList uses for pages
         * after the first. If items is null nothing is added and notifyDataSetChanged is not
         * called, even when the list was just cleared.
         */
        public void setItems(List<Object> items, boolean isClear) {
            if(isClear)
               this.items.clear();
            if(items!=null) {
                this.items.addAll(items);
                this.notifyDataSetChanged();
            }
        }

        /**
         * Removes the first element equal to the given object and redraws the list. The move and
         * delete callbacks pass the same TextInfo instance that was bound to the row.
         */
        public void removeItem(Object item){
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Adapter for the left-hand group list. Its rows are the AppInfo entries built by
     * handleGroupList, in the order that method sets.
     */
    class GroupAdapter extends BaseAdapter{

        ArrayList<AppInfo> items = new ArrayList();
        private Context context;

        public GroupAdapter(Context context) {
            super();
            this.context = context;
        }

        public void setItems(ArrayList<AppInfo> items, boolean isClear) {
            if (isClear)
                this.items.clear();
            if (items != null) {
                this.items.addAll(items);
                this.notifyDataSetChanged();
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
            return position;
        }

        /**
         * Must equal the number of distinct values getItemViewType returns (0 and 1), so that
         * ListView only hands back a recycled view of the matching kind.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Only the entry whose className is "create_group" uses the button layout. Every AppInfo
         * built in handleGroupList has className set, either through safeString or as a literal.
         */
        @Override
        public int getItemViewType(int position) {
            AppInfo appInfo = (AppInfo)getItem(position);
            if (appInfo.className.equals("create_group")) {
                return 1;
            } else {
                return 0;
            }
        }


        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (getItemViewType(i) == 0) {
                return getTitleView(i, convertView);
            } else if (getItemViewType(i) == 1) {
                return getCreateGroupView(i, convertView);
            }
            return convertView;
        }

        /**
         * Builds a new centred "add group" button on every call and does not use convertView. The
         * row's tap is handled by the list's item-click listener, which checks for "create_group"
         * and opens the create dialog.
         */
        private View getCreateGroupView(int i, View convertView) {
            FrameLayout outerView = null;

                FrameLayout frameLayout = new FrameLayout(context);

                FontedTextView foruposButton = new FontedTextView(context);

                foruposButton.setBackgroundResource(R.drawable.btn_gray_shape);
                foruposButton.setPadding(Setting.size5, Setting.size3, Setting.size5, Setting.size3);
                foruposButton.setText(R.string.qq_add_group);
                foruposButton.setTextColor(0xff222222);
                foruposButton.setTextSize(Setting.scaleMedium(10));

                frameLayout.setPadding(0, Setting.size3, 0, Setting.size3);

                FrameLayout.LayoutParams foruposButtonLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                foruposButtonLayoutParams.gravity = Gravity.CENTER;
                foruposButton.setLayoutParams(foruposButtonLayoutParams);

                frameLayout.addView(foruposButton, foruposButtonLayoutParams);

                outerView = frameLayout;


            return outerView;

        }


        /**
         * Binds every ordinary group row, plus the LIATOTIANSHI row, which has its own branch.
         */
        @NonNull
        private View getTitleView(int i, View convertView) {
            GroupViewHolder holder;
            AppInfo info = items.get(i);




            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.contact_item_title, null);
                holder = new GroupViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.count = (TextView) convertView.findViewById(R.id.tv_count);
                holder.unread=convertView.findViewById(R.id.unread_msg_number);
                holder.title.setTextSize(Setting.scaleMedium(10));
                holder.count.setTextSize(Setting.scaleMedium(8));
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // This touch background is set on every bind. For every row except LIATOTIANSHI, the
            // selection branch below then replaces it with a plain colour.
            convertView.setBackgroundResource(R.drawable.touch_bg);

            // Height Setting.size50 matches the member rows. The layout params are set here at
            // bind time rather than at inflation, so they apply to recycled views as well.
            convertView.setPadding(0, Setting.size1, 0, Setting.size1);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, Setting.size50));
            // The LIATOTIANSHI row shows only its title, never a count or badge, and never gets
            // the selection highlight. Its title is grey while MimcStatus.inUnlimitedGroup is
            // false and dark once it is true.
            if (info.className.equals("LIATOTIANSHI")) {
                holder.title.setText(info.category);
                holder.count.setVisibility(View.GONE);
                holder.unread.setVisibility(View.GONE);

                if (!MimcStatus.inUnlimitedGroup)
                    holder.title.setTextColor(0xff999999);
                else
                    holder.title.setTextColor(0xff222222);
            } else {
                holder.count.setVisibility(View.VISIBLE);
                holder.title.setTextSize(Setting.scaleMedium(10));
                holder.count.setTextSize(Setting.scaleMedium(8));


                // The highlight compares positions, not entries. If the group list is rebuilt and
                // its order changes, the highlight moves to whatever row now sits at
                // selectedGroupIndex.
                if (selectedGroupIndex == i) {
                    holder.title.setTextColor(0xffeb7350);
                    holder.count.setTextColor(0xffeb7350);
                    convertView.setBackgroundColor(0xffebebeb);
                } else {
                    holder.title.setTextColor(0xff222222);
                    holder.count.setTextColor(0xff666666);
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                }

                // Only the "myfans" row can show the unread badge, and only while newNotifyCount
                // is nonzero. Every other row hides it explicitly so a recycled badge does not
                // carry over.
                if(info.className.equals("myfans")) {
                    if (newNotifyCount == 0) {
                        holder.unread.setVisibility(View.GONE);
                    } else {
                        holder.unread.setVisibility(View.VISIBLE);
                    }
                }else
                    holder.unread.setVisibility(View.GONE);

                holder.title.setText(info.category);
                // packageName holds the server's Number text for the group, or a count set by
                // updateCount or by the move and delete callbacks.
                holder.count.setText(info.packageName);
                // setCompoundDrawables uses the drawable's existing bounds. An icon without bounds
                // set therefore shows at zero size.
                holder.title.setCompoundDrawables(info.icon, null, null, null);
            }
            return convertView;
        }

        /**
         * Sets the count of the first row whose className matches and redraws. If no row matches,
         * nothing changes and no redraw happens. loadRoomList uses this to keep the "group" row's
         * count equal to the number of rooms.
         */
        public void updateCount(String className,String count) {
            for(AppInfo item:items){
                if(item.className.equals(className)){
                    item.packageName = count;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Adapter position of the highlighted group row. initContactList starts it at 2, which is
     * where handleGroupList puts the notification entry.
     */
    private int selectedGroupIndex=0;
    /**
     * className of the selected group. It decides how member rows bind, what swipe refresh and
     * scroll paging do, and which options showFriendMenu offers. "group" means the room list is
     * showing.
     */
    String currentCode ="";
    /**
     * Each option is a "label:ACTION" string. Only groups with an empty Code (made by the user)
     * get the delete and rename options; groups with a Code get empty strings in those two slots.
     * GroupMenuListener matches the chosen action name.
     */
    private void showGroupMenu(final AppInfo group){


        Object[] options = new Object[]{ context.getString(R.string.qq_add_group)+":ADD_GROUP",
                TextUtils.isEmpty(group.className)?context.getString(R.string.qq_delete_group)+":DELETE_GROUP":"",
                TextUtils.isEmpty(group.className)?context.getString(R.string.qq_rename_group)+":RENAME_GROUP":"",};



        // Any exception while building or adding the menu is swallowed, so the menu simply does
        // not appear.
        try {

            MenuPanel menuPanel = new MenuPanel(context,options);
            menuPanel.setTag("MenuPanel_" + 1);
            EventPool.NoOpListener listener = new GroupMenuListener(this, (new EventPool()), group);
            menuPanel.setListener(listener);
            if(Launcher.getInstance(context)!=null)
                Launcher.getInstance(context).desktopLayout.addView(menuPanel);

        }catch (Exception ex){

        }
    }


    /**
     * Static because it needs only the context and room data. The room's owner gets "dismiss",
     * everyone else gets "quit", and both get "add member".
     */
    private static void showRoomMenu(final Context context, final String ownerAccount,
                              final String title,final String roomId){


        Object[] options = new Object[]{ (!Setting.userName.equals(ownerAccount)
                ?context.getString(R.string.sign_out_room)+":QUIT_ROOM"
                :context.getString(R.string.dissolution_room)+":DISS_ROOM"),
                context.getString(R.string.add_member_to_room)+":add_member_to_room"};



        try {

            MenuPanel menuPanel = new MenuPanel(context,options);
            menuPanel.setTag("MenuPanel_" + 1);
            EventPool.NoOpListener listener = new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent operateEvent) {
                    // The event parameter is compared with the action names QUIT_ROOM, DISS_ROOM
                    // and add_member_to_room.
                    String acction = operateEvent.getPara().toString();
                    if(acction.equals("QUIT_ROOM")){
                        CommonDialog dialog = new CommonDialog(context);
                        dialog.setIconId(R.drawable.icon_alert);
                        dialog.setDialogTitle(context.getString(R.string.sign_out_room));
                        String exitAlert = String.format(context.getString(R.string.quit_room_tips), title);
                        dialog.setMessageText(exitAlert);
                        dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A null result means the request failed. The toast is posted
                                // through runOnUiThread because this callback is not assumed to
                                // run on the UI thread.
                                MimcManager.getInstance().quitGroup(roomId, new ResultCallback() {
                                    @Override
                                    public void onResult(Object result) {
                                        if (result == null) {
                                            Launcher.getInstance(context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.show(R.string.net_error);
                                                }
                                            });
                                        } else {
                                            // The posted "getRoomList_" + roomId string reaches
                                            // message(), which reloads the room list on the main
                                            // thread.
                                            String name="getRoomList_"+roomId;
                                                EventBus.getDefault().post(name);
                                        }


                                    }
                                });

                            }
                        });
                        dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.show();

                    }else if(acction.equals("DISS_ROOM")){

                        CommonDialog dialog = new CommonDialog(context);
                        dialog.setIconId(R.drawable.icon_alert);
                        dialog.setDialogTitle(context.getString(R.string.dissolution_room));
                        String dissAlert = String.format(context.getString(R.string.dismiss_room_tips), title);
                        dialog.setMessageText(dissAlert);
                        dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same result handling as quitting: a null result shows a
                                // network-error toast, and anything else posts the room-list
                                // reload event.
                                MimcManager.getInstance().dismissGroup(roomId, new ResultCallback() {
                                    @Override
                                    public void onResult(Object result) {
                                        if (result == null) {
                                            Launcher.getInstance(context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.show(R.string.net_error);
                                                }
                                            });
                                        } else {
                                            String name="getRoomList_"+roomId;
                                            EventBus.getDefault().post(name);
                                        }
                                    }
                                });




                            }
                        });
                        dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.show();

                    }else if(acction.equals("add_member_to_room")){

                        // SelectMemberWindow passes the chosen members to this callback as a
                        // single String, which is handed unchanged to inviteMember.
                        ResultCallback callback = new ResultCallback() {
                            @Override
                            public void onResult(Object result) {
                                MimcManager.getInstance().inviteMember(roomId, (String)result, new ResultCallback() {
                                    @Override
                                    public void onResult(Object result3) {
                                        if (result3 == null) {
                                            Launcher.getInstance(context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.show(R.string.net_error);
                                                }
                                            });
                                        } else {
                                            // refresh the cached member list of the room
                                            MimcManager.getInstance().queryGroupMembers(roomId, new ResultCallback() {
                                                @Override
                                                public void onResult(Object resultListMimcMember) {
                                                    if (resultListMimcMember != null) {
                                                        ConfigCache.putString(context, "listMimcMember" + Setting.userName + roomId, (String) resultListMimcMember);
                                                    }
                                                }
                                            });

                                        }


                                    }
                                });
                            }


                        };
                        // The context is cast to Launcher to build the window's layout params, so
                        // this menu can only work when the window's context is the Launcher.
                        Launcher.getInstance(context).openWindow(new SelectMemberWindow(context, ((Launcher) context).createWindowLayoutParams(), callback), "SelectMemberWnd", context.getString(R.string.add_room_member), "");

                    }
                }
            };
            menuPanel.setListener(listener);
            if(Launcher.getInstance(context)!=null)
                Launcher.getInstance(context).desktopLayout.addView(menuPanel);

        }catch (Exception ex){

        }
    }


    /**
     * The adapter is created only once, because the null check keeps repeated calls from replacing
     * it. The listeners are attached on every call.
     */
    protected void initContactList() {
        if (groupAdapter == null) {
            groupAdapter = new GroupAdapter(context);
            contactList.setAdapter(groupAdapter);
        }
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AppInfo ci = ((AppInfo) (groupAdapter.getItem(i)));

                // The LIATOTIANSHI row opens a fixed group chat when MimcStatus.inUnlimitedGroup
                // is true. Otherwise it asks whether to join, and it never changes the selection
                // or the member list.
                if(ci.className.equals("LIATOTIANSHI")){
                    if(MimcStatus.inUnlimitedGroup) {
                        QQGroupListInfo groupListInfo = new QQGroupListInfo();
                        groupListInfo.setTitle(context.getString(R.string.lts));
                        groupListInfo.setGroupID("15554341675491593");
                        if (Launcher.getInstance(context) != null)
                            Launcher.getInstance(context).openQQChatWindowFor(Setting.userName, groupListInfo);
                    }else{
                        CommonDialog commonDialog = new CommonDialog(context);
                        commonDialog.setIconId(R.drawable.icon_alert);
                        commonDialog.setDialogTitle(context.getString(R.string.Tips));
                        commonDialog.setMessageText("您未加入官方交流群，是否现在加入？");
                        commonDialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores a "join" flag under the user name plus
                                // "onHandleJoinUnlimitedGroup" before starting the join. message()
                                // handles an event of that name by redrawing the rows, which
                                // recolours the LIATOTIANSHI title.
                                Setting.saveSetting(com.bramenex.Setting.getAppContext(),Setting.userName+"onHandleJoinUnlimitedGroup", "join");
                                AppIntents.joinUnlimitedGroupIfNeeded();
                            }
                        });
                        commonDialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        commonDialog.show();

                    }


                }else {

                    // The create-group row opens its dialog and returns before any selection state
                    // changes, so the current member list stays as it was.
                    if(ci.className.equals("create_group")){
                        showCreateGroupDialog();
                        return;
                    }



                    // The header is set from the tapped row immediately, before any member data
                    // arrives.
                    titleText.setText(ci.category + "  (" + ci.packageName + ")");
                    selectedGroupIndex = i;
                    currentGroup = ci;
                    currentCode = ci.className;
                    // The main window is told whether the room list is now showing, by comparing
                    // the code with "group".
                    if (Launcher.getInstance(context) != null && Launcher.getInstance(context).getQQMainWnd() != null)
                        Launcher.getInstance(context).getQQMainWnd().setFindRooms("group".equals(ci.className));

                    // Every code except "group" loads member pages by the group's Id (label).
                    // "group" loads chat rooms instead and shows the create-room button.
                    if(TextUtils.isEmpty(ci.className)||!ci.className.equals("group")) {


                        if(ci.className.equals("myfans")){
                            // Opening the fans list clears the badge count, and the
                            // notifyDataSetChanged call at the end of this handler hides the
                            // badge.
                            newNotifyCount=0;
                            editButton.setVisibility(View.INVISIBLE);
                            page=0;
                            loadMemberPage(ci.label,page);
                        }else {
                            if (ci.className.equals("phonelist")) {
                                // The phone contacts are uploaded in the background while the
                                // page-0 request below shows the current data. When the upload
                                // finishes, the group counts are reloaded and currentGroupId is
                                // fetched again using the page value at that moment. For example,
                                // if page 0 already arrived and raised page to 1, the reload asks
                                // for page 1.
                                AppIntents.uploadContacts(context, new ResultCallback() {
                                    @Override
                                    public void onResult(Object result) {
                                        loadGroups(false);
                                        if(!TextUtils.isEmpty(currentGroupId)){
                                            loadMemberPage(currentGroupId,page);
                                        }
                                    }
                                });
                            }
                            editButton.setVisibility(View.INVISIBLE);
                            page = 0;
                            loadMemberPage(ci.label, page);
                        }
                    }else{
                        loadRoomList();
                        editButton.setVisibility(View.VISIBLE);
                    }
                    // Redraws the rows so the highlight follows selectedGroupIndex.
                    groupAdapter.notifyDataSetChanged();
                }
            }



        });

        // Groups with the codes group, myfans, mynotify, create_group or blacklist get no menu.
        // Returning true consumes the long press, so a normal item click does not also fire.
        contactList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo ci = ((AppInfo) (groupAdapter.getItem(position)));
                if(ci.className.equals("group")||ci.className.equals("myfans")
                    ||ci.className.equals("mynotify")||ci.className.equals("create_group")||ci.className.equals("blacklist")){

                }else{
                    showGroupMenu(ci);
                }
                return true;
            }
        });



        // Index 2 matches the order handleGroupList builds: LIATOTIANSHI at 0, the room entry at
        // 1, the notification entry at 2. The notification members are loaded under group id "-2"
        // before the group list itself is shown.
        selectedGroupIndex = 2;
        currentCode = "mynotify";
        loadMemberPage("-2",page);

        // Passes cache=true so a stored group list is drawn at once, before the network reply
        // replaces it.
        loadGroups(true);

    }

    /**
     * Builds the menu for one member. The move-to-group submenu lists only groups the member could
     * be moved into.
     */
    private void showFriendMenu(final TextInfo item){


        // groups is index-aligned with the adapter. Slot i holds "name:id" for a movable group at
        // position i, and null for every other position. FriendMenuListener relies on this to map
        // a chosen id back to an AppInfo.
        Object[] groups = new Object[groupAdapter.getCount()];

        // While fans are showing the loop is skipped, so every slot stays null.
        if(!currentCode.equals("myfans"))
        for(int i=0;i<groupAdapter.getCount();i++){
            AppInfo group = (AppInfo) groupAdapter.getItem(i);
            if(!group.className.equals("eachother")
                    &&!group.className.equals("phonelist")
                    &&!group.className.equals("mynotify")
                    &&!group.className.equals("group")
                    &&!group.className.equals("blacklist")
                    &&!group.className.equals("myfans")
                    &&!group.className.equals("LIATOTIANSHI")
                    &&!group.className.equals("create_group")){
                groups[i]= group.category+":"+group.label;
            }
        }

        // The move submenu is a nested array, offered everywhere except myfans, mynotify and
        // eachother, which get an empty string instead. The delete option's label depends on
        // whether the member is a fan, but its action is always DELETE_FRIEND.
        Object[] options = new Object[]{ !currentCode.equals("myfans")&&!currentCode.equals("mynotify")
                &&!currentCode.equals("eachother")
                    ?new Object[]{context.getString(R.string.qq_move_group)+":MOVE_GROUP", groups}:"",
                currentCode.equals("myfans")?context.getString(R.string.delete_fans)+":DELETE_FRIEND":context.getString(R.string.cancle_attention)+":DELETE_FRIEND",
                context.getString(R.string.qq_rename_friend)+":RENAME_FRIEND"
        };




        try {

            MenuPanel menuPanel = new MenuPanel(context,options);
            menuPanel.setTag("MenuPanel_"+1);
            // The groups array is passed on so the listener can tell movable groups (non-null
            // slots) from the rest.
            EventPool.NoOpListener listener = new FriendMenuListener(this,(new EventPool()), item,groups);
            menuPanel.setListener(listener);
            if(Launcher.getInstance(context)!=null)
                Launcher.getInstance(context).desktopLayout.addView(menuPanel);

        }catch (Exception ex){

        }
    }

    // next page of members to load
    private int page =0;
    // members per page
    private int pageSize = 40;








    private ListView memberList;
    GroupAdapter groupAdapter;
    MemberAdapter memberAdapter;



    /**
     * The inflated layout must contain every view id that bindViews looks up.
     */
    public View createContentView(){
        return View.inflate(context, R.layout.wnd_ease_fragment_contact_list, null);
    }

    public View getContentView(){
        return rootView;
    }

    /**
     * The query string uses the page field, not a parameter. Callers always pass page as pageNo,
     * so the two agree. The fingerprint hashes user name + group id + page; for example user "u",
     * group "7" and page 0 give getFingerPrint("u70").
     */
    private String memberListUrl(String parentCode) {
        return Setting.defaultServerUrl + "api/im/GetGroupMemberList.aspx?UserName="+Setting.userName+"&GroupId=" + parentCode + "&page=" + page + "&PageSize=" + pageSize + "&FingerPrint=" + UserInfo.getFingerPrint(Setting.userName + parentCode + page);
    }

    private String groupListUrl() {
        // The fingerprint covers only the user name, because this request has no other parameters.
        return Setting.defaultServerUrl + "api/im/GetGroupList.aspx?UserName="+Setting.userName+"&FingerPrint=" + UserInfo.getFingerPrint(Setting.userName);
    }

    /**
     * Must run after rootView is created and added, because every lookup goes through
     * getContentView().
     */
    protected void bindViews(){
        contactList = (ListView) getContentView().findViewById(R.id.contact_list);

        groupSwipeRefresh = (SwipeRefreshLayout) getContentView().findViewById(R.id.contact_swipe_layout);
        groupSwipeRefresh.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        memberList = (ListView) getContentView().findViewById(R.id.member_list);


        titleText = (FontedTextView) getContentView().findViewById(R.id.tv_current_title);

        // Group rows are separated by a one-pixel line in the bg_line colour, and the list's
        // selector is translucent.
        contactList.setDivider(this.context.getResources().getDrawable(R.color.bg_line));
        contactList.setDividerHeight(1);
        contactList.setSelector(R.color.translucent);

        editButton = (TextView) getContentView().findViewById(R.id.tv_edit);
        titleLayout = (FrameLayout) getContentView().findViewById(R.id.fl_current_title);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateRoomDialog();
            }
        });

        editButton.setTextSize(Setting.scaleMedium(10));
        // The title bar is fixed at Setting.size30 high and stretched to the full width.
        AppIntents.setViewSize(titleLayout,RelativeLayout.LayoutParams.MATCH_PARENT,Setting.size30);
        titleText.setTextSize(Setting.scaleMedium(10));
        editButton.setVisibility(View.INVISIBLE);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        swipeRefresh.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        // Pulling the member list reloads rooms while rooms are showing. Otherwise it restarts the
        // current group at page 0, so the reply replaces the list instead of appending to it.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if(currentCode.equals("group")) {
                    loadRoomList();
                }else{
                    page =0;
                    loadMemberPage(currentGroupId,page);
                }
            }

        });

        // Pulling the group list reloads only rooms while rooms are showing, and the whole group
        // list otherwise.
        groupSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if(currentCode.equals("group")) {
                    loadRoomList();
                }else {

                    reloadGroups();
                }
            }

        });


        // Loads the next page when scrolling stops (state 0 is idle) with the last item visible.
        // For example, with 40 rows and position 39 visible, page 1 is requested. Room mode never
        // pages.
        memberList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                int firstVisibleItem = absListView.getLastVisiblePosition();
                // load the next page once the list rests on its last item
                if (scrollState == 0
                        && firstVisibleItem == memberAdapter.getCount() - 1) {
                    if(hasMoreMembers&&!currentCode.equals("group"))
                    loadMemberPage(currentGroupId,page);
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

    }



    /**
     * Checks the new name in order: it must not match an existing group name, must not be empty,
     * and must not equal the my_friends string. Operation 1 creates the group, and the reply
     * triggers a network reload of the groups.
     */
    final void showCreateGroupDialog() {
        final EditText firstNameEditText = new EditText(context);
        firstNameEditText.setFilters(new InputFilter[] { new CjkLengthFilter(20) });

        CommonDialog dialog = new CommonDialog(context);
        dialog.setIconId(R.drawable.icon_alert);
        dialog.setDialogTitle(context.getString(R.string.InputNewGroup));
        dialog.setMessageText(context.getString(R.string.InputNewShortcut));
        dialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String firstNameUrl = firstNameEditText.getText().toString();


                // Only rows with a non-empty name are compared, so an empty input passes this loop
                // and is then rejected by the empty check.
                for (int i = 0; i < groupAdapter.getCount(); i++) {
                    AppInfo appInfo = (AppInfo) groupAdapter.getItem(i);
                    if (!TextUtils.isEmpty(appInfo.category) && appInfo.category.equals(firstNameUrl)) {
                        ToastUtils.show(R.string.qq_create_group_fail);
                        return;
                    }
                }

                if (TextUtils.isEmpty(firstNameUrl)) {
                    ToastUtils.show(R.string.qq_input_group_null);
                } else {
                    if (firstNameUrl.equals(getResources().getString(R.string.my_friends))) {
                        ToastUtils.show(R.string.rename_warning);
                        return;
                    }
                    ChatHelper.manageGroup(context,Setting.userName,"","",firstNameUrl,1,new ResultCallback(){

                        @Override
                        public void onResult(Object result) {
                            reloadGroups();
                        }
                    });

                    // The dialog does not close by itself, because setAutoDismiss(false) is set
                    // below. A rejected name therefore keeps it open for editing, and only a
                    // request that was actually sent closes it.
                    dialog.cancel();
                }
            }
        });
        dialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.setCustomView(firstNameEditText);
        dialog.setAutoDismiss(false);
        dialog.show();
    }


    /**
     * A non-empty room name opens the member picker. The room is only created after members are
     * picked, and a successful creation reloads the room list.
     */
    private void showCreateRoomDialog() {
        final EditText firstNameEditText = new EditText(context);
        firstNameEditText.setFilters(new InputFilter[] { new CjkLengthFilter(20) });

        CommonDialog dialog = new CommonDialog(context);
        dialog.setIconId(R.drawable.icon_alert);
        dialog.setDialogTitle(context.getString(R.string.create_rooms));
        dialog.setMessageText(context.getString(R.string.room_input));
        dialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Declared final so the nested callback can read it after the picker returns.
                final String room = firstNameEditText.getText().toString();


                if (TextUtils.isEmpty(room)) {
                    ToastUtils.show(R.string.room_cannot_empty);
                } else {
                    // create the room with the members picked in the selection window
                    ResultCallback callback = new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            MimcManager.getInstance().createRoom(room, (String) result, new ResultCallback() {
                                @Override
                                public void onResult(Object result2) {
                                    if (result2 != null) {
                                        loadRoomList();
                                    } else {
                                        Launcher.getInstance(context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.show(R.string.net_error);
                                            }
                                        });
                                    }
                                }
                            });
                        }


                    };
                    if(Launcher.getInstance(context)!=null)
                        Launcher.getInstance(context).openWindow(new SelectMemberWindow(context, ((Launcher)context).createWindowLayoutParams(),callback),"SelectMemberWnd",context.getString(R.string.add_room_member),"");

                    dialog.cancel();
                }
            }
        });
        dialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.setCustomView(firstNameEditText);
        dialog.setAutoDismiss(false);
        dialog.show();
    }

    /**
     * Resizes the window and then its root view to the new width and height. The root view is
     * always placed at 0,0.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams){
        AppIntents.setViewSize(this,layoutParams.width,layoutParams.height);
        rootView.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutParams.width,layoutParams.height,0,0));
    }



    protected ListView contactList;
    private SwipeRefreshLayout swipeRefresh;
    private SwipeRefreshLayout groupSwipeRefresh;
    private View rootView;


    /**
     * Calls onPageShown after the base class handles the show. This class leaves that hook empty.
     */
    @Override
    public void onShown(){
        super.onShown();
        onPageShown();
    }

    public ContactListWindow(Context c, AbsoluteLayout.LayoutParams params){
        // Delegates with a null className.
        this(c,params,null);
    }




    /**
     * The order matters: context is set before createContentView inflates with it, and bindViews
     * fills contactList, titleText and the refresh layouts before initContactList uses them and
     * starts loading.
     */
    public ContactListWindow(Context c,AbsoluteLayout.LayoutParams params,String className) {
        super(c);
        context=c;

        this.setLayoutParams(params);
        rootView = createContentView();
        addView(rootView, new AbsoluteLayout.LayoutParams(params.width, params.height, 0, 0));
        bindViews();
        initContactList();

        onShown2();








        // Applies the same size again from a runnable queued on this view, so it runs after the
        // constructor has returned.
        post(new Runnable() {
            @Override
            public void run() {
                AppIntents.setViewSize(ContactListWindow.this,params.width,params.height);
            }
        });

        rootView.setBackgroundColor(Color.WHITE);
    }

    /**
     * currentGroupId is set first so that replies for a previously shown group are dropped. For
     * page 0, a cached copy is handled with cache=true, which draws it without raising page; the
     * network reply for page 0 then replaces it.
     */
    private void loadMemberPage(final String parentCode,final int pageNo) {
        currentGroupId = parentCode;
        if(pageNo == 0) {
            String str = ConfigCache.getStringOrDefault(context, "getGroupMemberListData"+parentCode, "");
            if (!TextUtils.isEmpty(str)) {
                try {
                    handleMemberList(true, new XmlDom(str), pageNo);
                } catch (SAXException e) {
                    e.printStackTrace();
                }
            }
        }



        NetworkUtils.request(context, memberListUrl(parentCode), null, XmlDom.class, false, true, new NetworkUtils.NetworkCallback<XmlDom>() {
            @Override
            public void onResponse(String str) {
                // Stops the member spinner for any response, whether it succeeds or fails.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onSuccess(XmlDom result, String str) {

                // ignore responses for a group that is no longer shown
                if(parentCode.equals(currentGroupId)) {
                    if (result != null && pageNo == 0) {
                        ConfigCache.putString(context, "getGroupMemberListData" + parentCode, result.toString());
                    }
                    handleMemberList(false, result, pageNo);
                }
            }


            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum fialEnum, String url, String err) {
                // Failures show a toast and leave the current list and page unchanged.
                ToastUtils.show(context, context.getString(R.string.net_error));
            }

            @Override
            public void onRequestSent(String str) {
            }
        });
    }

    /**
     * With cache=true, the stored group list is drawn synchronously before the request starts. The
     * network path stores the new reply and parses it with cache=false.
     */
    private void loadGroups(final boolean cache) {
        if(cache) {
            String str = ConfigCache.getStringOrDefault(context, "GetGroupList", "");
            if (!TextUtils.isEmpty(str)) {
                try {
                    handleGroupList(cache, new XmlDom(str));
                } catch (SAXException e) {
                    e.printStackTrace();
                }
            }
        }
        NetworkUtils.request(context, groupListUrl(), null, XmlDom.class, false, true,new NetworkUtils.NetworkCallback<XmlDom>() {
            @Override
            public void onResponse(String str) {
                // Stops the group-list spinner whether the request succeeded or failed.
                groupSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onSuccess(XmlDom result, String str) {

                if(result!=null){
                    ConfigCache.putString(context,"GetGroupList",result.toString());
                }
                // handleGroupList is called even when result is null, in which case it returns
                // without changes.
                handleGroupList(false,result);

            }


            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum fialEnum, String url, String err) {
                ToastUtils.show(context, context.getString(R.string.net_error));
            }

            @Override
            public void onRequestSent(String str) {
            }
        });
    }

    /**
     * Runs on a TaskExecutors thread. It posts the cached room JSON to the UI first, then fetches
     * rooms from MimcManager, and every view change is posted back through runOnUiThread.
     */
    public void loadRoomList() {


        TaskExecutors.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // show the cached room list first, then refresh it from the server
                    String str = Setting.readSetting(context, "getRoomList"+Setting.userName, "");
                    if (!TextUtils.isEmpty(str)) {
                        final RoomInfo info = AppIntents.parseJson(RoomInfo.class, str);
                        if(info!=null){
                            final List list = info.getData();
                            
                            Launcher.getInstance(context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    
                                    // The member list is only replaced while rooms are still
                                    // selected. The room count on the "group" row is updated in
                                    // either case.
                                    if(currentCode.equals(("group"))) {

                                        if (list != null) {
                                            titleText.setText(context.getString(R.string.room) + "  (" + list.size() + ")");
                                            ensureMemberAdapter();
                                            memberAdapter.setItems(list, true);
                                        }
                                    }
                                    if(list!=null) {
                                        groupAdapter.updateCount("group", "" + list.size());
                                    }
                                    
                                }
                            });
                        }
                    }

                    MimcManager.getInstance().fetchRoomList(new ResultCallback() {
                        @Override
                        public void onResult(final Object result) {

                            Launcher.getInstance(context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The member spinner is stopped for any room reply, including
                                    // one that cannot be parsed.
                                    swipeRefresh.setRefreshing(false);
                                }
                            });

                            final RoomInfo roomInfo = AppIntents.parseJson(RoomInfo.class, (String)result);
                            // Only a reply that parses with code 200 is saved as the new cache and
                            // drawn. Anything else leaves the cache and the list unchanged.
                            if(roomInfo!=null && roomInfo.getCode() == 200){

                                Setting.saveSetting(context,"getRoomList"+Setting.userName,(String) result);
                                final List data = roomInfo.getData();

                                Launcher.getInstance(context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if(currentCode.equals(("group"))) {
                                            if (data != null) {
                                                ensureMemberAdapter();
                                                memberAdapter.setItems(data, true);
                                            }
                                        }
                                        if(data!=null) {
                                            groupAdapter.updateCount("group", ""+data.size());
                                        }
                                    }
                                });

                            }
                        }
                    });
                }
            });
    }

    /**
     * Reads NewNotifyCount from the top level, then descends into GroupList when present.
     * cache=true marks data read from storage.
     */
    private void handleGroupList(boolean cache, XmlDom result) {
        if(result !=null) {
            XmlDom root = result;

            String newFriendCount = root.text("NewNotifyCount");
            newNotifyCount = BooleanUtils.toInt(newFriendCount);

            result = result.tag("GroupList");
            if (result != null) {
                root = result;
            }

            if (root != null) {

                // The final order puts LIATOTIANSHI first, then the room entry "group", then the
                // notification group, then phonelist, then the other groups in server order, then
                // create_group, then the fans group. With server codes [mynotify, phonelist, "",
                // myfans], the result is [LIATOTIANSHI, group, mynotify, phonelist, "",
                // create_group, myfans].
                List<XmlDom> list = root.tags("Group");
                if (list != null && list.size() > 0) {
                    ArrayList<AppInfo> allList = new ArrayList<>();
                    for (XmlDom e : list) {
                        AppInfo c = new AppInfo();
                        c.label = BooleanUtils.safeString(e.text("Id"));
                        c.category = BooleanUtils.safeString(e.text("Name"));
                        // Number is kept as text in packageName and shown unchanged as the row's
                        // count.
                        c.packageName = BooleanUtils.safeString(e.text("Number"));

                        c.className = BooleanUtils.safeString(e.text("Code"));
                        if (!TextUtils.isEmpty(c.className)) {
                            if (c.className.equals("myfans")) {
                                fansGroup = c;
                            } else if (c.className.equals("mynotify")) {
                                notifyGroup = c;
                            } else if (c.className.equals("phonelist")) {
                                // phonelist is inserted at index 0 during the loop. Later inserts
                                // at index 0 and 1 push it back to position 3.
                                allList.add(0, c);
                            } else
                                allList.add(c);
                        } else {
                            allList.add(c);
                        }
                    }

                    if (notifyGroup != null) {
                        allList.add(0, notifyGroup);
                    }
                    AppInfo c = new AppInfo();

                    c.className = "create_group";
                    allList.add(c);

                    if (fansGroup != null) {
                        allList.add(fansGroup);
                    }

                    AppInfo lts = new AppInfo();
                    // The room entry and the LIATOTIANSHI entry start with count "0". loadRoomList
                    // later updates the room entry's count by matching className "group".
                    lts.packageName = "0";
                    lts.category = context.getString(R.string.lts);
                    lts.className = "LIATOTIANSHI";

                    allList.add(0,lts);


                    AppInfo ci = new AppInfo();
                    ci.packageName = "0";
                    ci.category = context.getString(R.string.room);
                    ci.className = "group";

                    allList.add(1, ci);

                    // The adapter is only replaced when the reply has at least one Group. An empty
                    // list leaves the old rows in place, but the header refresh and room reload
                    // below still run.
                    groupAdapter.setItems(allList, true);
                }

            }

            // Keeps the header count in step with the new notification group while it is selected.
            if (currentCode != null && currentCode.equals("mynotify")) {
                if (notifyGroup != null) {
                    titleText.setText(notifyGroup.category + "  (" + notifyGroup.packageName + ")");
                }
            }

            // Only a network reply triggers the room reload, so drawing the cached list does not
            // start a second room fetch.
            if(!cache){
                loadRoomList();
            }
        }
    }

    /** The member list's adapter is made on first use. */
    private void ensureMemberAdapter() {
        if (memberAdapter == null) {
            memberAdapter = new MemberAdapter(context);
            memberList.setAdapter(memberAdapter);
        }
    }

    /**
     * A result whose pageNo no longer equals page is stale and is dropped. For example, the cached
     * and network copies of page 0 are both accepted while page is 0, but only the network copy
     * raises page to 1.
     */
    private void handleMemberList(boolean cache, XmlDom result,int pageNo) {
        if(pageNo==page) {

            if (result != null) {
                List<XmlDom> list = result.tags("Member");

                ArrayList<Object> allList = new ArrayList<>();
                if (list != null && list.size() > 0) {


                    for (XmlDom e : list) {
                        TextInfo c = new TextInfo();
                        c.name = BooleanUtils.safeString(e.text("Follow"));
                        c.label = BooleanUtils.safeString(e.text("UserName"));
                        c.path = BooleanUtils.safeString(e.text("NickName"));
                        c.value = BooleanUtils.safeString(e.text("HeadUrl"));
                        c.extra = BooleanUtils.safeString(e.text("Phone"));
                        allList.add(c);
                    }

                    ensureMemberAdapter();

                    // Page 0 replaces the list and later pages append. For example, 40 rows on
                    // page 0 give 40 rows with page now 1, and 12 more on page 1 give 52 rows with
                    // page 2 and paging stopped.
                    memberAdapter.setItems(allList, pageNo == 0);

                    if(allList.size()<pageSize){
                        hasMoreMembers=false;
                    }else{
                        hasMoreMembers=true;
                    }

                    // The cached pass leaves page at 0, so the matching network page 0 is still
                    // accepted and replaces the cached rows.
                    if (!cache)
                        page = page + 1;
                } else {
                    // An empty page stops paging. On page 0 it also clears the list, so a group
                    // with no members shows no rows instead of the previous group's members.
                    hasMoreMembers=false;

                    ensureMemberAdapter();

                    memberAdapter.setItems(allList, pageNo==0);
                }



            }
        }
    }


    /**
     * Called once from the constructor, after initContactList. This class leaves it empty.
     */
    @Override
    public void onShown2() {

    }

    public void onPageShown(){
    }




    /**
     * Caches the member row's subviews in the row's tag, so getView does not look them up again on
     * recycled rows.
     */
    private class MemberViewHolder {
        private TextView title;
        private TextView more;
        private ImageView avatar;
        public TextView follow;
    }

    /**
     * Caches the group row's subviews. unread is the badge controlled by newNotifyCount.
     */
    private class GroupViewHolder {
        private TextView title;
        private TextView count;
        public View unread;
    }



    /**
     * After a move, the member is removed from the visible list and the counts are adjusted
     * locally without a reload. For example, moving from a group showing "5" to one showing "2"
     * gives "4" and "3".
     */
    class MoveFriendCallback implements ResultCallback {
        final FriendMenuListener menu;
        final AppInfo target;
        MoveFriendCallback(FriendMenuListener menu,AppInfo target) {
            super();
            this.menu = menu;
            this.target = target;
        }
        @Override
        public void onResult(Object result) {
            menu.owner.memberAdapter.removeItem(menu.friend);
            // Counts are stored as text, so each one is converted with toInt, changed by one and
            // turned back into a String.
            menu.owner.currentGroup.packageName=""+(BooleanUtils.toInt(menu.owner.currentGroup.packageName)-1);
            menu.owner.titleText.setText(menu.owner.currentGroup.category + "  (" + menu.owner.currentGroup.packageName + ")");

            target.packageName=""+(BooleanUtils.toInt(target.packageName)+1);
            menu.owner.groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the member and lowers the current group's count locally, then reloads the groups
     * from the network so every count matches the server.
     */
    class DeleteFriendCallback implements ResultCallback {
        final DeleteFriendListener listener;
        DeleteFriendCallback(DeleteFriendListener listener) {
            super();
            this.listener = listener;
        }
        @Override
        public void onResult(Object result) {
            ContactListWindow owner=listener.menu.owner;
            owner.memberAdapter.removeItem(listener.menu.friend);
            if(owner.currentGroup!=null) {
                owner.currentGroup.packageName=""+(BooleanUtils.toInt(owner.currentGroup.packageName)-1);
                owner.titleText.setText(owner.currentGroup.category + "  (" + owner.currentGroup.packageName + ")");
            }

            owner.reloadGroups();
        }
    }

    /**
     * Only the XmlDom overload acts. It writes the new nickname into the same TextInfo the row
     * shows, redraws, and closes the rename dialog. The Object overload does nothing.
     */
    class RenameFriendCallback implements QQWebApi.ResultHandler {
        final RenameFriendListener listener;
        final String newName;
        final DialogInterface dialog;
        RenameFriendCallback(RenameFriendListener listener,String newName,DialogInterface dialog) {
            this.listener = listener;
            this.newName = newName;
            this.dialog = dialog;
        }


        @Override
        public void onResult(XmlDom result) {
            listener.menu.friend.path =newName;
            listener.menu.owner.memberAdapter.notifyDataSetChanged();
            dialog.cancel();
        }
        @Override
        public void onResult(Object result) {
        }
    }

    /**
     * Confirming removal sends the member's UserName with operation 6 while fans are showing and
     * operation 5 otherwise.
     */
    class DeleteFriendListener implements DialogInterface.OnClickListener {
        final FriendMenuListener menu;
        DeleteFriendListener(FriendMenuListener menu) {
            super();
            this.menu = menu;
        }
        @Override
        public void onClick(DialogInterface dialog,int which) {
            ChatHelper.manageGroup(menu.owner.context,Setting.userName, menu.friend.label,"","",menu.owner.currentCode.equals("myfans")?6:5,new DeleteFriendCallback(this));
        }
    }

    /**
     * Sends the member's UserName with the new nickname. The dialog is closed by
     * RenameFriendCallback, not here.
     */
    class RenameFriendListener implements DialogInterface.OnClickListener {
        final FriendMenuListener menu;
        final EditText input;
        RenameFriendListener(FriendMenuListener menu,EditText input) {
            super();
            this.menu = menu;
            this.input = input;
        }
        @Override
        public void onClick(DialogInterface dialog,int which) {
            final String newName=input.getText().toString();
            QQWebApi.changeNickName(menu.owner.context, menu.friend .label, newName,false, new RenameFriendCallback(this,newName,dialog));
        }
    }


    /**
     * Receives the chosen action from the member menu. Actions other than DELETE_FRIEND and
     * RENAME_FRIEND are group ids from the move submenu.
     */
    class FriendMenuListener extends EventPool.NoOpListener {

        final TextInfo friend;
        final ContactListWindow owner;

        final Object[] options;

        FriendMenuListener(ContactListWindow owner,EventPool pool,TextInfo friend,Object[] options) {
            // NoOpListener is an inner class of EventPool, so its constructor needs an enclosing
            // EventPool instance, supplied through this qualified super call.
            pool.super();
            this.owner=owner;
            this.friend = friend;
            this.options = options;
        }

        @Override
        public void onOperate(EventPool.OperateEvent operateEvent) {
            String acction = operateEvent.getPara().toString();
            if (acction.equals("DELETE_FRIEND")) {
                CommonDialog commonDialog = new CommonDialog(owner.context);
                commonDialog.setIconId(R.drawable.icon_alert);
                commonDialog.setDialogTitle(owner.currentCode.equals("myfans") ? owner.context.getString(R.string.delete_fans) : owner.context.getString(R.string.cancle_attention));
                // The confirmation text puts the member's nickname (path) into a format string
                // chosen by whether fans are showing.
                String format = String.format(owner.context.getString(owner.currentCode.equals("myfans") ? R.string.delete_fans_ensure : R.string.cancle_attention_ensure), friend.path);
                commonDialog.setMessageText(format);
                commonDialog.setConfirmButton(owner.context.getString(R.string.yes), new DeleteFriendListener(this));
                commonDialog.setCancelButton(owner.context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                commonDialog.show();
            } else if (acction.equals("RENAME_FRIEND")) {

                final EditText firstNameEditText = new EditText(owner.context);
                firstNameEditText.setFilters(new InputFilter[]{new CjkLengthFilter(20)});


                CommonDialog dialog = new CommonDialog(owner.context);
                dialog.setIconId(R.drawable.icon_alert);
                dialog.setDialogTitle(owner.context.getString(R.string.rename_friend_tip));
                dialog.setMessageText(owner.context.getString(R.string.InputNewShortcut));
                dialog.setConfirmButton(owner.context.getString(R.string.confirm), new RenameFriendListener(this,firstNameEditText));
                dialog.setCancelButton(owner.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.cancel();
                    }
                });
                dialog.setCustomView(firstNameEditText);
                dialog.show();
            } else {
                // any other action is the id of the group to move the friend to
                for (int i = 0; i < options.length; i++) {
                    AppInfo c = ((AppInfo) owner.groupAdapter.getItem(i));
                    if (options[i] != null && acction.equals(c.label)) {
                        ResultCallback callback = new MoveFriendCallback(this,c);
                        ChatHelper.manageGroup(owner.context,Setting.userName,  friend.label,c.label,"",4,callback);
                        break;
                    }
                }
            }
        }


    }

    /**
     * After a group is deleted, the whole group list is reloaded from the network.
     */
    class DeleteGroupCallback implements ResultCallback {
        final DeleteGroupListener listener;
        DeleteGroupCallback(DeleteGroupListener listener) {
            super();
            this.listener = listener;
        }
        @Override
        public void onResult(Object obj) {
            listener.menu.owner.reloadGroups();
        }
    }

    /**
     * Deletes by group id (label) with operation 0. No member name or new name is sent.
     */
    class DeleteGroupListener implements DialogInterface.OnClickListener {
        final GroupMenuListener menu;
        DeleteGroupListener(GroupMenuListener menu) {
            super();
            this.menu = menu;
        }
        @Override
        public void onClick(DialogInterface dialog,int which) {
            ChatHelper.manageGroup(menu.owner.context,Setting.userName, "",menu.group.label,"",0,new DeleteGroupCallback(this));
        }
    }

    /**
     * Writes the new name into the same AppInfo the row shows and redraws, without a reload.
     */
    class RenameGroupCallback implements ResultCallback {
        final RenameGroupListener listener;
        final String newName;
        RenameGroupCallback(RenameGroupListener listener,String newName) {
            this.listener = listener;
            this.newName = newName;
        }


        @Override
        public void onResult(Object result) {
            listener.menu.group.category = newName;
            listener.menu.owner.groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same checks as creating a group, but every row's name is compared without an
     * emptiness guard. A valid name is sent with operation 2 and the dialog is then closed; a
     * rejected one leaves it open.
     */
    class RenameGroupListener implements DialogInterface.OnClickListener {
        final GroupMenuListener menu;
        final EditText input;
        RenameGroupListener(GroupMenuListener menu,EditText input) {
            super();
            this.menu = menu;
            this.input = input;
        }
        @Override
        public void onClick(DialogInterface dialog,int which) {
            String firstNameUrl=input.getText().toString();


            for(int i=0;i<menu.owner.groupAdapter.getCount();i++) {
                AppInfo appInfo = (AppInfo) menu.owner.groupAdapter.getItem(i);
                if (appInfo.category.equals(firstNameUrl)) {
                    ToastUtils.show(R.string.qq_create_group_fail);
                    return;
                }
            }
            if (TextUtils.isEmpty(firstNameUrl)) {
                ToastUtils.show(R.string.qq_input_group_null);
            } else {
                if (firstNameUrl.equals(menu.owner.getResources().getString(R.string.my_friends))) {
                    ToastUtils.show(R.string.rename_warning);
                    return;
                }
                ResultCallback callback=new RenameGroupCallback(this,firstNameUrl);
                ChatHelper.manageGroup(menu.owner.context,Setting.userName,  "",menu.group.label,firstNameUrl,2,callback);
                dialog.cancel();
            }
        }
    }




    /**
     * Handles the group menu: DELETE_GROUP and RENAME_GROUP open dialogs for this group, and
     * ADD_GROUP opens the create dialog.
     */
    class GroupMenuListener extends EventPool.NoOpListener {

        final AppInfo group;
        final ContactListWindow owner;
        GroupMenuListener(ContactListWindow owner, EventPool pool, AppInfo group) {
            pool.super();
            this.owner=owner;
            this.group = group;
        }

        @Override
        public void onOperate(EventPool.OperateEvent operateEvent) {
            String acction=operateEvent.getPara().toString();
            if(acction.equals("DELETE_GROUP")){

                CommonDialog dialog = new CommonDialog(owner.context);
                dialog.setIconId(R.drawable.icon_alert);
                dialog.setDialogTitle(owner.context.getString(R.string.qq_delete_group));
                dialog.setMessageText(owner.context.getString(R.string.ISDELETEFRIEND));
                dialog.setConfirmButton(owner.context.getString(R.string.yes), new DeleteGroupListener(this));
                dialog.setCancelButton(owner.context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.cancel();
                    }
                });
                dialog.show();

            } else if(acction.equals("RENAME_GROUP")){


                final EditText firstNameEditText = new EditText(owner.context);
                firstNameEditText.setHint(R.string.qq_rename_group_hint);
                firstNameEditText.setFilters(new InputFilter[] { new CjkLengthFilter(20) });



                CommonDialog dialog = new CommonDialog(owner.context);
                dialog.setIconId(R.drawable.icon_alert);
                dialog.setConfirmButton(owner.context.getString(R.string.confirm), new RenameGroupListener(this, firstNameEditText));
                dialog.setCancelButton(owner.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.cancel();
                    }
                });
                dialog.setDialogTitle(owner.context.getString(R.string.qq_rename_group));
                dialog.setCustomView(firstNameEditText);
                dialog.setAutoDismiss(false);
                dialog.show();

            }else if(acction.equals("ADD_GROUP")){

                owner.showCreateGroupDialog();

            }
        }


    }

    /**
     * Because the subscription is sticky, the most recent posted string is delivered again when
     * the window registers, not only strings posted while it is attached. It runs on the main
     * thread, so it can touch the adapters directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void message(String message) {
        if (message.startsWith("getRoomList_")) {
            loadRoomList();
        }else if(message.equals("onHandleJoinUnlimitedGroup")){

            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Registration and unregistration follow attach and detach, so events only reach this window
     * while it is in a window hierarchy.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }
}
