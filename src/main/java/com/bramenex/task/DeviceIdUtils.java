/*
 * Returns a device identifier that is worked out once and then cached under the preference key
 * DeviceId. With READ_PHONE_STATE granted it prefers TelephonyManager.getDeviceId. Without that
 * permission, or when getDeviceId gives null, it falls back to Settings.Secure.ANDROID_ID.
 */
package com.bramenex.task;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceIdUtils {

    /***
     * 获取机设备标志
     * @param context 上下文
     * 需要权限：否
     * @return 设备标志
     */
    public static String getDeviceId(Context context) {
        String ANDROID_ID="";
        // Any non-empty cached value returns at once; this relies on
        // PreferenceHelper.getInstance() returning non-null.
        if (!TextUtils.isEmpty(PreferenceHelper.getInstance().getString("DeviceId",""))){
            ANDROID_ID=PreferenceHelper.getInstance().getString("DeviceId","");
            return ANDROID_ID;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ANDROID_ID = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        else{
            if(tm.getDeviceId()!=null){
                ANDROID_ID=tm.getDeviceId();
            }
            else{
                ANDROID_ID = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        // The result is stored even when null; a null or empty stored value fails the isEmpty
        // check, so the lookup runs again on the next call.
        PreferenceHelper.getInstance().putString("DeviceId",ANDROID_ID);
        return ANDROID_ID;
    }
}
