/*
 * Collects a new password twice and sends it with a phone number to the server, either to bind the
 * phone to the current account or to register or reset through registerOrResetByPhone. The
 * constructor inflates the layout and wires the submit button. A click runs validateInput, which
 * stores the accepted password in a field that the request methods then read. Type 4 goes to
 * bindPhone and any other type to resetPassword. On success the local user settings are updated,
 * the login step in AppUtils runs and reportTag is called.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.api.XmlResponseParser;
import com.bramenex.mobilecircle.entity.Common;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.AppUtils;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordWindow extends SuperWindow {

	private Context context;
	private EditText passwordInput;
	private EditText repasswordInput;

	private String phone;
	private View rootView;
	/**
	 * Set only by validateInput once the two entries match, so bindPhone and resetPassword must
	 * run after it.
	 */
	private String password;

	/**
	 * Chosen by the caller: 4 makes submit bind the phone, 1 makes a successful reply save and
	 * apply a new user record, and other values only update the stored password.
	 */
	int actionType;

	private Button submitButton;
	private LoadingDialog loadingDialog;

	/**
	 * Empty means there is no link to open after registration; the constructor keeps it empty when
	 * given null.
	 */
	private String jumpTarget = "";

	public ResetPasswordWindow(Context context, AbsoluteLayout.LayoutParams params, int type, String jumpTarget, String phone) {
		super(context);
		setLayoutParams(params);
		this.context = context;
		this.actionType = type;
		this.phone = phone;
		if (jumpTarget != null) {
			this.jumpTarget = jumpTarget;
		}
		rootView = LayoutInflater.from(context).inflate(R.layout.view_resetpassword, null);
		initViews();
		// The inflated layout fills the window from its top-left corner, using the width and
		// height of the passed params.
		addView(rootView, new AbsoluteLayout.LayoutParams(params.width, params.height, 0, 0));
	}

	@Override
	public void onRemoved() {
		super.onRemoved();
		onReady();
	}

	private void bindPhone() {
		// Sends the phone and the validated password with a fixed argument of 1. The loading
		// dialog is created lazily in onStart and dismissed only in onCancel.
		MobileCircleApi.bindSsoLogin(context, phone, password, 1, new MobileCircleApi.ResultCallback() {
			@Override
			public void onStart(String url) {
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog();
				}
				loadingDialog.show(context, true);
			}

			@Override
			public void onFailure(String url) {
				ToastUtils.show(R.string.net_error);
			}

			@Override
			public void onCancel(String url) {
				if (loadingDialog != null)
					loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(Object result) {
				Common common = AppIntents.parseJson(Common.class, (String) result);
				if (!TextUtils.isEmpty(common.getMessage())) {
					ToastUtils.show(common.getMessage());
				}
				// Only a success value of 1 changes local state; any other reply just shows its
				// message, if there is one.
				if (common.getSuccess() == 1) {

					EventBus.getDefault().post("bind_phone_success");
					//修改本地的手机号
					Setting.getCurrentUser().setCellphoneNum(phone);
					// The password goes into both the user record and the static Setting.password
					// before saving, so both copies agree.
					Setting.getCurrentUser().setPassword(password);
					Setting.password = password;
					Setting.saveUserInfoWithContext(context, Setting.getCurrentUser());
					AppUtils.loginDL(context);

					reportTag();
				}
			}
		});
	}


	/**
	 * Trims both entries, then rejects empty or mismatched ones, then rejects special characters
	 * or a length outside 6 to 12. For example, "abc12" typed twice matches but fails on length.
	 * Each rejection shows a toast and returns false.
	 */
	private boolean validateInput() {
		String password = passwordInput.getText().toString().trim();
		String passwordRe = repasswordInput.getText().toString().trim();

		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordRe)) {
			Setting.showToast(context, context.getString(R.string.password_hint));
			return false;
		}

		if (!password.equals(passwordRe)) {
			Setting.showToast(context, context.getString(R.string.TwoPassNotTheSame));
			return false;
		}

		// Stored before the last check, so a rejected password still replaces the field; a request
		// is only sent after true is returned.
		this.password = password;

		if (Setting.hasSpecialChars(password) ||
				!(this.password.length() >= 6 && this.password.length() <= 12)) {
			Setting.showToast(context, context.getString(R.string.PassswordHasSpecChar));
			return false;
		}
		return true;
	}

	private void initViews() {
		passwordInput = (EditText) rootView.findViewById(R.id.edit_password);
		repasswordInput = (EditText) rootView.findViewById(R.id.edit_repassword);

		submitButton = (Button) rootView.findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInput()) {
					// Neither request starts unless validation passes.
					if (actionType == 4) {
						bindPhone();
					} else {
						resetPassword();
					}
				}
			}
		});
	}

	private void resetPassword() {
		MobileCircleApi.registerOrResetByPhone(context, phone, password, actionType,
				new MobileCircleApi.ResultCallback() {
					@Override
					public void onStart(String url) {
						if (loadingDialog == null) {
							loadingDialog = new LoadingDialog();
						}
						loadingDialog.show(context, true);
					}

					@Override
					public void onFailure(String url) {
						ToastUtils.show(R.string.net_error);
					}

					@Override
					public void onCancel(String url) {
						if (loadingDialog != null)
							loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(Object result) {
						try {
							// Reads "success" and "Message". A response that is not JSON is
							// logged and shows the network error toast.
							JSONObject sb = new JSONObject((String) result);
							// optInt gives 0 when "success" is missing, so such a reply counts as
							// a failure.
							int success = sb.optInt("success");
							String message = sb.optString("Message");
							if (!TextUtils.isEmpty(message)) {
								ToastUtils.show(message);
							}
							if (success == 1) {
								// For type 1 the reply is parsed into a new user record that
								// replaces the saved one. Launcher windows are then closed and
								// reloaded before the next window opens.
								if (actionType == 1) {
									// 注册用户
									UserInfo userInfo = XmlResponseParser.parseUserInfo(
											context, (String) result, phone, password, true);
									Setting.saveUserInfoWithContext(context, userInfo);
									Setting.applyUserInfo(userInfo);
									Launcher.getInstance(context).closeAllWindows();
									Launcher.getInstance(context).reloadLauncher();
									MobileToolUtils.closeTaskWindows(context);
									MobileToolUtils.closeRechargeWindow(context);

									// With no jump target the first mobile circle tab opens;
									// otherwise the target is handled as a link.
									if (TextUtils.isEmpty(jumpTarget)) {
										// 启动我的窗口
										if (Launcher.getInstance(context) != null) {
											Launcher.getInstance(context).refreshChildWindows();
											WindowLauncher.showMobileCircleTab(context, 0);
										}
									} else {
										MobileToolUtils.handleLinkAction(context, jumpTarget);
									}

									AppUtils.loginDL(context);

								} else {
									// 保存密码
									Setting.getCurrentUser().setCellphoneNum(phone);
									Setting.getCurrentUser().setPassword(password);
									Setting.password = password;
									Setting.saveUserInfoWithContext(context, Setting.getCurrentUser());
									AppUtils.loginDL(context);
								}


								reportTag();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.show(R.string.net_error);
						}
					}
				});
	}

	public void onReady() {

	}


	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
		setLayoutParams(params);
		// Only the window's own params and bounds change; rootView keeps the size it was added
		// with.
		windowSettings = Setting.getBounds(params);
	}
}
