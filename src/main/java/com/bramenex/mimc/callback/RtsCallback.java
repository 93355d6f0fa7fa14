/*
 * Reports stream data, answer results and call closure, each event keyed by its call id.
 */
package com.bramenex.mimc.callback;

import com.xiaomi.mimc.data.RtsDataType;

public interface RtsCallback {
    void onStreamData(long callId, RtsDataType dataType, byte[] bytes);

    void onAnswered(long callId,boolean accept, String extra);

    void onClosed(long callId, String extra);
}
