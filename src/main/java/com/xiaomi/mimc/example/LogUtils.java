/*
 * Sends MIMCLog output to standard output by installing an anonymous Logger, then sets the print
 * and save levels. initLogs must run before the messages that should reach the console are logged.
 */
package com.xiaomi.mimc.example;

import com.xiaomi.msg.logger.Logger;
import com.xiaomi.msg.logger.MIMCLog;

/**
 * 日志管理类
 */
public class LogUtils {

    /**
     * 初始化日志
     */
    public static void initLogs() {
        MIMCLog.setLogger(new Logger() { // 设置 logger
            @Override
            public void d(String tag, String log) {
                // Level numbers run d=1, i=2, w=3, e=4, and getPrefixString builds each line's
                // prefix from that number and the tag.
                System.out.println(MIMCLog.getPrefixString(1, tag) + log);
            }

            @Override
            public void e(String tag, String log) {
                System.out.println(MIMCLog.getPrefixString(4, tag) + log);
            }

            @Override
            public void i(String tag, String log) {
                System.out.println(MIMCLog.getPrefixString(2, tag) + log);
            }

            @Override
            public void w(String tag, String log) {
                System.out.println(MIMCLog.getPrefixString(3, tag) + log);
            }

            @Override
            public void d(String tag, String log, Throwable exception) {
                // The stack trace text follows the message directly with no separator, so it
                // starts on the message's own line.
                System.out.println(MIMCLog.getPrefixString(1, tag) + log + MIMCLog.getStackTraceString(exception));
            }

            @Override
            public void e(String tag, String log, Throwable exception) {
                System.out.println(MIMCLog.getPrefixString(4, tag) + log + MIMCLog.getStackTraceString(exception));
            }

            @Override
            public void i(String tag, String log, Throwable exception) {
                System.out.println(MIMCLog.getPrefixString(2, tag) + log + MIMCLog.getStackTraceString(exception));
            }

            @Override
            public void w(String tag, String log, Throwable exception) {
                System.out.println(MIMCLog.getPrefixString(3, tag) + log + MIMCLog.getStackTraceString(exception));
            }
        });

        // Both levels are set to 1, the number the d methods pass, and only after the logger above
        // is installed.
        MIMCLog.setLogPrintLevel(1); // 设置log输出级别
        MIMCLog.setLogSaveLevel(1); // 设置log保存级别
    }
}
