/*
 * Passes a byte array to the receiver together with a long time value.
 */
package com.bramenex.mimc.callback;

public interface TimedDataCallback {
    void onTimedData(byte[] bytes, long time);
}
