/*
 * Shows a draggable window that lists friend and group validation requests in two tabs. Each tab
 * has its own paged list, loaded through QQWebApi.getValidationList and drawn by one shared
 * ValidationAdapter. The texts of the four bottom buttons also serve as the mode state. In normal
 * mode, agree and reject act on every request of the current tab after a confirm dialog
 * (sendBatchRequest). After Edit, they act only on checked items with status 3 (handleFriendBatch,
 * handleRoomBatch). Pull-down resets the current tab's page counter and reloads, and pull-up loads
 * the next page.
 */
package com.bramenex;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.control.QQWebApi;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi.ResultCallback;
import com.bramenex.mobilecircle.entity.Validation;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 验证消息的窗口
 */
public class ValidationView extends SuperWindow implements PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Starts at 0, which matches neither tab, so the first switchTab(1) or switchTab(2) passes its
	 * "already selected" check and triggers a load.
	 */
	private int tabType = 0; // 好友-1，群-2
	/**
	 * Page counters are sent with each list request and advance by one after a page is stored;
	 * pull-down resets the current tab's counter to 0.
	 */
	private int friendPage = 0;// 好友列表分页
	private int roomPage = 0;// 群列表分页
	/**
	 * Sent as the page size with every getValidationList request.
	 */
	private int pageSize = 10;// 每页10条数据
	private View rootView;
	private RelativeLayout titleLayout;
	private RelativeLayout buttonLayout;
	private TextView titleView;
	private TextView friendTab;
	private TextView roomTab;
	private MyImageView closeIcon;
	private MyImageView hideIcon;
	private Button agreeButton;
	private Button rejectButton;
	private Button editButton;
	private Button cancelButton;
	private PullToRefreshListView listView;
	private TextView emptyView;
	private ValidationAdapter listAdapter;
	private Context context30;
	/**
	 * Backing lists handed to the adapter; every change to their items is followed by
	 * setValidations so the list redraws.
	 */
	private ArrayList<Validation> friendList;
	private ArrayList<Validation> roomList;
	private ProgressBar progressBar;
	/**
	 * Select-all state in edit mode; set to false whenever edit mode is entered or left.
	 */
	private boolean allChecked = false;
	/**
	 * Picked in initViews from the launcher's current page and swapped between the two tabs by
	 * switchTab.
	 */
	Drawable tabNormalDrawable;
	Drawable tabSelectedDrawable;

	/**
	 * Inflates the layout into this view and routes touches on the root to the inherited
	 * dragListener so the window can be moved; initViews must run after inflation because it looks
	 * up every child in rootView.
	 */
	public ValidationView(Context context, AbsoluteLayout.LayoutParams params) {
		super(context);
		context30 = context;
		setLayoutParams(params);

		rootView = View.inflate(context, R.layout.qq_message_validation, this);
		setClickable(true);
		setFocusable(true);
		rootView.setOnTouchListener(dragListener);

		initViews();
	}

	
	/**
	 * Sends one batchOperate call applying status (1 agree, 2 reject, as the button handlers pass)
	 * to all requests of the current tab, checked or not.
	 */
	private void sendBatchRequest(final int status){
		String groupID ="";
		if (Launcher.getInstance(context30)!=null && Launcher.getInstance(context30).getQQGroupList() != null) {
			// Only the friend tab sends a group ID, taken from the first entry of the launcher's
			// group list; it stays the empty string when the launcher, its list or that list's
			// first entry is missing.
			if (tabType == 1 && !Launcher.getInstance(context30).getQQGroupList().isEmpty()) {
				groupID = Launcher.getInstance(context30).getQQGroupList().get(0).getGroupID();
			}
		}
		QQWebApi.batchOperate(context30, status, tabType, groupID,
				new ResultCallback() {

					@Override
					public void onStart(String tag) {
						// Null checks guard against replies that arrive after onRemoved has
						// cleared progressBar.
						if(progressBar!=null){
							progressBar.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(String message) {
						ToastUtils.show(R.string.net_error);
					}

					@Override
					public void onCancel(String tag) {
						if(progressBar!=null){
							progressBar.setVisibility(View.GONE);
						}
						
					}

					@Override
					public void onSuccess(Object data) {
						
						// A result of 0 means success; every item in the current tab's list then
						// gets the new status and the adapter is refreshed.
						if ((Integer) data == 0) { // 0表示成功
							if (tabType == 1
									&& friendList != null) {
								
								for (int i = 0; i < friendList.size(); i++) {
									Validation validation = friendList.get(i);
									validation.setStatus(status);
								}
								if (listAdapter == null) {
									listAdapter = new ValidationAdapter(
											context30);
								}
								listAdapter.setValidations(friendList, tabType);

							} else if (tabType == 2
									&& roomList != null) {
								for (int i = 0; i < roomList.size(); i++) {
									Validation validation = roomList.get(i);
									validation.setStatus(status);
								}
								if (listAdapter == null) {
									listAdapter = new ValidationAdapter(
											context30);
								}
								listAdapter.setValidations(roomList, tabType);
							}
						} else { // 非0表示失败
							// The failure toast depends on tab and content: for example, tabType 2
							// with an empty roomList falls through to the generic network error.
							if (tabType == 1
									&& friendList != null && friendList.size()>0) {
								ToastUtils.show(R.string.batch_fail_friends);
							}else if(tabType == 2
									&& roomList != null && roomList.size()>0){
								ToastUtils.show(R.string.batch_fail_room);
							}else{
								ToastUtils.show(R.string.net_error);
							}
						}

					}

				});
	}
	
	/**
	 * Sends one manageFriend request for the friend items that are both checked and at status 3,
	 * and returns at once when there is no launcher instance.
	 */
	private void handleFriendBatch(final int status){
		if(Launcher.getInstance(context30)==null){
			return;
		}
		
		StringBuffer wxids = new StringBuffer();
		StringBuffer names = new StringBuffer();
		StringBuffer groupIndices = new StringBuffer();
		for(int i=0;i<friendList.size();i++){
			Validation validation = friendList.get(i);
			if(validation.getStatus()==3 && validation.isChecked()){
				
				String wxid = validation.getUserName();
				String name = validation.getNickName();
				String groupIndex = validation.getGroupId();
		
				// Each selected item adds one entry to each buffer, with trailing separators kept:
				// items (u1, A, g1) and (u2, B, g2) give "u1,u2,", "A{B{" and "g1,g2,".
				wxids.append(wxid).append(",");
				names.append(name).append("{");
				groupIndices.append(groupIndex).append(",");
				
			}
		}
		
		// With no item selected all buffers stay empty, so no request is sent; the toast and
		// hidden progress bar end the action.
		if(TextUtils.isEmpty(wxids.toString())|| TextUtils.isEmpty(names.toString()) || TextUtils.isEmpty(groupIndices.toString()) ){
			ToastUtils.show(R.string.batch_fail_friends);
			if(progressBar!=null){
				progressBar.setVisibility(View.GONE);
			}
			return;
		}
	
		if(progressBar!=null){
			progressBar.setVisibility(View.VISIBLE);
		}
		QQWebApi.manageFriend(context30, wxids.toString(), names.toString(), groupIndices.toString(),  "", status, false, "", new QQWebApi.ResultHandler() {
			@Override
			public void onResult(XmlDom node) {
					// The XML reply's "success" text is read as an int. A value of 1 gives every
					// checked item the new status and showChecked 1, which makes it no longer
					// toggleable. A value of 2 hides the progress bar and shows a toast.
					int success = BooleanUtils.toInt(node.text("success"));
					if(success==1){
						for (int i = 0; i < friendList.size(); i++) {
							Validation validation = friendList.get(i);
							if(validation.isChecked()){
								validation.setStatus(status);
								validation.setShowChecked(1);
							}
						}
						if (listAdapter == null) {
							listAdapter = new ValidationAdapter(
									context30);
						}
						listAdapter.setValidations(friendList, tabType);
						if(progressBar!=null){
							progressBar.setVisibility(View.GONE);
						}
					}else if(success==2){
						if(progressBar!=null){
							progressBar.setVisibility(View.GONE);
						}
						ToastUtils.show(R.string.reject_all_fail);
					}
					
			}

			@Override
			public void onResult(Object ex) {
				ToastUtils.show(R.string.send_add_request_fail);
			}
		});
	}
	
	
	/**
	 * Works like handleFriendBatch, but sends no names and passes status as a string, for example
	 * 2 becomes "2".
	 */
	private void handleRoomBatch(final int  status){
		StringBuffer wxids = new StringBuffer();
		StringBuffer groupIndices = new StringBuffer();
		for(int i=0;i<roomList.size();i++){
			Validation validation = roomList.get(i);
			if(validation.getStatus()==3 && validation.isChecked()){
				
				String wxid = validation.getUserName();
				String groupId = validation.getGroupId();
				wxids.append(wxid).append(",");
				groupIndices.append(groupId).append(",");
			}
		}
		
		// Nothing selected means no request is sent.
		if(TextUtils.isEmpty(wxids.toString()) || TextUtils.isEmpty(groupIndices.toString())){
			ToastUtils.show(R.string.batch_fail_room);
			return;
		}
		QQWebApi.handleRoomMember(context30, wxids.toString(), groupIndices.toString(),  status+"", new ResultCallback() {
			
			@Override
			public void onCancel(String tag) {
				if(progressBar!=null){
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onSuccess(Object data) {
				// Here a result of 1 means success, unlike batchOperate, where 0 does; a null
				// result takes the failure toast.
				if(data!=null && (Integer)data==1){
					for (int i = 0; i < roomList.size(); i++) {
						Validation validation = roomList.get(i);
						if(validation.isChecked()){
							validation.setStatus(status);
							validation.setShowChecked(1);
						}
					}
					if (listAdapter == null) {
						listAdapter = new ValidationAdapter(
								context30);
					}
					listAdapter.setValidations(roomList, tabType);
				}else{
					ToastUtils.show(R.string.reject_all_fail);
				}
				
			}
			
			@Override
			public void onStart(String tag) {
				if(progressBar!=null){
					progressBar.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onFailure(String message) {
				ToastUtils.show(R.string.net_error);
			}
		});
	}

	private void closeWindow() {
		// The window sits in its BaseWindow frame; closing that by this window's tag removes both and calls onRemoved.
		reportTag();
	}

	/**
	 * Puts the buttons into normal-mode texts. The click handlers compare button texts against
	 * these same strings to decide the mode, so the texts set here and the strings they check must
	 * match.
	 */
	private void refreshButtonTexts() {
		agreeButton.setText(context30.getString(R.string.agree_all));
		rejectButton.setText(context30.getString(R.string.reject_all));
		editButton.setText(context30.getString(R.string.favorite_btn_edit));
		cancelButton.setText(context30.getString(R.string.ButtonClose));
	}

	/**
	 * Collects the views, sizes and themes them, attaches the empty view and adapter, and installs
	 * all click handlers; both lists start empty.
	 */
	private void initViews() {
		friendList = new ArrayList<Validation>();
		roomList = new ArrayList<Validation>();
		MyImageView wechat = (MyImageView) rootView
				.findViewById(R.id.iv_title_photo);
		titleLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_title);
		buttonLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_button);

		titleView = (TextView) rootView.findViewById(R.id.title);
		// Text sizes go through Setting.scaleMedium so they follow the app's scale setting.
		titleView.setTextSize(Setting.scaleMedium(14));
		closeIcon = (MyImageView) rootView.findViewById(R.id.iv_close);
		hideIcon = (MyImageView) rootView.findViewById(R.id.iv_hide);
		friendTab = (TextView) rootView
				.findViewById(R.id.tab_friend_validation);
		roomTab = (TextView) rootView.findViewById(R.id.tab_room_validation);

		friendTab.setTextSize(Setting.scaleMedium(14));
		roomTab.setTextSize(Setting.scaleMedium(14));

		ViewGroup.LayoutParams tabFriendParams = friendTab
				.getLayoutParams();
		tabFriendParams.width = Setting.barSize;
		tabFriendParams.height = Setting.tabHeight;
		friendTab.setLayoutParams(tabFriendParams);

		ViewGroup.LayoutParams tabRoomParams = roomTab
				.getLayoutParams();
		tabRoomParams.width = Setting.barSize;
		tabRoomParams.height = Setting.tabHeight;
		roomTab.setLayoutParams(tabRoomParams);

		ViewGroup.LayoutParams titleLayoutparams = titleLayout
				.getLayoutParams();
		titleLayoutparams.height = Setting.barSize;
		titleLayout.setLayoutParams(titleLayoutparams);

		// Page 0 uses fixed drawables; otherwise the int returned by getCurrentPage is used as a
		// color for both gradient stops.
		if (Launcher.getInstance(context30).getCurrentPage() == 0) {
			titleLayout.setBackgroundResource(R.drawable.qqvalidationtop);
			buttonLayout.setBackgroundResource(R.drawable.add_friend_shape_bottom);
			tabNormalDrawable = context30.getResources().getDrawable(
					R.drawable.qqmaintab);
			tabSelectedDrawable = context30.getResources().getDrawable(
					R.drawable.qqmaintab_over);
		} else {
			int defaultColor = Launcher.getInstance(context30).getCurrentPage();
			int[] colors = {defaultColor, defaultColor};

			float radius = Setting.cornerRadius;
			// Radii come in x,y pairs per corner, so the first four values round only the title's
			// top corners, and bnR rounds only the button bar's bottom corners.
			float[] outerR = new float[] {radius, radius,
					radius, radius, 0f, 0f, 0f, 0f }; // 左上，右上，右下，左下
			titleLayout.setBackgroundDrawable(ThemeManager
					.createGradientBackground(colors, outerR));

			float[] bnR = new float[] { 0f, 0f, 0f, 0f,
					radius, radius, radius, radius }; // 左上，右上，右下，左下
			buttonLayout.setBackgroundDrawable(ThemeManager
					.createGradientBackground(colors, bnR));

			// An all-zero radius array gives the normal tab square corners.
			float[] radii = new float[8];

			tabNormalDrawable = ThemeManager
					.createGradientBackground(colors, radii);
			// The selected tab fades from the theme color at the top to white at the bottom.
			tabSelectedDrawable = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] { defaultColor,
							Color.WHITE });
		}
		roomTab.setBackgroundDrawable(tabNormalDrawable);
		// The friend tab is painted as selected from the start, while tabType is still 0.
		friendTab.setBackgroundDrawable(tabSelectedDrawable);

		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_member);
		agreeButton = (Button) rootView.findViewById(R.id.btn_agree);
		rejectButton = (Button) rootView.findViewById(R.id.btn_reject);
		editButton = (Button) rootView.findViewById(R.id.btn_edit);
		cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);

		agreeButton.setTextSize(Setting.scaleMedium(12));
		rejectButton.setTextSize(Setting.scaleMedium(12));
		editButton.setTextSize(Setting.scaleMedium(12));
		cancelButton.setTextSize(Setting.scaleMedium(12));

		buttonLayout.setPadding(Setting.paddingHorizontal, Setting.paddingVertical,
				Setting.paddingHorizontal, Setting.paddingVertical);
		agreeButton.setPadding(Setting.paddingHorizontal, Setting.paddingVertical,
				Setting.paddingHorizontal, Setting.paddingVertical);
		rejectButton.setPadding(Setting.paddingHorizontal, Setting.paddingVertical,
				Setting.paddingHorizontal, Setting.paddingVertical);
		editButton.setPadding(Setting.paddingHorizontal, Setting.paddingVertical,
				Setting.paddingHorizontal, Setting.paddingVertical);
		cancelButton.setPadding(Setting.paddingHorizontal, Setting.paddingVertical,
				Setting.paddingHorizontal, Setting.paddingVertical);

		progressBar = (ProgressBar) rootView
				.findViewById(R.id.pb_ProgressBar);
		// Hidden until a batch request starts.
		progressBar.setVisibility(View.GONE);

		refreshButtonTexts();
		allChecked = false;
		
		// Shows the loading text until a load fails or returns nothing, which switches it to the
		// no-data text.
		emptyView = new TextView(context30);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setText(R.string.DataLoadingTips);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextSize(Setting.scaleMedium(16));
		emptyView.setVisibility(View.GONE);
		listView.setEmptyView(emptyView);

		listAdapter = new ValidationAdapter(context30);
		listView.setAdapter(listAdapter);
		// This class receives both pull directions through OnRefreshListener2.
		listView.setOnRefreshListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
										int position, long id) {
				position--; // 列表带有下拉刷新头部，位置需减一
				if (tabType == 1
						&& friendList != null
						&& friendList.get(position) != null) { // 消息列表
					Validation validation = friendList.get(position);
					// Only items with showChecked 0 toggle. Edit mode sets that value only for
					// status 3 items, so in normal mode a tap changes nothing.
					if (validation.getShowChecked() == 0) {
						validation
								.setChecked(!validation.isChecked());
						if (listAdapter == null) {
							listAdapter = new ValidationAdapter(
									context30);
						}
						listAdapter.setValidations(friendList, tabType);
					}
					
				}else if(tabType == 2
						&& roomList != null
						&& roomList.get(position)!=null){ //群消息列表
					
					Validation validation = roomList.get(position);
					if (validation.getShowChecked() == 0) {
						validation
								.setChecked(!validation.isChecked());
						if (listAdapter == null) {
							listAdapter = new ValidationAdapter(
									context30);
						}
						listAdapter.setValidations(roomList, tabType);
					}
				}
				
				
			}
		});
		// The close and hide icons both remove the window.
		closeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				closeWindow();
			}
		});
		hideIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});

		friendTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(1);
			}
		});
		roomTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(2);
			}
		});

		// The button's text selects the action. With agree_all (normal mode), confirming the
		// dialog runs sendBatchRequest(1). With qq_validation_agree (edit mode), the checked items
		// go straight to handleFriendBatch or handleRoomBatch, without a dialog.
		agreeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendBatchRequest(1);
					}
				};


				if (agreeButton.getText().toString()
						.equals(context30.getString(R.string.agree_all))) {
					CommonDialog commonDialog = new CommonDialog(context30);
					commonDialog.setDialogTitle(context30.getString(R.string.Tips));
					if(tabType == 1){
						commonDialog.setMessageText(context30.getString(R.string.ensure_argree_friend));
					}else{
						// Any tabType other than 1, including the initial 0, gets the group
						// wording.
						commonDialog.setMessageText(context30.getString(R.string.ensure_agree_room));
					}
					commonDialog.setConfirmButton(context30.getString(R.string.confirm), listener);
					commonDialog.setCancelButton(context30.getString(R.string.cancel),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which){
								dialog.cancel();	
							}
						});
					commonDialog.show();
				} else if (agreeButton.getText().toString()	.equals(context30.getString(R.string.qq_validation_agree))) {
					// The batch runs only when the current tab's list has items; otherwise the
					// click does nothing.
					if(tabType == 1 && friendList != null && friendList.size()>0){
						handleFriendBatch(1);
					}else if(tabType == 2 && roomList !=null && roomList.size()>0){
						handleRoomBatch(1);
					}
				}
			}
		});
		// Mirrors the agree handler with status 2: reject_all confirms and then sends the
		// whole-tab batch, and qq_validation_refuse sends the checked items.
		rejectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendBatchRequest(2);
					}
				};

				if (rejectButton.getText().toString()
						.equals(context30.getString(R.string.reject_all))) {
					CommonDialog commonDialog = new CommonDialog(context30);
					commonDialog.setDialogTitle(context30.getString(R.string.Tips));
					if(tabType == 1){
						commonDialog.setMessageText(context30.getString(R.string.ensure_reject_friend));
					}else{
						commonDialog.setMessageText(context30.getString(R.string.ensure_reject_room));
					}
					commonDialog.setConfirmButton(context30.getString(R.string.confirm), listener);
					commonDialog.setCancelButton(context30.getString(R.string.cancel),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which){
								dialog.cancel();	
							}
						});
					commonDialog.show();
				} else if (rejectButton.getText().toString()
						.equals(context30.getString(R.string.qq_validation_refuse))){
					if(tabType == 1 && friendList != null && friendList.size()>0){
						handleFriendBatch(2);
					}else if(tabType == 2 && roomList != null && roomList.size()>0){
						handleRoomBatch(2);
					}
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
					// The close text marks normal mode, and a click there closes the window. The
					// cancel text marks edit mode, and a click there leaves it.
					if (cancelButton.getText().toString()
							.equals(context30.getString(R.string.ButtonClose))){
						closeWindow();
					}else if (cancelButton.getText().toString()	.equals(context30.getString(R.string.cancel))){
						// Leaving edit mode restores the normal texts and sets showChecked 1 on
						// every item, so taps stop toggling. The checked flags are left as they
						// are.
						allChecked = false;
						cancelButton.setText(context30.getString(R.string.ButtonClose));
						editButton.setText(context30.getString(R.string.favorite_btn_edit));
						agreeButton.setText(context30.getString(R.string.agree_all));
						rejectButton.setText(context30.getString(R.string.reject_all));
						
						if(tabType == 1 && friendList!=null && friendList.size()>0){
							for(int i=0; i<friendList.size();i++){
								Validation validation = friendList.get(i);
								validation.setShowChecked(1);
							}
							if (listAdapter == null) {
								listAdapter = new ValidationAdapter(context30);
							}
							listAdapter.setValidations(friendList, tabType);
						}else if(tabType == 2 && roomList!=null && roomList.size()>0){
							for(int i=0; i<roomList.size();i++){
								Validation validation = roomList.get(i);
								validation.setShowChecked(1);	
							}
							if (listAdapter == null) {
								listAdapter = new ValidationAdapter(context30);
							}
							listAdapter.setValidations(roomList, tabType);
							
						}
	
					}
				

			}
		});
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In normal mode this button enters edit mode: button texts switch, and only
				// status 3 items become toggleable.
				if (cancelButton.getText().toString().equals(context30.getString(R.string.ButtonClose))) {
					allChecked = false;
					cancelButton.setText(context30.getString(R.string.cancel));
					editButton.setText(context30.getString(R.string.selectAll));
					agreeButton.setText(context30.getString(R.string.qq_validation_agree));
					rejectButton.setText(context30.getString(R.string.qq_validation_refuse));
					
					if (tabType == 1
							&& friendList != null && friendList.size()>0) {
						for(int i=0;i<friendList.size();i++){	
							Validation validation = friendList.get(i);
							if(validation.getStatus()==3){
								validation.setShowChecked(0);
							}else{
								validation.setShowChecked(1);
							}
						}
						if (listAdapter == null) {
							listAdapter = new ValidationAdapter(context30);
						}
						listAdapter.setValidations(friendList, tabType);
					}else if(tabType == 2 && roomList !=null && roomList.size()>0){
						for(int i=0;i<roomList.size();i++){	
							Validation validation = roomList.get(i);
							if(validation.getStatus()==3){
								validation.setShowChecked(0);
							}else{
								validation.setShowChecked(1);
							}	
						}
						if (listAdapter == null) {
							listAdapter = new ValidationAdapter(context30);
						}
						listAdapter.setValidations(roomList, tabType);
					}
					
				} else if (cancelButton.getText().toString().equals(context30.getString(R.string.cancel))) {
					// In edit mode it flips select-all, applied only to status 3 items that are
					// toggleable. The label alternates between selectAll and choose_none.
					allChecked = !allChecked;
					
					if(allChecked){
						editButton.setText(context30.getString(R.string.choose_none));
					}else{
						editButton.setText(context30.getString(R.string.selectAll));
					}
					
					if(tabType == 1 && friendList!=null && friendList.size()>0){
						for(int i=0;i<friendList.size();i++){
							Validation validation = friendList.get(i);
							if(validation.getStatus()==3 && validation.getShowChecked()==0){
								validation.setChecked(allChecked);
							}
						}
						if (listAdapter == null) {
							listAdapter = new ValidationAdapter(context30);
						}
						listAdapter.setValidations(friendList, tabType);
					}else if(tabType == 2 && roomList!=null && roomList.size()>0){
						for(int i=0;i<roomList.size();i++){
							Validation validation = roomList.get(i);
							if(validation.getStatus()==3 && validation.getShowChecked()==0){
								validation.setChecked(allChecked);
							}
						}
						if (listAdapter == null) {
							listAdapter = new ValidationAdapter(context30);
						}
						listAdapter.setValidations(roomList, tabType);
					}
					
				}
				
			}
		});
	}


	/**
	 * Does nothing when the tab is already current, so repeated taps do not reload. Otherwise it
	 * recolors and reskins the tabs, shows the cached list at once, and fetches a page only when
	 * that list is still empty.
	 */
	public void switchTab(int tabType) {
		switch (tabType) {
		case 1:
			if (this.tabType != 1) {
				friendTab.setTextColor(Color.parseColor("#000000"));
				roomTab.setTextColor(Color.parseColor("#666666"));
				friendTab.setBackgroundDrawable(tabSelectedDrawable);
				roomTab.setBackgroundDrawable(tabNormalDrawable);
				this.tabType = 1;
				if (listAdapter == null) {
					listAdapter = new ValidationAdapter(context30);
				}
				listAdapter.setValidations(friendList, this.tabType);
				if (friendList.size() == 0) {
					loadValidations(friendPage);
				}// 第一次进这个页面才去加载数据
			}
			break;
		case 2:
			if (this.tabType != 2) {
				friendTab.setTextColor(Color.parseColor("#666666"));
				roomTab.setTextColor(Color.parseColor("#000000"));
				friendTab.setBackgroundDrawable(tabNormalDrawable);
				roomTab.setBackgroundDrawable(tabSelectedDrawable);
				this.tabType = 2;
				if (listAdapter == null) {
					listAdapter = new ValidationAdapter(context30);
				}
				listAdapter.setValidations(roomList, this.tabType);
				if (roomList.size() == 0) {
					loadValidations(roomPage);
				}// 第一次进这个页面才去加载数据
			}
			break;
		default:
			break;
		}


	}

	/**
	 * Loads the next page with the tab's current counter, without resetting it.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		emptyView.setText(R.string.DataLoadingTips);
		if (tabType == 1) {
			loadValidations(friendPage);
		} else {
			loadValidations(roomPage);
		}

	}


	/**
	 * Captures tabType so the reply is stored in the list it was requested for, even if the user
	 * switched tabs meanwhile. The request always uses that tab's page counter; page only decides
	 * whether the list is cleared first. For example, a pull-down sets friendPage to 0: page 0 is
	 * requested, the list is cleared and refilled, and friendPage becomes 1. A later pull-up then
	 * requests page 1 and appends.
	 */
	public void loadValidations(final int page) {
		final int type = tabType;

		QQWebApi.getValidationList(context30, type, type == 1 ? friendPage : roomPage, pageSize,
				new ResultCallback() {
					@Override
					public void onStart(String tag) {
					}

					@Override
					public void onFailure(String message) {
						// A failure turns the loading text into no-data and shows a network toast.
						emptyView.setText(R.string.text_nodata);
						ToastUtils.show(R.string.net_error);
					}

					@Override
					public void onCancel(String tag) {
						// Ends the pull-to-refresh indicator when the request is cancelled.
						listView.onRefreshComplete();
					}

					@Override
					public void onSuccess(Object data) {
						ArrayList<Validation> manageFriends = (ArrayList<Validation>) data;
						
						// If edit mode is active when the reply arrives, new status 3 items become
						// toggleable and take the current select-all state.
						if (cancelButton.getText().toString().equals(context30.getString(R.string.cancel))) {
							for(int i=0;i<manageFriends.size();i++){	
								Validation validation = manageFriends.get(i);
								if(validation.getStatus()==3){
									validation.setShowChecked(0);
									validation.setChecked(allChecked);
								}
							}
						}
						// If the tab changed while loading, the page is stored and its counter
						// advanced without touching the adapter. It appears when the user switches
						// back.
						if (type != tabType) {
							if (type == 1) {
								if (page == 0) {
									friendList.clear();
								}
								friendList.addAll(manageFriends);
								friendPage++;
							} else {
								if (page == 0) {
									roomList.clear();
								}
								roomList.addAll(manageFriends);
								roomPage++;
							}
						} else {
							// On the same tab, only a non-empty reply replaces or extends the list
							// and advances the counter. An empty reply keeps both and shows the
							// no-data text.
							if (manageFriends != null && manageFriends.size() > 0) {
								if (tabType == 1) {
									if (page == 0) {
										friendList.clear();
									}
									friendList.addAll(manageFriends);
									if (listAdapter == null) {
										listAdapter = new ValidationAdapter(context30);
									}
									listAdapter.setValidations(friendList, tabType);
									friendPage++;
								} else {
									if (page == 0) {
										roomList.clear();
									}
									roomList.addAll(manageFriends);
									if (listAdapter == null) {
										listAdapter = new ValidationAdapter(context30);
									}
									listAdapter.setValidations(roomList, tabType);
									roomPage++;
								}
							} else {
								emptyView.setText(R.string.text_nodata);
							}
						}
					}
				});
	}
	

	/**
	 * Resets the current tab's counter to 0, so the reply replaces that list instead of appending
	 * to it.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		emptyView.setText(R.string.DataLoadingTips);
		if (tabType == 1) {
			friendPage = 0;
			loadValidations(friendPage);
		} else {
			roomPage = 0;
			loadValidations(roomPage);
		}
	}


	/**
	 * If the adapter reports a change, the launcher's main window is hidden. Afterwards both lists
	 * are emptied and every view reference is dropped, so no method of this window should run
	 * after removal.
	 */
	@Override
	public void onRemoved() {
		super.onRemoved();
		if(listAdapter!=null && listAdapter.isChanged() && Launcher.getInstance(context30)!=null){
			Launcher.getInstance(context30).hideQQMainWnd();
		}
		
		if (roomList != null) {
			roomList.clear();
		}
		if (friendList != null) {
			friendList.clear();
		}

		friendList = null;
		roomList = null;
		emptyView = null;
		agreeButton = null;
		rejectButton = null;
		editButton = null;
		cancelButton = null;
		titleView = null;
		closeIcon = null;
		hideIcon = null;
		friendTab = null;
		roomTab = null;
		listView = null;
		progressBar = null;
		rootView = null;
		listAdapter = null;

	}


}
