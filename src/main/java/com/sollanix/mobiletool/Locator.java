package com.sollanix.mobiletool;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sollanix.control.EventPool;

import java.util.List;
import java.util.Locale;

/**
 * 定位: 从系统的网络或 GPS 定位得到位置, 查出地址后交给监听者。
 * init 发出 "纬度:经度:地址:地区", locate 发出 "城市:城市"。
 */
public class Locator implements LocationListener {
    private EventPool.NoOpListener listener;
    private LocationManager manager;
    private Context context;
    private boolean continuous;
    private boolean cityOnly;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setListener(EventPool.NoOpListener listener) {
        this.listener = listener;
    }

    /**
     * @param continuous true 时位置变化都发出, false 时只发出第一次
     */
    public void init(Context context, boolean continuous) {
        start(context, continuous, false);
    }

    /** 定位所在城市 */
    public void locate(Context context, boolean continuous) {
        start(context, continuous, true);
    }

    private void start(Context context, boolean continuous, boolean cityOnly) {
        this.context = context;
        this.continuous = continuous;
        this.cityOnly = cityOnly;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, 10000, 50, this);
                }
            }
        } catch (SecurityException e) {
            // 没有定位权限
        }
    }

    /** 停止定位: continuous 时窗口关闭要调用 */
    public void stop() {
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (!continuous) {
            manager.removeUpdates(this);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String title = "";
                String region = "";
                try {
                    List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        title = Setting.nullSafeString(address.getAddressLine(0));
                        region = Setting.nullSafeString(address.getLocality());
                    }
                } catch (Exception e) {
                }
                final String para = cityOnly ? region + ":" + region
                        : location.getLatitude() + ":" + location.getLongitude() + ":" + title + ":" + region;
                if (cityOnly && region.equals("")) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onOperate(new EventPool().new OperateEvent(Locator.this, para));
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
