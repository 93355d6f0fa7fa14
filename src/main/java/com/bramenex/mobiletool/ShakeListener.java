/*
 * Detects shakes from the accelerometer and reports them to the context, if that context
 * implements ShakeCallback. The constructor takes the callback and registers the listener at game
 * rate. onSensorChanged samples at most once per 70 ms and measures how far the reading moved
 * since the last sample. It scales that distance by the elapsed time into a speed and compares it
 * against a fixed threshold.
 */
package com.bramenex.mobiletool;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeListener implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ShakeCallback listener;
    /**
     * These hold the previous sample and its time; they start at zero, so the first sample is
     * measured against the origin and epoch.
     */
    private float lastX, lastY, lastZ;
    private long lastTime;
    private Context context;

    public ShakeListener(Context c) {
        context = c;
        // A context that is not a ShakeCallback still registers the sensor, but its shakes are
        // ignored.
        if (c instanceof ShakeCallback) {
            listener = (ShakeCallback) c;
        }
        registerSensor();
    }

    public void registerSensor() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // With no sensor service or no accelerometer, nothing is registered and no events arrive.
        if (sensorManager != null)
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastTime;

        if (timeInterval < 70) {// 两次采样的最短间隔（毫秒）
            return;
        }
        lastTime = currentTime;

        float[] values = event.values;
        float curX = values[0];
        float curY = values[1];
        float curZ = values[2];

        float deltaX = curX - lastX;
        float deltaY = curY - lastY;
        float deltaZ = curZ - lastZ;

        lastX = curX;
        lastY = curY;
        lastZ = curZ;

        // This is the straight-line distance between the previous and current three-axis readings.
        double sqrt = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);

        // Example: a distance of 21 over 70 ms gives 21 / 70 * 10000 = 3000, which just reaches
        // the threshold.
        double speed = (sqrt / timeInterval) * 10000;// 晃动速度，达到3000视为晃动
        if (speed >= 3000) {
            if (listener != null) {
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface ShakeCallback {
        void onShake();
    }
}
