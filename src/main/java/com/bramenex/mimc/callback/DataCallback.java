/*
 * Passes a raw byte array to the receiver through one callback method.
 */
package com.bramenex.mimc.callback;

public interface DataCallback {

    void onData(byte[] bytes);
}
