/*
 * Passes screen-on and screen-off broadcasts to a ScreenListener: the inner receiver maps
 * ACTION_SCREEN_ON to onScreenOn and ACTION_SCREEN_OFF to onScreenOff, and ignores other actions.
 */
package com.sollanix.mobiletool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * 屏幕锁屏解屏监听类
 */
public class ScreenObserver
{

    private ScreenListener listener;

    public ScreenObserver(Context context)
    {
        new ScreenReceiver();
        try
        {
            // Looks up PowerManager.isScreenOn by reflection; a NoSuchMethodException is caught
            // and ignored.
            PowerManager.class.getMethod("isScreenOn");
        }
        catch (NoSuchMethodException e)
        {

        }

    }

    /**
     * 屏幕状态的监听
     */
    private class ScreenReceiver extends BroadcastReceiver
    {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action))
            {
                listener.onScreenOn();
            }
            else if (Intent.ACTION_SCREEN_OFF.equals(action))
            {
                listener.onScreenOff();
            }
        }

    }

    public interface ScreenListener
    {
        void onScreenOn();
        void onScreenOff();
    }

}
