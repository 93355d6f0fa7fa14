// Stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.msg.logger, not served by any
// registry): the SDK's log. Lines at or above the print level go to the Logger set (android.util.Log
// until one is set). Levels rise with severity: 1 debug, 2 info, 3 warning, 4 error. No log file is
// kept here, so the save level is only taken.
package com.xiaomi.msg.logger;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * MIMC 日志
 */
public class MIMCLog {
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;

    private static int printLevel = INFO;
    private static Logger logger = new Logger() {
        public void d(String tag, String log) {
            Log.d(tag, log);
        }

        public void e(String tag, String log) {
            Log.e(tag, log);
        }

        public void i(String tag, String log) {
            Log.i(tag, log);
        }

        public void w(String tag, String log) {
            Log.w(tag, log);
        }

        public void d(String tag, String log, Throwable exception) {
            Log.d(tag, log, exception);
        }

        public void e(String tag, String log, Throwable exception) {
            Log.e(tag, log, exception);
        }

        public void i(String tag, String log, Throwable exception) {
            Log.i(tag, log, exception);
        }

        public void w(String tag, String log, Throwable exception) {
            Log.w(tag, log, exception);
        }
    };

    public static void setLogger(Logger newLogger) {
        if (newLogger != null) {
            logger = newLogger;
        }
    }

    /** 输出到 Logger 的最低级别 */
    public static void setLogPrintLevel(int level) {
        printLevel = level;
    }

    /** 保存到日志文件的最低级别（这里不保存日志文件） */
    public static void setLogSaveLevel(int level) {
    }

    /** 一行日志的开头：时间、级别和标签，如 "2024-01-02 03:04:05.678 I/MIMCUser: " */
    public static String getPrefixString(int level, String tag) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        return time + " " + "?DIWE".charAt(level >= DEBUG && level <= ERROR ? level : 0) + "/" + tag + ": ";
    }

    public static String getStackTraceString(Throwable exception) {
        if (exception == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        exception.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static void i(String tag, String log) {
        if (printLevel <= INFO) {
            logger.i(tag, log);
        }
    }
}
