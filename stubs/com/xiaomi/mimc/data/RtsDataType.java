// Stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc, not served by any registry):
// the kind of data in a real-time (call) stream. No call can be made through the stand-in.
package com.xiaomi.mimc.data;

/**
 * 实时流数据的种类
 */
public enum RtsDataType {
    AUDIO, VIDEO
}
