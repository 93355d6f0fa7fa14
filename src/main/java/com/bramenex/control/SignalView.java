/*
 * Shows the phone's signal bars as an icon with a clearbg image stacked on top, updated by a
 * PhoneStateListener registered with the TelephonyManager. The listener is registered at
 * construction and on attach and dropped on detach, and a long press opens the wireless settings
 * screen. Incoming signal strengths become a level, usually 0 to 4, which setSignalLevel turns
 * into one icon; 99 or any unmatched level shows the no-signal icon. updateLayout resizes both
 * images to new params.
 */
package com.bramenex.control;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.Setting;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.MyImageView;

public class SignalView extends AbsoluteLayout {
    private TelephonyManager telephony;
    private MyImageView signalIcon;
    private MyImageView clearOverlay;

    /**
     * -1 matches no drawn level, so the first setSignalLevel call always loads a bitmap.
     */
    private int signalLevel=-1;
	private SignalListener signalListener;
	private Context context;
    private int gsmSignal;

    SignalView(final Context context, LayoutParams params, ViewGroup wrapper){
        super(context);
        this.context=context;
        this.setLayoutParams(params);
        signalIcon=Setting.addResImageView(context,this,R.drawable.stat_sys_signal_null,0,0,params.width,params.height);
        // Added second, so it draws over the signal icon.
        clearOverlay=Setting.addResImageView(context,this,R.drawable.clearbg,0,0,params.width,params.height);

        signalListener = new SignalListener();
        telephony = (TelephonyManager) context.getSystemService (Context.TELEPHONY_SERVICE);
        try {
            // Registration failures are swallowed, leaving the no-signal icon in place.
            telephony.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                    + PhoneStateListener.LISTEN_CELL_LOCATION);
        }catch (Exception e){}
        refreshSignal();

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppIntents.startActionIntent(context, Settings.ACTION_WIRELESS_SETTINGS);
                return true;
            }
        });
    }

    private void setSignalLevel(int sl){
        // An unchanged level skips the bitmap reload.
        if(signalLevel!=sl){
            signalLevel=sl;
            if(signalLevel == 0){
                signalIcon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context,R.drawable.stat_sys_signal_0));
            }else if(signalLevel == 4){
                signalIcon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context,R.drawable.stat_sys_signal_4));
            }else if(signalLevel == 3){
                signalIcon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context,R.drawable.stat_sys_signal_3));
            }else if(signalLevel == 2){
                signalIcon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context,R.drawable.stat_sys_signal_2));
            }else if(signalLevel == 1){
                signalIcon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context,R.drawable.stat_sys_signal_1));
            }else if(signalLevel == 5){
                // Level 5 reuses the full-bars icon.
                signalIcon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context,R.drawable.stat_sys_signal_4));
            }else{
                signalIcon.setImageBitmap(com.sollanix.mobiletool.Setting.getDrawableBitmap(context,R.drawable.stat_sys_signal_null));
            }
        }
    }

    void updateLayout(LayoutParams params){
        setLayoutParams(params);

        signalIcon.setLayoutParams(com.sollanix.mobiletool.Setting.makeLayoutParams(0, 0, params.width, params.height));
        clearOverlay.setLayoutParams(com.sollanix.mobiletool.Setting.makeLayoutParams(0, 0, params.width, params.height));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            telephony.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                    + PhoneStateListener.LISTEN_CELL_LOCATION);
        }catch (Exception e){}
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            telephony.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        }catch (Exception e){}
        super.onDetachedFromWindow();
    }

    public void refreshSignal() {
        try {
            // An unknown network type shows the no-signal icon through level 99; otherwise the
            // listener is registered again for signal strengths only.
            if (telephony.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                setSignalLevel(99);
            } else {
                telephony.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        }catch (Exception e){}
    }

    /**
     * Maps a GSM signal value to bars: 0 gives 0, 1 to 4 gives 1, 5 to 7 gives 2, 8 to 11 gives 3,
     * and 12 to 98 gives 4. Negative values and 99 or above give -1, which shows the no-signal
     * icon; for example 10 gives 3 bars.
     */
    private int mapSignalLevel(int gsmSignal){
        int signalLevel=-1;
        if(gsmSignal == 0){
            signalLevel=0;
        }else if(gsmSignal>=12 && gsmSignal<99){
            signalLevel=4;
        }else if(gsmSignal>=8 && gsmSignal<12){
            signalLevel=3;
        }else if(gsmSignal>=5 && gsmSignal<8){
            signalLevel=2;
        }else if(gsmSignal>=1 && gsmSignal<5){
            signalLevel=1;
        }
        return signalLevel;
    }

    @SuppressWarnings("deprecation")
    private class SignalListener extends PhoneStateListener {
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // With Setting.showSignal off, updates are ignored and the icon stays as last drawn.
            if (!Setting.showSignal) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android M on, the platform's own level is used directly.
                int level = signalStrength.getLevel();
                setSignalLevel(level);
            } else {
                // Before M, the GSM value is used as is when it lies between 1 and 98.
                gsmSignal = signalStrength.getGsmSignalStrength();
                // Out-of-range values are converted: a GSM reading of 0 becomes 0 * 2 - 113 =
                // -113, which maps to -1 and the no-signal icon, while 99 stays 99.
                if (gsmSignal <= 0 || gsmSignal >= 99) {
                    if (signalStrength.isGsm()) {
                        if (signalStrength.getGsmSignalStrength() != 99) {
                            gsmSignal = signalStrength.getGsmSignalStrength() * 2 - 113;

                        } else {
                            gsmSignal = signalStrength.getGsmSignalStrength();
                        }
                    } else {
                        // On non-GSM networks the CDMA dBm is rescaled: -89 dBm gives (-89 + 113)
                        // / 2 = 12, which maps to 4 bars.
                        gsmSignal = (signalStrength.getCdmaDbm() + 113) / 2;
                    }
                }

                // A value of 99 is shown as zero bars instead of going through mapSignalLevel.
                setSignalLevel((gsmSignal == 99) ? 0 : mapSignalLevel(gsmSignal));
            }
        }

        public void onCellLocationChanged(CellLocation location) {
            super.onCellLocationChanged(location);
        }

    }
}
