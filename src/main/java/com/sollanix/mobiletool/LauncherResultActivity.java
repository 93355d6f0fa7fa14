/*
 * Runs the intent left in Launcher.pendingIntent as a sub-activity and passes its outcome back
 * through static fields. onCreate starts that intent with Launcher.lastPageIndex as the request
 * code and clears it. onActivityResult stores requestCode, resultCode and the result intent, then
 * finishes. With no pending intent, or if starting it throws, the activity finishes at once. While
 * it waits, it listens for system-dialog broadcasts and finishes when the reason is the home key.
 */
package com.sollanix.mobiletool;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.bramenex.launcher.Launcher;

public class LauncherResultActivity extends Activity{

	/**
	 * Public and static so the result can be read after this activity is gone; requestCode starts
	 * at -1 until a result is stored.
	 */
	public static int requestCode=-1;
	public static int resultCode;
	public static Intent resultIntent;
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			LauncherResultActivity.requestCode=requestCode;
			LauncherResultActivity.resultCode=resultCode;
			LauncherResultActivity.resultIntent=data;
			finish();
		}
	
		public HomeKeyReceiver homeKeyReceiver;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			try{
				if(Launcher.pendingIntent!=null)
				{
					// The request code is the launcher's page index, so the stored requestCode
					// reports which page started the request.
					startActivityForResult(Launcher.pendingIntent,Launcher.lastPageIndex);
					// Cleared after starting so that a later instance of this activity does not
					// launch the same intent again.
					Launcher.pendingIntent=null;
				}else
				{
					finish();
				}
			}catch(Exception ex)
			{finish();
			
				return;
			}
			try{
				// Registered once per instance; onDestroy unregisters it and swallows the error if
				// registration failed.
				if(homeKeyReceiver==null)
					{
					homeKeyReceiver=new HomeKeyReceiver();
					IntentFilter filter=new IntentFilter();
					filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
					filter.addAction(Intent.ACTION_USER_PRESENT);
					registerReceiver(homeKeyReceiver,filter);
					
				}
			}catch(Exception ex)
			{}
		}
		@Override
		protected void onDestroy()
		{
			super.onDestroy();
			try
			{
				unregisterReceiver(homeKeyReceiver);
			}catch(Exception ex){}
		}
		@Override
		protected void onResume() {
			super.onResume();
		}
		@Override
		protected void onStop() {
			super.onStop();
		}
		private class HomeKeyReceiver extends BroadcastReceiver {
			String SYSTEM_REASON = "reason";
			String SYSTEM_HOME_KEY = "homekey";
			String SYSTEM_HOME_KEY_LONG = "recentapps";
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
					String reason = intent.getStringExtra(SYSTEM_REASON);
					// The "homekey" reason finishes this activity without storing any result;
					// "recentapps" and "lock" are matched but do nothing.
					if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
						finish();
					} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					}else if (TextUtils.equals(reason, "lock")) {
					}
				} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				}
			}
		}
}
