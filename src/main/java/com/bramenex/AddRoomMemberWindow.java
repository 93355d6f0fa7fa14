/*
 * Builds a floating window where the user picks friends from a grouped list into a member list,
 * then submits them to the group identified by groupId. The constructor inflates and styles the
 * layout and wires every listener in initViews. It then calls loadGroups, whose asynchronous
 * result fills the friend adapter. Picking a friend appends it to the shared members list, and
 * tapping a member row removes it again. Confirm joins the chosen user names with commas and sends
 * them through QQWebApi.setMemberGag, reports the outcome through toasts and MemberAddedCallback,
 * and closes the window.
 */
package com.bramenex;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.control.QQWebApi;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddRoomMemberWindow extends SuperWindow {
    private View titleBar;
    private View rootView;
    private MyImageView closeButton;
    private MyImageView hideButton;
    private ExpandableListView friendList;
    private ListView memberList;
    private TextView cancelButton;
    private TextView confirmButton;
    private LoadingDialog loadingDialog;
    private FriendExpandableAdapter friendAdapter;
    private FriendListAdapter memberAdapter;
    private RelativeLayout bottomBar;
    /**
     * Shared by the friend-click listener, the member-row click and confirm; the same list
     * instance is handed to memberAdapter.setItems after every change, so the member list shows
     * exactly this list in order.
     */
    private List<QQBaseInfo> members = new ArrayList();
    /**
     * Holds the list from the most recent group fetch; each new result replaces it rather than
     * merging.
     */
    private List<QQGroupListInfo> groups;
    /**
     * Used twice: to fetch the group list and as the target group when members are submitted.
     */
    private String groupId;

    /**
     * Optional; invoked only when the server reports success (result 1).
     */
    private MemberAddedCallback callback;
    private Context hostContext;

    public void setCallback(MemberAddedCallback callback) {
        this.callback = callback;
    }

    /**
     * str becomes groupId. initViews runs before loadData so friendAdapter exists when the
     * asynchronous group result arrives.
     */
    public AddRoomMemberWindow(Context context, String str, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.hostContext = context;
        this.groupId = str;
        setLayoutParams(layoutParams);
        this.rootView = View.inflate(context, R.layout.qq_room_addmember, this);
        this.titleBar = this.rootView.findViewById(R.id.rl_title);
        this.bottomBar = (RelativeLayout) this.rootView.findViewById(R.id.rl_bottom);
        // Page 0 uses fixed shape drawables; any other page builds a gradient that uses the page
        // number as both of its colors.
        if (Launcher.getInstance(context).getCurrentPage() == 0) {
            this.titleBar.setBackgroundResource(R.drawable.add_friend_shape_top);
            this.bottomBar.setBackgroundResource(R.drawable.add_friend_shape_bottom);
        } else {
            int currentPage = Launcher.getInstance(context).getCurrentPage();
            int[] colors = {currentPage, currentPage};
            // The title bar gets Setting.size6 in the first four radius values and zero in the
            // last four, and the bottom bar gets the reverse, so header and footer round opposite
            // ends.
            this.titleBar.setBackgroundDrawable(ThemeManager.createGradientBackground(colors,
                    new float[]{(float) Setting.size6, (float) Setting.size6, (float) Setting.size6, (float) Setting.size6,
                            (float) 0, (float) 0, (float) 0, (float) 0}));
            this.bottomBar.setBackgroundDrawable(ThemeManager.createGradientBackground(colors,
                    new float[]{(float) 0, (float) 0, (float) 0, (float) 0, (float) Setting.size6,
                            (float) Setting.size6, (float) Setting.size6, (float) Setting.size6}));
        }
        // Making the window clickable and focusable keeps touches on it, and the inherited
        // dragListener on the root view lets it be dragged.
        setClickable(true);
        setFocusable(true);
        this.rootView.setOnTouchListener(dragListener);
        initViews();
        loadData();
    }

    private void dismiss() {
        // Closes by this window's tag: its BaseWindow frame when Launcher opened it, else the window itself on the desktop.
        reportTag();
    }

    private void loadData() {
        loadGroups();
    }

    private void initViews() {
        MyImageView myImageView = (MyImageView) this.rootView.findViewById(R.id.iv_title_photo);
        TextView textView = (TextView) this.rootView.findViewById(R.id.title);
        this.closeButton = (MyImageView) this.rootView.findViewById(R.id.iv_close);
        this.hideButton = (MyImageView) this.rootView.findViewById(R.id.iv_hide);
        this.friendList = (ExpandableListView) this.rootView.findViewById(R.id.lv_fried);
        this.memberList = (ListView) this.rootView.findViewById(R.id.lv_member);
        this.cancelButton = (TextView) this.rootView.findViewById(R.id.button_cancel);
        this.confirmButton = (TextView) this.rootView.findViewById(R.id.button_confirm);
        this.friendAdapter = new FriendExpandableAdapter(this.hostContext, 18, 1);
        this.friendList.setAdapter(this.friendAdapter);
        this.memberAdapter = new FriendListAdapter(this.hostContext);
        this.memberList.setAdapter(this.memberAdapter);
        // Binding the empty members list up front means the member pane starts blank.
        this.memberAdapter.setItems(this.members);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AddRoomMemberWindow.this.dismiss();
            }
        });
        this.hideButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AddRoomMemberWindow.this.dismiss();
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AddRoomMemberWindow.this.dismiss();
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Joins user names with commas, for example members "a" and "b" give "a,b"; the
                // cast holds because only QQUserInfo objects are added by the friend listener.
                Iterator it = AddRoomMemberWindow.this.members.iterator();
                String str = "";
                while (it.hasNext()) {
                    QQUserInfo userInfo = (QQUserInfo) ((QQBaseInfo) it.next());
                    str = TextUtils.isEmpty(str) ? userInfo.getUserName() : str + "," + userInfo.getUserName();
                }
                // With no members selected nothing is sent and the window stays open.
                if (!TextUtils.isEmpty(str)) {
                    // The dialog is created on the first confirm and reused on later ones.
                    if (AddRoomMemberWindow.this.loadingDialog == null) {
                        AddRoomMemberWindow.this.loadingDialog = new LoadingDialog();
                    }
                    AddRoomMemberWindow.this.loadingDialog.show(AddRoomMemberWindow.this.hostContext, true);
                    QQWebApi.setMemberGag(AddRoomMemberWindow.this.hostContext, str, AddRoomMemberWindow.this.groupId,
                            "2", "", new MobileCircleApi.ResultCallback() {
                                public void onSuccess(Object obj) {
                                    // Only the integer 1 counts as success; any other value shows
                                    // the failure toast, and both paths close the window.
                                    if (1 == ((Integer) obj).intValue()) {
                                        if (AddRoomMemberWindow.this.callback != null) {
                                            AddRoomMemberWindow.this.callback.callback();
                                        }
                                        ToastUtils.show(AddRoomMemberWindow.this.hostContext.getString(R.string.add_room_member_success));
                                    } else {
                                        ToastUtils.show(AddRoomMemberWindow.this.hostContext.getString(R.string.add_room_member_fail));
                                    }
                                    AddRoomMemberWindow.this.dismiss();
                                }

                                public void onFailure(String str) {
                                    ToastUtils.show(AddRoomMemberWindow.this.hostContext.getString(R.string.add_room_member_fail));
                                    AddRoomMemberWindow.this.dismiss();
                                }

                                // Cancel only hides the loading dialog and leaves the window open
                                // for another try.
                                public void onCancel(String str) {
                                    AddRoomMemberWindow.this.loadingDialog.dismiss();
                                }

                                public void onStart(String str) {
                                }
                            });
                }
            }
        });
        this.friendAdapter.setListener(new FriendExpandableAdapter.OnFriendClickListener() {
            public void onFriendClick(QQUserInfo qQInfo) {
                // contains relies on QQUserInfo equality, so picking the same friend twice adds it
                // once.
                if (!AddRoomMemberWindow.this.members.contains(qQInfo)) {
                    AddRoomMemberWindow.this.members.add(qQInfo);
                    AddRoomMemberWindow.this.memberAdapter.setItems(AddRoomMemberWindow.this.members);
                }
            }
        });
        this.memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // The position maps directly into members because the member adapter shows that
                // list in the same order.
                AddRoomMemberWindow.this.members.remove(i);
                AddRoomMemberWindow.this.memberAdapter.setItems(AddRoomMemberWindow.this.members);
            }
        });
    }

    /**
     * Can be called again to refresh; each call replaces the friend adapter's groups with the
     * latest result.
     */
    public void loadGroups() {
        QQWebApi.fetchGroupList(this.hostContext, this.groupId, 0, true, new QQWebApi.ResultHandler() {
            public void onResult(XmlDom xmlDom) {
            }

            public void onResult(Object obj) {
                // A null result or a String result is ignored, leaving the current groups in
                // place.
                if (obj != null && !(obj instanceof String)) {
                    if (AddRoomMemberWindow.this.groups != null) {
                        AddRoomMemberWindow.this.groups.clear();
                    }
                    AddRoomMemberWindow.this.friendAdapter.clearGroups();
                    AddRoomMemberWindow.this.groups = (ArrayList) obj;
                    // The list is fetched after clearGroups, so it starts empty and gets one
                    // GroupWrapper per returned group, in the order received.
                    List<FriendExpandableAdapter.GroupWrapper> groups = AddRoomMemberWindow.this.friendAdapter.getGroups();
                    for (int i = 0; i < AddRoomMemberWindow.this.groups.size(); i++) {
                        FriendExpandableAdapter.GroupWrapper groupWrapper = new FriendExpandableAdapter.GroupWrapper();
                        groupWrapper.group = AddRoomMemberWindow.this.groups.get(i);
                        groups.add(groupWrapper);
                    }
                    AddRoomMemberWindow.this.friendAdapter.setGroups(groups);
                    AddRoomMemberWindow.this.friendAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Lets the owner react, for example by refreshing its member list, after a successful add.
     */
    public interface MemberAddedCallback{
        void callback();
    }
}
