/*
 * Shows the battery charge as an icon with the percentage drawn over it, inside an absolutely
 * positioned layout. The constructor stacks an image view and a text view at the same origin and
 * size, then registers a receiver for battery-changed and power connected or disconnected
 * broadcasts. The receiver converts the reported charge to a percentage, caches it in the level
 * field and picks one of seven icon bands, using charging variants while plugged in. Registration
 * follows the window: detaching unregisters, and attaching re-registers and clears the cache so
 * the next broadcast repaints.
 */
package com.bramenex.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.Setting;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.MyImageView;

class BatteryView extends AbsoluteLayout {

	private MyImageView batteryIcon;
	private TextView levelText;
	/**
	 * Last percentage shown; -1 means none yet, which no real percentage equals, so the next
	 * battery-changed broadcast always repaints.
	 */
	private int level = -1;
	private Context context;

	BatteryView(Context context, AbsoluteLayout.LayoutParams params,
			ViewGroup parent) {
		super(context);
		this.context = context;
		this.setLayoutParams(params);
		
		// Icon and text share origin 0,0 and the full width and height from params, so the number
		// sits on top of the icon; updateLayout must keep both children in step.
		batteryIcon = Setting.addResImageView(context, this,
				R.drawable.stat_sys_battery_unknown, 0, 0, params.width,
				params.height);
		levelText = com.sollanix.mobiletool.Setting
				.addFontedTextView(context, this, "0", 0, 0, params.width,
						params.height);
		levelText.setGravity(Gravity.CENTER);
		// Opaque yellow in ARGB form; the text reads "0" until the first battery-changed broadcast
		// arrives.
		levelText.setTextColor(0xFFFFFF00);
		levelText.setTextSize(com.sollanix.mobiletool.Setting
				.scaleMedium(9));

		// Registering here gives updates even before attachment; onAttachedToWindow unregisters
		// and registers again.
		registerReceiver();
		
		this.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AppIntents.startActionIntent(context, Settings.ACTION_SETTINGS);
				// Returning true marks the long press as handled, so no ordinary click follows it.
				return true;
			}
		});
	}

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With the showBattery setting off, every broadcast is ignored and the icon and text
			// keep whatever they last showed.
			if (!Setting.showBattery)
				return;
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Inside this branch the local level hides the field, which is read and written
				// only through BatteryView.this.
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				int status = intent.getIntExtra("status", 0);

				// Integer scaling to a percentage, e.g. level 45 with scale 50 gives 45*100/50 =
				// 90; missing extras default to 0 out of 100.
				level = level * 100 / scale;
				// Only a changed percentage redraws; a charging change at an unchanged level is
				// left to the power connected or disconnected branches.
				if (BatteryView.this.level != level) {
					BatteryView.this.level = level;
					BatteryView.this.levelText.setText(""+level);
					// Bands are below 10, 10-19, 20-39, 40-59, 60-79 and 80-99, each with a
					// charging icon; 100 uses the same full icon either way, and a value above 100
					// matches no branch and leaves the icon unchanged.
					if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
						if (level < 10)
							BatteryView.this.batteryIcon
									.setImageBitmap(com.sollanix.mobiletool.Setting
											.getDrawableBitmap(context,
													R.drawable.stat_sys_battery_0_charge));
						else if ((level >= 10) && (level < 20))
							BatteryView.this.batteryIcon
									.setImageBitmap(com.sollanix.mobiletool.Setting
											.getDrawableBitmap(context,
													R.drawable.stat_sys_battery_10_charge));
						else if ((level >= 20) && (level < 40))
							BatteryView.this.batteryIcon
									.setImageBitmap(com.sollanix.mobiletool.Setting
											.getDrawableBitmap(context,
													R.drawable.stat_sys_battery_20_charge));
						else if ((level >= 40) && (level < 60))
							BatteryView.this.batteryIcon
									.setImageBitmap(com.sollanix.mobiletool.Setting
											.getDrawableBitmap(context,
													R.drawable.stat_sys_battery_40_charge));
						else if ((level >= 60) && (level < 80))
							BatteryView.this.batteryIcon
									.setImageBitmap(com.sollanix.mobiletool.Setting
											.getDrawableBitmap(context,
													R.drawable.stat_sys_battery_60_charge));
						else if ((level >= 80) && (level < 100))
							BatteryView.this.batteryIcon
									.setImageBitmap(com.sollanix.mobiletool.Setting
											.getDrawableBitmap(context,
													R.drawable.stat_sys_battery_80_charge));
						else if (level == 100)
							BatteryView.this.batteryIcon
									.setImageBitmap(com.sollanix.mobiletool.Setting
											.getDrawableBitmap(context,
													R.drawable.stat_sys_battery_100));
					} else {
						// Every status other than charging, full included, lands here and uses the
						// same bands with plain icons.
						if (level < 10)
							BatteryView.this.batteryIcon
									.setImageBitmap(com.sollanix.mobiletool.Setting
											.getDrawableBitmap(context,
													R.drawable.stat_sys_battery_0));
						else if ((level >= 10) && (level < 20))
							BatteryView.this.batteryIcon
									.setImageBitmap(com.sollanix.mobiletool.Setting
											.getDrawableBitmap(context,
													R.drawable.stat_sys_battery_10));
						else if ((level >= 20) && (level < 40))
							BatteryView.this.batteryIcon
									.setImageBitmap(com.sollanix.mobiletool.Setting
											.getDrawableBitmap(context,
													R.drawable.stat_sys_battery_20));
						else if ((level >= 40) && (level < 60))
							BatteryView.this.batteryIcon
									.setImageBitmap(com.sollanix.mobiletool.Setting
											.getDrawableBitmap(context,
													R.drawable.stat_sys_battery_40));
						else if ((level >= 60) && (level < 80))
							BatteryView.this.batteryIcon
									.setImageBitmap(com.sollanix.mobiletool.Setting
											.getDrawableBitmap(context,
													R.drawable.stat_sys_battery_60));
						else if ((level >= 80) && (level < 100))
							BatteryView.this.batteryIcon
									.setImageBitmap(com.sollanix.mobiletool.Setting
											.getDrawableBitmap(context,
													R.drawable.stat_sys_battery_80));
						else if (level == 100)
							BatteryView.this.batteryIcon
									.setImageBitmap(com.sollanix.mobiletool.Setting
											.getDrawableBitmap(context,
													R.drawable.stat_sys_battery_100));
					}
				}
			} else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
				// Here level is the cached field, so the icon switches to its charging form at the
				// last shown percentage; before any battery-changed broadcast the field is -1,
				// which falls in the below-10 band.
				if (level < 10)
					batteryIcon.setImageBitmap(com.sollanix.mobiletool.Setting
							.getDrawableBitmap(context,
									R.drawable.stat_sys_battery_0_charge));
				else if ((level >= 10) && (level < 20))
					batteryIcon.setImageBitmap(com.sollanix.mobiletool.Setting
							.getDrawableBitmap(context,
									R.drawable.stat_sys_battery_10_charge));
				else if ((level >= 20) && (level < 40))
					batteryIcon.setImageBitmap(com.sollanix.mobiletool.Setting
							.getDrawableBitmap(context,
									R.drawable.stat_sys_battery_20_charge));
				else if ((level >= 40) && (level < 60))
					batteryIcon.setImageBitmap(com.sollanix.mobiletool.Setting
							.getDrawableBitmap(context,
									R.drawable.stat_sys_battery_40_charge));
				else if ((level >= 60) && (level < 80))
					batteryIcon.setImageBitmap(com.sollanix.mobiletool.Setting
							.getDrawableBitmap(context,
									R.drawable.stat_sys_battery_60_charge));
				else if ((level >= 80) && (level < 100))
					batteryIcon.setImageBitmap(com.sollanix.mobiletool.Setting
							.getDrawableBitmap(context,
									R.drawable.stat_sys_battery_80_charge));
				else if (level == 100)
					batteryIcon.setImageBitmap(com.sollanix.mobiletool.Setting
							.getDrawableBitmap(context,
									R.drawable.stat_sys_battery_100));
			} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
				// Mirrors the connected branch with the plain icons, again using the cached
				// percentage and leaving the text as it is.
				if (level < 10)
					batteryIcon.setImageBitmap(com.sollanix.mobiletool.Setting
							.getDrawableBitmap(context,
									R.drawable.stat_sys_battery_0));
				else if ((level >= 10) && (level < 20))
					batteryIcon.setImageBitmap(com.sollanix.mobiletool.Setting
							.getDrawableBitmap(context,
									R.drawable.stat_sys_battery_10));
				else if ((level >= 20) && (level < 40))
					batteryIcon.setImageBitmap(com.sollanix.mobiletool.Setting
							.getDrawableBitmap(context,
									R.drawable.stat_sys_battery_20));
				else if ((level >= 40) && (level < 60))
					batteryIcon.setImageBitmap(com.sollanix.mobiletool.Setting
							.getDrawableBitmap(context,
									R.drawable.stat_sys_battery_40));
				else if ((level >= 60) && (level < 80))
					batteryIcon.setImageBitmap(com.sollanix.mobiletool.Setting
							.getDrawableBitmap(context,
									R.drawable.stat_sys_battery_60));
				else if ((level >= 80) && (level < 100))
					batteryIcon.setImageBitmap(com.sollanix.mobiletool.Setting
							.getDrawableBitmap(context,
									R.drawable.stat_sys_battery_80));
				else if (level == 100)
					batteryIcon.setImageBitmap(com.sollanix.mobiletool.Setting
							.getDrawableBitmap(context,
									R.drawable.stat_sys_battery_100));
			}
		}
	};
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers again after a detach; unregistering first keeps a single registration.
		unregisterReceiver();
		// Clearing the cache makes the sticky battery-changed broadcast delivered on registration
		// repaint even if the percentage has not moved.
		level = -1;
		registerReceiver();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops updates while the view is detached; attaching registers again.
		unregisterReceiver();
	}

	/**
	 * Resizes this layout and both stacked children together so the text stays centred over the
	 * icon at the new size.
	 */
	void updateLayout(AbsoluteLayout.LayoutParams params) {
		this.setLayoutParams(params);
		batteryIcon
				.setLayoutParams(com.sollanix.mobiletool.Setting
						.makeLayoutParams(0, 0, params.width, params.height));
		levelText.setLayoutParams(com.sollanix.mobiletool.Setting
				.makeLayoutParams(0, 0, params.width, params.height));
	}

	/**
	 * Battery-changed is a sticky broadcast, so registering delivers the current state right away.
	 * A failed registration is swallowed.
	 */
	private void registerReceiver() {
		try {
			IntentFilter ifl = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			// The power actions switch the icon between charging and plain forms between
			// battery-changed broadcasts.
			ifl.addAction(Intent.ACTION_POWER_CONNECTED);
			ifl.addAction(Intent.ACTION_POWER_DISCONNECTED);
			context.registerReceiver(batteryReceiver, ifl);
		} catch (Exception ex) {
		}
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException; the catch
	 * makes repeated or early calls harmless, which onAttachedToWindow relies on.
	 */
	void unregisterReceiver() {
		try {
			context.unregisterReceiver(batteryReceiver);
		} catch (Exception ex) {

		}
	}
}
