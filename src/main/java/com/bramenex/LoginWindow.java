/*
 * Builds the login screen as a window with an ad strip on top and an inflated form below, holding
 * account, password and a captcha generated on the device, plus third-party sign-in buttons. Form
 * login checks its inputs on the device and then calls MobileCircleApi.login. Third-party login
 * starts a ShareSDK authorization with this window as listener, returns to the window's thread
 * through the handler, copies the platform profile into userInfo and calls loginBySso. Both paths
 * end in handleLoginResult, which stores the user and opens either the main window or
 * redirectTarget. The two paths share the account, password and platformType fields and one reused
 * loading dialog.
 */
package com.bramenex;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.api.XmlResponseParser;
import com.bramenex.mobilecircle.entity.Common;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.ViewPaperAdHelper;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlatformActionListener so that the ShareSDK callbacks started in startAuth arrive at
 * onCancel, onError and onComplete of this window.
 */
public class LoginWindow extends SuperWindow implements PlatformActionListener{
    private EditText accountEdit;//账号输入框
    private EditText passwordEdit;//密码输入框
    private Button loginButton;//登录按钮
    private CheckBox eyeCheckBox;//密码是否显示
    
    private TextView captchaView;//验证码
    private EditText captchaEdit;//验证码编辑框
    private TextView forgotPwdView;//忘记密码
    private TextView registerView;//注册
    
    private Context context;
    private ViewPaperAdHelper adHelper;//广告板助手
    private ViewGroup loginView;//登录视图

    private UserInfo userInfo;
    private LoadingDialog authProgress;
    private String account="";
    private String password="";
    /**
     * fillUserInfoFromPlatform overwrites this before each SSO request. A platform name that
     * matches none of its branches keeps the previous value, which is 2 before any match.
     */
    private int platformType=2;//2为微信，3为QQ，4为新浪微博，5为Facebook，6为Twitter，7为Google
    /**
     * Created on the thread that builds the window, so messages sent from the ShareSDK callbacks
     * run handleMessage there. Codes 2, 3 and 4 come from onCancel, onError and onComplete. Any
     * other code is ignored.
     */
    private Handler handler=new Handler(){
    	public void handleMessage(Message msg){
    		super.handleMessage(msg);
    		switch(msg.what){
    		case 2:
    			ToastUtils.show(R.string.auth_cancel);
        		if(authProgress!=null){
    	    		authProgress.dismiss();
    	    	}
    			break;
    		case 3:
    			ToastUtils.show(R.string.auth_error);
    			if(authProgress!=null){
    	    		authProgress.dismiss();
    	    	}
    			break;
    		case 4:
    			ToastUtils.show(R.string.auth_complete);
    			// Unlike codes 2 and 3, this case does not dismiss the loading dialog here.
    			handleAuthResult(msg);
    			break;
    		}
    	}
    };
    
    //微信和QQ
	private TextView wechatView,qqView,weiboView;//微信登录、QQ登录、新浪微博登陆
	//facebook、twitter和 Google
	private TextView facebookView,twitterView,googleView;
	private FrameLayout chineseLoginLayout;
	private FrameLayout abroadLoginLayout;
	/**
	 * Final, so it is assigned exactly once, in the two-argument constructor.
	 */
	private final LinearLayout thirdLoginLayout;
	private TextView thirdLoginTip;
	private LinearLayout topLayout;//上部广告布局
	public LoginWindow(Context context,AbsoluteLayout.LayoutParams params,String targetUrl){
		this(context,params);
		// Runs after the delegated constructor returns, and the empty initializer of the field has
		// already run inside it, so targetUrl is the value that stays. Registration and navigation
		// after login both read it.
		this.redirectTarget=targetUrl;
	}
    /*
     * 更新验证码
     */
    private void refreshCaptcha(){
    	// The shown text is the expected answer that doLogin compares against, and each call
    	// replaces it with a new code.
    	captchaView.setText(Setting.randomCode());
    }
    public LoginWindow(Context context,AbsoluteLayout.LayoutParams params){
    	super(context);
        this.context=context;
        //友盟统计
        MobclickAgent.onEvent(context,"Login");
        MobileToolUtils.clearQQAuthCache(context);
        
        setLayoutParams(params);
        userInfo=new UserInfo(context);
        int size130=Setting.size130;
        //广告板
        adHelper=new ViewPaperAdHelper(context);
        topLayout=adHelper.getRootLayout();
        // For example, a screen width of 720 gives 720*22/72 = 220, and a width of 1280 gives
        // 28160/72 = 391 after integer division.
        int adHeight= ( Setting.screenWidth * 22)/72;
        // In portrait the ad strip gets height 0. Only non-portrait layouts use adHeight.
        topLayout.setLayoutParams(Setting.makeLayoutParams(0,0,-1, Setting.isPortrait()?0:adHeight));
        
               
        addView(topLayout);
        Setting.LayoutBounds bounds=Setting.getBounds(topLayout);
        loginView=(ViewGroup)View.inflate(context,R.layout.mine_login,null);
        // Places the form directly below the ad bounds and gives it the rest of the window height,
        // so in portrait it starts at 0 with the full height.
        loginView.setLayoutParams(Setting.makeLayoutParams(0,bounds.bottom,params.width,params.height-bounds.height));
        addView(loginView);
       
        TextView tv_accountname=(TextView)loginView.findViewById(R.id.tv_accountname);//账号
    	TextView tv_password=(TextView)loginView.findViewById(R.id.tv_password);//密码
    	TextView tv_checkRemeber_tips=(TextView)loginView.findViewById(R.id.tv_checkRemeber_tips);//验证码
    	tv_accountname.setTextSize(Setting.scaleMedium(14));
    	tv_password.setTextSize(Setting.scaleMedium(14));
    	tv_checkRemeber_tips.setTextSize(Setting.scaleMedium(14));
       
        accountEdit=(EditText)loginView.findViewById(R.id.edit_accountname);//登录账号
        passwordEdit=(EditText)loginView.findViewById(R.id.edit_password);//登录密码
        LinearLayout linearlayout=(LinearLayout)loginView.findViewById(R.id.root_layout);//主布局
        
        
        
        // Masked by default, which matches the eye box being unchecked at construction.
        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
    	accountEdit.setTextSize(Setting.scaleMedium(14));//设置账号字体大小
    	accountEdit.setPadding(Setting.size10, Setting.size10, Setting.size10, Setting.size10);
    	passwordEdit.setTextSize(Setting.scaleMedium(14));//设置密码字体大小
    	passwordEdit.setPadding(Setting.size10, Setting.size10, Setting.size10, Setting.size10);
    	
    	captchaView=(TextView)loginView.findViewById(R.id.tv_checkRemeber);//呈现验证码
    	forgotPwdView=(TextView)loginView.findViewById(R.id.tv_forgpwd);//忘记密码
    	captchaView.setTextSize(Setting.scaleMedium(14));//验证码字体大小
    	forgotPwdView.setPadding(0, Setting.size15, 0, Setting.size15);//忘记密码边距
    	forgotPwdView.setTextSize(Setting.scaleMedium(14));//忘记密码字体大小
    	forgotPwdView.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			Launcher.getInstance(context).showForgotPassword();
    		}
		});//忘记密码点击事件
    	captchaEdit=(EditText)loginView.findViewById(R.id.edit_checkRemeber);//验证码编辑框
    	captchaEdit.setTextSize(Setting.scaleMedium(14));//验证码编辑框字体大小
    	captchaEdit.setPadding(Setting.size10, Setting.size10, Setting.size10, Setting.size10);
    	captchaView.setPadding(Setting.size10,Setting.size5,Setting.size10,Setting.size5);
        
        eyeCheckBox=(CheckBox)loginView.findViewById(R.id.cb_eye);//密码显隐checkBox文尾
        eyeCheckBox.setChecked(false);//默认为隐藏密码
        eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// TYPE_CLASS_TEXT without the password variation shows the characters in plain
					// text. Unchecking the box restores masking.
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
				}
			}
		});
        
        loginButton=(Button)loginView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doLogin(1);
			}
        	
		});
        loginButton.setTextSize(Setting.scaleMedium(14));
        ViewGroup.LayoutParams loginButtonParams=loginButton.getLayoutParams();
        loginButtonParams.height=Setting.size60;
        loginButton.setLayoutParams(loginButtonParams);
        
        //账号，密码，验证码栏布局
        LinearLayout ll1=(LinearLayout)loginView.findViewById(R.id.ll_accountname);
        RelativeLayout ll2=(RelativeLayout)loginView.findViewById(R.id.ll_password);
        RelativeLayout ll3=(RelativeLayout)loginView.findViewById(R.id.ll_checkRemeber);
        ViewGroup.LayoutParams params1=ll1.getLayoutParams();
        params1.height=Setting.size80;ll1.setLayoutParams(params1);
        ViewGroup.LayoutParams params2=ll2.getLayoutParams();
        params2.height=Setting.size80;ll2.setLayoutParams(params2);
        ViewGroup.LayoutParams params3=ll3.getLayoutParams();
        params3.height=Setting.size80;ll3.setLayoutParams(params3);
        
        registerView=(TextView)loginView.findViewById(R.id.tv_register);//注册按钮
        registerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Passes redirectTarget on to registration so the target is kept when the user
				// registers instead of logging in.
				if(Launcher.getInstance(context)!=null){
					Launcher.getInstance(context).showRegister(redirectTarget);
				}
				reportTag();
			}
		});
        registerView.setTextSize(Setting.scaleMedium(14));
        registerView.setPadding(0, Setting.size15, 0, Setting.size15);
        //更新验证码
        refreshCaptcha();
        
        //第三方登录
        thirdLoginLayout=(LinearLayout)loginView.findViewById(R.id.ll_login_third);
        // INVISIBLE hides the third-party row but keeps its space when the app package differs
        // from the configured one.
        if (!com.bramenex.Setting.getAppPackageName().equals(context.getPackageName())) {
        	thirdLoginLayout.setVisibility(View.INVISIBLE);
		}else {
			thirdLoginLayout.setVisibility(View.VISIBLE);
		}
        thirdLoginTip=(TextView)loginView.findViewById(R.id.thrid_login_tip);//温馨提示段
        thirdLoginTip.setTextSize(Setting.scaleMedium(14));//温馨提示段字体大小
        
        //中国版本
        chineseLoginLayout=(FrameLayout) loginView.findViewById(R.id.fl_chinese_login);
        //外文版
        abroadLoginLayout=(FrameLayout)loginView.findViewById(R.id.fl_abroad_login);
        
        //初始控件
        facebookView = (TextView)loginView.findViewById(R.id.imgfacebook);
        twitterView=(TextView)loginView.findViewById(R.id.imgtwitter);
        googleView=(TextView)loginView.findViewById(R.id.imggoogle);
        
        facebookView.setTextSize(Setting.scaleMedium(14));
        twitterView.setTextSize(Setting.scaleMedium(14));
        googleView.setTextSize(Setting.scaleMedium(14));
        
        wechatView=(TextView)loginView.findViewById(R.id.imgWechat);
        // If Launcher has no instance, neither frame's visibility is changed, so both keep their
        // layout defaults.
        if(Launcher.getInstance(context)!=null){
	       	String packageName=Launcher.getInstance(context).getPackageChannel();
	        if(packageName.equals("package_eng")){
	        	chineseLoginLayout.setVisibility(FrameLayout.GONE);
	        	abroadLoginLayout.setVisibility(FrameLayout.VISIBLE);
	        }else if(packageName.equals("package_normal")){
	        	chineseLoginLayout.setVisibility(FrameLayout.VISIBLE);
	        	abroadLoginLayout.setVisibility(FrameLayout.GONE);
	        }else{
	        	// Any channel other than the two known ones hides both sets of platform buttons.
	        	chineseLoginLayout.setVisibility(FrameLayout.GONE);
	        	abroadLoginLayout.setVisibility(FrameLayout.GONE);
	        }
        }
        
        qqView=(TextView)loginView.findViewById(R.id.imgQQ);
        weiboView=(TextView)loginView.findViewById(R.id.imgWeibo);
        
        
        
        
        wechatView.setTextSize(Setting.scaleMedium(14));
        qqView.setTextSize(Setting.scaleMedium(14));
        weiboView.setTextSize(Setting.scaleMedium(14));
        facebookView.setTextSize(Setting.scaleMedium(14));//facebook
        twitterView.setTextSize(Setting.scaleMedium(14));//twitter
        googleView.setTextSize(Setting.scaleMedium(14));//google
        
        wechatView.setCompoundDrawables(null, AppIntents.getScaledDrawable(context, R.drawable.logo_wechat,Setting.size80, Setting.size80),null,null);
        qqView.setCompoundDrawables(null, AppIntents.getScaledDrawable(context, R.drawable.logo_qq,Setting.size80, Setting.size80),null,null);
        weiboView.setCompoundDrawables(null, AppIntents.getScaledDrawable(context, R.drawable.logo_sinaweibo,Setting.size80, Setting.size80),null,null);
        facebookView.setCompoundDrawables(null, AppIntents.getScaledDrawable(context, R.drawable.ssdk_oks_classic_facebook,Setting.size80, Setting.size80),null,null);
        twitterView.setCompoundDrawables(null, AppIntents.getScaledDrawable(context, R.drawable.ssdk_oks_classic_twitter,Setting.size80, Setting.size80),null,null);
        googleView.setCompoundDrawables(null, AppIntents.getScaledDrawable(context, R.drawable.ssdk_oks_classic_googleplus,Setting.size80, Setting.size80),null,null);
        
        wechatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled to block repeat taps while the authorization is pending. onCancel and
				// onError re-enable all six buttons.
				wechatView.setClickable(false);
				Platform platform = ShareSDK.getPlatform(Wechat.NAME);
				startAuth(platform);
			}
		});
        qqView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qqView.setClickable(false);
				Platform platform = ShareSDK.getPlatform(QQ.NAME);   
				startAuth(platform);
			}
		});
        weiboView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weiboView.setClickable(false);
			    Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
			    startAuth(platform);
			}
		});
        facebookView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				facebookView.setClickable(false);
			    Platform platform = ShareSDK.getPlatform(Facebook.NAME);
			    startAuth(platform);
			}
		});
        twitterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				twitterView.setClickable(false);
			    Platform platform = ShareSDK.getPlatform(Twitter.NAME);
			    startAuth(platform);
			}
		});
        googleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				googleView.setClickable(false);
			    Platform platform = ShareSDK.getPlatform(GooglePlus.NAME);
			    startAuth(platform);
			}
		});
        
    }
    private String redirectTarget="";
    @Override
	public void onCancel(Platform platform, int action) {
		// Reacts only to ACTION_USER_INFOR, the action started by showUser in startAuth.
		if (action == Platform.ACTION_USER_INFOR) {
			wechatView.setClickable(true);
			qqView.setClickable(true);
			weiboView.setClickable(true);
			facebookView.setClickable(true);
			twitterView.setClickable(true);
			googleView.setClickable(true);
			// The toast and the dialog dismissal are left to the handler rather than done in this
			// callback.
			handler.sendEmptyMessage(2);
		}

	}

   
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = 4;
			// Packs the platform name and the result map. handleAuthResult reads only the name at
			// index 0.
			msg.obj = new Object[] { platform.getName(), res };
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			wechatView.setClickable(true);
			qqView.setClickable(true);
			weiboView.setClickable(true);
			facebookView.setClickable(true);
			twitterView.setClickable(true);
			googleView.setClickable(true);
			handler.sendEmptyMessage(3);
		}
		// Prints the stack trace for every action, including ones the check above filters out.
		t.printStackTrace();
	}
	
	private void handleAuthResult(Message msg){
		try {
			// A failed cast or any other exception is caught below, and the login flow then stops
			// without a message.
			Object[] objs = (Object[]) msg.obj;
			String platformName = (String) objs[0];
			fillUserInfoFromPlatform(platformName);		
		} catch (Exception e) {
		}
	}
	
	private void fillUserInfoFromPlatform(String platformName){
		try {
			if (userInfo==null||context==null){
				return;
			}
			// Looks up the platform again by name. Its getDb holds the profile stored after
			// authorization, and that profile supplies every field copied below.
			Platform plat = ShareSDK.getPlatform(platformName);
			if (platformName.equals(Wechat.NAME)) {//微信登录
				platformType=2;
			}else if (platformName.equals(QQ.NAME)) {//QQ登录
				platformType=3;
			}else if(platformName.equals(SinaWeibo.NAME)){//新浪微博登录
				platformType=4;
			}
			else if(platformName.equals(Facebook.NAME)){//Facebook登录
				platformType=5;
			}else if(platformName.equals(Twitter.NAME)){//Twitter登录
				platformType=6;
			}else if(platformName.equals(GooglePlus.NAME)){//Google登录
				platformType=7;
			}
			if (plat!=null&&plat.getDb()!=null) {
				
				String gender = plat.getDb().getUserGender();
				// Only "m" maps to the boy label. Any other value, including null, maps to the
				// girl label.
				if("m".equals(gender)){
					gender = context.getString(R.string.tpl_boy);
				}else{
					gender = context.getString(R.string.tpl_girl);
				}
				userInfo.Sex=gender;
				userInfo.HeadIMG=(plat.getDb().getUserIcon());
				userInfo.NickName=(plat.getDb().getUserName());
				userInfo.ID = plat.getDb().getUserId();
				
				
				if (userInfo!=null) {
					submitThirdLogin(userInfo);
				}
			}
		} catch (Exception e) {

		}
	}
	
	/*
	 * @param userInfo 用户信息
	 * 提交网络请求，完成第三方登录
	 */
	private void submitThirdLogin(UserInfo userInfo){
		if (userInfo==null) {
			return;
		}
		account="";
		password="";
		MobileCircleApi.loginBySso(context, userInfo, platformType,new MobileCircleApi.ResultCallback() {
			@Override
			public void onSuccess(Object result) {//请求完成
				String responeString=(String) result;
				// Common supplies only the message and the success flag. handleLoginResult parses
				// the same string again with JSONObject.
				Common common= AppIntents.parseJson(Common.class, responeString);
				if (!TextUtils.isEmpty(common.getMessage())) {//下发信息内容
		            ToastUtils.show(common.getMessage());
		        }
				// Any success value other than 1 ends the flow here, after the toast.
				if(common.getSuccess()==1){//登录成功
					handleLoginResult(responeString);
				}
			}
			
			@Override
			public void onFailure(String string) {
				//网络错误
				ToastUtils.show(R.string.net_error);
			}
			
			@Override
			public void onCancel(String string) {
				if(authProgress!=null){
		    		authProgress.dismiss();
		    	}
			}

			@Override
			public void onStart(String string) {}
		});
	}
	
	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
		// Repeats the constructor's layout calculation so the ad strip and the form follow
		// orientation and size changes.
		setLayoutParams(params);
        //广告板
		int adHeight= ( Setting.screenWidth * 22)/72;
        topLayout.setLayoutParams(Setting.makeLayoutParams(0,0,-1, Setting.isPortrait()?0:adHeight));
        Setting.LayoutBounds bounds=com.sollanix.mobiletool.Setting.getBounds(topLayout);
        loginView.setLayoutParams(Setting.makeLayoutParams(0,bounds.bottom,params.width,params.height-bounds.height));
        // Requests a new layout for both views, since their parameters were replaced.
        loginView.requestLayout();
        topLayout.requestLayout();
	}
	
	
	
	private void startAuth(Platform platform){
		// Created lazily and reused for every later authorization and form login.
		if (authProgress == null) {
			authProgress = new LoadingDialog();
		}
		authProgress.show(context, true);
		// Set before showUser so that the resulting callbacks reach this window.
		platform.setPlatformActionListener(this);
		
		platform.SSOSetting(false); 
		// showUser with null asks ShareSDK for the authorized account's own profile, which is
		// reported back as ACTION_USER_INFOR.
		platform.showUser(null);	
	}

	/*登录
	 * 
	 */
	private void  doLogin(int loginType){		
		//验证验证码
        //这样Captcha大小写的问题可以忽略
        String  captchaEditString=captchaEdit.getText().toString().trim().toLowerCase(Locale.getDefault());
        String  captchaText=captchaView.getText().toString().trim().toLowerCase(Locale.getDefault());
        account=accountEdit.getText().toString().trim();
        password=passwordEdit.getText().toString().trim();
        // The captcha is checked first. An empty expected text is rejected even if the input is
        // also empty, and only a captcha failure generates a new code. The later checks keep the
        // current code.
        if(!captchaEditString.equals(captchaText)||captchaText.equals("")){
        	Setting.showToast(context, context.getString(R.string.VerifyIsNeed));
        	refreshCaptcha();
			return;
        }
        // The values are already trimmed, so input made only of spaces counts as empty.
        if(account.equals("")){
        	Setting.showToast(context, context.getString(R.string.UserNameIsNeed));
        	return;
        }
        if(password.equals("")){
        	Setting.showToast(context, context.getString(R.string.PasswordIsNeed));
        	return;
        }
        // Special characters are checked only after both fields are known to be non-empty.
        if(Setting.hasSpecialChars(account)){
        	Setting.showToast(context, context.getString(R.string.UserNameHasSpecChar));
        	return;
        }
        if(Setting.hasSpecialChars(password)){
        	Setting.showToast(context, context.getString(R.string.PassswordHasSpecChar));
        	return;
        }
        
        if (authProgress == null) {
			authProgress = new LoadingDialog();
		}
		// Shows the dialog before the request is sent. onStart shows it again through the same
		// lazy guard.
		authProgress.show(context, true);

    	MobileCircleApi.login(context, account, password, new MobileCircleApi.ResultCallback() {
			@Override
			public void onSuccess(Object result) {//请求完成
				String responeString=(String) result;
	            handleLoginResult(responeString);
				
			}
			
			@Override
			public void onFailure(String string) {
				//网络错误
				ToastUtils.show(R.string.net_error);
			}
			
			@Override
			public void onCancel(String string) {
				if(authProgress!=null){
		    		authProgress.dismiss();
		    	}
			}

			@Override
			public void onStart(String string) {
				if (authProgress == null) {
					authProgress = new LoadingDialog();
				}
				authProgress.show(context, true);
			}
		});
		
	
	}
	
	
	/*
	 * 处理登录结果
	 */
	private void handleLoginResult(String responeString){
		try {
			JSONObject responeJSONOBJ=new JSONObject(responeString);
			// optInt returns 0 when "success" is missing or not numeric, so such a response is
			// treated as a failed login. The message key here is "Message", with a capital M.
			int success=responeJSONOBJ.optInt("success");
			String message=responeJSONOBJ.optString("Message");
			if (!TextUtils.isEmpty(message)) {//下发信息内容
	            ToastUtils.show(message);
	        }
			if(success==1){//登录成功
				// account and password hold the last values submitted through the form, or "" if
				// none. The third-party path clears both before its request.
				UserInfo user=XmlResponseParser.parseUserInfo(context, responeString, account, password,true);
		     	//存入基本信息
		     	Setting.saveUserInfoWithContext(context,user);
		     	Setting.applyUserInfo(user);
		     	Launcher.getInstance(context).refreshUser();
		     	Launcher.getInstance(context).refreshUserViews();
		     	
		     	MobileToolUtils.initUserData(context);
		    	MobileToolUtils.initUserServices(context);
		     	
		     	// An empty redirectTarget, the default, opens the main window on tab 0. Any other
		     	// value is handed to handleLinkAction.
		     	if(TextUtils.isEmpty(redirectTarget)){
		     		if(Launcher.getInstance(context)!=null){
	            		Launcher.getInstance(context).showMainWindow();
		            	WindowLauncher.showMobileCircleTab(context, 0);
		    		}
		     	}else{
					MobileToolUtils.handleLinkAction(context, redirectTarget);
		     	}
		        reportTag();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
