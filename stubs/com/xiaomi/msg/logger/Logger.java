// Stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.msg.logger, not served by any
// registry): where MIMCLog writes its lines.
package com.xiaomi.msg.logger;

/**
 * 日志输出
 */
public interface Logger {
    void d(String tag, String log);

    void e(String tag, String log);

    void i(String tag, String log);

    void w(String tag, String log);

    void d(String tag, String log, Throwable exception);

    void e(String tag, String log, Throwable exception);

    void i(String tag, String log, Throwable exception);

    void w(String tag, String log, Throwable exception);
}
