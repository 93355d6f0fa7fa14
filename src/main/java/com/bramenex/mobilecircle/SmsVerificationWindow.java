/*
 * Runs a two-step phone verification form. The user first requests an SMS code for the entered
 * number, then submits the number and code; on success the launcher opens its set-password screen
 * with the stored type and extraInfo. Both steps read the phone and code fields on each click and
 * share one loading dialog and one countdown timer, each created on first use and then reused.
 * While the countdown runs, the get-code button stays disabled and shows the seconds left.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.Common;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.StringUtils;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.task.AppConfig;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

public class SmsVerificationWindow extends SuperWindow {

	private View contentView;

	/**
	 * Set to 1 once a code has been sent successfully.
	 */
	int verifyState;
	private Button nextButton;
	private EditText accountEdit;
	private EditText codeEdit;
	private Button getCodeButton;
	private String phone;
	private LoadingDialog loadingDialog;
	private String code;
	CodeCountDownTimer countDownTimer;
	/**
	 * Passed unchanged to both API calls and to the set-password screen.
	 */
	int type;
	private Context context;
	/**
	 * Stays an empty string when the constructor gets null, so showSetPasswordControl receives ""
	 * rather than null.
	 */
	String extraInfo = "";

	public SmsVerificationWindow(Context context, AbsoluteLayout.LayoutParams windowSettings, int type, String extraInfo) {
		super(context);
		setLayoutParams(windowSettings);
		this.context = context;
		this.type = type;
		if (extraInfo!=null) {
			this.extraInfo = extraInfo;
		}
		// The layout must be inflated before bindViews, which looks up its widgets in contentView.
		contentView = LayoutInflater.from(context).inflate(R.layout.view_smsverification, null);
		bindViews();
		TextView textView = (TextView) contentView.findViewById(R.id.linkLaws);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppIntents.openUrl(context, AppIntents.appendUserParams(AppConfig.lawsUrl));
			}
		});
		TextView linkPrivate = (TextView) contentView.findViewById(R.id.linkPrivate);
		linkPrivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppIntents.openUrl(context, AppIntents.appendUserParams(AppConfig.privacyUrl));
			}
		});
		addView(contentView, new AbsoluteLayout.LayoutParams(windowSettings.width, windowSettings.height, 0, 0));
	}

	private boolean checkPhoneValid() {
		// Passes only when StringUtils.isEmptyString(phone) returns true; any other result shows
		// the phone error toast and blocks the request.
		if (!StringUtils.isEmptyString(phone)) {
			ToastUtils.show(context.getString(R.string.erroe_phone));
			return false;
		}
		return true;
	}

	private boolean checkCodeValid() {
		// Accepts the code only when checkNumericCode reports BETWEEN; every other StringCode
		// result shows the toast.
		if (StringUtils.checkNumericCode(code) != StringUtils.StringCode.BETWEEN) {
			ToastUtils.show(context.getString(R.string.VerifyIsNeed));
			return false;
		}
		return true;
	}

	private void bindViews() {
		TextView accountNameText = (TextView) contentView.findViewById(R.id.tv_accountname);
		accountEdit = (EditText) contentView.findViewById(R.id.edit_accountname);
		getCodeButton = (Button) contentView.findViewById(R.id.btn_getIdentifyCode);
		codeEdit = (EditText) contentView.findViewById(R.id.edit_identifyCode);
		nextButton = (Button) contentView.findViewById(R.id.btn_next);

		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone is re-read and trimmed on every click, so edits made after an earlier
				// request are used.
				phone = accountEdit.getText().toString().trim();
				if (checkPhoneValid()) {
					requestCode();
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = accountEdit.getText().toString().trim();
				code = codeEdit.getText().toString().trim();
				// The && skips the code check and its toast when the phone check has already
				// failed.
				if (checkPhoneValid() && checkCodeValid()) {
					submitCode();
				}
			}
		});
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	private void requestCode() {
		MobileCircleApi.sendVerifyCode(context, phone, type, new MobileCircleApi.ResultCallback() {
			@Override
			public void onStart(String url) {
				// One LoadingDialog is created lazily and shared by both requests. onCancel hides
				// it whether the call succeeded or failed.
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
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(Object json) {
				Common common = AppIntents.parseJson(Common.class, (String) json);

				// Only success value 1 starts the countdown; the server message is shown whether
				// or not the call succeeded.
				if (common.getSuccess() == 1) {
					getCodeButton.setEnabled(false);
					if (countDownTimer == null) {
						// 90 seconds with a tick each second; the timer is created once, and
						// start() restarts it on later requests.
						countDownTimer = new CodeCountDownTimer(90 * 1000, 1000);
					}
					countDownTimer.start();
					codeEdit.requestFocus();// 获取焦点
					verifyState = 1;
				}
				if (!TextUtils.isEmpty(common.getMessage())) {
					ToastUtils.show(common.getMessage());
				}
			}
		});
	}

	private void submitCode() {
		MobileCircleApi.verifyCode(context, phone, code, type, new MobileCircleApi.ResultCallback() {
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
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(Object json) {
				Common common = AppIntents.parseJson(Common.class, (String) json);
				// The message is shown before success is checked, so a failure message appears
				// too.
				if (!TextUtils.isEmpty(common.getMessage())) {
					ToastUtils.show(common.getMessage());
				}
				// Only success value 1 moves on, and the set-password screen opens only when a
				// Launcher instance exists; reportTag runs after any success, even with no
				// Launcher.
				if (common.getSuccess() == 1) {
					if (Launcher.getInstance(context) != null) {
						Launcher.getInstance(context).showSetPasswordControl(type, extraInfo, phone);
					}
					reportTag();
				}
			}
		});
	}

	public class CodeCountDownTimer extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the button label and enables it so a new code can be requested.
			getCodeButton.setText(context.getString(R.string.tpl_get_verify_code));
			getCodeButton.setEnabled(true);
		}

		@Override
		public void onTick(long l) {
			// Shows whole seconds left, truncated: 89600 ms remaining shows 89 followed by the
			// R.string.second text.
			getCodeButton.setText(l / 1000 + context.getString(R.string.second));
		}
	}

	public void onContentReady() {

	}

	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams p) {
		setLayoutParams(p);
		// Refreshes the inherited windowSettings bounds and resizes the content to fill the new
		// size from the origin.
		windowSettings = Setting.getBounds(p);
		contentView.setLayoutParams(Setting.makeLayoutParams(0, 0, p.width, p.height));
	}

	@Override
	public void onShown2() {
		// onContentReady is an empty hook that runs after the base class's onShown2.
		super.onShown2();
		onContentReady();
	}

}
