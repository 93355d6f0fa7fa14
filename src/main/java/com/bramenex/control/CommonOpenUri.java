/*
 * Hosts a web page in a full-screen WebPanel and turns the page's commands into an activity
 * result. onCreate reads the "url" extra, sets zoom and wide-viewport options, installs a command
 * listener, then loads the URL. Any command finishes the activity, but only one containing
 * "cmd:Success" is returned as RESULT_OK with the command text under "res". The back key asks
 * before leaving, and a new intent reloads the same web view.
 */
package com.bramenex.control;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;

public class CommonOpenUri extends Activity {
	private WebPanel webPanel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		// The PaypalReq.aspx page on the default server is locked to portrait; contains() also
		// matches when a query string follows the page name.
		if (url.contains(com.sollanix.mobiletool.Setting.defaultServerUrl + "PaypalReq.aspx")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0,0);
		webPanel = new WebPanel(this, lp, url);        
        webPanel.webSettings.setBuiltInZoomControls(true);
        webPanel.webSettings.setSupportZoom(true);
        webPanel.webSettings.setUseWideViewPort(true);
        webPanel.webSettings.setLoadWithOverviewMode(true);
        // Every command closes the activity; without cmd:Success no result is set, so the caller
        // gets Activity's default RESULT_CANCELED.
        webPanel.setCommandListener(new EventPool().new NoOpListener() {
			@Override
            public void onOperate(EventPool.OperateEvent event) {
				String str = event.getPara().toString();
				if (str.contains("cmd:Success")) {
					Intent i = new Intent();
					i.putExtra("res", str);
					setResult(RESULT_OK, i);
				}
				CommonOpenUri.this.finish();
            }
        });
        
        setContentView(webPanel);
        webPanel.webView.loadUrl(url);
        
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back is always consumed by returning true, so the page is never left without an answer
		 // from the dialog; if building the dialog throws, nothing else happens.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 try{
				 CommonDialog dialog = new CommonDialog(this);
				 dialog.setDialogTitle(getString(R.string.Tips));
				 dialog.setMessageText(getString(R.string.sure_giveup_pay));
				 dialog.setIconId(R.drawable.icon_question);
				 dialog.setConfirmButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Giving up still reports RESULT_OK, so only the "res" text, which
							// lacks cmd:Success, tells it apart from a successful command.
							Intent i = new Intent();
							i.putExtra("res", "xxxx");
							setResult(RESULT_OK, i);
							CommonOpenUri.this.finish();
						}
				 });
				 dialog.setCancelButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.cancel();
							}
				 });
				 dialog.show();
			 }catch(Exception e){}
			 return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		// Reuses the existing panel's web view; a null or empty url keeps the current page.
		if (webPanel != null &&  webPanel.webView != null) {
			if (url != null && !"".equals(url))
				webPanel.webView.loadUrl(url);
		}
		super.onNewIntent(intent);
	}
}
