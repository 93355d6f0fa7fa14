/*
 * Plays an hourly or half-hourly chime. Each broadcast checks the configured mode and the current
 * minute, reschedules through Setting.scheduleAlarm, and filters by the allowed-hours list. It
 * then starts AudioService with a sound chosen by hour. Any exception is swallowed.
 */
package com.bramenex.newmobiletool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bramenex.Setting;
import com.sollanix.mobiletool.AudioService;

import java.io.File;
import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			
		String clockMode = Setting.alarmModeValue;
		// A null, empty or "NoClock" mode stops here, before any rescheduling.
		if (clockMode == null || clockMode.equals("") || clockMode.equals("NoClock")) {
			return;
		}
				
		 Calendar c = Calendar.getInstance();
		 int min = c.get(Calendar.MINUTE);
		  
		 if (min != 0 && min != 30) {
		  return;
		 }
		 
		 // Rescheduling runs on every :00 and :30 broadcast, before the mode and hour filters
		 // below can return.
		 Setting.scheduleAlarm(context);
		 
		 // In "OClock" mode the half-hour is skipped after rescheduling.
		 if (min==30 && clockMode.equals("OClock")) {
			 return;
		 }
		  
		 String hour = "" + c.get(Calendar.HOUR_OF_DAY);		 
		 		 
		 if (hour.length()==1) {
			 // The hour is padded to two digits and matched as ",09,", so alarmHours must wrap
			 // each entry in commas.
			 hour = "0" + hour;
		 }
		 
		 if (!Setting.alarmHours.contains(","+hour+",")) {
			 return;
		 }
		 
		 boolean bUseDefault = Setting.isMusicAlarm;
		 String voice = "alarm_" + hour; 
		 // Example: 14:00 plays alarm_14, while 14:30 in "HalfClock" mode, or any chime when
		 // isMusicAlarm is set, plays the plain "alarm" sound.
		 if ((min==30 && clockMode.equals("HalfClock")) || bUseDefault) {
			 voice = "alarm";
		 }

		 String FilePath = com.sollanix.mobiletool.Setting.storageDir+voice+".mp3";
		 
		 Intent it = new Intent();			 
		 it.putExtra("FilePath", !(new File(FilePath)).exists() ? voice : FilePath);			 
		 it.putExtra("BakFilePath", voice);
		 it.setClass(context, AudioService.class);
		 context.startService(it);
		 
		} catch (Exception e) {
		}
		
	}


}
