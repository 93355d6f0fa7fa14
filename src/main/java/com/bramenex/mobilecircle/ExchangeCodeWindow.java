/*
 * Shows a gift-code exchange form and sends the entered code to the server. The form has a code
 * field and a verification field, and the verification field must match the random code shown
 * beside it. Pressing commit opens the login if no user name is set; otherwise submitCode checks
 * the verification and posts the code. The reply's success value picks the result: 0 shows a
 * toast, 1 shows a dialog, and 2 prompts for an address. A "SUBMIT_ADDRESS" EventBus message fills
 * in the verification and submits again, so an exchange can resume after an address is entered.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.entity.Common;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.mobiletool.AppState;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExchangeCodeWindow extends SuperWindow {

	private View formView;
	private RelativeLayout llvCode;
	private TextView tvCodeText;
	private EditText etvCode;
	private RelativeLayout ltCheckRemember;
	private TextView tvCheckRemember;
	private TextView tvCheckRemeberText;
	private EditText tvCheckRemember_text;
	private Button btnCommit;
	private TextView tvTips1;
	private TextView tvTips2;
	/**
	 * Kept for inflation, toasts, dialogs and requests, including inside the network callbacks.
	 */
	private Context context;
	/**
	 * Loading dialog shared by onRequestSent, which creates or reuses it, and onResponse, which
	 * dismisses and clears it.
	 */
	private LoadingDialog dialog;
	private FontedTextView tvAddress;
	public ExchangeCodeWindow(Context context,
			AbsoluteLayout.LayoutParams layoutParams) {
		super(context);
		this.context = context;
		// Registered for "SUBMIT_ADDRESS" events and unregistered in onRemoved.
		EventBus.getDefault().register(this);
		setLayoutParams(layoutParams);
		initViews();
		bindListeners();
	}

	
	/**
	 * Empty or mismatched verification text shows a toast and replaces the shown code with a new
	 * random one, so the user must type the new code. Only a match sends the request.
	 */
	private void submitCode() {
		String code = etvCode.getText().toString().trim();
		String remberStr = tvCheckRemember_text.getText().toString().trim();
		if (TextUtils.isEmpty(remberStr)|| !tvCheckRemember.getText().toString().trim().equals(remberStr)) {
			Context ctx = context;
			Setting.showToast(ctx, context.getString(R.string.VerifyIsNeed));
			tvCheckRemember.setText(Setting.randomCode());
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			// The fingerprint is made from the user name joined directly to the code, so user "u1"
			// with code "X9" is fingerprinted from "u1X9".
			String fingerPrint = UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName + code);
		    params.put("UserName", Setting.loadUserInfo(context).UserName);
		    params.put("fingerPrint",fingerPrint);
		    params.put("Code", code);
		    String url = Setting.serverBaseUrl + "api/ExchangeCode.aspx";
		    NetworkUtils.request(context , url, params, String.class, false, new NetworkUtils.NetworkCallback<String>() {
				
				@Override
				public void onResponse(String url) {
					// Setting the field to null makes the next onRequestSent build a new dialog
					// instead of reusing a dismissed one.
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
				
				@Override
				public void onSuccess(String object, String url) {
					Common reustl = AppIntents.parseJson(Common.class, object);
					// A reply that does not parse, or has a success value other than 0, 1 or 2,
					// shows nothing but still reaches the tab update below.
					if (reustl != null) {
						if (reustl.getSuccess() == 0) {
							ToastUtils.show(reustl.getMessage());
						}else if (reustl.getSuccess() == 1) {
							CommonDialog  mDialog = new CommonDialog(context);
							mDialog.setDialogTitle(context.getString(R.string.Tips));
							mDialog.setMessageText(reustl.getMessage());
							mDialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							mDialog.show();
						}else if (reustl.getSuccess() == 2) {
							ToastUtils.show(getResources().getString(R.string.address_is_null));
							if (Launcher.getInstance(context).getHandler() != null) {
								Launcher.getInstance(context).getHandler().postDelayed(new Runnable() {
									@Override
									public void run() {
										WindowLauncher.showAddressManager(context, true);
									}
								},600);
							}
						}
					}
					// Runs after every successful HTTP reply, whatever its success value was.
					if (Launcher.getInstance(context) != null) {
						Launcher.getInstance(context).updateCircleTab(3);
					}
				}
				
				@Override
				public void onRequestSent(String url) {
					if ( dialog == null) {
						dialog = new LoadingDialog();
					}
					dialog.show(context, true);
				}
				
				@Override
				public void onFailure(NetworkUtils.NetworkFialEnum error, String msg,
						String errorJson) {
					// Only a toast; the loading dialog is dismissed only in onResponse.
					ToastUtils.show(R.string.net_error);
				}
			});
		}
	}

	private void bindListeners() {
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a user name nothing is submitted or queued; the user must press commit
				// again after logging in.
				if (!Setting.isUserNameSet()) {
					MobileToolUtils.showLogin(context);
				}else{
					submitCode();
				}
			}
		});
	}

	private void initViews() {
		// The null check means the form is inflated and added only once, even if initViews is
		// called again.
		if (formView == null) {
			formView = View.inflate(context, R.layout.view_gifts_exchange, null);
			llvCode = (RelativeLayout)formView.findViewById(R.id.ll_gifts_code);
			MobileCircleWindow2.applyStyle(llvCode , 0, 0, 60, new int[]{0,0,0,0}, new int[]{0,0,0,0});
			tvCodeText = (TextView)formView.findViewById(R.id.tv_gifts_code);
			MobileCircleWindow2.applyStyle(tvCodeText , 14, 0, 0, new int[]{0,0,0,0}, new int[]{15,0,0,0});
			etvCode = (EditText)formView.findViewById(R.id.edit_gifts_code);
			MobileCircleWindow2.applyStyle(etvCode , 14, 0, 0, new int[]{0,0,0,0}, new int[]{10,0,10,0});
			ltCheckRemember = (RelativeLayout)formView.findViewById(R.id.ll_checkRemeber);
			MobileCircleWindow2.applyStyle(ltCheckRemember , 0, 0, 60, new int[]{0,0,0,0}, new int[]{0,0,0,0});
			tvCheckRemeberText = (TextView)formView.findViewById(R.id.tv_checkRemeber_tips);
			MobileCircleWindow2.applyStyle(tvCheckRemeberText , 14, 0, 0, new int[]{0,0,0,0}, new int[]{15,0,0,0});
			tvCheckRemember = (TextView)formView.findViewById(R.id.tv_checkRemeber);
			MobileCircleWindow2.applyStyle(tvCheckRemember , 14, 0, 0, new int[]{10,5,10,5}, new int[]{0,0,15,0});
			tvCheckRemember_text= (EditText)formView.findViewById(R.id.edit_checkRemeber);
			MobileCircleWindow2.applyStyle(tvCheckRemember_text , 14, 0, 0, new int[]{0,0,0,0}, new int[]{10,0,10,0});
			btnCommit = (Button)formView.findViewById(R.id.btn_commit);
			btnCommit.setTextSize(Setting.scaleMedium(18));
			AppIntents.setViewSize(btnCommit, Setting.size400, Setting.size56);
			tvTips1 = (TextView)formView.findViewById(R.id.tv_tips1);
			MobileCircleWindow2.applyStyle(tvTips1 , 14, 0, 0, new int[]{0,0,0,0}, new int[]{15,30,0,0});
			tvTips2 = (TextView)formView.findViewById(R.id.tv_tips2);
			MobileCircleWindow2.applyStyle(tvTips2 , 10, 0, 0, new int[]{0,0,0,0}, new int[]{15,10,10,0});
			// Sets the first verification code; submitCode replaces it after each failed check.
			tvCheckRemember.setText(Setting.randomCode());
			tvAddress = (FontedTextView)formView.findViewById(R.id.tv_address);
			// Underlines the address link text through its paint flags.
			tvAddress.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tvAddress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					WindowLauncher.showAddressManager(context,false);
				}
			});
			addView(formView);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void message(String message) {
		// Copying the shown code into the verification field makes submitCode's check pass, so the
		// exchange is sent again with the code still in the code field and no new typing.
		if("SUBMIT_ADDRESS".equals(message)){
			AppState.current = null;
			tvCheckRemember_text.setText(tvCheckRemember.getText().toString().trim());
			submitCode();
		}
	}
	
	@Override
	public void onRemoved() {
		super.onRemoved();
		// The check lets onRemoved run more than once without unregistering twice.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Moves the form to (0,0) and sizes it to the new window width and height.
	 */
	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
		setLayoutParams(layoutParams);
		windowSettings = Setting.getBounds(layoutParams);
		formView.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width,layoutParams.height));
	}

}
