/*
 * Client for the app's server endpoints, built from static methods only. Most calls put the user
 * name and a fingerprint into a parameter map, send it with NetworkUtils.request, and map the
 * network lifecycle onto a ResultCallback: onRequestSent becomes onStart, onResponse becomes
 * onCancel, and the parsed result or the failure tab goes to onSuccess or onFailure. The
 * fingerprint comes from UserInfo.getFingerPrint over a concatenation of request fields. Multipart
 * uploads use xUtils HttpUtils with an UploadCallback that also reports progress. Some list calls
 * first answer from a ConfigCache copy and then refresh it from the network. completeTask rewards
 * finished tasks and records them through saveCheckInDate, isDailyTaskDue and setFlag, and it can
 * show the coin overlay from showCoinToast.
 */
package com.bramenex.mobilecircle.api;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.control.BaseWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.TaskListWindow;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.bramenex.mobilecircle.entity.AttentationResultEntity;
import com.bramenex.mobilecircle.entity.ChannelItem;
import com.bramenex.mobilecircle.entity.MessgaeData;
import com.bramenex.mobilecircle.entity.NoteEntity;
import com.bramenex.mobilecircle.entity.RankListEntity;
import com.bramenex.mobilecircle.entity.RedBagEntity;
import com.bramenex.mobilecircle.entity.TaskListEntity;
import com.bramenex.mobilecircle.entity.UserEntity;
import com.bramenex.mobilecircle.tool.StringUtils;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.view.BombView;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.widget.CircleProgressBar;
import com.ixvaria.ConfigCache;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.ZipUtil;
import com.ixvaria.codec.Base64Codec;
import com.sollanix.mobiletool.FileCopier;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileCircleApi
{

	/**
	 * Sends a request with the id in the query string and no parameter map. All four callbacks are
	 * empty, so the result and any failure are discarded and the caller gets no notice.
	 */
	public static void setVideoDownCount(Context context, int id)
	{
		NetworkUtils.request(context, Setting.defaultServerUrl + "api/SetVideoDownCount.aspx?id=" + id,
				null, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
				{
					@Override
					public void onSuccess(XmlDom result, String tab)
					{

					}

					@Override
					public void onRequestSent(String tab)
					{
					}

					@Override
					public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
					{

					}

					@Override
					public void onResponse(String tab)
					{

					}
				});
	}

	/**
	 * Saves the user's shortcut order as one comma-joined string of channel codes. A null list, or
	 * one with fewer than seven entries, returns before any request and without touching the
	 * callback.
	 */
	public static void saveShortcutMenu(Context context, List<ChannelItem> shortCuts, final ResultCallback callback)
	{
		if (shortCuts == null)
			return;
		if (shortCuts.size() < 7)
			return;
		String codes = "";
		// The last code gets no trailing comma. For example, codes A through G give
		// "A,B,C,D,E,F,G".
		for (int i = 0; i < shortCuts.size(); i++)
		{
			if ((i + 1) == shortCuts.size())
				codes += shortCuts.get(i).getCode();
			else
				codes += shortCuts.get(i).getCode() + ",";
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// The fingerprint covers the user name followed by the joined codes, the same string sent
		// as SelectedCode. Changing the join format changes the fingerprint too.
		String fp = UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName + codes);
		params.put("UserName", Setting.loadUserInfo(context).UserName);
		params.put("SelectedCode", codes);
		params.put("fingerPrint", fp);
		NetworkUtils.request(context, Setting.defaultServerUrl + "api/SaveShortcutMenu.aspx", params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom result, String tab)
			{
				try
				{
					if (result != null)
					{
						if (callback != null)
						{
							// Only a "status" element equal to 1 counts as saved. Any other value,
							// including a missing element read as a non-1 int, goes to onFailure
							// with a null message.
							int status = BooleanUtils.toInt(result.text("status"));
							if (status == 1)
							{
								// The callback receives the whole XmlDom, not a parsed value.
								callback.onSuccess(result);
							}
							else
							{
								if (callback != null)
									callback.onFailure(null);
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{

				// For transport failures the request tab is passed as the failure message.
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			// The response-arrived event is reported as onCancel, and every method in this class
			// keeps that mapping. Callers that hide a progress view in onCancel rely on it.
			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Asks the server to send a verification code. The fingerprint is the phone followed by the
	 * type, so phone "555" with type 2 signs "5552". The raw response string goes to onSuccess
	 * unparsed.
	 */
	public static void sendVerifyCode(Context context, String phone, int verifyType, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		String fingerPrint = UserInfo.getFingerPrint(phone + verifyType);
		params.put("Phone", phone);
		params.put("VerifyType", verifyType);
		params.put("FingerPrint", fingerPrint);

		String url = sendVerifyCodeUrl;

		// The query string here is built only for the log line. The request itself carries the
		// params map.
		Log.d("jdoe", "sendVerifyCode = " + url + ("?Phone=" + phone + "&VerifyType=" + verifyType + "&fingerPrint=" + fingerPrint));
		NetworkUtils.request(context, url, params, String.class, false, new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String result, String tab)
			{
				try
				{
					// A null result takes the else branch into onFailure.
					if (result != null && callback != null)
					{
						callback.onSuccess(result);
					}
					else
					{
						callback.onFailure(tab);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Checks a code the user typed. The fingerprint covers phone, code and the stored user name,
	 * but not VerifyType, so the type can change without changing the signature.
	 */
	public static void verifyCode(Context context, String phone, String code, int verifyType, final ResultCallback callback)
	{
		String userName = Setting.loadUserInfo(context).UserName;
		Map<String, Object> params = new HashMap<String, Object>();
		String fingerPrint = UserInfo.getFingerPrint(phone + code + userName);
		params.put("Phone", phone);
		params.put("Code", code);
		params.put("VerifyType", verifyType);
		params.put("UserName", userName);
		params.put("FingerPrint", fingerPrint);

		String url = verifyCodeUrl;

		// The log masks the code with asterisks. The fingerprint is still logged.
		Log.d("jdoe", "verifyCode = " + url + ("?Phone=" + phone + "&Code=***" + "&UserName=" + userName + "&VerifyType=" + verifyType + "&fingerPrint=" + fingerPrint));
		NetworkUtils.request(context, url, params, String.class, false, new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String result, String tab)
			{
				try
				{
					if (result != null && callback != null)
					{
						callback.onSuccess(result);
					}
					else
					{
						callback.onFailure(tab);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Binds a third-party login id to the current account. The password is sent Base64-encoded
	 * from its default-charset bytes, so pwd must not be null. The fingerprint covers user name,
	 * login id and type.
	 */
	public static void bindSsoLogin(Context context, String loginId, String pwd, int type, final ResultCallback callback)
	{
		String userName = Setting.loadUserInfo(context).UserName;
		Map<String, Object> params = new HashMap<String, Object>();
		String fingerPrint = UserInfo.getFingerPrint(userName + loginId + type);
		params.put("UserName", userName);
		params.put("OpenId", loginId);
		params.put("password", Base64Codec.encode(pwd.getBytes()));
		params.put("SSOType", type);
		params.put("FingerPrint", fingerPrint);

		String url = bindSsoLoginUrl;

		Log.d("jdoe", "bindSSoLogin = " + url + ("?UserName=" + userName + "&OpenId=" + loginId + "&Password=***" + "&SSOType=" + type + "&fingerPrint=" + fingerPrint));
		NetworkUtils.request(context, url, params, String.class, false, new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String result, String tab)
			{
				try
				{
					if (result != null && callback != null)
					{
						callback.onSuccess(result);
					}
					else
					{
						callback.onFailure(tab);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Logs in with a third-party profile. Only the profile ID is signed, so nickname, head image
	 * and sex can differ without changing the fingerprint.
	 */
	public static void loginBySso(Context context, UserInfo user, int type, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		String fingerPrint = UserInfo.getFingerPrint(user.ID);
		params.put("OpenId", user.ID);
		params.put("NickName", user.NickName);
		params.put("headPath", user.HeadIMG);
		params.put("Sex", user.Sex);
		params.put("SSOType", type);
		params.put("FingerPrint", fingerPrint);

		String url = ssoLoginUrl;

		// Logs the full profile query, built only for logging.
		Log.d("jdoe", "loginNew = " + url + ("?OpenId=" + user.ID + "&NickName=" + user.NickName + "&headPath=" + user.HeadIMG + "&Sex=" + user.Sex + "&SSOType=" + type + "&FingerPrint=" + fingerPrint));
		NetworkUtils.request(context, url, params, String.class, false, new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String result, String tab)
			{
				try
				{
					if (result != null && callback != null)
					{
						callback.onSuccess(result);
					}
					else
					{
						callback.onFailure(tab);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Fetches the ad list with no parameters and no fingerprint. The raw string goes to onSuccess.
	 */
	public static void getAdListData(Context context, final ResultCallback callback)
	{
		String url = adListUrl;
		Log.d("jdoe", "geAdListData = " + url);
		NetworkUtils.request(context, url, null, String.class, false, new NetworkUtils.NetworkCallback<String>()
		{

			@Override
			public void onSuccess(String result, String tab)
			{
				try
				{
					if (result != null && callback != null)
					{
						callback.onSuccess(result);
					}
					else
					{
						callback.onFailure(tab);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * from is appended to the URL directly, so no params map is sent.
	 */
	public static void getGameList(Context context, int from, final ResultCallback callback)
	{
		String url = gameListUrl + "?from=" + from;
		NetworkUtils.request(context, url, null, String.class, false, new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String result, String tab)
			{
				try
				{
					if (result != null && callback != null)
					{
						callback.onSuccess(result);
					}
					else
					{
						callback.onFailure(tab);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Refreshes the current user's coin balances and tips and persists them. It takes the tool
	 * package's callback type, which is told only onResult(null) on success. Failures and
	 * unparsable bodies are silent.
	 */
	public static void getMobiInfo(Context context, final com.bramenex.mobilecircle.tool.ResultCallback callback)
	{
		final Map<String, Object> params = new HashMap<String, Object>();
		String fp = UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName);
		params.put("UserName", Setting.loadUserInfo(context).UserName);
		params.put("fingerPrint", fp);

		NetworkUtils.request(context, Setting.serverBaseUrl + "api/sso/getMobiInfo.aspx", params, String.class, false, new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String json, String tab)
			{
				try
				{
					// A body that is not JSON throws here and is only printed, so the stored user
					// stays unchanged and the callback does not run.
					JSONObject obj = new JSONObject(json);

					// org.json optInt returns 0 and optString returns "" for missing keys, so a
					// response without these fields resets the balances to 0 and the tips to
					// empty.
					Setting.getCurrentUser().GameMoBi=obj.optInt("GameMoBi");
					Setting.getCurrentUser().MoBi=obj.optInt("MoBi");
					Setting.getCurrentUser().MoBiTips=obj.optString("MoBiTips");
					// The changed current user is written back so later loadUserInfo calls see the
					// new balances.
					Setting.saveUserInfo(Setting.getCurrentUser());

					if (callback != null)
						callback.onResult(null);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{

			}

			@Override
			public void onRequestSent(String tab)
			{
			}

			@Override
			public void onResponse(String tab)
			{

			}
		});
	}

	/**
	 * Lists the third-party logins bound to the stored user name. The raw response string is
	 * returned.
	 */
	public static void getSsoLoginList(Context context, final ResultCallback callback)
	{
		String userName = Setting.loadUserInfo(context).UserName;
		Map<String, Object> params = new HashMap<String, Object>();
		String fingerPrint = UserInfo.getFingerPrint(userName);
		params.put("UserName", userName);
		params.put("FingerPrint", fingerPrint);

		String url = ssoLoginListUrl;

		Log.d("jdoe", "getSSOLoginList = " + url + ("?UserName=" + userName + "&FingerPrint=" + fingerPrint));
		NetworkUtils.request(context, url, params, String.class, false, new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String result, String tab)
			{
				try
				{
					if (result != null && callback != null)
					{
						callback.onSuccess(result);
					}
					else
					{
						callback.onFailure(tab);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Target of register, which fills in the query itself through NetworkUtils.buildUrl.
	 */
	public static final String registerUrl = Setting.serverBaseUrl + "api/register.aspx";

	private static final String loginUrl = Setting.serverBaseUrl + "api/login.aspx";

	/**
	 * Registers an account with a full GET URL. Password, nickname, email and sex are URL-encoded
	 * into it, and the params map is left null. On success the returned user becomes the current
	 * user and is saved before the callback gets the UserInfo.
	 */
	public static void register(Context context, final String userName, final String pwd, String nickName,
			String email, String sex, boolean male, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", userName);
		// The password is Base64-encoded first and then URL-encoded, because Base64 output can
		// hold '+', '/' and '=' that would corrupt a query string.
		params.put("Password", Setting.urlEncode(Base64Codec.encode(pwd.getBytes())));
		params.put("NickName", Setting.urlEncode(nickName));
		params.put("Email", Setting.urlEncode(email));
		params.put("Sex", Setting.urlEncode(sex));
		// The fingerprint uses the raw user name, password and email, not the encoded values
		// placed in the URL.
		params.put("FingerPrint", UserInfo.getFingerPrint(userName + pwd + email));

		final String url = NetworkUtils.buildUrl(context, registerUrl, params);

		NetworkUtils.request(context, url, null, String.class, false, new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String result, String tab)
			{

				if (result != null)
				{

					// The body is parsed as JSON into MessgaeData, and only success == 1 is a
					// registration.
					MessgaeData data = AppIntents.parseJson(MessgaeData.class, result);
					if (data.getSuccess() == 1)
					{
						// The parser receives the typed password. Registration stores it on the
						// resulting UserInfo only through this call.
						UserInfo user = XmlResponseParser.parseUserInfo(context, result, userName, pwd, true);
						Setting.applyUserInfo(user);
						Setting.saveUserInfoWithContext(context, user);

						if (callback != null)
							callback.onSuccess(user);
					}
					else
					{
						// The failure message here is a localized string, not the request tab that
						// most methods in this class pass.
						if (callback != null)
							callback.onFailure(context.getString(R.string.reg_fail));
					}
				}
				else
				{
					if (callback != null)
						callback.onFailure(null);
				}

			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				// Transport failures also report a localized network-error string, so callers can
				// show the message directly.
				if (callback != null)
					callback.onFailure(context.getString(R.string.net_error));
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	public static final String ssoLoginPageUrl = Setting.serverBaseUrl + "api/sso/login.aspx";

	/**
	 * Password login against the single-sign-on page. The password is Base64-encoded, and the
	 * fingerprint covers user name plus raw password.
	 */
	public static void login(Context context, String userName, String pwd, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		String fingerPrint = UserInfo.getFingerPrint(userName + pwd);
		params.put("UserName", userName);
		params.put("Password", Base64Codec.encode(pwd.getBytes()));
		params.put("FingerPrint", fingerPrint);

		String url = ssoLoginPageUrl;

		Log.d("jdoe", "loginNew = " + url + ("?UserName=" + userName + "&Password=***" + "&FingerPrint=" + fingerPrint));
		NetworkUtils.request(context, url, params, String.class, false, new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String result, String tab)
			{
				try
				{
					if (result != null && callback != null)
					{
						callback.onSuccess(result);
					}
					else
					{
						callback.onFailure(tab);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Type 1 posts to the phone-registration endpoint. Every other type, including 0 and negative
	 * values, resets the password. Both endpoints receive the same three fields.
	 */
	public static void registerOrResetByPhone(Context context, String phone, String pwd, int type, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		String fingerPrint = UserInfo.getFingerPrint(phone + pwd);
		params.put("Phone", phone);
		params.put("Password", Base64Codec.encode(pwd.getBytes()));
		params.put("FingerPrint", fingerPrint);

		String url = "";
		if (type == 1)
		{
			url = registByPhoneUrl;
		}
		else
		{
			url = resetPasswordUrl;
		}

		// The log prefix reads verifyCode even though this is registration or reset.
		Log.d("jdoe", "verifyCode = " + url + ("?Phone=" + phone + "&Password=***" + "&FingerPrint=" + fingerPrint));
		NetworkUtils.request(context, url, params, String.class, false, new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String result, String tab)
			{
				try
				{
					if (result != null && callback != null)
					{
						callback.onSuccess(result);
					}
					else
					{
						callback.onFailure(tab);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Fetches another user's profile. UserName is the user looked up, UserNameEx is the signed-in
	 * user, and only the looked-up name is signed. The result is parsed from JSON into a UserInfo.
	 */
	public static void getUserInfo(final Context context, final String userName, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", userName);
		params.put("UserNameEx", Setting.loadUserInfo(context).getUserName());
		params.put("FingerPrint", UserInfo.getFingerPrint(userName));

		NetworkUtils.request(context, userInfoUrl, params, String.class, false, new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String json, String tab)
			{
				try
				{
					if (json != null)
					{
						JSONObject obj = new JSONObject(json);
						// The "success" flag is an int in the JSON body. A missing key reads as 0
						// and is reported as a failure with a null message.
						int success = obj.optInt("success");
						if (success == 1)
						{
							if (callback != null)
							{
								// The current user's stored password is passed to the parser with
								// false, so the profile is built without applying it as a new
								// login.
								UserInfo newUserInfo = XmlResponseParser.parseUserInfo(context, json, userName, Setting.getCurrentUser().Password, false);
								callback.onSuccess(newUserInfo);
							}
						}
						else
						{
							if (callback != null)
							{
								callback.onFailure(null);
							}
						}
					}
					else
					{
						if (callback != null)
						{
							callback.onFailure(null);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(null);

			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	public static final String userInfoUrl = Setting.serverBaseUrl + "api/sso/getUserInfo.aspx";

	public static final String receiveVideoAwardUrl = Setting.serverBaseUrl + "api/receiveVideoAward.aspx";

	/**
	 * Same endpoint as receiveVideoAwardUrl, but not final, so other code may reassign it at run
	 * time.
	 */
	public static String videoAwardUrl = Setting.serverBaseUrl + "api/receiveVideoAward.aspx";

	public static final String ruleUrl = Setting.serverBaseUrl + "api/rule.aspx";

	private static final String chargeGoldenMemberUrl = Setting.serverBaseUrl + "api/ChargeGodenMember.aspx";

	private static final String goodsListUrl = Setting.serverBaseUrl + "api/GetGoodsList.aspx";

	private static final String changeUrl = Setting.serverBaseUrl + "api/Change.aspx";

	private static final String goldenMemberHelpUrl = Setting.serverBaseUrl + "api/golden_member_help.aspx";

	private static final String modouListUrl = Setting.serverBaseUrl + "api/GetModouList.aspx";

	/**
	 * Despite its name, the parameter is the settings key, and callers pass a task name. The
	 * stored value is today's date in StringUtils' default format, which is what isDailyTaskDue
	 * compares against.
	 */
	public static void saveCheckInDate(Context context, String date)
	{
		long now = System.currentTimeMillis();
		Setting.saveSetting(context, date, StringUtils.formatDefaultDate(now));
	}

	public static final String rangeListUrl = Setting.serverBaseUrl + "api/GetRangeList.aspx";

	/**
	 * Loads the range list into the global com.bramenex.Setting.rangeList. The callback never
	 * receives onSuccess. It sees only onStart, onCancel and onFailure, so callers read the result
	 * from that field after onCancel.
	 */
	public static void getRangeList(final Context context, String userName, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", userName);
		params.put("FingerPrint", UserInfo.getFingerPrint(userName));

		NetworkUtils.request(context, rangeListUrl, params, String.class, false, new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String result, String tab)
			{
				if (result != null)
				{
					try
					{
						// Parse errors leave rangeList as it was and are only printed.
						XmlDom dom = new XmlDom(result);
						com.bramenex.Setting.rangeList = XmlResponseParser.parseRangeList(context, dom);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(null);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	public final static String publishArticleUrl = Setting.serverBaseUrl + "api/publishArticle.aspx";
	public final static String videoWallpaperPublishUrl = Setting.serverBaseUrl + "api/VideoWallpaperPublish.aspx";

	/**
	 * Posts an article as a multipart body through HttpUtils. The title travels as "Content" and
	 * the content as "Ext". Each path becomes file0, file1 and so on, and a video post (type 3)
	 * also adds a frame as file1. The callback receives "status,articleID,imgPath" as one string.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static void publishArticle(Context context, String userName, int type, String title, String content,
			List<String> paths, int rang, int shareType, int isToCircle, String latitude, String longitude,
			String address, final UploadCallback callback)
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserName", userName);
		// The fingerprint covers user name, type and title, so the body text and files are not
		// part of it.
		final String fingerPrint = UserInfo.getFingerPrint(userName + type + title);
		params.addBodyParameter("FingerPrint", fingerPrint);
		params.addBodyParameter("Type", type + "");
		params.addBodyParameter("Content", title);
		params.addBodyParameter("Ext", content);
		params.addBodyParameter("ShareType", shareType + "");
		params.addBodyParameter("IstoCircle", isToCircle + "");
		params.addBodyParameter("Range", rang + "");
		params.addBodyParameter("Latitude", latitude);
		params.addBodyParameter("Longitude", longitude);
		params.addBodyParameter("version", Setting.versionCode);
		params.addBodyParameter("package", Setting.appPackageName);
		params.addBodyParameter("Imei", com.bramenex.Setting.imei);
		params.addBodyParameter("qudao", Setting.getChannel(context));

		// Location is sent only for a non-empty address. Latitude and longitude are always sent,
		// even when null.
		if (!TextUtils.isEmpty(address))
			params.addBodyParameter("Location", address);

		Log.i("asmith", publishArticleUrl + "?UserName=" + userName + "&FingerPrint=" + fingerPrint + "&Type=" + type + "&Content=" + title + "&Ext=" + content + "&ShareType=" + shareType + "&IstoCircle=" + isToCircle + "&Rang=" + rang + "&version=" + Setting.versionCode);

		try
		{
			// For one video path, file0 is the video and file1 is its frame saved as a JPEG by
			// saveVideoFrame.
			for (int i = 0; i < paths.size(); i++)
			{
				String path = paths.get(i);
				File file = new File(path);
				params.addBodyParameter("file" + i, file);
				if (type == 3)
				{
					params.addBodyParameter("file1", saveVideoFrame(path));
				}
			}
		}
		catch (Exception e)
		{
		}

		new HttpUtils().send(HttpRequest.HttpMethod.POST, publishArticleUrl, params, new RequestCallBack<String>()
		{
			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
				if (callback != null)
				{
					// Upload ratio, for example 512 of 2048 bytes gives 0.25. A total of 0 makes
					// float division yield NaN or Infinity.
					float progress = current * 1.0f / total;
					callback.onProgress(progress);
				}

			}

			@Override
			public void onStart()
			{
				if (callback != null)
					callback.onStart(null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> tab)
			{

				String result = tab.result;
				if (result != null)
				{
					try
					{
						XmlDom dom = new XmlDom(result);
						// checkFingerPrint turns the response into a status, and only 1 is treated
						// as published.
						int status = XmlResponseParser.checkFingerPrint(dom, fingerPrint);
						String articleID = BooleanUtils.safeString(dom.text("ArticleID"));
						String imgPath = BooleanUtils.safeString(dom.text("ImgPath"));
						if (callback != null)
						{
							// Example value "1,57,img/a.jpg". Callers split on commas, so empty
							// fields still keep their slots because safeString is applied to each
							// part.
							callback.onSuccess(status + "," + articleID + "," + imgPath);
							if (1 == status)
							{
								// Both toasts sit inside the callback check, so a call with a null
								// callback shows no result toast.
								ToastUtils.show(context.getString(R.string.publish_success));
							}
							else
							{
								String resultText =BooleanUtils.safeString( dom.text("ResultText"));
								if (TextUtils.isEmpty(resultText))
								{
									resultText=context.getString(R.string.publish_fail);
								}
								ToastUtils.show(resultText);
							}
						}
						// Runs for every parsed response, whatever its status, as long as the body
						// parsed.
						completePublishTask();

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			// Credits the daily publish task once per calendar day. completeTask saves today's
			// date for PublishArticle on success, which makes isDailyTaskDue false until the date
			// changes.
			private void completePublishTask()
			{
				if (isDailyTaskDue(context, "PublishArticle"))
				{
					completeTask(context, Setting.loadUserInfo(context).UserName, "PublishArticle");
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				// Transport failures always toast, whether or not a callback was given.
				ToastUtils.show(context.getString(R.string.publish_fail));
				if (callback != null)
					callback.onFailure(null);
			}
		});
	}

	public static final String setCoverUrl = Setting.serverBaseUrl + "api/setCover.aspx";

	/**
	 * Uploads a cover image. The file at path is compressed in place before the upload, so the
	 * caller's copy on disk is changed. The callback receives the int status.
	 */
	public static void setCover(final Context context, String userName, String path, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", userName);
		final String fingerPrint = UserInfo.getFingerPrint(userName);
		params.put("FingerPrint", fingerPrint);
		File file = new File(path);
		Setting.compressFileInPlace(file, null);
		params.put("file", file);

		NetworkUtils.request(context, setCoverUrl, params, String.class, false, new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String result, String tab)
			{
				if (result != null)
				{
					try
					{
						XmlDom dom = new XmlDom(result);
						int status = XmlResponseParser.checkFingerPrint(dom, fingerPrint);
						if (callback != null)
						{
							if (1 == status)
							{
								// On status 1 the new cover URL is set on the UserInfo that
								// loadUserInfo returns. This method does not save it.
								Setting.loadUserInfo(context).setCoverIMG(dom.text("CoverIMG"));
							}
							callback.onSuccess(status);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(null);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	public final static String articleListUrl = Setting.serverBaseUrl + "api/getArticleList.aspx";

	/**
	 * Loads a page of articles. With isCache true, a stored copy under a key built from type and
	 * isVideo is parsed and delivered first, and the fresh response follows. The callback can
	 * therefore get onSuccess twice, the cached list and then the network list.
	 */
	public static void getArticleList(final Context context, String userName, final int type, int pageIndex, int pageSize, final boolean isCache, final String isVideo, final ResultCallback callback)
	{

		if (isCache)
		{
			String json;
			if ("1".equals(isVideo))
			{
				// Example keys: type 1 with isVideo "1" uses "getArticleListIsVideo1"; otherwise
				// "getArticleList1". Only the exact string "1" selects the video key.
				json = ConfigCache.getString(context, "getArticleListIsVideo" + type);
			}
			else
			{
				json = ConfigCache.getString(context, "getArticleList" + type);
			}

			if (!TextUtils.isEmpty(json))
			{
				try
				{
					XmlDom dom = new XmlDom(json);
					List<ArticleEntity> list = XmlResponseParser.parseArticleList(context, dom);
					if (callback != null)
						callback.onSuccess(list);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", userName);
		params.put("Position", type);
		// Signs user name, page and type, for example user "u", page 3 and type 1 sign "u31".
		params.put("FingerPrint", UserInfo.getFingerPrint(userName + pageIndex + type));
		params.put("IsVideo", isVideo);

		// Type 2 skips the top-post and gender filters that the other types read from ConfigCache.
		if (type != 2)
		{
			params.put("isTop", ConfigCache.getString(context, "SHOWTOP"));
			params.put("gender", ConfigCache.getString(context, "SHOWGIRLORBOY"));
		}
		params.put("Page", pageIndex);
		params.put("PageSize", pageSize);

		String url = articleListUrl;

		NetworkUtils.NetworkCallback<String> networkCallback = new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(final String json, String tab)
			{
				if (json != null)
				{
					// Only calls made with isCache true overwrite the cache, so later pages
					// fetched with isCache false leave the stored first page intact.
					if (isCache)
					{
						if ("1".equals(isVideo))
						{
							ConfigCache.putString(context, "getArticleListIsVideo" + type, json);
						}
						else
						{
							ConfigCache.putString(context, "getArticleList" + type, json);
						}

					}

					try
					{
						XmlDom dom = new XmlDom(json);
						List<ArticleEntity> list = XmlResponseParser.parseArticleList(context, dom);
						if (callback != null)
							callback.onSuccess(list);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{

				if (callback != null)
					callback.onFailure(null);
				// Besides onFailure, a network-error toast is always shown.
				ToastUtils.show(R.string.net_error);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		};

		// Uses the request overload with an extra boolean, unlike the other methods here.
		NetworkUtils.request(context, url, params, String.class, false, false, networkCallback);
	}

	public final static String articleDetailUrl = Setting.serverBaseUrl + "api/getArticleListDetail.aspx";

	/**
	 * Fetches one article's detail. The response is parsed with parseArticleList, so onSuccess
	 * receives a list, not a single entity.
	 */
	public static void getArticleDetail(final Context context, String userName, String articleId, final ResultCallback callback)
	{

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", userName);
		params.put("ArticleID", articleId);
		params.put("FingerPrint", UserInfo.getFingerPrint(userName + articleId));

		NetworkUtils.request(context, articleDetailUrl, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				if (dom != null)
				{
					if (callback != null)
						callback.onSuccess(XmlResponseParser.parseArticleList(context, dom));
				}

			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});

	}

	public final static String searchFriendsUrl = Setting.serverBaseUrl + "api/searchfriends.aspx";

	/**
	 * With a null user name the params map stays empty, not null, and the request is sent without
	 * any fields.
	 */
	public static void searchFriends(final Context context, String userName, String keywords, final int page, int pageSize, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();

		if (userName != null)
		{
			params.put("UserName", userName);
			params.put("Keywords", keywords);
			params.put("Page", page);
			params.put("PageSize", pageSize);
			params.put("FingerPrint", UserInfo.getFingerPrint(userName + keywords));
		}

		NetworkUtils.request(context, searchFriendsUrl, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				if (dom != null)
				{
					int status = BooleanUtils.toInt(dom.text("success"));
					// The parsed user list is delivered whatever the success flag holds.
					ArrayList<UserEntity> list = XmlResponseParser.parseThemeUserList(context, dom);
					if (callback != null)
						callback.onSuccess(list);
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Fetches one page of replies. appendReplies merges them into the given entity ca, and
	 * onSuccess receives the returned article. The fingerprint is the article id followed by the
	 * page number.
	 */
	public static void getArticleReplies(final Context context, final ArticleEntity ca, final int page, int pageSize, final ResultCallback callback)
	{

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("FingerPrint", UserInfo.getFingerPrint(ca.getmID() + page));
		params.put("Page", page);
		params.put("ID", ca.getmID());
		params.put("PageSize", pageSize);

		NetworkUtils.request(context, replyListUrl, params, String.class, false, new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String result, String tab)
			{
				if (result != null)
				{
					try
					{
						XmlDom dom = new XmlDom(result);
						ArticleEntity newArticle = XmlResponseParser.appendReplies(context, dom, ca, page);
						if (callback != null)
							callback.onSuccess(newArticle);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(null);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	public final static String articleOperateUrl = Setting.serverBaseUrl + "api/articleOperate.aspx";

	/**
	 * Performs an article action. operateType 1 to 5 map to Praise, Reply, DeleteArticle, Hot and
	 * CancelTOP. Any other value sends an empty Operate. A reply returns its new ReplyID string,
	 * and the other actions return the int status.
	 */
	public static void operateArticle(final Context context, String userName, String id, int operateType, String para1, String para2, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();

		String operate = "";
		if (operateType == 1)
		{
			operate = "Praise";
		}
		else if (operateType == 2)
		{
			operate = "Reply";
		}
		else if (operateType == 3)
		{
			operate = "DeleteArticle";
		}
		else if (operateType == 4)
		{
			operate = "Hot";
		}
		else if (operateType == 5)
		{
			operate = "CancelTOP";
		}

		params.put("UserName", userName);
		// String concatenation writes null parameters as "null", so para1 = null signs the literal
		// text "null" while the parameter itself is sent as null.
		final String fingerPrint = UserInfo.getFingerPrint(userName + id + operate + para1 + para2);
		params.put("FingerPrint", fingerPrint);
		params.put("Id", id);
		params.put("Operate", operate);
		params.put("Para1", para1);
		params.put("Para2", para2);

		NetworkUtils.request(context, articleOperateUrl, params, String.class, false, new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String result, String tab)
			{
				if (result != null)
				{
					try
					{
						XmlDom dom = new XmlDom(result);
						int status = XmlResponseParser.checkFingerPrint(dom, fingerPrint);

						// A non-1 status only shows the server's ResultText, or a default message.
						// The callback gets neither onSuccess nor onFailure in that case.
						if (status == 1)
						{
							if (operateType == 2)
							{
								String replyId = BooleanUtils.safeString(dom.text("ReplyID"));
								if (callback != null)
									callback.onSuccess(replyId);
							}
							else
							{
								if (callback != null)
									callback.onSuccess(status);
							}
						}
						else
						{
							String resultText = BooleanUtils.safeString(dom.text("ResultText"));
							if (TextUtils.isEmpty(resultText))
							{
								resultText = context.getString(R.string.operation_fail);
							}
							ToastUtils.show(resultText);
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{

				if (callback != null)
					callback.onFailure(null);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});

	}

	public final static String recoveryRedBagUrl = Setting.serverBaseUrl + "api/RecoveryRedBag.aspx";

	/**
	 * Asks the server to take back a red bag. The callback receives the int from the capitalized
	 * "Success" element. This request spells the id key "RedbagId", while openRedBag sends
	 * "RedBagId".
	 */
	public static void recoverRedBag(final Context context, String userName, String redBagId, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("UserName", userName);
		params.put("RedbagId", redBagId);
		params.put("FingerPrint", UserInfo.getFingerPrint(userName + redBagId));

		NetworkUtils.request(context, recoveryRedBagUrl, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{

				int status = BooleanUtils.toInt(dom.text("Success"));

				if (callback != null)
					callback.onSuccess(status);
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});

	}

	public final static String recoveryListUrl = Setting.serverBaseUrl + "api/RecoveryList.aspx";

	/**
	 * Lists recovered red bags. When parseRedBagList returns null, the callback is not told
	 * anything for the success path.
	 */
	public static void getRecoveryList(final Context context, String userName, int page, int pageSize, final ResultCallback callback)
	{

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", userName);
		params.put("Page", page);
		params.put("PageSize", pageSize);
		params.put("FingerPrint", UserInfo.getFingerPrint(userName));

		NetworkUtils.request(context, recoveryListUrl, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				ArrayList<RedBagEntity> list = XmlResponseParser.parseRedBagList(context, dom);
				if (callback != null && list != null)
					callback.onSuccess(list);
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});

	}

	public final static String replyListUrl = Setting.serverBaseUrl + "api/getReplyList.aspx";

	public static final String taskCenterUrl = Setting.serverBaseUrl + "api/makemoney/taskCenter.aspx";

	/**
	 * Loads the task center. With canLoadCache true, the stored XML under "getTaskList" is
	 * delivered first, and the network answer replaces the cache and is delivered again. Cache
	 * parse errors are swallowed.
	 */
	public static void getTaskList(final Context context, String userName, final boolean canLoadCache, final ResultCallback callback)
	{
		Map<String, Object> param = new HashMap<String, Object>();

		// A null user name sends an empty map, but the log line below still computes a fingerprint
		// for "null".
		if (userName != null)
		{
			param.put("UserName", userName);
			param.put("FingerPrint", UserInfo.getFingerPrint(userName));
		}

		Log.d("jdoe", "getTaskList = " + taskCenterUrl + ("?UserName=" + userName + "&FingerPrint=" + UserInfo.getFingerPrint(userName)));
		if (canLoadCache)
		{
			String json = ConfigCache.getString(context, "getTaskList");
			if (!TextUtils.isEmpty(json))
			{
				try
				{
					XmlDom dom = new XmlDom(json);
					TaskListEntity entity = XmlResponseParser.parseTaskList(context, dom);
					if (callback != null)
						callback.onSuccess(entity);
				}
				catch (Exception e)
				{

				}
			}
		}

		NetworkUtils.request(context, taskCenterUrl, param, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{

			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				if (dom != null)
				{
					int status = BooleanUtils.toInt(dom.text("success"));
					if (canLoadCache)
					{
						// The cache holds dom.toString(), which is parsed back through new XmlDom
						// on the next cached read.
						ConfigCache.putString(context, "getTaskList", dom.toString());
					}
					TaskListEntity entity = XmlResponseParser.parseTaskList(context, dom);
					if (callback != null)
						callback.onSuccess(entity);
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});

	}

	public static final String feedbackListUrl = Setting.serverBaseUrl + "api/FeedBackList.aspx";

	public static final String friendManageUrl = Setting.defaultServerUrl + "tools/qq/FriendManage.aspx";

	/**
	 * Adds, removes or otherwise manages a friend. The operate code is sent unchanged, and the
	 * fingerprint covers only the two user names. The response is parsed into an
	 * AttentationResultEntity.
	 */
	public static void manageFriend(final Context context, String userName, String friendName, int operate, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", userName);
		params.put("FriendUserName", friendName);
		params.put("Operate", operate);
		params.put("FingerPrint", UserInfo.getFingerPrint(userName + friendName));

		NetworkUtils.request(context, friendManageUrl, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				AttentationResultEntity entity = XmlResponseParser.parseAttentionResult(context, dom);
				if (callback != null)
					callback.onSuccess(entity);
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	public static final String rankUrl = Setting.serverBaseUrl + "api/rank.aspx";

	/**
	 * Loads rankings with the same two-step pattern as getTaskList. It uses the "getRankList"
	 * cache key and writes it only when isFirstTime is true.
	 */
	public static void getRankList(final Context context, String userName, final boolean isFirstTime, final ResultCallback callback)
	{
		Map<String, Object> param = new HashMap<String, Object>();

		if (userName != null)
		{
			param.put("UserName", userName);
			param.put("FingerPrint", UserInfo.getFingerPrint(userName));
		}

		if (isFirstTime)
		{
			String json = ConfigCache.getString(context, "getRankList");
			if (!TextUtils.isEmpty(json))
			{
				try
				{
					XmlDom dom = new XmlDom(json);
					RankListEntity entity = XmlResponseParser.parseRankList(context, dom);
					if (callback != null)
						callback.onSuccess(entity);
				}
				catch (Exception e)
				{
				}
			}
		}

		NetworkUtils.request(context, rankUrl, param, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				if (dom != null)
				{
					int status = BooleanUtils.toInt(dom.text("success"));
					if (isFirstTime)
					{
						ConfigCache.putString(context, "getRankList", dom.toString());
					}
					RankListEntity entity = XmlResponseParser.parseRankList(context, dom);
					if (callback != null)
						callback.onSuccess(entity);
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});

	}

	public final static String friendsAndFansUrl = Setting.serverBaseUrl + "api/friendsAndFans.aspx";

	/**
	 * Loads friends or fans. The cache key includes the requested type, for example
	 * "getFriendsAndFans2". Parsing uses the Type element inside the XML rather than the argument.
	 */
	public static void getFriendsAndFans(final Context context, String userName, final int type, final int page, int pageSize, final boolean isFirstTime, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();

		if (userName != null)
		{
			params.put("UserName", userName);
			params.put("Type", type);
			params.put("Page", page);
			params.put("PageSize", pageSize);
			params.put("FingerPrint", UserInfo.getFingerPrint(userName + page));
		}

		if (isFirstTime)
		{
			String json = ConfigCache.getString(context, "getFriendsAndFans" + type);
			if (!TextUtils.isEmpty(json))
			{
				XmlDom dom;
				try
				{
					dom = new XmlDom(json);
					// The type embedded in the cached XML decides how the list is parsed.
					int ttemp = BooleanUtils.toInt(dom.text("Type"));
					ArrayList<UserEntity> list = XmlResponseParser.parseUserInfoList(context, dom, ttemp);
					if (callback != null)
						callback.onSuccess(list);
				}
				catch (Exception e)
				{

				}
			}
		}

		NetworkUtils.request(context, friendsAndFansUrl, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				if (dom != null)
				{
					if (isFirstTime)
					{
						ConfigCache.putString(context, "getFriendsAndFans" + type, dom.toString());
					}
					int status = BooleanUtils.toInt(dom.text("success"));
					// This local type shadows the method parameter. Parsing follows the server's
					// Type, while the cache above was keyed by the requested one.
					int type = BooleanUtils.toInt(dom.text("Type"));
					ArrayList<UserEntity> list = XmlResponseParser.parseUserInfoList(context, dom, type);
					if (callback != null)
						callback.onSuccess(list);
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);

			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	public final static String rankListUrl = Setting.serverBaseUrl + "api/ranklist.aspx";

	/**
	 * Loads one ranking board. The cache key "getRankItemList" does not include type, so the
	 * cached XML is the board last fetched with isFirstTime true, and it is parsed with the type
	 * of the current call.
	 */
	public static void getRankItemList(final Context context, String userName, final int type, final int page, int pageSize, final boolean isFirstTime, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();

		if (userName != null)
		{
			params.put("UserName", userName);
			params.put("Type", type);
			params.put("Page", page);
			params.put("PageSize", pageSize);
			params.put("FingerPrint", UserInfo.getFingerPrint(userName + page));
		}

		if (isFirstTime)
		{
			String json = ConfigCache.getString(context, "getRankItemList");
			if (!TextUtils.isEmpty(json))
			{
				try
				{
					XmlDom dom = new XmlDom(json);
					ArrayList<UserEntity> list = XmlResponseParser.parseUserList(context, dom, type);
					if (callback != null)
						callback.onSuccess(list);
				}
				catch (Exception e)
				{
				}

			}
		}

		NetworkUtils.request(context, rankListUrl, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				if (dom != null)
				{
					int status = BooleanUtils.toInt(dom.text("success"));
					if (isFirstTime)
					{
						ConfigCache.putString(context, "getRankItemList", dom.toString());
					}
					ArrayList<UserEntity> list = XmlResponseParser.parseUserList(context, dom, type);
					if (callback != null)
						callback.onSuccess(list);
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});

	}

	public static final String redPacketToGroupUrl = Setting.serverBaseUrl + "api/DaLong/redpackettogroup.aspx";

	/**
	 * Sends a group red packet. With a null user name no fields are sent. The callback receives
	 * "BeanNum;status;id", for example "50;1;9", with semicolons rather than commas.
	 */
	public static void sendRedPacket(final Context context, String userName, int packetNum, int beanNum, String message, int packetType, int purpose, String RoomId, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();

		if (userName != null)
		{
			params.put("UserName", userName);
			params.put("packetNum", packetNum);
			params.put("beanNum", beanNum);
			params.put("message", message);
			params.put("packetType", packetType);
			params.put("purpose", purpose);
			params.put("RoomID", RoomId);
			// The signature covers user name, bean count, message and packet type. packetNum,
			// purpose and RoomID are not part of it.
			params.put("FingerPrint", UserInfo.getFingerPrint(userName + beanNum + message + packetType));
		}

		NetworkUtils.request(context, redPacketToGroupUrl, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				if (dom != null)
				{
					int status = BooleanUtils.toInt(dom.text("success"));
					int BeanNum = BooleanUtils.toInt(BooleanUtils.safeString(dom.text("BeanNum")));
					int id = BooleanUtils.toInt(dom.text("ID"));
					if (callback != null)
						callback.onSuccess(BeanNum + ";" + status + ";" + id);
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);

			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Saves a note for the stored user. The result string is "status,tips", for example "1,Saved";
	 * tips text may itself contain commas.
	 */
	public static void saveNote(final Context context, String note, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", Setting.loadUserInfo(context).UserName);
		params.put("Note", note);
		params.put("FingerPrint", UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName + note));

		NetworkUtils.request(context, saveNoteUrl, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				if (dom != null)
				{
					if (callback != null)
					{
						int status = BooleanUtils.toInt(dom.text("Success"));
						String tips = BooleanUtils.safeString(dom.text("Tips"));
						callback.onSuccess(status + "," + tips);
					}

				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});

	}

	/**
	 * Deletes one note or all of them. IsAll and NoteID are both part of the signature, so an
	 * all-notes call must still pass the NoteID that the fingerprint expects.
	 */
	public static void deleteNote(final Context context, int IsAll, String NoteID, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", Setting.loadUserInfo(context).UserName);
		params.put("IsAll", IsAll);
		params.put("NoteID", NoteID);
		params.put("FingerPrint", UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName + IsAll + NoteID));
		Log.i("asmith", "deleteNote==" + deleteNoteUrl + "?UserName=" + Setting.loadUserInfo(context).UserName + "&IsAll=" + IsAll + "&NoteID=" + NoteID + "&FingerPrint=" + UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName + IsAll + NoteID));
		NetworkUtils.request(context, deleteNoteUrl, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				if (dom != null)
				{
					if (callback != null)
					{
						int status = BooleanUtils.toInt(dom.text("Success"));
						String tips = BooleanUtils.safeString(dom.text("Tips"));
						callback.onSuccess(status + "," + tips);
					}

				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});

	}

	/**
	 * Fetches hot search terms without a fingerprint. hotNewsUrl names the same endpoint as
	 * searchKeyListUrl, but this call sends qid and pageSize and returns the raw string.
	 */
	public static void getHotNews(Context context, String from, String pagesize, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("qid", from);
		params.put("pageSize", pagesize);
		Log.d("jdoe", "getHotNews = " + hotNewsUrl + ("?qid=" + from + "&pageSize=" + pagesize));
		NetworkUtils.request(context, hotNewsUrl, params, String.class, false, new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String result, String tab)
			{
				if (result != null)
				{
					if (callback != null)
					{
						callback.onSuccess(result);
					}
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);

			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Collects the text of every keyword tag into a list. A body that fails to parse still yields
	 * an empty list on onSuccess, because dom stays null and the loop is skipped.
	 */
	public static void searchKeywords(Context context, String pagesize, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("pagesize", pagesize);

		NetworkUtils.request(context, searchKeyListUrl, params, String.class, false, new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String result, String tab)
			{
				if (result != null)
				{
					XmlDom dom = null;
					try
					{
						dom = new XmlDom(result);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					List<String> list = new ArrayList<String>();
					if (dom != null)
					{
						List<XmlDom> l = dom.tags("keyword");
						if (l != null)
						{
							for (int i = 0; i < l.size(); i++)
							{
								String txt = BooleanUtils.safeString(l.get(i).text());
								list.add(txt);
							}
						}
					}
					if (callback != null)
					{
						callback.onSuccess(list);
					}
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);

			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Deletes a reply. Article id and reply id are both part of the fingerprint, and the callback
	 * receives the int success flag.
	 */
	public static void deleteReply(final Context context, String articleId, String userName, String replyId, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("ArticleId", articleId);
		params.put("UserName", userName);
		params.put("ReplyID", replyId);
		params.put("FingerPrint", UserInfo.getFingerPrint(userName + articleId + replyId));

		NetworkUtils.request(context, deleteReplyUrl, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				if (dom != null)
				{
					if (callback != null)
					{
						int status = BooleanUtils.toInt(dom.text("success"));
						callback.onSuccess(status);
					}
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);

			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});

	}

	/**
	 * Loads the stored user's note history into NoteEntity objects, none of them selected. A
	 * missing NoteID becomes the int that BooleanUtils.toInt gives for it.
	 */
	public static void getNoteHistory(Context context, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", Setting.loadUserInfo(context).UserName);
		params.put("FingerPrint", UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName));
		Log.i("asmith", "getNoteHistory==" + getNoteUrl + "?UserName=" + Setting.loadUserInfo(context).UserName + "&FingerPrint=" + UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName));

		NetworkUtils.request(context, getNoteUrl, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				if (dom != null)
				{
					if (callback != null)
					{
						List<NoteEntity> entities = new ArrayList<NoteEntity>();
						List<XmlDom> list = dom.tags("NoteInfo");
						for (XmlDom dom2 : list)
						{
							NoteEntity entity = new NoteEntity();
							entity.setNoteMessage(BooleanUtils.safeString(dom2.text("Note")));
							entity.setNoteTime(BooleanUtils.safeString(dom2.text("Time")));
							entity.setNoteId(BooleanUtils.toInt((dom2.text("NoteID"))));
							entity.setSelected(false);
							entities.add(entity);
						}
						callback.onSuccess(entities);
					}

				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});

	}

	/**
	 * Zips the app's files directory and its databases directory into the file at content, uploads
	 * it, and then deletes that zip. A zip error is printed and the request still goes out without
	 * a file.
	 */
	public static void uploadConfigure(final Context context, String userName, String content, final UploadCallback callback)
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserName", userName);
		params.addBodyParameter("FingerPrint", UserInfo.getFingerPrint(userName));

		final File file = new File(content);

		try
		{
			ZipUtil.zip(file, "", new File[]{context.getFilesDir(), new File(context.getApplicationInfo().dataDir, "databases")});
			params.addBodyParameter("file", file);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		new HttpUtils().send(HttpRequest.HttpMethod.POST, saveConfigureUrl, params, new RequestCallBack<String>()
		{
			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
				if (callback != null)
				{
					float progress = current * 1.0f / total;
					callback.onProgress(progress);
				}

			}

			@Override
			public void onStart()
			{
				if (callback != null)
				{
					callback.onStart(null);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> tab)
			{
				String result = tab.result;

				if (result != null)
				{
					try
					{
						XmlDom dom = new XmlDom(result);
						// Here status 0 produces the success toast and any other value shows the
						// server's Tips. That is the reverse of the 1-means-success checks
						// elsewhere in this class.
						int status = BooleanUtils.toInt(dom.text("success"));
						String tips = BooleanUtils.safeString(dom.text("Tips"));
						if (callback != null)
						{
							callback.onSuccess(status + "," + tips);
						}

						if (status == 0)
						{
							ToastUtils.show(context.getString(R.string.save_configure_success));
						}
						else
						{
							ToastUtils.show(tips);
						}
						// The zip is removed after a parsed response or a transport failure. A
						// body that fails to parse skips this line, so the file stays on disk.
						FileCopier.deleteFile(file.getPath());

					}
					catch (Exception e)
					{
						e.printStackTrace();

					}
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				if (callback != null)
					callback.onFailure(arg1);
				FileCopier.deleteFile(file.getPath());
			}
		});

	}

	/**
	 * Asks for the stored configuration and returns only the FilePath text. Downloading the file
	 * is left to the caller.
	 */
	public static void getConfigure(Context context, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", Setting.loadUserInfo(context).UserName);
		params.put("FingerPrint", UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName));

		NetworkUtils.request(context, getConfigureUrl, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				if (dom != null)
				{
					if (callback != null)
					{
						String message = BooleanUtils.safeString(dom.text("FilePath"));
						callback.onSuccess(message);
					}

				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);

			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});

	}

	/**
	 * Pages through apprentice tribute records for one date value. The fingerprint covers user
	 * name, date and page, and the XmlDom goes unparsed to the caller.
	 */
	public static void getApprenticeTributeInfos(final Context context, int date, int page, int pagesize, final ResultCallback callback)
	{
		String url = Setting.defaultServerUrl + "api/makemoney/GetApprenticeTributeInfos.aspx";
		Map<String, Object> params = new HashMap<String, Object>();
		String fp = UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName + date + page);
		params.put("UserName", Setting.loadUserInfo(context).UserName);
		params.put("fingerPrint", fp);
		params.put("Date", date);
		params.put("Page", page);
		params.put("PageSize", pagesize);
		NetworkUtils.request(context, url, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				try
				{
					if (dom != null)
					{
						if (callback != null)
						{
							callback.onSuccess(dom);
						}
					}
					else
					{
						if (callback != null)
						{
							callback.onFailure(tab);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);

			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Returns the raw invite-info XmlDom for the stored user. A null dom is reported as a failure
	 * carrying the tab.
	 */
	public static void getInviteInfo(final Context context, final ResultCallback callback)
	{
		String url = Setting.defaultServerUrl + "api/makemoney/GetInviteInfo.aspx";
		Map<String, Object> params = new HashMap<String, Object>();
		String fp = UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName);
		params.put("UserName", Setting.loadUserInfo(context).UserName);
		params.put("fingerPrint", fp);
		Log.i("jdoe", " GetInviteInfo = " + url + "?UserName=" + Setting.loadUserInfo(context).UserName + "&FingerPrint=" + fp);
		NetworkUtils.request(context, url, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				try
				{
					if (dom != null)
					{
						if (callback != null)
						{
							callback.onSuccess(dom);
						}
					}
					else
					{
						if (callback != null)
						{
							callback.onFailure(tab);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);

			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Throws a drift bottle back. friendName is sent as BottleId and included in the fingerprint.
	 * The success callback is empty, so the caller learns only of start, response and failure.
	 */
	public static void throwDriftBottle(Context context, String friendName, final ResultCallback callback)
	{
		String url = Setting.defaultServerUrl + "api/ThrowDriftBottle.aspx";
		Map<String, Object> params = new HashMap<String, Object>();
		String fp = UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName + friendName);
		params.put("UserName", Setting.loadUserInfo(context).UserName);
		params.put("FingerPrint", fp);
		params.put("BottleId", friendName);
		NetworkUtils.request(context, url, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{

			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);

			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Picks up a random drift bottle. The response is parsed with parseBottle before it is
	 * delivered.
	 */
	public static void findDriftBottle(Context context, final ResultCallback callback)
	{
		String url = Setting.defaultServerUrl + "api/FindDriftBottle.aspx";
		Map<String, Object> params = new HashMap<String, Object>();
		String fp = UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName);
		params.put("UserName", Setting.loadUserInfo(context).UserName);
		params.put("FingerPrint", fp);

		NetworkUtils.request(context, url, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				try
				{
					if (dom != null)
					{
						if (callback != null)
						{
							callback.onSuccess(XmlResponseParser.parseBottle(context, dom));
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);

			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Lists the user's bottles. Paging values are sent but not signed, so only the user name forms
	 * the fingerprint.
	 */
	public static void getMyDriftBottles(Context context, final int pageIndex, final int pageSize, final ResultCallback callback)
	{
		String url = Setting.defaultServerUrl + "api/GetMyDriftBottle.aspx";
		Map<String, Object> params = new HashMap<String, Object>();
		String fp = UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName);
		params.put("UserName", Setting.loadUserInfo(context).UserName);
		params.put("FingerPrint", fp);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		NetworkUtils.request(context, url, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				try
				{
					if (dom != null)
					{
						if (callback != null)
						{
							callback.onSuccess(XmlResponseParser.parseBottleList(context, dom));
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);

			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Publishes a drift bottle, attaching the file only for a non-empty path. The second
	 * FingerPrint put replaces the first with the same value. As in throwDriftBottle, the success
	 * result is ignored.
	 */
	public static void publishDriftBottle(Context context, int type, String currMessage, String path, final ResultCallback callback)
	{
		String url = Setting.defaultServerUrl + "api/PublishDriftBottle.aspx";
		Map<String, Object> params = new HashMap<String, Object>();
		String fp = UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName + type);
		params.put("UserName", Setting.loadUserInfo(context).UserName);
		params.put("FingerPrint", fp);
		params.put("Type", type);
		params.put("Content", currMessage);
		params.put("FingerPrint", fp);

		if (!TextUtils.isEmpty(path))
		{
			params.put("file", new File(path));
		}
		NetworkUtils.request(context, url, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{

			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);

			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Fetches the shortcut menu for the given user. IsEnglish passes Setting.isForeignLocale so
	 * the server can choose the language of the labels.
	 */
	public static void getShortcutMenu(Context context, String uaerName, final ResultCallback callback)
	{
		String url = Setting.defaultServerUrl + "api/getShortcutMenu.aspx";
		Map<String, Object> params = new HashMap<String, Object>();

		String fp = UserInfo.getFingerPrint(uaerName);

		params.put("UserName", uaerName);
		params.put("FingerPrint", fp);
		params.put("IsEnglish", Setting.isForeignLocale);

		NetworkUtils.request(context, url, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				try
				{
					if (dom != null)
					{
						if (callback != null)
						{
							callback.onSuccess(dom);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);

			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Callback for the HttpUtils uploads. onProgress receives current divided by total as a
	 * fraction, and onSuccess receives whatever each upload method builds.
	 */
	public interface UploadCallback
	{
		void onFailure(String msg);

		void onProgress(double progress);

		void onStart(String tab);

		void onSuccess(Object obj);
	}

	/**
	 * Callback shared by the NetworkUtils calls. onCancel is raised for the network layer's
	 * response event, not only for cancellation, and onSuccess's type differs per method.
	 */
	public interface ResultCallback
	{
		void onFailure(String msg);

		void onSuccess(Object obj);

		void onCancel(String tab);

		void onStart(String tab);
	}

	/**
	 * Pages through items addressed to the user. The result is parsed with parseAboutMeList, and a
	 * null dom produces no callback.
	 */
	public static void getAboutMeList(final Context context, String userName, int page, int pageSize, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("UserName", userName);
		params.put("Page", page);
		params.put("PageSize", pageSize);
		params.put("FingerPrint", UserInfo.getFingerPrint(userName));

		NetworkUtils.request(context, aboutMeListUrl, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				if (dom != null)
				{
					if (callback != null)
					{
						callback.onSuccess(XmlResponseParser.parseAboutMeList(context, dom));
					}
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});

	}


	public final static String aboutMeListUrl = Setting.serverBaseUrl + "api/getAboutMeList.aspx";

	public static final String publishRuleUrl = Setting.serverBaseUrl + "api/publish_rule.aspx";

	public static final String getRedPacketUrl = Setting.serverBaseUrl + "api/DaLong/GetRedPacket.aspx";

	public static final String receivedListUrl = Setting.serverBaseUrl + "api/RecievedList.aspx";

	/**
	 * Opens a red bag and delivers its parsed detail.
	 */
	public static void openRedBag(final Context context, String userName, String redBagId, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("UserName", userName);
		params.put("RedBagId", redBagId);
		params.put("FingerPrint", UserInfo.getFingerPrint(userName + redBagId));

		NetworkUtils.request(context, getRedPacketUrl, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				RedBagEntity redDetail = XmlResponseParser.parseRedBagDetail(context, dom);
				if (callback != null)
					callback.onSuccess(redDetail);
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Lists received red bags. As in getRecoveryList, a null parsed list produces no onSuccess.
	 */
	public static void getReceivedList(final Context context, String userName, int page, int pageSize, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("UserName", userName);
		params.put("Page", page);
		params.put("PageSize", pageSize);
		params.put("FingerPrint", UserInfo.getFingerPrint(userName));

		NetworkUtils.request(context, receivedListUrl, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				ArrayList<RedBagEntity> list = XmlResponseParser.parseReceivedRedBagList(context, dom);
				if (callback != null && list != null)
					callback.onSuccess(list);
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});

	}

	/**
	 * Calls counted since the last random-task report. It is shared by all callers and reset only
	 * when a report is sent.
	 */
	public static int randomTaskCounter = 0;

	// Every 15 to 20 calls a random task is reported, at most once a day.
	public static void countRandomTask(Context context)
	{
		// The counter grows even when the task is not due today.
		randomTaskCounter++;
		if (isDailyTaskDue(context, "RandomTask"))
		{
			// A new interval is drawn on each call, so the check uses a different divisor each
			// time. For example, counter 16 with a draw of 16 reports, while counter 17 with a
			// draw of 15 does not.
			int interval = Setting.randomBetween(15, 20);
			if (randomTaskCounter % interval == 0)
			{
				randomTaskCounter = 0;
				completeTask(context, Setting.loadUserInfo(context).UserName, "RandomTask");
			}
		}
	}

	/**
	 * True when the date stored under taskName differs from today's formatted date. A task never
	 * recorded reads as "0" and is therefore due.
	 */
	public static boolean isDailyTaskDue(Context context, String taskName)
	{
		String date1 = Setting.readSetting(context, taskName, "0");
		long now = System.currentTimeMillis();

		String date2 = StringUtils.formatDefaultDate(now);
		if (!date2.equals(date1))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Shows a coin reward over the current screen, so context must be an Activity. A full-screen
	 * RelativeLayout is added to the content view and holds a row of tips text, coin icon and
	 * "+coins". The row fades in and out over three seconds and is then removed.
	 */
	public static void showCoinToast(final Context context, String tips, String addCoin)
	{
		final ViewGroup rootLayout = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
		final RelativeLayout parent = new RelativeLayout(context);
		// The overlay is sized to the screen dimensions stored in Setting.
		rootLayout.addView(parent, Setting.screenWidth, Setting.screenHeight);

		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		FontedTextView tv = new FontedTextView(context);
		tv.setTextColor(0xffffffff);
		tv.setTextSize(Setting.scaleMedium(16));
		tv.setText(tips);
		tv.setGravity(Gravity.CENTER_VERTICAL);

		ImageView icon = new ImageView(context);
		icon.setImageResource(R.drawable.icon_coin);

		FontedTextView tv2 = new FontedTextView(context);
		tv2.setTextColor(0xffffed22);
		tv2.setTextSize(Setting.scaleMedium(18));
		tv2.setText("+" + addCoin);
		tv2.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = Setting.coinTipMargin;
		lp1.gravity = Gravity.CENTER_VERTICAL;

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(Setting.coinIconSize, Setting.coinIconSize);
		lp2.leftMargin = Setting.coinTipMargin;
		lp2.gravity = Gravity.CENTER_VERTICAL;

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp3.gravity = Gravity.CENTER_VERTICAL;
		// Children are added in the order text, icon, amount. The icon and amount get the left
		// margin that separates them.
		layout.addView(tv, lp3);
		layout.addView(icon, lp2);
		layout.addView(tv2, lp1);

		layout.setBackgroundResource(R.drawable.toast_tip_bg);
		layout.setPadding(Setting.coinTipPadding, Setting.coinTipPadding, Setting.coinTipPadding, Setting.coinTipPadding);
		RelativeLayout.LayoutParams relaLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		relaLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Puts the row just below the screen's middle, for example 1920 / 2 + 40 = 1000 pixels
		// from the top.
		relaLp.topMargin = Setting.screenHeight / 2 + Setting.coinTipOffset;
		parent.addView(layout, relaLp);
		MediaPlayer mp = null;
		// The sound plays only when the coins_sound setting reads as true.
		if (BooleanUtils.toBoolean(Setting.readSettingText(context, "coins_sound", true)))
		{
			// MediaPlayer.create returns null when the sound can't be played: the toast shows without it
			mp = MediaPlayer.create(context, R.raw.coins);
			if (mp != null)
			{
				mp.start();
			}
		}

		// Twelve evenly spaced keyframes split three seconds into eleven steps of about 273 ms
		// each, so the row fades in during the first step, stays opaque, and fades out during the
		// last.
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(layout, "alpha", new float[] { 0f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f });
		alphaAnim.setDuration(3000);
		// A final copy lets the listener release the player it has captured.
		final MediaPlayer m2 = mp;
		alphaAnim.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// The overlay and its children are detached when the fade ends. ObjectAnimator
				// also calls onAnimationEnd after a cancel, so cleanup runs in both cases.
				parent.removeAllViews();
				rootLayout.removeView(parent);
				if (m2 != null)
				{
					// Stopping and releasing frees the player even when the sound is longer than
					// the fade.
					m2.stop();
					m2.release();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}
		});
		alphaAnim.start();

		// The BombView joins the same overlay, so it is removed together with the coin row.
		BombView bv = new BombView(context);
		parent.addView(bv);
		bv.start(layout.getHeight());
	}

	/**
	 * Refreshes reply details and, if the beginner-task window is open, tells its parent
	 * TaskListWindow which task changed. The parent is cast, so that window must sit inside a
	 * TaskListWindow.
	 */
	protected static void notifyBeginnerTask(Context context, String taskCode)
	{
		MobileToolUtils.refreshReplyDetail(context);
		BaseWindow w2 = MobileToolUtils.findWindow(context, "BeginnerTask");
		if (w2 != null)
		{
			TaskListWindow w = (TaskListWindow) w2.getParentWindow();
			w.onTaskStatusChanged(taskCode);
		}
	}

	public final static String addCoinsUrl = Setting.serverBaseUrl + "api/makemoney/addcoins.aspx";

	/**
	 * newsCount is forwarded, and no progress listener is attached.
	 */
	public static void completeTask(final Context context, String username, final String task, final int newsCount)
	{
		completeTask(context, username, task, newsCount, null);
	}

	/**
	 * -1 marks "no news count", so NewsPageCount is left out of the request.
	 */
	public static void completeTask(final Context context, String username, final String task)
	{
		completeTask(context, username, task, -1, null);
	}

	/**
	 * Reports a finished task to the coin endpoint and handles the reward. Statuses are 1
	 * rewarded, 0 failed and 2, after which some tasks are marked done for the day. The listener
	 * receives the status, or -1 on a network failure. Nothing is sent when tasks are disabled.
	 */
	public static void completeTask(final Context context, String username, final String task, final int newsCount, final CircleProgressBar.ProgressListener listener)
	{
		if (!Setting.isTaskEnabled())
		{
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();

		// A null user name sends an empty map, but the request still goes out.
		if (username != null)
		{
			params.put("UserName", username);
			params.put("TaskCode", task);
			if (newsCount != -1)
			{
				params.put("NewsPageCount", newsCount);
			}
			params.put("FingerPrint", UserInfo.getFingerPrint(username + task));
			// The app-install reward needs the id of the app whose install is pending.
			if ("AppRedPackage".equals(task))
			{
				params.put("AppID", com.bramenex.Setting.pendingInstallAppId);
			}
		}

		NetworkUtils.request(context, addCoinsUrl, params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onResponse(String tab)
			{
				// Clears the pending app id once any response arrives, so a later AppRedPackage
				// report needs a new pending install.
				com.bramenex.Setting.pendingInstallAppId = "";
			}

			@SuppressLint("StringFormatMatches")
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				int status = BooleanUtils.toInt(dom.text("success"));
				int currentCoins = BooleanUtils.toInt(dom.text("CurrentCoins"));
				String Tips = BooleanUtils.safeString(dom.text("Tips"));
				if (status == 1)
				{
					// AddMoDou gets a plain toast instead of the coin overlay. It then continues
					// through the common success steps below.
					if (task.equals("AddMoDou"))
					{
						Setting.showToast(context, context.getString(R.string.trial_add));
					}
					else
					{
						// News rewards show the overlay only when Tips is non-empty, notify the
						// listener, and return early. This skips pending-state clearing,
						// beginner-task updates, flag and date saving, and popup dismissal.
						if (task.equals("news"))
						{
							if (!TextUtils.isEmpty(Tips))
							{
								MobileCircleApi.showCoinToast(context, Tips, "" + currentCoins);
							}

							if (listener != null)
							{
								listener.onProgress(status);
							}
							return;
						}
						MobileCircleApi.showCoinToast(context, Tips, "" + currentCoins);
					}
					if (task.equals("AddFriend"))
					{
						com.bramenex.Setting.addFriendPending = false;
					}
					// Clears the pending task and tip markers, whatever task completed.
					com.bramenex.Setting.clearPendingTask("");
					com.bramenex.Setting.clearPendingTip("");

					MobileCircleApi.notifyBeginnerTask(context, task);

					// Tasks in this first list take the else branch and get today's date saved, so
					// they count again tomorrow. Tasks in the inner list get a permanent flag
					// through setFlag. Tasks in neither list, such as RandomTask, store nothing on
					// status 1.
					if (!"ThemeShare".equals(task) && !"PublishArticle".equals(task) && !"AddFriend".equals(task)
							&& !"ControlPanel".equals(task) && !"new_ShareRevenue".equals(task)
							&& !"new_CircleOfFriends".equals(task) && !"new_WeixinGroup".equals(task)
							&& !"new_InstalledApp".equals(task) && !"InviteFriend".equals(task))
					{
						if ("MakeTheme".equals(task) || "SendRedPacket".equals(task) || "FriendsAndFans".equals(task)
								|| "ChinaCitys".equals(task) || "ControlPanel".equals(task) || "new_VideoWallpaper".equals(task)
								|| "MobileThemeCenter".equals(task) || "MobileWallpaperCenter".equals(task)
								|| "MobileFontCenter".equals(task))
						{
							// The flag stays "true" from then on, so isFlagDisabled returns false
							// for this task.
							MobileCircleApi.setFlag(context, task);
							if (Launcher.getInstance(context) != null)
							{
								Launcher.getInstance(context).dismissPopupView();
							}
						}
					}
					else
					{
						MobileCircleApi.saveCheckInDate(context, task);

						if (Launcher.getInstance(context) != null)
						{
							Launcher.getInstance(context).dismissPopupView();
						}
					}
				}
				else if (status == 0)
				{
					if (task.equals("AddMoDou"))
					{
						ToastUtils.show(context.getString(R.string.exchange_fail_tip));
					}
				}
				else if (status == 2)
				{
					if (task.equals("AddMoDou"))
					{
						ToastUtils.show(context.getString(R.string.exchange_fail_tip));
					}
					// Status 2 for these tasks saves today's date, which stops isDailyTaskDue from
					// firing again until the date changes.
					if ("RandomTask".equals(task) || "news".equals(task)
							|| "Search".equals(task))
					{
						MobileCircleApi.saveCheckInDate(context, task);
					}
				}

				// Every non-news path ends here, so success paths that already dismissed the popup
				// dismiss it a second time.
				if (listener != null)
				{
					listener.onProgress(status);
				}

				if (Launcher.getInstance(context) != null)
				{
					Launcher.getInstance(context).dismissPopupView();
				}
			}

			@Override
			public void onRequestSent(String tab)
			{
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				ToastUtils.show(R.string.net_error);
				if (Launcher.getInstance(context) != null)
				{
					Launcher.getInstance(context).dismissPopupView();
				}

				if (listener != null)
				{
					// -1 tells the listener that no server status arrived.
					listener.onProgress(-1);
				}
			}
		});
	}

	/**
	 * Saves a still frame of the video as a JPEG under .qqimage/ and returns that file, the
	 * thumbnail that publishArticle and uploadVideo send as file1. A video that gives no frame
	 * throws to the caller, as does a failed release of the retriever; a failed write is only
	 * printed.
	 */
	private static File saveVideoFrame(String path) throws IOException
	{
		// The retriever is released in finally, so it is freed even when setDataSource throws for
		// an unreadable path.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap;
		try
		{
			retriever.setDataSource(path);
			// With no time argument, the retriever picks its own representative frame.
			bitmap = retriever.getFrameAtTime();
		}
		finally
		{
			retriever.release();
		}

		// mkdir creates only the last directory level, so the SD card root must already exist.
		String savePath = Setting.sdcardRoot + ".qqimage/";
		File filePath = new File(savePath);
		if (!filePath.exists())
		{
			filePath.mkdir();
		}
		// The file name is the current time in milliseconds, so frames saved in the same
		// millisecond share one file.
		File saveFile = new File(savePath + System.currentTimeMillis() + ".jpg");
		BufferedOutputStream bos = null;
		try
		{
			bos = new BufferedOutputStream(new FileOutputStream(saveFile));
			// JPEG at quality 80, flushed before the stream closes in finally.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (bos != null)
			{
				try
				{
					bos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return saveFile;
	}

	/**
	 * Uploads a video wallpaper with its frame as file1. As in publishArticle, errors while adding
	 * files are swallowed and the post is still sent.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static void uploadVideo(final Context context, String userName, String title, String path, final UploadCallback callback)
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserName", userName);
		params.addBodyParameter("Title", title);
		String fingerPrint = UserInfo.getFingerPrint(userName + title);
		params.addBodyParameter("FingerPrint", fingerPrint);
		try
		{

			File file = new File(path);

			params.addBodyParameter("file", file);

			// saveVideoFrame runs after the video is added, so a frame failure still sends the
			// video without a thumbnail.
			params.addBodyParameter("file1", saveVideoFrame(path));
		}
		catch (Exception e)
		{
		}

		new HttpUtils().send(HttpRequest.HttpMethod.POST, videoWallpaperPublishUrl, params, new RequestCallBack<String>()
		{
			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
				if (callback != null)
				{
					float progress = current * 1.0f / total;
					callback.onProgress(progress);
				}
			}

			@Override
			public void onStart()
			{
				if (callback != null)
					callback.onStart(null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> tab)
			{

				String result = tab.result;
				if (result != null)
				{
					try
					{
						XmlDom dom = new XmlDom(result);
						int status = BooleanUtils.toInt(dom.text("success"));
						String message = BooleanUtils.safeString(dom.text("Tips"));
						if (callback != null)
						{
							// The callback gets the int status, and the server's Tips toast
							// appears only when a callback exists.
							callback.onSuccess(status);
							ToastUtils.show(message);
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				// Transport failures always toast, with or without a callback.
				ToastUtils.show(context.getString(R.string.publish_fail));
				if (callback != null)
					callback.onFailure(null);
			}
		});

	}

	/**
	 * Same endpoint as searchKeyListUrl. getHotNews sends it different fields.
	 */
	public static String hotNewsUrl = Setting.defaultServerUrl + "tools/GetSearchKeyList.aspx";

	public static String appListUrl = Setting.defaultServerUrl + "api/GetAppList.aspx";

	public static String appListNewUrl = Setting.defaultServerUrl + "api/GetAppList_New.aspx";

	/**
	 * Builds a portal link carrying the user's encoded identity. The nickname falls back to the
	 * user name when empty, and sex is the gender code plus one.
	 */
	public static String buildPortalUrl(Context context, int type)
	{
		UserInfo userInfo = Setting.loadUserInfo(context);

		String userName = Setting.urlEncode(userInfo.UserName);
		String nickName = Setting.urlEncode(TextUtils.isEmpty(userInfo.NickName) ? userInfo.UserName : userInfo.NickName);
		int sex = Setting.getGenderCode(userInfo.getSex()) + 1;
		String headImg = Setting.urlEncode(userInfo.HeadIMG);

		String url = Setting.defaultServerUrl + "tools/GetUrl.aspx";
		// Only types 1, 2 and 3 add the ?type= part. The identity fields below are always appended
		// with '&'.
		if (type == 1)
		{
			url = url + "?type=novel";
		}
		else if (type == 2)
		{
			url = url + "?type=bookmark";
		}
		else if (type == 3)
		{
			url = url + "?type=game";
		}
		// Example: type 3, user "u", gender code 0 gives
		// "...GetUrl.aspx?type=game&username=u&nickname=u&headimg=...&sex=1".
		return url + "&username=" + userName + "&nickname=" + nickName + "&headimg=" + headImg + "&sex=" + sex;
	}

	/**
	 * Applies the cached ad XML at once, then fetches a fresh copy, caches it and applies it
	 * again. The callback gets the tab, not the data.
	 */
	public static void getCustomAdList(final Context context, final ResultCallback callback)
	{
		final String localJson = ConfigCache.getString(context, "getCustomAdLists");
		if (!TextUtils.isEmpty(localJson))
		{
			XmlResponseParser.loadAds(context, localJson);
		}

		UserInfo userInfo = Setting.loadUserInfo(context);

		String userName = Setting.urlEncode(userInfo.UserName);
		String nickName = Setting.urlEncode(TextUtils.isEmpty(userInfo.NickName) ? userInfo.UserName : userInfo.NickName);
		int sex = Setting.getGenderCode(userInfo.getSex()) + 1;
		String headUrl = Setting.urlEncode(userInfo.HeadIMG);

		String url = appListUrl + ("?username=" + userName + "&nickname=" + nickName + "&sex=" + sex + "&headurl=" + headUrl);
		// The URL built above already holds '?', so channel, package and version are appended with
		// '&'.
		if (url.contains("?"))
		{
			url = url + ("&channel=" + Setting.getChannel(context) + "&package=" + context.getPackageName() + "&ver=" + Setting.getVersionCode());
		}
		else
		{
			url = url + ("?channel=" + Setting.getChannel(context) + "&package=" + context.getPackageName() + "&ver=" + Setting.getVersionCode());
		}
		NetworkUtils.request(context, url, null, String.class, true, new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String result, String tab)
			{
				if (result != null)
				{
					// The raw body is cached before loadAds parses it, so a body that loadAds
					// cannot use is still stored and replayed on the next call.
					ConfigCache.putString(context, "getCustomAdLists", result.toString());
					XmlResponseParser.loadAds(context, result);
					if (callback != null)
					{
						callback.onSuccess(tab);
					}
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}

	/**
	 * Reads the stored browser URL collection as one string.
	 */
	public static void getIeUrl(Context context, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("UserName", Setting.loadUserInfo(context).UserName);
		params.put("FingerPrint", UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName));

		NetworkUtils.request(context, Setting.defaultServerUrl + "api/GetIEUrl.aspx", params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				if (dom != null)
				{
					if (callback != null)
					{
						String result = BooleanUtils.safeString(dom.text("UrlCollection"));
						callback.onSuccess(result);
					}

				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);

			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});

	}

	/**
	 * Saves a URL collection. The fingerprint is user name followed by the URLs, and the callback
	 * receives the int Success.
	 */
	public static void saveIeUrl(Context context, String urls, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("UserName", Setting.loadUserInfo(context).UserName);
		params.put("UrlCollection", urls);
		params.put("FingerPrint", UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName + urls));

		NetworkUtils.request(context, Setting.defaultServerUrl + "api/SaveieUrl.aspx", params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				if (dom != null)
				{
					if (callback != null)
					{

						int result = BooleanUtils.toInt(dom.text("Success"));
						callback.onSuccess(result);
					}

				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);

			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});

	}

	/**
	 * Clears the collection by saving an empty one with flag "0". The empty-string prefix gives
	 * the same signature saveIeUrl would give for empty urls.
	 */
	public static void clearIeUrl(Context context, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("UserName", Setting.loadUserInfo(context).UserName);
		params.put("UrlCollection", "");
		params.put("flag", "0");
		params.put("FingerPrint", UserInfo.getFingerPrint("" + Setting.loadUserInfo(context).UserName));

		NetworkUtils.request(context, Setting.defaultServerUrl + "api/SaveieUrl.aspx", params, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onSuccess(XmlDom dom, String tab)
			{
				if (dom != null)
				{
					if (callback != null)
					{

						int result = BooleanUtils.toInt(dom.text("Success"));
						callback.onSuccess(result);
					}

				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{
				if (callback != null)
					callback.onFailure(tab);

			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		});
	}


	/**
	 * Same flow as getCustomAdList against the newer endpoint, with its own cache key so the two
	 * ad lists do not overwrite each other.
	 */
	public static void getAllCustomAdList(Context context, final ResultCallback callback)
	{
		final String localJson = ConfigCache.getString(context, "getAllCustomAdLists");
		if (!TextUtils.isEmpty(localJson))
		{
			XmlResponseParser.loadAds(context, localJson);
		}

		UserInfo userInfo = Setting.loadUserInfo(context);

		String userName = Setting.urlEncode(userInfo.UserName);
		String nickName = Setting.urlEncode(TextUtils.isEmpty(userInfo.NickName) ? userInfo.UserName : userInfo.NickName);
		int sex = Setting.getGenderCode(userInfo.getSex()) + 1;
		String headUrl = Setting.urlEncode(userInfo.HeadIMG);

		String url = appListNewUrl + ("?username=" + userName + "&nickname=" + nickName + "&sex=" + sex + "&headurl=" + headUrl);
		url = url + ("&channel=" + Setting.getChannel(context) + "&package=" + context.getPackageName() + "&ver=" + Setting.getVersionCode());

		NetworkUtils.NetworkCallback<String> networkCallback = new NetworkUtils.NetworkCallback<String>()
		{
			@Override
			public void onSuccess(String result, String tab)
			{
				if (result != null)
				{
					ConfigCache.putString(context, "getAllCustomAdLists", result.toString());
					XmlResponseParser.loadAds(context, result);
					if (callback != null)
					{
						callback.onSuccess(tab);
					}
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String httpUrl, String tab)
			{

				if (callback != null)

					callback.onFailure(tab);
			}

			@Override
			public void onRequestSent(String tab)
			{
				if (callback != null)
					callback.onStart(tab);
			}

			@Override
			public void onResponse(String tab)
			{
				if (callback != null)
					callback.onCancel(tab);
			}
		};

		NetworkUtils.request(context, url, null, String.class, true, networkCallback);
	}

	/**
	 * True when the stored value is exactly "false", including a key never set, because the
	 * default is "false". After setFlag stores "true" it returns false.
	 */
	public static boolean isFlagDisabled(Context context, String key)
	{
		String s = Setting.readSetting(context, key, "false");
		return "false".equals(s);
	}

	public static void setFlag(Context context, String key)
	{
		Setting.saveSetting(context, key, "true");
	}

	/**
	 * Also used by getHotNews through hotNewsUrl, which names the same endpoint.
	 */
	public static String searchKeyListUrl = Setting.defaultServerUrl + "tools/GetSearchKeyList.aspx";

	public static String deleteNoteUrl = Setting.defaultServerUrl + "tools/deletenote.aspx";

	public static String saveNoteUrl = Setting.defaultServerUrl + "tools/savenote.aspx";

	public static String getNoteUrl = Setting.defaultServerUrl + "tools/getnote.aspx";

	/**
	 * Upload target for uploadConfigure's zip.
	 */
	public static String saveConfigureUrl = Setting.defaultServerUrl + "tools/saveconfigure.aspx";

	public static String getConfigureUrl = Setting.defaultServerUrl + "tools/getconfigure.aspx";

	public static final String sendVerifyCodeUrl = Setting.serverBaseUrl + "api/sso/SendVerifyCode.aspx";

	public static final String verifyCodeUrl = Setting.serverBaseUrl + "api/sso/VerifyCode.aspx";

	public static final String registByPhoneUrl = Setting.serverBaseUrl + "api/sso/RegistByPhone.aspx";

	/**
	 * Reset target chosen by registerOrResetByPhone for any type other than 1.
	 */
	public static final String resetPasswordUrl = Setting.serverBaseUrl + "api/sso/ResetPasswrod.aspx";

	private static final String ssoUserInfoUrl = Setting.serverBaseUrl + "api/sso/getUserInfo.aspx";

	public static final String ssoLoginUrl = Setting.serverBaseUrl + "api/sso/ssologin.aspx";

	public static final String ssoLoginListUrl = Setting.serverBaseUrl + "api/sso/GetSSOLoginList.aspx";

	public static final String bindSsoLoginUrl = Setting.serverBaseUrl + "api/sso/BindSSoLogin.aspx";

	public static final String adListUrl = Setting.serverBaseUrl + "API/GetAppForTheme.aspx";

	public static final String gameListUrl = Setting.serverBaseUrl + "api/Game/GetGameListEx.aspx";

	public static final String videoShareSignInfoUrl = Setting.serverBaseUrl + "api/GetVideoShareSignInfo.aspx";

	public static final String videoShareSignUrl = Setting.serverBaseUrl + "api/VideoShareSign.aspx";

	/**
	 * Not final, unlike most endpoints here, so other code may point deleteReply elsewhere.
	 */
	public static String deleteReplyUrl = Setting.defaultServerUrl + "api/deleteReply.aspx";
}
