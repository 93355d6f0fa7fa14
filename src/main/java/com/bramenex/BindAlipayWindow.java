/*
 * Lets the user view and bind a payment account and holder name on the server. On construction
 * initView inflates the layout, scales its text, wires the commit button to submit and then calls
 * loadBindInfo, which fetches any existing binding and prefills the two inputs. submit validates
 * both fields and asks for confirmation in a CommonDialog. Only on Confirm does it send the
 * request built by buildBindUrl. The response's Tips text is toasted, and a Success of 1 triggers
 * reportTag. Both requests identify the user by the stored user name plus a value from
 * UserInfo.getFingerPrint.
 */
package com.bramenex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.CommonDialog;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

@SuppressLint("ValidFragment")
public class BindAlipayWindow extends SuperWindow
{
	private View contentView;
	private TextView accountTips;
	private TextView nameTips;
	private EditText accountInput;
	private EditText nameInput;
	private Button commitButton;
	private TextView tipsText;

	public BindAlipayWindow(final Context context, AbsoluteLayout.LayoutParams params)
	{
		super(context);
		// Must be set before initView runs, because loadBindInfo, reached from initView, builds
		// its URL from this field rather than from the parameter.
		this.context = context;
		initView(context, params);
	}

	/**
	 * Each of the four checks (null text, then empty after trimming) shows the same failure toast
	 * and returns before any dialog appears; for example an account of "   " trims to "" and is
	 * rejected.
	 */
	private void submit()
	{
		if (accountInput.getText() == null)
		{
			Setting.showToast(context, context.getString(R.string.bind_alipay_fail_tips));
			return;
		}
		if (nameInput.getText() == null)
		{
			Setting.showToast(context, context.getString(R.string.bind_alipay_fail_tips));
			return;
		}
		String account = accountInput.getText().toString().trim();
		String name = nameInput.getText().toString().trim();
		if (TextUtils.isEmpty(account))
		{
			Setting.showToast(context, context.getString(R.string.bind_alipay_fail_tips));
			return;
		}
		if (TextUtils.isEmpty(name))
		{
			Setting.showToast(context, context.getString(R.string.bind_alipay_fail_tips));
			return;
		}

		CommonDialog dialog = new CommonDialog(context);
		dialog.setDialogTitle(context.getString(R.string.Tips));
		dialog.setMessageText(context.getString(R.string.commit_bind_alipay_tips));
		dialog.setIconId(R.drawable.icon_question);
		dialog.setConfirmButton(context.getString(R.string.Confirm), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Log.d("devtag","bind alipay request");
				// buildBindUrl re-reads and re-trims both inputs here rather than reusing the
				// strings validated above.
				NetworkUtils.request(context, buildBindUrl(), null, String.class, false, true, new NetworkUtils.NetworkCallback<String>()
				{
					@Override
					public void onRequestSent(String message)
					{

					}

					@Override
					public void onSuccess(String responseData, String message)
					{
						try
						{
							XmlDom xml = new XmlDom(responseData);
							String tips = xml.text("Tips");
							// The Success text goes through BooleanUtils.toInt, and only a value
							// of exactly 1 leads to reportTag.
							int success = BooleanUtils.toInt(xml.text("Success"));
							if (!TextUtils.isEmpty(tips))
							{
								ToastUtils.show(tips);
								// The circle tab is refreshed whenever the server sends a
								// non-empty tip, whether or not Success is 1.
								if (Launcher.getInstance(context) != null)
								{
									Launcher.getInstance(context).updateCircleTab(4);
								}
							}
							if (success == 1)
							{
								reportTag();
							}
						}
						catch (Exception e)
						{
							// A response that fails to parse is only logged, so the user sees no
							// toast and nothing is refreshed.
							e.printStackTrace();
						}
					}

					@Override
					public void onResponse(String message)
					{

					}

					@Override
					public void onFailure(NetworkUtils.NetworkFialEnum failType, String message, String detail)
					{
						ToastUtils.show(context, context.getString(R.string.net_error));
					}
				});
			}
		});
		dialog.setCancelButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private void loadBindInfo()
	{
		// The response is requested as an XmlDom, and a null document is ignored. Only non-empty
		// Account and Name values overwrite the inputs, so missing server fields leave whatever
		// the user has already typed.
		NetworkUtils.request(context, buildLoadUrl(), null, XmlDom.class, false, true, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onRequestSent(String message)
			{

			}

			@Override
			public void onSuccess(XmlDom xml, String message)
			{
				if (xml != null)
				{
					try
					{
						String account = xml.text("Account");
						String name = xml.text("Name");
						if (!TextUtils.isEmpty(account))
						{
							accountInput.setText(account);
						}
						if (!TextUtils.isEmpty(name))
						{
							nameInput.setText(name);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponse(String message)
			{

			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String message, String detail)
			{
				ToastUtils.show(context, context.getString(R.string.net_error));
			}
		});
	}

	private String buildLoadUrl()
	{
		// Here the fingerprint covers the user name alone, which is also placed in the query as
		// stored.
		return Setting.serverBaseUrl + "api/makemoney/GetBindAlipay.aspx?" + "UserName=" + Setting.loadUserInfo(context).getUserName() + "&FingerPrint=" + UserInfo.getFingerPrint(Setting.loadUserInfo(context).getUserName());
	}

	// The fingerprint is computed over the encoded account, as sent in the query
	private String buildBindUrl()
	{
		String account = accountInput.getText().toString().trim();
		String name = nameInput.getText().toString().trim();
		// The encoded account appears both in the query and in the fingerprint input. The name is
		// encoded for the query but enters the fingerprint as the raw trimmed text, so a name like
		// "A B" is fingerprinted with its space.
		String encodeAccount = Setting.urlEncode(account);
		return Setting.serverBaseUrl + "api/makemoney/BindAlipay.aspx?" + "UserName=" + Setting.loadUserInfo(context).getUserName() + "&Account="
				+ encodeAccount + "&Name=" + Setting.urlEncode(name) + "&FingerPrint=" + UserInfo.getFingerPrint(Setting.loadUserInfo(context).getUserName() + encodeAccount + name);
	}

	private void initView(Context context, AbsoluteLayout.LayoutParams params)
	{
		setLayoutParams(params);
		setCancelable(true);
		contentView = View.inflate(context, R.layout.layout_bind_alipay, null);
		// The content fills the window from its origin; onLayoutParamsChanged keeps the two sizes
		// equal later.
		addView(contentView, new AbsoluteLayout.LayoutParams(params.width, params.height, 0, 0));

		accountTips = (TextView) contentView.findViewById(R.id.tv_account_tips);
		nameTips = (TextView) contentView.findViewById(R.id.tv_name_tips);
		accountInput = (EditText) contentView.findViewById(R.id.et_account);
		nameInput = (EditText) contentView.findViewById(R.id.et_name);
		commitButton = (Button) contentView.findViewById(R.id.btn_commit);
		tipsText = (TextView) contentView.findViewById(R.id.tv_tips);

		accountTips.setTextSize(Setting.scaleMedium(12));
		nameTips.setTextSize(Setting.scaleMedium(12));
		tipsText.setTextSize(Setting.scaleMedium(12));
		accountInput.setTextSize(Setting.scaleMedium(14));
		nameInput.setTextSize(Setting.scaleMedium(14));
		commitButton.setTextSize(Setting.scaleMedium(18));

		AppIntents.setViewSize(commitButton, Setting.size400, Setting.size56);

		commitButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submit();
			}
		});

		// Called last so every input field is already found when the response callback writes into
		// them.
		loadBindInfo();
	}

	/**
	 * Re-applies the new window size to both the window and its content view, so resizing never
	 * leaves the content at the old size.
	 */
	@Override public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params)
	{
		setLayoutParams(params);
		contentView.setLayoutParams(new AbsoluteLayout.LayoutParams(params.width, params.height, 0, 0));
	}
}
