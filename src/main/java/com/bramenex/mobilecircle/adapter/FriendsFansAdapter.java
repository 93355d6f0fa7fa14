/*
 * Shows a following or fans list of UserEntity rows. Each row has a name, a head image, a theme or
 * fan count chosen by type, a signature or a follow reward, and an action button whose label and
 * color follow the relationship value. The button opens a private chat for mutual followers, or
 * follows the user through addFriend. When the addFriend callback fires, it moves the entity's
 * relationship forward, restyles the button and credits any reward beans to the current user.
 * Relationship state lives in the UserEntity objects of the constructor's list, so a change made
 * in addFriend shows again whenever the row is rebound.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.QQUserInfo;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.HostWindow;
import com.bramenex.mobilecircle.entity.UserEntity;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.CommonDialog;
import com.sollanix.mobiletool.BooleanUtils;
import com.bramenex.mobilecircle.tool.StringUtils;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * @ClassName: FriendsFansAdapter (关注和粉丝列表适配器)
 */
public class FriendsFansAdapter extends SafeAdapter {
	private Context context;
	private ArrayList<UserEntity> users;
	/**
	 * Chooses the count shown in fansNumText: 1 shows the theme count, and 2 or 3 show the fan
	 * count.
	 */
	private int type;

	public FriendsFansAdapter(Context context, ArrayList<UserEntity> users,
			int type) {
		this.context = context;
		this.users = users;
		this.type = type;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new FriendViewHolder();
			view = View.inflate(context, R.layout.friends_fans_list_item, null);
			holder.headImage = ((ImageView) view
					.findViewById(R.id.iv_friends_head));
			holder.nameText = ((TextView) view
					.findViewById(R.id.tv_friends_name));
			holder.fansNumText = ((TextView) view
					.findViewById(R.id.tv_fans_num));
			holder.signText = ((TextView) view
					.findViewById(R.id.tv_friends_sign));
			holder.actionText = ((TextView) view.findViewById(R.id.tv_click));
			// mutate gives this row's background its own drawable state, so the setStroke calls in
			// updateActionButton recolor only this button and not other views that share the same
			// background resource.
			holder.actionText.getBackground().mutate();
			view.setTag(holder);
		} else {
			holder = (FriendViewHolder) convertView.getTag();
			view = convertView;
		}
		
		final UserEntity entity = users.get(position);
		// A blank nickname falls back to the account name.
		if (StringUtils.isBlank(entity.getNickName())) {
			holder.nameText.setText(entity.getName());
		} else {
			holder.nameText.setText(entity.getNickName());
		}
		GlideUtil.loadCropped(this.context, entity.getHeadUrl(), holder.headImage, R.drawable.icon);
		
		// The reward line replaces the signature only when the user offers beans and is not yet
		// followed (relationship 2 or 4); for 50 beans the text is attention_get, then 50, then
		// magicbean.
		if (entity.getObtainBean() != 0 && ((entity.getRelationship() == 2 || entity.getRelationship() == 4))) {
			Drawable moneyDrawable = context.getResources().getDrawable(R.drawable.red_packets);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first.
			moneyDrawable.setBounds(0, 0, moneyDrawable.getMinimumWidth(), moneyDrawable.getMinimumHeight());  
			holder.signText.setCompoundDrawables(moneyDrawable, null, null, null);
			holder.signText.setCompoundDrawablePadding(dpToPx(5));
			holder.signText.setText(context.getString(R.string.attention_get)+entity.getObtainBean()+context.getString(R.string.magicbean));
		}else {
			// The icon is cleared explicitly because a recycled row may still carry it from an
			// earlier reward row.
			holder.signText.setCompoundDrawables(null, null, null, null);
			if (StringUtils.isBlank(entity.getSign())) {
				holder.signText.setText(context.getString(R.string.no_sign));
			} else {
				holder.signText.setText(entity.getSign());
			}
		}
		
		// 根据关注关系显示关注按键状态(1 已关注, 3 互相关注, 2/4 未关注)
		if (Setting.loadUserInfo(context).UserName.equals(entity.getName())) {
			// INVISIBLE keeps the button's space, so the current user's own row stays aligned with
			// the others; only its count is filled in.
			holder.actionText.setVisibility(View.INVISIBLE);
			if (1 == type) {
				holder.fansNumText.setText(entity.getThemeNum()
						+ context.getString(R.string.num_themes));
			} else if (2 == type || 3 == type) {
				holder.fansNumText.setText(entity.getFansNum()
						+ context.getString(R.string.num_fans));
			}
		} else {
			holder.actionText.setVisibility(View.VISIBLE);
			if (1 == type) {
				holder.fansNumText.setText(entity.getThemeNum()
						+ context.getString(R.string.num_themes));
				 updateActionButton(holder, entity.getRelationship());
			} else if (2 == type || 3 == type) {
				holder.fansNumText.setText(entity.getFansNum()
						+ context.getString(R.string.num_fans));
				 updateActionButton(holder, entity.getRelationship());
			}
		}

		// 处理列表中用户头像的click事件，跳转到该用户的主页
		holder.headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no user name set, the login screen is shown instead of any homepage.
				if (Setting.isUserNameSet()) {
					if (!Setting.loadUserInfo(context).UserName.equals(entity.getName())) {
						Launcher.getInstance(context).openWindow(
								new HostWindow(context, entity.getName(),
										((Launcher) context).createWindowLayoutParams()),
								"FriendViewControl", context
										.getString(R.string.personal_homepage),
								"");
					}
				} else {
					// 未登录，跳转到登录界面
					MobileToolUtils.showLogin(context);
				}
			}
		});

		// A final copy lets the click listener pass this bind's holder on to handleRelationClick.
		final FriendViewHolder finalHolder = holder;
		holder.actionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!entity.getName().equals(Setting.loadUserInfo(context).UserName)) {
					handleRelationClick(finalHolder,entity);
				}
			}
		});

		return view;
	}
	

	/**
	 * 处理点击事件
	 * @param holder
	 * @param entity
	 */
	private void handleRelationClick(final FriendViewHolder holder, final UserEntity entity) {
		// Relationship 3 opens a private chat, 1 asks for confirmation before following again, and
		// 2 or 4 follow at once; with no user name set, nothing happens on this path.
		if (entity.getRelationship() == 3) {
			// 发私信
			if (Setting.isUserNameSet()) {
				QQUserInfo uinfo = new QQUserInfo();
				// A missing name, nickname or head URL becomes an empty string before the chat
				// window receives it.
				uinfo.setUserName(null == entity.getName() ? "" : entity
						.getName());
				uinfo.setNickName(null == entity.getNickName() ? "" : entity
						.getNickName());
				uinfo.setIcon(null == entity.getHeadUrl() ? "" : entity
						.getHeadUrl());
				if (Launcher.getInstance(context) != null)
					Launcher.getInstance(context).openQQChatWindowFor(Setting.userName, uinfo);
			}
		} else if (entity.getRelationship() == 2 || entity.getRelationship() == 4||entity.getRelationship() == 1
				) {
			// 关注好友
			if (Setting.isUserNameSet()) {
				if (entity.getRelationship() == 1) {
					String message = "";
					// The bean variant of the prompt is used only when both the red packet id and
					// the bean amount are non-zero.
					if (entity.getRedPacketId() != 0&&entity.getObtainBean()!=0) {
						message = context.getString(R.string.add_again_bean);
					}else {
						message =context.getString(R.string.add_again);
					}
					CommonDialog dialog = new CommonDialog(context);
					dialog.setDialogTitle(context.getString(R.string.Tips));
					dialog.setMessageText(message);
					dialog.setConfirmButton(context.getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface arg0, int arg1) {
									addFriend(holder, entity);
								}
							});
					dialog.setCancelButton(context.getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.cancel();
								}
							});
					dialog.show();
				} else {
					addFriend(holder, entity);
				}
			}
		}
	}
	
	
	
	/**
	 * 根据用户的关注状态更新关注按键的状态
	 * @param holder
	 * @param relationship
	 */
	private void updateActionButton(FriendViewHolder holder,int relationship) {
		// Each branch sets the label, a 2-pixel stroke color and the text color together; a
		// relationship value outside 1 to 4 leaves the button as it was.
		if (relationship == 3) {
			// 聊天
			int color = Color.parseColor("#01a8f0");
			((GradientDrawable) holder.actionText.getBackground())
					.setStroke(2, color);
			holder.actionText.setText(context
					.getString(R.string.send_message));
			holder.actionText.setTextColor(color);
		} else if (relationship == 2 || relationship == 4) {
			// 关注
			holder.actionText.setText(context.getString(R.string.attention_add));
			int focus = Color.parseColor("#17bc1b");
			((GradientDrawable) holder.actionText.getBackground())
					.setStroke(2, focus);
			holder.actionText.setTextColor(focus);
		} else if(relationship == 1) {
			// 已关注
			holder.actionText.setText(context.getString(R.string.attention_had));
			int color = Color.parseColor("#808080");
			((GradientDrawable) holder.actionText.getBackground())
					.setStroke(2, color);
			holder.actionText.setTextColor(color);
		}
	}
	
	
	/**
	 * 将dp转换成px
	 * @param value
	 * @return
	 */
	private int dpToPx(float value) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5
		// + 0.5 = 8 px, and at density 2 gives 10.5, truncated to 10 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (value * scale + 0.5f);
	}

	
	/**
	 * 新增好友
	 * @param holder
	 * @param entity
	 */
	private void addFriend(final FriendViewHolder holder,final UserEntity entity) {
		
		
		// The callback does not inspect result; each time it runs, it applies the follow locally.
		AppIntents.postWithCallback(context, entity.getName(), new ResultCallback() {
			
			@Override
			public void onResult(Object result) {
				
				// Following turns 2 into 3 (mutual) and 4 into 1 (followed); a re-follow from 1
				// keeps 1.
				if (entity.getRelationship() == 2) {
					entity.setRelationship(3);
				} else if (entity.getRelationship() == 4) {
					entity.setRelationship(1);
				}
				updateActionButton(holder,entity.getRelationship());
				
				// The reward is added to MoBi and saved through Setting before the event is
				// posted, so the stored total already includes it when the event goes out.
				if (entity.getObtainBean() != 0) {
					Setting.getCurrentUser().MoBi = Setting.getCurrentUser().MoBi + entity.getObtainBean();
					Setting.saveUserInfo(Setting.getCurrentUser());
					EventBus.getDefault().post("RERESHUSERINFO_SUCCESS");
				}
			}
		});
		
	}

	/**
	 * 列表项视图缓存
	 */
	static class FriendViewHolder {
		ImageView headImage;
		TextView nameText;
		TextView fansNumText;
		TextView signText;
		/**
		 * Action button whose label and stroke follow the relationship; its background is a
		 * mutated GradientDrawable.
		 */
		TextView actionText;
	}
}
