/*
 * A view that shows the current Wi-Fi signal strength as one of six images. Two broadcast
 * receivers, registered on the given context in the constructor, call updateSignal when the signal
 * strength or the Wi-Fi state changes. updateSignal reads the connection info and maps it to a
 * level from 0 to 4, or -1 when not connected. A tap asks the Launcher to show its Wi-Fi panel at
 * this view's left edge and to dismiss the parent popup; a long press opens the system Wi-Fi
 * settings. The context holds both receivers until unregisterReceivers is called.
 */
package com.bramenex.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.Setting;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting.LayoutBounds;

class WifiSignalView extends AbsoluteLayout {
	private MyImageView signalIcon;
	private MyImageView background;
	private Context context;
	private WifiManager wifiManager = null;
	private WifiInfo connectionInfo;

	/**
	 * Registered only for RSSI_CHANGED_ACTION, so it does not check the action.
	 */
	private BroadcastReceiver rssiReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			updateSignal();
		}
	};
	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				updateSignal();
			}
		}
	};

	WifiSignalView(final Context context, LayoutParams lp, final ViewGroup parent) {
		super(context);
		this.context = context;
		setLayoutParams(lp);
		signalIcon = Setting.addResImageView(context, this, R.drawable.wifi1, 0, 0, lp.width, lp.height);
		background = Setting.addResImageView(context, this, R.drawable.clearbg, 0, 0, lp.width, lp.height);
		try {
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// The field is initialized at declaration, so this unregister always runs;
			// unregisterReceivers swallows the exception for a receiver not yet registered.
			if (rssiReceiver != null) {
				unregisterReceivers();
			}
			// A failure here is ignored and only the state receiver below gets registered.
			context.registerReceiver(rssiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
		} catch (Exception e) {

		}
		setClickable(true);

		setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				AppIntents.startActionIntent(context, Settings.ACTION_WIFI_SETTINGS);
				return true;
			}
		});
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The left offset is passed so the panel lines up with this icon.
				LayoutBounds layout = com.sollanix.mobiletool.Setting.getBounds(v);
				try {
					if (Launcher.getInstance(context) != null) {
						Launcher.getInstance(context).showWifiPanel(layout.left);
					}
					if (Launcher.getInstance(context) != null) {
						Launcher.getInstance(context).dismissPopup(parent);
					}
				} catch (Exception e) {
				}
			}
		});

		context.registerReceiver(stateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
	}

	/**
	 * Does nothing while Setting.showWifi is false, so the icon keeps its last image.
	 */
	private void updateSignal() {
		if (Setting.showWifi) {
			if (wifiManager == null) {
				return;
			}
			try {

				try {
					connectionInfo = wifiManager.getConnectionInfo();
				} catch (java.lang.Error e) {}
				// A null BSSID means no network is joined, so the level is -1 and the wifinull
				// image shows.
				if (connectionInfo == null || connectionInfo.getBSSID() == null) {
					showSignalLevel(-1);
				} else {
					int rssi = connectionInfo.getRssi();
					// calculateSignalLevel with 5 levels returns 0 to 4, and a strong signal gives
					// 4, shown as wifi5.
					showSignalLevel(WifiManager.calculateSignalLevel(rssi, 5));
				}
			} catch (Exception e) {
			}
		}
	}

	void layoutContent(LayoutParams lp) {
		setLayoutParams(lp);
		signalIcon.setLayoutParams(com.sollanix.mobiletool.Setting.makeLayoutParams(0, 0, lp.width, lp.height));
		background.setLayoutParams(com.sollanix.mobiletool.Setting.makeLayoutParams(0, 0, lp.width, lp.height));
	}

	/**
	 * Starts at -1 and is compared with each new level, so the bitmap is reloaded only when the
	 * level changes.
	 */
	private int signalLevel = -1;

	/**
	 * Levels 0 to 4 map to wifi1 to wifi5; -1 or any other value shows wifinull.
	 */
	private void showSignalLevel(int level) {
		if (signalLevel != level) {
			signalLevel = level;
			if (level == 0) {
				signalIcon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context, R.drawable.wifi1));
			} else if (level == 1) {
				signalIcon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context, R.drawable.wifi2));
			} else if (level == 2) {
				signalIcon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context, R.drawable.wifi3));
			} else if (level == 3) {
				signalIcon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context, R.drawable.wifi4));
			} else if (level == 4) {
				signalIcon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context, R.drawable.wifi5));
			} else {
				signalIcon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context, R.drawable.wifinull));
			}
		}

	}

	/**
	 * Each unregister has its own try, so a failure on the first still lets the second run.
	 */
	void unregisterReceivers() {
		try {
			if (rssiReceiver != null) {
				context.unregisterReceiver(rssiReceiver);
			}
		} catch (Exception e) {
		}
		try {
			if (stateReceiver != null) {
				context.unregisterReceiver(stateReceiver);
			}
		} catch (Exception e) {
		}
	}

}
