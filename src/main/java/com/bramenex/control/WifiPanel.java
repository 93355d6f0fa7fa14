/*
 * Shows the current Wi-Fi state, lists nearby networks, and lets the user switch Wi-Fi on or off
 * and join a network. The constructor builds the widgets, then fills the list through
 * refreshNetworks and the status lines through updateStatus. Tapping a row goes to
 * onNetworkSelected. Secured networks go through promptConnect, which asks for a password or
 * confirms reuse of a saved configuration. Open networks are joined directly through
 * connectOpenNetwork. The toggle and every connect path end in notifyLauncher. wifiManager may be
 * null, and each method that uses it checks for that first.
 */
package com.bramenex.control;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.Launcher;
import com.sollanix.control.AlwaysMarqueeTextView;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.MyImageView;

import java.util.List;

public class WifiPanel extends AbsoluteLayout
{
	private Context context;
	private MyImageView signalIcon,refreshButton;
	private GridView networkList;
	private ImageButtonEx toggleButton;
	private TextView ssidText,securityText,hintText,titleText;
	private WifiManager wifiManager;
	private List<ScanResult> scanResults;
	/**
	 * Mirrors the system state read in updateStatus, and is flipped by toggleWifi to choose
	 * between enabling and disabling.
	 */
	private boolean wifiEnabled = false;
	
	public WifiPanel(Context context, LayoutParams param)
	{
		super(context);
		this.context = context;
		setLayoutParams(param);// 设置位置和大小
		try
		{
			// If this fails, wifiManager stays null, and the scan, status and connect methods then
			// do nothing with the radio.
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}
		catch (Exception e){}
		
		// 设置背景		
		com.bramenex.Setting.addResImageView(this.context, this, R.drawable.wifipanel,0,0,param.width,param.height);
		
		// 设置wifi信号指示器
		int left = com.sollanix.mobiletool.Setting.size24,top = com.sollanix.mobiletool.Setting.size45;
		int width = com.sollanix.mobiletool.Setting.size36,height = com.sollanix.mobiletool.Setting.size36;
		signalIcon = com.bramenex.Setting.addResImageView(this.context, this, R.drawable.wifi_noconnect,left,top,width, height);
		
		// 设置刷新按钮
		left = com.sollanix.mobiletool.Setting.scaleSmall(230);top = com.sollanix.mobiletool.Setting.size12;
		width = com.sollanix.mobiletool.Setting.size36;height = com.sollanix.mobiletool.Setting.size36;
		refreshButton = com.bramenex.Setting.addResImageView(this.context, this, R.drawable.wifi_refresh,left,top,width, height);
		refreshButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				refreshNetworks();
			}});
		
		// 设置标题
		left = com.sollanix.mobiletool.Setting.size24;top = com.sollanix.mobiletool.Setting.size15;
		width = param.width - com.sollanix.mobiletool.Setting.size24 * 2;height = com.sollanix.mobiletool.Setting.scaleSmall(26);
		titleText = com.sollanix.mobiletool.Setting.addFontedTextView(this.context, this,this.context.getString(R.string.ex_wifipanel_0),left,top,width, height);
		titleText.setTextColor(Color.BLACK);
		// The title's measured height is reused as the height of the status and hint texts below.
		com.sollanix.mobiletool.Setting.LayoutBounds bounds = com.sollanix.mobiletool.Setting.getBounds(titleText);
		
		// 设置wifi状态显示
		left = com.sollanix.mobiletool.Setting.scaleSmall(65);top = com.sollanix.mobiletool.Setting.scaleSmall(35);
		width = param.width - com.sollanix.mobiletool.Setting.scaleSmall(100);height = bounds.height;
		ssidText = com.sollanix.mobiletool.Setting.addFontedTextView(this.context, this,this.context.getString(R.string.ex_wifipanel_1),left,top,width, height);
		ssidText.getPaint().setFakeBoldText(true);
		ssidText.setTextColor(Color.BLACK);
		ssidText.setSingleLine();
		ssidText.setEllipsize(TextUtils.TruncateAt.END);
		ssidText.setTextSize(com.sollanix.mobiletool.Setting.scaleMedium(12));
		com.sollanix.mobiletool.Setting.LayoutBounds ssidBounds = com.sollanix.mobiletool.Setting.getBounds(ssidText);
		// Placed directly under ssidText with the same left edge, width and height.
		securityText = com.sollanix.mobiletool.Setting.addFontedTextView(this.context, this,this.context.getString(R.string.ex_wifipanel_2),ssidBounds.left,ssidBounds.bottom,ssidBounds.width, ssidBounds.height);
		securityText.setTextColor(Color.BLACK);
		securityText.setTextSize(com.sollanix.mobiletool.Setting.scaleMedium(12));
		
		// 设置连接提示文本
		left = com.sollanix.mobiletool.Setting.scaleSmall(22);top = com.sollanix.mobiletool.Setting.scaleSmall(100);
		width = param.width - com.sollanix.mobiletool.Setting.scaleSmall(22);height = bounds.height;
		hintText = com.sollanix.mobiletool.Setting.addFontedTextView(this.context, this,this.context.getString(R.string.ex_wifipanel_3),left,top,width, height);
		hintText.setTextColor(Color.DKGRAY);
		
		// 设置开关按钮
		toggleButton = new ImageButtonEx(this.context,this.context.getString(R.string.ex_wifipanel_4),
			R.drawable.btn_check,
			com.sollanix.mobiletool.Setting.size24,
			com.sollanix.mobiletool.Setting.size24,false);
		width = param.width - com.sollanix.mobiletool.Setting.size100;height = com.sollanix.mobiletool.Setting.size32;
		left = com.sollanix.mobiletool.Setting.size50;top = com.sollanix.mobiletool.Setting.scaleSmall(360);
		this.addView(toggleButton,new LayoutParams(width,height,left,top));
		toggleButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				toggleWifi();
			}});
		
		// 设置wifi列表控件
		try
		{
			networkList = new GridView(this.context);
		}
		catch (Error ex){return;}
		networkList.setNumColumns(1);
		networkList.setOnItemClickListener(
			new AdapterView.OnItemClickListener()
			{ 
				public void onItemClick(AdapterView<?> adapterView, View view, int arg2, long id) 
				{
					try
					{
						// The item is the ScanResult returned by WifiListAdapter.getItem for the
						// tapped row.
						ScanResult result = (ScanResult)adapterView.getItemAtPosition(arg2);
						onNetworkSelected(result);
					}
					catch(Exception ex){}
				} 
			}
		);
		networkList.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Records the raw screen position of each touch-down in the shared
				// Setting.popupX/popupY. Returning false lets the GridView still handle the touch
				// and fire item clicks.
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					com.sollanix.mobiletool.Setting.popupX = (int)event.getRawX();
					com.sollanix.mobiletool.Setting.popupY = (int)event.getRawY();
				}
				return false;
			}});
		width = com.sollanix.mobiletool.Setting.scaleSmall(265);height = com.sollanix.mobiletool.Setting.scaleSmall(230);
		left = com.sollanix.mobiletool.Setting.scaleSmall(15);top = com.sollanix.mobiletool.Setting.scaleSmall(125);
		this.addView(networkList,new LayoutParams(width,height,left,top));
		
		// 扫描wifi网络
		refreshNetworks();
		
		// 更新状态
		updateStatus();
	}

	private void updateStatus()
	{
		if(wifiManager != null)
		{
			int wifiState = wifiManager.getWifiState();
			wifiEnabled = wifiManager.isWifiEnabled();
			// WIFI_STATE_UNKNOWN skips the connection lookup and shows the default "not connected"
			// texts.
			if(wifiState == WifiManager.WIFI_STATE_UNKNOWN)
			{
				signalIcon.setImageResource(R.drawable.wifi_noconnect);
				ssidText.setText(this.context.getString(R.string.ex_wifipanel_1));
				securityText.setText(this.context.getString(R.string.ex_wifipanel_5));
			}
			else
			{
				try
				{
					WifiInfo connInfo = wifiManager.getConnectionInfo();
					// calculateSignalLevel maps the RSSI into levels 0 to 4. Level 0 is shown as
					// no connection with the SSID "Unknown".
					int n = WifiManager.calculateSignalLevel(connInfo.getRssi(), 5);
					if(n == 0)
					{
						signalIcon.setImageResource(R.drawable.wifi_noconnect);
						ssidText.setText("Unknown");
						securityText.setText(this.context.getString(R.string.ex_wifipanel_2));
					}
					else
					{
						signalIcon.setImageResource((wifiState==WifiManager.WIFI_STATE_ENABLED)?R.drawable.wifi_connect:R.drawable.wifi_noconnect);
						// The system reports the SSID wrapped in double quotes, which are stripped
						// for display. A null or empty SSID falls back to the default string.
						String ssid = (connInfo.getSSID()==null||connInfo.getSSID().equals(""))?this.context.getString(R.string.ex_wifipanel_1):connInfo.getSSID().replace("\"","");
						ssidText.setText(ssid);
						securityText.setText(securityLabel(wifiState));
					}					
				}
				catch(Exception ex){}
			}
			
			// 更新按钮状态
			toggleButton.getTextView().setText(wifiEnabled?this.context.getString(R.string.ex_wifipanel_6):this.context.getString(R.string.ex_wifipanel_7));
			toggleButton.getImageView().setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(this.context, wifiEnabled?R.drawable.btn_close:R.drawable.btn_check));
		}
	}
	
	/**
	 * Turns Wi-Fi on if needed, then reads the results the system holds from its latest scan
	 * rather than starting a new scan. The list gets a fresh adapter only when those results are
	 * non-null. If the call throws, the previous scanResults are reused.
	 */
	private void refreshNetworks()
	{
		if(wifiManager != null)
		{
			enableWifi();
			try{scanResults = wifiManager.getScanResults();}catch(Exception ex){}
			if(scanResults!=null&&networkList!=null)
			networkList.setAdapter(new WifiListAdapter(this.context,scanResults));			
		}
	}
	
	private void toggleWifi()
	{
		// The local flag is flipped first so that the branch below follows the user's tap.
		// updateStatus then rereads the flag from the manager.
		wifiEnabled = !wifiEnabled;
		if(wifiEnabled) enableWifi();
		else disableWifi();
		updateStatus();
		notifyLauncher();
	}
	
	private void enableWifi()
	{
		// Calls setWifiEnabled only when the state differs, so repeated calls from refreshNetworks
		// and findSavedNetwork change nothing once Wi-Fi is on.
		if(wifiManager != null && !wifiManager.isWifiEnabled())
		{
			wifiManager.setWifiEnabled(true);
		}
	}
	
	private void disableWifi()
	{
		if(wifiManager != null && wifiManager.isWifiEnabled())
		{
			wifiManager.setWifiEnabled(false);
		}
	}
	
	/**
	 * Maps a WifiManager state constant to its status string. Any other value, or a null manager,
	 * falls back to ex_wifipanel_2.
	 */
	private String securityLabel(int wifiState)
	{
		if(wifiManager != null)
		{
			if(wifiState==WifiManager.WIFI_STATE_DISABLING)
				return this.context.getString(R.string.ex_wifipanel_9);
			else if(wifiState==WifiManager.WIFI_STATE_DISABLED)
				return this.context.getString(R.string.ex_wifipanel_8);
			else if(wifiState==WifiManager.WIFI_STATE_ENABLING)
				return this.context.getString(R.string.ex_wifipanel_11);
			else if(wifiState==WifiManager.WIFI_STATE_ENABLED)
				return this.context.getString(R.string.ex_wifipanel_10);
			else if(wifiState==WifiManager.WIFI_STATE_UNKNOWN)
				return this.context.getString(R.string.ex_wifipanel_2);
		}
		return this.context.getString(R.string.ex_wifipanel_2);
	}
	
	/**
	 * With no saved configuration, shows a password dialog pre-filled with any password stored
	 * earlier under this network's name. On confirm it stores the trimmed password, builds a
	 * WPA-PSK configuration and connects. With a saved configuration, it asks yes or no and reuses
	 * that configuration unchanged.
	 */
	private void promptConnect(final ScanResult result,String ssid, final WifiConfiguration config)
	{
		// The unquoted SSID serves as both the dialog title and the key for
		// Setting.readSetting/saveSetting.
		final String name = result.SSID.replace("\"","");
		if (config == null)//如果不是已保存的网络
		{
			String presetPwd = com.sollanix.mobiletool.Setting.readSetting(this.context, name, "");
			final EditText input = new EditText(this.context);
			input.setText(presetPwd);
			CommonDialog dialog = new CommonDialog(context);
			dialog.setIconId(R.drawable.icon_alert);
			dialog.setTitleText(name);
			dialog.setMessageText(context.getString(R.string.ex_wifipanel_12));
			dialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					//保存密码并连接
					String pass = input.getText().toString().trim();
					com.sollanix.mobiletool.Setting.saveSetting(context, name, pass);
					WifiConfiguration wifi = buildConfiguration(result.SSID, pass, null);//组装网络对象
					saveAndNotify(result,pass,wifi);
					dialog.cancel();
				}
			});
			dialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}});
			dialog.setCustomView(input);
			// Not cancelable, so only the two buttons close the dialog.
			dialog.setCancelable(false);
			dialog.show();
		}
		else//已保存在本地了
		{
			CommonDialog dialog = new CommonDialog(context);
			dialog.setIconId(R.drawable.icon_alert);
			dialog.setTitleText(name);
			dialog.setMessageText(context.getString(R.string.ex_wifipanel_13));
			dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					saveAndNotify(result,"",config);
				}
			});
			dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}});
			dialog.show();
		}
	}
	
	
	/**
	 * Builds a new configuration only when config is null, and otherwise returns the given one
	 * untouched. The new one allows WPA-PSK with RSN and both TKIP and CCMP ciphers. SSID and key
	 * are wrapped in double quotes, the form WifiConfiguration uses for plain-text values.
	 */
	private WifiConfiguration buildConfiguration(String ssid,String pwd,WifiConfiguration config)
	{
		if(config == null)
		{
			WifiConfiguration hc = new WifiConfiguration();
			hc.SSID = '"' + ssid + '"';
            hc.preSharedKey = '"' + pwd + '"';
            hc.hiddenSSID = true;
            hc.status = WifiConfiguration.Status.ENABLED;
            hc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            hc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            hc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            hc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            hc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            hc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config = hc;
		}
		return config;
	}
	
	
	/**
	 * Compares against the quoted form the system stores, so passing "Home" matches a saved SSID
	 * of "\"Home\"". Returns the first match, or null when nothing matches, the list is null or
	 * there is no manager.
	 */
	private WifiConfiguration findSavedNetwork(String ssid)
	{
		if(wifiManager != null)
		{
			enableWifi();
			List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
	        if(configs != null)
	        {
		        for (WifiConfiguration config : configs)
		        {
		            if (config.SSID.equals('"' + ssid + '"'))
		            {
		                return config;
		            }
		        }
	        }
		}
		return null;
	}
	
	/**
	 * Classifies a scan result by substrings of its capabilities text. For example,
	 * "[WPA2-PSK-CCMP][ESS]" contains PSK and counts as secured, while "[ESS]" alone is open.
	 */
	private static boolean isSecured(ScanResult result)
	{
	    if (result.capabilities.contains("WEP")) {
	        return true;
	    }
	    else if(result.capabilities.contains("PSK")) {
	        return true;
	    }
	    else if(result.capabilities.contains("EAP")) {
	        return true;
	    }
	    return false;
	}
	
	private void connectOpenNetwork(ScanResult result)//连接wifi
	{
		if(wifiManager != null)
		{
			WifiConfiguration netconfig = new WifiConfiguration();
			// The SSID is quoted as the system expects, and KeyMgmt.NONE marks the network as
			// needing no password.
			netconfig.SSID = "\"" + result.SSID + "\"";
			netconfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			int netId = wifiManager.addNetwork(netconfig);
			// addNetwork returns -1 on failure, and then nothing is enabled or saved. Passing
			// true disables other saved networks so the device joins this one.
			if(netId != -1)
			{
				wifiManager.enableNetwork(netId, true);
				wifiManager.saveConfiguration();
			}
		}
		// Runs even when there is no manager or addNetwork failed.
		notifyLauncher();
	}

	private void notifyLauncher()
	{
		// Calls removeAbsoluteLayouts only when Launcher.getInstance returns an instance.
		if(Launcher.getInstance(this.context) != null)
			Launcher.getInstance(this.context).removeAbsoluteLayouts();
	}
	
	private void onNetworkSelected(ScanResult result)
	{
		if(isSecured(result))
		{
			// A saved configuration, if any, decides which dialog promptConnect shows.
			WifiConfiguration config = findSavedNetwork(result.SSID);
			promptConnect(result,"",config);
		}
		else
		{
			connectOpenNetwork(result);
		}
	}

	/**
	 * Adds the configuration and enables it with disableOthers set to true. Returns the network id
	 * from addNetwork, or -1 when there is no manager.
	 */
	public int addAndEnable(WifiConfiguration configuration)
	{
	    if(this.wifiManager != null)
	    {
	        int networkId = this.wifiManager.addNetwork(configuration);
	        this.wifiManager.enableNetwork(networkId, true);
	        return networkId;
	    }
	    return -1;
	}
	
	private void saveAndNotify(ScanResult result,String str,WifiConfiguration cfg)
	{
		if(wifiManager != null)
		{
			int netId = addAndEnable(cfg);
			// The configuration is saved only when addNetwork returned a real id. notifyLauncher
			// runs in every case.
			if(netId != -1)
			{
				wifiManager.saveConfiguration();
			}
		}
		notifyLauncher();
	}
	
	/**
	 * Lists the scan results one per row, with the list position serving as the item id.
	 */
	private class WifiListAdapter extends SafeAdapter
	{
		private List<ScanResult> items;
		
		public WifiListAdapter(Context context,List<ScanResult> items)
		{
			this.items = items;
		}
		
		@Override
		public int getCount(){return items.size();}
		@Override
		public Object getItem(int position){return items.get(position);}
		@Override
		public long getItemId(int position){return position;}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder=null;
			// A new row is built only when the GridView has no view to recycle. Its holder is
			// stored in the tag, so recycled rows skip the lookup and construction.
			if(null==convertView)
			{
				LinearLayout rowLayout = new LinearLayout(context);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.setGravity(Gravity.CENTER_VERTICAL);
				viewHolder=new ViewHolder();
				viewHolder.label = com.sollanix.mobiletool.Setting.addMarqueeText(context,rowLayout,"",0,0,0,0);
				viewHolder.label.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				viewHolder.label.setTextColor(Color.BLACK);
				viewHolder.label.setSingleLine();
				viewHolder.label.setTextSize(com.sollanix.mobiletool.Setting.scaleMedium(12));
				viewHolder.label.setWidth(com.sollanix.mobiletool.Setting.scaleSmall(208));
				viewHolder.label.setHeight(com.sollanix.mobiletool.Setting.scaleSmall(30));
				viewHolder.icon = new MyImageView(context);
				viewHolder.icon.setPadding(0, 0, 0, 0);
				viewHolder.icon.setLayoutParams(new GridView.LayoutParams(com.sollanix.mobiletool.Setting.size30,com.sollanix.mobiletool.Setting.size30));
				rowLayout.addView(viewHolder.icon);
				convertView = rowLayout;
				
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			ScanResult result = items.get(position);
			try
			{
				// level is the RSSI in dBm and is negative, so its absolute value grows as the
				// signal weakens. For example, -65 gives 65, which falls in the over-60 band and
				// shows wifisignal3. Above 100 shows wifisignal1, from 71 to 100 shows
				// wifisignal2, and 50 or below shows wifisignal5.
				if(Math.abs(result.level) > 100)viewHolder.icon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context, R.drawable.wifisignal1));
				else if(Math.abs(result.level) > 80)viewHolder.icon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context, R.drawable.wifisignal2));
				else if(Math.abs(result.level) > 70)viewHolder.icon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context, R.drawable.wifisignal2));
				else if(Math.abs(result.level) > 60)viewHolder.icon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context, R.drawable.wifisignal3));
				else if(Math.abs(result.level) > 50)viewHolder.icon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context, R.drawable.wifisignal4));
				else viewHolder.icon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context, R.drawable.wifisignal5));
			}
			catch(OutOfMemoryError ex){}
			viewHolder.label.setText(result.SSID);
			return convertView;
		}
		
		/**
		 * Caches the row's icon and label so getView can refill a recycled row directly.
		 */
		private class ViewHolder
		{
			MyImageView icon;
			AlwaysMarqueeTextView label;
		}
	}
}
