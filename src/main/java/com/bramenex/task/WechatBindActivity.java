/*
 * Lets the signed-in user link an account authorised through ShareSDK's Wechat platform and submit
 * it, together with a real name, to a bind endpoint. Account fields come either from intent extras
 * at creation or from the authorisation callbacks. Those callbacks forward messages 2, 3 or 4 to a
 * WeakMessageHandler. onMessage dismisses the progress dialog and toasts the outcome; on message 4
 * it also reads openId, nickname and avatar from the platform's stored data. The confirm button
 * requires an openId and a non-blank name, then sends the fields as signed query parameters and
 * finishes on reported success.
 */
package com.bramenex.task;

import com.sollanix.mobiletool.SystemInfo;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.Glide;
import com.bramenex.R;
import com.bramenex.ad.AppRuntime;
import com.bramenex.ad.WProgressDialog;
import com.bramenex.bean.CommonInfo;
import com.bramenex.launcher.StatusBarUtil;
import com.bramenex.mobilecircle.tool.GlideCircleTransform;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.mobiletool.WeakMessageHandler;

import java.util.HashMap;

/**
 * 微信绑定
 */
public class WechatBindActivity extends BaseXINActivity implements PlatformActionListener, WeakMessageHandler.MessageListener {
    @BindView(R.id.tv_title)
    FontedTextView title;
    @BindView(R.id.top_back)
    ImageView top_back;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.tv_weichat_name)
    FontedTextView tvWeichatName;
    @BindView(R.id.img_user_head)
    CircularImage img_user_head;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;

    private UserInfo userInfo;
    /**
     * These start empty, so the confirm check treats them as missing until extras or authorisation
     * fill them.
     */
    private String openId = "";
    private String nickName = "";
    private String headPath = "";
    private String realName = "";
    private WProgressDialog progressDialog;
    /**
     * Passed to getUserIcon to pick the placeholder avatar; nothing in this activity sets it to
     * anything but 0.
     */
    int iconIndex = 0; //头像索引
    /**
     * Built with this activity as its MessageListener. Messages 2, 3 and 4 report cancel, error
     * and completion of the user-info request.
     */
    private Handler handler = new WeakMessageHandler(this);

    /**
     * Expects msg.obj to be the Object[] built in onComplete, whose first element is the platform
     * name. The result map in the second element is not read.
     */
    private void handleAuthData(Message copymsg) {
        if (copymsg != null) {
            Object[] objs = (Object[]) copymsg.obj;
            Object name = objs[0];
            loadUserProfile((String) name);
        }
    }

    private void applyTitleStyle() {
        titleBar.setBackgroundResource(R.color.bg_titlebar);
        title.setTextColor(getResources().getColor(R.color.white));
        top_back.setImageResource(R.drawable.ic_arrow_back_white_24dp);
    }

    private void initView() {
        applyTitleStyle();
        title.setText("微信");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Only the user-info action started by authorize is reported; other actions are ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        if (action == Platform.ACTION_USER_INFOR) {
            // Packs the platform name and the result map so onMessage can process them through the
            // handler.
            Message msg = new Message();
            msg.what = 4;
            msg.obj = new Object[]{platform.getName(), res};
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wechat);
        ButterKnife.bind(this);
        StatusBarUtil.applyStatusBarTint(this);
        // If reading the current user throws, userInfo stays null. loadUserProfile and the avatar
        // load then skip, and initGesture returns without sending.
        try {
            userInfo = Setting.getCurrentUser();
        } catch (Exception ex) {
            iconIndex = 0;
        }
        initView();
        // Extras are applied after ButterKnife binding, because they write straight into the bound
        // views.
        loadIntentExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps onMessage from touching views after destruction.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onError(Platform platform, int action, final Throwable t) {
        // Shows the platform, action and throwable in a dialog posted through the handler; the
        // Cancel button's listener is empty.
        handler.post(new Runnable() {
            public void run() {
                CommonDialog dialog = new CommonDialog(WechatBindActivity.this);
                dialog.setMessageText("Platform = " + platform.toString() + "\n" +
                        "action = " + action + "\n" +
                        "Throwable = " + t.toString());
                dialog.setCancelButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
            }
        });
        // The details dialog above appears for any action, but only user-info failures also send
        // message 3, which dismisses the progress dialog.
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(3);
        }
        t.printStackTrace();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @OnClick({R.id.top_back, R.id.rl_wechat, R.id.tv_ensure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.top_back:  //返回
                onBackPressed();
                break;
            case R.id.rl_wechat://微信登录
                // Authorisation starts only if the package named here is installed; otherwise a
                // toast asks the user to install it.
                boolean isWeiXinInstalled = SystemInfo.isPackageInstalled(WechatBindActivity.this, "com.tencent.mm");
                if (isWeiXinInstalled) {
                    // The progress dialog is created once and reused for authorisation and for the
                    // confirm request.
                    if (progressDialog == null) {
                        progressDialog = WProgressDialog.createProgressDialog(this);
                    }
                    progressDialog.show();
                    Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
                    authorize(weixin);
                } else {
                    ToastUtils.show("请先安装微信。");
                }
                break;
            case R.id.tv_ensure://确定
                // An openId, from authorisation or the OpenId extra, is required before the name
                // is checked.
                if (TextUtils.isEmpty(openId)) {
                    ToastUtils.show("请先微信授权登录");
                    return;
                }
                if (TextUtils.isEmpty(etName.getText().toString().trim())) {
                    ToastUtils.show("真实姓名不能为空");
                    return;
                } else {
                    // The blank check trims, but the stored name is the untrimmed text, so
                    // surrounding spaces are sent.
                    realName = etName.getText().toString();
                }
                initGesture();
                break;
        }
    }


    private void loadUserProfile(String name) {
        // Stops when the activity is destroyed or finishing, since the callback can arrive after
        // the user has left and Glide.with rejects a destroyed activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) return;
        if (isFinishing()) return;
        final Platform platform = ShareSDK.getPlatform(name);
        if (platform != null && userInfo != null) {//userinfo不能为null
            // Read from the platform's stored data after showUser completes, overwriting any
            // values that came from intent extras.
            openId = platform.getDb().getUserId();//weixin openid
            headPath = platform.getDb().getUserIcon();
            nickName = platform.getDb().getUserName();
            tvWeichatName.setText(nickName);
            Glide.with(this).load(headPath)
                    .placeholder(userInfo.getUserIcon(iconIndex))
                    .bitmapTransform(new GlideCircleTransform(this))
                    .into(img_user_head);
        }
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        // Each extra is applied only if present, so missing keys keep their empty defaults; OpenId
        // updates no view.
        if (intent.hasExtra("NickName")) {
            nickName = intent.getStringExtra("NickName");
            tvWeichatName.setText(nickName);
        }
        if (intent.hasExtra("RealName")) {
            realName = intent.getStringExtra("RealName");
            etName.setText(realName);
        }
        if (intent.hasExtra("headPath")) {
            headPath = intent.getStringExtra("headPath");
            // The avatar is loaded only when a current user exists, because the placeholder comes
            // from userInfo.
            if (userInfo != null) {
                Glide.with(this).load(headPath)
                        .placeholder(userInfo.getUserIcon(iconIndex))
                        .bitmapTransform(new GlideCircleTransform(this))
                        .into(img_user_head);
            }
        }
        if (intent.hasExtra("OpenId")) {
            openId = intent.getStringExtra("OpenId");
        }
    }

    private void authorize(Platform plat) {
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(false);
        // The outcome comes back through the listener set above, as onComplete, onError or
        // onCancel with ACTION_USER_INFOR.
        plat.showUser(null);
    }

    private void initGesture() {
        if (userInfo == null) return;
        if (progressDialog == null) {
            progressDialog = WProgressDialog.createProgressDialog(this);
        }
        progressDialog.show();
        String userName = userInfo.getUserName();
        // Every value is percent-encoded, so a name "A B" becomes "A%20B". The fingerprint covers
        // only userName + openId + headPath: user "u1", openId "o2" and head "h3" sign "u1o2h3".
        String url = AppConfig.bindWechatPayUrl + "?UserName=" + Uri.encode(userName)
                + "&OpenId=" + Uri.encode(openId)
                + "&RealName=" + Uri.encode(realName)
                + "&NickName=" + Uri.encode(nickName)
                + "&headPath=" + Uri.encode(headPath)
                + "&FingerPrint=" + Uri.encode(UserInfo.getFingerPrint(userName + openId + headPath));
        // Each callback below switches to the main thread through AppRuntime.runOnMainThread
        // before touching the UI.
        NetworkUtils.request(this, url, null, String.class, false, new NetworkUtils.NetworkCallback<String>() {
            @Override
            public void onRequestSent(String url) {

            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum networkFialEnum, String message, String url) {
                AppRuntime.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getString(R.string.net_error));

                    }
                });
            }

            @Override
            public void onResponse(String url) {
                AppRuntime.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });

            }

            @Override
            public void onSuccess(String strJson, String url) {
                // A body that parses to null shows no toast. Otherwise the server message is
                // shown, and the activity finishes only when getSuccess() is 1.
                final CommonInfo commonInfo = AppIntents.parseJson(CommonInfo.class, strJson);
                if (commonInfo != null) {
                    AppRuntime.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(commonInfo.getMessage());
                            if (commonInfo.getSuccess() == 1)
                                finish();
                        }
                    });
                }
            }
        });
    }


    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 2: {// 取消
                // Any exception from dismissal is swallowed so the cancel toast still shows.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
                ToastUtils.show(R.string.auth_cancel);
            }
            break;
            case 3: {  // 失败
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtils.show(R.string.auth_error);
            }
            break;
            case 4://授权完成
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtils.show(R.string.auth_complete);
                handleAuthData(msg);
                break;


        }

    }
}
