/*
 * Backs an expandable list of contact groups, where each group header shows its title with an
 * online/total count and each child row shows a contact or group entry with its icon. The groups
 * list is the single shared state: setGroups, getGroups and clearGroups replace, expose or empty
 * it, and every getter and view builder indexes into it by position. Tapping a child row either
 * opens a chat window or hands the contact to the registered listener, depending on mode. A long
 * press builds a MenuPanel whose callback deletes, renames or moves the contact, and a move
 * mutates the groups list in place before telling the server.
 */
package com.bramenex;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.QQWebApi;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.ixvaria.CjkLengthFilter;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;

class FriendExpandableAdapter extends BaseExpandableListAdapter {

	    private Context context;
	    private OnFriendClickListener listener;
	    /**
	     * Starts empty so the count and view methods work before setGroups is called. setGroups
	     * stores the caller's list itself, so outside changes to that list show up here.
	     */
	    private List<GroupWrapper> groups = new ArrayList<GroupWrapper>();
	    private LayoutInflater inflater;
	    /**
	     * Selects what a child-row tap does: 0 opens a chat window, 1 calls the listener, and any
	     * other value makes a tap do nothing.
	     */
	    private int mode;
	    
	    /**
	     * Holds one group; the group's getUserInfoList supplies the child rows for that position.
	     */
	    static class GroupWrapper {
	    	QQGroupListInfo group;
	    }
	    
	    public interface OnFriendClickListener {
	        void onFriendClick(QQUserInfo friendInfo);
	    }

	    FriendExpandableAdapter(Context context, int listId, int mode) {
	        this.context = context;
	        this.mode = mode;
	        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    @Override
	    public boolean hasStableIds() {
	        return false;
	    }

	    /**
	     * Assumes both positions are in range; an out-of-range index throws from the backing
	     * lists.
	     */
	    @Override
	    public Object getChild(int groupPosition, int childPosition) {
	        return groups.get(groupPosition).group.getUserInfoList().get(childPosition);
	    }

	    /**
	     * Ids are just positions, which matches hasStableIds returning false; they change whenever
	     * entries are moved or removed.
	     */
	    @Override
	    public long getChildId(int groupPosition, int childPosition) {
	        return childPosition;
	    }

	    @Override
	    public int getChildrenCount(int groupPosition) {
	        return groups.get(groupPosition).group.getUserInfoList().size();
	    }

	    /**
	     * Used for both child rows and group headers, since both layouts expose item_text and
	     * item_image.
	     */
	    private class ChildViewHolder {
	        TextView text;
	        MyImageView image;
	    }

	    @Override
	    public View getChildView(int groupPosition, int childPosition,
	                             boolean isLastChild, View convertView, ViewGroup parent) {
	        final ChildViewHolder holder;
	        if (convertView == null) {
	        	convertView = View.inflate(context, R.layout.qq_listview_item, null);
	            holder = new ChildViewHolder();
	            holder.image = (MyImageView) convertView.findViewById(R.id.item_image);
	            holder.text = (TextView) convertView.findViewById(R.id.item_text);
	            // Sizing runs only when a row is inflated. Recycled rows keep these settings.
	            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Setting.size40));
	            holder.text.setTextSize(Setting.scaleMedium(10));
	            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
	            lp.height=Setting.size25;
	            lp.width=lp.height;
	            holder.image.setLayoutParams(lp);
	            convertView.setTag(holder);
	        } else {
	            holder = (ChildViewHolder) convertView.getTag();
	        }
			// The cast assumes each child entry is a QQBaseInfo; entries that are not QQUserInfo
			// are handled below as QQGroupListInfo.
			final QQBaseInfo friend = (QQBaseInfo) getChild(groupPosition, childPosition);
			if (friend != null) {

				if (friend instanceof QQUserInfo) {
					QQUserInfo info = (QQUserInfo) friend;
					// An empty title falls back to the user name, and a non-empty nearest message
					// is added on a second line, e.g. title "" and user name "u1" with message
					// "hi" gives "u1\nhi".
					if(TextUtils.isEmpty(info.getTitle())){
						holder.text.setText(info.getUserName()+ (TextUtils.isEmpty(friend.getNearestMsg()) ? "" : "\n"+friend.getNearestMsg()));
					}else{
						holder.text.setText(friend.getTitle()+ (TextUtils.isEmpty(friend.getNearestMsg()) ? "" : "\n"+friend.getNearestMsg()));
					}
					// Status 0 is treated as online here and in countOnline: it gets the login
					// placeholder and no graying, while any other status gets the logged-out
					// placeholder and a grayed icon.
					if (((QQUserInfo) friend).getStatus() == 0) {
						GlideUtil.loadGrayable(context, info.getIcon(), R.drawable.qq_login,false,holder.image);
					} else {
						GlideUtil.loadGrayable(context, info.getIcon(), R.drawable.qq_unlogin,true,holder.image);
					}
				}else{
					holder.text.setText(friend.getTitle());
					GlideUtil.loadGrayable(context, ((QQGroupListInfo)friend).getHeadUrl(), R.drawable.bg_group_default_icon, false, holder.image);
				}
			}
	        // Listeners are set again on every call because a recycled row may now show a
	        // different entry; the closures capture this row's friend and group position.
	        convertView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (mode == 0) {
	                	if (friend instanceof QQUserInfo) { 
			                if (Launcher.getInstance(context) != null) {
			                	Launcher.getInstance(context).openQQChatWindowFor(Setting.userName, friend);
						    }
						 }
	                } else if (mode == 1) {
	                    if (listener != null && friend instanceof QQUserInfo) {
	                    	listener.onFriendClick((QQUserInfo)friend);
	                    }
	                }
	            }
	        });
	        // Long press opens the menu for any entry, but the menu callback only acts on
	        // QQUserInfo entries.
	        convertView.setOnLongClickListener(new View.OnLongClickListener() {
	            @Override
	            public boolean onLongClick(View v) {
					showFriendMenu(friend,groupPosition);
	                return true;
	            }
	        });
	        return convertView;
	    }
	    
		    @Override
		    public int getGroupCount() {
		        return groups.size();
		    }

		    @Override
		    public QQGroupListInfo getGroup(int groupPosition) {
		        return groups.get(groupPosition).group;
		    }

		    @Override
		    public long getGroupId(int groupPosition) {
		        return groupPosition;
		    }

		    @Override
		    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		        final ChildViewHolder holder;
		        // Like child rows, the header is sized only on inflation; recycled headers keep
		        // the earlier sizing.
		        if (convertView == null) {
		            holder = new ChildViewHolder();
		            convertView=inflater.inflate(R.layout.qq_group_categroy,null);

		            holder.text = (TextView) convertView.findViewById(R.id.item_text);
		            holder.image = (MyImageView) convertView.findViewById(R.id.item_image);
		            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Setting.size45));
			        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
			        lp.height=Setting.size15;
			        lp.width=lp.height;
			        holder.image.setLayoutParams(lp);
						holder.text.setTextSize(Setting.scaleMedium(14));
						convertView.setTag(holder);
		        } else {
		            holder = (ChildViewHolder) convertView.getTag();
		        }
		        // Stores the group position under the item_image key so code holding only the
		        // header view can recover which group it belongs to.
		        convertView.setTag(R.id.item_image, Integer.valueOf(groupPosition));
		        // A header reads title(online/total), e.g. a title "Friends" with 3 of 5 members
		        // at status 0 shows "Friends(3/5)". A null title leaves the header text empty,
		        // with no counts.
		        holder.text.setText(getGroup(groupPosition).getTitle()==null?"":getGroup(groupPosition).getTitle()+"("+countOnline(groupPosition)+"/"+groups.get(groupPosition).group.getUserInfoList().size()+")");
		        // The arrow image points right when the group is collapsed and down when it is
		        // expanded.
		        if(!isExpanded)//收缩了
		        	holder.image.setBackgroundResource(R.drawable.qqmainright);
		        else
		        	holder.image.setBackgroundResource(R.drawable.qqmaindown);
		        return convertView;
		    }

		    @Override
		    public boolean isChildSelectable(int groupPosition, int childPosition) {
		        return true;
		    }
		    
	    /**
	     * Neither this nor setGroups calls notifyDataSetChanged, so the list view refreshes only
	     * when that is called separately.
	     */
	    void clearGroups(){
	    	groups.clear();
	    }

	    public void setListener(OnFriendClickListener listener) {
	        this.listener = listener;
	    }
	    
	    List<GroupWrapper> getGroups(){
	    	return groups;
	    }
	    
	    /**
	     * A null argument is replaced with a new empty list, so groups is never null afterwards.
	     */
	    void setGroups(List<GroupWrapper> groups){
	    	this.groups = groups;
	    	if (groups == null) {
				this.groups = new ArrayList<GroupWrapper>();
			}
	    }
	    
	    // Non-user entries always count as online
	    private int countOnline(int groupPosition){
	    	List<? extends QQBaseInfo> members = groups.get(groupPosition).group.getUserInfoList();
	    	int n = 0;
	    	if(members != null){
	    		for (int i = 0; i < members.size(); i++) {
					QQBaseInfo info = members.get(i);
					if(info instanceof QQUserInfo){
						QQUserInfo user = ((QQUserInfo)info);
			    		if(user.getStatus() == 0){	    	
			    			n++;
			    		}
					}else{
						n++;
					}
				}
	    	}
	    	return n;
	    }
	    
	    /**
	     * Each submenu entry is "title:title", so the text and the value sent back are both the
	     * group's title. The move logic below depends on this, because it finds the target group
	     * by comparing the returned command with each title.
	     */
	    private void showFriendMenu(final QQBaseInfo info,final int groupPosition){
	    	Object[] child = new Object[groups.size()];
	    	for (int i = 0; i < groups.size(); i++) {
	    		QQBaseInfo gr = groups.get(i).group;
	    		child[i] = gr.getTitle()+":"+gr.getTitle();
			}
			Object[] menuData = new Object[] {
					new Object[] {// "MenuText:MenuValue" followed by the submenu entries
							context.getString(R.string.qq_move_group) + ":MOVE_GROUP",child },
					context.getString(R.string.qq_delete_friend) + ":DELETE_FRIEND",
					context.getString(R.string.qq_rename_friend) + ":RENAME_FRIEND", };//重命名好友;
			final Object[] child1 = child;
			try {
				MenuPanel mp = new MenuPanel(context, menuData);
				mp.setTag("MenuPanel_1");
				// The callback returns at once for entries that are not QQUserInfo, so deleting,
				// renaming and moving apply only to contacts.
				mp.setListener(new EventPool().new NoOpListener() {
					@Override
					public void onOperate(EventPool.OperateEvent ae1) {
						if (!(info instanceof QQUserInfo)) {
							return;
						}
						String cmd;
						String infoString = ae1.getPara().toString();
						cmd = infoString;

						final QQUserInfo info2 = (QQUserInfo) info;

						if (cmd.equals("DELETE_FRIEND")) {
							// Auto dismiss is off, so the confirm dialog stays open until a
							// callback cancels it. The delete success handler removes the
							// contact's item from the Launcher and then cancels the dialog; the
							// error handler does nothing, so the dialog stays up.
							CommonDialog dialog = new CommonDialog(context);
							dialog.setIconId(R.drawable.icon_alert);
							dialog.setDialogTitle(context.getString(R.string.delete_friend_tip));
							dialog.setMessageText(context.getString(R.string.ISDELETEFRIEND));
							dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(final DialogInterface di, int which) {
											QQWebApi.manageFriend(context, info2.getUserName(), info2.getNickName(), "", "", 3, false, "",
											new QQWebApi.ResultHandler(){
												@Override
												public void onResult(XmlDom xml) {//删除好友成功

												if (Launcher.getInstance(context) != null) {
													Launcher.getInstance(context).deleteOtherItem(info2.getUserName());
												}
												di.cancel();
												}

												@Override
												public void onResult(Object errorMsg) {

												}

									});
                                        }
                                    });
                            dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            di.cancel();
                                        }
                                    });
                                dialog.setAutoDismiss(false);
                                dialog.show();

                            } else if (cmd.equals("MOVE_GROUP")) {
                                // the chosen target group's title arrives as the command instead
                            } else if (cmd.equals("RENAME_FRIEND")) {// 重命名好友

                                // The edit box is limited by CjkLengthFilter with a limit of 20
                                // and becomes the dialog's custom view.
                                final EditText edit = new EditText(context);
                                edit.setFilters(new InputFilter[]{new CjkLengthFilter(20)});
                                CommonDialog dialog = new CommonDialog(context);
                                dialog.setIconId(R.drawable.icon_alert);
                                dialog.setDialogTitle(context.getString(R.string.rename_friend_tip));
                                dialog.setMessageText(context.getString(R.string.InputNewShortcut));
                                dialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface di, int which) {
                                                // The new nickname is stored locally only after the
                                                // server reports success, and the updated info is
                                                // then pushed to the Launcher. A failed call leaves
                                                // the old nickname and keeps the dialog open.
                                                final String newNick = edit.getText().toString();
                                                QQWebApi.changeNickName(context, info2.getUserName(), newNick, false,
                                                        new QQWebApi.ResultHandler() {
                                                            @Override
                                                            public void onResult(final XmlDom xml) {
                                                                info2.setNickName(newNick);
                                                                if (Launcher.getInstance(context) != null) {
                                                                    Launcher.getInstance(context).sendQQUserInfo(info2);
                                                                }
                                                                di.cancel();
                                                            }

                                                            @Override
                                                            public void onResult(Object networkReport) {

                                                            }
                                                        });
                                            }
                                        });
                                dialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int which) {
                                                di.cancel();
                                            }
                                        });
                                dialog.setCustomView(edit);
                                dialog.setAutoDismiss(false);
                                dialog.show();
                            }
                        // Runs after any command: the command is compared with every group title,
                        // and the first group whose title equals it becomes the move target. If
                        // two groups share a title, the earlier one wins because of the break.
                        boolean modified = false;
                        for (int i = 0; i < child1.length; i++) {
                            QQGroupListInfo cri = groups.get(i).group;
                            modified = false;
                            if (cmd.equals(cri.getTitle())) {
                                modified = true;
                            }
                            if (modified) {
                                QQGroupListInfo source = null;
                                // The contact is removed from its current group only when that
                                // group still exists at groupPosition and has members; otherwise
                                // it is only added to the target.
                                if (groups.size() > groupPosition && groups.get(groupPosition).group.getUserInfoList() != null && groups.get(groupPosition).group.getUserInfoList().size() > 0) {
                                    source = groups.get(groupPosition).group;
                                    groups.get(groupPosition).group.getUserInfoList().remove(info);
                                }

                                ((ArrayList<QQBaseInfo>) cri.getUserInfoList()).add(0, info);// 还要移动到该群组
                                // The UI is refreshed before the server call, and both result
                                // handlers are empty, so a failed move on the server is not
                                // reverted locally.
                                notifyDataSetChanged();

                                // The source id is the id of the group the friend was shown in.
                                QQWebApi.moveGroup(context, info2.getUserName(), source != null ? source.getGroupID() : info2.getGroupID(), groups.get(i).group.getGroupID(), false,
                                        new QQWebApi.ResultHandler() {
                                            @Override
                                            public void onResult(XmlDom xml) {
                                            }

                                            @Override
                                            public void onResult(Object networkReport) {

                                            }
                                        });
                                break;
                            }
                        }
                    }
                });
                // The panel only appears if a Launcher instance exists; any exception while
                // building or showing the menu is caught and ignored.
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).desktopLayout.addView(mp);
                }
            } catch (Exception e) {
            }
        }

}
