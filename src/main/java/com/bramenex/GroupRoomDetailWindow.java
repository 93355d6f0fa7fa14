/*
 * A desktop window that shows a group room's details (title, memo, size, head photo and join rule)
 * and lets permitted users change them. The constructor stores the group info and result callback
 * and themes the title and bottom bars from the launcher's current page. It sets canEdit when
 * getIdEntity() is above 0, and initView then fills the views from groupInfo and wires the
 * controls. Rule changes write straight into groupInfo. The other fields are copied in by
 * saveRoom, which sends the room to updateRoomDetail and, on a result of "0", closes the window
 * and passes groupInfo to the callback. Only getIdEntity() == 2 shows the dismiss action and opens
 * the size menu. Every close path goes through removeSelf.
 */
package com.bramenex;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.QQWebApi;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.ixvaria.CjkLengthFilter;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.MyImageView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

public class GroupRoomDetailWindow extends SuperWindow
{
	private QQGroupListInfo groupInfo;
	private View rootView;
	private TextView titleText;
	private TextView dismissText;
	private TextView nextButton;
	private TextView scaleText;
	private EditText nameEdit;
	private EditText memoEdit;
	private TextView updatePhotoText;
	private TextView closeButton;
	private MyImageView closeIcon;
	private MyImageView hideIcon;
	private MyImageView headImage;
	private RadioButton radioAll;
	private RadioGroup ruleGroup;
	private RadioButton radioTest;
	private View titleBar;
	private RelativeLayout bottomBar;

	/**
	 * Stays empty until the image picker returns a result; saveRoom uses that emptiness to decide
	 * whether the head photo changes.
	 */
	private String photoUrl = "";
	private ResultCallback saveCallback;
	private Context windowContext;
	/**
	 * Decided once in the constructor. When false, initView hides the save button and blocks input
	 * on the edit fields and radio buttons.
	 */
	private boolean canEdit = false;

	public GroupRoomDetailWindow(final Context context, QQGroupListInfo info, AbsoluteLayout.LayoutParams params, ResultCallback resultCallback)
	{
		super(context);
		windowContext = context;
		groupInfo = info;
		saveCallback = resultCallback;
		setLayoutParams(params);
		// With this as the parent, View.inflate attaches the layout to the window and returns the
		// window itself, so rootView and this are the same view.
		rootView = View.inflate(context, R.layout.qq_room_detail, this);
		titleBar = rootView.findViewById(R.id.rl_title);
		bottomBar = (RelativeLayout) rootView.findViewById(R.id.rl_bottom);
		// Page 0 uses fixed drawables. Any other page passes its page number as both entries of
		// the int array, with the radius in the first four of eight corner values for the title
		// bar and in the last four for the bottom bar.
		if (Launcher.getInstance(windowContext).getCurrentPage() == 0)
		{
			titleBar.setBackgroundResource(R.drawable.add_friend_shape_top);
			bottomBar.setBackgroundResource(R.drawable.add_friend_shape_bottom);
		}
		else
		{
			int page = Launcher.getInstance(windowContext).getCurrentPage();
			float radius = Setting.size6;
			titleBar.setBackgroundDrawable(ThemeManager.createGradientBackground(new int[] {page, page}, new float[]
					{radius, radius, radius, radius, 0.0F, 0.0F, 0.0F, 0.0F}));
			bottomBar.setBackgroundDrawable(ThemeManager.createGradientBackground(new int[] {page, page}, new float[]
					{0.0F, 0.0F, 0.0F, 0.0F, radius, radius, radius, radius}));
		}
		this.setClickable(true);
		this.setFocusable(true);
		// For example, an entity of 0 gives a read-only window, 1 an editable one without dismiss,
		// and 2 an editable one with dismiss and the size menu.
		if (groupInfo.getIdEntity() > 0)
			canEdit = true;
		rootView.setOnTouchListener(dragListener);

		initView();
	}

	/**
	 * When the launcher instance is null the window is not removed and stays on screen.
	 */
	private void removeSelf()
	{
		if (Launcher.getInstance(windowContext) == null)
			return;

		Launcher.getInstance(windowContext).desktopLayout.removeView(this);
	}

	private void initView()
	{
		titleText = (TextView) rootView.findViewById(R.id.title);
		dismissText = (TextView) rootView.findViewById(R.id.tv_dismiss_room);
		nextButton = (TextView) rootView.findViewById(R.id.button_next);
		scaleText = (TextView) rootView.findViewById(R.id.tv_scale);
		nameEdit = (EditText) rootView.findViewById(R.id.edit_name);
		memoEdit = (EditText) rootView.findViewById(R.id.edit_memo);
		updatePhotoText = (TextView) rootView.findViewById(R.id.tv_update_photo);
		closeButton = (TextView) rootView.findViewById(R.id.button_close);
		closeIcon = (MyImageView) rootView.findViewById(R.id.iv_close);
		hideIcon = (MyImageView) rootView.findViewById(R.id.iv_hide);
		headImage = (MyImageView) rootView.findViewById(R.id.image_head);
		radioAll = (RadioButton) rootView.findViewById(R.id.rb_all);
		ruleGroup = (RadioGroup) rootView.findViewById(R.id.rg_rule);
		radioTest = (RadioButton) rootView.findViewById(R.id.rb_test);

		titleText.setText(groupInfo.getTitle() + " - " + windowContext.getResources().getString(R.string.detail_room));
		// setFilters replaces any input filters set in the layout for these fields.
		nameEdit.setFilters(new InputFilter[]
				{new CjkLengthFilter(20)});
		memoEdit.setFilters(new InputFilter[]
				{new CjkLengthFilter(140)});

		closeIcon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				removeSelf();
			}
		});

		dismissText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				CommonDialog dialog = new CommonDialog(windowContext);
				dialog.setDialogTitle(windowContext.getString(R.string.Tips));
				dialog.setMessageText(String.format(windowContext.getString(R.string.dismiss_room_tips), groupInfo.getTitle()));
				dialog.setIconId(R.drawable.icon_question);
				dialog.setConfirmButton(windowContext.getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Only an Integer result of 1 removes the group from the list and closes
						// the window. Any other value leaves the window open without a message,
						// and a transport failure shows a network error.
						QQWebApi.setMemberGag(windowContext, "", groupInfo.getGroupID(), "5", "", new MobileCircleApi.ResultCallback()
						{
							@Override
							public void onSuccess(Object o)
							{
								if ((Integer) o == 1)
								{
									GroupListRemover.removeGroup(windowContext, groupInfo.getGroupID());
									removeSelf();
								}
							}

							@Override
							public void onFailure(String error)
							{
								ToastUtils.show(R.string.net_error);
							}

							@Override
							public void onStart(String message)
							{

							}

							@Override
							public void onCancel(String message)
							{

							}
						});
					}
				});
				dialog.setCancelButton(windowContext.getString(R.string.no), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
				dialog.show();
			}
		});

		nextButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				saveRoom();
			}
		});

		closeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				removeSelf();
			}
		});

		hideIcon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				removeSelf();
			}
		});

		scaleText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Editors whose entity is not 2 can tap the size text without effect.
				if (groupInfo.getIdEntity() == 2)
				{
					showScaleMenu();
				}
			}
		});

		updatePhotoText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (Launcher.getInstance(windowContext) != null)
				{
					// The result handler is registered before the picker starts so the chosen
					// image's URL reaches this window. The result is cast to String, stored in
					// photoUrl and shown cropped.
					Launcher.getInstance(windowContext).setToolHandle(new ResultCallback()
					{
						@Override public void onResult(Object result)
						{
							photoUrl = (String) result;
							GlideUtil.loadCropped(windowContext, photoUrl, headImage, R.drawable.bg_group_default_icon);
						}
					});
					Launcher.getInstance(windowContext).pickImageForResult(true, Setting.scaleSmall(128), Setting.scaleSmall(128));
				}
			}
		});

		// A rule of 1 checks the test option; any other value, including 0, checks the open
		// option.
		if (groupInfo.getRoomRule() == 1)
		{
			radioAll.setChecked(false);
			radioTest.setChecked(true);
		}
		else
		{
			radioAll.setChecked(true);
			radioTest.setChecked(false);
		}

		// Attached only after the initial checks above, so filling the form does not write back
		// into groupInfo. Any checked id other than rb_all stores rule 1.
		ruleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i)
			{
				if (i == R.id.rb_all)
				{
					groupInfo.setRoomRule(0);
				}
				else
				{
					groupInfo.setRoomRule(1);
				}
			}
		});

		nameEdit.setText(groupInfo.getTitle());
		memoEdit.setText(groupInfo.getMemo());
		// The total count is shown as text, and saveRoom parses it back with BooleanUtils.toInt,
		// so the menu's choices reach groupInfo only through this text.
		scaleText.setText("" + groupInfo.getTotalCount());
		GlideUtil.loadCropped(windowContext, groupInfo.getHeadUrl(), headImage, R.drawable.bg_group_default_icon);

		if (groupInfo.getIdEntity() != 2)
		{
			dismissText.setVisibility(View.GONE);
		}

		// setClickable alone does not stop an EditText from taking focus. Each touch listener
		// returns true to consume every touch, so the fields cannot be edited and the radio
		// buttons cannot be checked.
		if (!canEdit)
		{
			nextButton.setVisibility(View.GONE);
			scaleText.setClickable(false);
			updatePhotoText.setClickable(false);
			nameEdit.setClickable(false);
			nameEdit.setOnTouchListener(new OnTouchListener()
			{
				@Override public boolean onTouch(View view, MotionEvent motionEvent)
				{
					return true;
				}
			});
			memoEdit.setClickable(false);
			memoEdit.setOnTouchListener(new OnTouchListener()
			{
				@Override public boolean onTouch(View view, MotionEvent motionEvent)
				{
					return true;
				}
			});
			radioTest.setOnTouchListener(new OnTouchListener()
			{
				@Override public boolean onTouch(View view, MotionEvent motionEvent)
				{
					return true;
				}
			});
			radioAll.setOnTouchListener(new OnTouchListener()
			{
				@Override public boolean onTouch(View view, MotionEvent motionEvent)
				{
					return true;
				}
			});
		}
	}

	/**
	 * A name that is empty or only whitespace, such as "   ", shows a toast and stops before
	 * groupInfo is changed. After that check, the memo, head URL, title and count are written into
	 * groupInfo before the request is sent.
	 */
	private void saveRoom()
	{
		String name = "";
		if (nameEdit.getText() != null)
		{
			name = nameEdit.getText().toString();
		}
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim()))
		{
			ToastUtils.show(R.string.room_name_no_empty);
			return;
		}
		if (memoEdit.getText() != null)
		{
			groupInfo.setMemo(BooleanUtils.safeString(memoEdit.getText().toString()));
		}
		// Without a picked photo the group keeps its head; one with none gets "", which updateRoomDetail reads as no file.
		if (!TextUtils.isEmpty(photoUrl) || groupInfo.getHeadUrl() == null)
		{
			groupInfo.setHeadUrl(photoUrl);
		}
		// The title is stored as typed, not trimmed, so leading and trailing spaces reach the
		// server.
		groupInfo.setTitle(name);
		if (scaleText.getText() != null)
		{
			groupInfo.setTotalCount(BooleanUtils.toInt(scaleText.getText().toString()));
		}
		QQWebApi.updateRoomDetail(windowContext, Setting.userName, groupInfo, new QQWebApi.ResultHandler()
		{
			@Override
			public void onResult(Object result)
			{
				// Only the string "0" counts as saved. Otherwise the window stays open, and
				// groupInfo already holds the edited values in memory.
				if ("0".equals(result))
				{
					removeSelf();
					if (saveCallback != null)
					{
						saveCallback.onResult(groupInfo);
					}
				}
			}

			@Override
			public void onResult(XmlDom xml)
			{

			}
		});
	}

	/**
	 * Returns without a menu when no user info is stored. The 200 entry is always built, the 500
	 * entry only for golden members and the 1000 entry only for MemberType 5; the others are
	 * passed as empty strings.
	 */
	private void showScaleMenu()
	{
		UserInfo user = Setting.loadUserInfo(windowContext);
		if (user == null)
			return;

		Object[] menu = new Object[]
				{"200:200_ROOM", user.isGoldenMember() ? "500:500_ROOM" : "", user.MemberType == 5 ? "1000:1000_ROOM" : ""};
		MenuPanel menuPanel = new MenuPanel(windowContext, menu);
		menuPanel.setTag("MenuPanel_2");
		menuPanel.setListener(new EventPool().new NoOpListener()
		{
			@Override
			public void onOperate(EventPool.OperateEvent event)
			{
				// Each matching para value writes its number into scaleText, and an unmatched
				// value leaves the current size unchanged.
				String para = event.getPara().toString();
				if (para.equals("200_ROOM"))
				{
					scaleText.setText("200");
				}
				else if (para.equals("500_ROOM"))
				{
					scaleText.setText("500");
				}
				else if (para.equals("1000_ROOM"))
				{
					scaleText.setText("1000");
				}
			}
		});
		if (Launcher.getInstance(windowContext) != null)
		{
			// The menu is added to the launcher's desktop layout, so without a launcher instance
			// nothing is shown.
			Launcher.getInstance(windowContext).desktopLayout.addView(menuPanel);
		}
	}

}
