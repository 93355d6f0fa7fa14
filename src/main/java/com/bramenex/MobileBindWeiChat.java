/*
 * Lets a signed-in user link a WeChat account by authorizing through ShareSDK and submitting a
 * real name. Values passed to the constructor prefill the name label, the name field and the
 * avatar. Tapping rl_wechat starts authorization; its callbacks are relayed through handler, where
 * a completed authorization reloads openId, nickname and avatar from the platform's stored data.
 * Confirming checks that openId and the trimmed name are non-empty, then sends all values as an
 * encoded query string to BindWechatPay, with a loading dialog shown until a response arrives.
 */
package com.bramenex;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.entity.Common;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.StringUtils;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class MobileBindWeiChat extends SuperWindow implements PlatformActionListener {
    private View rootView;
    private LoadingDialog loadingDialog;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.tv_weichat_name)
    FontedTextView tvWeichatName;
    @BindView(R.id.img_user_head)
    ImageView img_user_head;
    /**
     * These start as empty strings, the constructor replaces them with its arguments, and
     * authorization later overwrites openId, headPath and nickName.
     */
    private String openId = "";
    private String nickName = "";
    private String headPath = "";
    private String realName = "";

    /**
     * context is stored before initView runs because initView inflates the layout with it.
     */
    public MobileBindWeiChat(Context context, AbsoluteLayout.LayoutParams layoutParams, String openId, String nickName, String headPath, String realName) {
        super(context);
        this.context = context;
        this.openId = openId;
        this.nickName = nickName;
        this.headPath = headPath;
        this.realName = realName;
        setLayoutParams(layoutParams);
        initView();
    }


    private Context context;

    @Override
    public void onRemoved() {
        super.onRemoved();
    }



    /**
     * Shows the loading dialog, then builds a GET URL with each value URL-encoded. The fingerprint
     * is computed from userName + openId + headPath; "amy", "o1" and "h.png" give "amyo1h.png".
     * The dialog is created lazily here and nulled in onResponse, so the next call builds a new
     * one.
     */
    private void bindWeChat() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }

        loadingDialog.show(context, true);

        String userName = Setting.loadUserInfo(context).getUserName();

        String url = Setting.serverBaseUrl + "api/makemoney/BindWechatPay.aspx?UserName=" + encodeParam(userName) +
                "&OpenId=" + encodeParam(openId) + "&RealName=" + encodeParam(realName) + "&NickName=" + encodeParam(nickName) +
                 "&headPath=" + encodeParam(headPath) + "&FingerPrint=" + encodeParam(UserInfo.getFingerPrint(userName + openId + headPath));


        NetworkUtils.request(context, url, null, String.class, false, true,
                new NetworkUtils.NetworkCallback<String>() {
                    @Override
                    public void onRequestSent(String s) {
                    }

                    @Override
                    public void onSuccess(String s, String s1) {
                        // The server message is toasted whatever the result; only success == 1
                        // calls reportTag().
                        Common common = AppIntents.parseJson(Common.class, s);
                        ToastUtils.show(context, common.getMessage());
                        if (common.getSuccess() == 1) {
                            reportTag();
                        }
                    }

                    @Override
                    public void onFailure(NetworkUtils.NetworkFialEnum networkFailEnum, String s, String s1) {
                        // Failures show the generic network error text. The dialog is cleared in
                        // onResponse, not here.
                        ToastUtils.show(context, StringUtils.getString2(R.string.net_error));
                    }

                    @Override
                    public void onResponse(String s) {
                        // loadingDialog is shared with the authorization flow, so the null check
                        // covers a dialog that the handler has already cleared.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                });
    }

    /**
     * Applies String.valueOf before UTF-8 encoding, so a null value is sent as the text "null";
     * for example, "a b&c" becomes "a+b%26c". Java requires UTF-8 support, so the wrapped
     * exception marks an unexpected platform state.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * ButterKnife.bind must run after the layout is added and before any bound view is touched.
     * Empty values leave the layout defaults, so with no headPath the default avatar stays.
     */
    private void initView() {
        rootView = View.inflate(context, R.layout.layout_bind_weichat, null);
        addView(rootView);
        ButterKnife.bind(this, rootView);
        if (!TextUtils.isEmpty(nickName)){
            tvWeichatName.setText(nickName);
        }
        if (!TextUtils.isEmpty(realName)){
            etName.setText(realName);
        }
        if (!TextUtils.isEmpty(headPath)){
            GlideUtil.loadCropped(context,headPath,img_user_head,R.drawable.ic_setting_user);
        }
    }

    /**
     * msg.obj is the Object[] built in onComplete. Element 0 is the platform name; the result map
     * in element 1 is not read here.
     */
    private void handleAuthMessage(Message msg) {
        if (null != msg) {
            Object[] objects = (Object[]) msg.obj;
            String platformName = (String) objects[0];

            loadPlatformUser(platformName);
        }
    }

    /**
     * Reads the user id, icon and name from the platform's stored data rather than from the
     * callback map, then refreshes the label and the avatar. realName is not touched, so a name
     * already typed is kept.
     */
    private void loadPlatformUser(String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        if (null != platform) {
            openId = platform.getDb().getUserId();
            headPath = platform.getDb().getUserIcon();
            nickName = platform.getDb().getUserName();
            tvWeichatName.setText(nickName);
            GlideUtil.loadCropped(context,headPath,img_user_head,R.drawable.ic_setting_user);
        }
    }

    /**
     * Applies the new bounds, caches them in windowSettings and stretches rootView to fill the
     * window at 0,0.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        windowSettings = Setting.getBounds(layoutParams);
        rootView.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width, layoutParams.height));
    }

    /**
     * Only action code 8 is forwarded. The platform name and the result map are packed into a
     * what=4 message, so the views are updated inside handler rather than in this callback.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (8 == i) {
            Message msg = new Message();
            msg.what = 4;
            msg.obj = new Object[]{platform.getName(), hashMap};
            handler.sendMessage(msg);
        }
    }

    // 2 = authorization cancelled, 3 = authorization failed, 4 = authorization complete
    private Handler handler = new Handler() {
        // Each of the three cases clears the loading dialog before toasting, and only case 4 then
        // loads the user. Any other what value is ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // Exceptions from dismissing are swallowed here, so the cancel toast still
                    // shows.
                    try {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    } catch (Exception e) {
                    }
                    ToastUtils.show(context, R.string.auth_cancel);
                    break;
                case 3:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    ToastUtils.show(context, R.string.auth_error);
                    break;

                case 4:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    ToastUtils.show(context, R.string.auth_complete);
                    handleAuthMessage(msg);
                    break;
            }
        }
    };

    @Override
    public void onCancel(Platform platform, int i) {
        // Cancels for other action codes are ignored.
        if (8 == i) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Only action 8 reaches the handler, but the stack trace is printed for every error.
        if (8 == i) {
            handler.sendEmptyMessage(3);
        }
        throwable.printStackTrace();
    }


    /**
     * Registers this window as the listener, turns SSO off and calls showUser(null), which asks
     * the platform for the current user. Results come back through onComplete, onCancel or
     * onError.
     */
    private void authorize(Platform plat) {
        // 数据是否使用SSO授权
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    /**
     * rl_wechat shows the loading dialog before authorization starts, and handler clears it.
     * tv_ensure needs an openId and a non-empty trimmed name, and each failed check returns early
     * with a toast; a name of only spaces trims to empty and is rejected. The trimmed name is
     * stored in realName before bindWeChat reads it.
     */
    @OnClick({R.id.rl_wechat, R.id.tv_ensure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_wechat:
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog();
                }
                loadingDialog.show(context, true);
                Platform platformWeChat = ShareSDK.getPlatform(Wechat.NAME);
                authorize(platformWeChat);
                break;
            case R.id.tv_ensure:
                if (TextUtils.isEmpty(openId)) {
                    ToastUtils.show(context, "请先微信授权登录");
                    return;
                }
                String trim =  etName.getText().toString().trim();
                if (TextUtils.isEmpty(trim)) {
                    ToastUtils.show(context, "真实姓名不能为空");
                    return;
                }
                realName=trim;
                bindWeChat();
                break;
        }
    }
}
