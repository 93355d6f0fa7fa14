/*
 * Hosts a theme-DIY web page inside a window, below a personalize top bar, and ties page scripts
 * to native image picking, upload and preview. The page calls into JsBridge, which runs on a
 * non-UI thread and so posts Message codes to two Handlers. Those Handlers open image previews,
 * start an upload or complete the MakeTheme task. A picked image comes back through a Launcher
 * tool callback as message 1000, is compressed and uploaded, and the returned server path is
 * pushed back into the page through a javascript: URL. onShown releases the views and dialogs on a
 * second call.
 */
package com.bramenex.mobilecircle;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.topmenubar.PersonalizeTopMenuBar;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.ixvaria.ImageReview;
import com.ixvaria.ServerUrls;
import com.sollanix.control.EventPool;
import com.sollanix.data.ActivityData;
import com.sollanix.control.WebViewLayout;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DiyWallpaperWindow extends SuperWindow {

	/**
	 * Handles page-preview messages: 0 asks the page to call goReview with its own reviewUrl
	 * variable, and 1 opens ImageReview. It is bound to the Looper of the thread that builds the
	 * window, so views are touched there.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if(msg.what == 0){
				webView.webView.loadUrl("javascript:window.local_obj.goReview(reviewUrl);");
			}else if(msg.what == 1){
				// obj must be an ArrayList<ActivityData>, or the cast fails.
				@SuppressWarnings("unchecked")
				ArrayList<ActivityData> parameters = (ArrayList<ActivityData>)msg.obj;
				ImageReview.start(mContext, parameters);
			}
		}
	};
	private AQuery query2;
	private File uploadFile;
	private ViewGroup contentContainer;
	private Button releaseButton;
	private View rootView;

	/**
	 * initViews must run before the top bar is added, because it creates rootView, which is then
	 * placed under the bar.
	 */
	public DiyWallpaperWindow(Context context, AbsoluteLayout.LayoutParams params) {
		super(context);
		mContext = context;
		resources = context.getResources();
		
		setLayoutParams(params);
		setCancelable(true);
		initViews();
		
		addView(topBar = new PersonalizeTopMenuBar(context, params));
		Setting.LayoutBounds bounds = Setting.getBounds(topBar);
		// The content takes the rest of the window below the bar. For example, params.height 1000
		// and a bar height of 80 give 920 pixels, placed at y = bounds.bottom.
		int height = params.height - bounds.height;
		addView(rootView, new AbsoluteLayout.LayoutParams(params.width, height,0,bounds.bottom));
	}

	/**
	 * Sends uploadFile as the multipart "File" parameter to ServerUrls.uploadWallpaperUrl, then
	 * handles the XML reply in onSuccess.
	 */
	private void uploadWallpaper() {
		NetworkUtils.NetworkCallback<String> callback = new NetworkUtils.NetworkCallback<String>() {
			@Override
			public void onResponse(String key) {
			}
			
			@Override
			public void onRequestSent(String key) {
			}
			
			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum failType, String message, String key) {
				// Only NETWORK_ERROR and DATA_NULL show a toast; other failure types pass
				// silently.
				switch (failType) {
				case NETWORK_ERROR:
				case DATA_NULL:
					Setting.showToast(mContext, resources.getString(R.string.comm_error_network));
					break;
				}
			}
			
			@Override
			public void onSuccess(String data, String key) {
				// If parsing or handling throws, the network-error toast is shown and the delete
				// below is skipped, so the file stays on disk.
				try {
					XmlDom dom = new XmlDom(data);
					handleUploadResult(dom);
					uploadFile.delete();
				} catch(Exception e) {
					Setting.showToast(mContext, resources.getString(R.string.comm_error_network));
				}
			}
			
			// A success value of "1" shows the success toast and hands FilePath to the page's
			// SetWallPaper function, while "2" shows the failure toast. An empty or other value
			// does nothing.
			private void handleUploadResult(XmlDom dom) {
				String str = dom.tag("success").text();
				if(!TextUtils.isEmpty(str)) {
					if("1".equals(str)) {
						ToastUtils.show(R.string.upload_success);
						String wallPagerFileName = dom.tag("FilePath").text();
						// The path is escaped by toJsStringLiteral, so quotes or other characters
						// in it cannot break out of the script argument.
						webView.webView.loadUrl("javascript:SetWallPaper(" + toJsStringLiteral(wallPagerFileName) + ")");
					} else if("2".equals(str)) {
						ToastUtils.show(R.string.upload_fail);
					}
				}
			}
		};
		Map<String,?> params = buildUploadParams();
		NetworkUtils.request(mContext, ServerUrls.uploadWallpaperUrl, params, String.class, true, true, callback);
	}

	/**
	 * Registers a one-shot result handler on the Launcher. The chosen file path is posted to
	 * messageHandler as what 1000, which compresses and uploads it. reportTag clears this handler
	 * again.
	 */
	private void pickImage() {
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(Object result) {
				String filePath = (String) result;
				Message msg = messageHandler.obtainMessage();
				msg.obj = filePath;
				msg.what = 1000;
				messageHandler.sendMessage(msg);
			}
		};
		Launcher.getInstance(context).setToolHandle(callback);
	}
	
	/**
	 * Completes the MakeTheme task for the logged-in user, but only while MobileCircleApi reports
	 * that flag as disabled.
	 */
	protected void checkMakeTheme() {
		String taskName = "MakeTheme";
		if(MobileCircleApi.isFlagDisabled(context, taskName)) {
			MobileCircleApi.completeTask(context, Setting.loadUserInfo(context).UserName,taskName);
		}
	}
	
	private Context mContext;
	private PopupWindow popupWindow;
	private Dialog dialog;
	/**
	 * 为true时顶部菜单栏高度为0
	 */
	private boolean fullScreen = false;

	/**
	 * The callback is registered before the Launcher request starts, so the result has somewhere
	 * to go. The request asks for 1600 by 1280.
	 */
	public void takePhoto() {
		pickImage();
		Launcher.getInstance(context).pickImageForResult(true, 1600, 1280);
	}
	
	/**
	 * Holds exactly one entry, the current uploadFile, which message 1000 may have replaced with
	 * the picked image.
	 */
	public Map<String,?> buildUploadParams() {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("File", uploadFile);
		return params;
	}

	/**
	 * Needs contentContainer and releaseButton, so it runs at the end of initViews. It finishes by
	 * starting the page load.
	 */
	void initWebView() {
		webView = new WebViewLayout(mContext, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0), "",true);
		webView.settings.setBlockNetworkImage(false);
		contentContainer.addView(webView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		webView.setListener(new EventPool().new NoOpListener() {
			@Override
			public void onOperate(EventPool.OperateEvent event) {
				// The listener fires on the page's operate event; from then on the page counts as
				// loaded and the progress view is hidden for good.
				pageLoaded = true;
				query2.id(R.id.progress).gone();
			}
		});

		// The name local_obj must match the window.local_obj calls in the javascript: URLs used
		// here.
		webView.webView.addJavascriptInterface(new JsBridge(), "local_obj");
		
		releaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the page iframe to 5, then has the page pass its own j, t and
				// startmenuFlag variables back to JsBridge.showSource.
				showIframe(5);
				webView.webView.loadUrl("javascript:window.local_obj.showSource(j,t,startmenuFlag);");
			}
		});
		
		loadPage();
	}

	public void initViews() {
		View diyView = RelativeLayout.inflate(mContext, R.layout.fos_diy_activity, null);
		rootView = diyView;
		query2 = new AQuery(diyView);
		// Default upload target in the cache dir; a picked image replaces it before any upload.
		uploadFile = new File(Setting.cacheDir,"upload_wallpaper.jpg");
		contentContainer = (ViewGroup)diyView.findViewById(R.id.content);
		releaseButton = (Button)diyView.findViewById(R.id.btn_release);
		releaseButton.setVisibility(View.VISIBLE);
		releaseButton.setTextSize(Setting.scaleMedium(14));
		releaseButton.setPadding(Setting.size20, Setting.size15, Setting.size20,Setting.size15);

		// diyEnabled is static, so this also resets it for every other instance.
		diyEnabled = true;

		initWebView();
	}
	
	void loadDiyPage(){
		String needLogin = Setting.isLoggedInState(mContext)?"":"needlogin=true&" ;
		// When logged out with diyEnabled true, the query adds needlogin=true& and ends with
		// isAndroid=false.
		String url = Setting.buildFlagUrl(mContext, "/ThemeDIY/MobileIndex.aspx?lan=" + Setting.isForeignLocale+ "&" + needLogin+ "isAndroid=" + !diyEnabled);
		webView.loadUrl(url);
	}
	
	void loadPage() {
		loadDiyPage() ;
	}

	WebViewLayout webView;
	boolean pageLoaded;
	Resources resources;
	/**
	 * Same flow as takePhoto, but the Launcher call is startImageCapture.
	 */
	public void pickPhoto() {
		pickImage();
		Launcher.getInstance(context).startImageCapture(true, 1600, 1280);
	}

	private PersonalizeTopMenuBar topBar;

	/**
	 * Methods the page calls as window.local_obj. They run off the UI thread, so they only post
	 * messages.
	 */
	public final class JsBridge {
		/**
		 * Each argument is trimmed and compared with "0", and the first match wins. t "0" posts 1,
		 * else j "0" posts 2, else startmenuFlag "0" with diyEnabled posts 8. Any other case posts
		 * 5 and returns true. If any argument is null, nothing is posted and the result is false.
		 */
		@JavascriptInterface
		public boolean showSource(String j, String t, String startmenuFlag) {
			boolean sourceShown = false;
			if(j != null && t != null && startmenuFlag != null) {
				boolean noTheme = t.trim().equals("0");
				boolean startmenuPhone = j.trim().equals("0");
				boolean startmenuFlag2 = startmenuFlag.trim().equals("0");
				Message msg = new Message();
				if(noTheme) {
					msg.what = 1;
				} else if(startmenuPhone){
					msg.what = 2;
				} else if(startmenuFlag2 && diyEnabled) { 
					msg.what = 8;
				} else {
					msg.what = 5;
					sourceShown = true;
				}
				messageHandler.sendMessage(msg);
			}
			return sourceShown;
		}

		/** 页面看大图（window.local_obj.goReview(reviewUrl)）：交给 handler 的 1 号消息打开 ImageReview */
		@JavascriptInterface
		public void goReview(String reviewUrl) {
			// Wraps the single URL in a one-item list, the type that handler message 1 casts to.
			ArrayList<ActivityData> images = new ArrayList<ActivityData>();
			images.add(new ActivityData(reviewUrl));
			handler.obtainMessage(1, images).sendToTarget();
		}
	}

	/**
	 * Codes 1, 2 and 8 from showSource are ignored, 1000 carries a picked file path, and every
	 * other code, including 5, checks the MakeTheme task.
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what) {
			case 1:
			case 2:
			case 8:
				// 无需处理
				break;
			case 1000:
				String newFileName = (String)msg.obj;
				uploadFile = new File(newFileName);
				// Compresses the picked file in place before the upload reads it.
				Setting.compressFileInPlace(uploadFile, null);
				uploadWallpaper();
				break;
			default:
				checkMakeTheme();
				break;
			}
		}
	};

	@Override
	public void onShown() {
		// The first call only shows the press-back-again toast and arms animating. A later call
		// reports the tag and releases the popup, dialogs and views.
		if(animating) {
			reportTag();
			if(popupWindow != null){
				popupWindow.dismiss() ;
				popupWindow = null ;
			}
			if(progressDialog != null){
				progressDialog.dismiss() ;
				progressDialog = null ;
			}
			rootView = null ;
			if(topBar != null){
				topBar.removeAllViews() ;
				topBar = null ;
			}
			releaseButton = null ;
			if(dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} else {
			ToastUtils.show(R.string.wnd_back_again);
			animating =true ;
		}
	}

	@Override
	public void reportTag(){
		super.reportTag() ;
		// Clears the Launcher tool callback so image results no longer reach this window.
		Launcher.getInstance(context).setToolHandle(null) ;
	}
	
	static boolean diyEnabled = true;
	
	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
		setLayoutParams(params);
		windowSettings = Setting.getBounds(params) ;
		// The bar gets the full window width, and its height is 0 in fullScreen mode or size40
		// otherwise. The content view is then resized to fill the space below it.
		topBar.applyLayoutParams(new AbsoluteLayout.LayoutParams(windowSettings.width,fullScreen?0:Setting.size40,0,0));
		Setting.LayoutBounds bounds = Setting.getBounds(topBar) ;
		rootView.setLayoutParams(Setting.makeLayoutParams(0,bounds.bottom,params.width,params.height - bounds.height));
	}

	public void showIframe(int flag) {
		webView.webView.loadUrl("javascript:ShowIframe('"+flag+"')");
	}

	private static String toJsStringLiteral(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 2);
		sb.append('\'');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '.' || c == '_' || c == '-' || c == '/') {
				sb.append(c);
			} else {
				// toHexString gives no leading zeros, so the loop pads with zeros, turning 20 into
				// 0020.
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int p = hex.length(); p < 4; p++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	ProgressDialog progressDialog;

}
