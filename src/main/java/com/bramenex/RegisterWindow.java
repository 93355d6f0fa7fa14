/*
 * Builds and runs a registration screen inside the launcher's window system: an optional ad strip
 * on top, and below it a form for account name, password, nickname, email and sex, plus a row of
 * third-party login buttons. Submitting the form trims and checks the fields in a fixed order,
 * then hands them to MobileCircleApi.register, whose callback saves the login, opens returnAction
 * or the mobile circle tab, and may share to WeChat Moments. A third-party button stores its
 * platform name in thirdPartyName and asks ShareSDK for the user profile. The ShareSDK callbacks
 * post messages to handler, which either shows a toast or copies the profile into userInfo and
 * uploads it through UserInfoUploader. A failed upload to the SSO address is retried while a
 * mobile connection is up, and onLayoutParamsChanged repeats the constructor's layout math so the
 * form keeps the height left below the ads.
 */
package com.bramenex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.ViewPaperAdHelper;
import com.ixvaria.ServerUrls;
import com.ixvaria.CjkLengthFilter;
import com.ixvaria.account.upload.UserInfoUploader;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 说明：注册窗口
 */
@SuppressLint({"SimpleDateFormat", "HandlerLeak"})
public class RegisterWindow extends SuperWindow implements PlatformActionListener {
    // Root of the inflated mine_reg form; the third-party login rows are inflated into it at the
    // end of the constructor.
    private LinearLayout rootLayout;
    private EditText accountNameInput;
    private EditText passwordInput;
    private EditText nicknameInput;
    private EditText emailInput;
    private Button regButton;
    private TextView goLoginView;
    private CheckBox manCheckBox;
    private CheckBox womenCheckBox;
    private CheckBox eyeCheckBox;
    private LinearLayout adContainer;
    private ViewPaperAdHelper adHelper;
    private ViewGroup regView;
    private View thirdView;
    private LinearLayout thirdLoginLayout;
    private TextView thirdLoginTip;
    private FrameLayout chineseLoginLayout;
    private FrameLayout abroadLoginLayout;
    // Six platform buttons. Each click disables only its own button, and onCancel or onError
    // re-enable all six at once.
    private TextView wechatView, qqView, weiboView, facebookView, twitterView, googleView;
    // Link action run after a successful registration. Only the three-argument constructor sets
    // it, after the base constructor has finished; null or empty means opening mobile circle tab 0
    // instead.
    private String returnAction;
    // Created on the first successful authorization and reused for later ones.
    private ProgressDialog progressDialog;
    private Context windowContext;
    // Snapshot of the form taken by register on each submit, after trimming. The fields start
    // empty and keep the last submitted values.
    private String username = "", nickname = "", email = "", sex = "", password = "";
    // Built in the constructor and filled with the third-party profile in fillUserInfo. The same
    // object is what the SSO upload sends, and sends again after a failure.
    private UserInfo userInfo;
    // Set by each platform click just before authorize. authorize reads it to choose the SSO
    // setting, and submitUserInfo passes it to the uploader, so it names the most recently clicked
    // platform.
    private String thirdPartyName = "";
    // Receives the outcome of UserInfoUploader.upload; of its four callbacks, only onFailure acts.
    private NetworkUtils.NetworkCallback<String> userInfoCallback = new NetworkUtils.NetworkCallback<String>() {
        @Override
        public void onResponse(String result) {
        }

        @Override
        public void onSuccess(String result, String url) {
            try {
                if (url.equals(ServerUrls.ssoLoginUrl)) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(NetworkUtils.NetworkFialEnum error, String msg,
                              String url) {
            // Retries only on a mobile connection and only for the SSO URL. Each such failure
            // starts a new upload of the current userInfo, so retries repeat for as long as
            // failures keep arriving under those conditions.
            if (NetworkUtils.isMobileConnected(windowContext)) {
                if (url.equals(ServerUrls.ssoLoginUrl)) {// 网络可用时重新上传用户信息
                    submitUserInfo(userInfo);
                }
            }
        }

        @Override
        public void onRequestSent(String url) {
        }
    };

    /**
     * 用户信息上传到SSO
     *
     * @param userInfoTmp
     */
    private void submitUserInfo(UserInfo userInfoTmp) {
        // Without user data there is nothing to upload, so the call is a no-op.
        if (userInfoTmp == null) {
            return;
        }
        // The cast needs windowContext to be an Activity; any other Context type throws
        // ClassCastException here.
        UserInfoUploader userInfoUploader = new UserInfoUploader((Activity) windowContext);
        userInfoUploader.upload(userInfoTmp, userInfoCallback, thirdPartyName);
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams lpWindow) {
        // Re-applies the constructor's layout math when the window is resized, so the ad strip and
        // form track the new window size.
        setLayoutParams(lpWindow);
        windowSettings = Setting.getBounds(lpWindow);
        // Worked example: with screenWidth 720, the ad height is 720 * 22 / 72 = 220 pixels, and
        // integer division drops any remainder. With ads disabled the height becomes 0 and the
        // form starts at the top.
        int adHeight = Setting.screenWidth * 22 / 72;
        int width = 0;
        adHeight = Setting.adEnabled ? adHeight : 0;
        adContainer.setLayoutParams(Setting.makeLayoutParams(width, 0,
                ViewGroup.LayoutParams.MATCH_PARENT, adHeight));
        Setting.LayoutBounds r = Setting.getBounds(adContainer);
        // The form sits at the ad strip's bottom and takes the rest of the height. If the bounds
        // read back give bottom 220 and height 220, a 1200-high window leaves 980 for the form.
        regView.setLayoutParams(Setting.makeLayoutParams(0, r.bottom,
                lpWindow.width, lpWindow.height - r.height));
        // Both children are asked to lay out again so the new parameters take effect on screen.
        regView.requestLayout();
        adContainer.requestLayout();
    }

    public RegisterWindow(Context context, AbsoluteLayout.LayoutParams lpWindow) {
        super(context);
        this.windowContext = context;
        // Records a "Register" analytics event each time this window is built.
        MobclickAgent.onEvent(context, "Register");
        MobileToolUtils.clearQQAuthCache(context);
        // userInfo exists from the start, so the null guard in fillUserInfo passes once a
        // third-party login completes.
        userInfo = new UserInfo(context);
        setLayoutParams(lpWindow);
        windowSettings = Setting.getBounds(lpWindow);
        if (Setting.featureFlag) {
            boolean featureFlag = Setting.featureFlag;
        }
        adHelper = new ViewPaperAdHelper(context);
        adContainer = adHelper.getRootLayout();
        // Same formula as in onLayoutParamsChanged; the two places must stay in step, or a resize
        // would move the form.
        int adHeight = Setting.screenWidth * 22 / 72;
        adHeight = Setting.adEnabled ? adHeight : 0;
        adContainer
                .setLayoutParams(Setting.makeLayoutParams(0, 0,
                        ViewGroup.LayoutParams.MATCH_PARENT, adHeight));
        // The ad container is added and sized first because its bounds, read right after, decide
        // where the form begins.
        addView(adContainer);
        Setting.LayoutBounds r = Setting.getBounds(adContainer);
        // Inflated without a parent; its position and size are then set explicitly through
        // Setting.makeLayoutParams.
        regView = (ViewGroup) View.inflate(context, R.layout.mine_reg, null);
        regView.setLayoutParams(Setting.makeLayoutParams(0, r.bottom,
                lpWindow.width, lpWindow.height - r.height));
        addView(regView);

        accountNameInput = (EditText) regView.findViewById(R.id.edit_accountname);
        passwordInput = (EditText) regView.findViewById(R.id.edit_password);
        nicknameInput = (EditText) regView.findViewById(R.id.edit_nickname);
        emailInput = (EditText) regView.findViewById(R.id.edit_email);
        TextView tvNameInput = (TextView) regView.findViewById(R.id.tv_accountname);
        TextView tvPasswordInput = (TextView) regView.findViewById(R.id.tv_password);
        TextView tvNicknameInput = (TextView) regView.findViewById(R.id.tv_nickname);
        TextView tvEmailInput = (TextView) regView.findViewById(R.id.tv_email);
        TextView tvSexInput = (TextView) regView.findViewById(R.id.tv_sex);
        // Labels and inputs share one scaled size, so they line up on every screen density that
        // Setting scales for.
        tvNameInput.setTextSize(Setting.scaleMedium(14));
        tvPasswordInput.setTextSize(Setting.scaleMedium(14));
        tvNicknameInput.setTextSize(Setting.scaleMedium(14));
        tvEmailInput.setTextSize(Setting.scaleMedium(14));
        tvSexInput.setTextSize(Setting.scaleMedium(14));
        accountNameInput.setTextSize(Setting.scaleMedium(14));
        accountNameInput.setPadding(Setting.size10, Setting.size10, Setting.size10, Setting.size10);
        passwordInput.setTextSize(Setting.scaleMedium(14));
        passwordInput.setPadding(Setting.size10, Setting.size10, Setting.size10, Setting.size10);
        nicknameInput.setTextSize(Setting.scaleMedium(14));
        nicknameInput.setPadding(Setting.size10, Setting.size10, Setting.size10, Setting.size10);
        emailInput.setTextSize(Setting.scaleMedium(14));
        emailInput.setPadding(Setting.size10, Setting.size10, Setting.size10, Setting.size10);
        rootLayout = (LinearLayout) regView.findViewById(R.id.root_layout);
        // The account name and nickname are capped at 20 by CjkLengthFilter. The password and
        // email have no length filter.
        accountNameInput.setFilters(new InputFilter[]{new CjkLengthFilter(20)});
        nicknameInput.setFilters(new InputFilter[]{new CjkLengthFilter(20)});
        // The eye checkbox switches the password between visible and masked input.
        eyeCheckBox = (CheckBox) regView.findViewById(R.id.cb_eye);
        eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isShow) {
                // Checked shows plain text; unchecked restores the password variation, which masks
                // the characters.
                if (isShow) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordInput
                            .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });
        // setChecked calls the listener only when the state changes, so the explicit input type
        // set just below makes the field start masked either way.
        eyeCheckBox.setChecked(false);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        manCheckBox = (CheckBox) regView.findViewById(R.id.cb_man);
        womenCheckBox = (CheckBox) regView.findViewById(R.id.cb_women);
        manCheckBox.setTextSize(Setting.scaleMedium(12));
        womenCheckBox.setTextSize(Setting.scaleMedium(12));
        // Man is the default. Both states are set before the listeners are attached, so no
        // callback fires here.
        manCheckBox.setChecked(true);
        womenCheckBox.setChecked(false);
        manCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean ischecked) {
                // The two listeners keep exactly one box checked. Tapping women (false to true)
                // unchecks man; man's listener then sets women to true, which is no change, so the
                // chain stops.
                womenCheckBox.setChecked(!ischecked);
            }
        });
        womenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean ischecked) {
                manCheckBox.setChecked(!ischecked);
            }
        });
        regButton = (Button) regView.findViewById(R.id.btn_reg);
        // Tapping register runs the whole read, check and submit sequence in register; nothing is
        // sent unless every check passes.
        regButton.setOnClickListener(new View.OnClickListener() {// 注册
            @Override
            public void onClick(View v) {
                register("alipay");

            }
        });

        goLoginView = (TextView) regView.findViewById(R.id.tv_gologin);

        // Reuses the inflated layout's parameters and overrides only the height, so the button
        // keeps the width rules from mine_reg.
        ViewGroup.LayoutParams lLP = regButton.getLayoutParams();
        lLP.height = Setting.size60;
        regButton.setLayoutParams(lLP);

        goLoginView.setOnClickListener(new View.OnClickListener() {// 去登陆

            @Override
            public void onClick(View v) {
                try {
                    // Opens LoginWindow through the launcher under the key "UserLogin" with the
                    // login title. Any exception is dropped, and reportTag runs either way.
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context)
                                .openWindow(
                                        new LoginWindow(
                                                context,
                                                Launcher.getInstance(context)
                                                        .createWindowLayoutParams()),
                                        "UserLogin",
                                        context.getString(R.string.WndUserLogin),
                                        "");
                    }
                } catch (Exception e) {
                }
                reportTag();

            }
        });
        regButton.setTextSize(Setting.scaleMedium(14));
        regButton.setPadding(0, Setting.size15, 0, Setting.size15);
        goLoginView.setPadding(0, Setting.size15, 0, Setting.size15);
        goLoginView.setTextSize(Setting.scaleMedium(14));
        // thirdView is still null here, so this inflates once. With attachToRoot true, inflate
        // returns rootLayout itself, so thirdView is the form's root and the lookups below search
        // the whole form.
        if (thirdView == null) {
            thirdView = Launcher.getInstance(context).getLayoutInflater()
                    .inflate(R.layout.login_third, rootLayout, true);
        }

        thirdLoginLayout = (LinearLayout) thirdView.findViewById(R.id.ll_third);
        //底部第三方登陆部分
        if (!context.getPackageName().equals(com.bramenex.Setting.getAppPackageName())) {
            // INVISIBLE, rather than GONE, keeps the section's space in the form when the running
            // package is not the app's own package.
            thirdLoginLayout.setVisibility(View.INVISIBLE);
        } else {
            thirdLoginLayout.setVisibility(View.VISIBLE);
        }
        thirdLoginTip = (TextView) thirdView.findViewById(R.id.thrid_login_tip);
        thirdLoginTip.setTextSize(Setting.scaleMedium(14));
        chineseLoginLayout = (FrameLayout) thirdView.findViewById(R.id.fl_chinese_login);
        abroadLoginLayout = (FrameLayout) thirdView.findViewById(R.id.fl_abroad_login);
        facebookView = (TextView) thirdView.findViewById(R.id.imgfacebook);
        twitterView = (TextView) thirdView.findViewById(R.id.imgtwitter);
        googleView = (TextView) thirdView.findViewById(R.id.imggoogle);
        wechatView = (TextView) thirdView.findViewById(R.id.imgWechat);
        if (Launcher.getInstance(context) != null) {
            // The channel picks one button group: "package_eng" shows the abroad group,
            // "package_normal" the Chinese group, and any other value hides both.
            String packageChannel = Launcher.getInstance(context).getPackageChannel();
            if (packageChannel.equals("package_eng")) {
                chineseLoginLayout.setVisibility(View.GONE);
                abroadLoginLayout.setVisibility(View.VISIBLE);
            } else if (packageChannel.equals("package_normal")) {
                chineseLoginLayout.setVisibility(View.VISIBLE);
                abroadLoginLayout.setVisibility(View.GONE);
            } else {
                chineseLoginLayout.setVisibility(View.GONE);
                abroadLoginLayout.setVisibility(View.GONE);
            }
        }
        qqView = (TextView) thirdView.findViewById(R.id.imgQQ);
        weiboView = (TextView) thirdView.findViewById(R.id.imgWeibo);
        // Each icon is scaled to a size80 square and placed above its label.
        wechatView.setCompoundDrawables(null, AppIntents.getScaledDrawable(context, R.drawable.logo_wechat, Setting.size80, Setting.size80), null, null);
        qqView.setCompoundDrawables(null, AppIntents.getScaledDrawable(context, R.drawable.logo_qq, Setting.size80, Setting.size80), null, null);
        weiboView.setCompoundDrawables(null, AppIntents.getScaledDrawable(context, R.drawable.logo_sinaweibo, Setting.size80, Setting.size80), null, null);
        facebookView.setCompoundDrawables(null, AppIntents.getScaledDrawable(context, R.drawable.ssdk_oks_classic_facebook, Setting.size80, Setting.size80), null, null);
        twitterView.setCompoundDrawables(null, AppIntents.getScaledDrawable(context, R.drawable.ssdk_oks_classic_twitter, Setting.size80, Setting.size80), null, null);
        googleView.setCompoundDrawables(null, AppIntents.getScaledDrawable(context, R.drawable.ssdk_oks_classic_googleplus, Setting.size80, Setting.size80), null, null);
        wechatView.setTextSize(Setting.scaleMedium(14));
        qqView.setTextSize(Setting.scaleMedium(14));
        weiboView.setTextSize(Setting.scaleMedium(14));
        facebookView.setTextSize(Setting.scaleMedium(14));
        twitterView.setTextSize(Setting.scaleMedium(14));
        googleView.setTextSize(Setting.scaleMedium(14));
        //微信第三方点击
        wechatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the tapped view blocks repeated taps while authorization runs.
                wechatView.setClickable(false);
                Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                // The name must be set before authorize, which reads it to pick the SSO setting.
                thirdPartyName = "Wechat";
                authorize(platform);
            }
        });
        //QQ第三方点击
        qqView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                qqView.setClickable(false);
                Platform platform = ShareSDK.getPlatform(QQ.NAME);
                thirdPartyName = "QQ";
                authorize(platform);
            }
        });
        //微博第三方点击
        weiboView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                weiboView.setClickable(false);
                Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                thirdPartyName = "SinaWeibo";
                authorize(platform);
            }
        });
        facebookView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                facebookView.setClickable(false);
                Platform platform = ShareSDK.getPlatform(Facebook.NAME);
                thirdPartyName = "Facebook";
                authorize(platform);
            }
        });
        twitterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                twitterView.setClickable(false);
                Platform platform = ShareSDK.getPlatform(Twitter.NAME);
                thirdPartyName = "Twitter";
                authorize(platform);
            }
        });
        googleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                googleView.setClickable(false);
                Platform platform = ShareSDK.getPlatform(GooglePlus.NAME);
                thirdPartyName = "GooglePlus";
                authorize(platform);
            }
        });
    }

    //第三方登陆需要的
    private void authorize(Platform plat) {
        // 获取用户信息
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        if (thirdPartyName.equals("QQ") || thirdPartyName.equals("SinaWeibo")) {
            // Only QQ and SinaWeibo get this setting; the other platforms keep the SDK default.
            plat.SSOSetting(true);
        }
        // Asks for the profile of the account being authorized. The answer comes back through the
        // listener callbacks with action ACTION_USER_INFOR.
        plat.showUser(null);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp) {
        // Passes straight through to the superclass; the constructor and onLayoutParamsChanged
        // both go through here.
        super.setLayoutParams(lp);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Reacts only to the user-info action. It restores all six buttons and posts message 2 so
        // the cancel toast is shown from the handler's thread.
        if (action == Platform.ACTION_USER_INFOR) {
            wechatView.setClickable(true);
            qqView.setClickable(true);
            weiboView.setClickable(true);
            facebookView.setClickable(true);
            twitterView.setClickable(true);
            googleView.setClickable(true);
            handler.sendEmptyMessage(2);
        }
    }

    // 获取用户信息完成
    @Override
    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> res) {
        if (action == Platform.ACTION_USER_INFOR) {
            // Packs the platform name and the result map. handleAuthResult reads only the name,
            // and the profile is then read back from the platform's database.
            Message msg = new Message();
            msg.what = 4;
            msg.obj = new Object[]{plat.getName(), res};
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // Same restore as onCancel, but posts message 3 for the failure toast.
        if (action == Platform.ACTION_USER_INFOR) {
            wechatView.setClickable(true);
            qqView.setClickable(true);
            weiboView.setClickable(true);
            facebookView.setClickable(true);
            twitterView.setClickable(true);
            googleView.setClickable(true);
            handler.sendEmptyMessage(3);
        }
        // The stack trace is printed for every action, not only the user-info one.
        t.printStackTrace();
    }

    // A Handler built without a Looper binds to the thread that constructs this window, so
    // ShareSDK callbacks, whatever thread they arrive on, are turned into UI work there.
    private Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 2, 3 and 4 match the messages posted by onCancel, onError and onComplete.
            switch (msg.what) {


                case 2: {//取消
                    ToastUtils.show(R.string.auth_cancel);
                }
                break;
                case 3: {//失败
                    SystemInfo.isPackageInstalled(windowContext, "com.tencent.mm");//检测微信是否下载
                    ToastUtils.show(R.string.auth_error);
                }
                break;
                case 4: {
                    // 成功
                    if (progressDialog == null) {
                        // Created lazily on the first successful authorization; later ones reuse
                        // this dialog.
                        progressDialog = new ProgressDialog(windowContext);
                    }
                    progressDialog.setMessage(windowContext.getString(R.string.auth_complete));
                    progressDialog.show();

                    Message msgAuth = msg;
                    // handleAuthResult runs synchronously between show and dismiss, so the dialog
                    // stays up only for the time this call takes.
                    handleAuthResult(msgAuth);
                    progressDialog.dismiss();
                }
                break;
                default:
                    break;
            }

        }

    };

    private void handleAuthResult(Message msg) {
        try {
            // Element 0 of the packed array is the platform name; a wrong shape throws and is
            // caught below.
            String plat = (String) ((Object[]) msg.obj)[0];
            fillUserInfo(plat);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillUserInfo(String plat) {
        try {
            // Nothing is filled or uploaded when the context or the target user object is missing.
            if (windowContext == null || userInfo == null) {
                return;
            }
            Platform singleplatform = ShareSDK.getPlatform(plat);
            String shownPlatform;
            if (plat.equals(WechatMoments.NAME) || plat.equals(Wechat.NAME)) {
                shownPlatform = WechatMoments.NAME;
            } else if (plat.equals(QQ.NAME) || plat.equals(QZone.NAME)) {
                shownPlatform = QZone.NAME;
            } else if (plat.equals(SinaWeibo.NAME)) {
                shownPlatform = SinaWeibo.NAME;
            } else {
                shownPlatform = WechatMoments.NAME;
            }
            try {
                // The profile comes from the platform's local database; without one nothing is
                // copied or uploaded.
                if (singleplatform != null && singleplatform.getDb() != null) {
                    String sex = singleplatform.getDb().getUserGender();
                    // Only the exact value "m" maps to the boy label; any other value, including
                    // null or empty, maps to the girl label.
                    if ("m".equals(sex)) {
                        userInfo.Sex = windowContext.getString(R.string.tpl_boy);
                    } else {
                        userInfo.Sex = windowContext.getString(R.string.tpl_girl);
                    }
                    // Icon, name and id are copied into the shared userInfo, which submitUserInfo
                    // then uploads with thirdPartyName.
                    userInfo.HeadIMG = singleplatform.getDb().getUserIcon();
                    userInfo.NickName = singleplatform.getDb().getUserName();
                    userInfo.ID = singleplatform.getDb().getUserId();
                    //在这里上传用户信息
                    if (userInfo != null) {
                        // 上传第三方用户信息
                        submitUserInfo(userInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void register(final String currentChannel) {
        // Each field is trimmed and written back, so the user sees exactly the text that gets
        // checked and sent.
        username = accountNameInput.getText().toString().trim();
        accountNameInput.setText(username);
        nickname = nicknameInput.getText().toString().trim();
        nicknameInput.setText(nickname);
        email = emailInput.getText().toString().trim().replace(" ", "");
        emailInput.setText(email);
        // Sex comes from the man box alone; the paired listeners keep exactly one of the two boxes
        // checked.
        if (manCheckBox.isChecked()) {
            sex = windowContext.getString(R.string.Sir);
        } else {
            sex = windowContext.getString(R.string.Miss);
        }
        password = passwordInput.getText().toString().trim();
        passwordInput.setText(password);

        // Checks run in order and only the first failure shows a toast. For example, an empty
        // account name and an empty password show only UsernameNeed, and nothing is submitted.
        if (username.equals("")) {
            Setting.showToast(windowContext, windowContext.getString(R.string.UsernameNeed));

        } else if (!Setting.isAlphanumeric(username)) {
            Setting.showToast(windowContext, windowContext.getString(R.string.Username_error));

        } else if (password.equals("")) {
            Setting.showToast(windowContext, windowContext.getString(R.string.PasswordNeed));

        } else if (Setting.hasSpecialChars(password)) {
            Setting.showToast(windowContext, windowContext.getString(R.string.PassswordHasSpecChar));

        } else if (nickname.equals("")) {
            Setting.showToast(windowContext, windowContext.getString(R.string.NickIsNeed));

        } else if (Setting.hasSpecialChars(nickname)) {
            Setting.showToast(windowContext, windowContext.getString(R.string.NickHasSpecChar));

        } else if (!Setting.isEmail(email)) {
            Setting.showToast(windowContext, windowContext.getString(R.string.EmailIsWrong));
        } else {
            // The launcher's progress indicator is shown only when a launcher instance exists.
            if (Launcher.getInstance(windowContext) != null) {
                Launcher.getInstance(windowContext).showProgress(
                        windowContext.getString(R.string.CheckRegInfo));
            }
            MobileCircleApi.register(windowContext, username, password, nickname,
                    email, sex, true, new MobileCircleApi.ResultCallback() {

                        @Override
                        public void onStart(String flag) {
                        }

                        @Override
                        public void onSuccess(Object values) {
                            // On success the login is saved, then returnAction is run if set;
                            // otherwise mobile circle tab 0 opens.
                            if (Launcher.getInstance(windowContext) != null) {
                                Launcher.getInstance(windowContext).saveUserLogin(
                                        false);

                                if (TextUtils.isEmpty(returnAction)) {
                                    WindowLauncher.showMobileCircleTab(windowContext, 0);
                                } else {
                                    MobileToolUtils.handleLinkAction(windowContext, returnAction);
                                }
                            }
                            // Shares to WeChat Moments unless the loaded user is a golden member
                            // or Setting.skipShare is set.
                            if (!Setting.loadUserInfo(windowContext).isGoldenMember()
                                    && !Setting.skipShare) {
                                MobileToolUtils.shareToPlatform(windowContext, WechatMoments.NAME);
                            }
                            reportTag();
                        }

                        @Override
                        public void onCancel(String flag) {
                            // A cancel only dismisses the launcher's progress dialog.
                            if (Launcher.getInstance(windowContext) != null) {
                                Launcher.getInstance(windowContext)
                                        .dismissProgressDialog();
                            }

                        }

                        @Override
                        public void onFailure(String errString) {
                            // Empty error text is ignored, so no toast is shown for it.
                            if (!TextUtils.isEmpty(errString)) {
                                ToastUtils.show(errString);
                            }

                        }
                    });
        }
    }


    // Runs the full construction first and sets returnAction afterwards, so the value is in place
    // before any registration can succeed.
    public RegisterWindow(Context context, AbsoluteLayout.LayoutParams lpWindow, String returnAction) {
        this(context, lpWindow);
        this.returnAction = returnAction;
    }

}
