/*
 * Shows the user's linked sign-in accounts and payment methods in two lists and lets the user bind
 * or unbind them. Both lists are fetched together from the server by loadAccountInfo, and every
 * successful change reloads them. Binding a social account goes through authorize, whose ShareSDK
 * listener posts the result to resultHandler; handleAuthResult then calls handleAuthorization,
 * which calls submitBind or unbind. The isBinding and ssoType fields carry the pending action and
 * platform code across these asynchronous steps, and loadingHelper is shown at the start and
 * dismissed at the end. The window registers on EventBus when built and unregisters in onRemoved.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ScrollView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.bramenex.R;
import com.bramenex.BindAlipayWindow;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.AccountListAdapter;
import com.bramenex.mobilecircle.adapter.PayWayAdapter;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.Common;
import com.bramenex.mobilecircle.entity.LoginDate;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.CommonDialog;
import com.bramenex.mobilecircle.view.NoScrollListView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountListWindow extends SuperWindow {
    private View contentView;
    private Context context45;
    private NoScrollListView bindListView;
    private NoScrollListView payListView;
    private AccountListAdapter accountAdapter;
    private PayWayAdapter payAdapter;
    private com.bramenex.mobilecircle.tool.LoadingDialog loadingHelper;
    /**
     * Tells handleAuthorization whether a finished authorization should bind or unbind. It is set
     * to false only by the unbind confirmation for Wechat, QQ and Weibo. It is set back to true
     * before that unbind is sent, and whenever an unbound item is clicked.
     */
    private boolean isBinding = true;
    /**
     * Server code for the platform that was authorized last. handleAuthorization writes it before
     * submitBind reads it: 2 Wechat, 3 QQ, 4 Weibo, 5 Facebook, 6 Twitter, 7 GooglePlus.
     */
    private int ssoType = 2;
    private PullToRefreshScrollView refreshScrollView;
    /**
     * The click handlers read these lists by row position, so they must be the same lists that
     * were handed to the adapters.
     */
    private List<LoginDate.LoginListBean> loginList = new ArrayList<>();
    private List<LoginDate.PayListBean> payList = new ArrayList<>();

    public AccountListWindow(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.setLayoutParams(layoutParams);
        context45 = context;
        // Registered before anything can be posted so that message() receives phone-binding
        // events. onRemoved undoes this.
        EventBus.getDefault().register(this);
        contentView = LayoutInflater.from(context).inflate(R.layout.view_accountlist, null);
        // Must run before loadAccountInfo, because its callbacks use refreshScrollView and both
        // adapters.
        initViews();
        this.addView(contentView, new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, 0, 0));
        this.loadAccountInfo();
    }

    /**
     * Runs when the window is built, on pull-to-refresh, after a phone is bound, and after a bind
     * or unbind succeeds. A list is replaced only when the server returns entries for it. An empty
     * login or pay list leaves the rows shown before.
     */
    private void loadAccountInfo() {
        MobileCircleApi.getSsoLoginList(context45, new MobileCircleApi.ResultCallback() {
            @Override
            public void onFailure(String s) {
                ToastUtils.show(R.string.net_error);
            }

            @Override
            public void onCancel(String s) {
                // Ends the pull-to-refresh spinner started by the refresh listener.
                refreshScrollView.onRefreshComplete();
            }

            @Override
            public void onSuccess(Object o) {
                String response = (String) o;
                if (response != null) {
                    LoginDate loginData = AppIntents.parseJson(LoginDate.class, response);
                    if (loginData != null) {
                        if (loginData.getLoginList().size() > 0) {
                            loginList = loginData.getLoginList();
                            accountAdapter.setAccounts(loginList);
                        }
                        if (loginData != null && loginData.getPayList().size() > 0) {
                            payList = loginData.getPayList();
                            payAdapter.setPayList(payList);
                        }
                    }
                }
            }

            @Override
            public void onStart(String s) {

            }
        });
    }

    private void initViews() {
        refreshScrollView = (PullToRefreshScrollView) contentView.findViewById(R.id.scrollView);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadAccountInfo();
            }
        });
        bindListView = (NoScrollListView) contentView.findViewById(R.id.listview1);
        accountAdapter = new AccountListAdapter(context45);
        bindListView.setAdapter(accountAdapter);
        bindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // The clicked position indexes loginList directly. This relies on the adapter
                // showing loginList in the same order.
                final LoginDate.LoginListBean loginItem = loginList.get(i);
                if (!loginItem.isHasBind()) {
                    isBinding = true;
                    // Phone binding uses the launcher's own dialog instead of ShareSDK, so no
                    // loading dialog is shown. The list is reloaded later, when
                    // "bind_phone_success" arrives in message().
                    if ("Phone".equals(loginItem.getCode())) {
                        if (Launcher.getInstance(context45) != null) {
                            Launcher.getInstance(context45).showBindPhoneDialog();
                        }
                        return;
                    } else if ("Wechat".equals(loginItem.getCode())) {
                        authorize(Wechat.NAME);
                    } else if ("QQ".equals(loginItem.getCode())) {
                        authorize(QQ.NAME);
                    } else if ("Weibo".equals(loginItem.getCode())) {
                        authorize(SinaWeibo.NAME);
                    } else if ("Facebook".equals(loginItem.getCode())) {
                        authorize(Facebook.NAME);
                    } else if ("Twitter".equals(loginItem.getCode())) {
                        authorize(Twitter.NAME);
                    } else if ("GooglePlus".equals(loginItem.getCode())) {
                        authorize(GooglePlus.NAME);
                    }
                } else {
                    // An already bound item asks for confirmation first. Phone is unbound at once,
                    // using the stored cellphone number with type 1. Wechat, QQ and Weibo must be
                    // authorized again to learn their user id before unbinding. Confirming any
                    // other code does nothing.
                    final CommonDialog dialog = new CommonDialog(context45);
                    dialog.setTitleText(context45.getString(R.string.Alarm));
                    dialog.setMessageText("您确定要解绑" + loginItem.getName() + "?");
                    dialog.setConfirmButton(context45.getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if ("Phone".equals(loginItem.getCode())) {
                                unbind(Setting.loadUserInfo(context45).CellphoneNum, 1);
                            } else if ("Wechat".equals(loginItem.getCode())) {
                                // Cleared before authorize so that handleAuthorization takes the
                                // unbind branch once the user info arrives.
                                isBinding = false;
                                authorize(Wechat.NAME);
                            } else if ("QQ".equals(loginItem.getCode())) {
                                isBinding = false;
                                authorize(QQ.NAME);
                            } else if ("Weibo".equals(loginItem.getCode())) {
                                isBinding = false;
                                authorize(SinaWeibo.NAME);
                            }
                        }
                    });
                    dialog.setCancelButton(context45.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            }
        });
        payListView = (NoScrollListView) contentView.findViewById(R.id.listview2);
        payAdapter = new PayWayAdapter(context45, 1);
        payListView.setAdapter(payAdapter);
        payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Pay rows map through payList by position in the same way login rows map through
                // loginList.
                LoginDate.PayListBean item = payList.get(position);
                // A pay code of exactly "Weichat" opens the WeChat binding window. Any empty field
                // is passed on as an empty string. "Alipay" opens a BindAlipayWindow, and every
                // other code opens its bind URL.
                if (item.getPayCode().equals("Weichat")) {
                    String account = "";
                    String nickName = "";
                    String headUrl = "";
                    String name = "";
                    if (!TextUtils.isEmpty(item.getAccount())) {
                        account = item.getAccount();
                    }
                    if (!TextUtils.isEmpty(item.getNickName())) {
                        nickName = item.getNickName();
                    }
                    if (!TextUtils.isEmpty(item.getHeadUrl())) {
                        headUrl = item.getHeadUrl();
                    }

                    if (!TextUtils.isEmpty(item.getName())) {
                        name = item.getName();
                    }
                    WindowLauncher.showBindWeiChat(context45, account, nickName, headUrl, name);
                    reportTag();
                } else if (item.getPayCode().equals("Alipay")) {
                    // Precondition: on this branch the window's context must be a Launcher, or the
                    // cast throws ClassCastException.
                    Launcher launcher = (Launcher) context45;
                    BindAlipayWindow web = new BindAlipayWindow(context45, launcher.createWindowLayoutParams());
                    launcher.openWindow(web, "MobileBindAlipay", context45.getString(R.string.binding_Alipay), "");
                    reportTag();
                } else {
                    AppIntents.openUrl(context45, item.getBindUrl());
                }
            }
        });
    }

    @Override
    public void onShown2() {
        super.onShown2();
    }

    /**
     * Delivered on the main thread. Only the exact string "bind_phone_success" leads to a reload;
     * every other posted string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(String msg) {
        if (msg.equals("bind_phone_success")) {
            loadAccountInfo();
        }
    }

    /**
     * ssoType must already be set by handleAuthorization for the platform just authorized. The
     * loading dialog is dismissed in onCancel whatever the outcome.
     */
    private void submitBind(String openid) {
        // Sends the platform user id with an empty second argument and the current ssoType. The
        // server message is shown whether the bind worked or not. The lists are reloaded only when
        // success equals 1.
        MobileCircleApi.bindSsoLogin(context45, openid, "", ssoType, new MobileCircleApi.ResultCallback() {
            @Override
            public void onFailure(String s) {
                ToastUtils.show(R.string.net_error);
            }

            @Override
            public void onCancel(String s) {
                if (loadingHelper != null) {
                    loadingHelper.dismiss();
                }
            }

            @Override
            public void onSuccess(Object o) {
                String response = (String) o;
                Common commonResult = AppIntents.parseJson(Common.class, response);
                // If the reply does not parse, nothing is shown and nothing is reloaded.
                if (commonResult == null) {
                    return;
                }
                if (!TextUtils.isEmpty(commonResult.getMessage())) {
                    ToastUtils.show(commonResult.getMessage());
                }
                if (commonResult.getSuccess() == 1) {
                    loadAccountInfo();
                }
            }

            @Override
            public void onStart(String s) {

            }
        });
    }

    /**
     * Maps the platform name to two codes: ssoType for binding and type for unbinding. Example:
     * for QQ during an unbind, ssoType becomes 3 and type becomes 3, so unbind(userId, 3) is sent.
     * Facebook, Twitter and GooglePlus get ssoType 5, 6 and 7, but type stays 1. A name that
     * matches no branch keeps the previous ssoType.
     */
    private void handleAuthorization(String name) {
        Platform plat = null;
        int type = 1;

        try {
            plat = ShareSDK.getPlatform(name);

            if (name.equals(Wechat.NAME)) {
                ssoType = 2;
                type = 2;
            } else if (name.equals(QQ.NAME)) {
                ssoType = 3;
                type = 3;
            } else if (name.equals(SinaWeibo.NAME)) {
                ssoType = 4;
                type = 4;
            } else if (name.equals(Facebook.NAME)) {
                ssoType = 5;
                type = 1;
            } else if (name.equals(Twitter.NAME)) {
                ssoType = 6;
                type = 1;
            } else if (name.equals(GooglePlus.NAME)) {
                ssoType = 7;
                type = 1;
            }
            // The user id comes from the platform's stored data, which showUser has filled by this
            // point. If there is no platform or no stored data, nothing is sent and the loading
            // dialog stays up.
            if (plat != null && plat.getDb() != null) {
                if (isBinding) {
                    submitBind(plat.getDb().getUserId());
                } else {
                    // Reset first, so that the next authorization binds by default.
                    isBinding = true;
                    unbind(plat.getDb().getUserId(), type);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * The loading dialog is created once, then reused across calls. showUser(null) asks the
     * platform for the current user's info. The listener acts only on ACTION_USER_INFOR events and
     * passes each outcome to resultHandler as a message code: 202 for cancel, 303 for error, 404
     * for complete.
     */
    private void authorize(String name) {

        if (loadingHelper == null) {
            loadingHelper = new LoadingDialog();
        }
        loadingHelper.show(context45, true);
        final Platform plat = ShareSDK.getPlatform(name);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onCancel(Platform arg0, int arg1) {
                if (arg1 == Platform.ACTION_USER_INFOR) {
                    resultHandler.sendEmptyMessage(202);
                }
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                if (arg1 == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = 404;
                    // Carries the platform name and the user-info map. handleAuthResult reads only
                    // the name.
                    msg.obj = new Object[]{arg0.getName(), arg2};
                    resultHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                if (arg1 == Platform.ACTION_USER_INFOR) {
                    resultHandler.sendEmptyMessage(303);
                }
                arg2.printStackTrace();
            }
        });
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the window. The platform callbacks post here, and toasts and dialog changes then run
     * on that thread. Codes 202 and 303 pick a bind or unbind message from isBinding and dismiss
     * the loading dialog. Code 404 leaves the dialog to be dismissed by submitBind or unbind.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 202: //取消
                    if (isBinding) {
                        ToastUtils.show(R.string.auth_cancel2);
                    } else {
                        ToastUtils.show(R.string.unbind_cancle);
                    }
                    if (loadingHelper != null) {
                        loadingHelper.dismiss();
                    }
                    break;
                case 303: //授权失败
                    if (isBinding) {
                        ToastUtils.show(R.string.auth_error2);
                    } else {
                        ToastUtils.show(R.string.unbind_fail_des);
                    }
                    if (loadingHelper != null) {
                        loadingHelper.dismiss();
                    }
                    break;
                case 404: //授权成功，已经获取到userinfo
                    ToastUtils.show(R.string.auth_complete);
                    handleAuthResult(msg);
                    break;

            }
        }
    };

    @Override
    public void onRemoved() {
        super.onRemoved();
        // Unregistering stops events from reaching this window after it is removed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        onRelease();
    }

    public void onRelease() {

    }


    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
        this.setLayoutParams(params);
        // Keeps the stored bounds in step with the new layout parameters.
        this.windowSettings = Setting.getBounds(params);
    }


    /**
     * msg.obj must be the Object[] built in onComplete. Element 0 is the platform name.
     */
    private void handleAuthResult(Message msg) {
        try {
            Object[] data = (Object[]) msg.obj;
            String name = (String) data[0];
            handleAuthorization(name);
        } catch (Exception ex) {

        }
    }

    /**
     * Posts UserName, OpenId, SSOType and a fingerprint to the unbind endpoint. The loading dialog
     * is dismissed once any response arrives. On success the code resets the
     * "loginDL_hasInitCloudComputer" setting, clears the saved phone number when SSOType is 1,
     * reloads both lists and posts "RERESHUSERINFO" for other subscribers.
     */
    public void unbind(String OpenId, int SSOType) {
        Map<String, Object> params = new HashMap<String, Object>();
        String userName = Setting.loadUserInfo(context45).UserName;
        // The fingerprint input is userName, OpenId and SSOType joined as strings. Example: "u1" +
        // "abc" + 3 gives "u1abc3".
        String fingerPrint = UserInfo.getFingerPrint(userName + OpenId + SSOType);

        params.put("UserName", Setting.loadUserInfo(context45).UserName);
        params.put("OpenId", OpenId);
        params.put("SSOType", SSOType);
        params.put("fingerPrint", fingerPrint);
        NetworkUtils.request(context45,
                Setting.serverBaseUrl + "/api/sso/DeBindSSoLogin.aspx",
                params, String.class, false, new NetworkUtils.NetworkCallback<String>() {
                    @Override
                    public void onResponse(String url) {
                        if (loadingHelper != null)
                            loadingHelper.dismiss();
                    }

                    @Override
                    public void onSuccess(String result, String fromWhere) {
                        Common commonResult = AppIntents.parseJson(Common.class,
                                result);
                        if (commonResult == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(commonResult.getMessage())) {
                            ToastUtils.show(commonResult.getMessage());
                        }
                        if (commonResult.getSuccess() == 1) {
                            Setting.saveBoolSetting(context45,
                                    "loginDL_hasInitCloudComputer", false);
                            // Type 1 is the phone binding, so the locally stored number is cleared
                            // to match the server.
                            if (SSOType == 1) {
                                UserInfo myuser = Setting
                                        .loadUserInfo(context45);
                                myuser.setCellphoneNum("");
                                Setting.saveUserInfo(myuser);
                            }
                            loadAccountInfo();
                            EventBus.getDefault().post("RERESHUSERINFO");
                        }
                    }

                    @Override
                    public void onRequestSent(String url) {

                    }

                    @Override
                    public void onFailure(NetworkUtils.NetworkFialEnum errorResult, String frowWhere, String errorMessage) {

                        ToastUtils.show(R.string.net_error);
                    }
                });
    }
}
