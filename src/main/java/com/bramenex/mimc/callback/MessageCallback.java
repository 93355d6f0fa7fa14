/*
 * Declares a single callback that hands each received message over as bytes.
 */
package com.bramenex.mimc.callback;

/**
 * MIMC 消息回调接口
 */
public interface MessageCallback {
    void onMessage(byte[] bytes);
}
