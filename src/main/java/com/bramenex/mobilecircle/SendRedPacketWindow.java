/*
 * Shows a red packet form where the user enters a packet count, an amount of magic beans per
 * packet and, in modes 2 and 3, a message, then sends it through MobileCircleApi. The mode field
 * picks the layout in initViews and the rules used later. Mode 1 multiplies the amount by the
 * count, mode 2 fixes the count at 1, and mode 3 sends the amount as entered. Two text watchers
 * keep the total label current, the send button checks the balance and inputs, and sendRedPacket
 * makes the request. A successful reply becomes a chat message for the peer and is handed to the
 * listener set with setSendListener.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.ChatWindow;
import com.bramenex.QQBaseInfo;
import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.QQMsg;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.newmobiletool.AppUtils;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

public class SendRedPacketWindow extends SuperWindow {
	private Context context;

	private View rootView;

	/**
	 * 红包个数
	 */
	private EditText numberInput;

	private TextView recoveryLink;

	/**
	 * 共计 多少魔币
	 */
	private TextView beanCountText;

	/**
	 * 每个 红包金额输入框的数目
	 */
	private EditText beanInput;

	/**
	 * 塞钱进红包按钮
	 */
	private Button sendButton;

	/**
	 * 没魔币哦，点击充值
	 */
	private TextView rechargeLink;

	/**
	 * 提醒红包领取规则
	 */
	private TextView tipText;

	/**
	 * 信息输入框
	 */
	private EditText messageInput;

	/**
	 * 发送下面的标题红包
	 */
	private TextView titleText;

	/**
	 * 魔币
	 */
	private TextView beanLabel;
	private RelativeLayout redPacketNumLayout;

	private UserInfo userInfo;

	private String userName;

	/**
	 * Kept from sendRedPacket so the success callback can put it into the chat content; it is set
	 * to empty in mode 1.
	 */
	private String message = "";

	private LoadingDialog loadingDialog;

	private int redPacketCount = 1;//红包个数

	/**
	 * 1:发送群红包 2:发送单聊红包 3:专指口令
	 */
	private int mode = 1;
	/**
	 * Optional; receives the built QQMsg after a successful send.
	 */
	private ResultCallback sendListener;

	/**
	 * Chat target whose id is sent with the request. The two-argument constructor leaves it null,
	 * and then an empty id is sent.
	 */
	private QQBaseInfo peer;

	/**
	 * Leaves mode at 1 and peer null, so a successful send builds no chat message and calls no
	 * listener.
	 */
	public SendRedPacketWindow(Context context, AbsoluteLayout.LayoutParams params) {
		super(context);
		this.context = context;
		setCancelable(true);
		setLayoutParams(params);
		initViews();
		addView(rootView);
	}

	public SendRedPacketWindow(Context context, AbsoluteLayout.LayoutParams params, int mode, QQBaseInfo baseInfo) {
		super(context);
		this.context = context;
		this.peer = baseInfo;
		setCancelable(true);
		this.mode = mode;
		setLayoutParams(params);
		initViews();
		addView(rootView);
	}

	private void initViews() {
		rootView = LinearLayout.inflate(context, R.layout.red_packet_layout, null);
		numberInput = (EditText) rootView.findViewById(R.id.et_number_input);
		recoveryLink = (TextView) rootView.findViewById(R.id.tv_redbag_recovery);
		beanInput = (EditText) rootView.findViewById(R.id.et_bean_input);
		beanCountText = (TextView) rootView.findViewById(R.id.tv_bean_num);
		sendButton = (Button) rootView.findViewById(R.id.btn_send_red_packet);
		rechargeLink = (TextView) rootView.findViewById(R.id.need_coins);
		tipText = (TextView) rootView.findViewById(R.id.tv_tip);
		titleText = (TextView) rootView.findViewById(R.id.tv_title);
		messageInput = (EditText) rootView.findViewById(R.id.et_message);
		beanLabel = (TextView) rootView.findViewById(R.id.tv_bean);
		redPacketNumLayout = (RelativeLayout) rootView.findViewById(R.id.rl_redpacket_num);

		// Mode 1 shows the rule tip and hides the message field, while modes 2 and 3 show the
		// message field. Any other mode keeps the layout's own texts.
		if (1 == mode) {
			tipText.setVisibility(View.VISIBLE);
			messageInput.setVisibility(View.GONE);
			beanLabel.setText(context.getString(R.string.red_packets_number));
			sendButton.setText(context.getString(R.string.red_packets_order_fans));
			titleText.setText(context.getString(R.string.red_packets_name));
		} else if (3 == mode || 2 == mode) {
			tipText.setVisibility(View.GONE);
			messageInput.setVisibility(View.VISIBLE);
			beanLabel.setText(context.getString(R.string.magicbean));
			sendButton.setText(context.getString(R.string.send_red_packet));
			titleText.setText(context.getString(R.string.send_red_packet));
		}

		// INVISIBLE keeps the count row's space in mode 2, where the count is always 1.
		if (2 == mode) {
			redPacketNumLayout.setVisibility(View.INVISIBLE);
		} else {
			redPacketNumLayout.setVisibility(View.VISIBLE);
		}


		beanInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		numberInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		numberInput.setGravity(Gravity.RIGHT);
		// The user record is loaded once here, and sendRedPacket takes the user name from it.
		userInfo = Setting.loadUserInfo(context);

		setListeners();
	}

	/**
	 * 发红包
	 */
	private void sendRedPacket() {
		// Inputs are read again here rather than taken from the click handler's local values.
		if (2 == mode) {
			redPacketCount = 1;
		} else {
			redPacketCount = BooleanUtils.toInt(numberInput.getText().toString().trim());
		}
		int beans = BooleanUtils.toInt(beanInput.getText().toString().trim());
		int isRandom = 0;
		// In modes 1 and 2 the request carries the total with isRandom 1; for example, 3 packets
		// of 20 beans send 60. Mode 3 sends the entered amount with isRandom 0.
		if (1 == mode || 2 == mode) {
			//塞钱进红包
			beans = beans * redPacketCount;
			isRandom = 1;
		}

		if (3 == mode) {
			// Mode 3 with more than one packet needs more than two beans per packet. For example,
			// 5 packets with 10 beans is rejected, while 11 beans passes.
			if (beans <= redPacketCount * 2 && redPacketCount != 1) {
				ToastUtils.show(R.string.qq_redbag_rule);
				return;
			}
		}

		if (userInfo != null) {
			userName = userInfo.UserName;
		}

		if (3 == mode || 2 == mode) {
			message = messageInput.getText().toString().trim();
		} else {
			message = "";
		}

		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog();
		}
		// The button is disabled in onStart, and only onCancel makes it clickable again and drops
		// the dialog.
		loadingDialog.show(context, true);
		MobileCircleApi.sendRedPacket(context, userName, redPacketCount, beans,
				message, isRandom, mode, peer == null ? "" : peer.getId(), new MobileCircleApi.ResultCallback() {
					@Override
					public void onStart(String url) {
						sendButton.setClickable(false);
					}

					@Override
					public void onFailure(String url) {
						ToastUtils.show(R.string.red_packet_error);
					}

					@Override
					public void onCancel(String url) {
						sendButton.setClickable(true);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
					}

					@Override
					public void onSuccess(Object result) {
						// the third ';'-separated value is the red packet amount
						int bean = 0;
						String values[] = ((String) result).split(";");
						// A reply that does not split into exactly three parts leaves bean at 0;
						// "x;y;50" gives 50.
						if (values != null && values.length == 3) {
							bean = BooleanUtils.toInt(values[2]);
						}

						QQMsg msg = new QQMsg();
						// For an amount of 50 and the message "hi", the content is
						// "RedBag^@^50^@^hi".
						String content = "RedBag^@^" + bean + "^@^" + message;
						// Mode 2 sends the message to the server before notifying the listener. It
						// notifies the listener even without a peer, and then passes an empty
						// QQMsg.
						if (mode == 2) { //单聊发送
							if (peer != null) {
								UserInfo mme = Setting.loadUserInfo(context);
								msg.setIconUrl(mme.HeadIMG);
								msg.setFriend(Setting.userName + "_" + peer.getId());
								msg.setNickName(mme.NickName);
								msg.setType(7);
								msg.setTime(System.currentTimeMillis() + "");
								msg.setContent(content);
								ChatWindow.sendMessageToServer(context, peer, content, msg, false);
							}
							if (sendListener != null) {
								sendListener.onResult(msg);
							}
						} else {
							// Modes 1 and 3 do nothing here without a peer. With a peer, the
							// listener is called before the send, which passes true instead of
							// false.
							if (peer != null) {
								msg.setFriend(Setting.userName);
								msg.setContent(content);
								msg.setTime(System.currentTimeMillis() + "");
								msg.setTag(peer.getId());
								msg.setType(0x07);
								msg.setChatType(3);
								msg.setNickName(Setting.nickName);
								msg.setMessageBubble(Setting.loadUserInfo(context).QQBubble);
								msg.setRoomName(peer.getTitle());
								msg.setIconUrl(Setting.loadUserInfo(context).HeadIMG);
								if (sendListener != null) {
									sendListener.onResult(msg);
								}
								ChatWindow.sendMessageToServer(context, peer, content, msg, true);
							}
						}
						reportTag();
					}
				});
	}

	private void setListeners() {
		recoveryLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Setting.isUserNameSet()) {
					if (Launcher.getInstance(context) != null) {
						RedBagTabWindow tabWindow = new RedBagTabWindow(context,
								((Launcher) context).createWindowLayoutParams());
						Launcher.getInstance(context).openWindow(tabWindow, "RedBagAboutMe", context.getString(R.string.redbag_info), "");
					}
				} else {
					MobileToolUtils.showLogin(context);
				}
			}
		});
		rechargeLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.showRechargeWindow(context);
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: balance, then amount, then count; only when all pass
				// does sendRedPacket run.
				int beans = BooleanUtils.toInt(beanInput.getText().toString().trim());
				if (mode == 2) {
					redPacketCount = 1;
				} else {
					redPacketCount = BooleanUtils.toInt(numberInput.getText().toString().trim());
				}
				long magicBean = 0;
				// Only mode 1 multiplies. The cast to long keeps count times amount from wrapping
				// in int before the balance comparison.
				if (mode == 1) {
					magicBean = (long) redPacketCount * beans;
				} else {
					magicBean = beans;
				}
				// Going over the MoBi balance opens the recharge dialog instead of sending.
				if (magicBean > Setting.loadUserInfo(context).MoBi) {
					//显示充值魔币界面
					if (Launcher.getInstance(context) != null) {
						Launcher.getInstance(context).showRechargeDialog();
					}
					return;
				}
				if (beans <= 0) {
					ToastUtils.show(R.string.red_packets_rule3);
					return;
				}
				if (redPacketCount <= 0) {
					ToastUtils.show(R.string.red_packets_rule2);
					return;
				}

				sendRedPacket();
			}
		});

		numberInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes the total label on every edit, and a count of 0 or less shows the
				// rule toast and counts as 0. In mode 1, 4 packets of 25 beans show 100; the other
				// modes show the amount alone.
				redPacketCount = BooleanUtils.toInt(s.toString().trim());
				if (redPacketCount <= 0) {
					ToastUtils.show(R.string.red_packets_rule2);
					redPacketCount = 0;
				}
				int beans = BooleanUtils.toInt(beanInput.getText().toString().trim());
				if (beans <= 0) {
					beans = 0;
				}
				long total = 0;
				if (mode == 1) { //群红包
					total = redPacketCount * beans;
				} else if (mode == 2 || mode == 3) {//单天红包和专指口令
					total = beans;
				}
				beanCountText.setText(total + "");
			}
		});

		beanInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Gives the same total as the count watcher but starts from the amount. In mode 2
				// the count field is not read, so redPacketCount keeps its last value.
				int beans = BooleanUtils.toInt(s.toString().trim());
				if (beans <= 0) {
					ToastUtils.show(R.string.red_packets_rule3);
					beans = 0;
				}
				if (mode != 2) {
					redPacketCount = BooleanUtils.toInt(numberInput.getText().toString().trim());
				}
				long total = 0;
				if (mode == 1) { // 群红包
					total = redPacketCount * beans;
				} else if (mode == 2 || mode == 3) { //单聊和专指口令
					total = beans;
				}
				beanCountText.setText(total + "");
			}
		});
	}

	@Override
	public void onRemoved() {
		super.onRemoved();
		// When the SendRedPacket flag check is true, the task is reported complete for the saved
		// user name as the window is removed.
		if (MobileCircleApi.isFlagDisabled(context, "SendRedPacket")) {
			MobileCircleApi.completeTask(context, Setting.loadUserInfo(context).UserName, "SendRedPacket");
		}
	}

	@Override
	public void onShown() {
		// A call with animating unset only shows a toast and sets it. A later call reports the tag
		// and drops the view references and the dialog.
		if (animating) {

			reportTag();

			this.rootView = null;
			this.numberInput = null;
			this.beanInput = null;
			this.beanCountText = null;
			this.sendButton = null;
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			this.rechargeLink = null;
			this.tipText = null;
			this.messageInput = null;
			this.titleText = null;
			this.redPacketNumLayout = null;
			this.beanLabel = null;
			this.recoveryLink = null;
		} else {
			ToastUtils.show(R.string.wnd_back_again);
			animating = true;
		}
	}

	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
		setLayoutParams(params);
		windowSettings = Setting.getBounds(params);
		// The root view is stretched over the new width and height from the top-left corner.
		AbsoluteLayout.LayoutParams rootViewLayoutparams = Setting.makeLayoutParams(0, 0, params.width, params.height);
		rootView.setLayoutParams(rootViewLayoutparams);
	}

	/**
	 * Must be set before a send succeeds for the built message to reach the listener.
	 */
	public void setSendListener(ResultCallback listener) {
		this.sendListener = listener;
	}
}
